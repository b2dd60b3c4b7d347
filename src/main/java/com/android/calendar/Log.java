/*
 * Wraps android.util.Log so every message goes out with the caller's tag and a level word
 * prefixed, and with carriage returns and line feeds replaced by underscores. Verbose and debug
 * output depend on sIsHwDebug, and info output on sIsHwInfo; the static initializer sets both from
 * public static fields found by reflection on android.util.Log. Warnings and errors are never
 * filtered, and their tag carries a fixed suffix from getLogVersion.
 */
package com.android.calendar;

import android.text.TextUtils;

import java.lang.reflect.Field;

public final class Log {
    private static final String MODULE_TAG = "Calendar";
    private static final String TAG = "Log";
    private static boolean sIsHwDebug;
    /**
     * Starts true, so info logging stays on when a field lookup fails before any assignment.
     */
    private static boolean sIsHwInfo = true;
    private static boolean sIsHwModuleDebug;

    static {
        try {
            // All three fields are looked up before any value is read, so one missing field leaves
            // every flag at its default.
            Field logField = android.util.Log.class.getField("HWLog");
            Field hwModuleLogField = android.util.Log.class.getField("HWModuleLog");
            Field hwInfoField = android.util.Log.class.getField("HWINFO");
            sIsHwDebug = logField.getBoolean(null);
            sIsHwInfo = hwInfoField.getBoolean(null);
            sIsHwModuleDebug = hwModuleLogField.getBoolean(null);
            // Module debug together with isLoggable for tag "Log" at DEBUG forces debug output on;
            // otherwise the HWLog value stands. The info flag below follows the same rule at INFO.
            boolean flag = (sIsHwModuleDebug && android.util.Log.isLoggable(TAG, android.util.Log.DEBUG))
                    ? true : sIsHwDebug;
            sIsHwDebug = flag;
            flag = (sIsHwModuleDebug && android.util.Log.isLoggable(TAG, android.util.Log.INFO)) ? true : sIsHwInfo;
            sIsHwInfo = flag;
            StringBuilder builder = new StringBuilder().append("HwDebug:").append(sIsHwDebug).append(" HwModuleDebug:");
            if (sIsHwModuleDebug) {
                flag = true;
            } else {
                flag = false;
            }
            // i runs after sIsHwInfo has its final value, so this line is printed only when info
            // logging ended up on.
            i(TAG, builder.append(flag).toString());
        } catch (IllegalArgumentException e) {
            // e is not gated by any flag, so lookup failures are always reported.
            e(TAG, "error:getLogField IllegalArgumentException or IllegalAccessException");
        } catch (IllegalAccessException e) {
            e(TAG, "error:getLogField IllegalArgumentException or IllegalAccessException");
        } catch (NoSuchFieldException e) {
            e(TAG, "error:getLogField NoSuchFieldException");
        }
    }

    private Log() {
    }

    public static boolean isDebuggable() {
        return sIsHwDebug;
    }

    public static void v(String tag, String msg) {
        if (sIsHwDebug) {
            android.util.Log.v("Calendar", tag + " verbose:" + logVerification(msg));
        }
    }

    /**
     * Produces the same output as v; each long-named method matches its short form.
     */
    public static void verbose(String tag, String msg) {
        if (sIsHwDebug) {
            android.util.Log.v("Calendar", tag + " verbose:" + logVerification(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sIsHwDebug) {
            android.util.Log.d("Calendar", tag + " debug:" + logVerification(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (sIsHwDebug) {
            android.util.Log.d("Calendar", tag + " debug:" + logVerification(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sIsHwInfo) {
            android.util.Log.i("Calendar", tag + " info:" + logVerification(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (sIsHwInfo) {
            android.util.Log.i("Calendar", tag + " info:" + logVerification(msg));
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w("Calendar" + getLogVersion(), tag + " warn: " + logVerification(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w("Calendar" + getLogVersion(), tag + " warn:" + logVerification(msg), tr);
    }

    public static void warning(String tag, String msg) {
        android.util.Log.w("Calendar" + getLogVersion(), tag + " warn: " + logVerification(msg));
    }

    public static void warning(String tag, String msg, Throwable tr) {
        android.util.Log.w("Calendar" + getLogVersion(), tag + " warn: " + logVerification(msg), tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e("Calendar" + getLogVersion(), tag + " error:" + logVerification(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e("Calendar" + getLogVersion(), tag + " error:" + logVerification(msg), tr);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e("Calendar" + getLogVersion(), tag + " error: " + logVerification(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e("Calendar" + getLogVersion(), tag + " error: " + logVerification(msg), tr);
    }

    /**
     * Null or empty messages, and messages without CR or LF, come back unchanged; "a\r\nb" becomes
     * "a__b".
     */
    private static String logVerification(String msg) {
        if (TextUtils.isEmpty(msg) || (!msg.contains("\r") && !msg.contains("\n"))) {
            return msg;
        }
        return msg.replace("\r", "_").replace("\n", "_");
    }

    private static String getLogVersion() {
        return "13.0.10.310";
    }
}
