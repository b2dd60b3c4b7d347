package com.huawei.calendarsubscription.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * HwDialogUtils
 */
public class HwDialogUtils {
    private static final String TAG = "HwDialogUtils";

    private HwDialogUtils() {
    }

    /**
     * Safety dismiss the dialog when the targeted activity is finishing or finished.
     *
     * @param activity the target activity
     * @param dialog   the dialog to dismiss
     */
    public static void safeDialogDismiss(Activity activity, DialogInterface dialog) {
        try {
            // A finishing activity or null dialog only logs. Only IllegalStateException is caught;
            // other exceptions propagate.
            if (!isActivityActive(activity) || dialog == null) {
                HwLog.warn(TAG, "safeDialogDismiss error, activity or dialog is null.");
                return;
            }
            dialog.dismiss();
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "dialog dismiss error, IllegalStateException");
        }
    }

    /**
     * Safety show the dialog when the targeted activity is finishing or finished.
     *
     * @param activity the target activity
     * @param dialog   the dialog to show
     */
    public static void safeDialogShow(Activity activity, AlertDialog dialog) {
        try {
            // A dialog already showing is not shown again. The same warning text is logged for
            // every skip reason.
            if (!isActivityActive(activity) || dialog == null || dialog.isShowing()) {
                HwLog.warn(TAG, "safeDialogShow error, activity or dialog is null.");
                return;
            }
            dialog.show();
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "dialog dismiss error, IllegalStateException");
        }
    }

    /**
     * Check if the activity is active.
     *
     * @param activity the check activity
     * @return return true if activity is not finishing or finished. else return false.
     */
    public static boolean isActivityActive(Activity activity) {
        // Checks only isFinishing; an activity that is destroyed but not finishing still counts as
        // active.
        return !(activity == null || activity.isFinishing());
    }
}
