/*
 * Copies a system-supplied first-day-of-week value into the platform "first_day_of_week" setting
 * when a SIM-data-changed or parameters-loaded broadcast arrives. It does this only while the app
 * preference "preferences_first_of_week_is_modify" is still false. It then reads
 * "hw_first_day_of_week", parses it, range-checks it, and writes it only if the app may write
 * system settings.
 */
package com.android.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

public class HwCalendarCfgChangeReceiver extends BroadcastReceiver {
    private static final int DEFAULT_VALUE = -1;

    // Valid first-day-of-week values range from 1 (Sunday) to 7 (Saturday).
    private static final int SUNDAY = 1;
    private static final int SATURDAY = 7;
    private static final String TAG = "HwCbsCfgChangeReceiver";

    private static final String HW_ACTION_SIM_DATA_CHANGED = "com.huawei.settingsprovider.sim_data_changed";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(TAG, "Broadcast received for huawei carrier config changed or sim_data_changed");
        // don't handle SIM_DATA_CHANGE received if You have changed first_day_of_week by
        // yourself. Only use it for the first time.
        if (context != null) {
            // The user-modified flag is checked before the intent is looked at. When context is
            // null this check is skipped, but matching actions still stop at the null-context
            // return further down.
            if (Utils.getSharedPreference(context, "preferences_first_of_week_is_modify", false)) {
                Log.info(TAG, "onReceive() first_of_week had Modified");
                return;
            }
        }
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (HW_ACTION_SIM_DATA_CHANGED.equals(action) || "com.huawei.settingsprovider.cota_para_loaded".equals(action)) {
            if (context == null) {
                return;
            }
            String firstDayOfWeek =
                    Settings.System.getString(context.getContentResolver(), "hw_first_day_of_week");
            if (TextUtils.isEmpty(firstDayOfWeek)) {
                return;
            }
            // If parsing fails, -1 stays in place and the range check below rejects it. Malformed
            // text is therefore never written.
            int day = DEFAULT_VALUE;
            try {
                day = Integer.parseInt(firstDayOfWeek);
            } catch (NumberFormatException ne) {
                Log.info(TAG, "throw NumberFormatException while parseInt firstDayOfWeek");
            }
            // Only 1 to 7 passes. For example, "2" parses to 2 and is accepted, while "8" or "0"
            // returns without writing. Without write permission the method returns silently.
            if (day < SUNDAY || day > SATURDAY || !Settings.System.canWrite(context)) {
                return;
            }
            // The original text is stored, not the parsed int.
            Settings.System.putString(context.getContentResolver(), "first_day_of_week",
                    firstDayOfWeek);
        }
    }
}
