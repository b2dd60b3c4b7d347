// Stand-in for the vendor network framework's Logger: writes to the Android log.
package com.huawei.hms.framework.common;

import android.util.Log;

/**
 * Log lines of the vendor framework, written to logcat.
 */
public final class Logger {
    private Logger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
