/*
 * Reads this app's version code and version name from the package manager. The passed context only
 * supplies the package name; the lookup itself uses the context held by RegionConfigManager. A
 * missing context or a failed lookup yields an empty string.
 */
package com.huawei.petalplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class AppInfoUtils2 {
    public static String getVersionCode(Context context) {
        // The flag value 16384 is passed unchanged as the lookup type. A null result becomes an
        // empty string.
        PackageInfo packageInfo = getPackageInfo2(context.getPackageName(), 16384);
        if (packageInfo == null) {
            return "";
        }
        // On API 28 and above the long version code is used; older releases read the int
        // versionCode field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
           return String.valueOf(packageInfo.getLongVersionCode());
        }
        return String.valueOf(packageInfo.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context.getPackageName(), 16384);
        if (packageInfo == null) {
            return "";
        }
        Log.d("AppInfoUtils", "getPackageInfo versionName: " + packageInfo.versionName);
        // String.valueOf turns a null versionName into the text "null", not an empty string.
        return String.valueOf(packageInfo.versionName);
    }

    public static PackageInfo getPackageInfo2(String packageName, int type) {
        // Without a context registered in RegionConfigManager, no lookup is tried and null is
        // returned.
        if (RegionConfigManager.getInstance().getContext() == null) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = RegionConfigManager.getInstance().getContext().getPackageManager().getPackageInfo(packageName, type);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("AppInfoUtils", "getPackageInfo NameNotFoundException: " + e.getMessage());
        } catch (Exception e2) {
            // Any other exception is logged with the package name and leaves the result null.
            Log.e("AppInfoUtils", "getPackageInfo Exception" + String.format(Locale.ROOT, "%s: %s ", e2.getMessage(), packageName));
        }
        return packageInfo;
    }
}
