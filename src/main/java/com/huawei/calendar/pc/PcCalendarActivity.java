/*
 * Shows a month calendar as a translucent system-dialog window pinned to the top-right corner. The
 * window hosts a MonthFragment, arrow buttons to page between months, a month and year title, a
 * floating "today" button drawn with the current day number, and an add button that checks
 * calendar permissions before it hands a new-event request to CalendarController and closes
 * itself. mTimeZone, mSelectedTime and mToday are refreshed by runnables that reschedule
 * themselves at local midnight. The static sPcCalendarMode flag is true while the window is up;
 * outside touches, finish broadcasts and onDestroy clear it. A time-zone broadcast relaunches the
 * activity within computed bounds. init() must run before any findViewById, because it is the step
 * that adds the content view.
 */
package com.huawei.calendar.pc;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.feature.FeatureUtils;
import com.android.calendar.huawei.fabsdk.FloatingActionButton;
import com.android.calendar.huawei.fabsdk.HwFloatingButton;
import com.android.calendar.month.EventView;
import com.android.calendar.month.MonthFragment;
import com.android.calendar.month.MonthTranslationLinearLayout;
import com.android.calendar.month.MonthViewSwitcher;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.android.content.IntentExEx;
import com.huawei.calendar.R;
import com.huawei.calendar.pc.shadow.ShadowDrawable;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.hwfabengine.FloatingActionButtonAnimatorItem;
import com.huawei.hwfabengine.FloatingActionButtonDrawable;
import com.huawei.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.io.IOException;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Registers with CalendarController both as the first event handler and under the main pane id. It
 * acts on title, today-button and go-to events.
 */
public class PcCalendarActivity extends Activity implements CalendarController.EventHandler {
    /**
     * Public finish action. It is registered together with the dock action, and senders must hold
     * BROCAST_PERMESION.
     */
    public static final String ACTION_ACTIVITY_FINISH = "huawei.pc.action.activity.finish";
    private static final String ACTION_ACTIVITY_FINISH_FROM_STATUSBAR =
            "com.huawei.intent.action.CLOSE_MENU";
    private static final String ACTION_CLICK_CLOCK = "pc_click_clock";
    /**
     * Broadcast permission passed to every registerReceiver call in initReceiver. A sender without
     * it cannot reach the three receivers.
     */
    public static final String BROCAST_PERMESION = "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM";
    private static final String TAG = "PcCalendarActivity";
    /**
     * Message code that mUiHandler turns into a call to eventsChanged().
     */
    private static final int MSG_EVENT_CHANGED = 1;
    private Context mContext;
    private View mPcCalendarView;
    private HwFloatingActionButton mHwFab;
    /**
     * Holds the FAB press and release drawables under DOWN_ANIMATION and UP_ANIMATION. It is sized
     * for those two entries.
     */
    private HashMap<String, Drawable> mResourceAddMap = new HashMap<>(RESOURCE_NUM);
    private FloatingActionButtonAnimatorItem mFloatingActionButtonAnimatorItem
            = new FloatingActionButtonAnimatorItem();
    private static final String DOWN_ANIMATION = "downAnimation";
    private static final String UP_ANIMATION = "upAnimation";
    private CalendarController mController;
    private HwFloatingButton mGoTodayBt;
    private TextView mCurrentMonthText;
    /**
     * Last configuration seen. updateFrom both stores the new values and returns a bitmask of the
     * fields that changed, which onConfigurationChanged tests.
     */
    private Configuration mLastConfig = new Configuration();
    private static final int INTEGER_30 = 30;
    private static final int INTEGER_50 = 50;
    /**
     * Together with MAX_TIME_MONTH and year 5000, these are the clamp values set into any time
     * whose year is above 5000.
     */
    private static final int MAX_TIME_MONTHDAY = 31;
    private static final int MAX_TIME_MONTH = 11;
    /**
     * Passed as the first argument of set(...) when a time's year falls below 1.
     */
    private static final int MIN_TIME_SECOND = 30;
    /**
     * Duration in ms of the add-FAB press and release animation.
     */
    private static final int ANIMATION_DURATION = 150;
    /**
     * Duration in ms of the today button's scale-and-fade in showTodayBt and dismissTodayBt.
     */
    private static final int TODAY_BTN_STATE_CHANGE_DURATION = 200;
    private static final int HALF_OF_NUMBER = 2;
    private static final int HANDLER_KEY = 0;
    /**
     * The add-FAB background scales from 1.0 down to 0.95 while pressed.
     */
    private static final float ANIMATOR_FROM_VALUE = 1.0f;
    private static final float ANIMATOR_TO_VALUE = 0.95f;
    private static final int FLAG_HW_ACTIVITY_PC_LAYOUT_EXCLUDE = 0x02000000;
    /**
     * The day number's baseline sits height / 5.2 below the icon centre. For example, a 52 px icon
     * puts it 10 px below the centre line at 26, so the baseline is at 36.
     */
    private static final float COORDINATION_FACTOR = 5.2f;
    private static final String INVALID_STR_1 = "The view in FAB is not a ImageView";
    private static final int RESOURCE_NUM = 2;
    /**
     * These four values are the two control points (0.4, 0) and (0.2, 1) of the cubic Bezier
     * easing used for the add-FAB animation.
     */
    private static final float CONTROL_FIRST_X = 0.4f;
    private static final float CONTROL_FIRST_Y = 0.0f;
    private static final float CONTROL_SECOND_X = 0.2f;
    private static final float CONTROL_SECOND_Y = 1.0f;
    /**
     * getDpi multiplies display density by this value. A density of 2.0 logs 320.
     */
    private static final int BASEDPI = 160;
    /**
     * Marks a new event's id and select millis in createEvent. It is also the display id fallback
     * in getDefaultDisplayId.
     */
    private static final int NEGATIVE_1 = -1;
    private static final String SET_MARGIN_END = "Start GoTodayBt setMarginEnd";
    /**
     * Default left edge of the relaunch window. In the left-to-right case, setLaunchBound resets
     * the left edge to this value.
     */
    private static final int CALENDAR_WINDOW_LEFT = 3120;
    /**
     * The window bounds are static, so they are shared by every instance. setLaunchBound
     * overwrites them before flush reads them.
     */
    private static int sCalendarWindowLeft = CALENDAR_WINDOW_LEFT;
    private static int sCalendarWindowRight;
    private static int sCalendarWindowTop;
    private static int sCalendarWindowBottom = 1958;
    /**
     * Width added to the left edge, but only in the right-to-left branch of setLaunchBound.
     */
    private static int sCalendarWindowWidth = 1276;
    /**
     * Raw pixel end margin for the today button on pad devices. It does not come from a dimension
     * resource.
     */
    private static int sGoTodayBtMarginEnd = 30;
    private static final String ACTION_ACTIVITY_FINISH_FROM_DOCK = "com.huawei.intent.action.CLICK_DOCK";
    /**
     * mFormatter appends into this builder. setCurrentMounth and initGotoTodayBt reset its length
     * to 0 before they format.
     */
    private StringBuilder mStringBuilder;
    private Formatter mFormatter;
    private MonthFragment mFrag;
    /**
     * Created by mHomeTimeUpdater and used as the Handler on which the midnight updater is
     * scheduled. onDestroy removes mTimeChangesUpdater from it.
     */
    private PcQueryHandler mQueryHandler;
    private String mTimeZone;
    /**
     * The show and dismiss animation flags. Each animation clears the other's flag, so whichever
     * was started last decides the button's final visibility.
     */
    private boolean mIsShowTodayBtAnimationIsRunning = false;
    private boolean mIsDismissTodayBtAnimationIsRunning = false;
    private CustTime mSelectedTime = new CustTime();
    /**
     * Static and volatile so other classes can read it through getPcCalendarMode on any thread. It
     * is true between init/onResume and an outside touch, a finish broadcast or onDestroy.
     */
    private static volatile boolean sPcCalendarMode = false;
    private CustTime mToday = new CustTime();
    private Handler mHandler;
    /**
     * Reloads the time zone and resets mToday to now. It moves mSelectedTime into the new zone,
     * clamps its year into 1..5000, and reposts itself on mHandler for the next local midnight.
     * mHandler must exist before the first run; onCreate creates it first.
     */
    private Runnable mTzUpdater = new Runnable() {
        @Override
        public void run() {
            // mTzUpdater passes itself as the callback to Utils.getTimeZone.
            mTimeZone = Utils.getTimeZone(mContext, mTzUpdater);

            // Make sure we are currently looking at the newly selected
            // timezone based on the current time.
            mToday.switchTimezone(TimeZone.getTimeZone(mTimeZone));
            mToday.setToNow();
            mToday.normalize(true);

            // Update mSelectedTime. The TimeZone has changed.
            mSelectedTime = Utils.convertToTimezone(mSelectedTime,
                    mSelectedTime.normalize(false), mTimeZone);

            // Clamps years outside 1..5000 to fixed boundary times. Out-of-range values are logged
            // nowhere; in-range values are left unchanged.
            if (mSelectedTime.getYear() < 1) {
                mSelectedTime.set(MIN_TIME_SECOND, 0, 0, 1, 0,
                        1);
            } else if (mSelectedTime.getYear() > 5000) {
                mSelectedTime.set(0, 0, 0, MAX_TIME_MONTHDAY, MAX_TIME_MONTH,
                        5000);
            } else {
                Log.debug(TAG, "mSelectedTime is normal");
            }

            // Computes the delay until the next midnight. At 22:15:00, moving to day+1 at 00:00:00
            // gives a delay of 1 h 45 min, which is 6,300,000 ms. Normalising after the day + 1
            // step carries a month end into the next month.
            CustTime midnight = new CustTime(mTimeZone);
            midnight.setToNow();
            long currentMillis = midnight.toMillis(true);
            midnight.setHour(0);
            midnight.setMinute(0);
            midnight.setSecond(0);
            midnight.setMonthDay(midnight.getMonthDay() + 1);
            long millisToMidnight = midnight.normalize(true) - currentMillis;
            // Removes any pending run before posting, so a run started early, from onCreate or the
            // time-zone callback, does not leave two timers queued.
            mHandler.removeCallbacks(mTzUpdater);
            mHandler.postDelayed(mTzUpdater, millisToMidnight);
        }
    };
    /**
     * Both permissions are checked in addEvent before an event may be created.
     */
    private static final String[] CREATEVENTPERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
    private FinishPcCalendarActivityReceiver mFinishPcCalendarActivityReceiver;
    private FinishPcCalendarActivityReceiverFromStatusbar mFinishPcCalendarActivityReceiverFromStatusbar;
    private DateTimeChangedReceiver mDateTimeChangedReceiver;
    /**
     * When the permission dialog reports its negative button (FLAG_NEGATIVE_BUTTON), this handler
     * shows the calendar permission dialog again with itself as the handler. onDestroy clears its
     * queue.
     */
    private Handler showCalPerDiahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == CustomPermissionDialog.FLAG_NEGATIVE_BUTTON) {
                PermissionUtils.showCalendarPermissionDialog(getFragmentManager(), showCalPerDiahandler);
            }
        }
    };

    /**
     * Reloads the time zone, creates a fresh PcQueryHandler and schedules mTimeChangesUpdater at
     * midnight on it. It passes itself to getTimeZone as the callback.
     */
    private final Runnable mHomeTimeUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(PcCalendarActivity.this, mHomeTimeUpdater);
            mQueryHandler = new PcQueryHandler(getContentResolver());
            Utils.setMidnightUpdater(mQueryHandler, mTimeChangesUpdater,
                    mTimeZone);
        }
    };

    /**
     * Runs at midnight. It reschedules itself for the next midnight, redraws the today icon with
     * the new day number, refreshes the current EventView, and asks the UI handler to show the
     * today button.
     */
    private final Runnable mTimeChangesUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(PcCalendarActivity.this, mHomeTimeUpdater);
            Utils.setMidnightUpdater(mQueryHandler, mTimeChangesUpdater,
                    mTimeZone);
            updateTodayFab();
            if (mFrag != null) {
                EventView eventView = mFrag.getCurrentEventView();
                if (eventView != null) {
                    eventView.refreshEventView();
                }
            }
            // onDestroy sets mUiHandler to null, so a midnight run after destruction skips the
            // post.
            if (mUiHandler != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTodayBt();
                    }
                });
            }
        }
    };

    /**
     * Main-thread handler. Only MSG_EVENT_CHANGED is acted on; other codes are ignored.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_EVENT_CHANGED) {
                eventsChanged();
            }
        }
    };

    /**
     * Order matters here. init() adds the content view that the following findViewById calls need.
     * mHandler must exist before mTzUpdater.run() posts on it. That run also sets mTimeZone and
     * mSelectedTime, which the title formatting reads.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.info(TAG, "onCreate()");
        mContext = getApplicationContext();
        mLastConfig.updateFrom(mContext.getResources().getConfiguration());

        Utils.setAppContext(this);
        mController = CalendarController.getInstance(this);
        mStringBuilder = new StringBuilder(INTEGER_50);
        mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
        init();

        mCurrentMonthText = (TextView) findViewById(R.id.pc_date_month_year_text);
        mHandler = new Handler();
        mTzUpdater.run();
        // normalize(true) returns the selected time in millis, which becomes the abbreviated month
        // and year title.
        setCurrentMounthText(buildWeekNum(mSelectedTime.normalize(true)));
        // A view time of 0 is passed for the first month fragment.
        setMainPanePc(R.id.pc_main_pane, 0L);
        // The left arrow pages forward in a left-to-right layout. In a right-to-left layout the
        // two arrows swap directions.
        setSwitchMonthBtnClickListener(findViewById(R.id.pc_arrow_left_icon), !isLayoutRtl());
        setSwitchMonthBtnClickListener(findViewById(R.id.pc_arrow_right_icon), isLayoutRtl());
        View calendarSettingView = findViewById(R.id.calendar_setting_layout);
        if (PcCalendarActivityUtils.IS_DESKTOP) {
            calendarSettingView.setBackgroundResource(R.drawable.pc_icon_item_press_background_selector);
        }
        setTimeSettingClickListener(findViewById(R.id.pc_calendar_setting));
        // Touching outside the window closes the activity. dispatchTouchEvent only clears the mode
        // flag for such touches.
        setFinishOnTouchOutside(true);
        // Registers the activity as the controller's first event handler under key 0.
        // setMainPanePc registers it again under the pane id.
        mController.registerFirstEventHandler(0, this);
        initReceiver();
    }

    /**
     * Sets the mode flag again, because an outside touch may have cleared it. It then stretches
     * the window to full size with shadow padding and logs the display dpi.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.info(TAG, "onResume()");
        setPcCalendarMode(true);
        initView();
        getDpi();
    }

    /**
     * Only a locale change has an effect: it closes the window instead of rebuilding it. Other
     * configuration changes are recorded in mLastConfig and otherwise ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int diff =  mLastConfig.updateFrom(newConfig);
        if ((diff &  ActivityInfo.CONFIG_LOCALE) != 0) {
            Log.info(TAG, "Finish activity by local changed");
            finish();
        }
    }

    /**
     * Clears the mode and system status and drops all queued UI and permission-dialog messages.
     * Setting mUiHandler to null stops later midnight runs from posting. The two self-rescheduling
     * time updaters are also removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setPcCalendarMode(false);
        PcCalendarActivityUtils.updateSystemStatus(false);
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
        if (showCalPerDiahandler != null){
            showCalPerDiahandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mTzUpdater);
        }
        if (mQueryHandler != null) {
            mQueryHandler.removeCallbacks(mTimeChangesUpdater);
        }
        destroyReceiver();
    }

    /**
     * ACTION_OUTSIDE arrives because init sets FLAG_WATCH_OUTSIDE_TOUCH. The flag is cleared here,
     * but the event is still passed on, so the base class can apply finish-on-touch-outside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Log.warning(TAG, "dispatchTouchEvent() event is null");
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            setPcCalendarMode(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Window attributes are read, changed and written back in one pass. The shadow drawable is
     * attached to the view inflated in init().
     */
    private void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        addShadowLayout(windowParams);
        window.setAttributes(windowParams);
        ShadowDrawable.setShadowDrawable(mPcCalendarView);
    }

    /**
     * Pads the root view by the shadow radius and shifts the padding by the shadow offsets. For
     * example, radius 24 with offsets 0 and 8 gives padding 24, 16, 24, 32, which leaves more room
     * below for a downward shadow. The layoutParams argument is only logged.
     */
    private void addShadowLayout(WindowManager.LayoutParams layoutParams) {
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.pc_menu_shadow_radius);
        int xOffset =  mContext.getResources().getDimensionPixelSize(R.dimen.pc_shadow_xOffset);
        int yOffset = mContext.getResources().getDimensionPixelSize(R.dimen.pc_shadow_yOffset);
        mPcCalendarView.setPadding(radius - xOffset, radius - yOffset, radius + xOffset, radius + yOffset);
        Log.verbose(TAG, "layoutParams=" + layoutParams);

    }

    /**
     * requestFeature must come before any content is added, so it runs first. The window is a
     * translucent top-right system dialog. It watches outside touches and is not touch-modal, so
     * touches outside it still reach other windows. If setAttributes or addContentView throws
     * IllegalArgumentException, the exception is only logged.
     */
    private void init() {
        setPcCalendarMode(true);
        PcCalendarActivityUtils.updateSystemStatus(true);
        Window window = getWindow();
        if (window  != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
            lp.format = PixelFormat.TRANSLUCENT;
            lp.flags |=
                     WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            try {
                getWindow().setAttributes(lp);

                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                mPcCalendarView = layoutInflater.inflate(R.layout.pc_month_activity, null);
                addContentView(mPcCalendarView, lp);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "Please check set window type");
            }
        }

        // The today button exists only after addContentView, and the calls below all depend on it
        // and on the add FAB.
        mGoTodayBt = (HwFloatingButton) findViewById(R.id.pc_hwGotoTodayFAB);
        if (FeatureUtils.getHwFabFeature() != null) {
            mGoTodayBt.getHwFloatingActionButton(this, null);
        }
        initGotoTodayBt();
        initAddFab();
        setFloatingButtonListener();
        setPadFloatPositionEnd();
    }

    /**
     * Opens the system date settings only if some activity resolves the intent. It then closes
     * this window. If nothing resolves, the click does nothing.
     */
    private void setTimeSettingClickListener(View timeSettingLayout) {
        timeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                if (null != mContext.getPackageManager().resolveActivity(intent, 0)) {
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * onTouch runs for each motion event of a gesture, not only on release. Returning false leaves
     * the events to the view's normal handling. isFastClick decides whether the paging call is
     * skipped.
     */
    private void setSwitchMonthBtnClickListener(View view, final boolean isForward) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (isFastClick(isForward)) {
                    return false;
                }
                pcLeftAndRightArrowClick(isForward);
                return false;
            }
        });
    }

    /**
     * Each direction uses its own key and a 700 ms window, so switching direction is not throttled
     * by the other arrow.
     */
    private boolean isFastClick(boolean isForward) {
        return isForward ? PcCalendarActivityUtils.isFastClick("arrow_left", 700L)
                : PcCalendarActivityUtils.isFastClick("arrow_right", 700L);
    }


    /**
     * Does nothing until setMainPanePc has created the fragment.
     */
    private void pcLeftAndRightArrowClick(boolean isForward) {
        if (mFrag == null) {
            return;
        }
        mFrag.showNextView(isForward);
    }

    /**
     * For the Spanish locale, the first letter of the title is made upper case; other languages
     * show the text as given.
     */
    private void setCurrentMounthText(String text) {
        Locale locale = Locale.getDefault();
        String lan = locale.getLanguage();
        if ("es".equals(lan) || "es-rUS".equals(lan)) {
            mCurrentMonthText.setText(Utils.toUpperCaseFirstOne(text));
        } else {
            mCurrentMonthText.setText(text);
        }
    }

    /**
     * Formats a single instant as month and year, with an abbreviated month name and no day, in
     * mTimeZone.
     */
    private String buildWeekNum(long time) {
        int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
                | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR;
        return CustomDateUtils.formatDateRange(mContext, mFormatter, time,
                time, flag, mTimeZone).toString();
    }

    /**
     * Replaces the pane's fragment with a new MonthFragment at viewTime and a fade transition.
     * Both the fragment and the activity are registered under the pane id. It is called from
     * onCreate and on every GO_TO event.
     */
    private void setMainPanePc(int id, long viewTime) {
        mFrag = new MonthFragment(viewTime);
        FragmentManager fragMgr = getFragmentManager();
        FragmentTransaction ft = fragMgr.beginTransaction();
        if (ft == null) {
            ft = fragMgr.beginTransaction();
        }
        ft.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
        ft.replace(id, mFrag);
        if (mFrag instanceof CalendarController.EventHandler) {
            mController.registerEventHandler(id, (CalendarController.EventHandler) mFrag);
        }
        ft.commit();
        mController.registerEventHandler(id, this);
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event == null) {
            return;
        }
        if (event.eventTypeEquals(CalendarController.EventType.UPDATE_TITLE)) {
            setCurrentMounth();
        } else if (event.eventTypeEquals(CalendarController.EventType.UPDATE_TODAY_BUTTON)) {
            if (event.isNeedShowTodayBt()) {
                showTodayBt();
            } else {
                dismissTodayBt();
            }
        } else if (event.eventTypeEquals(CalendarController.EventType.GO_TO)) {
            // Rebuilds the month view at the target start time. After a 200 ms delay the committed
            // fragment has had time to create its views. refreshEventView returns quietly if the
            // switcher is not there yet.
            setMainPanePc(R.id.pc_main_pane, event.getStartTime().toMillis(false));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refreshEventView();
                }
            }, 200L);

        } else {
            Log.error(TAG, "HandleEvent failed，invalid event type： " + event.getEventType());
        }
    }

    /**
     * Gives each page of the month switcher the event background shape. Every child must contain
     * month_local_and_event_layout.
     */
    private void refreshEventView() {
        View monthViewSwitcher = findViewById(R.id.month_viewSwitcher);
        if (monthViewSwitcher == null
                || !(monthViewSwitcher instanceof MonthViewSwitcher)) {
            return;
        }
        MonthViewSwitcher switcher = (MonthViewSwitcher) monthViewSwitcher;
        for (int i = 0; i < switcher.getChildCount(); i++) {
            View child = switcher.getChildAt(i);
            MonthTranslationLinearLayout layout = child
                    .findViewById(R.id.month_local_and_event_layout);
            layout.setBackgroundResource(R.drawable.pc_view_month_event_bg_shape);
        }
    }

    /**
     * Any new intent while the window is open closes it instead of updating it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }

    /**
     * Bitmask of event types this handler accepts. handleEvent only acts on UPDATE_TITLE,
     * UPDATE_TODAY_BUTTON and GO_TO and logs any other type.
     */
    @Override
    public long getSupportedEventTypes() {
        return 9248L;
    }

    /**
     * Forwards an events-changed notice to the controller as event type 128, with no times and id
     * -1.
     */
    @Override
    public void eventsChanged() {
        mController.sendEvent(
                this,
                128L,
                null,
                null,
                -1L,
                0);
    }

    /**
     * Reads the controller's current time, clamps its year to 1..5000 and shows it in the title.
     * The month name is not abbreviated here, unlike in buildWeekNum.
     */
    private void setCurrentMounth() {
        mTimeZone = Utils.getTimeZone(mContext, mTzUpdater);
        CustTime t = new CustTime(mTimeZone);
        t.set(mController.getTime());
        mStringBuilder.setLength(0);
        if (t.getYear() < 1) {
            t.set(MIN_TIME_SECOND, 0, 0, 1, 0,
                    1);
        } else if (t.getYear() > 5000) {
            t.set(0, 0, 0, MAX_TIME_MONTHDAY, MAX_TIME_MONTH,
                    5000);
        } else {
            Log.debug(TAG, "time == -1");
        }
        int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY  | DateUtils.FORMAT_SHOW_YEAR;
        long time = t.normalize(true);
        String dateRange = CustomDateUtils.formatDateRange(mContext, mFormatter, time, time, flag,
                mTimeZone).toString();
        setCurrentMounthText(dateRange);
    }

    /**
     * Sets up the add FAB only if the view really is a HwFloatingActionButton. Its icon drawable
     * plays the keyed press and release drawables with the 0.95 background scale, the 150 ms
     * duration and the Bezier easing set below.
     */
    private void initAddFab() {
        View fab = findViewById(R.id.pc_hwFAB);
        if (fab != null && fab instanceof  HwFloatingActionButton) {
            mHwFab = (HwFloatingActionButton) fab;
            mHwFab.setContentDescription(getResources().getString(R.string.event_create));

            mResourceAddMap.put(DOWN_ANIMATION, getDrawable(R.drawable.hwfab_add_down_animation));
            mResourceAddMap.put(UP_ANIMATION, getDrawable(R.drawable.hwfab_add_up_animation));

            PathInterpolator pathInterpolator = new PathInterpolator(CONTROL_FIRST_X,
                    CONTROL_FIRST_Y, CONTROL_SECOND_X, CONTROL_SECOND_Y);

            mFloatingActionButtonAnimatorItem.setPathInterpolator(pathInterpolator);
            mFloatingActionButtonAnimatorItem.setDownAnimationKey(DOWN_ANIMATION);
            mFloatingActionButtonAnimatorItem.setUpAnimationKey(UP_ANIMATION);
            mFloatingActionButtonAnimatorItem.setBackgroundToValue(ANIMATOR_TO_VALUE);
            mFloatingActionButtonAnimatorItem.setDuration(ANIMATION_DURATION);
            mFloatingActionButtonAnimatorItem.setResourceDrawableMap(mResourceAddMap);
            mFloatingActionButtonAnimatorItem.setBackgroundCurrentValue(ANIMATOR_FROM_VALUE);

            FloatingActionButtonDrawable fabDrawableAdd
                    = new FloatingActionButtonDrawable(this,
                    getDrawable(R.drawable.pc_hwfab_add_item));
            fabDrawableAdd.setFloatingActionButtonAnimatorItem(mFloatingActionButtonAnimatorItem);
            mHwFab.setImageDrawable(fabDrawableAdd);

            mHwFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mHwFab stays null when initAddFab found a different view type, and then no listener is
     * attached.
     */
    private void setFloatingButtonListener() {
        if (mHwFab != null) {
            mHwFab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PcCalendarActivity.this.addEvent();
                }
            });
        }
    }

    /**
     * If any calendar permission is missing, the system request (request code 2) is used only when
     * a rationale may be shown for both READ and WRITE. Otherwise the custom permission dialog
     * appears. With every permission granted, the event is created at once.
     */
    private void addEvent() {
        String[] permissions = CompatUtils.getNeedPermissions(this, CREATEVENTPERMISSIONS);

        int permissionNeeded = permissions.length;

        if (permissionNeeded > 0) {
            if (CompatUtils.localShouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_CALENDAR)
                    && CompatUtils.localShouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_CALENDAR)) {
                CompatUtils.getPermissionsBySystem(this, permissions, 2);
            } else {
                Log.info(TAG, " addEvent() calendar permission deny no ask again.");
                PermissionUtils.showCalendarPermissionDialog(getFragmentManager(), showCalPerDiahandler);
            }
        } else {
            createEvent();
        }
    }

    /**
     * Sends a new-event request with id and select millis of -1 at the rounded start time, reports
     * the entry, and closes the window.
     */
    private void createEvent() {
        CustTime t = getNewEventStartTime();
        SimpleEvent simpleEvent = new SimpleEvent();
        simpleEvent.setId(NEGATIVE_1);
        simpleEvent.setSelectMillis(NEGATIVE_1);
        CalendarController.EventInfo eventInfo = mController.handleInfo(1L,
                simpleEvent, t.toMillis(false), 0L);
        mController.sendEventRelatedEvent(this, eventInfo, 0, 0);
        CalendarReporter.reportEnterInNewEvent();
        this.finish();
    }

    /**
     * Takes the date from the controller's time and the hour and minute from a fresh CustTime nt
     * in mTimeZone. If nt's minute is 45 at hour 10, the result is 11:00. If it is 10, the result
     * is 10:30. If the minute is exactly 0 or 30, t keeps its own hour and minute. Seconds are
     * always set to 0.
     */
    private CustTime getNewEventStartTime() {
        CustTime t = new CustTime(mTimeZone);
        t.set(mController.getTime());
        CustTime nt = new CustTime(mTimeZone);
        nt.set(nt.normalize(true));
        if (nt.getMinute() > INTEGER_30) {
            t.setHour(nt.getHour() + 1);
            t.setMinute(0);
        } else if (nt.getMinute() > 0 && nt.getMinute() < INTEGER_30) {
            t.setHour(nt.getHour());
            t.setMinute(INTEGER_30);
        } else {
            Log.warning(TAG, "t.getMinute() == -1");
        }
        t.setSecond(0);
        t.normalize(true);
        return t;
    }

    /**
     * Sets the today button's content description and click handler from the controller's clamped
     * time. It then redraws the icon and applies the end margin from pc_fab_right_margin.
     */
    private void initGotoTodayBt() {
        if (mGoTodayBt == null) {
            Log.error(TAG, "mGoTodayBt is null.");
            return;
        }

        View child = mGoTodayBt.getChildAt(0);

        if (child instanceof ImageView) {
            // Stays 0 when the controller or builder is missing. setClickListenerToGoTodayBt then
            // adds no date to the description.
            long timeMillis = 0L;
            if (mController != null && mStringBuilder != null) {
                mTimeZone = Utils.getTimeZone(this, mHomeTimeUpdater);
                CustTime t = new CustTime(mTimeZone);
                t.set(mController.getTime());
                mStringBuilder.setLength(0);
                if (t.getYear() < 1) {
                    t.set(MIN_TIME_SECOND, 0, 0, 1, 0,
                            1);
                } else if (t.getYear() > 5000) {
                    t.set(0, 0, 0, MAX_TIME_MONTHDAY, MAX_TIME_MONTH,
                            5000);
                } else {
                    Log.debug(TAG, "time == -1");
                }
                timeMillis = t.normalize(true);
            }

            setClickListenerToGoTodayBt(child, timeMillis);
        } else {
            Log.warning(TAG, "add click listener fail");
        }
        updateTodayFab();

        ViewGroup.LayoutParams layoutParams = mGoTodayBt.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            Log.info(TAG, SET_MARGIN_END);
            ((RelativeLayout.LayoutParams) layoutParams).setMarginEnd(
                    getResources().getDimensionPixelSize(R.dimen.pc_fab_right_margin));
            mGoTodayBt.setLayoutParams(layoutParams);
        }
    }

    /**
     * The description is the "today" string followed by the formatted date, when one is available.
     * A click stores the fromGoto preference and then sends a go-to request (type 32) with the
     * current time as both start and selected time.
     */
    private void setClickListenerToGoTodayBt(View child, long timeMillis) {
        String formatDate = "";

        if (mFormatter != null && mTimeZone != null && 0 != timeMillis) {
            formatDate = CustomDateUtils.formatDateRange(this, mFormatter, timeMillis,
                    timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR,
                    mTimeZone).toString();
        }

        child.setContentDescription(getResources().getString(R.string.today) + formatDate);

        child.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CalendarReporter.reportUsingFunctionToday(4);
                if (mController == null) {
                    Log.error(TAG, "mController is null,when mGoTodayBt is clicked");
                    return;
                }
                Utils.setSharedPreference(mContext, "fromGoto", true);
                CustTime custTime = new CustTime(mTimeZone);
                custTime.setToNow();
                mController.sendEvent(this, 32L, custTime, null,
                        custTime, -1L, 0,
                        8L, null, null, true);
            }
        });
    }

    /**
     * Styles the button's first child for whichever FAB implementation is active, then draws
     * today's number onto its icon. A child of another type is only logged.
     */
    private void updateTodayFab() {
        if (mGoTodayBt == null) {
            return;
        }
        if (FeatureUtils.getHwFabFeature() == null) {
            View topChild = mGoTodayBt.getChildAt(0);
            if (topChild instanceof FloatingActionButton) {
                FloatingActionButton floatingActionBt = (FloatingActionButton) topChild;
                floatingActionBt.setColorNormal(getResources().getColor(R.color.today_color_white));
                floatingActionBt.setColorPressed(getResources().getColor(R.color.today_pressed));

                // A one-entry attribute lookup. If the theme has no value, the shadow colour falls
                // back to fab_color_arc.
                int[] attrArray = new int[]{21};
                TypedArray typedArray = getTheme().obtainStyledAttributes(attrArray);
                floatingActionBt.setShadowColor(typedArray.getColor(0,
                        getResources().getColor(R.color.fab_color_arc, getTheme())));
                typedArray.recycle();
            } else {
                Log.error(TAG, INVALID_STR_1);
            }
        } else {
            View topChild = mGoTodayBt.getChildAt(0);
            if (topChild instanceof ImageButton) {
                ColorStateList tintList = ColorStateList.valueOf(getResources().getColor(
                        R.color.today_color_white));
                topChild.setBackgroundTintList(tintList);
            } else {
                Log.error(TAG, INVALID_STR_1);
            }
        }

        Bitmap bitmap = getNormalTodayBitmap();
        if (bitmap == null) {
            return;
        }
        View topChild = mGoTodayBt.getChildAt(0);
        if (topChild instanceof ImageView) {
            Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            ((ImageView) topChild).setImageDrawable(bitmapDrawable);
        } else {
            Log.error(TAG, INVALID_STR_1);
        }
    }

    /**
     * Draws the accent-tinted calendar icon at its natural size and writes today's day number in
     * the centre. For a 96 px icon and a 20 px wide number, x = 48 - 10 = 38 and y = 48 + (int)(96
     * / 5.2) = 66. The width is halved with integer division.
     */
    private Bitmap getNormalTodayBitmap() {
        Drawable drawable = getApplicationContext().getDrawable(R.drawable.pc_calendar_today);
        drawable.setTint(HwUtils.getColorAccent(this));
        Bitmap todayBckGroundBitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(todayBckGroundBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        Paint paint = new Paint();
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(
                getApplicationContext().getResources().getDimension(R.dimen.action_bar_today_text_size));
        paint.setTypeface(com.android.calendar.mycalendar.Utils.getRegularTypeface());
        paint.setColor(HwUtils.getColorAccent(this));

        // The day of month comes from the calendar time zone in Utils.getTimeZone, not the device
        // default. A null callback is passed.
        TimeZone timeZone = TimeZone.getTimeZone(Utils.getTimeZone(this, null));
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(timeZone);
        Date date = new Date();
        calendar.setTime(date);
        String todayInNumber = "";

        // If formatting throws, the string stays empty and the icon is returned with no number.
        try {
            todayInNumber = Utils.formatNumberWithLocale(calendar.get(calendar.DAY_OF_MONTH));
        } catch (IllegalArgumentException illegalException) {
            Log.error(TAG, "IllegalArgumentException, get today number error!!");
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutofBound) {
            Log.error(TAG, "ArrayIndexOutOfBoundsException, get today number error!!");
        }

        if (!TextUtils.isEmpty(todayInNumber)) {
            float mCenterTextLength = paint.measureText(todayInNumber);
            canvas.drawText(
                    todayInNumber,
                    canvas.getWidth() / HALF_OF_NUMBER - mCenterTextLength / 2.0f,
                    (canvas.getHeight() / HALF_OF_NUMBER) + (int) (canvas.getHeight() / COORDINATION_FACTOR),
                    paint);
        }
        return todayBckGroundBitmap;
    }

    /**
     * Skips when a show is already running, or when the button is visible and no dismiss is
     * running. Starting a show in the middle of a dismiss clears the dismiss flag, so the dismiss
     * end will not hide the button. The button then scales from 0 to 1 while its child fades in
     * over 200 ms.
     */
    private void showTodayBt() {
        if (mGoTodayBt == null || mIsShowTodayBtAnimationIsRunning) {
            return;
        }
        if (mGoTodayBt.getVisibility() == View.VISIBLE && !mIsDismissTodayBtAnimationIsRunning) {
            return;
        }

        View childAt = mGoTodayBt.getChildAt(0);
        mGoTodayBt.setVisibility(View.VISIBLE);
        childAt.setVisibility(View.VISIBLE);
        mIsShowTodayBtAnimationIsRunning = true;
        mIsDismissTodayBtAnimationIsRunning = false;

        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(
                mGoTodayBt, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(
                mGoTodayBt, "scaleY", 0.0f, 1.0f);
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(
                childAt, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAni, scaleYAni, alphaAni);
        animatorSet.setDuration(TODAY_BTN_STATE_CHANGE_DURATION);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The end margin is applied again once the button is fully shown.
                mIsShowTodayBtAnimationIsRunning = false;
                ViewGroup.LayoutParams layoutParams = mGoTodayBt.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    Log.info(TAG, SET_MARGIN_END);
                    ((RelativeLayout.LayoutParams) layoutParams).setMarginEnd(
                            getResources().getDimensionPixelSize(R.dimen.pc_fab_right_margin));
                    mGoTodayBt.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Skips when a dismiss is already running or the button is already GONE. It scales the button
     * to 0 and fades the child out over 200 ms.
     */
    private void dismissTodayBt() {
        if (mGoTodayBt == null || mIsDismissTodayBtAnimationIsRunning) {
            return;
        }
        if (mGoTodayBt.getVisibility() == View.GONE) {
            return;
        }

        mIsDismissTodayBtAnimationIsRunning = true;
        mIsShowTodayBtAnimationIsRunning = false;

        View childAt = mGoTodayBt.getChildAt(0);
        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(mGoTodayBt, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(mGoTodayBt, "scaleY", 1.0f, 0.0f);
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(childAt, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAni, scaleYAni, alphaAni);
        animatorSet.setDuration(TODAY_BTN_STATE_CHANGE_DURATION);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A show started during this animation clears the flag, so the button stays
                // visible.
                if (mIsDismissTodayBtAnimationIsRunning) {
                    mGoTodayBt.setVisibility(View.GONE);
                }
                mIsDismissTodayBtAnimationIsRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Pad devices only. The add FAB's end margin comes from pc_margin_xl, and the today button
     * gets the fixed sGoTodayBtMarginEnd.
     */
    private void setPadFloatPositionEnd() {
        if (CalendarApplication.isPadDevice()) {
            int marginEnd = (int) (getResources().getDimension(R.dimen.pc_margin_xl));
            if (mHwFab.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) mHwFab.getLayoutParams();
                layoutParams.setMarginEnd(marginEnd);
                mHwFab.setLayoutParams(layoutParams);
            }
            if (mGoTodayBt.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) mGoTodayBt.getLayoutParams();
                layoutParams.setMarginEnd(sGoTodayBtMarginEnd);
                mGoTodayBt.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * Registers three receivers: the finish and dock actions close the window, the status-bar
     * action closes it unless the click came from the clock, and a time-zone change relaunches it.
     * Each receiver is registered with BROCAST_PERMESION.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_ACTIVITY_FINISH);
        filter.addAction(ACTION_ACTIVITY_FINISH);
        filter.addAction(ACTION_ACTIVITY_FINISH_FROM_DOCK);
        mFinishPcCalendarActivityReceiver = new FinishPcCalendarActivityReceiver();
        registerReceiver(mFinishPcCalendarActivityReceiver, filter, BROCAST_PERMESION, null);
        IntentFilter fliter = new IntentFilter(ACTION_ACTIVITY_FINISH_FROM_STATUSBAR);
        mFinishPcCalendarActivityReceiverFromStatusbar =
                new FinishPcCalendarActivityReceiverFromStatusbar();
        registerReceiver(mFinishPcCalendarActivityReceiverFromStatusbar, fliter, BROCAST_PERMESION, null);

        IntentFilter timeZoneFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        mDateTimeChangedReceiver = new DateTimeChangedReceiver();
        registerReceiver(mDateTimeChangedReceiver, timeZoneFilter, BROCAST_PERMESION, null);
    }

    /**
     * Each receiver is unregistered only if it was created. This runs from onDestroy.
     */
    private void destroyReceiver() {
        if(mFinishPcCalendarActivityReceiver != null){
            unregisterReceiver(mFinishPcCalendarActivityReceiver);
        }
        if(mFinishPcCalendarActivityReceiverFromStatusbar != null){
            unregisterReceiver(mFinishPcCalendarActivityReceiverFromStatusbar);
        }
        if(mDateTimeChangedReceiver != null){
            unregisterReceiver(mDateTimeChangedReceiver);
        }
    }

    /**
     * Closes this instance and starts a new one in a new task on the default display.
     * setLaunchBound must run first, because it fills the static bounds read for the launch
     * rectangle.
     */
    private void flush() {
        finish();
        Intent intent = new Intent(this, PcCalendarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        IntentExEx.addHwFlags(intent, FLAG_HW_ACTIVITY_PC_LAYOUT_EXCLUDE);
        setLaunchBound(mContext);
        ActivityOptions launchOptions = ActivityOptions.makeBasic();
        launchOptions.setLaunchDisplayId(getDefaultDisplayId());
        Rect launchRect = new Rect(sCalendarWindowLeft, sCalendarWindowTop,
                sCalendarWindowRight, sCalendarWindowBottom);
        launchOptions.setLaunchBounds(launchRect);
        startActivity(intent, launchOptions.toBundle());
    }

    /**
     * In a right-to-left layout, the edges come from the _rtl dimensions and right = left + 1276.
     * Otherwise left is 3120 and right = 3120 + calendar_menu_layout_width; with a width of 1276
     * that gives 4396.
     */
    private void setLaunchBound(Context context) {
        if (isLayoutRtl()) {
            sCalendarWindowTop = context.getResources().getDimensionPixelSize(
                    R.dimen.calendar_menu_layout_top_rtl);
            sCalendarWindowBottom = context.getResources().getDimensionPixelSize(
                    R.dimen.calendar_menu_layout_bottom_rtl);
            sCalendarWindowLeft = context.getResources().getDimensionPixelSize(
                    R.dimen.calendar_menu_layout_left_rtl);
            sCalendarWindowRight = sCalendarWindowLeft + sCalendarWindowWidth;
        } else {
            sCalendarWindowLeft = CALENDAR_WINDOW_LEFT;
            sCalendarWindowTop = context.getResources().getDimensionPixelSize(
                    R.dimen.calendar_menu_layout_top);
            sCalendarWindowBottom = context.getResources().getDimensionPixelSize(
                    R.dimen.calendar_menu_layout_bottom);
            sCalendarWindowRight = sCalendarWindowLeft + context.getResources().getDimensionPixelSize(
                    R.dimen.calendar_menu_layout_width);
        }

        Log.info(TAG, "PcCalendarActivity setLaunchBound, left:" + sCalendarWindowLeft + ",top:" + sCalendarWindowTop + ",botom:" + sCalendarWindowBottom + ",right:" + sCalendarWindowRight);
    }

    /**
     * Only logs the display dpi (density × 160). Nothing is stored.
     */
    private void getDpi(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);

        Log.info(TAG, "PcCalendarActivity setLaunchBound, dpi:" + (int)((dm.density) * BASEDPI));
    }

    /**
     * Returns -1 when the window manager or its default display is unavailable.
     */
    private int getDefaultDisplayId() {
        return Optional.ofNullable(getWindowManager()).
                map(WindowManager::getDefaultDisplay).
                map(display -> display.getDisplayId()).
                orElse(NEGATIVE_1);
    }

    /**
     * Reads the direction from the application context's configuration. It picks the arrow
     * directions and the relaunch bounds.
     */
    private boolean isLayoutRtl() {
        return getApplicationContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Static, so the flag reflects the most recent instance that set it.
     */
    public static void setPcCalendarMode(boolean pcCalendarMode) {
        sPcCalendarMode = pcCalendarMode;
    }

    public static boolean getPcCalendarMode() {
        return sPcCalendarMode;
    }

    /**
     * Relaunches the activity through flush so that all views and times are rebuilt for the new
     * zone. Overriding the transition with 0, 0 shows no animation.
     */
    private class DateTimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.info(TAG, "Finish Activity, receive ACTION_TIMEZONE_CHANGED");
            flush();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Always clears the mode flag. A broadcast whose extras carry pc_click_clock = true leaves the
     * window open; any other broadcast closes it. A BadParcelableException from reading the extras
     * is caught, and the window then stays open.
     */
    private class FinishPcCalendarActivityReceiverFromStatusbar extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setPcCalendarMode(false);
                Bundle extras = Optional.ofNullable(intent).map(i -> i.getExtras())
                        .orElse(null);
                if (extras != null && extras.getBoolean(ACTION_CLICK_CLOCK)) {
                    Log.warning(TAG, "Receive ACTION_CLICK_CLOCK");
                    return;
                }
                Log.info(TAG, "Finish Activity, receive ACTION_ACTIVITY_FINISH_FROM_STATUSBAR");
                finish();
            } catch (BadParcelableException e) {
                setPcCalendarMode(false);
                Log.error(TAG, "FinishPcCalendarActivityReceiverFromStatusbar Fail");
            }
        }
    }

    /**
     * Clears the mode flag and closes the window for either the finish action or the dock action.
     */
    private class FinishPcCalendarActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPcCalendarMode(false);
            Log.info(TAG, "Finish Activity, receive ACTION_ACTIVITY_FINISH or ACTION_ACTIVITY_FINISH_FROM_DOCK");
            finish();
        }
    }

    /**
     * Serves both as the Handler for the midnight updater and as a query handler. An empty query
     * result while the activity is not finishing leads to an add-account prompt.
     */
    private class PcQueryHandler extends AsyncQueryHandler {
        PcQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token,
                                       final Object cookie,
                                       Cursor cursor) {
            try {
                // The return inside the try still runs the finally block, so the cursor is closed
                // on every path. An empty cursor is closed before the account prompt below.
                if (cursor == null || cursor.getCount() > 0 ||
                        isFinishing()) {
                    return;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            final Bundle bundle = new Bundle();
            bundle.putCharSequence("introMessage",
                    getResources().getString(R.string.create_an_account_desc));
            bundle.putBoolean("allowSkip", true);

            // Starts the add-account flow with a skip option. If the result reports setupSkipped,
            // preferences_skip_setup is stored as true. Cancellation, I/O and authenticator errors
            // are only logged.
            AccountManager.get(PcCalendarActivity.this).addAccount(
                    "com.google", "com.android.calendar", null, bundle, PcCalendarActivity.this,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            if (future != null && !future.isCancelled()) {
                                try {
                                    Bundle result = future.getResult();
                                    if (result != null
                                            && BundleUtils.getBoolean(result, "setupSkipped", false)) {
                                        Utils.setSharedPreference(PcCalendarActivity.this,
                                                "preferences_skip_setup", true);
                                    }
                                } catch (OperationCanceledException e) {
                                    Log.error(TAG, "The account creation process was canceled");
                                } catch (IOException e) {
                                    Log.error(TAG, "QueryHandler onQueryComplete account occur io exception");
                                } catch (AuthenticatorException e) {
                                    Log.error(TAG, "account authentic fail");
                                }
                            }
                        }
                    }, null);
        }
    }
}
