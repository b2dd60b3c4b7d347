/*
 * Thin wrapper over android.util.Log: each method forwards the tag and message at its level only
 * while enableHwLog is true, and the code here sets that flag to true and never changes it.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.util.Log;

public class HwLog {

    private static boolean enableHwLog = true;

    public static void e(String tag, String msg) {
        if (enableHwLog) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enableHwLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enableHwLog) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enableHwLog) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enableHwLog) {
            Log.w(tag, msg);
        }
    }
}
