/*
 * Ends the app in two steps. exit broadcasts the HwCalendar.exit action through
 * LocalBroadcastManager, and ExitRunnable, after a 400 ms pause, kills the app's own process.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Intent;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ExitUtils {

    public static final String EXIT_CALENDAR = "HwCalendar.exit";
    private static final String TAG = "ExitUtils";

    /**
     * Wait time.
     */
    private static final int WAIT_TIME = 400;

    private ExitUtils() {
    }

    public static void exit() {
        HwLog.info(TAG, "notify exit");
        Intent intent = new Intent(EXIT_CALENDAR);
        // sendBroadcastSync runs every matching local receiver before it returns, so those
        // receivers finish before exit returns.
        LocalBroadcastManager.getInstance(Utils.getAppContext()).sendBroadcastSync(intent);
    }

    public static class ExitRunnable implements Runnable {
        public ExitRunnable() {
            HwLog.info(TAG, " ExitRunnable ... ");
        }

        @Override
        public void run() {
            try {
                HwLog.info(TAG, "run: wait 400ms to exit.");
                Thread.sleep(WAIT_TIME);
            } catch (InterruptedException e) {
                HwLog.error(TAG, "ExitRunnable InterruptedException " + HwLog.printException(e));
            }
            HwLog.info(TAG, "run: kill my self.");
            Process.killProcess(Process.myPid());
        }
    }
}
