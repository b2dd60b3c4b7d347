/*
 * Reads and writes int and long values in a private preferences file named FILE_NAME. Every call
 * opens the file again through the application context, so the class holds no state. If the
 * preferences object is null, the call logs the key, and getters return the caller's default while
 * setters drop the write.
 */
package com.android.calendar.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.calendar.Log;
import com.android.calendar.Utils;

public class PrivacySpUtils {
    private static final String TAG = "PrivacySpUtils";
    private static final String FILE_NAME = "privacy_shared_preference";

    private PrivacySpUtils() {
    }

    private static SharedPreferences getSharedPreference() {
        return Utils.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(final String key, final int defValue) {
        SharedPreferences preferences = getSharedPreference();
        if (preferences == null) {
            Log.error(TAG, "getInt with null preferences:" + key);
            return defValue;
        }
        return preferences.getInt(key, defValue);
    }

    public static void setInt(final String key, final int value) {
        SharedPreferences preferences = getSharedPreference();
        if (preferences == null) {
            Log.error(TAG, "setInt with null preferences:" + key);
            return;
        }
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // write can be lost if the process dies immediately.
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(final String key, final long defValue) {
        SharedPreferences preferences = getSharedPreference();
        if (preferences == null) {
            Log.error(TAG, "getLong with null preferences:" + key);
            return defValue;
        }
        return preferences.getLong(key, defValue);
    }

    public static void setLong(final String key, final long value) {
        SharedPreferences preferences = getSharedPreference();
        if (preferences == null) {
            Log.error(TAG, "setLong with null preferences:" + key);
            return;
        }
        preferences.edit().putLong(key, value).apply();
    }
}
