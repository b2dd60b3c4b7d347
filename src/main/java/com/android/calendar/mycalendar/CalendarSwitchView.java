/*
 * Shows a month-calendar widget with three month pages in a ViewFlipper, a week title row and an
 * event list, and turns touches and arrow clicks into month switches, date launches and
 * broadcasts. A host drives it through onCallRemoteable bundles that set the time zone, month,
 * events, gesture intent and click ids. A QueryHandler loads widget data on a shared background
 * looper and hands it to the three HwWidgetMonthView pages. mPageMonthId orders the page ids as
 * shown, next and previous; a switch rotates it, flips the pages, refills them through
 * setMonthTime and broadcasts the new month once the flip animation ends. The background is a
 * blurred wallpaper bitmap clipped to a rounded rectangle, or a plain drawable when the wallpaper
 * is live.
 */
package com.android.calendar.mycalendar;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.icu.text.DateFormatSymbols;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.WallPaperChangedReceiver;
import com.android.calendar.util.BlurBg;
import com.android.calendar.util.BlurUtils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.huawei.android.widget.RemoteableFrameLayout;
import com.huawei.calendar.share.ThreadPoolManager;
import com.huawei.calendar.utils.BundleUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Custom month display control
 *
 */
@RemoteViews.RemoteView
public class CalendarSwitchView extends RemoteableFrameLayout {
    /**
     * Invalid type
     */
    public static final int ACTION_INVALID_TYPE = 0;

    /**
     * Down type
     */
    public static final int ACTION_DOWN = 1;

    /**
     * Fling action type
     */
    public static final int ACTION_FLING = 2;

    /**
     * SingleTap type
     */
    public static final int ACTION_SINGLE_TAP_UP = 32;

    /**
     * Key gesture type
     */
    public static final String KEY_GESTURE_TYPE = "GestureType";

    /**
     * Key of start event
     */
    public static final String KEY_EVENT_DOWN = "EventDown";

    /**
     * Key of end event
     */
    public static final String KEY_EVENT_UP = "EventUp";

    /**
     * Key of velocityX
     */
    public static final String KEY_VELOCITY_X = "VelocityX";

    /**
     * Key of velocityY
     */
    public static final String KEY_VELOCITY_Y = "VelocityY";

    /**
     * Key of listener
     */
    public static final String KEY_LISTENER = "Listener";

    /**
     * Intent that is used to pass to the calender
     */
    public static final String KEY_INTENT = "Intent";

    /**
     * eventInfo
     */
    public static final String EVENT_INFO = "EventInfo";

    /**
     * Current time
     */
    public static final String CURRENT_TIME = "CurrentTime";

    /**
     * Default corner radius of the widget
     */
    public static final int WIDGET_ROUND_RADIUS = 12;
    /**
     * Extra key that carries the target month, in epoch milliseconds, in the fling intents built
     * by the arrow clicks and by backToToday.
     */
    private static final String CALENDAR_TIME = "CALENDAR_TIME";
    private static final String TAG = "CalendarSwitchView";

    // Page indexes used when switching months
    private static final int GROUP_VIEW_SIZE = 3;
    private static final int DIRECTION_PREVIOUS = 0;
    private static final int DIRECTION_NEXT = 2;

    private static final float CONTAINER_WEEKDAY_ALPHA = 1.0f;

    /**
     * mode 320 min height
     */
    private static final int HEIGHT_PIXELS_MIN = 320;

    /**
     * mode 480 max height
     */
    private static final int HEIGHT_PIXELS_MAX = 480;

    private static final int PAD_OFFEST = 1;

    /**
     * Handler thread for query shared reference
     */
    private QueryHandler mHandlerThread;

    /**
     * Base flip duration in milliseconds. initViewAnimator scales it by screen height, and
     * showNext and showPrevious also pass it to the flipper as the flip interval.
     */
    private static final int ANIMATION_TIME = 350;
    // Animation duration increase
    private static final float ANIMATION_TIME_MULTIPLE = 1.5f;
    /**
     * Vertical velocity written into a previous-month click broadcast. Next-month clicks and
     * backToToday write the negative KEY_VELOCITY_Y_VALUE instead, so the sign differs between the
     * two directions.
     */
    private static final int CLICK_VELOCITY_Y_VALUE = 1000;
    /**
     * Bounds in epoch milliseconds that doSingleTapUp applies to a selected time; any value at or
     * beyond either bound is dropped without launching anything.
     */
    private static final double OVERTOP_THE_START_YEAR_MILLIS = -6.2135764609251E13;
    private static final double OVERSTEP_THE_END_YEAR_MILLIS = 9.5617588990749E13;
    private static final int KEY_VELOCITY_Y_VALUE = -1000;
    private static final String RECEIVER_PERMISSION = "com.huawei.gallery.wallpaper.permission";

    /**
     * Shared draw filter that drawBlurEffect sets only while it paints the default background, and
     * removes again before restoring the canvas.
     */
    private static PaintFlagsDrawFilter sAntiAlisFilter = new PaintFlagsDrawFilter(0, 3);

    private static final boolean IS_DG_WEEKTITLE = false;
    private static final String LANGUAGE_LV = "lv";
    private static final String LANGUAGE_PT = "pt";
    private static final String LANGUAGE_SW = "sw";

    private static final int HALF_OF_INT_NUMBER = 2;

    /**
     * Number of rows in the MonthView
     */
    private int mDisplayRowCount;
    /**
     * Day of month of today, parsed in updatePageMonth from a locale-formatted number. If parsing
     * fails, the previous value is kept.
     */
    private int mToday = 0;
    // Currently displayed month
    private CustTime mCurrentTime = null;
    /**
     * Corner radius, set on a pool thread by initBackground. onDraw fills a rounded rectangle with
     * it, and drawBlurEffect clips with it reduced by NUMBER_TWO.
     */
    private int mRadius;
    private int mWidgetPadding;
    private String mTimezone = null;
    /**
     * Height of one month-grid row, taken from dimensions in init. Six of these give the grid
     * height on phones, used for event-list placement, isShowEvent and row hit tests.
     */
    private float mMaxWidgetHeight;
    private Locale mLocale;
    /**
     * Smallest vertical container offset that reLayout has seen. It starts at 0 and only moves
     * down when a smaller offset appears.
     */
    private int mOldTranslatY;
    protected boolean mIsVisibility;

    private Context mContext;

    // Intent broadcast for the widget gestures
    private Intent mGestureIntent;

    // Intent sent after a page flip animation ends
    private Intent mFlingIntent = null;

    /**
     * Looked up lazily by showNext, showPrevious and getColumnNum, so it stays null until the
     * first switch or the first column hit test.
     */
    private ViewFlipper mViewFlipper;
    private WallPaperChangedReceiver mWallpaperReceiver;
    private Drawable mDefaultBackground;
    /**
     * Refreshed on attach and again on every onDraw. When true, the wallpaper bitmap path is
     * skipped in favour of the widget_bg drawable.
     */
    private boolean mIsLiveWallpaper;
    private Drawable mBlurEffect;
    /**
     * Set by changedWallpaper. While true, each drawBlurEffect call re-reads the blur drawable
     * cache.
     */
    private boolean mChangedWallpaper;
    /**
     * Real screen size from updateWindowInfo. It keeps its last value when the size is
     * unavailable, and starts at 0.
     */
    private int mWindowHeight;
    private int mWindowWidth;
    /**
     * Widget size recorded by onSizeChanged. reLayout lays children out against it and
     * drawBlurEffect clips to it.
     */
    private int mWidgetWidth;
    private int mWidgetHeight;
    private int mCalendarEventViewMarginTop;
    /**
     * Saturated, masked wallpaper bitmap, written from a pool thread by getWallpaperBitmap and
     * read in onDraw. Until the first load finishes it is null and onDraw paints nothing of its
     * own.
     */
    private Bitmap mBitmapEnd;

    /**
     * Scratch time reused by backToToday to compare today's year and month with mCurrentTime
     * without allocating a new object.
     */
    private CustTime mDefaultTime;

    /**
     * Whether the widget is in landscape
     */
    private boolean mIsLand;

    /**
     * The parent container width
     */
    protected int mParentWidth;

    /**
     * The parent container height
     */
    protected int mParentHeight;
    /**
     * Millis of the shown month as set through setMonthMills. It is read by month-title clicks and
     * by getSelectedMillisFor, which replaces 0 with now.
     */
    private long mCurrentMonthMills;

    /**
     * Events shown in the event list
     */
    private ArrayList<WidgetSimpleEvent> mAllEvents = new ArrayList<>();

    /**
     * Looper of one background HandlerThread. The first QueryHandler creates it, and every later
     * instance in the process reuses it.
     */
    private static Looper sLooper; // Work thread message loop

    private CalendarEventView mCalendarEventView;
    private SmartGestureDetector mGestureDetector;
    /**
     * Distances accumulated over one gesture by dispatchTouchEvent to decide whether the parent
     * may intercept. They are reset on each down event.
     */
    private float mDistanceX;
    private float mDistanceY;
    private float mLastX;
    private float mLastY;

    /**
     * Widget mode read from the shown page in reLayout. On non-phone devices mode 3 shows the
     * event list and uses calculateRow; on foldables mode 1 picks the small week-label size.
     */
    private int mCurrentWidgetMode = 1;
    /**
     * When true, a tap in the event area opens the current time in the configured zone instead of
     * the adjusted today.
     */
    private boolean mIsShouldLock = false;
    /**
     * True between a press on a valid cell and the matching up or cancel, as set through setIsTap.
     */
    private boolean mIsTap = false;
    private final Path mPath = new Path();
    private final RectF mRectF = new RectF();
    private Rect mDrawRect = new Rect();
    private Paint mPaint = new Paint(1);
    /**
     * Used in onDraw so the wallpaper bitmap lands only on pixels the rounded rectangle has
     * already painted.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Rect mOriginal = new Rect();

    /**
     * Target of the current touch sequence: either the shown month page or the event list. It is
     * chosen on the first event after a reset and cleared on up or cancel.
     */
    ViewClick mViewClick = null;

    /**
     * Callback interface
     */
    public interface ViewClick {

        /**
         * Set whether the cell is pressed
         *
         * @param downFlag
         *            Whether the cell is pressed
         */
        void setDownFlag(boolean downFlag);

        /**
         * Set the row and column of the touched cell
         *
         * @param row
         *            Row
         * @param column
         *            Column
         */
        void setRowAndColumn(int row, int column);

        /**
         * Update click event
         */
        void update();
    }

    /**
     * The animation completion listener
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        /**
         * Notification indicating that the animation has ended.
         *
         * @param animation
         *            The animation which reached its end.
         */
        public void onAnimationEnd(Animation animation) {
            Log.debug(TAG, "CalendarSwitchView-onAnimationEnd");
            postFlingIntentRunnable();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Notification indicating that the animation has start.
         *
         * @param animation
         *            The animation which reached its star.
         */
        public void onAnimationStart(Animation animation) {
            Log.debug(TAG, "CalendarSwitchView-onAnimationStart");
            requestLayout();
            // mPageMonthId is rotated before the flip starts, so index 0 is the incoming page. Its
            // old event info is cleared while it slides in.
            View vg = findViewById(R.id.page_gesture_listener);
            // Clear the events of the page being shown
            HwWidgetMonthView hwMonthView = getHwWidgetMonthView((ViewGroup) vg, mPageMonthId[0]);
            hwMonthView.clearEventsInfo();
        }
    };

    /**
     * Whether a page turn is in progress
     */
    private boolean mIsPageTurns = false;
    /**
     * Largest zero-based row index that getSelectedMillisFor treats as a grid row. Larger rows
     * fall back to day 1 of the month.
     */
    private static final int ROW_MAX_INDEX = 5;
    private static final int COLUMN_MAX_INDEX = 6;
    private static final float COLUMN_MAX_NUM_FLOAT = 7.0f;
    private static final int COLUMN_MAX_NUM = 7;
    /**
     * Multiplier that inverts finger deltas and fling velocities, so the event list content moves
     * with the finger.
     */
    private static final int OPPOSITE = -1;
    /**
     * First day of week, weekend days, Arabic flag and the two text colors are all reloaded by
     * initWorkDayOrFreeDayTextBg, which runs on every getHwWidgetMonthView call and every
     * week-title rebuild.
     */
    private int mFirstDayOfWeek;
    private Set<Integer> mWeekendSet;
    private boolean mIsArabicLocale;
    private int mWeekTitleId;
    private int mTextColorPrimary;
    private int mTextColorSecondary;
    /**
     * Ids of the three month pages in the order shown, next, previous. setPageIndex rotates this
     * ring on each switch, and setMonthTime then refills the three pages relative to index 0.
     */
    private int[] mPageMonthId = {
        R.id.current_month, R.id.next_month, R.id.previous_month
    };
    private int mMonthTextId;

    /**
     * Delay in milliseconds before backToToday resets the widget to the current month after a date
     * has been opened.
     */
    private static final int BACK_TO_TODAY_MAX_DELY = 1000;
    private static final int UPDATE_PAGE_DAY_DELAY = 1000;
    private static final int YEAR_MAX_END = 5000;
    private static final int YEAR_MIN_START = 1;
    private static final int NUMBER_TWO = 2;
    private static final int NUMBER_OF_MONTHS_YEAR = 12;

    /**
     * Flip animation length chosen by initViewAnimator from screen height; getAnimation applies it
     * to every flip animation.
     */
    private int mAnimDuration = ANIMATION_TIME;
    private String mGoBackToday;

    /**
     * Divisor that onDraw uses to map screen coordinates into the blurred wallpaper bitmap.
     */
    private static final int BLUR_WALLPAPER_DOWN_SCALE = 20;

    /**
     * Constructor
     *
     * @param context
     *            Context
     */
    public CalendarSwitchView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default. Clearing this flag lets onDraw paint the
        // wallpaper background.
        setWillNotDraw(false);
        init(context);
    }

    /**
     * constructor
     *
     * @param context
     *            context
     * @param attrs
     *            attributes
     * @param defStyle
     *            Style file
     */
    public CalendarSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        init(context);
    }

    /**
     * constructor
     *
     * @param context
     *            context
     * @param attrs
     *            attributes
     */
    public CalendarSwitchView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0, so both inflation paths run init.
        this(context, attrs, 0);
    }

    /**
     * Applies host commands from a bundle, acting on each key only when it is present or non-zero.
     * Order matters: the month text id must be stored before setMonthTime writes the title into
     * that view, and the gesture intent must exist before arrow clicks and taps copy it. Events,
     * arrow listeners and finally the month-title listener and shown-month millis follow. A null
     * bundle is logged and ignored.
     */
    protected void onCallRemoteable(Bundle bundle) {
        if (bundle == null) {
            Log.error(TAG, "bundle is null!");
            return;
        }

        // The key is tested with get rather than read straight away, so an absent key leaves the
        // lock as it is instead of forcing it to false.
        if (BundleUtils.get(bundle, "setCalendarEventViewLock") != null) {
            setCalendarEventViewLock(BundleUtils.getBoolean(bundle, "setCalendarEventViewLock", false));
        }

        int menthTextText = BundleUtils.getInt(bundle, "setMonthTextId", 0);
        if (menthTextText != 0) {
            setMonthTextId(menthTextText);
        }

        String timezone = BundleUtils.getString(bundle, "setWidgetTimeZone");
        if (timezone != null) {
            setWidgetTimeZone(timezone);
        }

        // 0 counts as absent, so the epoch itself cannot be requested. The month is repainted
        // without the startup delay for neighbour pages.
        long nowTime = BundleUtils.getLong(bundle, "setMonthTime", 0);
        if (nowTime != 0) {
            setMonthTime(nowTime, false);
        }

        // A malformed intent URI is only logged. The previous gesture intent and touch listener
        // stay in place.
        Bundle gestureBundle = BundleUtils.getBundle(bundle, "setGestureIntent");
        if (gestureBundle != null) {
            try {
                setGestureIntent(gestureBundle);
            } catch (URISyntaxException e) {
                Log.warning(TAG, "get gesture intent info failed!");
            }
        }

        int titleId = BundleUtils.getInt(bundle, "setWeekTitleId", 0);
        if (titleId != 0) {
            setWeekTitleId(titleId);
        }
        setEventFromBundle(bundle);

        int prevClick = BundleUtils.getInt(bundle, "showPreviousOnClick", 0);
        if (prevClick != 0) {
            showPreviousOnClick(prevClick);
        }

        int nextClick = BundleUtils.getInt(bundle, "showNextOnClick", 0);
        if (nextClick != 0) {
            showNextOnClick(nextClick);
        }

        setMonthFromBundle(bundle);
    }

    /**
     * Update the orientation and reload the arrow icons when the locale changes.
     * @param newConfig new config.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The configuration change also covers rotation, so orientation is re-derived here on
        // every call.
        super.onConfigurationChanged(newConfig);
        mIsLand = isLand();
        // The arrows are reloaded only on the first call or on a real locale change; a rotation
        // alone keeps the current drawables.
        if (mLocale == null || !newConfig.locale.equals(mLocale)) {
            mLocale = newConfig.locale;
            initArrowIcon();
        }
    }

    /**
     * In Arabic or Farsi, as reported by Utils.isArFa, the left view gets the right-pointing
     * selector and the right view the left-pointing one.
     */
    private void initArrowIcon() {
        boolean needReverse = Utils.isArFa(getContext());
        ImageView leftIv =
            findViewById(R.id.arrow_left_icon);
        ImageView rightIv =
            findViewById(R.id.arrow_right_icon);
        leftIv.setImageResource(needReverse
            ? R.drawable.ic_public_arrow_right_selector : R.drawable.ic_public_arrow_left_selector);
        rightIv.setImageResource(needReverse
            ? R.drawable.ic_public_arrow_left_selector : R.drawable.ic_public_arrow_right_selector);
    }

    /**
     * Called when the in-animation ends. The pending mFlingIntent was stored by the click handler,
     * which returns before the animation's first frame, so the intent is in place by now.
     */
    private void postFlingIntentRunnable() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Checked again inside the runnable because backToToday's delayed runnable can
                // send and clear mFlingIntent between the post and the run.
                if (mFlingIntent != null) {
                    getContext().sendBroadcast(mFlingIntent);
                    // The sent intent, extras included, becomes the base that later gesture
                    // intents are copied from.
                    mGestureIntent = new Intent(mFlingIntent);
                    mFlingIntent = null;
                    // Clearing the flag only after the broadcast keeps arrow clicks ignored for
                    // the whole flip.
                    mIsPageTurns = false;
                }
            }

        };

        if (mFlingIntent != null) {
            post(runnable);
        }
    }

    /**
     * Stores the context, starts the background data query, records orientation and row height,
     * sets the animation duration, and hands background loading to a pool thread.
     */
    private void init(Context context) {
        Log.info(TAG, "init begin:" + this);
        mContext = context;
        mDefaultTime = new CustTime();
        // The handler holds only a weak reference, so a pending query result does not keep a
        // detached view alive.
        mHandlerThread = new QueryHandler(new WeakReference<CalendarSwitchView>(this));
        mHandlerThread.startQueryPref();
        boolean isLand = false;
        Resources resources = getResources();
        mCalendarEventViewMarginTop =
            (int) resources.getDimension(R.dimen.widget_eventview_margin_top);
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
        mIsLand = isLand;

        // Screens shorter than 2170 pixels use the old-phone row-height dimension; taller ones use
        // the phone dimension.
        if (getResources().getDisplayMetrics().heightPixels < 2170) {
            mMaxWidgetHeight = resources.getDimension(R.dimen.old_phone_max_widget_item_view_height);
        } else {
            mMaxWidgetHeight = resources.getDimension(R.dimen.phone_max_widget_item_view_height);
        }

        initViewAnimator();
        // initBackground runs off the UI thread. Until it finishes, mRadius and mWidgetPadding are
        // 0 and mDefaultBackground is null, so drawBlurEffect paints nothing.
        CalendarThreadPool.getInstance().execute(() -> initBackground());
        Log.info(TAG, "init end:" + this);
    }

    /**
     * Load the first day of week, the weekend days and the week title text colors
     */
    private void initWorkDayOrFreeDayTextBg() {
        Context context;
        // This theme context only resolves the two text colors. The non-EMUI-9 branch wraps a
        // fixed theme resource id instead of the current theme.
        if (HwUtils.isEmeui9()) {
            context = new ContextThemeWrapper(getContext(), getContext().getTheme());
        } else {
            context = new ContextThemeWrapper(getContext(), 33947656);
        }
        mFirstDayOfWeek = com.android.calendar.Utils.getFirstDayOfWeek(mContext);
        mWeekendSet = com.android.calendar.Utils.getWeekend(mContext);
        mIsArabicLocale = com.android.calendar.Utils.isArabicLanguage();
        mTextColorPrimary = com.android.calendar.Utils.getSystemColorIdFromIdentifier(context,
            android.R.attr.textColorPrimary);
        mTextColorSecondary = com.android.calendar.Utils.getSystemColorIdFromIdentifier(context,
            android.R.attr.textColorSecondary);

    }

    /**
     * Register the wallpaper receiver and refresh the live wallpaper state.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens once per attach. onDetachedFromWindow unregisters the receiver and
        // sets it to null, so a later attach registers again.
        if (mWallpaperReceiver == null) {
            mWallpaperReceiver = new WallPaperChangedReceiver();
            mWallpaperReceiver.setWidgetView(this);
            IntentFilter changedIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            // Foldable screens also deliver configuration changes to the same receiver.
            if (FoldScreenUtil.isFoldScreen()) {
                changedIntent.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            }
            getContext().registerReceiver(mWallpaperReceiver, changedIntent);
            // The second registration reuses the same receiver for a gallery wallpaper-scrollable
            // action, and only senders holding RECEIVER_PERMISSION can deliver it.
            IntentFilter scrollableIntent = new IntentFilter("com.huawei.gallery.wallpaper.scrollable");
            getContext().registerReceiver(mWallpaperReceiver, scrollableIntent,
                RECEIVER_PERMISSION, null);
        }
        // mCurrentTime is null only before the first setMonthTime. The default titles and the
        // current month are set up on first attach unless the host has already set a month.
        if (mCurrentTime == null) {
            initWidget();
        }
        // A live wallpaper has no static image to blur, so the bitmap is fetched only for a static
        // wallpaper.
        mIsLiveWallpaper = WallpaperManager.getInstance(getContext()).getWallpaperInfo() != null;
        if (!mIsLiveWallpaper) {
            getWallpaperBitmap();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a window becoming visible requests layout; onLayout's reLayout is skipped while the
        // window is hidden.
        mIsVisibility = visibility == VISIBLE;
        if (mIsVisibility) {
            requestLayout();
        }
    }

    /**
     * Judges landscape from the grandparent's size when it is a View, counting it as landscape
     * when it is wider than tall; for example 1200x800 gives true. The size is cached in
     * mParentWidth and mParentHeight. Without such a grandparent, phones report portrait and other
     * devices follow the configuration orientation.
     */
    public boolean isLand() {
        boolean isLand = false;
        ViewParent containerGroup = getParent();

        if (containerGroup != null) {
            ViewParent parent = containerGroup.getParent();
            if (parent instanceof View) {
                View fragment = (View) parent;
                mParentWidth = fragment.getWidth();
                mParentHeight = fragment.getHeight();

                if (mParentWidth > mParentHeight) {
                    isLand = true;
                }

                mIsLand = isLand;
                return isLand;
            }
        }

        if (CalendarApplication.isPhoneDevice(getContext())) {
            return false;
        }
        if (getResources() != null && getResources().getConfiguration() != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLand = true;
            }
            mIsLand = isLand;
        }
        return isLand;
    }

    /**
     * Get the height of the parent container
     * @return int
     */
    public int getParentHeight() {
        // Refreshes the cached height from the grandparent when there is one. Otherwise the last
        // cached value is returned, which starts at 0.
        ViewParent containerGroup = getParent();

        if (containerGroup != null) {
            ViewParent parent = containerGroup.getParent();
            if (parent instanceof View) {
                View fragment = (View) parent;
                mParentHeight = fragment.getHeight();
            }
        }
        return mParentHeight;
    }

    /**
     * Get the width of the parent container
     * @return int
     */
    public int getParentWidth() {
        // Same lookup as getParentHeight, but for width.
        ViewParent containerGroup = getParent();

        if (containerGroup != null) {
            ViewParent parent = containerGroup.getParent();
            if (parent instanceof View) {
                View fragment = (View) parent;
                mParentWidth = fragment.getWidth();
            }
        }
        return mParentWidth;
    }

    /**
     * Default setup: the standard title views and the month containing now, normalized to day 1.
     * Passing true delays filling the neighbour pages by UPDATE_PAGE_DAY_DELAY.
     */
    private void initWidget() {
        setMonthTextId(R.id.date_month_year_text);
        setWeekTitleId(R.id.week_title);
        long nowMillis = CustTime.getCurrentMillis();
        CustTime time = new CustTime();
        time.set(nowMillis);
        time.setMonthDay(1);
        time.normalize(true);
        setMonthTime(time.toMillis(true), true);
        initArrowIcon();
    }

    /**
     * Initialize the animation
     */
    private void initViewAnimator() {
        setClipToPadding(false);
        // FrameLayout then measures GONE children too, so hiding the event list does not change
        // the measured size.
        setMeasureAllChildren(true);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        Log.debug(TAG, "initViewAnimator height " + metric.heightPixels + ",density=" + metric.density);
        // The duration scales with screen height. At 320 pixels or less it is proportional: 240
        // pixels gives 350*240/320 = 262 ms. Up to 480 pixels it is 350 ms, and taller screens get
        // 350*1.5 = 525 ms.
        if (metric.heightPixels <= HEIGHT_PIXELS_MIN) {
            mAnimDuration = ANIMATION_TIME * metric.heightPixels / HEIGHT_PIXELS_MIN;
        } else if (metric.heightPixels <= HEIGHT_PIXELS_MAX) {
            mAnimDuration = ANIMATION_TIME;
        } else {
            mAnimDuration = (int) (ANIMATION_TIME * ANIMATION_TIME_MULTIPLE);
        }
    }

    /**
     * Get the height of actually
     *
     * @param parent
     *            The parent view
     * @param child
     *            The child view
     * @return The height of actually
     */
    private int getAbsHeight(View parent, View child) {
        // Sums getTop() of child and each of its ancestors until parent is reached, giving child's
        // top inside parent. For example, a page at top 10 inside a flipper at top 120 inside this
        // view gives 130. A null argument or child equal to parent adds 0, and so does a chain
        // that ends before parent.
        int offest = 0;
        if (parent == null || child == null || parent == child) {
            return offest;
        }
        offest = child.getTop();
        ViewParent vg = child.getParent();
        View tmp = null;
        if (vg != null) {
            tmp = (View) vg;
        } else {
            Log.warning(TAG, TAG + "-top = " + offest + " Parent is null");
        }
        offest += getAbsHeight(parent, tmp);
        return offest;
    }

    /**
     * Set the time zone
     *
     * @param timezone
     *            Time zone
     */
    private void setWidgetTimeZone(String timezone) {
        // A null or empty zone is ignored, so the previous zone stays in effect.
        if (timezone != null && !"".equals(timezone)) {
            mTimezone = timezone;
            setMonthViewTimezone(mTimezone);
        }
    }

    /**
     * Set the time zone
     *
     * @param timezone
     *            Time zone
     */
    private void setMonthViewTimezone(String timezone) {
        // The zone goes to all three pages, not just the shown one, so pages brought in by later
        // switches use it too. The event list gets it as well.
        View vg = findViewById(R.id.page_gesture_listener);

        for (int i = 0; i < mPageMonthId.length; i++) {
            HwWidgetMonthView monthView = getHwWidgetMonthView((ViewGroup) vg, mPageMonthId[i]);
            monthView.setTimeZone(timezone);
        }

        CalendarEventView eventView = findViewById(R.id.event_view);
        eventView.setZone(timezone);
    }

    private void setGestureIntent(Bundle bundle)
            throws URISyntaxException {
        if (bundle == null) {
            Log.warning(TAG, "setGestureIntent fail");
            return;
        }
        // The bundle carries the intent as a URI string under KEY_INTENT. A missing string is
        // logged by the overload and changes nothing.
        String listenInfo = BundleUtils.getString(bundle, KEY_INTENT);
        setGestureIntent(listenInfo);
    }

    private void setGestureIntent(String intentUrl)
            throws URISyntaxException {
        if (intentUrl == null) {
            Log.warning(TAG, "setGestureIntent intentUrl is null");
            return;
        }
        // Intent.parseUri throws URISyntaxException on malformed input, and the exception reaches
        // onCallRemoteable. The touch listener is installed only after a successful parse, so
        // there is no touch handling until a gesture intent arrives.
        mGestureIntent = Intent.parseUri(intentUrl, 0);
        if (mGestureIntent != null) {
            Log.info(TAG, "setTouchListener Ok");
            setTouchListener();
        } else {
            Log.warning(TAG, "setTouchListener fail");
        }
    }

    /**
     * Set the week title id
     *
     * @param titleId
     *            The id of week title view
     */
    private void setWeekTitleId(int titleId) {
        mWeekTitleId = titleId;
        // The week title is rebuilt at once under the gesture container, using the new id.
        setWeekTitle(findViewById(R.id.page_gesture_listener));
    }

    /**
     * Set the id associated with the date, monthly displayed text
     *
     * @param textViewId
     *            The id associated with the date, monthly displayed text
     */
    private void setMonthTextId(int textViewId) {
        // Only stores the id. updatePageMonth writes the formatted month into this view on the
        // next setMonthTime.
        mMonthTextId = textViewId;
    }

    private void addCalendarEvent(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Missing keys read as 0 and are passed on unchanged.
        long time = BundleUtils.getLong(bundle, CURRENT_TIME, 0);
        long eventInfo = BundleUtils.getLong(bundle, EVENT_INFO, 0);
        addCalendarEvent(time, eventInfo);
    }

    /**
     * @param time
     *            time
     * @param eventInfo
     *            eventInfo
     */
    private void addCalendarEvent(long time, long eventInfo) {
        Log.debug(TAG, "CalendarSwitchView-addCalendarEvent");
        View vg = findViewById(R.id.page_gesture_listener);

        // Only the shown page, index 0, receives the event.
        if (vg != null) {
            HwWidgetMonthView mMonthView = getHwWidgetMonthView((ViewGroup) vg, mPageMonthId[0]);
            mMonthView.addCalendarEvent(time, eventInfo);
        }
    }

    private void setEventMarkRes(Bundle bundle) {
        View vg = findViewById(R.id.frame);

        // All three pages reload their event-mark resources, creating page views when needed; the
        // bundle's contents are not read.
        for (int i = 0; i < GROUP_VIEW_SIZE; i++) {
            if (vg != null) {
                HwWidgetMonthView monthView = getHwWidgetMonthView((ViewGroup) vg, mPageMonthId[i]);
                monthView.setEventMarkRes();
            }
        }
    }

    private void setWeekTitle(View vg) {
        // Builds seven labels indexed Sunday first, matching the 1-to-7 day constants that
        // DateUtils takes. Content descriptions always use long day names, and colors and first
        // day are reloaded before setWeekDayData places the labels.
        Log.debug(TAG, "CalendarSwitchView-setWeekTitle-mWeekTitleId=" + mWeekTitleId);

        ViewGroup weekDayLayout = (ViewGroup) vg.findViewById(mWeekTitleId);

        String[] weekDayArr = new String[COLUMN_MAX_NUM];
        String[] weekDayArrContentDescription = new String[COLUMN_MAX_NUM];
        boolean isChinese = Utils.isChinese(vg.getContext());
        final String language = Locale.getDefault().getLanguage();
        final boolean isPT = LANGUAGE_PT.equals(language);
        final boolean isLV = LANGUAGE_LV.equals(language);
        // Whether need change or not
        final boolean needChange = isPT || isLV;
        // Portuguese and Latvian take ICU stand-alone short names. That array leaves index 0
        // unused, so index i+1 fills slot i for its 7 days.
        if (needChange) {
            final DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
            final String[] weekdays = symbols.getWeekdays(DateFormatSymbols.STANDALONE, DateFormatSymbols.SHORT);
            for (int i = 0; i < weekdays.length - 1; i++) {
                weekDayArr[i] = weekdays[i + 1].toUpperCase(Locale.getDefault());
            }
        }
        // Other languages use DateUtils: the shortest form for Chinese and the medium form
        // otherwise, all upper-cased in the default locale.
        for (int i = 1; i <= COLUMN_MAX_NUM; i++) {
            if (!needChange) {
                weekDayArr[i - 1] = DateUtils.getDayOfWeekString(i, isChinese ? DateUtils.LENGTH_SHORTEST
                    : DateUtils.LENGTH_MEDIUM).toUpperCase(Locale.getDefault());
            }
            weekDayArrContentDescription[i - 1] = DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_LONG).toUpperCase(Locale.getDefault());
        }
        initWorkDayOrFreeDayTextBg();
        setWeekDayData(weekDayLayout, weekDayArr, weekDayArrContentDescription);
    }

    private void setWeekDayData(ViewGroup weekDayLayout, String[] weekDayArr, String[] weekDayArrContentDescription) {
        // Does nothing unless the title layout has exactly seven children, one per weekday cell.
        if (weekDayLayout != null && weekDayLayout.getChildCount() == COLUMN_MAX_NUM) {
            int firstDayOfWeek = 0;
            int position = 0;
            TextView weekDay = null;
            for (int i = 1; i <= COLUMN_MAX_NUM; i++) {
                // Cell i (1 to 7) shows day ((mFirstDayOfWeek + i - 1) mod 7, with 0 meaning 7).
                // With mFirstDayOfWeek 2, cell 1 gets index 1 (Monday) and cell 7 wraps to index 0
                // (Sunday).
                firstDayOfWeek = (mFirstDayOfWeek + i - 1) % COLUMN_MAX_NUM;
                if (firstDayOfWeek == 0) {
                    firstDayOfWeek = COLUMN_MAX_NUM;
                }
                position = firstDayOfWeek - 1;
                String weekDayOfString = weekDayArr[position];
                View weekDayTextView = weekDayLayout.getChildAt(i - 1);
                if (weekDayTextView instanceof TextView) {
                    weekDay = (TextView) weekDayTextView;
                }
                if (weekDay != null) {
                    weekDay.setText(weekDayOfString);
                    int offest = 0;
                    // For the weekend test, non-Arabic cells use the label's own day number,
                    // (mFirstDayOfWeek + i - 2) mod 7 + 1. Arabic counts from the far end: with
                    // mFirstDayOfWeek 7 and i 1 it gives (6 - 1 + 7) mod 7 + 1 = 6. The result is
                    // matched against mWeekendSet as a 1-to-7 number.
                    if (mIsArabicLocale) {
                        offest = (COLUMN_MAX_INDEX - i + mFirstDayOfWeek) % COLUMN_MAX_NUM;
                    } else {
                        offest = (mFirstDayOfWeek + i - 2) % COLUMN_MAX_NUM;
                    }
                    if (mWeekendSet.contains(offest + PAD_OFFEST)) {
                        weekDay.setTextColor(mTextColorSecondary);
                    } else {
                        weekDay.setTextColor(mTextColorPrimary);
                    }
                    // Swahili labels get a dedicated text size dimension.
                    if (LANGUAGE_SW.equals(Locale.getDefault().getLanguage())) {
                        weekDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.month_view_header_week_textsize_suit));
                    }
                    weekDay.setContentDescription(weekDayArrContentDescription[position]);
                    weekDay.setTypeface(Utils.getMediumTypeface());
                }
            }
        }
    }

    /**
     * Set week date size
     *
     * @param weekDayLayout The weekDayLayout to set.
     */
    private void setWeekDateSize(ViewGroup weekDayLayout) {
        // Only foldable screens resize the week labels. Widget mode 1 takes the minimum size
        // dimension and other modes the normal one.
        if (!FoldScreenUtil.isFoldScreen()) {
            return;
        }
        if (weekDayLayout != null && weekDayLayout.getChildCount() == COLUMN_MAX_NUM) {
            TextView weekDay = null;
            for (int i = 1; i <= COLUMN_MAX_NUM; i++) {
                View weekDayTextView = weekDayLayout.getChildAt(i - 1);
                if (weekDayTextView instanceof TextView) {
                    weekDay = (TextView) weekDayTextView;
                }
                if (weekDay != null) {
                    weekDay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mCurrentWidgetMode == 1
                            ? getResources().getDimension(R.dimen.month_view_header_week_min_size)
                            : getResources().getDimension(R.dimen.month_view_header_week_textsize));
                }
            }
        }
    }

    /**
     * @param monthTime
     *            月份
     * @param gobackToday
     *            true:延迟更新前后月份
     */
    private void setMonthTime(long monthTime, boolean gobackToday) {
        // Makes the month containing monthTime current: mCurrentTime becomes its day 1, page index
        // 0 and the title get that month, and then pages 1 and 2 get the next and previous months.
        // The row count is recomputed last.
        CustTime currentMonth = new CustTime();
        mCurrentTime = currentMonth;

        currentMonth.set(monthTime);
        currentMonth.setMonthDay(1);
        currentMonth.normalize(true);

        CustTime nextMonth = new CustTime(mCurrentTime);
        // Setting the month to its own value leaves nextMonth equal to mCurrentTime, so page 0 and
        // the title show the current month.
        nextMonth.setMonth(nextMonth.getMonth());
        nextMonth.normalize(true);

        updatePageDay(nextMonth, mPageMonthId[0]);
        View vg = findViewById(mPageMonthId[0]);
        updatePageMonth(vg, nextMonth);

        if (gobackToday) {
            // With gobackToday true, the neighbour pages are filled one second later. After the
            // title update nothing else touches nextMonth, so the lambda may mutate it.
            postDelayed(() -> updateOtherDays(nextMonth), UPDATE_PAGE_DAY_DELAY);
        } else {
            updateOtherDays(nextMonth);
        }

        // Number of week rows this month needs for the chosen first day of week. isShowEvent reads
        // it to see whether the event list fits.
        int mStartDay = Utils.getFirstDayOfWeek(mContext);
        mDisplayRowCount = com.android.calendar.Utils.getMonthWidgetRow(mCurrentTime.getYear(),
            mCurrentTime.getMonth(), mStartDay);
    }

    private void updateOtherDays(CustTime nextMonth) {
        // Mutates the passed time in place: +1 month for page 1, then -2 for page 2. Starting from
        // March, page 1 gets April and page 2 gets February.
        nextMonth.setMonth(nextMonth.getMonth() + 1);
        nextMonth.normalize(true);
        updatePageDay(nextMonth, mPageMonthId[1]);
        nextMonth.setMonth(nextMonth.getMonth() - 2);
        nextMonth.normalize(true);
        updatePageDay(nextMonth, mPageMonthId[2]);
    }

    private void setEvents(Bundle bundle) {
        // A null bundle returns before the clear, so the previous list stays on screen.
        if (bundle == null) {
            Log.info(TAG, "setEvents: bundle is null");
            return;
        }
        // The list is rebuilt from scratch because tap hit-testing in calculateClickEventPosition
        // walks mAllEvents in the same order the event view shows it.
        mAllEvents.clear();
        ArrayList<Bundle> allEvents = BundleUtils.getParcelableArrayList(bundle,
            "allEvents");
        addToAllEvents(allEvents);

        View vg = findViewById(R.id.frame);

        CalendarEventView eventView = vg.findViewById(R.id.event_view);
        eventView.setEvent(mAllEvents);
    }

    /**
     * Skips null entries and cancelled events, so mAllEvents holds exactly what the event view is
     * given.
     */
    private void addToAllEvents(ArrayList<Bundle> allEvents) {
        if (allEvents != null) {
            Log.info(TAG, "setEvents: allEvents.size " + allEvents.size());
            WidgetSimpleEvent event;
            Bundle itemBundle = null;
            int allEventsSize = allEvents.size();
            for (int i = 0; i < allEventsSize; i++) {
                itemBundle = allEvents.get(i);
                if (itemBundle != null) {
                    event = new WidgetSimpleEvent(allEvents.get(i));
                    if (event.isCancel()) {
                        continue;
                    }
                    mAllEvents.add(event);
                }
            }
        }
    }

    private void updatePageMonth(View vg, CustTime nextMonth) {
        // Refreshes mToday from today's day of month, then writes nextMonth's month and year into
        // the title view. English gets an abbreviated month with the year; other languages use the
        // date format without the day.
        GregorianCalendar now = new GregorianCalendar();
        String number = com.android.calendar.Utils.formatNumberWithLocale(now.getTime().getDate());
        mGoBackToday = number;
        // Cannot transform integer
        try {
            // On a parse failure mToday keeps its previous value and only an error is logged.
            mToday = Integer.parseInt(mGoBackToday);
        } catch (NumberFormatException e) {
            Log.error(TAG, "updatePageMonth mGoBackToday cannot transform Integer");
        }
        Log.debug(TAG, "CalendarSwitchView-updatePageMonth-mToday=" + mToday);

        long temTime = nextMonth.toMillis(true);
        Context cxt = getContext();
        now.setTimeInMillis(temTime);

        /* Drop the date day */
        String date = DateUtils.formatDateTime(cxt, temTime,
            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);
        if (!Utils.isEnglish(cxt)) {
            // format changed
            date = DateUtils.formatDateTime(cxt, temTime,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY);
        }
        View tpVg = findViewById(R.id.frame);
        TextView monthTitle = tpVg.findViewById(mMonthTextId);
        if (monthTitle != null) {
            monthTitle.setTypeface(Utils.getMediumTypeface());
            monthTitle.setText(date);
        } else {
            Log.warning(TAG, "updatePageMonth: titleTv is null");
        }
    }

    /**
     * Update the month view's content of day
     *
     * @param time
     *            The month time
     * @param viewId
     *            View's id
     */
    private void updatePageDay(CustTime time, int viewId) {
        // Looks the page up under R.id.frame, wrapping a plain container if needed. The page is
        // given the month's millis so it loads days and holidays, then invalidated.
        long monthTime = time.toMillis(true);

        View frameView = findViewById(R.id.frame);
        HwWidgetMonthView monthView = getHwWidgetMonthView((ViewGroup) frameView, viewId);
        monthView.setTimeAndLoadHoliday(monthTime);
        monthView.invalidate();
    }

    /**
     * Set ViewIndex
     *
     * @param direction
     *            The switch direction
     */
    private void setPageIndex(int direction) {
        // Rotates the id ring. From [shown, next, previous], NEXT gives [next, previous, shown],
        // so the former next page becomes shown and the old one becomes previous. PREVIOUS gives
        // [previous, shown, next]. Any other direction leaves the ring unchanged.
        if (direction == DIRECTION_PREVIOUS) {
            int movedId = mPageMonthId[GROUP_VIEW_SIZE - 1];
            for (int i = GROUP_VIEW_SIZE - 1; i > 0; i--) {
                mPageMonthId[i] = mPageMonthId[i - 1];
            }
            mPageMonthId[0] = movedId;
        } else if (direction == DIRECTION_NEXT) {
            int movedId = mPageMonthId[0];
            for (int i = 0; i < GROUP_VIEW_SIZE - 1; i++) {
                mPageMonthId[i] = mPageMonthId[i + 1];
            }
            mPageMonthId[GROUP_VIEW_SIZE - 1] = movedId;
        } else {
            Log.debug(TAG, "the other index");
        }
    }

    private void setTouchListener() {
        // Installs one touch listener on the gesture view, or on R.id.frame when there is none.
        // Each event first updates cell press feedback and is then passed to a new
        // SmartGestureDetector; the detector's result becomes the listener's return value.
        SmartGestureDetector.OnGestureListener listener = getOnGestureListener();
        final View touchView = getGestureView();

        mGestureDetector = new SmartGestureDetector(listener);

        touchView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int row = -1;
                int column = -1;

                row = getRowNum(event.getY(), v);
                column = getColumnNum(event.getX(), v);
                boolean isFirstEnter = false;
                // The target is chosen on the first event after a reset. A row at or beyond the
                // default grid row count belongs to the event list, so the target switches to it
                // and the row is re-based to start at 0.
                if (mViewClick == null) {
                    mViewClick = getHwWidgetMonthView((ViewGroup) v, mPageMonthId[0]);
                    isFirstEnter = true;
                }

                int defaultRow = getRowCount();

                if (isFirstEnter) {
                    if (row >= defaultRow) {
                        View eventView = findViewById(R.id.event_view);
                        if (eventView instanceof CalendarEventView) {
                            mViewClick = (CalendarEventView) findViewById(R.id.event_view);
                            row = row - defaultRow;
                        }
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handleTouchDown(row, column);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Up and cancel end the press: they clear the tap flag, release the cell,
                    // redraw, and reset the target so the next sequence chooses again.
                    case MotionEvent.ACTION_CANCEL:
                        setIsTap(false);
                        mViewClick.setDownFlag(false);
                        mViewClick.update();
                        mViewClick = null;
                        break;
                    default:
                        break;
                }

                if (mGestureDetector != null) {
                    return mGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    private void handleTouchDown(int row, int column) {
        // A negative row or column, for example a touch above the shown page, gets no press
        // feedback.
        if (row >= 0 && column >= 0) {
            setIsTap(true);
            mViewClick.setRowAndColumn(row, column);
            mViewClick.setDownFlag(true);
            mViewClick.update();
        }
    }

    private View getGestureView() {
        // Falls back to the frame when the layout has no dedicated gesture container.
        View touchView = findViewById(R.id.page_gesture_listener);

        if (touchView == null) {
            touchView = findViewById(R.id.frame);
        }
        return touchView;
    }

    private int getRowCount() {
        return com.android.calendar.Utils.getDefaultMonthDisplayRow();
    }

    private SmartGestureDetector.OnGestureListener getOnGestureListener() {
        // onDown returns true so the detector keeps tracking the gesture. Moves and flings scroll
        // the event list only when they start inside it. A single tap recomputes row and column
        // against the gesture container and hands them to doSingleTapUp.
        SmartGestureDetector.OnGestureListener listener = new SmartGestureDetector.OnGestureListener() {

            public boolean onDown(MotionEvent event) {
                Log.debug(TAG, "CalendarSwitchView-setTouchListener-onDown");
                handleGestureDown(event);
                return true;
            }

            public boolean onMove(MotionEvent firstEvents, MotionEvent lastEvent, MotionEvent currentEvent) {
                handleGestureMove(lastEvent, currentEvent);
                return false;
            }

            @Override
            public boolean onMoveEnd(MotionEvent firstEvents, MotionEvent lastEvent, MotionEvent currentEvent) {
                return false;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.debug(TAG, "CalendarSwitchView-setTouchListener-onFling");
                handleGestureFling(e1, (int) velocityY);
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                Log.debug(TAG, "CalendarSwitchView-setTouchListener-onSingleTapUp");
                Intent intent = getSingeTapUpIntent();
                View touchView = findViewById(R.id.page_gesture_listener);
                int row = -1;
                int column = -1;
                if (touchView != null) {
                    row = getRowNum(event.getY(), touchView);
                    column = getColumnNum(event.getX(), touchView);
                }
                doSingleTapUp(intent, row, column);
                return true;
            }
        };
        return listener;
    }

    private void handleGestureMove(MotionEvent lastEvent, MotionEvent currentEvent) {
        // Scrolls the event list by the inverted vertical delta between consecutive events, and
        // only when its content is taller than the view. A finger moving down 30 px gives
        // smoothScrollBy(0, -30).
        if (isTouchEventView(currentEvent)) {
            if (mCalendarEventView != null) {
                int bias = (int) (currentEvent.getY() - lastEvent.getY());
                if (mCalendarEventView.mEventAreaAllEventHeight > mCalendarEventView.getHeight()) {
                    mCalendarEventView.smoothScrollBy(0, bias * OPPOSITE);
                }
            }
        }
    }

    private void handleGestureFling(MotionEvent e1, int velocityY) {
        // Whether the fling applies is judged from the start event e1, not the end event. The
        // velocity was truncated to int and is inverted here.
        if (isTouchEventView(e1)) {
            if (mCalendarEventView != null) {
                int height = mCalendarEventView.getHeight();
                if (mCalendarEventView.mEventAreaAllEventHeight > height) {
                    mCalendarEventView.fling(0, velocityY * OPPOSITE);
                }
            }
        }
    }

    private void handleGestureDown(MotionEvent event) {
        // A press inside the event list notifies it through down() before any move or fling.
        if (isTouchEventView(event)) {
            if (mCalendarEventView != null) {
                mCalendarEventView.down();
            }
        }
    }

    private Intent getSingeTapUpIntent() {
        // Copies mGestureIntent and flags how many events are listed. Two events set eventOne and
        // eventTwo, one sets only eventOne, and any other count adds nothing.
        Intent intentSingleTap = new Intent(mGestureIntent);
        int size = mAllEvents.size(); // 当前已渲染事件列表
        if (size == 2) {
            intentSingleTap.putExtra("eventOne", true);
            intentSingleTap.putExtra("eventTwo", true);
        } else if (size == 1) {
            intentSingleTap.putExtra("eventOne", true);
        } else {
            Log.debug(TAG, "size is other");
        }
        return intentSingleTap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The custom placement runs after FrameLayout's own layout so it overrides child
        // positions. It is skipped while the window is hidden.
        super.onLayout(changed, left, top, right, bottom);
        if (mIsVisibility) {
            reLayout();
        }
    }

    /**
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A non-positive size falls back to the measured width or height.
        mWidgetWidth = w <= 0 ? getMeasuredWidthAndState() : w;
        mWidgetHeight = h <= 0 ? getMeasuredHeightAndState() : h;
        Log.info(TAG, "onSizeChanged  w " + mWidgetWidth + " h " + mWidgetHeight);
    }

    /**
     * 重新自定义布局
     */
    private void reLayout() {
        // Reads the widget mode from the shown page, resizes week labels, lays out the flipper and
        // then the event list, tracks the smallest container offset and refreshes window size. It
        // relies on mWidgetWidth and mWidgetHeight from onSizeChanged.
        View vg = findViewById(R.id.page_gesture_listener);
        if (vg instanceof ViewGroup) {
            HwWidgetMonthView monthView =
                getHwWidgetMonthView((ViewGroup) vg, mPageMonthId[0]);
            mCurrentWidgetMode = monthView.getWidgetMode();
        }
        ViewGroup weekDayLayout = (ViewGroup) findViewById(mWeekTitleId);
        setWeekDateSize(weekDayLayout);

        Rect localRect = setMonthLocation(mWidgetWidth, mWidgetHeight);
        setEventLocation(mWidgetWidth, mWidgetHeight, localRect);

        int translateY = getTranslateY(getParent());

        // Keeps the minimum of the stored offset and the current one.
        mOldTranslatY = mOldTranslatY <= translateY ? mOldTranslatY : translateY;

        updateWindowInfo();
        Log.info(TAG, "relayout " + mWidgetHeight + " mode " + mCurrentWidgetMode + " isLand " + mIsLand
            + " mOldTranslatY:" + mOldTranslatY);
    }

    /**
     * 设置事件列表的位置
     *
     * @param parentWidth
     *            父容器宽度
     * @param parentHeight
     *            父容器的高
     * @param monthViewPosition
     *            月视图的位置
     */
    private void setEventLocation(int parentWidth, int parentHeight, Rect monthViewPosition) {
        mCalendarEventView = findViewById(R.id.event_view);
        View weekView = findViewById(R.id.week_title);
        View monthTitlView = findViewById(R.id.month_title);

        // On phones the list is shown only when isShowEvent finds room. Its top is the title
        // heights plus six row heights, plus a margin in portrait, and its bottom is the widget
        // height minus the bottom-offset dimension.
        if (CalendarApplication.isPhoneDevice(mContext)) {
            boolean isShowEvent = isShowEvent(weekView, monthTitlView);
            Log.info(TAG, " isShowEvent:" + isShowEvent);

            if (isShowEvent) {
                mCalendarEventView.setVisibility(View.VISIBLE);
                Rect location = new Rect();
                location.bottom =
                    (parentHeight - getResources().getDimensionPixelSize(R.dimen.widget_calendar_event_view_bottom_offset));
                location.top = weekView.getHeight()
                    + monthTitlView.getHeight() + (int) (mMaxWidgetHeight * 6);

                if (!mIsLand) {
                    location.top = location.top + mCalendarEventViewMarginTop;
                }

                location.left = 0;
                location.right = parentWidth;

                mCalendarEventView.layout(location.left, location.top, location.right, location.bottom);
            } else {
                mCalendarEventView.setVisibility(View.GONE);
            }
        } else {
            // Other devices show the list only in widget mode 3, starting at the bottom fifth. For
            // a height of 500 the top is 500 - 100 = 400 before the portrait margin. In every
            // other mode the list is GONE.
            if (mCurrentWidgetMode == 3) {
                Log.info(TAG, "widget relayout setEventLocation visible");
                mCalendarEventView.setVisibility(View.VISIBLE);

                Rect location = new Rect();
                location.bottom =
                    (parentHeight - getResources().getDimensionPixelSize(R.dimen.widget_calendar_event_view_bottom_offset));
                location.top = parentHeight - parentHeight / 5;

                if (!mIsLand) {
                    location.top = location.top + mCalendarEventViewMarginTop;
                }

                location.left = 0;
                location.right = parentWidth;

                mCalendarEventView.layout(location.left, location.top, location.right, location.bottom);
            } else {
                Log.info(TAG, "widget relayout setEventLocation gone");
                mCalendarEventView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isShowEvent(View weekView, View monthTitlView) {
        // The height left after the two title rows and mDisplayRowCount grid rows must exceed one
        // event row. For example, a height of 900 with titles of 60 and 40 and five rows of 120
        // leaves 200, which is compared with widget_eventview_list_height.
        float height = getHeight()
            - weekView.getHeight() - monthTitlView.getHeight() - (mDisplayRowCount * mMaxWidgetHeight);
        return height > getResources().getDimension(R.dimen.widget_eventview_list_height);
    }

    /**
     * Lay out the month views below the month and week titles.
     *
     * @param parentWidth
     *            父容器宽度
     * @param parentHeight
     *            父容器的高
     * @return Rect
     */
    private Rect setMonthLocation(int parentWidth, int parentHeight) {
        Rect location = new Rect();
        location.bottom = parentHeight;
        View weekView = findViewById(R.id.week_title);
        View monthTitlView = findViewById(R.id.month_title);
        // The flipper spans from just below the week and month titles to the bottom at full width,
        // and the returned rect is that area.
        location.top = weekView.getHeight() + monthTitlView.getHeight();
        location.left = 0;
        location.right = parentWidth;
        View what = findViewById(R.id.view_flipper);
        what.layout(location.left, location.top, location.right, location.bottom);
        return location;
    }

    /**
     * 获取行数
     *
     * @param y
     *            点击的坐标y
     * @param parent
     *            确定位置的父控件
     * @return 行号
     */
    private int getRowNum(float y, View parent) {
        int height = -1;
        if (parent != null) {
            HwWidgetMonthView dayView = parent.findViewById(mPageMonthId[0]);
            // offset is the shown page's top inside this view. A touch above it returns -1, which
            // later skips press feedback and taps.
            int offset = getAbsHeight(this, dayView);
            if (y - offset < 0) {
                Log.debug(TAG, TAG + "-getRowNum-offset=" + offset + ",row=-1");
                return -1;
            }
            int i = com.android.calendar.Utils.getDefaultMonthDisplayRow();
            // Phones and folded foldable screens (not full display) use getNotPadDeviceRow; other
            // devices use getPadDeviceRow. i is the default grid row count.
            if (FoldScreenUtil.isFoldScreen() && !FoldScreenUtil.isFullDisplay()
                || CalendarApplication.isPhoneDevice(mContext)) {
                height = getNotPadDeviceRow(y, offset, i);
            } else {
                height = getPadDeviceRow(y, offset, i);
            }
            Log.debug(TAG, TAG + "-getRowNum-offset=" + offset + ",height=" + y + ",row=" + height);
        }
        return height;
    }

    private int getPadDeviceRow(float y, int offset, int i) {
        // Mode 3 keeps the bottom fifth for the event list, so rows come from calculateRow. Other
        // modes spread the grid over the whole height.
        if (mCurrentWidgetMode == 3) {
            return calculateRow(y, offset, i);
        } else {
            return calculateRow2(y, offset, i);
        }
    }

    private int getNotPadDeviceRow(float y, int offset, int i) {
        View weekView = findViewById(R.id.week_title);
        View monthTitlView = findViewById(R.id.month_title);
        boolean isShowEvent = isShowEvent(weekView, monthTitlView);
        // When the event list fits, rows are counted within the grid and taps below it map to
        // events. Otherwise the whole height is grid.
        if (isShowEvent) {
            return calculateRow(y, offset, i);
        } else {
            return calculateRow2(y, offset, i);
        }
    }

    /**
     * 计算所占行
     *
     * @param y
     *            view在表格的位置
     * @param offset
     *            偏移值
     * @param i
     *            月视图总行数
     * @return 所占行
     */
    private int calculateRow2(float y, int offset, float i) {
        // Divides the height below offset evenly into i rows and truncates. For example, measured
        // height 600, offset 120 and i 6 give rows of 80, so y 300 gives (180 / 80) = row 2.
        return (int) ((y - offset) / ((getMeasuredHeight() - offset) / i));
    }

    private int calculateRow(float y, int offset, int i) {
        // The grid is the height below offset minus the bottom fifth, or on phones six row
        // heights. For example, height 600 and offset 100 give a grid of 380; with i 6, y 300
        // gives 200 / 63.3 = row 3. Taps below the grid map to event rows.
        float oneFifth = getMeasuredHeight() / 5f;
        float measuredHeight = getMeasuredHeight();
        float gridHeight = getMeasuredHeight() - offset - oneFifth;
        boolean isMobilePhone = CalendarApplication.isPhoneDevice(mContext);
        if (isMobilePhone) {
            gridHeight = mMaxWidgetHeight * 6;
        }
        if (y - offset <= gridHeight) {
            return (int) ((y - offset) / (gridHeight / i));
        } else {
            return calculateClickEventPosition(y, offset, i, measuredHeight, gridHeight);
        }
    }

    private int calculateClickEventPosition(float y, int offset, int i, float measuredHeight, float gridHeight) {
        float clickY;
        int heightAll = 0;
        int eventHeight =
            (int) getContext().getResources().getDimension(R.dimen.widget_eventview_list_height);
        int eventAllDayHeight =
            (int) getContext().getResources().getDimension(R.dimen.widget_eventview_list_allday_height);
        boolean isMobilePhone = CalendarApplication.isPhoneDevice(mContext);
        if (isMobilePhone) {
            // clickY is measured from the bottom of the grid. Each event adds its own height, with
            // all-day one-line events using the shorter all-day height.
            clickY = y - offset - gridHeight;
            for (int xx = 0; xx < mAllEvents.size(); xx++) {
                WidgetSimpleEvent widgetEvent = mAllEvents.get(xx);
                int eventHeight2 = 0;
                if (Utils.isAllDayOneLine(widgetEvent, mContext)) {
                    heightAll = heightAll + eventAllDayHeight;
                    eventHeight2 = eventAllDayHeight;
                } else {
                    heightAll = heightAll + eventHeight;
                    eventHeight2 = eventHeight;
                }
                // An event matches when clickY lies strictly inside its band, shifted up by the
                // list's scroll. With heights of 50, no scroll and clickY 70, the first band
                // (0,50) misses and the second (50,100) hits, giving i + 1.
                if (heightAll - mCalendarEventView.getCurrtyY() - eventHeight2 < clickY
                    && heightAll - mCalendarEventView.getCurrtyY() > clickY) {
                    return i + xx;
                }
            }

        } else {
            // On large screens clickY is measured from four fifths of the measured height, the top
            // of the bottom-fifth event area.
            clickY = y - measuredHeight * 4 / 5f;
            for (int xx = 0; xx < mAllEvents.size(); xx++) {
                WidgetSimpleEvent widgetEvent = mAllEvents.get(xx);
                int eventHeightPad = 0;
                if (Utils.isAllDayOneLine(widgetEvent, mContext)) {
                    heightAll = heightAll + eventAllDayHeight;
                    eventHeightPad = eventAllDayHeight;
                } else {
                    heightAll = heightAll + eventHeight;
                    eventHeightPad = eventHeight;
                }
                if (heightAll - mCalendarEventView.getCurrtyY() - eventHeightPad < clickY
                    && heightAll - mCalendarEventView.getCurrtyY() > clickY) {
                    return i + xx;
                }
            }
        }
        // A tap outside every band, including below the last event, gives i plus the event count.
        return i + mAllEvents.size();
    }

    /**
     * Obtain Column number
     *
     * @param x
     *            The clicked coordinate x
     * @param parent
     *            Parent
     * @return Column number
     */
    private int getColumnNum(float x, View parent) {
        // Column is x divided by one seventh of the flipper's hit-rect width, truncated. A width
        // of 700 gives cells of 100, so x 250 gives column 2. x is not shifted by the flipper's
        // left edge, and a null parent gives -1.
        int column = -1;
        if (parent != null) {
            if (mViewFlipper == null) {
                mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
            }

            Rect tempRect = new Rect();
            mViewFlipper.getHitRect(tempRect);

            float cellWidth = tempRect.width() / COLUMN_MAX_NUM_FLOAT;

            column = (int) (x / cellWidth);
            Log.debug(TAG, TAG + "-getColumnNum-cellWidth=" + cellWidth + ",column=" + column);
        }
        return column;
    }

    protected void dispatchDraw(Canvas canvas) {
        ViewParent container = getParent();
        if (container instanceof View) {
            View magicLayout = (View) container;
            // The parent container's padding is reset to mWidgetPadding on every side each frame,
            // and the default background is painted before the children draw over it.
            magicLayout.setPadding(mWidgetPadding, mWidgetPadding, mWidgetPadding, mWidgetPadding);
        }

        drawBlurEffect(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Get Wallpaper bitmap
     */
    public void getWallpaperBitmap() {
        ThreadPoolManager.getInstance().executor(() -> {
            Context context = getContext();
            if (context == null) {
                Log.error(TAG, "getWallpaperBitmap context is null");
                return;
            }
            // Runs on a pool thread and gives up when the blur helper returns no bitmap.
            Bitmap bitmap = BlurBg.getWallpaperBlurBitmap(context);
            if (bitmap != null) {
                // Saturation boost
                Paint paint = new Paint();
                // Saturation is boosted 2.4 times through a color matrix, then the mask color is
                // laid over the whole bitmap.
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(2.4f);
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                Bitmap bitmapEnd = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                if (bitmapEnd != null) {
                    Canvas canvas = new Canvas(bitmapEnd);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    // Add blend color
                    canvas.drawColor(context.getColor(R.color.wallpaper_blur_default_mask));
                    // Published from the worker thread; postInvalidate can be called from any
                    // thread and schedules onDraw to pick the bitmap up.
                    mBitmapEnd = bitmapEnd;
                    postInvalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context context = getContext();
        if (context == null) {
            Log.error(TAG, "onDraw context is null");
            return;
        }
        // A live wallpaper switches the view to the widget_bg drawable and skips the custom
        // background.
        mIsLiveWallpaper = WallpaperManager.getInstance(context).getWallpaperInfo() != null;
        if (mIsLiveWallpaper) {
            setBackgroundResource(R.drawable.widget_bg);
            return;
        }
        if (mBitmapEnd == null) {
            Log.info(TAG, "mBitmapEnd is null");
            return;
        }
        // The fill color only shapes the rounded area: after it, SRC_IN makes the wallpaper bitmap
        // replace those pixels, which gives rounded corners.
        mPaint.setColor(ContextCompat.getColor(context, R.color.widget_default_bg));
        // Clear wallpaper setting transparent bg
        canvas.drawARGB(0, 0, 0, 0);
        mDrawRect.right = getWidth();
        mDrawRect.bottom = getHeight();
        mRectF.right = mDrawRect.right;
        mRectF.bottom = mDrawRect.bottom;
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        mPaint.setXfermode(mXfermode);
        ViewParent parent = getParent();
        // The source rect is the widget's on-screen offset (container plus grandparent) scaled
        // down by BLUR_WALLPAPER_DOWN_SCALE. An x of 200 with a width of 400 gives bitmap columns
        // 10 to 30.
        int y = getTranslateY(parent);
        int x = getTranslateX(parent);
        mOriginal.left = x / BLUR_WALLPAPER_DOWN_SCALE;
        mOriginal.top = y / BLUR_WALLPAPER_DOWN_SCALE;
        mOriginal.right = (x + mDrawRect.width()) / BLUR_WALLPAPER_DOWN_SCALE;
        mOriginal.bottom = (y + mDrawRect.height()) / BLUR_WALLPAPER_DOWN_SCALE;
        canvas.drawBitmap(mBitmapEnd, mOriginal, mDrawRect, mPaint);
        // The xfermode is reset so the shared paint is not left in SRC_IN for the next rounded
        // fill.
        mPaint.setXfermode(null);
    }

    /**
     * Load an animation with the configured duration and interpolator.
     *
     * @param resourceID The animation resource
     * @return The animation
     */
    private Animation getAnimation(int resourceID) {
        Animation inAni = AnimationUtils.loadAnimation(getContext(), resourceID);
        if (inAni != null) {
            // Every flip animation gets mAnimDuration and an accelerate-decelerate curve, whatever
            // its resource defines.
            inAni.setDuration(mAnimDuration);
            inAni.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        return inAni;
    }

    /**
     * Next slide
     */
    public void showNext() {
        Log.debug(TAG, TAG + "-showNext");

        // The ids rotate before the flip, so when the in-animation starts, index 0 already names
        // the incoming page.
        setPageIndex(DIRECTION_NEXT);

        if (mViewFlipper == null) {
            mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        }
        if (mViewFlipper == null) {
            return;
        }

        mViewFlipper.setInAnimation(getAnimation(R.anim.push_bottom_in));
        mViewFlipper.setOutAnimation(getAnimation(R.anim.push_bottom_out));
        // Only the in-animation gets the listener, so clearing the page and sending the broadcast
        // happen once per flip.
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.setFlipInterval(ANIMATION_TIME);
        mViewFlipper.showNext();
    }

    /**
     * Previous slide
     */
    public void showPrevious() {
        Log.debug(TAG, TAG + "-showPrevious");

        setPageIndex(DIRECTION_PREVIOUS);

        if (mViewFlipper == null) {
            mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        }
        if (mViewFlipper == null) {
            return;
        }

        mViewFlipper.setInAnimation(getAnimation(R.anim.push_top_in));
        mViewFlipper.setOutAnimation(getAnimation(R.anim.push_top_out));
        mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
        mViewFlipper.setFlipInterval(ANIMATION_TIME);
        mViewFlipper.showPrevious();
    }

    private HwWidgetMonthView getHwWidgetMonthView(ViewGroup group, int viewId) {
        // A view under viewId that is not a month page is treated as a container: a new
        // HwWidgetMonthView filling it is added, the container is renamed and the new view takes
        // viewId. Later lookups by that id then find the page itself. The week settings are
        // reloaded on every call.
        View monthView = group.findViewById(viewId);
        HwWidgetMonthView monthWidgetMonthView;
        if (!(monthView instanceof HwWidgetMonthView)) {
            monthWidgetMonthView = new HwWidgetMonthView(getContext(), CalendarSwitchView.this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup tmpViewGroup = (ViewGroup) monthView;
            tmpViewGroup.addView(monthWidgetMonthView, layoutParams);
            tmpViewGroup.setId(R.id.HwWMonthView_vg_id);
            monthWidgetMonthView.setId(viewId);
        } else {
            monthWidgetMonthView = (HwWidgetMonthView) monthView;
        }
        initWorkDayOrFreeDayTextBg();
        return monthWidgetMonthView;
    }

    private void showPreviousOnClick(int leftId) {
        View left = findViewById(leftId);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Rapid repeat clicks are dropped by AntiShakeUtils. A click during a running flip
                // is ignored because mIsPageTurns is still set.
                if (AntiShakeUtils.isInvalidClick(view)) {
                    Log.warning(TAG, " left invalidClick");
                    return;
                }
                CalendarReporter.reportWidgetSwitchMonth();
                if (mIsPageTurns) {
                    return;
                }
                // Set before the flip so a second click is ignored. It is cleared when the flip's
                // broadcast is sent, or right away when the limit check stops the switch.
                mIsPageTurns = true;

                CustTime lastMonth = new CustTime(mCurrentTime);
                lastMonth.setMonth(lastMonth.getMonth() - 1);
                lastMonth.setMonthDay(1);
                // Normalizing turns January minus one month into December of the previous year, so
                // the limit check below sees a real year and month.
                lastMonth.normalize(true);

                // Stop before the month preceding the first supported year
                if (lastMonth.getYear() * NUMBER_OF_MONTHS_YEAR + lastMonth.getMonth()
                    == YEAR_MIN_START * NUMBER_OF_MONTHS_YEAR - 1) {
                    // Reached only when year*12 + month equals 1*12 - 1 = 11, that is year 0 month
                    // 11. No flip follows, so the flag is released here.
                    mIsPageTurns = false;
                    return;
                }

                // Order: rotate and flip, record the month millis, refill the pages, then store
                // the intent. The intent is sent when the in-animation ends.
                showPrevious();
                long time = lastMonth.toMillis(true);
                setMonthMills(time);
                setMonthTime(time, false);

                Bundle bundle = new Bundle();
                bundle.putInt(KEY_GESTURE_TYPE, ACTION_FLING);
                bundle.putLong(CALENDAR_TIME, time);
                bundle.putFloat(KEY_VELOCITY_Y, CLICK_VELOCITY_Y_VALUE);
                Intent intent = new Intent(mGestureIntent);
                intent.putExtras(bundle);
                mFlingIntent = intent;
            }
        });
    }

    private void showNextOnClick(int nextId) {
        View right = findViewById(nextId);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (AntiShakeUtils.isInvalidClick(view)) {
                    Log.warning(TAG, " right invalidClick");
                    return;
                }
                CalendarReporter.reportWidgetSwitchMonth();
                if (mIsPageTurns) {
                    return;
                }
                mIsPageTurns = true;

                CustTime nextMonth = new CustTime(mCurrentTime);
                nextMonth.setMonth(nextMonth.getMonth() + 1);
                nextMonth.setMonthDay(1);
                nextMonth.normalize(true);

                // Stops at year*12 + month = 5000*12 = 60000, year 5000 month 0, and releases the
                // flag because no flip follows.
                if (nextMonth.getYear() * NUMBER_OF_MONTHS_YEAR + nextMonth.getMonth()
                    == YEAR_MAX_END * NUMBER_OF_MONTHS_YEAR) {
                    mIsPageTurns = false;
                    return;
                }
                showNext();
                long time = nextMonth.toMillis(true);
                setMonthMills(time);
                setMonthTime(time, false);

                Bundle bundle = new Bundle();
                bundle.putInt(KEY_GESTURE_TYPE, ACTION_FLING);
                bundle.putLong(CALENDAR_TIME, time);
                bundle.putFloat(KEY_VELOCITY_Y, KEY_VELOCITY_Y_VALUE);
                Intent intent = new Intent(mGestureIntent);
                intent.putExtras(bundle);
                mFlingIntent = intent;
            }
        });
    }

    private void showMonthTextOnClick(int MonthId) {
        TextView monthTextView = findViewById(MonthId);
        if (monthTextView == null) {
            Log.info(TAG, "showMonthTextOnClick textview is null");
            return;
        }
        monthTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // getTextString
                String tvData = DateUtils.formatDateTime(getContext(), mCurrentMonthMills,
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);

                // Get the current time
                long nowMillis = System.currentTimeMillis();

                String nowData = DateUtils.formatDateTime(getContext(), nowMillis,
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);
                long goToTime;
                // If the shown month is the current month, the calendar opens at this moment;
                // otherwise it opens at mCurrentMonthMills. The two months are compared by their
                // formatted text.
                if (tvData.equals(nowData)) {
                    goToTime = nowMillis;
                } else {
                    goToTime = mCurrentMonthMills;
                }
                Utils.startActivity(getContext(), goToTime);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A flip cut short by detaching never reaches its animation end, so the flag is reset here
        // to keep later clicks working.
        if (mIsPageTurns) {
            mIsPageTurns = false;
        }
        if (null != mWallpaperReceiver && getContext() != null) {
            // The receiver is unregistered once and set to null, so the next attach registers a
            // new one.
            getContext().unregisterReceiver(mWallpaperReceiver);
            mWallpaperReceiver = null;
        }
        if (null != mHandlerThread) {
            // Query messages use what 0 because startQueryPref obtains them without a what value,
            // so token 0 removes them from both queues.
            mHandlerThread.cancelOperation(0);
        }
    }

    void setIsTap(boolean isTap) {
        this.mIsTap = isTap;
    }

    boolean getIsTap() {
        return mIsTap;
    }

    /**
     * 处理单击：打开所点击的日期，点击事件区域时跳转到今天
     *
     * @param intent
     *            系统intent
     * @param row
     *            点击的行
     * @param column
     *            点击的列
     * @return false
     */
    protected boolean doSingleTapUp(Intent intent, int row, int column) {
        Log.warning(TAG, "Enter doSingleTapUp Function,start dealing.");

        // A tap outside the grid, where row or column is -1, opens nothing.
        if (row < 0 || column < 0) {
            Log.warning(TAG, "doSingleTapUp:Not tap in right area.");
            return false;
        }
        long selMil = getSelectedMillisFor(row, column);
        Log.warning(TAG, "doSingleTapUp:Processing steps.");

        int defaultRow = com.android.calendar.Utils.getDefaultMonthDisplayRow();
        Log.warning(TAG, "doSingleTapUp:Processing steps in first if.");

        boolean isGoToday = false;
        // Rows at or beyond the grid row count lie in the event area. There the tap opens today,
        // or the current time in the configured zone when the widget is locked.
        if (row >= defaultRow) {
            Log.warning(TAG, "doSingleTapUp:Processing steps in second if.");
            if (!mIsShouldLock) {
                // 跳转到今天
                CustTime ToEnterData = new CustTime();
                ToEnterData.setToNow();
                // Today is moved back by the reported day difference of the configured zone.
                // normalize(true) then returns the resulting millis.
                setMontDayTime(ToEnterData,
                    com.android.calendar.Utils.getTimeDifference(com.android.calendar.Utils.getTimeZone(getContext(), null)));
                selMil = ToEnterData.normalize(true);
                isGoToday = true;
            } else {
                CustTime time = new CustTime(com.android.calendar.Utils.getTimeZone(getContext(), null));
                time.setToNow();
                selMil = time.toMillis(true);
                isGoToday = false;
            }
        }
        // Times at or beyond the two bounds are dropped without launching.
        if (selMil <= OVERTOP_THE_START_YEAR_MILLIS || selMil >= OVERSTEP_THE_END_YEAR_MILLIS) {
            Log.warning(TAG, "doSingleTapUp:Processing steps in third if.");
            return false;
        }
        // -1 comes from getSelectedMillisFor when the tapped cell belongs to another month while
        // supplement days are in effect.
        if (selMil != -1) {
            Log.warning(TAG, "doSingleTapUp:Processing steps in forth if.");

            CalendarReporter.reportWidgetClick23("widget_click_date");

            // The widget returns to the current month one second after the calendar has been
            // opened.
            Utils.startActivity(getContext(), adjustTimeZoneAndTime(selMil, isGoToday));

            backToToday();
        }
        Log.warning(TAG, "doSingleTapUp:Processing steps finished.");
        return false;
    }

    private long adjustTimeZoneAndTime(long goToDate, boolean isTimeZoneEasternEt) {
        // Builds the launch time in mTimezone at the current time of day. With the flag true it
        // keeps today's date there; otherwise it takes the year, month and day of goToDate.
        // Seconds are zeroed and the result is converted with toMillis(false).
        CustTime selectdTime = new CustTime();
        selectdTime.set(goToDate);

        CustTime toSetDate = new CustTime(mTimezone);
        toSetDate.setToNow();
        if (isTimeZoneEasternEt) {
            toSetDate.setYear(toSetDate.getYear());
            toSetDate.setMonth(toSetDate.getMonth());
            toSetDate.setMonthDay(toSetDate.getMonthDay());
        } else {
            toSetDate.setYear(selectdTime.getYear());
            toSetDate.setMonth(selectdTime.getMonth());
            toSetDate.setMonthDay(selectdTime.getMonthDay());
        }
        toSetDate.setSecond(0);
        return toSetDate.toMillis(false);
    }

    /**
     * 存在时差时调整日期
     *
     * @param ToEnterData
     *            客户时区的时间
     * @param timeOfs
     *            时间差
     */
    private void setMontDayTime(CustTime ToEnterData, int timeOfs) {
        // Subtracts the day difference from the day of month. A difference of 1 on the 15th gives
        // the 14th, and a negative difference moves forward. Normalizing later carries any
        // overflow into the next or previous month.
        if (timeOfs != 0) {
            Log.warning(TAG, "doSingleTapUp:Processing steps in second if's second if.");
            // 有时差时天数减去timeOfs
            ToEnterData.setMonthDay(ToEnterData.getMonthDay() - timeOfs);
        }
    }

    private void backToToday() {
        // After BACK_TO_TODAY_MAX_DELY it sets the shown-month millis to now and repaints only if
        // the month differs. It then broadcasts a fling intent directly, without an animation, and
        // clears the page-turn flag.
        CustTime today = new CustTime();
        today.set(CustTime.getCurrentMillis());
        today.normalize(true);
        long millis = today.toMillis(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setMonthMills(millis);
                // Without a previous time the month is set outright. Otherwise setMonthTime runs
                // only when the year or month changed, which avoids refilling pages already
                // showing this month.
                if (mDefaultTime == null || mCurrentTime == null) {
                    setMonthTime(millis, false);
                } else {
                    mDefaultTime.set(millis);
                    if (mDefaultTime.getYear() != mCurrentTime.getYear()
                            || mDefaultTime.getMonth() != mCurrentTime.getMonth()) {
                        setMonthTime(millis, false);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_GESTURE_TYPE, ACTION_FLING);
                bundle.putLong(CALENDAR_TIME, millis);
                bundle.putFloat(KEY_VELOCITY_Y, KEY_VELOCITY_Y_VALUE);
                Intent intent = new Intent(mGestureIntent);
                intent.putExtras(bundle);
                mFlingIntent = intent;
                // setPackage limits delivery to this app's package before the intent is sent and
                // kept as the new gesture base.
                mFlingIntent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(mFlingIntent);
                mGestureIntent = new Intent(mFlingIntent);
                mFlingIntent = null;
                mIsPageTurns = false;
            }
        }, BACK_TO_TODAY_MAX_DELY);
    }

    private long getSelectedMillisFor(int row, int column) {
        boolean isAr = Utils.isArFa(getContext());
        // In Arabic or Farsi the column index is mirrored (6 - column), then clamped to 0..6.
        int column2 = isAr ? COLUMN_MAX_INDEX - column : column;
        if (column2 > COLUMN_MAX_INDEX) {
            column2 = COLUMN_MAX_INDEX;
        }
        if (column2 < 0) {
            column2 = 0;
        }
        CustTime time = new CustTime();
        time.set(getCurrentWidgetTime());
        time.normalize(true);

        DayOfMonthCursor monthCursor = new DayOfMonthCursor(time.getYear(), time.getMonth(),
            time.getMonthDay(), Utils.getFirstDayOfWeek(getContext()));

        // offset is the number of leading cells before day 1 in the grid. Day = row*7 + column -
        // offset + 1: with offset 3, row 0 column 3 is day 1 and row 0 column 0 is day -2, which
        // normalizes into the previous month.
        int offset = monthCursor.getOffset();
        int shownMonth = time.getMonth();
        time.setMonthDay(row * COLUMN_MAX_NUM + column2 - offset + 1);
        time.normalize(true);
        Log.debug(TAG, "CalendarAppWidgetProvider-getSelectedMillisFor time = " + time);
        // When the computed day falls in another month and supplement days are in effect, -1
        // signals that no date should open.
        if (time.getMonth() != shownMonth && Utils.isShowSupplementDay()) {
            return -1;
        }
        if (row >= 0 && row <= ROW_MAX_INDEX) {
            return time.normalize(true);
        }
        // A row beyond ROW_MAX_INDEX, such as an event row, falls back to day 1 of the shown
        // month.
        time.setMonthDay(1);
        return time.normalize(true);
    }

    /**
     * Set the time that will be showned in the header
     *
     * @param mills
     *            The time of mills
     */
    public void setMonthMills(long mills) {
        mCurrentMonthMills = mills;
    }

    private CustTime getCurrentWidgetTime() {
        CustTime tmpCustTime;
        tmpCustTime = new CustTime();
        // An unset shown month (0) is replaced by now and stored, so later calls see the same
        // value.
        if (mCurrentMonthMills == 0L) {
            mCurrentMonthMills = CustTime.getCurrentMillis();
        }
        tmpCustTime.set(mCurrentMonthMills);

        tmpCustTime.setMonthDay(1);
        tmpCustTime.normalize(true);
        return tmpCustTime;
    }

    private void setCalendarEventViewLock(boolean shouldLock) {
        CalendarEventView eventView = findViewById(R.id.event_view);
        eventView.setShouldLock(shouldLock);
        // The lock reaches both the event view and doSingleTapUp, which reads mIsShouldLock for
        // taps in the event area.
        mIsShouldLock = shouldLock;
    }

    private void setEventFromBundle(Bundle bundle) {
        Bundle calendarTime = BundleUtils.getBundle(bundle, "addCalendarEvent");
        // Single events, mark refreshes and full lists are applied in that order. A missing
        // setEvents entry is only logged and the previous list stays.
        if (calendarTime != null) {
            addCalendarEvent(calendarTime);
        }
        Bundle markBundle = BundleUtils.getBundle(bundle, "setEventMarkRes");
        if (markBundle != null) {
            setEventMarkRes(markBundle);
        }
        Bundle events = BundleUtils.getBundle(bundle, "setEvents");
        if (events != null) {
            setEvents(events);
        } else {
            Log.warning(TAG, "setEventFromBundle: setEvents is null");
        }
    }

    private void setMonthFromBundle(Bundle bundle) {
        int monthTextId = BundleUtils.getInt(bundle, "setMonthTextId", 0);
        // The same setMonthTextId key that onCallRemoteable used to store the id also installs the
        // title click listener here.
        if (monthTextId != 0) {
            showMonthTextOnClick(monthTextId);
        }
        // 0 counts as absent and leaves the shown-month millis unchanged.
        long currentTime = BundleUtils.getLong(bundle, "setMonthMills", 0);
        if (currentTime != 0) {
            setMonthMills(currentTime);
        }
    }

    /**
     * Draw blur Effect
     *
     * @param canvas canvas
     */
    private void drawBlurEffect(Canvas canvas) {
        // While mChangedWallpaper is true, the blur cache is re-read on every draw.
        if (mChangedWallpaper) {
            mBlurEffect = BlurUtils.getBlurDrawableCache(getContext());
        }
        // Width and height follow orientation: in portrait with a window wider than tall, width is
        // the window width; otherwise width takes the window height and height the window width.
        int width = !mIsLand && mWindowHeight < mWindowWidth
            ? mWindowWidth : mWindowHeight;
        int height = !mIsLand && mWindowHeight < mWindowWidth
            ? mWindowHeight : mWindowWidth;
        // The default background is painted only when no blur drawable is cached, clipped to the
        // widget's rounded rectangle with radius mRadius - 2.
        if (mBlurEffect == null && mDefaultBackground != null) {
            mDefaultBackground.setBounds(0, 0, height, width);
            canvas.save();
            canvas.setDrawFilter(sAntiAlisFilter);
            mPath.reset();
            mRectF.set(0, 0, mWidgetWidth, mWidgetHeight);
            mPath.addRoundRect(mRectF, mRadius - NUMBER_TWO, mRadius - NUMBER_TWO, Path.Direction.CW);
            canvas.clipPath(mPath);
            mDefaultBackground.draw(canvas);
            canvas.setDrawFilter(null);
            canvas.restore();
        }
    }

    private int getTranslateX(ViewParent container) {
        int x = 0;
        if (container != null) {
            // Sum of the container's and the grandparent's left edges. It is 0 without a
            // grandparent, and a level that is not a View adds 0.
            int containerTranslateX = container instanceof View
                ? ((View) container).getLeft() : 0;
            ViewParent parent = container.getParent();
            if (parent != null) {
                int parentTranslateX =
                    parent instanceof View ? ((View) parent).getLeft() : 0;
                x = containerTranslateX + parentTranslateX;
            }
        }
        return x;
    }

    private int getTranslateY(ViewParent container) {
        int y = 0;
        // Same rule as getTranslateX, applied to top edges.
        if (container != null) {
            int containerTranslateY = container instanceof View
                ? ((View) container).getTop() : 0;
            ViewParent parent = container.getParent();
            if (parent != null) {
                int parentTranslateY =
                    parent instanceof View ? ((View) parent).getTop() : 0;
                y = containerTranslateY + parentTranslateY;
            }
        }
        return y;
    }

    private void initBackground() {
        // Runs on a pool thread from init. It also refreshes window size so drawBlurEffect has
        // bounds on its first draw.
        mRadius = BlurUtils.getUiKitDefaultCornerRadiusM(getContext(), WIDGET_ROUND_RADIUS);
        mWidgetPadding = getResources().getDimensionPixelSize(R.dimen.widget_default_padding);
        mBlurEffect = BlurUtils.getBlurDrawableCache(getContext());
        mDefaultBackground = new ColorDrawable(getContext().getColor(R.color.widget_default_background));
        updateWindowInfo();
    }

    private void updateWindowInfo() {
        Optional<Point> realSize = BlurUtils.getRealSizePoint(getContext());
        // An empty result keeps the previous window size.
        if (realSize.isPresent()) {
            Point point = realSize.get();
            mWindowWidth = point.x;
            mWindowHeight = point.y;
        }
    }

    private boolean isTouchEventView(MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (mCalendarEventView != null) {
            int offset = (int) event.getY();
            // The event's Y must lie strictly between the event list's top and bottom. A null
            // event, or a list not yet found by setEventLocation, gives false.
            if (offset > mCalendarEventView.getTop() && offset < mCalendarEventView.getBottom()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
            float x = ev.getX();
            float y = ev.getY();
            // Absolute moves are summed on both axes. Moves of (5,12) then (3,20) give X 8 and Y
            // 32, so the vertical total wins.
            mDistanceX += Math.abs(x - mLastX);
            mDistanceY += Math.abs(y - mLastY);
            mLastX = x;
            mLastY = y;
            break;
            case MotionEvent.ACTION_DOWN:
            mDistanceX = 0;
            mDistanceY = 0;
            mLastX = ev.getX();
            mLastY = ev.getY();
            // Each down event resets the totals and lets the parent intercept again.
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
            default:
            break;
        }

        // While vertical movement dominates, the parent is told not to intercept, so the event
        // list can scroll. Otherwise, and for every non-move event, the parent may take the
        // gesture.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (mDistanceX < mDistanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void changedWallpaper(final boolean hasChanged) {
        Log.info(TAG, "change wallpaper refresh blur wallpaper");
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The flag, the cache reset and the reload all run on a pool thread.
                // postInvalidate then triggers a redraw on the UI thread.
                mChangedWallpaper = hasChanged;
                BlurUtils.recycleBlurDrawableCache();
                mBlurEffect = BlurUtils.getBlurDrawableCache(getContext());
                postInvalidate();
            }
        });
    }

    private static class QueryHandler extends Handler {
        private WeakReference<CalendarSwitchView> mSwitchView;
        private WorkThreadHandler mWorkHandler;

        /**
         * Binds to the creating thread's looper, the UI thread when built from init. The
         * background looper is created once and shared through sLooper. A null reference leaves
         * both handlers unset.
         */
        QueryHandler(WeakReference<CalendarSwitchView> switchWeakReference) {
            if (switchWeakReference == null) {
                Log.warning(TAG, "calendar switch is null");
                return;
            }
            mSwitchView = switchWeakReference;
            if (sLooper == null) {
                HandlerThread handlerThread = new HandlerThread(
                    "CalendarSwitchView", Process.THREAD_PRIORITY_DISPLAY);
                handlerThread.start();
                sLooper = handlerThread.getLooper();
            }
            CalendarSwitchView widgetWreference = switchWeakReference.get();
            if (widgetWreference != null) {
                Context context = widgetWreference.getContext();
                mWorkHandler = new WorkThreadHandler(sLooper, context);
            }
        }

        private void cancelOperation(int token) {
            // Clears the token from both the background queue and this handler's queue, so neither
            // a pending load nor its reply runs.
            mWorkHandler.removeMessages(token);
            removeMessages(token);
        }

        /**
         * Start loading the widget data on the work thread
         */
        private void startQueryPref() {
            // The message is obtained from this handler, but sendMessage on mWorkHandler retargets
            // it. WorkThreadHandler.handleMessage therefore runs it on the background looper, with
            // what 0.
            Message msg = obtainMessage();
            mWorkHandler.sendMessage(msg);
        }

        /**
         * Registered receiving messages interface
         *
         * @param msg
         *            The message
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null || mSwitchView == null) {
                return;
            }
            // The view may already be collected. The reply is then dropped.
            CalendarSwitchView tmpCalendarSwitchView = mSwitchView.get();
            if (tmpCalendarSwitchView != null) {
                setWidgetData(msg, tmpCalendarSwitchView);
            }
        }

        private void setWidgetData(Message msg, CalendarSwitchView tmpCalendarSwitchView) {
            View vg = tmpCalendarSwitchView.findViewById(R.id.frame);
            for (int i = 0; i < GROUP_VIEW_SIZE; i++) {
                if (vg instanceof ViewGroup) {
                    // Every one of the three pages gets the loaded bundle, and a plain container
                    // is wrapped into a page first if needed. A payload that is not a Bundle is
                    // ignored.
                    HwWidgetMonthView dayView = tmpCalendarSwitchView.getHwWidgetMonthView((ViewGroup) vg,
                            tmpCalendarSwitchView.mPageMonthId[i]);
                    if (msg.obj instanceof Bundle) {
                        dayView.initWidgetData((Bundle) msg.obj);
                    }
                }
            }
       }

        protected class WorkThreadHandler extends Handler {
            private Context mContext;

            /**
             * Runs on sLooper. It loads the widget data bundle and posts it to the enclosing
             * QueryHandler with the same what value, so the pages are updated on that handler's
             * thread.
             */
            public WorkThreadHandler(Looper looper, Context context) {
                super(looper);
                this.mContext = context;
            }

            /**
             * Receive the message interface
             *
             * @param msg
             *            Message
             */
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mContext != null) {
                    Bundle bundle = null;
                    try {
                        // A load that throws IllegalArgumentException is logged and sends no
                        // reply, so the pages keep their current data.
                        bundle = Utils.getWidgetRecessAndLocalData(mContext);
                    } catch (IllegalArgumentException e) {
                        Log.error(TAG, "handleMessage: get widget recess and local data fail");
                        return;
                    }
                    Message message = QueryHandler.this.obtainMessage(msg.what);
                    message.obj = bundle;
                    message.sendToTarget();
                }
            }
        }
    }
}
