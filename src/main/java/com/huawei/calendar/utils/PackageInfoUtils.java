/*
 * Reads <meta-data> values declared in an installed package's manifest through the package
 * manager, wrapping results in Optional so that missing packages or metadata fall back cleanly.
 */
package com.huawei.calendar.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;

import java.util.Optional;

public class PackageInfoUtils {
    private static final String TAG = "PackageInfoUtils";

    private PackageInfoUtils() {
    }

    /**
     * Empty for an empty name, a missing package manager, an unknown package, or a package with no
     * metadata bundle. The flag 128 asks the package manager to fill in metaData.
     */
    public static Optional<Bundle> getApplicationMetaData(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Log.error(TAG, "getMetaData get invalid params");
            return Optional.empty();
        }
        PackageManager pm = Utils.getAppContext().getPackageManager();
        if (pm == null) {
            Log.error(TAG, "getMetaData get null pm");
            return Optional.empty();
        }
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 128);
            if (applicationInfo != null) {
                return Optional.ofNullable(applicationInfo.metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "getMetaData package not found:" + packageName);
        }
        return Optional.empty();
    }

    public static int getMetaDataInt(String packageName, String metaDataName, int defaultValue) {
        // The default applies only when there is no bundle at all. If the bundle exists but lacks
        // the key, Bundle.getInt returns 0, not defaultValue.
        return getApplicationMetaData(packageName).map(bundle -> bundle.getInt(metaDataName)).orElse(defaultValue);
    }
}
