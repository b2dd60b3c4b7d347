/*
 * Handles broadcasts with a non-empty action and logs each one. Only ACTION_DOWNLOAD_ACCESS leads
 * to work: it hands an intent to SubscriptionDownloadService through enqueueWork, tagging it with
 * that same action as the callback.
 */
package com.android.calendar.hap.subscription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.calendar.Log;

public class SubscriptionDownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_DOWNLOAD_ACCESS =
            "com.android.calendar.DOWNLOADACCESS";

    /**
     * Values of the ACCESS_DOWNLOAD_STATE extra, which DownloadChineseRecessHelper sets to
     * DOWNLOAD_SUCCESS or DOWNLOAD_FAILURE.
     */
    public static final int DOWNLOAD_FAILURE = 0;

    public static final int DOWNLOAD_SUCCESS = 1;

    public static final int DOWNLOAD_RECESS_FAILURE = 2;

    public static final String ACCESS_DOWNLOAD_STATE = "access_download_state";

    private static final String TAG = "RecessDownload";

    private static final int DEFAULT_YEAR_RECESS = 2012;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Log.info(TAG, "action = " + action);
        if (ACTION_DOWNLOAD_ACCESS.equals(action)) {
            Intent downLoadIntent = new Intent();
            downLoadIntent.setClass(context, SubscriptionDownloadService.class);
            downLoadIntent.putExtra("download_callback_broadcast_action",
                    ACTION_DOWNLOAD_ACCESS);
            // The application context and the fixed job id 105 are passed to enqueueWork.
            SubscriptionDownloadService.enqueueWork(context.getApplicationContext(),
                    SubscriptionDownloadService.class, 105, downLoadIntent);
        }
    }
}
