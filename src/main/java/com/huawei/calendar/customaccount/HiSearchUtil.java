/*
 * Guides the user to restore an email account through a search app, or explains why this is not
 * possible. The search app's main activity is named by an explicit component. When
 * Utils.getIsChinaVersion is false, only an informational dialog with an OK button is shown.
 * Otherwise, if no activity resolves for that component, a long multi-line toast is shown; if one
 * does, a confirm dialog asks before opening it.
 */
package com.huawei.calendar.customaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.HwDialogUtils;

/**
 * Install or back up Hi Search
 */
public class HiSearchUtil {
    /**
     * Hi Search Package
     */
    private static final String HISEARCH_PACKAGE = "com.huawei.search";

    /**
     * Main activity class inside HISEARCH_PACKAGE, used to build the explicit component for the
     * launch intent.
     */
    private static final String HISEARCH_PACKAGE_START_ACTIVITY = "com.huawei.search.MainActivity";

    private static final String TAG = "HiSearchUtil";

    private HiSearchUtil() {

    }

    /**
     * Show Hi Search Dialog for install
     *
     * @param activity activity
     */
    public static void showDialogForInstallEmail(Activity activity) {
        // A finishing activity cannot host dialogs or toasts reliably, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            Log.error(TAG, "showDialogForInstallEmail, activity is null");
            return;
        }

        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.setComponent(new ComponentName(HISEARCH_PACKAGE, HISEARCH_PACKAGE_START_ACTIVITY));
        // On non-China versions the intent is built but never used; only the informational dialog
        // appears.
        if (!Utils.getIsChinaVersion()) {
            // overseas phone mailbox account display change
            if (!activity.isFinishing()) {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(HwUtils.getGeneralBrandString(activity,
                                R.string.calendar_account_noexchange_prompt_overseas_brand,
                                R.string.calendar_account_noexchange_prompt_overseas))
                        .setNeutralButton(R.string.icloud_sync_dialog_ok_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create();
                HwDialogUtils.safeDialogShow(activity, dialog);
            }
        } else {
            // A size of 0 means no installed activity matches the component, so the user gets a
            // toast instead of a launch.
            if (HwUtils.queryIntentActivitiesSize(activity, startIntent) == 0) {
                HwUtils.toastFormatToMoreLines(activity, HwUtils
                        .getGeneralBrandString(activity,
                                R.string.calendar_account_noexchange_prompt_brand,
                                R.string.calendar_account_noexchange_prompt),
                        Toast.LENGTH_LONG).show();
            } else {
                // jump to Hi Search
                startHiSearch(activity, startIntent);
            }
        }
    }

    /**
     * Shows a confirm dialog; the positive button launches the given intent, and the negative
     * button only dismisses.
     */
    private static void startHiSearch(Activity activity, Intent intent) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(HwUtils
                .getGeneralBrandString(activity, R.string.calendar_account_restore_email_title_brand,
                        R.string.calendar_account_restore_email_title))
                .setMessage(HwUtils
                        .getGeneralBrandString(activity, R.string.calendar_account_restore_email_content_brand,
                                R.string.calendar_account_restore_email_content))
                .setPositiveButton(activity.getString(R.string.calendar_account_to_restore_email),
                        (dialog, which) -> {
                            Utils.safeStartActivity(activity, intent, TAG);
                            // Called right after the start so the slide transition applies to this
                            // launch.
                            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                        })
                .setNegativeButton(activity.getString(R.string.discard_label),
                        (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = dialogBuilder.create();
        HwDialogUtils.safeDialogShow(activity, dialog);
    }
}
