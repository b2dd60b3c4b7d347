/*
 * Wraps Bundle reads so that a null bundle, or any exception thrown while reading, is logged with
 * the key and turned into a fallback instead of reaching the caller. Every getter has the same
 * shape: a null check, a guarded read, then the fallback. The fallback is the caller's default for
 * booleans and ints, an empty string for strings, a new empty list for lists, null for get and
 * false for containsKey.
 */
package com.huawei.calendarsubscription.utils;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public class BundleUtils {
    private static final String TAG = "BundleUtils";

    private BundleUtils() {
    }

    public static boolean getBoolean(Bundle bundle, String name, boolean defaultValue) {
        if (bundle == null) {
            HwLog.error(TAG, "getBoolean, bundle is null.");
            return defaultValue;
        }
        // BadParcelableException is caught before the general Exception only to log a separate
        // message; both branches return the same fallback.
        try {
            return bundle.getBoolean(name, defaultValue);
        } catch (BadParcelableException badParcelableException) {
            HwLog.error(TAG, "getBoolean has BadParcelableException, key is:" + name);
            return defaultValue;
        } catch (Exception exception) {
            HwLog.error(TAG, "getBoolean has exception, key is:" + name);
            return defaultValue;
        }
    }

    public static String getString(Bundle bundle, String name) {
        if (bundle == null) {
            HwLog.error(TAG, "getString, bundle is null.");
            return "";
        }
        try {
            // An absent key is not an error here: Bundle returns null for it, so callers can get
            // null as well as the empty-string fallback.
            return bundle.getString(name);
        } catch (BadParcelableException badParcelableException) {
            HwLog.error(TAG, "getString has BadParcelableException, key is:" + name);
            return "";
        } catch (Exception exception) {
            HwLog.error(TAG, "getString has exception, bundle is:" + name);
            return "";
        }
    }

    public static int getInt(Bundle bundle, String name, int defaultValue) {
        if (bundle == null) {
            HwLog.error(TAG, "getInt, bundle is null.");
            return defaultValue;
        }
        try {
            return bundle.getInt(name, defaultValue);
        } catch (BadParcelableException badParcelableException) {
            HwLog.error(TAG, "getInt has BadParcelableException, key is:" + name);
            return defaultValue;
        } catch (Exception e) {
            HwLog.error(TAG, "getInt has exception, name is:" + name);
            return defaultValue;
        }
    }

    /**
     * The element type T is not checked at runtime, so a list holding other Parcelable types is
     * returned as is, and a mismatch surfaces only when the caller reads an element.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String name) {
        if (bundle == null) {
            HwLog.error(TAG, "getParcelableArrayList, bundle is null.");
            return new ArrayList<>();
        }
        try {
            // A missing key gives null rather than the empty list, so callers can see either null
            // or an empty list.
            return bundle.getParcelableArrayList(name);
        } catch (BadParcelableException badParcelableException) {
            HwLog.error(TAG, "getParcelableArrayList has BadParcelableException, key is:" + name);
            return new ArrayList<>();
        } catch (Exception e) {
            HwLog.error(TAG, "getParcelableArrayList has exception, tag is:" + name);
            return new ArrayList<>();
        }
    }

    public static ArrayList<String> getStringArrayList(Bundle bundle, String name) {
        if (bundle == null) {
            HwLog.error(TAG, "getStringArrayList, bundle is null.");
            return new ArrayList<>();
        }
        try {
            // Same rule as above: a missing key returns null from Bundle, while a null bundle or a
            // failure returns a fresh empty list.
            return bundle.getStringArrayList(name);
        } catch (BadParcelableException badParcelableException) {
            HwLog.error(TAG, "getStringArrayList has BadParcelableException, key is:" + name);
            return new ArrayList<>();
        } catch (Exception e) {
            HwLog.error(TAG, "getStringArrayList has exception, tag is:" + name);
            return new ArrayList<>();
        }
    }

    public static Object get(Bundle bundle, String name) {
        if (bundle == null) {
            HwLog.error(TAG, "get, bundle is null.");
            return null;
        }
        try {
            // Returns the raw stored value, so null can mean no mapping, a stored null, a null
            // bundle or a read failure.
            return bundle.get(name);
        } catch (BadParcelableException badParcelableException) {
            HwLog.error(TAG, "get has BadParcelableException, key is:" + name);
            return null;
        } catch (Exception e) {
            HwLog.error(TAG, "get has exception, tag is:" + name);
            return null;
        }
    }

    public static boolean containsKey(Bundle bundle, String key) {
        if (bundle == null) {
            HwLog.error(TAG, "containsKey, bundle is null.");
            return false;
        }
        try {
            // containsKey unparcels the bundle's contents first, so it can fail the same way the
            // getters can; the fallback is false.
            return bundle.containsKey(key);
        } catch (BadParcelableException badParcelableException) {
            HwLog.error(TAG, "containsKey has BadParcelableException, key is:" + key);
            return false;
        } catch (Exception e) {
            HwLog.error(TAG, "containsKey has exception, key is:" + key);
            return false;
        }
    }
}
