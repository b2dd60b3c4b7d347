/*
 * Handles the boot-completed broadcast. It first checks that the app cache is usable, then deletes
 * a temporary .vcs file from the cache directory. After that it posts a background task that
 * refreshes important-date data and passes the boot action on to FaController. The file deletion
 * runs on the receiver's thread, while the date update and the notification run later inside the
 * posted task.
 */
package com.android.calendar.hap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.utils.BackgroundTaskUtils;

import java.io.File;

public class BootupFirsTimeConfigHandler extends BroadcastReceiver {

    private static final String TAG = "BootupFirsTimeConfigHandler";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent, or any action other than boot completed, ends the call before any work is
        // done.
        if (intent == null || !"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            return;
        }

        // If the cache check fails, the method returns before the temp file is deleted and before
        // the background work is posted.
        if (!Utils.checkAppCacheAvailable(context)) {
            return;
        }

        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            // The file name comes from a brand-dependent string resource, so the deleted path is
            // the cache dir, then "/", then that name, then ".vcs".
            String ICS_FIEL_NAME = HwUtils.getGeneralBrandString(context,
                    R.string.vcard_unknown_filename,
                    R.string.hw_calendar);
            com.android.calendar.hap.vcalendar.Utils.deleteTempIcsFile(cacheDir + "/" + ICS_FIEL_NAME + ".vcs");
        }

        BackgroundTaskUtils.post(() -> {
            // update important dates
            long startTime = CustTime.getCurrentMillis();
            Log.info(TAG, "BOOT_COMPLETED start");
            // This runs inside the posted task, so it does not hold up onReceive.
            CardUtils.updateImportantDate(context, null);

            Log.info(TAG, "BOOT_COMPLETED updateImportantDate");
            // notify fa
            FaController faController = new FaController(context);
            // Forwards the original boot action string, a fresh empty Intent and a source tag, so
            // the receiver side can tell that the trigger came from boot.
            faController.triggerFaEvent(intent.getAction(), new Intent(), "FROM_BOOT_COMPLETED");
            Log.info(TAG, "BOOT_COMPLETED notify FA");
            // The elapsed milliseconds cover both the important-date update and the FA
            // notification.
            long cost = CustTime.getCurrentMillis() - startTime;
            Log.info(TAG, "BOOT_COMPLETED end updateImportantDate, cost time:" + cost);
        });
    }
}
