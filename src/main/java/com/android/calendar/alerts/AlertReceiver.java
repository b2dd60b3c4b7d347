package com.android.calendar.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.android.calendar.Log;

/**
 * Receives EVENT_REMINDER, which the calendar provider sends when a reminder is due and the app
 * sends after a snooze or an alert change, and has {@link AlertService} update the reminders.
 */
public class AlertReceiver extends BroadcastReceiver {
    private static final String TAG = "AlertReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null
                || !CalendarContract.ACTION_EVENT_REMINDER.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(intent);
        service.setClass(context, AlertService.class);
        try {
            context.startService(service);
        } catch (IllegalStateException | SecurityException e) {
            Log.error(TAG, "reminder service could not start");
        }
    }
}
