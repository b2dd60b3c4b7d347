/*
 * Receives a broadcast carrying a birthday calendar id and stores any positive id in the general
 * shared preferences under the birthday account key. A null intent, null action, other action or
 * non-positive id leaves the preference untouched.
 */
package com.android.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.calendar.utils.IntentUtils;

public class BirthdayCalendarChangedBroadcast extends BroadcastReceiver {

    private static final String TAG = "BirthdayCalendarChangedBroadcast";

    private static final String ACTION_BIRTHDAY_CALENDAR_CHANGED = "com.android.calendar.BIRTHDAY_CALENDAR_CHANGED";

    private static final String BIRTHDAY_CALENDAR_ID = "birthday_calendar_id";

    /**
     * Returned when the extra is absent; being negative, it fails the positive-id check, so
     * nothing is written.
     */
    private static final int DEFALUT_VALUE = -2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.info("Calendar", "birthday broadcast received");
        if (intent == null) {
            Log.info(TAG, "intent is null");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.info(TAG, "action is null");
            return;
        }

        if (ACTION_BIRTHDAY_CALENDAR_CHANGED.equals(action)) {
            // Any RuntimeException raised while reading the extra or writing preferences is caught
            // below and only logged, so the receiver does not crash.
            try {
                long birthdayCalendarId = IntentUtils.getLongExtra(intent,
                        BIRTHDAY_CALENDAR_ID, DEFALUT_VALUE);
                if (birthdayCalendarId > 0) {
                    SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
                    if (prefs == null) {
                        Log.warning(TAG, "prefs is null");
                        return;
                    }

                    // apply() writes asynchronously, so onReceive returns without waiting for the
                    // disk write.
                    prefs.edit().putLong("preferences_birthday_account_id",
                            birthdayCalendarId).apply();
                }
            } catch (RuntimeException exception) {
                Log.error(TAG, "onReceive, intent parcelable encountered exception.");
            }
        }
    }
}
