/*
 * Receives download result broadcasts and asks the calendar views to refresh when a download
 * reports state 1 with callback flag 2. Invalid intents, a missing or empty callback bundle, and
 * any other state and flag pair are ignored.
 */
package com.android.calendar.hap.subscription.calendars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.huawei.calendar.utils.IntentUtils;

public class CalendarDownloadFinishReceiver extends BroadcastReceiver {
    private static final String TAG = "CalDownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!SubscriptionUtils.isValidateIntent(intent)) {
                return;
            }
            int downloadState = SubscriptionUtils.getDownloadStateCode(intent);
            Log.info(TAG, "calendar download receiver receive the state is " + downloadState);
            Bundle extras = IntentUtils.getBundleExtra(intent, "download_extra_callback_param");
            // The flag travels in this bundle, so without it there is nothing to act on.
            if (extras == null || extras.isEmpty()) {
                return;
            }
            // param0 holds the flag as a string, converted by Utils.stringToInt.
            int flag = Utils.stringToInt(extras.getString("download_extra_callback_param0"));
            Log.info(TAG, "calendar download receiver receive the flag is " + flag);
            if (downloadState == 1 && flag == 2) {
                Intent calIntent = new Intent("com.android.calendar.view.refresh");
                // setPackage limits delivery to this app, and the permission argument limits it to
                // receivers holding that permission.
                calIntent.setPackage(context.getPackageName());
                context.sendBroadcast(calIntent, "com.android.calendar.huawei.permission.CALENDAR_ACCESS");
            }
        } catch (RuntimeException e) {
            Log.error(TAG, "onReceive, intent parcelable encountered exception.");
        }
    }
}
