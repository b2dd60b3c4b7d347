/*
 * Draws one month of a year overview as a custom View: a month title, a row of weekday initials,
 * and a grid of six rows by seven columns of day labels. Callers supply the cell strings, the
 * Julian day of cell 0, the start weekday, the today, selected and lunar-marker indexes, and
 * today's year and month through setters. onSizeChanged derives the drawing area from the view
 * size and the resource margins. onDraw paints the grid first, because that pass computes the
 * week-label centre and the title left margin that the title and weekday passes then read.
 * updateMonthInfo loads holiday and workday data from JSON strings, and every draw maps each
 * cell's Julian day onto those sets to colour it.
 */
package com.android.calendar.year;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.window.MultiWindowUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthOfYearView extends View {
    private static final String TAG = "MonthOfYearView";

    private static final int DAY_OF_WEEK_NUMBER = 7;

    /**
     * Marks an empty lunar-marker slot, and is the fallback when the Chinese title number fails to
     * parse.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Multiplies a cell width or height to reach the middle of that cell.
     */
    private static final float HALF_OF_EACH_AREA_WIDTH = 0.5f;

    private static final float STRAIGHT_LINE_WIDTH = 1.0f;

    private static final int SROKE_WIDTH_PART_ONE = 1;

    private static final int SROKE_WIDTH_PART_TWO = 2;

    /**
     * Six rows of seven cells, so cell indexes run from 0 to 41.
     */
    private static final int DISPLAY_MAX_MONTH_DAY = 42;

    private static final int FIRST_DAY_OF_MONTH = 1;

    private static final int MIN_TITLE_LENGTH = 1;

    private static final float MARGIN_TOP_EDGE_PERCENT = 0.9f;

    private static final int MONTH_OF_YEAR_NUMBER_HORIZONTAL = 4;

    private static final int DAY_COUNT_OF_WEEK = 7;

    private static final int DISPLAY_WEEK_COUNT_OF_MONTH = 6;

    private static final int QUERY_DAY_COUNT = 42;

    private static final int MID_SPLIT = 2;

    private static final float PROPORTION_OF_TITLE_HEIGHT = 0.6f;

    /**
     * On a PC screen the today and selection area is shrunk to 80 percent, unless the device
     * reports pad orientation support.
     */
    private static final float PC_TODAY_AREA_PERCENT = 0.8f;

    /**
     * Horizontal shift of the today rectangle, as a share of the today area width; for example 40
     * px gives a 1 px shift.
     */
    private static final float TODAY_AREA_WIDTH_X_PERCENT = 0.025f;

    /**
     * Vertical shift of the today rectangle, also taken as a share of the today area width; for
     * example 40 px gives 1.4 px.
     */
    private static final float TODAY_AREA_WIDTH_Y_PERCENT = 0.035f;

    /**
     * Floor in pixels for the lunar month-start bar, so a dimension that rounds below one pixel
     * still draws.
     */
    private static final int MIN_HEIGHT_OFRIST_DAY = 1;

    /**
     * Time zone used when recess entries are turned into Julian days.
     */
    private static final String STANDARD_TIMEZONE = "GMT";

    /**
     * On a PC screen the title height becomes the draw-area width divided by this; for example 770
     * px gives 70 px.
     */
    private static final int PC_MONTH_TITLE_PROPORTION = 11;

    private static final float GET_HALF_OF_GIVEN_NUMBER_FLOAT = 2f;

    /**
     * Holds the x and y pair filled by getLocationOnScreen.
     */
    private static final int LOCATION_SIZE = 2;

    /**
     * Set from the subscription preference in updateMonthInfo, and cleared when recess data is
     * unavailable or the region check fails.
     */
    private static final int DRAW_AREA_WIDTH_TOTAL = 8;

    private boolean mIsShowRecessInfo;

    /**
     * One Julian day per recess entry, taken from that entry's "year". It shares its index with
     * mWorkdayList and mFreedayList.
     */
    private int[] mRecessInfoJulianday;

    /**
     * Labels for the 42 cells in row-major order. A null or empty label leaves its cell blank.
     */
    private String[] mViewStrings;

    private float mWeekLabelHeight;

    private float mTodayAreaHeight;

    private float mMonthNumberBetweenWeekString;

    /**
     * -1 means no cell is selected.
     */
    private int mSelectedDayIndex = -1;

    /**
     * One-based start weekday: 1 picks index 0 of mWeekDayNames. drawWeekDay replaces a value of
     * zero or less with the system setting.
     */
    private int mStartDayOfWeek = 1;

    private int mTodayIndex = -1;

    /**
     * Cell indexes that get a lunar first-day bar beneath them. DEFAULT_VALUE matches no cell. The
     * setter may replace this with an array of any length.
     */
    private int[] mLunarFristMounthDayIndexs = new int[] {
            DEFAULT_VALUE, DEFAULT_VALUE
    };

    /**
     * Parallel to mLunarFristMounthDayIndexs: true picks the year-line height instead of the
     * month-line height for that bar.
     */
    private boolean[] mIsLunarFristYarDays = new boolean[] {
            false, false
    };

    private float mMonthNumberTextSize;

    /**
     * Used by titlePaint as the step by which an over-wide title is shrunk, not as a floor.
     */
    private float mEventEventLocationTextSizeMin;

    private float mViewWidth;

    private Paint mPaint = new Paint();

    private Paint mSeparatorLinePaint = new Paint();

    /**
     * View width minus both horizontal margins. It stays 0 until onSizeChanged runs.
     */
    private float mDrawAreaWidth;

    private float mTodayAreaWidth;

    private float mHorizontalMarginLeftEdge;

    private float mViewHeight;

    private float mHorizontalMarginRightEdge;

    private float mVerticalMarginTopEdge;

    private float mVerticalMarginBottomEdge;

    private float mDrawAreaHeight;

    private float mTitleHeight;

    private Paint mTitlePaint = new Paint();

    private Paint mChineseTitlePaint = new Paint();

    private Drawable mSelectedDayDrawable;

    /**
     * Centre of the last today or selection rectangle, written by setRectToday and read by
     * drawMonthSelectedDay.
     */
    private float mSelectAreaCenterX;

    private float mSelectAreaCenterY;

    /**
     * Reused for every today and selection highlight. setRectToday must run before the drawable or
     * ring reads it.
     */
    private Rect mRectToday = new Rect();

    private final int mSelectedDayTextColor;

    private final int mYearViewTextColor;

    private final int mYearViewTodayTextColor;

    /**
     * The today highlight and the today title colour apply only when this equals mTodayYear.
     */
    private int mCurrentYear = 0;

    private int mTodayYear = 0;

    private final int mFestivalColor;

    private final int mWorkDayColor;

    private int mMonthTitleColor;

    private int mCurrentMonthTitleColor;

    private boolean mIsAccessibilityEnabled = false;

    /**
     * Index 0 holds the first DateUtils weekday (Calendar.SUNDAY is 1), so index d names weekday d
     * + 1.
     */
    private String[] mWeekDayNames = new String[] {
            DateUtils.getDayOfWeekString(1,
                    DateUtils.LENGTH_SHORTEST),
            DateUtils.getDayOfWeekString(2,
                    DateUtils.LENGTH_SHORTEST),
            DateUtils.getDayOfWeekString(3,
                    DateUtils.LENGTH_SHORTEST),
            DateUtils.getDayOfWeekString(4,
                    DateUtils.LENGTH_SHORTEST),
            DateUtils.getDayOfWeekString(5,
                    DateUtils.LENGTH_SHORTEST),
            DateUtils.getDayOfWeekString(6,
                    DateUtils.LENGTH_SHORTEST),
            DateUtils.getDayOfWeekString(7,
                    DateUtils.LENGTH_SHORTEST)
    };

    /**
     * Fixed single letters used instead of the system names when the default language code is
     * "my".
     */
    private String[] mWeekDayNameMys = new String[] {
            "S", "M",
            "T", "W",
            "T", "F",
            "S"
    };

    private float mBetweenTitleSeparator;

    private float mBetweenSeparatorMonthday;

    /**
     * Per recess entry, the day offsets (as decimal strings) from the entry's Julian day that
     * count as free days.
     */
    private ArrayList<HashSet<String>> mFreedayList;

    /**
     * Per recess entry, the day offsets (as decimal strings) from the entry's Julian day that
     * count as workdays.
     */
    private ArrayList<HashSet<String>> mWorkdayList;

    /**
     * Julian day of cell 0. Cell i is this value plus i.
     */
    private int mFirstJulianDay = -1;

    /**
     * Guards the replacement of mWorkdayList and lookups in it.
     */
    private final Object mWorkDayListLock = new Object();

    /**
     * Guards the replacement of mFreedayList and lookups in it.
     */
    private final Object mFreeDayListLock = new Object();

    private float mSelectOrTodaybottomDimen;

    /**
     * Zero-based month: both title paths compare it plus one with the one-based month number.
     */
    private int mTodayMonth = -1;

    /**
     * Divisor for split-window pad margins; for example a 1200 px wide view gets 20 px on each
     * side.
     */
    private int mHorizontalMarginPro = 60;

    private float mFrisrDayOfMonthheight;

    private float mChineseTitleSize;

    private float mChineseTitleCharSize;

    private float mFrisrDayOfYearhheight;

    private float mFrisrDayLineWidth;

    private final Resources mResources;
    private final Context mContext;

    private float mWeekLabelTextSize;

    private float mYearViewTextSize;

    private boolean mIsArabicLocale;

    /**
     * Per-cell free-day flags, recomputed by getMonthRecessInfo on every grid draw.
     */
    private boolean[] mIsFreeday;

    private boolean[] mIsWorkday;

    /**
     * Vertical centre for the weekday labels. drawMonthDay writes it and drawWeekDay reads it.
     */
    private float mWeekNumberMarginTop;

    /**
     * Left edge of a label centred in the first column, using the width of the last label drawn.
     * The title passes read it to line up with the grid.
     */
    private float mMonthTitleMarginLeft;

    private int mWeekDayNameColor;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public MonthOfYearView(Context context) {
        super(context);
        mContext = context;
        // Runs before mResources is set, because it only needs the context.
        initAccessibilityVariables();
        mResources = mContext.getResources();
        mIsArabicLocale = Utils.isArabicLanguage();
        mSelectedDayTextColor = mResources.getColor(R.color.only_color_white, context.getTheme());
        // The focus drawable is tinted with the accent colour and serves as the filled today and
        // selection marker.
        mSelectedDayDrawable = mResources.getDrawable(R.drawable.ic_date_focus, context.getTheme());
        mSelectedDayDrawable.setTint(Utils.setSystemColor(context, android.R.attr.colorAccent));
        mYearViewTextColor = mResources.getColor(R.color.color_foreground, context.getTheme());
        mYearViewTodayTextColor = Utils.setSystemColor(context, android.R.attr.colorAccent);
        // Raw ids are theme attributes of the system framework.
        mFestivalColor = Utils.setSystemColor(context, 33620227);
        mWorkDayColor = Utils.setSystemColor(context, 33620163);
        mMonthTitleColor = mResources.getColor(R.color.color_foreground, context.getTheme());
        mCurrentMonthTitleColor = Utils.setSystemColor(context, 33620227);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setFakeBoldText(true);
        mChineseTitlePaint.setFakeBoldText(true);
        mSeparatorLinePaint.setStrokeWidth(STRAIGHT_LINE_WIDTH);
        mWeekDayNameColor = mResources.getColor(R.color.color_foreground, context.getTheme());
        // initDemins reads mResources and the locale flag, so it runs after they are set.
        initDemins();

        // One flag per cell, matching the 42-cell grid that getMonthRecessInfo walks.
        mIsFreeday = new boolean[DISPLAY_MAX_MONTH_DAY];
        mIsWorkday = new boolean[DISPLAY_MAX_MONTH_DAY];
    }

    /**
     * Loads the text sizes and spacings shared by both layouts, then picks the pad-orientation or
     * the other dimension set. onSizeChanged calls it again on fold screens and PC screens.
     */
    private void initDemins() {
        mMonthNumberTextSize = mResources.getDimension(R.dimen.year_view_month_area_textsize);
        mEventEventLocationTextSizeMin = mResources
                .getDimension(R.dimen.month_view_event_location_textsize_min);
        mMonthNumberBetweenWeekString = mResources
                .getDimension(R.dimen.year_month_number_between_week);
        mBetweenTitleSeparator = mResources.getDimension(R.dimen.year_month_between_title_separator);
        mBetweenSeparatorMonthday = mResources
                .getDimension(R.dimen.year_month_between_separator_monthday);
        if (isPadSupportOrientation()) {
            initOrientationDemins();
        } else {
            initOtherDemins();
        }
    }

    private void initOrientationDemins() {
        // The cast drops the fraction, so the day text size is a whole number of pixels.
        mYearViewTextSize = (int) mResources.getDimension(R.dimen.year_view_text_size);
        mTitleHeight = mResources.getDimension(R.dimen.year_month_title_height);
        mChineseTitleSize = mResources.getDimension(R.dimen.year_view_title_month_number_size);
        mChineseTitleCharSize = mResources.getDimension(R.dimen.year_view_title_month_number_size);
        mWeekLabelHeight = mResources.getDimension(R.dimen.year_view_week_label_height);
        mWeekLabelTextSize = mResources.getDimension(R.dimen.year_view_week_label_text_size);
        mTodayAreaWidth = mResources.getDimension(R.dimen.year_view_today_area_width);
        mTodayAreaHeight = mResources.getDimension(R.dimen.year_view_today_area_height);
        mFrisrDayOfMonthheight = mResources.getDimension(R.dimen.year_view_frist_day_of_month_line);
        // Clamps the bar height to at least one pixel so the month-start bar stays visible.
        if (mFrisrDayOfMonthheight < MIN_HEIGHT_OFRIST_DAY) {
            mFrisrDayOfMonthheight = MIN_HEIGHT_OFRIST_DAY;
        }
        mFrisrDayOfYearhheight = mResources.getDimension(R.dimen.year_view_frist_day_of_year_line);
        mFrisrDayLineWidth = mResources.getDimension(R.dimen.year_view_frist_day_line_width_pad);
        mHorizontalMarginLeftEdge = mResources
                .getDimension(R.dimen.year_draw_area_horizontal_margin_left_edge);
        mHorizontalMarginRightEdge = mResources
                .getDimension(R.dimen.year_draw_area_horizontal_margin_right_edge);
        mVerticalMarginTopEdge = mResources
                .getDimension(R.dimen.year_draw_area_vertical_margin_top_edge);
        mVerticalMarginBottomEdge = mResources
                .getDimension(R.dimen.year_draw_area_vertical_margin_bottom_edge);
        mSelectOrTodaybottomDimen = mResources.getDimension(R.dimen.year_view_select_today_bottom_dimen);
    }

    private void initOtherDemins() {
        // Jumbo text size swaps in the larger variants of every size that scales with text.
        if (Utils.isJumboTextSize(getResources())) {
            mYearViewTextSize = (int) mResources.getDimension(R.dimen.year_view_text_size_large);
            mWeekLabelTextSize = mResources.getDimension(R.dimen.year_view_week_label_text_size_large);
            mTodayAreaWidth = mResources.getDimension(R.dimen.year_view_today_area_width_large);
            mTodayAreaHeight = mResources.getDimension(R.dimen.year_view_today_area_height_large);
            mFrisrDayLineWidth = mResources.getDimension(R.dimen.year_view_frist_day_line_width_large);
            mWeekLabelHeight = mResources.getDimension(R.dimen.year_view_week_label_height_lagre);
            // Phones with language code "bo" need a taller week label row.
            if ("bo".equals(Locale.getDefault().getLanguage()) && CalendarApplication.isPhoneDevice(mContext)) {
                mWeekLabelHeight = mResources.getDimension(R.dimen.year_view_week_label_height_bo_large);
            }
            mChineseTitleSize = mResources.getDimension(R.dimen.year_view_title_month_number_size_large);
            mChineseTitleCharSize = mResources
                    .getDimension(R.dimen.year_view_title_month_char_size_large);
        } else {
            mYearViewTextSize = (int) mResources.getDimension(R.dimen.year_view_text_size);
            mWeekLabelTextSize = mResources.getDimension(R.dimen.year_view_week_label_text_size);
            mTodayAreaWidth = mResources.getDimension(R.dimen.year_view_today_area_width);
            mTodayAreaHeight = mResources.getDimension(R.dimen.year_view_today_area_height);
            mFrisrDayLineWidth = mResources.getDimension(R.dimen.year_view_frist_day_line_width);
            mWeekLabelHeight = mResources.getDimension(R.dimen.year_view_week_label_height);
            if ("bo".equals(Locale.getDefault().getLanguage()) && CalendarApplication.isPhoneDevice(mContext)) {
                mWeekLabelHeight = mResources.getDimension(R.dimen.year_view_week_label_height_bo);
            }
            mChineseTitleSize = mResources.getDimension(R.dimen.year_view_title_month_number_size);
            mChineseTitleCharSize = mResources.getDimension(R.dimen.year_view_title_month_char_size);
        }
        mTitleHeight = mResources.getDimension(R.dimen.year_month_title_height);
        // In multi-window mode the highlight is shrunk by the same offset in both directions.
        if (MultiWindowUtil.isInMultiWindow(mContext)) {
            mTodayAreaWidth -= mResources.getDimension(R.dimen.year_selected_day_offset);
            mTodayAreaHeight -= mResources.getDimension(R.dimen.year_selected_day_offset);
        }
        mFrisrDayOfMonthheight = mResources.getDimension(R.dimen.year_view_frist_day_of_month_line);
        mFrisrDayOfYearhheight = mResources.getDimension(R.dimen.year_view_frist_day_of_year_line);
        mSelectOrTodaybottomDimen = mResources
                .getDimension(R.dimen.year_view_select_today_bottom_dimen);
        mHorizontalMarginLeftEdge = mResources
                .getDimension(R.dimen.year_draw_area_horizontal_margin_left_edge);
        mHorizontalMarginRightEdge = mResources
                .getDimension(R.dimen.year_draw_area_horizontal_margin_right_edge);
        mVerticalMarginTopEdge = mResources
                .getDimension(R.dimen.year_draw_area_vertical_margin_top_edge);
        mVerticalMarginBottomEdge = mResources
                .getDimension(R.dimen.year_draw_area_vertical_margin_bottom_edge);
    }

    private void initAccessibilityVariables() {
        AccessibilityManager am = mContext.getSystemService(AccessibilityManager.class);
        // Focus behaviour changes only when accessibility and touch exploration are both on.
        // onHoverEvent uses the same flag.
        mIsAccessibilityEnabled = am != null && am.isEnabled() && am.isTouchExplorationEnabled();
        if (mIsAccessibilityEnabled) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        } else {
            setFocusableInTouchMode(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run first: it sets mWeekNumberMarginTop and mMonthTitleMarginLeft, and it applies
        // the PC title height that the next two passes depend on.
        drawMonthDay(canvas);
        drawMonthTitle(canvas);
        drawWeekDay(canvas);
    }

    private void drawWeekDay(Canvas canvas) {

        if (canvas == null || mPaint == null) {
            return;
        }

        // A start weekday of zero or less is replaced once from the system setting and kept for
        // later draws.
        if (mStartDayOfWeek <= 0) {
            mStartDayOfWeek = Utils.getFirstDayOfWeek(mContext);
        }

        mPaint.setTextSize(mWeekLabelTextSize);
        mPaint.setColor(mWeekDayNameColor);
        // Weekday labels are drawn at about half opacity.
        mPaint.setAlpha(127);

        float baseLineX = 0f;
        float baseLineY = Utils.calculateTextBaseline(mPaint, mWeekNumberMarginTop, MID_SPLIT);

        for (int index = 1; index <= DAY_COUNT_OF_WEEK; index++) {
            // Converts the 1-based column into a 0-based weekday. For example, with
            // mStartDayOfWeek 2, column 1 gives day 1 and column 7 gives (6 + 1) % 7 = 0.
            int day = index - 1 + mStartDayOfWeek - 1;
            day = day % DAY_COUNT_OF_WEEK;

            int num = index;
            // In Arabic the columns are mirrored, so column 1 is drawn in slot 7.
            if (mIsArabicLocale) {
                num = DAY_COUNT_OF_WEEK + 1 - num;
            }
            // Centres the label in its column; for example, 700 px of draw area and slot 1 give
            // the left margin plus 50 px.
            baseLineX = mHorizontalMarginLeftEdge
                    + (mDrawAreaWidth / DAY_COUNT_OF_WEEK) * (num - HALF_OF_EACH_AREA_WIDTH);
            String weekDayString = getWeekDayString(day);
            if (!TextUtils.isEmpty(weekDayString)) {
                canvas.drawText(weekDayString, baseLineX, baseLineY, mPaint);
            }
        }
    }

    private String getWeekDayString(int day) {
        // Out-of-range days are logged and yield an empty string, which drawWeekDay skips.
        if (day >= 0 && day < DAY_COUNT_OF_WEEK) {
            if ("my".equals(Locale.getDefault().getLanguage())) {
                return mWeekDayNameMys[day];
            }
            return mWeekDayNames[day];
        } else {
            Log.warning(TAG, "week day is out of bound.");
        }
        return "";
    }

    private void drawMonthDay(Canvas canvas) {
        // Nothing is drawn until setViewString has supplied the labels.
        if (mViewStrings == null) {
            return;
        }
        if (CalendarApplication.isInPCScreen(mContext)) {
            mTitleHeight = mDrawAreaWidth / PC_MONTH_TITLE_PROPORTION;
        }
        float marginTopEdge = mVerticalMarginTopEdge;
        // Total height above the grid, counted from the view top: margin, title, gaps, week label
        // row and separator line.
        float titleHeight = marginTopEdge + mTitleHeight + mBetweenTitleSeparator
                + mMonthNumberBetweenWeekString + mWeekLabelHeight + mBetweenSeparatorMonthday
                + STRAIGHT_LINE_WIDTH;

        float gridWidth = mDrawAreaWidth / DAY_COUNT_OF_WEEK;

        // mDrawAreaHeight excludes the top margin while titleHeight includes it, so adding the
        // margin back leaves the grid span. For example (600 - 120 + 20) / 6 gives about 83.3 px
        // per row.
        float gridHeight = (mDrawAreaHeight - titleHeight + marginTopEdge)
                / DISPLAY_WEEK_COUNT_OF_MONTH;

        // The week labels are centred half a row above the first grid row.
        mWeekNumberMarginTop = titleHeight - (gridHeight / GET_HALF_OF_GIVEN_NUMBER_FLOAT);

        mPaint.setTextSize(mYearViewTextSize);
        // Refreshes the free and workday flags from mFirstJulianDay before any cell is coloured.
        getMonthRecessInfo();
        drawMonthDay(canvas, titleHeight, gridWidth, gridHeight);
    }

    private void drawMonthDay(Canvas canvas, float titleHeight, float gridWidth,
            float gridHeight) {
        float baseLineX;
        float startX;
        float baseLineY;
        float startY;
        int day;
        for (int index = 0; index < DISPLAY_MAX_MONTH_DAY; index++) {
            // Row and column come from the cell index; for example, cell 16 is row 2, column 2.
            day = index / DAY_COUNT_OF_WEEK;
            int position = index % DAY_COUNT_OF_WEEK;

            if (isEmptyViewString(index)) {
                continue;
            }
            int num = position;
            // Arabic mirrors the column, so column 0 is drawn in slot 6.
            if (mIsArabicLocale) {
                num = DAY_COUNT_OF_WEEK - 1 - position;
            }
            int rectBottom = 0;

            // Draws a bar under each cell listed as a lunar first day, but only while the Chinese
            // lunar display is on.
            for (int rectFindex = 0; rectFindex < mLunarFristMounthDayIndexs.length; rectFindex++) {
                if (mLunarFristMounthDayIndexs[rectFindex] == index
                        && Utils.showChinaLunar(mContext)) {
                    mPaint.setColor(mYearViewTodayTextColor);

                    Rect frisrDayRect = new Rect();
                    // Centres a bar of mFrisrDayLineWidth horizontally within the cell.
                    frisrDayRect.left = (int) (mHorizontalMarginLeftEdge + num * gridWidth
                            + (gridWidth - mFrisrDayLineWidth) / GET_HALF_OF_GIVEN_NUMBER_FLOAT);
                    frisrDayRect.right = (int) (frisrDayRect.left + mFrisrDayLineWidth);

                    rectBottom = getRectBottom(rectFindex, index, day, titleHeight, gridHeight);

                    frisrDayRect.bottom = rectBottom;
                    // The bar grows upward from its bottom by either the month-line or the
                    // year-line height.
                    frisrDayRect.top = rectBottom - getTopMarginOffset(rectFindex);

                    canvas.drawRect(frisrDayRect, mPaint);
                }
            }

            // Today gets the filled marker only in the year being shown. Otherwise a selected cell
            // gets the selection treatment. Any other cell gets plain or today colour, which
            // recess colour may then override.
            if (mTodayYear == mCurrentYear && mTodayIndex == index) {
                setRectToday(gridWidth, gridHeight, titleHeight, num, day);
                mSelectedDayDrawable.setAlpha(255);
                mSelectedDayDrawable.setBounds(mRectToday);
                mSelectedDayDrawable.draw(canvas);
                mPaint.setColor(mSelectedDayTextColor);
            } else if (mSelectedDayIndex == index) {
                setRectToday(gridWidth, gridHeight, titleHeight, num, day);
                drawMonthSelectedDay(canvas, index);

            } else {
                setNotSelectedColor(index);
                // Runs after setNotSelectedColor, so a free-day or workday colour replaces the
                // plain or today colour.
                setRecessInfoColor(index);
            }
            baseLineX = mHorizontalMarginLeftEdge + num * gridWidth;
            float centerX = gridWidth / GET_HALF_OF_GIVEN_NUMBER_FLOAT;
            startX = baseLineX + centerX;
            // Vertical centre of the cell's row; calculateTextBaseline turns it into a text
            // baseline.
            baseLineY = titleHeight + day * gridHeight + gridHeight / GET_HALF_OF_GIVEN_NUMBER_FLOAT;
            startY = Utils.calculateTextBaseline(mPaint, baseLineY, MID_SPLIT);
            float len1 = mPaint.measureText(mViewStrings[index]);
            // Independent of the column, so it is the text start in column 0 for a label of this
            // width.
            mMonthTitleMarginLeft = mHorizontalMarginLeftEdge + centerX
                    - len1 / GET_HALF_OF_GIVEN_NUMBER_FLOAT;
            canvas.drawText(mViewStrings[index], startX, startY, mPaint);
        }
    }

    private int getTopMarginOffset(int rectFindex) {
        // Indexes past the year-flag array fall back to the month-line height.
        return rectFindex >= mIsLunarFristYarDays.length ? (int) mFrisrDayOfMonthheight
                : (int) (mIsLunarFristYarDays[rectFindex] ? mFrisrDayOfYearhheight
                : mFrisrDayOfMonthheight);
    }

    private int getRectBottom(int rectFindex, int index, int day, float titleHeight,
            float gridHeight) {
        int rectBottom;
        // When the marker sits on today's cell or the selected cell, its bottom is pushed down by
        // mSelectOrTodaybottomDimen. Both cases then subtract the device-dependent line offset.
        if (mLunarFristMounthDayIndexs[rectFindex] == mTodayIndex
                || mSelectedDayIndex == index) {
            rectBottom = (int) (titleHeight + gridHeight * (day + 1) + mSelectOrTodaybottomDimen)
                    - getLineHeightOffset();
        } else {
            rectBottom = (int) (titleHeight + gridHeight * (day + 1)) - getLineHeightOffset();
        }
        return rectBottom;
    }

    /**
     * Picks a small upward shift for the bar: one value for fold pads outside big mode, one for
     * big mode, and one for normal text size outside multi-window. Any other case gives 0.
     */
    private int getLineHeightOffset() {
        int lineOffset = 0;
        if (mContext != null && mResources != null) {
            if (FoldScreenUtil.isFoldScreen()
                    && CalendarApplication.isPadDevice()
                    && !Utils.isBigMode()) {
                lineOffset = mResources.getDimensionPixelOffset(R.dimen.dimen_0_5dp);
            } else if (MultiWindowUtil.isInMultiWindowOrSplit(mContext) || Utils.isBigMode()) {
                // In multi-window or split mode outside big mode the offset stays 0.
                if (Utils.isBigMode()) {
                    lineOffset = mResources
                            .getDimensionPixelOffset(R.dimen.line_offset_of_year_month_first_big_mode);
                }
            } else if (!Utils.isJumboTextSize(getResources())) {
                lineOffset = mResources
                        .getDimensionPixelOffset(R.dimen.line_offset_of_year_month_first_normal_mode);
            }
        }
        return lineOffset;
    }

    private void setRecessInfoColor(int index) {
        // On an e-ink screen recess colours are skipped, so the plain colour stays.
        if (Utils.isEinkScreen()) {
            return;
        }
        // When a cell is flagged both ways, the free-day colour wins over the workday colour.
        if (index < mIsFreeday.length && mIsFreeday[index]) {
            mPaint.setColor(mFestivalColor);
        } else if (index < mIsWorkday.length && mIsWorkday[index]) {
            mPaint.setColor(mWorkDayColor);
        } else {
            Log.info(TAG, "setRecessInfoColor dayIndex else.");
        }

    }

    private void setRectToday(float gridWidth, float gridHeight, float titleHeight, int num,
            int day) {
        // Offsets the highlight slightly right. Pad-orientation devices drop this offset and keep
        // it centred.
        float todayRectLeftMargin = mTodayAreaWidth * TODAY_AREA_WIDTH_X_PERCENT;
        if (CalendarApplication.isPadSupportOrientation()) {
            todayRectLeftMargin = 0;
        }
        float todayRectTopMargin = mTodayAreaWidth * TODAY_AREA_WIDTH_Y_PERCENT;
        // Half the amount by which the highlight area exceeds the cell. For example, a 40 px area
        // and a 30 px cell give 5 px added on each side.
        float rectSelectPaddingX = (mTodayAreaWidth - gridWidth) / GET_HALF_OF_GIVEN_NUMBER_FLOAT;
        float rectSelectPaddingY = (mTodayAreaHeight - gridHeight)
                / GET_HALF_OF_GIVEN_NUMBER_FLOAT;
        mRectToday.left = (int) (mHorizontalMarginLeftEdge + num * gridWidth - rectSelectPaddingX
                + todayRectLeftMargin);
        mRectToday.right = (int) (mHorizontalMarginLeftEdge + (num + 1) * gridWidth
                + rectSelectPaddingX + todayRectLeftMargin);
        // The top offset is zero only when the today area width is zero. In that case the
        // rectangle is the padded cell alone.
        if (todayRectTopMargin != 0) {
            mRectToday.top = (int) (titleHeight + day * gridHeight - rectSelectPaddingY
                    + todayRectTopMargin);
            mRectToday.bottom = (int) (titleHeight + (day + 1) * gridHeight + rectSelectPaddingY
                    + todayRectTopMargin);
        } else {
            mRectToday.top = (int) (titleHeight + day * gridHeight - rectSelectPaddingY);
            mRectToday.bottom = (int) (titleHeight + (day + 1) * gridHeight + rectSelectPaddingY);
        }

        // Centre of the cell plus the same offsets, used as the ring centre for a selected day
        // that is not today.
        mSelectAreaCenterX = mHorizontalMarginLeftEdge + num * gridWidth
                + gridWidth * HALF_OF_EACH_AREA_WIDTH + todayRectLeftMargin;
        mSelectAreaCenterY = titleHeight + day * gridHeight + gridHeight * HALF_OF_EACH_AREA_WIDTH
                + todayRectTopMargin;
    }

    private void drawMonthSelectedDay(Canvas canvas, int viewStringIndex) {
        // If the selected cell is also today, it gets the filled marker, as in drawMonthDay's
        // today branch.
        if (mTodayIndex == viewStringIndex) {
            mSelectedDayDrawable.setAlpha(255);
            mSelectedDayDrawable.setBounds(mRectToday);
            mSelectedDayDrawable.draw(canvas);
            mPaint.setColor(mSelectedDayTextColor);
        } else {
            mPaint.setColor(mYearViewTextColor);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The ring colour is read from the theme attribute on each draw, and the TypedArray is
            // recycled right after.
            int[] attrsArray = {33620227};
            TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrsArray);
            int selectColor = ta.getColor(0, 0);
            ta.recycle();
            paint.setColor(selectColor);
            paint.setStyle(Paint.Style.STROKE);
            float sWidth = mResources.getDimension(R.dimen.selected_day_circle_width);
            paint.setStrokeWidth(sWidth);
            // Radius is half the shorter side minus the stroke width, except on PC screens. For
            // example, 40 by 44 px with a 2 px stroke gives 18 px.
            float radiusInset = CalendarApplication.isInPCScreen(mContext) ? 0.0f : sWidth;
            canvas.drawCircle(mSelectAreaCenterX, mSelectAreaCenterY,
                    ((mRectToday.width() > mRectToday.height()) ? mRectToday.height()
                            : mRectToday.width()) / GET_HALF_OF_GIVEN_NUMBER_FLOAT - radiusInset,
                    paint);
        }
    }

    private boolean isEmptyViewString(int index) {
        // True only for an index inside the array whose entry is null or empty. An index past the
        // end counts as not empty.
        return index < mViewStrings.length
                && (mViewStrings[index] == null || TextUtils.isEmpty(mViewStrings[index]));
    }

    private void setNotSelectedColor(int index) {
        if (mTodayIndex == index) {
            mPaint.setColor(mYearViewTodayTextColor);
        } else {
            mPaint.setColor(mYearViewTextColor);
        }
    }

    private void drawMonthTitle(Canvas canvas) {
        String monthString = getMonthString();
        String language = Locale.getDefault().getLanguage();
        // Spanish titles get an upper-case first letter.
        if ("es".equals(language) || "es-rUS".equals(language)) {
            monthString = Utils.toUpperCaseFirstOne(monthString);
        }

        // In the Chinese region the title comes from a string resource, split into a numeric part
        // and a final character drawn in two sizes.
        if (Utils.isChineseRegion(getContext())) {
            String mString = mResources.getString(getMonthStringId());
            int length = mString.length();
            if (length < MIN_TITLE_LENGTH) {
                return;
            }
            drawMonthTitleCalcu(canvas, mString, length);
        } else {
            titlePaint(monthString);
            // Arabic draws right-aligned from the mirrored left margin. Other locales draw
            // left-aligned at the grid's first-column text start.
            canvas.drawText(monthString,
                    mIsArabicLocale ? mViewWidth - mMonthTitleMarginLeft : mMonthTitleMarginLeft,
                    Utils.calculateTextBaseline(mTitlePaint,
                            mVerticalMarginTopEdge + mTitleHeight / GET_HALF_OF_GIVEN_NUMBER_FLOAT,
                            MID_SPLIT), mTitlePaint);
        }
    }

    private void drawMonthTitleCalcu(Canvas canvas, String mString, int length) {
        // Everything but the last character is treated as the month number and parsed to decide
        // whether this is today's month.
        String firstChar = mString.substring(0, length - 1);

        if (mCurrentYear == mTodayYear
                && Utils.parseInt(firstChar, DEFAULT_VALUE) == mTodayMonth + 1) {
            mChineseTitlePaint.setColor(mCurrentMonthTitleColor);
        } else {
            mChineseTitlePaint.setColor(mMonthTitleColor);
        }
        mChineseTitlePaint.setTextAlign(Paint.Align.LEFT);
        mChineseTitlePaint.setTextSize(mChineseTitleSize);
        mChineseTitlePaint.setAntiAlias(true);
        float titleLeft;
        if (CalendarApplication.isInPCScreen(mContext)) {
            titleLeft = mMonthTitleMarginLeft;
        } else {
            titleLeft = mHorizontalMarginLeftEdge;
        }
        float newSwidth = mDrawAreaWidth / DAY_COUNT_OF_WEEK;
        // Both parts of the title use the same baseline rule, each from its own text size plus a
        // share of the top margin.
        float y = Utils.calculateTextBaseline(mChineseTitlePaint, mChineseTitleSize
                + mVerticalMarginTopEdge * PROPORTION_OF_TITLE_HEIGHT, 3);
        // getMonthTitlePositionY is applied to both x and y, so both move by the same split-window
        // offset.
        canvas.drawText(firstChar, getMonthTitlePositionY(titleLeft) + newSwidth / MONTH_OF_YEAR_NUMBER_HORIZONTAL,
                getMonthTitlePositionY(y), mChineseTitlePaint);
        float monthNumberLen = mChineseTitlePaint.measureText(firstChar);
        // The final character starts right after the measured width of the number part.
        titleLeft += monthNumberLen;
        mChineseTitlePaint.setTextAlign(Paint.Align.LEFT);
        mChineseTitlePaint.setTextSize(mChineseTitleCharSize);
        mChineseTitlePaint.setAntiAlias(true);
        String secondChar = mString.substring(length - 1, length);
        y = Utils.calculateTextBaseline(mChineseTitlePaint, mChineseTitleCharSize
                + mVerticalMarginTopEdge * PROPORTION_OF_TITLE_HEIGHT, 3);
        canvas.drawText(secondChar, getMonthTitlePositionY(titleLeft) + newSwidth / MONTH_OF_YEAR_NUMBER_HORIZONTAL,
                getMonthTitlePositionY(y), mChineseTitlePaint);
    }

    private float getMonthTitlePositionY(float titleLeft) {
        // The offset applies only when HwUtils reports its particular pad model and the window is
        // split. Otherwise the value passes through unchanged.
        if (!(mResources == null || mContext == null)
                && HwUtils.isVerdiPad() && MultiWindowUtil.isInSplitWindow(mContext)) {
            return titleLeft - mResources.getDimension(R.dimen.year_selected_day_offset);
        } else {
            return titleLeft;
        }
    }

    private void titlePaint(String monthString) {
        if (mIsArabicLocale) {
            mTitlePaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            mTitlePaint.setTextAlign(Paint.Align.LEFT);
        }
        mTitlePaint.setAntiAlias(true);
        // The view id is taken as the one-based month number.
        if (mCurrentYear == mTodayYear && getId() == mTodayMonth + 1) {
            mTitlePaint.setColor(mCurrentMonthTitleColor);
        } else {
            mTitlePaint.setColor(mMonthTitleColor);
        }
        mTitlePaint.setTextSize(mMonthNumberTextSize);

        // Shrinks the title in fixed steps until it fits the draw area or the size reaches zero or
        // below. For example, 20 px with an 8 px step tries 12, then 4, then -4.
        if (mTitlePaint.measureText(monthString) > mDrawAreaWidth) {
            float textSize = mMonthNumberTextSize;
            float stepSize = mEventEventLocationTextSizeMin;

            do {
                if (mTitlePaint.measureText(monthString) > mDrawAreaWidth) {
                    textSize = textSize - stepSize;
                    mTitlePaint.setTextSize(textSize);
                } else {
                    break;
                }
            } while (textSize > 0);
        }
    }

    private int getMonthStringId() {
        int id = getId();
        int monthsDrawableId = R.string.year_January;
        // View ids 1 to 12 choose a month string. Any other id keeps January.
        switch (id) {
            case 1:
                break;
            case 2:
                monthsDrawableId = R.string.year_February;
                break;
            case 3:
                monthsDrawableId = R.string.year_March;
                break;
            case 4:
                monthsDrawableId = R.string.year_April;
                break;
            case 5:
                monthsDrawableId = R.string.year_May;
                break;
            case 6:
                monthsDrawableId = R.string.year_June;
                break;
            case 7:
                monthsDrawableId = R.string.year_July;
                break;
            case 8:
                monthsDrawableId = R.string.year_August;
                break;
            case 9:
                monthsDrawableId = R.string.year_September;
                break;
            case 10:
                monthsDrawableId = R.string.year_October;
                break;
            case 11:
                monthsDrawableId = R.string.year_November;
                break;
            case 12:
                monthsDrawableId = R.string.year_December;
                break;
            default:break;
        }
        return monthsDrawableId;
    }

    private String getMonthString() {
        // Builds the first day of the month named by the view id, in the system's current year. An
        // unknown id leaves the calendar at the current time.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        switch (getId()) {
            case 1:
                calendar.set(currentYear, Calendar.JANUARY, 1);
                break;
            case 2:
                calendar.set(currentYear, Calendar.FEBRUARY, 1);
                break;
            case 3:
                calendar.set(currentYear, Calendar.MARCH, 1);
                break;
            case 4:
                calendar.set(currentYear, Calendar.APRIL, 1);
                break;
            case 5:
                calendar.set(currentYear, Calendar.MAY, 1);
                break;
            case 6:
                calendar.set(currentYear, Calendar.JUNE, 1);
                break;
            case 7:
                calendar.set(currentYear, Calendar.JULY, 1);
                break;
            case 8:
                calendar.set(currentYear, Calendar.AUGUST, 1);
                break;
            case 9:
                calendar.set(currentYear, Calendar.SEPTEMBER, 1);
                break;
            case 10:
                calendar.set(currentYear, Calendar.OCTOBER, 1);
                break;
            case 11:
                calendar.set(currentYear, Calendar.NOVEMBER, 1);
                break;
            case 12:
                calendar.set(currentYear, Calendar.DECEMBER, 1);
                break;
            default:
                Log.info(TAG, "not get month string");
                break;
        }

        // Formats that instant with the month day left out.
        return DateUtils.formatDateTime(mContext,
                calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * InitiailZation MonthOfYearView.
     *
     * @param jualianDay julianDay
     * @param viewStrings String[]
     * @param startDayOfWeek int
     * @param month Set of Integer
     * @param currentYear int
     */
    public void setViewString(final int jualianDay, final String[] viewStrings,
            final int startDayOfWeek, final Set<Integer> month, final int currentYear) {
        mFirstJulianDay = jualianDay;
        // The labels are cloned, so later changes to the caller's array do not affect drawing.
        // This also throws if the array is null.
        mViewStrings = viewStrings.clone();
        mStartDayOfWeek = startDayOfWeek;
        mCurrentYear = currentYear;
    }

    /**
     * Set index of current day.
     *
     * @param todayIndex int
     */
    public void setTodayIndex(int todayIndex) {
        // Index into the 42 cells. It is highlighted only when mTodayYear equals mCurrentYear.
        mTodayIndex = todayIndex;
    }

    /**
     * Set index of selected day.
     *
     * @param selectedDayIndex int
     */
    public void setSelectedDayIndex(int selectedDayIndex) {
        mSelectedDayIndex = selectedDayIndex;
    }

    /**
     * Set index of fristLunarMonthDay.
     *
     * @param fristLunarMonthDay int[]
     * @param isFristDayOfYar boolean[]
     */
    public void setFristLunarMonthDay(int[] fristLunarMonthDay, boolean[] isFristDayOfYar) {
        // Both arrays are cloned and can be any length. getTopMarginOffset copes with a shorter
        // flag array.
        mLunarFristMounthDayIndexs = fristLunarMonthDay.clone();
        mIsLunarFristYarDays = isFristDayOfYar.clone();
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // With touch exploration on, hovering takes focus and the event is consumed.
        if (!mIsAccessibilityEnabled) {
            return super.onHoverEvent(event);
        }
        requestFocus();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // Fold screens reload every dimension on each size change.
        if (FoldScreenUtil.isFoldScreen()) {
            initDemins();
        }
        // Pad-orientation layouts reapply margins and today-area sizes from resources. This
        // overrides anything initDemins or a previous size change left behind.
        if (isPadSupportOrientation()) {
            initHorizontalMargin();
            mVerticalMarginTopEdge = mResources
                    .getDimension(R.dimen.year_draw_area_vertical_margin_top_edge);
            mVerticalMarginBottomEdge = mResources
                    .getDimension(R.dimen.year_draw_area_vertical_margin_bottom_edge);
            mTodayAreaWidth = mResources.getDimension(R.dimen.year_view_today_area_width);
            mTodayAreaHeight = mResources.getDimension(R.dimen.year_view_today_area_height);
        }
        // On PC screens everything is reloaded. Outside pad orientation the highlight is then cut
        // to 80 percent, once per size change, starting from fresh values.
        if (CalendarApplication.isInPCScreen(mContext)) {
            initDemins();
            if (!CalendarApplication.isPadSupportOrientation()) {
                mTodayAreaWidth = mTodayAreaWidth * PC_TODAY_AREA_PERCENT;
                mTodayAreaHeight = mTodayAreaHeight * PC_TODAY_AREA_PERCENT;
            }
        }
        // Must run last, after every margin has its final value, because the draw area drives
        // every grid and title position.
        mDrawAreaWidth = mViewWidth - mHorizontalMarginLeftEdge - mHorizontalMarginRightEdge;
        mDrawAreaHeight = mViewHeight - mVerticalMarginTopEdge - mVerticalMarginBottomEdge;

    }

    private void initHorizontalMargin() {
        // Split windows on pad-only devices scale the margins with the view width instead of using
        // fixed resources.
        if (MultiWindowUtil.isInSplitWindow(mContext) && CalendarApplication.isOnlyPadDevice()) {
            mHorizontalMarginLeftEdge = mViewWidth / mHorizontalMarginPro;
            mHorizontalMarginRightEdge = mViewWidth / mHorizontalMarginPro;
        } else {
            mHorizontalMarginLeftEdge = mResources
                    .getDimension(R.dimen.year_draw_area_horizontal_margin_left_edge);
            mHorizontalMarginRightEdge = mResources
                    .getDimension(R.dimen.year_draw_area_horizontal_margin_right_edge);
        }

    }

    private boolean isPadSupportOrientation() {
        // Fold-screen pads count as orientation-capable here, even when CalendarApplication does
        // not report it.
        boolean isFoldDevcies = FoldScreenUtil.isFoldScreen() && CalendarApplication.isPadDevice();
        return CalendarApplication.isPadSupportOrientation() || isFoldDevcies;
    }

    private void getRecessInfo() {
        boolean isChineseMainLand = HwUtils.isChineseMainland();
        // Recess data is loaded only in the Chinese mainland. Elsewhere, or when the list is null,
        // display is switched off.
        if (mIsShowRecessInfo && isChineseMainLand) {
            ArrayList<String> recessInfoList = SubscriptionUtils.getAllRecessInfo(mContext);
            if (recessInfoList == null) {
                mIsShowRecessInfo = false;
                return;
            }
            dealRecessData(recessInfoList);
        } else {
            mIsShowRecessInfo = false;
        }
    }

    private void dealRecessData(ArrayList<String> recessInfoList) {
        int size = recessInfoList.size();
        // Sizes the Julian-day array to the raw list, while the two lists start empty with that
        // capacity.
        mRecessInfoJulianday = new int[size];
        createFreeDayArrayList(size);
        createWorkDayArrayList(size);
        CustTime recurringDay = new CustTime(STANDARD_TIMEZONE);
        int index = 0;

        String element;
        // A null entry is skipped without advancing index. Later entries move up one slot, and the
        // last slots keep Julian day 0.
        for (int i = 0, len = recessInfoList.size(); i < len; i++) {
            element = recessInfoList.get(i);
            if (element == null) {
                continue;
            }
            try {
                // Each entry is a JSON object with an int "year" and string arrays "workday" and
                // "freeday".
                JSONObject jsonObject = new JSONObject(element);
                // The arguments set day 1 of month 0 in the entry's year, and its Julian day
                // becomes the base for that entry's offsets.
                recurringDay.set(0, 0, 0, 1, 0,
                        jsonObject.getInt("year"));
                recurringDay.normalize(true);
                mRecessInfoJulianday[index] = CustTime.getJulianDay(recurringDay.toMillis(false),
                        recurringDay.getGmtoff());
                JSONArray workdays = jsonObject.getJSONArray("workday");
                int worklen = workdays.length();
                HashSet<String> workHashSet = new HashSet<String>();
                for (int j = 0; j < worklen; j++) {
                    workHashSet.add(workdays.getString(j));
                }
                mWorkdayList.add(workHashSet);
                JSONArray freedays = jsonObject.getJSONArray("freeday");
                int freelen = freedays.length();
                HashSet<String> freeHashSet = new HashSet<String>();
                for (int j = 0; j < freelen; j++) {
                    freeHashSet.add(freedays.getString(j));
                }
                mFreedayList.add(freeHashSet);
            } catch (JSONException e) {
                Log.error(TAG, "jsone error");
                // A malformed entry keeps its slot with Julian day 0, and any set it lacks is
                // filled with an empty one so the lists stay in line with the slots.
                mRecessInfoJulianday[index] = 0;
                if (mWorkdayList.size() <= index) {
                    mWorkdayList.add(new HashSet<String>());
                }
                if (mFreedayList.size() <= index) {
                    mFreedayList.add(new HashSet<String>());
                }
            }
            index++;
        }
    }

    public void getMonthRecessInfo() {
        // Cell i represents Julian day mFirstJulianDay + i.
        int day = mFirstJulianDay;
        for (int index = 0; index < DISPLAY_MAX_MONTH_DAY; index++, day++) {
            calculateEveryDay(index, day);
        }
    }

    private void calculateEveryDay(int index, int day) {
        boolean isCalcuData = false;
        int dayIndex = 0;
        // An entry applies when the cell lies between 369 days before and 363 days after the
        // entry's base day. The first entry in array order that matches is used.
        int day370 = 370;
        int day364 = 364;
        if (isCalculateData()) {
            for (dayIndex = 0; dayIndex < mRecessInfoJulianday.length; dayIndex++) {
                if (day - mRecessInfoJulianday[dayIndex] > -day370
                        && day - mRecessInfoJulianday[dayIndex] < day364) {
                    isCalcuData = true;
                    break;
                }
            }
            if (isCalcuData) {
                // Converts to an offset from the entry's base. For example, a cell 40 days after
                // it is looked up as "40". Late days of the year before give negative offsets.
                day = day - mRecessInfoJulianday[dayIndex];
                mIsFreeday[index] = isFreeDaySign(dayIndex, day);
                mIsWorkday[index] = isWorkDaySign(dayIndex, day);
            } else {
                mIsFreeday[index] = false;
                mIsWorkday[index] = false;
            }
        } else {
            mIsFreeday[index] = false;
            mIsWorkday[index] = false;
        }
    }

    public boolean isCalculateData() {
        // False until updateMonthInfo has loaded data, or after it switched display off. All cells
        // are then unflagged.
        return mIsShowRecessInfo && mRecessInfoJulianday != null && mWorkdayList != null
                && mFreedayList != null;

    }

    /**
     * SetRecessInfo and get recess info, if mIsShowRecessInfo is true invoke
     * getRecessInfo method.
     */
    public void updateMonthInfo() {
        // The preference defaults to on. When it is off, the flags stay as loaded, but
        // mIsShowRecessInfo stops calculateEveryDay from using them.
        mIsShowRecessInfo = SubscriptionUtils.getBoolean(mContext.getApplicationContext(),
                "subscription_chinese_recess_display", true);
        if (mIsShowRecessInfo) {
            getRecessInfo();
        }
    }

    private void createFreeDayArrayList(int size) {
        synchronized (mFreeDayListLock) {
            // The list is replaced under its lock, so the lookups in isFreeDaySign never see a
            // half-assigned field.
            mFreedayList = new ArrayList<HashSet<String>>(size);
        }
    }

    private void createWorkDayArrayList(int size) {
        synchronized (mWorkDayListLock) {
            mWorkdayList = new ArrayList<HashSet<String>>(size);
        }
    }

    private boolean isWorkDaySign(int position, int day) {
        synchronized (mWorkDayListLock) {
            // A missing slot or null set counts as not a workday. The offset is matched as its
            // decimal string.
            return mWorkdayList.size() > position && mWorkdayList.get(position) != null
                    && mWorkdayList.get(position).contains(Integer.toString(day));
        }
    }

    private boolean isFreeDaySign(int position, int day) {
        synchronized (mFreeDayListLock) {
            // Same rule as isWorkDaySign, against the free-day sets.
            return mFreedayList.size() > position && mFreedayList.get(position) != null
                    && mFreedayList.get(position).contains(Integer.toString(day));
        }
    }

    public void setTodayMonth(int month) {
        // Zero-based month; the title code compares it plus one with the view id.
        mTodayMonth = month;
    }

    public void setTodayYear(int year) {
        mTodayYear = year;
    }

    /**
     * get weekdays rect.
     *
     * @return rect
     */
    public Rect getWeekNumberRect() {
        // Screen rectangle of the weekday row: the horizontal draw area, starting below the title
        // and its gaps, with the week label height.
        int[] location = new int[LOCATION_SIZE];
        getLocationOnScreen(location);
        Rect rect = new Rect();
        rect.left = (int) (location[0] + mHorizontalMarginLeftEdge);
        rect.top = (int) (location[1] + mVerticalMarginTopEdge + mTitleHeight + mBetweenTitleSeparator
                + mMonthNumberBetweenWeekString);
        rect.right = (int) (location[0] + getWidth() - mHorizontalMarginRightEdge);
        rect.bottom = (int) (rect.top + mWeekLabelHeight);
        return rect;
    }

    public Rect getSelectedRectForMonth() {
        // The stored month-view mode, defaulting to 1, chooses how getSelectedRect sizes the
        // rectangle.
        int spMonthviewValue = Utils.getSharedPreference(mContext, "preferred_monthView_mode", 1);
        return getSelectedRect(spMonthviewValue);
    }

    public Rect getSelectedRectForWeek() {
        // View type 3 asks for only the selected week's row.
        return getSelectedRect(3);
    }

    /**
     * get getSelectedRect rect.
     *
     * @param currentViewType view type
     * @return rect
     */
    public Rect getSelectedRect(int currentViewType) {
        Rect rect = new Rect();
        float marginTopEdge = mVerticalMarginTopEdge;
        // Repeats drawMonthDay's title and row-height formulas, so the rectangle matches the drawn
        // grid. It ignores the PC title override that drawMonthDay applies.
        float titleHeight = marginTopEdge + mTitleHeight + mBetweenTitleSeparator
                + mMonthNumberBetweenWeekString + mWeekLabelHeight + mBetweenSeparatorMonthday
                + STRAIGHT_LINE_WIDTH;
        float gridHeight = (mDrawAreaHeight - titleHeight + marginTopEdge)
                / DISPLAY_WEEK_COUNT_OF_MONTH;
        int[] location = new int[LOCATION_SIZE];
        getLocationOnScreen(location);
        rect.left = (int) (location[0] + mHorizontalMarginLeftEdge);
        rect.top = location[1];
        rect.right = (int) (location[0] + getWidth() - mHorizontalMarginRightEdge);
        // Starts as the whole view on screen between the horizontal margins. Type 3 keeps this
        // height when no cell is selected.
        rect.bottom = location[1] + getHeight();

        int j;
        if (currentViewType == 3) {
            for (int i = 0; i < DISPLAY_MAX_MONTH_DAY; i++) {
                j = i / DAY_COUNT_OF_WEEK;
                if (mSelectedDayIndex == i) {
                    // getTranslationY is subtracted, so the rectangle reflects the untranslated
                    // position of the selected row.
                    rect.top = (int) (location[1] - getTranslationY() + titleHeight + j * gridHeight);
                    rect.bottom = (int) (rect.top + gridHeight);
                }
            }

        } else {
            rect.top = (int) (location[1] - getTranslationY() + titleHeight);
            // The loop ends at row 5, so the bottom lands six rows below the grid top, spanning
            // the whole grid.
            for (int i = 0; i < DISPLAY_MAX_MONTH_DAY; i++) {
                j = i / DAY_COUNT_OF_WEEK;
                rect.bottom = (int) (rect.top + gridHeight * (j + 1));
            }
        }

        return rect;
    }

}
