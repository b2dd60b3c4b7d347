/*
 * Performs the same snooze steps as SnoozeAlarmsService, but synchronously on a supplied context
 * and without sending anything to a watch. It also differs in using a positive next-alarm-time
 * extra as the snooze target in place of now plus the delay.
 */
package com.android.calendar.alerts;

import android.content.Context;
import android.content.Intent;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.util.CustTime;

/**
 * This service is used to process snooze.
 */
public class SnoozeSyncService implements Snooze {
    private static final String TAG = "SnoozeSyncService";
    /**
     * Hides Snooze.INVALID_VALUE and has the same value, -1.
     */
    private static final int INVALID_VALUE = -1;

    private Context mContext;
    private Intent mSnoozeIntent;

    /**
     * Constructors.
     */
    public SnoozeSyncService(Context context, Intent intent) {
        this.mContext = context;
        this.mSnoozeIntent = intent;
    }

    /**
     * Snooze alarms.
     */
    public void snooze() {
        // A null intent does nothing; an event id of -1 from the extras skips all work.
        if (mSnoozeIntent == null) {
            Log.error(TAG, "Snooze service onHandleIntent intent is null.");
            return;
        }
        SnoozeInfo snoozeInfo = getSnoozeInfo(mSnoozeIntent);

        final long eventId = snoozeInfo.getEventId();
        if (eventId != INVALID_VALUE) {
            CalendarReporter.reportNotificationClickSnoozeAlarm();
            boolean isHiWearSync = snoozeInfo.isHiWearSync();
            int notificationId = snoozeInfo.getNotificationId();
            long newAlarmTime = CustTime.getCurrentMillis() + snoozeInfo.getSnoozeDelay();

            // A positive eventNextAlarmTime overrides the delay; its default of -1 from
            // getSnoozeInfo keeps now plus the delay.
            if (snoozeInfo.getEventNextAlarmTime() > 0) {
                newAlarmTime = snoozeInfo.getEventNextAlarmTime();
                Log.info(TAG, "snooze alarmTime: " + newAlarmTime);
            }

            if (isNeedRefreshNotification(notificationId, isHiWearSync)) {
                addSnoozeReminders(mContext, eventId, snoozeInfo.getEventStart(), snoozeInfo.getEventAlarmTime(),
                        newAlarmTime);
                refreshNotification(mContext, snoozeInfo.getEventAlarmTime());
            }

            insertSnoozeAlert(mContext, snoozeInfo, newAlarmTime);
        }
    }
}
