/*
 * Looks up a per-year string stored in a private shared-preferences file, keyed by the year
 * written as a decimal string. Null is returned and an error logged when the context is null, the
 * year is below the start year, or no entry exists for that year.
 */
package com.android.calendar.connection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.calendar.Log;

/**
 * Describe utils for SubScription operation.
 *
 */
public class SubscriptionUtils {

    private static final String TAG = "SubscriptionUtils";

    private static final String SUBSCRIPTION_PREFERENCES_NAME = "subscription_settings_preferences";

    private static final int RECESS_START_YEAR = 2013;

    private SubscriptionUtils() {
    }

    private static SharedPreferences getSubScriptionSharedPreferences(Context context) {
        if (context == null) {
            Log.error(TAG, "getSubScriptionSharedPreferences() error, context is null.");
            return null;
        }

        return context.getSharedPreferences(SUBSCRIPTION_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    public static String getRecessInfoByYear(Context context, int year) {
        String result = null;
        if (context == null) {
            Log.error(TAG, "getRecessInfoByYear() error, context is null.");
            return result;
        }

        // Years before RECESS_START_YEAR are rejected, so 2012 returns null without reading
        // preferences.
        if (year < RECESS_START_YEAR) {
            Log.error(TAG, "getAllRecessInfo() error, year =" + year + " is invalid.");
            return result;
        }

        SharedPreferences pref = getSubScriptionSharedPreferences(context);
        if (pref == null) {
            Log.error(TAG, "getAllRecessInfo() error, pref is null.");
            return result;
        }

        // contains is checked first so that a missing year can be logged; for example, year 2020
        // reads the key "2020".
        if (pref.contains(Integer.toString(year))) {
            result = pref.getString(Integer.toString(year), null);
        } else {
            Log.error(TAG, "getAllRecessInfo() error, year =" + year + " is not exist.");
        }

        return result;
    }

}
