/*
 * Draws a month grid of up to six weeks (42 day cells) and handles input on it. Each cell shows a
 * day number, lunar or local-calendar text, rest-day or work-day marks, event dots and, in the
 * full-screen layout, event bars; the view handles taps, hovers, flings and vertical drags.
 * setTime fixes the grid's first day and its row count, calculateData fills the per-cell arrays
 * indexed 0 to 41, and background loaders fill the event and holiday lists that onDraw and the
 * preview path read. Three layouts, a compact month, a one-week strip and a full-screen month with
 * bars, are switched by dragging or animating mVerticalScrollDistance under mScrollMode. Month
 * changes prepare the switcher's neighbouring MonthView through initNextView before switching, and
 * the selected day's events, holidays, tasks and subscription cards reach a listener through a
 * coalesced handler message.
 */
package com.android.calendar.month;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.icu.util.Calendar;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.HwCustCalendarUtils;
import com.android.calendar.HwCustUtil;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.subscription.SubscriptionEventLoader;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.android.calendar.hap.subscription.icu4j.ICU4JFormatHelper;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubCardInfo;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.selectcalendars.SubCardInterImpl;
import com.android.calendar.util.AnimUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MonthDisplayHelper;
import com.android.calendar.util.ScaleSquare;
import com.android.calendar.util.TimeUtils;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceSet;
import com.huawei.android.icu.libcore.LocaleDataEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.accessibility.CustomViewTouchHelper;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.leak.LeakOptimizeHandler;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.task.TaskEventHelper;
import com.huawei.calendar.utils.BackgroundTaskUtils;
import com.huawei.calendar.utils.LunarCalendarHelperEx;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.calendarsubscription.callback.SubCardListCallback;
import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;
import com.huawei.cust.HwCustUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Most fields are per-cell arrays of length QUERY_DAY_COUNT, indexed row * 7 + column from the
 * grid's first cell, and the drawing code reads them directly. For that reason setTime, initView
 * and calculateData should have run before the first onDraw. Mode and scroll state live in the
 * public fields mViewMode and mScrollMode, and listeners set through the setOn... methods receive
 * every mode change.
 */
public class MonthView extends View {
    private static final int BACK_TO_TODAY_MOVE_DURATION = 400;
    private static final int BACK_TO_NORMAL_SCALE_ANIM_DELAY = 250;
    private static final int BACK_TO_TODAY_ANIM_DELAY = 500;
    private static final int COLOR_ALPHA_ANIM_DELAY = 200;
    /**
     * Value 32. mTouchMode is tested against it both with a bit mask (doFling, resetViewStatus)
     * and by equality (handleVerticalScroll), which works because mTouchMode only ever holds one
     * of the TOUCH_MODE_ values at a time.
     */
    private static final int TOUCH_MODE_VSCROLL = 1 << 5;
    private static final String TAG = "MonthView";
    private static final String MONTH_DEFAULT_PLACEHOLDER = "00";
    private static final String PERIOD_SPACE = ". ";
    private static final int SHOW_NO_CHINESE_LUNAR = 0;
    private static final int SHOW_CHINESE_LUNAR = 1;
    /**
     * Highest bit index of the 64-bit long mask used in calculateCrossDayEventsColumn (bits 0 to
     * 63). A free column past it is clamped here so the shift 1L << column stays inside the long.
     */
    private static final int MAX_COLUMN = 63;
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000). It is used to step back one day before a
     * lunar expansion and to give holiday entries a one-day span.
     */
    private static final long MILLISECONDS_PER_DAY = 86400000L;
    // Sentinel value for no touch mode
    private static final int TOUCH_MODE_INITIAL_STATE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    /**
     * Six rows of seven days. This is the length of every per-cell array and the number of days
     * each loader is asked for, starting at mFirstJulianDay, so a five-row month still loads and
     * stores 42 cells.
     */
    private static final int QUERY_DAY_COUNT = 42;
    /**
     * Sentinel for mLastPortViewMode meaning no portrait mode has been recorded yet, so
     * onSizeChanged leaves the mode unchanged when rotating back to portrait.
     */
    public static final int INVALID_MODE_VIEW = -1;
    /**
     * Message code the RefreshDataHandler switches on; sendPreviewUpdateInfo sends and removes the
     * literal 1, which is the same value.
     */
    private static final int HANDLE_UPDATE_PREVIEW = 1;
    private static final int NUM_TWO = 2;
    private static final int THREE = 3;
    private static final int NUMBER_SIX = 6;
    private static final int ONE_OFFSET = 1;
    private static final int GET_HALF_OF_GIVEN_NUMBER = 2;
    private static final float GET_HALF_OF_GIVEN_NUMBER_FLOAT = 2.0f;
    private static final int EVENT_HAS_ALREADY_DRAWED = 0;
    private static final float EVENT_ITEM_HORIZONTAL_ADD_HALF = 0.5f;
    /**
     * One day in milliseconds as a float. getNewSetOfDaysEvents compares timed event durations
     * with it to decide whether an event goes to the front of a day's list.
     */
    private static final float ALL_DAY_TIME_NUM = 86400000f;
    /**
     * Compared for exact equality with the integer read from the "persist.sys.dpi" system property
     * in getAreaEventTextSize, which picks a smaller event text size on matching devices.
     */
    private static final float DISPLAY_BIG_MODE = 560.0f;
    private static final float DISPLAY_LARGER_MODE = 640.0f;
    private static final float PC_DAY_INFO_CELL_HEIGHT_OFFSET = 0.2f;
    private static final float PHONE_WEEK_NUMBER_LINE_BIN = 6.0f;
    /**
     * Vertical scale factors getHeightScale returns on pad landscape when isCanDisplay fails: 0.9
     * for a five-row month and 0.85 for six rows.
     */
    private static final float SCALE_FIVE_ROW = 0.9f;
    private static final float SCALE_SIX_ROW = 0.85f;
    private static final int SHOW_MIN_ROW = 5;
    /**
     * Pixels the finger must move vertically, measured from ACTION_DOWN, before
     * handleVerticalScroll treats a drag as a vertical scroll.
     */
    public static final int MIN_SCROLL_DISTANCE = 15;
    public static final int DAY_COUNT_OF_WEEK = 7;
    public static final int DISPLAY_WEEK_COUNT_OF_MONTH = 6;
    private static final int DISPLAY_WEEK_MIN_COUNT_OF_MONTH = 5;

    public static final int MONTH_AREA_EVENT_INFO_SHOW_NUMBER = 1;
    // Display and scroll modes
    public static final int MODE_MONTH_VIEW = 1;
    /**
     * mViewMode takes 1 (month), 3 (event detail strip) or 6 (full screen); mScrollMode takes 2
     * (up drag), 4 (down drag) or 7 (idle). The private VIEW_MODE_ and SCROLL_MODE_ constants
     * further down reuse these same numbers under other names.
     */
    public static final int MODE_DOING_UP_SCROLL = 2;
    public static final int MODE_EVENT_DETAIL = 3;
    public static final int MODE_DOING_DOWN_SCROLL = 4;
    public static final int MODE_FILL_SCREEN_VIEW = 6;
    public static final int MODE_DO_NOT_DOING_SCROLL = 7;
    public static final int VERTICAL_SCROLL_ANIMATION_TIME = 400;
    /**
     * Per-cell dates in calculateData, the sixth-row check in setTime and the recess year starts
     * are built in this fixed zone from Julian days, so they do not depend on the user's zone
     * offset.
     */
    private static final TimeZone STANDARD_TIMEZONE = TimeZone.getTimeZone("GMT");
    /**
     * Created through the customization factory and possibly null; getWeekDayNum checks it before
     * using its own week-number rule.
     */
    private static final HwCustUtil HW_CUST_UTIL = (HwCustUtil) HwCustUtils.createObj(HwCustUtil.class,
            new Object[0]);
    /**
     * Static, so shared by every MonthView. initColorMap refills it on each construction, mapping
     * a chip colour to an index 0 to 7 into sTextColor; setTitlePaintColor uses the map to choose
     * a bar's text colour.
     */
    private static final HashMap<Integer, Integer> COLOR_MAP = new HashMap<Integer, Integer>();
    /**
     * Static text colours indexed by the values in COLOR_MAP. initColorMap overwrites all eight
     * entries from resources, so the initial literals only matter if it has not run.
     */
    private static int[] sTextColor = {-16753278, -11856004, -14258138, -7585792, -16750482, -9087232, -7792872,
            -16777216};
    /**
     * Holiday title resources that addHolidayEventToList keeps even when the holiday is not on the
     * selected day, through isContainsDefaultHolidays.
     */
    private static final int[] DEFAULT_HOLIDAYS_NAME = {R.string.solar_calendar_jan_01, R.string.spring_day,
            R.string.qingming, R.string.solar_calendar_may_01, R.string.dragon_boat, R.string.mid_autumn,
            R.string.solar_calendar_oct_01};
    // Listener for callback
    private OnMonthDateViewScrollListener mOnMonthDateViewScrollListener;
    /**
     * Optional callbacks, each checked for null before use. The scroll listener is called from
     * every onDraw, the drag listener from every ACTION_MOVE, and the mode listener from
     * setViewMode and setViewModeWithAnim.
     */
    private OnSwitchModeViewDragListener mOnSwitchModeViewDragListener;
    private OnMonthModeChangeListener mOnMonthModeChangeListener;
    // Whether to show week number.
    protected boolean mIsShowWeekNum = false;
    private TimeZone mTimezone;
    // DrawTemplate for drawing different part of MonthView
    DrawTemplate mDrawNumberRowTemplate = new DrawNumberRowTemplate();
    DrawTemplate mDrawSelectRowTemplate = new DrawSelectRowTemplate();
    /**
     * Scratch CustTime reused by the Julian-day conversions in initTodayText and
     * getLocalTextString.
     */
    CustTime mDrawCustTime = new CustTime(CustTime.TIMEZONE);
    /**
     * Posts work back to the thread that created the view. A message with what 1 runs
     * updateImportEvent, sendPreviewEvent and refreshTaskEventAsync in that order.
     */
    private final Handler mHandler;
    /**
     * Guard mWorkdayList and mFreedayList respectively. The lists are rebuilt in updateParamas and
     * read per cell in calculateData, always through the small synchronized helpers below.
     */
    private final Object mWorkDayListLock = new Object();
    private final Object mFreeDayListLock = new Object();
    /**
     * Public so containers can read it directly; setViewMode and setViewModeWithAnim also notify
     * the mode listener, so they are the intended writers outside this class.
     */
    public int mViewMode = MODE_MONTH_VIEW;
    /**
     * Idle value is 7. Values 2 and 4 mark an up or down drag or animation in progress, and onDraw
     * then routes to drawVerticalScroll.
     */
    public int mScrollMode = MODE_DO_NOT_DOING_SCROLL;
    private Context mContext;
    private Resources mResources;
    private CalendarController mController;
    private MonthViewSwitcher mViewSwitcher;
    private boolean mGotoTodayAnimationIsRunning = false;
    /**
     * Recomputed by remeasure as the usable width divided by seven; every column x position and
     * hit test divides or multiplies by it.
     */
    private float DAY_CELL_WIDTH = 44;
    /**
     * Recomputed by calculateDayCellHeight as mMultilineDayNumberCellHeight + mDayInfoCellHeight,
     * so it grows while the full-screen layout expands.
     */
    private float DAY_CELL_HEIGHT = 44;
    /**
     * Extra height below the number area of each row. It is 0 in month and detail modes,
     * mDayInfoCellHeightMax in full-screen mode, and an interpolated value while dragging between
     * them.
     */
    private float mDayInfoCellHeight = 0;
    private float GRID_LINE_INNER_WIDTH = 2;
    private float EVENT_CIRCLE_RADIUS = 2;
    private int mMonthAreaEventInfoMarginTopOrBottom = 2;
    private int mMonthAreaEventInfoMarginLeftOrRight = 1;
    private float mMonthViewDayNumberOffsetY = 0f;
    /**
     * Number of event bar slots per cell. refreshValuesRelateToDisplayLines recomputes it from the
     * valid height and row count, and it sizes the third dimension of
     * mIsCanNotDrawMonthAreaEventInfo.
     */
    private int mMonthAreaEventInfoShowNumberMax = NUM_TWO;
    private Paint mPaint = new Paint();
    private final Paint mDefaultPaint = new Paint();
    private Paint mGridLinesPaint = new Paint();
    // The Current CustTime Day
    private CustTime mSelectedTime;
    // The Current Month View's First Day
    private CustTime mMonthDisplayStartDay;
    // The Today's CustTime
    private CustTime mToday;
    /**
     * Colour of today's number and dot while the go-to-today animation runs; the animator in
     * doSelectCircleAnim writes it frame by frame.
     */
    private int mTodayColor;
    private int mTodayLine;
    private int mStartDayOfWeek;
    // The weekend days set of one week
    private Set<Integer> mWeekendSet;
    // The Center of onToday
    private int mTodayCenterX;
    // The Center of onToday
    private int mTodayCenterY;
    // The Center of mSelectedTime day
    private int mCenterX;
    // The Center of mSelectedTime day
    private int mCenterY;
    /**
     * Centre of the selected non-today day's square, stored on each draw by updateSelectDayRect;
     * the today circle animation starts from here.
     */
    private int mLastCenterX;
    private int mLastCenterY;
    /**
     * Shared scratch rectangle. setRect writes it, the circle drawing methods read it, and
     * updateSelectDayRect may replace it with the ScaleSquare's rectangle while a selection
     * animation runs.
     */
    private Rect mRect = new Rect();
    private Rect mVerticalScrollRect = new Rect();
    private float mDownX;
    private float mDownY;
    private MotionEvent mLastMotionEvent;
    /**
     * One of TOUCH_MODE_INITIAL_STATE, TOUCH_MODE_DOWN or TOUCH_MODE_VSCROLL. ACTION_DOWN sets
     * DOWN, the first accepted vertical drag step sets VSCROLL, and doVerticalScroll's end
     * listener resets it to INITIAL.
     */
    private int mTouchMode = TOUCH_MODE_INITIAL_STATE;
    /**
     * Set to a fifth of the view width in onSizeChanged. resetViewStatus compares vertical drag
     * distances with it to decide whether a released drag completes or snaps back.
     */
    private int mHorizontalSnapBackThreshold = 128;
    private int mViewHeight;
    private int mViewWidth;
    /**
     * Side margin of the grid. remeasure subtracts it on the right, and mOffsetX starts equal to
     * it on the left.
     */
    private int mViewMarginLeftOrRight;
    /**
     * Square around the selected day as written by setRect when isTriangle is false; the
     * ScaleSquare for selection and hover animations is built from these three values.
     */
    private int mRectSide;
    private int mRectCenterDotX;
    private int mRectCenterDotY;
    // The index of today in the queryDays.
    private int mTodayIndex;
    /**
     * Previous selected index, recorded when firstAnim commits a new selection; doSelectCircleAnim
     * checks it against mTodayIndex.
     */
    private int mLastIndex;
    private float mLastX;
    private float mLastY;
    // event list of the month
    private ArrayList<Event> mEvents = new ArrayList<Event>();
    // an array list of events display in every CALENDAR by julian day
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<ArrayList<Event>>();
    // event list for each daily headline in month view
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<ArrayList<Event>>();
    /**
     * Per-cell single-day events, with holiday pseudo-events (id 0) merged in by
     * addHolidayToEventCrossDayList. Bars in full-screen mode, event dots and accessibility counts
     * read it.
     */
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<ArrayList<Event>>();
    /**
     * Holiday names per cell from the subscription loader. It is null after clearSubscriptions, so
     * readers check for null and size first.
     */
    private ArrayList<ArrayList<String>> mAllholidays = new ArrayList<ArrayList<String>>();
    /**
     * All-day and multi-day entries of the selected day, rebuilt by sendPreviewEvent;
     * processOverseasCase may add holiday entries in front of the events.
     */
    private CopyOnWriteArrayList<SimpleEvent> mSelectDayAllDayEventList = new CopyOnWriteArrayList<SimpleEvent>();
    private ArrayList<SimpleEvent> mSelectDayEventList = new ArrayList<SimpleEvent>();
    private ArrayList<SubEvent> mSelectDaySubEventList = new ArrayList<SubEvent>();
    private ArrayList<HashMap<String, String>> mAllCalendars = new ArrayList<HashMap<String, String>>();
    private ArrayList<Event> mImportantEvents = new ArrayList<Event>();
    private ArrayList<SimpleEvent> mAppendImportantList = new ArrayList<SimpleEvent>();
    /**
     * 1 when the display id is "0001", which enables lunar text and the first-lunar-day line; 0
     * otherwise. Set in updateParamasInfo.
     */
    private int mShowLunarCalendarId = 0;
    /**
     * Number of holidays on each cell's date, as returned by GetHolidayData. Used to decide
     * whether a cell's items are more than its holidays.
     */
    private int[] mLocalHolidaySize = new int[QUERY_DAY_COUNT];
    /**
     * Cell last reached by an accessibility hover, or -1 when none. doSingleTapUp and onHoverEvent
     * write it.
     */
    private int mSelectIndexForAccessibility = -1;
    private boolean mIsAccessibilityDayEventArea = false;

    // The Point Alpha
    private int mPointAlpha;
    private EventLoader mEventLoader;
    // Sub Calendar data loader
    private SubscriptionEventLoader mSubscriptionLoader;
    private SubCardInterImpl mSubCardInter;
    private EventView mEventView;
    private ScaleSquare mScaleSquare;
    private MonthAllView.OnEventChangeListener mEventChangeListener;
    private boolean mIsShowLocalCalendar;
    private boolean mIsShowLocalNumber;
    private boolean mIsChinese;
    /**
     * Five or six, set by setTime from the month of the sixth row's first cell. Row-based loops,
     * heights and slot counts all use it.
     */
    private int mCurrentMonthDisplayRow = 6;
    /**
     * True between a tap selecting another cell and the end of secondAnim. Taps are ignored
     * meanwhile, and updateSelectDayRect lets the ScaleSquare drive the square.
     */
    private boolean mIsSelectDayDoingAnimation = false;
    private boolean mIsDoingVerticalScroll = false;
    private boolean mIsAddHolidayToImportEvent = true;
    private int mMonthAreaItemsNumber = mMonthAreaEventInfoShowNumberMax;
    /**
     * Set when a selection in detail mode lands outside the focused month. The first flag hides
     * dots and week numbers until secondAnim reloads the new month; the second blocks move
     * handling.
     */
    private boolean mIsSelectDayDoingChangeMonth = false;
    private boolean mIsSelectDayChangeMonthDoingAnimation = false;
    private String mShowWeekDayText = "";
    /**
     * Last mode seen in pad portrait by calculateMonthDayAreaHeight. onSizeChanged restores it
     * after the device returns from landscape, where the mode is forced to full screen.
     */
    private int mLastPortViewMode = INVALID_MODE_VIEW;
    private boolean mIsDoingVerticalScrollAnima = false;
    /**
     * Extra space added below the grid in drawModeMonthView; onSizeChanged sets it when the last
     * row's circle would pass the valid height.
     */
    private float mSafeMargin = 0.0f;

    /**
     * True between ACTION_DOWN and ACTION_UP or CANCEL. While true, mode changes reached during a
     * drag are stored and only animated after release.
     */
    private boolean mIsTouchDown = false;

    /**
     * True when a mode change was started by responseModeSwitch rather than a drag; reset on every
     * ACTION_DOWN.
     */
    private boolean mIsFromClick = false;

    /**
     * Marks that a mode was switched during a drag and that its animation is still owed. ACTION_UP
     * and CANCEL then call setViewModeWithAnim with mScrollTrace.
     */
    private boolean mIsLongPress = false;

    /**
     * Animation type passed to setViewModeWithAnim when a deferred mode change is played on finger
     * release.
     */
    private int mScrollTrace = 2;

    private boolean mIsDoingCircleAnim = false;

    // mIsDoinghoverAnim 标志是否正在进行Hover绘制
    private boolean mIsDoinghoverAnim = false;

    /**
     * Alpha, 0 to 255, of the filled circle behind the selected today cell. Animated up from 0 by
     * the today animations.
     */
    private int mAlpha = 255;
    private Paint mCircleAnimPaint = new Paint();
    /**
     * Base radius of the today circle, computed lazily from mRect when mBgAnimCircleRadius is 0,
     * and the scaled radius the today animation writes.
     */
    private float mBgCircleRadius = 0.0f;
    private float mBgAnimCircleRadius = 0.0f;

    /**
     * True from startTodayAnimation(true) until its scale animation starts after the delay. In
     * that window today's number and dot use the accent colour instead of the final look.
     */
    private boolean mIsWaitingTodayAnim = false;

    /**
     * Row of the selected cell counted from 1, so 1 to 6; the templates and detail-mode hit tests
     * use it.
     */
    private int mSelectDayRow;
    private int mSelectDayLine;
    /**
     * Helper for the selected month and first day of week; setTime and updateParamasInfo rebuild
     * it, and setCustTime reads cell day numbers from it.
     */
    private MonthDisplayHelper mCursor;
    /**
     * Julian day of cell 0, which may belong to the previous month. Every cell date is this plus
     * the cell index.
     */
    private int mFirstJulianDay;
    private int mFirstJulianDayOfMonth;
    /**
     * Selected cell, 0 to 41, recomputed by setTodayAndSelectedDayIndex and changed by firstAnim
     * when a tap commits.
     */
    private int mSelectedDayIndex;
    private int mSelectedDayNumColor;
    private int mMonthWeekendNumColor;
    private float mMonthNumMarginCircleTop;
    private float mMonthNumMarginLunar;
    // The listener for current month's change
    private MonthAllView.OnMonthDateChangeListener mDateChangeListener;
    // The X offset when user did DOWN_EVENT MOVE_EVENT for one ScaleType.
    private float mOffsetX;
    /**
     * Height of the day area as laid out in the current mode; hit testing and accessibility
     * compare y positions with it.
     */
    private float mMonthDayAreaHeight;
    private int mMonthNumAreaHeight;
    private float mMonthLunarAreaHeight;
    /**
     * Y where the area under the grid begins; passed to the scroll listener on every draw.
     */
    private float mEventAreaStartY;
    private float mBackgroundCircleRadius;
    private float mSelectDayBackgroundHalfArea;
    private float mSingleLineDayNumberCellHeight;
    private float mMultilineDayNumberCellHeight;
    private int mHoverIndex;
    // the week number text's width
    private float mMonthViewWeekNumberWidth;
    private float mDotMarginCircle;
    private float mStrokeWidth;
    /**
     * One HashSet per recess year, in the same order as mRecessInfoJulianday. Each set holds day
     * offsets from that year's 1 January as strings.
     */
    private ArrayList<HashSet<String>> mWorkdayList;
    private ArrayList<HashSet<String>> mFreedayList;
    private String mWorkdayText;
    private String mFreedayText;
    private float mLunerDayHeight;

    /**
     * Drag distance at which a vertical mode change completes. Its value depends on the direction
     * and mode, and the handlers and draw paths set it before use.
     */
    private float mVerticalScrollMaxDistance;
    /**
     * Current drag or animation distance, from user moves or from the doVerticalScroll animator.
     */
    private float mVerticalScrollDistance;
    // The view height
    private int mViewVaildHeight;

    private float mMonthViewDateAreaTextsize;
    private float mMonthViewDateAreaLunarTextsize;
    private float mMonthViewDateAreaEventInfoTextsize;
    private float mMonthViewEventInfoHeight;
    private float mMonthViewDayEventInfoMarginLeftOrRight;
    private float mMonthViewDayNumberBackgroundCircleRadius;

    // main color
    private int mColorAccent;
    private int mTextColorPrimary;
    private int mTextColorSecondary;
    private int mTextColorTertiary;
    private int mWorkDayColor;
    private int mWorkDayColorNotFocus;
    private float mRecessTextHeight;
    private float mPadLandMonthSelectRecessMarginNum;
    private float mModeAreaHeight;
    private float mPadLandMonthRecessMarginNum;
    private float mPadLandMonthCircleMarginTop;
    private int mColorHoverBg;
    private String[] mMonthNumber;
    private String[] mLocalCalNumber;
    private CustTime[] mMonthdayDescription;
    /**
     * Cached baselines per drawn row: [0] for the day number and [1] for the lunar text.
     * drawDayNumberAndWeather recreates it on each call, and 0 means not computed yet.
     */
    private float[][] mRowsPosY = new float[mCurrentMonthDisplayRow][3];
    /**
     * Per-cell flags filled by calculateData and getLocalCalNumber: whether the cell is in the
     * selected month, is a rest day or work day, or has holiday-style text.
     */
    private boolean[] mIsInFocusMonth;
    private boolean[] mIsFreeday;
    private boolean[] mIsWorkday;
    private boolean[] mIsHolidays;
    private boolean mIsLandScape;
    /**
     * Julian day of 1 January for each recess year parsed in updateParamas, or 0 for entries whose
     * JSON failed to parse.
     */
    private int[] mRecessInfoJulianday;
    private boolean mIsShowRecessInfo;
    private String mDaycountText;
    /**
     * [week][day][slot] marks for bar slots taken by a cross-day bar. drawMonthAreaEventInfo
     * reallocates it each frame before the cross-day pass, and the single-day pass skips marked
     * slots.
     */
    private boolean[][][] mIsCanNotDrawMonthAreaEventInfo;

    /**
     * Lunar or local date text without holiday names. mLocalCalNumber may hold a holiday name
     * instead, which is why the two arrays differ.
     */
    private String[] mOnlyLocalCalNumber;
    private String mLocalCalRegular;
    private GestureDetector mGestureDetector;
    private LunarCalendar mLunarCalendar;
    private boolean mIsArabicLocale;
    /**
     * Largest extra height per row: the valid height divided by the row count, minus the
     * number-area height.
     */
    private float mDayInfoCellHeightMax;
    private HwCustMonthView mCust;

    /**
     * Set by a tap on the already selected cell in idle full-screen mode; shouldTransToDayView
     * then opens the day view.
     */
    private boolean mShouldTransToDayView;

    /**
     * Set when doFling starts a vertical animation, so the ACTION_UP that follows skips
     * resetViewStatus.
     */
    private boolean mOnFlingCalled;

    private boolean mIsAccessibilityEnabled = false;
    private CustomViewTouchHelper mTouchHelper;
    private Interpolator mCircleAnimXInterpolator;
    private Interpolator mCircleAnimYInterpolator;
    /**
     * Aliases of the public mode values: VIEW_MODE_NORMAL, EVENT_DETAIL and ALL_MONTH equal
     * MODE_MONTH_VIEW, MODE_EVENT_DETAIL and MODE_FILL_SCREEN_VIEW; SCROLL_MODE_GOTO_DETAIL,
     * SCROLL_TO_FIRST and NONE equal MODE_DOING_UP_SCROLL, DOWN_SCROLL and DO_NOT_DOING_SCROLL.
     */
    private final static int VIEW_MODE_NORMAL = 1;
    private final static int VIEW_MODE_EVENT_DETAIL = 3;
    private final static int VIEW_MODE_ALL_MONTH = 6;
    public final static int SCROLL_MODE_NORMAL = 1;
    private final static int SCROLL_MODE_GOTO_DETAIL = 2;
    private final static int SCROLL_MODE_SCROLL_TO_FIRST = 4;
    private final static int SCROLL_MODE_NONE = 7;

    public MonthView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The handler holds this view through LeakOptimizeHandler and passes it back as outer to
        // handleMessageOptimize.
        mHandler = new RefreshDataHandler(this);
        this.mContext = context;
        String tz = Utils.getTimeZone(context, null);
        mSelectedTime = new CustTime(tz);
        mMonthDisplayStartDay = new CustTime(tz);
        mToday = new CustTime(tz);
        // Selected time, grid start and today all share the user's calendar zone; initTodayText
        // below already needs mToday set to now.
        mToday.setToNow();
        initTodayText();
        mTimezone = TimeZone.getTimeZone(tz);
        // Optional customization object built by reflection; it stays null if the factory returns
        // another type, and every use below checks for null.
        Object custObj = HwCustUtils.createObj(HwCustMonthView.class,
                new Object[]{context, this});
        if (custObj instanceof HwCustMonthView) {
            mCust = (HwCustMonthView) custObj;
        }
        if (mCust != null && HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(mContext)) {
            mCust.bindService(mContext);
        }
        mStartDayOfWeek = Utils.getFirstDayOfWeek(context);
        mWeekendSet = Utils.getWeekend(context);
        // Sized with the default slot count of 2; drawMonthAreaEventInfo reallocates it with the
        // measured count before it is used for bars.
        mIsCanNotDrawMonthAreaEventInfo = new boolean[DISPLAY_WEEK_COUNT_OF_MONTH][DAY_COUNT_OF_WEEK][mMonthAreaEventInfoShowNumberMax];
        mIsInFocusMonth = new boolean[QUERY_DAY_COUNT];
        mIsFreeday = new boolean[QUERY_DAY_COUNT];
        mIsWorkday = new boolean[QUERY_DAY_COUNT];
        mMonthNumber = new String[QUERY_DAY_COUNT];
        mMonthdayDescription = new CustTime[QUERY_DAY_COUNT];
        mLocalCalNumber = new String[QUERY_DAY_COUNT];
        mIsHolidays = new boolean[QUERY_DAY_COUNT];
        mOnlyLocalCalNumber = new String[QUERY_DAY_COUNT];

        // Read once here and again on size, parameter and agenda changes, because the layout
        // branches on it everywhere.
        mIsLandScape = isLandScape();
        mGestureDetector = new GestureDetector(mContext, new CalendarGestureListener());
        mLunarCalendar = new LunarCalendar(getContext());
        mIsShowWeekNum = Utils.getShowWeekNumber(mContext);
        mIsArabicLocale = Utils.isArabicLanguage();
        // Must run before setFocusableMode, which installs the touch helper only when touch
        // exploration is on.
        initAccessibilityVariables();
        GRID_LINE_INNER_WIDTH = getResources().getDimension(R.dimen.separator_line_height);
        setFocusableMode();
        setClickable(true);
        // Writes static colour tables shared by all instances.
        initColorMap(context);
        // interpolator resources of the vendor framework
        mCircleAnimXInterpolator = AnimUtils.getInterpolator2080(context);
        // Interpolators for the go-to-today circle move; setGoTodayAnimInterpolator may swap them
        // per animation.
        mCircleAnimYInterpolator = AnimUtils.getInterpolator4060(context);
    }
    private void setFocusableMode() {
        // With touch exploration on, the view becomes focusable and installs a helper whose
        // virtual click calls the same doSingleTapUp(x, y) path as a real tap. Virtual views are
        // rebuilt by drawPhoneDayNumber on each draw.
        if (mIsAccessibilityEnabled) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            mTouchHelper = new CustomViewTouchHelper(this) {
                @Override
                public void onBarClicked(float x, float y) {
                    MonthView.this.doSingleTapUp(x, y);
                }
            };
            ViewCompat.setAccessibilityDelegate(this, mTouchHelper);
        } else {
            setFocusable(false);
            setFocusableInTouchMode(false);
        }
    }
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The touch helper gets the hover event first and may consume it; otherwise the normal
        // View path (and this class's onHoverEvent) handles it.
        if (mIsAccessibilityEnabled) {
            if (mTouchHelper != null && mTouchHelper.dispatchHoverEvent(event)) {
                return true;
            }
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go to the touch helper first so accessibility navigation between virtual day cells
        // works; unhandled keys fall back to View.
        if (mIsAccessibilityEnabled) {
            if (mTouchHelper != null && mTouchHelper.dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected  void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Keeps the helper's virtual focus in step with the view's real focus.
        if (mIsAccessibilityEnabled) {
            if (mTouchHelper != null) {
                mTouchHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            }
        }

    }

    /**
     * set controller and switcher to month view
     *
     * @param controller controller
     * @param viewSwitcher viewSwitcher
     *
     */
    public void setSwitcherAndController(final MonthViewSwitcher viewSwitcher, final CalendarController controller) {
        // Both are needed before setTime(..., true), month switching or notifyFAB; setTime
        // dereferences the controller without a null check.
        this.mController = controller;
        this.mViewSwitcher = viewSwitcher;
    }

    /**
     * release india calendar service
     *
     */
    public void releaseIndiaCalendarService() {
        // Forwarded to the optional customization object, if one was created.
        if (mCust != null) {
            mCust.releaseIndiaCalendarService(mContext);
        }
    }
    /**
     * release cricket calendar service
     *
     */
    public void releaseCricketCalendarService() {
        if (mCust != null) {
            mCust.releaseCricketCalendarService(mContext);
        }
    }
    public int getFirstJulianDayOfMonth() {
        return mFirstJulianDayOfMonth;
    }

    /**
     * month mode listener
     *
     */
    public interface OnMonthModeChangeListener {
        /**
         * Called on every setViewMode; the with-anim variant receives the animation type from
         * setViewModeWithAnim.
         */
        void onMonthModeChange(int mode);

        void onMonthModeChangeWithAnim(int mode, int delayMillis);

    }

    /**
     * month date scroll listener
     *
     */
    public interface OnMonthDateViewScrollListener {
        /**
         * Receives mEventAreaStartY at the end of every onDraw.
         */
        void onMonthDateViewScroll(float distance);

    }

    /**
     * listener of VerticalScroll
     *
     */
    public interface OnSwitchModeViewDragListener {
        /**
         * Receives per-move finger deltas from calculateTransDis.
         */
        void onTransDisChange(float deltaX, float deltaY);

    }

    /**
     * MonthViewHandler internal helper class.
     */
    private static class RefreshDataHandler extends LeakOptimizeHandler<MonthView> {
        public RefreshDataHandler(final MonthView outer) {
            super(outer);
        }

        @Override
        public void handleMessageOptimize(final MonthView outer, final Message msg) {
            // Important events first, then the selected day's events, then tasks, each pushed to
            // the event change listener separately.
            switch (msg.what) {
                case HANDLE_UPDATE_PREVIEW:
                    outer.updateImportEvent();
                    outer.sendPreviewEvent();
                    outer.refreshTaskEventAsync();
                    break;
                default:
                    break;
            }

        }
    }

    public interface DrawTemplate {
        //Draw the number row or select row
        boolean drawRowTemplate(int i);

        // Draw the number row or select row
        boolean drawGridTemplate(int i);

        // event area start Y position
        float eventAreaStartY();

        // Whether need not focus month text view
        boolean displayNotFocusMonth();

        //draw row count
        int drawRowCount();

        // whether jump out draw
        boolean isBreak();

        // Whether need change row index
        boolean isChangeRowIndex();
    }

    /**
     * NumberRowTemplate the row number in mSelectDayRow just draw the day number
     * cell content
     *
     */
    public class DrawNumberRowTemplate implements DrawTemplate {

        @Override
        public boolean drawRowTemplate(final int i) {
            return mSelectDayRow <= i;
        }

        @Override
        public boolean drawGridTemplate(final int i) {
            // Cell form of the row rule: with mSelectDayRow 3, cells from 21 on are skipped.
            return i >= mSelectDayRow * DAY_COUNT_OF_WEEK;
        }

        @Override
        public int drawRowCount() {
            return mSelectDayRow;
        }

        @Override
        public float eventAreaStartY() {
            // Y just below the selected row, in case callers need it.
            return DAY_CELL_HEIGHT * mSelectDayRow;
        }

        @Override
        public boolean isBreak() {
            return true;
        }

        @Override
        public boolean displayNotFocusMonth() {
            return false;
        }

        @Override
        public boolean isChangeRowIndex() {
            return false;
        }
    }

    /**
     * SelectRowTemplate the row number in mSelectDayRow draw the day number
     * cell and event info cell
     *
     */
    public class DrawSelectRowTemplate implements DrawTemplate {

        @Override
        public boolean drawRowTemplate(final int i) {
            return (mSelectDayRow != i + 1);
        }

        @Override
        public boolean drawGridTemplate(final int i) {
            // Keeps cells of the selected row only: with mSelectDayRow 3, cells 14 to 20.
            return i < DAY_COUNT_OF_WEEK * (mSelectDayRow - 1)
                    || i >= DAY_COUNT_OF_WEEK * mSelectDayRow;
        }

        @Override
        public int drawRowCount() {
            return 1;
        }

        @Override
        public float eventAreaStartY() {
            return DAY_CELL_HEIGHT * 1;
        }

        @Override
        public boolean isBreak() {
            return false;
        }

        @Override
        public boolean displayNotFocusMonth() {
            // True in detail mode when the selected week is the first or last row, the rows that
            // can hold days of a neighbouring month.
            return mViewMode == MODE_EVENT_DETAIL && (mSelectDayRow == 1
                    || mSelectDayRow == mCurrentMonthDisplayRow);
        }

        @Override
        public boolean isChangeRowIndex() {
            return true;
        }
    }

    public int getFirstJulianDay() {
        return mFirstJulianDay;
    }

    public int getSelectedDayIndex() {
        return mSelectedDayIndex;
    }

      /**
       * Builds the chip-colour to text-colour mapping from resources. Both tables are static, so
       * the last constructed view's resources decide them for all views.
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
        sTextColor[7] = res.getColor(R.color.color_foreground, getContext().getTheme());
      }

    private void initAccessibilityVariables() {
          AccessibilityManager accessibilityManager = mContext.getSystemService(AccessibilityManager.class);
          // Both switches are required, so an enabled accessibility manager without touch
          // exploration keeps the normal non-focusable setup.
          mIsAccessibilityEnabled = accessibilityManager != null && accessibilityManager.isEnabled() &&
               accessibilityManager.isTouchExplorationEnabled();
      }

    /**
     * Sets the selection and rebuilds the grid geometry: first cell, first day of month and row
     * count. With updateCtlr the controller and the month-switch limits are updated too. A null
     * time is only handled when updateCtlr is true; then the current selection is re-sent and the
     * method returns without recomputing anything.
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

        // Copies the instant first; the next two lines clear milliseconds and seconds on the
        // caller's object, not on mSelectedTime.
        mSelectedTime.set(time.getTimeInMillis());
        time.setMillsecond(0);
        time.setSecond(0);
        TimeUtils.remkTime(mSelectedTime);

        // The helper gives the day numbers laid out for this month with the configured first day
        // of week.
        mCursor = new MonthDisplayHelper(mSelectedTime.getYear(), mSelectedTime.getMonth(),
                mStartDayOfWeek);

        // Day of month shown in the first cell of the grid
        int myMonthStartDay = mCursor.getDayAt(0, 0);
        mMonthDisplayStartDay = new CustTime(Utils.getTimeZone(mContext, null));
        // When the grid's first cell is the 1st, the grid starts in this month; otherwise that
        // cell's day belongs to the previous month. For January this passes month -1, which the
        // normalize call below is there to bring into range.
        if (myMonthStartDay == 1) {
            mMonthDisplayStartDay.set(0, 0, 0, myMonthStartDay,
                    mSelectedTime.getMonth(), mSelectedTime.getYear());
        } else {
            mMonthDisplayStartDay.set(0, 0, 0, myMonthStartDay,
                    mSelectedTime.getMonth() - 1, mSelectedTime.getYear());
        }

        mMonthDisplayStartDay.setAllDay(false);
        TimeUtils.remkTime(mMonthDisplayStartDay);
        mMonthDisplayStartDay.normalize(true);
        // Julian day of cell 0; every per-cell array is indexed from it.
        mFirstJulianDay = CustTime.getJulianDay(mMonthDisplayStartDay.toMillis(false),
                mMonthDisplayStartDay.getGmtoff());

        // The helper's offset is the number of leading cells from the previous month. For example,
        // an offset of 3 puts the 1st in cell 3.
        mFirstJulianDayOfMonth = mFirstJulianDay + mCursor.getOffset();

        // A sixth row is shown only when it still starts in the selected month.
        CustTime endDayOfGrid = new CustTime(STANDARD_TIMEZONE);
        // Cell 35 is the first cell of the sixth row (5 * 7). If it still falls in the selected
        // month, six rows are needed. For example, a 31-day month whose 1st is in cell 5 has its
        // 31st in cell 35, so it gets six rows.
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

    /**
     * Recomputes the switcher's limits from the current selection; does nothing before the first
     * selection is set.
     */
    public void setSwitchForbid() {
        if (mSelectedTime != null) {
            setSwitchForbid(mSelectedTime);
        }
    }

    /**
     * Computes the first day of the months on either side, swapped for Arabic layout. It passes 2
     * to the switcher when preCustTime's year leaves 1 to 5000, 1 when nextCustTime's does, and 0
     * otherwise.
     */
    private void setSwitchForbid(CustTime setTime) {
        if (mViewSwitcher == null) {
            return;
        }
        CustTime preCustTime = new CustTime(setTime);
        CustTime nextCustTime = new CustTime(setTime);
        nextCustTime.setMonth(mIsArabicLocale ? 
                nextCustTime.getMonth() - 1 : 
                nextCustTime.getMonth() + 1);
        nextCustTime.setMonthDay(1);

        preCustTime.setMonth(mIsArabicLocale ? 
                preCustTime.getMonth() + 1 : 
                preCustTime.getMonth() - 1);
        preCustTime.setMonthDay(1);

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

    /**
     * Loads every dimension and colour the drawing needs. It must run before onSizeChanged and
     * calculateData, which read mResources and these sizes, and after setTime, because the last
     * step computes indices from mFirstJulianDayOfMonth.
     */
    public void initView() {
        mResources = mContext.getResources();

        mMonthViewWeekNumberWidth =
                mResources.getDimension(R.dimen.month_view_week_number_width);
        mMonthViewDayNumberBackgroundCircleRadius =
                mResources
                        .getDimension(R.dimen.month_view_day_number_background_circle_radius);
        mSelectDayBackgroundHalfArea =
                mMonthViewDayNumberBackgroundCircleRadius;
        mMonthViewDayEventInfoMarginLeftOrRight =
                mResources.getDimension(R.dimen.month_view_day_event_info_margin_left_or_right);
        mRecessTextHeight = mResources.getDimension(
                  R.dimen.month_view_recess_text_regular_size);
        mBackgroundCircleRadius = getResources().getDimension(R.dimen.dimen_16dp);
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

        // The grid's left edge starts at the side margin; the week-number column sits inside this
        // space.
        mOffsetX = mViewMarginLeftOrRight;

        // Resource default for slot count; refreshValuesRelateToDisplayLines replaces it once the
        // height is known.
        mMonthAreaEventInfoShowNumberMax =
                mResources.getInteger(R.integer.month_view_show_max_event_count);

        // Picks text sizes for large-font mode and removes the lunar row height on pad landscape.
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
        // Day numbers are centred on each column's midpoint x.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        // Sets up any standard paints that will be used
        mGridLinesPaint.setColor(mTextColorSecondary);
        mGridLinesPaint.setStrokeWidth(GRID_LINE_INNER_WIDTH);
        mGridLinesPaint.setAntiAlias(true);
        // Needs mFirstJulianDayOfMonth and the first day of week, both set by the constructor and
        // setTime.
        setTodayAndSelectedDayIndex();
    }

    private void processShowMode() {
        // On pad landscape the lunar-day row is not reserved, so its height becomes 0.
        if (CalendarApplication.isPadDevice()) {
            if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLunerDayHeight = 0;
            }
        }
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

    /**
     * Moves the selection circle onto today when the previous or the new selection is today. The
     * circle centre animates from mLastCenter to today's centre along X and Y at the same time,
     * and 200 ms after the start the background alpha, today's text colour and the dot alpha fade
     * in.
     */
    public void doSelectCircleAnim() {
        // The else branch does nothing; when neither index is today no circle motion is needed.
        if (mLastIndex == mTodayIndex || mSelectedDayIndex == mTodayIndex) {
            setGoTodayAnimInterpolator();
            ValueAnimator translateXAnimator = getTranslateXAnimator();
            ValueAnimator translateYAnimator = getTranslateYAnimator();
            // Starts fully transparent and in accent colour so the fade-ins begin from the
            // un-selected look.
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
            animatorSet.play(translateXAnimator).with(translateYAnimator);
            // The three fades start 200 ms after the set begins, while the move runs from time 0.
            animatorSet.play(bgAlphaAnimator).after(COLOR_ALPHA_ANIM_DELAY);
            animatorSet.play(textColorAnimator).after(COLOR_ALPHA_ANIM_DELAY);
            animatorSet.play(pointAlphaAnimator).after(COLOR_ALPHA_ANIM_DELAY);
            animatorSet.start();
        } else {
            return;
        }

    }

    /**
     * Theme-dependent colours: text colours fall back to app resources when the theme attribute is
     * missing, and the accent comes from the system attribute.
     */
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
        // The accent colour drives selection circles, event dots, holidays and rest-day marks.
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

        // Order matters: slot count and maximum info height first, then the drag limit, then cell
        // width and height through remeasure, then the per-cell data.
        refreshValuesRelateToDisplayLines();
        // Initial drag limit. The drag handlers overwrite it with direction-specific values before
        // use.
        mVerticalScrollMaxDistance =
                mMultilineDayNumberCellHeight * (mCurrentMonthDisplayRow - 1);

        remeasure(mViewWidth, mViewVaildHeight);

        // Cell i holds Julian day mFirstJulianDay + i, advanced by one per iteration.
        int day = mFirstJulianDay;

        for (int i = 0; i < QUERY_DAY_COUNT; i++) {
            // Each cell gets its own CustTime, kept in mMonthdayDescription for accessibility
            // text.
            CustTime tmpDay = new CustTime(STANDARD_TIMEZONE);
            tmpDay.setJulianDay(day);
            tmpDay.normalize(true);

            // Reset here; getLocalCalNumber sets the holiday count only for Chinese-region data.
            mLocalHolidaySize[i] = 0;
            mMonthNumber[i] = Utils.formatNumberWithLocale(tmpDay.getMonthDay());
            mMonthdayDescription[i] = tmpDay;
            // Compares the month only. The grid never spans more than three months, so a cell from
            // another year cannot share the selected month number.
            mIsInFocusMonth[i] = (tmpDay.getMonth() == mSelectedTime.getMonth()) ? true : false;
            // Mark rest days and make-up work days when recess info is available
            if (mIsShowRecessInfo && mRecessInfoJulianday != null && getWorkDayListStatus()
                    && getFreeDayListStatus()) {

                // Finds the first recess year whose 1 January lies within the window around this
                // day (day - jan1 between -369 and 363). The recess sets are keyed by that day
                // offset as a string. For example, day jan1 + 40 is looked up as "40".
                int recessTableIndex = -1;
                for (int j = 0; j < mRecessInfoJulianday.length; j++) {
                    if (day - mRecessInfoJulianday[j] > -370
                            && day - mRecessInfoJulianday[j] < 364) {
                        recessTableIndex = j;
                        break;
                    }
                }

                if (recessTableIndex != -1) {
                    // May be negative for days in the previous year; the sets are looked up with
                    // the same signed string.
                    int recessDayOffset = day - mRecessInfoJulianday[recessTableIndex];
                    mIsFreeday[i] = getFreeDaySign(recessTableIndex, recessDayOffset);
                    mIsWorkday[i] = getWorkDaySign(recessTableIndex, recessDayOffset);
                } else {
                    mIsFreeday[i] = false;
                    mIsWorkday[i] = false;
                }
            } else {
                mIsFreeday[i] = false;
                mIsWorkday[i] = false;
            }
            // Fills the lunar, local and holiday text for this cell.
            getLocalCalNumber(tmpDay, i);
            day++;
        }
    }

    /**
     * Fills mLocalCalNumber[i] (holiday name or lunar text), mOnlyLocalCalNumber[i] (lunar text)
     * and mIsHolidays[i]. Without lunar display and outside Chinese regions both texts are
     * cleared. In a Chinese region a holiday name wins and returns early; without lunar display
     * and local calendar the texts are cleared.
     */
    private void getLocalCalNumber(CustTime tmpDay, int i) {
        String dateLocalCal;
        String startCal;
        if (mShowLunarCalendarId != 0 || mIsChinese) {
            // The trailing 0 is passed to the lunar engine along with year, 1-based month and day.
            mLunarCalendar.setLunarDate(
                    tmpDay.getYear(), tmpDay.getMonth() + 1, tmpDay.getMonthDay(), 0);
            startCal = mLunarCalendar.getChineseInfo();
            if (!TextUtils.isEmpty(startCal)) {
                mOnlyLocalCalNumber[i] = startCal;
            } else {
                mOnlyLocalCalNumber[i] = "";
            }
            if (mIsChinese) {
                // Holiday names for the date; a non-empty result replaces the lunar text in
                // mLocalCalNumber.
                String localHoliday = getHolidayString(tmpDay);
                mLocalHolidaySize[i] = GetHolidayData.getHolidaysSize(mContext, tmpDay.getYear(),
                        tmpDay.getMonth()+1, tmpDay.getMonthDay());
                if (!TextUtils.isEmpty(localHoliday)) {
                    mLocalCalNumber[i] = localHoliday;
                    mIsHolidays[i] = true;
                    return;
                } else {
                    mIsHolidays[i] = false;
                    if (mShowLunarCalendarId == 0 && !mIsShowLocalCalendar) {
                        mLocalCalNumber[i] = "";
                        mOnlyLocalCalNumber[i] = "";
                        mIsHolidays[i] = false;
                        return;
                    }
                }
            }
            // Past here only the lunar display option remains; without it nothing more is drawn
            // for this cell.
            if (mShowLunarCalendarId == 0) {
                return;
            }
            // The day info may carry a festival or term instead of the plain lunar day; when it
            // differs from the plain text the cell is marked as holiday-style.
            dateLocalCal = mLunarCalendar.getChineseDayInfo(mIsChinese);
            if (!TextUtils.isEmpty(dateLocalCal)) {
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

    /**
     * Holiday names for the cell's date, with the month converted to 1-based.
     */
    private String getHolidayString(CustTime tmpDay) {
      return GetHolidayData.getHolidayByMultiHolidys(mContext, tmpDay.getYear(),
                         tmpDay.getMonth() + 1, tmpDay.getMonthDay());
    }

    /**
     * Recomputes the bar slot count for the current valid height and row count. PC screens use the
     * number area and are capped by the maximum info height, pad landscape subtracts the circle
     * and weather area, and other devices use getEventInfoShowMaxNumber.
     */
    private void refreshValuesRelateToDisplayLines()
    {
        int firstEventInfoMarginTop;
        int monthAreaMaxEventInfoShowNum;
        // For example, a valid height of 1200 over 6 rows with a 100 number area leaves 100 per
        // row for bars.
        this.mDayInfoCellHeightMax = ((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow) - mMultilineDayNumberCellHeight;
        if (CalendarApplication.isInPCScreen(getContext())) {
            // Row height minus the circle half, half the number area and one margin, divided by
            // one slot (margin + bar height). With 200, 20, 100, 2 and 16 that is (200 - 72) / 18
            // = 7.
            this.mMonthAreaEventInfoShowNumberMax = (int) (((((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow)) - ((mSelectDayBackgroundHalfArea + (mMultilineDayNumberCellHeight / 2.0f)) + ((float) this.mMonthAreaEventInfoMarginTopOrBottom))) / (((float) this.mMonthAreaEventInfoMarginTopOrBottom) + this.mMonthViewEventInfoHeight));
            // Second cap from the info height alone, plus 0.2 before truncation. With 100 / 16 =
            // 6.25 that gives 6, so the example above ends with 6 slots.
            monthAreaMaxEventInfoShowNum = (int) ((this.mDayInfoCellHeightMax / this.mMonthViewEventInfoHeight)
                    + PC_DAY_INFO_CELL_HEIGHT_OFFSET);
            if (monthAreaMaxEventInfoShowNum <= this.mMonthAreaEventInfoShowNumberMax) {
                firstEventInfoMarginTop = monthAreaMaxEventInfoShowNum;
            } else {
                firstEventInfoMarginTop = this.mMonthAreaEventInfoShowNumberMax;
            }
            this.mMonthAreaEventInfoShowNumberMax = firstEventInfoMarginTop;
            return;
        } else if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
            // Pad landscape subtracts the circle's top margin, its diameter and both weather-area
            // halves from the row height before dividing by one slot.
            this.mMonthAreaEventInfoShowNumberMax = (int) (((((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow)) - ((this.mPadLandMonthCircleMarginTop + (mSelectDayBackgroundHalfArea * 2.0f)) + ((2.0f * this.mResources.getDimension(R.dimen.month_view_weather_area_half_height))))) / (this.mMonthViewEventInfoHeight + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)));
            return;
        } else {
            this.mMonthAreaEventInfoShowNumberMax = getEventInfoShowMaxNumber();
            return;
        }
    }

    public void updateParamas(String tz) {
        // Refresh cell height first, since the remeasure below depends on it.
        calculateDayCellHeight();
        boolean showWeekNum = Utils.getShowWeekNumber(this.mContext);
        // Toggling week numbers resets the left offset and remeasures the column width.
        if (this.mIsShowWeekNum != showWeekNum) {
            this.mIsShowWeekNum = showWeekNum;
            this.mOffsetX = (float) this.mViewMarginLeftOrRight;
            remeasure(this.mViewWidth, this.mViewHeight);
        }
        updateParamasTime(tz);
        // Recess data is only loaded in Chinese regions, when the preference allows it, and in the
        // mainland region; otherwise the marks stay off.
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
                    // Both recess lists are recreated with one entry per parsed item, in the same
                    // order as mRecessInfoJulianday.
                    this.mRecessInfoJulianday = new int[recessDataArray.size()];
                    createFreeDayArrayList(recessDataArray.size());
                    createWorkDayArrayList(recessDataArray.size());
                    CustTime time = new CustTime(STANDARD_TIMEZONE);
                    // The index i only advances for non-null items, keeping the three structures
                    // aligned.
                    for (String recessData : recessDataArray) {
                        if (recessData != null) {
                            try {
                                JSONObject recessObj = new JSONObject(recessData);
                                int j;
                                // 1 January of the entry's year in the fixed zone; the Julian day
                                // of that date is the base for the offsets.
                                time.set(0, 0, 0, 1, 0, recessObj.getInt("year"));
                                time.normalize(true);
                                // The offsets in the sets are later matched against day - this
                                // value in calculateData.
                                this.mRecessInfoJulianday[i] = CustTime.getJulianDay(time.toMillis(false), time.getGmtoff());
                                JSONArray workDayList = recessObj.getJSONArray("workday");
                                int length = workDayList.length();
                                HashSet<String> workDayHash = new HashSet();
                                j = 0;
                                while (j < length) {
                                    workDayHash.add(workDayList.getString(j));
                                    j++;
                                }
                                workDayList = recessObj.getJSONArray("freeday");
                                length = workDayList.length();
                                HashSet<String> freeDayHash = new HashSet();
                                j = 0;
                                while (j < length) {
                                    freeDayHash.add(workDayList.getString(j));
                                    j++;
                                }
                                // Sets are appended in item order, so set index j belongs to
                                // mRecessInfoJulianday[j].
                                addElementForWork(workDayHash);
                                addElementForFree(freeDayHash);
                            } catch (JSONException ex) {
                                Log.error("MonthView", "show weatherInfo and recessDataArray occur JSONException");
                                // On bad JSON the entry keeps its slot with a 0 base and empty
                                // sets, so later entries still line up.
                                this.mRecessInfoJulianday[i] = 0;
                                addElementForWork(new HashSet<String>());
                                addElementForFree(new HashSet<String>());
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

    /**
     * The two ids "0000" and "-0001" turn the local date numbers off; any other id turns them on.
     */
    private void setShowLocalNumber(String showLocalIdStr) {
        if ("0000".equals(showLocalIdStr) || "-0001".equals(showLocalIdStr)) {
            this.mIsShowLocalNumber = false;
        } else {
            this.mIsShowLocalNumber = true;
        }
    }

    /**
     * Reports whether the rest-day list exists yet, read under its lock; calculateData checks both
     * lists before per-cell lookups.
     */
    private boolean getFreeDayListStatus() {
        boolean hasList;
        synchronized (this.mFreeDayListLock) {
            hasList = this.mFreedayList != null;
        }
        return hasList;
    }

    private boolean getWorkDayListStatus() {
        boolean hasList;
        synchronized (this.mWorkDayListLock) {
            hasList = this.mWorkdayList != null;
        }
        return hasList;
    }

    /**
     * Looks up a day offset in the work-day set of the given recess year. An index past the list,
     * or a null set, gives false.
     */
    private boolean getWorkDaySign(int index, int dayOffset) {
        boolean contains;
        synchronized (this.mWorkDayListLock) {
            contains = this.mWorkdayList.size() > index && this.mWorkdayList.get(index) != null && this.mWorkdayList.get(index).contains(Integer.toString(dayOffset));
        }
        return contains;
    }

    private boolean getFreeDaySign(int index, int dayOffset) {
        boolean contains;
        synchronized (this.mFreeDayListLock) {
            contains = this.mFreedayList.size() > index && this.mFreedayList.get(index) != null && this.mFreedayList.get(index).contains(Integer.toString(dayOffset));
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

    /**
     * Applies a time zone change. If the zone id changed, the selection moves into the new zone,
     * its year is clamped to 1 to 5000, and the grid is rebuilt when the month changed. Today is
     * refreshed and the landscape and region flags are reread in every case.
     */
    private void updateParamasTime(String tz) {
        CustTime oldSelectedTime;
        int year;
        String timeZoneId = null;
        if (this.mTimezone != null) {
            timeZoneId = this.mTimezone.getID();
        }
        // Only a known old zone different from tz triggers the switch; the very first call with
        // mTimezone null skips it.
        if (!(timeZoneId == null || timeZoneId.equals(tz))) {
            oldSelectedTime = new CustTime(this.mSelectedTime);
            if (!TextUtils.isEmpty(tz)) {
                this.mTimezone = TimeZone.getTimeZone(tz);
                this.mSelectedTime.switchTimezone(tz);
            }
            year = this.mSelectedTime.getYear();
            // Clamps to 1 January of year 1 or 31 December 5000, the range the month switcher
            // allows.
            if (year < 1) {
                this.mSelectedTime.set(30, 0, 0, 1, 0, 1);
            } else if (year > 5000) {
                this.mSelectedTime.set(0, 0, 0, 31, 11, 5000);
            } else {
                Log.debug("MonthView", "no case else");
            }
            this.mSelectedTime.normalize(true);
            initTodayText();
            // A zone change can move the selection into another month, which needs a new grid and
            // title.
            if (oldSelectedTime.getMonth() != this.mSelectedTime.getMonth()) {
                setTime(this.mSelectedTime, true);
                updateTitle();
            }
        }
        if (timeZoneId != null) {
            this.mMonthDisplayStartDay.switchTimezone(timeZoneId);
        }
        // Today follows tz when one is given and is reset to the current instant either way.
        if (!TextUtils.isEmpty(tz)) {
            this.mToday.switchTimezone(tz);
        }
        this.mToday.setToNow();
        initTodayText();
        this.mIsLandScape = isLandScape();
        this.mIsChinese = HwUtils.isChineseRegion();
    }

    /**
     * Hides the today circle and sets today's number to the accent colour, the starting point of
     * the today animations.
     */
    public void clearTodayBackground() {
        this.mAlpha = 0;
        this.mSelectedDayNumColor = this.mColorAccent;
        invalidate();
    }

    /**
     * Reads the calendar display id. "0001" means lunar display; any numeric id of 10 or more
     * enables a local calendar with its format string. The lunar row height and the week layout
     * are refreshed too.
     */
    private void updateParamasInfo() {
        int n;
        String showLocalCalIdStr = HwUtils.getChangedCalendarDisplayId(this.mContext);
        setShowLocalNumber(showLocalCalIdStr);
        // Lunar display turns the local calendar off.
        if ("0001".equals(showLocalCalIdStr)) {
            this.mShowLunarCalendarId = 1;
            this.mIsShowLocalCalendar = false;
        } else {
            this.mShowLunarCalendarId = 0;
            // A value below 10 leaves the local calendar off.
            n = Utils.stringToInt(showLocalCalIdStr);
            if (n >= 10) {
                this.mIsShowLocalCalendar = true;
                this.mLocalCalRegular = SubscriptionUtils.getString(this.mContext, "subscription_calendar_display_format_regular", null);
            } else {
                this.mIsShowLocalCalendar = false;
            }
        }
        // Reloads the lunar row height; pad landscape zeroes it as in processShowMode.
        this.mLunerDayHeight = this.mResources.getDimension(R.dimen.month_view_lunar_day__height);
        if (CalendarApplication.isPadDevice()
                && this.mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mLunerDayHeight = 0.0f;
        }
        n = Utils.getFirstDayOfWeek(this.mContext);
        Set<Integer> weekendDays = Utils.getWeekend(this.mContext);
        // The cursor is rebuilt only when the first day of week or the weekend set changed.
        if (this.mStartDayOfWeek != n || this.mWeekendSet != weekendDays) {
            this.mStartDayOfWeek = n;
            this.mWeekendSet = weekendDays;
            this.mCursor = new MonthDisplayHelper(this.mSelectedTime.getYear(), this.mSelectedTime.getMonth(), n);
        }
    }

    /**
     * Plays the today highlight: fade-in, colour change and an enlarging circle together, then a
     * return to normal size after 250 ms unless the pad detail layout uses the small end scale.
     * Ignored while a previous run is in progress; with delay the set waits 500 ms and
     * mIsWaitingTodayAnim covers the gap.
     */
    public void startTodayAnimation(boolean delay) {
        if (!this.mGotoTodayAnimationIsRunning) {
            if (delay) {
                this.mIsWaitingTodayAnim = true;
            }
            // Radius is the base radius times the animated factor; drawTodaySelectBg reads
            // mBgAnimCircleRadius.
            ValueAnimator scaleBigTodayAnim = AnimUtils.getTodayBtnScaleBigAnimator(animation -> {
                mBgAnimCircleRadius = ((Float) animation.getAnimatedValue()).floatValue() * mBgCircleRadius;
                invalidate();
            }, useSmallEndScale());
            scaleBigTodayAnim.setInterpolator(AnimUtils.getInterpolator2080(getContext()));
            // Clears the waiting flag when this scale step actually starts after the start delay.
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
            // These three start together at time 0 of the set.
            todayAnimatorSet.play(fadeInTodayAnim).with(colorTodayAnim).with(scaleBigTodayAnim);
            if (!useSmallEndScale()) {
                todayAnimatorSet.play(scaleNormalTodayAnim).after(BACK_TO_NORMAL_SCALE_ANIM_DELAY);
            }
            if (delay) {
                todayAnimatorSet.setStartDelay(BACK_TO_TODAY_ANIM_DELAY);
            }
            // Keeps mGotoTodayAnimationIsRunning true from start to end, which blocks overlapping
            // runs.
            startTodayAnimAddListener(todayAnimatorSet);
            todayAnimatorSet.start();
        }
    }

    private void startTodayAnimAddListener(AnimatorSet todayAnimatorSet) {
        todayAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (arg0 == null) {
                    return;
                }
                super.onAnimationEnd(arg0);
                // Cleared on end so a later today tap can animate again.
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
        // Recomputes layout inputs for the new size. Valid height is the view height minus a
        // bottom margin. Pad landscape forces the full-screen mode without lunar and mode rows,
        // and pad portrait restores the last portrait mode. Slot counts, the snap threshold, cell
        // sizes and the bottom safe margin follow.
        this.mIsLandScape = isLandScape();
        this.mViewWidth = w;
        this.mViewHeight = h;
        // Bottom margin reserved below the grid; mViewVaildHeight is what rows may use.
        this.mViewVaildHeight = h - ((int) this.mResources.getDimension(R.dimen.monthview_height_from_bottom));
        this.mMultilineDayNumberCellHeight = this.mResources.getDimension(R.dimen.month_view_day_cell_height);
        boolean isNeedCalSafeMargin = false;
        if (CalendarApplication.isPadDevice()) {
            this.mMonthViewDayNumberBackgroundCircleRadius = this.mResources.getDimension(R.dimen.month_view_day_number_background_circle_radius);
            if (this.mIsLandScape) {
                // Pad landscape always shows the full month.
                setViewMode(MODE_FILL_SCREEN_VIEW);
                this.mLunerDayHeight = 0.0f;
                this.mModeAreaHeight = 0.0f;
            } else {
                this.mLunerDayHeight = this.mResources.getDimension(R.dimen.month_view_lunar_day__height);
                this.mModeAreaHeight = this.mResources.getDimension(R.dimen.month_view_mode_area_height);
                if (this.mLastPortViewMode != -1) {
                    setViewMode(this.mLastPortViewMode);
                }
            }
            // Any of the three conditions keeps the reserved bottom margin; otherwise (PC screen
            // on a pad that does not support orientation) the whole height is usable.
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
        // Needs the new valid height; the multi-window check may then reset full-screen mode.
        refreshValuesRelateToDisplayLines();
        changeViewModeOnMultiWindow();
        this.mDayInfoCellHeightMax = ((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow) - this.mMultilineDayNumberCellHeight;
        // For example, a 1080 pixel wide view snaps back drags shorter than 216 pixels.
        this.mHorizontalSnapBackThreshold = w / 5;
        remeasure(this.mViewWidth, this.mViewVaildHeight);
        this.mSelectDayBackgroundHalfArea = this.mMonthViewDayNumberBackgroundCircleRadius;
        // Adds a bottom margin when the last row's circle would extend past the valid height.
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
     * Phone slot count: row height minus circle diameter and two margins, divided by one slot. For
     * example, 200 - 2 * (20 + 2) = 156, and 156 / 18 gives 8.
     */
    private int getEventInfoShowMaxNumber() {
        return (int) (((((float) this.mViewVaildHeight) / ((float) this.mCurrentMonthDisplayRow)) - ((this.mMonthViewDayNumberBackgroundCircleRadius + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)) * 2.0f)) / (this.mMonthViewEventInfoHeight + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)));
    }

    /**
     * Multi-window without the unfolded split case cannot show the full-screen layout, so it falls
     * back to the month mode.
     */
    private void changeViewModeOnMultiWindow() {
        boolean isInActiveSplit = false;
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay() && MultiWindowUtil.isInSplitWindow(this.mContext)) {
            isInActiveSplit = true;
        }
        if (MultiWindowUtil.isInMultiWindowOrSplit(this.mContext) && !isInActiveSplit
                && this.mViewMode == MODE_FILL_SCREEN_VIEW) {
            setViewMode(MODE_MONTH_VIEW);
        }
    }

    /**
     * Finishes a vertical drag with an animation. For an up drag the distance is the finger's net
     * upward travel; for a down drag it is the maximum plus that travel, which is negative when
     * the finger moved down. Setting mOnFlingCalled makes ACTION_UP skip the snap logic.
     */
    public void doFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            this.mOnFlingCalled = true;
            // Only acts when a vertical drag is active; type 2 completes the up change and type 4
            // the down change.
            if ((this.mTouchMode & TOUCH_MODE_VSCROLL) != 0 && this.mScrollMode == MODE_DOING_UP_SCROLL) {
                this.mVerticalScrollDistance = (float) (((int) e1.getY()) - ((int) e2.getY()));
                verticalScrollAnimation(2);
            } else if ((this.mTouchMode & TOUCH_MODE_VSCROLL) != 0 && this.mScrollMode == MODE_DOING_DOWN_SCROLL) {
                this.mVerticalScrollDistance = this.mVerticalScrollMaxDistance + ((float) (((int) e1.getY()) - ((int) e2.getY())));
                verticalScrollAnimation(4);
            } else {
                Log.debug("MonthView", "no case else");
            }
        }
    }

    /**
     * Prepares the switcher's other MonthView for the month or week being moved to. The order
     * matters: time first, then the per-cell data and indices that the loaders and drawing need,
     * then loads, mode and height.
     */
    private void initNextView(boolean isLastView, CustTime sTime) {
        MonthView nextMV = null;
        // The switcher's next child is a MonthAllView wrapping the MonthView; anything else is
        // ignored.
        if (this.mViewSwitcher.getNextView() instanceof MonthAllView) {
            nextMV = ((MonthAllView) this.mViewSwitcher.getNextView()).getMonthView();
        }
        if (nextMV != null) {
            initNextViewParam(isLastView, sTime, nextMV);
            // calculateData needs the grid start that initNextViewParam set through setTime.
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

    /**
     * Chooses the time for the neighbouring view when none is given. In month modes it is the 1st
     * of the previous or next month, mirrored for Arabic; in detail mode it is the same weekday a
     * week earlier or later, clamped to the year range.
     */
    private void initNextViewParam(boolean isSwitchToPreviousView, CustTime time, MonthView nextView) {
        if (time == null) {
            CustTime custTime = new CustTime(mSelectedTime);
            if (mViewMode == MODE_FILL_SCREEN_VIEW || mViewMode == MODE_MONTH_VIEW) {
                if (isSwitchToPreviousView) {
                    custTime.setMonth(mIsArabicLocale ? custTime.getMonth() + 1 : custTime.getMonth() - 1);
                } else {
                    custTime.setMonth(mIsArabicLocale ? custTime.getMonth() - 1 : custTime.getMonth() + 1);
                }
                custTime.setMonthDay(1);
            } else if (mViewMode == MODE_EVENT_DETAIL) {
                // 切换到上一周
                if (isSwitchToPreviousView) {
                    // Moving by seven days can cross a month; the neighbouring view's setTime
                    // builds the grid for the new month.
                    custTime.setMonthDay(mIsArabicLocale ? custTime.getMonthDay() + DAY_COUNT_OF_WEEK
                            : custTime.getMonthDay() - DAY_COUNT_OF_WEEK);
                } else {
                    custTime.setMonthDay(mIsArabicLocale ? custTime.getMonthDay() - DAY_COUNT_OF_WEEK
                            : custTime.getMonthDay() + DAY_COUNT_OF_WEEK);
                }
                // Clamps to 1 January of year 1 or 31 December 5000 using the three-part set.
                if (custTime.getYear() < 1) {
                    custTime.set(1, 0, 1);
                } else if (custTime.getYear() > 5000) {
                    custTime.set(31, 11, 5000);
                } else {
                    Log.debug("MonthView", "no case else");
                }
            } else {
                Log.debug("MonthView", "no case else");
            }
            // The neighbour's controller is not updated; only the view that becomes current
            // changes the controller later.
            nextView.setTime(custTime, false);
        } else {
            nextView.setTime(time, false);
        }
    }

    /**
     * Thin adapter for gesture events.
     */
    private void doSingleTapUp(MotionEvent ev) {
        float xPosition = ev.getX();
        float yPosition = ev.getY();
        doSingleTapUp(xPosition, yPosition);
    }

    /**
     * Turns a tap position into a cell index and selects it. Taps outside the grid are ignored,
     * taps on another month's cell move to that month, and a tap on the selected cell in idle
     * full-screen mode opens the day view.
     */
    private void doSingleTapUp(float xPosition, float yPosition) {
        // Cell height must be current because the row index divides by it.
        calculateDayCellHeight();
        mShouldTransToDayView = false;
        // The week-number column sits on the right in Arabic layout and on the left otherwise;
        // taps inside it are dropped.
        if (mIsArabicLocale) {
            if (xPosition > mViewWidth - mOffsetX) {
                return;
            }
        } else {
            if (xPosition < mOffsetX) {
                return;
            }
        }
        if (yPosition < 0) {
            return;
        }
        // For example, with offset 40 and width 140, x = 330 gives (330 - 40) / 140 = 2.07, so
        // column 2.
        int clickXIndex = calculateXIndex(xPosition);
        // Columns are mirrored for Arabic, so screen column 0 is logical column 6.
        if (mIsArabicLocale) {
            clickXIndex = 6 - clickXIndex;
        }
        // With a cell height of 120, y = 250 gives row 2, so the cell index is 2 + 2 * 7 = 16.
        int clickYIndex = calculateYIndex(yPosition, mViewMode);
        int clickDayIndex = clickXIndex + clickYIndex * DAY_COUNT_OF_WEEK;
        // Only the idle full-screen mode opens the day view on a second tap of the same cell.
        if (mViewMode == MODE_FILL_SCREEN_VIEW && mScrollMode == MODE_DO_NOT_DOING_SCROLL) {
            if (mSelectedDayIndex == clickDayIndex) {
                mShouldTransToDayView = true;
            } else {
                CalendarReporter.reportClickDateInFullMonthView();
            }
        }
        else {
            CalendarReporter.reportMonthViewChangeDay();
        }
        // Drops positions that map outside the seven columns or the 42 cells.
        if (clickXIndex > 6 || clickXIndex < 0 || clickDayIndex < 0 || clickDayIndex >= QUERY_DAY_COUNT) {
            return;
        }
        int oldSelectedIndex = mSelectedDayIndex;
        CustTime selectedTime = new CustTime(mSelectedTime);
        // 点到非本月区域时，切换到上个月或者下个月，同时选中特定日（上一个月特定日）
        if (setCustTime(selectedTime, clickDayIndex, clickYIndex, clickXIndex, oldSelectedIndex)) {
            return;
        }

        // Opens the day view or runs the selection animation.
        shouldTransToDayView(clickDayIndex, clickYIndex, clickXIndex, selectedTime);
        mSelectIndexForAccessibility = mSelectedDayIndex;
    }

    /**
     * 月视图选中时背景色扩放效果
     */
    private void addHoverBackground(float xPosition, float yPosition) {
        // PC mode hover highlight. It uses the same hit test as a tap, then starts the hover
        // square animation on a cell other than the selection.
        calculateDayCellHeight();
        if (mIsArabicLocale) {
            if (xPosition > mViewWidth - mOffsetX) {
                Log.info("MonthView", "addHoverBackground failed，not in right area");
                return;
            }
        } else {
            if (xPosition < mOffsetX) {
                Log.info("MonthView", "addHoverBackground failed，not in right area");
                return;
            }
        }
        if (yPosition < 0) {
            Log.info("MonthView", "addHoverBackground failed，not in right area");
            return;
        }
        // In detail mode only the single number row takes hover.
        if (mViewMode == MODE_EVENT_DETAIL && yPosition > mSingleLineDayNumberCellHeight) {
            Log.info("MonthView", "addHoverBackground failed，not in right area");
            return;
        }
        int clickXIndex = calculateXIndex(xPosition);
        if (mIsArabicLocale) {
            clickXIndex = 6 - clickXIndex;
        }
        int clickYIndex = calculateYIndex(yPosition, mViewMode);
        int clickDayIndex = clickXIndex + clickYIndex * DAY_COUNT_OF_WEEK;
        if (clickXIndex > 6 || clickXIndex < 0 || clickDayIndex < 0 || clickDayIndex >= QUERY_DAY_COUNT) {
            Log.info("MonthView", "addHoverBackground return，not in right area");
            return;
        }
        // drawDayNumberAndWeather draws the hover background at this cell while mIsDoinghoverAnim
        // is set.
        mHoverIndex = clickDayIndex;

        refreshHoverStatus(clickDayIndex, clickYIndex,clickXIndex);
    }

    private void shouldTransToDayView(int clickDayIndex, int clickYIndex, int clickXIndex, CustTime selectedTime) {
        // With touch exploration the second tap does not open the day view; it falls through to
        // the selection path, which does nothing for the same cell.
        if (mShouldTransToDayView && !mIsAccessibilityEnabled) {
            Utils.subTabSharedPreferences(mContext, true);
            mController.sendEvent(mContext, CalendarController.EventType.GO_TO, null, null, -1L,
                    CalendarController.ViewType.DAY);
            CalendarReporter.reportEnterDayViewFromMonthView();
        } else {
            // A different cell runs the shrink step (firstAnim commits the new index at its end)
            // and then the grow step (secondAnim may switch months at its end).
            if (clickDayIndex != mSelectedDayIndex) {
                mIsSelectDayDoingAnimation = true;
                // The square starts at the current selection's geometry from the last setRect.
                mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, mRectSide);
                ValueAnimator firstAnim = firstAnim(clickDayIndex, clickYIndex, clickXIndex);
                ValueAnimator secondAnim = secondAnim(clickDayIndex, selectedTime);
                AnimatorSet set = new AnimatorSet();
                // AnimatorSet.setDuration applies to every child animation, so both steps run with
                // zero duration; their start and end listeners still fire in order, and the
                // listeners do the work.
                set.setDuration(0);
                set.playSequentially(firstAnim, secondAnim);
                set.start();
            }
        }
    }

    /**
     * A hover on a non-selected cell starts the hover animation from the current selection square;
     * otherwise it only redraws.
     */
    private void refreshHoverStatus(int index, int line, int row) {
        if (index != mSelectedDayIndex) {
            mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, mRectSide);
            startHoverAnim();
        } else {
            invalidate();
        }
    }

    /**
     * The pad event-detail layout ends the today animation at the enlarged scale, without the
     * return-to-normal step.
     */
    private boolean useSmallEndScale() {
        return CalendarApplication.isPadDevice() && getViewMode() == MODE_EVENT_DETAIL;
    }

    /**
     * Only needed when startTodayAnimation was delayed, to clear the waiting state at the real
     * start.
     */
    private void updateWaitValueAroundAnim(ValueAnimator todayMoveAnim){
        if (!mIsWaitingTodayAnim) {
            return;
        }
        todayMoveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsWaitingTodayAnim = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Moves mCenterX from the last selection's centre to today's centre over 400 ms. While it
     * runs, mIsDoingCircleAnim makes the draw code paint the moving circle instead of the static
     * one.
     */
    private ValueAnimator getTranslateXAnimator() {
        final int fromCenterX = mLastCenterX;
        ValueAnimator moveXAnim = ValueAnimator.ofInt(fromCenterX, mTodayCenterX);
        moveXAnim.setDuration(BACK_TO_TODAY_MOVE_DURATION);
        moveXAnim.setInterpolator(mCircleAnimXInterpolator);
        moveXAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The start value is captured when the animator is built, so later redraws that
                // change mLastCenterX do not move the start point.
                mCenterX = fromCenterX;
                mIsDoingCircleAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDoingCircleAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        moveXAnim.addUpdateListener(animation -> {
            mCenterX = (int) animation.getAnimatedValue();
            invalidate();
        });
        return moveXAnim;
    }

    /**
     * Same as the X animator for mCenterY, with its own interpolator so the path can curve.
     */
    private ValueAnimator getTranslateYAnimator() {
        int fromCenterY = mLastCenterY;
        ValueAnimator moveYAnim = ValueAnimator.ofInt(fromCenterY, mTodayCenterY);
        moveYAnim.setDuration(BACK_TO_TODAY_MOVE_DURATION);
        moveYAnim.setInterpolator(mCircleAnimYInterpolator);
        moveYAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCenterY = fromCenterY;
                mIsDoingCircleAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDoingCircleAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        moveYAnim.addUpdateListener(animation -> {
            mCenterY = (int) animation.getAnimatedValue();
            invalidate();
        });
        return moveYAnim;
    }

    /**
     * Chooses which axis gets which interpolator depending on whether today's line is below the
     * selected line, giving a curved path in either direction.
     */
    private void setGoTodayAnimInterpolator() {
        if (mTodayLine > mSelectDayLine) {
            mCircleAnimXInterpolator = AnimUtils.getInterpolator4060(getContext());
            mCircleAnimYInterpolator = AnimUtils.getInterpolator2080(getContext());
        } else {
            mCircleAnimXInterpolator = AnimUtils.getInterpolator2080(getContext());
            mCircleAnimYInterpolator = AnimUtils.getInterpolator4060(getContext());
        }
    }

    /**
     * Moves selectedTime to the tapped cell's date and applies it with setTime. Cells 0 to 20 (the
     * first three rows) that are outside the focus month belong to the previous month, later ones
     * to the next month. Returns true and keeps the old index when the target year leaves 1 to
     * 5000.
     */
    private boolean setCustTime(CustTime selectedTime, int clickDayIndex, int clickYIndex, int clickXIndex, int tmpSelectedDayIndex) {
        if (!mIsInFocusMonth[clickDayIndex]) { // 非本月区域
            // Cell 21 is the first cell of the fourth row; a leading cell from another month can
            // only be in the first rows.
            if (clickDayIndex < 21) {
                selectedTime.setMonth(mSelectedTime.getMonth() - 1);
            } else { // 下个月区域
                selectedTime.setMonth(mSelectedTime.getMonth() + 1);
            }

            // Day number shown in the tapped cell, as given by the month helper.
            selectedTime.setMonthDay(mCursor.getDayAt(clickYIndex, clickXIndex));
            selectedTime.setAllDay(false);
            selectedTime.normalize(true);
            if (selectedTime.getYear() < 1 || selectedTime.getYear() > 5000) {
                mSelectedDayIndex = tmpSelectedDayIndex;
                return true;
            }
        } else { // 本月区域
            selectedTime.setMonthDay(mCursor.getDayAt(clickYIndex, clickXIndex));
            selectedTime.setAllDay(false);
            selectedTime.normalize(true);
        }
        setTime(selectedTime, true);
        return false;
    }

    /**
     * Empties the event lists and the selected-day lists before a cross-month change in detail
     * mode, so the old month's dots and bars are not drawn for the new week.
     */
    private void cleanData() {
        if (null != mEvents) {
            mEvents.clear();
        }

        if (null != mEventDayList) {
            mEventDayList.clear();
        }

        if (null != mEventCrossDayList) {
            mEventCrossDayList.clear();
        }

        if (null != mEventNormalDayList) {
            mEventNormalDayList.clear();
        }

        if (null != mAllholidays) {
            mAllholidays.clear();
        }
        clearEventArea();
    }

    /**
     * A zero-duration set, so the hover square collapses at once and its listeners fire
     * immediately.
     */
    private void startHoverAnim() {
        ValueAnimator hoverAnimator = hoverAnim();
        AnimatorSet set = new AnimatorSet();
        set.setDuration(0);
        set.playSequentially(hoverAnimator);
        set.start();
    }

    private ValueAnimator hoverAnim() {
        // Animates the ScaleSquare's side property from the full side down to 1.
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", mRectSide, 1);
        animator.setInterpolator(new AccelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info("MonthView", "hoverAnim onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    /**
     * Shrink step of a selection change. Its end listener commits the new selection: it records
     * mLastIndex, sets the index and row, updates the today button, reloads or clears the event
     * area, and moves the square to the new cell for the grow step.
     */
    private ValueAnimator firstAnim(final int index, final int line, int row) {
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", mRectSide, 1);
        animator.setInterpolator(new AccelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                invalidate();
            }
        });

        // rowTag is the logical column mirrored back to screen order for Arabic, because setRect
        // takes screen columns.
        int newRow = row;
        if (mIsArabicLocale) {
            newRow = 6 - row;
        }
        final int rowTag = newRow;

        // In detail mode, a tap on a cell outside the focused month clears the data at the start,
        // because the grid will be rebuilt for the other month.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mViewMode == MODE_EVENT_DETAIL && !mIsInFocusMonth[index]) {
                    // 选定日跨月了
                    mIsSelectDayChangeMonthDoingAnimation = true;
                    mIsSelectDayDoingChangeMonth = true;
                    cleanData();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info("MonthView", "firstAnim onAnimationEnd");
                reportOnCardVisible();
                // Order matters: the old index is kept before the new one replaces it.
                mLastIndex = mSelectedDayIndex;
                mSelectedDayIndex = index;
                mSelectDayRow = mSelectedDayIndex / DAY_COUNT_OF_WEEK + 1;
                notifyFAB();
                // 切换到其他月后，先清空cell上的日程，再刷新day框
                if (mViewMode == MODE_EVENT_DETAIL && !mIsInFocusMonth[index]) {
                    clearEventArea();
                } else {
                    reloadSubscriptionCardList();
                    sendPreviewUpdateInfo();
                }
                int rectRow = line;
                if (mViewMode == MODE_EVENT_DETAIL) {
                    rectRow = 0;
                }
                setRect(rectRow, rowTag, mOffsetX, mSelectedDayIndex, false);
                // New square at the new cell, used by secondAnim to grow back to full size.
                mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, mRectSide);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    /**
     * Tells the subscription service which event-list cards are on screen after a selection
     * change.
     */
    private void reportOnCardVisible() {
        View currentView = mViewSwitcher.getCurrentView();
        if (currentView instanceof MonthAllView) {
            EventView eventView = ((MonthAllView) currentView).getEventView();
            SubscriptionServiceImpl.getInstance().
                    reportCardShowExposure(eventView.getEventListRecyclerView());
        }
    }

    /**
     * Grow step back to full size. At its end a cross-month detail-mode selection recalculates the
     * grid and reloads for the new month, while a cross-month month-mode selection prepares the
     * neighbouring view and switches to it.
     */
    private ValueAnimator secondAnim(final int index, final CustTime custTime) {
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", 1, mRectSide);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.info("MonthView", "secondAnim onAnimationEnd");
                mIsSelectDayDoingAnimation = false;
                mIsSelectDayChangeMonthDoingAnimation = false;
                // In detail mode the view itself moves to the new month instead of switching
                // views.
                if (mViewMode == MODE_EVENT_DETAIL && !mIsInFocusMonth[index]) {
                    calculateData(false);
                    setTodayAndSelectedDayIndex();
                    mIsSelectDayDoingChangeMonth = false;
                    updateTitle();
                    reloadEvents(false, true);
                    reloadSubscriptionCardList();
                    reloadSubscriptions(false);
                } else if ((mViewMode == MODE_FILL_SCREEN_VIEW || mViewMode == MODE_MONTH_VIEW)
                    && !mIsInFocusMonth[index]) {
                    // Cells below 21 lead to the previous month; the neighbour is prepared with
                    // custTime, the date setCustTime already applied.
                    initNextView(index < 21, custTime);
                    switchViews(index < 21 ? false : true);
                } else {
                    Log.debug("MonthView", "no case else");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    /**
     * Shows the back-to-today button whenever today is not the selected cell or not in this grid,
     * and adjusts the event list spacing to match.
     */
    public void notifyFAB() {
        if (mController != null && mContext != null) {
            boolean isFABShow = mTodayIndex == -1 || mSelectedDayIndex != mTodayIndex;
            mController.sendEvent(mContext, CalendarController.EventType.UPDATE_TODAY_BUTTON, isFABShow,
                    CalendarController.ViewType.MONTH);
            if (mViewSwitcher == null) {
                return;
            }
            View view = mViewSwitcher.getCurrentView();
            if (!(view instanceof MonthAllView)) {
                return;
            }
            mEventView = ((MonthAllView) view).getEventView();
            mEventView.refreshSpacingHeight(isFABShow);
        }
    }

    /**
     * Detail mode has one visible row, so any tap maps to the selected week; other modes divide y
     * by the cell height and cap the row at the row count.
     */
    private int calculateYIndex(float yPosition, int viewMode) {
        int lineIndex;
        if (viewMode == MODE_EVENT_DETAIL) {
            lineIndex = mSelectDayRow - 1;
        } else {
            lineIndex = (int) (yPosition / (DAY_CELL_HEIGHT));
            lineIndex = lineIndex > mCurrentMonthDisplayRow ? mCurrentMonthDisplayRow : lineIndex;
        }
        return lineIndex;
    }

    /**
     * Column from x, capped at 7; callers reject values above 6.
     */
    private int calculateXIndex(float xPosition) {
        int index = (int) ((xPosition - mOffsetX) / DAY_CELL_WIDTH);
        index = index > DAY_COUNT_OF_WEEK ? DAY_COUNT_OF_WEEK : index;
        return index;
    }

    /**
     * Column width is the space between the left offset and the right margin, divided by seven.
     * For example, 1080 - 40 - 40 = 1000 gives about 142.9 per column.
     */
    private void remeasure(int w, int h) {
        float remeasuredWidth = w - mOffsetX - mViewMarginLeftOrRight;
        DAY_CELL_WIDTH = remeasuredWidth / 7.0F;
        calculateMonthDayAreaHeight();
    }

    /**
     * Sets mMonthDayAreaHeight for the current mode. Month and full-screen modes use rows times
     * cell height, and detail mode uses one short row. Pad portrait records the mode for later
     * restoring, and pad landscape forces full screen.
     */
    public void calculateMonthDayAreaHeight() {
        calculateDayCellHeight();
        if (!CalendarApplication.isPadDevice()) {
            if (mViewMode == MODE_FILL_SCREEN_VIEW || mViewMode == MODE_MONTH_VIEW) {
                mMonthDayAreaHeight = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
            } else if (mViewMode == MODE_EVENT_DETAIL) {
                mMonthDayAreaHeight = mSingleLineDayNumberCellHeight;
            } else {
                Log.debug("MonthView", "no case else");
            }
        } else if (!mIsLandScape) {
            // Recorded so onSizeChanged can restore it after a landscape stay.
            mLastPortViewMode = mViewMode;
            if (mViewMode == MODE_FILL_SCREEN_VIEW || mViewMode == MODE_MONTH_VIEW) {
                mMonthDayAreaHeight = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
            } else if (mViewMode == MODE_EVENT_DETAIL) {
                mMonthDayAreaHeight = mSingleLineDayNumberCellHeight;
            } else {
                Log.debug("MonthView", "no case else");
            }
        } else {
            // 平板横屏时固定显示为满月状态
            setViewMode(MODE_FILL_SCREEN_VIEW);
            calculateDayCellHeight();
            mMonthDayAreaHeight = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
        }
    }

    /**
     * Includes the mode bar below the grid, refreshed before returning.
     */
    public float getMonthDayAreaHeight() {
        calculateMonthDayAreaHeight();
        return mMonthDayAreaHeight + mModeAreaHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drag and animation states take priority over the mode's normal drawing.
        if (mScrollMode == SCROLL_MODE_SCROLL_TO_FIRST || mScrollMode == SCROLL_MODE_GOTO_DETAIL) {
            drawVerticalScroll(canvas, mVerticalScrollDistance);
        } else if (mViewMode == VIEW_MODE_NORMAL || mViewMode == VIEW_MODE_ALL_MONTH) {
            drawModeMonthView(canvas);
        } else if (mViewMode == VIEW_MODE_EVENT_DETAIL) {
            drawModeEventDetail(canvas);
        }
        // The scroll listener gets the area start on every frame, including mid-drag frames.
        if (mOnMonthDateViewScrollListener != null) {
            mOnMonthDateViewScrollListener.onMonthDateViewScroll(mEventAreaStartY);
        }
    }

    /**
     * Distance from the top to the selected row in month modes; other modes return 0.
     */
    public float getSelectLineToTopDistance() {
        if (mViewMode != VIEW_MODE_NORMAL && mViewMode != VIEW_MODE_ALL_MONTH) {
            return 0;
        }
        return (mSelectDayRow - 1) * DAY_CELL_HEIGHT;
    }

    /**
     * Full-screen mode adds a rounded background first; the event area starts below all rows plus
     * the safe margin.
     */
    private void drawModeMonthView(Canvas canvas) {
        if (mViewMode == VIEW_MODE_ALL_MONTH) {
            drawBackground(canvas, 0);
        }
        doDraw(canvas, null);

        mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow + mSafeMargin;
    }

    /**
     * Rounded background from top down to the view's bottom; top moves while the full-screen
     * layout opens or closes.
     */
    private void drawBackground(Canvas canvas, float top) {
        mDefaultPaint.reset();

        mDefaultPaint.setColor(getResources().getColor(R.color.emui_color_subbg));
        canvas.drawRoundRect(0, top, getRight(), getBottom(), mBackgroundCircleRadius,
                mBackgroundCircleRadius, mDefaultPaint);
    }

    /**
     * Detail mode shows one row, so the area below starts after the short row.
     */
    private void drawModeEventDetail(Canvas canvas) {
        mEventAreaStartY = mSingleLineDayNumberCellHeight;
        doDrawEventDetail(canvas);
    }

    /**
     * Picks the detail transition unless the view is in full-screen mode or is the month mode
     * collapsing from full screen. The save made here is matched by the canvas.restore at the end
     * of drawVerticalScrollNormalToDetail and drawVerticalScrollNormalToFill.
     */
    private void drawVerticalScroll(Canvas canvas, float verticalScrollDistance) {

        canvas.save();

        if (mViewMode != VIEW_MODE_ALL_MONTH
                && !(mViewMode == VIEW_MODE_NORMAL && mScrollMode == SCROLL_MODE_SCROLL_TO_FIRST)) {
            drawVerticalScrollNormalToDetail(canvas, verticalScrollDistance);
        } else {
            drawVerticalScrollNormalToFill(canvas, verticalScrollDistance);
        }
    }

    private void drawVerticalScrollNormalToDetail(Canvas canvas, float verticalScrollDistance) {
        // Total travel from month to detail layout: all rows minus the short row. For example, 6 *
        // 100 - 110 = 490.
        mVerticalScrollMaxDistance = mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow
                - mSingleLineDayNumberCellHeight;

        // Top of the selected row; once the drag passes it, rows above are pinned away and the
        // selected row sticks at the top.
        float selectRowTop = (mSelectDayRow - 1) * DAY_CELL_HEIGHT;
        // Past the end the detail layout is committed and drawn directly, and the drag state is
        // reset.
        if (verticalScrollDistance > mVerticalScrollMaxDistance) {
            setSwitchModeChange(VIEW_MODE_EVENT_DETAIL, SCROLL_MODE_NORMAL);
            mScrollMode = SCROLL_MODE_NONE;
            mTouchMode = TOUCH_MODE_DOWN;

            mEventAreaStartY = mSingleLineDayNumberCellHeight;
            doDrawEventDetail(canvas);

            mVerticalScrollDistance = 0;
            mIsDoingVerticalScroll = false;
            calculateMonthDayAreaHeight();

        } else if (verticalScrollDistance > selectRowTop) {
            // Phase two: with a selected row top of 200 and distance 300, the selected row is
            // drawn at the top through the number-row template while the later rows scroll by 300
            // under it.
            mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow - verticalScrollDistance;

            canvas.save();
            // Shifts rows up so the selected row sits at y 0; the clip keeps later rows out of
            // this pass.
            canvas.translate(0, -selectRowTop);
            mVerticalScrollRect.top = (int) selectRowTop;
            mVerticalScrollRect.bottom = (int) (mViewHeight + selectRowTop);
            mVerticalScrollRect.left = 0;
            mVerticalScrollRect.right = mViewWidth;
            canvas.clipRect(mVerticalScrollRect);
            doDrawDateArea(canvas, mDrawNumberRowTemplate);
            canvas.restore();

            canvas.save();
            // Second pass draws the rows below, clipped to start one row under the pinned selected
            // row.
            canvas.translate(0, -verticalScrollDistance);
            mVerticalScrollRect.top = (int) (DAY_CELL_HEIGHT + verticalScrollDistance);
            mVerticalScrollRect.bottom = (int) (mViewHeight + DAY_CELL_HEIGHT + verticalScrollDistance);
            mVerticalScrollRect.left = 0;
            mVerticalScrollRect.right = mViewWidth;
            canvas.clipRect(mVerticalScrollRect);
            doDraw(canvas, null);
            canvas.restore();
        } else if (verticalScrollDistance > 0) {
            // Phase one: the whole grid moves up by the distance, for example by 150 when the
            // selected row top is 200.
            mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow - verticalScrollDistance;

            canvas.save();
            canvas.translate(0, -verticalScrollDistance);
            mVerticalScrollRect.top = (int) verticalScrollDistance;
            mVerticalScrollRect.bottom = (int) (verticalScrollDistance + mViewHeight);
            mVerticalScrollRect.left = 0;
            mVerticalScrollRect.right = mViewWidth;
            canvas.clipRect(mVerticalScrollRect);
            doDraw(canvas, null);
            canvas.restore();
        } else {
            // A distance of 0 or less means the drag returned to the start; the month layout is
            // committed.
            drawVerticalScrollForOtherCase(canvas);
        }
        canvas.restore();
    }

    private void drawVerticalScrollForOtherCase(Canvas canvas) {
        mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;

        // The finger went back above the start, so the view returns to the month layout.
        setSwitchModeChangeFromUpToMiddle();
        mScrollMode = SCROLL_MODE_NONE;
        mTouchMode = TOUCH_MODE_DOWN;
        doDraw(canvas, null);
        mVerticalScrollDistance = 0;
        mIsDoingVerticalScroll = false;
        calculateMonthDayAreaHeight();
    }

    /**
     * While the finger is down on a drag, the mode changes immediately and the animation is
     * deferred to ACTION_UP through mIsLongPress and mScrollTrace; clicks and finished drags
     * animate right away.
     */
    private void setSwitchModeChangeFromUpToMiddle() {
        if (mViewMode != VIEW_MODE_NORMAL) {
            if (mIsTouchDown && !mIsFromClick) {
                mViewMode = VIEW_MODE_NORMAL;
                mIsLongPress = true;
                mScrollTrace = SCROLL_MODE_SCROLL_TO_FIRST;
            } else {
                // 属于中间态 ，mScrollTrace属于重要状态
                setViewModeWithAnim(VIEW_MODE_NORMAL, SCROLL_MODE_SCROLL_TO_FIRST);
            }
        }
    }

    /**
     * Animates between month mode and full screen by growing or shrinking each row's info height
     * with the drag distance, redrawing the background from the matching top, and committing the
     * mode when either end is passed. Multi-window layouts other than the unfolded split end the
     * drag at once.
     */
    private void drawVerticalScrollNormalToFill(Canvas canvas, float verticalScrollDistance) {
        boolean isSplitWindow = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                && MultiWindowUtil.isInSplitWindow(mContext);
        // These windows cannot show the full-screen layout, so the drag ends and the grid is drawn
        // unchanged.
        if (MultiWindowUtil.isInMultiWindowOrSplit(mContext) && !isSplitWindow) {
            doDraw(canvas, null);
            // 不支持月视图模式的分屏多窗模式，退出竖向滑动功能
            verticalScrollEnd();
            return;
        }
        // Room the rows can grow into. For example, 1200 - 6 * 100 = 600, and each row's info
        // height can grow to 100.
        mVerticalScrollMaxDistance = mViewVaildHeight - mCurrentMonthDisplayRow
                * mMultilineDayNumberCellHeight;
        mDayInfoCellHeightMax = (float) mViewVaildHeight / mCurrentMonthDisplayRow
                - mMultilineDayNumberCellHeight;

        // Collapsing from full screen: info height falls from its maximum by distance / rows. With
        // distance 300 it is 100 - 50 = 50.
        if (mScrollMode == SCROLL_MODE_GOTO_DETAIL) {
            mDayInfoCellHeight = mDayInfoCellHeightMax - verticalScrollDistance
                    / mCurrentMonthDisplayRow;
        } else {
            // Expanding: the distance starts at the maximum and shrinks, so with 600 and distance
            // 300 each row gets (600 - 300) / 6 = 50.
            mDayInfoCellHeight = (mVerticalScrollMaxDistance - verticalScrollDistance)
                    / mCurrentMonthDisplayRow;
        }

        // The background top follows the same fraction of the grid height: with 300 / 600 the top
        // sits at 300 of a 600 grid.
        drawBackground(canvas, verticalScrollDistance / mVerticalScrollMaxDistance
                * (mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow));

        // Below zero the month layout is reached; it is committed with animation type 3.
        if (mDayInfoCellHeight < 0) {
            mDayInfoCellHeight = 0;
            setSwitchModeChange(VIEW_MODE_NORMAL, 3);
            verticalScrollEnd();
            calculateMonthDayAreaHeight();
            doDraw(canvas, null);
        } else if (mDayInfoCellHeight > mDayInfoCellHeightMax) {
            // Past the maximum the full-screen layout is reached and committed with type 2.
            mDayInfoCellHeight = mDayInfoCellHeightMax;
            setSwitchModeChange(VIEW_MODE_ALL_MONTH, SCROLL_MODE_GOTO_DETAIL);
            verticalScrollEnd();
            calculateMonthDayAreaHeight();
            doDrawDateArea(canvas, null);
            CalendarReporter.reportGotoGlobalMonthView();
        } else {
            // In between, the rows are drawn with the interpolated info height.
            calculateMonthDayAreaHeight();
            doDraw(canvas, null);
        }
        // The area under the grid starts below the current rows.
        mEventAreaStartY = DAY_CELL_HEIGHT * mCurrentMonthDisplayRow;
        canvas.restore();
    }

    /**
     * Changes the mode once; while the finger is down the animation is deferred to release,
     * otherwise it plays now.
     */
    private void setSwitchModeChange(int viewMode, int scrollMode) {
        if (mViewMode != viewMode) {
            // mIsLongPress makes ACTION_UP or CANCEL play setViewModeWithAnim(mViewMode,
            // mScrollTrace).
            if (mIsTouchDown) {
                mViewMode = viewMode;
                mIsLongPress = true;
                mScrollTrace = scrollMode;
            } else {
                setViewModeWithAnim(viewMode, scrollMode);
            }
        }
    }

    /**
     * Returns to idle scroll state and touch-down mode so the same touch cannot immediately start
     * another drag animation.
     */
    private void verticalScrollEnd() {
        mScrollMode = SCROLL_MODE_NONE;
        mTouchMode = TOUCH_MODE_DOWN;
        mVerticalScrollDistance = 0;
        mIsDoingVerticalScroll = false;
    }

    /**
     * Detail mode draws only the selected week through the select-row template.
     */
    private void doDrawEventDetail(Canvas canvas) {
        doDrawDateArea(canvas, mDrawSelectRowTemplate);
        drawDayCountAndLocalCalendar(canvas, mDrawSelectRowTemplate);
    }

    /**
     * Draws the grid and then pushes the day count and local calendar text to the listener.
     */
    private void doDraw(Canvas canvas, DrawTemplate template) {
        doDrawDateArea(canvas, template);
        drawDayCountAndLocalCalendar(canvas, template);
    }

    /**
     * Draws one pass of the grid for the given template. The order matters: the animated selection
     * circle goes under the numbers, week numbers and their divider follow, then row separators at
     * rest in full screen, and finally either event bars or event dots.
     */
    private void doDrawDateArea(Canvas canvas, DrawTemplate template) {
        // Virtual views are rebuilt on every draw by drawPhoneDayNumber.
        if (mIsAccessibilityEnabled) {
            mTouchHelper.clearVirtualViews();
        }
        // The moving selection circle is drawn before numbers so they appear on top.
        if (mIsDoingCircleAnim) {
            drawSelectCircle(canvas);
        }

        drawDayNumberAndWeather(canvas, template);
        if (mIsShowWeekNum) {
            drawWeekNumber(canvas, template);
            drawWeekNumberSeparatorLines(canvas, template);
        }
        // Row separators only while full screen is at rest.
        if (mViewMode == VIEW_MODE_ALL_MONTH && mScrollMode == SCROLL_MODE_NONE) {
            drawSeparatorLines(canvas);
        }
        // Bars are drawn in full screen and while collapsing from it; dots only when no bar slot
        // fits.
        if (mViewMode == VIEW_MODE_ALL_MONTH
                || (mViewMode == VIEW_MODE_NORMAL && mScrollMode == SCROLL_MODE_SCROLL_TO_FIRST)) {
            drawMonthAreaEventInfo(canvas);
            // Zero slots means the cells are too short for bars, so dots are used instead.
            if (mMonthAreaItemsNumber <= 0) {
                drawEvents(canvas, template);
            }
        } else {
            drawEvents(canvas, template);
        }
    }

    /**
     * Cross-day bars claim slots first and record them in the freshly allocated array; single-day
     * bars then fill the remaining slots.
     */
    private void drawMonthAreaEventInfo(Canvas canvas) {
        // The slot array is only reallocated when there are cross-day lists and at least one slot.
        if (mEventCrossDayList != null && mEventCrossDayList.size() > 0
                && mMonthAreaEventInfoShowNumberMax > 0) {
            mIsCanNotDrawMonthAreaEventInfo = new boolean[DISPLAY_WEEK_COUNT_OF_MONTH][DAY_COUNT_OF_WEEK][mMonthAreaEventInfoShowNumberMax];
            drawMonthAreaCrossEventInfo(canvas);
        }

        drawMonthAreaNormalEventInfo(canvas);
    }

    /**
     * Draws at most one dot per drawn cell: an event dot when the day has events, else a holiday
     * dot. Skipped cells end the loop only for templates whose isBreak is true.
     */
    private void drawEvents(Canvas canvas, DrawTemplate template) {
        // While a detail-mode selection moves to another month, the old month's data must not be
        // drawn.
        if (mIsSelectDayDoingChangeMonth) {
            return;
        }

        // Without any events in the grid only holiday dots remain possible.
        boolean drawCircle = mEvents != null && !mEvents.isEmpty();

        float offset = mOffsetX;

        // Only the displayed rows, 35 or 42 cells.
        int drawGridIndex = mCurrentMonthDisplayRow * DAY_COUNT_OF_WEEK;

        for (int i = 0; i < drawGridIndex; i++) {
            // A null template draws all cells; otherwise skipped cells are tested below.
            if (template == null || !template.drawGridTemplate(i)) {
                // The index check guards against lists not yet rebuilt to 42 entries.
                if (drawCircle && i < mEventDayList.size()) {
                    // 绘制日程的红点

                    drawsEventItem(canvas, template, mEventDayList.get(i), i, offset, false,
                            drawCircle);
                }

                // Holiday lists are read only after the subscription loader has filled them.
                if (mAllholidays != null && !mAllholidays.isEmpty() && !mIsSelectDayDoingChangeMonth) {
                    // 绘制节日的红点
                    ArrayList<String> holiday = mAllholidays.get(i);
                    // Removes repeated holiday names before counting them.
                    HashSet holidaySet = new HashSet(holiday);
                    ArrayList distinctHolidays = new ArrayList(holidaySet);
                    drawsEventItem(canvas, template, distinctHolidays, i, offset, true, drawCircle);
                }
            } else {
                // The number-row template stops at the first skipped cell; the select-row template
                // keeps scanning.
                if (template.isBreak()) {
                    return;
                }
            }
        }
    }

    /**
     * Draws one dot for a cell, or nothing. A holiday dot is skipped when the cell already drew an
     * event dot. A dot is drawn when isNeedDrawEventCircle allows it, or when the selected cell
     * hides its lunar text with local numbers off. The y position depends on orientation and on
     * whether lunar text sits under the number.
     */
    private void drawsEventItem(Canvas canvas, DrawTemplate template,
            ArrayList<?> eventsInDay, int index, float offset, boolean isHolidayFlag,
            boolean drawCircle) {
        // Prevents a second dot when events already produced one.
        if (isHolidayFlag && drawCircle && !mEventDayList.get(index).isEmpty()) {
            return;
        }

        // 该日期是否有农历/本地日历文字
        boolean isIndexValid = (mLocalCalNumber != null && index >= 0 && index < mLocalCalNumber.length);

        // A cell has lunar text when its mLocalCalNumber entry is non-empty.
        boolean isLunarDay = (isIndexValid && !TextUtils.isEmpty(mLocalCalNumber[index]));

        // The selected cell's lunar text is not drawn in this case, so the dot takes its place.
        boolean isSelectedLunarDay = !mIsShowLocalNumber && (index == mSelectedDayIndex) && isLunarDay;

        // eventsNum是否需要显示红点，由 isNeedDrawEventCircle() 决定
        boolean eventsNum = isNeedDrawEventCircle(eventsInDay, index, isHolidayFlag);

        // Neither reason applies, so no dot.
        if (!(eventsNum || isSelectedLunarDay)) {
            return;
        }

        // 滑动中的行位置
        int rowIndex = template == null || !template.isChangeRowIndex() ? (index / DAY_COUNT_OF_WEEK) : 0;

        // 需要绘制的中心点X坐标
        float centerX = getEventItemHorizontal(offset, index);

        // 需要绘制的中心点Y坐标
        float padPositionForDotY;
        // Pad landscape puts the dot on the number line; phone landscape centres it in the row.
        if (CalendarApplication.isPadDevice() && mIsLandScape) {
            padPositionForDotY = getPadPointVerticalPosition(rowIndex);
        } else if (mIsLandScape) {
            padPositionForDotY = DAY_CELL_HEIGHT * (rowIndex + 0.5F);
        } else if (!mIsShowLocalNumber && isLunarDay && !isSelectedLunarDay) {
            // Below the lunar text: past the circle, half the number area, the lunar margin, the
            // lunar row and the dot margin.
            padPositionForDotY = rowIndex * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea
                    + mStrokeWidth + (mMonthNumAreaHeight / 2.0F) + mMonthNumMarginLunar
                    + mMonthLunarAreaHeight + mDotMarginCircle + EVENT_CIRCLE_RADIUS;
        } else {
            // Otherwise the dot sits inside the bottom of the selection circle.
            padPositionForDotY = rowIndex * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea
                    * 2.0F + mStrokeWidth - mDotMarginCircle - EVENT_CIRCLE_RADIUS;
        }
        // Re-read here because the pad scale below depends on the current configuration.
        boolean isLandScapePad = isLandScape();
        setPointColor(index, isLandScapePad);

        // Pad landscape scales the dot's y and radius with the row scale.
        float scaling = getHeightScale();

        canvas.drawCircle(centerX, (CalendarApplication.isPadDevice() && isLandScapePad)
                ? padPositionForDotY * scaling : padPositionForDotY,
                CalendarApplication.isPadDevice() && isLandScapePad
                ? EVENT_CIRCLE_RADIUS * scaling : EVENT_CIRCLE_RADIUS, mPaint);
    }

    /**
     * Dot x is the column centre, offset + width * (column + 0.5), with the column mirrored for
     * Arabic. For example, offset 40, width 140 and cell 9 (column 2) give 390; in Arabic column 4
     * gives 670. In landscape the dot moves left of the number text or of the selection circle.
     */
    private float getEventItemHorizontal(float offset, int dayIndex) {
        float eventDotHorizontal = offset
                + DAY_CELL_WIDTH
                * ((mIsArabicLocale ? (DAY_COUNT_OF_WEEK - 1 - dayIndex % DAY_COUNT_OF_WEEK)
                : dayIndex)
                % DAY_COUNT_OF_WEEK + EVENT_ITEM_HORIZONTAL_ADD_HALF);

        // Indices past the number array keep the centred position.
        if (dayIndex >= mMonthNumber.length) {
            return eventDotHorizontal;
        }

        // 日历事件红点水平偏移量
        TextPaint paint = new TextPaint();
        // Measured with the day-number size so the dot clears the actual digits.
        paint.setTextSize(mMonthViewDateAreaTextsize);
        float textWidth = paint.measureText(mMonthNumber[dayIndex]);
        float horizontalPadding = getResources().getDimension(R.dimen.month_view_event_point_left_margin);
        // 横屏时，红点放在日期数字的左侧
        if (mIsLandScape) {
            // The selected cell uses the circle's half width; other cells use half the text width.
            eventDotHorizontal = dayIndex == mSelectedDayIndex ? eventDotHorizontal - mSelectDayBackgroundHalfArea
                    - horizontalPadding - EVENT_CIRCLE_RADIUS : eventDotHorizontal - textWidth / 2.0F
                    - horizontalPadding - EVENT_CIRCLE_RADIUS;
        }
        return eventDotHorizontal;
    }

    /**
     * Decides whether a cell needs a dot. Event lists need a dot when non-empty. Holiday lists
     * need one when the date has more than one holiday, when the single-day list has more than one
     * item after removeQingming, or when the list has more names than the date's holiday count.
     */
    private boolean isNeedDrawEventCircle(ArrayList<?> eventsInDay, int index,
            boolean isHolidayFlag) {
        // The holiday branch below applies when isHolidayFlag is set or eventsInDay is null; other
        // lists only need to be non-empty.
        boolean isNeedDrawEventCircle = true;

        if (isHolidayFlag || eventsInDay == null) {
            if (index < mLocalHolidaySize.length && mLocalHolidaySize[index] > 1) {
                // 存在一个以上的节日，显示红点
                isNeedDrawEventCircle = true;
            } else if (isHasMoreOneEvent(index)) {
                // Single-day items include merged holiday entries, so more than one means
                // something beyond a lone holiday.
                isNeedDrawEventCircle = true;
            } else {
                // 列表为空时不显示红点
                if (eventsInDay != null && !eventsInDay.isEmpty()) {
                    // 列表项比节日多时显示红点
                    isNeedDrawEventCircle = eventsInDay.size() > mLocalHolidaySize[index];
                } else {
                    // An empty or missing list with at most one holiday shows no dot.
                    isNeedDrawEventCircle = false;
                }
            }
        } else {
            // A non-holiday list needs a dot when it has any item.
            isNeedDrawEventCircle = !eventsInDay.isEmpty();
        }
        return isNeedDrawEventCircle;
    }

    /**
     * removeQingming edits the list it is given, so this call also removes the entry from
     * mEventNormalDayList itself.
     */
    private boolean isHasMoreOneEvent(int index) {
        boolean hasMoreOneEvent = false;
        if (mEventNormalDayList != null && index < mEventNormalDayList.size()
                && mEventNormalDayList.get(index).size() > 1) {
            ArrayList<Event> events = removeQingming(mEventNormalDayList.get(index));
            if (events.size() > 1) {
                hasMoreOneEvent = true;
            }
        }
        return hasMoreOneEvent;
    }

    /**
     * Dot colour and alpha. The selected today cell follows the today animation state; other cells
     * use the accent colour at alpha 127 or 63 in dark themes and 76 or 38 otherwise, the lower
     * value outside the focus month.
     */
    private void setPointColor(int i, boolean isLandScapePad) {
        // 圆点绘制设置
        mPaint.setAntiAlias(true);
        // Alpha is reset first because earlier cells may have lowered it on the shared paint.
        mPaint.setAlpha(255);
        // Pad landscape never gives today's dot the selected colour.
        boolean isPadLandScapeToday = CalendarApplication.isPadDevice() && isLandScapePad;
        // The today dot sits inside the filled circle, so it uses the circle text colour or the
        // animated today colour.
        if (i == mTodayIndex && i == mSelectedDayIndex && !isPadLandScapeToday) {
            // 选中的日期为今天
            if (mIsDoingCircleAnim) {
                mPaint.setColor(mTodayColor);
                mPaint.setAlpha(mPointAlpha);
            } else if (mIsWaitingTodayAnim) {
                mPaint.setColor(mColorAccent);
                mPaint.setAlpha(getPointStartAlpha());
            } else {
                mPaint.setColor(mSelectedDayNumColor);
            }
        } else if (HSVUtils.isBlackThemes(mContext)) {
            // 黑色主题事件点颜色
            mPaint.setColor(mColorAccent);
            // Half alpha in the focus month and a quarter outside, on a dark theme.
            if (mIsInFocusMonth[i]) {
                mPaint.setAlpha(127);
            } else {
                mPaint.setAlpha(63);
            }
        } else {
            mPaint.setColor(mColorAccent);
            if (mIsInFocusMonth[i]) {
                mPaint.setAlpha(76);
            } else {
                mPaint.setAlpha(38);
            }
        }
    }

    /**
     * Start alpha for the animated today dot; it equals the in-focus dot alpha setPointColor uses,
     * so the fade ends where normal drawing takes over.
     */
    private int getPointStartAlpha() {
        if (HSVUtils.isBlackThemes(mContext)) {
            return 127;
        }
        return 76;
    }

    /**
     * Pad landscape dot line: the circle centre of that row, raised by half the recess text
     * height, then converted to a text baseline.
     */
    private float getPadPointVerticalPosition(int line) {
        float centerY = (mPadLandMonthCircleMarginTop + (DAY_CELL_HEIGHT * line)) + mSelectDayBackgroundHalfArea;
        float lineCenterY = centerY - mRecessTextHeight / 2;
        return Utils.calculateTextBaseline(mPaint, lineCenterY, 2);
    }

    /**
     * Sorts the loaded events and buckets them into the 42 cells three ways: all events, multi-day
     * events and single-day events. Fresh lists are built and assigned at the end, holidays are
     * merged into the single-day lists, and the preview may be refreshed.
     */
    public void getEvenyDayEvents(int julianDay, ArrayList<Event> events, boolean previewUpdate) {
        // The old per-cell list is emptied first, so a draw before the assignment below sees no
        // dots.
        this.mEventDayList.clear();
        // New containers mean drawing never sees partially filled lists.
        ArrayList<ArrayList<Event>> eventDayList = new ArrayList<>();
        ArrayList<ArrayList<Event>> eventCrossDayList = new ArrayList<>();
        ArrayList<ArrayList<Event>> eventNormalList = new ArrayList<>();
        for (int i = 0; i < QUERY_DAY_COUNT; i++) {
            eventDayList.add(new ArrayList<>());
            eventCrossDayList.add(new ArrayList<>());
            eventNormalList.add(new ArrayList<>());
        }
        if (!(events == null || events.size() == 0)) {
            // Events are sorted by their natural order before bucketing, so each cell's list keeps
            // that order.
            Collections.sort(events);
            getNewSetOfDaysEvents(julianDay, events, eventDayList, eventCrossDayList, eventNormalList);
        }
        this.mEventDayList = eventDayList;
        this.mEventCrossDayList = eventCrossDayList;
        this.mEventNormalDayList = eventNormalList;
        // Needs the new single-day lists, which is why it runs after the assignments.
        addHolidayToEventCrossDayList();
        if (previewUpdate) {
            sendPreviewUpdateInfo();
        }
    }

    /**
     * Adds each event to every cell its day span covers. Day numbers are made relative to the grid
     * start, the start is clamped to 0 and the exclusive end to 42. For example, with the grid
     * starting at J, an event from J + 40 to J + 45 becomes 40 to 46, clamped to 42, so cells 40
     * and 41.
     */
    private void getNewSetOfDaysEvents(int julianDay, ArrayList<Event> events, ArrayList<ArrayList<Event>> eventDayList, ArrayList<ArrayList<Event>> eventCrossDayList, ArrayList<ArrayList<Event>> eventNormalList) {
        int eventCount = events.size();
        for (int eventIdx = 0; eventIdx < eventCount; eventIdx++) {
            Event event = events.get(eventIdx);
            int startDay = event.startDay - julianDay;
            int endDay = (event.endDay - julianDay) + 1;
            // Always true for real events; the next test restricts to spans touching the grid.
            if (startDay < QUERY_DAY_COUNT || endDay >= 0) {
                if (startDay < 0) {
                    startDay = 0;
                }
                // An end of 0 or less after +1 would be entirely before the grid; the loop below
                // then runs zero times.
                if (startDay <= QUERY_DAY_COUNT && endDay >= 0) {
                    if (endDay > QUERY_DAY_COUNT) {
                        endDay = QUERY_DAY_COUNT;
                    }
                    // The end is exclusive because of the +1 above.
                    for (int day = startDay; day < endDay; day++) {
                        // All-day events and timed events longer than a day that do not touch the selected day go first
                        if (!event.allDay && (((float) (event.endMillis - event.startMillis)) <= ALL_DAY_TIME_NUM
                                || Utils.isSameDay(event.startMillis, this.mSelectedTime.toMillis(true), this.mTimezone)
                                || Utils.isSameDay(event.endMillis, this.mSelectedTime.toMillis(true), this.mTimezone))) {
                            // Timed short events and those touching the selected day are appended;
                            // others are inserted at the front, so they come first in the cell's
                            // list.
                            eventDayList.get(day).add(event);
                        } else {
                            eventDayList.get(day).add(0, event);
                        }
                        // Multi-day events feed cross-day bars; single-day events feed single-day
                        // bars and the holiday merge.
                        if (!Utils.equals(Integer.valueOf(event.startDay), Integer.valueOf(event.endDay))) {
                            eventCrossDayList.get(day).add(event);
                        } else {
                            eventNormalList.get(day).add(event);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holiday entries are created with id 0 by addNewHolidayEvent; removing them first keeps
     * repeated merges from piling up duplicates.
     */
    private void removeOldHolidayInfo() {
        for (ArrayList<Event> events : this.mEventNormalDayList) {
            events.removeIf(event -> event.id == 0L);
        }
    }

    /**
     * Merges holiday entries into each cell's single-day list, not into the cross-day list:
     * Chinese region holidays, lunar festivals, solar terms and fu or jiu days for the cell's
     * date, then subscription holiday names not yet present. Names are de-duplicated per cell.
     */
    private void addHolidayToEventCrossDayList() {
        // Old holiday entries are removed first so this can run again when holidays finish
        // loading.
        removeOldHolidayInfo();
        for (int i = 0; i < QUERY_DAY_COUNT; i++) {
            ArrayList<String> holidays = new ArrayList<>();
            // Falls back to an empty list when subscription holidays are missing or shorter than
            // the grid.
            if (!(this.mAllholidays == null || i >= this.mAllholidays.size())) {
                holidays = this.mAllholidays.get(i);
            }
            ArrayList<Event> newHolidayEventList = new ArrayList<>();
            // Names already added for this cell; every add checks and updates it.
            HashSet<String> holidayLocalNames = new HashSet<>();
            int day = i;
            if (this.mIsChinese || this.mShowLunarCalendarId != 0) {
                CustTime custTime = new CustTime(Utils.getTimeZone(this.mContext, null));
                // Cell date from the grid start in the user's zone.
                custTime.setJulianDay(this.mFirstJulianDay + day);
                custTime.normalize(true);
                // Must come before any of the lunar queries below, which read this date.
                this.mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay());
                if (this.mIsChinese) {
                    setDefaultHolidayEventList(newHolidayEventList, holidayLocalNames, custTime);
                }
                if (this.mShowLunarCalendarId != 0) {
                    // Outside Chinese regions lunar festivals come from the lunar engine, since
                    // the holiday table is not used there.
                    if (!this.mIsChinese) {
                        String festival = this.mLunarCalendar.getLunarFestival(false);
                        if (festival != null && !"".equals(festival)) {
                            addNewHolidayEvent(newHolidayEventList, holidayLocalNames, custTime, festival);
                        }
                    }
                    String termLocal = this.mLunarCalendar.getLunarTerm(false, !this.mIsChinese);
                    if (!TextUtils.isEmpty(termLocal) && !holidayLocalNames.contains(termLocal)) {
                        addNewHolidayEvent(newHolidayEventList, holidayLocalNames, custTime, termLocal);
                    }
                    addJiuAndFu(holidayLocalNames, custTime, newHolidayEventList);
                }
            }
            // Subscription holiday names are dated from the selected day rather than from the
            // cell.
            CustTime selectedDayTime = new CustTime(CustTime.TIMEZONE);
            selectedDayTime.setJulianDay(this.mFirstJulianDay + this.mSelectedDayIndex);
            selectedDayTime.normalize(true);
            if (!(holidays == null || holidays.isEmpty())) {
                int holidaySize = holidays.size();
                for (int j = 0; j < holidaySize; j++) {
                    String holidayStr = holidays.get(j);
                    if (!holidayLocalNames.contains(holidayStr)) {
                        addNewHolidayEvent(newHolidayEventList, holidayLocalNames, selectedDayTime, holidayStr);
                    }
                }
            }
            if (!newHolidayEventList.isEmpty()) {
                Collections.sort(newHolidayEventList);
                // Sorted and appended after the cell's real single-day events.
                this.mEventNormalDayList.get(day).addAll(newHolidayEventList);
            }
        }
    }

    /**
     * Adds the fu or jiu name for the lunar engine's current date, if any and not yet present.
     */
    private void addJiuAndFu(HashSet<String> hashSet, CustTime custTime, ArrayList<Event> holidayList) {
        String fuAndJiu = this.mLunarCalendar.getFuAndJiu();
        if (!TextUtils.isEmpty(fuAndJiu) && !hashSet.contains(fuAndJiu)) {
            addNewHolidayEvent(holidayList, hashSet, custTime, fuAndJiu);
        }
    }

    /**
     * Creates a single-day holiday entry with id 0, the marker removeOldHolidayInfo removes. Empty
     * names and names already in the set are ignored.
     */
    private void addNewHolidayEvent(ArrayList<Event> list, HashSet<String> holidayLocalNames, CustTime custTime, String holidayStr) {
        if (!TextUtils.isEmpty(holidayStr) && holidayLocalNames != null && !holidayLocalNames.contains(holidayStr)) {
            Event ev = new Event();
            holidayLocalNames.add(holidayStr);
            ev.id = 0;
            ev.title = holidayStr;
            ev.startDay = custTime.getJulianDay();
            ev.endDay = custTime.getJulianDay();
            ev.color = Utils.getHolidayDefaultColor(this.mContext);
            list.add(ev);
        }
    }

    void clearTodayIndex() {
        this.mTodayIndex = -1;
    }

    /**
     * Leaves mEvents null; drawEvents and the loaders check for null before use.
     */
    void clearEvents() {
        this.mEvents = null;
    }

    void clearEventArea() {
        this.mSelectDayAllDayEventList.clear();
        this.mSelectDayEventList.clear();
    }

    /**
     * Readers of both fields treat null as no data until the next load.
     */
    void clearSubscriptions() {
        this.mAllholidays = null;
        this.mAllCalendars = null;
    }

    /**
     * Recomputes the selected and today cell indices from Julian days. selectOffset is the column
     * of the 1st of the month, (weekday + 1 - first day of week) taken modulo 7. For example, with
     * the 1st in column 3 the 10th lands in cell 9 + 3 = 12, row 2.
     */
    void setTodayAndSelectedDayIndex() {
        // Both start at -1; today stays -1 when it is not in the grid.
        this.mTodayIndex = -1;
        this.mSelectedDayIndex = -1;
        CustTime custTime = new CustTime(CustTime.TIMEZONE);
        custTime.setJulianDay(this.mFirstJulianDayOfMonth);
        int selectOffset = 0;
        // Adds 7 when the difference is negative so the column is in 0 to 6.
        if (custTime.getWeekDay() + 1 - this.mStartDayOfWeek < 0) {
            selectOffset = (custTime.getWeekDay() + 1 - this.mStartDayOfWeek) + DAY_COUNT_OF_WEEK;
        } else {
            selectOffset = (custTime.getWeekDay() + 1) - this.mStartDayOfWeek;
        }
        this.mSelectedDayIndex = (TimeUtils.getJulianDay(this.mSelectedTime.toMillis(false), this.mSelectedTime.getGmtoff()) + selectOffset) - this.mFirstJulianDayOfMonth;
        // Row counted from 1, matching mSelectDayRow elsewhere.
        this.mSelectDayRow = (this.mSelectedDayIndex / DAY_COUNT_OF_WEEK) + 1;
        int dayOffset = TimeUtils.getJulianDay(this.mToday.toMillis(false), this.mToday.getGmtoff()) - this.mFirstJulianDay;
        // Today must fall within the grid's span from cell 0; then its index is computed the same
        // way as the selection.
        if (dayOffset >= 0 && dayOffset <= QUERY_DAY_COUNT) {
            this.mTodayIndex = selectOffset + TimeUtils.getJulianDay(this.mToday.toMillis(false), this.mToday.getGmtoff()) - this.mFirstJulianDayOfMonth;
        }
    }

    /**
     * Draws week numbers in the left column (right for Arabic) for each drawn row. Its y comes
     * from the phone baseline offset once drawPhoneDayNumber has set it earlier in the pass, or
     * otherwise from the number area or the pad landscape circle line.
     */
    private void drawWeekNumber(Canvas canvas, DrawTemplate template) {
        // Hidden while the view moves to another month in detail mode.
        if (!this.mIsSelectDayDoingChangeMonth && this.mResources != null && this.mContext != null) {
            if (CalendarApplication.isPhoneDevice(this.mContext)) {
                this.mPaint.setTextSize(this.mResources.getDimension(R.dimen.dimen_10dp));
            } else {
                this.mPaint.setTextSize(this.mResources.getDimension(R.dimen.emui_text_size_caption));
            }
            this.mPaint.setColor(this.mTextColorTertiary);
            this.mPaint.setTextAlign(Paint.Align.CENTER);
            for (int line = 0; line < this.mCurrentMonthDisplayRow; line++) {
                // Same skip and break rules as the day numbers, so week numbers only appear on
                // drawn rows.
                if (template == null || !template.drawRowTemplate(line)) {
                    int currentWeekDayNum = getWeekDayNum(line);
                    int currentLine = (template == null || !template.isChangeRowIndex()) ? line : 0;
                    String number = Utils.formatNumberWithLocale(currentWeekDayNum);
                    float monthViewWeekNumberOffsetX = this.mMonthViewWeekNumberWidth / 2.0f;
                    // mMonthViewDayNumberOffsetY is written by drawPhoneDayNumber, which
                    // drawDayNumberAndWeather runs earlier in the same pass; it stays 0 only until
                    // a phone-layout cell has been drawn.
                    if (this.mMonthViewDayNumberOffsetY == 0.0f) {
                        if (this.mIsArabicLocale) {
                            monthViewWeekNumberOffsetX = ((float) this.mViewWidth) - monthViewWeekNumberOffsetX;
                        }
                        if (!CalendarApplication.isPadDevice() || !this.mIsLandScape) {
                            canvas.drawText(number, monthViewWeekNumberOffsetX, (((float) currentLine) * this.DAY_CELL_HEIGHT) + (this.mMultilineDayNumberCellHeight / 2.0f), this.mPaint);
                        } else {
                            canvas.drawText(number, monthViewWeekNumberOffsetX, Utils.calculateTextBaseline(this.mPaint, (((float) currentLine) * this.DAY_CELL_HEIGHT) + this.mPadLandMonthCircleMarginTop + this.mSelectDayBackgroundHalfArea) * getHeightScale(), this.mPaint);
                        }
                    } else {
                        // Phone layout: same baseline offset as the day numbers, so both line up.
                        float baseline = (((float) currentLine) * this.DAY_CELL_HEIGHT) + this.mMonthViewDayNumberOffsetY;
                        if (this.mIsArabicLocale) {
                            monthViewWeekNumberOffsetX = ((float) this.mViewWidth) - monthViewWeekNumberOffsetX;
                        }
                        canvas.drawText(number, monthViewWeekNumberOffsetX, Utils.calculateTextBaseline(this.mPaint, baseline), this.mPaint);
                    }
                } else if (template.isBreak()) {
                    return;
                }
            }
        }
    }

    /**
     * Week number for a grid row, using the customization rule when one is installed and enabled.
     */
    private int getWeekDayNum(int line) {
        CustTime monthKeyTime = new CustTime(this.mTimezone, Locale.getDefault());
        if (HW_CUST_UTIL == null || !HW_CUST_UTIL.isCustWeekNum()) {
            return Utils.getMonthWeekNum(getReferenceJulianDay(this.mFirstJulianDay, line), monthKeyTime, this.mStartDayOfWeek);
        }
        return HW_CUST_UTIL.getMonthtWeekNum(this.mFirstJulianDayOfMonth, this.mStartDayOfWeek, line);
    }

    /**
     * Picks the date whose week number labels a row. A row starting in the focus month uses its
     * first cell; a row ending in it, or a row past the array, uses the 1st of the month; a row
     * wholly outside uses its first cell. For example, row 0 starting in the previous month but
     * ending in this one uses the 1st.
     */
    private int getReferenceJulianDay(int firstJulianDay, int row) {
        int start = row * DAY_COUNT_OF_WEEK;
        int end = start + DAY_COUNT_OF_WEEK - 1;
        boolean[] isInFocusMonth = this.mIsInFocusMonth;
        if (start < isInFocusMonth.length && isInFocusMonth[start]) {
            return firstJulianDay + start;
        }
        if (end >= isInFocusMonth.length || isInFocusMonth[end]) {
            return this.mFirstJulianDayOfMonth;
        }
        return firstJulianDay + start;
    }

    /**
     * Draws the vertical divider beside the week-number column down to the bottom of the drawn
     * rows. None is drawn in pad landscape or on curved-edge phones in big mode.
     */
    private void drawWeekNumberSeparatorLines(Canvas canvas, DrawTemplate template) {
        int lineCount;
        if (this.mContext == null) {
            Log.info("MonthView", "drawWeekNumberSeparatorLines Context is null");
        } else if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
            // no separator line in pad landscape
        } else {
            if (template == null) {
                lineCount = this.mCurrentMonthDisplayRow;
            } else {
                lineCount = template.drawRowCount();
            }
            float seperateX = this.mMonthViewWeekNumberWidth;
            // On phones in big mode the divider moves inward by 6 pixels, or to the right edge
            // column for Arabic.
            if (CalendarApplication.isPhoneDevice(this.mContext) && Utils.isBigMode()) {
                if (HwUtils.isCurvedSideScreen()) {
                    return;
                }
                if (this.mIsArabicLocale) {
                    seperateX = ((float) this.mViewWidth) - this.mMonthViewWeekNumberWidth;
                } else {
                    seperateX = this.mMonthViewWeekNumberWidth - PHONE_WEEK_NUMBER_LINE_BIN;
                }
            } else if (this.mIsArabicLocale) {
                seperateX = ((float) this.mViewWidth) - this.mMonthViewWeekNumberWidth;
            }
            this.mGridLinesPaint.setColor(this.mResources.getColor(R.color.pad_month_view_line));
            // Height is the number of drawn rows times cell height.
            canvas.drawLine(seperateX, 0.0f, seperateX, DAY_CELL_HEIGHT * ((float) lineCount), this.mGridLinesPaint);
        }
    }

    /**
     * Draws every cell of the drawn rows: selection and hover backgrounds, today state, text
     * paint, then the number and lunar or recess text through the phone or pad routine. It also
     * records the positions the circle animations use.
     */
    private void drawDayNumberAndWeather(Canvas canvas, DrawTemplate template) {
        // Cell height must be current because every y below multiplies by it.
        calculateDayCellHeight();
        float offsetX = this.mOffsetX;
        // Cached baselines are dropped each pass, since row heights can change between frames.
        this.mRowsPosY = (float[][]) Array.newInstance(float.class, this.mCurrentMonthDisplayRow, 3);
        for (int line = 0; line < this.mCurrentMonthDisplayRow; line++) {
            if (template == null || !template.drawRowTemplate(line)) {
                for (int monthIndex = 0; monthIndex < DAY_COUNT_OF_WEEK; monthIndex++) {
                    int index = (line * DAY_COUNT_OF_WEEK) + monthIndex;
                    int currentLine = (template == null || !template.isChangeRowIndex()) ? line : 0;
                    // Weekday of the column from the first day of week, 0 to 6; setPaintInfo tests
                    // column + 1 against the weekend set. For example, first day 2 and column 5
                    // give 6, and weekend value 7.
                    int dayOfWeek = ((this.mStartDayOfWeek + monthIndex) - 1) % DAY_COUNT_OF_WEEK;
                    // Screen column, mirrored for Arabic.
                    int currentMonthIndex = this.mIsArabicLocale ? 6 - monthIndex : monthIndex;
                    boolean selectDay = index == this.mSelectedDayIndex;
                    this.mPaint.setTypeface(Typeface.DEFAULT);
                    // The selection background is drawn before the number so the number sits on
                    // top.
                    if (selectDay) {
                        updateSelectDayRect(currentLine, currentMonthIndex, offsetX, index, canvas);
                    }
                    // PC hover background, drawn once per hover event because the flag is cleared
                    // right after.
                    if (PcCalendarActivity.getPcCalendarMode() && index == this.mHoverIndex && this.mIsDoinghoverAnim) {
                        setRect(currentLine, currentMonthIndex, offsetX, this.mTodayIndex, true);
                        if (!this.mIsDoingCircleAnim && !this.mIsWaitingTodayAnim) {
                            drawHoverBg(canvas);
                        }
                        this.mIsDoinghoverAnim = false;
                    }
                    // Only today within the focus month gets the medium typeface and stores its
                    // centre for the circle animation.
                    if (index == this.mTodayIndex && this.mIsInFocusMonth[index]) {
                        setRect(currentLine, currentMonthIndex, offsetX, this.mTodayIndex, true);
                        this.mTodayCenterX = this.mRect.centerX();
                        this.mTodayCenterY = this.mRect.centerY();
                        this.mTodayLine = currentLine;
                        this.mPaint.setTypeface(Utils.getMediumTypeface());
                    }
                    // Sets the number's colour and size.
                    setPaintInfo(dayOfWeek, index, canvas);
                    // A rest or work mark is drawn only when recess info is on and the cell has
                    // one.
                    boolean isShowRecess = this.mIsShowRecessInfo && (this.mIsFreeday[index] || this.mIsWorkday[index]);
                    String[] localCalNumber = this.mLocalCalNumber;
                    boolean localCalendar = (localCalNumber == null || localCalNumber.length == 0 || TextUtils.isEmpty(localCalNumber[index])) ? false : true;
                    // Column centre x.
                    float x = offsetX + (DAY_CELL_WIDTH * (((float) currentMonthIndex) + 0.5f));
                    // Pad landscape puts the text beside the number; other layouts stack it below.
                    if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
                        drawPadDayNumber(canvas, localCalendar, isShowRecess, index, currentLine, currentMonthIndex, x, selectDay, false, template);
                    } else {
                        drawPhoneDayNumber(canvas, localCalendar, isShowRecess, index, currentLine, currentMonthIndex, x, selectDay, false, template, offsetX);
                    }
                }
            } else if (template.isBreak()) {
                return;
            }
        }
    }

    /**
     * Animated selection circle during go-to-today: a filled circle at mAlpha, then an accent ring
     * of stroke width, both centred on the animated centre.
     */
    private void drawSelectCircle(Canvas canvas) {
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorAccent);
        this.mCircleAnimPaint.setAlpha(this.mAlpha);
        int width = this.mRect.width();
        Rect rect = this.mRect;
        // Diameter is the smaller side of mRect, so the circle fits the cell square.
        float circleWidth = (float) (width > rect.height() ? this.mRect.height() : this.mRect.width());
        canvas.drawCircle((float) this.mCenterX, (float) this.mCenterY, circleWidth / 2.0f, this.mCircleAnimPaint);
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorAccent);
        this.mCircleAnimPaint.setStyle(Paint.Style.STROKE);
        this.mCircleAnimPaint.setStrokeWidth(this.mStrokeWidth);
        canvas.drawCircle((float) this.mCenterX, (float) this.mCenterY, circleWidth / 2.0f, this.mCircleAnimPaint);
    }

    /**
     * Filled circle behind the selected today cell. Its radius is computed lazily from mRect on
     * first use, and the today animation scales it afterwards.
     */
    private void drawTodaySelectBg(Canvas canvas) {
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorAccent);
        this.mCircleAnimPaint.setAlpha(this.mAlpha);
        // A radius of 0 means not yet computed, or reset; the base radius is stored once.
        if (this.mBgAnimCircleRadius == 0.0f) {
            int width = this.mRect.width();
            Rect rect = this.mRect;
            float circleWidth = (float) (width > rect.height() ? this.mRect.height() : this.mRect.width());
            this.mBgCircleRadius = circleWidth / 2.0f;
            this.mBgAnimCircleRadius = this.mBgCircleRadius;
        }
        canvas.drawCircle((float) this.mRect.centerX(), (float) this.mRect.centerY(), this.mBgAnimCircleRadius, this.mCircleAnimPaint);
    }

    /**
     * PC hover circle at mRect in the hover colour, sized like the today circle.
     */
    private void drawHoverBg(Canvas canvas) {
        this.mCircleAnimPaint.reset();
        this.mCircleAnimPaint.setAntiAlias(true);
        this.mCircleAnimPaint.setColor(this.mColorHoverBg);
        if (this.mBgAnimCircleRadius == 0.0f) {
            int width = this.mRect.width();
            Rect rect = this.mRect;
            float circleWidth = (float) (width > rect.height() ? this.mRect.height() : this.mRect.width());
            this.mBgCircleRadius = circleWidth / 2.0f;
            this.mBgAnimCircleRadius = this.mBgCircleRadius;
        }
        canvas.drawCircle((float) this.mRect.centerX(), (float) this.mRect.centerY(), this.mBgAnimCircleRadius, this.mCircleAnimPaint);
    }

    /**
     * Sets the lunar engine to the cell's date and asks whether it is the first day of a lunar
     * month.
     */
    private boolean isFirstLunarDay(int dayIndex) {
        CustTime custTime = getLunarDay(dayIndex);
        mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay());
        return mLunarCalendar.isFirstDayOfMonth();
    }

    /**
     * Cell date from the grid start in the user's zone.
     */
    private CustTime getLunarDay(int dayIndex) {
        CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
        custTime.setJulianDay(mFirstJulianDay + dayIndex);
        custTime.normalize(true);

        return custTime;
    }

    /**
     * Festival text for a cell, with the paint faded to alpha 51 outside the focus month.
     */
    private String getFestivalAndSetPaint(int index) {
        String festival = HwUtils.getDayNumberFestivalString(mLocalCalNumber[index], mMonthViewDateAreaLunarTextsize);
        if (!mIsInFocusMonth[index]) {
            mPaint.setColor(mTextColorTertiary);
            mPaint.setAlpha(51);
        }
        return festival;
    }

    /**
     * Short horizontal line under the lunar text of a first lunar day. It uses the circle text
     * colour on the selected today cell and the accent colour elsewhere, full in the focus month
     * and faded outside.
     */
    private void drawLunarDayLine(Canvas canvas, float x, float y, int dayIndex) {
        mDefaultPaint.reset();
        if (dayIndex == mTodayIndex && dayIndex == mSelectedDayIndex) {
            mDefaultPaint.setColor(mSelectedDayNumColor);
        } else {
            mDefaultPaint.setColor(mColorAccent);
            if(HSVUtils.isBlackThemes(mContext)){
                if (mIsInFocusMonth[dayIndex]) {
                    mDefaultPaint.setAlpha(255);
                } else {
                    mDefaultPaint.setAlpha(63);
                }
            }else{
                if (mIsInFocusMonth[dayIndex]) {
                    mDefaultPaint.setAlpha(255);
                } else {
                    mDefaultPaint.setAlpha(51);
                }
            }
        }

        mDefaultPaint.setStrokeWidth(mStrokeWidth);
        // The line is centred on x with the resource length.
        float lunarStartDayLineLength = mResources.getDimension(R.dimen.lunar_start_day_line_length);
        float startX = x - lunarStartDayLineLength / 2;
        float startY = Math.round(y + mResources
                .getDimension(R.dimen.lunar_day_line_margin_top));
        float endX = x + lunarStartDayLineLength / 2;
        float endY = startY;

        canvas.drawLine(startX, startY, endX, endY, mDefaultPaint);
    }

    /**
     * Shortens a lunar or festival string that would not fit beside the number. When it is longer
     * than three characters and too wide for half the inner cell width, it is ellipsized to the
     * pixel width of its first three characters.
     */
    private String getFestivalString(String festival) {
        String festivalString = festival;
        // Without resources the widths cannot be measured, so nothing is drawn.
        if (mResources == null) {
            return "";
        }
        // half of the lunar day line length
        float lunarDayLineLength = mResources
                .getDimension(R.dimen.lunar_start_day_line_length) / 2;
        float dayNumWidth = mPaint.measureText(festivalString);
        // Compares the circle radius, half the line length and the text width against half the
        // cell minus both margins.
        if ((mBgCircleRadius + lunarDayLineLength + dayNumWidth) > (DAY_CELL_WIDTH
                - mMonthAreaEventInfoMarginLeftOrRight * 2
                - mMonthViewDayEventInfoMarginLeftOrRight * 2) / 2
                && festivalString.length() > 3) {
            TextPaint dayNumPaint = new TextPaint();
            Rect bound = new Rect();
            // Width of the first three characters, measured with a default TextPaint.
            dayNumPaint.getTextBounds(festivalString,0,3,bound);
            festivalString = TextUtils.ellipsize(festivalString,dayNumPaint,bound.width(),TextUtils.TruncateAt.END).toString();
        }
        return festivalString;
    }

    /**
     * Day number colour and size. Later checks override earlier ones: tertiary at alpha 51 outside
     * the month, weekend colour in the month, accent for unselected today, the circle text colour
     * for selected today, and the animated colours during the today animations.
     */
    private void setPaintInfo(int column, int dayIndex, Canvas canvas) {
        mPaint.setColor(mTextColorPrimary);
        mPaint.setTextSize(mMonthViewDateAreaTextsize);
        if (!mIsInFocusMonth[dayIndex]) {
            mPaint.setColor(mTextColorTertiary);
            mPaint.setAlpha(51);
        }
        // The weekend set holds 1-based weekday values, hence column + 1.
        if (mWeekendSet.contains(column + 1)) {
            if (!mIsInFocusMonth[dayIndex]) {
                mPaint.setColor(mTextColorTertiary);
                mPaint.setAlpha(51);
            } else {
                mPaint.setColor(mMonthWeekendNumColor);
                mPaint.setAlpha(127);
            }
        }
        if (dayIndex == mTodayIndex && dayIndex != mSelectedDayIndex && mIsInFocusMonth[dayIndex]) {
            mPaint.setColor(mColorAccent);
        }
        if (dayIndex == mTodayIndex && dayIndex == mSelectedDayIndex) {
            mPaint.setColor(mSelectedDayNumColor);
        }
        if (dayIndex == mTodayIndex && mIsDoingCircleAnim) {
            mPaint.setColor(mTodayColor);
        }
        if (dayIndex == mTodayIndex && mIsWaitingTodayAnim) {
            mPaint.setColor(mColorAccent);
        }
        // Guards the draw call against a cell whose number text was never filled.
        if (mMonthNumber[dayIndex] == null) {
            mMonthNumber[dayIndex] = "";
        }
    }

    /**
     * Accent ring around mRect for a selected day that is not today.
     */
    private void drawDayNumberSelectCircle(Canvas canvas) {
        if (mResources != null && mContext != null) {
            mDefaultPaint.reset();
            mDefaultPaint.setAntiAlias(true);
            mDefaultPaint.setColor(mColorAccent);
            mDefaultPaint.setStyle(Paint.Style.STROKE);
            mDefaultPaint.setStrokeWidth(mStrokeWidth);
            // Radius from the smaller side, so the ring stays round in non-square cells.
            float radius = Math.min(mRect.width(), mRect.height()) / 2.0F;
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mDefaultPaint);
        }
    }

    /**
     * Sets mRect for the selected cell and draws its background. Today gets a filled circle unless
     * a today animation is running; other days get a ring unless the circle animation draws it.
     * The ScaleSquare drives the square while a selection animation runs.
     */
    private void updateSelectDayRect(int selectDayLine, int column, float x, int dayIndex, Canvas canvas) {
        mSelectDayLine = selectDayLine;
        // Selected today uses the filled background.
        if (dayIndex == mTodayIndex) {
            setRect(selectDayLine, column, x, mTodayIndex, true);
            if (!mIsDoingCircleAnim && !mIsWaitingTodayAnim) {
                drawTodaySelectBg(canvas);
            }
        } else {
            // isTriangle false updates the centre and side the animations start from.
            setRect(selectDayLine, column, x, mSelectedDayIndex, false);
            // During a selection animation the square follows the animated side.
            if (mScaleSquare != null) {
                mScaleSquare.updateXYAndSide(mIsSelectDayDoingAnimation, mRectCenterDotX, mRectCenterDotY, mRectSide);
                mRect = mScaleSquare.getRect();
            }
            // Start point for a later go-to-today move.
            mLastCenterX = mRect.centerX();
            mLastCenterY = mRect.centerY();
            if (!mIsDoingCircleAnim) {
                drawDayNumberSelectCircle(canvas);
            }
        }
    }

    /**
     * Pad landscape cell: scaled day number, then recess and lunar text to its right. Skips
     * indices outside the text arrays.
     */
    private void drawPadDayNumber(Canvas canvas, boolean isShowLunar, boolean hasRecessString,
            int dayIndex, int dayIndexByRow, int column, float x, boolean isSelectedDay,
            boolean isInSelectWeek, DrawTemplate drawTemplate) {
        if (dayIndex  < 0 || dayIndex >= mMonthNumber.length || dayIndex >= mLocalCalNumber.length) {
            return;
        }
        // The customization object may override the number paint, for example for holidays it
        // knows.
        if (mCust != null) {
            mCust.setCustMonthNumberPaint(mAllholidays, mIsInFocusMonth, dayIndex, column,
                    mStartDayOfWeek, mPaint);
        }

        // Portrait pads use drawPhoneDayNumber, so only landscape draws here.
        if (mIsLandScape) {
            float scale = getHeightScale();

            // Number centred on the circle row, at its top margin plus half the circle.
            float dayNumberTop = DAY_CELL_HEIGHT * dayIndexByRow + mPadLandMonthCircleMarginTop + mSelectDayBackgroundHalfArea;
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Text size is scaled for five or six rows when they would not fit.
            mPaint.setTextSize(mPaint.getTextSize() * scale);
            float dayNumBaseline = Utils.calculateTextBaseline(mPaint,dayNumberTop, 2);
            mDefaultPaint.reset();
            mDefaultPaint.set(mPaint);
            mDefaultPaint.setTypeface(Utils.getMediumTypeface());
            // The baseline is scaled too, like the dot positions.
            canvas.drawText(mMonthNumber[dayIndex], x, dayNumBaseline * scale, mDefaultPaint);
            float dayNumWidth = Utils.getPaintTextWidth(mPaint,mMonthNumber[dayIndex]);


            // Start x of the side text: beyond the selection circle for the selected cell or week,
            // else just right of the number.
            float x1 = getX1Value(isSelectedDay,isInSelectWeek, x,dayNumWidth);
            mPaint.setTextAlign(Paint.Align.LEFT);
            // Display id "0000" suppresses lunar text here.
            String versionName = HwUtils.getChangedCalendarDisplayId(mContext);
            // With a recess mark the lunar text goes below and the mark above, on either side of
            // the number's centre line.
            if (hasRecessString) {
                float lineSpace = mResources.getDimensionPixelOffset(R.dimen.day_view_line_space);
                float lunarBaseLine;
                if (isShowLunar) {
                    mPaint.setTextSize(mMonthViewDateAreaLunarTextsize * scale);
                    lunarBaseLine = Utils.calculateTextBaseline(mPaint,(mRecessTextHeight + lineSpace) / 2 + dayNumberTop , 2);
                    String festival = getFestivalString(mOnlyLocalCalNumber[dayIndex]);
                    if (!TextUtils.isEmpty(festival) && !"0000".equals(versionName)) {
                        canvas.drawText(festival, x1, lunarBaseLine * scale, mPaint);
                    }
                }

                mPaint.setTextSize(mRecessTextHeight);
                // Raised by half the lunar size plus line space so the mark sits above the lunar
                // text.
                dayNumBaseline = Utils.calculateTextBaseline(mPaint,dayNumberTop - (mMonthViewDateAreaLunarTextsize + lineSpace) / 2, 2);
                drawRecessInfo(dayIndex, canvas, x1, scale * dayNumBaseline, mPaint);
            } else if (isShowLunar && !"0000".equals(versionName)) {
                drawHasLocalNumberCase(canvas,dayIndex,x1,dayNumberTop,scale);
            }else {
                Log.debug("MonthView","no case else");
            }
        }
    }

    /**
     * X where pad side text starts. Selected cells start past the circle, with a different margin
     * in split window; others start past half the number width. Selected cells also reset the
     * paint to the primary colour.
     */
    private float getX1Value(boolean isSelectDay, boolean isInSelectWeek, float x, float dayNumWidth) {
        float x1;
        if (isSelectDay || isInSelectWeek) {
            mPaint.setColor(mTextColorPrimary);
            if (mContext != null && MultiWindowUtil.isInSplitWindow(mContext)) {
                x1 = x + mSelectDayBackgroundHalfArea
                        + mPadLandMonthSelectRecessMarginNum;
            } else {
                x1 = x + mSelectDayBackgroundHalfArea + mPadLandMonthRecessMarginNum;
            }
        } else {
            // Truncated to whole pixels in this branch only.
            x1 = (int) (x + dayNumWidth / 2 + mPadLandMonthRecessMarginNum);
        }
        return x1;
    }

    /**
     * Pad landscape lunar text beside the number in accent or weekend colour, plus the
     * first-lunar-day line when lunar display is on and no local calendar is shown.
     */
    private void drawHasLocalNumberCase(Canvas canvas,int dayIndex, float x, float dayNumberTop, float scale) {
        mPaint.setTextSize(mMonthViewDateAreaLunarTextsize * scale);
        String dayNumberFestival;
        float lunarBaseLine;
        // Width of two digits is used to place the first-lunar-day line centre.
        float lunarWidth = Utils.getPaintTextWidth(mPaint,"00");
        float dayNumberLeft = x + lunarWidth / 2;
        dayNumberLeft = Utils.calculateTextBaseline(mPaint,dayNumberLeft, 2);
        lunarBaseLine = Utils.calculateTextBaseline(mPaint,dayNumberTop, 2);
        if (dayIndex == mTodayIndex) {
            mPaint.setColor(mColorAccent);
        } else {
            mPaint.setColor(mMonthWeekendNumColor);
        }
        dayNumberFestival = getFestivalString(mOnlyLocalCalNumber[dayIndex]);

        if (!TextUtils.isEmpty(dayNumberFestival)) {
            canvas.drawText(dayNumberFestival, x, lunarBaseLine * scale, mPaint);
        }

        if (mShowLunarCalendarId == 1
                && isFirstLunarDay(dayIndex) && !TextUtils.isEmpty(dayNumberFestival)
                && !mIsShowLocalCalendar) {
            drawLunarDayLine(canvas, dayNumberLeft, lunarBaseLine * scale, dayIndex);
        }
    }

    /**
     * Accent colour for holiday-style text, faded outside the focus month, except on the selected
     * today cell outside pad landscape, where the circle text colour stays.
     */
    private void setHolidaysColor(int dayIndex) {
        boolean isLandMonthView = CalendarApplication.isPadDevice()
                && mIsLandScape;
        if (mIsHolidays[dayIndex] && (dayIndex != mTodayIndex
                || dayIndex != mSelectedDayIndex || isLandMonthView)) {

            mPaint.setColor(mColorAccent);
            if(HSVUtils.isBlackThemes(mContext)){
                if (mIsInFocusMonth[dayIndex]) {
                    mPaint.setAlpha(255);
                } else {
                    mPaint.setAlpha(76);
                }
            }else{
                if (mIsInFocusMonth[dayIndex]) {
                    mPaint.setAlpha(255);
                } else {
                    mPaint.setAlpha(51);
                }
            }

        }
    }

    /**
     * Phone cell: number at a cached baseline, an accessibility item for the cell, lunar or
     * festival text below it, and a recess mark at the circle's top right. The number's y depends
     * on whether local numbers are shown.
     */
    private void drawPhoneDayNumber(Canvas canvas, boolean isDrawCircle,boolean hasRecessString, int dayIndex,
            int dayIndexByRow, int column, float x, boolean isSelectDay, boolean isInSelectWeek,
            DrawTemplate drawTemplate, float startX) {
        // With local numbers the number sits at the middle of the number area; otherwise at the
        // centre of the circle.
        if (mIsShowLocalNumber) {
            mMonthViewDayNumberOffsetY = mMonthNumMarginCircleTop + mMonthNumAreaHeight / 2.0F;
        } else {
            mMonthViewDayNumberOffsetY = mSelectDayBackgroundHalfArea + mStrokeWidth;
        }

        // Computed with the paint size set in setPaintInfo and cached for the row.
        if (mRowsPosY[dayIndexByRow][0] == 0) {
            mRowsPosY[dayIndexByRow][0] = Utils.calculateTextBaseline(mPaint,
                    dayIndexByRow * DAY_CELL_HEIGHT + mMonthViewDayNumberOffsetY);
        }

        if (mCust != null) {
            mCust.setCustMonthNumberPaint(mAllholidays, mIsInFocusMonth, dayIndex, column,
                    mStartDayOfWeek, mPaint);
        }
        // drawMonthNumber: horizontally centered on x.
        mPaint.setTextAlign(Paint.Align.CENTER);
        // A copy with the medium typeface draws the number, so mPaint keeps its regular typeface
        // for the lunar text.
        mDefaultPaint.reset();
        mDefaultPaint.set(mPaint);
        mDefaultPaint.setTypeface(Utils.getMediumTypeface());

        if (dayIndex >= 0 && dayIndex < mMonthNumber.length) {
            canvas.drawText(mMonthNumber[dayIndex], x, mRowsPosY[dayIndexByRow][0], mDefaultPaint);
            // If accessibility is enabled, add text and bounds for the month
            // number. This
            // is used for speaking the date upon touch.
            if (mIsAccessibilityEnabled) {
                // Touch area for spoken dates: the full column width and the number area height of
                // the row.
                int left = (int) (column * DAY_CELL_WIDTH + startX);
                int top = (int) (dayIndexByRow * DAY_CELL_HEIGHT);
                int right = (int) (left + DAY_CELL_WIDTH);
                int bottom = (int) (top + mMultilineDayNumberCellHeight);
                mTouchHelper.addItem(getDescription(dayIndex), left, top, right, bottom);
            }
        }

        float top, height;
        // Lunar text goes below the number area, or below half of it when local numbers are off.
        if (mIsShowLocalNumber) {
            top = dayIndexByRow * DAY_CELL_HEIGHT + mMonthNumMarginCircleTop;
            height = mMonthNumAreaHeight;
        } else {
            top = dayIndexByRow * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea;
            height = mMonthNumAreaHeight / 2.0F;
        }
        float y = top + height;

        // In detail mode any cell in the selected column counts, since only one row is drawn.
        if (mViewMode == MODE_EVENT_DETAIL) {
            isInSelectWeek = column == (mSelectedDayIndex % DAY_COUNT_OF_WEEK);
        } else {
            isInSelectWeek = (dayIndexByRow * DAY_COUNT_OF_WEEK + column) == mSelectedDayIndex;
        }

        // The selected cell with lunar text and local numbers off shows a dot instead, so its
        // lunar text is skipped.
        if (!(!mIsShowLocalNumber && isInSelectWeek && isDrawCircle)) {
            float baseLine = y + mMonthNumMarginLunar + mMonthLunarAreaHeight / 2;
            mPaint.setTextSize(mMonthViewDateAreaLunarTextsize);
            // Baseline for lunar text, cached for the row with the lunar size.
            if (mRowsPosY[dayIndexByRow][1] == 0) {
                mRowsPosY[dayIndexByRow][1] = Utils.calculateTextBaseline(mPaint, baseLine);
            }
            drawPhoneDayNumberPaint(dayIndex, canvas, x, dayIndexByRow);
        }

        // Recess marks are independent of the lunar text.
        if (hasRecessString) {
            mPaint.setTextSize(mRecessTextHeight);
            if (dayIndex >= 0 && dayIndex < mMonthNumber.length) {
                updateHasRecessPaint(dayIndex, canvas, x, dayIndexByRow);
            }
        }
    }

    /**
     * Rest or work mark at the top right of the circle, with y depending on whether local numbers
     * are shown and the right inset larger for single-digit numbers. The paint is set back to
     * centre alignment afterwards.
     */
    private void updateHasRecessPaint(int dayIndex, Canvas canvas, float x, int dayIndexByRow) {
        // Single-digit days get a different inset so the mark hugs a narrower number.
        boolean isSingleDigit = mMonthNumber[dayIndex].length() <= 1;
        float y;
        if (mIsShowLocalNumber) {
            y = dayIndexByRow * DAY_CELL_HEIGHT + mResources.
                    getDimension(R.dimen.monthview_day_recess_margin_circle_top) + mRecessTextHeight / 2;
        } else {
            y = dayIndexByRow * DAY_CELL_HEIGHT + mResources
                    .getDimension(R.dimen.monthview_recess_margin_top_no_local) + mRecessTextHeight / 2;
        }
        float baseLine = Utils.calculateTextBaseline(mPaint,y, 2);

        // Starts from the circle's right edge and moves left by the inset and half the text
        // height.
        float x1 = x + mMonthViewDayNumberBackgroundCircleRadius
                - (isSingleDigit ? mResources
                .getDimension(R.dimen.monthview_day_recess_margin_circle_right_single)
                : mResources.getDimension(R.dimen.monthview_day_recess_margin_circle_right))
                - mRecessTextHeight / 2;

        drawRecessInfo(dayIndex, canvas, x1, baseLine, mPaint);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Lunar or festival text under a phone day number. Colour follows today and focus rules;
     * full-screen mode draws only local numbers when shown, other modes draw festival text in
     * holiday colour. A first lunar day adds the short line when lunar display is on.
     */
    private void drawPhoneDayNumberPaint(int dayIndex, Canvas canvas, float x, int dayIndexByRow) {
        mPaint.setColor(mTextColorSecondary);
        boolean indexInMonthRange = false;
        if (dayIndex >= 0 && dayIndex < mIsInFocusMonth.length) {
            indexInMonthRange = true;
        }
        if (indexInMonthRange) {
            if (!mIsInFocusMonth[dayIndex]) {
                mPaint.setColor(mTextColorTertiary);
                mPaint.setAlpha(51);
            }
        }
        if (dayIndex == mTodayIndex && dayIndex != mSelectedDayIndex) {
            if (mIsInFocusMonth[dayIndex]) {
                mPaint.setColor(mColorAccent);
            }
        }
        if (dayIndex == mTodayIndex && dayIndex == mSelectedDayIndex) {
            mPaint.setColor(mSelectedDayNumColor);
        }
        if (dayIndex == mTodayIndex && mIsDoingCircleAnim) {
            mPaint.setColor(mTodayColor);
        }
        if (dayIndex == mTodayIndex && mIsWaitingTodayAnim) {
            mPaint.setColor(mColorAccent);
        }
        // Festival text fitted to the lunar text size.
        String festival = HwUtils.getDayNumberFestivalString(mLocalCalNumber[dayIndex],
                mMonthViewDateAreaLunarTextsize);

        // Full-screen mode shows only the local numbers and no festival text.
        if (mViewMode == MODE_FILL_SCREEN_VIEW) {
                if (mIsShowLocalNumber) {
                    if (mOnlyLocalCalNumber[dayIndex] != null) {
                        canvas.drawText(mOnlyLocalCalNumber[dayIndex], x, mRowsPosY[dayIndexByRow][1], mPaint);
                    }
                }
        } else {
            setHolidaysColor(dayIndex);
            if (!TextUtils.isEmpty(festival)) {
            canvas.drawText(festival, x, mRowsPosY[dayIndexByRow][1], mPaint);
        }
        }
        // Same first-lunar-day rule as the pad path.
        if ((mShowLunarCalendarId == 1 ) && isFirstLunarDay(dayIndex)
                && !TextUtils.isEmpty(festival) && !mIsShowLocalCalendar) {
            drawLunarDayLine(canvas, x, mRowsPosY[dayIndexByRow][1]
            + getResources().getDimension(R.dimen.lunar_first_day_line_top), dayIndex);
        }
    }

    /**
     * Draws the rest-day or work-day word for a cell, faded to alpha 51 outside the focus month.
     * An empty string is drawn when neither applies. The selected today cell uses the circle text
     * colour, or on pad landscape the mark's own colour.
     */
    private void drawRecessInfo(int index, Canvas canvas, float x, float y, Paint paint) {
        if (index >= 0 && index < this.mIsInFocusMonth.length) {
            String text;
            if (!this.mIsInFocusMonth[index]) {
                // Days outside the focused month are drawn faded
                if (index < this.mIsFreeday.length && this.mIsFreeday[index]) {
                    text = this.mFreedayText;
                    paint.setColor(this.mColorAccent);
                    paint.setAlpha(51);
                } else if (index < this.mIsWorkday.length && this.mIsWorkday[index]) {
                    text = this.mWorkdayText;
                    paint.setColor(this.mWorkDayColorNotFocus);
                    paint.setAlpha(51);
                } else {
                    Log.debug("MonthView", "no case else");
                    text = "";
                }
            } else {
                // Rest days use the accent colour; work days use their own colour.
                if (index < this.mIsFreeday.length && this.mIsFreeday[index]) {
                    text = this.mFreedayText;
                    paint.setColor(this.mColorAccent);
                } else if (index < this.mIsWorkday.length && this.mIsWorkday[index]) {
                    text = this.mWorkdayText;
                    paint.setColor(this.mWorkDayColor);
                } else {
                    Log.debug("MonthView", "no case else");
                    text = "";
                }
            }
            // On the filled today circle the mark switches to the circle text colour, except in
            // pad landscape.
            if (index == this.mTodayIndex && index == this.mSelectedDayIndex && this.mIsInFocusMonth[index]) {
                paint.setColor(getColorWhenPadLand(index, this.mSelectedDayNumColor));
            }
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * In pad landscape the text sits beside the circle, not on it, so the mark keeps its own
     * colour; elsewhere defaultColor is returned.
     */
    private int getColorWhenPadLand(int index, int defaultColor) {
        if (index < 0) {
            return defaultColor;
        }
        if (CalendarApplication.isPadDevice() && this.mIsLandScape) {
            if (index < this.mIsFreeday.length && this.mIsFreeday[index]) {
                return this.mColorAccent;
            }
            if (index < this.mIsWorkday.length && this.mIsWorkday[index]) {
                return this.mWorkDayColor;
            }
        }
        return defaultColor;
    }

    /**
     * Cell height is the number area plus the info height. While idle the info height follows the
     * mode: the maximum in full screen and 0 otherwise. During a scroll the drag code's value is
     * kept.
     */
    private void calculateDayCellHeight() {
        if (this.mScrollMode == MODE_DO_NOT_DOING_SCROLL) {
            if (this.mViewMode == MODE_FILL_SCREEN_VIEW) {
                this.mDayInfoCellHeight = this.mDayInfoCellHeightMax;
            } else {
                this.mDayInfoCellHeight = 0.0f;
            }
        }
        this.DAY_CELL_HEIGHT = this.mMultilineDayNumberCellHeight + this.mDayInfoCellHeight;
    }

    /**
     * Gives each cross-day event of one week row a 1-based bar column. Each day's events claim
     * bits in a 64-bit mask, events without a column take the lowest clear bit reported by
     * Event.findFirstZeroBit, and events that already have one mark their bit. For example, two
     * new events on a day get columns 1 and 2.
     */
    private void calculateCrossDayEventsColumn(int row) {
        for (int week = 0; week < this.mCurrentMonthDisplayRow; week++) {
            // Only the requested week is processed; the outer loop just finds it.
            if (week == row) {
                for (int day = 0; day < DAY_COUNT_OF_WEEK; day++) {
                    ArrayList<Event> events = this.mEventCrossDayList.get(week * DAY_COUNT_OF_WEEK + day);
                    // Bit mask of the columns already taken on this day
                    long usedColumns = 0L;
                    int size = events.size();
                    for (int position = 1; position <= size; position++) {
                        int eventIndex = position - 1;
                        // Column 0 means unassigned, reset after drawing in
                        // drawMonthAreaCrossEventInfo.
                        if (events.get(eventIndex).getColumn() == 0) {
                            int firstFreeColumn = Event.findFirstZeroBit(usedColumns);
                            if (firstFreeColumn > MAX_COLUMN) {
                                firstFreeColumn = MAX_COLUMN;
                            }
                            usedColumns |= 1L << firstFreeColumn;
                            // Stored 1-based so 0 can keep meaning unassigned.
                            events.get(eventIndex).setColumn(firstFreeColumn + 1);
                        } else {
                            // A column already set on an earlier day of the week reserves its bit,
                            // so the bar keeps the same slot across days.
                            usedColumns |= 1L << (events.get(eventIndex).getColumn() - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Slot count to draw now. It is the measured maximum (1 on one pad model in landscape), and
     * during a scroll it is limited to what fits in the current cell height, never below 0. The
     * result is also stored in mMonthAreaItemsNumber for doDrawDateArea.
     */
    public int showMonthAreaItemsNumber() {
        int showNumberMax = this.mMonthAreaEventInfoShowNumberMax;
        if (CalendarApplication.isPadDevice() && Utils.isJDN2() && this.mIsLandScape) {
            showNumberMax = 1;
        }
        this.mMonthAreaItemsNumber = showNumberMax;
        if (this.mScrollMode != MODE_DO_NOT_DOING_SCROLL) {
            // During a drag rows are shorter, so slots are counted from getHeightTwoRaw divided by
            // one slot.
            int tempMonthAreaItemsNumber = (int) (getHeightTwoRaw() / (this.mMonthViewEventInfoHeight + ((float) this.mMonthAreaEventInfoMarginTopOrBottom)));
            if (tempMonthAreaItemsNumber <= showNumberMax) {
                showNumberMax = tempMonthAreaItemsNumber;
            }
            this.mMonthAreaItemsNumber = showNumberMax < 0 ? 0 : showNumberMax;
        }
        return this.mMonthAreaItemsNumber;
    }

    /**
     * Draws multi-day event bars week by week. Each event gets a slot from
     * calculateCrossDayEventsColumn and spans the days it covers in that week, clipped to the row.
     * The slots it covers are marked so later days and single-day bars skip them, and the column
     * is reset afterwards so the next week assigns its own.
     */
    private void drawMonthAreaCrossEventInfo(Canvas canvas) {
        if (this.mEventCrossDayList != null && this.mEventCrossDayList.size() > 0) {
            RectF eventRect = new RectF();
            float radius;
            if (Utils.isNova()) {
                radius = this.mResources.getDimension(R.dimen.radius_xl);
            } else {
                radius = this.mResources.getDimension(R.dimen.monthview_event_info_radius);
            }
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getAreaEventTextSize(this.mMonthViewDateAreaEventInfoTextsize));
            textPaint.setTextAlign(this.mIsArabicLocale ? Paint.Align.RIGHT : Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            // Computed once per frame; every cell uses the same count.
            int showMonthAreaItemsNumber = showMonthAreaItemsNumber();
            for (int week = 0; week < this.mCurrentMonthDisplayRow; week++) {
                // Columns are assigned per week before any day of that week is drawn.
                calculateCrossDayEventsColumn(week);
                for (int day = 0; day < DAY_COUNT_OF_WEEK; day++) {
                    int weekStart = week * DAY_COUNT_OF_WEEK;
                    int dayIndex = weekStart + day;
                    ArrayList<Event> displayCrossEvents = this.mEventCrossDayList.get(dayIndex);
                    if (displayCrossEvents != null && displayCrossEvents.size() != 0) {
                        int drawCount;
                        // At most this many bars per cell, counted from the start of the cell's
                        // list.
                        if (displayCrossEvents.size() > showMonthAreaItemsNumber) {
                            drawCount = showMonthAreaItemsNumber;
                        } else {
                            drawCount = displayCrossEvents.size();
                        }
                        int size = displayCrossEvents.size();
                        int col = day;
                        int displayCount = 0;
                        for (int eventIndex = 0; eventIndex < size && displayCount < drawCount; eventIndex++) {
                            Event crossEvent = displayCrossEvents.get(eventIndex);
                            if (crossEvent != null && crossEvent.title != null) {
                                int column = crossEvent.getColumn();
                                int columnIndex = column - 1;
                                // Draws only assigned events whose slot index is below the drawn
                                // count and whose slot is not already marked on this day.
                                if (drawCount > columnIndex && column >= 0 && column != 0
                                        && (this.mMonthAreaEventInfoShowNumberMax <= columnIndex
                                        || !this.mIsCanNotDrawMonthAreaEventInfo[week][day][columnIndex])) {
                                    // Span in days; start and end become cell indices relative to
                                    // the grid start.
                                    int duration = crossEvent.endDay - crossEvent.startDay;
                                    int startDay = crossEvent.startDay - this.mFirstJulianDay;
                                    int endDay = startDay + duration;
                                    displayCount++;
                                    int nextWeekStart = (week + 1) * DAY_COUNT_OF_WEEK;
                                    // Number of days the event covers in this week
                                    int actualWidth;
                                    // Width within this week row. Inside the week: duration + 1.
                                    // Starting here and running past: up to the row end. Started
                                    // earlier and ending here: up to the end day. Otherwise the
                                    // whole row. For example, start 12 and end 16 in the row of
                                    // cells 14 to 20 give 16 - 14 + 1 = 3.
                                    if (endDay < nextWeekStart && startDay >= weekStart) {
                                        actualWidth = duration + 1;
                                    } else if (startDay >= weekStart) {
                                        actualWidth = nextWeekStart - startDay;
                                    } else if (endDay < nextWeekStart) {
                                        actualWidth = (endDay - weekStart) + 1;
                                    } else {
                                        actualWidth = DAY_COUNT_OF_WEEK;
                                    }
                                    if (actualWidth >= 0) {
                                        // Clipped so a bar never crosses the row's right edge.
                                        if (col + actualWidth > DAY_COUNT_OF_WEEK) {
                                            actualWidth = DAY_COUNT_OF_WEEK - col;
                                        }
                                        // Marks this slot on every covered day so the same event
                                        // is not drawn again from those days' lists.
                                        for (int offset = 0; offset < actualWidth; offset++) {
                                            int markedDay = col + offset;
                                            if (markedDay < DAY_COUNT_OF_WEEK
                                                    && this.mMonthAreaEventInfoShowNumberMax > columnIndex) {
                                                this.mIsCanNotDrawMonthAreaEventInfo[week][markedDay][columnIndex] = true;
                                            }
                                        }
                                        // Title cut to the bar's inner width.
                                        String drawTxt = Utils.interceptionString(textPaint, crossEvent.title.toString(),
                                                DAY_CELL_WIDTH * ((float) actualWidth) - this.mMonthAreaEventInfoMarginLeftOrRight * 2
                                                - this.mMonthViewDayEventInfoMarginLeftOrRight * 2.0f);
                                        if (!TextUtils.isEmpty(drawTxt)) {
                                            boolean isLandscape = getResources().getConfiguration().orientation
                                                    == Configuration.ORIENTATION_LANDSCAPE;
                                            // Pad landscape bars start below the circle's top
                                            // margin and diameter; other layouts start below the
                                            // circle only.
                                            if (isLandscape && CalendarApplication.isPadDevice()) {
                                                eventRect.top = DAY_CELL_HEIGHT * week + this.mPadLandMonthCircleMarginTop
                                                        + this.mSelectDayBackgroundHalfArea * 2.0f
                                                        + this.mMonthViewEventInfoHeight * columnIndex
                                                        + this.mMonthAreaEventInfoMarginTopOrBottom * column;
                                            } else {
                                                // Slot index times bar height plus one margin per
                                                // slot, including the first.
                                                eventRect.top = DAY_CELL_HEIGHT * week + this.mSelectDayBackgroundHalfArea * 2.0f
                                                        + this.mMonthViewEventInfoHeight * columnIndex
                                                        + this.mMonthAreaEventInfoMarginTopOrBottom * column;
                                            }
                                            eventRect.bottom = (float) ((int) (eventRect.top + this.mMonthViewEventInfoHeight));
                                            // Mirrors the span for Arabic. For example, width 3 at
                                            // column 1 becomes column 3, covering 3 to 5.
                                            if (this.mIsArabicLocale) {
                                                col = DAY_COUNT_OF_WEEK - actualWidth - col;
                                            }
                                            eventRect.left = (float) ((int) (DAY_CELL_WIDTH * col + this.mViewMarginLeftOrRight
                                                    + this.mMonthAreaEventInfoMarginLeftOrRight));
                                            eventRect.right = (float) ((int) (eventRect.left + DAY_CELL_WIDTH * ((float) actualWidth)
                                                    - this.mMonthAreaEventInfoMarginLeftOrRight * 2));
                                            // Bar fill is the event colour adjusted by HSVUtils at
                                            // the resource alpha.
                                            textPaint.setColor(HSVUtils.changeColor(this.mContext, crossEvent.color));
                                            textPaint.setAlpha(this.mContext.getColor(R.color.day_view_event_bg_color_alpha));
                                            canvas.drawRoundRect(eventRect, radius, radius, textPaint);
                                            float baseline = Utils.calculateTextBaseline(textPaint, eventRect.top + ((eventRect.bottom - eventRect.top) / 2.0f));
                                            // Text colour from the chip colour map, faded outside
                                            // the focus month.
                                            setTitlePaintColor(textPaint, crossEvent, this.mIsInFocusMonth[dayIndex]);
                                            canvas.drawText(drawTxt, this.mIsArabicLocale ? eventRect.right - this.mMonthViewDayEventInfoMarginLeftOrRight : eventRect.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                            // Reset so the column is reassigned for the next week
                                            // and the next frame; col is restored after any Arabic
                                            // mirroring.
                                            crossEvent.setColumn(0);
                                            col = day;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws single-day bars in the slots the cross-day pass left free. The last slot shows "+N"
     * when more items remain than fit. Lists have the qingming duplicate removed first.
     */
    private void drawMonthAreaNormalEventInfo(Canvas canvas) {
        // The slot array's length is 6 as allocated; the check is against its first dimension.
        if (this.mEventNormalDayList != null && this.mEventNormalDayList.size() > 0 && this.mIsCanNotDrawMonthAreaEventInfo.length != 0) {
            ArrayList<Event> displayEvents;
            float radius;
            if (Utils.isNova()) {
                radius = this.mResources.getDimension(R.dimen.radius_xl);
            } else {
                radius = this.mResources.getDimension(R.dimen.monthview_event_info_radius);
            }
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getAreaEventTextSize(this.mMonthViewDateAreaEventInfoTextsize));
            textPaint.setTextAlign(this.mIsArabicLocale ? Paint.Align.RIGHT : Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            // Same per-frame slot count as the cross-day pass.
            int showNumber = showMonthAreaItemsNumber();
            RectF eventRect = new RectF();
            for (int week = 0; week < this.mCurrentMonthDisplayRow; week++) {
                for (int day = 0; day < DAY_COUNT_OF_WEEK; day++) {
                    displayEvents = this.mEventNormalDayList.get((week * DAY_COUNT_OF_WEEK) + day);
                    // removeQingming changes the list in place, so the stored per-cell list loses
                    // the entry as well.
                    displayEvents = removeQingming(displayEvents);
                    if (displayEvents != null) {
                        if (displayEvents.size() != 0) {
                            int takenSlots = 0;
                            int col = day;
                            int dayItemsCount = displayEvents.size();
                            for (int j = 0; j < showNumber; j++) {
                                // A slot marked by the cross-day pass holds a bar, so this day's
                                // list index falls back by takenSlots. dayItemsCount grows so the
                                // overflow count includes that bar. For example, with two slots,
                                // slot 0 taken and three normal events, slot 1 shows "+3".
                                if (this.mIsCanNotDrawMonthAreaEventInfo[week][col][j]) {
                                    // Slot taken by a cross-day event
                                    takenSlots++;
                                    // Counting the taken slot as an item keeps the "+N" total
                                    // right.
                                    dayItemsCount++;
                                } else {
                                    // Event position shifted back by the slots taken so far.
                                    int eventIndex = j - takenSlots;
                                    if (eventIndex < displayEvents.size()) {
                                        Event e = displayEvents.get(eventIndex);
                                        if (e != null && e.title != null) {
                                            // Title cut to one cell's inner width.
                                            String remark = Utils.interceptionString(textPaint, e.title.toString(), (DAY_CELL_WIDTH - (((float) this.mMonthAreaEventInfoMarginLeftOrRight) * 2.0f)) - (this.mMonthViewDayEventInfoMarginLeftOrRight * 2.0f));
                                            if (!TextUtils.isEmpty(remark)) {
                                                boolean isLandscape = getResources().getConfiguration().orientation
                                                        == Configuration.ORIENTATION_LANDSCAPE;
                                                // Same slot y rules as the cross-day bars, so both
                                                // kinds line up.
                                                if (isLandscape && CalendarApplication.isPadDevice()) {
                                                    eventRect.top = DAY_CELL_HEIGHT * week + this.mPadLandMonthCircleMarginTop
                                                            + this.mSelectDayBackgroundHalfArea * 2.0f
                                                            + this.mMonthViewEventInfoHeight * j
                                                            + this.mMonthAreaEventInfoMarginTopOrBottom * (j + 1);
                                                } else {
                                                    eventRect.top = week * DAY_CELL_HEIGHT + this.mSelectDayBackgroundHalfArea * 2.0f
                                                            + this.mMonthViewEventInfoHeight * j
                                                            + this.mMonthAreaEventInfoMarginTopOrBottom * (j + 1);
                                                }
                                                eventRect.bottom = (float) ((int) (eventRect.top + this.mMonthViewEventInfoHeight));
                                                if (this.mIsArabicLocale) {
                                                    // Mirrors the single cell for right-to-left layout,
                                                    // so for example col 0 becomes 6. col is restored to
                                                    // day after drawing.
                                                    col = DAY_COUNT_OF_WEEK - col - 1;
                                                }
                                                // A bar spans one cell, inset by the margin on both
                                                // sides.
                                                eventRect.left = (float) ((int) (DAY_CELL_WIDTH * col + this.mViewMarginLeftOrRight
                                                        + this.mMonthAreaEventInfoMarginLeftOrRight));
                                                eventRect.right = (float) ((int) (eventRect.left + DAY_CELL_WIDTH
                                                        - this.mMonthAreaEventInfoMarginLeftOrRight * 2));
                                                textPaint.setColor(HSVUtils.changeColor(this.mContext, e.color));
                                                textPaint.setAlpha(this.mContext.getColor(R.color.day_view_event_bg_color_alpha));
                                                canvas.drawRoundRect(eventRect, radius, radius, textPaint);
                                                // Text centred vertically in the bar.
                                                float baseline = Utils.calculateTextBaseline(textPaint, eventRect.top + (this.mMonthViewEventInfoHeight / 2.0f));
                                                setTitlePaintColor(textPaint, e,
                                                        this.mIsInFocusMonth[(week * DAY_COUNT_OF_WEEK) + day]);
                                                // Slots before the last show titles.
                                                if (j < showNumber - 1) {
                                                    canvas.drawText(remark, this.mIsArabicLocale ? eventRect.right - this.mMonthViewDayEventInfoMarginLeftOrRight : eventRect.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                                } else if (dayItemsCount - j > 1) {
                                                    // Last slot shows how many items remain
                                                    canvas.drawText("+" + String.valueOf(dayItemsCount - j), this.mIsArabicLocale ? eventRect.right - this.mMonthViewDayEventInfoMarginLeftOrRight : eventRect.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                                } else {
                                                    // The last slot shows a title when it holds the
                                                    // day's final item.
                                                    canvas.drawText(remark, this.mIsArabicLocale ? eventRect.right - this.mMonthViewDayEventInfoMarginLeftOrRight : eventRect.left + this.mMonthViewDayEventInfoMarginLeftOrRight, baseline, textPaint);
                                                }
                                                // Restores the unmirrored column for the next slot.
                                                col = day;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Text colour from the chip colour map when the event colour is one of the known chip colours,
     * else the primary colour; alpha 51 outside the focus month.
     */
    private void setTitlePaintColor(TextPaint paint, Event e, boolean mIsInFocusMonth) {
        Integer textColorIndex = COLOR_MAP.get(e.color);
        if (textColorIndex != null) {
            paint.setColor(sTextColor[textColorIndex.intValue()]);
        } else {
            paint.setColor(this.mTextColorPrimary);
        }
        if (!mIsInFocusMonth) {
            paint.setAlpha(51);
        }
    }

    /**
     * When the lunar qingming entry appears together with the plain or the alternate qingming
     * entry, removes the lunar one. The list passed in is changed in place and returned.
     */
    private ArrayList<Event> removeQingming(ArrayList<Event> events) {
        int qingmingLunarPos = containsQingming(events, getResources().getString(R.string.qingming_lunar));
        int qingmingPos = containsQingming(events, getResources().getString(R.string.qingming));
        int qingmingFanPos = containsQingming(events, getResources().getString(R.string.qingming_fan));
        if (qingmingLunarPos != -1 && qingmingPos != -1 && events.get(qingmingLunarPos) != null) {
            events.remove(qingmingLunarPos);
        } else if (!(qingmingLunarPos == -1 || qingmingFanPos == -1 || events.get(qingmingLunarPos) == null)) {
            events.remove(qingmingLunarPos);
        }
        return events;
    }

    private List<SubEvent> removeQingming(List<SubEvent> events) {
        int qingmingLunarPos = containsQingming(events, getResources().getString(R.string.qingming_lunar));
        int qingmingPos = containsQingming(events, getResources().getString(R.string.qingming));
        int qingmingFanPos = containsQingming(events, getResources().getString(R.string.qingming_fan));
        if (qingmingLunarPos != -1 && qingmingPos != -1 && events.get(qingmingLunarPos) != null) {
            events.remove(qingmingLunarPos);
        } else if (!(qingmingLunarPos == -1 || qingmingFanPos == -1 || events.get(qingmingLunarPos) == null)) {
            events.remove(qingmingLunarPos);
        }
        return events;
    }

    /**
     * Index of the first entry whose title equals the string, or -1.
     */
    private int containsQingming(ArrayList<Event> events, String filterString) {
        for (int index = 0; index < events.size(); index++) {
            if (!(events.get(index) == null || events.get(index).getTitle() == null || !events.get(index).getTitle().equals(filterString))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the event text size resource whenever resources are loaded, ignoring the argument.
     * On one pad model an exact dpi match with either mode constant picks a smaller size.
     */
    private float getAreaEventTextSize(float eventsTexteSize) {
        if (this.mResources == null) {
            return eventsTexteSize;
        }
        eventsTexteSize = this.mResources.getDimension(R.dimen.month_view_date_area_event_info_textsize);
        // Read from a system property, defaulting to 0 when absent.
        int dpi = SystemPropertiesEx.getInt("persist.sys.dpi", 0);
        if (HwUtils.isVerdiPad()) {
            if (((float) dpi) == DISPLAY_LARGER_MODE) {
                eventsTexteSize = this.mResources.getDimension(R.dimen.month_lunar_size);
            }
            if (((float) dpi) == DISPLAY_BIG_MODE) {
                eventsTexteSize = this.mResources.getDimension(R.dimen.event_view_text_size_min);
            }
        }
        return eventsTexteSize;
    }

    /**
     * Places mRect as a square around a cell's circle centre: cell centre x, row centre y from
     * getCenterY, and half side equal to the circle radius. Pad landscape scales y and, when rows
     * do not fit, derives the radius from the view height. Unless isTriangle is set, the centre
     * and side used by the animations are updated.
     */
    private void setRect(int position, int column, float dx,int row, boolean isTriangle) {
        final float radius = mMonthViewDayNumberBackgroundCircleRadius;
        // For example, width 140, column 2 and offset 40 give 280 + 40 + 70 = 390.
        float cx = DAY_CELL_WIDTH * column + dx + DAY_CELL_WIDTH / 2.0f;
        boolean isPadLandScape = CalendarApplication.isPadDevice() && mIsLandScape;
        float cy = getCenterY(position);
        if (isPadLandScape) {
            cy *= getHeightScale();
        }
        float radis = radius;
        // When rows are scaled down, the radius comes from the view height divided over the rows.
        if (!isCanDisplay() && isPadLandScape) {
            radis = ((float)mViewHeight - radius / 2) / (float)mCurrentMonthDisplayRow / 2;
        }
        mRect.left = (int)(cx - radis);
        mRect.top = (int)(cy - radis);
        mRect.right = (int)(cx + radis);
        mRect.bottom = (int)(cy + radis);
        // isTriangle true is used for today and hover squares, which must not move the animation
        // source.
        if (!isTriangle) {
            mRectCenterDotX = (mRect.right + mRect.left) / 2;
            mRectCenterDotY = (mRect.top + mRect.bottom) / 2;
            mRectSide = mRect.right - mRect.left;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Routes touches. DOWN records the start and resets drag state, MOVE goes to
        // processTouchEventMove, UP and CANCEL play any deferred mode animation, and UP also
        // handles flings and snapping. Other actions go to the gesture detector, then to View.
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
                // Copy kept for the event list scrolling in considerEventView.
                mLastMotionEvent = MotionEvent.obtain(ev);
                mTouchMode = TOUCH_MODE_DOWN;
                mOnFlingCalled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return processTouchEventMove(ev, x, y, isSingleTouch);
            case MotionEvent.ACTION_UP:
                mIsTouchDown = false;
                // A mode switched during the drag is animated now that the finger is up.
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
                // Multi-touch and other actions reach the gesture detector here, so pinch or
                // pointer events are not dropped.
                if (mGestureDetector.onTouchEvent(ev)) {
                    return true;
                }
                return super.onTouchEvent(ev);
        }
        // DOWN and CANCEL are fed to the detector so it can track taps and flings.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private boolean processTouchEventUp(MotionEvent ev) {
        // Send a tap event to mGestureDetector
        // so that it can detect a fling event.
        mGestureDetector.onTouchEvent(ev);
        // A fling already started its own animation, so no snap is needed.
        if (mOnFlingCalled) {
            return true;
        }
        // Completes or reverts the drag depending on its distance.
        resetViewStatus();
        return true;
    }

    private boolean processTouchEventMove(MotionEvent ev, float x, float y, boolean isSingleTouch) {
        // 如果滑动在手机左边缘，屏蔽系统导航条会误响应
        if (mDownX > 0 && mDownX < 100
                && (mDownX - x) < 0) {
            // Right-moving drags that start near the left edge are ignored.
            return false;
        }

        // 月视图向下滑动收起，事件列表有滑动空间时先滑动EVENT LIST
        if (mViewMode == MODE_EVENT_DETAIL && mScrollMode == MODE_DO_NOT_DOING_SCROLL) {
            // In idle detail mode the event list below scrolls first; the month only reacts once
            // the list cannot move.
            if (considerEventView(y)) {
                mLastMotionEvent = MotionEvent.obtain(ev);
                return false;
            }
        }
        //由于分屏后，横向滑动在手机右边缘会误判为滑动，片判断满屏时才判断为滑动
        boolean isSwipe = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay();
        // On pads in split window without the unfolded state, downward drags in month mode are
        // swallowed.
        if (!isSwipe && CalendarApplication.isPadDevice() && MultiWindowUtil.isInSplitWindow(mContext)) {
            boolean isHolcapSwipeDown = false;
            if (mViewMode == MODE_MONTH_VIEW
                    && (mScrollMode == MODE_DOING_DOWN_SCROLL || mScrollMode == MODE_DO_NOT_DOING_SCROLL)) {
                isHolcapSwipeDown = true;
            }
            if (isHolcapSwipeDown && y - mDownY >= 0) {
                return true;
            }
        }
        // The detector sees moves so onFling and onSingleTapUp work.
        mGestureDetector.onTouchEvent(ev);
        // Landscape, a month change in progress or a running vertical animation blocks drag
        // handling.
        if (mIsLandScape || mIsSelectDayChangeMonthDoingAnimation || mIsDoingVerticalScrollAnima) {
            return true;
        }
        // Drag deltas go to the listener before the vertical handling.
        calculateTransDis(x, y);
        handleVerticalScroll(x, y, isSingleTouch);
        // Saved for the next considerEventView delta.
        mLastMotionEvent = MotionEvent.obtain(ev);
        return true;
    }

    /**
     * Reports the change since the last move, then stores this position.
     */
    private void calculateTransDis(float x, float y) {
        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        setTransDisChange(deltaX, deltaY);
        mLastX = x;
        mLastY = y;
    }

    /**
     * Scrolls the event list with the finger when it can still move in that direction, and resets
     * mDownY so a later month drag starts from here. Returns true when the list took the move.
     */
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
            // An upward move scrolls the list toward its end when it can go further down.
            if (mEventView.canScrollVertically(1)) {
                // Delta since the last motion event, so the list moves by the finger's step.
                mEventView.scrollEventListY((int) (mLastMotionEvent.getY() - y));
                mDownY = y;
                return true;
            }
        }
        else {//向下展开事件列表
            // A downward move scrolls the list back toward its top.
            if (mEventView.canScrollVertically(-1)) {
                mEventView.scrollEventListY((int) (mLastMotionEvent.getY() - y));
                mDownY = y;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts or continues a vertical drag. A new drag needs more than 15 pixels of vertical
     * travel, more vertical than horizontal, and one finger. Upward drags in detail mode and
     * downward drags in full screen are refused, since there is no further layout that way. Up
     * drags go to the up handler and down drags to the down handler.
     */
    private void handleVerticalScroll(float x, float y, boolean isSingleTouch) {
        final float xOffset = Math.abs(mDownX - x);
        // Positive when the finger moved up.
        final float yOffset = mDownY - y;
        final float absYOffset = Math.abs(yOffset);
        final boolean isDownOperationGreaterThanTouchSlop = absYOffset > MIN_SCROLL_DISTANCE;
        final boolean isLessPortrait = xOffset < absYOffset;
        // Input gesture for vertical scroll of month view - down/up gesture
        final boolean isGestureForVerticalScroll = isDownOperationGreaterThanTouchSlop && isLessPortrait && isSingleTouch;
        boolean isPointAtVertical = false;
        // A drag already in progress continues regardless of the thresholds.
        final boolean isDefScrollView = mScrollMode == MODE_DOING_UP_SCROLL || mScrollMode == MODE_DOING_DOWN_SCROLL;
        if (isDefScrollView ) {
            isPointAtVertical = true;
        }
        if (!(isPointAtVertical || isGestureForVerticalScroll)) {
            return;
        }
        // Detail mode has nothing above it and full screen nothing below it.
        final boolean isVerticalScrollDownOnMonth = (yOffset > 0 && mViewMode == MODE_EVENT_DETAIL);
        final boolean isVerticalScrollUpOnMonth = (yOffset < 0 && mViewMode == MODE_FILL_SCREEN_VIEW);
        final boolean isVerticalScrollMode = isVerticalScrollDownOnMonth
                || isVerticalScrollUpOnMonth;
        // Needs a prior ACTION_DOWN. An active drag always continues; a new one starts only in an
        // allowed direction.
        if (mTouchMode != TOUCH_MODE_INITIAL_STATE && (mTouchMode == TOUCH_MODE_VSCROLL || !isVerticalScrollMode)) {
            // PC mode ignores downward drags.
            if (PcCalendarActivity.getPcCalendarMode() && (mScrollMode == MODE_DOING_DOWN_SCROLL || yOffset < 0)){
              return ;
            }
            // Once a direction is chosen the same handler keeps the drag, even if the finger
            // reverses.
            if (mScrollMode == MODE_DOING_UP_SCROLL) {
                handleVerticalScrollUp(yOffset);
            } else if (mScrollMode == MODE_DOING_DOWN_SCROLL) {
                handleVerticalScrollDown(yOffset);
            } else if (yOffset > 0) {
                handleVerticalScrollUp(yOffset);
            } else {
                handleVerticalScrollDown(yOffset);
            }
        }
    }

    /**
     * Down drag: the distance starts at the maximum and falls as the finger moves down. The
     * maximum is the room to grow in month mode, or the month-to-detail travel in detail mode. For
     * example, a maximum of 490 and a finger 100 pixels down give 390.
     */
    private void handleVerticalScrollDown(float yOffset) {
        if (mViewMode == MODE_MONTH_VIEW) {
            mVerticalScrollMaxDistance = mViewVaildHeight - mMultilineDayNumberCellHeight
                    * mCurrentMonthDisplayRow;
        } else {
            mVerticalScrollMaxDistance = mMultilineDayNumberCellHeight
                    * mCurrentMonthDisplayRow - mSingleLineDayNumberCellHeight;
        }
        // The first step switches the touch mode and marks the scroll direction.
        if (mTouchMode == TOUCH_MODE_DOWN) {
            mTouchMode = TOUCH_MODE_VSCROLL;
            mIsDoingVerticalScroll = true;
            //设置向下展开
            mScrollMode = MODE_DOING_DOWN_SCROLL;
        }
        // yOffset is negative when the finger is below its start.
        mVerticalScrollDistance = mVerticalScrollMaxDistance + yOffset;
        invalidate();
    }

    /**
     * Up drag: the distance is the finger's upward travel from ACTION_DOWN; the first step also
     * fixes the direction.
     */
    private void handleVerticalScrollUp(float yOffset) {
        if (mTouchMode == TOUCH_MODE_DOWN) {
            mTouchMode = TOUCH_MODE_VSCROLL;
            mIsDoingVerticalScroll = true;
            //设置向上收起
            mScrollMode = MODE_DOING_UP_SCROLL;
            mVerticalScrollDistance = yOffset;
        }
        mVerticalScrollDistance = yOffset;
        invalidate();
    }

    /**
     * Shows the next or previous child of the switcher, refreshes the new neighbour's title and
     * the current view's today button.
     */
    private void switchViews(boolean next) {
        if (next) {
            mViewSwitcher.showNext();
        } else {
            mViewSwitcher.showPrevious();
        }
        if (mViewSwitcher.getNextView() instanceof MonthAllView) {
            ((MonthAllView) mViewSwitcher.getNextView()).getMonthView().updateTitle();
        }
        if (mViewSwitcher.getCurrentView() instanceof MonthAllView) {
            ((MonthAllView) mViewSwitcher.getCurrentView()).getMonthView().notifyFAB();
        }
    }

    /**
     * Sends an UPDATE_TITLE event for the selected month to the controller; the formatted title is
     * only logged.
     */
    public void updateTitle() {
        CustTime start = new CustTime(mSelectedTime);
        start.normalize(true);
        String monthTitle = DateUtils.formatDateTime(mContext, start.getTimeInMillis(),
                DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        Log.info("MonthView", "updateTitle : " + monthTitle);
        mController.sendEvent(this, CalendarController.EventType.UPDATE_TITLE, start,
                start, null, -1L, CalendarController.ViewType.CURRENT, 52L, null, null);
    }

    /**
     * 清空下拉事件
     */
    public void clearFullScreenEvent() {
      // Empties both bar lists so a fresh load redraws from nothing.
      if (mEventCrossDayList != null) {
            mEventCrossDayList.clear();
        }
      if (mEventNormalDayList != null) {
            mEventNormalDayList.clear();
        }
    }

    // count Localcalendar subscription
    void reloadSubscriptions() {
        // Reloads without a preview update.
        reloadSubscriptions(false);
    }

    /**
     * Starts the background loads for local-calendar dates, when a local calendar is shown, and
     * always for holidays. Both fill the per-cell arrays in their callbacks and then redraw.
     */
    void reloadSubscriptions(boolean isPreviewUpdateInfo) {
        if (mIsShowLocalCalendar) {
            ArrayList<HashMap<String, String>> calendars = new ArrayList<>();
            // Day correction read from shared preferences, 0 when missing or invalid.
            int interval = 0;
            try {
                String errorKey = Utils.getSharedPreference(mContext, "error_correction_key", "0");
                interval = Integer.parseInt(errorKey);
            } catch (NumberFormatException e) {
                Log.error("MonthView", "SharedPreference cannot transform Integer");
            }

            // showIslamic:TRUE 初始化显示的时候减去误差开始日期
            int juliDay = mFirstJulianDay;
            // The Islamic calendar is loaded from a start moved back by the correction.
            if (SubscriptionUtils.isShowIslamic(mContext)) {
                juliDay = juliDay - interval;
            }
            // One empty map per cell for the loader to fill.
            for (int i = 0; i < QUERY_DAY_COUNT; i++) {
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
        // One empty list per cell for the loader to fill.
        for (int i = 0; i < QUERY_DAY_COUNT; i++) {
            holidays.add(new ArrayList<>());
        }
        loadHolidayInfo(holidays);
    }

    private void addLoadListener(boolean isPreviewUpdateInfo, ArrayList<HashMap<String, String>> calendars, int juliDay) {
        // Loads 42 days of local dates in the background; the first Runnable consumes the results
        // and the second only redraws.
        mSubscriptionLoader.loadCalendarsInBackground(QUERY_DAY_COUNT,
                calendars, juliDay, new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been detached, or the local calendar switched off,
                        // while loading; then the results are dropped.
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
                        // Cell i is Julian day mFirstJulianDay + i, stepped together with the
                        // index.
                        for (int i = 0; i < QUERY_DAY_COUNT; i++, julianDay++) {
                            // The loader puts the local day number under the key "monthday".
                            String dayNumList = calendars.get(i).get("monthday");
                            addLocalCalNumber(mOnlyLocalCalNumber, i, dayNumList);
                            if (mIsChinese) {
                                temp.setJulianDay(julianDay);
                                int year = temp.getYear();
                                int month = temp.getMonth() + 1;
                                int day = temp.getMonthDay();
                                String holidayName = GetHolidayData.getHoliday(mContext, year, month, day);
                                // In Chinese regions a holiday name replaces the local day number
                                // as the cell text.
                                mLocalHolidaySize[i] = GetHolidayData.getHolidaysSize(mContext, year, month, day);
                                if (!TextUtils.isEmpty(holidayName)) {
                                    mLocalCalNumber[i] = holidayName;
                                } else {
                                    addLocalCalNumber(mLocalCalNumber, i, dayNumList);
                                }
                            } else {
                                addLocalCalNumber(mLocalCalNumber, i, dayNumList);
                            }
                        }
                        // Redraws now unless the preview path redraws below.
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

    /**
     * Loads 42 days of holiday names and, when any arrive, merges them into the single-day lists
     * and refreshes the preview.
     */
    private void loadHolidayInfo(ArrayList<ArrayList<String>> holidays) {
        mSubscriptionLoader.loadHolidaysInBackground(QUERY_DAY_COUNT,
                holidays, mFirstJulianDay, new Runnable() {
                    @Override
                    public void run() {
                        // Published before the merge, which reads mAllholidays.
                        mAllholidays = holidays;
                        // update holiday to cached data and refresh
                        invalidate();
                        if (mAllholidays != null && !mAllholidays.isEmpty()) {
                            // Merges only after an event load has built all 42 single-day lists.
                            if (mEventNormalDayList != null
                                    && mEventNormalDayList.size() == QUERY_DAY_COUNT) {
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

    /**
     * Stores the formatted number for a positive integer and an empty string otherwise; unparsable
     * text leaves the old value in place.
     */
    private void addLocalCalNumber(String[] localCalNum, int index, String numString) {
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
        // Loads 42 days of events from the grid start in the background. The first Runnable stores
        // them, picks out the important ones, buckets them per cell and optionally redraws; the
        // second only redraws.
        Log.info("MonthView", "reloadEvents begin. isRefresh: " + reloadNewEvent
                + ", isPreviewUpdateInfo: " + isPreviewUpdateInfo);
        // load events in the background
        final ArrayList<Event> events = new ArrayList<>();
        // The callback fills this local list before mEvents is replaced.
        mEventLoader.loadEventsInBackground(
                QUERY_DAY_COUNT, events, mFirstJulianDay, new Runnable() {
                    @Override
                    public void run() {
                        mEvents = events;
                        // Important events are those with a positive important type; they feed
                        // updateImportEvent.
                        mImportantEvents.clear();
                        for (Event event : events) {
                            if (event.eventImportantType > 0) {
                                mImportantEvents.add(event);
                            }
                        }
                        long t1 = SystemClock.elapsedRealtime();
                        // Buckets the events and refreshes the preview when requested.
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
        // Asks the subscription service to refresh its cached card data for the selected day,
        // today and the first of the month.
        Log.info("MonthView", "updateSubscriptionCardData");
        SubscriptionServiceImpl.getInstance().refreshSubCacheDataTask(mContext, mSelectedTime.getJulianDay(), mToday.getJulianDay(), mFirstJulianDayOfMonth);
    }

    /**
     * update event view subscription data
     */
    public void reloadSubscriptionCardList() {
        Log.info("MonthView", "reloadSubscriptionCardList");
        // Loads cards for the selected day and passes them to the event change listener as sub
        // events.
        SubscriptionServiceImpl.getInstance().loadSubscriptionCardList(mContext, mSelectedTime.getJulianDay(), mToday.getJulianDay(), new SubCardListCallback() {
            @Override
            public void subCardListResult(ArrayList<SubCardContentInfo> subCardList) {
                // Cleared before the checks, so a null result leaves the list empty without
                // notifying the listener.
                mSelectDaySubEventList.clear();
                // Cards are not shown in PC mode.
                if (subCardList == null || mSelectedTime == null || PcCalendarActivity.getPcCalendarMode()) {
                    return;
                }
                for (SubCardContentInfo subCardContentInfo : subCardList) {
                    SubCardInfo subCardInfo = new SubCardInfo();
                    subCardInfo.setSubCardContentInfo(subCardContentInfo);
                    mSelectDaySubEventList.add(subCardInfo);
                }
                Log.info("MonthView", "update subscription card list");
                // A copy is passed so later clears do not change what the listener holds.
                ArrayList<SubEvent> temp = new ArrayList<>(mSelectDaySubEventList);
                mEventChangeListener.updateMonthEventView(temp, SubEvent.TYPE_SUB, mSelectedTime.getJulianDay());
            }
        });
    }

    /**
     * Coalesces preview refreshes: a pending message is removed before a new one is sent, so
     * bursts produce one run of the handler.
     */
    public void sendPreviewUpdateInfo() {
        if (mHandler.hasMessages(1)) {
          mHandler.removeMessages(1);
        }
        Log.info("MonthView", "sendPreviewUpdateInfo invoked.");
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Pad landscape without split window, where the month layout shows no agenda column, needs no
     * agenda refresh.
     */
    private boolean isNoNeedRefreshAgenda() {
        mIsLandScape = isLandScape();
        return CalendarApplication.isPadDevice() && mIsLandScape && !MultiWindowUtil.isInSplitWindow(mContext)
            && !CalendarApplication.isMonthSupportColumn();
    }

    /**
     * Sends the selected day's tasks to the listener: queried in the background when task sync is
     * supported and on, then posted back through the handler. Otherwise an empty list is sent so
     * old tasks disappear.
     */
    public void refreshTaskEventAsync() {
        if (isNoNeedRefreshAgenda()) {
            Log.info("MonthView", "refreshTaskEventAsync -> No task items need to be displayed in landscape mode.");
            return;
        }
        if (TaskEventHelper.getInstance().isSupport() && TaskEventHelper.isSwitchOn(mContext)) {
            BackgroundTaskUtils.post(() -> {
                // The query runs off the view thread; the result returns to it through mHandler.
                List taskList = TaskEventHelper.getInstance().queryJulianDayTasks(mContext, mFirstJulianDay + mSelectedDayIndex);
                mHandler.post(() -> {
                    if (mEventChangeListener != null) {
                        mEventChangeListener.updateMonthEventView(taskList, SubEvent.TYPE_TASK_EVENT,
                                mSelectedTime.getJulianDay());
                    }
                });
            });
        } else {
            Log.info("MonthView", "refreshTaskEventAsync -> sync task switch off.");
            if (mEventChangeListener != null) {
                mEventChangeListener.updateMonthEventView(new ArrayList<>(), SubEvent.TYPE_TASK_EVENT,
                        mSelectedTime.getJulianDay());
            }
        }
    }

    /**
     * Send month view events to Agenda list.
     * Month view events includes normal Events and Anniversary or Birthday events.
     */
    public void sendPreviewEvent() {
        // Builds the selected day's agenda: overseas holiday entries first, then sorted all-day
        // and multi-day events, then sorted timed events, with the duplicate qingming entry
        // removed. The result goes to the listener, and the selected time is shared through
        // HwUtils.
        if (isNoNeedRefreshAgenda()) {
            return;
        }
        ArrayList<Event> events = new ArrayList<Event>();
        // Falls back to an empty list when the index is outside the built lists.
        if (mEventDayList != null && mSelectedDayIndex < mEventDayList.size() && mSelectedDayIndex >= 0) {
            events = mEventDayList.get(mSelectedDayIndex);
        }
        mSelectDayAllDayEventList.clear();
        mSelectDayEventList.clear();
        CustTime custTime = new CustTime(CustTime.TIMEZONE);
        custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
        custTime.normalize(true);
        // Outside the China build, holidays are added as normal entries at the start of the
        // all-day list.
        processOverseasCase();
        if (events != null && events.size() != 0) {
            Iterator<Event> itEvents = events.iterator();
            ArrayList<SimpleEvent> arrayListTmp = new ArrayList<SimpleEvent>();
            while (itEvents.hasNext()) {
                // Each call consumes one event from the iterator.
                addEventToSelectedDayList(itEvents, arrayListTmp);
            }
            if (!arrayListTmp.isEmpty()) {
                Collections.sort(arrayListTmp);
                mSelectDayAllDayEventList.addAll(arrayListTmp);
            }
        }
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Reports the selected day's count from the currently shown view only.
        addSelectDayEventsPoint();
        invalidate();
        List<SubEvent> eventBeanTmp = new ArrayList<SubEvent>();
        eventBeanTmp.addAll(mSelectDayAllDayEventList);
        if (!mSelectDayEventList.isEmpty()) {
            Collections.sort(mSelectDayEventList);
            // Timed events are placed after the all-day block.
            eventBeanTmp.addAll(mSelectDayAllDayEventList.size(), mSelectDayEventList);
        }
        List<SubEvent> resultBean = removeQingming(eventBeanTmp);
        mEventChangeListener.updateMonthEventView(resultBean, SubEvent.TYPE_EVENT, mSelectedTime.getJulianDay());
        HwUtils.setSelectedTime(custTime);
        // With the customization service active, it also adds its own entries for the selected
        // day.
        if (mCust != null && HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(mContext)) {
            mCust.updateIndiaEventView(mContext, mSelectedTime, mEventChangeListener);
        }
    }

    /**
     * Converts the iterator's next event into a SimpleEvent and files it. Timed events that are
     * single-day or touch the selected day go to the timed list with their start and end flags;
     * all-day events and other multi-day timed events go to the all-day list.
     */
    private void addEventToSelectedDayList(Iterator<Event> itEvents, ArrayList<SimpleEvent> arrayListTmp) {
        SimpleEvent simpleEvent = new SimpleEvent();
        Event event = itEvents.next();
        simpleEvent.setTimeMillise(event.startMillis, event.endMillis);
        if (event.location != null) {
            simpleEvent.setEventLocation(event.location.toString());
        }
        if (event.title != null) {
            simpleEvent.setTitle(event.title.toString());
        }
        if (event.rRule != null) {
            simpleEvent.setRrule(event.rRule);
        }
        simpleEvent.setId(event.id);
        simpleEvent.setColor(HSVUtils.changeColor(mContext, event.color));
        simpleEvent.setIsAllDay(event.allDay);
        simpleEvent.setIsBirthday(event.isBirthday);
        simpleEvent.setSelfAttendeeStatus(event.selfAttendeeStatus);
        simpleEvent.setIsCanceled(event.isCanceled);
        // The selected instant lets the entry show times relative to that day.
        simpleEvent.setSelectMillis(mSelectedTime.toMillis(true));
        simpleEvent.setEventImportantType(event.eventImportantType);
        simpleEvent.setEventTimeStamp(event.eventTimeStamp);
        if (event.isMeetingEvent) {
            simpleEvent.setDescription(event.description);
        }
        if (event.hwextServicePkgName != null) {
            simpleEvent.setMeetingAppName(event.hwextServicePkgName);
            simpleEvent.setMeetingUri(event.hwextServiceUri);
            simpleEvent.setMeetingDescription(event.hwextServiceDescription);
            simpleEvent.setMeetingType(event.hwextServiceType);
        }
        simpleEvent.copyCompatibleFrom(event);
        boolean hasSameStart = Utils.isSameDay(event.startMillis, mSelectedTime.toMillis(true), mTimezone);
        boolean hasSameEnd = Utils.isSameDay(event.endMillis, mSelectedTime.toMillis(true), mTimezone);
        // A timed event spanning days but touching the selected day is listed with the timed
        // events.
        if (!event.allDay && (Utils.equals(event.startDay, event.endDay) || hasSameStart || hasSameEnd)) {
            simpleEvent.setIsSameDayStart(hasSameStart);
            simpleEvent.setIsSameDayEnd(hasSameEnd);
            mSelectDayEventList.add(simpleEvent);
        } else {
            arrayListTmp.add(simpleEvent);
        }
    }

    /**
     * Outside the China build, the selected day's holidays become normal events in the all-day
     * list.
     */
    private void processOverseasCase() {
        if (!Utils.getIsChinaVersion()) {
            // Makes addHolidayEventToList create normal entries instead of important ones.
            mIsAddHolidayToImportEvent = false;
            CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
            custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
            custTime.normalize(true);
            ArrayList<String> multiHolidaysTmp = new ArrayList<String>();
            if (mAllholidays != null && mSelectedDayIndex < mAllholidays.size() && mSelectedDayIndex >= 0) {
                multiHolidaysTmp = mAllholidays.get(mSelectedDayIndex);
            }
            ArrayList<SimpleEvent> arrayListTmp = new ArrayList<SimpleEvent>();
            getHolidayEvent(custTime, arrayListTmp, multiHolidaysTmp);
            if (!arrayListTmp.isEmpty()) {
                Collections.sort(arrayListTmp);
                mSelectDayAllDayEventList.addAll(arrayListTmp);
            }
        }
    }

    /**
     * Builds the important-events list: in the China build the holidays of the selected day and
     * the next seven days, sorted, then the filtered important events. The duplicate qingming
     * entry is removed before sending.
     */
    private void updateImportEvent() {
        CustTime custTime = new CustTime(CustTime.TIMEZONE);
        custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
        custTime.normalize(true);
        ArrayList<SimpleEvent> arrayListTmp = new ArrayList<SimpleEvent>();
        // The China build files holidays as important entries.
        if (Utils.getIsChinaVersion()) {
            mIsAddHolidayToImportEvent = true;
            getOneWeekHolidayEvent(arrayListTmp);
        }
        getImportantEventList(custTime);
        List<SubEvent> eventBeanTmp = new ArrayList<>();
        if (!arrayListTmp.isEmpty()) {
            Collections.sort(arrayListTmp);
            eventBeanTmp.addAll(arrayListTmp);
        }
        // Important events follow the holidays.
        eventBeanTmp.addAll(arrayListTmp.size(), mAppendImportantList);
        List<SubEvent> resultBean = removeQingming(eventBeanTmp);
        mEventChangeListener.updateMonthEventView(resultBean, SubEvent.TYPE_IMPORTANT_EVENT,
                mSelectedTime.getJulianDay());
    }

    /**
     * Filters important events for the selected day and sorts them with ImportantEventComparator.
     * Returns an empty list when the preference is off.
     */
    private void getImportantEventList(CustTime cust) {
        mAppendImportantList = new ArrayList<>();
        boolean isOpenPerference = Utils.getSharedPreference(mContext, "preferences_important_day", true);
        if (!isOpenPerference) {
            return;
        }
        if (mImportantEvents != null && mImportantEvents.size() > 0) {
            Iterator<Event> itEvents = mImportantEvents.iterator();
            while (itEvents.hasNext()) {
                SimpleEvent simpleEvent = new SimpleEvent(SubEvent.TYPE_IMPORTANT_EVENT);
                simpleEvent.setSelectTime(cust);
                Event event = getEventInfo(itEvents, simpleEvent);
                int importantType = simpleEvent.getEventImportantType();
                // Original start as a UTC Julian day.
                int julianDay = getTimeJulianDay(simpleEvent.getOriginalStartMillise());
                int selectDay = getTimeJulianDay(cust.getTimeInMillis());
                // Type 1 entries are skipped when their original start is after the selected day.
                if (julianDay > selectDay && importantType == 1) {
                    continue;
                }
                // For type 2 the earlier of the creation day and the start day begins the visible
                // range. Without a rule, for example created on day 100 and starting on day 110,
                // the entry shows from day 100 to day 110. With a rule it shows from day 100 on.
                if (importantType == 2) {
                    int createJulianDay = getTimeJulianDay(event.eventTimeStamp, Utils.getTimeZone(mContext, null));
                    int eventJulianDay = Math.min(createJulianDay, julianDay);
                    boolean hasNoRule = TextUtils.isEmpty(event.rRule);
                    if (hasNoRule) {
                        if (eventJulianDay > selectDay || selectDay > julianDay) {
                            continue;
                        }
                    } else if (eventJulianDay > selectDay) {
                        continue;
                    }
                }
                mAppendImportantList.add(simpleEvent);
            }
            if (!mAppendImportantList.isEmpty()) {
                Collections.sort(mAppendImportantList, new ImportantEventComparator());
            }
        }
    }

    /**
     * Collects holidays for the selected day and the next seven (i from 0 to 7, eight days).
     * Indices past the holiday list give an empty list, and addHolidayEventToList keeps only the
     * selected day's names and the default holidays.
     */
    private void getOneWeekHolidayEvent(ArrayList<SimpleEvent> arrayListTmp) {
        for (int i = 0; i <= 7; i++) {
            CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
            custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex + i);
            custTime.normalize(true);
            ArrayList<String> multiHolidaysTmp = new ArrayList<String>();
            int index = mSelectedDayIndex + i;
            // Indices past the holiday list, for example a selection in the last row plus seven,
            // use an empty list.
            if (mAllholidays != null && index < mAllholidays.size() && index >= 0) {
                multiHolidaysTmp = mAllholidays.get(index);
            }
            getHolidayEvent(custTime, arrayListTmp, multiHolidaysTmp);
        }
    }

    /**
     * Adds a date's holidays as SimpleEvents without duplicates: Chinese holidays, lunar
     * festivals, solar terms and fu or jiu days from the lunar engine, then subscription holiday
     * names not yet listed.
     */
    private void getHolidayEvent(CustTime custTime, ArrayList<SimpleEvent> arrayListTmp, ArrayList<String> multiHolidaysTmp) {
        HashSet<String> festivalSet = new HashSet<String>();
        // The lunar engine is only set up when lunar or Chinese data will be read.
        if (mIsChinese || (mShowLunarCalendarId != 0)) {
            mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay());
            if (mIsChinese) {
                getSelectedTimeChineseHolidays(arrayListTmp, festivalSet, custTime);
            }
            if (mShowLunarCalendarId != 0) {
                if (!mIsChinese) {
                    String lunarFestivalTmp = mLunarCalendar.getLunarFestival(mIsChinese);
                    if (lunarFestivalTmp != null && !lunarFestivalTmp.equals("")) {
                        addHolidayEventToList(lunarFestivalTmp, custTime, festivalSet, arrayListTmp);
                    }
                }
                String solarTermTmp = mLunarCalendar.getLunarTerm(false, !mIsChinese);
                if (!TextUtils.isEmpty(solarTermTmp) && !festivalSet.contains(solarTermTmp)) {
                    addHolidayEventToList(solarTermTmp, custTime, festivalSet, arrayListTmp);
                }
                String fuAndJiu = mLunarCalendar.getFuAndJiu();
                if (!TextUtils.isEmpty(fuAndJiu) && !festivalSet.contains(fuAndJiu)) {
                    addHolidayEventToList(fuAndJiu, custTime, festivalSet, arrayListTmp);
                }
            }
        }
        // Add the remaining holidays of this day that are not yet in the list
        if (multiHolidaysTmp != null && !multiHolidaysTmp.isEmpty()) {
            Iterator<String> it = multiHolidaysTmp.iterator();
            while (it.hasNext()) {
                String holidayName = it.next();
                if (!festivalSet.contains(holidayName)) {
                    addHolidayEventToList(holidayName, custTime, festivalSet, arrayListTmp);
                }
            }
        }
    }

    /**
     * Consumes the iterator's next event and copies its fields into the SimpleEvent. Lunar events
     * first have startMillis moved to their next occurrence; the original start is kept for the
     * type filters.
     */
    private Event getEventInfo(Iterator<Event> itEvents, SimpleEvent simpleEvent) {
        Event event = itEvents.next();
        // Selected day at midnight, the lower bound for the next lunar occurrence.
        CustTime tempTime = new CustTime(mSelectedTime);
        tempTime.setHour(0);
        tempTime.setMinute(0);
        tempTime.setSecond(0);
        if (event.isLunarEvent()) {
            processLunarImportantDay(simpleEvent, event, tempTime);
        }
        simpleEvent.setTimeMillise(event.startMillis, event.endMillis);
        if (event.location != null) {
            simpleEvent.setEventLocation(event.location.toString());
        }
        if (event.title != null) {
            simpleEvent.setTitle(event.title.toString());
        }
        if (event.rRule != null) {
            simpleEvent.setRrule(event.rRule);
        }
        simpleEvent.setId(event.id);
        simpleEvent.setColor(HSVUtils.changeColor(mContext, event.color));
        simpleEvent.setIsAllDay(event.allDay);
        simpleEvent.setEventImportantType(event.eventImportantType);
        simpleEvent.setEventTimeStamp(event.eventTimeStamp);
        simpleEvent.setDescription(event.description);
        simpleEvent.setOriginalStartMillise(event.originalStartMillis);
        simpleEvent.copyCompatibleFrom(event);
        return event;
    }

    /**
     * Finds the next occurrence of a lunar recurring event on or after the selected day's
     * midnight. Occurrences are expanded from a day before through 386 days after. An original
     * start after that midnight is used as is; otherwise the first occurrence not before midnight
     * replaces startMillis.
     */
    private void processLunarImportantDay(SimpleEvent simpleEvent, Event event, CustTime tempTime) {
        simpleEvent.setIsLunarEvent(true);
        RecurrenceSet recur = null;
        // Original start in UTC with the event's all-day flag.
        CustTime tempTimeOriginal = new CustTime();
        tempTimeOriginal.setTimeZone(CustTime.TIMEZONE_UTC);
        tempTimeOriginal.set(event.originalStartMillis);
        tempTimeOriginal.setAllDay(event.allDay);
        // An unparsable rule leaves recur null for the expansion.
        try {
            recur = new RecurrenceSet(event.rRule, null, null, null);
        } catch (EventRecurrence.InvalidFormatException e) {
            Log.error("MonthView", "Could not parse RRULE recurrence string: " + event.rRule);
        }
        LunarCalendarHelperEx lunarHelper = new LunarCalendarHelperEx();
        long dateInMillis = tempTime.getTimeInMillis() - MILLISECONDS_PER_DAY;//one day before
        long lastPossibleLunar = tempTime.getTimeInMillis() + 33350400000L;//386 days later
        long[] multiLunarTmp = new long[0];
        try {
            // On failure the empty array leaves startMillis unchanged.
            multiLunarTmp = lunarHelper.expandLunarDate(tempTimeOriginal, recur, dateInMillis, lastPossibleLunar, true);
        } catch (LunarCalendarHelperEx.LunarRecurrenceException e) {
            Log.warning("MonthView", "expandLunarDate exception!");
        }
        for (int i = 0; i < multiLunarTmp.length; i++) {
            // An event that starts later than the selected day keeps its original start.
            if (tempTime.getTimeInMillis() <= event.originalStartMillis) {
                event.startMillis = event.originalStartMillis;
                break;
            } else if (tempTime.getTimeInMillis() <= multiLunarTmp[i]) {
                event.startMillis = multiLunarTmp[i];
                break;
            }
        }
    }

    /**
     * Julian day in UTC.
     */
    private int getTimeJulianDay(long timeInMillise) {
        CustTime custTime = new CustTime();
        custTime.setTimeZone(CustTime.TIMEZONE_UTC);
        return CustTime.getJulianDay(timeInMillise, custTime.getGmtoff());
    }

    /**
     * Julian day using the given zone's offset.
     */
    private int getTimeJulianDay(long timeInMillise, String timeZone) {
        CustTime custTime = new CustTime(timeZone);
        return CustTime.getJulianDay(timeInMillise, custTime.getGmtoff());
    }

    /**
     * SubEvent version: index of the first SimpleEvent whose title equals the string, or -1.
     */
    private int containsQingming(List<SubEvent> eventBeanTmp, String qingming) {
        for (int i = 0; i < eventBeanTmp.size(); i++) {
            SubEvent subEvent = eventBeanTmp.get(i);
            if (subEvent instanceof SimpleEvent) {
                SimpleEvent simpleEvent = (SimpleEvent) subEvent;
                if (simpleEvent.getTitle() != null && simpleEvent.getTitle().equals(qingming)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts the selected day's entries and reports them only when this view is the one on screen
     * and the count is non-zero.
     */
    private void addSelectDayEventsPoint() {
        int size = 0;

        if (!mSelectDayAllDayEventList.isEmpty()) {
            size = size + mSelectDayAllDayEventList.size();
        }

        if (!mSelectDayEventList.isEmpty()) {
            size = size + mSelectDayEventList.size();
        }

        if (mViewSwitcher == null) {
            return;
        }

        View currentView = mViewSwitcher.getCurrentView();
        if (!(currentView instanceof MonthAllView)) {
            return;
        }

        MonthView monthViewTmp = ((MonthAllView) currentView).getMonthView();
        if (this == monthViewTmp) {
            if (size != 0) {
                CalendarReporter.
                    reportSelectDayEvents(size, mSelectedTime.getYear(),
                            mSelectedTime.getMonth(), mSelectedTime.getMonthDay());
            }
        }
    }

    /**
     * Adds one holiday entry unless it belongs to another day and is not a default holiday. It is
     * all-day, with a one-day span from its date, and is important or normal depending on
     * mIsAddHolidayToImportEvent.
     */
    private void addHolidayEventToList(String input, CustTime inputCustTime, HashSet<String> festivalListTmp,
            ArrayList<SimpleEvent> arrayListTmp) {
        CustTime selectedcust = new CustTime(Utils.getTimeZone(mContext, null));
        selectedcust.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
        selectedcust.normalize(true);
        // Holidays of other days, from the week scan, are kept only if they are default holidays.
        if (inputCustTime != null && selectedcust.getJulianDay() != inputCustTime.getJulianDay()
                && !isContainsDefaultHolidays(mContext, input)) {
            return;
        }
        SimpleEvent simpleEvent = new SimpleEvent(mIsAddHolidayToImportEvent ? SubEvent.TYPE_IMPORTANT_EVENT
                : SubEvent.TYPE_EVENT);
        // Recorded in the set so later sources do not add it again.
        festivalListTmp.add(input);
        simpleEvent.setSelectTime(mSelectedTime);
        simpleEvent.setId(0L);
        simpleEvent.setTitle(input);
        simpleEvent.setIsAllDay(true);
        simpleEvent.setColor(Utils.getHolidayDefaultColor(mContext));
        // Without a date the entry keeps no time span.
        if (inputCustTime != null) {
            simpleEvent.setTimeMillise(inputCustTime.toMillis(true),
                    inputCustTime.toMillis(true) + MILLISECONDS_PER_DAY);
            simpleEvent.setSelectMillis(mSelectedTime.toMillis(true));
        }
        arrayListTmp.add(simpleEvent);
    }

    /**
     * True when the title equals one of the default holiday strings in the current language.
     */
    private static boolean isContainsDefaultHolidays(Context context, String eventTitle) {
        if (context == null) {
            Log.info("MonthView", "isContainsDefaultHolidays Context is null");
            return false;
        }
        for (int i = 0; i < DEFAULT_HOLIDAYS_NAME.length; i++) {
            if (TextUtils.equals(eventTitle, context.getString(DEFAULT_HOLIDAYS_NAME[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * When hover event come,this method set hover event bounds.
     *
     * @param event hover event
     * @return the value of super.onHoverEvent(event) or true
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // PC hover highlighting runs before the accessibility handling.
        if (PcCalendarActivity.getPcCalendarMode()) {
            pcOnHoverEvent(event);
        }
        // Without touch exploration, hover goes to View.
        if (!mIsAccessibilityEnabled) {
            return super.onHoverEvent(event);
        }
        // Talkback is in effect
        requestFocus();
        // On hover enter over the day area it selects the cell like a tap, sets the week text, and
        // records the touched area. Focus is announced only for a focus-month cell, or in detail
        // mode, when the day area or event area was reached.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            setContentDescription(null);
            mSelectIndexForAccessibility = -1;
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (y < 0) {
                return false;
            }
            // Selecting on hover lets the spoken description refer to the new selection.
            if (y < mMonthDayAreaHeight) {
                doSingleTapUp(event);
            }
            if (x > mOffsetX) {
                if (y < mMonthDayAreaHeight) {
                    // Week-number sentence added to the end of every cell description.
                    mShowWeekDayText = getResources().
                            getString(R.string.week_date_info, String.
                                    valueOf(getWeekDayNum((int) (y / DAY_CELL_HEIGHT))));
                } else {
                    return false;
                }
            }
            int xIndex = calculateXIndex(x);
            if (mIsArabicLocale) {
                xIndex = 6 - xIndex;
            }
            // Cell under the pointer; getYIndex uses the selected row in detail mode.
            int newSelectedDay = getYIndex(y) * DAY_COUNT_OF_WEEK + xIndex;
            if (xIndex > 6 || xIndex < 0 || newSelectedDay < 0
                    || newSelectedDay > 63) {
                return false;
            }
            checkTouchArea(y, newSelectedDay);
            // Cells of other months are not announced outside detail mode.
            if (mIsInFocusMonth.length > newSelectedDay && !mIsInFocusMonth[newSelectedDay]
                    && mViewMode != MODE_EVENT_DETAIL) {
                return false;
            }
            if (mSelectIndexForAccessibility < 0 && !mIsAccessibilityDayEventArea) {
                return false;
            }
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
        return true;
    }

    /**
     * Hover move highlights the cell under the pointer; hover exit switches to a transparent
     * colour and collapses the square.
     */
    private void pcOnHoverEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            mIsDoinghoverAnim = true;
            mColorHoverBg = mResources.getColor(R.color.pc_day_number_hover_bg);
            addHoverBackground(event.getX(), event.getY());
        }
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            mIsDoinghoverAnim = true;
            mColorHoverBg = mResources.getColor(R.color.pc_transparent_item_bg);
            startHoverAnim();
        }
    }

    /**
     * Remembers a day-area hit, or an event-area hit below the grid, lunar row and mode bar.
     */
    private void checkTouchArea(int touchY, int selectIndex) {
        if (touchY < mMonthDayAreaHeight) {
            mSelectIndexForAccessibility = selectIndex;
        }
        if (touchY > mMonthDayAreaHeight + mLunerDayHeight + mModeAreaHeight) {
            mIsAccessibilityDayEventArea = true;
        }
    }

    /**
     * Row under y in month modes, or the selected row in detail mode.
     */
    private int getYIndex(final int yLocation) {
        return (mViewMode == MODE_MONTH_VIEW ||
            mViewMode == MODE_FILL_SCREEN_VIEW) ? calculateYIndex(yLocation, mViewMode) : mSelectDayRow - 1;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Reset before every populate so the event-area flag applies only to the hover that set
        // it.
        mIsAccessibilityDayEventArea = false;
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * 获取date内容描述
     *
     * @param custTime mSelectedTime
     * @return String
     */
    private String getDateDescription(CustTime custTime) {
        String dateFormat = "";
        // A zero result gives an empty description.
        long milliTime = custTime.normalize(true);
        if (milliTime != 0) {
            int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
            // The year is included only for dates outside the current year.
            if (!TimeUtils.isCurrentYear(custTime)) {
                flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
            }
            dateFormat = DateUtils.formatDateTime(mContext, milliTime, flag);
        }
        return dateFormat;
    }

    /**
     * 获取农历描述
     *
     * @param custTime mSelectedTime
     * @return String
     */
    private String getLunarDescription(CustTime custTime) {
        String lunarText = "";
        if (custTime != null && mLunarCalendar != null) {
            // Lunar month and day, prefixed with the lunar calendar label, only when Chinese lunar
            // display applies.
            if (Utils.showChinaLunar(getContext())) {
                mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay(), 0);
                String lunar = mLunarCalendar.getChineseMonthDay();
                if (!TextUtils.isEmpty(lunar)) {
                    lunarText = mResources.getString(R.string.lunarcalendar) + lunar;
                }
            }
        }
        return lunarText;
    }

    /**
     * 获取节日描述
     *
     * @param rowIndex day offset from the first day
     * @return String
     */
    private String getHolidayDescription(final int rowIndex) {
        ArrayList<String> holidayList = new ArrayList<>();
        CustTime custTime = new CustTime();
        // Cell date from the grid start.
        custTime.setJulianDay(mFirstJulianDay + rowIndex);
        // Holiday names for the date from the table, followed by the solar term and fu or jiu day
        // when they apply.
        String[] holidayNames = GetHolidayData.getHolidayList(mContext, true, custTime.getYear(),
            custTime.getMonth() + 1, custTime.getMonthDay());
        if (holidayNames != null && holidayNames.length > 0) {
            for (String holiday : holidayNames) {
                if (!TextUtils.isEmpty(holiday)) {
                    holidayList.add(holiday);
                }
            }
        }
        mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay());
        addLunarTerm(holidayList);
        addLunarFuJiu(holidayList);
        if (holidayList.size() == 0) {
            return "";
        }
        // List form, for example "[name1, name2]".
        return holidayList.toString();
    }

    private void addLunarTerm(ArrayList<String> holiday) {

        // Added only in Chinese regions and only when no listed holiday name already contains it.
        String lunarTermStr = mLunarCalendar.getLunarTermNew(false, false);
        if (mIsChinese && !TextUtils.isEmpty(lunarTermStr) && holiday != null) {
            boolean contain = false;
            for (int i = 0; i < holiday.size(); i++) {
                if (!TextUtils.isEmpty(holiday.get(i)) && holiday.get(i).contains(lunarTermStr)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                holiday.add(lunarTermStr);
            }
        }
    }

    /**
     * Added only in Chinese regions when the lunar engine reports one.
     */
    private void addLunarFuJiu(ArrayList<String> holiday) {
        final String fujiuStr = mLunarCalendar.getFuAndJiu();
        if (mIsChinese && holiday != null) {
            if (!TextUtils.isEmpty(fujiuStr)) {
                holiday.add(fujiuStr);
            }
        }
    }

    private String getMonthWeekDay(CustTime custTime) {
        // Default when the weekday names are unavailable.
        String monthWeekDay = ". ";
        if (custTime == null) {
            return monthWeekDay;
        }
        int weekDay = custTime.getWeekDay();
        if (Utils.isExistClass("com.huawei.android.icu.libcore.LocaleDataEx")) {
            final LocaleDataEx localeData = LocaleDataEx.get(Locale.getDefault());
            final String[] weekDayStandAlone = localeData.getLongStandAloneWeekdayNames();
            if (weekDay < weekDayStandAlone.length && weekDay >= 0 && weekDayStandAlone.length != 0) {
                final int showCurrentDay = 1;
                try {
                    // Read at weekDay + 1; an index past the end is caught and the default
                    // returned.
                    monthWeekDay = weekDayStandAlone[weekDay + showCurrentDay];
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.error("MonthView", "out-of-bounds array");
                }
            }
        }
        return monthWeekDay;
    }

    /**
     * Both loaders must be set before reloadEvents or reloadSubscriptions.
     */
    public void setLoader(EventLoader loader, SubscriptionEventLoader subscriptionLoader) {
        mEventLoader = loader;
        mSubscriptionLoader = subscriptionLoader;
    }

    // 绘制天数计数和本地日历
    private void drawDayCountAndLocalCalendar(Canvas canvas, DrawTemplate templateObj) {
        boolean shouldShowLunar;
        // Local text is shown only for a valid selected cell with local text while the local
        // calendar is shown.
        if (mSelectedDayIndex < QUERY_DAY_COUNT && mSelectedDayIndex >= 0 && mOnlyLocalCalNumber != null
            && !TextUtils.isEmpty(mOnlyLocalCalNumber[mSelectedDayIndex]) && mIsShowLocalCalendar) {
            shouldShowLunar = true;
        } else {
            shouldShowLunar = false;
        }
        String localText = getLocalTextString(shouldShowLunar, "");
        localText = capiTalizeText(localText);
        String dayCountText = capiTalizeText(mDaycountText);
        // Sent on every draw, including mid-drag frames.
        mDateChangeListener.updateLocalView(dayCountText, localText);
    }

    /**
     * Text for the date line under the grid. Lunar display uses the lunar month and day. A local
     * calendar uses an ICU-formatted date or its format string, corrected by the Islamic day
     * offset. Otherwise the formatted date is used. Any non-lunar text is blanked unless
     * shouldShowLunar.
     */
    private String getLocalTextString(final boolean shouldShowLunar, String localText) {
        if (mShowLunarCalendarId == 1) {
            mLunarCalendar.setLunarDate(mSelectedTime.getYear(), mSelectedTime.getMonth() + 1, mSelectedTime.getMonthDay());
            localText = mLunarCalendar.getChineseMonthDayWithSpeciall();
        } else {
            if (mIsShowLocalCalendar && mShowLunarCalendarId == 0) {
                //无农历
                try {
                    // Day correction from preferences; a non-number is caught below.
                    String corrNum = Utils.getSharedPreference(mContext, "error_correction_key", "0");
                    int errorBaseCorrectNum = Integer.parseInt(corrNum);
                    if (mAllCalendars != null && !mAllCalendars.isEmpty()) {
                        String calendarDisplayId = SubscriptionUtils.getString(mContext, "subscription_calendar_display_id", "-0001");
                        long milliseconds = 0;
                        // 伊斯兰历按天数纠正
                        if (SubscriptionUtils.isIslamicCalendar(calendarDisplayId)) {
                            // Islamic dates are moved back by the corrected number of days.
                            milliseconds = errorBaseCorrectNum * DateUtils.DAY_IN_MILLIS;
                        }

                        if (ICU4JFactory.isICUSupported(calendarDisplayId)) {
                            localText = getStringForICUCase(localText, calendarDisplayId, milliseconds);
                        } else if (!TextUtils.isEmpty(mLocalCalRegular)) {
                            // Fills the format with the month text and year the loader returned
                            // for the selected cell.
                            if (mSelectedDayIndex < mAllCalendars.size()) {
                                HashMap<String, String> params = mAllCalendars.get(mSelectedDayIndex);
                                int year = Utils.stringToInt(params.get("year"));
                                String monthAndDay = params.get("month");
                                // Locale.ROOT keeps the placeholders independent of the user's
                                // locale.
                                localText = String.format(Locale.ROOT, mLocalCalRegular, monthAndDay, year);
                            }
                        } else {
                            Log.debug("MonthView", "no case else");
                        }
                    }
                    // Without local text for the selected day, the line stays empty.
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.error("MonthView", "calendars row make error! " +
                        "SHOW_NO_CHINESE_LUNAR occur ArrayIndexOutOfBoundsException");
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                } catch (NumberFormatException e) {
                    Log.error("MonthView", "calendars row make error! SHOW_NO_CHINESE_LUNAR occur NumberFormatException");
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                } catch (IllegalFormatException e) {
                    Log.error("MonthView", "fill calendar String make error! " +
                        "SHOW_NO_CHINESE_LUNAR occur IllegalFormatException");
                    if (!shouldShowLunar) {
                        localText = "";
                    }
                }

            } else {
                // Date without year for the selected day.
                String weatherDate = getWeaterDateText(CustTime.getJulianDay(mSelectedTime
                        .toMillis(false), mSelectedTime.getGmtoff(), mDrawCustTime));
                if (shouldShowLunar) {
                    localText = weatherDate;
                } else {
                    localText = "";
                }
            }
        }
        return localText;
    }

    /**
     * Formats the selected day in the given ICU calendar, moved back by the correction in
     * milliseconds, when the ICU resource class exists; otherwise localText is returned unchanged.
     */
    private String getStringForICUCase(String localText, String calendarDisplayId, long milliseconds) {
        if (Utils.isExistClass("com.huawei.android.icu.impl.ICUResourceBundleEx")) {
            Calendar calendar = ICU4JFactory.getInstanceByCalendarId(calendarDisplayId, Locale.getDefault());
            CustTime custTime = new CustTime(mSelectedTime);
            custTime.setTimeZone("UTC");
            // Hour from the current local clock's 12-hour field, set on a UTC copy of the
            // selection.
            custTime.setHour(java.util.Calendar.getInstance().get(java.util.Calendar.HOUR));
            ICU4JFormatHelper.setGregorian(calendar, custTime.toMillis(false) - milliseconds);
            String formatDateStr = ICU4JFormatHelper.formatDate(calendar);
            if (!TextUtils.isEmpty(formatDateStr)) {
                localText = formatDateStr;
            }
        }
        return localText;
    }

    /**
     * Day-count text between today and the selected day, refreshed whenever either changes.
     */
    private void initTodayText() {
        int todayFromJulianDay = CustTime.getJulianDay(mToday.toMillis(false), mToday.getGmtoff(),
                mDrawCustTime);
        int selectedFromJulianDay = CustTime.getJulianDay(mSelectedTime.toMillis(false), mSelectedTime.getGmtoff(),
                mDrawCustTime);
        mDaycountText = Utils.getDayCountStringFromToday(mContext, todayFromJulianDay, selectedFromJulianDay);
    }

    /**
     * English text is upper-cased; other languages are left as they are; empty or null gives "".
     */
    private String capiTalizeText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else if ("en".equals(Locale.getDefault().getLanguage())) {
            return text.toUpperCase(Locale.getDefault());
        } else {
            return text;
        }
    }

    /**
     * Formats a Julian day as month and day without year.
     */
    private String getWeaterDateText(int julianDay) {
        int length = 50;
        StringBuilder stringBuilder = new StringBuilder(length);
        Formatter f = new Formatter(stringBuilder, Locale.getDefault());
        final int emptyLen = 0;
        stringBuilder.setLength(emptyLen);
        CustTime time = new CustTime();
        time.setJulianDay(julianDay);
        long dateTime = time.normalize(true);
        int todayDateFlag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
        return CustomDateUtils.formatDateRange(mContext, f, dateTime, dateTime, todayDateFlag)
            .toString();

    }

    /**
     * Animates with the default 400 ms duration.
     */
    public void verticalScrollAnimation(final int viewType) {
        verticalScrollAnimation(viewType, 0);
    }

    /**
     * Animates the current drag to its end: toward the maximum for type 2 and back to 0 for type
     * 4. Multi-window month mode cannot go down, so that case does nothing.
     */
    public void verticalScrollAnimation(final int viewType, final int duration) {
        boolean isDoubleScreen = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                && MultiWindowUtil.isInSplitWindow(mContext);
        // 小窗向下没有方向可以滑动
        if (MultiWindowUtil.isInMultiWindowOrSplit(mContext)
                && mScrollMode == MODE_DOING_DOWN_SCROLL
                && mViewMode == MODE_MONTH_VIEW && !isDoubleScreen) {
            return;
        }

        // A duration of 0 means the default 400 ms.
        int animDuration = duration;
        if (0 == duration) {
            animDuration = VERTICAL_SCROLL_ANIMATION_TIME;
        }
        float animationDistance = getAnimationDistance(viewType);
        // From the current distance to current + distance, so a partly dragged state continues
        // smoothly.
        doVerticalScroll(viewType, mVerticalScrollDistance, mVerticalScrollDistance
                + animationDistance, animDuration, false);
    }

    /**
     * Programmatic mode change. Type 4 runs from the detail layout back to month (max to 0);
     * others run from month into full screen (0 to the room to grow). mIsFromClick lets the end
     * handlers animate even while a finger is down.
     */
    public void responseModeSwitch(int animationType) {
        mIsFromClick = true;
        if (animationType == MODE_DOING_DOWN_SCROLL) {
            mVerticalScrollMaxDistance = mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow
                    - mSingleLineDayNumberCellHeight;
            mScrollMode = MODE_DOING_DOWN_SCROLL;
            // Starting at the maximum draws the view as fully collapsed at the beginning.
            doVerticalScroll(MODE_DOING_DOWN_SCROLL, mVerticalScrollMaxDistance, 0, VERTICAL_SCROLL_ANIMATION_TIME,
                    true);
            return;
        } else {
            mVerticalScrollMaxDistance = mViewVaildHeight - (mMultilineDayNumberCellHeight * mCurrentMonthDisplayRow);
            mScrollMode = MODE_DOING_UP_SCROLL;
            doVerticalScroll(MODE_DOING_UP_SCROLL, 0, mVerticalScrollMaxDistance, VERTICAL_SCROLL_ANIMATION_TIME,
                    true);
        }
    }

    public void doVerticalScroll(final int animationType,
                                 float start,
                                 float end,
                                 final int animDuration,
                                 boolean isFromClick) {
        // Drives mVerticalScrollDistance from start to end, redrawing each step.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mVerticalScrollDistance = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // At the end, the current mode and scroll direction pick the next mode, then scroll and
        // touch state are reset and heights recomputed.
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIsDoingVerticalScrollAnima = true;
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                // Month mode after an up drag goes to detail; detail after a down drag returns to
                // month; month after a down drag goes to full screen; full screen after an up drag
                // returns to month.
                if (mViewMode == MODE_MONTH_VIEW
                    && mScrollMode == MODE_DOING_UP_SCROLL) {
                    doMiddleToTopAnim(animationType);
                    CalendarReporter.reportMonthViewToUpStatus();
                } else if (mViewMode == MODE_EVENT_DETAIL
                    && mScrollMode == MODE_DOING_DOWN_SCROLL) {
                    doTopToMiddleAnim(animationType, isFromClick);
                } else if (mViewMode == MODE_MONTH_VIEW
                    && mScrollMode == MODE_DOING_DOWN_SCROLL) {
                    // 折叠屏上半屏的全屏需要判断
                    boolean isDoubleScreen = FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                            && MultiWindowUtil.isInSplitWindow(mContext);
                    doMiddleToDownAnim(animationType, isDoubleScreen);
                    CalendarReporter.reportGotoGlobalMonthView();
                } else if (mViewMode == MODE_FILL_SCREEN_VIEW && mScrollMode == MODE_DOING_UP_SCROLL) {
                    doDownToMiddleAnim(animationType, isFromClick);
                } else {
                    Log.debug("MonthView", "no case else");
                }
                // Reset after the mode helpers, since they read mScrollMode.
                mScrollMode = MODE_DO_NOT_DOING_SCROLL;
                mTouchMode = TOUCH_MODE_INITIAL_STATE;
                mIsDoingVerticalScrollAnima = false;
                mIsDoingVerticalScroll = false;

                calculateMonthDayAreaHeight();
                invalidate();
            }
        });
        //set animation time
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator(2.0f));
        animator.start();
    }

    /**
     * An up animation commits detail mode with animation type 1 unless the finger is still down;
     * anything else restores month mode.
     */
    private void doMiddleToTopAnim(int animationType) {
        if (animationType == MODE_DOING_UP_SCROLL) {
            if (mIsTouchDown) {
                Log.info("MonthView", "onAnimationEnd do nothing 1");
            } else {
                setViewModeWithAnim(MODE_EVENT_DETAIL,
                        1);
            }
            return;
        }
        setViewMode(MODE_MONTH_VIEW);
    }

    /**
     * Commits month mode with type 3 after an up animation when released or clicked; otherwise
     * keeps full screen.
     */
    private void doDownToMiddleAnim(final int animationType, final boolean isFromClick) {
        if (animationType == MODE_DOING_UP_SCROLL) {
            if (!mIsTouchDown || isFromClick) {
                setViewModeWithAnim(MODE_MONTH_VIEW,
                         3);
            } else {
                Log.info("MonthView", "onAnimationEnd do nothing 4");
            }
        } else {
            setViewMode(MODE_FILL_SCREEN_VIEW);
        }
    }

    /**
     * Commits full screen with type 2 after a down animation when multi-window allows it and the
     * finger is up; otherwise keeps month mode.
     */
    private void doMiddleToDownAnim(final int animationType, boolean isDoubleScreen) {
        if (animationType == MODE_DOING_DOWN_SCROLL
                && (!MultiWindowUtil.isInMultiWindowOrSplit(mContext)|| isDoubleScreen)) {
            if (!mIsTouchDown) {
                setViewModeWithAnim(MODE_FILL_SCREEN_VIEW,
                        2);
            } else {
                Log.info("MonthView", "onAnimationEnd do nothing 3");
            }
        } else {
            setViewMode(MODE_MONTH_VIEW);
        }
    }

    /**
     * Commits month mode with type 4 after a down animation when released or clicked; otherwise
     * keeps detail mode.
     */
    private void doTopToMiddleAnim(int animationType, boolean isFromClick) {
        if (animationType == MODE_DOING_DOWN_SCROLL) {
            if (!mIsTouchDown || isFromClick) {
                setViewModeWithAnim(MODE_MONTH_VIEW,
                        4);
            } else {
                Log.info("MonthView", "onAnimationEnd do nothing 2");
            }
        } else {
            setViewMode(MODE_EVENT_DETAIL);
        }
    }

    /**
     * Remaining travel: for type 2 the maximum minus the current distance, for type 4 minus the
     * current distance. For example, max 490 with 300 done gives +190 for up, and -300 for down.
     */
    private float getAnimationDistance(final int animationType) {
        float animationDistance;
        if (animationType == MODE_DOING_UP_SCROLL) {
            CalendarReporter.reportMonthViewSlideUp();
            animationDistance = mVerticalScrollMaxDistance - mVerticalScrollDistance;
        } else if (animationType == MODE_DOING_DOWN_SCROLL) {
            CalendarReporter.reportMonthViewSlideDown();
            animationDistance = -mVerticalScrollDistance;
        } else {
            animationDistance = 0.0f;
            Log.info("MonthView", "The animationDistance is zero");
        }
        return animationDistance;
    }

    /**
     * Space left for bars in one row during a drag: row pitch (centre of row 1 minus centre of row
     * 0) minus the circle diameter, two margins, the stroke and twice the weather half height. For
     * example, 150 - 40 - 4 - 2 - 20 = 84.
     */
    private float getHeightTwoRaw() {
        float centerXValue;
        if (mRect.width() > mRect.height()) {
            centerXValue = mRect.height();
        } else {
            centerXValue = mRect.width();
        }
        float dividor = 2.0f;
        centerXValue /= dividor;
        // Row pitch equals DAY_CELL_HEIGHT because getCenterY is linear in the row.
        float circleHalfHeightWholeView = (getCenterY(1) - getCenterY(0))
                - (centerXValue * dividor) - (mMonthAreaEventInfoMarginTopOrBottom * dividor)
                - mStrokeWidth - (mResources.getDimension(R.dimen.month_view_weather_area_half_height)
                * Integer.parseInt("2"));
        return circleHalfHeightWholeView;
    }

    /**
     * draw horizontal separator lines between rows
     *
     */
    private void drawSeparatorLines(Canvas canvas) {
        // Skipped in split window when cells are shorter than the number area.
        if (MultiWindowUtil.isInSplitWindow(mContext) &&
                mMultilineDayNumberCellHeight > DAY_CELL_HEIGHT) {
            return;
        }

        // Lines sit just above each row's circle: centre minus radius, margin and stroke. For
        // example, a centre of 142 gives 142 - 20 - 2 - 2 = 118.
        float cx = mMonthViewDayNumberBackgroundCircleRadius;
        float cyDayEvent;
        float stopX = mViewWidth - mViewMarginLeftOrRight;
        // Room for six lines of four coordinates; a six-row month uses five.
        float[] lines = new float[4 * 6];
        int count = 0;

        // No line above the first row.
        for (int row = 1; row < mCurrentMonthDisplayRow; row++) {
            cyDayEvent = getCenterY(row) - cx - mMonthAreaEventInfoMarginTopOrBottom - mStrokeWidth;
            lines[count++] = mViewMarginLeftOrRight;
            lines[count++] = cyDayEvent;
            lines[count++] = stopX;
            lines[count++] = cyDayEvent;
        }
        if (mResources != null) {
            mGridLinesPaint.setColor(mResources.getColor(R.color.pad_month_view_line));
        }
        canvas.drawLines(lines, 0, count, mGridLinesPaint);
    }

    /**
     * Y of a row's circle centre: the row top plus half the circle and the stroke, or in pad
     * landscape the top margin plus half the circle.
     */
    private float getCenterY(final int yIndex) {
        if (CalendarApplication.isPadDevice() && mIsLandScape) {
            return yIndex * DAY_CELL_HEIGHT + mPadLandMonthCircleMarginTop + mSelectDayBackgroundHalfArea;
        } else {
            return yIndex * DAY_CELL_HEIGHT + mSelectDayBackgroundHalfArea + mStrokeWidth;
        }
    }

    // 主要用于更新出现在事件区域的重要日程
    class ImportantEventComparator implements Comparator<SimpleEvent> {
        /**
         * Orders important events by type, higher first. Type 1 with later days first; other types
         * with earlier days first. Type 2 recurring events compare by their next occurrence on or
         * after the selected day.
         */
        @Override
        public int compare(SimpleEvent e1, SimpleEvent e2) {
            int result = 0;
            int julianDay;
            CustTime time = new CustTime();
            time.setTimeZone(CustTime.TIMEZONE_UTC);
            // Selected day as a Julian day, computed on each comparison.
            julianDay = CustTime.getJulianDay(mSelectedTime.getTimeInMillis(),
                    mSelectedTime.getGmtoff());
            int e1Type = e1.getEventImportantType();
            String e1rrule = "";
            // Only type 2 uses the rule to move to the next occurrence.
            if (e1Type == 2) {
                e1rrule = e1.getRrule();
            }
            int e1JulianDay = CustTime.getJulianDay(e1.getStartMillise(),
                    time.getGmtoff());
            CustTime e1Time = new CustTime();
            e1Time.set(e1.getStartMillise());
            // For a type 2 recurring event that started before the selected day, this becomes its
            // next yearly or monthly date.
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
            // A higher type sorts first.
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

    /**
     * 显示上一个或下一个月视图
     *
     * @param previous true=上一个月，false=下一个月
     */
    public void showNextView(boolean previous) {
        // 阿拉伯语翻转
        if (mIsArabicLocale) {
            // Arabic layout flips directions, so "previous" means the later month there.
            previous = !previous;
        }
        // First day of the neighbouring month; outside years 1 to 5000 the current selection is
        // used instead.
        CustTime time = new CustTime(mSelectedTime);
        if (previous) {
            time.setMonth(mSelectedTime.getMonth() - 1);
        } else {
            time.setMonth(mSelectedTime.getMonth() + 1);
        }
        time.setMonthDay(1);
        time.normalize(true);
        if (time.getYear() > 5000 || time.getYear() < 1) {
            time.set(mSelectedTime);
        }
        // Prepared before switching so the new view appears filled.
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
        // Completes or reverts a released drag. An up drag longer than the threshold goes on (type
        // 2), else back (type 4). A down drag whose remaining travel to the maximum exceeds the
        // threshold goes on (type 4), else back (type 2). Landscape and idle states do nothing.
        if (!mIsLandScape && ((mTouchMode & TOUCH_MODE_VSCROLL) != 0)
                && mScrollMode == MODE_DOING_UP_SCROLL) {
            // Compared with a fifth of the view width, for example 216 for 1080.
            if (Math.abs(mVerticalScrollDistance) > mHorizontalSnapBackThreshold) {
                verticalScrollAnimation(2);
            } else {
                verticalScrollAnimation(4);
            }
        } else if (!mIsLandScape && ((mTouchMode & TOUCH_MODE_VSCROLL) != 0)
                && mScrollMode == MODE_DOING_DOWN_SCROLL) {
            // For a down drag the finger's travel is the maximum minus the current distance.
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

    /**
     * Chinese holidays for a date, added as SimpleEvents without duplicates.
     */
    private void getSelectedTimeChineseHolidays(ArrayList<SimpleEvent> realEvents,
            HashSet<String> tempSet, CustTime time) {
        if (this.mContext != null) {
            int tempYear = time.getYear();
            int tempMonth = time.getMonth() + 1;
            int tempDay = time.getMonthDay();
            // The false flag selects the holiday table variant used for events.
            String[] names = GetHolidayData.getHolidayList(this.mContext, false, tempYear, tempMonth, tempDay);
            if (names != null && names.length != 0) {
                for (String name : names) {
                    this.setSimpleEventListHoliday(realEvents, tempSet, time, name);
                }
            }
        }
    }

    /**
     * Adds a non-empty name not yet in the set.
     */
    private void setSimpleEventListHoliday(ArrayList<SimpleEvent> list,
            HashSet<String> set, CustTime time, String holidayName) {
        if (!TextUtils.isEmpty(holidayName)) {
            if (set != null && !set.contains(holidayName)) {
                this.addHolidayEventToList(holidayName, time, set, list);
            }
        }
    }

    /**
     * Chinese holidays for a cell date, added as id-0 Event entries without duplicates.
     */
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

    /**
     * Direction 2 prepares the previous side; a non-null time is used as is, and the direction
     * only matters when time is null.
     */
    public void refreshNextView(int direction, CustTime time) {
        initNextView(direction == 2, time);
    }

    // 设置事件发生更改监听
    public void setOnEventChangeListener(MonthAllView.OnEventChangeListener listener) {
        // Used by every preview, task and card update, so it must be set before those run.
        this.mEventChangeListener = listener;
        // When subscriptions are supported, a card interface bound to this view's selection and
        // listener is handed to the shared service.
        if (mContext != null && SubscriptionServiceImpl.getInstance().isLocalSupportSubscriptService(mContext)) {
            mSubCardInter = new SubCardInterImpl();
            mSubCardInter.setEventChangeListener(this.mSelectedTime, this.mEventChangeListener);
            SubscriptionServiceImpl.getInstance().setSubCardInterface(this.mSubCardInter);
        }
    }

    // 主要用当前时间改变时进行回调接口
    public void setOnDateChangeListener(MonthAllView.OnMonthDateChangeListener listener) {
        // Called from every draw through drawDayCountAndLocalCalendar, so it must be set before
        // the first draw.
        this.mDateChangeListener = listener;
    }

    // 主要用于月时间选择面板的展示效果回调
    public void setOnMonthDateViewScrollListener(
            OnMonthDateViewScrollListener listener) {
        // Optional; onDraw checks it for null.
        this.mOnMonthDateViewScrollListener = listener;
    }

    // 主要用于视图切入的动画效果回调
    public void setOnSwitchModeViewDragListener(OnSwitchModeViewDragListener listener) {
        // Optional; receives drag deltas.
        this.mOnSwitchModeViewDragListener = listener;
    }

    // 设置视图模式变更监听
    public void setOnMonthModeChangeListener(OnMonthModeChangeListener listener) {
        // Optional; receives every mode change.
        this.mOnMonthModeChangeListener = listener;
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Changes the mode and tells the listener without animation.
     */
    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        if (this.mOnMonthModeChangeListener != null) {
            this.mOnMonthModeChangeListener.onMonthModeChange(viewMode);
        }
    }

    /**
     * Changes the mode and tells the listener which animation type to run.
     */
    public void setViewModeWithAnim(int viewMode, int animType) {
        mViewMode = viewMode;
        if (this.mOnMonthModeChangeListener != null) {
            this.mOnMonthModeChangeListener.onMonthModeChangeWithAnim(viewMode, animType);
        }
    }

    // view滑动动画坐标变换时
    public void setTransDisChange(float deltaX, float deltaY) {
        // Passed on only when a listener is set.
        if (this.mOnSwitchModeViewDragListener != null) {
            this.mOnSwitchModeViewDragListener.onTransDisChange(deltaX, deltaY);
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
        // Only events that started before the selected day and have a rule are moved. Yearly rules
        // take this year's date of the start, or next year's if it has passed. Other rules take
        // this month's day, or next month's. For example, a start on the 5th with the 20th
        // selected gives the 5th of the next month.
        if (startDay < julianDay && !TextUtils.isEmpty(rrule)) {
            CustTime temp = new CustTime();
            temp.setTimeZone(CustTime.TIMEZONE_UTC);
            if (rrule.contains("FREQ=YEARLY")) {
                // Three-part set as day, month and year.
                temp.set(time.getMonthDay(), time.getMonth(),
                        mSelectedTime.getYear());
                if (CustTime.getJulianDay(temp.getTimeInMillis(), temp.getGmtoff())
                        < julianDay) {
                    temp.set(time.getMonthDay(), time.getMonth(),
                            mSelectedTime.getYear() + 1);
                }
            } else {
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
        // True during a finger drag and during its follow-up animation.
        return mIsDoingVerticalScroll || mIsDoingVerticalScrollAnima;
    }

    // 判断当前页面类型是否为订阅
    public boolean isCurrentTypeSub() {
        // False until an event view has been looked up.
        if (this.mEventView != null) {
            return this.mEventView.isCurrentTypeSub();
        }
        return false;
    }

    /**
     * Reports the switch kind for month or detail mode and announces the new month for
     * accessibility.
     */
    public void reportMonthSwitchEnd() {
        if (mViewMode == MODE_MONTH_VIEW) {
            CalendarReporter.reportMonthViewChangeMonth();
        }
        if (mViewMode == MODE_EVENT_DETAIL) {
            CalendarReporter.reportMonthViewChangeWeek();
        }
        // The announcement is the month and year of the selection.
        announceForAccessibility(getMonthSwitchDescription());
    }

    /**
     * Month and year of the selection, or empty before one exists.
     */
    public StringBuilder getMonthSwitchDescription() {
        StringBuilder m = new StringBuilder();
        if (mSelectedTime != null) {
            long millis = mSelectedTime.normalize(true);
            m.append(DateUtils.formatDateTime(mContext,
                    millis, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
        }
        return m;
    }

    /**
     * Spoken text for a cell: selected and today markers, date, lunar date, weekday, holidays,
     * recess mark, an agenda hint and the week sentence, each separated by ". ".
     */
    public String getDescription(int p) {
        CustTime time = mMonthdayDescription[p];
        // Cells without a date get only a separator.
        if (time == null) {
            return ". ";
        }
        StringBuilder sb = new StringBuilder();
        if (p == mSelectedDayIndex) {
            if (mResources != null) {
                sb.append(mResources.getString(R.string.accessibility_selected));
                sb.append(". ");
            }
        }
        if (p == mTodayIndex) {
            if (mResources != null) {
                sb.append(mResources.getString(R.string.today));
                sb.append(". ");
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
        // Single-day lists include holiday entries, so the count covers holidays too.
        if (mEventCrossDayList.size() > p && mEventNormalDayList.size() > p) {
            count = mEventCrossDayList.get(p).size() + mEventNormalDayList.get(p).size();
        }
        int holidaySize = mLocalHolidaySize[p];
        if (count != -1) {
            sb.append(". ");
            // Says there are agenda items when they exceed the holidays. For example, one holiday
            // and two items says so; one holiday and one item does not.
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

    /**
     * 1 when the rows fit; otherwise 0.9 for five rows or 0.85 for six.
     */
    private float getHeightScale() {
        return isCanDisplay() ? 1.0f : mCurrentMonthDisplayRow == DISPLAY_WEEK_MIN_COUNT_OF_MONTH ? SCALE_FIVE_ROW
                : SCALE_SIX_ROW;
    }

    /**
     * Rows fit when the space between the first two rows' number text holds a circle radius and
     * the last row also has that much room below its number.
     */
    private boolean isCanDisplay() {
        float availableHeight = getEventInstances();
        return mMonthViewDayNumberBackgroundCircleRadius <= availableHeight && isLastEventCanDisplay(mMonthViewDayNumberBackgroundCircleRadius);
    }

    // 计算前两行之间可用于显示事件的高度
    private float getEventInstances() {
        // Number text of the first cells of row 0 and row 1.
        String first = mMonthNumber[0];
        String second = mMonthNumber[DAY_COUNT_OF_WEEK];
        int firstTextWidth = getEventTextWidth(first);
        int secondTextWidth = getEventTextWidth(second);
        float firstRowTop = getEventStartY(0);
        // Each top is moved up by half the text height, the second by twice that.
        firstRowTop -= firstTextWidth;
        float secondRowTop = getEventStartY(1);
        secondRowTop -= secondTextWidth * 2;
        return secondRowTop - firstRowTop;
    }

    /**
     * Room from the last row's number text to the view bottom, compared with the required height.
     */
    private boolean isLastEventCanDisplay(float requiredHeight) {
        int index = DAY_COUNT_OF_WEEK * mCurrentMonthDisplayRow - 1;
        String dayNumber = mMonthNumber[index];
        int textWidth = getEventTextWidth(dayNumber);
        float itemStartX = getEventStartY(mCurrentMonthDisplayRow - 1);
        itemStartX -= textWidth;
        return (mViewHeight - itemStartX) >= requiredHeight;
    }

    /**
     * Baseline of a row's number for the pad landscape layout.
     */
    private float getEventStartY(int row) {
        float startY = row * DAY_CELL_HEIGHT;
        startY += mPadLandMonthCircleMarginTop;
        startY += mSelectDayBackgroundHalfArea;
        return Utils.calculateTextBaseline(mPaint, startY, 2);
    }

    /**
     * Half the text's bounding height with the current day paint; 0 for null.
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
        // Half the height, not the width.
        return (bounds.bottom - bounds.top) / 2;
    }

    /**
     * PC mode is treated as portrait regardless of configuration.
     */
    private boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !PcCalendarActivity.getPcCalendarMode();
    }

    // 用于处理手势操作类
    class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 处理单击
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // A running view animation, a selection animation or a vertical drag blocks the tap;
            // taps below the day area are ignored.
            Animation animation = getAnimation();
            boolean isAnima =  (animation != null && !animation.hasEnded());
            boolean isDisplayVerticalScroll = mIsDoingVerticalScroll  || mIsDoingVerticalScrollAnima;
            // Only taps that started inside the day area are handled.
            if(!isAnima && !mIsSelectDayDoingAnimation && !isDisplayVerticalScroll
                && mDownY < mMonthDayAreaHeight) {
                doSingleTapUp(ev);
            }
            return true;
        }

        /**
         * The horizontal direction picks the neighbouring month (mirrored for Arabic) only to
         * check that its year stays within 1 to 5000. doFling then handles the vertical case, and
         * a zero velocityX does nothing.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A copy, so the selection is not touched by the check.
            CustTime tempTime = new CustTime(mSelectedTime);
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
            // Outside the year range the fling is consumed without action.
            if (tempTime.getYear() < 1
                    || tempTime.getYear() > 5000) {
                return true;
            }
            // Acts only when a vertical drag is active.
            doFling(e1, e2, velocityX, velocityY);
            return true;
        }
    }

}
