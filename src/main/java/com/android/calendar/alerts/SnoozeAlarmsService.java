/*
 * Background intent service that carries out a snooze request with the shared Snooze defaults. For
 * a valid event id it reports the click and sets the new alarm to now plus the snooze delay. It
 * sends the snooze to the watch when the request has a notification id and no sync flag, and
 * refreshes the notification when needed. It then always inserts and schedules the snoozed alert.
 * Each start id is stored on its intent so the worker can stop the service for that request,
 * unless the customization object reports isSnoozeTimeEnabled.
 */
package com.android.calendar.alerts;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.hiwearsync.HiWearSyncHelper;
import com.huawei.calendar.hiwearsync.bean.SyncAlarm;
import com.huawei.calendar.hiwearsync.bean.SyncMessage;
import com.huawei.cust.HwCustUtils;

public class SnoozeAlarmsService extends IntentService implements Snooze {
    private static final String TAG = "SnoozeAlarmService";
    private static final String SYNC_MSG_TYPE_SNOOZE = "SYNC_MSG_TYPE_SNOOZE";
    private static final String EXTRA_START_ID = "com.android.calendar.alerts.SnoozeAlarmsService.START_ID";

    /**
     * Created through a factory and may be null; onHandleIntent treats null like
     * isSnoozeTimeEnabled returning false.
     */
    private HwCustNotificationUtility mNotificationUtilityCust = (HwCustNotificationUtility) HwCustUtils.createObj(
            HwCustNotificationUtility.class, new Object[0]);

    public SnoozeAlarmsService() {
        super("SnoozeAlarmsService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.putExtra(EXTRA_START_ID, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.error(TAG, "Snooze service onHandleIntent intent is null");
            return;
        }

        SnoozeInfo snoozeInfo = getSnoozeInfo(intent);

        final long eventId = snoozeInfo.getEventId();
        if (eventId != INVALID_VALUE) {
            CalendarReporter.reportNotificationClickSnoozeAlarm();
            boolean isHiWearSync = snoozeInfo.isHiWearSync();
            int notificationId = snoozeInfo.getNotificationId();
            long newAlarmTime = CustTime.getCurrentMillis() + snoozeInfo.getSnoozeDelay();
            // Only requests with a nonzero notification id and no sync flag are sent on to the
            // watch.
            if (isNeedSync(notificationId, isHiWearSync)) {
                // Two transports: a structured SyncMessage with a SyncAlarm through the key-value
                // store, or the plain text from getSnoozeSyncMessage.
                if (HiWearSyncHelper.isUseDistributeKvStore()) {
                    Log.info(TAG, "start sync alarm kv Snooze");
                    SyncMessage syncMessage = new SyncMessage();
                    syncMessage.setType(SYNC_MSG_TYPE_SNOOZE);
                    SyncAlarm syncAlarm = new SyncAlarm();
                    syncAlarm.setEventStart(snoozeInfo.getEventStart());
                    syncAlarm.setEventEnd(snoozeInfo.getEventEnd());
                    syncAlarm.setAlarmTime(snoozeInfo.getEventAlarmTime());
                    AlertUtils.kvSendAlertMessageToWatch(snoozeInfo.getEventId(), syncAlarm, syncMessage, this);
                } else {
                    Log.info(TAG, "start sync alarm hiwesr Snooze");
                    AlertUtils.sendAlertMessageToWatch(eventId, getSnoozeSyncMessage(snoozeInfo), this);
                }
            }

            if (isNeedRefreshNotification(notificationId, isHiWearSync)) {
                addSnoozeReminders(this, eventId, snoozeInfo.getEventStart(), snoozeInfo.getEventAlarmTime(),
                        newAlarmTime);
                refreshNotification(this, snoozeInfo.getEventAlarmTime());
            }

            insertSnoozeAlert(this, snoozeInfo, newAlarmTime);
        }

        // stopSelf with a start id stops the service only if that id is the latest start; -1 is
        // passed when the extra is missing.
        if (mNotificationUtilityCust == null || !mNotificationUtilityCust.isSnoozeTimeEnabled()) {
            stopSelf(intent.getIntExtra(EXTRA_START_ID, -1));
        }
    }

    /**
     * Stricter than isNeedRefreshNotification: both a notification id and the absence of the sync
     * flag are required here.
     */
    private boolean isNeedSync(int notificationId, boolean isHiWearSync) {
        return (notificationId != 0) && !isHiWearSync;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
