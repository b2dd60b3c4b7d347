/*
 * Refreshes the event reminder notifications each time an intent reaches this service. A completed
 * full-screen reminder first dismisses its fired alerts. Then every scheduled or fired alert that
 * is due is read in alarm-time order, and scheduled ones are marked fired. The rows collapse into
 * one AlertInfo per event, and each event gets one notification whose id is also stored in the
 * preferences. Stored ids not posted in this run are cancelled. scheduleAlarm builds the
 * EVENT_REMINDER broadcast that AlertReceiver hands back here, and NotificationHelper carries the
 * notification id to the full-screen screen.
 */
package com.android.calendar.alerts;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.calendar.CalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.fullscreenalert.LockFullScreenActivity;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the due event reminders. On each EVENT_REMINDER broadcast (see {@link AlertReceiver}) it
 * marks the due scheduled alerts as fired and keeps one notification for each event with a fired
 * alert, with snooze and dismiss actions; notifications of events without one are removed.
 */
public class AlertService extends IntentService {
    private static final String TAG = "AlertService";

    private static final String MAIN_CHANNEL_ID = "calendar_notification_main_channel_id";

    /**
     * This column is queried only when updateAlertNotification finds that it exists, and it is
     * appended after the nine fixed columns.
     */
    private static final String ALERT_TYPE_COLUMN = "hwext_alert_type";

    /**
     * The order must match the INDEX_ constants 0 to 8, because rows are read by position.
     */
    private static final String[] ALERT_PROJECTION = {
        CalendarAlerts._ID, CalendarAlerts.EVENT_ID, CalendarAlerts.STATE, CalendarAlerts.TITLE,
        CalendarAlerts.EVENT_LOCATION, CalendarAlerts.BEGIN, CalendarAlerts.END, CalendarAlerts.ALARM_TIME,
        CalendarAlerts.ALL_DAY
    };

    private static final int INDEX_ID = 0;
    private static final int INDEX_EVENT_ID = 1;
    private static final int INDEX_STATE = 2;
    private static final int INDEX_TITLE = 3;
    private static final int INDEX_LOCATION = 4;
    private static final int INDEX_BEGIN = 5;
    private static final int INDEX_END = 6;
    private static final int INDEX_ALARM_TIME = 7;
    private static final int INDEX_ALL_DAY = 8;
    /**
     * This index is valid only when the alert type column was appended; otherwise the row has nine
     * columns and AlertInfo reads no type.
     */
    private static final int INDEX_ALERT_TYPE = 9;

    /**
     * Fired alerts are matched as well as scheduled ones, so a notification already shown survives
     * later refreshes instead of being cancelled.
     */
    private static final String ACTIVE_ALERTS_SELECTION = "(" + CalendarAlerts.STATE + "=? OR "
            + CalendarAlerts.STATE + "=?) AND " + CalendarAlerts.ALARM_TIME + "<=?";

    /**
     * Ascending order means that a later alert of the same event replaces an earlier one in the
     * map, so each event keeps its latest due alert.
     */
    private static final String ACTIVE_ALERTS_SORT = CalendarAlerts.ALARM_TIME + " ASC";

    public AlertService() {
        super("AlertService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The full-screen reminder was completed: the fired alerts of its event's instance starting
        // at the time in the data are done.
        if (intent != null && intent.getData() != null
                && IntentUtils.getBooleanExtra(intent, "eventalertmaxtimes", false)) {
            ContentValues values = new ContentValues();
            values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED);
            // The arguments follow the placeholders in the order event id, instance start, fired
            // state. For data ending in "/42/5000", the begin argument is "5000", the instance
            // start that getInstanceUri appended.
            String[] args = {String.valueOf(IntentUtils.getLongExtra(intent, "eventid", 0L)),
                intent.getData().getLastPathSegment(), String.valueOf(CalendarAlerts.STATE_FIRED)};
            try {
                getContentResolver().update(CalendarAlerts.CONTENT_URI, values, CalendarAlerts.EVENT_ID + "=? AND "
                        + CalendarAlerts.BEGIN + "=? AND " + CalendarAlerts.STATE + "=?", args);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.error(TAG, "completing the alerts failed");
            }
        }
        // This runs for every intent, including a null one, so any start of the service rebuilds
        // the notifications.
        updateAlertNotification(this);
    }

    /**
     * Sets an exact alarm that sends EVENT_REMINDER for the given alarm time to this app.
     *
     * @param context a context
     * @param manager the alarm manager
     * @param alarmTime when the alarm goes off
     */
    public static void scheduleAlarm(Context context, AlarmManager manager, long alarmTime) {
        if (context == null || manager == null) {
            Log.error(TAG, "scheduleAlarm context or manager is null");
            return;
        }
        Intent intent = new Intent(CalendarContract.ACTION_EVENT_REMINDER);
        intent.setClass(context, AlertReceiver.class);
        // The alarm time in the data makes intents of different times differ. With request code 0
        // and FLAG_UPDATE_CURRENT, each alarm time keeps its own PendingIntent, and scheduling the
        // same time again replaces it.
        intent.setData(ContentUris.withAppendedId(CalendarContract.CONTENT_URI, alarmTime));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP uses wall-clock time, and the allow-while-idle variant still fires in Doze.
        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }

    private static void updateAlertNotification(Context context) {
        // One timestamp serves as the query bound, the fired stamps and the end check, so all
        // three agree within a run.
        long now = CustTime.getCurrentMillis();
        boolean hasAlertType = ExtendCalendarEvent.isHwExtAlertTypeExists(context);
        List<String> projection = new ArrayList<>(Arrays.asList(ALERT_PROJECTION));
        if (hasAlertType) {
            projection.add(ALERT_TYPE_COLUMN);
        }
        String[] args = {
            String.valueOf(CalendarAlerts.STATE_SCHEDULED), String.valueOf(CalendarAlerts.STATE_FIRED),
            String.valueOf(now)
        };
        ContentResolver resolver = context.getContentResolver();
        // One reminder an event: the latest due alert of it, and whether any of its alerts is new.
        Map<Long, AlertInfo> alerts = new LinkedHashMap<>();
        // The cursor is closed by try-with-resources. A null cursor skips the loop and leads to
        // cancelling every stored notification.
        try (Cursor cursor = resolver.query(CalendarAlerts.CONTENT_URI, projection.toArray(new String[0]),
                ACTIVE_ALERTS_SELECTION, args, ACTIVE_ALERTS_SORT)) {
            while (cursor != null && cursor.moveToNext()) {
                AlertInfo info = new AlertInfo(cursor, hasAlertType);
                boolean isNew = cursor.getInt(INDEX_STATE) == CalendarAlerts.STATE_SCHEDULED;
                if (isNew) {
                    // The alert is marked fired before the skip checks below, so an alert whose
                    // instance is over, or whose snooze is still running, also stops being
                    // scheduled. A failed update falls into the catch below and ends the refresh
                    // without posting anything.
                    markFired(resolver, cursor.getLong(INDEX_ID), now);
                }
                // An instance that is over, and an alert snoozed to a later time, show nothing.
                if (info.mEnd <= now || AlertUtils.isSnoozeNewInSharedPrefs(context, info.mEventId,
                        info.mAlarmTime)) {
                    continue;
                }
                AlertInfo previous = alerts.get(info.mEventId);
                // Newness carries over when a later alert replaces an earlier one. For example,
                // with alerts at 9:00 (just scheduled) and 9:10 (already fired), the 9:10 row wins
                // but keeps mIsNew true, so the notification still alerts.
                info.mIsNew = isNew || (previous != null && previous.mIsNew);
                // Replacing a key in a LinkedHashMap keeps its first insertion position, so
                // notifications are posted in the order of each event's earliest kept alert.
                alerts.put(info.mEventId, info);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "query of the alerts failed");
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        SharedPreferences ids = CalendarUtils.getSharedPreferences(context, AlertUtils.NOTIFICATION_ID_PREFS);
        SharedPreferences.Editor editor = ids.edit();
        Set<String> shownKeys = new HashSet<>();
        for (AlertInfo info : alerts.values()) {
            String key = AlertUtils.NOTIFICATION_ID_KEY_PREFIX + info.mEventId;
            // The id is the low 32 bits of the event id. The same int is stored under the event's
            // key, so the cancel loop and the watch actions in AlertUtils find this notification.
            int notificationId = (int) info.mEventId;
            editor.putInt(key, notificationId);
            shownKeys.add(key);
            manager.notify(notificationId, buildNotification(context, info, notificationId));
        }
        // getAll returns the saved preferences, not the pending edits. Keys from earlier runs
        // whose event was not posted now are cancelled and removed; values that are not ints are
        // left alone.
        for (Map.Entry<String, ?> entry : ids.getAll().entrySet()) {
            if (!shownKeys.contains(entry.getKey()) && entry.getValue() instanceof Integer) {
                manager.cancel((Integer) entry.getValue());
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /**
     * Both the received time and the notify time are set to the same refresh time.
     */
    private static void markFired(ContentResolver resolver, long alertId, long now) {
        ContentValues values = new ContentValues();
        values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_FIRED);
        values.put(CalendarAlerts.RECEIVED_TIME, now);
        values.put(CalendarAlerts.NOTIFY_TIME, now);
        resolver.update(ContentUris.withAppendedId(CalendarAlerts.CONTENT_URI, alertId), values, null, null);
    }

    private static Notification buildNotification(Context context, AlertInfo info, int notificationId) {
        String title = TextUtils.isEmpty(info.mTitle) ? context.getString(R.string.no_title_label) : info.mTitle;
        // The notification text includes the place; the full-screen reminder below passes null so
        // that it shows only the time.
        String timeLocation = AlertUtils.formatTimeLocation(context, new long[] {info.mBegin, info.mEnd},
                info.mIsAllDay, info.mLocation, 0);
        // The request code is the notification id, so each event has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras on every run.
        Intent listIntent = new Intent(context, EventNotificationActivity.class);
        listIntent.putExtra("EVENT_ID", info.mEventId);
        listIntent.setData(info.getInstanceUri());
        listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = new Notification.Builder(context, MAIN_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(timeLocation)
                .setCategory(Notification.CATEGORY_EVENT)
                .setWhen(info.mBegin)
                // A refresh without a new alert updates the notification silently.
                .setOnlyAlertOnce(!info.mIsNew)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, listIntent, flags()))
                .setDeleteIntent(actionIntent(context, DismissAlarmsService.class, info, notificationId))
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.alert_snooze),
                        actionIntent(context, SnoozeAlarmsService.class, info, notificationId)).build())
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.alert_dismiss),
                        actionIntent(context, DismissAlarmsService.class, info, notificationId)).build());
        // A full-screen reminder is attached only for a new alert with a nonzero alert type. The
        // type is always 0 when the column is absent.
        if (info.mIsNew && info.mAlertType != 0) {
            Intent lockIntent = new Intent(context, LockFullScreenActivity.class);
            putAlarmExtras(lockIntent, info, notificationId);
            lockIntent.putExtra("eventname", title);
            lockIntent.putExtra("eventtime", AlertUtils.formatTimeLocation(context,
                    new long[] {info.mBegin, info.mEnd}, info.mIsAllDay, null, 0));
            lockIntent.putExtra("eventlocation", info.mLocation);
            lockIntent.putExtra("NotificationHelper", new NotificationHelper(notificationId));
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This uses the same request code as the content intent, but it targets another
            // activity, so it is a separate PendingIntent.
            builder.setFullScreenIntent(PendingIntent.getActivity(context, notificationId, lockIntent, flags()), true);
        }
        return builder.build();
    }

    /**
     * Snooze and dismiss share a request code but differ in their service class, so their
     * PendingIntents stay apart. The delete intent and the dismiss action resolve to the same one.
     */
    private static PendingIntent actionIntent(Context context, Class<?> service, AlertInfo info,
            int notificationId) {
        Intent intent = new Intent(context, service);
        putAlarmExtras(intent, info, notificationId);
        intent.setData(info.getInstanceUri());
        return PendingIntent.getService(context, notificationId, intent, flags());
    }

    /**
     * These extra keys match the ones AlertUtils.startAlarmsService sets for watch actions, so
     * both paths give the snooze and dismiss services intents of the same shape.
     */
    private static void putAlarmExtras(Intent intent, AlertInfo info, int notificationId) {
        intent.putExtra("eventid", info.mEventId);
        intent.putExtra("eventstart", info.mBegin);
        intent.putExtra("eventend", info.mEnd);
        intent.putExtra("alarmtime", info.mAlarmTime);
        intent.putExtra("notificationid", notificationId);
    }

    private static int flags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * The due alert of one event instance.
     */
    private static final class AlertInfo {
        private final long mEventId;
        private final String mTitle;
        private final String mLocation;
        private final long mBegin;
        private final long mEnd;
        private final long mAlarmTime;
        private final boolean mIsAllDay;
        private final int mAlertType;
        private boolean mIsNew;

        /**
         * The constructor reads whichever row the cursor is on, so it must be called inside the
         * moveToNext loop.
         */
        AlertInfo(Cursor cursor, boolean hasAlertType) {
            mEventId = cursor.getLong(INDEX_EVENT_ID);
            mTitle = cursor.getString(INDEX_TITLE);
            mLocation = cursor.getString(INDEX_LOCATION);
            mBegin = cursor.getLong(INDEX_BEGIN);
            mEnd = cursor.getLong(INDEX_END);
            mAlarmTime = cursor.getLong(INDEX_ALARM_TIME);
            mIsAllDay = cursor.getInt(INDEX_ALL_DAY) != 0;
            mAlertType = hasAlertType ? cursor.getInt(INDEX_ALERT_TYPE) : 0;
        }

        /**
         * The event's URI with the instance start, one for each instance.
         */
        Uri getInstanceUri() {
            // For event 42 starting at 5000, this gives the Events URI followed by "/42/5000".
            // onHandleIntent reads the last segment back as the instance start.
            Uri.Builder builder = Events.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, mEventId);
            ContentUris.appendId(builder, mBegin);
            return builder.build();
        }
    }

    /**
     * What the full-screen reminder needs to know of the notification it belongs to.
     */
    public static class NotificationHelper implements Parcelable {
        public static final Creator<NotificationHelper> CREATOR = new Creator<NotificationHelper>() {
            @Override
            public NotificationHelper createFromParcel(Parcel source) {
                // This reads back the single int that writeToParcel writes; the two must stay in
                // the same order.
                return new NotificationHelper(source.readInt());
            }

            @Override
            public NotificationHelper[] newArray(int size) {
                return new NotificationHelper[size];
            }
        };

        private final int mNotificationId;

        public NotificationHelper(int notificationId) {
            mNotificationId = notificationId;
        }

        public int getNotificationId() {
            return mNotificationId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mNotificationId);
        }
    }
}
