/*
 * Shows the calendar alerts that have fired as a checkable list and lets the user snooze or
 * dismiss the checked ones. onStart marks the helper as started, launches a background fetch and
 * registers a content observer on the alerts table, so any change there refetches; onStop reverses
 * both. The background task queries fired alerts, keeps one instance per event, drops ended ones,
 * sorts the rest into two buckets capped at 20 in total, and hands the result to updateListView on
 * the UI thread. Menu actions read the adapter's checked items, look up a notification id in
 * shared preferences, and start DismissAlarmsService or SnoozeAlarmsService for each item. Two
 * flags, mIsEnableMenuItem and mIsSelectedAll, carry the menu state that onPrepareOptionsMenu
 * applies after each invalidateOptionsMenu call.
 */
package com.android.calendar.alerts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.calendar.CalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Delegate that receives the host Activity's lifecycle, menu and intent callbacks, and toggles
 * list rows through onItemClick.
 */
public class HwCustEventNotificationActivityImpl extends HwCustEventNotificationActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Every column read in doInBackground must be listed here, because the cursor readers look
     * columns up by name and return fallback values (-1 or "") for a column that is absent.
     */
    private static final String[] ALERT_PROJECTION = { CalendarAlerts._ID, // 0
            CalendarAlerts.EVENT_ID, // 1
            CalendarAlerts.TITLE, // 2
            CalendarAlerts.ALARM_TIME, // 3
            CalendarAlerts.BEGIN, // 4
            CalendarAlerts.END, // 5
            CalendarAlerts.ALL_DAY, // 6
            CalendarAlerts.EVENT_LOCATION, // 7
            CalendarAlerts.CALENDAR_COLOR };

    /**
     * Bound to the single placeholder in FIRED_ALERTS_SELECTION, so only alerts in the fired state
     * are loaded.
     */
    private static final String[] FIRED_ALERTS_SELECTION_ARGS = { Integer
            .toString(CalendarAlerts.STATE_FIRED) };

    private static final String FIRED_ALERTS_SELECTION = "(" + CalendarAlerts.STATE + "=?)";

    private static final String TAG = "HwCustEventNotificationActivityImpl";

    private static final long MINUTE_MS = 60 * 1000;

    /**
     * 15 minutes, i.e. 900000 ms: the floor for getGracePeriodMs and the window in which an
     * already-started instance can replace a future one.
     */
    private static final long MIN_DEPRIORITIZE_GRACE_PERIOD_MS = 15 * MINUTE_MS;

    /**
     * Latest-starting rows come first, so redistributeBuckets trims the events that start furthest
     * out when it clears the front of the next bucket.
     */
    private static final String ACTIVE_ALERTS_SORT = CalendarAlerts.BEGIN + " DESC, "
            + CalendarAlerts.END + " DESC";

    private static final String CLOSE_ACTION = "com.android.calendar.CLOSE";

    private Activity mActivity;

    private ListView mListView;

    /**
     * Display labels, aligned index-for-index with mSnoozeDurationValue; the dialog index picks an
     * entry in both lists.
     */
    private ArrayList<String> mSnoozeDurationLable = new ArrayList<String>();

    private ArrayList<Integer> mSnoozeDurationValue = new ArrayList<Integer>();

    /**
     * Index into mSnoozeDurationValue; when it is out of range, snoozeAlarms falls back to 300000
     * ms.
     */
    private int mSelectedDurationIndx = 2;

    private SharedPreferences mSharedPref = null;

    private AlertDialog.Builder mBuilder = null;

    private MenuItem mSelectAllMenuBtn = null;

    private MenuItem mSnoozeMenuBtn = null;

    private MenuItem mSnoozeDurationMenuBtn = null;

    private MenuItem mCloseMenuBtn = null;

    /**
     * Event whose row is pre-checked; it keeps its default of 0 unless an "EVENT_ID" extra arrives
     * in onCreate or onNewIntent.
     */
    private long mSelectedEventId;

    private boolean mIsSelectedAll = false;

    /**
     * True when at least one row is checked; onPrepareOptionsMenu applies it to the
     * snooze-duration, snooze and close items.
     */
    private boolean mIsEnableMenuItem = false;

    private ReminderListAdapter mReminderListAdapter;

    private FetchRemindersInBackground mRemindersFetcher = null;

    /**
     * Gates both the start of a fetch and the delivery of its result, so nothing reaches the list
     * while the activity is stopped.
     */
    private boolean mIsActivityStarted = false;

    private View mBlankFooterView = null;

    public HwCustEventNotificationActivityImpl(Activity context) {
        super(context);
        mActivity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent;
        ActionBar actionBar;
        Bundle extras;
        if (mActivity == null) {
            return;
        }
        // The layout must be set before initializeViews, which looks up R.id.list in it.
        mActivity.setContentView(R.layout.event_notification_screen);

        intent = mActivity.getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            // Only overwritten when the extra is present; otherwise the previous value is kept.
            if (extras != null && extras.containsKey("EVENT_ID")) {
                mSelectedEventId = extras.getLong("EVENT_ID");
            }
        }

        actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(mActivity.getResources().getString(R.string.event_notification_title));
        }
        // Holds "EVENT_KEY_<eventId>" entries mapping each event to its notification id, which the
        // snooze and close handlers read.
        mSharedPref = CalendarUtils.getSharedPreferences(mActivity.getApplicationContext(),
                "saveNotificationID");
        initializeViews();
    }

    private void initializeViews() {
        if (mActivity == null) {
            return;
        }
        final String[] labelsArray = mActivity.getResources().getStringArray(
                R.array.snooze_duration_label);
        ArrayList<String> labels = new ArrayList<String>(Arrays.asList(labelsArray));
        mListView = (ListView) mActivity.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // The labels are reformatted for the locale's number digits but keep their order, so they
        // stay aligned with the values read below.
        mSnoozeDurationLable = Utils.formatHasNumStringListWithLocale(labels);
        final int[] values = mActivity.getResources().getIntArray(R.array.snooze_duration_value);
        for (int i : values) {
            mSnoozeDurationValue.add(i);
        }
        // The footer must exist before updateListViewFooter, which does nothing while
        // mBlankFooterView is null.
        inflateBlankFooterView();
        Resources res = mActivity.getResources();
        if (res != null) {
            updateListViewFooter(res.getConfiguration());
        }
    }

    /**
     * Starts DismissAlarmsService for one reminder with its times and notification id. The data
     * URI appends the event id and then the start time to Events.CONTENT_URI; for example, event
     * 42 starting at 1000 gives that URI followed by /42/1000.
     */
    private void closeAlarms(ReminderInfo reminderInfo, int notificationId) {
        if (mActivity == null || reminderInfo == null) {
            return;
        }
        Intent clearEventIntent = new Intent();
        clearEventIntent.setClass(mActivity, DismissAlarmsService.class);
        clearEventIntent.putExtra("eventid", reminderInfo.getEventId());
        clearEventIntent.putExtra("eventstart", reminderInfo.getStartTime());
        clearEventIntent.putExtra("eventend", reminderInfo.getEndTime());
        clearEventIntent.putExtra("showevent", false);
        clearEventIntent.putExtra("notificationid", notificationId);
        clearEventIntent.putExtra("alarmtime", reminderInfo.getAlarmTime());
        clearEventIntent.putExtra("closeNotification", true);
        Uri.Builder builder = Events.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, reminderInfo.getEventId());
        ContentUris.appendId(builder, reminderInfo.getStartTime());
        clearEventIntent.setData(builder.build());
        clearEventIntent.setAction(CLOSE_ACTION);
        mActivity.startService(clearEventIntent);
    }

    /**
     * Unlike snooze, this dismisses every checked event, even one with no stored notification id,
     * in which case -1 is sent.
     */
    private void onCloseButtonClick() {
        int notificationId = -1;
        if (mActivity == null) {
            return;
        }
        if (mReminderListAdapter == null) {
            return;
        }
        final List<ReminderInfo> selectedEvents = mReminderListAdapter.getSelectedEvents();
        if (selectedEvents == null || selectedEvents.size() <= 0) {
            return;
        }
        for (ReminderInfo reminderInfo : selectedEvents) {
            if (reminderInfo != null && mSharedPref != null) {
                notificationId = mSharedPref.getInt("EVENT_KEY_" + reminderInfo.getEventId(), -1);
                closeAlarms(reminderInfo, notificationId);
            }
        }
    }

    /**
     * Starts SnoozeAlarmsService for one reminder. The delay is the chosen minute value times
     * DateUtils.MINUTE_IN_MILLIS; for example, a value of 10 gives 600000 ms.
     */
    private void snoozeAlarms(ReminderInfo reminderInfo, int notificationId) {
        long prefSnoozeDelay = -1L;
        if (mActivity == null || reminderInfo == null) {
            return;
        }
        Intent clearEventIntent = new Intent();
        clearEventIntent.setClass(mActivity, SnoozeAlarmsService.class);
        clearEventIntent.putExtra("eventid", reminderInfo.getEventId());
        clearEventIntent.putExtra("eventstart", reminderInfo.getStartTime());
        clearEventIntent.putExtra("eventend", reminderInfo.getEndTime());
        clearEventIntent.putExtra("notificationid", notificationId);
        if (mSelectedDurationIndx >= 0 && mSelectedDurationIndx < mSnoozeDurationValue.size()) {
            prefSnoozeDelay = mSnoozeDurationValue.get(mSelectedDurationIndx) *
                    DateUtils.MINUTE_IN_MILLIS;
        } else {
            prefSnoozeDelay = 300000L;
        }
        clearEventIntent.putExtra("snoozekey", prefSnoozeDelay);
        clearEventIntent.putExtra("alarmtime", reminderInfo.getAlarmTime());
        Uri.Builder builder = Events.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, reminderInfo.getEventId());
        ContentUris.appendId(builder, reminderInfo.getStartTime());
        clearEventIntent.setData(builder.build());
        mActivity.startService(clearEventIntent);
    }

    /**
     * Events with no stored notification id (lookup returns -1) are skipped, so they are not
     * snoozed.
     */
    private void onSnoozeButtonClick() {
        int notificationId = -1;
        if (mReminderListAdapter == null || mActivity == null) {
            return;
        }
        final List<ReminderInfo> selectedEvents = mReminderListAdapter.getSelectedEvents();
        if (selectedEvents == null || selectedEvents.size() <= 0) {
            return;
        }
        for (ReminderInfo reminderInfo : selectedEvents) {
            if (reminderInfo != null && mSharedPref != null) {
                notificationId = mSharedPref.getInt("EVENT_KEY_" + reminderInfo.getEventId(), -1);
                if (notificationId != -1) {
                    snoozeAlarms(reminderInfo, notificationId);
                }
            }
        }
    }

    /**
     * Builds a single-choice dialog with the current index pre-checked; picking an entry stores
     * its index and dismisses the dialog, and the cancel button closes it without changing
     * anything.
     */
    private void showSnoozeDurationDialog() {
        if (mActivity == null) {
            return;
        }

        mBuilder = new AlertDialog.Builder(mActivity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                R.layout.snooze_time_dialog, mSnoozeDurationLable);
        mBuilder.setTitle(R.string.snooze_duration);
        mBuilder.setPositiveButton(android.R.string.cancel, null);
        mBuilder.setSingleChoiceItems(adapter, mSelectedDurationIndx, new
                AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        mSelectedDurationIndx = i;
                        dialog.dismiss();
                    }
                });
        mBuilder.create();
        mBuilder.show();
    }

    /**
     * Clearing the flag before unregistering means that a fetch still in flight delivers nothing,
     * and no further alert changes trigger refetches while stopped.
     */
    @Override
    public void onStop() {
        mIsActivityStarted = false;
        ContentResolver resolver = null;
        if (mActivity != null) {
            resolver = mActivity.getContentResolver();
            if (resolver != null) {
                resolver.unregisterContentObserver(mCalendarAlertChangeObserver);
            }
        }
    }

    @Override
    public void onStart() {
        // Must be set before startFetchingReminders, which returns early while the flag is false.
        mIsActivityStarted = true;
        startFetchingReminders(mSelectedEventId);
        ContentResolver resolver = null;
        if (mActivity != null) {
            resolver = mActivity.getContentResolver();
            if (resolver != null) {
                // If registration fails, the error is logged and the list is loaded once without
                // live updates.
                try {
                    resolver.registerContentObserver(CalendarAlerts.CONTENT_URI, true,
                            mCalendarAlertChangeObserver);
                } catch (SecurityException e) {
                    Log.e(TAG, "calendar provider, CalendarAlerts.CONTENT_URI is not exist.");
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "calendar provider, CalendarAlerts.CONTENT_URI is not exist.");
                }
            }
        }
    }

    /**
     * Flips the row's checked state to the opposite of what its checkbox currently shows, then
     * recomputes select-all from the adapter so a manual full selection turns the menu item into
     * "deselect all".
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        CheckBox checkBox = null;
        if (mActivity != null && view != null) {
            mIsSelectedAll = false;
            if (mReminderListAdapter != null) {
                checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
                mReminderListAdapter.setItem(position, !checkBox.isChecked());
                mReminderListAdapter.notifyDataSetChanged();
                mIsSelectedAll = mReminderListAdapter.areAllItemsSelected();
            }
            updateMenuButton();
        }
    }

    /**
     * Caches the four items so that onPrepareOptionsMenu can enable them and retitle them later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mActivity != null && menu != null) {
            mActivity.getMenuInflater().inflate(R.menu.event_notification_tile_bar, menu);
            mSnoozeDurationMenuBtn = menu.findItem(R.id.action_snooze_duration);
            mSnoozeMenuBtn = menu.findItem(R.id.action_snooze_event);
            mCloseMenuBtn = menu.findItem(R.id.action_close_event);
            mSelectAllMenuBtn = menu.findItem(R.id.action_select_all);
            return true;
        }
        return false;
    }

    /**
     * Runs after each invalidateOptionsMenu call; the three action items share one enabled state,
     * and the select-all item's title and icon follow mIsSelectedAll.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null || mActivity == null) {
            return false;
        }
        if (mSnoozeDurationMenuBtn != null) {
            mSnoozeDurationMenuBtn.setEnabled(mIsEnableMenuItem);
        }
        if (mSnoozeMenuBtn != null) {
            mSnoozeMenuBtn.setEnabled(mIsEnableMenuItem);
        }
        if (mCloseMenuBtn != null) {
            mCloseMenuBtn.setEnabled(mIsEnableMenuItem);
        }
        if (mSelectAllMenuBtn != null) {
            if (mIsSelectedAll) {
                mSelectAllMenuBtn.setTitle(R.string.str_deselect_all);
                mSelectAllMenuBtn.setIcon(R.drawable.csp_selected_all_highlight);
            } else {
                mSelectAllMenuBtn.setTitle(R.string.str_select_all);
                mSelectAllMenuBtn.setIcon(R.drawable.ic_calendar_toobar_snooze_selectall);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mActivity == null || item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.action_select_all:
                onSelectAllButtonClick();
                return true;

            case R.id.action_snooze_duration:
                showSnoozeDurationDialog();
                return true;

            // Snooze and close finish the activity right after handing the work to the services.
            case R.id.action_snooze_event:
                onSnoozeButtonClick();
                mActivity.finish();
                return true;

            case R.id.action_close_event:
                onCloseButtonClick();
                mActivity.finish();
                return true;

            case android.R.id.home:
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Enables the actions only if the adapter reports at least one checked item, then invalidates
     * the menu so onPrepareOptionsMenu applies the new state.
     */
    private void updateMenuButton() {
        if (mActivity == null) {
            return;
        }
        mIsEnableMenuItem = false;
        List<ReminderInfo> selectedEvents = null;
        if (mReminderListAdapter != null) {
            selectedEvents = mReminderListAdapter.getSelectedEvents();
            if (selectedEvents != null && selectedEvents.size() > 0) {
                mIsEnableMenuItem = true;
            }
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Toggles the selection of every row; the actions' enabled state follows the new select-all
     * state directly, without asking the adapter.
     */
    private void onSelectAllButtonClick() {
        if (mIsSelectedAll) {
            mIsSelectedAll = false;
            mIsEnableMenuItem = false;
        } else {
            mIsSelectedAll = true;
            mIsEnableMenuItem = true;
        }
        if (mReminderListAdapter != null) {
            mReminderListAdapter.selectAllItems(mIsSelectedAll);
            mReminderListAdapter.notifyDataSetChanged();
        }
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * A running fetch is cancelled with cancel(true), so its onPostExecute is not called and only
     * the newest fetch's result reaches the list.
     */
    private void startFetchingReminders(long selectedEventId) {
        if (mActivity == null || !mIsActivityStarted) {
            return;
        }
        if (mRemindersFetcher != null
                && mRemindersFetcher.getStatus() == AsyncTask.Status.RUNNING) {
            mRemindersFetcher.cancel(true);
        }
        mRemindersFetcher = new FetchRemindersInBackground(mActivity, selectedEventId);
        mRemindersFetcher.execute();
    }

    /**
     * A null result is ignored, and an empty one finishes the activity. The first result creates
     * the adapter; later ones are passed to updateList together with the outer selected event id.
     */
    private void updateListView(ArrayList<ReminderInfo> reminders) {
        if (mActivity == null) {
            return;
        }
        if (reminders != null) {
            if (reminders.size() <= 0) {
                mActivity.finish();
                return;
            }
            if (mReminderListAdapter == null) {
                mReminderListAdapter = new ReminderListAdapter(mActivity, reminders);
                mListView.setAdapter(mReminderListAdapter);
            } else {
                mReminderListAdapter.updateList(reminders, mSelectedEventId);
            }

            if (mReminderListAdapter != null) {
                mIsSelectedAll = mReminderListAdapter.areAllItemsSelected();
            }
            updateMenuButton();
        }
    }

    /**
     * Cancels any fetch that has not finished and drops the view and adapter references.
     */
    @Override
    protected void onDestroy() {
        mIsActivityStarted = false;
        if (mBuilder != null) {
            mBuilder = null;
        }
        mListView = null;
        mReminderListAdapter = null;
        if (mRemindersFetcher != null
                && mRemindersFetcher.getStatus() != AsyncTask.Status.FINISHED) {
            mRemindersFetcher.cancel(true);
        }
        mRemindersFetcher = null;
    }

    /**
     * Loads and filters fired alerts off the UI thread. It keeps its own activity reference and
     * selected id; the field below shadows the outer mSelectedEventId, so
     * addRemindersToDisplayList pre-checks the id given to this task, which is -1 for
     * observer-triggered refetches.
     */
    private class FetchRemindersInBackground extends AsyncTask<Void, Void, ArrayList<ReminderInfo>> {
        private long mSelectedEventId;

        private Activity mActivity;

        public FetchRemindersInBackground(Activity activity, long selectedEventId) {
            mActivity = activity;
            mSelectedEventId = selectedEventId;
        }

        @Override
        protected ArrayList<ReminderInfo> doInBackground(Void... params) {
            Cursor cursor = null;
            ArrayList<ReminderInfo> tmpRemindersList = new ArrayList<ReminderInfo>();
            if (mActivity == null) {
                return tmpRemindersList;
            }
            ContentResolver cr = mActivity.getContentResolver();
            HashMap<Long, ReminderInfo> reminders = new HashMap<Long, ReminderInfo>();
            final ArrayList<ReminderInfo> nextRemindersBucket = new ArrayList<ReminderInfo>();
            final ArrayList<ReminderInfo> todayRemindersBucket = new ArrayList<ReminderInfo>();
            long now = CustTime.getCurrentMillis();
            try {
                // If the query throws SecurityException, the cursor stays null and an empty list
                // is returned, which makes updateListView finish the activity.
                cursor = cr.query(CalendarAlerts.CONTENT_URI, ALERT_PROJECTION,
                        FIRED_ALERTS_SELECTION, FIRED_ALERTS_SELECTION_ARGS,
                        ACTIVE_ALERTS_SORT);
            } catch (SecurityException e) {
                Log.e(TAG, "Some permission error may happened!");
            }

            try {
                if (cursor != null && cursor.getCount() > 0) {
                    String eventTimezone = null;
                    String title = null;
                    int allDay;
                    long alarmTime;
                    long startTime;
                    long endTime;
                    long eventId;
                    String location;
                    int calendarColor;
                    long startTimeAllDayToLocal = -1L;
                    long endTimeAllDayToLocal = -1L;
                    long reminderInterval = -1L;
                    boolean isAllDayEvent;

                    while (cursor.moveToNext()) {
                        eventId = readLongFromCursor(cursor, CalendarAlerts.EVENT_ID);
                        // -1 comes only from readLongFromCursor finding no EVENT_ID column.
                        if (-1 == eventId) {
                            continue;
                        }

                        alarmTime = readLongFromCursor(cursor, CalendarAlerts.ALARM_TIME);
                        startTime = readLongFromCursor(cursor, CalendarAlerts.BEGIN);
                        endTime = readLongFromCursor(cursor, CalendarAlerts.END);
                        title = readStringFromCursor(cursor, CalendarAlerts.TITLE);
                        if (TextUtils.isEmpty(title)) {
                            title = mActivity.getString(R.string.no_title_label);
                        }
                        allDay = readIntFromCursor(cursor, CalendarAlerts.ALL_DAY);
                        isAllDayEvent = (allDay != 0 ? true : false);
                        location = readStringFromCursor(cursor, CalendarAlerts.EVENT_LOCATION);
                        calendarColor = readIntFromCursor(cursor,
                                CalendarAlerts.CALENDAR_COLOR);
                        ReminderInfo reminderInfo = new ReminderInfo(eventId, title, location,
                                startTime, endTime, isAllDayEvent, 0, calendarColor, alarmTime);
                        // reminderInterval becomes now minus the grace period. For example, a
                        // 2-hour timed event has a grace of 30 minutes, so the instance counts as
                        // upcoming if it starts after 30 minutes ago.
                        reminderInterval = getGracePeriodMs(startTime, endTime, isAllDayEvent);
                        reminderInterval = now - reminderInterval;
                        startTimeAllDayToLocal = startTime;
                        endTimeAllDayToLocal = endTime;

                        // All-day times are stored at UTC midnight; they are converted to local
                        // time using the device's default zone before being compared with now.
                        if (isAllDayEvent) {
                            eventTimezone = TimeZone.getDefault().getID();
                            startTimeAllDayToLocal = Utils.convertAlldayUtcToLocal(null, startTime,
                                    eventTimezone);
                            endTimeAllDayToLocal = Utils.convertAlldayUtcToLocal(null, endTime,
                                    eventTimezone);
                        }

                        // Instances that have already ended are dropped before the duplicate
                        // check, so they never compete with another instance.
                        if (endTimeAllDayToLocal <= now) {
                            continue;
                        }

                        if (reminders.containsKey(eventId)) {
                            final ReminderInfo storedReminder = reminders.get(eventId);
                            final long storedBucketEventLocalStartTime =
                                    isAllDayEvent ? Utils.convertAlldayUtcToLocal(null,
                                            storedReminder.getStartTime(), eventTimezone) :
                                                storedReminder.getStartTime();
                            // For example, a stored instance starting in 2 hours (+7200000)
                            // against a new one that started 10 minutes ago (-600000): the new one
                            // wins, because 600000 < 900000. Had it started 20 minutes ago, the
                            // stored one would stay.
                            final long storedEventInIntervalToNow =
                                    storedBucketEventLocalStartTime - now;
                            final long eventInIntervalToNow = startTimeAllDayToLocal - now;

                            // The new instance replaces the stored one if it starts closer
                            // to now. If the new instance has already started and the stored
                            // one is still in the future, the new one only wins while it is
                            // within the grace period.
                            final boolean replaceStoredReminder =
                                    eventInIntervalToNow < 0 && storedEventInIntervalToNow > 0 ?
                                            Math.abs(eventInIntervalToNow) < MIN_DEPRIORITIZE_GRACE_PERIOD_MS :
                                                Math.abs(eventInIntervalToNow) < Math.abs(storedEventInIntervalToNow);
                            if (replaceStoredReminder) {
                                // the stored reminder is dropped, so remove it
                                // from the buckets, if present
                                nextRemindersBucket.remove(storedReminder);
                                todayRemindersBucket.remove(storedReminder);
                            } else {
                                // otherwise don't add the reminderItem, but keep
                                // the later alarm time on the stored reminder
                                if (reminderInfo.getAlarmTime() > storedReminder
                                        .getAlarmTime()) {
                                    storedReminder.setAlarmTime(reminderInfo.getAlarmTime());
                                }
                                continue;
                            }
                        }
                        // Every kept instance enters the map, but only the upcoming ones or
                        // all-day ones starting today go into a bucket; an older timed instance
                        // stays in the map without being shown.
                        reminders.put(eventId, reminderInfo);
                        if (startTimeAllDayToLocal > reminderInterval) {
                            nextRemindersBucket.add(reminderInfo);
                        } else if (isAllDayEvent && null != eventTimezone
                                && DateUtils.isToday(startTimeAllDayToLocal)) {
                            todayRemindersBucket.add(reminderInfo);
                        }
                    }

                    // Caps the list at 20, and adds upcoming reminders ahead of today's all-day
                    // ones in display order.
                    redistributeBuckets(nextRemindersBucket, todayRemindersBucket, 20);
                    addRemindersToDisplayList(nextRemindersBucket, tmpRemindersList);
                    addRemindersToDisplayList(todayRemindersBucket, tmpRemindersList);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return tmpRemindersList;
        }

        /**
         * Trims the two buckets so that together they hold at most maxNotifications, giving the
         * next bucket priority. The sublists are views, so clearing them removes items from the
         * buckets themselves.
         */
        private void redistributeBuckets(ArrayList<ReminderInfo> nextBucket,
                ArrayList<ReminderInfo> todayBucket, int maxNotifications) {
            if (nextBucket == null || todayBucket == null) {
                return;
            }
            // Next Bucket is full, trim today and next
            if (nextBucket.size() > maxNotifications) {
                // Prune the events starting later from the next events bucket
                List<ReminderInfo> toBeRemoved = nextBucket.subList(0, nextBucket.size()
                        - maxNotifications);
                // Clear today's bucket
                todayBucket.clear();
                // For example, with 25 next items and a cap of 20, indices 0 to 4 (the
                // latest-starting) are removed.
                toBeRemoved.clear();
            }
            // The today bucket can only be as large as the difference between
            // max notifications and the size of the next bucket
            if (todayBucket.size() + nextBucket.size() > maxNotifications) {
                // For example, with 15 next and 8 today items, today items from index 5 on are
                // removed, leaving 5.
                List<ReminderInfo> toBeRemoved = todayBucket.subList(maxNotifications
                        - nextBucket.size(), todayBucket.size());
                toBeRemoved.clear();
            }
        }

        /**
         * Copies bucket items to the display list in order. It skips items for which
         * AlertUtils.isSnoozeNewInSharedPrefs returns true for their event id and alarm time, and
         * checks the item whose event matches this task's selected id.
         */
        private void addRemindersToDisplayList(List<ReminderInfo> bucketList,
                List<ReminderInfo> displayList) {
            if (bucketList == null || bucketList.size() <= 0 || mActivity == null
                    || displayList == null) {
                return;
            }
            for (int i = 0, sz = bucketList.size(); i < sz; i++) {
                ReminderInfo reminderInfo = bucketList.get(i);
                if (reminderInfo == null) {
                    continue;
                }
                if (AlertUtils.isSnoozeNewInSharedPrefs(mActivity, reminderInfo.getEventId(),
                        reminderInfo.getAlarmTime())) {
                    continue;
                }
                if (reminderInfo.getEventId() == mSelectedEventId) {
                    reminderInfo.setCheckedStatus(true);
                }
                displayList.add(reminderInfo);
            }
        }

        /**
         * Returns -1 when the column is not in the cursor, which doInBackground treats as an
         * unusable row for EVENT_ID.
         */
        private long readLongFromCursor(Cursor cursor, String columnName) {
            long returnValue = -1L;
            if (cursor == null || TextUtils.isEmpty(columnName)) {
                return returnValue;
            }
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex == -1) {
                return returnValue;
            }
            returnValue = cursor.getLong(columnIndex);
            return returnValue;
        }

        private int readIntFromCursor(Cursor cursor, String columnName) {
            int returnValue = -1;
            if (cursor == null || TextUtils.isEmpty(columnName)) {
                return returnValue;
            }
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex == -1) {
                return returnValue;
            }
            returnValue = cursor.getInt(columnIndex);
            return returnValue;
        }

        /**
         * Returns "" for a missing column; a SQL NULL value is returned as null by
         * Cursor.getString, which TextUtils.isEmpty also catches for the title.
         */
        private String readStringFromCursor(Cursor cursor, String columnName) {
            String returnValue = "";
            if (cursor == null || TextUtils.isEmpty(columnName)) {
                return returnValue;
            }
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex == -1) {
                return returnValue;
            }
            returnValue = cursor.getString(columnIndex);
            return returnValue;
        }

        /**
         * All-day events always get 15 minutes. Timed events get a quarter of their duration, but
         * no less than 15 minutes; for example, a 40-minute event gives 10 minutes, so 15 is used.
         */
        private long getGracePeriodMs(long beginTime, long endTime, boolean allDay) {
            if (allDay) {
                return MIN_DEPRIORITIZE_GRACE_PERIOD_MS;
            }
            long duration = (endTime - beginTime) / 4;
            return duration > MIN_DEPRIORITIZE_GRACE_PERIOD_MS ? duration :
                MIN_DEPRIORITIZE_GRACE_PERIOD_MS;
        }

        @Override
        protected void onPostExecute(ArrayList<ReminderInfo> result) {
            // A result is delivered only while the activity is started; the activity reference is
            // then released.
            if (result != null && mIsActivityStarted) {
                updateListView(result);
            }
            if (mActivity != null) {
                mActivity = null;
            }
        }
    }

    /**
     * Any change under the alerts URI refetches without a pre-selected event; the Handler binds
     * the callbacks to the thread that constructs this helper.
     */
    private ContentObserver mCalendarAlertChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startFetchingReminders(-1);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateListViewFooter(newConfig);
    }

    private void inflateBlankFooterView() {
        if (mActivity == null) {
            return;
        }
        if (mBlankFooterView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            if (inflater != null) {
                mBlankFooterView = inflater.inflate(
                        R.layout.events_list_blank_footer_view, null, false);
            }
        }
    }

    /**
     * The blank footer is added in portrait and removed otherwise; a null configuration counts as
     * not portrait.
     */
    private void updateListViewFooter(Configuration config) {
        boolean isPortrait = false;
        if (config != null) {
            isPortrait = (Configuration.ORIENTATION_PORTRAIT == config.orientation);
        }
        if (mListView != null && mBlankFooterView != null) {
            if (isPortrait) {
                mListView.addFooterView(mBlankFooterView, null, false);
            } else {
                mListView.removeFooterView(mBlankFooterView);
            }
        }
    }

    /**
     * The selected event changes, and the list reloads, only when the new intent carries an
     * "EVENT_ID" extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (mActivity == null || intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("EVENT_ID")) {
            mSelectedEventId = extras.getLong("EVENT_ID");
            startFetchingReminders(mSelectedEventId);
        }
    }
}
