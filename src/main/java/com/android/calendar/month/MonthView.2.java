package com.android.calendar.month;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.AnimUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MonthDisplayHelper;
import com.android.calendar.util.TimeUtils;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.utils.UiUtils;
import java.util.HashMap;
import java.util.TimeZone;

// Month grid view: up to six rows of seven days, each day addressed by the
// cell index i = row * 7 + column.
public class MonthView extends View {
    private static final TimeZone STANDARD_TIMEZONE = TimeZone.getTimeZone("GMT");
    private static final HashMap<Integer, Integer> COLOR_MAP = new HashMap<Integer, Integer>();
    private static int[] sTextColor = {
            -16753278,
            -11856004,
            -14258138,
            -7585792,
            -16750482,
            -9087232,
            -7792872,
            -16777216
    };

    private MonthViewSwitcher mViewSwitcher;

    private int mMonthNumAreaHeight;

    private int mStartDayOfWeek;

    /** Currently selected day */
    private CustTime mSelectedTime;

    /** Day shown in the first cell of the grid */
    private CustTime mMonthDisplayStartDay;

    /**
     * Primary/secondary text color is used to draw title of the calendar and
     * all the date.
     */
    private int mTextColorPrimary;

    private int mTextColorSecondary;
    private int mWorkDayColor;
    private int mTextColorTertiary;
    private int mColorAccent;
    private int mColorHoverBg;
    private int mSelectedDayNumColor;

    private int mMonthWeekendNumColor; // Weekend number color (Date)
    private int mTodayColor;
    private int mWorkDayColorNotFocus;

    private CalendarController mController;

    private Resources mResources;
    private Paint mPaint = new Paint();
    private Paint mGridLinesPaint = new Paint();
    // Stroke width of the grid lines
    private float GRID_LINE_INNER_WIDTH = 2.0F;
    private float EVENT_CIRCLE_RADIUS = 2.0F;

    private float mMonthViewDateAreaEventInfoTextsize;

    private float mMonthViewDateAreaLunarTextsize;
    private float mMonthViewDateAreaTextsize;

    // Height of a day cell when several lines are shown
    private float mMultilineDayNumberCellHeight;
    private float mSingleLineDayNumberCellHeight;

    private int mMonthAreaEventInfoMarginTopOrBottom = 2;

    // default margin left/right in month view of events' detail info.
    private int mMonthAreaEventInfoMarginLeftOrRight = 1;
    private int mMonthAreaEventInfoShowNumberMax = 2;
    private float mOffsetX;

    private int mViewWidth;
    private int mViewVaildHeight;
    private float mVerticalScrollDistance;
    private float mVerticalScrollMaxDistance;
    /**
     * This holds 5 or 6, set by setTime from whether the sixth row still starts in the selected
     * month.
     */
    private int mCurrentMonthDisplayRow = 6;

    private int mLastIndex;
    private int mTodayIndex;
    private int mFirstJulianDay;
    private int mFirstJulianDayOfMonth;
    private Context mContext;
    private int mSelectedDayIndex;
    private float mMonthNumMarginCircleTop;
    private float mPadLandMonthCircleMarginTop;
    private float mPadLandMonthRecessMarginNum;
    private float mPadLandMonthSelectRecessMarginNum;
    private float mMonthNumMarginLunar;
    private float mMonthLunarAreaHeight;
    private float mDotMarginCircle;
    private float mModeAreaHeight;
    private String mFreedayText;
    private String mWorkdayText;
    private float mStrokeWidth;
    private String[] mMonthNumber;
    private boolean[] mIsInFocusMonth;
    private boolean[] mIsFreeday;
    private boolean[] mIsWorkday;
    private boolean mIsArabicLocale;
    private float mSelectDayBackgroundHalfArea;
    private String[] mLocalCalNumber;
    private String[] mOnlyLocalCalNumber;
    private CustTime[] mMonthdayDescription;
    private boolean[] mIsHolidays;
    private float mLunerDayHeight;
    private boolean mIsShowRecessInfo;
    private float mRecessTextHeight;
    private boolean mIsChinese;
    private float mMonthViewDayEventInfoMarginLeftOrRight;
    private float mMonthViewDayNumberBackgroundCircleRadius;
    private int mViewMarginLeftOrRight;
    private LunarCalendar mLunarCalendar;
    private float mMonthViewEventInfoHeight;
    private float mBackgroundCircleRadius;
    private float mMonthViewWeekNumberWidth;
    private int[] mRecessInfoJulianday;

    private boolean mIsAccessibilityEnabled = false;

    /**
     * There is one entry per grid cell (6 rows * 7 days).
     */
    private int[] mLocalHolidaySize = new int[42];
    private int mShowLunarCalendarId = 0;
    private boolean mIsShowLocalCalendar;


    public int getFirstJulianDay() {
        return mFirstJulianDay;
    }


    public int getSelectedDayIndex() {
        return mSelectedDayIndex;
    }

      /**
       * COLOR_MAP and sTextColor are static, so every instance shares them and the latest call
       * decides their values for all month views.
       */
      private void initColorMap(Context context){
        final Resources res = context.getResources();
        COLOR_MAP.put(res.getColor(R.color.select_phone_default_chipColor), 0);
        COLOR_MAP.put(res.getColor(R.color.select_color2_chipColor), 1);
        COLOR_MAP.put(res.getColor(R.color.select_color3_chipColor), 2);
        COLOR_MAP.put(res.getColor(R.color.select_color4_chipColor), 3);
        COLOR_MAP.put(res.getColor(R.color.select_color5_chipColor), 4);
        COLOR_MAP.put(res.getColor(R.color.select_color6_chipColor), 5);
        COLOR_MAP.put(res.getColor(R.color.select_birthday_default_chipColor), 6);
        COLOR_MAP.put(res.getColor(R.color.select_holiday_default_chipColor), 7);

        sTextColor[0] = res.getColor(R.color.day_view_event_textColor1);
        sTextColor[1] = res.getColor(R.color.day_view_event_textColor2);
        sTextColor[2] = res.getColor(R.color.day_view_event_textColor3);
        sTextColor[3] = res.getColor(R.color.day_view_event_textColor4);
        sTextColor[4] = res.getColor(R.color.day_view_event_textColor5);
        sTextColor[5] = res.getColor(R.color.day_view_event_textColor6);
        sTextColor[6] = res.getColor(R.color.day_view_event_textColor7);
        // The last slot follows the current theme, while the others come from plain resources.
        sTextColor[7] = res.getColor(R.color.color_foreground, getContext().getTheme());
      }

    private void initAccessibilityVariables() {
          AccessibilityManager accessibilityManager = mContext.getSystemService(AccessibilityManager.class);
          // Accessibility mode is on only when touch exploration is enabled, not just any
          // accessibility service.
          mIsAccessibilityEnabled = accessibilityManager != null && accessibilityManager.isEnabled() &&
               accessibilityManager.isTouchExplorationEnabled();
      }


    /**
     * When updateCtlr is true and time is null, only the controller and swipe limits are refreshed
     * from the current selection and the grid is left unchanged. In every other case time must be
     * non-null.
     */
    public void setTime(CustTime time, boolean updateCtlr) {
        if (updateCtlr) {
            if (time == null) {
                mController.setTime(mSelectedTime.toMillis(false));
                setSwitchForbid();
                return;
            } else {
                mController.setTime(time.toMillis(false));
                setSwitchForbid(time);
            }
        }

        // The selected time is copied before the caller's seconds and milliseconds are cleared.
        mSelectedTime.set(time.getTimeInMillis());
        time.setMillsecond(0);
        time.setSecond(0);
        TimeUtils.remkTime(mSelectedTime);

        mCursor = new MonthDisplayHelper(mSelectedTime.getYear(), mSelectedTime.getMonth(),
                mStartDayOfWeek);

        // Day of month shown in the first cell of the grid
        int myMonthStartDay = mCursor.getDayAt(0, 0);
        mMonthDisplayStartDay = new CustTime(Utils.getTimeZone(mContext, null));
        if (myMonthStartDay == 1) {
            // When the grid starts on day 1 the first cell is in the selected month; otherwise it
            // belongs to the month before.
            mMonthDisplayStartDay.set(0, 0, 0, myMonthStartDay,
                    mSelectedTime.getMonth(), mSelectedTime.getYear());
        } else {
            // The month can become -1 for January. The normalize call below rolls it back into
            // December of the previous year, so a January grid starting on the 29th becomes
            // December 29 of the prior year.
            mMonthDisplayStartDay.set(0, 0, 0, myMonthStartDay,
                    mSelectedTime.getMonth() - 1, mSelectedTime.getYear());
        }

        mMonthDisplayStartDay.setAllDay(false);
        TimeUtils.remkTime(mMonthDisplayStartDay);
        mMonthDisplayStartDay.normalize(true);
        mFirstJulianDay = CustTime.getJulianDay(mMonthDisplayStartDay.toMillis(false),
                mMonthDisplayStartDay.getGmtoff());

        // The offset is the number of leading cells before day 1, so an offset of 3 puts day 1 in
        // cell 3 and its Julian day at mFirstJulianDay + 3.
        mFirstJulianDayOfMonth = mFirstJulianDay + mCursor.getOffset();

        // A sixth row is shown only when it still starts in the selected month.
        CustTime endDayOfGrid = new CustTime(STANDARD_TIMEZONE);
        // Cell 35 is the first cell of the sixth row (row 5 * 7). If that day is still in the
        // selected month, six rows are needed; otherwise five are enough.
        endDayOfGrid.setJulianDay(mFirstJulianDay + 35);
        endDayOfGrid.normalize(true);

        CustTime selectTimeOfGrid = new CustTime(mSelectedTime);

        if (endDayOfGrid.getMonth() == selectTimeOfGrid.getMonth()) {
            mCurrentMonthDisplayRow = 6;
        } else {
            mCurrentMonthDisplayRow = 5;
        }
        initTodayText();
    }

    public int getmCurrentMonthDisplayRow() {
        return mCurrentMonthDisplayRow;
    }

    public float getVerticalScrollDistance() {
        return mVerticalScrollDistance;
    }

    private MonthDisplayHelper mCursor;

    /**
      * used to represent alpha,for control paint alpha
      */
    private int mAlpha = 255;
    private int mPointAlpha;

    public void setSwitchForbid() {
        if (mSelectedTime != null) {
            setSwitchForbid(mSelectedTime);
        }
    }

    private void setSwitchForbid(CustTime setTime) {
        if (mViewSwitcher == null) {
            return;
        }
        CustTime preCustTime = new CustTime(setTime);
        CustTime nextCustTime = new CustTime(setTime);
        // In an Arabic locale the swipe directions are mirrored, so the "next" neighbour is the
        // earlier month.
        nextCustTime.setMonth(mIsArabicLocale ? 
                nextCustTime.getMonth() - 1 : 
                nextCustTime.getMonth() + 1);
        // The day is pinned to 1 so that only the year and month of the neighbour matter for the
        // range check.
        nextCustTime.setMonthDay(1);

        preCustTime.setMonth(mIsArabicLocale ? 
                preCustTime.getMonth() + 1 : 
                preCustTime.getMonth() - 1);
        preCustTime.setMonthDay(1);

        // Paging is limited to years 1 through 5000. The previous side is checked first, so only
        // one side is ever reported as forbidden, and 0 lifts the limit.
        if (preCustTime.getYear() < 1 || preCustTime.getYear() > 5000) {
            mViewSwitcher.setSwitchForbid(2);

        } else if (nextCustTime.getYear() < 1 || nextCustTime.getYear() > 5000) {
            mViewSwitcher.setSwitchForbid(1);

        } else {
            mViewSwitcher.setSwitchForbid(0);
        }
    }


    public CustTime getTime() {
        return mSelectedTime;
    }

    public void initView() {
        mResources = mContext.getResources();

        mMonthViewWeekNumberWidth =
                mResources.getDimension(R.dimen.month_view_week_number_width);
        mMonthViewDayNumberBackgroundCircleRadius =
                mResources
                        .getDimension(R.dimen.month_view_day_number_background_circle_radius);
        // The selection background uses the same half-size as the day-number circle.
        mSelectDayBackgroundHalfArea =
                mMonthViewDayNumberBackgroundCircleRadius;
        mMonthViewDayEventInfoMarginLeftOrRight =
                mResources.getDimension(R.dimen.month_view_day_event_info_margin_left_or_right);
        mRecessTextHeight = mResources.getDimension(
                  R.dimen.month_view_recess_text_regular_size);
        mBackgroundCircleRadius = getResources().getDimension(R.dimen.dimen_16dp);
        // Colors must be loaded before the grid-line paint below reads mTextColorSecondary.
        initColorValue();

        mViewMarginLeftOrRight =
                (int) mResources.getDimension(R.dimen.month_view_mview_margin_left_or_right);
        mMonthAreaEventInfoMarginTopOrBottom =
                (int) mResources
                        .getDimension(R.dimen.month_area_event_info_margin_top_or_bottom);
        mMonthAreaEventInfoMarginLeftOrRight =
                (int) mResources
                        .getDimension(R.dimen.month_area_event_info_margin_left_or_right);

        mFreedayText = mResources.getString(R.string.freeday);
        mWorkdayText = mResources.getString(R.string.workday);
        mStrokeWidth = mResources.getDimension(R.dimen.selected_day_circle_width);
        mModeAreaHeight = mResources.getDimension(R.dimen.month_view_mode_area_height);
        mMonthNumAreaHeight =
                (int) mResources.getDimension(R.dimen.month_view_date_area_height);
        mMonthNumMarginCircleTop =
                mResources.getDimension(R.dimen.monthview_day_number_margin_circle_top);
        mPadLandMonthCircleMarginTop =
                mResources.getDimension(R.dimen.monthview_pad_land_circle_margin_top);
        mPadLandMonthRecessMarginNum =
                mResources.getDimension(R.dimen.monthview_pad_land_recess_margin_num);
        mPadLandMonthSelectRecessMarginNum =
                mResources.getDimension(R.dimen.monthview_pad_land_select_recess_margin_num);
        mMonthNumMarginLunar =
                mResources.getDimension(R.dimen.monthview_day_number_lunar_margin_top);
        mMonthLunarAreaHeight =
                mResources.getDimension(R.dimen.month_view_date_area_lunar_height);
        mDotMarginCircle =
                mResources.getDimension(R.dimen.monthview_dot_margin_circle);
        mLunerDayHeight = mResources.getDimension(R.dimen.month_view_lunar_day__height);

        // Drawing starts after the left margin of the view.
        mOffsetX = mViewMarginLeftOrRight;

        mMonthAreaEventInfoShowNumberMax =
                mResources.getInteger(R.integer.month_view_show_max_event_count);

        // This must run after mLunerDayHeight is read above, because on a landscape pad it sets
        // that height to 0 and hides the lunar line.
        processShowMode();

        mMonthViewDateAreaEventInfoTextsize =
                mResources.getDimension(R.dimen.month_view_date_area_event_info_textsize);
        mMonthViewEventInfoHeight =
                mResources.getDimension(R.dimen.month_view_event_info_height);
        mMultilineDayNumberCellHeight =
                mResources.getDimension(R.dimen.month_view_day_cell_height);
        mSingleLineDayNumberCellHeight =
                mResources.getDimension(R.dimen.single_line_day_cell_height);
        EVENT_CIRCLE_RADIUS = mResources.getDimension(R.dimen.monthview_event_circle_radius);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        // Sets up any standard paints that will be used
        mGridLinesPaint.setColor(mTextColorSecondary);
        mGridLinesPaint.setStrokeWidth(GRID_LINE_INNER_WIDTH);
        mGridLinesPaint.setAntiAlias(true);
        // This runs last, after all sizes and colors are in place.
        setTodayAndSelectedDayIndex();
    }

    private void processShowMode() {
        if (CalendarApplication.isPadDevice()) {
            if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLunerDayHeight = 0;
            }
        }
        // In large-font mode the larger date and lunar text sizes replace the normal ones.
        if (UiUtils.isInLargeFontMode(getResources())) {
            mMonthViewDateAreaTextsize = mResources
                    .getDimension(R.dimen.month_view_date_area_textsize_in_large_mode);
            mMonthViewDateAreaLunarTextsize = mResources
                    .getDimension(R.dimen.month_view_date_area_lunar_textsize_in_large_mode);
        } else {
            mMonthViewDateAreaTextsize =
                    mResources.getDimension(R.dimen.month_view_date_area_textsize);
            mMonthViewDateAreaLunarTextsize =
                    mResources.getDimension(R.dimen.month_view_date_area_lunar_textsize);
        }
    }

    public void doSelectCircleAnim() {
        // The animation runs only when the selection moves away from today or onto today.
        if (mLastIndex == mTodayIndex || mSelectedDayIndex == mTodayIndex) {
            setGoTodayAnimInterpolator();
            ValueAnimator translateXAnimator = getTranslateXAnimator();
            ValueAnimator translateYAnimator = getTranslateYAnimator();
            // Alpha 0 and the accent colour are the starting state. The animators below bring them
            // back, starting 200 ms after the circle starts to move.
            mAlpha = 0;
            mTodayColor = mColorAccent;
            mPointAlpha = getPointStartAlpha();
            ValueAnimator bgAlphaAnimator = AnimUtils.getSelectCircleBgAlphaAnimator(
                    animation -> {
                        mAlpha = (Integer) animation.getAnimatedValue();
                        invalidate();
            });

            ValueAnimator pointAlphaAnimator = AnimUtils.getPointAlphaAnimator(
                    getPointStartAlpha(), animation -> {
                    mPointAlpha = (Integer) animation.getAnimatedValue();
                    invalidate();
            });

            ValueAnimator textColorAnimator = AnimUtils.getTodayColorAnimator(
                    getContext(), animation -> {
                    mTodayColor = (Integer) animation
                            .getAnimatedValue();
                    invalidate();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            // The X and Y movement start together at once; the fades are delayed so they begin
            // after the circle has started moving.
            animatorSet.play(translateXAnimator).with(translateYAnimator);
            animatorSet.play(bgAlphaAnimator).after(200L);
            animatorSet.play(textColorAnimator).after(200L);
            animatorSet.play(pointAlphaAnimator).after(200L);
            animatorSet.start();
        } else {
            return;
        }

    }

    private void initColorValue() {
        mSelectedDayNumColor = getResources()
                .getColor(R.color.only_color_white, mContext.getTheme());
        mTextColorPrimary = HwUtils.getSystemColorId(mContext,
                android.R.attr.textColorPrimary,
                mResources.getColor(R.color.textColorPrimary, mContext.getTheme()));
        mTextColorSecondary = HwUtils.getSystemColorId(mContext,
                android.R.attr.textColorSecondary,
                mResources.getColor(R.color.textColorSecondary, mContext.getTheme()));
        mTextColorTertiary = HwUtils.getSystemColorId(mContext,
                android.R.attr.textColorTertiary,
                mResources.getColor(R.color.textcolorTertiary, mContext.getTheme()));
        mColorAccent = Utils.setSystemColor(mContext, android.R.attr.colorAccent);
        mColorHoverBg = mResources.getColor(R.color.pc_day_number_hover_bg);
        mWorkDayColor = Utils.setSystemColor(mContext, 33620163);
        mWorkDayColorNotFocus = mResources.getColor(R.color.month_work_day_not_focus);
        mMonthWeekendNumColor = mResources.getColor(R.color.widget_address_color,
                mContext.getTheme());
    }

    /**
     * Remeasures the view and fills the per-day data of all 42 cells of the grid.
     */
    public void calculateData(boolean force) {

        refreshValuesRelateToDisplayLines();
        // This is the scroll range for collapsing the grid to one row. For example, six rows at a
        // cell height of 100 give a range of 500.
        mVerticalScrollMaxDistance =
                mMultilineDayNumberCellHeight * (mCurrentMonthDisplayRow - 1);

        remeasure(mViewWidth, mViewVaildHeight);

        int day = mFirstJulianDay;

        // All 42 cells (6 * 7) are always filled, even when only five rows are shown.
        for (int i = 0; i < 42; i++) {
            CustTime tmpDay = new CustTime(STANDARD_TIMEZONE);
            tmpDay.setJulianDay(day);
            tmpDay.normalize(true);

            // This is reset for every cell because only the Chinese path below sets it again.
            mLocalHolidaySize[i] = 0;
            mMonthNumber[i] = Utils.formatNumberWithLocale(tmpDay.getMonthDay());
            mMonthdayDescription[i] = tmpDay;
            // Only the month is compared. This is enough because 42 consecutive days cannot reach
            // the same month of another year.
            mIsInFocusMonth[i] = (tmpDay.getMonth() == mSelectedTime.getMonth()) ? true : false;
            // Mark rest days and make-up work days when recess info is available
            if (mIsShowRecessInfo && mRecessInfoJulianday != null && getWorkDayListStatus()
                    && getFreeDayListStatus()) {

                int tempIndex = -1;
                // The first recess table whose base Julian day lies within a window around this
                // day is used. The offset passed on therefore ranges from -369 to 363.
                for (int j = 0; j < mRecessInfoJulianday.length; j++) {
                    if (day - mRecessInfoJulianday[j] > -370
                            && day - mRecessInfoJulianday[j] < 364) {
                        tempIndex = j;
                        break;
                    }
                }

                if (tempIndex != -1) {
                    int tmpIndex = day - mRecessInfoJulianday[tempIndex];
                    mIsFreeday[i] = getFreeDaySign(tempIndex, tmpIndex);
                    mIsWorkday[i] = getWorkDaySign(tempIndex, tmpIndex);
                } else {
                    mIsFreeday[i] = false;
                    mIsWorkday[i] = false;
                }
            } else {
                mIsFreeday[i] = false;
                mIsWorkday[i] = false;
            }
            getLocalCalNumber(tmpDay, i);
            day++;
        }
    }

    /**
     * Fills the lunar text and holiday text for cell i. A holiday name takes precedence and ends
     * the method early; otherwise the lunar day info is used when a lunar calendar is chosen.
     */
    private void getLocalCalNumber(CustTime tmpDay, int i) {
        String dateLocalCal;
        String startCal;
        if (mShowLunarCalendarId != 0 || mIsChinese) {
            mLunarCalendar.setLunarDate(
                    tmpDay.getYear(), tmpDay.getMonth() + 1, tmpDay.getMonthDay(), 0);
            startCal = mLunarCalendar.getChineseInfo();
            if (!TextUtils.isEmpty(startCal)) {
                mOnlyLocalCalNumber[i] = startCal;
            } else {
                mOnlyLocalCalNumber[i] = "";
            }
            if (mIsChinese) {
                String localHoliday = getHolidayString(tmpDay);
                mLocalHolidaySize[i] = GetHolidayData.getHolidaysSize(mContext, tmpDay.getYear(),
                        tmpDay.getMonth()+1, tmpDay.getMonthDay());
                if (!TextUtils.isEmpty(localHoliday)) {
                    mLocalCalNumber[i] = localHoliday;
                    mIsHolidays[i] = true;
                    return;
                } else {
                    mIsHolidays[i] = false;
                    // Without a lunar calendar choice or local calendar display, a Chinese locale
                    // shows only holidays, so both texts are cleared.
                    if (mShowLunarCalendarId == 0 && !mIsShowLocalCalendar) {
                        mLocalCalNumber[i] = "";
                        mOnlyLocalCalNumber[i] = "";
                        mIsHolidays[i] = false;
                        return;
                    }
                }
            }
            if (mShowLunarCalendarId == 0) {
                return;
            }
            dateLocalCal = mLunarCalendar.getChineseDayInfo(mIsChinese);
            if (!TextUtils.isEmpty(dateLocalCal)) {
                // Day info that differs from the plain lunar date text is treated as a festival
                // and highlighted like a holiday.
                if (!dateLocalCal.equals(mOnlyLocalCalNumber[i])) {
                    mIsHolidays[i] = true;
                } else {
                    mIsHolidays[i] = false;
                }
                mLocalCalNumber[i] = dateLocalCal;
            } else {
                mLocalCalNumber[i] = "";
                mIsHolidays[i] = false;
            }
        } else {
            mLocalCalNumber[i] = "";
            mOnlyLocalCalNumber[i] = "";
        }
    }

    private String getHolidayString(CustTime tmpDay) {
      return GetHolidayData.getHolidayByMultiHolidys(mContext, tmpDay.getYear(),
                         tmpDay.getMonth() + 1, tmpDay.getMonthDay());
    }

}
