/*
 * Decides whether the app may use the network for subscription auto-update, based on device setup
 * state and a stored user consent flag.
 */
package com.huawei.calendar.utils;

import android.content.Context;

import com.android.calendar.Log;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.HwUtils;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    private NetworkUtils() {
    }

    /**
     * False for a null context or while the device is in first-boot setup (OOBE). Otherwise it
     * returns the stored consent, which defaults to false when it was never saved.
     */
    public static boolean isUserAllowedNetwork(Context context) {
        if (context == null) {
            Log.error(TAG, "isUserAllowedNetwork get null context");
            return false;
        } else if (HwUtils.isOOBEState(context)) {
            Log.error(TAG, "isUserAllowedNetwork in oobe");
            return false;
        } else {
            return SubscriptionUtils.getBoolean(context, "subscription_user_frist_agree_auto_update", false);
        }
    }
}
