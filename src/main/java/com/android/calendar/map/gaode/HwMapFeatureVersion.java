/*
 * Reads the installed version code of the shared map feature package, returning 0 for a null
 * context, a missing package or null package info. On API 28 and later it reads
 * getLongVersionCode, otherwise the older int versionCode field.
 */
package com.android.calendar.map.gaode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.calendar.Log;

/**
 * get the huawei map feature app version.
 */
public class HwMapFeatureVersion {
    /**
     * API level 28, the first to provide PackageInfo.getLongVersionCode.
     */
    private static final int SDK_VERSION = 28;

    private static final String TAG = "HwMapFeatureVersion";

    private static final String HW_MAP_FEATURE_PACKAGE_NAME = "com.huawei.featurelayer.sharedfeature.map";

    private HwMapFeatureVersion() {
    }

    /**
     * obtain the map feature app version code.
     *
     * @param context the context.
     * @return the version code.
     */
    public static long getHwMapFeatureVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        PackageManager packageManager = context.getPackageManager();
        long versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(HW_MAP_FEATURE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.error(TAG, "NameNotFoundException");
            return versionCode;
        }
        if (packageInfo == null) {
            Log.warning(TAG, "apk is not existent");
            return versionCode;
        } else {
            Log.info(TAG, "getHwMapFeatureVersionCode = " + packageInfo.versionName);
            // Older levels lack getLongVersionCode, so the int field is widened to long instead.
            if (Build.VERSION.SDK_INT >= SDK_VERSION) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            return versionCode;
        }
    }
}
