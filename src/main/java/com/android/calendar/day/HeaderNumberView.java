package com.android.calendar.day;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.core.view.ViewCompat;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarReporter;
import com.android.calendar.DayView;
import com.android.calendar.Event;
import com.android.calendar.HwCustDayView;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.AnimUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScaleSquare;
import com.android.calendar.util.TimeUtils;
import com.huawei.android.icu.libcore.LocaleDataEx;
import com.huawei.calendar.accessibility.CustomViewTouchHelper;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.cust.HwCustUtils;
import com.huawei.dynamicanimation.interpolator.SpringInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Header which shows the day numbers of the visible days, with the selected-day circle and event points.
 */
public class HeaderNumberView extends View
        implements Interpolator, DayView.WeekEventChangeListener {
    /**
     * Start delay in milliseconds of the whole back-to-today animator set in startTodayBtAnimator,
     * so the pulse of today's circle begins half a second after the call.
     */
    private static final int BACK_TO_TODAY_ANIM_DELAY = 500;

    /**
     * Offset in milliseconds from the start of the back-to-today set at which the scale-back
     * animator plays; it is added only when useSmallEndScale() is false, that is on phones outside
     * print mode.
     */
    private static final int BACK_TO_NORMAL_SCALE_ANIM_DELAY = 250;

    /**
     * Duration in milliseconds of both translation animators that carry the selection circle to
     * today in doSelectCircleAnim.
     */
    private static final int BACK_TO_TODAY_MOVE_DURATION = 400;

    /**
     * Duration in milliseconds shared by the slide, today font colour and circle alpha animators
     * of one date transition, so all three finish together.
     */
    private static final long ANIMATOR_DURATION1 = 500L;

    /**
     * Duration in milliseconds of each half of the zoom: the square shrinks on the old day for
     * this long, then grows on the new day for this long, about 220 ms in all.
     */
    private static final long ANIMATOR_DURATION2 = 110L;

    /**
     * Direction signs stored in mPreviousDirection; doScroll compares the sign of mViewStartX with
     * them to notice when a drag crosses to the other side.
     */
    private static final int BACKWARD = -1;

    private static final int FORWARD = 1;

    /**
     * Number of day columns. Every per-day array and the column loop in drawHeaderNumber use it,
     * even in day view.
     */
    private static final int WEEK_DAY_NUMBER = 7;

    /**
     * Touch mode set by onDown; the first onScroll after it turns it into TOUCH_MODE_HSCROLL.
     */
    private static final int TOUCH_MODE_DOWN = 1;

    private static final int TOUCH_MODE_INITIAL_STATE = 0;

    /**
     * Fixed pixel value used in print mode for the lunar text size, the lunar area height and the
     * pad week label font size.
     */
    private static final int PX_OF_THIRTY = 30;

    /**
     * Starting value only; onSizeChanged replaces the threshold with half the view width once a
     * size is known.
     */
    private static final int THRESHOLD_INIT = 128;

    // Limit for snapping the header to the next/previous week after a horizontal scroll
    private int mHorizontalSnapBackThreshold = THRESHOLD_INIT;

    /**
     * Half factor: cell centres lie at index + 0.5 cells, touch areas reach half a cell each way,
     * and the snap threshold is width × 0.5.
     */
    private static final float HALF_VALUE = 0.5f;

    /**
     * Divisor that halves diameters, widths and heights; for example a 36 px background area gives
     * an 18 px circle radius.
     */
    private static final float HALF_NUMBER = 2f;

    /**
     * Relative TranslateAnimation endpoints: -1 and 1 mean one full view width to the left or to
     * the right.
     */
    private static final float BACK_VALUE = -1.0f;

    private static final float FORWARD_VALUE = 1.0f;

    // the touch is scrolling horizontally
    private static final int TOUCH_MODE_HSCROLL = 1 << 6;

    /**
     * Separator placed between the parts of every accessibility description and week announcement.
     */
    private static final String PERIOD_SPACE = ". ";

    /**
     * Radius dimensions are multiplied by this to get the background diameter kept in
     * mSelectedDayBackgroundArea.
     */
    private static final float DEFAULT_RATIO = 2.0f;

    /**
     * Highest column index. In right-to-left Arabic layout, 6 - index mirrors a column, so column
     * 0 then shows the last day of the week.
     */
    private static final int MAX_DAY_INDEX = 6;

    /**
     * Slot order of the float arrays stored in mSelectDayEventPositionHashMap: top, bottom, left,
     * right.
     */
    private static final int EVENT_FIRST_ELEMENT = 0;

    private static final int EVENT_SECOND_ELEMENT = 1;

    private static final int EVENT_THIRD_ELEMENT = 2;

    private static final int EVENT_FOURTH_ELEMENT = 3;

    private static final int MAX_TOUCH_NUM = 6;

    /**
     * Event dot radius used until setEventCircleRadius loads the dimension during construction.
     */
    private static final float CIRCLE_RADIUS_INIT = 2f;

    /**
     * Initial capacity only; the map grows to hold all seven columns.
     */
    private static final int MAP_CAPACITY = 4;

    /**
     * Divisor of the view height that places the number row in phone landscape; getCoordinate
     * swaps in BIG_RATIO for pad multi-window landscape.
     */
    private static final float FACTOR_MODE = 2f;

    /**
     * Print-mode pixel sizes of the day number and of the freeday/workday text.
     */
    private static final int NUMBER_FONT_SIZE_PX = 54;

    private static final int RECESS_TEXT_SIZE_PX = 24;

    /**
     * Fractions of the view height used as text baselines in pad multi-window: 0.88 for today or
     * the selected day and 0.76 for other days, so a 100 px view puts them at 88 px and 76 px.
     */
    private static final float REDENCE_OTHER_DAY = 0.76f;

    private static final float REDENCE_TODAY_SELECTDAY = 0.88f;

    /**
     * Two-pixel nudge. It is subtracted from the event dot Y in getDayNumberCirclePosY and,
     * together with the dot radius, from the pad recess X when the text does not fit.
     */
    private static final float X_COORDINATE_OFFSET_FOR_PAD_RECESS = 2f;

    private static final float BIG_RATIO = 2.545f;

    /**
     * Divisor of the view height for the square centre in setRect on pad multi-window landscape; a
     * 100 px view gives y = 40.
     */
    private static final float MINIFICATION = 2.5f;

    private static final float X_COORDINATE_OFFSET_FOR_RECESS = 1f;

    /**
     * Passed as the trailing time argument of controller events and of the day view's switchViews.
     */
    private static final long NAGATIVE_VALUE = -1;

    /**
     * Customization object. It stays null unless HwCustUtils yields an HwCustDayView, and while it
     * is null drawHeaderNumber uses the default weekend colour.
     */
    private HwCustDayView mCust;

    /**
     * Index of textColorPrimary in sColorAttrs; it is the entry setColorInit reads.
     */
    private static final int TEXT_COLOR_PRIMARY_INDEX = 0;

    private static int[] sColorAttrs = new int[] {
            android.R.attr.textColorPrimary, android.R.attr.textColorSecondary,
            android.R.attr.textColorTertiary,
            android.R.attr.colorAccent
    };

    /**
     * Starting value of mRecessTextHeight, replaced by the measured height in calcRecessText
     * during construction.
     */
    private static final float TEXT_WIDTH = 24;

    /**
     * A stroke width of zero is painted by Android as a one-pixel hairline whatever the canvas
     * scale; the same value is subtracted from the width in computeDateCellWidth.
     */
    private static final float GRID_LINE_WIDTH = 0.0f;

    private static final float SELECTDAY_BACKGROUND_OFFSET_WIDTH = 2;

    /**
     * Print-mode header height in pixels; setViewHeight checks print mode first.
     */
    private static final int VIEW_HEIGHT_PX = 108;

    /**
     * Alpha of the week number, label and separator paint: 153 of 255, about 60 percent opacity.
     */
    private static final int WEEK_AND_NUMBER_ALPHA = 153;

    /**
     * Print-mode end margin. computeDateCellWidth subtracts it from the width, and
     * computeDayRightPosition uses it as the start of the columns in right-to-left layout.
     */
    private static final int VIEW_MARGIN_END_FOR_DAY_PX = 12;

    private static final int THREE = 3;

    private static final int DOUBLE_VALUE = 2;

    private static final int EVENT_ARRAY_SIZE = 4;

    private static final int ONE_DAY_NUMBER = 1;

    private static final String TAG = "HeaderNumberView";

    private static final int COLOR_ALPHA_ANIM_DELAY = 200;

    /**
     * Print-mode height of the area holding the day number.
     */
    private static final int DAY_NUM_AREA_HEIGHT_PX = 51;

    /**
     * Filled by setRect and handed to mScaleSquare; the centre coordinates are truncated to whole
     * pixels.
     */
    private int mRectSide; // side length
    private int mRectCenterDotX;
    private int mRectCenterDotY;

    /**
     * When true the view draws for printing: fixed pixel sizes, light colours, landscape layout,
     * no event dots and no selection outline.
     */
    private boolean mIsForPrint = false;

    private Context mContext;

    /**
     * Set only when the context is an AllInOneActivity; drawHeaderNumber reads and writes the
     * per-day event flags through it.
     */
    private AllInOneActivity mActivity;

    private Resources mResources;

    /**
     * Per-column event flags. They are cloned from the activity at the start of drawHeaderNumber,
     * updated by isDrawCircle, and written back after the column loop.
     */
    private boolean[] mIsHasEventInDayView = new boolean[WEEK_DAY_NUMBER];

    /**
     * While true, doScroll, doFling and both tap handlers return early.
     */
    private boolean mIsFromEnd = false;

    /**
     * One of TOUCH_MODE_INITIAL_STATE, TOUCH_MODE_DOWN and TOUCH_MODE_HSCROLL; onDraw draws the
     * neighbour header only in TOUCH_MODE_HSCROLL.
     */
    private int mTouchMode = TOUCH_MODE_INITIAL_STATE;

    /**
     * Sign of the last handled drag offset. doScroll sets it to 0 when the drag starts, so the
     * first non-zero offset always prepares the neighbour view.
     */
    private int mPreviousDirection;

    /**
     * True from the first scroll until handleCancelEvent; a tap seen while it is true is not
     * matched against the columns.
     */
    private boolean mIsScrolling = false;

    /**
     * Set on ACTION_DOWN so that the next doScroll restarts mTotalScrollX from zero.
     */
    private boolean mIsStartingScroll = false;

    /**
     * Sum of the deltaX values of the current drag; it is positive when the finger has moved left.
     */
    private float mTotalScrollX;

    /**
     * Horizontal drawing offset in pixels. onDraw shifts the canvas by its negative, so a positive
     * value moves the content to the left.
     */
    private int mViewStartX;

    /**
     * Set by doFling; handleCancelEvent then skips its own snap decision because the fling has
     * already switched views.
     */
    private boolean mIsOnFlingCalled;

    /**
     * Remaining travel that getInterpolation uses to stop an animation once less than one pixel is
     * left.
     */
    private float mAnimationDistance = 0;

    /**
     * Number of days shown; 1 marks day view, which hides the week number and keeps a tap from
     * opening day view.
     */
    private int mNumDays = WEEK_DAY_NUMBER;

    /**
     * Scratch paint for measuring text; calcRecessText resets it after use and textSetAndGetPosY
     * copies the drawing paint into it.
     */
    private Paint mTextBoundPaint = new Paint();

    // day index -> {top, bottom, left, right} of the touch area of that day
    private HashMap<Integer, float[]> mSelectDayEventPositionHashMap
            = new HashMap<>(MAP_CAPACITY);

    /**
     * True from the start of the shrink half of doZoomAnimator until the grow half ends; meanwhile
     * taps are ignored and drawSelectDayOrToday keeps the animated square bounds.
     */
    private boolean mIsSelectDayDoingAnimation = false;

    /**
     * Day under the selection circle; setSelectedDay copies into it and does not keep the caller's
     * object.
     */
    private CustTime mSelectedDay = new CustTime();

    /**
     * Switcher holding this header and its neighbour. During a drag the non-current child is drawn
     * beside this one, and switchViews slides it in.
     */
    private ViewSwitcher mViewSwitcher;

    /**
     * Switcher of the day/week body. Drags, flings and releases are forwarded to its current
     * DayView so the body and the header move together.
     */
    private ViewSwitcher mDayViewSwitcher;

    /**
     * Reset to now in the configured time zone before each column is drawn, so the today mark
     * follows midnight.
     */
    private CustTime mToday = new CustTime();

    /**
     * First day of the shown week once recalculate() has run; the tap handlers add the column
     * offset to it.
     */
    private CustTime mBaseDate = new CustTime();

    /**
     * Scratch day written by getJulianDayAndSet. Each isToday test compares it with mToday, so
     * that test must follow the call for the same column.
     */
    private CustTime mFocusDay = new CustTime(); // the Calendar day that has focus

    /**
     * Cached result of initAccessibilityVariables. When true, virtual items are added while
     * drawing and hover events act as taps.
     */
    private boolean mIsAccessibilityEnabled = false;

    /**
     * Per-day flags and texts from refreshEvent, indexed by the day offset from
     * mFirstVisibleJulianDay that getDayIndex returns, not by screen column.
     */
    private boolean[] mIsFreedays = new boolean[WEEK_DAY_NUMBER];

    private boolean[] mIsWorkdays = new boolean[WEEK_DAY_NUMBER];

    private String[] mLocalCalNumbers = new String[WEEK_DAY_NUMBER];

    private boolean[] mIsHoliday = new boolean[WEEK_DAY_NUMBER];

    /**
     * Events for each day offset; a non-empty inner list forces an event dot in isDrawCircle.
     */
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<ArrayList<Event>>();

    /**
     * Per-day flags for subscribed holiday events; they give a dot only when the day has no entry
     * in mEventDayList.
     */
    private boolean[] mIsSubscripHolidayEvents = new boolean[WEEK_DAY_NUMBER];

    private float mEventCircleRadius = CIRCLE_RADIUS_INIT;

    /**
     * Measured height of the freeday text, used to split the space above and below the middle line
     * in landscape.
     */
    private float mRecessTextHeight = TEXT_WIDTH;

    /**
     * Week label drawn beside the week number; drawPadWeekNumber reloads it when it is empty.
     */
    private String mPadWeekString = "";

    /**
     * Shared paint handed to drawHeaderNumber. Its colour, size, typeface and alignment change
     * column by column, so each drawing step sets what it needs before drawing.
     */
    private Paint mPaint;

    private float mPadDayHeaderLandScapeHeight = 0.0f;

    private float mPadDayHeaderPortScapeHeight = 0.0f;

    /**
     * When true, pad landscape positions use fixed fractions of the view height; onSizeChanged
     * clears it.
     */
    private boolean mIsPadCurrentMutiplelWindow = false;

    /**
     * Y of the selection circle as last drawn; doSelectCircleAnim starts the moving circle here.
     */
    private float mLastCenterY;

    /**
     * First day of the week, 1-based: calculateWeekStartDay compares it with getWeekDay() + 1.
     */
    private int mFirstDayOfWeek;

    private int mWeekendColor;

    private boolean mIsContainTodayAnim = false; // whether today takes part in the animation

    /**
     * True while the translation animators of doSelectCircleAnim run. The static outline and
     * today's background are then suppressed, and drawSelectCircle draws the moving circle
     * instead.
     */
    private boolean mIsDoingCircleAnim = false;

    /**
     * True while the date transition set runs. drawDayNumber then skips the static selection and
     * the recording of today's centre, and drawHeaderNumber draws the sliding circle.
     */
    private boolean mIsSelectDayAnimRun;

    private CustTime mBeforeAnimSelectedDay; // the day selected before the switch

    private float mCircleSlideX; // horizontal offset of the circle during the animation

    private int mCircleAnimIndexOfWeek; // cell index of the circle during the animation

    private int mCircleAlphaAnim; // circle alpha during the animation

    /**
     * Today's number colour driven by the transition and back-to-today animators; setPaintArgs and
     * setDrawColor use it while those run or while a wait is pending.
     */
    private int mTodayFontColorAnim;

    /**
     * Focus drawable tinted with the accent colour. Its alpha and bounds change during animations,
     * and it keeps the bounds of the last today or selected cell drawn.
     */
    private Drawable mSelectedDayDrawable;

    /**
     * Accent outline of the selected day. Its alpha is 255 except during a transition that
     * involves today, where it crossfades against the drawable.
     */
    private Paint mSelectedDayCirclePaint;

    /**
     * Minimum width; onSizeChanged widens narrower landscape layouts to it, except for a phone in
     * multi-window.
     */
    private int mMinWidth;

    /**
     * X of the moving circle, written by the translation animator; mCenterY is its Y partner.
     */
    private float mCenterX;

    /**
     * True between the start and the end of the back-to-today set; a second startTodayBtAnimator
     * call made meanwhile is ignored.
     */
    private boolean mIsGotoTodayAnimationRunning;

    /**
     * Cached at construction; a few methods ask Utils.isArabicLanguage() again instead of reading
     * it.
     */
    private boolean mIsArabicLocale;

    private int mWorkDayColor;

    private int mFestivalColor;

    private int mLocalCalNumberColor;

    private int mWeekNumberColor;

    private int mWeekdayColor;

    private int mCalendarGridLineInnerHorizontalColor;

    private int mTextColorPrimaryActivated;

    private int mColorAccent;

    /**
     * Colour of the selected day number, set to white at construction.
     */
    private int mSelectedDayColor;

    /**
     * Screen column of the selected day computed by calculateWeekStartDay, mirrored in Arabic; the
     * tap handlers skip this column.
     */
    private int mSelectedDayOffset;

    /**
     * 1-based weekdays drawn in the weekend colour; drawHeaderNumber tests j + 1 against it.
     */
    private Set<Integer> mWeekendSet;

    /**
     * Set of the running date transition; cancleDateTransitonAnim cancels it before a new one is
     * built.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Today's number colour while the circle moves to today; doSelectCircleAnim starts it at the
     * accent colour and animates it.
     */
    private int mTodayColor;

    private float mPadWeekStringFontSize;

    /**
     * Shared rect returned by constructRect and read later by drawTodaySelectBg and setRect, so it
     * holds the cell built most recently.
     */
    private Rect mRect;

    private int mAlpha = 255; // circle alpha

    private Paint mCircleAnimPaint = new Paint();

    /**
     * Base radius that the back-to-today scale animators multiply; it equals half the background
     * area once set.
     */
    private float mBgCircleRadius = 0.0f;

    // keeps the default color from coming back when something invalidates after going back to today
    private boolean mIsWaitingTodayAnim = false;

    /**
     * Current radius of today's background disc. Zero means not yet computed, and
     * drawTodaySelectBg then fills both radii.
     */
    private float mBgAnimCircleRadius = 0.0f;

    private Rect mTextBoundsRect = new Rect();

    private GestureDetector mGestureDetector;

    /**
     * Exposes the columns and the week area as virtual accessibility items; the items are cleared
     * and rebuilt on every draw.
     */
    private CustomViewTouchHelper mTouchHelper;

    /**
     * Height in pixels chosen by setViewHeight; it is also the bottom edge of every touch area.
     */
    private int mViewHeight;

    private CalendarController mController;

    /**
     * End margin. In right-to-left layout, where the time column sits on the right, it is the left
     * start of the day columns.
     */
    private float mViewMarginEndForDay;

    /**
     * Top margin of the day number area when local calendar text is shown; it changes for a phone
     * in multi-window.
     */
    private float mDayNumMarginCircleTop;

    private float mLunarDayTextSize;

    /**
     * Whether local calendar text is drawn; setIsShowLocalNumber sets it from the calendar display
     * id.
     */
    private boolean mIsShowLocalNumber;

    private int mDayNumAreaHeight;

    private float mDayNumMarginLunar;

    private float mDayLunarAreaHeight;

    /**
     * Whether freeday and workday marks are drawn; refreshEvent supplies it.
     */
    private boolean mIsShowRecessInfo;

    private float mDotMarginCircle;

    private String mFreedayText;

    private String mWorkdayText;

    /**
     * Julian day of mBaseDate, the first day shown; column offsets are added to it.
     */
    private int mFirstVisibleJulianDay;

    private float mPadLandWeekSelectRecessMarginNum;

    private int mTextLineSpace;

    /**
     * Width of one day column: the width left after the time column and the end margin, divided by
     * seven.
     */
    private float mCellWidth;

    private boolean mIsLandscape;

    /**
     * When true, isDrawCircle ignores the event flags from the activity and relies on
     * mEventDayList and the holiday flags alone.
     */
    private boolean mIsRefreshed;

    private float mRecessTextSize;

    private int mEventPointMarginInLand;

    /**
     * Width of the time column beside the day columns; computeDateCellWidth recomputes it for the
     * current orientation.
     */
    private float mTimeAlexWidth;

    /**
     * Cleared by a tap that hits another column. If it is still true after the hit test, the tap
     * opens day view.
     */
    private boolean mIsNeedJumpDayView;

    /**
     * X of the separator between the week area and the day columns; isWeekAreaClickEvent uses it
     * to catch taps on the week side.
     */
    private int mWeekAreaWidth;

    /**
     * Constructor
     *
     * @param context     context
     * @param controller  controller
     * @param viewSwitcher viewSwitcher
     * @param isForPrint  isForPrint
     */
    public HeaderNumberView(Context context, CalendarController controller,
        ViewSwitcher viewSwitcher, boolean isForPrint) {
        // The calls below run in dependency order. initObjectVariables sets mResources and
        // mIsLandscape, the radii must be loaded before setSelectedDayInit reads them, setPadInit
        // precedes setViewHeight, which reads the pad heights, and calcRecessText needs the recess
        // size and the freeday text loaded just before it.
        super(context);
        mContext = context;
        mIsForPrint = isForPrint;
        if (context instanceof AllInOneActivity) {
            mActivity = (AllInOneActivity) context;
        }
        setId(R.id.day_header_view);
        setContentDescription(getContext().getResources().
                getString(R.string.accessibility_date_area));
        initObjectVariables(context, controller, viewSwitcher);
        setViewHeightOrCircleRadius();
        setSelectedDayInit(context);
        mTextLineSpace = getResources().getDimensionPixelOffset(R.dimen.day_view_line_space);
        mPadLandWeekSelectRecessMarginNum = mResources.
                getDimension(R.dimen.weekview_pad_land_select_recess_margin_num);
        setColorInit();
        mDayNumAreaHeight = mIsForPrint ? DAY_NUM_AREA_HEIGHT_PX :
                (int) mResources.getDimension(R.dimen.month_view_date_area_height);
        setDayNumMarginTop();
        initResValue();
        if (CalendarApplication.isPadDevice() || mIsForPrint) {
            setPadInit();
        }
        setViewHeight();
        setNumberFontSize();
        initPaint();
        mRect = new Rect();
        setEventCircleRadius();
        mGestureDetector = new GestureDetector(mContext, new CalendarGestureListener());
        setLunarDayAndRecessTextSize();
        mFreedayText = mResources.getString(R.string.freeday);
        mWorkdayText = mResources.getString(R.string.workday);
        TimeUtils.getColorfulDrawable(getContext(), R.drawable.ic_event_dot);
        // Today is fixed in the user's configured time zone so that day comparisons match the
        // calendar shown.
        mToday.set(CustTime.getCurrentMillis());
        mToday.switchTimezone(Utils.getTimeZone(mContext, null));
        initAccessibilityVariables();
        calcRecessText();
        setIsShowLocalNumber();
        // Accessibility bar clicks go to the coordinate-based tap handler, which acts only in day
        // view.
        mTouchHelper = new CustomViewTouchHelper(this) {
            @Override
            public void onBarClicked(float x, float y) {
                doSingleTabUp(x, y);
            }
        };
        ViewCompat.setAccessibilityDelegate(this, mTouchHelper);
    }

    private void setLunarDayAndRecessTextSize() {
        // Print mode uses fixed pixel sizes. Otherwise large font mode picks the larger lunar
        // size, while the recess size uses the regular dimension either way.
        if (mIsForPrint) {
            mLunarDayTextSize = PX_OF_THIRTY;
            mRecessTextSize = RECESS_TEXT_SIZE_PX;
        } else {
            mLunarDayTextSize = UiUtils.isInLargeFontMode(this.getResources()) ?
                    mResources.getDimension(R.dimen.month_view_date_area_lunar_textsize_in_large_mode) :
                    mResources.getDimension(R.dimen.month_view_date_area_lunar_textsize);
            mRecessTextSize = mResources.getDimension(R.dimen.month_view_recess_text_regular_size);
        }
    }

    private void initPaint() {
        // Centre alignment, because every x passed to drawText for the numbers is a column centre.
        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
    }

    private void initResValue() {
        // mTimeAlexWidth depends on mIsLandscape, so this must run after initObjectVariables;
        // computeDateCellWidth refreshes it later.
        mDayNumMarginLunar = mResources.getDimension(R.dimen.monthview_day_number_lunar_margin_top);
        mDayLunarAreaHeight = mIsForPrint ? PX_OF_THIRTY
                : mResources.getDimension(R.dimen.month_view_date_area_lunar_height);
        mDotMarginCircle = mResources.getDimension(R.dimen.monthview_dot_margin_circle);
        mTimeAlexWidth = UiUtils.getTimeAxleWidth(mResources, mIsLandscape,
                mContext, mIsForPrint);
        mViewMarginEndForDay = mIsForPrint ? VIEW_MARGIN_END_FOR_DAY_PX
                : mResources.getDimensionPixelOffset(R.dimen.day_view_margin_end);
        mEventPointMarginInLand = mResources
                .getDimensionPixelOffset(R.dimen.day_view_event_point_margin_land);
        mWeekNumberColor = mResources.getColor(mIsForPrint
                ? R.color.emui_color_gray_10_Light : R.color.emui_color_gray_10);
        mPadWeekStringFontSize = mIsForPrint ? PX_OF_THIRTY
                : mResources.getDimension(R.dimen.week_string_font_size);
        mPadWeekString = mResources.getString(R.string.week_view);
    }

    private void initObjectVariables(Context context, CalendarController controller, ViewSwitcher viewSwitcher) {
        mController = controller;
        mViewSwitcher = viewSwitcher;
        mIsArabicLocale = Utils.isArabicLanguage();
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(mContext);
        mWeekendSet = Utils.getWeekend(mContext);
        // mCust stays null unless creation yields an HwCustDayView; drawHeaderNumber checks it for
        // null before use.
        if (HwCustUtils.createObj(HwCustDayView.class, new Object[]{ context }) instanceof HwCustDayView) {
            mCust = (HwCustDayView) HwCustUtils.createObj(HwCustDayView.class, new Object[]{ context });
        }
        mResources = getResources();
        // Print mode always counts as landscape.
        mIsLandscape = mIsForPrint
                || mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mMinWidth = mResources.getDimensionPixelSize(R.dimen.dayview_min_width);
    }

    /**
     * Moves the selection circle to today and fades in today's background
     */
    public void doSelectCircleAnim() {
        // Moves the circle from the last drawn selection centre (mLastCenterX/Y) to today's centre
        // recorded while drawing, so at least one draw with today visible must come first. X and Y
        // use different interpolators, so the circle travels on a curve.
        ValueAnimator translateXAnima = getTranslateXAnimator();
        ValueAnimator translateYAnima = getTranslateYAnimator();
        // Today's background starts invisible and its number starts in the accent colour; the
        // point alpha resets to the resting dot alpha.
        mAlpha = 0;
        mTodayColor = mColorAccent;
        mPointAlpha = getPointStartAlpha();

        ValueAnimator alphaAnima = AnimUtils
                .getSelectCircleBgAlphaAnimator(animation -> {
                    mAlpha = (int) animation.getAnimatedValue();
                    invalidate();
                });
        ValueAnimator colorAnima = AnimUtils.getTodayColorAnimator(getContext(),
                animation -> {
                    mTodayColor = (int) animation.getAnimatedValue();
                    invalidate();
                });
        ValueAnimator pointAlphaAnim = AnimUtils.getPointAlphaAnimator(getPointStartAlpha(),
                animation -> {
                 mPointAlpha = (int) animation.getAnimatedValue();
                 invalidate();
                });
        // play(...).after(long) starts the alpha, colour and dot animators 200 ms after the set
        // starts, while the circle is already moving.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateXAnima).with(translateYAnima);
        animatorSet.play(alphaAnima).after(COLOR_ALPHA_ANIM_DELAY);
        animatorSet.play(colorAnima).after(COLOR_ALPHA_ANIM_DELAY);
        animatorSet.play(pointAlphaAnim).after(COLOR_ALPHA_ANIM_DELAY);
        animatorSet.start();
    }

    public int getFirstVisibleJulianDay() {
        return mFirstVisibleJulianDay;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the touch helper first so accessibility focus can move over the
        // virtual day items; events it does not handle fall back to View.
        if (mTouchHelper != null && mTouchHelper.dispatchHoverEvent(event)) {
            return true;
        }

        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events also go to the touch helper first so keyboard navigation can move between the
        // virtual day items.
        if (mTouchHelper != null && mTouchHelper.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Keeps the helper's virtual focus in step with the view's own focus.
        mTouchHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    private void setSelectedDayInit(Context context) {
        // The number of the selected day is drawn in white on the accent circle.
        mSelectedDayNumColor = Color.WHITE;
        mSelectedDayColor = Color.WHITE;
        mSelectedDayDrawable = context.getDrawable(R.drawable.ic_date_focus);
        int selectDayPaintColor = Utils.setSystemColor(mContext, android.R.attr.colorAccent);
        // The focus drawable and the outline share the accent colour.
        mSelectedDayDrawable.setTint(selectDayPaintColor);

        // outline of the selected day
        mSelectedDayCirclePaint = new Paint();
        mSelectedDayCirclePaint.setColor(selectDayPaintColor);
        mSelectedDayCirclePaint.setAntiAlias(true);
        mSelectedDayCirclePaint.setStyle(Paint.Style.STROKE);
        mSelectedDayCirclePaint.setStrokeWidth(mResources.getDimension(R.dimen.selected_day_circle_width));
        // The background area depends on the radii that setViewHeightOrCircleRadius loads, which
        // is why the constructor calls that first.
        initSelectBgArea();
    }

    private void initSelectBgArea() {
        // Picks the background diameter: a phone in landscape multi-window and any portrait layout
        // use the month-view radius, and other landscape cases use the landscape day-view radius.
        if (mIsLandscape) {
            if (CalendarApplication.isPhoneDevice(mContext)
                && !mIsForPrint && MultiWindowUtil.isInMultiWindowOrSplit(mContext)) {
                mSelectedDayBackgroundArea = mCircleRadiusLand;
            } else {
                mSelectedDayBackgroundArea = mCircleRadiusPort;
            }
        } else {
            mSelectedDayBackgroundArea = mCircleRadiusLand;
        }
    }

    private void setColorInit() {
        // Theme colours with fallbacks. recycle returns the TypedArray to its pool, so every read
        // must come before it.
        TypedArray a = mContext.getTheme().obtainStyledAttributes(sColorAttrs);
        mLocalCalNumberColor = a.getColor(TEXT_COLOR_PRIMARY_INDEX,
                mResources.getColor(R.color.color_foreground, mContext.getTheme()));
        mWeekdayColor = mIsForPrint ? mResources.getColor(R.color.text_Color_Primary_Light)
                : a.getColor(TEXT_COLOR_PRIMARY_INDEX,
                        mResources.getColor(R.color.color_foreground, mContext.getTheme()));
        a.recycle();

        // Print mode uses fixed light colours throughout so the output does not depend on the
        // theme.
        mWeekendColor = mResources.getColor(mIsForPrint ? R.color.weekend_Color_Light
                : R.color.widget_address_color, mContext.getTheme());
        mColorAccent = Utils.setSystemColor(mContext, android.R.attr.colorAccent);
        mTextColorPrimaryActivated = mIsForPrint
                ? mResources.getColor(R.color.text_Color_Primary_Activated_Light)
                : Utils.setSystemColor(mContext, 33620227);
        mCalendarGridLineInnerHorizontalColor = mResources.getColor(mIsForPrint
                ? R.color.calendar_grid_line_inner_horizontal_color_Light
                : R.color.calendar_grid_line_inner_horizontal_color);
        mFestivalColor = mIsForPrint ? mResources.getColor(R.color.text_Color_Primary_Activated_Light)
                : Utils.setSystemColor(mContext, 33620227);
        mWorkDayColor = mIsForPrint ? mResources.getColor(R.color.emui_Color8_Light)
                : Utils.setSystemColor(mContext, 33620163);
    }

    private void setPadInit() {
        mEventPointMarginInLand = mResources.getDimensionPixelOffset(R.dimen.day_view_event_point_margin_land);
        mPadDayHeaderPortScapeHeight = mResources
                .getDimension(R.dimen.week_view_day_header_portscape_height);
        mPadDayHeaderLandScapeHeight = mResources
                .getDimension(R.dimen.week_view_day_header_landscape_height);
    }

    private void setViewHeightOrCircleRadius() {
        // Phone header heights and background diameters. For example, a radius dimension of 20 px
        // yields a 40 px area, which getSelectDayRadiusLength halves back to 20 px.
        mPhoneDayHeaderLandScapeHeight = mResources.getDimensionPixelOffset(R.dimen.week_view_landscape_selectday_background_area);
        mPhoneDayHeaderPortScapeHeight = mResources.getDimensionPixelOffset(R.dimen.single_line_day_cell_height);
        mCircleRadiusLand = mResources.getDimension(R.dimen.month_view_day_number_background_circle_radius) * DEFAULT_RATIO;
        mCircleRadiusPort = mResources.getDimension(R.dimen.day_view_land_number_background_circle_radius) * DEFAULT_RATIO;
    }

    private void setNumberFontSize() {
        // Large font mode is honoured only outside big mode.
        if (mIsForPrint) {
            mNumberFontSize = NUMBER_FONT_SIZE_PX;
        } else if (UiUtils.isInLargeFontMode(mResources) && !Utils.isBigMode()) {
            mNumberFontSize = mResources.getDimension(R.dimen.month_view_date_area_textsize_in_large_mode);
        } else {
            mNumberFontSize = mResources.getDimension(R.dimen.month_view_date_area_textsize);
        }
    }

    private void setEventCircleRadius() {
        // On a PC screen its own dimension replaces the default dot radius.
        mEventCircleRadius = mResources.getDimension(R.dimen.monthview_event_circle_radius);
        if (CalendarApplication.isInPCScreen(mContext)) {
            mEventCircleRadius = mResources.getDimensionPixelOffset(R.dimen.pc_event_circle_radius);
        }
    }

    public void updateShowLocalNumberStatus() {
        setIsShowLocalNumber();
    }

    private void setIsShowLocalNumber() {
        // These two ids switch the local calendar text off; every other id turns it on.
        String lunarId = HwUtils.getChangedCalendarDisplayId(mContext);
        if ("0000".equals(lunarId) || "-0001".equals(lunarId)) {
            mIsShowLocalNumber = false;
        } else {
            mIsShowLocalNumber = true;
        }
    }

    private void calcRecessText() {
        // Measures the freeday text at the recess size in the medium typeface; the reset
        // afterwards keeps that size and typeface from leaking into later uses of the shared
        // paint.
        mTextBoundPaint.setTextSize(mRecessTextSize);
        Utils.setTypeface(Utils.getMediumTypeface(), mTextBoundPaint);
        mRecessTextHeight = Utils.getPaintTextHeight(mTextBoundPaint, mFreedayText, mTextBoundsRect);
        mTextBoundPaint.reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width is recorded first because the clamp, the threshold and the cell width below all
        // derive from it.
        mViewWidth = w;
        mIsLandscape = mIsForPrint
                || mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIsPadCurrentMutiplelWindow = false;
        if (CalendarApplication.isPadDevice() || mIsForPrint) {
            mPadDayHeaderPortScapeHeight = mResources.getDimension(R.dimen.week_view_day_header_portscape_height);
            mPadDayHeaderLandScapeHeight = mResources.getDimension(R.dimen.week_view_day_header_landscape_height);
        }
        // Landscape views narrower than mMinWidth are laid out as if they were mMinWidth wide; a
        // phone in multi-window keeps its real width unless printing.
        if (mIsLandscape && (!MultiWindowUtil.isInMultiWindowOrSplit(mContext)
                || !CalendarApplication.isPhoneDevice(mContext) || mIsForPrint) && w <= mMinWidth) {
            mViewWidth = mMinWidth;
        }
        // Half the width; for example 1080 px gives a 540 px drag threshold for switching weeks.
        mHorizontalSnapBackThreshold = (int) (mViewWidth * HALF_VALUE);
        // The cell width depends on the new width, and the accessibility state is read again.
        computeDateCellWidth();
        initAccessibilityVariables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw without a canvas.
        if (canvas == null) {
            return;
        }
        super.onDraw(canvas);
        // The content follows the drag: with mViewStartX = 200 everything is drawn 200 px further
        // left.
        canvas.translate(-mViewStartX, 0);
        // Until updateNumbers sets this flag, only the neighbour view is drawn, and only during a
        // drag.
        if (mIsHasCompleteInitData) {
            // The virtual accessibility items are rebuilt by the draw calls below.
            mTouchHelper.clearVirtualViews();
            if((CalendarApplication.isPadDevice() || mIsForPrint) && mIsLandscape && !isDayView()){
                drawPadWeekNumber(canvas);
            }
            drawWeekNumberAndLine(canvas);
            drawHeaderNumber(canvas, mPaint);
        }

        // While dragging, the switcher's other child is drawn one full width beside this one, on
        // the side the content moves away from; a positive offset puts it on the right.
        if (mTouchMode == TOUCH_MODE_HSCROLL) {
            // while scrolling, draw the next view beside this one
            float viewStartX;
            if (mViewStartX > 0) {
                viewStartX = mViewWidth;
            } else {
                viewStartX = -mViewWidth;
            }
            canvas.translate(viewStartX, 0);
            View nextViewObject = mViewSwitcher.getNextView();
            if (nextViewObject instanceof HeaderNumberView) {
                HeaderNumberView headerNumberView = (HeaderNumberView) nextViewObject;
                // Its touch mode is reset so its own onDraw draws only itself and does not reach
                // for a further neighbour.
                headerNumberView.mTouchMode = TOUCH_MODE_INITIAL_STATE;
                headerNumberView.onDraw(canvas);
            } else {
                Log.error(TAG, "onDraw nextViewObject is not HeaderNumberView");
                return;
            }
            // Undoes the neighbour translation so the canvas is back at the drag offset.
            canvas.translate(-viewStartX, 0);
        } else {
            // Cancels the -mViewStartX translation from the top of the method.
            canvas.translate(mViewStartX, 0);
        }
    }

    private ValueAnimator getTranslateXAnimator() {
        // The start is captured when the animator is built; onAnimationStart resets mCenterX to it
        // so the first frame does not use an old centre.
        float startX = mLastCenterX;
        ValueAnimator translateXAnimator = ValueAnimator.ofFloat(
            startX, mTodayCenterX);
        translateXAnimator.setDuration(BACK_TO_TODAY_MOVE_DURATION);
        translateXAnimator.setInterpolator(AnimUtils.getInterpolator2080(getContext()));
        translateXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mCenterX = startX;
                // The X and Y animators set and clear the same flag; both share the 400 ms
                // duration and end together.
                mIsDoingCircleAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsDoingCircleAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        translateXAnimator.addUpdateListener(animation -> {
            mCenterX = (float) animation.getAnimatedValue();
            invalidate();
        });
        return translateXAnimator;
    }

    private ValueAnimator getTranslateYAnimator() {
        // Y partner of getTranslateXAnimator, with a different interpolator so the path curves.
        float startY = mLastCenterY;
        ValueAnimator translateYAnimator = ValueAnimator.ofFloat(startY, mTodayCenterY);
        translateYAnimator.setDuration(BACK_TO_TODAY_MOVE_DURATION);
        translateYAnimator.setInterpolator(AnimUtils.getInterpolator4060(getContext()));
        translateYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCenterY = startY;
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
        translateYAnimator.addUpdateListener(animation -> {
            mCenterY = (float) animation.getAnimatedValue();
            invalidate();
        });
        return translateYAnimator;
    }

    private void drawSelectCircle(Canvas canvas) {
        // Two passes at the animated centre: a filled accent disc at the animated alpha, then a
        // full-opacity hairline ring of the same radius, so the circle outline stays visible while
        // the fill fades in.
        mCircleAnimPaint.reset();
        mCircleAnimPaint.setAntiAlias(true);
        mCircleAnimPaint.setColor(mColorAccent);
        mCircleAnimPaint.setAlpha(mAlpha);
        float selectCircleRaduis = getSelectDayRadiusLength();
        canvas.drawCircle(mCenterX, mCenterY, selectCircleRaduis, mCircleAnimPaint);

        mCircleAnimPaint.reset();
        mCircleAnimPaint.setAntiAlias(true);
        mCircleAnimPaint.setColor(mColorAccent);
        mCircleAnimPaint.setStyle(Paint.Style.STROKE);
        mCircleAnimPaint.setStrokeWidth(GRID_LINE_WIDTH);
        canvas.drawCircle(mCenterX, mCenterY, selectCircleRaduis, mCircleAnimPaint);
    }

    /**
     * Draws today's background circle used by the back-to-today animation
     *
     * @param canvas canvas
     */
    private void drawTodaySelectBg(Canvas canvas) {
        // Today's background disc at the centre of the last constructed rect. Its radius is
        // computed lazily on the first draw and afterwards driven by the back-to-today scale
        // animators.
        mCircleAnimPaint.reset();
        mCircleAnimPaint.setAntiAlias(true);
        mCircleAnimPaint.setColor(mColorAccent);
        mCircleAnimPaint.setAlpha(mAlpha);
        if (mBgAnimCircleRadius == 0.0f) {
            mBgCircleRadius = mBgAnimCircleRadius = getSelectDayRadiusLength();
        }
        canvas.drawCircle(mRect.centerX(), mRect.centerY(), mBgAnimCircleRadius, mCircleAnimPaint);
    }

    private void drawAnimSelectDay(Canvas canvas, float x, float y) {
        // Draws the selection at (x, y) shifted by mCircleSlideX. When today is involved the
        // drawable and the outline crossfade: at alpha 100 the drawable is drawn at 100 and the
        // outline at 155.
        canvas.save();
        canvas.translate(mCircleSlideX, 0);
        float selectDayRadiusLength = getSelectDayRadiusLength();
        if (mIsContainTodayAnim) {
            mSelectedDayDrawable.setAlpha(mCircleAlphaAnim);
            mSelectedDayDrawable.draw(canvas);
            mSelectedDayCirclePaint.setAlpha(255 - mCircleAlphaAnim);
            canvas.drawCircle(x, y, selectDayRadiusLength
                    , mSelectedDayCirclePaint);
        } else {
            mSelectedDayDrawable.setAlpha(0);
            // Full-screen phone landscape uses the radius_b dimension and lifts the circle by the
            // bottom margin, matching drawSelectDayOrToday.
            if (mIsLandscape && CalendarApplication
                    .isPhoneDevice(mContext.getApplicationContext())
                    && !mIsForPrint && !MultiWindowUtil
                    .isInMultiWindowOrSplit(mContext.getApplicationContext())) {
                selectDayRadiusLength = mResources.getDimension(R.dimen.radius_b);
                y = y - mResources
                        .getDimension(R.dimen.week_view_circle_margin_bottom);
            }
            canvas.drawCircle(x, y, selectDayRadiusLength,
                    mSelectedDayCirclePaint);
        }
        canvas.restore();
    }

    private void drawSelectDayOrToday(Canvas canvas, boolean isToday, Rect rect,
                                      float centerX, float centerY) {
        canvas.save();
        // When the selected day is today, only the drawable's alpha and bounds and the background
        // disc are handled; no outline is drawn. The disc is hidden while the circle moves or a
        // back-to-today animation is waiting, so it does not clash with the moving circle.
        if (isToday) {
            if (mIsGotoTodayAnimationRunning) {
                mSelectedDayDrawable.setAlpha(mCircleAlphaAnim);
            } else {
                mSelectedDayDrawable.setAlpha(255);
            }

            if (!mIsDoingCircleAnim && !mIsWaitingTodayAnim) {
                drawTodaySelectBg(canvas);
            }

            mSelectedDayDrawable.setBounds(rect);
            canvas.restore();
            return;
        }
        // Without a ScaleSquare the drawable takes the cell rect. Otherwise its bounds follow the
        // square, which is recomputed for the selected column unless a zoom is running.
        if (mScaleSquare == null) {
            mSelectedDayDrawable.setBounds(rect);
        } else {
            if (!mIsSelectDayDoingAnimation) {
                int pDay = mSelectedDay.getWeekDay();
                // Column from the weekday: weekday 3 with first day 1 gives (3 - 1 + 7 + 1) % 7 =
                // 3; the + 7 keeps the value non-negative before the modulo.
                setRect((pDay - mFirstDayOfWeek + WEEK_DAY_NUMBER + 1) % WEEK_DAY_NUMBER);
                mScaleSquare.updateXYAndSide(false,
                        mRectCenterDotX,
                        mRectCenterDotY,
                        mRectSide);
            }
            mSelectedDayDrawable.setBounds(mScaleSquare.getRect());
        }
        mSelectedDayCirclePaint.setAlpha(255);
        float selectDayRadiusLength = getSelectDayRadiusLength();
        if (mIsLandscape
                && CalendarApplication.isPhoneDevice(mContext)
                && !MultiWindowUtil.isInMultiWindowOrSplit(mContext)) {
            selectDayRadiusLength = mResources
                    .getDimension(R.dimen.radius_b);
            centerY -= mResources
                    .getDimension(R.dimen.week_view_circle_margin_bottom);
        }
        // Records the centre so doSelectCircleAnim can start the moving circle from here.
        mLastCenterX = centerX;
        mLastCenterY = centerY;
        // While the circle moves to today, the static outline is skipped and drawSelectCircle
        // draws it instead.
        if (!mIsDoingCircleAnim) {
            canvas.drawCircle(centerX, centerY, selectDayRadiusLength,
                    mSelectedDayCirclePaint);
        }
        canvas.restore();
    }

    private boolean isDayView() {
        // Day view shows a single day.
        return mNumDays == 1;
    }

    private float getSelectDayRadiusLength() {
        // Half of the background diameter.
        return mSelectedDayBackgroundArea / HALF_NUMBER;
    }

    private void drawHeaderNumber(Canvas canvas, Paint p) {
        p.setColor(mCalendarGridLineInnerHorizontalColor);
        p.setStrokeWidth(GRID_LINE_WIDTH);
        // Rebuilt on each draw by setEventHashMap, so taps always use the latest layout.
        mSelectDayEventPositionHashMap.clear();

        // While a date transition runs, the selection is drawn once here at the previous day's
        // column and shifted by mCircleSlideX; in Arabic the horizontal offset is a 4dp dimension
        // instead of the time column width.
        if (mIsSelectDayAnimRun) {
            float x = mCellWidth *
                (mCircleAnimIndexOfWeek + HALF_VALUE) +
                (mIsArabicLocale ? mResources.getDimension(R.dimen.dimen_4dp) : mTimeAlexWidth);
            float y = getSelectDayRadiusLength() + mSelectedDayCirclePaint.getStrokeWidth();
            drawAnimSelectDay(canvas, x, y);
        }
        if (mActivity != null) {
            // The flags are cloned from the activity, updated per column by isDrawCircle, and
            // stored back after the loop.
            mIsHasEventInDayView = mActivity.getEventInDayView().clone();
        }
        if (mIsDoingCircleAnim) {
            drawSelectCircle(canvas);
        }

        // i runs from 1 to 7 for columns 0 to 6, and j is the 0-based weekday shown in that
        // column. With first day 2, LTR column 0 gives j = (2 + 1 - 2) % 7 = 1, and Arabic column
        // 0 gives j = (6 - 1 + 2) % 7 = 0, the last day of the week.
        for (int i = 1; i <= WEEK_DAY_NUMBER; i++) {
            int j;
            if (mIsArabicLocale) {
                j = (MAX_DAY_INDEX - i + mFirstDayOfWeek) % WEEK_DAY_NUMBER;
            } else {
                j = (mFirstDayOfWeek + i - 2) % WEEK_DAY_NUMBER;
            }
            boolean isWeekend = false;
            // mWeekendSet holds 1-based weekdays, hence j + 1.
            if (mWeekendSet.contains(j + 1)) {
                if (mCust != null && mCust.isShowHolidayColor()) {
                    mCust.setCustWeekendDayColor(j, p);
                } else {
                    p.setColor(mWeekendColor);
                }
                isWeekend = true;
            } else {
                p.setColor(mWeekdayColor);
            }

            // The colour set here is only a starting value; drawDayNumber and setPaintArgs may
            // override it for today or the selected day.
            drawDayNumber(i - 1, canvas, p, isWeekend);
        }
        if (mActivity != null) {
            mActivity.setEventInDayView(mIsHasEventInDayView);
        }
    }

    private void drawWeekNumberAndLine(Canvas canvas) {
        // Drawn only in phone-style portrait week view; day view and landscape skip it, and pad or
        // print landscape use drawPadWeekNumber.
        if (isDayView() || mIsLandscape) {
            return;
        }
        TextPaint weekNumberAndLinePaint = getTextPaint();
        float y;
        y = getSelectDayRadiusLength();
        // The week text is centred in the time column and the separator sits on its inner edge.
        // Arabic mirrors both: with width 1080 and a 120 px column the line is at 960 and the text
        // centre at 1020.
        int lineX = UiUtils.getTimeAxleWidth(mResources, false, mContext, mIsForPrint);
        int startX = lineX / 2;
        if (Utils.isArabicLanguage()) {
            startX = mViewWidth - startX;
            lineX = mViewWidth - lineX;
        }
        mWeekAreaWidth = lineX;
        float weekNumMargin = textSetAndGetPosY(weekNumberAndLinePaint, y);
        String weekNumber =
                Utils.formatNumberWithLocale(Utils.getWeekNumberFromTime(mBaseDate.getTimeInMillis(), mContext));

        // Draw week number centered horizontally in the time column
        canvas.drawText(weekNumber, startX, weekNumMargin, weekNumberAndLinePaint);

        // The week label goes on the baseline of the local calendar row, below the week number.
        float localCalNumMargin = getLocalCalNumberPosY(weekNumberAndLinePaint, y);

        float textWidth = weekNumberAndLinePaint.measureText(mPadWeekString);
        String weekStr = mPadWeekString;
        // A label wider than the time column is cut with an ellipsis at the end so it stays inside
        // the column.
        if (textWidth >= lineX) { // ellipsize a week label wider than the time column
            weekStr = TextUtils.ellipsize(mPadWeekString, weekNumberAndLinePaint, lineX, TextUtils.TruncateAt.END).toString();
        }

        canvas.drawText(weekStr, startX, localCalNumMargin, weekNumberAndLinePaint);
        float weekStrHeight;
        Rect r = new Rect();
        weekNumberAndLinePaint.getTextBounds(mPadWeekString, 0, mPadWeekString.length(), r);
        float weekStrBottom = r.bottom;

        weekNumberAndLinePaint.setTextSize(mNumberFontSize);
        int paddingWidth = mResources.getDimensionPixelOffset(R.dimen.dayview_window_min_width);
        if (!Utils.isBigMode() && mViewWidth > paddingWidth) {
            // The separator runs from the top of a day-number glyph above the week number baseline
            // to the bottom of the label. getJulianDayAndSet here also moves mFocusDay, which each
            // drawDayNumber sets again afterwards.
            String dayNumString = String.valueOf(getJulianDayAndSet(1));
            weekNumberAndLinePaint.getTextBounds(dayNumString, 0, dayNumString.length(), r);
            weekStrHeight = r.top;
            // No separator in large font mode.
            if (!UiUtils.isInLargeFontMode(getResources())) {
                canvas.drawLine(lineX, weekNumMargin + weekStrHeight,
                        lineX, localCalNumMargin + weekStrBottom, weekNumberAndLinePaint);
            }
        }

        // One accessibility item spans the week area and reads out the week.
        if (mIsAccessibilityEnabled) {
            long time = mBaseDate.getTimeInMillis();
            mTouchHelper.addItem(getWeekDescription(time).toString(),
                    0, 0, lineX, mViewHeight);
        }
    }

    /**
     * Paint for the week number text
     */
    private TextPaint getTextPaint() {
        // A fresh paint on each call, so the week text settings never reach the shared day paint.
        TextPaint weekNumberAndLinePaint = new TextPaint();
        weekNumberAndLinePaint.setTextAlign(Paint.Align.CENTER);
        weekNumberAndLinePaint.setAntiAlias(true);
        weekNumberAndLinePaint.setColor(mWeekNumberColor);
        float textSize = mResources.getDimension(R.dimen.textSizeCaption_dp);
        weekNumberAndLinePaint.setTextSize(textSize);
        weekNumberAndLinePaint.setAlpha(WEEK_AND_NUMBER_ALPHA);
        weekNumberAndLinePaint.setTypeface(Utils.getMediumTypeface());
        return weekNumberAndLinePaint;
    }

    /**
     * Center of the day number cell
     */
    private float[] getCoordinate(int dayIndex) {
        // Y: phone landscape centres the row at height / ratio, and elsewhere the circle's top
        // touches the view top (radius plus stroke). X: the column centre; with a 135 px cell and
        // a 120 px time column, index 0 gives (int)(135 + 120) - 67.5 = 187.5. Arabic columns
        // start at the end margin.
        float y;
        float ratio = FACTOR_MODE;
        float exRatio = BIG_RATIO;
        if (mIsPadCurrentMutiplelWindow && mIsLandscape
                && (CalendarApplication.isPadDevice() || mIsForPrint)) {
            ratio = exRatio;
        }
        boolean isPhoneLandscape = CalendarApplication.isPhoneDevice
                (mContext) && !mIsForPrint && mIsLandscape;
        if (isPhoneLandscape) {
            y = mViewHeight / ratio;
        } else {
            float selectCircleRaduis = getSelectDayRadiusLength();
            y = selectCircleRaduis
                    + mSelectedDayCirclePaint.getStrokeWidth();
        }
        float x;
        if (mIsArabicLocale) {
            x = computeDayRightPosition(dayIndex + 1) - mCellWidth / HALF_NUMBER;
        } else {
            x = computeDayLeftPosition(dayIndex + 1) - mCellWidth / HALF_NUMBER;
        }
        return new float[]{
                x, y
        };
    }

    public int getJulianDayAndSet(int dayIndex) {
        // Returns mFirstVisibleJulianDay plus the column offset, mirrored in Arabic so column 2
        // becomes offset 4, and leaves mFocusDay on that day. It starts from mBaseDate so the time
        // zone and time of day carry over.
        int julianDay = mFirstVisibleJulianDay;
        mFocusDay.set(this.mBaseDate);
        if (mIsArabicLocale) {
            dayIndex = MAX_DAY_INDEX - dayIndex;
        }
        julianDay = julianDay + dayIndex;
        mFocusDay.setJulianDay(julianDay);
        mFocusDay.normalize(true);
        return julianDay;
    }

    private int getDayIndex(int index) {
        int dayIndex = 0;
        // Maps a screen column to the day offset used by the per-day arrays; Arabic mirrors it.
        if (mIsArabicLocale) {
            dayIndex = dayIndex + (MAX_DAY_INDEX - index);
        } else {
            dayIndex = dayIndex + index;
        }
        return dayIndex;
    }

    // Builds the background rect of the day number centered at (x, y)
    private Rect constructRect(float x, float y) {
        // The area is read again because the orientation or window mode may have changed. The rect
        // returned is the shared mRect, which the next call overwrites.
        initSelectBgArea();
        float backgroundArea = mSelectedDayBackgroundArea;
        Rect r = mRect;

        r.top = (int) (y - backgroundArea / HALF_NUMBER);
        r.bottom = (int) (r.top + backgroundArea);
        r.left = (int) (x - backgroundArea / HALF_NUMBER);
        r.right = (int) (r.left + backgroundArea);

        // In full-screen phone landscape the rect is lifted by the today circle margin, the same
        // lift the circle gets.
        if (CalendarApplication.isPhoneDevice(mContext)
                && !mIsForPrint && mIsLandscape
                && !MultiWindowUtil.isInMultiWindowOrSplit(mContext)) {
            r.top = (int) (y - backgroundArea / HALF_NUMBER
                    - mResources.getDimension(R.dimen.today_circle_margin_bottom));
            r.bottom = (int) (r.top + backgroundArea);
        }
        return r;
    }

    /**
     * Stores the touch area {top, bottom, left, right} of the day with index i
     */
    private void setEventHashMap(int i, float x) {
        // The touch area has full height and is one cell wide, centred on x; x 187.5 with a 135 px
        // cell covers 120 to 255.
        float[] startEndX = new float[EVENT_ARRAY_SIZE];
        startEndX[EVENT_FIRST_ELEMENT] = 0;
        startEndX[EVENT_SECOND_ELEMENT] = mViewHeight;
        startEndX[EVENT_THIRD_ELEMENT] = x - mCellWidth * HALF_VALUE;
        startEndX[EVENT_FOURTH_ELEMENT] = x + mCellWidth * HALF_VALUE;
        mSelectDayEventPositionHashMap.put(i, startEndX);
    }

    /**
     * Baseline of the day number
     *
     * @param p p
     * @param y y
     */
    private float textSetAndGetPosY(Paint p, float y) {
        float weekNumMargin;
        // With local text shown, the number is centred in the number area below
        // mDayNumMarginCircleTop and y is ignored; without it the number is centred on y.
        if (mIsShowLocalNumber) {
            if (mTextBoundPaint != null) {
                mTextBoundPaint.set(p);
                mTextBoundPaint.setTextSize(mLunarDayTextSize);
            }
            weekNumMargin = Utils.calculateTextBaseline(p,
                    mDayNumMarginCircleTop + mDayNumAreaHeight / HALF_NUMBER);
        } else {
            weekNumMargin = Utils.calculateTextBaseline(p, y);
        }
        return weekNumMargin;
    }

    /**
     * Baseline of the local calendar text under the day number
     *
     * @param p p
     * @param y y
     */
    private float getLocalCalNumberPosY(Paint p, float y) {
        float localCalNumMargin;
        // Centre of the lunar area below the number area: margin, number area, gap and half the
        // lunar area. Without local text the number area is centred on y, so only half of it is
        // added.
        if (mIsShowLocalNumber) {
            localCalNumMargin = mDayNumMarginCircleTop
                    + mDayNumAreaHeight + mDayNumMarginLunar
                    + mDayLunarAreaHeight / HALF_NUMBER;
        } else {
            localCalNumMargin = y + mDayNumAreaHeight / HALF_NUMBER
                    + mDayNumMarginLunar + mDayLunarAreaHeight / HALF_NUMBER;
        }
        return Utils.calculateTextBaseline(p, localCalNumMargin);
    }

    private float getDayNumberCirclePosY(boolean isLocalCalNumberEmptyEven, boolean isSelected, float y) {
        float DayNumberCirclePosY;
        // With local text shown, the dot sits inside the lower edge of the circle, one margin and
        // one dot radius above it.
        if (mIsShowLocalNumber) {
            DayNumberCirclePosY = y +
                    mSelectedDayCirclePaint.getStrokeWidth() +
                    mSelectedDayBackgroundArea / HALF_NUMBER -
                    mDotMarginCircle - mEventCircleRadius;
        } else {
            // With local text hidden, an unselected day that has local text puts its dot below the
            // lunar area; otherwise the dot sits inside the circle's lower edge. Either result is
            // lifted by 2 px.
            if (isLocalCalNumberEmptyEven && !isSelected) {
                DayNumberCirclePosY = y + mDayNumAreaHeight / HALF_NUMBER
                        + mDayNumMarginLunar + mDayLunarAreaHeight + mDotMarginCircle + mEventCircleRadius;
            } else {
                DayNumberCirclePosY = y + mSelectedDayCirclePaint.getStrokeWidth() +
                        mSelectedDayBackgroundArea / HALF_NUMBER - mDotMarginCircle - mEventCircleRadius;
            }
        }
        return DayNumberCirclePosY - X_COORDINATE_OFFSET_FOR_PAD_RECESS;
    }

    private void drawDayNumber(int index, Canvas canvas, Paint p, boolean isWeekend) {
        // Today is refreshed for each column so a redraw across midnight moves the today mark.
        resetToday();
        // This points mFocusDay at the column before isToday is evaluated below.
        int julianDay = getJulianDayAndSet(index);
        int dayNum = Utils.getMonthDayFromJulianDay(julianDay);
        CustTime date = new CustTime();
        date.setJulianDay(julianDay);
        float[] coordinate = getCoordinate(index);

        boolean isSelected = false;
        float x = coordinate[0];
        float y = coordinate[1];
        if (julianDay == mSelectedDay.getJulianDay()) {
            isSelected = true;
        }
        boolean isToday = isTheSameDay(mToday, mFocusDay);
        Rect rect = constructRect(x, y);

        // The static selection is drawn only when no slide transition is running and not for
        // print.
        if (!mIsSelectDayAnimRun && isSelected && !mIsForPrint) {
            drawSelectDayOrToday(canvas, isToday, rect, x, y);
        }
        // Today's centre is recorded here for doSelectCircleAnim, but not during a slide, when the
        // cells are not at rest.
        if(!mIsSelectDayAnimRun && isToday){
            mTodayCenterX = rect.centerX();
            mTodayCenterY = rect.centerY();
        }
        // Registers the column's touch area whether or not it is selected; the tap handlers skip
        // the selected column themselves.
        setEventHashMap(index, x);
        // Pad and print landscape lay the number, text and dot out in one row in drawPadLandScape.
        if ((CalendarApplication.isPadDevice() || mIsForPrint) && mIsLandscape) {
            drawPadLandScape(p, canvas, index, isWeekend, dayNum);
        } else {
            setPaintArgs(p, isToday, isSelected);
            float monthWeekDayMargin;
            // Full-screen landscape baseline: half the height minus a third of the lunar area, so
            // a 120 px view with a 30 px lunar area gives 50 before the baseline correction.
            if (mIsLandscape && (!MultiWindowUtil
                    .isInMultiWindowOrSplit(mContext)
                    || !CalendarApplication.isPhoneDevice(mContext))) {
                monthWeekDayMargin = mViewHeight / HALF_NUMBER - mDayLunarAreaHeight / THREE;
                monthWeekDayMargin = Utils.calculateTextBaseline(p, monthWeekDayMargin,
                        DOUBLE_VALUE);
            } else {
                monthWeekDayMargin = textSetAndGetPosY(p, y);
            }
            String dayNumString = Utils.formatNumberWithLocale(dayNum);
            // The number uses a medium-weight copy so the shared paint keeps its settings for the
            // local text and the dot.
            Paint paint = new Paint(p);
            paint.setTypeface(Utils.getMediumTypeface());
            if (mIsAccessibilityEnabled) {
                // One accessibility item per day, labelled by getDescription.
                mTouchHelper.addItem(getDescription(date, index),
                        (int) (computeDayRightPosition(index) + mCellWidth / HALF_NUMBER), 0,
                        (int) (computeDayRightPosition(index) + mCellWidth + mCellWidth / HALF_NUMBER), mViewHeight);
            }
            canvas.drawText(dayNumString, x, monthWeekDayMargin, paint);
            drawLocalCalNumberText(index, canvas, p);
            drawEventPoint(canvas, p, paint, index);
            // In landscape the year title is drawn in the time column as well.
            if (mIsLandscape) {
                drawYearMonthTitle(canvas, p, y);
            }
        }
    }

    /**
     * Draws the event point of a day
     *
     * @param index : day column
     */
    private void drawEventPoint(Canvas canvas, Paint p, Paint paint, int index) {
        // No event dots in print mode.
        if (mIsForPrint) {
            Log.warning(TAG, "drawEventPoint isForPrint return");
            return;
        }
        int julianDay = getJulianDayAndSet(index);
        int dayNum = Utils.getMonthDayFromJulianDay(julianDay);

        float[] coordinate = getCoordinate(index);
        float x = coordinate[0];
        float y = coordinate[1];
        boolean isOnSelect = false;
        if (julianDay == mSelectedDay.getJulianDay()) {
            isOnSelect = true;
        }
        boolean isToday = isTheSameDay(mToday, mFocusDay);

        float textWidth = paint.measureText(Utils.formatNumberWithLocale(dayNum));

        // The dot's Y depends on whether this day has local text. isToday is read before
        // isDrawCircle, which moves mFocusDay.
        int locCalDayNumIndex = getDayIndex(index);
        float circlePosY = getDayNumberCirclePosY(mLocalCalNumbers != null
                        && locCalDayNumIndex < mLocalCalNumbers.length
                        && !TextUtils.isEmpty(mLocalCalNumbers[locCalDayNumIndex]),
                isOnSelect, y);
        float pointX = x;
        // In full-screen landscape the dot goes on the number row, to the left of the number text;
        // for the selected day it clears the radius_b circle plus two dot radii.
        if (mIsLandscape && (!MultiWindowUtil.isInMultiWindowOrSplit(mContext)
                || !CalendarApplication.isPhoneDevice(mContext))) {
            circlePosY = mViewHeight / HALF_NUMBER - mDayLunarAreaHeight / THREE;

            pointX = x - (mEventCircleRadius + textWidth) / HALF_NUMBER
                    - mEventPointMarginInLand;
            if (isOnSelect) {
                pointX = x - mResources.getDimension(R.dimen.radius_b)
                        - mEventCircleRadius - mEventCircleRadius;
            }
        }
        // isDrawCircle also writes the event flag for this day back into mIsHasEventInDayView.
        if (!isDrawCircle(locCalDayNumIndex)) {
            return;
        }
        if (isToday) {
            drawTodayCircle(p, canvas, pointX, circlePosY, isOnSelect);
        } else {
            drawNotTodayCircle(p, canvas, pointX, circlePosY);
        }
    }

    private void drawLocalCalNumberText(int index, Canvas canvas, Paint p) {
        if (mContext == null) {
            return;
        }
        // The local text always uses the regular typeface, the lunar size and centre alignment,
        // whatever the number left on the shared paint.
        Utils.setTypeface(Utils.getRegularTypeface(), p);
        p.setTextSize(mLunarDayTextSize);
        p.setTextAlign(Paint.Align.CENTER);
        int dayIndex = getDayIndex(index);
        boolean isRecessHasIndex = (dayIndex >= 0
                && dayIndex < mIsFreedays.length
                && dayIndex < mIsWorkdays.length);

        boolean isRecessDay = mIsShowRecessInfo && isRecessHasIndex
                && (mIsFreedays[dayIndex] || mIsWorkdays[dayIndex]);
        // Landscape outside phone multi-window, and print, use the row layouts; otherwise the
        // portrait layout is used.
        if (mIsLandscape && (!MultiWindowUtil.isInMultiWindowOrSplit(mContext)
                || !CalendarApplication.isPhoneDevice(mContext) || mIsForPrint)) {
            if (isRecessDay) {
                drawLandHasRecessLocal(canvas, p, index);
            } else {
                drawLandNotRecessLocal(canvas, p, index);
            }
        } else {
            drawPorRecessAndLocalText(canvas, p, index);
        }
    }

    /**
     * Draws the local calendar text and the freeday/workday mark in portrait
     */
    private void drawPorRecessAndLocalText(Canvas canvas, Paint p, int index) {
        // Portrait layout: the local text under the number, and the freeday/workday mark near the
        // top right of the circle.
        int julianDay = getJulianDayAndSet(index);
        int dayNum = Utils.getMonthDayFromJulianDay(julianDay);

        float[] coordinate = getCoordinate(index);
        float x = coordinate[0];
        float y = coordinate[1];
        boolean isSelected = julianDay == mSelectedDay.getJulianDay();
        boolean isToday = isTheSameDay(mToday, mFocusDay);
        String dateString = Utils.formatNumberWithLocale(dayNum);

        int dayIndex = getDayIndex(index);

        float localNumMarginTop = getLocalCalNumberPosY(p, y);
        // The local text is hidden for the selected day only when local numbers are switched off.
        if (mIsShowLocalNumber || !isSelected) {
            setDrawColor(p, isSelected, isToday, dayIndex);
            drawLocalCalNumber(p, canvas, dayIndex, x, localNumMarginTop);
        }

        boolean isRecessDay = (dayIndex >= 0) && (dayIndex < mIsFreedays.length)
                && (dayIndex < mIsWorkdays.length)
                && mIsShowRecessInfo && (mIsFreedays[dayIndex] || mIsWorkdays[dayIndex]);
        if (isRecessDay) {
            int dayNumLength = 0;
            // A single-digit day such as "5" uses its own right margin, so the mark sits closer to
            // the narrower number than for "15".
            if (dateString.length() <= 1) {
                dayNumLength = 1;
            }
            float recessMarginTop;
            float localNumberDaySpace = mIsShowLocalNumber
                    ? mResources.getDimension(R.dimen.monthview_day_recess_margin_circle_top)
                    + mRecessTextSize / HALF_NUMBER
                    : mResources.getDimension(R.dimen.monthview_recess_margin_top_no_local)
                    + mRecessTextSize / HALF_NUMBER;

            // The mark's baseline sits below the top margin; phone multi-window adds an extra
            // margin.
            recessMarginTop = Utils.calculateTextBaseline(p, isPhoneMultiWindowOrSplit()
                    ? localNumberDaySpace + mResources.getDimension(R.dimen.month_view_event_title_margin_top_or_bottom)
                    : localNumberDaySpace,
                    DOUBLE_VALUE);
            if (dayNumLength != 0) {
                x += getSelectDayRadiusLength()
                        - mResources.getDimension(
                                R.dimen.monthview_day_recess_margin_circle_right_single);
            } else {
                x += getSelectDayRadiusLength()
                        - mResources.getDimension(R.dimen.monthview_day_recess_margin_circle_right);
            }
            if (isPhoneMultiWindowOrSplit()) {
                x -= mResources.getDimension(R.dimen.monthview_day_recess_margin_circle_right);
            }
            // Centre alignment is kept, so x moves back by half the recess text size.
            x -= mRecessTextSize / HALF_NUMBER;
            canvas.drawText(getRecessStrAndSetPaint(p, dayIndex, isSelected, isToday), x,
                    recessMarginTop, p);
        }
    }

    private boolean isPhoneMultiWindowOrSplit() {
        if(mContext == null){
            return false;
        }
        // True only for a phone in landscape multi-window or split screen, outside print.
        return mIsLandscape && MultiWindowUtil.isInMultiWindowOrSplit(mContext)
                && CalendarApplication.isPhoneDevice(mContext) && !mIsForPrint;
    }

    private void drawLandHasRecessLocal(Canvas canvas, Paint p, int index) {
        int julianDay = getJulianDayAndSet(index);
        float[] coordinate = getCoordinate(index);
        float x = coordinate[0];
        float y = coordinate[1];
        boolean isSelected = julianDay == mSelectedDay.getJulianDay();
        boolean isToday = isTheSameDay(mToday, mFocusDay);
        int dayIndex = getDayIndex(index);
        // The local text goes below the middle line and the recess mark above it, each offset by
        // half of (text height + line space); with 20 px and 4 px that is 12 px, and both are
        // lifted by a third of the lunar area.
        if (mIsShowLocalNumber) {
            setDrawColor(p, isSelected, isToday, dayIndex);
            // local calendar text goes below the middle line
            float localY = (mRecessTextHeight + mTextLineSpace) / HALF_NUMBER + y
                    - mDayLunarAreaHeight / THREE;
            localY = Utils.calculateTextBaseline(p, localY, DOUBLE_VALUE);
            drawLocalCalNumber(p, canvas, dayIndex, getRecessLocalCoordinateX(x, isSelected), localY);
        }

        boolean isRecessDay = (dayIndex >= 0) && (dayIndex < mIsFreedays.length)
                && (dayIndex < mIsWorkdays.length)
                && mIsShowRecessInfo && (mIsFreedays[dayIndex] || mIsWorkdays[dayIndex]);
        if (!isRecessDay) {
            return;
        }
        // freeday/workday text goes above the middle line
        float recessY = y - (mRecessTextHeight + mTextLineSpace) / HALF_NUMBER
                - mDayLunarAreaHeight / THREE;
        recessY = Utils.calculateTextBaseline(p, recessY, DOUBLE_VALUE);
        canvas.drawText(getRecessStrAndSetPaint(p, dayIndex, isSelected, isToday),
                getRecessLocalCoordinateX(x, isSelected), recessY, p);
    }

    private void drawLandNotRecessLocal(Canvas canvas, Paint p, int index) {
        // Landscape day without a recess mark: only the local text, placed on the same row as the
        // number.
        int julianDay = getJulianDayAndSet(index);
        float[] coordinate = getCoordinate(index);
        float x = coordinate[0];

        boolean isSelected = julianDay == mSelectedDay.getJulianDay();
        boolean isToday = isTheSameDay(mToday, mFocusDay);

        int dayIndex = getDayIndex(index);
        if(mIsShowLocalNumber){
            setDrawColor(p, isSelected, isToday, dayIndex);
            float y = mViewHeight / HALF_NUMBER - mDayLunarAreaHeight / THREE;
            y = Utils.calculateTextBaseline(p, y, DOUBLE_VALUE);
            x = getRecessLocalCoordinateX(x, isSelected);
            drawLocalCalNumber(p, canvas, dayIndex, x, y);
        }
    }

    private float getRecessLocalCoordinateX(float x, boolean isSelected) {
        // X just right of the number: an unselected day adds radius_b, and a selected day adds
        // radius_b plus the dot radius, or plus 1 px in big mode.
        float multiple;
        if (isSelected && !mIsForPrint) {
            if(Utils.isBigMode()){
                x = x + mResources.getDimension(R.dimen.radius_b);
                multiple = ONE_DAY_NUMBER;
            } else {
                x = x + mResources.getDimension(R.dimen.radius_b);
                multiple = mEventCircleRadius;
            }
        } else {
            multiple = mResources.getDimension(R.dimen.radius_b);
        }
        return x + multiple;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the orientation-dependent values, pushes the new height into the layout
        // params and resets the today radii, since the background area may have changed.
        super.onConfigurationChanged(newConfig);
        mIsLandscape = mIsForPrint
                || mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setDayNumMarginTop();
        setViewHeight();
        initSelectBgArea();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (null == params) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight);
        } else {
            params.height = mViewHeight;
        }
        setLayoutParams(params);
        updateCircleRadius();
    }

    private void updateCircleRadius() {
        // Both the base and the current radius go back to half the background area.
        mBgCircleRadius = mBgAnimCircleRadius = getSelectDayRadiusLength();
    }

    private void setDayNumMarginTop() {
        // Phone multi-window uses the recess margin as the top of the number area.
        if (mResources == null) {
            return;
        }
        if (isPhoneMultiWindowOrSplit()) {
            mDayNumMarginCircleTop = mResources.
                    getDimension(R.dimen.monthview_day_recess_margin_circle_top);
        } else {
            mDayNumMarginCircleTop = mResources.
                    getDimension(R.dimen.monthview_day_number_margin_circle_top);
        }
    }

    /** Draws the year title in the time column in landscape */
    private void drawYearMonthTitle(Canvas canvas, Paint p, float y) {
        // Year of the selected day in the time column: x is the column width minus the year text
        // width, with centre alignment; Arabic places it in the time column on the right.
        if (mSelectedDay == null || mResources == null || mContext == null) {
            return;
        }
        CustTime today = new CustTime(mSelectedDay);
        int width = UiUtils.getTimeAxleWidth(mResources, true, mContext, mIsForPrint);
        p.setColor(Utils.setSystemColor(mContext, android.R.attr.textColorSecondary));
        p.setTextSize(mResources.getDimensionPixelSize(R.dimen.textSizeCaption_dp));
        p.setTextAlign(Paint.Align.CENTER);
        String yearStr = Utils.formatNumberWithLocale(today.getYear());
        float textX = width - p.measureText(yearStr);
        if (mIsArabicLocale) {
            textX = mViewWidth - width / HALF_NUMBER + p.measureText(yearStr) / HALF_NUMBER;
        }
        canvas.drawText(mResources.getString(R.string.year_view_title, yearStr), textX, y, p);
    }

    /**
     * @param index        day column
     * @param isWeekend    isWeekend
     * @param dateLongString day of month
     * @param p         p
     * @param canvas    canvas
     */
    private void drawPadLandScape(Paint p, Canvas canvas, int index,
                                  boolean isWeekend, int dateLongString) {
        // The number is centred vertically on y: (descent + ascent) / 2 is negative, so ascent -40
        // and descent 10 give -15 and a baseline of y + 15.
        if (p == null || canvas == null) {
            return;
        }
        float[] coordinate = getCoordinate(index);
        float x = coordinate[0];
        float y = coordinate[1];
        int julianDay = getJulianDayAndSet(index);

        boolean isSelected = false;
        if (julianDay == mSelectedDay.getJulianDay()) {
            isSelected = true;
        }

        boolean isToday = isTheSameDay(mToday, mFocusDay);
        setPaintArgs(p, isToday, isSelected);

        String dateString = Utils.formatNumberWithLocale(dateLongString);

        float textWidth = p.measureText(dateString);

        Paint newPaint = new Paint(p);
        newPaint.setTypeface(Utils.getMediumTypeface());

        Paint.FontMetrics fontMetrics = newPaint.getFontMetrics();
        float distance = (fontMetrics.descent + fontMetrics.ascent) / HALF_NUMBER;
        canvas.drawText(dateString, x, y - distance, newPaint);

        // Start x of the text to the right of the number.
        float dayFocusCenterX = drawPadLandScapeGetFocusX(isSelected, x, textWidth);
        if (isWeekend) {
            p.setColor(mWeekendColor);
        } else {
            p.setColor(mLocalCalNumberColor);
        }

        p.setTextSize(mLunarDayTextSize);
        p.setTextAlign(Paint.Align.LEFT);
        // Pad multi-window centres the text under the number instead.
        if (mIsPadCurrentMutiplelWindow) {
            p.setTextAlign(Paint.Align.CENTER);
            dayFocusCenterX = x;
        }

        float posY = getPadLandScapePosY(p, isToday, isSelected, y);

        drawPadLandScapeText(p, canvas, index, mIsPadCurrentMutiplelWindow ? x
                : dayFocusCenterX, posY);

        // The dot goes left of the number: left of the background circle for the selected day,
        // left of the text otherwise, plus the landscape margin.
        float Px;
        if (isSelected) {
            Px = x - mSelectedDayBackgroundArea / HALF_NUMBER - mEventCircleRadius;
            Px = Px - mEventPointMarginInLand;
        } else {
            Px = x - textWidth / HALF_NUMBER - mEventCircleRadius;
            Px = Px - mEventPointMarginInLand;
        }
        drawPadLandscapeCircle(p, canvas, getDayIndex(index), Px, y);
    }

    private float drawPadLandScapeGetFocusX(boolean isSelected,
                                            float x, float textWidth) {
        float num;
        if (isSelected && !mIsForPrint) {
            if (mContext != null && MultiWindowUtil.isInSplitWindow(mContext)) {
                x =  x + (int) (mSelectedDayBackgroundArea / HALF_NUMBER);
                num = mPadLandWeekSelectRecessMarginNum;
            } else {
                x =  x + (int) (mSelectedDayBackgroundArea / HALF_NUMBER);
                num = mTextLineSpace;
            }
        } else {
            if (mContext != null && MultiWindowUtil.isInSplitWindow(mContext)) {
                x =  x + (int) (textWidth / HALF_NUMBER);
                num = mPadLandWeekSelectRecessMarginNum;
            } else {
                x =  x + (int) (textWidth / HALF_NUMBER);
                num = mTextLineSpace;
            }
        }
        return x + num;
    }

    /**
     * Draws the week number and the separator line in the time column on pad landscape
     *
     * @param canvas canvas
     */
    private void drawPadWeekNumber(Canvas canvas) {
        // Pad and print landscape week number in the time column, with the separator line.
        if (mContext == null || mBaseDate == null || mResources == null) {
            return;
        }
        if (TextUtils.isEmpty(mPadWeekString)) {
            mPadWeekString = mResources.getString(R.string.week_view);
        }
        TextPaint weekNumberAndLinePaint = new TextPaint();
        weekNumberAndLinePaint.setAntiAlias(true);
        weekNumberAndLinePaint.setTextAlign(mIsArabicLocale ? Paint.Align.RIGHT : Paint.Align.LEFT);
        weekNumberAndLinePaint.setTextSize(mPadWeekStringFontSize);
        weekNumberAndLinePaint.setColor(mWeekNumberColor);
        weekNumberAndLinePaint.setAlpha(WEEK_AND_NUMBER_ALPHA);
        weekNumberAndLinePaint.setTypeface(Utils.getMediumTypeface());

        String weekNum = Utils.formatNumberWithLocale(Utils.getWeekNumberFromTime(mBaseDate.normalize(true), mContext));

        float weekNumWidth = weekNumberAndLinePaint.measureText(weekNum);
        // The number is centred in the time column; Arabic measures from the right edge.
        float weekNumberWidth = (mTimeAlexWidth - weekNumWidth) / HALF_NUMBER;
        int x = (int) weekNumberWidth;
        if (mIsArabicLocale) {
            x = (int) (mViewWidth - weekNumberWidth);
        }

        // In the Chinese region the number shifts left by half the label width so number and label
        // together stay centred; the label then follows the number, or precedes it in Arabic.
        if (Utils.isChineseRegion(mContext)) {
            x = (int) (x - weekNumberAndLinePaint.measureText(mPadWeekString) / HALF_NUMBER);
        }
        // The week text shares its vertical centre with the day circles.
        float y = mSelectedDayBackgroundArea / HALF_NUMBER;
        y = Utils.calculateTextBaseline(weekNumberAndLinePaint, y, DOUBLE_VALUE);
        canvas.drawText(weekNum, x, y, weekNumberAndLinePaint);

        if (Utils.isChineseRegion(mContext)) {
            x = mIsArabicLocale ? (int) (x - weekNumWidth) : (int) (x + weekNumWidth);
            canvas.drawText(mPadWeekString, x, y, weekNumberAndLinePaint);
        }

        drawPadLandLine(canvas, weekNumberAndLinePaint);
    }

    private void drawPadLandLine(Canvas canvas, Paint p) {
        // The line sits on the inner edge of the time column. Its length is the height of the
        // glyph "1" at number size, centred on y, so bounds from -40 to 0 give a line from y - 20
        // to y + 20.
        float lineX = mTimeAlexWidth;
        if (Utils.isArabicLanguage()) {
            lineX = mViewWidth - mTimeAlexWidth;
        }
        mWeekAreaWidth = (int) lineX;
        float y = mSelectedDayBackgroundArea / HALF_NUMBER;
        p.setTextSize(mNumberFontSize);
        Rect r = new Rect();
        String dayNumString = Utils.formatNumberWithLocale(1);
        p.getTextBounds(dayNumString, 0, dayNumString.length(), r);
        float num = r.bottom - r.top;
        if (!UiUtils.isInLargeFontMode(getResources())) {
            canvas.drawLine(lineX, y - num / HALF_NUMBER, lineX,
                    y + num / HALF_NUMBER, p);
        }

        if (mIsAccessibilityEnabled) {
            long time = mBaseDate.getTimeInMillis();
            mTouchHelper.addItem(getWeekDescription(time).toString(),
                    0, 0, (int) lineX, mViewHeight);
        }
    }

    private float getPadLandScapePosY(Paint p, boolean isToday, boolean isSelected, float y) {
        // Pad multi-window uses a fixed fraction of the height; other layouts centre the text on
        // y.
        if (mIsPadCurrentMutiplelWindow) {
            float factor =
                    (!isToday && !isSelected) ? REDENCE_OTHER_DAY : REDENCE_TODAY_SELECTDAY;
            y = Utils.calculateTextBaseline(p,
                    mViewHeight * factor, DOUBLE_VALUE);
        } else {
            y = Utils.calculateTextBaseline(p, y, DOUBLE_VALUE);
        }
        return y;
    }

    private void drawPadLandScapeText(Paint p, Canvas canvas, int index, float x, float y) {
        if (p == null || canvas == null) {
            return;
        }
        // The column is converted to a day offset before reading the per-day arrays.
        int dayIndex = getDayIndex(index);
        float multiple;
        if (mIsPadCurrentMutiplelWindow) {
            p.setTextAlign(Paint.Align.CENTER);
        }

        boolean isRecessAvailable = dayIndex >= 0
                && dayIndex < mIsFreedays.length
                && dayIndex < mIsWorkdays.length;
        if (!isRecessAvailable) {
            return;
        }

        // Text that would overflow the column moves left by the dot radius plus 2 px.
        if (!isWidthAvailableForDraw(p, dayIndex, x)) {
            multiple = mEventCircleRadius + X_COORDINATE_OFFSET_FOR_PAD_RECESS;
            x = x - multiple;
        }

        // With a recess mark, the local text goes below the row and the mark above it.
        if (mIsShowRecessInfo && (mIsFreedays[dayIndex] || mIsWorkdays[dayIndex])) {
            drawPadLandscapeLocalCalNumber(p, canvas, dayIndex, x, y);

            String calString = "";
            if (mIsFreedays[dayIndex]) {
                p.setColor(mFestivalColor);
                calString = mFreedayText;
            } else if (mIsWorkdays[dayIndex]) {
                p.setColor(mWorkDayColor);
                calString = mWorkdayText;
            } else {
                Log.error(TAG, "drawPadLandScapeText: No such case!");
            }
            p.setTextSize(mRecessTextSize);
            // The mark's baseline is above the number row centre by half of (text height + line
            // space).
            float posY = getCoordinate(index)[1] - (mRecessTextHeight + mTextLineSpace) / HALF_NUMBER;
            posY = Utils.calculateTextBaseline(p, posY, DOUBLE_VALUE);
            canvas.drawText(calString, x, posY, p);
        } else { // no freeday/workday: draw only the local calendar text
            // Without a recess mark only non-empty local text is drawn.
            if (mLocalCalNumbers != null && dayIndex < mLocalCalNumbers.length
                    && !TextUtils.isEmpty(mLocalCalNumbers[dayIndex])) {
                setHolidaysColor(p, dayIndex);
                drawLocalCalNumber(p, canvas, dayIndex, x, y);
            }
        }
    }

    /**
     * setHolidaysColor
     *
     * @param p        p
     * @param dayIndex dayIndex
     */
    private void setHolidaysColor(Paint p, int dayIndex) {
        // Holidays, and today outside print, get the activated colour; every other day gets the
        // weekend colour, which callers may override afterwards.
        if (mToday == null || mFocusDay == null) {
            return;
        }
        if (mIsHoliday[dayIndex] || (!mIsForPrint && isTheSameDay(mToday, mFocusDay))) {
            p.setColor(mTextColorPrimaryActivated);
        } else {
            p.setColor(mWeekendColor);
        }
    }

    /**
     * Sets the paint for the day number
     * @param p p
     * @param isToday isToday
     * @param isSelected isSelected
     */
    private void setPaintArgs(Paint p, boolean isToday, boolean isSelected) {
        if (p == null) {
            return;
        }
        // Centre alignment is restored here because earlier steps may have left the shared paint
        // left-aligned.
        p.setTextAlign(Paint.Align.CENTER);
        // During a transition involving today, a back-to-today animation or a pending wait,
        // today's colour comes from the animator and the typeface is left unchanged.
        if ((mIsSelectDayAnimRun && mIsContainTodayAnim) || mIsGotoTodayAnimationRunning
                || mIsWaitingTodayAnim) {
            if (isToday && !mIsForPrint) {
                p.setColor(mTodayFontColorAnim);
            }
        } else {
            // Today is medium weight, white when selected and the activated colour otherwise,
            // unless the circle is moving to today.
            if (isToday && !mIsForPrint) {
                Utils.setTypeface(Utils.getMediumTypeface(), p);
                p.setColor(
                        isSelected
                    ? mSelectedDayColor
                    : mTextColorPrimaryActivated);
                if (mIsDoingCircleAnim) {
                    p.setColor(mTodayColor);
                }
            } else {
                Utils.setTypeface(Utils.getRegularTypeface(), p);
            }
        }
        // The number size is always set last, whichever branch ran.
        p.setTextSize(mNumberFontSize);
    }

    /**
     * Returns the freeday/workday text of a day and sets the paint for it
     * @param isToday whether the day is today
     * @param dayIndex position in the week
     */
    private String getRecessStrAndSetPaint(Paint p, int dayIndex, boolean isSelected,
        boolean isToday) {
        // Returns an empty string for a null paint or a negative index, after applying the recess
        // size.
        if (p == null) {
            return "";
        }

        p.setTextSize(mRecessTextSize);

        // Phone landscape draws the mark left-aligned from the x given.
        if (mIsLandscape && CalendarApplication.isPhoneDevice(mContext)
                && !mIsForPrint) {
            p.setTextAlign(Paint.Align.LEFT);
        }

        if (dayIndex < 0) {
            return "";
        }

        String calString = "";
        // White is used only when the day is both selected and today, in portrait or in phone
        // multi-window, where the mark overlaps the filled circle.
        boolean isOnSelect = isSelected && isToday
                && (!mIsLandscape || (CalendarApplication.isPhoneDevice(mContext)
                && !mIsForPrint
                && MultiWindowUtil.isInMultiWindowOrSplit(mContext)));

        // Freeday is checked before workday, so a day flagged as both shows the freeday text.
        if (dayIndex < mIsFreedays.length && mIsFreedays[dayIndex]) {
            p.setColor(isOnSelect ? mSelectedDayColor : mTextColorPrimaryActivated);
            calString = mFreedayText;
        } else if (dayIndex < mIsWorkdays.length && mIsWorkdays[dayIndex]) {
            p.setColor(isOnSelect ? mSelectedDayColor : mWorkDayColor);
            calString = mWorkdayText;
        } else {
            Log.error(TAG, "getRecessStrAndSetPaint: No such case!");
        }

        return calString;
    }

    private void drawPadLandscapeLocalCalNumber(Paint p, Canvas canvas, int dayIndex, float x, float y) {
        // Pad landscape local text, drawn half of (text height + line space) below the row.
        boolean isLocalCalNumberAvailable = mLocalCalNumbers != null && dayIndex >= 0
                && dayIndex < mLocalCalNumbers.length;
        if (!isLocalCalNumberAvailable) {
            return;
        }
        if (TextUtils.isEmpty(mLocalCalNumbers[dayIndex]) || p == null || canvas == null) {
            return;
        }
        setHolidaysColor(p, dayIndex);
        float posY = y + (mRecessTextHeight + mTextLineSpace) / HALF_NUMBER;
        posY = Utils.calculateTextBaseline(p, posY, DOUBLE_VALUE);
        drawLocalCalNumber(p, canvas, dayIndex, x, posY);
    }

    private void setDrawColor(Paint p, boolean isSelected, boolean isToday, int dayIndex) {
        if (p == null) {
            return;
        }

        // Holiday colour first; today's rules may override it below.
        setHolidaysColor(p, dayIndex);
        // Full-screen phone landscape keeps the holiday colour, left-aligns, and skips today's
        // rules.
        if((mIsLandscape && CalendarApplication.isPhoneDevice(mContext) && !mIsForPrint)
                        && !MultiWindowUtil.isInMultiWindowOrSplit(mContext)){
            p.setTextAlign(Paint.Align.LEFT);
            return;
        }

        if (!isToday) {
            return;
        }

        // Animated colour wins while today takes part in a transition or the back-to-today
        // animation.
        if((mIsSelectDayAnimRun && mIsContainTodayAnim) || mIsGotoTodayAnimationRunning){
            p.setColor(mTodayFontColorAnim);
            return;
        }

        // Priority: activated colour, then white when selected outside print, then the
        // moving-circle colour.
        p.setColor(mTextColorPrimaryActivated);
        if(isSelected && !mIsForPrint){
            p.setColor(mSelectedDayColor);
        }
        if(mIsDoingCircleAnim){
            p.setColor(mTodayColor);
        }
    }

    private void drawLocalCalNumber(Paint p, Canvas canvas, int dayIndex, float x, float y) {
        // Out-of-range or empty entries draw nothing.
        boolean isShowLocalCalendar = mLocalCalNumbers != null && dayIndex >= 0
                && dayIndex < mLocalCalNumbers.length;
        if (!isShowLocalCalendar) {
            return ;
        }
        if (TextUtils.isEmpty(mLocalCalNumbers[dayIndex]) || p == null || canvas == null) {
            return;
        }
        String Text = mLocalCalNumbers[dayIndex];
        float singleColumnItem = mCellWidth;
        // Space left in the column to the right of x; with a 135 px cell starting at 120 and x at
        // 230 that is 25 px.
        float textSpace = x - (mIsArabicLocale ? computeDayRightPosition(dayIndex) : computeDayLeftPosition(dayIndex));
        float leftSpace = singleColumnItem - textSpace;
        float fontWidth = p.measureText(Text);
        if (fontWidth > leftSpace && mIsLandscape) {
            // Pad or print: text longer than three characters is cut to the width of its first
            // three plus an ellipsis.
            if ((CalendarApplication.isPadDevice() || mIsForPrint) && Text.length() > 3) {
                // keep the first three characters and ellipsize the rest
                TextPaint textPaint = new TextPaint();
                Rect rect = new Rect();
                int width;
                textPaint.getTextBounds(Text, 0, 3, rect);
                width = rect.width();
                Text = TextUtils.ellipsize(Text, textPaint, width, TextUtils.TruncateAt.END).toString();
            } else if (CalendarApplication.isPhoneDevice(mContext) && !mIsForPrint && dayIndex == WEEK_DAY_NUMBER - 1 && Text.length() > 2) {
                Text = Text.substring(0, 1) + "...";
            } else {
                Text = HwUtils.getDayNumberFestivalString(mLocalCalNumbers[dayIndex], p.getTextSize());
                Log.info(TAG, "drawLocalCalNumber: other Scenarios ");
            }
        }
        // Portrait always draws the HwUtils string for the current size; only landscape uses the
        // truncated text.
        String number = mIsLandscape ? Text : HwUtils
            .getDayNumberFestivalString(mLocalCalNumbers[dayIndex], p.getTextSize());
        canvas.drawText(number, x, y, p);
    }

    private boolean isWidthAvailableForDraw(Paint p, int dayIndex, float x) {
        // True when the text fits in the rest of the column, when not in landscape, or without
        // resources.
        String Text = HwUtils.getDayNumberFestivalString(
                mLocalCalNumbers[dayIndex], p.getTextSize());
        float widthLimitation = mCellWidth - (x - (mIsArabicLocale
                ? computeDayRightPosition(dayIndex) : computeDayLeftPosition(dayIndex)));
        return mResources == null
                || !(p.measureText(Text) > widthLimitation && mIsLandscape);
    }

    private boolean isDrawCircle(int dayIndex) {
        // No dots in print mode.
        if (mIsForPrint) {
            Log.warning(TAG, "isDrawCircle forPrint return");
            return false;
        }
        boolean isHasEventInDayView = dayIndex >= 0
                && dayIndex < mIsHasEventInDayView.length;
        // The activity's flag counts unless mIsRefreshed is set.
        boolean isDayEventAvailable = !mIsRefreshed && isHasEventInDayView
                && mIsHasEventInDayView[dayIndex];

        boolean isEvent = false;
        // A non-empty event list for the day forces a dot.
        if (!mEventDayList.isEmpty() && dayIndex >= 0
                && mEventDayList.size() > dayIndex
                && mEventDayList.get(dayIndex).size() != 0) {
            isDayEventAvailable = true;
            isEvent = true;
        }
        // The decision is written back so drawHeaderNumber can return it to the activity.
        if (isHasEventInDayView) {
            mIsHasEventInDayView[dayIndex] = isDayEventAvailable;
        }

        boolean isSub = mIsSubscripHolidayEvents != null && dayIndex >= 0
                && dayIndex < mIsSubscripHolidayEvents.length;
        // The subscribed-holiday flag gives a dot only when the day has no events in the list.
        boolean isDrawPoint = (!isEvent && isSub && mIsSubscripHolidayEvents[dayIndex])
                || isDayEventAvailable;

        boolean isLocalCalNumAvailable = mLocalCalNumbers != null
                && dayIndex < mLocalCalNumbers.length
                && !TextUtils.isEmpty(mLocalCalNumbers[dayIndex]);
        // getJulianDayAndSet moves mFocusDay, which is why callers evaluate isToday before calling
        // here.
        boolean isSelected = getJulianDayAndSet(dayIndex) == mSelectedDay.getJulianDay();

        // When local text is hidden, a selected day that has local text always gets a dot.
        if (mIsShowLocalNumber || !isLocalCalNumAvailable || !isSelected) {
            return isDrawPoint;
        }
        return true;
    }

    private void drawPadLandscapeCircle(Paint p, Canvas canvas, int dayIndex, float x, float y) {
        // Pad landscape dot in the resting accent style.
        if (p == null || canvas == null) {
            return;
        }
        if (!isDrawCircle(dayIndex)) {
            return;
        }
        setNotSelectDayPaintColor(p);
        p.setAntiAlias(true);
        canvas.drawCircle(x, y, mEventCircleRadius, p);
    }

    private void drawTodayCircle(Paint p, Canvas canvas, float x, float y, boolean isSelected) {
        if (p == null || canvas == null) {
            return;
        }
        // Colour table: today selected in portrait uses the moving-circle colour, the resting
        // style while waiting, or white; in landscape, white only for a phone in multi-window. An
        // unselected today uses the resting style.
        p.setAlpha(255);
        if (isSelected) {
            if (!mIsLandscape) {
                if (mIsDoingCircleAnim) {
                    p.setColor(mTodayColor);
                    p.setAlpha(mPointAlpha);
                } else if (mIsWaitingTodayAnim) {
                    setNotSelectDayPaintColor(p);
                } else {
                    p.setColor(mSelectedDayNumColor);
                }
            } else {
                if (CalendarApplication.isPhoneDevice(mContext.getApplicationContext())
                        && MultiWindowUtil.isInMultiWindowOrSplit(mContext)) {
                    p.setColor(mSelectedDayNumColor);
                } else {
                    setNotSelectDayPaintColor(p);
                }
            }
        } else {
            setNotSelectDayPaintColor(p);
        }
        p.setAntiAlias(true);
        canvas.drawCircle(x, y, mEventCircleRadius, p);
    }

    private void drawNotTodayCircle(Paint p, Canvas canvas, float x, float y) {
        if (p == null || canvas == null) {
            return;
        }
        setNotSelectDayPaintColor(p);
        p.setAntiAlias(true);
        canvas.drawCircle(x, y, mEventCircleRadius, p);
    }

    private int getPointStartAlpha() {
        // 127 in dark themes, otherwise (int)(255 × 0.3) = 76, the same alpha
        // setNotSelectDayPaintColor uses, so the point animation starts from the resting dot look.
        return HSVUtils.isBlackThemes(mContext) ? 127 : (int) (255 * 0.3f);
    }

    private void setNotSelectDayPaintColor(Paint p) {
        // Resting dot: accent colour at half alpha in dark themes and 30 percent otherwise.
        p.setColor(mColorAccent);
        if (HSVUtils.isBlackThemes(mContext)) {
            p.setAlpha(127);
        } else {
            p.setAlpha((int) (255 * 0.3f));
        }
    }

    private boolean isTheSameDay(CustTime time1, CustTime time2) {
        // Compares calendar fields only, so times on the same date match; a null argument gives
        // false.
        return time1 != null && time2 != null
                && time1.getYear() == time2.getYear()
                && time1.getMonth() == time2.getMonth()
                && time1.getMonthDay() == time2.getMonthDay();
    }

    /**
     * Sets the selected day and recalculates the first day of the week shown
     *
     * @param time time
     */
    public void setSelectedDay(CustTime time) {
        // The caller's object is normalized in place. Both fields take the day, then recalculate
        // moves mBaseDate back to the week start.
        if (time != null) {
            time.normalize(true);
            this.mSelectedDay.set(time);
            this.mBaseDate.set(time);
            recalculate();
        }
    }

    /**
     * @return the selected day
     */
    public CustTime getSelectedDay() {
        return this.mSelectedDay;
    }

    public void setToday() {
        // Also reloads the weekend days and the first day of the week, which may have changed in
        // settings.
        mToday.switchTimezone(Utils.getTimeZone(mContext, null));
        mToday.setToNow();
        mWeekendSet = Utils.getWeekend(mContext);
        mFirstDayOfWeek = Utils.getFirstDayOfWeek(mContext);
        invalidate();
    }

    private void recalculate() {
        // mBaseDate is moved to the week start first, then its Julian day becomes the first
        // visible day.
        calculateWeekStartDay(mBaseDate);
        mFirstVisibleJulianDay = mBaseDate.getJulianDay();
    }

    private void resetToday() {
        // Refreshes today in the configured time zone.
        mToday.switchTimezone(Utils.getTimeZone(mContext, null));
        mToday.setToNow();
    }

    private void calculateWeekStartDay(CustTime time) {
        if (time == null) {
            return;
        }
        // Days back to the week start: a Thursday has getWeekDay 4, so 5 here, and with first day
        // 2 the offset is 3. With first day 7 the offset is -2 + 7 = 5. An offset of 0 leaves the
        // time unchanged, and Arabic stores 6 - offset as the column.
        int currentDayOfWeek = time.getWeekDay() + 1;
        int startDayOfWeek = mFirstDayOfWeek;
        int selectedDayOffset = currentDayOfWeek - startDayOfWeek;
        if (selectedDayOffset != 0) {
            if (selectedDayOffset < 0) {
                selectedDayOffset += WEEK_DAY_NUMBER;
            }
            // move the time back to the first day of the week
            int selectedJulianDay = time.getJulianDay() - selectedDayOffset;
            time.setJulianDay(selectedJulianDay);
            time.normalize(true);
        }
        this.mSelectedDayOffset = selectedDayOffset;
        if (Utils.isArabicLanguage()) {
            this.mSelectedDayOffset = MAX_DAY_INDEX - selectedDayOffset;
        }
    }

    /**
     * @param dayCount number of days shown
     */
    public void updateNumbers(int dayCount) {
        // Setting the flag enables onDraw's main drawing; it is set after the layout so the first
        // draw sees the right height.
        mNumDays = dayCount;
        updateLayoutParams();
        mIsHasCompleteInitData = true;
    }

    /**
     * Updates the height of this view for the current orientation and recomputes the cell width
     */
    public void updateLayoutParams() {
        // The orientation is read again; pad and print reload the header heights and rerun
        // setViewHeight.
        mIsLandscape = mIsForPrint
                || mResources.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        if (CalendarApplication.isPadDevice() || mIsForPrint) {
            mPadDayHeaderPortScapeHeight = mResources.getDimension(R.dimen.week_view_day_header_portscape_height);
            mPadDayHeaderLandScapeHeight = mResources.getDimension(R.dimen.week_view_day_header_landscape_height);
            setViewHeight();
        }
        // With no layout params yet, a match-parent FrameLayout params object with the computed
        // height is created.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight);
        } else {
            params.height = mViewHeight;
        }
        setLayoutParams(params);
        computeDateCellWidth();
    }

    private void computeDateCellWidth() {
        // For example 1080 - 120 - 12 - 0 = 948, and 948 / 7 ≈ 135.4 px per column.
        if (mResources != null && mContext != null) {
            mTimeAlexWidth = UiUtils.getTimeAxleWidth(mResources, mIsLandscape,
                    mContext, mIsForPrint);
            float itemWidth = mViewWidth - mTimeAlexWidth
                    - mViewMarginEndForDay - GRID_LINE_WIDTH;
            mCellWidth = itemWidth / WEEK_DAY_NUMBER;
        }
    }

    /**
     * @param dayIndex day column counted from the right
     */
    private int computeDayRightPosition(int dayIndex) {
        // Column start counted from the end margin in right-to-left layout, truncated to int:
        // index 2 with a 135.4 px cell and a 12 px margin gives (int)282.8 = 282.
        return (int) (dayIndex * mCellWidth + mViewMarginEndForDay);
    }

    private int computeDayLeftPosition(int dayIndex) {
        // Column start after the time column: index 1 with a 135 px cell and a 120 px column gives
        // 255.
        return (int) (dayIndex * mCellWidth + mTimeAlexWidth);
    }

    public void setDayViewSwitcher(ViewSwitcher dayViewSwitcher) {
        mDayViewSwitcher = dayViewSwitcher;
    }

    /**
     * Prepares the next view with the previous or next week
     *
     * @param xDirection scroll direction
     * @return boolean
     */
    private boolean initNextView(int xDirection) {
        // Only a HeaderNumberView neighbour can be prepared; otherwise false is returned with
        // nothing changed.
        if (!(mViewSwitcher.getNextView() instanceof HeaderNumberView)) {
            Log.error(TAG, "initNextView headerNumberView is not HeaderNumberView");
            return false;
        }
        HeaderNumberView view = (HeaderNumberView) mViewSwitcher.getNextView();
        view.setIsShowLocalNumber();
        view.mSelectedDay.set(mSelectedDay);
        // A positive offset means the content moves left, showing the next week; Arabic flips the
        // direction.
        boolean right = xDirection > 0 ? true : false;
        if (mIsArabicLocale) {
            right = !right;
        }
        if (right) {
            // Moves by seven days through the month day; normalize rolls over month and year ends.
            view.mSelectedDay.setMonthDay(view.mSelectedDay.getMonthDay() + WEEK_DAY_NUMBER);
        } else {
            view.mSelectedDay.setMonthDay(view.mSelectedDay.getMonthDay() - WEEK_DAY_NUMBER);
        }
        view.mSelectedDay.normalize(true);
        view.setSelectedDay(view.mSelectedDay);
        // The neighbour gets zero offset and the same bounds, so onDraw can paint it beside this
        // view before it is shown.
        view.mViewStartX = 0;
        view.updateNumbers(mNumDays);
        view.layout(getLeft(), getTop(), getRight(), getBottom());
        return right;
    }

    private void addAnimatorListItem(ValueAnimator animator) {
        // The list is created lazily and cleared after each transition.
        if (mAnimatorList == null) {
            mAnimatorList = new ArrayList<>();
        }
        mAnimatorList.add(animator);
    }

    /**
     * Animates today's font color and the circle alpha
     *
     * @param isToToday whether the day selected before the animation is today
     */
    private void setTodayAnimator(boolean isToToday) {
        int fromColor;
        int toColor;
        int fromAlpha = 0;
        int toAlpha = 0;

        // Leaving today the number fades from white to the festival colour and the drawable from
        // 255 to 0; arriving at today the opposite happens.
        if (isToToday) {
            fromColor = mSelectedDayColor;
            toColor = mFestivalColor;
            fromAlpha = 255;
            toAlpha = 0;
        } else {
            fromColor = mFestivalColor;
            toColor = mSelectedDayColor;
            fromAlpha = 0;
            toAlpha = 255;
        }
        // ofArgb blends each colour channel separately, so the colours pass through no hue jumps.
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(fromColor, toColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                Object color = animator.getAnimatedValue();
                if (color instanceof Integer) {
                    mTodayFontColorAnim = (int) color;
                }
                invalidate();
            }
        });


        colorAnimator.setInterpolator(
                AnimUtils.getInterpolator33And33(mContext));
        colorAnimator.setDuration(ANIMATOR_DURATION1);
        ValueAnimator alphaAnimator = makeAlphaValueAnimator(fromAlpha, toAlpha);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                Object alpha = animator.getAnimatedValue();
                if (alpha instanceof Integer) {
                    mCircleAlphaAnim = (int) alpha;
                }
                invalidate();
            }
        });
        addAnimatorListItem(colorAnimator);
        addAnimatorListItem(alphaAnimator);
    }

    /**
     * Slides the selection circle by one cell
     *
     * @param isToRight true: moving to the right
     * @param time      newly selected day
     */
    private void initDateTransitionAnimator(boolean isToRight, CustTime time) {
        // The old day and its column are computed first. The non-short-circuit | evaluates both
        // today checks, and the circle slides one cell, mirrored for Arabic.
        calcBeforeAnimSelectDay(isToRight, time);
        final boolean isPreTodayAnim = isTheSameDay(mToday, mBeforeAnimSelectedDay);
        mIsContainTodayAnim = isTheSameDay(mToday, time) | isPreTodayAnim;
        ValueAnimator animator;
        if (isToRight) {
            animator = ValueAnimator.ofFloat(0, mIsArabicLocale ? -mCellWidth : mCellWidth);
        } else {
            animator = ValueAnimator.ofFloat(0, mIsArabicLocale ? mCellWidth : -mCellWidth);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Object x = animator.getAnimatedValue();
                if (x instanceof Float) {
                    mCircleSlideX = (float) x;
                }
                invalidate();
            }
        });
        animator.setInterpolator(
                AnimationUtils.loadInterpolator(mContext, android.R.interpolator.fast_out_slow_in));
        animator.setDuration(ANIMATOR_DURATION1);
        addAnimatorListItem(animator);
        if (mIsContainTodayAnim) {
            setTodayAnimator(isPreTodayAnim);
        }

    }

    private ValueAnimator makeAlphaValueAnimator(int fromAlpha, int toAlpha) {
        // Integer alpha from fromAlpha to toAlpha, on the same interpolator and duration as the
        // colour animator.
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(fromAlpha, toAlpha);
        alphaAnimator.setInterpolator(
                AnimUtils.getInterpolator33And33(mContext));
        alphaAnimator.setDuration(ANIMATOR_DURATION1);
        return alphaAnimator;
    }

    private void cancleDateTransitonAnim(){
        // Cancels a running transition and empties the list so the new set holds only fresh
        // animators.
        if(mAnimatorSet != null && mAnimatorSet.isStarted()){
            mAnimatorSet.cancel();
        }
        if(mAnimatorList != null){
            mAnimatorList.clear();
        }
    }

    /**
     * Removes the listeners of all date transition animators
     */
    private void clearDateTransitionListener(){
        // Removes all listeners from every stored animator, then empties the list.
        if(mAnimatorList != null){
            int count = mAnimatorList.size();
            for(int i = 0; i < count;i++){
                Animator animator = mAnimatorList.get(i);
                if(animator != null){
                    animator.removeAllListeners();
                }
                if(animator instanceof ValueAnimator){
                    ((ValueAnimator) animator).removeAllUpdateListeners();
                }
            }
            mAnimatorList.clear();
        }
    }

    /**
     * Starts the back-to-today animation of today's background circle
     *
     * @param isWaitAction isWaitAction
     */
    public void startTodayBtAnimator(boolean isWaitAction) {
        // Ignored while a back-to-today animation runs.
        if (mIsGotoTodayAnimationRunning) {
            return;
        }

        // Waiting mode gives today the accent colour and hides the static disc until the scale
        // animator starts.
        if (isWaitAction) {
            mTodayFontColorAnim = mColorAccent;
            mIsWaitingTodayAnim = true;
        }

        ValueAnimator alphaAnimator = AnimUtils
                .getSelectCircleBgAlphaAnimator(animation -> {
                    mAlpha = (int) animation.getAnimatedValue();
                    invalidate();
                });

        ValueAnimator colorAnimator = AnimUtils.getTodayColorAnimator(mContext,
                animation -> {
                    mTodayFontColorAnim = (int) animation.getAnimatedValue();
                    invalidate();
                });

        // The scale animators multiply mBgCircleRadius, so the disc grows from its resting size.
        ValueAnimator scaleAnimNormal = AnimUtils.getTodayBtnScaleBigAnimator(
                animation -> {
                    float value = (float) animation.getAnimatedValue();
                    mBgAnimCircleRadius = mBgCircleRadius * value;
                    invalidate();
                }, useSmallEndScale());
        scaleAnimNormal.setInterpolator(AnimUtils.getInterpolator2080(getContext()));
        updateWaitValueAroundAnim(scaleAnimNormal);

        ValueAnimator scaleAnimBack = AnimUtils
                .getTodayBtnScaleNormalAnimator(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    mBgAnimCircleRadius = mBgCircleRadius * value;
                    invalidate();
                });

        scaleAnimBack.setInterpolator(AnimUtils.getInterpolator4060(getContext()));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimNormal).with(colorAnimator).with(alphaAnimator);
        // Phones scale back to normal 250 ms after the set starts; pad and print stop at the small
        // end scale.
        if (!useSmallEndScale()) {
            animatorSet.play(scaleAnimBack).after(BACK_TO_NORMAL_SCALE_ANIM_DELAY);
        }
        // The whole set starts after a 500 ms delay.
        animatorSet.setStartDelay(BACK_TO_TODAY_ANIM_DELAY);
        startTodayAnimAddListener(animatorSet);
        animatorSet.start();
    }

    private void startTodayAnimAddListener(AnimatorSet set) {
        // The running flag covers the start delay only once onAnimationStart fires.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsGotoTodayAnimationRunning = false;
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsGotoTodayAnimationRunning = true;
            }
        });
    }

    /**
     * Whether the back-to-today circle ends at the small scale
     */
    private boolean useSmallEndScale() {
        // Pad and print stop at the small end scale without the return animation.
        return CalendarApplication.isPadDevice()
                || mIsForPrint;
    }

    /**
     * Clears the waiting flag once the back-to-today animation starts
     */
    private void updateWaitValueAroundAnim(ValueAnimator scaleAnimNormal) {
        // Clears the waiting flag when the scale starts, letting the disc show again.
        scaleAnimNormal.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                mIsWaitingTodayAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Animates the selection moving to the given day
     */
    public void startDateTransitionAnim(boolean toRight, CustTime time) {
        // The previous transition is cancelled before the new animators are built, so its list
        // entries are not played again.
        cancleDateTransitonAnim();
        initDateTransitionAnimator(toRight, time);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(mAnimatorList);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsSelectDayAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIsSelectDayAnimRun = false;
                invalidate();
                clearDateTransitionListener();
                // On end the flag clears, one more frame draws the resting state, and all
                // listeners are dropped.
                mAnimatorSet.removeAllListeners();
            }
        });
        mAnimatorSet.start();
    }

    /**
     * Computes the day selected before the animation and its cell index
     *
     * @param isRight isRight
     * @param time    newly selected day
     */
    private void calcBeforeAnimSelectDay(boolean isRight, CustTime time) {
        // The old day is one day against the direction of the move. With first day 2 and a move
        // right to weekday 3, the old day has weekday 2, giving (2 - 2 + 1 + 7) % 7 = 1, or 5 in
        // Arabic.
        mBeforeAnimSelectedDay = new CustTime(time);
        if (isRight) {
            mBeforeAnimSelectedDay.setMonthDay(mBeforeAnimSelectedDay.getMonthDay() - 1);
        } else {
            mBeforeAnimSelectedDay.setMonthDay(mBeforeAnimSelectedDay.getMonthDay() + 1);
        }

        mBeforeAnimSelectedDay.normalize(true);
        int monthWeekDay = (mBeforeAnimSelectedDay.getWeekDay() - mFirstDayOfWeek
                + 1 + WEEK_DAY_NUMBER) % WEEK_DAY_NUMBER;
        mCircleAnimIndexOfWeek = mIsArabicLocale ? (MAX_DAY_INDEX - monthWeekDay) : monthWeekDay;
    }

    private void doScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {
        // Drags are ignored while mIsFromEnd is set.
        if (mIsFromEnd) {
            return;
        }

        // Any switcher animation still running ends at once so the drag starts from rest.
        cancelAnimation();
        if (mIsStartingScroll) {
            mTotalScrollX = 0;
            mIsStartingScroll = false;
        }

        mTotalScrollX += deltaX;
        mViewStartX = (int) mTotalScrollX;

        int scrollMode;

        // The first scroll after DOWN switches to HSCROLL and is reported to the body as a
        // DOWN-mode scroll.
        if (mTouchMode == TOUCH_MODE_DOWN) {
            mPreviousDirection = 0;
            mTouchMode = TOUCH_MODE_HSCROLL;
            scrollMode = TOUCH_MODE_DOWN;
        } else if (mTouchMode == TOUCH_MODE_HSCROLL) {
            // Each time the offset changes sign, the neighbour is prepared again with the week on
            // the new side.
            if (mViewStartX != 0) {
                int nowDirection = mViewStartX > 0 ? FORWARD : BACKWARD;
                if (mPreviousDirection != nowDirection) {
                    initNextView(mViewStartX);
                    mPreviousDirection = nowDirection;
                }
            }
            scrollMode = TOUCH_MODE_HSCROLL;
        } else {
            Log.error(TAG, "doScroll : No such case!");
            scrollMode = TOUCH_MODE_INITIAL_STATE;
        }
        // Pad forwards through doScrollPad, which can reach a HeaderGestureListener; phones go
        // straight to the current DayView.
        if(CalendarApplication.isPadDevice()) {
            doScrollPad(e1, e2, deltaX, deltaY, scrollMode);
        } else {
            if (scrollMode != TOUCH_MODE_INITIAL_STATE && mDayViewSwitcher != null) {
                DayView nextDayView = (DayView) mDayViewSwitcher.getCurrentView();
                nextDayView.doScroll(e1, e2, deltaX, 0f, scrollMode);
            }
        }
        // Marks a drag in progress and redraws at the new offset.
        mIsScrolling = true;
        invalidate();
    }

    /**
     * doScrollPad
     * @param e1 MotionEvent
     * @param e2 MotionEvent
     * @param deltaX deltaX
     * @param deltaY deltaY
     * @param scrollMode scrollMode
     */
    private void doScrollPad(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY,
                             int scrollMode) {
        // A scroll in a known mode goes to the DayView, or else to the listener; any other mode
        // only resets and redraws the day view.
        if (scrollMode != TOUCH_MODE_INITIAL_STATE) {
            if (mDayViewSwitcher != null) {
                DayView nextDayView = (DayView) mDayViewSwitcher.getCurrentView();
                nextDayView.doScroll(e1, e2, deltaX, 0f, scrollMode);
            } else if (mHeaderGestureListener != null) {
                mHeaderGestureListener.doScroll(e1, e2, deltaX, deltaY, scrollMode);
            } else {
                Log.error(TAG, "doScrollPad: No such case!");
            }
        } else {
            invalidateDayView(true);
        }
    }

    /**
     * invalidateDayView
     * @param isYCoordinateZero whether to reset the start x of the day view
     */
    private void invalidateDayView(boolean isYCoordinateZero) {
        // Resets the day view's offset when asked, then redraws it; without a switcher the
        // listener does this.
        if (mDayViewSwitcher != null) {
            DayView nextDayView = (DayView) mDayViewSwitcher.getCurrentView();
            if (isYCoordinateZero) {
                nextDayView.mViewStartX = 0;
            }
            nextDayView.invalidate();
        } else if (mHeaderGestureListener != null) {
            mHeaderGestureListener.invalidateDayView(isYCoordinateZero);
        } else {
            Log.error(TAG, "invalidateDayView: No such case!");
        }
    }

    public void setHeaderGestureListener(HeaderGestureListener headerGestureListener) {
        this.mHeaderGestureListener = headerGestureListener;
    }

    private void doFling(MotionEvent e1, MotionEvent e2,
                         float velocityX, float velocityY) {
        // Flings are ignored while mIsFromEnd is set.
        if (mIsFromEnd) {
            return;
        }

        cancelAnimation();
        mIsOnFlingCalled = true;
        // The fling flag is set before the null and mode checks, so handleCancelEvent skips its
        // snap even when this returns early.
        if (e1 == null || e2 == null) {
            return;
        }

        // Only a fling that ends a horizontal drag switches views.
        if (mTouchMode != TOUCH_MODE_HSCROLL) {
            return;
        }
        mTouchMode = TOUCH_MODE_INITIAL_STATE;

        // The fling always goes to the neighbour; a finger moving left (e2.x < e1.x) counts as
        // switching from the left.
        switchViews(true /* next */, e2.getX() - e1.getX() < 0, mViewStartX, mViewWidth, velocityX);

        if (mDayViewSwitcher != null) {
            DayView nextDayView = (DayView) mDayViewSwitcher.getCurrentView();
            nextDayView.doFling(e1, e2, velocityX, velocityY);
        } else if (CalendarApplication.isPadDevice()) {
            if (mHeaderGestureListener != null) {
                mHeaderGestureListener.doFling(e1, e2, velocityX, velocityY);
            } else {
                Log.error(TAG, "doFling: No such case!");
            }
        } else {
            Log.error(TAG, "doFling: No such case!");
        }
        // The offset goes back to zero, since the switcher's animation now carries the motion.
        mViewStartX = 0;
    }

    private void setAnimationStyle(TranslateAnimation inAnimation,
                                   TranslateAnimation outAnimation,
                                   boolean gotoNext, SpringInterpolator springInterpolator) {
        // Both animations use the spring's duration so incoming and outgoing views move in step.
        if (inAnimation == null || outAnimation == null) {
            return;
        } else {
            inAnimation.setInterpolator(springInterpolator);
            inAnimation.setDuration((long) springInterpolator.getDuration());
            outAnimation.setInterpolator(springInterpolator);
            outAnimation.setDuration((long) springInterpolator.getDuration());

            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After showNext the current child is the new header, so it resets its offset,
                    // redraws and notifies the controller.
                    if (gotoNext) {
                        final HeaderNumberView view = (HeaderNumberView) mViewSwitcher
                                .getCurrentView();
                        view.mViewStartX = 0;
                        view.invalidate();
                        view.notifyFAB();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void switchViews(boolean gotoNext, boolean switchFromLeft, float x1, float width,
                             float velocity) {
        // With width 1000, offset 300, going to the next view from the left: percentage 0.3, the
        // incoming view slides from 0.7 width to 0 and the outgoing one from -0.3 to -1, and the
        // spring targets 700 × -1 = -700 px.
        float inFromXValue;
        float outFromXValue, outToXValue;
        mAnimationDistance = gotoNext ? (width - x1) : x1;
        float xTravel = width - Math.abs(x1);
        // The width must be non-zero before it is used as a divisor below.
        if(width == 0){
            Log.error(TAG, "error case, width is zero, can not be dividend!");
            return;
        }
        float percentage = Math.abs(x1) / width;
        // Offsets larger than the width are clamped to one full width.
        if (percentage > 1.0f) {
            percentage = 1.0f;
        }

        outFromXValue = switchFromLeft ? FORWARD_VALUE - percentage
                                     : percentage - FORWARD_VALUE;
        outToXValue = switchFromLeft ? BACK_VALUE : FORWARD_VALUE;

        if (gotoNext) {
            inFromXValue = outFromXValue;
            outFromXValue = switchFromLeft ? -percentage : percentage;
        } else {
            // Snap-back: the current view returns from -0.3 to 0 while the neighbour moves from
            // 0.7 to 1 and leaves on the right.
            outToXValue = -outToXValue;
            inFromXValue = switchFromLeft ? -percentage : percentage;
        }
        // Spring stiffness 228 and damping 26, aimed at the remaining travel and starting at the
        // release velocity.
        SpringInterpolator springInterpolator0 = new SpringInterpolator(228.0f, 26.0f,
            xTravel * outToXValue, velocity);

        final TranslateAnimation inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, inFromXValue,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
        );

        final TranslateAnimation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, outFromXValue,
                Animation.RELATIVE_TO_SELF, outToXValue,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
        );

        setAnimationStyle(inAnimation, outAnimation, gotoNext, springInterpolator0);

        // A switch replaces the current child via showNext; a snap-back animates both children in
        // place and needs both to be headers.
        if (gotoNext) {
            mViewSwitcher.setInAnimation(inAnimation);
            mViewSwitcher.setOutAnimation(outAnimation);
            mViewSwitcher.showNext();
        } else if ((mViewSwitcher.getCurrentView() instanceof HeaderNumberView) &&
                (mViewSwitcher.getNextView() instanceof HeaderNumberView)) {
            restoreAnimationView(width, velocity, outToXValue, inAnimation, outAnimation);
        }
    }

    /**
     * Snaps the current and the next view back to their places
     * @param width width
     * @param velocity velocity
     * @param tempDirection tempDirection
     * @param inAnimation animation of the current view
     * @param outAnimation animation of the next view
     */
    private void restoreAnimationView(float width, float velocity, float tempDirection,
                                      final TranslateAnimation inAnimation,
                                      final TranslateAnimation outAnimation) {
        // The snap-back uses damping 30 instead of 26, so it settles with less bounce than a
        // switch.
        if (outAnimation == null || inAnimation == null) {
            return;
        }
        SpringInterpolator springInterpolator1 = new SpringInterpolator(228.0f,
                30.0f, tempDirection * width, velocity);

        inAnimation.setInterpolator(springInterpolator1);
        inAnimation.setDuration((long) springInterpolator1.getDuration());
        outAnimation.setInterpolator(springInterpolator1);
        outAnimation.setDuration((long) springInterpolator1.getDuration());

        HeaderNumberView currentView = (HeaderNumberView)
                mViewSwitcher.getCurrentView();
        // The current view animates back into place and takes focus; the neighbour slides away.
        currentView.startAnimation(inAnimation);
        currentView.requestFocus();

        if (mViewSwitcher.getNextView() instanceof HeaderNumberView) {
            (mViewSwitcher.getNextView()).startAnimation(outAnimation);
        } else {
            Log.error(TAG, "restoreAnimationView headerNumberView is not HeaderNumberView");
        }
    }

    public void notifyFAB() {
        // Tells the controller whether the selected day differs from today.
        if (mController != null && mContext != null) {
            mController.sendEvent(mContext, 8192L,
                    !isTheSameDay(mSelectedDay, mToday), 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is not consumed.
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN stops running animations, clears the fling flag and marks the start of a
                // scroll for both this view and the day view.
                mIsStartingScroll = true;
                cancelAnimation();
                mIsOnFlingCalled = false;
                if (mDayViewSwitcher != null && mDayViewSwitcher.getCurrentView() instanceof DayView) {
                    ((DayView) mDayViewSwitcher.getCurrentView()).mIsStartingScroll = true;
                }
                // On pad the listener also receives the down event.
                if (CalendarApplication.isPadDevice() && mHeaderGestureListener != null) {
                    mHeaderGestureListener.doDown();
                }
                mGestureDetector.onTouchEvent(event);
                // Consuming DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                mGestureDetector.onTouchEvent(event);
                return true;
            // UP and CANCEL share the release logic.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return handleCancelEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean handleCancelEvent(MotionEvent event) {
        mIsStartingScroll = false;
        // The detector sees the release first, so onFling can run and set mIsOnFlingCalled before
        // the check below.
        mGestureDetector.onTouchEvent(event);
        mIsScrolling = false;
        if (mIsOnFlingCalled) {
            return true;
        }
        if (mTouchMode == TOUCH_MODE_HSCROLL) {
            mTouchMode = TOUCH_MODE_INITIAL_STATE;
            // switch only when scrolled past the threshold, otherwise snap back
            boolean isGotoNext = Math.abs(mViewStartX) > mHorizontalSnapBackThreshold;
            // With width 1080 the threshold is 540: a 600 px drag switches weeks and a 300 px drag
            // snaps back. The body receives the same decision.
            switchViews(isGotoNext, mViewStartX > 0, mViewStartX, mViewWidth, 0.0f);
            if (mDayViewSwitcher != null && mDayViewSwitcher.getCurrentView() instanceof DayView) {
                DayView currentView = (DayView) mDayViewSwitcher.getCurrentView();
                currentView.switchViews(isGotoNext, mViewStartX > 0, mViewStartX, mViewWidth, 0.0f,
                        NAGATIVE_VALUE);
                currentView.mViewStartX = 0;
            } else if (CalendarApplication.isPadDevice()) {
                if (mHeaderGestureListener != null) {
                    mHeaderGestureListener.switchViews(isGotoNext, mViewStartX > 0, mViewStartX, mViewWidth,
                            0.0f, NAGATIVE_VALUE);
                } else {
                    Log.error(TAG, "onTouchEvent: No such case!");
                }
            } else {
                Log.error(TAG, "onTouchEvent: No such case!");
            }
            // The offset resets after both views have taken over the motion.
            mViewStartX = 0;
        }
        return true;
    }

    private void doSingleTabUp(MotionEvent ev) {
        // Taps in the week area are handled there and go no further.
        if (isWeekAreaClickEvent(ev)) {
            return;
        }
        mIsNeedJumpDayView = true;
        // Each stored column area other than the selected column is tested; a hit selects that day
        // and starts the zoom.
        if (!mIsScrolling && !mIsFromEnd) {
            for (Map.Entry<Integer, float[]> entry : mSelectDayEventPositionHashMap.entrySet()) {
                int index = entry.getKey();
                if (index == mSelectedDayOffset) {
                    continue;
                }
                float[] position = entry.getValue();
                boolean isInside = position.length > EVENT_FOURTH_ELEMENT
                        && position[EVENT_THIRD_ELEMENT] < ev.getX() && ev.getX() < position[EVENT_FOURTH_ELEMENT]
                        && position[EVENT_FIRST_ELEMENT] < ev.getY() && ev.getY() < position[EVENT_SECOND_ELEMENT];
                if (!isInside) {
                    continue;
                }
                mIsNeedJumpDayView = false;
                CustTime time = new CustTime(mBaseDate);
                // Offset from the week start, mirrored in Arabic.
                time.setMonthDay(time.getMonthDay() + (mIsArabicLocale ? MAX_DAY_INDEX - index : index));
                time.normalize(true);
                // Days outside years 1 to 5000 are not selected.
                if (time.getYear() < 1 || time.getYear() > 5000) {
                    break;
                }
                if (mViewSwitcher != null && mViewSwitcher.getCurrentView() instanceof HeaderNumberView) {
                    ((HeaderNumberView) mViewSwitcher.getCurrentView()).setSelectedDay(time);
                }
                CalendarReporter.reportDayChangeDay();
                doZoomAnimator(time, true, false);
            }
        }
        // A tap that hit no other column (the selected one, the gap, or while scrolling) opens day
        // view, except with accessibility on, on a phone in landscape, or already in day view.
        if (!mIsAccessibilityEnabled && (!mIsLandscape || !CalendarApplication.isPhoneDevice(mContext))
                && !isDayView() && mIsNeedJumpDayView) {
            Utils.subTabSharedPreferences(mContext, true);
            mController.sendEvent(mContext, 32L, mSelectedDay, null, NAGATIVE_VALUE, 2);
        }
    }

    private boolean isWeekAreaClickEvent(MotionEvent ev) {
        // The week area lies left of the separator, or right of it for an Arabic phone in portrait
        // or an Arabic pad.
        boolean isInWeekArea = isPhonePortaitOrPadArabic()
                ? ev.getX() > mWeekAreaWidth : ev.getX() < mWeekAreaWidth;
        // With accessibility on, a tap there announces the week, except on a phone in landscape,
        // and is consumed.
        if (mIsAccessibilityEnabled && isInWeekArea && ev.getY() < mViewHeight && !isDayView()) {
            if (CalendarApplication.isPhoneDevice(mContext.getApplicationContext()) && mIsLandscape) {
                return true;
            }
            if (mBaseDate != null) {
                announceForAccessibility(getWeekDescription(mBaseDate.getTimeInMillis()));
            }
            return true;
        }
        // Without accessibility, a tap in the week area is simply consumed.
        return !mIsAccessibilityEnabled && isInWeekArea && ev.getY() < mViewHeight && !isDayView();
    }

    private boolean isPhonePortaitOrPadArabic() {
        // True for an Arabic locale on a phone in portrait or on any pad.
        boolean isArabic = Utils.isArabicLanguage();
        return (CalendarApplication.isPhoneDevice(mContext) && !mIsLandscape
                || CalendarApplication.isPadDevice()) && isArabic;
    }

    private void doSingleTabUp(float x, float y) {
        // Accessibility path, in day view only: the same hit test, but no jump to day view.
        if (mNumDays != 1 || mIsScrolling || mIsFromEnd) {
            return;
        }
        for (Map.Entry<Integer, float[]> entry : mSelectDayEventPositionHashMap.entrySet()) {
            int index = entry.getKey();
            if (index == mSelectedDayOffset) {
                continue;
            }
            float[] position = entry.getValue();
            boolean isInside = position.length > EVENT_FOURTH_ELEMENT
                    && position[EVENT_THIRD_ELEMENT] < x && x < position[EVENT_FOURTH_ELEMENT]
                    && position[EVENT_FIRST_ELEMENT] < y && y < position[EVENT_SECOND_ELEMENT];
            if (!isInside) {
                continue;
            }
            CustTime time = new CustTime(mBaseDate);
            time.setMonthDay(time.getMonthDay() + (mIsArabicLocale ? MAX_DAY_INDEX - index : index));
            time.normalize(true);
            if (time.getYear() < 1 || time.getYear() > 5000) {
                return;
            }
            CalendarReporter.reportDayChangeDay();
            doZoomAnimator(time, true, false);
        }
    }

    // Computes the center and side of the selected-day square for the given column
    private void setRect(int index) {
        // Centre of the column's square: Arabic counts from the end margin, and other locales from
        // the time column.
        float x;
        if (mIsArabicLocale) {
            x = (MAX_DAY_INDEX - index) * mCellWidth + mCellWidth / HALF_NUMBER + mViewMarginEndForDay;
        } else {
            x = index * mCellWidth + mCellWidth / HALF_NUMBER + mTimeAlexWidth;
        }
        mRectCenterDotX = (int) x;
        // Pad multi-window landscape uses height / 2.5; otherwise the Y centre of the last
        // constructed rect.
        if (mIsPadCurrentMutiplelWindow && CalendarApplication.isPadSupportOrientation() && mIsLandscape) {
            mRectCenterDotY = (int) (mViewHeight / MINIFICATION);
        } else {
            mRectCenterDotY = (mRect.top + mRect.bottom) / DOUBLE_VALUE;
        }
        // The side of the square is the full background diameter.
        mRectSide = (int) mSelectedDayBackgroundArea;
    }

    private void changeAnimation(TimeInterpolator interpolator, ValueAnimator animator) {
        // Shared setup for both zoom halves: 110 ms, with a redraw on every frame.
        animator.setInterpolator(interpolator);
        animator.setDuration(ANIMATOR_DURATION2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    private void processOnAnimationEnd(CustTime selectedDay, boolean isSwitchView) {
        // Sends the controller the new day when the view should switch.
        if (isSwitchView) {
            mController.sendEvent(this, 32L, selectedDay, selectedDay, selectedDay, NAGATIVE_VALUE, 0, 2L,
                    null, null);
        }
        // The square moves to the new day's column and grows there from zero.
        setRect((selectedDay.getWeekDay() - mFirstDayOfWeek + WEEK_DAY_NUMBER + 1) % WEEK_DAY_NUMBER);
        if (mScaleSquare == null) {
            mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, 0);
        } else {
            mScaleSquare.updateXY(mRectCenterDotX, mRectCenterDotY);
        }
        mScaleSquare.resetSide();
        // grow the square on the newly selected day
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", 0, mRectSide);
        changeAnimation(new DecelerateInterpolator(2.0f), animator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The selection changes when the grow half starts, so the new day's number and the
                // square appear together.
                setSelectedDay(selectedDay);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsSelectDayDoingAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void doZoomAnimator(CustTime selectedDay, boolean isSwitchView, boolean isSkipAnimation) {
        // Without animation the day is set directly on the current header.
        if (isSkipAnimation) {
            if (mViewSwitcher != null && mViewSwitcher.getCurrentView() instanceof HeaderNumberView) {
                ((HeaderNumberView) mViewSwitcher.getCurrentView()).setSelectedDay(selectedDay);
            }
            return;
        }
        // The square shrinks on the current selection; when it ends, processOnAnimationEnd grows
        // it on the new day.
        setRect((mSelectedDay.getWeekDay() - mFirstDayOfWeek + WEEK_DAY_NUMBER + 1) % WEEK_DAY_NUMBER);
        if (mScaleSquare == null) {
            mScaleSquare = new ScaleSquare(mRectCenterDotX, mRectCenterDotY, mRectSide);
        } else {
            mScaleSquare.updateXYAndSide(false, mRectCenterDotX, mRectCenterDotY, mRectSide);
        }
        // shrink the square on the old selected day
        ValueAnimator animator = ObjectAnimator.ofInt(mScaleSquare, "side", mRectSide, 0);
        changeAnimation(new AccelerateInterpolator(2.0f), animator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsSelectDayDoingAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                processOnAnimationEnd(selectedDay, isSwitchView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public float getInterpolation(float input) {
        // Quintic ease-out: f(x) = 1 + (x - 1)^5, fast at the beginning and slow at the end.
        float x1 = input - 1.0f;
        // Input 0.5 gives 1 - 0.03125 = 0.96875, so 500 px of travel still has about 15.6 px left;
        // at input 0.8 only 0.00032 × 500 ≈ 0.16 px remains and the animation is cut short.
        x1 = x1 * x1 * x1 * x1 * x1 + 1.0f;
        // end the animation once less than one pixel is left
        if ((1.0f - x1) * mAnimationDistance < 1.0f) {
            cancelAnimation();
        }
        return x1;
    }

    private void cancelAnimation() {
        // Scaling the current duration by 0 makes running switcher animations finish on their next
        // frame.
        Animation in = mViewSwitcher.getInAnimation();
        if (in != null) {
            in.scaleCurrentDuration(0);
        }
        Animation out = mViewSwitcher.getOutAnimation();
        if (out != null) {
            out.scaleCurrentDuration(0);
        }
    }

    @Override
    public void refreshEvent(boolean isShowRecessInfo,
                             boolean[] freedays, boolean[] workdays,
                             String[] localCalNumbers,
                             ArrayList<ArrayList<Event>> eventDayList,
                             boolean[] isSubscripHolidayEvents) {
        // The arrays are copied, so later changes by the caller do not reach this view; the
        // entries are indexed by day offset from the first shown day.
        mIsShowRecessInfo = isShowRecessInfo;
        mIsFreedays = freedays.clone();
        mIsWorkdays = workdays.clone();
        mLocalCalNumbers = localCalNumbers.clone();
        // The event list is replaced only when it is non-null.
        if (eventDayList != null && eventDayList.clone() instanceof ArrayList) {
            mEventDayList = (ArrayList) eventDayList.clone();
        }
        mIsSubscripHolidayEvents = isSubscripHolidayEvents.clone();
        invalidate();
        initAccessibilityVariables();
    }

    public void setIsRefreshed(boolean isRefreshed) {
        mIsRefreshed = isRefreshed;
    }

    private void setViewHeight() {
        // Priority: print height, then pad landscape, then full-screen landscape, then the
        // portrait height.
        if (mIsForPrint) {
            mViewHeight = VIEW_HEIGHT_PX;
        } else if (CalendarApplication.isPadDevice() && mIsLandscape) {
            mViewHeight = (int) (HwUtils.isVerdiPad() ? mPadDayHeaderPortScapeHeight
                    : mPadDayHeaderLandScapeHeight);
        }  else if (mIsLandscape && !MultiWindowUtil.isInMultiWindowOrSplit(mContext)) {
            mViewHeight = mPhoneDayHeaderLandScapeHeight;
        } else {
            mViewHeight = mPhoneDayHeaderPortScapeHeight;
        }
    }

    private void initAccessibilityVariables() {
        // Counts as enabled only when touch exploration is on as well; then the view becomes
        // focusable so the helper can move focus through it.
        AccessibilityManager accessibilityManager = mContext
                .getSystemService(AccessibilityManager.class);
        mIsAccessibilityEnabled = accessibilityManager != null
                && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();

        if (mIsAccessibilityEnabled) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        } else {
            setFocusableInTouchMode(false);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        // Without accessibility, hover falls back to View.
        if (!mIsAccessibilityEnabled) {
            return super.onHoverEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                // A hover entering within the width is handled as a tap.
                if (event.getX() < 0 || event.getX() > mViewWidth) {
                    return false;
                } else {
                    doSingleTabUp(event);
                    return true;
                }
            default:
                return false;
        }
    }

    public void setIsFromEnd(boolean isFromEnd) {
        mIsFromEnd = isFromEnd;
    }

    public void setIsHoliday(boolean[] isHoliday) {
        // A null array leaves the previous flags in place.
        if (isHoliday != null) {
            mIsHoliday = isHoliday.clone();
        }
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public boolean isSelectDayAnimRun() {
        return mIsSelectDayAnimRun;
    }

    public void setTouchMode(int touchMode) {
        mTouchMode = touchMode;
    }

    /**
     * Updates the create-schedule area of the day view for the tapped day
     * @param ev MotionEvent
     */
    private void changeDayToSchedule(MotionEvent ev) {
        // Column from x: with x 400, a 120 px time column and 135 px cells, (400 - 120) / 135 =
        // 2.07 truncates to 2. Truncation toward zero also maps a tap up to one cell left of the
        // first column to column 0.
        int currDay = (int) ((ev.getX() - mTimeAlexWidth) / mCellWidth);
        if (currDay > MAX_DAY_INDEX) {
            return;
        }
        // Arabic mirrors the column; other locales add it directly.
        int currJulianDay = MAX_DAY_INDEX - currDay + mFirstVisibleJulianDay;
        if (!mIsArabicLocale) {
            currJulianDay = mFirstVisibleJulianDay + currDay;
        }
        if (mDayViewSwitcher != null && mDayViewSwitcher.getCurrentView() instanceof DayView) {
            DayView nextDayView = (DayView) mDayViewSwitcher.getCurrentView();
            nextDayView.updateCreateScheduleArea(currJulianDay);
        }
    }

    private String getDescription(CustTime date, int index) {
        // Built in order: selected, today, date, lunar date, weekday, holidays not already in the
        // lunar text, recess text, and whether the day has events.
        StringBuilder stringBuilder = new StringBuilder();
        long dateMillis = date.normalize(true);
        if (isTheSameDay(mSelectedDay, date) && mResources != null) {
            stringBuilder.append(mResources.getString(R.string.accessibility_selected));
            stringBuilder.append(PERIOD_SPACE);
        }

        if (isTheSameDay(mToday, date) && mResources != null) {
            stringBuilder.append(mResources.getString(R.string.today));
            stringBuilder.append(PERIOD_SPACE);
        }
        // The year is left out for dates in the current year.
        int dateFlags = TimeUtils.isCurrentYear(date)
                ? DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;

        stringBuilder.append(DateUtils.formatDateTime(mContext, dateMillis, dateFlags));
        stringBuilder.append(PERIOD_SPACE);

        // The month from CustTime is 0-based, so 1 is added for LunarCalendar.
        LunarCalendar lunarCalendar = new LunarCalendar(getContext());
        lunarCalendar.setLunarDate(date.getYear(), date.getMonth() + 1, date.getMonthDay(), 0);
        String holydayName = lunarCalendar.getChineseMonthDay();
        if (mResources != null) {
            stringBuilder.append(mResources.getString(R.string.lunarcalendar));
        }
        stringBuilder.append(holydayName);

        stringBuilder.append(PERIOD_SPACE);
        stringBuilder.append(getMonthWeekDay(date));
        int dayIndex = getDayIndex(index);
        String lunarHoliday = getHolidayDescription(dayIndex, date, lunarCalendar);
        // A holiday already part of the lunar day text is not repeated.
        if(!holydayName.contains(lunarHoliday)){
            stringBuilder.append(PERIOD_SPACE);
            stringBuilder.append(lunarHoliday);
        }

        if (mIsShowRecessInfo) {
            stringBuilder.append(PERIOD_SPACE);
            stringBuilder.append(Utils.getRecessDescription(mContext,
                    index, mIsFreedays, mIsWorkdays));
        }
        // isDrawCircle also updates the event flags and mFocusDay as a side effect.
        if (isDrawCircle(dayIndex)) {
            stringBuilder.append(PERIOD_SPACE);
            stringBuilder.append(mContext.getResources().
                    getString(R.string.has_agenda));
        }
        return stringBuilder.toString();
    }

    /**
     * Holidays, solar term and Fu/Jiu period of a day for accessibility
     *
     * @param lunarCalendar LunarCalendar
     */
    private String getHolidayDescription(int dayIndex, CustTime date, LunarCalendar lunarCalendar) {
        StringBuilder holidayTextBuilder = new  StringBuilder();
        // Holiday names for the date, each followed by the separator.
        String[] holidayName = GetHolidayData.getHolidayList(mContext, true,
                date.getYear(), date.getMonth() + 1, date.getMonthDay());
        boolean isSupportHoliday;
        if (holidayName != null && holidayName.length > 0) {
            for (String holiday : holidayName) {
                if (!TextUtils.isEmpty(holiday)) {
                    holidayTextBuilder.append(holiday);
                    holidayTextBuilder.append(PERIOD_SPACE);
                }
            }
        }
        isSupportHoliday = HwUtils.isChineseRegion();
        addLunarTerm(holidayName, lunarCalendar, holidayTextBuilder, isSupportHoliday);
        addLunarFuJiu(holidayTextBuilder, lunarCalendar, isSupportHoliday);
        return holidayTextBuilder.toString();
    }

    private void addLunarTerm(String[] holidayName,
            LunarCalendar lunarCalendar, StringBuilder holidayTextBuilder, boolean isSupportHoliday) {
        boolean isContain = false;
        // A solar term is added only in the Chinese region and only when no holiday name already
        // contains it.
        String lunarTerm = lunarCalendar.getLunarTermNew(false, false);
        if (isSupportHoliday && !TextUtils.isEmpty(lunarTerm)) {
            isContain = isContainLunarTerm(holidayName, lunarTerm, isContain);
            if (!isContain) {
                holidayTextBuilder.append(lunarTerm);
                holidayTextBuilder.append(PERIOD_SPACE);
            }
        }
    }

    private boolean isContainLunarTerm(String[] holidayName, String lunarTerm, boolean isContain) {
        // True as soon as one non-empty holiday name contains the term.
        if (holidayName != null) {
            for (int i = 0; i < holidayName.length; i++) {
                if (!TextUtils.isEmpty(holidayName[i]) && holidayName[i].contains(lunarTerm)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    private void addLunarFuJiu(StringBuilder holidayTextBuilder, LunarCalendar lunarCalendar, boolean isSupportHoliday) {
        // The Fu/Jiu period text is added only in the Chinese region.
        String lunarFuJiu = lunarCalendar.getFuAndJiu();
        if (isSupportHoliday && !TextUtils.isEmpty(lunarFuJiu)) {
            holidayTextBuilder.append(lunarFuJiu);
            holidayTextBuilder.append(PERIOD_SPACE);
        }
    }

    /** Long stand-alone weekday name of the date */
    private String getMonthWeekDay(CustTime date) {
        if (date == null) {
            // The separator is returned when no name can be found.
            return PERIOD_SPACE;
        }
        int weekDayIndex = date.getWeekDay();
        String result = PERIOD_SPACE;
        if (Utils.isExistClass("com.huawei.android.icu.libcore.LocaleDataEx")) {
            LocaleDataEx localeData = LocaleDataEx.get(Locale.getDefault());
            String[] standAloneWeekdayNames = localeData.getLongStandAloneWeekdayNames();
            if (weekDayIndex < standAloneWeekdayNames.length
                    && weekDayIndex >= 0
                    && standAloneWeekdayNames.length != 0) {
                try {
                    // Reads the entry after weekDayIndex; the catch covers the case where that
                    // index runs past the end of the array.
                    result = standAloneWeekdayNames[weekDayIndex + 1];
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.error(TAG, "out-of-bounds array");
                }
            }
        }
        return result;
    }

    /**
     * Announces the date (day view) or the week (other views)
     * @param date date
     */
    public void setannounceForAccessibility(CustTime date) {
        // Day view announces the full date; other views announce the year and week number.
        StringBuilder sb = new StringBuilder();
        if (date != null) {
            long dateMillis = date.normalize(true);
            if (isDayView()) {
                sb.append(DateUtils.formatDateTime(mContext, dateMillis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            } else {
                sb.append(getWeekDescription(dateMillis));
            }
        }
        announceForAccessibility(sb);
    }

    private StringBuilder getWeekDescription(long dateMillis) {
        // Year, separator, then the localized week number text.
        return new StringBuilder().append(DateUtils.formatDateTime(mContext
                , dateMillis, DateUtils.FORMAT_NO_MONTH_DAY
                        | DateUtils.FORMAT_SHOW_YEAR))
                .append(PERIOD_SPACE).append(
                        getResources().getString(R.string.week_date_info,
                                String.valueOf(Utils.getWeekNumberFromTime(dateMillis, mContext)))
                );
    }
    // ----------------------OnGestureListener----------------------
    class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Taps are ignored while a zoom runs. Otherwise the tap selects a column and moves the day
         * view's create-schedule area to the tapped day.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            if (mIsSelectDayDoingAnimation) {
                return true;
            }
            doSingleTabUp(ev);

            changeDayToSchedule(ev);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {
            // deltaX is the previous x minus the current x, so it is positive when the finger
            // moves left. The probe date is a day before the week start going back or a week after
            // it going forward, and the scroll is allowed only inside years 1 to 5000.
            CustTime time = new CustTime(mBaseDate);
            if (deltaX < 0) {
                time.setMonthDay(mIsArabicLocale ? time.getMonthDay() + WEEK_DAY_NUMBER : time.getMonthDay() - ONE_DAY_NUMBER);
            } else if (deltaX > 0) {
                time.setMonthDay(mIsArabicLocale ? time.getMonthDay() - ONE_DAY_NUMBER : time.getMonthDay() + WEEK_DAY_NUMBER);
            } else {
                Log.info(TAG, "onScroll distanceX is 0");
            }
            time.normalize(true);
            if (time.getYear() >= 1 && time.getYear() <= 5000) {
                doScroll(e1, e2, deltaX, deltaY);
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Below this horizontal speed the fling is not handled, and the release snaps by
            // distance in handleCancelEvent.
            if (Math.abs(velocityX) < 1220) {
                return false;
            }
            CustTime time = new CustTime(mBaseDate);
            float distanceX = e2.getX() - e1.getX();
            if (distanceX < 0) {
                time.setMonthDay(mIsArabicLocale ? time.getMonthDay() + WEEK_DAY_NUMBER : time.getMonthDay() - ONE_DAY_NUMBER);
            } else if (distanceX > 0) {
                time.setMonthDay(mIsArabicLocale ? time.getMonthDay() - ONE_DAY_NUMBER : time.getMonthDay() + WEEK_DAY_NUMBER);
            } else {
                Log.info(TAG, "onFling distanceX is 0");
            }
            time.normalize(true);
            if (time.getYear() >= 1 && time.getYear() <= 5000) {
                doFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            // Each gesture starts with zero offset in DOWN mode; returning true keeps the detector
            // reporting scrolls.
            mViewStartX = 0;
            mTouchMode = TOUCH_MODE_DOWN;
            return true;
        }
    }
    // ------------------------------------------------------------------

    public interface HeaderGestureListener {

        /**
         * Receives the same gesture steps on pad when no day view switcher is set, so another body
         * view can move with the header.
         */
        void switchViews(boolean gotoNext, boolean switchFromLeft, float x1, float width, float velocity, long time);

        void doDown();

        void doFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void doScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY, int scrollMode);

        void invalidateDayView(boolean isYCoordinateZero);
    }

    /**
     * Set by updateNumbers; until then onDraw skips the header content.
     */
    private boolean mIsHasCompleteInitData;

    private float mNumberFontSize;

    /**
     * Centre of today's cell recorded during the last draw at rest; doSelectCircleAnim moves the
     * circle to it.
     */
    private float mTodayCenterY;

    private float mLastCenterX;

    private float mCenterY;

    private float mTodayCenterX;

    private int mSelectedDayNumColor;

    private int mViewWidth;

    private HeaderGestureListener mHeaderGestureListener;

    /**
     * Background diameter chosen by initSelectBgArea; getSelectDayRadiusLength halves it.
     */
    private float mSelectedDayBackgroundArea;

    private float mCircleRadiusLand;

    private float mCircleRadiusPort;

    private int mPhoneDayHeaderLandScapeHeight;

    private int mPhoneDayHeaderPortScapeHeight;

    /**
     * Created on the first zoom; while null the focus drawable takes the cell rect.
     */
    private ScaleSquare mScaleSquare;

    /**
     * Dot alpha for today during the move to today, animated from the resting alpha.
     */
    private int mPointAlpha;

    /**
     * Animators of the next date transition, played together and cleared when it ends.
     */
    private ArrayList<Animator> mAnimatorList;
}
