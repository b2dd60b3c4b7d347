package com.huawei.featurelayer.featureframework.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Gets the feature framework installed: opens its page in the app store.
 */
public final class FeatureFrameworkDownloaderEntry {
    private static final String TAG = "FLTAG.FFDE";

    private FeatureFrameworkDownloaderEntry() {
    }

    /**
     * @param context any context
     * @param packageName the package to install
     */
    public static void downloadApk(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app store to download " + packageName);
        }
    }
}
