package com.android.calendar.month;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.AnimUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MonthDisplayHelper;
import com.huawei.calendar.window.MultiWindowUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthView extends View {
    private static final TimeZone STANDARD_TIMEZONE = TimeZone.getTimeZone("GMT");
    private int mColorAccent;
    private MonthDisplayHelper mCursor;
    private float mDayInfoCellHeightMax;
    private ArrayList<HashSet<String>> mFreedayList;
    private boolean mIsChinese;
    private boolean mIsShowLocalCalendar;
    private boolean mIsShowLocalNumber;
    private boolean mIsShowRecessInfo;
    private String mLocalCalRegular;
    private float mLunerDayHeight;
    private float mModeAreaHeight;
    private float mMonthViewDayNumberBackgroundCircleRadius;
    private float mMonthViewEventInfoHeight;
    private float mMultilineDayNumberCellHeight;
    private float mOffsetX;
    private boolean mOnFlingCalled;
    private float mPadLandMonthCircleMarginTop;
    private int[] mRecessInfoJulianday;
    private Resources mResources;
    private float mSelectDayBackgroundHalfArea;
    private int mSelectedDayNumColor;
    private float mVerticalScrollDistance;
    private float mVerticalScrollMaxDistance;
    private int mViewHeight;
    private int mViewMarginLeftOrRight;
    private MonthViewSwitcher mViewSwitcher;
    private int mViewVaildHeight;
    private int mViewWidth;
    private ArrayList<HashSet<String>> mWorkdayList;
    public int mViewMode = 1;
    public int mScrollMode = 7;
    protected boolean mIsShowWeekNum = false;
    private boolean mGotoTodayAnimationIsRunning = false;
    private int mMonthAreaEventInfoMarginTopOrBottom = 2;
    private int mMonthAreaEventInfoShowNumberMax = 2;
    private int mTouchMode = 0;
    private int mHorizontalSnapBackThreshold = 128;
    private int mShowLunarCalendarId = 0;
    private int mCurrentMonthDisplayRow = 6;
    private final Object mWorkDayListLock = new Object();
    private final Object mFreeDayListLock = new Object();
    private int mLastPortViewMode = -1;
    private float mSafeMargin = 0.0f;
    private int mAlpha = 255;
    private float mBgCircleRadius = 0.0f;
    private float mBgAnimCircleRadius = 0.0f;
    private boolean mIsWaitingTodayAnim = false;
    private Context mContext;
    private CustTime mSelectedTime;
    private CustTime mMonthDisplayStartDay;
    private CustTime mToday;
    private TimeZone mTimezone;
    private int mStartDayOfWeek;
    private Set<Integer> mWeekendSet;
    private boolean mIsLandScape;
    private Interpolator mCircleAnimXInterpolator;

    private void refreshValuesRelateToDisplayLines()
    {
        int firstEventInfoMarginTop;
        int monthAreaMaxEventInfoShowNum;
        // Per-row space left for event info. For example, 1200 px over 6 rows gives 200, and a 60
        // px day-number cell leaves 140.
        this.mDayInfoCellHeightMax = ((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow) - mMultilineDayNumberCellHeight;
        if (CalendarApplication.isInPCScreen(getContext())) {
            this.mMonthAreaEventInfoShowNumberMax = (int) (((((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow)) - ((mSelectDayBackgroundHalfArea + (mMultilineDayNumberCellHeight / 2.0f)) + ((float) this.mMonthAreaEventInfoMarginTopOrBottom))) / (((float) this.mMonthAreaEventInfoMarginTopOrBottom) + this.mMonthViewEventInfoHeight));
            // Adding 0.2 before truncating lets an almost-full slot count. For example, a 140 px
            // cell with 50 px items gives 2.8 + 0.2 = 3.
            monthAreaMaxEventInfoShowNum = (int) ((this.mDayInfoCellHeightMax / this.mMonthViewEventInfoHeight) + 0.2f);
            if (monthAreaMaxEventInfoShowNum <= this.mMonthAreaEventInfoShowNumberMax) {
                // Keeps the smaller of the slot-based count and the cell-height-based count.
                firstEventInfoMarginTop = monthAreaMaxEventInfoShowNum;
            } else {
                firstEventInfoMarginTop = this.mMonthAreaEventInfoShowNumberMax;
            }
            this.mMonthAreaEventInfoShowNumberMax = firstEventInfoMarginTop;
            return;
        } else if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
            // In pad landscape, each row loses the circle's top margin, the full circle diameter
            // and the weather area (twice its half height) before being divided into event slots.
            this.mMonthAreaEventInfoShowNumberMax = (int) (((((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow)) - ((this.mPadLandMonthCircleMarginTop + (mSelectDayBackgroundHalfArea * 2.0f)) + ((2.0f * this.mResources.getDimension(R.dimen.month_view_weather_area_half_height))))) / (this.mMonthViewEventInfoHeight + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)));
            return;
        } else {
            this.mMonthAreaEventInfoShowNumberMax = getEventInfoShowMaxNumber();
            return;
        }
    }

    public void updateParamas(String tz) {
        calculateDayCellHeight();
        boolean showWeekNum = Utils.getShowWeekNumber(this.mContext);
        // Remeasure only when the week-number setting flips. The horizontal offset is reset to the
        // side margin first so the new layout starts from it.
        if (this.mIsShowWeekNum != showWeekNum) {
            this.mIsShowWeekNum = showWeekNum;
            this.mOffsetX = (float) this.mViewMarginLeftOrRight;
            remeasure(this.mViewWidth, this.mViewHeight);
        }
        // This must run before the region check below, because updateParamasTime refreshes
        // mIsChinese.
        updateParamasTime(tz);
        if (this.mIsChinese) {
            this.mIsShowRecessInfo = SubscriptionUtils.getBoolean(this.mContext.getApplicationContext(), "subscription_chinese_recess_display", true);
            boolean isChineseMainland = HwUtils.isChineseMainland();
            Log.info("MonthView", "updateParams showRecessInfo is " + this.mIsShowRecessInfo + " , is China region :" + this.mIsChinese);
            if (this.mIsShowRecessInfo && isChineseMainland) {
                int i = 0;
                ArrayList<String> recessDataArray = SubscriptionUtils.getAllRecessInfo(this.mContext);
                if (recessDataArray == null) {
                    Log.warning("MonthView", "recessDataArray is null");
                    this.mIsShowRecessInfo = false;
                } else {
                    // The arrays are sized to the raw entry count, but i only advances for
                    // non-null entries. Null entries therefore leave trailing Julian-day slots at
                    // zero, and the work and free lists can end up shorter than the array.
                    this.mRecessInfoJulianday = new int[recessDataArray.size()];
                    createFreeDayArrayList(recessDataArray.size());
                    createWorkDayArrayList(recessDataArray.size());
                    CustTime time = new CustTime(STANDARD_TIMEZONE);
                    for (String recessData : recessDataArray) {
                        if (recessData != null) {
                            try {
                                JSONObject recessObj = new JSONObject(recessData);
                                int j;
                                // Year-start reference for this record, built in the GMT time so
                                // the day number does not depend on the device zone.
                                time.set(0, 0, 0, 1, 0, recessObj.getInt("year"));
                                time.normalize(true);
                                this.mRecessInfoJulianday[i] = CustTime.getJulianDay(time.toMillis(false), time.getGmtoff());
                                JSONArray workDayList = recessObj.getJSONArray("workday");
                                int length = workDayList.length();
                                HashSet<String> workDayHash = new HashSet();
                                j = 0;
                                while (j < length) {
                                    // Days are kept as strings and looked up later with
                                    // Integer.toString(day), so an entry only matches if it is
                                    // exactly that decimal form.
                                    workDayHash.add(workDayList.getString(j));
                                    j++;
                                }
                                addElementForWork(workDayHash);
                                workDayList = recessObj.getJSONArray("freeday");
                                length = workDayList.length();
                                HashSet<String> freeDayHash = new HashSet();
                                j = 0;
                                while (j < length) {
                                    freeDayHash.add(workDayList.getString(j));
                                    j++;
                                }
                                addElementForFree(freeDayHash);
                            } catch (JSONException ex) {
                                Log.error("MonthView", "show weatherInfo and recessDataArray occur JSONException");
                                // A malformed record still consumes its Julian-day slot, set to 0,
                                // so later records keep their positions in mRecessInfoJulianday.
                                this.mRecessInfoJulianday[i] = 0;
                            }
                            i++;
                        }
                    }
                }
            } else {
                this.mIsShowRecessInfo = false;
            }
        } else {
            this.mIsShowRecessInfo = false;
            Log.info("MonthView", "updateParamas, is not chinese.");
        }
        updateParamasInfo();
    }

    private void setShowLocalNumber(String showLocalIdStr) {
        // "0000" and "-0001" hide the local number. Any other value, including null, shows it.
        if ("0000".equals(showLocalIdStr) || "-0001".equals(showLocalIdStr)) {
            this.mIsShowLocalNumber = false;
        } else {
            this.mIsShowLocalNumber = true;
        }
    }

    private boolean getFreeDayListStatus() {
        boolean z;
        // Reads and writes of each list go through its own lock, because the lists are replaced
        // wholesale on every parameter update.
        synchronized (this.mFreeDayListLock) {
            z = this.mFreedayList != null;
        }
        return z;
    }

    private boolean getWorkDayListStatus() {
        boolean z;
        synchronized (this.mWorkDayListLock) {
            z = this.mWorkdayList != null;
        }
        return z;
    }

    private boolean getWorkDaySign(int index, int day2) {
        boolean contains;
        synchronized (this.mWorkDayListLock) {
            // An index past the end of the list or a null set reads as "not a workday". Callers
            // must check getWorkDayListStatus first, because a list that was never created makes
            // size() throw.
            contains = this.mWorkdayList.size() > index && this.mWorkdayList.get(index) != null && ((HashSet) this.mWorkdayList.get(index)).contains(Integer.toString(day2));
        }
        return contains;
    }

    private boolean getFreeDaySign(int index, int day2) {
        boolean contains;
        synchronized (this.mFreeDayListLock) {
            contains = this.mFreedayList.size() > index && this.mFreedayList.get(index) != null && ((HashSet) this.mFreedayList.get(index)).contains(Integer.toString(day2));
        }
        return contains;
    }

    private void addElementForWork(HashSet<String> hashSet) {
        synchronized (this.mWorkDayListLock) {
            this.mWorkdayList.add(hashSet);
        }
    }

    private void createWorkDayArrayList(int size) {
        synchronized (this.mWorkDayListLock) {
            this.mWorkdayList = new ArrayList(size);
        }
    }

    private void addElementForFree(HashSet<String> hashSet) {
        synchronized (this.mFreeDayListLock) {
            this.mFreedayList.add(hashSet);
        }
    }

    private void createFreeDayArrayList(int size) {
        synchronized (this.mFreeDayListLock) {
            this.mFreedayList = new ArrayList(size);
        }
    }

    private void updateParamasTime(String tz) {
        CustTime oldSelectedTime;
        int year;
        String timeZoneId = null;
        if (this.mTimezone != null) {
            timeZoneId = this.mTimezone.toString();
        }
        // Skipped when no zone has been stored yet or the stored text equals tz.
        if (!(timeZoneId == null || timeZoneId.equals(tz))) {
            oldSelectedTime = new CustTime(this.mSelectedTime);
            if (!TextUtils.isEmpty(tz)) {
                this.mTimezone = TimeZone.getTimeZone(tz);
                this.mSelectedTime.switchTimezone(tz);
            }
            year = this.mSelectedTime.getYear();
            // Keeps the selected year within 1..5000. Below that it pins to year 1, above it to 31
            // December 5000, before normalizing.
            if (year < 1) {
                this.mSelectedTime.set(30, 0, 0, 1, 0, 1);
            } else if (year > 5000) {
                this.mSelectedTime.set(0, 0, 0, 31, 11, 5000);
            } else {
                Log.debug("MonthView", "no case else");
            }
            this.mSelectedTime.normalize(true);
            initTodayText();
            // The month grid and title are rebuilt only when the zone switch moved the selection
            // into another month.
            if (oldSelectedTime.getMonth() != this.mSelectedTime.getMonth()) {
                setTime(this.mSelectedTime, true);
                updateTitle();
            }
        }
        if (timeZoneId != null) {
            // Uses the text read before mTimezone was replaced above.
            this.mMonthDisplayStartDay.switchTimezone(timeZoneId);
        }
        if (!TextUtils.isEmpty(tz)) {
            this.mToday.switchTimezone(tz);
        }
        this.mToday.setToNow();
        initTodayText();
        this.mIsLandScape = isLandScape();
        this.mIsChinese = HwUtils.isChineseRegion();
    }

    public void clearTodayBackground() {
        this.mAlpha = 0;
        this.mSelectedDayNumColor = this.mColorAccent;
        invalidate();
    }

    private void updateParamasInfo() {
        int n;
        String showLocalCalIdStr = HwUtils.getChangedCalendarDisplayId(this.mContext);
        setShowLocalNumber(showLocalCalIdStr);
        // "0001" selects the lunar row. Other ids of 10 or more switch on the local calendar and
        // read its display pattern.
        if ("0001".equals(showLocalCalIdStr)) {
            this.mShowLunarCalendarId = 1;
            this.mIsShowLocalCalendar = false;
        } else {
            this.mShowLunarCalendarId = 0;
            n = Utils.stringToInt(showLocalCalIdStr);
            if (n >= 10) {
                this.mIsShowLocalCalendar = true;
                this.mLocalCalRegular = SubscriptionUtils.getString(this.mContext, "subscription_calendar_display_format_regular", null);
            } else {
                this.mIsShowLocalCalendar = false;
            }
        }
        this.mLunerDayHeight = this.mResources.getDimension(R.dimen.month_view_lunar_day__height);
        // Orientation 2 is landscape. Pads in landscape draw no lunar line, so its height becomes
        // zero.
        if (CalendarApplication.isPadDevice() && this.mResources.getConfiguration().orientation == 2) {
            this.mLunerDayHeight = 0.0f;
        }
        n = Utils.getFirstDayOfWeek(this.mContext);
        Set<Integer> weekendDays = Utils.getWeekend(this.mContext);
        // The weekend sets are compared by identity. Any new Set instance from Utils.getWeekend
        // rebuilds the cursor, even when its contents are unchanged.
        if (this.mStartDayOfWeek != n || this.mWeekendSet != weekendDays) {
            this.mStartDayOfWeek = n;
            this.mWeekendSet = weekendDays;
            this.mCursor = new MonthDisplayHelper(this.mSelectedTime.getYear(), this.mSelectedTime.getMonth(), n);
        }
    }

    public void startTodayAnimation(boolean delay) {
        // Repeated calls are ignored while the set runs. The flag is raised by the start listener.
        if (!this.mGotoTodayAnimationIsRunning) {
            if (delay) {
                this.mIsWaitingTodayAnim = true;
            }
            ValueAnimator scaleBigTodayAnim = AnimUtils.getTodayBtnScaleBigAnimator(animation -> {
                // The animated value is a scale factor applied to the base circle radius.
                mBgAnimCircleRadius = ((Float) animation.getAnimatedValue()).floatValue() * mBgCircleRadius;
                invalidate();
            }, useSmallEndScale());
            scaleBigTodayAnim.setInterpolator(AnimUtils.getInterpolator2080(getContext()));
            updateWaitValueAroundAnim(scaleBigTodayAnim);
            ValueAnimator scaleNormalTodayAnim = AnimUtils.getTodayBtnScaleNormalAnimator(animation -> {
                mBgAnimCircleRadius = ((Float) animation.getAnimatedValue()).floatValue() * mBgCircleRadius;
                invalidate();
            });
            scaleNormalTodayAnim.setInterpolator(AnimUtils.getInterpolator4060(getContext()));
            ValueAnimator fadeInTodayAnim = AnimUtils.getSelectCircleBgAlphaAnimator(animation -> {
                mAlpha = ((Integer) animation.getAnimatedValue()).intValue();
                invalidate();
            });
            fadeInTodayAnim.setInterpolator(this.mCircleAnimXInterpolator);
            ValueAnimator colorTodayAnim = AnimUtils.getTodayColorAnimator(this.mContext, animation -> {
                mSelectedDayNumColor = ((Integer) animation.getAnimatedValue()).intValue();
                invalidate();
            });
            AnimatorSet todayAnimatorSet = new AnimatorSet();
            // Fade, colour change and scale-up run together. The scale back to normal starts 250
            // ms after the set begins and is skipped when the small end scale is used.
            todayAnimatorSet.play(fadeInTodayAnim).with(colorTodayAnim).with(scaleBigTodayAnim);
            if (!useSmallEndScale()) {
                todayAnimatorSet.play(scaleNormalTodayAnim).after(250);
            }
            if (delay) {
                // A delayed start waits 500 ms.
                todayAnimatorSet.setStartDelay(500);
            }
            startTodayAnimAddListener(todayAnimatorSet);
            todayAnimatorSet.start();
        }
    }

    private void startTodayAnimAddListener(AnimatorSet todayAnimatorSet) {
        todayAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Null events are ignored, so the running flag only changes for a real animator.
                if (arg0 == null) {
                    return;
                }
                super.onAnimationEnd(arg0);
                mGotoTodayAnimationIsRunning = false;
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                if (arg0 == null) {
                    return;
                }
                super.onAnimationStart(arg0);
                mGotoTodayAnimationIsRunning = true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mIsLandScape = isLandScape();
        this.mViewWidth = w;
        this.mViewHeight = h;
        // The valid height excludes the reserved bottom strip. All per-row sizes are derived from
        // it, not from h.
        this.mViewVaildHeight = h - ((int) this.mResources.getDimension(R.dimen.monthview_height_from_bottom));
        this.mMultilineDayNumberCellHeight = this.mResources.getDimension(R.dimen.month_view_day_cell_height);
        boolean isNeedCalSafeMargin = false;
        if (CalendarApplication.isPadDevice()) {
            this.mMonthViewDayNumberBackgroundCircleRadius = this.mResources.getDimension(R.dimen.month_view_day_number_background_circle_radius);
            if (this.mIsLandScape) {
                // Pad landscape forces view mode 6 and drops the lunar line and mode area.
                // Portrait restores the last portrait mode, where -1 means none was recorded.
                setViewMode(6);
                this.mLunerDayHeight = 0.0f;
                this.mModeAreaHeight = 0.0f;
            } else {
                this.mLunerDayHeight = this.mResources.getDimension(R.dimen.month_view_lunar_day__height);
                this.mModeAreaHeight = this.mResources.getDimension(R.dimen.month_view_mode_area_height);
                if (this.mLastPortViewMode != -1) {
                    setViewMode(this.mLastPortViewMode);
                }
            }
            // The safe margin applies unless the view is on a PC screen that is a pad PC screen
            // without orientation support. In that case the full height is used.
            if (!CalendarApplication.isInPCScreen(this.mContext) || !CalendarApplication.isPadPCScreen()
                    || CalendarApplication.isPadSupportOrientation()) {
                isNeedCalSafeMargin = true;
            }
            if (isNeedCalSafeMargin) {
                if (this.mIsLandScape) {
                    this.mViewVaildHeight = this.mViewHeight - ((int) this.mResources.getDimension(R.dimen.monthview_height_from_bottom_pad_land));
                }
            } else {
                this.mViewVaildHeight = this.mViewHeight;
            }
        }
        refreshValuesRelateToDisplayLines();
        changeViewModeOnMultiWindow();
        this.mDayInfoCellHeightMax = ((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow) - this.mMultilineDayNumberCellHeight;
        // A horizontal drag must pass one fifth of the width to avoid snapping back. For example,
        // 1080 px gives 216.
        this.mHorizontalSnapBackThreshold = w / 5;
        remeasure(this.mViewWidth, this.mViewVaildHeight);
        this.mSelectDayBackgroundHalfArea = this.mMonthViewDayNumberBackgroundCircleRadius;
        // A safe margin is set only when the last row's circle would cross the valid height.
        if (isNeedCalSafeMargin && getCenterY(this.mCurrentMonthDisplayRow) + this.mMonthViewDayNumberBackgroundCircleRadius > ((float) this.mViewVaildHeight)) {
            if (this.mContext != null && MultiWindowUtil.isInSplitWindow(this.mContext)) {
                this.mSafeMargin = (float) ((int) this.mResources.getDimension(R.dimen.monthview_height_from_bottom_pad_land));
            } else if (CalendarApplication.isPadDevice()) {
                this.mSafeMargin = this.mIsLandScape ? (float) ((int) this.mResources.getDimension(R.dimen.monthview_height_from_bottom_pad_land)) : 0.0f;
            } else {
                Log.debug("MonthView", "onSizeChanged unknown");
            }
        }
    }

    /**
     * Row height minus the circle radius plus margin on both sides, divided by one slot. For
     * example, (200 - 2 × (20 + 2)) / (24 + 2) = 156 / 26 = 6.
     */
    private int getEventInfoShowMaxNumber() {
        return (int) (((((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow)) - ((this.mMonthViewDayNumberBackgroundCircleRadius + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)) * 2.0f)) / (this.mMonthViewEventInfoHeight + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)));
    }

    private void changeViewModeOnMultiWindow() {
        boolean isInActiveSplit = false;
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay() && MultiWindowUtil.isInSplitWindow(this.mContext)) {
            isInActiveSplit = true;
        }
        // While in multi-window or split, mode 6 drops to mode 1. The exception is a fold screen
        // at full display in split.
        if (MultiWindowUtil.isInMultiWindowOrSplit(this.mContext) && !isInActiveSplit && this.mViewMode == 6) {
            setViewMode(1);
        }
    }

    public void doFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            this.mOnFlingCalled = true;
            // Bit 32 of the touch mode marks a vertical drag. The distance is start y minus end y,
            // both truncated first. For example, 800 → 500 gives 300, positive for an upward
            // fling.
            if ((this.mTouchMode & 32) != 0 && this.mScrollMode == 2) {
                this.mVerticalScrollDistance = (float) (((int) e1.getY()) - ((int) e2.getY()));
                verticalScrollAnimation(2);
            } else if ((this.mTouchMode & 32) != 0 && this.mScrollMode == 4) {
                // In mode 4 the fling distance is counted from the maximum scroll distance.
                this.mVerticalScrollDistance = this.mVerticalScrollMaxDistance + ((float) (((int) e1.getY()) - ((int) e2.getY())));
                verticalScrollAnimation(4);
            } else {
                Log.debug("MonthView", "no case else");
            }
        }
    }

    private void initNextView(boolean isLastView, CustTime sTime) {
        MonthView nextMV = null;
        // Only a MonthAllView neighbour is prepared. It gets fresh data, events and subscriptions
        // and this view's mode, so the incoming page matches the current one.
        if (this.mViewSwitcher.getNextView() instanceof MonthAllView) {
            nextMV = ((MonthAllView) this.mViewSwitcher.getNextView()).getMonthView();
        }
        if (nextMV != null) {
            initNextViewParam(isLastView, sTime, nextMV);
            nextMV.calculateData(false);
            nextMV.setTodayAndSelectedDayIndex();
            nextMV.clearEventArea();
            nextMV.reloadSubscriptions();
            nextMV.reloadEvents();
            nextMV.updateSubscriptionCardData();
            nextMV.reloadSubscriptionCardList();
            nextMV.setViewMode(this.mViewMode);
            nextMV.calculateMonthDayAreaHeight();
            nextMV.invalidate();
        }
    }
}
