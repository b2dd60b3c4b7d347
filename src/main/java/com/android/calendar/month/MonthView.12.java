package com.android.calendar.month;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.selectcalendars.SubCardInterImpl;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.leak.LeakOptimizeHandler;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

/**
 * 此类为控件View,主要用于在日历主界面显示月视图的日期信息、日程信息
 */
public class MonthView extends View {
    private static final String TAG = "MonthView";

    private static final int BASE_WEEK_ROW = 1;

    public interface OnMonthDateViewScrollListener {
        void onMonthDateViewScroll(float yOffSet);
    }

    public interface OnSwitchModeViewDragListener {
        void onTransDisChange(float hsv, float hv);
    }

    // 更改月视图显示Mode，对应的mode包括月视图、周视图、日视图
    public interface OnMonthModeChangeListener {
        void onMonthModeChange(int mode);

        void onMonthModeChangeWithAnim(int mode, int animType);
    }

    // 模板类接口
    public interface DrawTemplate {
        // 是否需要切入模板
        boolean drawRowTemplate(int row);

        // 设置模板范围
        boolean drawGridTemplate(int index);

        // 模板行指示值
        boolean isChangeRowIndex();

        // 获取模板行总数
        int drawRowCount();

        boolean displayNotFocusMonth();

        float eventAreaStartY();

        boolean isBreak();
    }

    // 收到刷新消息时更新重要日程、预览和任务日程
    private static class RefreshDataHandler extends LeakOptimizeHandler<MonthView> {
        public RefreshDataHandler(MonthView outerClass) {
            super(outerClass);
        }

        @Override
        public void handleMessageOptimize(MonthView outerClass, Message msg) {
            // Only message 1 triggers a refresh. Important events are updated before the preview
            // is sent, and task events are refreshed last.
            if (msg.what == 1) {
                outerClass.updateImportEvent();
                outerClass.sendPreviewEvent();
                outerClass.refreshTaskEventAsync();
            }
        }
    }

    // 主要用于更新出现在事件区域的重要日程
    class ImportantEventComparator implements Comparator<SimpleEvent> {
        @Override
        public int compare(SimpleEvent e1, SimpleEvent e2) {
            int result = 0;
            int julianDay;
            CustTime time = new CustTime();
            time.setTimeZone(CustTime.TIMEZONE_UTC);
            // The selected day's Julian day uses its own GMT offset, while event start days below
            // use the offset of a UTC time, so event days are counted in UTC.
            julianDay = CustTime.getJulianDay(mSelectedTime.getTimeInMillis(),
                    mSelectedTime.getGmtoff());
            int e1Type = e1.getEventImportantType();
            String e1rrule = "";
            // Only type 2 events pass their rrule on, so only they are moved to their next
            // occurrence. Other types keep their own start day.
            if (e1Type == 2) {
                e1rrule = e1.getRrule();
            }
            int e1JulianDay = CustTime.getJulianDay(e1.getStartMillise(),
                    time.getGmtoff());
            CustTime e1Time = new CustTime();
            e1Time.set(e1.getStartMillise());
            e1JulianDay = getEventJulianDay(julianDay, e1rrule, e1JulianDay, e1Time);
            int e2Type = e2.getEventImportantType();
            String e2rrule = "";
            if (e2Type == 2) {
                e2rrule = e2.getRrule();
            }
            int e2JulianDay = CustTime.getJulianDay(e2.getStartMillise(),
                    time.getGmtoff());
            CustTime e2Time = new CustTime();
            e2Time.set(e2.getStartMillise());
            e2JulianDay = getEventJulianDay(julianDay, e2rrule, e2JulianDay, e2Time);
            // Higher important type sorts first. Within type 1, the later Julian day comes first.
            // Within any other type, the earlier day comes first. Equal days compare as 0.
            if (e1Type > e2Type) {
                result = -1;
            } else if (e1Type == e2Type) {
                if (e1Type == 1) {
                    if (e1JulianDay > e2JulianDay) {
                        result = -1;
                    } else if (e1JulianDay < e2JulianDay) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    if (e1JulianDay > e2JulianDay) {
                        result = 1;
                    } else if (e1JulianDay < e2JulianDay) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
            } else {
                result = 1;
            }
            return result;
        }
    }

    private Context mContext;

    public int mViewMode = 1; // 第一次显示时的默认模式

    // 这是滑动模式
    public int mScrollMode = 7;

    // 当前选中的时间
    private CustTime mSelectedTime;

    // 网格行高
    private float DAY_CELL_HEIGHT = 44.0f;

    // 控件控件高度（Y值）
    private int mViewHeight;

    private boolean mIsLandScape;

    // 记录被选中日期坐标
    private int mSelectDayRow;

    private EventView mEventView;

    private Resources mResources;

    private HwCustMonthView mCust;

    private Paint mPaint = new Paint();

    // 触摸事件记录
    private int mTouchMode = 0; // 初始化状态

    // 横向回弹差
    private int mHorizontalSnapBackThreshold = 128;

    private CustTime[] mMonthdayDescription;

    private boolean mIsArabicLocale;

    private boolean[] mIsFreeday;

    private boolean[] mIsWorkday;

    private SubCardInterImpl mSubCardInter;

    // 跨天日程
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<ArrayList<Event>>();

    // 非跨天日程
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<ArrayList<Event>>();

    // 事件通知监听
    private MonthAllView.OnEventChangeListener mEventChangeListener;

    // 设置当前日期后监听
    private MonthAllView.OnMonthDateChangeListener mDateChangeListener;

    // 日期滑动监听
    private OnMonthDateViewScrollListener mOnMonthDateViewScrollListener;

    // 滑动视图变化监听
    private OnSwitchModeViewDragListener mOnSwitchModeViewDragListener;

    // 变更月模式监听
    private OnMonthModeChangeListener mOnMonthModeChangeListener;

    private float mDownY;

    // 默认or本地假期
    private int[] mLocalHolidaySize = new int[42];

    // 日期上面所要画的日期
    private String[] mMonthNumber;

    private int mCurrentMonthDisplayRow = 6;

    private float mSelectDayBackgroundHalfArea;

    private boolean mIsSelectDayDoingAnimation = false;

    private boolean mIsDoingVerticalScroll = false;

    private String mShowWeekDayText = "";

    private boolean mIsDoingVerticalScrollAnima = false;

    private float mVerticalScrollMaxDistance;

    private float mVerticalScrollDistance;

    private float mPadLandMonthCircleMarginTop;

    private float mMonthViewDayNumberBackgroundCircleRadius;

    // 月视图日期和事件区分线Y坐标位置
    private float mMonthDayAreaHeight;

    private int mTodayIndex;

    private int mSelectedDayIndex;

    // 是否显示休假信息
    private boolean mIsShowRecessInfo;

    /**
     * 显示上一个或下一个月视图
     *
     * @param previous true=上一个月，false=下一个月
     */
    public void showNextView(boolean previous) {
        // 阿拉伯语翻转
        if (mIsArabicLocale) {
            previous = !previous;
        }
        CustTime time = new CustTime(mSelectedTime);
        if (previous) {
            time.setMonth(mSelectedTime.getMonth() - 1);
        } else {
            time.setMonth(mSelectedTime.getMonth() + 1);
        }
        // The day is set to 1 before normalizing so that a long month does not spill over.
        // Otherwise 31 Jan plus one month would become 31 Feb and roll on into March.
        time.setMonthDay(1);
        time.normalize(true);
        // Years outside 1..5000 are not shown. The view then stays on the selected month instead
        // of switching.
        if (time.getYear() > 5000 || time.getYear() < 1) {
            time.set(mSelectedTime);
        }
        initNextView(previous, time);
        switchViews(!previous);
    }

    public void stopCricketCallbacks() {
        if (mCust != null) {
            mCust.stopCricketCallbacks();
        }
    }

    public void startCricketCallbacks() {
        if (mCust != null) {
            mCust.startCricketCallbacks();
        }
    }

    /**
     * 手指离开屏幕时，调整日期位置和大小和最近贴合
     */
    public void resetViewStatus() {
        // Bit 0x20 of mTouchMode marks a vertical drag. From scroll mode 2, a drag longer than the
        // threshold completes the switch to mode 4, and a shorter one springs back to 2.
        if (!mIsLandScape && ((mTouchMode & 0x20) != 0)
                && mScrollMode == 2) {
            if (Math.abs(mVerticalScrollDistance) > mHorizontalSnapBackThreshold) {
                verticalScrollAnimation(2);
            } else {
                verticalScrollAnimation(4);
            }
        } else if (!mIsLandScape && ((mTouchMode & 0x20) != 0)
                && mScrollMode == 4) {
            // From mode 4, the distance is measured from the fully scrolled position. Only a move
            // of more than the threshold back toward 2 switches to mode 2.
            if (Math.abs(mVerticalScrollMaxDistance - mVerticalScrollDistance)
                    > mHorizontalSnapBackThreshold) {
                verticalScrollAnimation(4);
            } else {
                verticalScrollAnimation(2);
            }
        } else {
            Log.debug(TAG, "no case else");
        }
    }

    private void getSelectedTimeChineseHolidays(ArrayList<SimpleEvent> realEvents,
            HashSet<String> tempSet, CustTime time) {
        // Without a context, no holidays are added.
        if (this.mContext != null) {
            int tempYear = time.getYear();
            int tempMonth = time.getMonth() + 1;
            int tempDay = time.getMonthDay();
            String[] names = GetHolidayData.getHolidayList(this.mContext, false, tempYear, tempMonth, tempDay);
            if (names != null && names.length != 0) {
                for (String name : names) {
                    this.setSimpleEventListHoliday(realEvents, tempSet, time, name);
                }
            }
        }
    }

    private void setSimpleEventListHoliday(ArrayList<SimpleEvent> list,
            HashSet<String> set, CustTime time, String holidayName) {
        if (!TextUtils.isEmpty(holidayName)) {
            // Names already in the set are skipped, so one holiday is added only once per set. A
            // null set adds nothing.
            if (set != null && !set.contains(holidayName)) {
                this.addHolidayEventToList(holidayName, time, set, list);
            }
        }
    }

    private void setDefaultHolidayEventList(ArrayList<Event> list, HashSet<String> set, CustTime time) {
        if (this.mContext != null) {
            int tempYear = time.getYear();
            int tempMonth = time.getMonth() + 1;
            int tempDay = time.getMonthDay();
            String[] names = GetHolidayData.getHolidayList(this.mContext, false, tempYear, tempMonth, tempDay);
            if (names != null && names.length != 0) {
                for (String name : names) {
                    this.addNewHolidayEvent(list, set, time, name);
                }
            }
        }
    }

    public CustTime getSelectedTime() {
        return this.mSelectedTime;
    }

    public void refreshNextView(int direction, CustTime time) {
        // Direction 2 means the previous view.
        initNextView(direction == 2, time);
    }

    // 设置事件发生更改监听
    public void setOnEventChangeListener(MonthAllView.OnEventChangeListener listener) {
        this.mEventChangeListener = listener;
        // The subscription card interface is created only when local subscriptions are supported.
        // It receives mSelectedTime as it stands at this call.
        if (mContext != null && SubscriptionServiceImpl.getInstance().isLocalSupportSubscriptService(mContext)) {
            mSubCardInter = new SubCardInterImpl();
            mSubCardInter.setEventChangeListener(this.mSelectedTime, this.mEventChangeListener);
            SubscriptionServiceImpl.getInstance().setSubCardInterface(this.mSubCardInter);
        }
    }

    // 主要用当前时间改变时进行回调接口
    public void setOnDateChangeListener(MonthAllView.OnMonthDateChangeListener listener) {
        this.mDateChangeListener = listener;
    }

    // 主要用于月时间选择面板的展示效果回调
    public void setOnMonthDateViewScrollListener(
            OnMonthDateViewScrollListener listener) {
        this.mOnMonthDateViewScrollListener = listener;
    }

    // 主要用于视图切入的动画效果回调
    public void setOnSwitchModeViewDragListener(OnSwitchModeViewDragListener listener) {
        this.mOnSwitchModeViewDragListener = listener;
    }

    // 设置视图模式变更监听
    public void setOnMonthModeChangeListener(OnMonthModeChangeListener listener) {
        this.mOnMonthModeChangeListener = listener;
    }

    public int getViewMode() {
        return mViewMode;
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        if (this.mOnMonthModeChangeListener != null) {
            this.mOnMonthModeChangeListener.onMonthModeChange(viewMode);
        }
    }

    public void setViewModeWithAnim(int viewMode, int animType) {
        mViewMode = viewMode;
        if (this.mOnMonthModeChangeListener != null) {
            this.mOnMonthModeChangeListener.onMonthModeChangeWithAnim(viewMode, animType);
        }
    }

    // view滑动动画坐标变换时
    public void setTransDisChange(float hsv, float hv) {
        if (this.mOnSwitchModeViewDragListener != null) {
            this.mOnSwitchModeViewDragListener.onTransDisChange(hsv, hv);
        }
    }

    /**
     * 计算重复日程在被选中日期当天或之后的下一次发生日
     *
     * @param julianDay 被选中日期的儒略日
     * @param rrule     规则
     * @param startDay  事件开始日的儒略日
     * @param time      事件开始时间
     * @return 下一次发生日的儒略日，无需调整时返回startDay
     */
    private int getEventJulianDay(int julianDay, String rrule, int startDay, CustTime time) {
        // The start day is adjusted only when it lies before the selected day and a rule is
        // present. A start on or after the selected day is returned unchanged.
        if (startDay < julianDay && !TextUtils.isEmpty(rrule)) {
            CustTime temp = new CustTime();
            temp.setTimeZone(CustTime.TIMEZONE_UTC);
            // Yearly rule: keep the event's month and day in the selected year, and move to the
            // next year if that date is still before the selected day. Example: selected 15 Mar
            // 2024 with an event from 10 Feb 2020 gives 10 Feb 2024, which is earlier, so the
            // result is 10 Feb 2025.
            if (rrule.contains("FREQ=YEARLY")) {
                temp.set(time.getMonthDay(), time.getMonth(),
                        mSelectedTime.getYear());
                if (CustTime.getJulianDay(temp.getTimeInMillis(), temp.getGmtoff())
                        < julianDay) {
                    temp.set(time.getMonthDay(), time.getMonth(),
                            mSelectedTime.getYear() + 1);
                }
            } else {
                // Any rule without FREQ=YEARLY is treated month by month. Example: selected 15 Mar
                // with an event on day 10 gives 10 Mar, which is earlier, so the result is 10 Apr.
                temp.set(time.getMonthDay(), mSelectedTime.getMonth(),
                        mSelectedTime.getYear());
                if (CustTime.getJulianDay(temp.getTimeInMillis(), temp.getGmtoff())
                        < julianDay) {
                    temp.set(time.getMonthDay(), mSelectedTime.getMonth() + 1,
                            mSelectedTime.getYear());
                }
            }
            return CustTime.getJulianDay(temp.getTimeInMillis(), temp.getGmtoff());
        } else {
            return startDay;
        }
    }

    public int getScrollMode() {
        return mScrollMode;
    }

    // 是否正在做垂直滑动
    public boolean isDoingVerticalScroll() {
        // This is true while dragging vertically and also while the snap animation is still
        // running.
        return mIsDoingVerticalScroll || mIsDoingVerticalScrollAnima;
    }

    // 判断当前页面类型是否为订阅
    public boolean isCurrentTypeSub() {
        if (this.mEventView != null) {
            return this.mEventView.isCurrentTypeSub();
        }
        return false;
    }

    public void reportMonthSwitchEnd() {
        // Only modes 1 and 3 are reported. The accessibility announcement is always made.
        if (mViewMode == 1) {
            CalendarReporter.reportMonthViewChangeMonth();
        }
        if (mViewMode == 3) {
            CalendarReporter.reportMonthViewChangeWeek();
        }
        announceForAccessibility(getMonthSwitchDescription());
    }

    public StringBuilder getMonthSwitchDescription() {
        StringBuilder m = new StringBuilder();
        // With no selected time, this returns an empty builder.
        if (mSelectedTime != null) {
            long millis = mSelectedTime.normalize(true);
            m.append(DateUtils.formatDateTime(mContext,
                    millis, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
        }
        return m;
    }

    public String getDescription(int p) {
        CustTime time = mMonthdayDescription[p];
        if (time == null) {
            return ". ";
        }
        StringBuilder sb = new StringBuilder();
        if (p == mSelectedDayIndex) {
            if (mResources != null) {
                sb.append(mResources.getString(R.string.accessibility_selected));
            }
        }
        if (p == mTodayIndex) {
            if (mResources != null) {
                sb.append(mResources.getString(R.string.today));
            }
        }
        sb.append(getDateDescription(time));
        sb.append(". ");
        sb.append(getLunarDescription(time));
        sb.append(". ");
        sb.append(getMonthWeekDay(time));
        sb.append(". ");
        sb.append(getHolidayDescription(p));
        sb.append(". ");
        if (mIsShowRecessInfo) {
            String recessDescription = Utils.getRecessDescription(mContext, p, mIsFreeday, mIsWorkday);
            sb.append(recessDescription);
        }
        int count = -1;
        // count stays -1 when the event lists do not yet cover cell p. In that case no agenda text
        // is added.
        if (mEventCrossDayList.size() > p && mEventNormalDayList.size() > p) {
            count = mEventCrossDayList.get(p).size() + mEventNormalDayList.get(p).size();
        }
        // p must be below 42, the size of the 6x7 cell grid.
        int holidaySize = mLocalHolidaySize[p];
        if (count != -1) {
            sb.append(". ");
            // One local holiday needs at least two entries, no holiday needs one, and two or more
            // holidays always report an agenda.
            if ((holidaySize == 1 && count >= 2) || holidaySize >= 2 || (holidaySize == 0 && count >= 1)) {
                sb.append(mContext.getResources().getString(R.string.has_agenda));
            }
        }
        sb.append(". ");
        sb.append(mShowWeekDayText);
        if (sb.length() > 0) {
            return sb.toString();
        } else {
            return mResources.getString(R.string.accessibility_date_area);
        }
    }

    private float getHeightScale() {
        // Full height is used only when events fit. Otherwise the height shrinks to 0.9 for a
        // 5-row month and 0.85 for any other row count.
        return isCanDisplay() ? 1.0f : mCurrentMonthDisplayRow == 5 ? 0.9f : 0.85f;
    }

    private boolean isCanDisplay() {
        float inst = getEventInstances();
        return mMonthViewDayNumberBackgroundCircleRadius <= inst && isLastEventCanDisplay(mMonthViewDayNumberBackgroundCircleRadius);
    }

    // 计算前两行之间可用于显示事件的高度
    private float getEventInstances() {
        // Indices 0 and 7 are the first cells of rows 0 and 1.
        String first = mMonthNumber[0];
        String second = mMonthNumber[7];
        int textWidth2 = getEventTextWidth(first);
        int textWidth3 = getEventTextWidth(second);
        float f1 = getEventStartY(0);
        // getEventTextWidth returns half the text height. Row 0 therefore loses half, and row 1
        // loses a full text height (twice half).
        f1 -= textWidth2;
        float f2 = getEventStartY(1);
        f2 -= textWidth3 * 2;
        return f2 - f1;
    }

    private boolean isLastEventCanDisplay(float instValue) {
        // This is the last visible cell. With 6 rows it is 41, with 5 rows it is 34.
        int index = 7 * mCurrentMonthDisplayRow - 1;
        String str = mMonthNumber[index];
        int textWidth = getEventTextWidth(str);
        float itemStartX = getEventStartY(mCurrentMonthDisplayRow - 1);
        itemStartX -= textWidth;
        return (mViewHeight - itemStartX) >= instValue;
    }

    private float getEventStartY(int row) {
        float startY = row * DAY_CELL_HEIGHT;
        startY += mPadLandMonthCircleMarginTop;
        startY += mSelectDayBackgroundHalfArea;
        // This gives the text baseline for the row, offset by the top margin and half the
        // selection background.
        return Utils.calculateTextBaseline(mPaint, startY, 2);
    }

    /**
     * This returns half the height of the text bounds, not a width. A null string gives 0.
     */
    private int getEventTextWidth(String str) {
        if (str == null) {
            return 0;
        }
        Paint paint = new Paint();
        paint.set(mPaint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.measureText(str);
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        return (bounds.bottom - bounds.top) / 2;
    }

    private boolean isLandScape() {
        // PC calendar mode never counts as landscape, whatever the orientation.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !PcCalendarActivity.getPcCalendarMode();
    }

    /**
     * 此类用于只绘制选中行的模板操作
     */
    public class DrawSelectRowTemplate implements DrawTemplate {
        @Override
        public boolean isChangeRowIndex() {
            return true;
        }

        @Override
        public boolean drawRowTemplate(int row) {
            // row is 0-based and mSelectDayRow is 1-based. Every row except the selected one
            // returns true.
            if (mSelectDayRow != (row + 1)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean drawGridTemplate(int index) {
            // This is true for cells outside the selected row. Example: with mSelectDayRow 3,
            // indices 14..20 return false.
            return (index < (mSelectDayRow - 1) * 7 || index >= mSelectDayRow * 7);
        }

        @Override
        public float eventAreaStartY() {
            return DAY_CELL_HEIGHT * 1.0f;
        }

        @Override
        public boolean displayNotFocusMonth() {
            // This is true only in mode 3 when the selected row is the first or the last displayed
            // row.
            return mViewMode == 3
                    && (mSelectDayRow == BASE_WEEK_ROW || mSelectDayRow == mCurrentMonthDisplayRow);
        }

        @Override
        public int drawRowCount() {
            return 1;
        }

        @Override
        public boolean isBreak() {
            return false;
        }
    }

    /**
     * 此类主要用于月视图完整模板操作
     */
    public class DrawNumberRowTemplate implements DrawTemplate {
        @Override
        public boolean isChangeRowIndex() {
            return false;
        }

        @Override
        public boolean drawRowTemplate(int index) {
            // index is compared directly with the 1-based mSelectDayRow, so rows from
            // mSelectDayRow onward return true.
            if (mSelectDayRow <= index) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean drawGridTemplate(int index) {
            // This is true for cells after the first mSelectDayRow rows. Example: with
            // mSelectDayRow 2, indices 14 and up return true.
            return (index >= mSelectDayRow * 7);
        }

        @Override
        public int drawRowCount() {
            return mSelectDayRow;
        }

        @Override
        public float eventAreaStartY() {
            return DAY_CELL_HEIGHT * mSelectDayRow;
        }

        @Override
        public boolean displayNotFocusMonth() {
            return false;
        }

        @Override
        public boolean isBreak() {
            return true;
        }
    }

    // 用于处理手势操作类
    class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 处理单击
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            Animation animation = getAnimation();
            boolean isAnima =  (animation != null && !animation.hasEnded());
            boolean isDisplayVerticalScroll = mIsDoingVerticalScroll  || mIsDoingVerticalScrollAnima;
            // A tap is ignored while a view animation, a selection animation or a vertical scroll
            // is running. It is also ignored when the finger went down below the day area. The tap
            // is consumed either way.
            if(!isAnima && !mIsSelectDayDoingAnimation && !isDisplayVerticalScroll
                && mDownY < mMonthDayAreaHeight) {
                doSingleTapUp(ev);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            CustTime tempTime = new CustTime(mSelectedTime);
            // A negative X velocity (swipe left) moves to the next month, and the direction is
            // mirrored for Arabic. A zero X velocity is consumed without switching.
            if (velocityX < 0) {
                if(mIsArabicLocale) {
                    tempTime.setMonth(tempTime.getMonth() - 1);
                } else {
                    tempTime.setMonth(tempTime.getMonth() + 1);
                }
            } else if (velocityX > 0) {
                if(mIsArabicLocale) {
                    tempTime.setMonth(tempTime.getMonth() + 1);
                } else {
                    tempTime.setMonth(tempTime.getMonth() - 1);
                }
            } else {
                return true;
            }
            tempTime.setMonthDay(1);
            tempTime.normalize(true);
            // tempTime is used only for the range check. A fling that would leave years 1..5000 is
            // consumed and does nothing.
            if (tempTime.getYear() < 1
                    || tempTime.getYear() > 5000) {
                return true;
            }
            doFling(e1, e2, velocityX, velocityY);
            return true;
        }
    }
}
