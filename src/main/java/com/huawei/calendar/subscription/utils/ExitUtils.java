/*
 * Asks the app to shut down by synchronously broadcasting a local exit action. ExitRunnable ends
 * the process after a short pause.
 */
package com.huawei.calendar.subscription.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.calendar.Log;
import com.android.calendar.Utils;

/**
 * exit utils
 */
public final class ExitUtils {
    public static final String EXIT_CALENDAR = "HwCalendar.exit";

    private static final String TAG = ExitUtils.class.getSimpleName();

    private static final int WAIT_TIME = 400;

    private ExitUtils() {
    }

    public static void exit() {
        Log.info(TAG, "notify exit");
        Intent intent = new Intent(EXIT_CALENDAR);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(Utils.getAppContext());
        // sendBroadcastSync runs matching local receivers before returning, so they have handled
        // the exit action when exit() returns.
        bm.sendBroadcastSync(intent);
    }

    public static class ExitRunnable implements Runnable {
        @Override
        public void run() {
            try {
                Log.info(TAG, "run: wait " + WAIT_TIME + "ms to exit.");
                // An interrupted wait only logs and falls through, so the process is killed
                // regardless.
                Thread.sleep(WAIT_TIME);
            } catch (InterruptedException e) {
                Log.error(TAG, "ExitRunnable InterruptedException");
            }
            Log.info(TAG, "run: kill my self.");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
