/*
 * Shows a full-screen reminder for one calendar event, fills it from the launching intent's
 * extras, and ends it by snoozing, completing or closing. Taps, the frame view and the timers all
 * send messages to AlarmHandler on the main thread. The handler calls the snooze service or
 * rebroadcasts the reminder, then finishes the activity. Two three-minute clocks run side by side.
 * A TimerTask counts unanswered rounds in a shared preference keyed by event id, and a
 * CountDownTimer backs out of the screen. onCreate must inflate the views before the margin, bar
 * and data steps, because those steps read the view fields.
 */
package com.huawei.calendar.fullscreenalert;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.alerts.AlertService;
import com.android.calendar.alerts.AlertUtils;
import com.android.calendar.alerts.SnoozeAlarmsService;
import com.android.calendar.alerts.SnoozeSyncService;
import com.android.calendar.util.ScreenUtils;
import com.huawei.android.view.ViewEx;
import com.huawei.calendar.R;
import com.huawei.calendar.hiwearsync.HiWearSyncHelper;
import com.huawei.calendar.hiwearsync.bean.SyncAlarm;
import com.huawei.calendar.hiwearsync.bean.SyncMessage;
import com.huawei.calendar.utils.IntentUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LockFullScreenActivity
 *
 */
public class LockFullScreenActivity extends Activity {
    private static final long DELAY_TIME = 300L;
    private static final long PART_TIME = 1000L;
    /**
     * 180000 ms, the same span as MAX_ALARM_TIME_ONCE, so the countdown that calls onBackPressed
     * and the round-counting task both expire after three minutes.
     */
    private static final long TOTAL_TIME = 180L * 1000L;
    private static final int MESSAGE_SNOOZE = 1001;
    private static final int MESSAGE_SNOOZE_SHORT = 1003;
    private static final int HALF_RATE = 2;
    private static final int SNOOZE_TIME = 5;
    private static final int PADDING_LEFT = 8;
    private static final int TODO_DONE = 1002;
    private static final String TAG = LockFullScreenActivity.class.getSimpleName();
    /**
     * Limit on unanswered rounds: a stored count of 0 or 1 leads to a short snooze, and a stored
     * count of 2 makes the next increment reach 3, which completes the alert instead.
     */
    private static final int MAX_ALARM_TIMES = 3;
    private static final String SYNC_MSG_TYPE_SNOOZE = "SYNC_MSG_TYPE_SNOOZE";
    private View mView;
    private TextView mTitle;
    private TextView mTime;
    private TextView mLocation;
    private Handler mHandler = new AlarmHandler();
    private BallFrameView mFrameView;
    private Intent mIntent;
    private AlertService.NotificationHelper mNotificationHelper;
    private BlinkTextView mAnimText;
    /**
     * Preference key that holds the round count, e.g. event 42 gives "important_alert_prefix_42".
     * Manual snooze, done and close remove it, so the next alert for that event counts from 0.
     */
    private String mEventString;
    private Timer timer = new Timer();
    private long mEventId = 0L;
    private MediaPlayer mPlayer;

    private static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS = 1;

    private static final String LANGUAGE_AR = "ar";
    private static final String LANGUAGE_SV = "sv";
    private static final String LANGUAGE_SR = "sr";
    private static final String LANGUAGE_LV = "lv";
    private static final String LANGUAGE_LT = "lt";
    private static final String LANGUAGE_UZ = "uz";

    private static final int TEXT_VIEW_LINES_TWO = 2;

    private static final long MAX_ALARM_TIME_ONCE = 3L * 60L * 1000L;
    private static final int SNOOZE_TYPE_NORMAL = 0;
    private static final int SNOOZE_TYPE_SHORT = 1;
    /**
     * 120000 ms. Only the automatic snooze passes it as "snoozekey"; a manual snooze puts no such
     * extra in its intent.
     */
    private static final long SNOOZE_SHORT_TIME = 2L * 60L * 1000L;
    private static final int TEXT_VIEW_SINGLE_LINE = 1;
    private static final int MIN_TEXTSIZE = 9;
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            int alarmIndex = Utils.getSharedPreference(LockFullScreenActivity.this, mEventString, 0);
            alarmIndex++;
            if (alarmIndex < MAX_ALARM_TIMES) {
                Utils.setSharedPreference(LockFullScreenActivity.this, mEventString, alarmIndex);
                mHandler.sendEmptyMessage(MESSAGE_SNOOZE_SHORT);
            } else {
                mHandler.sendEmptyMessage(TODO_DONE);
            }
        }
    };
    /**
     * Ticks each second with no effect; only onFinish matters. getDatas cancels and restarts it,
     * so every new intent gets a fresh three minutes.
     */
    private CountDownTimer mTimer = new CountDownTimer(TOTAL_TIME, PART_TIME) {
        @Override
        public void onTick(long millisUntilFinished) {
            // empty implementation
        }

        @Override
        public void onFinish() {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are set before any content is inflated.
        setNotchScreen();
        mIntent = getIntent();
        // A missing extra leaves the id at 0, which then also forms the preference key and the
        // snooze URI.
        mEventId = IntentUtils.getLongExtra(mIntent, "eventid", 0L);
        mEventString = "important_alert_prefix_" + mEventId;

        // One-shot schedule. A Timer task cannot be scheduled again, so this happens only here.
        timer.schedule(task, MAX_ALARM_TIME_ONCE);
        changeOrientation();

        // initView assigns mView and the TextViews that the three following calls dereference, so
        // it must come first.
        initView();
        updateBottomMargin();
        hideSystemNavigationBar();
        getDatas();

    }

    /**
     * Tablets follow the sensor; all other devices are held in portrait.
     */
    private void changeOrientation() {
        if (CalendarApplication.isPadDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new alert's event replaces the shown one. This restarts the countdown and reapplies
        // the views; the three-minute timer task is not rescheduled.
        mIntent = intent;
        mEventId = IntentUtils.getLongExtra(mIntent, "eventid", 0L);
        mEventString = "important_alert_prefix_" + mEventId;
        getDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player if one was set, then clears the reference so it is not
        // released twice.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // Drops queued snooze or done messages, so a message the timer task posts during teardown
        // cannot snooze or rebroadcast after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mTimer.cancel();
        // Cancels the pending round-counting task and ends the Timer's thread.
        timer.cancel();
    }

    private void initView() {
        mView = LayoutInflater.from(this).inflate(R.layout.activity_lock_full, null);
        // Requests fullscreen on the window before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(mView);
        mFrameView = mView.findViewById(R.id.close_layout);
        // The frame view gets the same handler, so messages it sends reach AlarmHandler alongside
        // the activity's own.
        mFrameView.setMainHandler(mHandler);
        mAnimText = mView.findViewById(R.id.anim_text);
        mTime = mView.findViewById(R.id.tv_time);
        mLocation = mView.findViewById(R.id.tv_location);
        mTitle = mView.findViewById(R.id.tv_title);
        // With jumbo font sizes, the title is capped at two lines and time and location at one,
        // each ending in an ellipsis.
        if (Utils.isJumboTextSize(getResources())) {
            mTitle.setMaxLines(TEXT_VIEW_LINES_TWO);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            mTime.setMaxLines(TEXT_VIEW_SINGLE_LINE);
            mTime.setEllipsize(TextUtils.TruncateAt.END);
            mLocation.setMaxLines(TEXT_VIEW_SINGLE_LINE);
            mLocation.setEllipsize(TextUtils.TruncateAt.END);
        }
        mFrameView.setCoverViewWidth(getResources().getDisplayMetrics().widthPixels);
        TextView snoozePauseTip = mView.findViewById(R.id.snooze_pause_tip);
        String language = Locale.getDefault().getLanguage();
        // The tip string carries a %d placeholder that gets SNOOZE_TIME (5).
        String snoozeInInformation = stringToUpperCast(getResources().getString(R.string.alert_in_five_minutes), language);
        // Arabic formats with the default locale so the number is localized; every other language
        // formats with Locale.ROOT, which gives ASCII digits.
        if (LANGUAGE_AR.equals(language)) {
            snoozePauseTip.setText(String.format(Locale.getDefault(), snoozeInInformation, SNOOZE_TIME));
        } else {
            snoozePauseTip.setText(String.format(Locale.ROOT, snoozeInInformation, SNOOZE_TIME));
        }
        dynamicViewWidth(snoozePauseTip);
        TextView tvComplete = mView.findViewById(R.id.tv_completed);
        // The completion button is hidden, but it is still sized and wired below, so showing it
        // again needs no other change.
        tvComplete.setVisibility(View.GONE);
        dynamicViewWidth(tvComplete);
        // Manual snooze clears the round count before snoozing, so a later automatic round starts
        // from 0.
        snoozePauseTip.setOnClickListener(view -> {
            Utils.removeEventIdInSharedPrefs(this, mEventString);
            mHandler.sendEmptyMessage(MESSAGE_SNOOZE);
        });
        tvComplete.setOnClickListener(view -> {
            mHandler.sendEmptyMessage(TODO_DONE);
        });

    }

    /**
     * Gives the view half the usable screen width, e.g. 1080 px becomes 540 px, then shrinks its
     * text to fit. Only views inside a LinearLayout are resized.
     */
    private void dynamicViewWidth(TextView textView) {
        if (textView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            int navigationDrawerWidth = (int) getResources().getDimension(R.dimen.navigation_drawer_width);
            int screenWith = LockUtils.getScreenWith(this, navigationDrawerWidth);
            params.width = screenWith / HALF_RATE;
            textView.setLayoutParams(params);
            judgeWidth(textView, params.width);
        }
    }

    /**
     * Usable text width is the view width minus 16 dp of padding converted to pixels. Example: at
     * 3 px per dp, a 540 px view leaves 540 - 48 = 492 px.
     */
    private void judgeWidth(TextView textView, int width) {
        if (textView == null) {
            return;
        }
        int padding = LockUtils.dipToPx(this, PADDING_LEFT * 2);
        int num = width - padding;
        // Each pass measures again, because setTextSize changes the paint. The text size drops by
        // 1 sp per pass until the text fits (return) or 9 sp is reached (break).
        while (true) {
            String textString = textView.getText().toString();
            TextPaint paint = textView.getPaint();
            float textWidth = paint.measureText(textString);
            Log.info(TAG, "textWidth=" + textWidth + ";textViewWidth=" + num);
            if (textWidth > num) {
                int textSize = LockUtils.pxToSp(this, (int) textView.getTextSize());
                if (textSize > MIN_TEXTSIZE) {
                    textSize--;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    Log.info(TAG, "current textsize =" + textSize + "sp");
                    // While shrinking, ellipsizing is turned off, so text that fits after
                    // shrinking is shown in full.
                    textView.setEllipsize(null);
                } else {
                    break;
                }
            } else {
                return;
            }
        }
        // Reached only when the text is still too wide at the 9 sp floor, so the overflow is cut
        // with an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Only a tablet in landscape gets a bottom margin, taken from the alert_margin_bottom_pad_port
     * dimension, under the animated text.
     */
    private void updateBottomMargin() {
        if (ScreenUtils.isPadScreenDevice()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mAnimText != null) {
                ViewGroup.LayoutParams layoutParams = mAnimText.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                    params.setMargins(0, 0, 0,
                            getResources().getDimensionPixelOffset(R.dimen.alert_margin_bottom_pad_port));
                    mAnimText.setLayoutParams(params);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void getDatas() {
        if (mIntent == null) {
            Log.error(TAG, "getDatas: mIntent is null");
            return;
        }
        // Cancelling first makes start() restart the countdown from the full three minutes instead
        // of running a second countdown.
        mTimer.cancel();
        mTimer.start();
        String eventName = IntentUtils.getStringExtra(mIntent, "eventname");
        if (IntentUtils.getParcelableExtra(mIntent, "NotificationHelper") instanceof AlertService.NotificationHelper) {
            mNotificationHelper = (AlertService.NotificationHelper) IntentUtils.
                    getParcelableExtra(mIntent, "NotificationHelper");
        }
        // The event name is shown only when the app is not locked.
        if (!TextUtils.isEmpty(eventName) && !Utils.checkIsLockedApp(getApplicationContext())) {
            mTitle.setText(eventName);
        }
        // When the app is locked, a generic title replaces the event details, and time and
        // location are hidden.
        if (Utils.checkIsLockedApp(getApplicationContext())) {
            mTitle.setText(R.string.acessibility_cal_notification);
            mTime.setVisibility(View.GONE);
            mLocation.setVisibility(View.GONE);
        }
        // Both early returns below skip filling time and location, leaving the layout's default
        // text in place.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            Log.error(TAG, "initMediaPlayer -> notificationManager is null");
            return;
        }
        // A null helper also turns snoozeAlert and updateAlert into no-ops later on.
        if (mNotificationHelper == null) {
            Log.error(TAG, "mNotificationHelper is null");
            return;
        }
        String timeDisplay = IntentUtils.getStringExtra(mIntent, "eventtime");
        if (!TextUtils.isEmpty(timeDisplay)) {
            mTime.setText(timeDisplay);
        }
        String eventLocation = IntentUtils.getStringExtra(mIntent, "eventlocation");
        if (!TextUtils.isEmpty(eventLocation)) {
            mLocation.setText(eventLocation);
        } else {
            // With no location, the row is removed rather than left blank.
            mLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stops the text animation and starts it again 300 ms later, after the new configuration
        // has been applied.
        if (mFrameView != null) {
            mFrameView.stopTextViewAnimal();
            mFrameView.postDelayed(() -> {
                mFrameView.startTextViewAnimal();
            }, DELAY_TIME);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes HOME key events so they do not reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * notch screens make the status bar(notification bar) immersive , So that content fills the notchs
     * and u should run this method
     **/
    private void setNotchScreen() {
        WindowManager.LayoutParams param = getWindow().getAttributes();
        // Sets the window's display-cutout mode to the ALWAYS constant (1).
        param.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        getWindow().setAttributes(param);
    }

    private void hideSystemNavigationBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lays the content out under the hidden status and navigation bars, then paints both bars
        // in the calendar background color.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.calendar_fragment_background_color));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.calendar_fragment_background_color));
        // Reads mView, so this must run after initView. It merges extra bar flags from ViewEx into
        // the view's current visibility flags.
        int statusBarValue = mView.getSystemUiVisibility();
        statusBarValue |= ViewEx.getStatusBarFlag(4);
        int navigationValue = ViewEx.getStatusBarFlag(3);
        int statusValue = ViewEx.getStatusBarFlag(0);
        mView.setSystemUiVisibility(statusBarValue | navigationValue | statusValue);
    }

    private class AlarmHandler extends Handler {
        private static final String CLOSE_ACTION = "com.android.calendar.CLOSE";

        @Override
        public void handleMessage(Message msg) {
            // Every handled case ends by finishing the activity; unknown codes are ignored.
            switch (msg.what) {
                case MESSAGE_SNOOZE:
                    snoozeAlert(SNOOZE_TYPE_NORMAL);
                    finish();
                    break;

                case TODO_DONE:
                    Utils.removeEventIdInSharedPrefs(LockFullScreenActivity.this, mEventString);
                    updateAlert();
                    finish();
                    break;

                case MESSAGE_SNOOZE_SHORT:
                    snoozeAlert(SNOOZE_TYPE_SHORT);
                    finish();
                    break;

                case 2:
                    // close without snoozing or completing the alert
                    Utils.removeEventIdInSharedPrefs(LockFullScreenActivity.this, mEventString);
                    finish();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Builds the extras for SnoozeAlarmsService from the launching intent. Missing times
         * default to 0. A short type adds the two-minute "snoozekey".
         */
        private void snoozeAlert(int type) {
            if (mNotificationHelper == null) {
                return;
            }
            Intent snoozeIntent = new Intent();

            snoozeIntent.setClass(LockFullScreenActivity.this, SnoozeAlarmsService.class);
            snoozeIntent.putExtra("eventid", mEventId);
            snoozeIntent.putExtra("eventstart",
                    IntentUtils.getLongExtra(mIntent, "eventstart", 0L));
            snoozeIntent.putExtra("eventend", IntentUtils.getLongExtra(mIntent, "eventend", 0L));
            snoozeIntent.putExtra("notificationid", mNotificationHelper.getNotificationId());
            snoozeIntent.putExtra("alarmtime", IntentUtils.getLongExtra(mIntent, "alarmtime", 0L));

            if (type == SNOOZE_TYPE_SHORT) {
                snoozeIntent.putExtra("snoozekey", SNOOZE_SHORT_TIME);
            }

            Uri.Builder builder = CalendarContract.Events.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, mEventId);
            ContentUris.appendId(builder, IntentUtils.getLongExtra(mIntent, "eventstart", 0L));

            /*
             * In the database, the uri with the event id and the begin time is
             * unique.
             */
            snoozeIntent.setData(builder.build());
            SnoozeSyncService snoozeSyncService = new SnoozeSyncService(LockFullScreenActivity.this, snoozeIntent);
            snoozeSyncService.snooze();
            // The "hiwearsync" extra makes isNeedSync false, so this alert is not sent back to the
            // watch.
            boolean isHiWear = IntentUtils.getBooleanExtra(mIntent, "hiwearsync", false);

            if (isNeedSync(mNotificationHelper.getNotificationId(), isHiWear)) {
                // The key-value store path sends typed objects; the other path sends the text
                // built by getSnoozeSyncMessage.
                if (HiWearSyncHelper.isUseDistributeKvStore()) {
                    Log.info(TAG, "start sync alarm kv Snooze");
                    SyncMessage syncMessage = new SyncMessage();
                    syncMessage.setType(SYNC_MSG_TYPE_SNOOZE);
                    SyncAlarm syncAlarm = new SyncAlarm();
                    syncAlarm.setEventStart(IntentUtils.getLongExtra(mIntent, "eventstart", 0L));
                    syncAlarm.setEventEnd(IntentUtils.getLongExtra(mIntent, "eventend", 0L));
                    syncAlarm.setAlarmTime(IntentUtils.getLongExtra(mIntent, "alarmtime", 0L));
                    AlertUtils.kvSendAlertMessageToWatch(mEventId, syncAlarm, syncMessage, getApplicationContext());
                } else {
                    Log.info(TAG, "start sync alarm hiwesr Snooze");
                    StringBuilder syncMessage = getSnoozeSyncMessage();
                    AlertUtils.sendAlertMessageToWatch(mEventId, syncMessage, getApplicationContext());
                }
            }
        }

        /**
         * Builds key:value lines joined by CRLF. Example: start 5000, end 9000, alarm 4000 gives
         * "ALERT_TYPE:SNOOZE", "eventstart:5000", "eventend:9000", "alarmtime:4000", each followed
         * by \r\n.
         */
        private StringBuilder getSnoozeSyncMessage() {
            StringBuilder syncMsgBuilder = new StringBuilder(128);
            syncMsgBuilder.append("ALERT_TYPE").append(":").append("SNOOZE").append("\r\n");
            syncMsgBuilder.append("eventstart").append(":")
                    .append(IntentUtils.getLongExtra(mIntent, "eventstart", 0L)).append("\r\n");
            syncMsgBuilder.append("eventend").append(":")
                    .append(IntentUtils.getLongExtra(mIntent, "eventend", 0L)).append("\r\n");
            syncMsgBuilder.append("alarmtime").append(":")
                    .append(IntentUtils.getLongExtra(mIntent, "alarmtime", 0L)).append("\r\n");
            return syncMsgBuilder;
        }

        /**
         * Completion path: cancels the shown notification, then broadcasts the reminder action
         * flagged with "eventalertmaxtimes". Nothing happens if the manager or helper is null.
         */
        private void updateAlert() {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager == null || mNotificationHelper == null) {
                return;
            }
            manager.cancel(mNotificationHelper.getNotificationId());
            Intent schedule = new Intent("android.intent.action.EVENT_REMINDER");
            // Limits the broadcast to receivers in this app's own package.
            schedule.setPackage(getPackageName());
            schedule.putExtra("eventalertmaxtimes",true);
            schedule.putExtra("eventid", mEventId);
            schedule.setData(Uri.parse("content://com.android.calendar/"
                    + IntentUtils.getLongExtra(mIntent, "eventstart", 0L)));
            sendBroadcast(schedule);
        }

        /**
         * Syncing needs a nonzero notification id, and the alert must not have come from the
         * watch.
         */
        private boolean isNeedSync(int notificationId, boolean isHiWear) {
            return notificationId != 0 && !isHiWear;
        }
    }

    /**
     * The parameter holds a language code. It returns true for the five listed codes, and false
     * for anything else, including empty or null.
     */
    private boolean isSpecialLanguage(String alertInFiveMinutes) {
        if (TextUtils.isEmpty(alertInFiveMinutes)) {
            return false;
        }
        switch (alertInFiveMinutes) {
            case LANGUAGE_SV:
            case LANGUAGE_SR:
            case LANGUAGE_LV:
            case LANGUAGE_LT:
            case LANGUAGE_UZ:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uppercasing also turns the format specifier %d into %D, which String.format rejects, so it
     * is changed back before formatting. Example: "snooze %d min" becomes "SNOOZE %d MIN".
     */
    private String stringToUpperCast(String alertInFiveMinutes, String language) {
        if (isSpecialLanguage(language) && !TextUtils.isEmpty(alertInFiveMinutes)) {
            alertInFiveMinutes = alertInFiveMinutes.toUpperCase(Locale.getDefault());
            if (alertInFiveMinutes.contains("%D")) {
                alertInFiveMinutes = alertInFiveMinutes.replace("%D", "%d");
            }
            Log.info(TAG, "stringToUpperCast alertInFiveMinutes is: " + alertInFiveMinutes);
        }
        return alertInFiveMinutes;
    }
}
