/*
 * Wraps each Bundle read so that a null bundle or a failed read gives a fallback value instead of
 * an exception. Every getter follows the same pattern. If the bundle is null, it logs and returns
 * the fallback. Otherwise it calls the matching Bundle method inside a try block that logs
 * BadParcelableException and any other exception separately, then returns the fallback. Only the
 * key is logged, never the value. The fallback depends on the method: the caller's default for
 * primitives, an empty string, array or list for some reads, false for containsKey, and null for
 * Parcelable, Bundle and Object reads.
 */
package com.huawei.calendar.utils;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.calendar.Log;

import java.util.ArrayList;

public class BundleUtils {
    private static final String TAG = "BundleUtils";

    /**
     * Private, so the class is used only through its static methods.
     */
    private BundleUtils() {
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null) {
            Log.error(TAG, "getBoolean, bundle is null.");
            return defaultValue;
        }
        boolean isChecked = defaultValue;
        // Reading any key makes a Bundle unparcel its contents, which throws
        // BadParcelableException when a stored Parcelable class cannot be loaded, so even a
        // boolean read can fail.
        try {
            isChecked = bundle.getBoolean(key, defaultValue);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getBoolean has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getBoolean has exception, key is:" + key);
        }
        return isChecked;
    }

    /**
     * Returns an empty string for a null bundle or a failed read; for a key with no String mapping
     * the Bundle itself supplies null, so callers that need text should still check.
     */
    public static String getString(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getString, bundle is null.");
            return "";
        }
        String value = "";
        try {
            value = bundle.getString(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getString has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getString has exception, bundle is:" + key);
        }
        return value;
    }

    /**
     * A key whose stored value is not a long also yields defaultValue, since Bundle's typed
     * getters fall back to the default on a type mismatch.
     */
    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (bundle == null) {
            Log.error(TAG, "getLong, bundle is null.");
            return defaultValue;
        }
        long value = defaultValue;
        try {
            value = bundle.getLong(key, defaultValue);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getLong has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getLong has exception, key is:" + key);
        }
        return value;
    }

    /**
     * The result type is inferred at the call site and erased here, so a stored Parcelable of
     * another class fails with ClassCastException in the caller, outside this try block.
     */
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getExtras, bundle is null.");
            return null;
        }
        T parcelable = null;
        try {
            parcelable = bundle.getParcelable(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getParcelable has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getExtras has exception, tag is:" + key);
        }
        return parcelable;
    }

    public static Bundle getBundle(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getBundle, bundle is null.");
            return null;
        }
        Bundle value = null;
        try {
            value = bundle.getBundle(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getBundle has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getBundle has exception, tag is:" + key);
        }
        return value;
    }

    /**
     * Unlike the other getters, value starts unassigned and each catch sets defaultValue, so
     * definite assignment guarantees every path returns a value.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null) {
            Log.error(TAG, "getInt, bundle is null.");
            return defaultValue;
        }
        int value;
        try {
            value = bundle.getInt(key, defaultValue);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getInt has BadParcelableException, key is:" + key);
            value = defaultValue;
        } catch (Exception e) {
            Log.error(TAG, "getInt has exception, name is:" + key);
            value = defaultValue;
        }
        return value;
    }

    /**
     * The empty array is returned for a null bundle or a failed read; otherwise whatever the
     * Bundle returns is passed through, including null for an absent key.
     */
    public static String[] getStringArray(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getStringArray, bundle is null.");
            return new String[0];
        }
        String[] value = new String[0];
        try {
            value = bundle.getStringArray(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getStringArray has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getStringArray has exception, tag is:" + key);
        }
        return value;
    }

    public static double getDouble(Bundle bundle, String key, double defaultValue) {
        if (bundle == null) {
            Log.error(TAG, "getStringArray, bundle is null.");
            return defaultValue;
        }
        double value = defaultValue;
        try {
            value = bundle.getDouble(key, defaultValue);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getStringArray has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getStringArray has exception, tag is:" + key);
        }
        return value;
    }

    public static float getFloat(Bundle bundle, String key, float defaultValue) {
        if (bundle == null) {
            Log.error(TAG, "getStringArray, bundle is null.");
            return defaultValue;
        }
        float value = defaultValue;
        try {
            value = bundle.getFloat(key, defaultValue);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getFloat has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getStringArray has exception, tag is:" + key);
        }
        return value;
    }

    /**
     * Null stands for a null bundle, an absent key and a failed read alike; element types are
     * unchecked in the same way as getParcelable.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getParcelableArrayList, bundle is null.");
            return null;
        }
        ArrayList<T> value = null;
        try {
            value = bundle.getParcelableArrayList(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getParcelableArrayList has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getParcelableArrayList has exception, tag is:" + key);
        }
        return value;
    }

    /**
     * Same fallback rule as getStringArray: the empty array survives only a null bundle or a
     * thrown exception.
     */
    public static int[] getIntArray(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getIntArray, bundle is null.");
            return new int[0];
        }
        int[] value = new int[0];
        try {
            value = bundle.getIntArray(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getIntArray has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getIntArray has exception, tag is:" + key);
        }
        return value;
    }

    /**
     * The pre-built empty list is returned only for a null bundle or a failed read; a successful
     * lookup replaces it with the Bundle's result.
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getStringArrayList, bundle is null.");
            return new ArrayList<>();
        }
        ArrayList<String> stringList = new ArrayList<>();
        try {
            stringList = bundle.getStringArrayList(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getStringArrayList has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getStringArrayList has exception, tag is:" + key);
        }
        return stringList;
    }

    public static ArrayList<Integer> getIntegerArrayList(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "getIntegerArrayList, bundle is null.");
            return new ArrayList<>();
        }
        ArrayList<Integer> integerList = new ArrayList<>();
        try {
            integerList = bundle.getIntegerArrayList(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "getIntegerArrayList has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "getIntegerArrayList has exception, tag is:" + key);
        }
        return integerList;
    }

    /**
     * Returns the stored object of any type, so callers must check and cast it themselves; null
     * covers a null bundle, an absent key and a failed read.
     */
    public static Object get(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "get, bundle is null.");
            return null;
        }
        Object value = null;
        try {
            value = bundle.get(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "get has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "get has exception, tag is:" + key);
        }
        return value;
    }

    /**
     * Returns false for a null bundle or when unparceling fails, so a true result also means the
     * bundle's contents could be read.
     */
    public static boolean containsKey(Bundle bundle, String key) {
        if (bundle == null) {
            Log.error(TAG, "containsKey, bundle is null.");
            return false;
        }
        boolean contains = false;
        try {
            contains = bundle.containsKey(key);
        } catch (BadParcelableException e) {
            Log.error(TAG, "containsKey has BadParcelableException, key is:" + key);
        } catch (Exception e) {
            Log.error(TAG, "containsKey has exception, key is:" + key);
        }
        return contains;
    }
}
