/*
 * Static helpers that open the system wireless settings screen through Utils.safeStartActivity,
 * always adding the use_emui_ui extra set to true.
 */
package com.huawei.calendarsubscription.helper;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.Utils;

public final class SystemUtils {
    private static final String USE_EMUI_UI = "use_emui_ui";
    /**
     * Sentinel meaning no flags were given; a caller that passes -1 gets no flags set.
     */
    private static final int FLAG_DEFAULT = -1;
    private static final String TAG = "SystemUtils";

    private SystemUtils() {
    }

    public static void openWifiOrDataSettings(Context context) {
        openWifiOrDataSettings(context, FLAG_DEFAULT);
    }

    /**
     * open Wifi Or DataSettings
     *
     * @param context the context
     * @param flags   the activity open flags
     */
    public static void openWifiOrDataSettings(Context context, int flags) {
        // A null context is only logged; no activity is started.
        if (context == null) {
            HwLog.warn(TAG, "openWifiOrDataSettings context is null!");
        } else {
            HwLog.info(TAG, "openWifiOrDataSettings flags: " + flags);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            intent.putExtra(USE_EMUI_UI, true);
            // Intent flags are set only when the caller supplied some; otherwise the intent
            // carries none from here.
            if (flags != FLAG_DEFAULT) {
                intent.setFlags(flags);
            }
            Utils.safeStartActivity(context, intent, TAG);
        }
    }
}
