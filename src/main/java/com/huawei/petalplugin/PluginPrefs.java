/*
 * Static wrapper over a private SharedPreferences file. init must run first, after
 * RegionConfigManager has a context, because put and get use the fields it sets.
 */
package com.huawei.petalplugin;

import android.content.Context;
import android.content.SharedPreferences;

public class PluginPrefs {

    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;

    public static void init() {
        SharedPreferences sharedPreferences = RegionConfigManager.getInstance().getContext()
                .getSharedPreferences("petal_plugin_sdk_sp", Context.MODE_PRIVATE);
        prefs = sharedPreferences;
        editor = sharedPreferences.edit();
    }

    /**
     * Each put writes to disk synchronously through commit, and commits are serialized on the
     * class lock.
     */
    public static void put(String key, String value) {
        editor.putString(key, value);
        commit();
    }

    public static String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }


    private static void commit() {
        synchronized (PluginPrefs.class) {
            editor.commit();
        }
    }
}
