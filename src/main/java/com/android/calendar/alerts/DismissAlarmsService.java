/*
 * Dismisses the reminders of one event instance on the IntentService worker thread. onHandleIntent
 * reads the extras and then works in order: it marks the instance's fired alerts as dismissed in
 * the calendar provider, cancels the notification, and calls AlertUtils.clearEventInSharedPrefs
 * for the event and alarm time. It then passes the dismiss to sendToWatch and, when asked, opens
 * the event's details. sendToWatch builds one of two message forms, depending on which transport
 * HiWearSyncHelper reports.
 */
package com.android.calendar.alerts;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;

import com.android.calendar.EventInfoActivity;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.hiwearsync.HiWearSyncHelper;
import com.huawei.calendar.hiwearsync.bean.SyncAlarm;
import com.huawei.calendar.hiwearsync.bean.SyncMessage;
import com.huawei.calendar.utils.IntentUtils;

/**
 * Dismisses the fired reminders of one event instance: marks its alerts dismissed, removes its
 * notification, tells a paired watch, and opens the event when asked to. Extras as for
 * {@link SnoozeAlarmsService}, plus "showevent".
 */
public class DismissAlarmsService extends IntentService {
    private static final String TAG = "DismissAlarmsService";

    private static final String SYNC_MSG_TYPE_DISMISS = "SYNC_MSG_TYPE_DISMISS";

    /**
     * The update touches only rows that match all three: this event id, this instance's begin
     * time, and the fired state. Alerts of the same instance that are already dismissed, or that
     * have not fired yet, keep their state.
     */
    private static final String SELECTION = CalendarAlerts.EVENT_ID + "=? AND " + CalendarAlerts.BEGIN
            + "=? AND " + CalendarAlerts.STATE + "=?";

    public DismissAlarmsService() {
        super("DismissAlarmsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long eventId = IntentUtils.getLongExtra(intent, "eventid", -1L);
        long eventStart = IntentUtils.getLongExtra(intent, "eventstart", -1L);
        long eventEnd = IntentUtils.getLongExtra(intent, "eventend", -1L);
        long alarmTime = IntentUtils.getLongExtra(intent, "alarmtime", -1L);
        int notificationId = IntentUtils.getIntExtra(intent, "notificationid", -1);
        boolean isHiWearSync = IntentUtils.getBooleanExtra(intent, "hiwearsync", false);
        // Only the event id is required. Any other missing extra stays at its -1 or false default,
        // so a missing start is sent as the begin argument "-1".
        if (eventId == -1L) {
            Log.error(TAG, "dismiss without an event");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED);
        // These values fill the placeholders of SELECTION in order: event id, begin, and fired
        // state.
        String[] args = {
            String.valueOf(eventId), String.valueOf(eventStart), String.valueOf(CalendarAlerts.STATE_FIRED)
        };
        try {
            // A failed update is only logged, and the steps below still run, so the notification
            // is cancelled anyway.
            getContentResolver().update(CalendarAlerts.CONTENT_URI, values, SELECTION, args);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "dismiss of the alerts failed");
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        // -1 means the intent carried no notification id.
        if (manager != null && notificationId != -1) {
            manager.cancel(notificationId);
        }
        AlertUtils.clearEventInSharedPrefs(this, eventId, alarmTime);
        // A dismiss that came from the watch is not sent back to it.
        if (notificationId > 0 && !isHiWearSync) {
            sendToWatch(eventId, eventStart, eventEnd, alarmTime);
        }
        if (IntentUtils.getBooleanExtra(intent, "showevent", false)) {
            // For event id 42 this opens the event URI ending in /42, and the begin and end extras
            // pick the instance.
            Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Events.CONTENT_URI, eventId));
            view.setClass(this, EventInfoActivity.class);
            view.putExtra("beginTime", eventStart);
            view.putExtra("endTime", eventEnd);
            // The activity is started from a Service context, which has no task of its own, so it
            // needs NEW_TASK.
            view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.safeStartActivity(this, view, TAG);
        }
    }

    private void sendToWatch(long eventId, long eventStart, long eventEnd, long alarmTime) {
        // With the distributed KV store, the times travel as fields of a SyncAlarm. Otherwise they
        // go as a text message.
        if (HiWearSyncHelper.isUseDistributeKvStore()) {
            SyncMessage syncMessage = new SyncMessage();
            syncMessage.setType(SYNC_MSG_TYPE_DISMISS);
            SyncAlarm syncAlarm = new SyncAlarm();
            syncAlarm.setEventStart(eventStart);
            syncAlarm.setEventEnd(eventEnd);
            syncAlarm.setAlarmTime(alarmTime);
            AlertUtils.kvSendAlertMessageToWatch(eventId, syncAlarm, syncMessage, this);
        } else {
            // The message has a header line and then one "key:value" line per time, each ending in
            // CRLF. For example, eventStart 1000 gives the line EVENT_START:1000. The event id is
            // passed to the send call on its own, not in the text.
            StringBuilder message = new StringBuilder(HiWearSyncHelper.ALERT_TYPE_DISMISS).append("\r\n");
            message.append(HiWearSyncHelper.EVENT_START).append(':').append(eventStart).append("\r\n");
            message.append(HiWearSyncHelper.EVENT_END).append(':').append(eventEnd).append("\r\n");
            message.append(HiWearSyncHelper.ALARM_TIME).append(':').append(alarmTime).append("\r\n");
            AlertUtils.sendAlertMessageToWatch(eventId, message, this);
        }
    }
}
