package com.huawei.calendarsubscription.view.fastview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.ExitUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.SubscriptionDialogUtils;
import com.huawei.fastengine.fastview.FastSDKEngine;

/**
 * FastEngineHelper
 */
public class FastEngineHelper {
    private static final String logTag = "r";
    /**
     * -1 means the engine version has not been set; any other value is used as the cached version.
     */
    private static int engineVersion = -1;

    private FastEngineHelper() {}

    /**
     * check the version of engine
     * @param context context need to check
     * @param templateVersion which version to check
     * @return the result of checking the version
     */
    public static boolean checkEngineVersion(Context context, int templateVersion) {
        if (context == null) {
            HwLog.error(logTag, "fast engine is invalid, context is null.");
            return false;
        }
        int version;
        // Uses the cached version once set; otherwise asks the SDK on every call.
        if (FastEngineHelper.isFastEngineInitialized()) {
            version = engineVersion;
        } else {
            version = FastSDKEngine.getVersion(context);
        }
        // A negative version from the SDK is treated as unavailable.
        if (version < 0) {
            HwLog.error(logTag, "get fast SDK engine version error, version " + version);
            return false;
        }
        HwLog.debug(logTag, "Engine version is " + version + " card template version is " + templateVersion);
        // The engine passes when its version is at least the template's.
        return version >= templateVersion;
    }

    /**
     * @param context context
     * @param name package name of the app to show in the market
     */
    private static void openMarketDetails(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            HwLog.error(logTag, "callDetailsBySchemeMarket, context or name is null.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + name);
        if (uri == null) {
            return;
        }
        intent.setData(uri);
        // Opened in the app market package only; if that app is missing, the catch below just
        // logs.
        intent.setPackage("com.huawei.appmarket");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // The exit task is submitted only after the market page has been started.
            BackgroundTaskUtils.submit(new ExitUtils.ExitRunnable());
        } catch (ActivityNotFoundException e) {
            HwLog.error(logTag, "callDetailsBySchemeMarket activity not found.");
        }
    }

    /**
     * check if fastEngine has been initialized
     * @return the result of check
     */
    public static boolean isFastEngineInitialized() {
        boolean result = engineVersion != -1;
        HwLog.debug(logTag, "isFastEngineInit: " + result);
        return result;
    }

    /**
     * set init version of engine
     * @param initVersion shall be set
     */
    public static void setEngineVersion(int initVersion) {
        HwLog.debug(logTag, "setFastEngineInit initVersion: " + initVersion);
        engineVersion = initVersion;
    }

    /**
     * show download dialog
     * @param context which activity to show
     * @param message the content to show
     */
    public static void showDownloadDialog(Context context, String message) {
        if (context == null) {
            HwLog.error(logTag, "show download fast engine fail, context is null.");
            return;
        }
        // The dialog is shown at most once while this flag stays set.
        boolean isDialogShow = SubscriptionDialogUtils.isUpdateFastAppDialogShown(context);
        if (isDialogShow) {
            HwLog.warn(logTag, "Download fast all dialog has already shown, no need shown.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(R.string.calendar_agree,
                        (dialog, which) -> FastEngineHelper.onDownloadConfirmed(context, dialog, which))
                .setNegativeButton(R.string.calendar_discard_label,
                        (dialog, which) -> onDownloadCancelled(dialog, which))
                .create();
        // Only an Activity that is not finishing can show the dialog; other contexts return
        // without showing it or setting the flag.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            builder.show();
            // The flag is set only after the dialog has really been shown.
            SubscriptionDialogUtils.setUpdateFastAppDialogShown(context, true);
        }
    }

    private static void onDownloadConfirmed(Context context, DialogInterface dialog, int which) {
        openMarketDetails(context, "com.huawei.fastapp");
        dialog.dismiss();
    }

    private static void onDownloadCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * to ensure the version of fast engine and card version is ok
     * @param context the context to show dialog
     * @param version version fo card, which is different from version of fast engine
     * @return the result of ensuring
     */
    public static boolean ensureFastEngine(Context context, int version) {
        if (context == null) {
            return false;
        }
        // Zero or negative card versions fail without a dialog.
        if (version <= 0) {
            return false;
        }
        // On failure the user is offered the download, and the card is not shown now.
        if (!FastEngineHelper.checkEngineVersion(context, version)) {
            HwLog.warn(logTag, "fast engine is invalid.");
            String message = String.format("%s%s",
                    context.getApplicationContext().getResources()
                            .getString(R.string.calendar_sub_download_fast_app),
                    context.getApplicationContext().getResources()
                            .getString(R.string.calendar_sub_download_fast_app_restart));
            showDownloadDialog(context, message);
            return false;
        }
        return true;
    }

    /**
     * Sets the version back to -1, so the next check asks the SDK again.
     */
    public static void resetFastEngineInit() {
        engineVersion = -1;
        HwLog.debug(logTag, "init FastSdk version.");
    }
}
