package com.android.calendar.month;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionEventLoader;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.month.eventtype.SubCardInfo;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.calendarsubscription.callback.SubCardListCallback;
import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Draws the 6 by 7 month grid, turns vertical swipes into collapse and expand scrolling, and loads
 * events, local calendars and holidays for the 42 days in the background.
 */
public class MonthView extends View {
    private static final TimeZone STANDARD_TIMEZONE = TimeZone.getTimeZone("GMT");
    public int mViewMode = 1;
    public int mScrollMode = 7;
    private GestureDetector mGestureDetector;
    private ArrayList<Event> mEvents = new ArrayList<>();
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<>();
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mAllholidays = new ArrayList<>();//All holidayNames
    private ArrayList<HashMap<String, String>> mAllCalendars = new ArrayList<>();
    private ArrayList<Event> mImportantEvents = new ArrayList<>();
    private String[] mLocalCalNumber;
    private String[] mOnlyLocalCalNumber;
    /**
     * 42 cells are 6 weeks of 7 days. Every per-cell array and list here is indexed 0 to 41 from
     * mFirstJulianDay.
     */
    private int[] mLocalHolidaySize = new int[42];
    private int mCurrentMonthDisplayRow = 6;

    private float mLastX;
    private float mLastY;
    private float mVerticalScrollMaxDistance;
    private boolean mIsChinese;
    private boolean mIsShowLocalCalendar;
    private int mFirstJulianDayOfMonth; // the julian day for the first month
    private int mFirstJulianDay; // the julian day for the first view
    private float DAY_CELL_WIDTH = 44;
    private SubscriptionEventLoader mSubscriptionLoader;
    private float mSingleLineDayNumberCellHeight;
    private float mMultilineDayNumberCellHeight;
    private boolean mIsLandScape;
    private EventView mEventView;
    private Rect mRect = new Rect();
    private MotionEvent mLastMotionEvent;
    private boolean mOnFlingCalled;
    private int mTouchMode = 0;
    private CustTime mToday;
    private CustTime mSelectedTime;
    private MonthViewSwitcher mViewSwitcher;
    private Context mContext;
    private CalendarController mController;
    private float mMonthViewDayNumberBackgroundCircleRadius;
    private boolean mIsDoingVerticalScroll = false;
    private boolean mIsSelectDayChangeMonthDoingAnimation = false;
    private boolean mIsDoingVerticalScrollAnima = false;
    private boolean mIsTouchDown = false;
    private float mVerticalScrollDistance;
    private boolean mIsFromClick = false;
    private boolean mIsLongPress = false;
    private float mDownX;
    private float mDownY;
    private MonthAllView.OnEventChangeListener mEventChangeListener;
    private ArrayList<SubEvent> mSelectDaySubEventList = new ArrayList<>();
    private int mRectCenterDotX = 0;
    private int mRectCenterDotY = 0;
    //正方形的边长
    private int mRectSide = 0;
    private int mViewVaildHeight; //view有效高度
    private int mViewHeight; //view高度
    private int mScrollTrace = 2;
    private EventLoader mEventLoader;
    private final Handler mHandler;

    /**
     * Sets mRect to the square around a cell's day-number circle, scaled for pad landscape.
     */
    private void setRect(int position, int column, float dx,int row, boolean isTriangle) {
        final float radius = mMonthViewDayNumberBackgroundCircleRadius;
        // This is the cell centre. With a cell width of 44, column 2 and dx 0 it is 88 + 22 = 110.
        float cx = DAY_CELL_WIDTH * column + dx + DAY_CELL_WIDTH / 2.0f;
        boolean isPadLandScape = CalendarApplication.isPadDevice() && mIsLandScape;
        float cy = getCenterY(position);
        if (isPadLandScape) {
            cy *= getHeightScale();
        }
        float radis = radius;
        if (!isCanDisplay() && isPadLandScape) {
            // On pad landscape when isCanDisplay() is false, the radius is fitted to the row
            // height. With height 600, radius 40 and 6 rows it is (600 - 20) / 6 / 2 ≈ 48, giving
            // a square about one row tall.
            radis = ((float)mViewHeight - radius / 2) / (float)mCurrentMonthDisplayRow / 2;
        }
        mRect.left = (int)(cx - radis);
        mRect.top = (int)(cy - radis);
        mRect.right = (int)(cx + radis);
        mRect.bottom = (int)(cy + radis);
        // Triangle calls move only mRect. The centre dot and side keep the values from the last
        // non-triangle call.
        if (!isTriangle) {
            mRectCenterDotX = (mRect.right + mRect.left) / 2;
            mRectCenterDotY = (mRect.top + mRect.bottom) / 2;
            mRectSide = mRect.right - mRect.left;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        boolean isSingleTouch = ev.getPointerCount() < 2;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsTouchDown = true;
                mIsFromClick = false;
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mLastY = y;
                // A copy is kept because the framework reuses MotionEvent instances. Its y is the
                // "previous" position in considerEventView.
                mLastMotionEvent = MotionEvent.obtain(ev);
                mTouchMode = 0x1;
                mOnFlingCalled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return processTouchEventMove(ev, x, y, isSingleTouch);
            case MotionEvent.ACTION_UP:
                mIsTouchDown = false;
                // A long press changes the view mode. Release or cancel animates back to
                // mViewMode.
                if (mIsLongPress) {
                    setViewModeWithAnim(mViewMode, mScrollTrace);
                    mIsLongPress = false;
                }
                return processTouchEventUp(ev);
            case MotionEvent.ACTION_CANCEL:
                mIsTouchDown = false;
                if (mIsLongPress) {
                    setViewModeWithAnim(mViewMode, mScrollTrace);
                    mIsLongPress = false;
                }
                break;
            default:
                // Other actions, such as extra pointers going down or up, go only to the gesture
                // detector.
                if (mGestureDetector.onTouchEvent(ev)) {
                    return true;
                }
                return super.onTouchEvent(ev);
        }
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private boolean processTouchEventUp(MotionEvent ev) {
        // Send a tap event to mGestureDetector
        // so that it can detect a fling event.
        mGestureDetector.onTouchEvent(ev);
        // After a fling the view state is left to the fling handling. Only a non-fling release
        // resets it.
        if (mOnFlingCalled) {
            return true;
        }
        resetViewStatus();
        return true;
    }

    private boolean processTouchEventMove(MotionEvent ev, float x, float y, boolean isSingleTouch) {
        // 如果滑动在手机左边缘，屏蔽系统导航条会误响应
        if (mDownX > 0 && mDownX < 100
                && (mDownX - x) < 0) {
            return false;
        }

        // 月视图向下滑动收起，事件列表有滑动空间时先滑动EVENT LIST
        if (mViewMode == 3 && mScrollMode == 7) {
            if (considerEventView(y)) {
                mLastMotionEvent = MotionEvent.obtain(ev);
                return false;
            }
        }
        //由于分屏后，横向滑动在手机右边缘会误判为滑动，片判断满屏时才判断为滑动
        boolean isSwipe = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay();
        // In split window on a pad, a downward move in view mode 1 with scroll mode 4 or 7 is
        // consumed without gesture handling.
        if (!isSwipe && CalendarApplication.isPadDevice() && MultiWindowUtil.isInSplitWindow(mContext)) {
            boolean isHolcapSwipeDown = false;
            if (mViewMode == 1 && (mScrollMode == 4 || mScrollMode == 7)) {
                isHolcapSwipeDown = true;
            }
            if (isHolcapSwipeDown && y - mDownY >= 0) {
                return true;
            }
        }
        mGestureDetector.onTouchEvent(ev);
        // In landscape, or while an animation runs, the move is consumed without translating or
        // scrolling the view.
        if (mIsLandScape || mIsSelectDayChangeMonthDoingAnimation || mIsDoingVerticalScrollAnima) {
            return true;
        }
        // calculateTransDis works from the previous move point. handleVerticalScroll works from
        // the down point, which considerEventView may have moved.
        calculateTransDis(x, y);
        handleVerticalScroll(x, y, isSingleTouch);
        mLastMotionEvent = MotionEvent.obtain(ev);
        return true;
    }

    private void calculateTransDis(float x, float y) {
        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        setTransDisChange(deltaX, deltaY);
        mLastX = x;
        mLastY = y;
    }

    private boolean considerEventView(float y) {
        if (mViewSwitcher == null) {
            return false;
        }
        View view = mViewSwitcher.getCurrentView();
        if (!(view instanceof MonthAllView)) {
          return false;
        }
        MonthAllView monthAllView = (MonthAllView) view;
        mEventView = monthAllView.getEventView();
        if (y < mDownY) {//向上收起事件列表
            if (mEventView.canScrollVertically(1)) {
                // The list scrolls by the distance since the previous move. This is why
                // mLastMotionEvent is refreshed on every consumed move.
                mEventView.scrollEventListY((int) (mLastMotionEvent.getY() - y));
                // mDownY follows the finger while the event list scrolls. The next up/down
                // decision and the vertical-scroll offset are then measured from here, not from
                // the original touch point.
                mDownY = y;
                return true;
            }
        }
        else {//向下展开事件列表
            if (mEventView.canScrollVertically(-1)) {
                mEventView.scrollEventListY((int) (mLastMotionEvent.getY() - y));
                mDownY = y;
                return true;
            }
        }
        return false;
    }

    private void handleVerticalScroll(float x, float y, boolean isSingleTouch) {
        final float xOffset = Math.abs(mDownX - x);
        final float yOffset = mDownY - y;
        final float absYOffset = Math.abs(yOffset);
        // A move counts as a vertical scroll only when it passes 15 px vertically, is more
        // vertical than horizontal, and uses one finger.
        final boolean isDownOperationGreaterThanTouchSlop = absYOffset > 15.0f;
        final boolean isLessPortrait = xOffset < absYOffset;
        // Input gesture for vertical scroll of month view - down/up gesture
        final boolean isGestureForVerticalScroll = isDownOperationGreaterThanTouchSlop && isLessPortrait && isSingleTouch;
        boolean isPointAtVertical = false;
        final boolean isDefScrollView = mScrollMode == 2 || mScrollMode == 4;
        // In scroll mode 2 or 4 a scroll is already under way, so later moves continue it
        // regardless of the slop test.
        if (isDefScrollView ) {
            isPointAtVertical = true;
        }
        if (!(isPointAtVertical || isGestureForVerticalScroll)) {
            return;
        }
        final boolean isVerticalScrollDownOnMonth = (yOffset > 0 && mViewMode == 3);
        final boolean isVerticalScrollUpOnMonth = (yOffset < 0 && mViewMode == 6);
        final boolean isVerticalScrollMode = isVerticalScrollDownOnMonth
                || isVerticalScrollUpOnMonth;
        // mTouchMode is 1 after ACTION_DOWN and 32 once a vertical scroll has begun. Before a
        // scroll begins, an upward finger move in view mode 3 or a downward move in view mode 6
        // never starts one. After it begins, every move is handled.
        if (mTouchMode != 0 && (mTouchMode == 32 || !isVerticalScrollMode)) {
            if (PcCalendarActivity.getPcCalendarMode() && (mScrollMode == 4 || yOffset < 0)){
              return ;
            }
            // Once a scroll has started, mScrollMode is pinned to 2 (up) or 4 (down), so the
            // direction holds for the rest of the gesture even if the finger reverses.
            if (mScrollMode == 2) {
                handleVerticalScrollUp(yOffset);
            } else if (mScrollMode == 4) {
                handleVerticalScrollDown(yOffset);
            } else if (yOffset > 0) {
                handleVerticalScrollUp(yOffset);
            } else {
                handleVerticalScrollDown(yOffset);
            }
        }
    }

    private void handleVerticalScrollDown(float yOffset) {
        if (mViewMode == 1) {
            // The maximum distance depends on the view mode. In mode 1 with valid height 1200,
            // multiline cell 150 and 6 rows it is 1200 - 900 = 300. In other modes, with a
            // single-line cell of 80, it is 900 - 80 = 820.
            mVerticalScrollMaxDistance = mViewVaildHeight - mMultilineDayNumberCellHeight
                    * mCurrentMonthDisplayRow;
        } else {
            mVerticalScrollMaxDistance = mMultilineDayNumberCellHeight
                    * mCurrentMonthDisplayRow - mSingleLineDayNumberCellHeight;
        }
        if (mTouchMode == 1) {
            mTouchMode = 32;
            mIsDoingVerticalScroll = true;
            //设置向下展开
            mScrollMode = 4;
        }
        // yOffset is negative when the finger moves down, so with a maximum of 820 a 200 px
        // downward move gives a distance of 620.
        mVerticalScrollDistance = mVerticalScrollMaxDistance + yOffset;
        invalidate();
    }

    /**
     * Here the distance is the raw offset from mDownY, which is positive while the finger is above
     * its start point.
     */
    private void handleVerticalScrollUp(float yOffset) {
        if (mTouchMode == 1) {
            mTouchMode = 32;
            mIsDoingVerticalScroll = true;
            //设置向上收起
            mScrollMode = 2;
            mVerticalScrollDistance = yOffset;
        }
        mVerticalScrollDistance = yOffset;
        invalidate();
    }

    private void switchViews(boolean next) {
        if (next) {
            mViewSwitcher.showNext();
        } else {
            mViewSwitcher.showPrevious();
        }
        // After the switch, the next view refreshes its title and the current view refreshes its
        // FAB.
        if (mViewSwitcher.getNextView() instanceof MonthAllView) {
            ((MonthAllView) mViewSwitcher.getNextView()).getMonthView().updateTitle();
        }
        if (mViewSwitcher.getCurrentView() instanceof MonthAllView) {
            ((MonthAllView) mViewSwitcher.getCurrentView()).getMonthView().notifyFAB();
        }
    }

    public void updateTitle() {
        CustTime start = new CustTime(mSelectedTime);
        start.normalize(true);
        String monthTitle = DateUtils.formatDateTime(mContext, start.getTimeInMillis(),
                DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        Log.info("MonthView", "updateTitle : " + monthTitle);
        // The selected day's normalized time is sent as both start and end.
        mController.sendEvent(this, 1024L, start,
                start, null, -1L, 0, 52L, null, null);
    }

    /**
     * 清空下拉事件
     */
    public void clearFullScreenEvent() {
      if (mEventCrossDayList != null) {
            mEventCrossDayList.clear();
        }
      if (mEventNormalDayList != null) {
            mEventNormalDayList.clear();
        }
    }

    // count Localcalendar subscription
    void reloadSubscriptions() {
        reloadSubscriptions(false);
    }

    void reloadSubscriptions(boolean isPreviewUpdateInfo) {
        if (mIsShowLocalCalendar) {
            ArrayList<HashMap<String, String>> calendars = new ArrayList<>();
            int interval = 0;
            try {
                // A non-numeric preference keeps the interval at 0.
                String errorKey = Utils.getSharedPreference(mContext, "error_correction_key", "0");
                interval = Integer.parseInt(errorKey);
            } catch (NumberFormatException e) {
                Log.error("MonthView", "SharedPreference cannot transform Integer");
            }

            // showIslamic:TRUE 初始化显示的时候减去误差开始日期
            int juliDay = mFirstJulianDay;
            if (SubscriptionUtils.isShowIslamic(mContext)) {
                // For example, a first day of 2460000 with an interval of 1 starts loading at
                // 2459999.
                juliDay = juliDay - interval;
            }
            // One empty map per grid cell lets the loader fill the results by cell index.
            for (int i = 0; i < 42; i++) {
                HashMap<String, String> info = new HashMap<>(3);
                calendars.add(info);
            }
            addLoadListener(isPreviewUpdateInfo, calendars, juliDay);
        } else {
            if (mAllCalendars != null && !mAllCalendars.isEmpty()) {
                mAllCalendars.clear();
            } else {
                Log.info("MonthView", "reloadSubscriptions do nothing");
            }
        }
        // count Holiday subscription
        ArrayList<ArrayList<String>> holidays = new ArrayList<>();
        // One empty list per grid cell, indexed from mFirstJulianDay.
        for (int i = 0; i < 42; i++) {
            holidays.add(new ArrayList<>());
        }
        loadHolidayInfo(holidays);
    }

    private void addLoadListener(boolean isPreviewUpdateInfo, ArrayList<HashMap<String, String>> calendars, int juliDay) {
        mSubscriptionLoader.loadCalendarsInBackground(42,
                calendars, juliDay, new Runnable() {
                    @Override
                    public void run() {
                        // Loading is asynchronous. The result is dropped if the view has no
                        // switcher or the local calendar was switched off meanwhile.
                        if (mViewSwitcher == null) {
                            return;
                        }
                        if (!mIsShowLocalCalendar) {
                            return;
                        }
                        mAllCalendars = calendars;
                        CustTime temp = new CustTime(STANDARD_TIMEZONE);
                        int julianDay = mFirstJulianDay;
                        temp.setJulianDay(julianDay);
                        // Local-calendar cells are filled from mFirstJulianDay. The Islamic offset
                        // applies only to the range passed to the loader, not to the holiday
                        // lookup here.
                        for (int i = 0; i < 42; i++, julianDay++) {
                            String dayNumList = calendars.get(i).get("monthday");
                            addLocalCalNumber(mOnlyLocalCalNumber, i, dayNumList);
                            if (mIsChinese) {
                                temp.setJulianDay(julianDay);
                                int year = temp.getYear();
                                int month = temp.getMonth() + 1;
                                int day = temp.getMonthDay();
                                String holidayName = GetHolidayData.getHoliday(mContext, year, month, day);
                                mLocalHolidaySize[i] = GetHolidayData.getHolidaysSize(mContext, year, month, day);
                                if (!TextUtils.isEmpty(holidayName)) {
                                    // For Chinese, a holiday name replaces the day number in
                                    // mLocalCalNumber. mOnlyLocalCalNumber always keeps the
                                    // number.
                                    mLocalCalNumber[i] = holidayName;
                                } else {
                                    addLocalCalNumber(mLocalCalNumber, i, dayNumList);
                                }
                            } else {
                                addLocalCalNumber(mLocalCalNumber, i, dayNumList);
                            }
                        }
                        if (!isPreviewUpdateInfo) {
                            invalidate();
                        }
                        if (mAllCalendars != null && !mAllCalendars.isEmpty()) {
                            sendPreviewUpdateInfo();
                        }
                        if (isPreviewUpdateInfo) {
                            sendPreviewUpdateInfo();
                            invalidate();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
    }

    private void loadHolidayInfo(ArrayList<ArrayList<String>> holidays) {
        mSubscriptionLoader.loadHolidaysInBackground(42,
                holidays, mFirstJulianDay, new Runnable() {
                    @Override
                    public void run() {
                        mAllholidays = holidays;
                        // update holiday to cached data and refresh
                        invalidate();
                        if (mAllholidays != null && !mAllholidays.isEmpty()) {
                            // Holidays are merged only when the per-day list holds all 42 cells.
                            if (mEventNormalDayList != null
                                    && mEventNormalDayList.size() == 42) {
                                // merge holiday to crossday events
                                addHolidayToEventCrossDayList();
                            }
                            sendPreviewUpdateInfo();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
    }

    private void addLocalCalNumber(String[] localCalNum, int index, String numString) {
        // A null array or an out-of-range index is ignored. An empty, zero or negative number
        // becomes "". A non-numeric string leaves the cell unchanged.
        if (localCalNum != null && index >= 0 && localCalNum.length > index) {
            try {
                if (!TextUtils.isEmpty(numString) && Integer.parseInt(numString) > 0) {
                    localCalNum[index] = Utils.formatNumberWithLocale(Integer.parseInt(numString));
                } else {
                    localCalNum[index] = "";
                }
            } catch (NumberFormatException e) {
                Log.error("MonthView", "addLocalCalNumber monthday cannot transform Integer");
            }
        }

    }

    void reloadEvents() {
        reloadEvents(true, true);
    }
    /**
     * Loads the events visible in this view in the background.
     * @param reloadNewEvent 加载完成后是否刷新视图
     * @param isPreviewUpdateInfo 预览信息是否更新
     */
    void reloadEvents(final boolean reloadNewEvent, final boolean isPreviewUpdateInfo) {
        Log.info("MonthView", "reloadEvents begin. isRefresh: " + reloadNewEvent
                + ", isPreviewUpdateInfo: " + isPreviewUpdateInfo);
        // load events in the background
        final ArrayList<Event> events = new ArrayList<>();
        mEventLoader.loadEventsInBackground(
                42, events, mFirstJulianDay, new Runnable() {
                    @Override
                    public void run() {
                        // The event list is replaced as a whole. The important-event list is
                        // rebuilt from events with eventImportantType above 0.
                        mEvents = events;
                        mImportantEvents.clear();
                        for (Event event : events) {
                            if (event.eventImportantType > 0) {
                                mImportantEvents.add(event);
                            }
                        }
                        long t1 = SystemClock.elapsedRealtime();
                        getEvenyDayEvents(mFirstJulianDay, mEvents, isPreviewUpdateInfo);
                        long t2 = SystemClock.elapsedRealtime();
                        Log.info("MonthView", "loadEventsInBackground isPreviewUpdateInfo: " + isPreviewUpdateInfo + ", consumed: "
                                + (t2 - t1) + " ms.");
                        if (reloadNewEvent) {
                            invalidate();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Log.info("MonthView", "loadEventsInBackground isPreviewUpdateInfo: "
                                + isPreviewUpdateInfo);
                        invalidate();
                    }
                });
    }

    /**
     * SubCardInfo update
     */
    public void updateSubscriptionCardData() {
        Log.info("MonthView", "updateSubscriptionCardData");
        SubscriptionServiceImpl.getInstance().refreshSubCacheDataTask(mContext, mSelectedTime.getJulianDay(), mToday.getJulianDay(), mFirstJulianDayOfMonth);
    }

    /**
     * update event view subscription data
     */
    public void reloadSubscriptionCardList() {
        Log.info("MonthView", "reloadSubscriptionCardList");
        SubscriptionServiceImpl.getInstance().loadSubscriptionCardList(mContext, mSelectedTime.getJulianDay(), mToday.getJulianDay(), new SubCardListCallback() {
            @Override
            public void subCardListResult(ArrayList<SubCardContentInfo> subCardList) {
                // The card list is cleared before the early return, so stale cards are dropped
                // even when no update is sent.
                mSelectDaySubEventList.clear();
                if (subCardList == null || mSelectedTime == null || PcCalendarActivity.getPcCalendarMode()) {
                    return;
                }
                for (SubCardContentInfo subCardContentInfo : subCardList) {
                    SubCardInfo subCardInfo = new SubCardInfo();
                    subCardInfo.setSubCardContentInfo(subCardContentInfo);
                    mSelectDaySubEventList.add(subCardInfo);
                }
                Log.info("MonthView", "update subscription card list");
                // The listener gets a copy, so later clears of mSelectDaySubEventList do not
                // change what it holds.
                ArrayList<SubEvent> temp = new ArrayList<>(mSelectDaySubEventList);
                mEventChangeListener.updateMonthEventView(temp, 1, mSelectedTime.getJulianDay());
            }
        });
    }

    public void sendPreviewUpdateInfo() {
        // Any pending message 1 is dropped first, so a burst of calls posts a single preview
        // update. This also covers the double call when a calendar callback has
        // isPreviewUpdateInfo true.
        if (mHandler.hasMessages(1)) {
          mHandler.removeMessages(1);
        }
        Log.info("MonthView", "sendPreviewUpdateInfo invoked.");
        mHandler.sendEmptyMessage(1);
    }

    private boolean isNoNeedRefreshAgenda() {
        // mIsLandScape is refreshed as a side effect of this check.
        mIsLandScape = isLandScape();
        return CalendarApplication.isPadDevice() && mIsLandScape && !MultiWindowUtil.isInSplitWindow(mContext)
            && !CalendarApplication.isMonthSupportColumn();
    }

}
