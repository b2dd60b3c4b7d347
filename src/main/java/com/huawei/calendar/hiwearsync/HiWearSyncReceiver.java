/*
 * Handles the wear engine ping broadcast to start a full watch sync; all other actions are
 * ignored. The handler registers the watch message receiver on a connected device and clears the
 * stored synced-file MD5, so the next send is not skipped as unchanged. It then requests a sync
 * job whose bundle carries the current sync-to-watch status as a string.
 */
package com.huawei.calendar.hiwearsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.calendar.Log;
import com.android.calendar.Utils;

/**
 * HiWear sync broadcast receiver.
 *
 */
public class HiWearSyncReceiver extends BroadcastReceiver {
    /**
     * According to the key value obtained from intent. BundleData carries watchRequestPhoneSync information.
     */
    public static final String WATCH_REQUEST_PHONE_SYNC = "watchRequestPhoneSync";

    private static final String TAG = "HiWearSync";

    private static final String PING_ACTION = "com.huawei.wearengine.ping";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.error(TAG, "onReceive->intent is null");
            return;
        }
        if (context == null) {
            Log.error(TAG, "onReceive->context is null");
            return;
        }

        Log.info(TAG, "HiWearSyncReceiver onReceive");
        if (PING_ACTION.equals(intent.getAction())) {
            HiWearSyncHelper.getInstance(context.getApplicationContext()).registerReceiverAdvance();
            Utils.setSharedPreference(context, HiWearSyncHelper.HIWEAR_SYNCED_FILE_MD5, "");
            Bundle bundleData = new Bundle();
            // String concatenation stores the status as text whatever type Utils returns, under
            // the WATCH_REQUEST_PHONE_SYNC key.
            bundleData.putString(WATCH_REQUEST_PHONE_SYNC, "" + Utils.getSyncDataToWatchStatus(context
                    .getApplicationContext()));
            HiWearSyncJobController.getsInstance(context).requestSyncJob(bundleData);
        }
    }
}
