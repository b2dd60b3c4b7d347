/*
 * Draws a month grid of 6 rows by 7 cells as a custom View, with day numbers, a circle behind
 * today, event dots, rest/work labels, lunar or festival text and an underline under the first
 * lunar day. setSelectedTime (through setMonthTime or setTimeAndLoadHoliday) fixes the Julian day
 * of cell 0, the DayOfMonthCursor and the per-cell lunar strings and holiday flags, and can also
 * ask a content provider for festivals. onLayout reads the hosting CalendarSwitchView to pick a
 * widget mode and compute cell sizes and text dimensions. onDraw depends on those sizes, so layout
 * must run before a useful draw. During the draw, each cell's rest/work flags are looked up in
 * per-year JSON data, and the cell is painted by a portrait path or a landscape path. A broadcast
 * receiver flips the display switches and reloads that JSON data, and accessibility items are
 * added to a CustomViewTouchHelper as the cells are drawn.
 */
package com.android.calendar.mycalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.RemoteViews;

import androidx.core.view.ViewCompat;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MonthDisplayHelper;
import com.android.calendar.util.TimeUtils;
import com.huawei.calendar.accessibility.CustomViewTouchHelper;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a widget of a month in a traditional calendar
 */

@RemoteViews.RemoteView
public class HwWidgetMonthView extends View implements CalendarSwitchView.ViewClick {
    private static final float DRAW_TODAY_RADIUS = 0.53f;

    private static final String TAG = "HwWidgetMonthView";
    /**
     * Provider that supplies the holiday info
     */
    public static final String URI_CALENDAR_EXTRA_PROVIDER = "content://com.android.calendar.Recess";

    /**
     * Provider call method and keys of the holiday info
     */
    public static final String GET_HOLIDAY_INFO = "getHolidayInfo";
    public static final String GET_HOLIDAY_INFO_KEY = "getHolidayInfoKey";
    public static final String GET_HOLIDAYS_SIZE_KEY = "getHolidaysSizeKey";
    public static final String SOLAR_YEAR = "solarYear";
    public static final String SOLAR_MONTH = "solarMonth";
    public static final String SOLAR_DAY = "solarDay";

    public static final String KEY_DISPLAY_LOCAL_HOLIDAY = "displayLocalHolidayKey";

    /**
     * Used for every channel of Color.argb, which gives opaque white for text drawn on the today
     * circle.
     */
    private static final int CLOR_ARGB = 255;
    private static final int WEEK_DAYS = 7;
    /**
     * Number of grid rows; drawDataAndFreeWork and updateChinaDayMetrix always walk all 6 rows,
     * even in months that need fewer.
     */
    private static final int ROW_MONDTH_DATAS = 6;
    private static final int MONTH_DAY_SIZE = 31;
    private static final int MONDTH_DAYS_MIN = 28;
    /**
     * Index of the last month in a zero-based month count; getWeekOfYear wraps to 0 and moves the
     * year on past it, or wraps to it when going back from 0.
     */
    private static final int MONTH_SIZES = 11;
    /**
     * Cell count of the grid, 6 rows times 7 columns; the per-cell flag arrays and the lunar
     * string array have this length, and addCalendarEvent reads this many low bits of the event
     * mask.
     */
    private static final int WIDGET_MONTH_DATA_SIZE = 42;
    /**
     * getWeekOfYear treats out-of-month cells in rows 0 and 1 as belonging to the previous month
     * and cells in any later row as belonging to the next month.
     */
    private static final int UN_CUREENT_MONTH_ROW_MAX = 2;
    private static final int MONTH_DAY_GAP = 0;
    private static final int MONTH_DAY_GAP_NUM = ROW_MONDTH_DATAS;
    private static final int WEEK_GAP = 0;
    /**
     * Extra factor for the lunar text size on pad devices in mode 1; initMiniDimen multiplies it
     * with the mode-1 scale.
     */
    private static final float PAD_LUNAR_SIZE_SCALE = 0.75f;
    private static final float HALF_RATIO = 0.5f;
    private static final float HALF_FLOAT = 2.0f;
    private static final float CELL_RATIO = 7.0f;
    /**
     * Scale returned by getScale when the height ratio is above SIZE_SCALE_ZOOMIN_BASE and
     * FoldScreenUtil reports a full display.
     */
    private static final float IN_SIZE_SCALE = 1.2f;
    /**
     * getScale keeps its computed ratio only when the ratio is below this value and the device is
     * a fold screen.
     */
    private static final float SIZE_SCALE_ZOOMOUT_BASE = 0.89f;
    private static final float SIZE_SCALE_ZOOMIN_BASE = 1.11f;
    private static final float NO_SCALE = 1.0f;
    /**
     * Index of the last column; right-to-left layouts mirror a column c to 6 - c, so logical
     * column 0 is drawn at visual column 6.
     */
    private static final int COLUMN_INDEX_MAX = 6;
    private static final int WEEK_GAP_NUM = UN_CUREENT_MONTH_ROW_MAX + 3;
    private static final String WIDGET_LUNAR_NUMBER_MEASURE_TEXT = "00";
    private static final int DEFAULT_INVALID_NUM = -1;
    private static final int SELECTION_HIDDEN = 0;
    /**
     * Week-number limit; once the running week counter reaches it, drawDataAndFreeWork recomputes
     * the number from the calendar.
     */
    private static final int WEEKNUM_MAX = 53;
    private static final float FONTSIZE_OFFSET_SMALL = 1.8f;
    private static final float BG_STROKE_WIDTH = 3.0f;
    /**
     * A cell with no event bit still gets a dot when the provider reports at least this many
     * holiday entries for it.
     */
    private static final int MIN_SIZE_FOR_SHOW_POINT = 2;

    private static final int BLUE_POINTX_REDUCE = 13;

    private static final int BASE_LINEX_REDUCE = 8;

    private static final int TODAY_RADIUS_REDUCE = 4;

    private static final int OFFSET_MONTH_DAY_TEXT = 5;

    /**
     * Calendar display ids from this value on show a local calendar
     */
    private static final int DISPLAY_CALENDAR_ID = 10;

    /**
     * Full opacity. WEEKEND_COLOR_ALPHA gives weekend numbers about half of it, and LIGHT_BG_ALPHA
     * dims cells outside the shown month; the combinations below (for example 51 * 3 / 4 = 38) are
     * built from these values.
     */
    private static final int PAINT_ALPHA = 255;
    private static final int WEEKEND_COLOR_ALPHA = 127;
    private static final int LIGHT_BG_ALPHA = 51;

    /**
     * widget accessibility
     */
    private static final int TALKED_BACK_INDEX_NAX = 21;
    private static final int CIRCLE_RADIUS_NUMBER = 2;
    private static final int HALF_INT = 2;

    /**
     * Preference name of the local holiday switch
     */
    public static final String DISPLAY_LOCAL_HOLIDAY = "displayLocalHoliday";

    /** cell's margin end width in land mode only */
    private int mViewMarginEnd;

    /** cell's margin bottom len */
    private int mViewMarginBottom;
    private Context mContext;
    /**
     * First day of the week from Utils.getFirstDayOfWeek; it is read again on every draw and every
     * setSelectedTime, so a changed setting shows up on the next frame.
     */
    private int mStartDayOfWeek;
    /**
     * Weekday numbers counted as weekend; cells test membership with ((mStartDayOfWeek + column -
     * 1) % 7) + 1, so the set is compared against values 1 to 7.
     */
    private Set<Integer> mWeekendSet;
    /**
     * Julian day shown in grid cell 0, which can fall in the previous month; the Julian day of
     * cell i is mFirstJulianDay + i, and drawEvents turns a Julian day back into a cell index by
     * subtracting it.
     */
    private int mFirstJulianDay;
    private MonthDisplayHelper mHelper;
    /**
     * The month shown by this view
     */
    private CustTime mViewCalendar;
    private int mTodayBgOffsetY = OFFSET_MONTH_DAY_TEXT;
    private int mDayNumOffsetY = OFFSET_MONTH_DAY_TEXT;
    /**
     * Maps grid row and column to day numbers of the shown month, and says whether a cell lies
     * inside that month; rebuilt by setSelectedTime.
     */
    private DayOfMonthCursor mCursor;
    // The time to mark as the selected day.
    private CustTime mSavedTime = new CustTime();
    // Today's time
    private CustTime mToday;
    private boolean mIsShowWeekNumbers = false;

    // The height of the drawing area
    private int mViewHigth;
    private Paint mMonthNumPaint;
    private Paint mLunarFirstDayPaint;
    private Paint mLunarPaint;
    private Paint mPointPaint;
    private int mMonthDayEventPointColor;
    private float mEventPointOffsetY = 0;
    private List<String> mFestivals = null;
    /**
     * Per-cell rest and work flags, indexed row * 7 + column; setWorkAndFreeDay rewrites both
     * arrays on every draw.
     */
    private boolean mIsFreeDays[];
    private boolean mIsWorkDays[];
    /**
     * Per-cell holiday flags. updateChinaDayMetrix sets them from lunar terms, and
     * getDisplayLocalString also sets them when a provider festival is found; they decide whether
     * lunar text takes the accent colour.
     */
    private boolean mIsHolidays[] = new boolean[WIDGET_MONTH_DATA_SIZE];
    /**
     * Per-cell entry counts from the holiday provider, updated together with mFestivals by
     * getHoliday; drawEvents and drawEventPointInLand show a dot when the count is 2 or more.
     */
    private List<Integer> mHolidaysSize = null;
    /**
     * Per-cell strings from LunarCalendar.getChineseCalendarLunar, filled by updateChinaDayMetrix
     * and read through getChinaDayFromMatrix.
     */
    private String[] mChineseCalendarLunars = null;
    private Drawable mEventPointDrawable = null;
    private Drawable mBluePoint = null;
    // Whether each cell has events
    private boolean[] mIsEventInfo = new boolean[WIDGET_MONTH_DATA_SIZE];

    /**
     * Last event bitmask applied. setMonthTime and setTimeAndLoadHoliday reset it to -1, so the
     * next addCalendarEvent(long, long) for the month is accepted unless its mask is also -1.
     */
    private long mEventBitInfo = -1L;
    /** local calendar */
    private LunarCalendar mLunarCalendar = null;
    /** text sizes */
    private float mDateTextSize;
    private float mLunarTextSize;
    private float mRecessTextSize;
    private float mMoveDistance;
    private float mRecessMarginTopOffset;
    private int mWorkColor;
    private int mRestColor;
    private float mLandRecessLunarMarginLeft;
    private float mSmallPointMarginBottom;
    private String mWorkStr;
    private String mRestStr;
    /**
     * Pressed cell from setRowAndColumn, and today's cell from drawToday or
     * calculateTodayPosition; -1 means none. mTodayColumn always holds the logical column, even in
     * right-to-left layouts.
     */
    private int mHighLightRow = -1;
    private int mHightLightCol = -1;
    private int mTodayRow = -1;
    private int mTodayColumn = -1;
    /**
     * Set by setRowAndColumn and cleared by drawHighLightBg or drawHighLightBgInLand once the
     * pressed circle has been drawn, so the highlight lasts one frame.
     */
    private boolean mIsDownFlag = false;
    /**
     * One set per parsed year entry, holding day offsets from that year's first day as strings;
     * the index matches mRecessInfoJulianDay, and a failed entry leaves null.
     */
    private ArrayList<HashSet<String>> mWorkDayList;
    private ArrayList<HashSet<String>> mFreeDayList;
    private CalendarSwitchView mCalendarSwitchView;
    private int mDayNumColor;
    private int mLunarNumColor;
    private int mTextColorSecondary;
    private int mColorAccent;
    private int mWhiteColor;
    private float mTodayRadius;
    private int mEventPointRadius;
    /**
     * Pixels by which doDraw shifts the canvas right and down before drawing any cell.
     */
    private int mCanvasGap = 1;
    private boolean mIsChineseMainland;

    /**
     * Cell size computed in onLayout; both values stay 0 until a layout with a CalendarSwitchView
     * has run, and hover hit-testing divides by them.
     */
    private float mCellWidth;
    private float mCellHeight;
    /**
     * Rows the shown month needs, from getMonthWidgetRow; the cell height divides the drawing
     * height by it.
     */
    private int mDisplayRowCount;
    /**
     * Cap on the cell height in modes 2 and 3. init picks one of two dimensions by the display
     * height in pixels.
     */
    private float mMaxWidgetheight;
    private boolean mIsArFa;
    private String mTimezone = null;
    /** Current mode of widget */
    private int mCurrentWidgetMode = 1;
    private boolean mIsShowLocalCalendar;
    /**
     * Horizontal shift of the cell grid. Portrait subtracts it from cell positions and landscape
     * adds it.
     */
    private float mCenterOffsetX;
    private boolean mIsLand = false;
    private boolean mIsAccessEnabled;
    private CustomViewTouchHelper mTouchHelper;
    /**
     * Width of the CalendarSwitchView divided by its parent's width; used for the fold-screen
     * width mode and for the small-width check in getTodayTempRadius.
     */
    private float mWidthPercent;
    private boolean mIsPhoneDevices;
    /**
     * Extra vertical offset added to the lunar text baseline in the portrait path.
     */
    private int mLunarMinOffsetY;
    private boolean mIsDisplayLocalCalendar = true;
    private boolean mIsDisplayLocalHoliday = true;
    private boolean mIsShowRecess = false;
    /**
     * Julian day of January 1 for each parsed year entry, or 0 for a failed entry;
     * setWorkAndFreeDay searches it to find the year a cell belongs to.
     */
    private int[] mRecessInfoJulianDay;
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * The receiver is registered before init so that broadcasts arriving during setup are handled;
     * init must run before isPhoneDevice and initAccessVariables, because it sets mContext.
     */
    public HwWidgetMonthView(Context context) {
        super(context);
        registerMyBroadcastReceiver();
        init(context);
        mIsPhoneDevices = CalendarApplication.isPhoneDevice(mContext);
        initAccessVariables();
    }

    public HwWidgetMonthView(Context context, AttributeSet defStyle) {
        super(context, defStyle);
        registerMyBroadcastReceiver();
        init(context);
        mIsPhoneDevices = CalendarApplication.isPhoneDevice(mContext);
        initAccessVariables();
    }

    /**
     * this(context) has already run initAccessVariables; the second call here builds a new
     * CustomViewTouchHelper and installs it as the accessibility delegate again.
     */
    public HwWidgetMonthView(Context context, CalendarSwitchView calendarSwitchView) {
        this(context);
        mCalendarSwitchView = calendarSwitchView;
        initAccessVariables();
    }

    /**
     * Sets the time zone used for today
     */
    public void setTimeZone(String timezoneid) {
        // An empty or null id leaves doDraw using the default zone for today's date.
        mTimezone = timezoneid;
    }

    /**
     * init widget data when it starts
     */
    public void initWidgetData(Bundle bundle) {
        // A null bundle changes nothing. Missing boolean keys read as false, and a missing recess
        // list makes initGetRestWork set the Julian-day array to {0}.
        if (bundle != null) {
            mIsShowRecess = bundle.getBoolean("showRecesskey");
            mIsDisplayLocalCalendar = bundle.getBoolean("disLocalCalendarKey");
            mIsDisplayLocalHoliday = bundle.getBoolean(KEY_DISPLAY_LOCAL_HOLIDAY);
            try {
                // A malformed list can throw inside parseJson; the flags read above stay set and
                // the view is still invalidated.
                initGetRestWork(bundle.getStringArrayList("recessinfokey"));
            } catch (ArrayIndexOutOfBoundsException arrayException) {
                Log.error(TAG, "initWidgetData, intent array index out of bounds exception.");
            }
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerMyBroadcastReceiver();
    }

    /**
     * The null check stops a second registration, since both the constructors and
     * onAttachedToWindow call this; onDetachedFromWindow unregisters and clears the field so that
     * a later attach registers again. Only senders holding the named permission can reach the
     * receiver.
     */
    private void registerMyBroadcastReceiver() {
        if (myBroadcastReceiver == null) {
            myBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.calendar.downloaddatafinish");
            filter.addAction("com.android.calendar.recess_state_change");
            filter.addAction("com.android.calendar.display_local_calendar");
            filter.addAction("com.huawei.calendar.display_local_holiday");
            getContext().registerReceiver(myBroadcastReceiver, filter,
                    "com.android.calendar.huawei.permission.CALENDAR_ACCESS", null);
        }
    }

    private void initGetRecSwitch(Context context) {
        // Reloads the rest/work label switch through Utils, using the stored "showRecesskey" and
        // "showRecess" keys.
        mIsShowRecess = Utils.widgetShouldShowRecess(context, "showRecesskey", "showRecess");
    }

    /**
     * Reads whether the widget displays the local calendar
     *
     * @param context Application context
     */
    private void initDisplayLocalCalendar(Context context) {
        mIsDisplayLocalCalendar = Utils
                .widgetShouldDisplayLocalCalendar(context, "disLocalCalendarKey", "disLocalCalendar");
    }

    private void initGetRestWork(Context context) {
        // Reads the stored JSON year entries through Utils and parses them as initWidgetData does.
        List<String> list = Utils.getRecessInfoSharePreferences(context, "recessinfokey", "recessInfo");
        initGetRestWork(list);
    }

    private void initGetRestWork(List<String> list) {
        // A null list replaces only the Julian-day array, with a single 0; the two day-set lists
        // keep their previous contents or stay null, and in the null case isVaildRecessData is
        // false.
        if (list == null) {
            mRecessInfoJulianDay = new int[]{0};
            return;
        }
        int size = list.size();

        // Fresh array and lists on every call, so data from an earlier parse never mixes with the
        // new entries; the array has one slot per input entry, including null entries.
        mRecessInfoJulianDay = new int[size];
        mFreeDayList = new ArrayList<>(size);
        mWorkDayList = new ArrayList<>(size);
        parseJson(list);
    }

    /**
     * Parses the yearly rest and work day data
     */
    private void parseJson(List<String> list) {
        // The variable julianDay below is the entry index, which is the slot in
        // mRecessInfoJulianDay and both lists. Each entry is expected to hold "year", a "workday"
        // array and a "freeday" array of day offsets.
        CustTime myTime = new CustTime(CustTime.TIMEZONE_UTC);
        int size = list.size();
        JSONObject jsonObj;
        JSONArray jsonArray;
        int julianDay = 0;
        for (int i = 0; i < size; i++) {
            String json = list.get(i);
            // A null entry is skipped without advancing the index, so later entries shift down,
            // and the last array slot keeps its default 0.
            if (json == null) {
                continue;
            }
            try {
                jsonObj = new JSONObject(json);
                /**
                 * julian day of the first day of the year
                 */
                myTime.set(0, 0, 0, 1, 0, jsonObj.getInt("year"));
                myTime.normalize(true);
                if (julianDay < mRecessInfoJulianDay.length) {
                    // Example: for an entry with year 2024, the slot receives the Julian day of
                    // 2024-01-01. A "freeday" value of "38" then marks the day 38 days after it.
                    mRecessInfoJulianDay[julianDay] = CustTime.getJulianDay(myTime.toMillis(false), myTime.getGmtoff());
                }
                /**
                 * work and free day offsets from the first day of the year
                 */
                jsonArray = jsonObj.getJSONArray("workday");
                int smallLen = jsonArray.length();
                HashSet<String> jsonValuesList = new HashSet<String>();
                for (int j = 0; j < smallLen; j++) {
                    // Offsets are stored as strings, and updateFreeAndWorkday looks them up with
                    // Integer.toString of the day difference, so "038" would never match.
                    jsonValuesList.add(jsonArray.getString(j));
                }
                mWorkDayList.add(jsonValuesList);

                jsonArray = jsonObj.getJSONArray("freeday");
                smallLen = jsonArray.length();
                jsonValuesList = new HashSet<String>();
                for (int j = 0; j < smallLen; j++) {
                    jsonValuesList.add(jsonArray.getString(j));
                }
                mFreeDayList.add(jsonValuesList);
            } catch (JSONException except) {
                Log.error(TAG, "parse json fail, JSONException.");
                // A failed entry leaves slot 0, and the day lists are padded so later years keep
                // their positions.
                if (julianDay < mRecessInfoJulianDay.length) {
                    // A base of 0 never falls inside setWorkAndFreeDay's window around a real
                    // Julian day, so the failed year is never matched.
                    mRecessInfoJulianDay[julianDay] = 0;
                }
                // Padding with nulls keeps both lists the same length as the number of processed
                // entries; a failure after the work set was already added gets only a null free
                // set.
                while (mWorkDayList.size() <= julianDay) {
                    mWorkDayList.add(null);
                }
                while (mFreeDayList.size() <= julianDay) {
                    mFreeDayList.add(null);
                }
            }
            julianDay++;
        }
    }

    private void init(Context context) {
        Log.info(TAG, "init begin:" + this);
        boolean isLand = false;
        mContext = context;
        // Reads the right-to-left flag once; it decides column mirroring for the life of the view.
        mIsArFa = Utils.isArFa(getContext());

        Resources res = getResources();
        int orientation = res.getConfiguration().orientation;
        isLand = orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIsLand = isLand;
        if (getResources().getDisplayMetrics().heightPixels < 2170) {
            mMaxWidgetheight = res.getDimension(R.dimen.old_phone_max_widget_item_view_height);
        } else {
            mMaxWidgetheight = res.getDimension(R.dimen.phone_max_widget_item_view_height);
        }
        mSmallPointMarginBottom = getResources().getDimension(R.dimen.dimen_2dp);

        Log.info(TAG, "HwWidgetMonthView init mIsLand =  " + mIsLand);
        // Must come after mContext is set. It builds the cursor, today's time and LunarCalendar,
        // and then calls setMonthTime, which fills the lunar strings.
        initCalendarData(context);

        mRestStr = res.getString(R.string.freeday);
        mWorkStr = res.getString(R.string.workday);

        mIsChineseMainland = HwUtils.isChineseMainland();
        //invoke the method in Utils to get color
        initColors();
        initPaints();

        mEventPointDrawable = TimeUtils.getColorfulDrawable(getContext(), R.drawable.widget_event_point, mMonthDayEventPointColor);
        mEventPointRadius = res.getDimensionPixelSize(R.dimen.widget_event_point_radius);

        mCanvasGap = (int) res.getDimension(R.dimen.monthview_canvas_gap);
        mViewMarginBottom = (int) res.getDimension(R.dimen.widget_month_view_margin_bottom);
        // mViewMarginEnd is set only when the view starts in landscape; otherwise it keeps 0, and
        // onLayout subtracts it from the width only in landscape.
        if (isLand) {
            mViewMarginEnd = (int) res.getDimension(R.dimen.widget_week_title_margin_x);
        }
        mRecessTextSize = res.getDimension(R.dimen.rest_work_size);
        mLandRecessLunarMarginLeft = res.getDimension(R.dimen.recess_or_lunar_margin_left);
        mMoveDistance = getResources().getDimension(R.dimen.move_distance_7);
        //init remain data
        CalendarApplication.widgetcreatedInit(getContext());
        Log.info(TAG, "init end:" + this);
    }

    private void initCalendarData(Context context) {
        // Allocated here because setWorkAndFreeDay writes to these arrays on every draw.
        mIsFreeDays = new boolean[WIDGET_MONTH_DATA_SIZE];
        mIsWorkDays = new boolean[WIDGET_MONTH_DATA_SIZE];
        mViewCalendar = new CustTime();
        long mTimeMillis = CustTime.getCurrentMillis();
        mViewCalendar.set(mTimeMillis);
        mViewCalendar.setMonthDay(1);
        // This first value is replaced: setMonthTime below recomputes mFirstJulianDay through
        // setSelectedTime, using the helper's offset.
        mFirstJulianDay = CustTime.getJulianDay(mViewCalendar.normalize(true),  mViewCalendar.getGmtoff());
        mStartDayOfWeek = Utils.getFirstDayOfWeek(context);
        mWeekendSet = Utils.getWeekend(context);

        mHelper = new MonthDisplayHelper(mViewCalendar.getYear(), mViewCalendar.getMonth(), mStartDayOfWeek);
        mFirstJulianDay = mHelper.getFirstJulianDayOffset(mFirstJulianDay);

        // Restores the full current time after setMonthDay(1), so the cursor is built on today's
        // day of the month.
        mViewCalendar.set(mTimeMillis);
        mCursor =
            new DayOfMonthCursor(mViewCalendar.getYear(), mViewCalendar.getMonth(),
                    mViewCalendar.getMonthDay(), mStartDayOfWeek);
        mToday = new CustTime();
        mToday.set(CustTime.getCurrentMillis());
        // Must exist before setMonthTime, because updateChinaDayMetrix calls setLunarDate on it
        // for every cell.
        mLunarCalendar = new LunarCalendar(context);
        setMonthTime(mTimeMillis);
    }

    private void initPaints() {
        mMonthNumPaint = new Paint();
        mMonthNumPaint.setAntiAlias(true);
        mMonthNumPaint.setTextAlign(Paint.Align.CENTER);
        mMonthNumPaint.setTypeface(Utils.getRegularTypeface());
        mLunarPaint = new Paint();
        mLunarPaint.setAntiAlias(true);
        mLunarPaint.setTextAlign(Paint.Align.CENTER);
        mLunarPaint.setTypeface(Utils.getRegularTypeface());
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mLunarFirstDayPaint = new Paint();
        mLunarFirstDayPaint.setAntiAlias(true);
    }

    /**
     * @function Set colors
     */
    private void initColors() {
        // system theme resource
        Context context = new ContextThemeWrapper(getContext(), 33947656);
        mDayNumColor = com.android.calendar.Utils.setSystemColor(context, android.R.attr.textColorPrimary);
        mLunarNumColor = com.android.calendar.Utils.setSystemColor(context, android.R.attr.textColorSecondary);
        mTextColorSecondary = getResources().getColor(R.color.cs_black_60_percent, context.getTheme());
        mMonthDayEventPointColor =
            com.android.calendar.Utils.setSystemColor(context, android.R.attr.colorAccent);
        // When TimeUtils reports no control colour (0), the rest label uses the theme accent;
        // otherwise it uses the control colour.
        if (0 == TimeUtils.getControlColor(getContext())) {
            mRestColor = HwUtils.getColorAccent(context);
        } else {
            mRestColor = TimeUtils.getControlColor(context);
        }
        // system color attribute
        mWorkColor = com.android.calendar.Utils.setSystemColor(context, 33620163);
        mColorAccent = com.android.calendar.Utils.setSystemColor(context, android.R.attr.colorAccent);
        mWhiteColor = getContext().getColor(R.color.only_color_white);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and clearing the field lets registerMyBroadcastReceiver register a new
        // receiver when the view is attached again.
        if (myBroadcastReceiver != null) {
            getContext().unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
    }

    /**
     * When screen roatating, you must change value mIsLand
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A hosting CalendarSwitchView decides the orientation. Without one, phones always draw
        // the portrait path, and other devices follow the new configuration.
        if (mCalendarSwitchView != null) {
            mIsLand = mCalendarSwitchView.isLand();
        } else {
            if (CalendarApplication.isPhoneDevice(getContext())) {
                mIsLand = false;
            } else {
                mIsLand = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
            }
        }
        invalidate();
        Log.info(TAG, "HwWidgetMonthView onConfigurationChanged mIsLand =  " + mIsLand);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without a CalendarSwitchView nothing is measured, so cell sizes keep their last values
        // (0 at first) and cells are drawn with no size.
        if (mCalendarSwitchView == null) {
            Log.warning(TAG, " layout error ");
        } else {
            int parentHeight = mCalendarSwitchView.getParentHeight();
            int parentWidth = mCalendarSwitchView.getParentWidth();
            if (parentHeight <= 0 || parentWidth <= 0) {
                Log.warning(TAG, " layout parent size 0");
                return;
            }
            mIsLand = mCalendarSwitchView.isLand();
            // The widget mode comes from the view's height as a share of its parent. On a fold
            // screen that is not in full display, Utils.getWidgetWidthMode may change it using the
            // width share.
            mCurrentWidgetMode = Utils.getCurrentWidgetMode((float) mCalendarSwitchView.getHeight()
                    / parentHeight, mIsLand, mContext);
            mWidthPercent = (float) mCalendarSwitchView.getWidth() / parentWidth;
            if (FoldScreenUtil.isFoldScreen() && !FoldScreenUtil.isFullDisplay()) {
                mCurrentWidgetMode = Utils.getWidgetWidthMode(mWidthPercent, mCurrentWidgetMode);
            }
            Log.info(TAG, " WidgetMode:" + mCurrentWidgetMode + " mIsLand:" + mIsLand + " mWidthPercent" + mWidthPercent);

            // Order matters: initDimens in mode 1 multiplies mTodayRadius by a scale, so the
            // radius is reloaded first; without this the radius would grow on each layout.
            // initDimens also sets mViewHigth, which the cell height below uses.
            initTodayRadius();
            initDimens();
            if (mTouchHelper != null) {
                // Accessibility items are rebuilt by drawAccessibilityArea on the next draw, so
                // the old ones are dropped here.
                mTouchHelper.clearVirtualViews();
            }
            mDisplayRowCount = com.android.calendar.Utils
                    .getMonthWidgetRow(mViewCalendar.getYear(), mViewCalendar.getMonth(), mStartDayOfWeek);
            // Example: mViewHigth 600, margin bottom 24 and 6 rows give cells 96 pixels high; with
            // a row count of 0 the height keeps its previous value.
            if (0 != mDisplayRowCount) {
                mCellHeight = (float) (mViewHigth - mViewMarginBottom - WEEK_GAP) / mDisplayRowCount;
            }
            calendarCellHeight();
            // Example: a 700-pixel-wide view gives seven cells of 100 pixels; landscape first
            // takes away mViewMarginEnd.
            mCellWidth = (getWidth() - MONTH_DAY_GAP * mCanvasGap) / (float) WEEK_DAYS;
            if (mIsLand) {
                mCellWidth =
                        (getWidth() - mViewMarginEnd - MONTH_DAY_GAP * mCanvasGap) / (float) WEEK_DAYS;
            }

            String displayCalendarId = HwUtils.getChangedCalendarDisplayId(mContext);
            // The display id "0001" turns the local calendar mode off; any other id turns it on
            // when it parses to 10 or more. While it is on, the first-lunar-day underline is not
            // drawn.
            if ("0001".equals(displayCalendarId)) {
                mIsShowLocalCalendar = false;
            } else {
                if (com.android.calendar.Utils.stringToInt(displayCalendarId) >= DISPLAY_CALENDAR_ID) {
                    mIsShowLocalCalendar = true;
                } else {
                    mIsShowLocalCalendar = false;
                }
            }
        }
    }

    protected int getWidgetMode() {
        return mCurrentWidgetMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(canvas);
    }

    /**
     * Cell height on phones, by the widget mode
     */
    private void calendarCellHeight() {
        // Only phones recompute the height here. Mode 1 fits all rows into the drawing height and
        // may be adjusted again for a folded screen; other modes may be capped at the maximum item
        // height.
        if (mIsPhoneDevices && mDisplayRowCount != 0) {
            if (mCurrentWidgetMode == 1) {
                mCellHeight = (float) (mViewHigth - mViewMarginBottom + WEEK_GAP) / mDisplayRowCount;
                calculateFoldScreenCellHeight();
            } else {
                calculateMidMaxCellHeight();
            }
        }
    }

    /**
     * Cell height in middle and large modes, limited to the maximum item height
     */
    private void calculateMidMaxCellHeight() {

        // Example: 6 rows with a maximum of 80 need 480 plus the event list height; a view shorter
        // than that fits the rows into mViewHigth, and a taller one uses 80 per row.
        if (getHeight() < mDisplayRowCount * mMaxWidgetheight + getResources()
                .getDimension(R.dimen.widget_eventview_list_height)) {
            mCellHeight = (float) (mViewHigth - mViewMarginBottom + WEEK_GAP) / mDisplayRowCount;
        } else {
            mCellHeight = mMaxWidgetheight;
        }
    }

    private void calculateFoldScreenCellHeight() {
        // On a fold screen that is not in full display, the mode is worked out again from the
        // height share alone, without the width adjustment made in onLayout.
        if (FoldScreenUtil.isFoldScreen() && !FoldScreenUtil.isFullDisplay()) {
            if (mCalendarSwitchView == null) {
                return;
            }
            int parentHeight = mCalendarSwitchView.getParentHeight();
            if (parentHeight <= 0) {
                Log.warning(TAG, " calculateFoldScreenCellHeight parent size 0");
                return;
            }
            float height = (float) mCalendarSwitchView.getHeight() / parentHeight;
            int mode = Utils.getCurrentWidgetMode(height, mIsLand, mContext);
            if (mode == 1) {
                mCellHeight = (float) (mViewHigth - mViewMarginBottom + WEEK_GAP) / mDisplayRowCount;
            } else {
                calculateMidMaxCellHeight();
            }
        }
    }

    /**
     * Initializes the dimensions for the current widget mode.
     */
    private void initDimens() {
        Resources res = getResources();
        switch (mCurrentWidgetMode) {
            case 1:
                mViewHigth = getHeight();
                foldScreenHalfDisplayViewHeight();
                initMiniDimen(res,
                                getScale(mTodayRadius * HALF_FLOAT * (float) ROW_MONDTH_DATAS));
                mDayNumOffsetY = res.getDimensionPixelOffset(R.dimen.widget_day_num_offsetY);
                mTodayBgOffsetY = res.getDimensionPixelSize(R.dimen.widget_today_bg_offsetY);
                mEventPointOffsetY = res.getDimensionPixelOffset(R.dimen.widget_event_point_offsetY);
                mLunarMinOffsetY = res.getDimensionPixelOffset(R.dimen.widget_month_lunar_min_offsetY);
                mCenterOffsetX =
                    mIsLand ? res.getDimension(R.dimen.widget_date_number_center_x_offset_land) : res.getDimension(R.dimen.widget_date_number_center_x_offset);
                break;
            case 2:
                mViewHigth = getHeight();
                initLargerDimens();
                break;
            case 3:
                float offsetY;
                // Mode 3 leaves a fifth of the CalendarSwitchView height for other content; for
                // example, a switch view 1000 high and a view 800 high give a drawing height of
                // 600. The switch view is non-null here because onLayout calls this only when one
                // exists.
                offsetY = mCalendarSwitchView.getHeight() / 5.0f;
                mViewHigth = (int) (getHeight() - offsetY);
                calendarViewHight();
                initLargerDimens();
                // Set again after initLargerDimens; both assign the same larger rest/work size.
                mRecessTextSize =
                        res.getDimension(mIsLand
                                ? R.dimen.rest_work_size_larger_land
                                : R.dimen.rest_work_size_larger);
                break;
            default:
                break;
        }
    }

    /**
     * Initializes the small mode dimensions, scaled by the given factor.
     *
     * @param res Resources
     * @param scale Float
     */
    private void initMiniDimen(Resources res, float scale) {
        mDateTextSize =
            res.getDimension((mIsLand ? R.dimen.month_day_size_land : R.dimen.month_day_size))
                    * scale;
        mLunarTextSize = res
                .getDimension((mIsLand ? R.dimen.month_lunar_size_land : R.dimen.month_lunar_size));
        if (CalendarApplication.isPadDevice()) {
            // Only pads scale the lunar text in mode 1, and by 0.75 times the mode scale; phones
            // keep the unscaled size.
            mLunarTextSize *= PAD_LUNAR_SIZE_SCALE * scale;
        }
        mRecessTextSize =
            res.getDimension((mIsLand ? R.dimen.rest_work_size_land : R.dimen.rest_work_size))
                    * scale;
        mRecessMarginTopOffset = res.getDimension(R.dimen.rest_margin_top_offset) * scale;
        mEventPointRadius =
                (int) (res.getDimensionPixelSize(R.dimen.widget_event_point_radius) * scale);
        // Scales the radius set by initTodayRadius, which is why onLayout reloads the radius
        // before each call.
        mTodayRadius *= scale;
        mEventPointOffsetY =
        res.getDimensionPixelOffset(R.dimen.widget_event_point_offsetY) * scale;
    }

    /**
     * calculate scale of the size, used in small mode.
     *
     * @param averageScaleY height
     * @return scale
     */
    private float getScale(float averageScaleY) {
        float scale;
        // Example: a ratio of 1.25 with a full display returns 1.2; with any other display it
        // returns 1.0. A ratio of 0.8 on a fold screen is returned as 0.8, while on other devices
        // it becomes 1.0.
        scale = mViewHigth / averageScaleY;
        boolean widthFloat =
                (scale > SIZE_SCALE_ZOOMIN_BASE);
        boolean zoomout = (scale < SIZE_SCALE_ZOOMOUT_BASE);
        boolean isFoldable = FoldScreenUtil.isFoldScreen();
        boolean isFullDisplay = FoldScreenUtil.isFullDisplay();
        // a fold screen keeps a shrinking scale as it is
        if (!(zoomout && isFoldable)) {
            scale = widthFloat && isFullDisplay ? IN_SIZE_SCALE : NO_SCALE;
        }
        return scale;
    }

    private void calendarViewHight() {
        //mIsPhoneDevices should be considered.
        if (mIsPhoneDevices && !FoldScreenUtil.isFoldScreen()) {
            View weekTitleView = mCalendarSwitchView.findViewById(R.id.week_title);
            View monthTitleView = mCalendarSwitchView.findViewById(R.id.month_title);
            mViewHigth =
                    (int) (weekTitleView.getHeight() + monthTitleView.getHeight() + mMaxWidgetheight
                            * ROW_MONDTH_DATAS);
        }
    }

    private void foldScreenHalfDisplayViewHeight() {
        if (FoldScreenUtil.isFoldScreen() && !FoldScreenUtil.isFullDisplay()) {
            if (mCalendarSwitchView == null) {
                return;
            }
            int parentHeight = mCalendarSwitchView.getParentHeight();
            if (parentHeight <= 0) {
                Log.warning(TAG, " foldScreenHalfDisplayViewHeight parent size 0");
                return;
            }
            float height = (float) mCalendarSwitchView.getHeight() / parentHeight;
            int mode = Utils.getCurrentWidgetMode(height, mIsLand, mContext);
            // Only a folded screen that the height share puts in mode 3 shrinks the height, by a
            // fifth of the switch view, as initDimens does in mode 3.
            if (mode == 3) {
                float offsetY;
                offsetY = mCalendarSwitchView.getHeight() / 5.0f;
                mViewHigth = (int) (getHeight() - offsetY);
            }
        }
    }

    /**
     * init dimensions in middle and large modes
     */
    private void initLargerDimens() {
        // Shared by modes 2 and 3: the sizes come from fixed resources with no scale, and
        // landscape uses its own set.
        mDateTextSize =
                getResources().getDimension(mIsLand ? R.dimen.month_day_size_larger_land : R.dimen.textSizeSubTitle1_dp);
        mLunarTextSize =
                getResources().getDimension(mIsLand ? R.dimen.month_lunar_size_larger_land
                        : R.dimen.textSizeCaption_dp);
        mRecessTextSize =
                getResources()
                        .getDimension(mIsLand
                                        ? R.dimen.rest_work_size_larger_land
                                        : R.dimen.rest_work_size_larger);
        mRecessMarginTopOffset =
        getResources().getDimension(R.dimen.rest_margin_top_offset_larger);

        mDayNumOffsetY = getResources().getDimensionPixelOffset(R.dimen.widget_day_num_offsetY);
        mTodayBgOffsetY = getResources().getDimensionPixelSize(R.dimen.widget_today_bg_offsetY_larger);
        mEventPointOffsetY =
        getResources().getDimensionPixelOffset(R.dimen.widget_event_point_offsetY_larger);
        mLunarMinOffsetY =
        getResources().getDimensionPixelOffset(R.dimen.widget_month_lunar_offsetY_larger);
        mCenterOffsetX =
            getResources().getDimension(mIsLand ? R.dimen.widget_date_number_center_x_offset_larger_land
                            : R.dimen.widget_date_number_center_x_offset_larger);
        mEventPointRadius = getResources().getDimensionPixelSize(R.dimen.widget_event_point_radius);
    }

    /**
     * init today circle radius
     */
    private void initTodayRadius() {
        // Any mode other than 1, 2 or 3 keeps the previous radius.
        switch (mCurrentWidgetMode) {
            case 1:
                mTodayRadius =
                    getResources().getDimension(mIsLand ? R.dimen.widget_today_radius_min_land : R.dimen.widget_today_radius_min);
                break;
            case 2:
                mTodayRadius =
                    getResources().getDimension(mIsLand ? R.dimen.widget_today_radius_mid_land : R.dimen.month_view_day_number_background_circle_radius);
                break;
            case 3:
                mTodayRadius =
                    getResources().getDimension(mIsLand ? R.dimen.widget_today_radius_max_land : R.dimen.month_view_day_number_background_circle_radius);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the entire calendar month
     */
    private void doDraw(Canvas canvas) {
        // Every cell position below is relative to this shifted origin, so hover coordinates do
        // not include the gap.
        canvas.translate(mCanvasGap, mCanvasGap);
        if (mToday == null) {
            mToday = new CustTime();
        }
        // Today is refreshed on each draw, in the configured time zone when one is set, so the
        // today circle moves after midnight without a new setSelectedTime call.
        mToday.set(CustTime.getCurrentMillis());
        if (!TextUtils.isEmpty(mTimezone)) {
            mToday.switchTimezone(mTimezone);
        }

        Rect rect = new Rect();
        int cellNo = 0;
        final int selectedPosition = mCursor.getColumnOf(1);
        int weekNumber = 0;
        GregorianCalendar calendar = null;

        // The calendar stays null unless mIsShowWeekNumbers is true, and drawDataAndFreeWork uses
        // it only under the same flag.
        if (mIsShowWeekNumbers) {
            calendar = new GregorianCalendar();
            final boolean isWithinCurrentMonth = (selectedPosition == cellNo);
            weekNumber = getWeekOfYear(cellNo, 0, isWithinCurrentMonth, calendar);
        }

        // Portrait draws the today circle before the cells, so the day number is painted over it;
        // landscape only records today's row and column and draws the circle inside drawBoxInLand.
        if (!mIsLand) {
            drawToday(rect, canvas);
        } else {
            calculateTodayPosition();
        }

        mStartDayOfWeek = Utils.getFirstDayOfWeek(getContext());
        mWeekendSet = Utils.getWeekend(getContext());
        int julianDay = mFirstJulianDay;
        // Refreshes the shared number format used by getDayNumStr on each draw.
        com.android.calendar.Utils.reNumberFormatInstance();
        drawDataAndFreeWork(canvas, rect, julianDay, weekNumber, calendar);
        // Portrait draws the pressed-cell circle after all cells, at low alpha, over the text.
        if (!mIsLand) {
            drawHighLightBg(canvas);
        }
    }

    private void drawDataAndFreeWork(Canvas canvas, Rect rect, int julianDay, int weekNumber, GregorianCalendar calendar) {
        int monthIndex = 0;
        for (int row = 0; row < ROW_MONDTH_DATAS; row++) {
            for (int column = 0; column < WEEK_DAYS; column++) {
                // Rest/work flags are computed just before each cell is drawn; drawBox and
                // drawBoxInLand read them through isShouldDrawRecess.
                setWorkAndFreeDay(julianDay, monthIndex);
                if (mIsLand) {
                    drawBoxInLand(canvas, julianDay, row, column, rect);
                } else {
                    drawBox(canvas, julianDay, row, column, rect);
                }
                monthIndex++;
                julianDay++;
            }
            if (mIsShowWeekNumbers) {
                weekNumber++;
                if (weekNumber >= WEEKNUM_MAX) {
                    // A cell's offset from the grid start below 31 is treated as the current month
                    // when the week number is recomputed.
                    final boolean isCurrMonth = ((julianDay - mFirstJulianDay) < MONTH_DAY_SIZE);
                    weekNumber = getWeekOfYear((row + 1), 0, isCurrMonth, calendar);
                }
            }
        }
    }

    /**
     * <p>Get free and work day from holiday Jar and mark it</p>
     */
    private void setWorkAndFreeDay(int julianDay, int monthIndex) {
        boolean dataFlag = false;
        // Finds the first year entry whose base lies in a window around this day: the difference
        // must be above -5 and below 290. Example: with base B, day B-4 and day B+289 match, but
        // B+290 does not; entries with base 0 never match.
        if (isVaildRecessData()) {
            int offsetJulianDay = 0;
            int startDay = 5;
            int endDay = 290;
            for (int i = 0; i < mRecessInfoJulianDay.length; i++) {
                if ((julianDay - mRecessInfoJulianDay[i]) > -startDay && (julianDay - mRecessInfoJulianDay[i]) < endDay) {
                    dataFlag = true;
                    offsetJulianDay = i;
                    break;
                }
            }
            updateFreeAndWorkday(julianDay, monthIndex, offsetJulianDay, dataFlag);
            return;
        }
        // Without parsed lists both flags are cleared, so no label is drawn.
        mIsFreeDays[monthIndex] = false;
        mIsWorkDays[monthIndex] = false;
    }

    private boolean isVaildRecessData() {
        return mRecessInfoJulianDay != null && mWorkDayList != null && mFreeDayList != null;
    }

    private void updateFreeAndWorkday(int julianDay, int monthIndex, int offsetJulianDay, boolean dataFlag) {
        if (monthIndex < 0 || monthIndex >= mIsFreeDays.length) {
            Log.error(TAG, "index is out of mIsFreeDays boundary");
            return;
        }
        boolean freeDayContaintFlag;
        boolean workdayContaintFlag;
        // Example: julianDay B+38 with entry 0 based at B gives offset "38"; the day is free if
        // entry 0's free set holds "38" and a work day if its work set does. Both lists have the
        // same length after parseJson, so checking the free list size covers both.
        boolean vaildIndex = offsetJulianDay >= 0 && offsetJulianDay < mRecessInfoJulianDay.length;
        if (dataFlag && vaildIndex && offsetJulianDay < mFreeDayList.size()) {
            int dayOffset = julianDay - mRecessInfoJulianDay[offsetJulianDay];
            freeDayContaintFlag = mFreeDayList.get(offsetJulianDay) != null && (mFreeDayList.get(offsetJulianDay).contains(Integer.toString(dayOffset)));
            workdayContaintFlag = mWorkDayList.get(offsetJulianDay) != null && (mWorkDayList.get(offsetJulianDay).contains(Integer.toString(dayOffset)));
            mIsFreeDays[monthIndex] = freeDayContaintFlag;
            mIsWorkDays[monthIndex] = workdayContaintFlag;
        } else {
            mIsFreeDays[monthIndex] = false;
            mIsWorkDays[monthIndex] = false;
        }
    }

    private float getRecessY(boolean paramFlag, float firstMiniPadding, float recessY) {
        // Landscape rest/work label line used when lunar text is also shown, 2 pixels below the
        // lunar paint's baseline; otherwise the caller's y is kept.
        float baseline =
        com.android.calendar.Utils.calculateTextBaseline(mLunarPaint, firstMiniPadding, 3)
        + 2.0f;
        return paramFlag ? baseline : recessY;
    }

    /**
     * Whether the current month is consistent with the month of today's calendar
     *
     * @param canvas Canvas
     * @param rect Rect
     */
    private void drawToday(Rect rect, Canvas canvas) {
        if (isSameYearMonth()) {
            mTodayRow = getTodayRow();
            final int column;
            // In right-to-left layouts the circle is drawn at the mirrored visual column while
            // mTodayColumn keeps the logical one. Example: today at logical column 1 is drawn at
            // visual column 5, and isToday still compares against 1.
            if (mIsArFa) {
                column = COLUMN_INDEX_MAX - mCursor.getColumnOf(mToday.getMonthDay());
                mTodayColumn = COLUMN_INDEX_MAX - column;
            } else {
                column = mCursor.getColumnOf(mToday.getMonthDay());
                mTodayColumn = column;
            }
            drawTodayCircleBg(canvas, column, mTodayRow);
        } else {
            mTodayRow = -1;
            mTodayColumn = -1;
        }
    }

    private boolean isSameYearMonth() {
        return mCursor.getYear() == mToday.getYear() && mCursor.getMonth() == mToday.getMonth();
    }

    private int getTodayRow() {
        return mCursor.getRowOf(mToday.getMonthDay());
    }

    private void drawTodayCircleBg(Canvas canvas, int column, int row) {
        // Circle centre is the cell centre shifted by the grid and today offsets. Example: column
        // 2, cell width 100, mCenterOffsetX 4 gives x = 246.
        float x = (column + HALF_RATIO) * (mCellWidth + MONTH_DAY_GAP) - mCenterOffsetX;
        float y = (row + HALF_RATIO) * (mCellHeight + WEEK_GAP) + mTodayBgOffsetY;
        Rect rect = new Rect();
        rect.left = (int) (x - mTodayRadius);
        rect.right = (int) (x + mTodayRadius);
        rect.top = (int) (y - mTodayRadius);
        rect.bottom = (int) (y + mTodayRadius);
        setPaintAndDrawCircle(canvas, rect);
    }

    private void setPaintAndDrawCircle(Canvas canvas, Rect rect) {
        mPointPaint.setColor(mColorAccent);
        mPointPaint.setAlpha(PAINT_ALPHA);
        float centerY = (rect.bottom + rect.top) * HALF_RATIO;
        // On phones getCalculateY moves the centre up so the circle's top meets the cell top.
        float y = getCalculateY(centerY);
        float todayTempRadius = getTodayTempRadius();
        canvas.drawCircle((rect.right + rect.left) * HALF_RATIO, y, todayTempRadius,
                mPointPaint);
    }

    private float getTodayTempRadius() {
        boolean smallWidth = Utils.isWidthSmallMode(mWidthPercent);
        // On a fold screen that is not in full display, a small width mode or a radius wider than
        // half a cell shrinks the circle to half the cell width minus 1dp. Example: cell width 50
        // and radius 30 give 25 minus 1dp.
        boolean isFoldOrSmallWidth = FoldScreenUtil.isFoldScreen() && !FoldScreenUtil.isFullDisplay()
                && (smallWidth || mTodayRadius > mCellWidth / HALF_FLOAT);
        float todayTempRadius = mTodayRadius;
        if (isFoldOrSmallWidth) {
            todayTempRadius =
                mCellWidth / HALF_FLOAT - getResources().getDimension(R.dimen.dimen_1dp);
        }
        return todayTempRadius;
    }

    private float getCalculateY(float y) {
        // ignore center offset and calculate y
        if (mIsPhoneDevices) {
            // Cancels the half-cell and background offsets. Example: cell height 96, offset 5,
            // radius 20 subtracts (int)(48 + 5 - 20) = 33; row 1's centre 149 becomes 116, which
            // is 96 + 20, one radius below the cell top.
            y -= (int) (mCellHeight / HALF_FLOAT + mTodayBgOffsetY - mTodayRadius);
        }
        return y;
    }


    /**
     * @Description Draw the day number marked in the matrix, draw the holiday mark and rest
     */
    private void drawBox(Canvas canvas, int julianDay, int row, int column, Rect rect) {
        final boolean isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
        // When Utils.isShowSupplementDay is true, cells outside the shown month are left blank and
        // get no accessibility item.
        if (!isWithinCurrentMonth && Utils.isShowSupplementDay()) {
            return;
        }

        sestPadRect(row, column, rect, mIsArFa);
        final boolean isToday = isToday(row, column);

        // setNumPaint's setColor also resets the alpha left over from the previous cell, before
        // the weekend and outside-month alphas are applied here.
        setNumPaint(isToday);
        drawTodayBg(canvas, mIsArFa, isToday);

        // Example: with mStartDayOfWeek 2, column 6 gives (2 + 6 - 1) % 7 = 0, so weekday 1 is
        // checked in the weekend set.
        int offsetDay = (mStartDayOfWeek + column - 1) % WEEK_DAYS;
        boolean weekend = mWeekendSet.contains(offsetDay + 1);

        if (!isToday && weekend) {
            mMonthNumPaint.setAlpha(WEEKEND_COLOR_ALPHA);
        }

        // Set after the weekend alpha, so an out-of-month weekend cell ends at 51, not 127.
        if (!isWithinCurrentMonth) {
            mMonthNumPaint.setAlpha(LIGHT_BG_ALPHA);
        }

        mLunarPaint.setAlpha(PAINT_ALPHA);

        drawDayNumAndRecess(canvas, julianDay, row, column, rect);

        float lunarY = getDayNumY(rect);
        drawLunarCalendar(canvas, rect, lunarY, isToday, new int[]{row, column});
    }

    private void drawDayNumAndRecess(Canvas canvas, int julianDay, int row, int column, Rect rect) {
        final String dayNumString = getDayNumStr(row, column);
        final boolean isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
        // Centre x of the cell. It becomes the number's left edge only when a label is drawn,
        // because the paint is then left-aligned.
        float mDayNumBaseline = (rect.right + rect.left) / HALF_FLOAT;
        float numberY = getDayNumY(rect);
        float mRecessBaseline = mDayNumBaseline;
        int index = getIndex(row, column);
        final boolean shouldDrawRecess = isShouldDrawRecess(index);
        if (shouldDrawRecess) {
            mLunarPaint.setTextSize(mRecessTextSize);
            if (isToday(row, column)) {
                // Today's label is opaque white so it shows on the accent circle.
                mLunarPaint.setColor(Color.argb(CLOR_ARGB, CLOR_ARGB, CLOR_ARGB, CLOR_ARGB));
            } else {
                mLunarPaint.setColor(mIsWorkDays[index] ? mWorkColor : mRestColor);
            }
            mMonthNumPaint.setTextAlign(Paint.Align.LEFT);
            float myDayNumStringWidth = mMonthNumPaint.measureText(dayNumString);
            mLunarPaint.setTextAlign(Paint.Align.LEFT);
            // With a label, the left-aligned number starts where a centred one would, and the
            // label starts 2 pixels left of the number's right edge. Example: cell 0 to 100 and
            // number width 20 give number x 40 and label x 58.
            mRecessBaseline = rect.left + (mCellWidth - myDayNumStringWidth) / HALF_FLOAT;
            float recessBaseline = (rect.left + rect.right + myDayNumStringWidth) / HALF_FLOAT - 2.0f;
            setRecessPaintAlpha(isWithinCurrentMonth);
            float mRecessY = getRecessY(rect, getRecessY(numberY));
            canvas.drawText(mIsWorkDays[index] ? mWorkStr : mRestStr, recessBaseline, mRecessY, mLunarPaint);
        }
        // Drawn before the number so the number paints over the dot; the accessibility item is
        // added before the text as well.
        drawEvents(julianDay, canvas, rect, row, column);
        // The medium typeface is set only for the number and then restored, because the same paint
        // measures the underline width later.
        mMonthNumPaint.setTypeface(Utils.getMediumTypeface());
        float dayNumberY = getDayNumY(rect, numberY);
        drawAccessibilityArea(row, column, rect);
        canvas.drawText(dayNumString, mRecessBaseline, dayNumberY, mMonthNumPaint);
        mMonthNumPaint.setTypeface(Utils.getRegularTypeface());
    }

    private void setRecessPaintAlpha(boolean isWithinCurrentMonth) {
        if (!isWithinCurrentMonth) {
            if (HSVUtils.isBlackThemes(mContext)) {
                // Outside the shown month the label alpha is 76 on black themes and 51 otherwise.
                mLunarPaint.setAlpha(LIGHT_BG_ALPHA + LIGHT_BG_ALPHA / 2);
            } else {
                mLunarPaint.setAlpha(LIGHT_BG_ALPHA);
            }
        } else {
            mLunarPaint.setAlpha(PAINT_ALPHA);
        }
    }

    private float getRecessY(Rect rect, float recessY) {
        // ignore center offset and calculate recess y
        if (mIsPhoneDevices) {
            // Phones in mode 1 get the same shift as the today circle. Other modes place the
            // label's top 7dp below the cell top, using the height of the work-day text.
            if (mCurrentWidgetMode == 1) {
                recessY = recessY - (int) (mCellHeight / HALF_FLOAT + mTodayBgOffsetY
                        - mTodayRadius);
            } else {
                Rect workBounds = new Rect();
                String tempstr = getResources().getString(R.string.workday);
                mLunarPaint.getTextBounds(tempstr, 0, tempstr.length(), workBounds);
                float lunarTopOffset = Math.abs(workBounds.top);
                recessY = rect.top + lunarTopOffset + getResources()
                        .getDimension(R.dimen.dimen_7dp);
            }
        }
        return recessY;
    }

    private float getDayNumY(Rect rect, float dayNumY) {
        // ignore center offset and calculate day num y
        if (mIsPhoneDevices) {
            if (mCurrentWidgetMode == 1) {
                dayNumY = dayNumY - (int) (mCellHeight / HALF_FLOAT + mTodayBgOffsetY
                        - mTodayRadius);
            } else {
                Rect weekBounds = new Rect();
                // Measures the glyph "0" so that, outside mode 1 on phones, the number's top also
                // sits 7dp below the cell top, level with the label.
                String tempstr = String.valueOf(SELECTION_HIDDEN);
                mMonthNumPaint.getTextBounds(tempstr, 0, tempstr.length(), weekBounds);
                float weekTopOffset = Math.abs(weekBounds.top);
                dayNumY = rect.top + weekTopOffset + getResources().getDimension(R.dimen.dimen_7dp);
            }
        }
        return dayNumY;
    }

    private float getDayNumY(float centerY) {
        return com.android.calendar.Utils.calculateTextBaseline(mMonthNumPaint, centerY, 2)
                + mDayNumOffsetY;
    }

    private float getDayNumY(Rect rect) {
        float centerY = (rect.bottom + rect.top) / HALF_FLOAT;
        return getDayNumY(centerY);
    }

    private float getRecessY(float centerY) {
        return com.android.calendar.Utils.calculateTextBaseline(mLunarPaint, centerY, 3)
                + mRecessMarginTopOffset
                - mRecessTextSize / HALF_FLOAT + 2.0f;
    }

    private String getDayNumStr(int row, int column) {
        return com.android.calendar.Utils.formatNumberWithLocale(mCursor.getDayAt(row, column));
    }

    private boolean isToday(int row, int column) {
        return column == mTodayColumn && row == mTodayRow;
    }

    /**
     * draw LunarCalendar
     */
    private void drawLunarCalendar(Canvas canvas, Rect rect, float textBaseline, boolean isToday,
            int[] position) {
        // The position must hold a row and a column.
        if (position.length < HALF_INT) {
            return;
        }
        //In the case of display date or festival
        if (mIsDisplayLocalCalendar || mIsDisplayLocalHoliday) {
            mLunarPaint.setTextSize(mLunarTextSize);
            mLunarPaint.setTextAlign(Paint.Align.CENTER);
            // Fetching the string also marks the cell as a holiday when a provider festival is
            // found, so setLunarPaint must come after this call to pick the accent colour.
            String tempStr =
                HwUtils.getDayNumberFestivalString(getDisplayLocalString(position[0], position[1]),
                        mLunarTextSize);
            if (!TextUtils.isEmpty(tempStr)) {
                setLunarPaint(position[0], position[1]);
                float mLunarBaseline = (rect.right + rect.left) / HALF_FLOAT;
                float baseline =
                        com.android.calendar.Utils.calculateTextBaseline(mLunarPaint, textBaseline,
                                3) + mLunarTextSize + mLunarMinOffsetY;
                float mLunarY = getLunarY(rect, baseline);
                canvas.drawText(tempStr, mLunarBaseline, mLunarY, mLunarPaint);
                tempStr =
                        HwUtils.getDayNumberFestivalString(
                                getDisplayLocalString(position[0], position[1]), mLunarTextSize);
                // The underline appears only under a non-empty lunar string for a cell that starts
                // a lunar month, when local calendar text is shown and the display id has not
                // switched to local calendar mode.
                if (isFirstLunarDay(position[0] * WEEK_DAYS + position[1])
                        && !TextUtils.isEmpty(tempStr) && !mIsShowLocalCalendar
                        && mIsDisplayLocalCalendar) {
                    drawLunarFirstDayLine(canvas,
                                mCursor.isWithinCurrentMonth(position[0], position[1]), isToday,
                                rect, mLunarY);
                }
            }
        }
    }

    /**
     * Judging whether it is the first day of the month through the interface of the calendar
     * component
     */
    private boolean isFirstLunarDay(int position) {
        CustTime time = getLunarDay(position);
        // The cell's date comes from its Julian day; month + 1 matches the numbering that
        // updateChinaDayMetrix passes to setLunarDate.
        mLunarCalendar.setLunarDate(time.getYear(), time.getMonth() + 1, time.getMonthDay());
        return mLunarCalendar.isFirstDayOfMonth();
    }

    private CustTime getLunarDay(int position) {
        CustTime time = new CustTime(com.android.calendar.Utils.getTimeZone(mContext, null));
        time.setJulianDay(mFirstJulianDay + position);
        time.normalize(true);
        return time;
    }

    private void drawLunarFirstDayLine(Canvas canvas, boolean isWithinCurrentMonth, boolean isToday,
                                       Rect rect, float lunarY) {
        // drawLine with alpha
        mLunarFirstDayPaint.reset();
        drawLunarLineWidth();
        Rect mOval = new Rect();
        float dayNumY = getDayNumY(rect);
        float mCircleCenterY = dayNumY + mTodayRadius - mEventPointOffsetY;
        int circleDiameter = 2 * mEventPointRadius;
        mOval.left = (int) ((rect.left + rect.right) * HALF_RATIO - mEventPointRadius);
        mOval.right = mOval.left + circleDiameter;
        mOval.bottom = (int) mCircleCenterY;
        mOval.top = mOval.bottom - circleDiameter;

        float circleBottomY = (mOval.bottom + mOval.top) * HALF_RATIO;
        // adjust lunar bottom y, ignore small today radius
        circleBottomY =
        getPointCircleY(rect, circleBottomY);
        if (isToday) {
            mLunarFirstDayPaint.setColor(mWhiteColor);
        } else {
            mLunarFirstDayPaint.setColor(mColorAccent);
        }
        if (HSVUtils.isBlackThemes(mContext)) {
            if (!isWithinCurrentMonth) {
                // Out-of-month underlines use alpha 63 on black themes and 38 otherwise.
                mLunarFirstDayPaint.setAlpha(PAINT_ALPHA / 4);
            }
        } else {
            if (!isWithinCurrentMonth) {
                mLunarFirstDayPaint.setAlpha(LIGHT_BG_ALPHA * 3 / 4);
            }
        }
        // The line sits halfway between the lunar baseline and the event dot's y, moved up half a
        // pixel and rounded on devices other than phones. It is as wide as "00" in the number
        // paint and centred in the cell.
        float c = (lunarY + circleBottomY) / HALF_FLOAT - 0.5f;
        float baseY = mIsPhoneDevices ? c : Math.round(c);
        float lineBaseline = mMonthNumPaint.measureText(WIDGET_LUNAR_NUMBER_MEASURE_TEXT);
        float lineStartX = rect.left + (mCellWidth - lineBaseline) / HALF_FLOAT;
        canvas.drawLine(lineStartX, baseY, lineStartX + lineBaseline, baseY, mLunarFirstDayPaint);
    }

    private void drawLunarLineWidth() {
        if (mCurrentWidgetMode == 1) {
            mLunarFirstDayPaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_0_5dp));
        } else {
            mLunarFirstDayPaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_1dp));
        }
    }

    private float getPointCircleY(Rect rect, float circleBottomY) {
        // ignore center offset and calculate lunar bottom y
        if (mIsPhoneDevices) {
            if (mCurrentWidgetMode == 1) {
                // Phones in mode 1 put the dot just inside the bottom of the today circle: the
                // cell top plus the diameter, minus 2dp and the dot radius. Other phone modes use
                // a fixed 40dp below the cell top.
                circleBottomY =
                    rect.top + 2.0f * mTodayRadius - mSmallPointMarginBottom
                    - mEventPointRadius;
            } else {
                circleBottomY = rect.top + getResources().getDimension(R.dimen.dimen_40dp);
            }
        }
        return circleBottomY;
    }

    private float getLunarY(Rect rect, float mLunarY) {
        // ignore center offset and calculate lunar y
        if (mIsPhoneDevices) {
            if (mCurrentWidgetMode == 1) {
                // Mode 1 on phones uses the same shift as the circle; other phone modes use 34dp
                // below the cell top. Fold screens add 1dp in full display and take away 1dp
                // otherwise.
                mLunarY = mLunarY - (int) (mCellHeight / HALF_FLOAT + mTodayBgOffsetY - mTodayRadius);
            } else {
                mLunarY = rect.top + getResources().getDimension(R.dimen.dimen_34dp);
            }
        }
        if (FoldScreenUtil.isFoldScreen()) {
            if (FoldScreenUtil.isFullDisplay()) {
                mLunarY += getResources().getDimension(R.dimen.dimen_1dp);
            } else {
                mLunarY -= getResources().getDimension(R.dimen.dimen_1dp);
            }
        }
        return mLunarY;
    }

    private void setLunarPaint(int row, int column) {
        if (isToday(row, column)) {
            mLunarPaint.setColor(Color.argb(CLOR_ARGB, CLOR_ARGB, CLOR_ARGB, CLOR_ARGB));
        } else {
            // Holiday text uses the accent colour and other text the secondary colour; setColor
            // also resets the alpha to the colour's own.
            boolean isHoliday = mIsHolidays[row * WEEK_DAYS + column];
            if (isHoliday) {
                mLunarPaint.setColor(mColorAccent);
            } else {
                mLunarPaint.setColor(mTextColorSecondary);
            }
            int offsetDay = (mStartDayOfWeek + column - 1) % WEEK_DAYS;
            boolean weekend = mWeekendSet.contains(offsetDay + 1);
            if (weekend) {
                mLunarPaint.setAlpha(WEEKEND_COLOR_ALPHA);
            }
            final boolean isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
            // Inside the month the final alpha is 255 for holidays and 153 otherwise; outside it
            // is 76 on black themes and 51 otherwise. These calls run after the weekend alpha.
            if (HSVUtils.isBlackThemes(mContext)) {
                if (isWithinCurrentMonth) {
                    setAlphaOfCurrentMonth(isHoliday);
                } else {
                    mLunarPaint.setAlpha(LIGHT_BG_ALPHA + LIGHT_BG_ALPHA / HALF_INT);
                }
            } else {
                if (isWithinCurrentMonth) {
                    setAlphaOfCurrentMonth(isHoliday);
                } else {
                    mLunarPaint.setAlpha(LIGHT_BG_ALPHA);
                }
            }
        }
    }

    private void setAlphaOfCurrentMonth(boolean isHoliday) {
        if (mLunarPaint == null) {
            return;
        }
        if (isHoliday) {
            mLunarPaint.setAlpha(PAINT_ALPHA);
        } else {
            mLunarPaint.setAlpha(LIGHT_BG_ALPHA * 3);
        }
    }

    /**
     * Gets the festival of a cell position
     *
     * @param position int
     * @return String
     */
    private String getDayFestival(int position) {
        String dayFestival = "";
        // An index past the provider list, or a missing list, gives an empty string, so the caller
        // falls back to the lunar string.
        if (mFestivals != null && mFestivals.size() > position) {
            dayFestival = mFestivals.get(position);
        }
        return dayFestival;
    }

    private String getDisplayLocalString(int row, int column) {
        String dayFestival;
        int index = row * WEEK_DAYS + column;
        // With both switches on, a festival wins and marks the cell as a holiday, and otherwise
        // the lunar string is used; holiday only shows a festival or the qingming string alone;
        // calendar only shows the lunar string. The result then passes through
        // HwUtils.getWidgetQingMingString with both switches.
        if (mIsDisplayLocalCalendar && mIsDisplayLocalHoliday) {
            dayFestival = getDayFestival(index);
            if (TextUtils.isEmpty(dayFestival)) {
                dayFestival = getChinaDayFromMatrix(mChineseCalendarLunars, row, column);
            } else {
                setIsHolidays(index);
            }
        } else if (mIsDisplayLocalHoliday) {
            dayFestival = getDayFestival(index);
            if (TextUtils.isEmpty(dayFestival)) {
                dayFestival = getOnlyQingMingFestival(row, column);
            } else {
                setIsHolidays(index);
            }
        } else {
            dayFestival = getChinaDayFromMatrix(mChineseCalendarLunars, row, column);
        }
        return HwUtils.getWidgetQingMingString(getContext(), dayFestival, mIsDisplayLocalHoliday,
                mIsDisplayLocalCalendar);
    }

    private void setIsHolidays(int index) {
        if (index < 0 || index >= WIDGET_MONTH_DATA_SIZE) {
            return;
        }
        // Holiday marks added here persist until updateChinaDayMetrix rewrites the flags for a new
        // month.
        mIsHolidays[index] = true;
    }

    private String getOnlyQingMingFestival(int row, int column) {
        String onlyQingMingString = getChinaDayFromMatrix(mChineseCalendarLunars, row, column);
        // Compares with the qingming string resource and returns an empty string for any other
        // lunar text.
        return getContext().getString(R.string.qingming).equals(onlyQingMingString)
                ? onlyQingMingString
                : "";
    }

    private void drawTodayBg(Canvas canvas, boolean isArFa, boolean isToday) {
        // drawTodayCircleBg takes a visual column, so the logical today column is mirrored again
        // in right-to-left layouts.
        int realCol = isArFa ? (COLUMN_INDEX_MAX - mTodayColumn) : mTodayColumn;
        // The circle is drawn again with white number text only while the CalendarSwitchView
        // reports a tap; otherwise drawToday's circle from earlier in doDraw stays.
        if (isToday && isPressedSwitchView()) {
            mMonthNumPaint.setColor(mWhiteColor);
            drawTodayCircleBg(canvas, realCol, mTodayRow);
        }
    }

    private void setNumPaint(boolean isToday) {
        mMonthNumPaint.setTextSize(mDateTextSize);
        mMonthNumPaint.setTextAlign(Paint.Align.CENTER);
        mMonthNumPaint.setColor(isToday ? Color
                .argb(CLOR_ARGB, CLOR_ARGB, CLOR_ARGB, CLOR_ARGB) : mDayNumColor);
    }

    private void sestPadRect(int row, int column, Rect rect, boolean isArFa) {
        // Example: in right-to-left layouts logical column 0 maps to visual column 6, so x = 6 *
        // cellWidth - mCenterOffsetX.
        int realCol = isArFa ? (COLUMN_INDEX_MAX - column) : column;
        float x = realCol * (mCellWidth + MONTH_DAY_GAP) - mCenterOffsetX;
        float y = row * (mCellHeight + WEEK_GAP);
        rect.left = (int) x;
        rect.top = (int) y;
        rect.right = (int) (x + mCellWidth);
        rect.bottom = (int) (y + mCellHeight);
    }

    private boolean isPressed(int row, int column, boolean isArFa) {
        boolean isRow = isPressedSwitchView() && mHighLightRow == row;
        // In right-to-left layouts the stored pressed column is compared with the mirrored column.
        return isRow
            && (mHightLightCol == column && !isArFa || mHightLightCol
        == (COLUMN_INDEX_MAX - column) && isArFa);
    }

    /**
     * @Description Draw the day number marked in the matrix in the landscape
     */
    private void drawBoxInLand(Canvas canvas, int julianDay, int row, int column, Rect rect) {
        final boolean isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
        if (!isWithinCurrentMonth && Utils.isShowSupplementDay()) {
            return;
        }
        initRectLand(row, column, rect, mIsArFa);
        boolean isToday = isToday(row, column);
        boolean isPressdeBg = isPressedInLand(row, column, mIsArFa);
        mMonthNumPaint.setTextSize(mDateTextSize);

        // Landscape puts the number left of centre by half the circle radius, and the label and
        // lunar text start one radius minus mMoveDistance to its right. Example: cell 0 to 100,
        // radius 20, move 7 give number x 40 and text x 53, plus 2 outside mode 1 when the cell is
        // neither today nor pressed.
        final float todayRadius = getRadius();
        float mNumberBaseLine = (rect.right + rect.left) / HALF_FLOAT - todayRadius / HALF_FLOAT;
        float mNumberCenterY = (rect.bottom + rect.top) / HALF_FLOAT;
        float mRecessLunarBaseLine =
                updateRecessLunarX(isToday, isPressdeBg, mNumberBaseLine + todayRadius
                        - mMoveDistance);
        // blue point start draw
        float mbluePointBaseLine = getBluePointX(isToday, isPressdeBg, todayRadius, mNumberBaseLine, getDayNumStr(row, column));
        // Order of drawing: circle, dot, number, label and lunar text, so the text lies on top of
        // the circles.
        drawToday(canvas, isToday, isPressdeBg, mNumberBaseLine, mNumberCenterY);
        drawEventPointInLand(canvas, mbluePointBaseLine, mNumberCenterY + 5.0f, julianDay, isWithinCurrentMonth);
        // draw monthnum text
        float mNumberTextY =
                com.android.calendar.Utils.calculateTextBaseline(mMonthNumPaint, mNumberCenterY,
                        2) + OFFSET_MONTH_DAY_TEXT;
        drawAccessibilityArea(row, column, rect);
        drawMonthDayNumTextInLand(canvas, row, column, mNumberBaseLine, mNumberTextY);

        boolean shouldDrawLunarCalendar = mIsDisplayLocalCalendar || mIsDisplayLocalHoliday;
        float mRecessOrLunarY =
                com.android.calendar.Utils.calculateTextBaseline(mLunarPaint, mNumberCenterY,
                        2) + OFFSET_MONTH_DAY_TEXT;
        // With lunar text shown, the label moves to the lunar paint's baseline line, and
        // getLunarCalendarY then moves the lunar text to another line so the two do not overlap.
        float mRecessY = getRecessY(shouldDrawLunarCalendar, mNumberCenterY, mRecessOrLunarY);

        final boolean shouldDrawResst = isShouldDrawRecess(row, column);
        if (shouldDrawResst) {
            drawRecessTextInLand(canvas, mRecessLunarBaseLine, mRecessY, row, column);//draw rest or work mark
        }
        float mLunarY = getLunarCalendarY(shouldDrawResst, mNumberCenterY, mRecessOrLunarY);

        if (shouldDrawLunarCalendar) {
            drawLunarCalendarTextInLand(canvas, mRecessLunarBaseLine, mLunarY, row, column);
        }
    }

    private void drawAccessibilityArea(int row, int column, Rect rect) {
        // Items are added only when touch exploration was on at construction; onLayout clears
        // them, and each draw adds them again.
        if (mIsAccessEnabled) {
            final int index = getIndex(row, column);
            String talkedText = getTalkedDateText(row, column, index);//draw mTouchHelper
            if (mTouchHelper != null) {
                mTouchHelper.addItem(talkedText, rect.left, rect.top, (int) (rect.left + mCellWidth), (int) (rect.top + mCellHeight));
            }
        }
    }

    private boolean isShouldDrawRecess(int index) {
        // A label is drawn only for an index inside the grid, on the Chinese mainland, when the
        // switch is on and the cell has a rest or work flag.
        return index >= 0 && index < WIDGET_MONTH_DATA_SIZE && mIsChineseMainland
                && (mIsFreeDays[index] || mIsWorkDays[index]) && mIsShowRecess;
    }

    private boolean isShouldDrawRecess(int row, int column) {
        return isShouldDrawRecess(getIndex(row, column));
    }

    private float getBluePointX(boolean isToday, boolean isPressdeBg, float todayRadius, float numberBaseLine, String dayNumString) {
        float mNumberWidth = mMonthNumPaint.measureText(dayNumString);
        float mSideInterval =
            getResources().getDimension(R.dimen.widget_event_point_left_margin);
        float textSize;
        // A circled cell puts the dot left of the circle, and a plain cell puts it left of the
        // text. Example: x 100, text width 20, margin 4, dot radius 3 give 100 - 10 - 7 = 83.
        if (isToday || isPressdeBg) {
            textSize = mSideInterval + mEventPointRadius + todayRadius;
            return numberBaseLine - textSize;
        } else {
            textSize = mSideInterval + mEventPointRadius;
            return numberBaseLine - mNumberWidth / HALF_FLOAT - textSize;
        }
    }

    private float getLunarCalendarY(boolean shouldDrawResst, float mNumberCenterY, float mRecessOrLunarY) {
        float mLunarBaseY =
            com.android.calendar.Utils.calculateTextBaseline(mLunarPaint, mNumberCenterY,
                    1) + OFFSET_MONTH_DAY_TEXT;
        return shouldDrawResst ? mLunarBaseY : mRecessOrLunarY;
    }

    private float updateRecessLunarX(boolean isToday, boolean isPressdeBg, float mRecessLunarBaseLine) {
        // Outside mode 1, plain cells move their text 2 pixels right; today and pressed cells do
        // not.
        return mCurrentWidgetMode != 1
            ? mRecessLunarBaseLine + ((isToday || isPressdeBg) ? 0.0f : 2.0f) : mRecessLunarBaseLine;
    }

    private float getRadius() {
        return mTodayRadius;
    }

    private void drawToday(Canvas canvas, boolean isToday, boolean isPressdeBg, float mNumberBaseLine, float mNumberCenterY) {
        float radius = getRadius();
        float centerY = mNumberCenterY + OFFSET_MONTH_DAY_TEXT;
        if (isToday) {
            drawTodayInLand(canvas, mNumberBaseLine, centerY, radius);
        }
        // The pressed circle is skipped for today, which already has its own circle.
        if (isPressdeBg && !isToday) {
            drawHighLightBgInLand(canvas, mNumberBaseLine, centerY, radius);
        }
    }

    private boolean isPressedInLand(int row, int column, boolean isArFa) {
        boolean isColumn = mHightLightCol == (COLUMN_INDEX_MAX - column) && isArFa;
        boolean isStandCol = mHightLightCol == column && !isArFa;
        return isPressedSwitchView()
        &&
        mHighLightRow == row && (isStandCol || isColumn);
    }

    private void initRectLand(int row, int column, Rect rect, boolean isArFa) {
        int realCol = isArFa ? (COLUMN_INDEX_MAX - column) : column;
        float x = (realCol * (mCellWidth + MONTH_DAY_GAP) + mCenterOffsetX);
        float y = row * (mCellHeight + WEEK_GAP);
        rect.left = (int) x;
        rect.top = (int) y;
        rect.right = (int) (x + mCellWidth);
        rect.bottom = (int) (y + mCellHeight);
    }

    private void calculateTodayPosition() {
        /**
         * Whether the current month is consistent with the month of today's calendar
         */

        boolean isSameMonth = isSameYearMonth();
        if (isSameMonth) {
            mTodayRow = getTodayRow();
            if (mIsArFa) {
                mTodayColumn =
                    COLUMN_INDEX_MAX - (COLUMN_INDEX_MAX - mCursor.getColumnOf(mToday.getMonthDay()));
            } else {
                mTodayColumn = mCursor.getColumnOf(mToday.getMonthDay());
            }
        } else {
            mTodayRow = -1;
            mTodayColumn = -1;
        }
    }

    private void drawTodayInLand(Canvas canvas, float x, float y, float radius) {
        Rect mOval = new Rect();
        float left = x - radius;
        float top = y - radius;
        mOval.left = (int) left;
        mOval.top = (int) top;
        mOval.right = (int) (left + radius + radius);
        mOval.bottom = (int) (top + radius + radius);
        setPaintAndDrawCircle(canvas, mOval);
    }

    private void drawHighLightBgInLand(Canvas canvas, float x, float y, float radius) {
        // Column 6 is the mirror base used by the month and today checks in right-to-left layouts.
        final int selectCol = COLUMN_INDEX_MAX;
        if (mIsDownFlag && getVisibility() == View.VISIBLE) {
            final boolean isWithinCurrentMounth = isWithinCurrentMonth(selectCol);
            final boolean isDayToday = isDayToday(selectCol);
            if (!isWithinCurrentMounth && Utils.isShowSupplementDay()) {
                return;
            }
            if (isDayToday) {
                return;
            }
            Rect mOval = new Rect();
            float left = x - radius;
            float top = y - radius;
            mOval.left = (int) left;
            mOval.top = (int) top;
            mOval.right = (int) (left + radius + radius);
            mOval.bottom = (int) (top + radius + radius);
            mPointPaint.setColor(mColorAccent);
            // Pressed circles use alpha 51. Clearing the flag after one circle means later pressed
            // checks in the same draw find no press.
            mPointPaint.setAlpha(PAINT_ALPHA / 5);
            float centerY = (mOval.bottom + mOval.top) * HALF_RATIO;
            float calculateY = getCalculateY(centerY);

            canvas.drawCircle((mOval.right + mOval.left) * HALF_RATIO,
                    calculateY, mTodayRadius, mPointPaint);
            mIsDownFlag = false;
        }
    }

    private void drawEventPointInLand(Canvas canvas, float bluePointX, float baseLine, int julianDay, boolean isWithinCurrentMonth) {

        // The Julian day minus the grid start gives the cell index 0 to 41, which selects both the
        // event bit and the provider count.
        int index = julianDay - mFirstJulianDay;
        int size = 0;
        if (mHolidaysSize != null && index < mHolidaysSize.size()) {
            size = mHolidaysSize.get(index);
        }
        if (!mIsEventInfo[index] && (size < MIN_SIZE_FOR_SHOW_POINT)) {
            return;
        }
        if (mEventPointDrawable == null) {
            return;
        }
        Rect mOval = new Rect();
        mOval.top = (int) (baseLine - mEventPointRadius);
        mOval.bottom = mOval.top + 2 * mEventPointRadius;
        mOval.left = (int) (bluePointX - mEventPointRadius);
        mOval.right = mOval.left + 2 * mEventPointRadius;
        mPointPaint.setColor(mColorAccent);
        // The dot is a filled circle in the accent colour; the drawable is checked only for being
        // present. Alphas are 127 or 63 on black themes and 76 or 38 otherwise, inside or outside
        // the month.
        if (HSVUtils.isBlackThemes(mContext)) {
            if (isWithinCurrentMonth) {
                mPointPaint.setAlpha(PAINT_ALPHA / 2);
            } else {
                mPointPaint.setAlpha(PAINT_ALPHA / 4);
            }
        } else {
            if (isWithinCurrentMonth) {
                mPointPaint.setAlpha(LIGHT_BG_ALPHA + LIGHT_BG_ALPHA / HALF_INT);
            } else {
                mPointPaint.setAlpha(LIGHT_BG_ALPHA * 3 / 4);
            }
        }
        canvas.drawCircle((mOval.right + mOval.left) * HALF_RATIO,
                (mOval.bottom + mOval.top) * HALF_RATIO, mEventPointRadius, mPointPaint);
    }

    /**
     * @param canvas : Canvas
     * @param row : int
     * @param column : int
     * @param dayNumBaseLine : float
     * @param dayNumBaseCenterY : float
     *
     */
    private void drawMonthDayNumTextInLand(Canvas canvas, int row, int column, float dayNumBaseLine,
            float dayNumBaseCenterY) {
        final boolean withinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
        int offsetDay = (mStartDayOfWeek + column - 1) % WEEK_DAYS;
        boolean weekend = mWeekendSet.contains(offsetDay + 1);
        mMonthNumPaint.setTextSize(mDateTextSize);
        // Today is opaque white; other cells go from the day colour to weekend alpha 127, then
        // out-of-month alpha 51, which takes precedence.
        if (isToday(row, column)) {//if the cell is today
            mMonthNumPaint.setColor(Color.argb(CLOR_ARGB, CLOR_ARGB, CLOR_ARGB, CLOR_ARGB));
        } else {
            mMonthNumPaint.setColor(mDayNumColor);
            if (weekend) {
                mMonthNumPaint.setAlpha(WEEKEND_COLOR_ALPHA);
            }
            if (!withinCurrentMonth) {
                mMonthNumPaint.setAlpha(LIGHT_BG_ALPHA);
            }
        }
        mMonthNumPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getDayNumStr(row, column), dayNumBaseLine, dayNumBaseCenterY, mMonthNumPaint);
    }

    private void drawRecessTextInLand(Canvas canvas, float mRecessLunarBaseLine,
            float mRecessLunarBaseCenterY, int row, int column) {
        int index = getIndex(row, column);
        String mRecessStr = "";
        if (isShouldDrawRecess(index)) {
            mRecessStr = mIsWorkDays[index] ? mWorkStr : mRestStr;
        }
        if (TextUtils.isEmpty(mRecessStr)) {
            return;
        }
        mLunarPaint.setTextSize(mRecessTextSize);
        mLunarPaint.setTextAlign(Paint.Align.LEFT);
        // The colour follows whether the work-day string was chosen, matching the portrait choice
        // from mIsWorkDays.
        mLunarPaint.setColor(mWorkStr.equals(mRecessStr) ? mWorkColor : mRestColor);
        final boolean isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
        setRecessPaintAlpha(isWithinCurrentMonth);
        boolean isPressdeBg = isPressedInLand(row, column, mIsArFa);
        // Today and pressed cells move the label right by twice the margin so it clears the
        // circle.
        if (isToday(row, column)) {
            mRecessLunarBaseLine = mRecessLunarBaseLine + mLandRecessLunarMarginLeft * HALF_FLOAT;
        } else if (isPressdeBg) {
            mRecessLunarBaseLine = mRecessLunarBaseLine + mLandRecessLunarMarginLeft * HALF_FLOAT;
        }
        canvas.drawText(mRecessStr, mRecessLunarBaseLine,
                mRecessLunarBaseCenterY, mLunarPaint);
    }

    /**
     * @param canvas : Canvas
     * @param mLunarBaseLine : float
     * @param mLunarBaseCenterY : float
     * @param row : int
     * @param column : int
     */
    private void drawLunarCalendarTextInLand(Canvas canvas, float mLunarBaseLine,
        float mLunarBaseCenterY, int row, int column) {
        String tempStr = getDisplayLocalString(row, column);
        tempStr = HwUtils.getDayNumberFestivalString(tempStr, mLunarTextSize);
        if (TextUtils.isEmpty(tempStr)) {
            return;
        }
        boolean isWithinCurrentMonth;
        mLunarPaint.setTextSize(mLunarTextSize);
        // Only holiday text gets special alphas; other text takes mLunarNumColor's own alpha
        // through setColor.
        if (mIsHolidays[row * WEEK_DAYS + column]) {
            mLunarPaint.setColor(mColorAccent);
            isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
            if (HSVUtils.isBlackThemes(mContext)) {
                if (isWithinCurrentMonth) {
                    mLunarPaint.setAlpha(PAINT_ALPHA);
                } else {
                    mLunarPaint.setAlpha(LIGHT_BG_ALPHA + LIGHT_BG_ALPHA / HALF_INT);
                }
            } else {
                if (isWithinCurrentMonth) {
                    mLunarPaint.setAlpha(PAINT_ALPHA);
                } else {
                    mLunarPaint.setAlpha(LIGHT_BG_ALPHA);
                }
            }
        } else {
            mLunarPaint.setColor(mLunarNumColor);
        }

        mLunarPaint.setTextAlign(Paint.Align.LEFT);
        if (isToday(row, column)) {
            mLunarBaseLine = mLunarBaseLine + mLandRecessLunarMarginLeft * HALF_FLOAT;
        } else if (isPressedInLand(row, column, mIsArFa)) {
            mLunarBaseLine = mLunarBaseLine + mLandRecessLunarMarginLeft * HALF_FLOAT;
        }
        canvas.drawText(tempStr, mLunarBaseLine, mLunarBaseCenterY, mLunarPaint);
        if (isFirstLunarDay(row * WEEK_DAYS + column)
                && !TextUtils.equals(tempStr, "")
                && !mIsShowLocalCalendar
                && mIsDisplayLocalCalendar) {
            isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
            drawLunarFirstDayLinePadLand(canvas, mLunarBaseCenterY, mLunarBaseLine,
                    isWithinCurrentMonth);
        }
    }

    private void drawLunarFirstDayLinePadLand(Canvas canvas, float mLunarBaseCenterY,
            float mLunarBaseLine, boolean isWithinCurrentMonth) {
        // drawLine with alpha
        mLunarFirstDayPaint.reset();
        // linewidth-land
        mLunarFirstDayPaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_1dp));
        // The underline runs from the text start to the width of the lunar calendar string
        // resource, 2dp below the baseline and rounded to a whole pixel.
        float mLunarLastBaseCeter = mLunarBaseLine + mLunarPaint
                .measureText(getResources().getString(R.string.lunarcalendar));
        mLunarFirstDayPaint.setColor(mColorAccent);
        if (HSVUtils.isBlackThemes(mContext)) {
            if (!isWithinCurrentMonth) {
                mLunarFirstDayPaint.setAlpha(PAINT_ALPHA / 4);
            }
        } else {
            if (!isWithinCurrentMonth) {
                mLunarFirstDayPaint.setAlpha(LIGHT_BG_ALPHA * 3 / 4);
            }
        }
        float mLunarReserve = getResources().getDimension(R.dimen.dimen_2dp);
        mLunarBaseCenterY = Math.round(mLunarBaseCenterY + mLunarReserve);
        canvas.drawLine(mLunarBaseLine, mLunarBaseCenterY, mLunarLastBaseCeter, mLunarBaseCenterY,
                mLunarFirstDayPaint);
    }

    /**
     * Get week number According to day  Used to display week, widget does not show it
     *
     * @param row Row index in the month calendar matrix
     * @param column Column index in the month calendar matrix
     * @param isCurrMonth Whether it is current month
     * @param calendar Instance
     * @return Week number
     */
    private int getWeekOfYear(int row, int column, boolean isCurrMonth,
            GregorianCalendar calendar) {
        int month = 0;
        int year = 0;
        calendar.set(Calendar.DAY_OF_MONTH, mCursor.getDayAt(row, column));
        if (isCurrMonth) {
            calendar.set(Calendar.MONTH, mCursor.getMonth());
            calendar.set(Calendar.YEAR, mCursor.getYear());
        } else {
            month = mCursor.getMonth();
            year = mCursor.getYear();
            // Example: in January (month 0) an out-of-month cell in row 0 uses month 11 of the
            // previous year, and in December a late-row cell uses month 0 of the next year.
            if (row < UN_CUREENT_MONTH_ROW_MAX) {
                if (month == 0) {
                    month = MONTH_SIZES;
                    year--;
                } else {
                    month--;
                }
            } else {
                if (month == MONTH_SIZES) {
                    month = 0;
                    year++;
                } else {
                    month++;
                }
            }
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
        }
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * <p>
     *   Sets the shown time and loads the holidays for it.
     * </p>
     * @param timeInMillis : The selected milliseconds since the epoch
     */
    public void setTimeAndLoadHoliday(long timeInMillis) {
        // Same as setMonthTime except that the holiday provider is queried, which replaces
        // mFestivals and mHolidaysSize.
        CustTime mTime = new CustTime();
        mTime.set(timeInMillis);
        mTime.normalize(true);
        mEventBitInfo = -1L;
        setSelectedTime(mTime, true);
    }

    public void setMonthTime(long timeInMillis) {
        CustTime mTime = new CustTime();
        mTime.set(timeInMillis);
        mTime.normalize(true);
        // Clearing the mask lets the next addCalendarEvent(long, long) for this month apply even
        // if it repeats the previous month's bits.
        mEventBitInfo = -1L;
        setSelectedTime(mTime, false);
    }

    /**
     * <p>
     * Sets the selected day of the month.
     * </p>
     * @param theTime: The selected time
     * @param notifyLoadByCaller: whether to load the holidays from the provider
     */
    public void setSelectedTime(CustTime theTime, boolean notifyLoadByCaller) {
        if (theTime == null) {
            Log.error(TAG, "setSelectedTime time is null");
            return;
        }
        // mViewCalendar keeps the full given time after the first-day calculation, so getTime
        // returns that day, not the first of the month.
        mSavedTime.set(theTime);
        mViewCalendar.set(theTime);
        mViewCalendar.setMonthDay(1);
        mFirstJulianDay = CustTime.getJulianDay(mViewCalendar.normalize(true), mViewCalendar.getGmtoff());
        mViewCalendar.set(theTime);

        mStartDayOfWeek = Utils.getFirstDayOfWeek(getContext());
        mHelper = new MonthDisplayHelper(mViewCalendar.getYear(), mViewCalendar.getMonth(),
                mStartDayOfWeek);
        // Steps back from the 1st by the helper's offset so cell 0 is the first grid day. Example:
        // a 1st drawn in column 3 makes cell 0 three days earlier.
        mFirstJulianDay -= mHelper.getOffset();

        mCursor = new DayOfMonthCursor(theTime.getYear(),
                theTime.getMonth(),
                theTime.getMonthDay(),
                mStartDayOfWeek);
        // Must follow the new cursor, because the lunar fill reads the column of day 1 from it.
        updateChinaDayMetrix(theTime, notifyLoadByCaller);
        invalidate();
    }

    public void updateToday(long todayMills) {
        if (mToday == null) {
            mToday = new CustTime();
        }
        mToday.set(todayMills);
    }

    /**
     * Returns the month time shown by this view.
     */
    public CustTime getTime() {
        return mViewCalendar;
    }

    /**
     * Set the event info to mark certain day isn have events.
     *
     * @param eventBitInfo
     */
    public void addCalendarEvent(long eventBitInfo) {
        // Bit i marks cell i. Example: a mask of 0b101 marks cells 0 and 2; bits from 42 upward
        // are ignored.
        mEventBitInfo = eventBitInfo;
        long bit = 1L;
        for (int i = 0; i < WIDGET_MONTH_DATA_SIZE; i++) {
            if ((eventBitInfo & bit) == 0) {
                mIsEventInfo[i] = false;
            } else {
                mIsEventInfo[i] = true;
            }
            bit = bit << 1;
        }
        invalidate();
    }

    /**
     * Set the event info to mark certain day isn have events.
     *
     * @param daytime
     * @param eventBitInfo
     */
    public boolean addCalendarEvent(long daytime, long eventBitInfo) {
        CustTime day = new CustTime();
        day.set(daytime);

        // Only the month number is compared with the shown month; a mask equal to the last one
        // returns false without a redraw.
        if (day.getMonth() != mViewCalendar.getMonth() || mEventBitInfo == eventBitInfo) {
            return false;
        }

        mEventBitInfo = eventBitInfo;
        long bit = 1L;
        for (int i = 0; i < WIDGET_MONTH_DATA_SIZE; i++) {
            if ((eventBitInfo & bit) == 0) {
                mIsEventInfo[i] = false;
            } else {
                mIsEventInfo[i] = true;
            }
            bit = bit << 1;
        }
        invalidate();

        return true;
    }

    /**
     * Sets the event point drawables
     */
    public void setEventMarkRes() {
        if (mEventPointDrawable == null) {
            TimeUtils.getColorfulDrawable(getContext(), R.drawable.widget_event_point);
            mEventPointDrawable = getContext().getDrawable(R.drawable.widget_event_point);
        }

        if (mBluePoint == null) {
            TimeUtils.getColorfulDrawable(getContext(), R.drawable.ic_event_dot);
            mBluePoint = getContext().getDrawable(R.drawable.ic_event_dot);
        }
    }

    /**
     * Draws the event point
     */
    private void drawEvents(int julianDay, Canvas canvas, Rect r, int row, int column) {
        int index;
        int size;
        // The Julian day minus the grid start gives the cell index for both the event bit and the
        // provider count.
        index = julianDay - mFirstJulianDay;
        Rect mOval = new Rect();
        size = 0;
        if (mHolidaysSize != null && index < mHolidaysSize.size()) {
            size = mHolidaysSize.get(index);
        }
        if (!mIsEventInfo[index] && (size < MIN_SIZE_FOR_SHOW_POINT)) {
            return;
        }

        float dayNumY = getDayNumY(r);
        // The dot starts one today radius below the number baseline, minus mEventPointOffsetY;
        // getPointCircleY then fixes the y on phones.
        float mCircleCenterY = dayNumY + mTodayRadius - mEventPointOffsetY;
        int circleDiameter = 2 * mEventPointRadius;
        mOval.left = (int) ((r.left + r.right) * HALF_RATIO - mEventPointRadius);
        mOval.right = mOval.left + circleDiameter;
        mOval.bottom = (int) mCircleCenterY;
        mOval.top = mOval.bottom - circleDiameter;
        mPointPaint.setAlpha(PAINT_ALPHA);
        // Today's dot is opaque white on the circle. Other dots use the accent colour with alpha
        // 127 or 63 on black themes, and 76 or 38 otherwise, inside or outside the month.
        if (isToday(row, column)) {
            mPointPaint.setColor(mWhiteColor);
        } else {
            mPointPaint.setColor(mColorAccent);
            final boolean isWithinCurrentMonth = mCursor.isWithinCurrentMonth(row, column);
            if (HSVUtils.isBlackThemes(mContext)) {
                if (isWithinCurrentMonth) {
                    mPointPaint.setAlpha(PAINT_ALPHA / 2);
                } else {
                    mPointPaint.setAlpha(PAINT_ALPHA / 4);
                }
            } else {
                if (isWithinCurrentMonth) {
                    mPointPaint.setAlpha(LIGHT_BG_ALPHA * 3 / HALF_INT);
                } else {
                    mPointPaint.setAlpha(LIGHT_BG_ALPHA * 3 / 4);
                }
            }
        }
        float circleY = (mOval.bottom + mOval.top) * HALF_RATIO;
        circleY = getPointCircleY(r, circleY);
        canvas.drawCircle((mOval.right + mOval.left) * HALF_RATIO, circleY, mEventPointRadius, mPointPaint);
    }

    /**
     * The parameter named mFestivals hides the field; callers pass mChineseCalendarLunars. Row 0
     * reads the column directly, which equals the flat index for that row.
     */
    private String getChinaDayFromMatrix(String[] mFestivals, int row, int column) {
        if (mFestivals != null) {
            if (row == 0 && column >= 0 && column < mFestivals.length) {
                return mFestivals[column];
            }

            int index = row * WEEK_DAYS + column;
            if (index < 0 || index >= mFestivals.length) {
                return null;
            }
            return mFestivals[index];
        }
        return null;
    }

    /**
     * update Metrix with found festival, if it exists
     *
     * @param time CustTime
     * @param notifyLoadByCaller whether to load the holidays from the provider
     */
    private void updateChinaDayMetrix(CustTime time, boolean notifyLoadByCaller) {
        if (mFestivals == null) {
            mFestivals = new ArrayList<String>(WIDGET_MONTH_DATA_SIZE);
        }
        if (mChineseCalendarLunars == null || mChineseCalendarLunars.length != WIDGET_MONTH_DATA_SIZE) {
            mChineseCalendarLunars = new String[WIDGET_MONTH_DATA_SIZE];
        }
        // The grid starts this many days before the 1st. Example: a 1st in column 3 sets the day
        // to -2, and normalize turns that into a date in the previous month.
        final int position = mCursor.getColumnOf(1);
        CustTime myTime = new CustTime();
        myTime.set(time);
        myTime.setMonthDay(1);
        myTime.setMonthDay(myTime.getMonthDay() - position);
        myTime.normalize(true);
        int year = myTime.getYear();
        int month = myTime.getMonth();
        int day = myTime.getMonthDay();
        if (notifyLoadByCaller) {
            // Without a provider load, the earlier festival list stays and is read by cell index
            // for the new month.
            mFestivals = getHoliday(year, month, day);
        }
        // Converts the start month for setLunarDate; inside the loop, any day above 28 is
        // normalized so month ends roll over. Example: February 29 in a non-leap year becomes
        // March 1, with month set to getMonth() + 1.
        month++;
        for (int row = 0; row < ROW_MONDTH_DATAS; row++) {
            for (int column = 0; column < WEEK_DAYS; column++) {
                int index = row * WEEK_DAYS + column;
                if (day > MONDTH_DAYS_MIN) {
                    myTime.setMonthDay(day);
                    myTime.normalize(true);
                    year = myTime.getYear();
                    month = myTime.getMonth() + 1;
                    day = myTime.getMonthDay();
                }
                mLunarCalendar.setLunarDate(year, month, day);
                mChineseCalendarLunars[index] = mLunarCalendar.getChineseCalendarLunar();
                // A cell counts as a holiday when LunarCalendar reports a lunar term or a FuAndJiu
                // string for it.
                if (TextUtils.isEmpty(mLunarCalendar.getLunarTerm()) && TextUtils.isEmpty(mLunarCalendar.getFuAndJiu())) {
                    mIsHolidays[index] = false;
                } else {
                    mIsHolidays[index] = true;
                }
                day += 1;
            }
        }
    }

    /**
     * Get holiday
     *
     * get festival data from the holiday provider
     *
     * @param solarYear int
     * @param solarMonth int
     * @param solarDay int
     */
    private List<String> getHoliday(int solarYear, int solarMonth, int solarDay) {
        List<String> holidayList = new ArrayList<String>();
        // Returns an empty list, leaving mHolidaysSize unchanged, when no resolver is present; a
        // null provider result does the same.
        if (getContext() == null || getContext().getContentResolver() == null) {
            Log.debug(TAG, "get festival fail, context is null.");
            return holidayList;
        }
        Bundle bundle = new Bundle();
        // The month is the CustTime month of the grid's first date, passed as it is;
        // updateChinaDayMetrix calls this before its month++.
        bundle.putInt(SOLAR_YEAR, solarYear);
        bundle.putInt(SOLAR_MONTH, solarMonth);
        bundle.putInt(SOLAR_DAY, solarDay);
        Uri uri = Uri.parse(URI_CALENDAR_EXTRA_PROVIDER);
        Bundle bundleResult = null;
        if (uri != null) {
            bundleResult = getContext().getContentResolver().call(uri, GET_HOLIDAY_INFO, null, bundle);
        }
        if (bundleResult != null) {
            holidayList = BundleUtils.getStringArrayList(bundleResult, GET_HOLIDAY_INFO_KEY);
            mHolidaysSize = BundleUtils.getIntegerArrayList(bundleResult, GET_HOLIDAYS_SIZE_KEY);
        }
        return holidayList;
    }

    /**
     * Marks the pressed cell
     */
    @Override
    public void setRowAndColumn(int row, int col) {
        // Only records the press; the circle appears after update() or another invalidate, and
        // only while CalendarSwitchView reports a tap.
        mHighLightRow = row;
        mHightLightCol = col;
        mIsDownFlag = true;
        Log.debug(TAG, "HwWidgetMonthView-click mHighLightRow=" + mHighLightRow + ",mHightLightCol=" + mHightLightCol);
    }

    /**
     * Sets the pressed state
     */
    @Override
    public void setDownFlag(boolean downFlag) {
        this.mIsDownFlag = downFlag;
    }

    /**
     * update widget view when click switch view
     */
    @Override
    public void update() {
        invalidate();
    }

    private void drawHighLightBg(Canvas canvas) {
        final int selectCol = 6;
        if (mIsDownFlag && getVisibility() == View.VISIBLE) {
            final boolean isWithinCurrentMounth = isWithinCurrentMonth(selectCol);
            final boolean isDayToday = isDayToday(selectCol);
            // Hidden supplement cells and today get no pressed circle; in both cases the down flag
            // stays set.
            if (!isWithinCurrentMounth && Utils.isShowSupplementDay()) {
                return;
            }
            if (isDayToday) {
                return;
            }

            Rect mOval = new Rect();

            // The centre uses the stored column directly, so in right-to-left layouts
            // mHightLightCol is already a visual column; the checks above mirror it with 6 -
            // column.
            float x = ((mHightLightCol + HALF_RATIO) * (mCellWidth + MONTH_DAY_GAP) - mCenterOffsetX);
            float y = ((mHighLightRow + HALF_RATIO) * (mCellHeight + WEEK_GAP) + mTodayBgOffsetY);
            mOval.left = (int) (x - mTodayRadius);
            mOval.right = (int) (x + mTodayRadius);
            mOval.top = (int) (y - mTodayRadius);
            mOval.bottom = (int) (y + mTodayRadius);

            mPointPaint.setColor(mColorAccent);
            mPointPaint.setAlpha(PAINT_ALPHA / 5);
            float circleY = (mOval.bottom + mOval.top) * HALF_RATIO;
            float calculateY = getCalculateY(circleY);
            float todayTempRadius = getTodayTempRadius();

            canvas.drawCircle((mOval.right + mOval.left) * HALF_RATIO,
                    calculateY, todayTempRadius, mPointPaint);
            Log.debug(TAG, "HwWidgetMonthView-drawHighLightBg mligth bitmap down flag=" + mIsDownFlag);
            mIsDownFlag = false;
        }
    }

    private boolean isDayToday(int selectCol) {
        // In right-to-left layouts, 6 minus the pressed visual column gives the logical column
        // that mTodayColumn holds.
        return mIsArFa ? (mHighLightRow == mTodayRow && (selectCol - mHightLightCol) == mTodayColumn)
                : (mHighLightRow == mTodayRow && mHightLightCol == mTodayColumn);
    }

    private boolean isWithinCurrentMonth(int selectCol) {
        return mIsArFa ? mCursor.isWithinCurrentMonth(mHighLightRow, selectCol - mHightLightCol)
                : mCursor.isWithinCurrentMonth(mHighLightRow, mHightLightCol);
    }

    /**
     * drawable to bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0 or
            // less, so a drawable with no intrinsic size gives null.
            bitmap =
                    Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (IllegalArgumentException exp) {
            Log.error(TAG, "drawable to bitmap fail, IllegalArgumentException.");
            if (bitmap != null) {
                bitmap.recycle();
            }
            return null;
        }
    }

    /**
     * Clears the event marks
     */
    void clearEventsInfo() {
        // Clears only the flags; the view is not invalidated, and mEventBitInfo keeps its last
        // value.
        for (int i = 0; i < mIsEventInfo.length; i++) {
            mIsEventInfo[i] = false;
        }
    }

    public void clearHelper(CustTime monthTime) {
        if (monthTime == null) {
            Log.error(TAG, "clearHelper monthTime is null");
            return;
        }
        mHelper =
                new MonthDisplayHelper(monthTime.getYear(), monthTime.getMonth(),
                        Utils.getFirstDayOfWeek(getContext()));
    }

    private int calculateIndexY(float y) {
        // Example: y 250 with cells 96 high gives row 2; a cell size of 0 makes the float division
        // infinite.
        return (int) (y / mCellHeight);
    }

    private int calculateIndexX(float x) {
        return (int) (x / mCellWidth);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        // Only hover-enter announces a date; every non-null event returns true, so hover events
        // never reach the default View handling.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            float x = event.getX();
            int indexY = calculateIndexY(event.getY());
            int indexX = calculateIndexX(x);

            // Arabic language mirrors the column for the spoken date, while the flat index uses
            // the unmirrored column.
            int arabicColum = COLUMN_INDEX_MAX - indexX;
            int index =
                    (int) ((indexY * 7L + indexX));

            String talkedText =
                    getTalkedDateText(indexY, com.android.calendar.Utils.isArabicLanguage()
                            ? arabicColum : indexX, index);
            StringBuilder builder = new StringBuilder();
            builder.append(talkedText);
            announceForAccessibility(builder);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
        return true;
    }

    /**
     * add accessibility event unchecked
     */
    private void sendAccessibilityEventAsNeeded(StringBuilder builder) {
        if (!mIsAccessEnabled) {
            return;
        }
        requestFocus();
        // A send that throws IllegalStateException turns accessibility handling off for this view,
        // which also stops items from being added on later draws.
        AccessibilityEvent event = AccessibilityEvent.obtain(32768);
        CharSequence csb = builder.toString();
        event.getText().add(csb);
        event.setAddedCount(csb.length());
        try {
            sendAccessibilityEventUnchecked(event);
        } catch (IllegalStateException e) {
            Log.error(TAG, "send accessibility event as needed fail, IllegalStateException.");
            mIsAccessEnabled = false;
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The touch helper gets the first chance at hover and key events so its virtual cells can
        // take focus.
        if (mTouchHelper != null && mTouchHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mTouchHelper != null && mTouchHelper.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (mTouchHelper != null) {
            mTouchHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    private void initAccessVariables() {
        AccessibilityManager manager = getContext().getSystemService(AccessibilityManager.class);
        // Touch exploration must be on as well as accessibility; only then does the view become
        // focusable and record accessibility items.
        mIsAccessEnabled =
                (manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled());
        mTouchHelper = new CustomViewTouchHelper(this);
        ViewCompat.setAccessibilityDelegate(this, mTouchHelper);
        if (mIsAccessEnabled) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        } else {
            setFocusable(false);
            setFocusableInTouchMode(false);
        }
    }

    private String getTalkedDateText(int indexY, int indexX, int index) {
        CustTime timeDate = new CustTime();
        timeDate.setYear(mCursor.getYear());
        if (!mCursor.isWithinCurrentMonth(indexY, indexX)) {
            // Out-of-month cells in the first three rows are spoken as the previous month, and
            // other out-of-month cells as the next month; the month can reach -1 or 12 before
            // normalize.
            if (index < TALKED_BACK_INDEX_NAX) {
                timeDate.setMonth(mCursor.getMonth() - 1);
            } else {
                timeDate.setMonth(mCursor.getMonth() + 1);
            }
        } else {
            timeDate.setMonth(mCursor.getMonth());
        }

        timeDate.setMonthDay(mCursor.getDayAt(indexY, indexX));
        timeDate.setAllDay(false);
        long timeMills = timeDate.normalize(true);

        return DateUtils.formatDateTime(getContext(), timeMills,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    private boolean isPressedSwitchView() {
        // False when no CalendarSwitchView hosts the view, so pressed and tapped-today drawing
        // never happens then.
        return mCalendarSwitchView != null && mCalendarSwitchView.getIsTap();
    }

    private void initLocalHolidayBySwitch(Context context) {
        if (context == null) {
            return;
        }
        // Reuses widgetShouldShowRecess with the local holiday key and preference name.
        mIsDisplayLocalHoliday = Utils
                .widgetShouldShowRecess(context, KEY_DISPLAY_LOCAL_HOLIDAY, DISPLAY_LOCAL_HOLIDAY);
    }

    private int getIndex(int row, int column) {
        // A negative row or column maps to cell 0.
        if (row < 0 || column < 0) {
            return 0;
        }
        return row * WEEK_DAYS + column;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    Log.error(TAG, "MyBroadcastReceiver onReceive intent is null");
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // Each action is checked on its own. The three switch actions set their flag from
                // the intent, with false as the default, and redraw.
                if ("com.android.calendar.recess_state_change".equals(action)) {
                    mIsShowRecess = IntentUtils.getBooleanExtra(intent, "showRecess", false);
                    invalidate();
                }
                int accessResultCode = IntentUtils
                        .getIntExtra(intent, "access_download_state", 0);
                if ("com.android.calendar.display_local_calendar".equals(action)) {
                    mIsDisplayLocalCalendar = IntentUtils
                            .getBooleanExtra(intent, "display_local_calendar", false);
                    invalidate();
                }
                if ("com.huawei.calendar.display_local_holiday".equals(action)) {
                    mIsDisplayLocalHoliday = IntentUtils
                            .getBooleanExtra(intent, "key_china_holiday_display", false);
                    invalidate();
                }
                // A finished download with access_download_state 1 ensures the flag arrays exist
                // and reloads the rest/work JSON, the label switch, the local calendar switch and
                // the local holiday switch from stored settings, then redraws.
                if ("com.android.calendar.downloaddatafinish".equals(action) && accessResultCode == 1) {
                    Log.debug(TAG, "HwWidgetMonthView-onReceive");
                    if (mIsFreeDays == null) {
                        mIsFreeDays = new boolean[WIDGET_MONTH_DATA_SIZE];
                    }
                    if (mIsWorkDays == null) {
                        mIsWorkDays = new boolean[WIDGET_MONTH_DATA_SIZE];
                    }
                    if (context != null) {
                        initGetRestWork(context);
                        initGetRecSwitch(context);
                        initDisplayLocalCalendar(context);
                        initLocalHolidayBySwitch(context);
                    } else {
                        Log.warning(TAG, "context is null");
                    }
                    invalidate();
                }
            } catch (RuntimeException except) {
                // Any runtime failure while reading extras is logged and the broadcast is dropped.
                Log.error(TAG, "onReceive, intent parcelable encountered exception.");
            }
        }
    }
}
