/*
 * Process-wide uncaught-exception handler. init saves the previous default handler and registers
 * the singleton in its place. An exception raised off the main thread whose stack trace text
 * contains GOOGLE_CRASH is logged and dropped. Every other exception goes to the saved handler, or
 * is only logged when there was none.
 */
package com.huawei.calendar;

import android.os.Looper;

import com.android.calendar.Log;

import java.util.Arrays;

public class CalendarCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CalendarCrashHandler";
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CalendarCrashHandler sInstance = new CalendarCrashHandler();
    private static final String GOOGLE_CRASH = "com.google";

    private CalendarCrashHandler() {
    }

    public static CalendarCrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Initialize the crash handler.
     */
    public void init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Returning here means the saved handler never receives this exception.
        if (isGoogleThreadCause(e)) {
            return;
        }

        if (mDefaultHandler != null) {
            Log.error(TAG, "some crash happen");
            mDefaultHandler.uncaughtException(t, e);
        } else {
            Log.error(TAG, "mDefaultHandler is error");
        }
    }

    private boolean isGoogleThreadCause(Throwable ex) {
        String stackTrace = Arrays.toString(ex.getStackTrace());
        Thread currentThread = Thread.currentThread();
        // The current thread is checked rather than t; the handler runs on the thread that threw,
        // so main-thread exceptions are never filtered.
        if (currentThread == Looper.getMainLooper().getThread()) {
            return false;
        }

        if (stackTrace.contains(GOOGLE_CRASH)) {
            Log.error(TAG, "Google exception happen ");
            return true;
        }
        return false;
    }
}
