/*
 * Shared snooze logic used through default methods. They read a snooze request from intent extras
 * and find the next real reminder for the event, recording the result in shared preferences. They
 * then insert a scheduled alert into the calendar provider, arm the system alarm, and rebroadcast
 * the reminder so the notification is rebuilt. Callers start with getSnoozeInfo, then may call
 * addSnoozeReminders and refreshNotification, and finish with insertSnoozeAlert at the new alarm
 * time. All times are epoch milliseconds, and SnoozeInfo carries the request fields between these
 * steps.
 */
package com.android.calendar.alerts;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;

import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.utils.IntentUtils;

public interface Snooze {
    /**
     * Default for missing long extras; callers treat an event id equal to this as no request.
     */
    public static final int INVALID_VALUE = -1;
    public static final int SNOOZE_MESSAGE_LENGTH = 128;
    public static final int COLUMN_INDEX_MINUTES = 0;
    /**
     * One minute in milliseconds, used to turn reminder minutes into an offset before event start.
     */
    public static final long TIME_FOR_MINUTES = 60 * 1000L;
    public static final String TAG = "SnoozeService";
    public static final String SORT_ORDER_ASC = CalendarAlerts.ALARM_TIME + " ASC";
    public static final String SORT_ORDER_MINUTES_DESC =
            CalendarContract.Reminders.MINUTES + " DESC";

    /**
     * Mutable holder filled from intent extras by getSnoozeInfo; each field takes the default
     * given there when its extra is absent.
     */
    public static class SnoozeInfo {
        private long eventId;
        private long eventStart;
        private long eventEnd;
        private long eventAlarmTime;
        private long eventNextAlarmTime;
        private int notificationId;
        private long snoozeDelay;
        private boolean isHiWearSync;

        public long getEventNextAlarmTime() {
            return eventNextAlarmTime;
        }

        public void setEventNextAlarmTime(long eventNextAlarmTime) {
            this.eventNextAlarmTime = eventNextAlarmTime;
        }

        public void setEventId(long eventId) {
            this.eventId = eventId;
        }

        public long getEventId() {
            return this.eventId;
        }

        public void setEventStart(long eventStart) {
            this.eventStart = eventStart;
        }

        public long getEventStart() {
            return this.eventStart;
        }

        public void setEventEnd(long eventEnd) {
            this.eventEnd = eventEnd;
        }

        public long getEventEnd() {
            return this.eventEnd;
        }

        public void setEventAlarmTime(long eventAlarmTime) {
            this.eventAlarmTime = eventAlarmTime;
        }

        public long getEventAlarmTime() {
            return this.eventAlarmTime;
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }

        public int getNotificationId() {
            return this.notificationId;
        }

        public void setSnoozeDelay(long snoozeDelay) {
            this.snoozeDelay = snoozeDelay;
        }

        public long getSnoozeDelay() {
            return this.snoozeDelay;
        }

        public void setHiWearSync(boolean isHiWearSync) {
            this.isHiWearSync = isHiWearSync;
        }

        public boolean isHiWearSync() {
            return this.isHiWearSync;
        }
    }

    /**
     * Looks for the earliest alarm strictly after currAlarmTime and before newAlarmTime, first
     * among the event's reminder minutes and then among its scheduled alerts, then raises the
     * result to now if it lies in the past. Example: now and current alarm 10:00, snooze to 10:05,
     * a reminder at 10:03 gives 10:03. The result is stored with the current alarm time in shared
     * preferences.
     */
    default void addSnoozeReminders(Context context, long eventId, long eventStart,
                                    long currAlarmTime, long newAlarmTime) {
        long minAlarmTime = getNextReminderTable(context, eventId, eventStart,
                currAlarmTime, newAlarmTime);
        minAlarmTime = getNextCalendarAlertsTable(context, eventId, currAlarmTime, minAlarmTime);

        long now = CustTime.getCurrentMillis();
        if (now > minAlarmTime) {
            minAlarmTime = now;
        }

        AlertUtils.setSnoozeNewInSharedPrefs(context, eventId, currAlarmTime, minAlarmTime);
    }

    /**
     * Returns 0 when there is no context. Otherwise it scans the event's scheduled alert rows and
     * takes the first one strictly between currAlarmTime and minAlarmTime. If none qualifies, or
     * the query throws a SecurityException, minAlarmTime comes back unchanged.
     */
    default long getNextCalendarAlertsTable(Context context, long eventId, long currAlarmTime, long minAlarmTime) {
        if (context == null) {
            return 0;
        }

        String whereState = CalendarAlerts.EVENT_ID + "=?  AND " + CalendarAlerts.STATE + "=?";
        final String[] whereStateArgs = new String[]{
                String.valueOf(eventId),
                String.valueOf(CalendarAlerts.STATE_SCHEDULED)
        };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    CalendarContract.CalendarAlerts.CONTENT_URI, new String[]{
                            CalendarAlerts.ALARM_TIME},
                    whereState,
                    whereStateArgs,
                    SORT_ORDER_ASC);
            // Rows come in ascending alarm time, so the first one that qualifies is the earliest
            // and the scan can stop there.
            while (cursor != null && cursor.moveToNext()) {

                long alarmTime = cursor.getLong(0);
                if (alarmTime > currAlarmTime && alarmTime < minAlarmTime) {
                    minAlarmTime = alarmTime;
                    break;
                }
            }
        } catch (SecurityException e) {
            Log.error(TAG, "Some permission error may happened!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return minAlarmTime;
    }

    /**
     * Returns 0 when there is no context. Each reminder row gives an alarm at eventStart minus its
     * minutes, and rows come largest minutes first, so earliest alarm first. The first alarm
     * strictly between currAlarmTime and minAlarmTime is therefore the earliest and ends the scan.
     * Example: start 11:00, reminders of 60 and 15 minutes, current 10:00, bound 10:50 gives
     * 10:45.
     */
    default long getNextReminderTable(Context context, long eventId, long eventStart,
                                      long currAlarmTime, long minAlarmTime) {
        if (context == null) {
            return 0;
        }
        String[] projection = new String[]{
                CalendarContract.Reminders.MINUTES
        };
        String whereReminders = CalendarContract.Reminders.EVENT_ID + "=?";
        ContentResolver resolver = context.getContentResolver();
        final String[] whereStateArgs = new String[]{
                String.valueOf(eventId)
        };
        Cursor cursor = null;

        // Records the target and current alarm in shared preferences before querying, so this
        // happens even when the query fails.
        AlertUtils.setLastAlarmInSharedPrefs(context, eventId, minAlarmTime, currAlarmTime);

        try {
            cursor = resolver.query(CalendarContract.Reminders.CONTENT_URI, projection, whereReminders,
                    whereStateArgs, SORT_ORDER_MINUTES_DESC);
            while (cursor != null && cursor.moveToNext()) {
                long alarmTime;
                int reminders = cursor.getInt(0);

                // Minutes times one minute in milliseconds; e.g. 15 gives 900000 ms before start.
                alarmTime = eventStart - reminders * TIME_FOR_MINUTES;
                if (alarmTime > currAlarmTime && alarmTime < minAlarmTime) {
                    minAlarmTime = alarmTime;
                    break;
                }
            }
        } catch (SecurityException e) {
            Log.error(TAG, "Some permission error may happened!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return minAlarmTime;
    }

    /**
     * Sends the reminder action as a broadcast limited to this app's package, with the alarm time
     * as the path of a content URI in the intent data.
     */
    default void refreshNotification(Context context, long alarmTime) {
        if (context == null) {
            Log.error(TAG, "refreshNotification context is null");
            return;
        }
        Intent statusintent = new Intent("android.intent.action.EVENT_REMINDER");
        statusintent.setPackage(context.getPackageName());
        final Uri uri = Uri.parse("content://com.android.calendar/"
                + alarmTime);
        if (null != uri) {
            statusintent.setData(uri);
            context.sendBroadcast(statusintent);
        }
    }

    /**
     * Never returns null: with a null intent every field keeps its zero or false default. Missing
     * extras fall back to -1 for id and times, 0 for the notification id, 300000 ms (five minutes)
     * for the snooze delay, and false for the sync flag.
     */
    default SnoozeInfo getSnoozeInfo(Intent intent) {
        SnoozeInfo snoozeInfo = new SnoozeInfo();

        if (intent == null) {
            Log.error(TAG, "getSnoozeInfo intent is null");
            return snoozeInfo;
        }

        long eventId = IntentUtils.getLongExtra(intent, "eventid", INVALID_VALUE);
        snoozeInfo.setEventId(eventId);
        long eventStart = IntentUtils.getLongExtra(intent, "eventstart", INVALID_VALUE);
        snoozeInfo.setEventStart(eventStart);
        long eventEnd = IntentUtils.getLongExtra(intent, "eventend", INVALID_VALUE);
        snoozeInfo.setEventEnd(eventEnd);
        long eventAlarmTime = IntentUtils.getLongExtra(intent, "alarmtime", INVALID_VALUE);
        snoozeInfo.setEventAlarmTime(eventAlarmTime);

        long eventNextAlarmTime = IntentUtils.getLongExtra(intent, "nextalarmtime", INVALID_VALUE);
        snoozeInfo.setEventNextAlarmTime(eventNextAlarmTime);

        int notificationid = IntentUtils.getIntExtra(intent, "notificationid", 0);
        snoozeInfo.setNotificationId(notificationid);

        long snoozeDelay = IntentUtils.getLongExtra(intent, "snoozekey", 300000L);
        snoozeInfo.setSnoozeDelay(snoozeDelay);

        boolean isHiWearSync = intent.getBooleanExtra("hiwearsync", false);
        snoozeInfo.setHiWearSync(isHiWearSync);
        Log.info(TAG, "getSnoozeInfo eventId: " + eventId + " eventAlarmTime:" + eventAlarmTime + " eventNextAlarmTime: " + eventNextAlarmTime + " notificationId" + notificationid + " isHiWearSync:" + isHiWearSync);
        return snoozeInfo;
    }

    /**
     * Builds key:value lines joined by CRLF: a type line, then event start, end and alarm time. A
     * null input yields an empty builder.
     */
    default StringBuilder getSnoozeSyncMessage(SnoozeInfo snoozeInfo) {
        StringBuilder messageBuilder = new StringBuilder(SNOOZE_MESSAGE_LENGTH);

        if (snoozeInfo == null) {
            Log.error(TAG, "getSnoozeSyncMessage snoozeInfo is null");
            return messageBuilder;
        }

        messageBuilder.append("ALERT_TYPE:SNOOZE")
                .append("\r\n");

        messageBuilder.append("eventstart")
                .append(":")
                .append(snoozeInfo.getEventStart())
                .append("\r\n");

        messageBuilder.append("eventend")
                .append(":")
                .append(snoozeInfo.getEventEnd())
                .append("\r\n");

        messageBuilder.append("alarmtime")
                .append(":")
                .append(snoozeInfo.getEventAlarmTime())
                .append("\r\n");
        return messageBuilder;
    }

    /**
     * Inserts a calendar alert row for the event at alarmTime, then schedules the system alarm for
     * that time; a provider failure is only logged, and the alarm is still scheduled.
     */
    default void insertSnoozeAlert(Context context, SnoozeInfo snoozeInfo, long alarmTime) {
        if (context == null || snoozeInfo == null) {
            Log.error(TAG, "insertSnoozeAlert context or snoozeInfo is null");
            return;
        }

        final Uri uri = CalendarAlerts.CONTENT_URI;
        final ContentValues values = AlertUtils.makeContentValues(
                snoozeInfo.getEventId(), snoozeInfo.getEventStart(), snoozeInfo.getEventEnd(),
                alarmTime, 0);

        final ContentResolver resolver = context.getContentResolver();
        try {
            resolver.insert(uri, values);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "calendar provider,CalendarAlerts.CONTENT_URI is not exist");
        }

        final AlarmManager manager = context.getSystemService(AlarmManager.class);
        AlertService.scheduleAlarm(context, manager, alarmTime);
    }

    /**
     * True when the notification id is nonzero or the sync flag is set.
     */
    default boolean isNeedRefreshNotification(int notificationId, boolean isHiWearSync) {
        return (notificationId != 0) | isHiWearSync;
    }
}
