package com.huawei.secure.android.common.activity;

import android.util.Log;

/**
 * Log of the safe activity base classes.
 */
final class SafeLog {
    private SafeLog() {
    }

    static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Log an error
     *
     * @param tag tag
     * @param msg message
     * @param isError whether it is logged at error level rather than warning
     */
    static void logError(String tag, String msg, boolean isError) {
        if (isError) {
            Log.e(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }
}
