package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.TimeZone;

/**
 * Shared-preference helpers and the home time zone of the calendar.
 */
public class CalendarUtils {
    private static final String TAG = "CalendarUtils";

    private CalendarUtils() {
    }

    /**
     * Gets a private preferences file by name.
     *
     * @param context a context, may be null
     * @param prefsName the file name
     * @return the preferences, or null without a context
     */
    public static SharedPreferences getSharedPreferences(Context context, String prefsName) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void setSharedPreference(SharedPreferences prefs, String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void setSharedPreference(SharedPreferences prefs, String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void setSharedPreference(SharedPreferences prefs, String key, int value) {
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void setSharedPreference(SharedPreferences prefs, String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static void removeValueFromSharedPreference(SharedPreferences prefs, String key) {
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * The time zone the calendar shows: the home time zone when the user turned it on in the
     * settings, else the device's zone. Callers pass a callback that runs on the main thread
     * whenever the zone is changed through setTimeZone, until they remove it.
     */
    public static class TimeZoneUtils {
        /**
         * "auto" turns the home time zone off, as the settings screen passes it.
         */
        public static final String TIME_ZONE_AUTO = "auto";

        private static final LinkedHashSet<Runnable> sTzCallbacks = new LinkedHashSet<>();

        private TimeZoneUtils() {
        }

        /**
         * Gets the calendar's time zone id and keeps the callback for later changes.
         *
         * @param context a context; without one the device zone is returned
         * @param callback run after each change of the zone, may be null
         * @return the time zone id
         */
        public static String getTimeZone(Context context, Runnable callback) {
            if (callback != null) {
                synchronized (sTzCallbacks) {
                    sTzCallbacks.add(callback);
                }
            }
            String deviceTz = TimeZone.getDefault().getID();
            SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
            if (prefs == null || !prefs.getBoolean(GeneralPreferences.KEY_HOME_TZ_ENABLED, false)) {
                return deviceTz;
            }
            String homeTz = prefs.getString(GeneralPreferences.KEY_HOME_TZ, null);
            return TextUtils.isEmpty(homeTz) ? deviceTz : homeTz;
        }

        /**
         * Sets the home time zone, or turns it off with "auto", then runs the callbacks.
         *
         * @param context a context
         * @param timeZone a time zone id or "auto"
         */
        public static void setTimeZone(Context context, String timeZone) {
            SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
            if (prefs == null || TextUtils.isEmpty(timeZone)) {
                Log.warning(TAG, "setTimeZone: no preferences or no zone");
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (TIME_ZONE_AUTO.equals(timeZone)) {
                editor.putBoolean(GeneralPreferences.KEY_HOME_TZ_ENABLED, false);
            } else {
                editor.putBoolean(GeneralPreferences.KEY_HOME_TZ_ENABLED, true);
                editor.putString(GeneralPreferences.KEY_HOME_TZ, timeZone);
            }
            editor.apply();
            runCallbacks();
        }

        public static void removeTZCallback(Runnable callback) {
            synchronized (sTzCallbacks) {
                sTzCallbacks.remove(callback);
            }
        }

        private static void runCallbacks() {
            Runnable[] callbacks;
            synchronized (sTzCallbacks) {
                callbacks = sTzCallbacks.toArray(new Runnable[0]);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            for (Runnable callback : callbacks) {
                handler.post(callback);
            }
        }
    }
}
