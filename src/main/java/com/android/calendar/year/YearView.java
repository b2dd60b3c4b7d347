/*
 * Draws a whole year as a grid of twelve month child views, and lets the user swipe or fling
 * sideways to change the year, drag vertically to scroll the grid, and tap a month to open it.
 * loadMonthData fills each child from mTime and mToday using a MonthDisplayHelper cursor and
 * lunar-calendar lookups. onSizeChanged picks the grid shape and month size, and onLayout places
 * the children. Two YearView instances share one ViewSwitcher: during a drag, the current view
 * draws its sibling beside itself after initNextView has loaded the adjacent year into it, and
 * switchViews or restoreAnimationView finish the gesture with spring-driven translate animations.
 * The selected month is kept 1-based in mSelectedMonth and pushed to the CalendarController as a
 * time.
 */
package com.android.calendar.year;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MonthDisplayHelper;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.dynamicanimation.interpolator.SpringInterpolator;

import java.util.Set;

/**
 * Also acts as an Interpolator through getInterpolation, a quintic ease-out that can end the
 * switcher's animations early.
 */
public class YearView extends ViewGroup implements Interpolator {
    /**
     * Year deltas that showNextView hands to initNextView; a positive value selects the previous
     * year and a negative one the next, with the sign flipped for Arabic locales.
     */
    public static final int SHOW_NEXT_VIEW = -1;
    public static final int SHOW_FORWARD_VIEW = 1;
    public static final int MONTH_COUNT_OF_YEAR = 12;
    /**
     * 1-based month numbers, the same numbering mSelectedMonth uses.
     */
    public static final int JANUARY = 1;
    public static final int FEBRUARY = 2;
    public static final int MARCH = 3;
    public static final int APRIL = 4;
    public static final int MAY = 5;
    public static final int JUNE = 6;
    public static final int JULY = 7;
    public static final int AUGUST = 8;
    public static final int SEPTEMBER = 9;
    public static final int OCTOBER = 10;
    public static final int NOVEMBER = 11;
    public static final int DECEMBER = 12;

    /**
     * Grid shapes as columns (HORIZONTAL) by rows (VERTICAL): 3x4 in normal portrait, 2x6 with
     * jumbo text or the simple UI, 4x3 in landscape; each pair multiplies to twelve.
     */
    private static final int MONTH_COUNT_HORIZONTAL_PORT = 3;
    private static final int MONTH_COUNT_HORIZONTAL_PORT_LARGE = 2;
    private static final int MONTH_COUNT_VERTICAL_PORT = 4;
    private static final int MONTH_COUNT_VERTICAL_PORT_LARGE = 6;
    private static final int MONTH_COUNT_HORIZONTAL_LAND = 4;
    private static final int MONTH_COUNT_VERTICAL_LAND = 3;
    private static final int MONTH_COUNT_HORIZONTAL_DEFAULT = 3;
    private static final int MONTH_COUNT_VERTICAL_DEFAULT = 4;

    private static final float DEFAULT_VALUE_FLOAT = -1;
    /**
     * Initial drag distance in pixels beyond which a release switches years; onSizeChanged
     * replaces it with half the view width.
     */
    private static final float HORIZONTAL_SNAP_BACK_THRESHOLD = 128;
    private static final String TAG = "YearView";
    /**
     * DOWN holds until the first scroll picks an axis; after that the VSCROLL or HSCROLL bit flag
     * is set, and the code tests it with a bitwise AND.
     */
    private static final int TOUCH_MODE_INITIAL_STATE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    /**
     * Seconds value that setMonthTime writes when normalize returns 0.
     */
    private static final int SET_SECOND_DEFAULT = 30;
    /**
     * Number of month children that notifyRefreshView invalidates; it equals MONTH_COUNT_OF_YEAR
     * and is the largest tap result accepted as a month.
     */
    private static final int MAX_VIEW_ID = 12;

    private static final String PERIOD_SPACE = ". ";

    private static final int DEFAULT_VALUE = -1;
    private static final float GET_ONE_IN_SEVEN_NUMBER_FLOAT = 7.0f;
    private static final float GET_HALF_OF_GIVEN_NUMBER_FLOAT = 2.0f;
    private static final int DAY_COUNT_OF_WEEK = 7;
    /**
     * Six weeks of seven cells, enough for any month's grid; cell index i maps to row i / 7 and
     * column i % 7.
     */
    private static final int DISPLAY_MAX_MONTH_DAY = 42;
    private static final int TOUCH_MODE_VSCROLL = 0x20;
    private static final int TOUCH_MODE_HSCROLL = 0x40;
    /**
     * Child view ids given to the twelve month views in init; the array length of 12 also drives
     * the row count in the multi-window layout.
     */
    final int[] mViewIdArray = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private GestureDetector mGesture;
    private CustTime mTime;
    private CustTime mToday;
    /**
     * Julian day of the top-left cell of the month grid being loaded; getMonthFirstJulianDay
     * recomputes it for each month before setViewString reads it.
     */
    private int mFirstJulianDay;
    private ViewSwitcher mViewSwitcher;
    private Context mContext;
    /**
     * 1-based selected month, or DEFAULT_VALUE (-1) when nothing is selected.
     */
    private int mSelectedMonth;
    /**
     * Cursor over month grids; loadMonthData walks it through the twelve months of mTime's year.
     */
    private MonthDisplayHelper mMonthCursor;

    /**
     * Accumulated horizontal drag in pixels, positive when the finger has moved left; dispatchDraw
     * shifts the content by its negative.
     */
    private int mViewStartX = 0;
    /**
     * Vertical scroll offset; onScroll and dispatchDraw clamp it so that it is zero or negative.
     */
    private float mOffsetY = 0;
    /**
     * How far the year grid can scroll up: mYearHeight minus the view height.
     */
    private float mMaxOffsetY = 0;
    private int mTouchMode = TOUCH_MODE_INITIAL_STATE;
    private int mStartDayOfWeek;
    private Set<Integer> mWeekendSet;
    private float mViewWidth;
    /**
     * Remaining travel in pixels, set by switchViews; getInterpolation ends the animation once
     * less than one pixel of it is left.
     */
    private float mAnimationDistance = 0;
    private float mHorizontalSnapBackThreshold = HORIZONTAL_SNAP_BACK_THRESHOLD;

    protected CalendarController mController;
    private float mViewHeight;
    private float mYearHeight;
    private int mViewId;
    private float mMonthWidth;
    private float mMonthHeight;
    private boolean mIsArabicLocale;

    private float mHorizontalMarginLeftEdge;
    private float mHorizontalMarginRightEdge;
    private float mVerticalMarginTopEdge;
    private float mVerticalMarginBottomEdge;

    private MonthOfYearView[] mMonthViews;
    private int mMonthCountHorizontal = MONTH_COUNT_HORIZONTAL_DEFAULT;
    private int mMonthCountVertical = MONTH_COUNT_VERTICAL_DEFAULT;
    /**
     * Sign of mViewStartX at the last horizontal scroll event (1 or -1, or 0 before the first
     * one), so onScroll reloads the sibling only when the drag crosses zero.
     */
    private int mPreviousDirection;
    /**
     * Set by onFling so that the ACTION_UP handling in onTouchEvent skips its own switch or
     * snap-back animation.
     */
    private boolean mIsFlingCalled;
    private float mPadMaxYearViewWidth;
    private float mPadBigYearViewMaxWidth;
    private float mPadMaxYearViewHeight;
    /**
     * True from ACTION_DOWN until the first scroll event or ACTION_UP; initScrollXy uses it to
     * reset the scroll accumulators once per gesture.
     */
    private boolean mIsStartingScroll;
    /**
     * Scroll distance summed since the gesture began, in whole pixels.
     */
    private int mInitialScrollX;
    private int mInitialScrollY;
    private boolean mIslandScape;

    // Horizontal and vertical margin
    private float mGapForYearViewHorizontal;
    private int mGapForYearViewHorizontalNumber;
    private float mGapForYearViewVertical;
    private int mGapForYearViewVerticalNumber;
    /**
     * Portrait grid shape, chosen by setNormalAttributes.
     */
    private int mMonthCountVerticaltalPort;
    private int mMonthCountHorizontalPort;

    /**
     * With a null context the constructor returns right after super, before any field or child
     * view is set up. On pad devices, onSizeChanged reads the dimensions and gaps loaded here
     * again.
     */
    public YearView(Context context, ViewSwitcher viewSwitcher, CalendarController controller) {
        super(context);
        if (context == null) {
            return;
        }
        setId(R.id.year_view);
        mContext = context;
        mController = controller;
        mViewSwitcher = viewSwitcher;

        mSelectedMonth = DEFAULT_VALUE;
        String timeZone = Utils.getTimeZone(context, null);
        mToday = new CustTime(timeZone);
        mToday.setToNow();
        mTime = new CustTime(timeZone);

        mStartDayOfWeek = Utils.getFirstDayOfWeek(mContext);
        mWeekendSet = Utils.getWeekend(mContext);
        mIsArabicLocale = Utils.isArabicLanguage();
        mGesture = new GestureDetector(mContext, new YearGestureListener());
        mMonthViews = new MonthOfYearView[MONTH_COUNT_OF_YEAR];

        setNormalAttributes();
        mPadMaxYearViewWidth = mContext.getResources().getDimension(R.dimen.pad_max_year_view_width);
        mPadBigYearViewMaxWidth = mContext.getResources().getDimension(R.dimen
                .pad_max_year_view_width_big_mode);
        mPadMaxYearViewHeight = mContext.getResources().getDimension(R.dimen
                .pad_max_year_view_height);
        setMonthVerticalGap();
        mGapForYearViewHorizontal = mContext.getResources().getDimension(R.dimen
                .gap_for_year_view_horizontal);

        mGapForYearViewHorizontalNumber = mContext.getResources().getInteger(
                R.integer.gap_for_year_view_horizontal_number);

        init();
    }

    /**
     * Creates the twelve month children in month order, so a child's index equals its 0-based
     * month; their ids come from mViewIdArray.
     */
    private void init() {
        for (int i = 0; i < MONTH_COUNT_OF_YEAR; i++) {
            mMonthViews[i] = new MonthOfYearView(mContext);
            mMonthViews[i].setId(mViewIdArray[i]);
            addView(mMonthViews[i]);
        }
    }

    /**
     * On fold screens, and on pads in multi-window or split mode, there is no vertical gap between
     * month rows; otherwise the gap size and gap count come from resources.
     */
    private void setMonthVerticalGap() {
        if (FoldScreenUtil.isFoldScreen() || (CalendarApplication.isPadDevice()
                && MultiWindowUtil.isInMultiWindowOrSplit(mContext))) {
            mGapForYearViewVertical = 0;
            mGapForYearViewVerticalNumber = 0;
        } else {
            mGapForYearViewVertical = mContext.getResources().getDimension(R.dimen
                    .gap_for_year_view_vertical);
            mGapForYearViewVerticalNumber = mContext.getResources().getInteger(
                    R.integer.gap_for_year_view_vertical_number);
        }
    }

    /**
     * Stores the given reference itself, so changes made later through mTime are visible through
     * the caller's CustTime as well.
     */
    public void setTime(CustTime time) {
        mTime = time;
    }

    /**
     * Copies the given time into the existing mTime instead of replacing the reference.
     */
    public void setYearViewTime(CustTime time) {
        if (mTime != null) {
            mTime.set(time);
        }
    }

    public CustTime getTime() {
        return mTime;
    }

    public void setToday(CustTime time) {
        mToday = time;
    }

    /**
     * Rebuilds every month child for mTime's year: today markers, lunar first-day markers, the
     * selected day, day labels and the accessibility description. Call it after mTime changes, as
     * initNextView does for the sibling view.
     */
    public void loadMonthData() {
        mViewId = DEFAULT_VALUE;
        Set<Integer> tempSet = Utils.getWeekend(mContext);
        if (mWeekendSet != tempSet) {
            mWeekendSet = tempSet;
        }

        // The cursor starts at December of the previous year, and nextMonth runs at the top of
        // each pass, so the cursor is advanced once for each index before any cell is read.
        mMonthCursor = new MonthDisplayHelper(mTime.getYear() - 1, MONTH_COUNT_OF_YEAR - 1,
                mStartDayOfWeek);
        // True only while the month holding today is being loaded; loadMonthDay clears it once it
        // finds today's cell, and the value carries over through the return.
        boolean setTodayIdx = false;
        for (int idx = 0; idx < MONTH_COUNT_OF_YEAR; idx++) {
            // Every child first loses its today marker, so only the month that matches mToday's
            // month within mToday's year gets one back.
            mMonthViews[idx].setTodayMonth(DEFAULT_VALUE);
            if (mToday.getYear() == mTime.getYear()) {
                if (mToday.getMonth() == idx) {
                    mMonthViews[idx].setTodayMonth(idx);
                    mMonthViews[idx].setTodayYear(mTime.getYear());
                    setTodayIdx = true;
                }
            }

            mMonthCursor.nextMonth();
            // Up to two cell positions where a lunar month starts within this grid, plus whether
            // each one also starts a lunar year; -1 and false mean none. The child is reset with
            // these defaults before loadMonthDay fills the arrays, and is then given the filled
            // arrays.
            int[] lunarDays = new int[]{DEFAULT_VALUE, DEFAULT_VALUE};
            boolean[] isYearFirstDay = new boolean[]{false, false};
            mMonthViews[idx].setTodayIndex(DEFAULT_VALUE);
            mMonthViews[idx].setFristLunarMonthDay(lunarDays, isYearFirstDay);
            mMonthViews[idx].setSelectedDayIndex(DEFAULT_VALUE);
            String[] monthDayString = new String[DISPLAY_MAX_MONTH_DAY];
            setTodayIdx = loadMonthDay(idx, monthDayString, lunarDays, isYearFirstDay, setTodayIdx);
            mMonthViews[idx].setFristLunarMonthDay(lunarDays, isYearFirstDay);
            mMonthViews[idx].setViewString(mFirstJulianDay, monthDayString, mStartDayOfWeek,
                    mWeekendSet, mMonthCursor.getYear());
            mMonthViews[idx].updateMonthInfo();

            setMonthContentDescription(idx);
        }
    }

    /**
     * Builds the accessibility text for month viewIndex: month and year formatted without a day.
     * When it is the real current month, ". " and the current_month string are appended. This
     * check compares against the system clock, not mToday.
     */
    private void setMonthContentDescription(int viewIndex) {
        CustTime requestStartDate = new CustTime();
        requestStartDate.setYear(mMonthCursor.getYear());
        requestStartDate.setMonth(viewIndex);
        requestStartDate.setMonthDay(1);
        String monthString = DateUtils.formatDateTime(mContext, requestStartDate.toMillis(true),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
        long now = System.currentTimeMillis();
        CustTime todayInfo = new CustTime();
        todayInfo.set(now);
        if ((requestStartDate.getYear() == todayInfo.getYear()) && (requestStartDate.getMonth()
                == todayInfo.getMonth())) {
            StringBuilder content = new StringBuilder();
            String todayString = mContext.getResources().getString(R.string.current_month);
            content.append(monthString).append(PERIOD_SPACE).append(todayString);
            monthString = content.toString();
        }

        mMonthViews[viewIndex].setContentDescription(monthString);
    }

    /**
     * Fills the 42 day labels of month monthIndex from the cursor, leaving cells outside the month
     * empty. It also records lunar month starts, today's cell and the selected cell on the child
     * view. It returns the setTodayIdx flag, which is cleared once today's cell has been found.
     * Example: cell 16 is week 16 / 7 = 2, day 16 % 7 = 2.
     */
    private boolean loadMonthDay(int monthIndex, String[] monthDayString, int[] lunarDays,
                                 boolean[] isYearFirstDay, boolean setTodayIdx) {
        int index = 0;
        boolean isFirstDayOfWeek = true;
        for (int i = 0; i < DISPLAY_MAX_MONTH_DAY; i++) {
            int week = i / DAY_COUNT_OF_WEEK;
            int day = i % DAY_COUNT_OF_WEEK;
            if (mMonthCursor.isWithinCurrentMonth(week, day)) {
                monthDayString[i] = Utils.formatNumberWithLocale(mMonthCursor.getDayAt(week, day));
                // Only the first in-month cell triggers the Julian-day computation, so it runs
                // once per month.
                if (isFirstDayOfWeek) {
                    getMonthFirstJulianDay();
                    isFirstDayOfWeek = false;
                }
                // Lunar calculator
                LunarCalendar mCal = new LunarCalendar(mContext);
                // Looks up the lunar date for this solar date, passing a 1-based month.
                mCal.setLunarDate(mMonthCursor.getYear(), monthIndex + 1, mMonthCursor.getDayAt
                        (week, day), 0);

                if (mCal.isFirstDayOfMonth()) {
                    // Only the first two lunar month starts fit in the arrays; any later ones are
                    // dropped.
                    if (index < lunarDays.length && index < isYearFirstDay.length) {
                        lunarDays[index] = i;
                        isYearFirstDay[index] = mCal.isFirstDayOfYear();
                        index++;
                    }
                }

                // Checked only while setTodayIdx is true, which means only within today's month.
                if (setTodayIdx && mMonthCursor.getDayAt(week, day) == mToday.getMonthDay()) {
                    mMonthViews[monthIndex].setTodayIndex(i);
                    setTodayIdx = false;
                }

                // Matches mTime's day only in the month equal to mTime's 0-based month, so at most
                // one cell in the whole year is marked selected.
                if (mMonthCursor.getDayAt(week, day) == mTime.getMonthDay()
                        && mTime.getMonth() == monthIndex) {
                    mMonthViews[monthIndex].setSelectedDayIndex(i);
                }
            } else {
                monthDayString[i] = "";
            }
        }
        return setTodayIdx;
    }

    /**
     * Computes mFirstJulianDay for the top-left grid cell. If that cell shows day 1, the month
     * starts there. Any other number means the cell belongs to the previous month, so the cursor
     * month minus one is used. Example: a grid that starts three days before the 1st, after a
     * 31-day month, shows 29 in cell 0 and is dated in that previous month.
     */
    private void getMonthFirstJulianDay() {
        String timeZone = Utils.getTimeZone(getContext(), null);
        CustTime time = new CustTime(timeZone);
        int firstJulianDay = mMonthCursor.getDayAt(0, 0);
        if (firstJulianDay == 1) {
            time.set(0, 0, 0, firstJulianDay, mMonthCursor.getMonth(), mMonthCursor.getYear());
        } else {
            time.set(0, 0, 0, firstJulianDay, mMonthCursor.getMonth() - 1, mMonthCursor.getYear());
        }

        time.setAllDay(false);
        mFirstJulianDay = CustTime.getJulianDay(time.toMillis(false), time.getGmtoff());
    }

    /**
     * Places children only when the bounds changed, in a row-major grid of mMonthCountHorizontal
     * columns separated by the horizontal and vertical gaps. Arabic locales mirror the column, so
     * the first month sits at the right. Example with 3 columns: row 1, column 0 holds index 3
     * (April), or index 5 (June) when mirrored. Cells whose index falls beyond 11 are skipped.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }
        for (int i = 0; i < mMonthCountVertical; i++) {
            for (int j = 0; j < mMonthCountHorizontal; j++) {
                int left = (int) (mHorizontalMarginLeftEdge + (mGapForYearViewHorizontal +
                        mMonthWidth) * j);
                int top = (int) (mVerticalMarginTopEdge + (mGapForYearViewVertical +
                        mMonthHeight) * i);
                int right = (int) (left + mMonthWidth);
                int bottom = (int) (top + mMonthHeight);
                int index;
                index = i * mMonthCountHorizontal + (mIsArabicLocale ? (mMonthCountHorizontal - j -
                        1) : j);
                if (index >= 0 && index < mMonthViews.length) {
                    mMonthViews[index].setLeft(left);
                    mMonthViews[index].setTop(top);
                    mMonthViews[index].setRight(right);
                    mMonthViews[index].setBottom(bottom);
                }
            }
        }
    }

    /**
     * Each child is measured with this view's own specs; the sizes that appear on screen come from
     * the explicit bounds set in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // If this view is not the one the ViewSwitcher shows, the event is handed to the view that
        // is shown.
        if (mViewSwitcher != null && this != mViewSwitcher.getCurrentView()) {
            View view = mViewSwitcher.getCurrentView();
            return view.onTouchEvent(event);
        }
        switch (action) {
            // A new touch makes running switch animations jump to their end and marks the start of
            // a new gesture.
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                mIsStartingScroll = true;
                mGesture.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsStartingScroll = false;
                // The detector sees the release first, so a fling it reports sets mIsFlingCalled
                // before the check below, and the release handling is then skipped.
                mGesture.onTouchEvent(event);
                if (mIsFlingCalled) {
                    return true;
                }
                // After a horizontal drag, a release beyond the threshold (half the width)
                // completes the year switch, and a shorter drag slides both views back. Example:
                // with width 1000, mViewStartX 600 goes forward, while 300 snaps back.
                if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
                    mTouchMode = TOUCH_MODE_INITIAL_STATE;
                    if (Math.abs(mViewStartX) > mHorizontalSnapBackThreshold) {
                        switchViews(mViewStartX > 0, mViewStartX, mViewWidth, 0);
                        mViewStartX = 0;
                    } else {
                        restoreAnimationView(mViewStartX <= 0, mViewStartX, mViewWidth, 0);
                        mViewStartX = 0;
                    }
                }
                return true;
            default:
                if (mGesture.onTouchEvent(event)) {
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Slides the current view back to rest and the sibling off screen after a drag that was too
     * short to switch. Offsets are fractions of the view width, clamped to 1. Example: distance
     * -200, width 1000, left-down true: the current view moves from 0.2 to 0 and the sibling from
     * -0.8 to -1. Both animations share one spring interpolator and its duration.
     */
    private void restoreAnimationView(boolean restoreAnimViewLeftDown, float distance,
                                      float distanceMax, float velocityX) {
        float percentage = Math.abs(distance) / distanceMax;
        if (percentage > 1.0f) {
            percentage = 1.0f;
        }

        float percentageTo;
        float percentageCurView = percentage;
        float percentageOutTo = 1.0f;
        if (restoreAnimViewLeftDown) {
            percentageTo = percentage - 1.0f;
            percentageOutTo = -1.0f;
        } else {
            percentageTo = 1.0f - percentage;
            percentageCurView = -percentage;
        }

        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                percentageCurView, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                percentageTo, Animation.RELATIVE_TO_SELF, percentageOutTo,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

        SpringInterpolator interpolator = new SpringInterpolator(228.0f, 30.0f,
                percentageOutTo * distanceMax, velocityX);
        in.setInterpolator(interpolator);
        in.setDuration((long) interpolator.getDuration());

        // The current view gets the return animation and focus. Its listener clears mViewStartX
        // when the animation starts, so the drag offset in dispatchDraw no longer adds to the
        // animated translation.
        YearView restoreView = (YearView) mViewSwitcher.getCurrentView();
        in.setAnimationListener(new BackCurrentViewAnimation());
        out.setInterpolator(interpolator);
        out.setDuration((long) interpolator.getDuration());
        restoreView.startAnimation(in);
        restoreView.requestFocus();

        YearView animationView = (YearView) mViewSwitcher.getNextView();
        animationView.startAnimation(out);
    }

    /**
     * Points the cursor at mTime's month and marks the cell holding mTime's day in the selected
     * month's child. The mark is applied only when mSelectedMonth, which is 1-based, names that
     * same month. Does nothing until loadMonthData has created the cursor.
     */
    private void setSelectMonthDayIndex() {
        if (mMonthCursor == null) {
            return;
        }

        mMonthCursor.setMonth(mTime.getMonth());

        for (int j = 0; j < DISPLAY_MAX_MONTH_DAY; j++) {
            int week = j / DAY_COUNT_OF_WEEK;
            int day = j % DAY_COUNT_OF_WEEK;
            if (mMonthCursor.isWithinCurrentMonth(week, day)) {
                if ((mMonthCursor.getDayAt(week, day) == mTime.getMonthDay())
                        && (mTime.getMonth() == mSelectedMonth - 1)) {
                    mMonthViews[mSelectedMonth - 1].setSelectedDayIndex(j);
                }
            }
        }
    }

    /**
     * Loads the adjacent year into the ViewSwitcher's hidden view and lays it out at this view's
     * bounds, so it can be drawn beside this one. A positive deltaYear, after the sign flip for
     * Arabic locales, picks the previous year; otherwise the next year is chosen, kept within 1 to
     * 5000. Month and day are copied from mTime. Returns true when the next year was chosen.
     */
    private boolean initNextView(int deltaYear) {
        CustTime time = new CustTime(mTime);
        boolean isForward;
        if ((mIsArabicLocale ? -deltaYear : deltaYear) > 0) {
            time.setYear(time.getYear() - 1);
            if (time.getYear() < 1) {
                time.setYear(1);
            } else {
                time.setYear(mTime.getYear() - 1);
            }
            isForward = false;
        } else {
            time.setYear(time.getYear() + 1);
            if (time.getYear() > 5000) {
                time.setYear(5000);
            } else {
                time.setYear(mTime.getYear() + 1);
            }
            isForward = true;
        }

        time.setMonthDay(mTime.getMonthDay());
        time.setMonth(mTime.getMonth());
        time.setAllDay(false);
        time.normalize(true);
        View view = mViewSwitcher.getNextView();
        if (view instanceof YearView) {
            YearView goToView = (YearView) view;
            goToView.layout(getLeft(), getTop(), getRight(), getBottom());
            // The sibling keeps this new CustTime object as its own mTime; its selection is
            // cleared before its data is loaded.
            goToView.setTime(time);
            goToView.setSelectedMonth(DEFAULT_VALUE, false, false);
            goToView.loadMonthData();
            goToView.notifyRefreshView();
        }
        return isForward;
    }

    /**
     * Opens month monthIndex (0-based) of mTime's year on mTime's day. The new time is normalized,
     * the selected cell is marked, and the controller is sent an event carrying that time as both
     * start and end.
     */
    private void gotoMonthView(int monthIndex) {
        Utils.subTabSharedPreferences(mContext, true);
        CalendarReporter.reportYearViewClickDate();
        CustTime time = new CustTime(mTime.getTimeZone().getID());
        time.set(mTime.getMonthDay(), monthIndex, mTime.getYear());
        time.normalize(true);
        setSelectMonthDayIndex();
        mController.sendEvent(this, 32L, time, time, -1L, 4);
    }

    /**
     * mMonth is 1-based, and DEFAULT_VALUE only clears the selection. Any other value moves mTime
     * to that month and hands the new time to the controller. needReset first sets the day to 1,
     * so a day such as 31 cannot overflow a shorter month. If CustTime throws
     * IllegalArgumentException, the controller is set to today instead. The refresh runs even when
     * the selection was cleared.
     */
    public void setSelectedMonth(int mMonth, boolean needReset, boolean isRefreshView) {
        mSelectedMonth = mMonth;
        if (mSelectedMonth != DEFAULT_VALUE) {
            try {
                if (needReset) {
                    mTime.setMonthDay(1);
                }
                setMonthTime();
            } catch (IllegalArgumentException ex) {
                mController.setTime(mToday.normalize(true));
            }
        }
        if (isRefreshView) {
            notifyRefreshView();
        }
    }

    /**
     * set Selected Month with mTime judge
     *
     * @param mMonth month to select
     * @param needReset is need reset month date
     * @param isRefreshView is need refresh view
     * @param isDateChanged is date changed
     */
    public void setSelectedMonth(int mMonth, boolean needReset, boolean isRefreshView,
            boolean isDateChanged) {
        // Unlike the three-argument form, clearing the selection returns at once without a
        // refresh. The day is reset to 1 only when needReset and isDateChanged both hold and the
        // month actually changes. Example: with mTime in March (month 2), mMonth 3 keeps the day
        // and mMonth 5 resets it to 1.
        mSelectedMonth = mMonth;
        if (mSelectedMonth == DEFAULT_VALUE) {
            return;
        }
        try {
            if (needReset && isDateChanged) {
                if (mSelectedMonth != mTime.getMonth() + 1) {
                    mTime.setMonthDay(1);
                }
            }
            setMonthTime();
        } catch (IllegalArgumentException ex) {
            mController.setTime(mToday.normalize(true));
        }
        if (isRefreshView) {
            notifyRefreshView();
        }
    }

    /**
     * Converts mSelectedMonth to 0-based and normalizes mTime. When that first normalize returns
     * 0, the seconds are set to SET_SECOND_DEFAULT. The controller receives the result of a second
     * normalize.
     */
    public void setMonthTime() {
        mTime.setMonth(mSelectedMonth - 1);
        if (mTime.normalize(true) == 0) {
            mTime.setSecond(SET_SECOND_DEFAULT);
        }
        mController.setTime(mTime.normalize(true));
    }

    public int getSelectedMonth() {
        return mSelectedMonth;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }

    /**
     * Draws the children shifted by the drag offset and the vertical scroll. During a horizontal
     * drag, the sibling view is drawn one view width away on the side the finger uncovers, with
     * the same vertical offset. Example: width 1000 and mViewStartX 300 put this view at -300 and
     * the sibling at 700.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();

        // Clamping here lets the content scroll upward only.
        if (mOffsetY >= 0) {
            mOffsetY = 0;
        }
        if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
            float xOffSetValue;
            xOffSetValue = mViewStartX > 0 ? mViewWidth : -mViewWidth;
            canvas.translate(-mViewStartX, mOffsetY);
            super.dispatchDraw(canvas);
            canvas.translate(xOffSetValue, 0);
            View view = mViewSwitcher.getNextView();
            if (view instanceof YearView) {
                YearView animationView = (YearView) view;
                animationView.setOffsetY(mOffsetY);
                // Resetting the sibling's touch mode keeps its dispatchDraw on the plain branch,
                // so it does not draw its own sibling in turn.
                animationView.mTouchMode = TOUCH_MODE_INITIAL_STATE;
                animationView.dispatchDraw(canvas);
            }
            canvas.translate(-xOffSetValue, 0);
        } else {
            canvas.translate(-mViewStartX, mOffsetY);
            super.dispatchDraw(canvas);
            canvas.translate(mViewStartX, -mOffsetY);
        }
        canvas.restore();
    }

    /**
     * Makes any running in or out animation of the ViewSwitcher jump to its end by scaling its
     * current duration to zero.
     */
    private void cancelAnimation() {
        if (mViewSwitcher == null) {
            Log.error(TAG, "cancelAnimation mViewSwitcher is null");
            return;
        }
        Animation inAnimation = mViewSwitcher.getInAnimation();
        if (inAnimation != null) {
            inAnimation.scaleCurrentDuration(0f);
        }
        Animation outAnimation = mViewSwitcher.getOutAnimation();
        if (outAnimation != null) {
            outAnimation.scaleCurrentDuration(0f);
        }
    }

    /**
     * Recomputes the grid shape, month size, scroll limit and snap-back threshold for the new
     * size. Pads first reload margins and gaps, and drop the horizontal gap in a split window. A
     * pad in landscape whose window is below the maximum year width uses fixed month sizes and as
     * many columns as fit. Other cases use fixed grid shapes and reMeasureEveryMonth.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.info(TAG, "YearView onSize changed");
        int width = w;
        int height = h;
        mViewWidth = w;
        mViewHeight = h;
        if (CalendarApplication.isPadDevice()) {
            setNormalAttributes();
            setMonthVerticalGap();
            if (MultiWindowUtil.isInSplitWindow(mContext)) {
                mGapForYearViewHorizontal = 0;
            } else {
                mGapForYearViewHorizontal = mContext.getResources()
                        .getDimension(R.dimen.gap_for_year_view_horizontal);
            }
            mGapForYearViewHorizontalNumber = mContext.getResources().getInteger(
                    R.integer.gap_for_year_view_horizontal_number);
        }
        mIslandScape = mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if (CalendarApplication.isPadDevice() && mIslandScape && isMultiWinMode(width, height,
                mIslandScape)) {
            mMonthWidth = mContext.getResources().getDimension(R.dimen.pad_multi_win_month_width);
            mMonthHeight = mContext.getResources().getDimension(R.dimen.pad_multi_win_month_height);
            // Example: width 1000 and a pad_multi_win_space of 300 give 3 columns, margins of
            // (1000 - 3 × month width) / 2 on each side, and (12 + 2) / 3 = 4 rows.
            int maxColumn = getCurViewMaxColumn(width, height);
            mHorizontalMarginLeftEdge = mHorizontalMarginRightEdge = (mViewWidth -
                    (mMonthWidth * maxColumn)) / GET_HALF_OF_GIVEN_NUMBER_FLOAT;

            mMonthCountHorizontal = mIslandScape ? maxColumn : MONTH_COUNT_VERTICAL_LAND;
            int rowCount = (mViewIdArray.length + maxColumn - 1) / maxColumn;
            mMonthCountVertical = mIslandScape ? rowCount : MONTH_COUNT_HORIZONTAL_LAND;
            mYearHeight = mVerticalMarginTopEdge + mVerticalMarginBottomEdge + rowCount
                    * mMonthHeight;
        } else {
            // An unfolded fold screen in full display, outside split and floating windows, takes
            // the 4 by 3 grid.
            if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                    && !MultiWindowUtil.isInNewSplitWindow(mContext)
                    && !MultiWindowUtil.isInSuspensionWindowMode(mContext)) {
                mMonthCountHorizontal = MONTH_COUNT_HORIZONTAL_LAND;
                mMonthCountVertical = MONTH_COUNT_VERTICAL_LAND;
            } else {
                mMonthCountHorizontal = !mIslandScape ? mMonthCountHorizontalPort
                        : MONTH_COUNT_HORIZONTAL_LAND;
                mMonthCountVertical = !mIslandScape ? mMonthCountVerticaltalPort
                        : MONTH_COUNT_VERTICAL_LAND;
            }
            reMeasureEveryMonth(width, height);
        }

        mMaxOffsetY = mYearHeight - mViewHeight;
        // If the grid's bottom would sit above the view's bottom, mOffsetY is raised to the lowest
        // valid value. Example: view 800, year 1000, offset -300: 800 + 300 = 1100 >= 1000, so the
        // offset becomes -200.
        if (mViewHeight - mOffsetY >= mYearHeight) {
            mOffsetY = mViewHeight - mYearHeight;
        }
        // A release beyond half the width switches years.
        mHorizontalSnapBackThreshold = (int) (mViewWidth * 0.5f);
    }

    /**
     * Chooses the portrait grid and minimum year height: 2 by 6 with a jumbo text size or the
     * simple UI, 3 by 4 otherwise. It then reads the four outer margins.
     */
    private void setNormalAttributes() {
        if (Utils.isJumboTextSize(getResources()) || CalendarApplication.isSimpleUI()) {
            mMonthCountHorizontalPort = MONTH_COUNT_HORIZONTAL_PORT_LARGE;
            mMonthCountVerticaltalPort = MONTH_COUNT_VERTICAL_PORT_LARGE;
            mYearHeight = mContext.getResources().getDimension(R.dimen.yearview_min_height_large);
        } else {
            mMonthCountHorizontalPort = MONTH_COUNT_HORIZONTAL_PORT;
            mMonthCountVerticaltalPort = MONTH_COUNT_VERTICAL_PORT;
            mYearHeight = mContext.getResources().getDimension(R.dimen.yearview_min_height);
        }
        mHorizontalMarginLeftEdge = mContext.getResources().getDimension(R.dimen
                .year_view_horizontal_margin_left_edge);
        mHorizontalMarginRightEdge = mContext.getResources().getDimension(R.dimen
                .year_view_horizontal_margin_right_edge);
        mVerticalMarginTopEdge = mContext.getResources().getDimension(R.dimen
                .year_view_vertical_margin_top_edge);
        mVerticalMarginBottomEdge = mContext.getResources().getDimension(R.dimen
                .year_view_vertical_margin_bottom_edge);
    }

    /**
     * Decides whether the window is too small for the normal layout. In landscape, it is too small
     * when narrower than the maximum year width, using the big-mode value on pads where
     * Utils.isBigMode holds and HwUtils.isVerdiPad does not. In portrait, it is too small when
     * shorter than the maximum height. Always false on a PC screen.
     */
    private boolean isMultiWinMode(int windowWidth, int windowHeight, boolean isLand) {
        if (CalendarApplication.isInPCScreen(mContext)) {
            return false;
        }
        return isLand ?
                (windowWidth < ((Utils.isBigMode() && CalendarApplication.isPadDevice()
                        && !HwUtils.isVerdiPad()) ? mPadBigYearViewMaxWidth : mPadMaxYearViewWidth))
                : (windowHeight < mPadMaxYearViewHeight);
    }

    /**
     * Number of columns that fit the width at pad_multi_win_space pixels each, at least one.
     * Example: 700 / 300 gives 2.
     */
    private int getCurViewMaxColumn(int width, int height) {
        int maxColumn = width / mContext.getResources().getDimensionPixelSize(R.dimen
                .pad_multi_win_space);
        return maxColumn < 1 ? 1 : maxColumn;
    }

    /**
     * Splits the width left after margins and gaps evenly among the columns, and the height the
     * same way among the rows. The height used is the larger of the view height and mYearHeight,
     * so months never shrink below the minimum and the grid scrolls instead. On a PC screen,
     * mYearHeight becomes the view height, so the grid fits exactly. Example: width 1080, edges 24
     * each, 2 gaps of 16: (1080 - 80) / 3 ≈ 333.3.
     */
    private void reMeasureEveryMonth(int width, int height) {
        float marginHorizontal = mHorizontalMarginLeftEdge + mHorizontalMarginRightEdge +
                mGapForYearViewHorizontalNumber * mGapForYearViewHorizontal;
        float marginVertical = mVerticalMarginTopEdge + mVerticalMarginBottomEdge +
                mGapForYearViewVerticalNumber * mGapForYearViewVertical;
        mMonthWidth = (mViewWidth - marginHorizontal) / mMonthCountHorizontal;
        if (CalendarApplication.isInPCScreen(mContext)) {
            mYearHeight = mViewHeight;
        }
        mMonthHeight = ((mViewHeight < mYearHeight ? mYearHeight : mViewHeight) - marginVertical) /
                mMonthCountVertical;
    }

    /**
     * Animates the change to the ViewSwitcher's other view, starting from the drag fraction f =
     * |distance| / distanceMax (at most 1). Going forward, the incoming view slides from 1 - f to
     * 0 and the outgoing one from -f to -1; going backward mirrors the signs. Example: distance
     * 300, width 1000, forward: incoming 0.7 to 0, outgoing -0.3 to -1.
     */
    private View switchViews(boolean goForward, float distance,
                             float distanceMax, float velocityX) {
        CalendarReporter.reportWeekSlideYear();
        // Stored for getInterpolation as the remaining travel in pixels.
        mAnimationDistance = distanceMax - distance;
        float inFromX = Math.abs(distance) / distanceMax;
        if (inFromX > 1.0f) {
            inFromX = 1.0f;
        }
        float inToX;
        float outToX;
        float outStart;
        float inStart;
        outStart = distanceMax - Math.abs(distance);
        inToX = goForward ? -inFromX : inFromX;
        outToX = goForward ? 1 - inFromX : inFromX - 1;
        inStart = goForward ? -1.0f : 1.0f;
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, outToX,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, inToX,
                Animation.RELATIVE_TO_SELF, inStart, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);

        SpringInterpolator interpolator = new SpringInterpolator(228.0f, 26.0f, inStart * outStart,
                velocityX);
        in.setInterpolator(interpolator);
        in.setDuration((long) interpolator.getDuration());
        out.setInterpolator(interpolator);
        out.setDuration((long) interpolator.getDuration());
        // When the outgoing animation ends, this listener clears the drag offsets of both views.
        out.setAnimationListener(new GotoBroadcaster());
        mViewSwitcher.setInAnimation(in);
        mViewSwitcher.setOutAnimation(out);

        // The old view's selection is cleared and redrawn before showNext. The new current view
        // then selects the month of this view's mTime and updates the title.
        YearView prev = (YearView) mViewSwitcher.getCurrentView();
        prev.setSelectedMonth(DEFAULT_VALUE, false, true);

        // Actually transition to the next view.
        mViewSwitcher.showNext();
        YearView showYearView = (YearView) mViewSwitcher.getCurrentView();
        showYearView.setSelectedMonth(mTime.getMonth() + 1, false, true);
        showYearView.requestFocus();
        showYearView.updateTitle();
        return showYearView;
    }

    /**
     * Updates the main title to reflect the current time.
     */
    public void updateTitle() {
        // Sends the controller an event that carries mTime as both start and end, with
        // DateUtils.FORMAT_SHOW_YEAR as its format flags.
        mController.sendEvent(this, 1024L, mTime, mTime, null, -1, 0,
                (long) DateUtils.FORMAT_SHOW_YEAR, null, null);
    }

    void notifyRefreshView() {
        // Invalidates all twelve month children; this view itself is not invalidated.
        for (int i = 0; i < MAX_VIEW_ID; i++) {
            mMonthViews[i].invalidate();
        }
    }

    @Override
    public float getInterpolation(float input) {
        // Quintic ease-out: v = (t - 1)^5 + 1, so t = 0.5 gives 1 - 0.03125 = 0.96875. Once the
        // distance still to travel, (1 - v) × mAnimationDistance, drops below one pixel, the
        // switcher's animations are ended at once.
        float v = (input - 1.0f);
        // Quintic ease out
        v = v * v * v * v * v + 1.0f;

        if ((1.0f - v) * mAnimationDistance < 1.0f) {
            cancelAnimation();
        }
        return v;
    }

    /**
     * Drops a pending horizontal drag offset and redraws the month children; does nothing unless a
     * horizontal drag is active.
     */
    void resetView() {
        if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
            mViewStartX = 0;
            mTouchMode = TOUCH_MODE_INITIAL_STATE;
            notifyRefreshView();
        }
    }

    /**
     * Switches a full year without a drag, passing mViewStartX as the starting distance. For a
     * given flag, both branches load the same year into the sibling, because initNextView flips
     * the sign again for Arabic locales: forward true loads the previous year. Only the slide
     * direction is mirrored between the branches.
     */
    public void showNextView(boolean forward) {
        int deltaYear;
        if (mIsArabicLocale) {
            deltaYear = forward ? SHOW_NEXT_VIEW : SHOW_FORWARD_VIEW;
            initNextView(deltaYear);
            switchViews(forward, mViewStartX, mViewWidth, 0);
        } else {
            deltaYear = forward ? SHOW_FORWARD_VIEW : SHOW_NEXT_VIEW;
            initNextView(deltaYear);
            switchViews(!forward, mViewStartX, mViewWidth, 0);
        }
    }

    /**
     * Returns the selected month's rectangle for the chosen day. An out-of-range selection is
     * first replaced by mTime's month without a redraw. An empty Rect comes back when mTime is
     * null.
     */
    public Rect getClickMonthRectForYear() {
        if (mSelectedMonth < 1 || mSelectedMonth > mMonthViews.length) {
            if (mTime == null) {
                return new Rect();
            }
            setSelectedMonth(mTime.getMonth() + 1, false, false);
        }
        return mMonthViews[mSelectedMonth - 1].getSelectedRectForMonth();
    }

    /**
     * Like getClickMonthRectForYear, except that only a cleared selection (DEFAULT_VALUE) triggers
     * the fallback to mTime's month.
     */
    public Rect getWeekNumberRect() {
        if (mSelectedMonth == DEFAULT_VALUE) {
            if (mTime == null) {
                return new Rect();
            }
            setSelectedMonth(mTime.getMonth() + 1, false, false);
        }
        return mMonthViews[mSelectedMonth - 1].getWeekNumberRect();
    }

    /**
     * Same fallback as getClickMonthRectForYear, but returns the selected week's rectangle.
     */
    public Rect getClickWeekRectForYear() {
        if (mSelectedMonth < 1 || mSelectedMonth > mMonthViews.length) {
            if (mTime == null) {
                return new Rect();
            }
            setSelectedMonth(mTime.getMonth() + 1, false, false);
        }
        return mMonthViews[mSelectedMonth - 1].getSelectedRectForWeek();
    }

    /**
     * Listener on the outgoing animation of switchViews. When it ends, it clears the drag offsets
     * of both views, and the view now shown reselects the month of mTime of the view that started
     * the switch, then redraws.
     */
    private class GotoBroadcaster implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            YearView viewForScrollHorizontal = (YearView) mViewSwitcher.getCurrentView();
            viewForScrollHorizontal.mViewStartX = 0;
            viewForScrollHorizontal.setSelectedMonth(mTime.getMonth() + 1, false, true);
            View view = mViewSwitcher.getNextView();
            if (view instanceof YearView) {
                YearView animationView = (YearView) view;
                animationView.mViewStartX = 0;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Turns detector callbacks into touch-mode changes: onDown arms a new gesture, onScroll locks
     * the drag to one axis, onFling switches years, and onSingleTapUp opens a month.
     */
    class YearGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent ev) {
            // Clears the previous gesture's drag offset and fling flag; the first onScroll then
            // decides the axis.
            mTouchMode = TOUCH_MODE_DOWN;
            mViewStartX = 0;
            mIsFlingCalled = false;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // onTouchEvent clears mIsStartingScroll on ACTION_UP before passing the event to the
            // detector, so a tap reaches the hit test below.
            if (mIsStartingScroll) {
                return super.onSingleTapUp(ev);
            }
            // Shifting by half a gap makes each month's hit area run from the middle of the gap
            // before it to the middle of the gap after it. The vertical scroll offset is undone
            // first.
            float xLocation = ev.getX() - mHorizontalMarginLeftEdge +
                    mGapForYearViewHorizontal / 2;
            float yLocation = ev.getY() - mOffsetY - mVerticalMarginTopEdge +
                    mGapForYearViewVertical / 2;
            if (xLocation > 0 && yLocation > 0) {
                // x becomes a 1-based column and y a 0-based row. Example: month width 300, gap
                // 20, left edge 30, tap at 400: 400 - 30 + 10 = 380, 380 / 320 = 1, plus 1 gives
                // column 2.
                int x = (int) (xLocation / (mMonthWidth + mGapForYearViewHorizontal));
                int y = (int) (yLocation / (mMonthHeight + mGapForYearViewVertical));
                if (xLocation % mMonthWidth != 0) {
                    x = x + 1;
                }
                if (x > mMonthCountHorizontal) {
                    return false;
                }
                // 1-based month from row and column, mirrored for Arabic. Example with 3 columns,
                // row 1, column 1: 3 + 1 = 4 (April), or 3 + 3 = 6 when mirrored. Values above 12,
                // from taps below the last row, are ignored.
                mViewId = Utils.isArabicLanguage() ? ((mMonthCountHorizontal * y) + (
                        mMonthCountHorizontal - x + 1))
                        : ((mMonthCountHorizontal * y) + x);
                if (mViewId <= MAX_VIEW_ID) {
                    setSelectedMonth(mViewId, true, true, true);
                    gotoMonthView(mViewId - 1);
                }
            }

            // The tap is never reported as consumed.
            return false;
        }

        /*
         * A horizontal fling switches to the previous or next year.
         * */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings slower than 1220 pixels per second along x are ignored. A positive velocityX,
            // a rightward fling, targets the previous year, mirrored for Arabic. A target outside
            // 1 to 5000 consumes the fling without moving anything.
            cancelAnimation();
            if (Math.abs(velocityX) < 1220.0f) {
                return false;
            }

            CustTime prevDate = new CustTime(mTime);
            if (velocityX > 0) {
                prevDate.setYear(mIsArabicLocale ? prevDate.getYear() + 1 : prevDate.getYear() - 1);
            } else if (velocityX < 0) {
                prevDate.setYear(mIsArabicLocale ? prevDate.getYear() - 1 : prevDate
                        .getYear() + 1);
            } else {
                Log.info(TAG, "velocityX is zero");
            }
            if (!isInRange(prevDate)) {
                return true;
            }

            // Marks the fling so onTouchEvent skips its release handling. It then completes a
            // horizontal drag using the fling velocity; a leftward finger movement goes forward.
            mIsFlingCalled = true;
            if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
                int stepValue;
                mTouchMode = TOUCH_MODE_INITIAL_STATE;
                if (null == e1) {
                    return false;
                }
                stepValue = (int) e2.getX() - (int) e1.getX();
                switchViews(stepValue < 0, mViewStartX, mViewWidth, velocityX);
                mViewStartX = 0;
                return true;
            }

            // A fling during a vertical scroll only ends the touch mode.
            mTouchMode = TOUCH_MODE_INITIAL_STATE;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // isTimeInRange returns true when the year lying in the scroll direction is outside 1
            // to 5000; the scroll is then consumed without any movement.
            boolean isNotTouch = isTimeInRange(distanceX);
            if (isNotTouch) {
                return isNotTouch;
            }

            cancelAnimation();
            // Distances are summed from the gesture's first scroll event. The detector reports
            // each distance as the previous position minus the current one, so a positive sum
            // means the finger moved left or up.
            initScrollXy();

            mInitialScrollX += distanceX;
            mInitialScrollY += distanceY;

            int distanceXInt = mInitialScrollX;
            int distanceYInt = mInitialScrollY;

            // On the first scroll, the larger accumulated axis fixes the mode for the rest of the
            // gesture. A horizontal lock loads the sibling with the year the finger uncovers:
            // outside Arabic locales, a positive offset (finger moved left) passes a negative
            // delta, which selects the next year.
            if (mTouchMode == TOUCH_MODE_DOWN) {
                int absDistanceX = Math.abs(distanceXInt);
                int absDistanceY = Math.abs(distanceYInt);
                mPreviousDirection = 0;

                if (absDistanceX > absDistanceY) {
                    mTouchMode = TOUCH_MODE_HSCROLL;
                    mViewStartX = distanceXInt;

                    initNextView(-mViewStartX);

                } else {
                    mTouchMode = TOUCH_MODE_VSCROLL;
                }

            } else if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
                int direction = 0;
                mViewStartX = distanceXInt;
                if (mViewStartX > 0) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                // The first horizontal update after the lock only records the direction.
                if (mPreviousDirection == 0) {
                    mPreviousDirection = direction;
                    return true;
                }

                // When the drag crosses back over its starting point, the sibling is reloaded with
                // the year on the other side.
                if (direction != mPreviousDirection) {
                    initNextView(-mViewStartX);
                    mPreviousDirection = direction;
                }
            } else {
                Log.info(TAG, "mTouchMode is neither TOUCH_MODE_DOWN nor TOUCH_MODE_HSCROLL");
            }
            // Vertical scrolling uses the per-event distanceY rather than the sum, and clamps
            // mOffsetY to the range from -mMaxOffsetY to 0.
            if ((mTouchMode & TOUCH_MODE_VSCROLL) != 0) {
                mOffsetY -= distanceY;
                if (mOffsetY < -mMaxOffsetY) {
                    mOffsetY = -mMaxOffsetY;
                } else if (mOffsetY >= 0) {
                    mOffsetY = 0;
                } else {
                    Log.info(TAG, "mOffsetY = mOffsetY - distanceY");
                }
            }
            invalidate();
            return true;
        }

        /**
         * Returns true when the year next to mTime's in the scroll direction is out of range. A
         * negative distanceX (finger moving right) checks the previous year and a positive one the
         * next, mirrored for Arabic; zero checks mTime's own year.
         */
        private boolean isTimeInRange(float distanceX) {
            CustTime prevDate = new CustTime(mTime);
            if (distanceX < 0) {
                prevDate.setYear(mIsArabicLocale ? prevDate.getYear() + 1 : prevDate.getYear() - 1);
            } else if (distanceX > 0) {
                prevDate.setYear(mIsArabicLocale ? prevDate.getYear() - 1 : prevDate.getYear() + 1);
            } else {
                Log.info(TAG, "distanceX is zero");
            }
            return !isInRange(prevDate);
        }

        /**
         * Resets the accumulators only for the first scroll event after ACTION_DOWN.
         */
        public void initScrollXy() {
            if (mIsStartingScroll) {
                mInitialScrollX = 0;
                mInitialScrollY = 0;
                mIsStartingScroll = false;
            }
        }

        /**
         * Accepts years from 1 to 5000 inclusive, the same bounds initNextView clamps to.
         */
        public boolean isInRange(CustTime time) {
            return time != null
                    && time.getYear() >= 1
                    && time.getYear() <= 5000;
        }
    }

    /**
     * Listener on the return animation that restoreAnimationView starts.
     */
    private class BackCurrentViewAnimation implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Clearing the offset as the animation starts stops dispatchDraw from applying the
            // drag shift on top of the animated translation.
            YearView viewForScrollHorizontal = (YearView) mViewSwitcher.getCurrentView();
            viewForScrollHorizontal.mViewStartX = 0;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            YearView viewForScrollHorizontal = (YearView) mViewSwitcher.getCurrentView();
            // Redraws the current view once it is back in place.
            viewForScrollHorizontal.invalidate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
