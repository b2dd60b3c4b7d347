package com.android.calendar.alerts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.android.calendar.CalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.calendar.hiwearsync.HiWearSyncHelper;
import com.huawei.calendar.hiwearsync.bean.SyncAlarm;
import com.huawei.calendar.hiwearsync.bean.SyncMessage;
import com.huawei.wearengine.p2p.Message;
import com.huawei.wearengine.p2p.SendCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Helpers of the event reminders: alert rows, the snooze state kept in the preferences, the
 * reminder text, and the reminder messages exchanged with a paired watch.
 */
public class AlertUtils {
    /**
     * Preferences that map "EVENT_KEY_" plus an event id to the id of its reminder notification.
     */
    static final String NOTIFICATION_ID_PREFS = "saveNotificationID";

    static final String NOTIFICATION_ID_KEY_PREFIX = "EVENT_KEY_";

    private static final String TAG = "AlertUtils";

    private static final String SNOOZE_NEW_PREFIX = "alert_snooze_new_";

    private static final String LAST_ALARM_PREFIX = "alert_last_alarm_";

    /**
     * The watch reaches the calendar provider's distributed store through this address.
     */
    private static final String CALL_SYNC_URL = "content://com.android.calendar.sync";

    private static final String SYNC_ALARM = "syncAlarm";

    private static final String LINE_END = "\r\n";

    private AlertUtils() {
    }

    /**
     * The values of a new, scheduled CalendarAlerts row.
     *
     * @param eventId the event
     * @param begin the start of the event instance
     * @param end the end of the event instance
     * @param alarmTime when the alert fires
     * @param minutes the reminder's minutes before the start
     * @return the row's values
     */
    public static ContentValues makeContentValues(long eventId, long begin, long end, long alarmTime,
            int minutes) {
        ContentValues values = new ContentValues();
        values.put(CalendarAlerts.EVENT_ID, eventId);
        values.put(CalendarAlerts.BEGIN, begin);
        values.put(CalendarAlerts.END, end);
        values.put(CalendarAlerts.ALARM_TIME, alarmTime);
        values.put(CalendarAlerts.CREATION_TIME, CustTime.getCurrentMillis());
        values.put(CalendarAlerts.RECEIVED_TIME, 0);
        values.put(CalendarAlerts.NOTIFY_TIME, 0);
        values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_SCHEDULED);
        values.put(CalendarAlerts.MINUTES, minutes);
        return values;
    }

    /**
     * Keeps the time that the user asked a snooze of the event's alert for.
     *
     * @param context a context
     * @param eventId the event
     * @param snoozeTime the time asked for
     * @param alarmTime the alarm time of the snoozed alert
     */
    public static void setLastAlarmInSharedPrefs(Context context, long eventId, long snoozeTime,
            long alarmTime) {
        if (context == null) {
            return;
        }
        Log.info(TAG, "snooze of alarm " + alarmTime + " asked for " + snoozeTime);
        Utils.setSharedPreference(context, LAST_ALARM_PREFIX + eventId, snoozeTime);
    }

    /**
     * Marks the event's alert of the given alarm time as snoozed until the new alarm time.
     *
     * @param context a context
     * @param eventId the event
     * @param alarmTime the alarm time of the snoozed alert
     * @param newAlarmTime when the reminder comes again
     */
    public static void setSnoozeNewInSharedPrefs(Context context, long eventId, long alarmTime,
            long newAlarmTime) {
        if (context == null) {
            return;
        }
        Utils.setSharedPreference(context, SNOOZE_NEW_PREFIX + eventId + "_" + alarmTime, newAlarmTime);
    }

    /**
     * Whether the event's alert of the given alarm time is snoozed and its new time has not come.
     *
     * @param context a context
     * @param eventId the event
     * @param alarmTime the alarm time of the alert
     * @return true while the snooze lasts
     */
    public static boolean isSnoozeNewInSharedPrefs(Context context, long eventId, long alarmTime) {
        if (context == null) {
            return false;
        }
        long newAlarmTime = Utils.getSharedPreference(context, SNOOZE_NEW_PREFIX + eventId + "_" + alarmTime, -1L);
        return newAlarmTime > CustTime.getCurrentMillis();
    }

    /**
     * Forgets the snooze of the event's alert and the event's notification id.
     */
    static void clearEventInSharedPrefs(Context context, long eventId, long alarmTime) {
        Utils.removeEventIdInSharedPrefs(context, SNOOZE_NEW_PREFIX + eventId + "_" + alarmTime);
        Utils.removeEventIdInSharedPrefs(context, LAST_ALARM_PREFIX + eventId);
        CalendarUtils.getSharedPreferences(context, NOTIFICATION_ID_PREFS).edit()
                .remove(NOTIFICATION_ID_KEY_PREFIX + eventId).apply();
    }

    /**
     * The time of an event instance, followed by its place when it has one, e.g. "10:00 – 11:00,
     * Room 1". All-day times are in UTC.
     *
     * @param context a context
     * @param startAndEnd the start and the end of the instance
     * @param allDay whether the event lasts all day
     * @param location the place, or null
     * @param calendarType the event's calendar type; the time reads the same for every type
     * @return the text
     */
    public static String formatTimeLocation(Context context, long[] startAndEnd, boolean allDay,
            String location, int calendarType) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        if (allDay) {
            flags |= DateUtils.FORMAT_UTC;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
            if (DateFormat.is24HourFormat(context)) {
                flags |= DateUtils.FORMAT_24HOUR;
            }
        }
        long start = startAndEnd[0];
        // An all-day end is the next midnight, which belongs to the day after.
        long end = allDay && startAndEnd[1] > start ? startAndEnd[1] - DateUtils.DAY_IN_MILLIS : startAndEnd[1];
        StringBuilder text = new StringBuilder(Utils.formatDateRange(context, start, Math.max(start, end), flags));
        if (location != null && !TextUtils.isEmpty(location.trim())) {
            text.append(", ").append(location);
        }
        return text.toString();
    }

    /**
     * Sends a reminder message ("key:value" lines) to the paired watch over the wear link.
     *
     * @param eventId the event
     * @param message the lines of the message
     * @param context a context
     */
    public static void sendAlertMessageToWatch(long eventId, StringBuilder message, Context context) {
        if (message == null || context == null) {
            Log.error(TAG, "sendAlertMessageToWatch message or context is null");
            return;
        }
        message.append(HiWearSyncHelper.EVENT_ID).append(HiWearSyncHelper.SYNC_SEPARATOR).append(eventId)
                .append(LINE_END);
        Message.Builder builder = new Message.Builder();
        builder.setPayload(message.toString().getBytes(StandardCharsets.UTF_8));
        HiWearSyncHelper.getInstance(context).tryToSendMessage(builder.build(), new SendCallback() {
            @Override
            public void onSendResult(int resultCode) {
                Log.info(TAG, "alert message to watch, result " + resultCode);
            }

            @Override
            public void onSendProgress(long progress) {
                Log.debug(TAG, "alert message to watch, progress " + progress);
            }
        }, null);
    }

    /**
     * Hands a reminder message to the calendar provider's distributed store, which the watch
     * reads.
     *
     * @param eventId the event
     * @param syncAlarm the reminder
     * @param syncMessage the message, with its type set
     * @param context a context
     */
    public static void kvSendAlertMessageToWatch(long eventId, SyncAlarm syncAlarm, SyncMessage syncMessage,
            Context context) {
        if (syncAlarm == null || syncMessage == null || context == null) {
            Log.error(TAG, "kvSendAlertMessageToWatch argument is null");
            return;
        }
        syncAlarm.setEventId(eventId);
        syncMessage.setAlarm(syncAlarm);
        try {
            context.getContentResolver().call(Uri.parse(CALL_SYNC_URL), SYNC_ALARM,
                    new Gson().toJson(syncMessage), null);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.error(TAG, "kvSendAlertMessageToWatch call failed");
        }
    }

    /**
     * Snoozes the reminder that a watch message (a SyncMessage in JSON) names.
     *
     * @param context a context
     * @param data the message
     * @param showEvent whether the event is shown afterwards
     */
    public static void createSnoozeIntent(Context context, String data, boolean showEvent) {
        startAlarmsService(context, data, showEvent, SnoozeAlarmsService.class);
    }

    /**
     * Dismisses the reminder that a watch message (a SyncMessage in JSON) names.
     *
     * @param context a context
     * @param data the message
     * @param showEvent whether the event is shown afterwards
     */
    public static void createDismissIntent(Context context, String data, boolean showEvent) {
        startAlarmsService(context, data, showEvent, DismissAlarmsService.class);
    }

    private static void startAlarmsService(Context context, String data, boolean showEvent, Class<?> service) {
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }
        SyncAlarm alarm;
        try {
            SyncMessage message = new Gson().fromJson(data, SyncMessage.class);
            alarm = message == null ? null : message.getAlarm();
        } catch (JsonSyntaxException e) {
            alarm = null;
        }
        if (alarm == null) {
            Log.error(TAG, "watch message names no reminder");
            return;
        }
        long eventId = alarm.getEventId();
        Intent intent = new Intent(context, service);
        intent.putExtra("eventid", eventId);
        intent.putExtra("eventstart", alarm.getEventStart());
        intent.putExtra("eventend", alarm.getEventEnd());
        intent.putExtra("alarmtime", alarm.getAlarmTime());
        intent.putExtra("notificationid", CalendarUtils.getSharedPreferences(context, NOTIFICATION_ID_PREFS)
                .getInt(NOTIFICATION_ID_KEY_PREFIX + eventId, 0));
        intent.putExtra("showevent", showEvent);
        intent.putExtra("hiwearsync", true);
        Uri.Builder builder = Events.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, eventId);
        ContentUris.appendId(builder, alarm.getEventStart());
        intent.setData(builder.build());
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Log.error(TAG, "watch reminder action could not start");
        }
    }

    /**
     * Ends a trace that was begun by reflection; nothing happens without one.
     *
     * @param traceId the trace id that begin returned
     * @param endMethod the static end method
     */
    public static void endTrace(Object traceId, Method endMethod) {
        if (traceId == null || endMethod == null) {
            return;
        }
        try {
            endMethod.invoke(null, traceId);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.info(TAG, "endTrace failed");
        }
    }

    /**
     * The bytes as lower-case hex digits, two a byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }
}
