package com.huawei.calendar.utils;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.calendar.Log;

import java.io.Serializable;

/**
 * Encapsulate intent, avoid NPE.
 *
 */
public class IntentUtils {

    private static final String TAG = "IntentUtils";

    private IntentUtils() {

    }

    /**
     * getBooleanExtra.
     * @param intent intent
     * @param name name
     * @param defaultValue defaultValue
     * @return the extra value, or defaultValue on failure.
     */
    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        if (intent == null) {
            Log.error(TAG, "getBooleanExtra, intent is null.");
            return defaultValue;
        }

        boolean state = defaultValue;
        // Extras are unparcelled lazily on first access, so a malformed or foreign parcel can
        // throw here. Any exception falls back to the default value.
        try {
            state = intent.getBooleanExtra(name, defaultValue);

        } catch (Exception exception) {
            Log.error(TAG, "getBooleanExtra has exception, name is:" + name);
        }
        return state;
    }

    /**
     * putBooleanExtra.
     * @param intent intent
     * @param name name
     * @param state state
     */
    public static void putBooleanExtra(Intent intent, String name, boolean state) {
        if (intent == null) {
            Log.error(TAG, "getBooleanExtra, intent is null.");
            return;
        }

        try {
            // Only BadParcelableException is caught here. Any other runtime exception still
            // reaches the caller.
            intent.putExtra(name, state);
        } catch (BadParcelableException exception) {
            Log.error(TAG, "putExtra has exception, name is:" + name);
        }
    }
    /**
     * getStringExtra.
     * @param intent intent
     * @param name  name
     * @return the extra value, or an empty string on failure.
     */
    public static String getStringExtra(Intent intent, String name) {
        if (intent == null) {
            Log.error(TAG, "getStringExtra, intent is null.");
            return "";
        }

        String str = "";
        try {
            // A missing extra still yields null. Only a null intent or a thrown exception gives
            // the empty string.
            str = intent.getStringExtra(name);

        } catch (Exception exception) {
            Log.error(TAG, "getStringExtra has exception, name is:" + name);
        }
        return str;
    }

    /**
     * getLongExtra.
     * @param intent intent
     * @param name name
     * @param defaultValue defaultValue
     * @return the extra value, or defaultValue on failure.
     */
    public static long getLongExtra(Intent intent, String name, long defaultValue) {
        if (intent == null) {
            Log.error(TAG, "getLongExtra, intent is null.");
            return defaultValue;
        }

        long time = defaultValue;
        try {
            time = intent.getLongExtra(name, defaultValue);

        } catch (Exception exception) {
            Log.error(TAG, "getBooleanExtra has exception, name is:" + name);
        }
        return time;
    }

    /**
     * getExtras.
     * @param intent intent
     * @param name tag used in the log
     * @return the extras, or null on failure.
     */
    public static Bundle getExtras(Intent intent, String name) {
        if (intent == null) {
            Log.error(TAG, "getExtras, intent is null.");
            return null;
        }

        Bundle bundle = null;
        try {
            // Reading the extras can trigger unparcelling, so an exception here yields null, just
            // as a null intent or no extras would.
            bundle = intent.getExtras();

        } catch (Exception exception) {
            Log.error(TAG, "getExtras has exception, tag is:" + name);
        }

        return bundle;
    }

    /**
     * getIntExtra.
     * @param intent intent
     * @param name name
     * @param defaultValue defaultValue
     * @return the extra value, or defaultValue on failure.
     */
    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        if (intent == null) {
            Log.error(TAG, "getIntExtra, intent is null.");
            return defaultValue;
        }

        int value = defaultValue;
        try {
            value = intent.getIntExtra(name, defaultValue);

        } catch (Exception exception) {
            Log.error(TAG, "getIntExtra has exception, name is:" + name);
        }
        return value;
    }

    /**
     * getDoubleExtra.
     * @param intent intent
     * @param name name
     * @param defaultValue defaultValue
     * @return the extra value, or defaultValue on failure.
     */
    public static double getDoubleExtra(Intent intent, String name, double defaultValue) {
        if (intent == null) {
            Log.error(TAG, "getDoubleExtra, intent is null.");
            return defaultValue;
        }

        double value = defaultValue;
        try {
            value = intent.getDoubleExtra(name, defaultValue);

        } catch (Exception exception) {
            Log.error(TAG, "getDoubleExtra has exception, name is:" + name);
        }
        return value;
    }

    /**
     * getBundleExtra.
     * @param intent intent
     * @param name name
     * @return the extra value, or null on failure.
     */
    public static Bundle getBundleExtra(Intent intent, String name) {
        if (intent == null) {
            Log.error(TAG, "getBundleExtra, intent is null.");
            return null;
        }

        Bundle bundle = null;
        try {
            bundle = intent.getBundleExtra(name);

        } catch (Exception exception) {
            Log.error(TAG, "getBundleExtra has exception, name is:" + name);
        }
        return bundle;
    }

    /**
     * getSerializableExtra.
     * @param intent intent
     * @param name name
     * @return the extra value, or null on failure.
     */
    public static Serializable getSerializableExtra(Intent intent, String name) {
        if (intent == null) {
            Log.error(TAG, "getSerializableExtra, intent is null.");
            return null;
        }

        Serializable serializable = null;
        try {
            serializable = intent.getSerializableExtra(name);

        } catch (Exception exception) {
            Log.error(TAG, "getSerializableExtra has exception, name is:" + name);
        }
        return serializable;
    }

    /**
     * getLongArrayExtra.
     * @param intent intent
     * @param name name
     * @return the extra value, or an empty array on failure.
     */
    public static long[] getLongArrayExtra(Intent intent, String name) {
        if (intent == null) {
            Log.error(TAG, "getLongArrayExtra, intent is null.");
            return new long[0];
        }

        long[] longs = new long[0];
        try {
            // A missing extra yields null, not the empty array. The empty array comes only from a
            // null intent or a thrown exception.
            longs = intent.getLongArrayExtra(name);

        } catch (Exception exception) {
            Log.error(TAG, "getLongArrayExtra has exception, name is:" + name);
        }

        return longs;
    }
    /**
     * getParcelableExtra.
     * @param intent intent
     * @param name name
     * @return the extra value, or null on failure.
     */
    public static Object getParcelableExtra(Intent intent, String name) {
        if (intent == null) {
            Log.error(TAG, "getSerializableExtra, intent is null.");
            return null;
        }

        Object object = null;
        try {
            // The result is returned as Object, so callers must cast it to the expected Parcelable
            // type.
            object = intent.getParcelableExtra(name);

        } catch (Exception exception) {
            Log.error(TAG, "getParcelableExtra has exception, name is:" + name);
        }
        return object;
    }

}
