/*
 * Stores and reads simple key-value settings (strings, ints, booleans, longs, floats) in one
 * private SharedPreferences file named by PREFERENCE_NAME. A single instance holds the
 * SharedPreferences; it is built when the class is initialised and, if the application context was
 * not available then, built again on demand by getSp() the next time an accessor runs. Each public
 * method first obtains the preferences through getSp(), returns the caller's default (or does
 * nothing, for writes) while they are unavailable, and catches every exception so callers never
 * see a failure. Writes use apply() unless the method name ends in ByCommit, which uses commit().
 */
package com.huawei.hvi.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hvi.foundation.utils.log.Log;

/**
 * 简单参数存取工具
 */
public final class ParameterHelper {
    /**
     * Name of the preferences file; changing it makes every value stored under the old name
     * unreachable.
     */
    private static final String PREFERENCE_NAME = "OTT_IPTV";

    private static final String TAG = "ParameterHelper";

    /**
     * Created during class initialisation, so buildSp() first runs when any static method here is
     * first called; if AppContext has no context yet, settings stays null until getSp() tries
     * again.
     */
    private static final ParameterHelper INSTANCE = new ParameterHelper();

    /**
     * Not final because getSp() replaces a null value once a context exists; once set it is never
     * cleared.
     */
    private SharedPreferences settings;

    private ParameterHelper() {
        settings = buildSp();
    }

    /**
     * Returns null instead of throwing when the context is missing or getSharedPreferences fails,
     * which is what lets getSp() try again later.
     */
    private static SharedPreferences buildSp() {
        try {
            Context ctx = AppContext.getContext();
            if (ctx == null) {
                Log.w(TAG, "buildSp failed, context is null");
                return null;
            }
            // MODE_PRIVATE limits the file to this app's uid.
            return ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Log.e(TAG, "init ParameterHelper failed", e);
            return null;
        }
    }

    private static SharedPreferences getSp() {
        // The unlocked read skips the lock once preferences exist, and the second check inside the
        // lock stops two threads from both building them; while the context is still missing both
        // checks see null and every call tries again.
        if (INSTANCE.settings == null) {
            synchronized (ParameterHelper.class) {
                if (INSTANCE.settings == null) {
                    INSTANCE.settings = buildSp();
                }
            }
        }
        return INSTANCE.settings;
    }

    /**
     * 简单参数存取工具的获取工具
     *
     * @param keyName keyName
     * @param defValue defValue
     * @return String
     */
    public static String getStringData(String keyName, String defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for getStringData is null");
            return defValue;
        }
        // getString throws ClassCastException when the key holds another type, e.g. an int stored
        // by setIntData under the same key; that lands here and defValue is returned.
        try {
            return sp.getString(keyName, defValue);
        } catch (Exception e) {
            Log.e(TAG, "getStringData failed", e);
            return defValue;
        }
    }

    /**
     * getIntData
     *
     * @param keyName keyName
     * @param defValue defValue
     * @return int
     */
    public static int getIntData(String keyName, int defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for getIntData is null");
            return defValue;
        }
        // A key written by setLongData, setFloatData or setBoolData is not readable as int: getInt
        // throws, and defValue comes back.
        try {
            return sp.getInt(keyName, defValue);
        } catch (Exception e) {
            Log.e(TAG, "getIntData failed", e);
            return defValue;
        }
    }

    /**
     * getBoolData
     *
     * @param keyName keyName
     * @param defValue defValue
     * @return boolean
     */
    public static boolean getBoolData(String keyName, boolean defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for getBoolData is null");
            return defValue;
        }
        // Same pattern: a non-boolean value under the key yields defValue.
        try {
            return sp.getBoolean(keyName, defValue);
        } catch (Exception e) {
            Log.e(TAG, "getBoolData failed", e);
            return defValue;
        }
    }

    /**
     * setStringData
     *
     * @param keyName keyName
     * @param defValue defValue
     */
    public static void setStringData(String keyName, String defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for setStringData is null");
            return;
        }
        // Despite its name, defValue is the value written, not a default; apply() makes it visible
        // to the next get at once and writes the file in the background without reporting failure.
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(keyName, defValue);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "setStringData failed", e);
        }
    }

    /**
     * setStringDataByCommit
     *
     * @param keyName keyName
     * @param defValue defValue
     */
    public static void setStringDataByCommit(String keyName, String defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for setStringData is null");
            return;
        }
        // commit() writes the file on the calling thread and returns whether it succeeded; the
        // result is discarded, so the difference from setStringData is only that the write has
        // finished when this returns.
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(keyName, defValue);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "setStringData failed", e);
        }
    }

    /**
     * setIntData
     *
     * @param keyName keyName
     * @param defValue defValue
     */
    public static void setIntData(String keyName, int defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for setIntData is null");
            return;
        }
        // Stored as an int; getLongData or getFloatData on this key return their defaults, since
        // the getters do not convert between number types.
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(keyName, defValue);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "setIntData failed", e);
        }
    }

    /**
     * setBoolData
     *
     * @param keyName keyName
     * @param defValue defValue
     */
    public static void setBoolData(String keyName, boolean defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for setBoolData is null");
            return;
        }
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(keyName, defValue);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "setBoolData failed", e);
        }
    }

    /**
     * setBoolDataByCommit
     *
     * @param keyName keyName
     * @param defValue defValue
     */
    public static void setBoolDataByCommit(String keyName, boolean defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for setBoolDataByCommit is null");
            return;
        }
        // Synchronous write, as in setStringDataByCommit.
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(keyName, defValue);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "setBoolDataByCommit failed", e);
        }
    }

    /**
     * setLongData
     *
     * @param keyName String
     * @param defValue long
     */
    public static void setLongData(String keyName, long defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for setLongData is null");
            return;
        }
        // Read it back with getLongData; getIntData on this key returns its default.
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(keyName, defValue);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "setLongData failed", e);
        }
    }

    /**
     * getLongData
     *
     * @param keyName String
     * @param defValue long
     * @return long
     */
    public static long getLongData(String keyName, long defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for getLongData is null");
            return defValue;
        }
        try {
            return sp.getLong(keyName, defValue);
        } catch (Exception e) {
            Log.e(TAG, "getLongData failed", e);
            return defValue;
        }
    }

    /**
     * setFloatData
     *
     * @param keyName String
     * @param defValue float
     */
    public static void setFloatData(String keyName, float defValue) {

        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for setFloatData is null");
            return;
        }
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(keyName, defValue);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "setFloatData failed", e);
        }
    }

    /**
     * getFloatData
     *
     * @param keyName String
     * @param defValue float
     * @return float
     */
    public static float getFloatData(String keyName, float defValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for getFloatData is null");
            return defValue;
        }
        // getFloat does not convert other number types, so a key written with setIntData makes
        // this return defValue.
        try {
            return sp.getFloat(keyName, defValue);
        } catch (Exception e) {
            Log.e(TAG, "getFloatData failed", e);
            return defValue;
        }
    }

    /**
     * isKeyExist
     *
     * @param key String
     * @return boolean
     */
    public static boolean isKeyExist(String key) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for isKeyExist is null");
            return false;
        }
        // Reports presence whatever the stored type; false also covers unavailable preferences and
        // a failing contains.
        try {
            return sp.contains(key);
        } catch (Exception e) {
            Log.e(TAG, "isKeyExist failed", e);
            return false;
        }
    }

    /**
     * removeKey
     *
     * @param key String
     */
    public static void removeKey(String key) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Log.w(TAG, "sp for removeKey is null");
            return;
        }
        // Removing an absent key changes nothing; apply() makes the removal visible at once and
        // writes it later.
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "removeKey failed", e);
        }
    }
}
