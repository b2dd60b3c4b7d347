package com.android.calendar.month;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import com.android.calendar.CalendarController;
import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.HwCustCalendarUtils;
import com.android.calendar.HwCustUtil;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.subscription.SubscriptionEventLoader;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.selectcalendars.SubCardInterImpl;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.MonthDisplayHelper;
import com.android.calendar.util.ScaleSquare;
import com.huawei.calendar.accessibility.CustomViewTouchHelper;
import com.huawei.calendar.leak.LeakOptimizeHandler;
import com.huawei.cust.HwCustUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonthView extends View {
    private static final int BACK_TO_TODAY_MOVE_DURATION = 400;
    private static final int BACK_TO_NORMAL_SCALE_ANIM_DELAY = 250;
    private static final int BACK_TO_TODAY_ANIM_DELAY = 500;
    private static final int COLOR_ALPHA_ANIM_DELAY = 200;
    /**
     * Equals 32, a separate bit from TOUCH_MODE_DOWN (1), so the two can be told apart or combined
     * in a bit mask.
     */
    private static final int TOUCH_MODE_VSCROLL = 1 << 5;
    private static final String TAG = "MonthView";
    private static final String MONTH_DEFAULT_PLACEHOLDER = "00";
    private static final String PERIOD_SPACE = ". ";
    private static final int SHOW_NO_CHINESE_LUNAR = 0;
    private static final int SHOW_CHINESE_LUNAR = 1;
    private static final int MAX_COLUMN = 63;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000. ALL_DAY_TIME_NUM holds the same value as a float.
     */
    private static final long MILLISECONDS_PER_DAY = 86400000L;
    // Sentinel value for no touch mode
    private static final int TOUCH_MODE_INITIAL_STATE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int QUERY_DAY_COUNT = 42;
    public static final int INVALID_MODE_VIEW = -1;
    private static final int HANDLE_UPDATE_PREVIEW = 1;
    private static final int NUM_TWO = 2;
    private static final int THREE = 3;
    private static final int NUMBER_SIX = 6;
    private static final int ONE_OFFSET = 1;
    private static final int GET_HALF_OF_GIVEN_NUMBER = 2;
    private static final float GET_HALF_OF_GIVEN_NUMBER_FLOAT = 2.0f;
    private static final int EVENT_HAS_ALREADY_DRAWED = 0;
    private static final float EVENT_ITEM_HORIZONTAL_ADD_HALF = 0.5f;
    private static final float ALL_DAY_TIME_NUM = 86400000f;
    private static final float DISPLAY_BIG_MODE = 560.0f;
    private static final float DISPLAY_LARGER_MODE = 640.0f;
    private static final float PC_DAY_INFO_CELL_HEIGHT_OFFSET = 0.2f;
    private static final float PHONE_WEEK_NUMBER_LINE_BIN = 6.0f;
    private static final float SCALE_FIVE_ROW = 0.9f;
    private static final float SCALE_SIX_ROW = 0.85f;
    private static final int SHOW_MIN_ROW = 5;
    public static final int MIN_SCROLL_DISTANCE = 15;
    public static final int DAY_COUNT_OF_WEEK = 7;
    public static final int DISPLAY_WEEK_COUNT_OF_MONTH = 6;
    private static final int DISPLAY_WEEK_MIN_COUNT_OF_MONTH = 5;

    public static final int MONTH_AREA_EVENT_INFO_SHOW_NUMBER = 1;
    // Display and scroll modes
    public static final int MODE_MONTH_VIEW = 1;
    public static final int MODE_DOING_UP_SCROLL = 2;
    public static final int MODE_EVENT_DETAIL = 3;
    public static final int MODE_DOING_DOWN_SCROLL = 4;
    public static final int MODE_FILL_SCREEN_VIEW = 6;
    public static final int MODE_DO_NOT_DOING_SCROLL = 7;
    public static final int VERTICAL_SCROLL_ANIMATION_TIME = 400;
    /**
     * "GMT" yields the zero-offset zone, independent of the device setting.
     */
    private static final TimeZone STANDARD_TIMEZONE = TimeZone.getTimeZone("GMT");
    private static final HwCustUtil HW_CUST_UTIL = (HwCustUtil) HwCustUtils.createObj(HwCustUtil.class,
            new Object[0]);
    private static final HashMap<Integer, Integer> COLOR_MAP = new HashMap<Integer, Integer>();
    private static int[] sTextColor = {-16753278, -11856004, -14258138, -7585792, -16750482, -9087232, -7792872,
            -16777216};
    private static final int[] DEFAULT_HOLIDAYS_NAME = {R.string.solar_calendar_jan_01, R.string.spring_day,
            R.string.qingming, R.string.solar_calendar_may_01, R.string.dragon_boat, R.string.mid_autumn,
            R.string.solar_calendar_oct_01};
    // Listener for callback
    private OnMonthDateViewScrollListener mOnMonthDateViewScrollListener;
    private OnSwitchModeViewDragListener mOnSwitchModeViewDragListener;
    private OnMonthModeChangeListener mOnMonthModeChangeListener;
    // Whether to show week number.
    protected boolean mIsShowWeekNum = false;
    private TimeZone mTimezone;
    // DrawTemplate for drawing different part of MonthView
    DrawTemplate mDrawNumberRowTemplate = new DrawNumberRowTemplate();
    DrawTemplate mDrawSelectRowTemplate = new DrawSelectRowTemplate();
    CustTime mDrawCustTime = new CustTime(CustTime.TIMEZONE);
    private final Handler mHandler;
    private final Object mWorkDayListLock = new Object();
    private final Object mFreeDayListLock = new Object();
    public int mViewMode = MODE_MONTH_VIEW;
    public int mScrollMode = MODE_DO_NOT_DOING_SCROLL;
    private Context mContext;
    private Resources mResources;
    private CalendarController mController;
    private MonthViewSwitcher mViewSwitcher;
    private boolean mGotoTodayAnimationIsRunning = false;
    private float DAY_CELL_WIDTH = 44;
    private float DAY_CELL_HEIGHT = 44;
    private float mDayInfoCellHeight = 0;
    private float GRID_LINE_INNER_WIDTH = 2;
    private float EVENT_CIRCLE_RADIUS = 2;
    private int mMonthAreaEventInfoMarginTopOrBottom = 2;
    private int mMonthAreaEventInfoMarginLeftOrRight = 1;
    private float mMonthViewDayNumberOffsetY = 0f;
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
    private int mLastCenterX;
    private int mLastCenterY;
    private Rect mRect = new Rect();
    private Rect mVerticalScrollRect = new Rect();
    private float mDownX;
    private float mDownY;
    private MotionEvent mLastMotionEvent;
    private int mTouchMode = TOUCH_MODE_INITIAL_STATE;
    private int mHorizontalSnapBackThreshold = 128;
    private int mViewHeight;
    private int mViewWidth;
    private int mViewMarginLeftOrRight;
    private int mRectSide;
    private int mRectCenterDotX;
    private int mRectCenterDotY;
    // The index of today in the queryDays.
    private int mTodayIndex;
    private int mLastIndex;
    private float mLastX;
    private float mLastY;
    // event list of the month
    private ArrayList<Event> mEvents = new ArrayList<Event>();
    // an array list of events display in every CALENDAR by julian day
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<ArrayList<Event>>();
    // event list for each daily headline in month view
    private ArrayList<ArrayList<Event>> mEventCrossDayList = new ArrayList<ArrayList<Event>>();
    private ArrayList<ArrayList<Event>> mEventNormalDayList = new ArrayList<ArrayList<Event>>();
    private ArrayList<ArrayList<String>> mAllholidays = new ArrayList<ArrayList<String>>();
    /**
     * Copy-on-write, so an iterator sees a snapshot and never throws
     * ConcurrentModificationException if the list changes meanwhile. Each write copies the whole
     * list.
     */
    private CopyOnWriteArrayList<SimpleEvent> mSelectDayAllDayEventList = new CopyOnWriteArrayList<SimpleEvent>();
    private ArrayList<SimpleEvent> mSelectDayEventList = new ArrayList<SimpleEvent>();
    private ArrayList<SubEvent> mSelectDaySubEventList = new ArrayList<SubEvent>();
    private ArrayList<HashMap<String, String>> mAllCalendars = new ArrayList<HashMap<String, String>>();
    private ArrayList<Event> mImportantEvents = new ArrayList<Event>();
    private ArrayList<SimpleEvent> mAppendImportantList = new ArrayList<SimpleEvent>();
    private int mShowLunarCalendarId = 0;
    private int[] mLocalHolidaySize = new int[42];
    /**
     * -1 lies outside the 0..41 cell range and means no cell is selected for accessibility.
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
    private int mCurrentMonthDisplayRow = 6;
    private boolean mIsSelectDayDoingAnimation = false;
    private boolean mIsDoingVerticalScroll = false;
    private boolean mIsAddHolidayToImportEvent = true;
    /**
     * Takes the value 2 only because mMonthAreaEventInfoShowNumberMax is declared and initialised
     * earlier in the class.
     */
    private int mMonthAreaItemsNumber = mMonthAreaEventInfoShowNumberMax;
    private boolean mIsSelectDayDoingChangeMonth = false;
    private boolean mIsSelectDayChangeMonthDoingAnimation = false;
    private String mShowWeekDayText = "";
    /**
     * INVALID_MODE_VIEW (-1) means no portrait view mode has been recorded yet.
     */
    private int mLastPortViewMode = INVALID_MODE_VIEW;
    private boolean mIsDoingVerticalScrollAnima = false;
    private float mSafeMargin = 0.0f;

    private boolean mIsTouchDown = false;

    private boolean mIsFromClick = false;

    private boolean mIsLongPress = false;

    private int mScrollTrace = 2;

    private boolean mIsDoingCircleAnim = false;

    // mIsDoinghoverAnim 标志是否正在进行Hover绘制
    private boolean mIsDoinghoverAnim = false;

    private int mAlpha = 255;
    private Paint mCircleAnimPaint = new Paint();
    private float mBgCircleRadius = 0.0f;
    private float mBgAnimCircleRadius = 0.0f;

    private boolean mIsWaitingTodayAnim = false;

    private int mSelectDayRow;
    private int mSelectDayLine;
    private MonthDisplayHelper mCursor;
    private int mFirstJulianDay;
    private int mFirstJulianDayOfMonth;
    private int mSelectedDayIndex;
    private int mSelectedDayNumColor;
    private int mMonthWeekendNumColor;
    private float mMonthNumMarginCircleTop;
    private float mMonthNumMarginLunar;
    // The listener for current month's change
    private MonthAllView.OnMonthDateChangeListener mDateChangeListener;
    // The X offset when user did DOWN_EVENT MOVE_EVENT for one ScaleType.
    private float mOffsetX;
    private float mMonthDayAreaHeight;
    private int mMonthNumAreaHeight;
    private float mMonthLunarAreaHeight;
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
    private ArrayList<HashSet<String>> mWorkdayList;
    private ArrayList<HashSet<String>> mFreedayList;
    private String mWorkdayText;
    private String mFreedayText;
    private float mLunerDayHeight;

    private float mVerticalScrollMaxDistance;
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
     * Field initializers run in declaration order, so this reads mCurrentMonthDisplayRow as 6 and
     * makes a 6 x 3 array. Declared above that field, it would read 0 and make an empty array.
     */
    private float[][] mRowsPosY = new float[mCurrentMonthDisplayRow][3];
    private boolean[] mIsInFocusMonth;
    private boolean[] mIsFreeday;
    private boolean[] mIsWorkday;
    private boolean[] mIsHolidays;
    private boolean mIsLandScape;
    private int[] mRecessInfoJulianday;
    private boolean mIsShowRecessInfo;
    private String mDaycountText;
    private boolean[][][] mIsCanNotDrawMonthAreaEventInfo;

    private String[] mOnlyLocalCalNumber;
    private String mLocalCalRegular;
    private GestureDetector mGestureDetector;
    private LunarCalendar mLunarCalendar;
    private boolean mIsArabicLocale;
    private float mDayInfoCellHeightMax;
    private HwCustMonthView mCust;

    private boolean mShouldTransToDayView;

    private boolean mOnFlingCalled;

    private boolean mIsAccessibilityEnabled = false;
    private CustomViewTouchHelper mTouchHelper;
    private Interpolator mCircleAnimXInterpolator;
    private Interpolator mCircleAnimYInterpolator;

    public MonthView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The handler is created first in the constructor because mHandler is final and does not
        // depend on any other field.
        mHandler = new RefreshDataHandler(this);
        this.mContext = context;
        // One time-zone id is shared by the selected day, the display start day, today and
        // mTimezone, so all date arithmetic uses the same zone.
        String tz = Utils.getTimeZone(context, null);
        mSelectedTime = new CustTime(tz);
        mMonthDisplayStartDay = new CustTime(tz);
        mToday = new CustTime(tz);
        mToday.setToNow();
        initTodayText();
        mTimezone = TimeZone.getTimeZone(tz);
        // createObj may return null or an unrelated type. The instanceof check rejects both,
        // leaving mCust null, and every use of mCust checks for that.
        Object testCust = HwCustUtils.createObj(HwCustMonthView.class,
                new Object[]{context, this});
        if (testCust instanceof HwCustMonthView) {
            mCust = (HwCustMonthView) testCust;
        }
        // The service is bound only when mCust exists and the India calendar is installed and
        // enabled. releaseIndiaCalendarService is the matching release.
        if (mCust != null && HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(mContext)) {
            mCust.bindService(mContext);
        }
        mStartDayOfWeek = Utils.getFirstDayOfWeek(context);
        mWeekendSet = Utils.getWeekend(context);
        // Sized from mMonthAreaEventInfoShowNumberMax as it stands at construction. With the
        // default of 2 this gives [6][7][2]. A later change to that field does not resize this
        // array.
        mIsCanNotDrawMonthAreaEventInfo = new boolean[DISPLAY_WEEK_COUNT_OF_MONTH][DAY_COUNT_OF_WEEK][mMonthAreaEventInfoShowNumberMax];
        // All per-day arrays hold one slot per grid cell, indices 0..41 (6 weeks of 7 days). The
        // mLocalHolidaySize array uses the literal 42 for the same span.
        mIsInFocusMonth = new boolean[QUERY_DAY_COUNT];
        mIsFreeday = new boolean[QUERY_DAY_COUNT];
        mIsWorkday = new boolean[QUERY_DAY_COUNT];
        mMonthNumber = new String[QUERY_DAY_COUNT];
        mMonthdayDescription = new CustTime[QUERY_DAY_COUNT];
        mLocalCalNumber = new String[QUERY_DAY_COUNT];
        mIsHolidays = new boolean[QUERY_DAY_COUNT];
        mOnlyLocalCalNumber = new String[QUERY_DAY_COUNT];

        mIsLandScape = isLandScape();
        mGestureDetector = new GestureDetector(mContext, new CalendarGestureListener());
        mLunarCalendar = new LunarCalendar(getContext());
        mIsShowWeekNum = Utils.getShowWeekNumber(mContext);
        mIsArabicLocale = Utils.isArabicLanguage();
        initAccessibilityVariables();
        // Replaces the 2 px default with the separator dimension from resources.
        GRID_LINE_INNER_WIDTH = getResources().getDimension(R.dimen.separator_line_height);
        setFocusableMode();
        setClickable(true);
        initColorMap(context);
        // interpolator resources of the vendor framework
        mCircleAnimXInterpolator = AnimationUtils.loadInterpolator(context, 34078893);
        mCircleAnimYInterpolator = AnimationUtils.loadInterpolator(context, 34078892);
    }
    /**
     * setFocusableMode branches on mIsAccessibilityEnabled, so it must run after that flag is set.
     * If it runs first, it sees the false default and no touch helper is created.
     */
    private void setFocusableMode() {
        if (mIsAccessibilityEnabled) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Accessibility taps on a bar are routed through doSingleTapUp, so they take the same
            // path as a finger tap at that point.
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
    /**
     * The touch helper gets the hover event first. Normal View dispatch runs only when the helper
     * is absent or does not consume it.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (mIsAccessibilityEnabled) {
            if (mTouchHelper != null && mTouchHelper.dispatchHoverEvent(event)) {
                return true;
            }
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * The same rule applies to key events: the helper gets first refusal, then super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mIsAccessibilityEnabled) {
            if (mTouchHelper != null && mTouchHelper.dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * super runs first, then the helper is told about the change, and only when accessibility is
     * on and a helper exists.
     */
    @Override
    protected  void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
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
        this.mController = controller;
        this.mViewSwitcher = viewSwitcher;
    }

    /**
     * release india calendar service
     *
     */
    public void releaseIndiaCalendarService() {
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
        void onMonthModeChange(int mode);

        void onMonthModeChangeWithAnim(int mode, int delayMillis);

    }

    /**
     * month date scroll listener
     *
     */
    public interface OnMonthDateViewScrollListener {
        void onMonthDateViewScroll(float distance);

    }

    /**
     * listener of VerticalScroll
     *
     */
    public interface OnSwitchModeViewDragListener {
        void onTransDisChange(float distance, float setOffset);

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
            switch (msg.what) {
                // Three steps in a fixed order: refresh the important events, then send the
                // preview, then start the async task-event refresh.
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

    /**
     * Strategy for drawing the grid in two passes: rows after the selected row, and the selected
     * row with its event info. Each method answers one question for the shared drawing code.
     */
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
            // Example: mSelectDayRow = 2 gives true for row indices 2..5.
            return mSelectDayRow <= i;
        }

        @Override
        public boolean drawGridTemplate(final int i) {
            // Works on cell indices. With mSelectDayRow = 2, cells 14..41 give true.
            return i >= mSelectDayRow * DAY_COUNT_OF_WEEK;
        }

        @Override
        public int drawRowCount() {
            return mSelectDayRow;
        }

        @Override
        public float eventAreaStartY() {
            // With the default 44 px cell height and mSelectDayRow = 2, the event area starts at
            // 88.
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
            // False only for row index mSelectDayRow - 1, the selected row itself.
            return (mSelectDayRow != i + 1);
        }

        @Override
        public boolean drawGridTemplate(final int i) {
            // False only for that row's seven cells. With mSelectDayRow = 3, cells 14..20 give
            // false and all others give true.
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
            // True only in MODE_EVENT_DETAIL when the selected row is the first or the last
            // displayed row, the rows that can hold days of a neighbouring month.
            return mViewMode == MODE_EVENT_DETAIL && (mSelectDayRow == 1
                    || mSelectDayRow == mCurrentMonthDisplayRow);
        }

        @Override
        public boolean isChangeRowIndex() {
            return true;
        }
    }

}
