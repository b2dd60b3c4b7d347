/*
 * Picks a preferred handler app for ACTION_VIEW intents: the public method checks its inputs,
 * getDefaultPackageName maps the intent's MIME type to one of the package-name constants, and
 * setHwPackage pins the intent to that package only when the system has no chosen default handler
 * and the package is installed. The intent passed in is changed in place and also returned; every
 * invalid or unmatched case returns it untouched.
 */
package com.huawei.support.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

public class HwResolverUtil {
    private static final String DEFAULT_BROWSER_PACKAGE_NAME = "com.huawei.browser";

    private static final String DEFAULT_CALENDER_PACKAGE_NAME = "com.android.calendar";

    private static final String DEFAULT_MUSIC_PACKAGE_NAME = "com.android.mediacenter";

    private static final String DEFAULT_NOTE_PACKAGE_NAME = "com.example.android.notepad";

    private static final String DEFAULT_OVERSEAS_VIDEO_PACKAGE_NAME = "com.huawei.himovie.overseas";

    private static final String DEFAULT_VIDEO_PACKAGE_NAME = "com.huawei.himovie";

    private static final String DEFAULT_WPS_PACKAGE_NAME = "cn.wps.moffice_eng";

    private static final String DEFAULT_ZIP_PACKAGE_NAME = "com.huawei.hidisk";

    private static final String RESOLVER_ACTIVITY_PACKAGE_NAME = "com.huawei.android.internal.app";

    private static final String TAG = "HwResolverUtil";

    private HwResolverUtil() {
    }

    /**
     * Returns intent unchanged when context, intent or the PackageManager is null, or when the
     * action is anything but ACTION_VIEW, a null action included; only then is a package looked up
     * and possibly set. isChinaVersion only affects which video package is chosen.
     */
    public static Intent getDefaultHuaweiPackageIntent(Context context, Intent intent, boolean isChinaVersion) {
        // invalid parameter check
        if (context == null || intent == null) {
            return intent;
        }

        PackageManager pkgManager = context.getPackageManager();
        if (pkgManager == null) {
            return intent;
        }

        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String packageName = getDefaultPackageName(intent, isChinaVersion);
            intent = setHwPackage(pkgManager, intent, packageName);
        } else {
            Log.i(TAG, "action of intent is " + action);
        }
        return intent;
    }

    /**
     * Returns the empty string when the type is null or no rule matches, which later makes
     * checkApkExist return false so nothing is set. Matching is exact, case-sensitive comparison,
     * except video/ and audio/, which match by prefix: video/mp4 picks DEFAULT_VIDEO_PACKAGE_NAME
     * when isChinaVersion is true and the overseas one otherwise.
     */
    private static String getDefaultPackageName(Intent intent,boolean isChinaVersion) {
        String defaultPkgName = "";
        String type = intent.getType();

        if (type == null) {
            Log.w(TAG, "type is null");
        } else if ("vnd.android-dir/notes-list".equals(type)) {
            defaultPkgName = DEFAULT_NOTE_PACKAGE_NAME;
        } else if ("time/epoch".equals(type)) {
            defaultPkgName = DEFAULT_CALENDER_PACKAGE_NAME;
        } else if (type.startsWith("video/")) {
            if(isChinaVersion) {
                defaultPkgName = DEFAULT_VIDEO_PACKAGE_NAME;
            }else {
                defaultPkgName = DEFAULT_OVERSEAS_VIDEO_PACKAGE_NAME;
            }
        } else if (type.startsWith("audio/")) {
            defaultPkgName = DEFAULT_MUSIC_PACKAGE_NAME;
        } else if ("text/html".equals(type)) {
            defaultPkgName = DEFAULT_BROWSER_PACKAGE_NAME;
        } else if ("application/zip".equals(type)) {
            defaultPkgName = DEFAULT_ZIP_PACKAGE_NAME;
        } else {
            // Four document types share the one office-suite package; any other type leaves the
            // name empty.
            boolean isWps = "application/pdf".equals(type) || "application/msword".equals(type)
                    || "application/vnd.ms-excel".equals(type) || "application/mspowerpoint".equals(type);

            if (isWps) {
                defaultPkgName = DEFAULT_WPS_PACKAGE_NAME;
            }
        }

        return defaultPkgName;
    }

    /**
     * set default package to intent.
     *
     * @param pm
     *            packagemanager
     * @param intent
     *            original intent
     * @param packageName
     *            default packageName to be set
     * @return the intent, with the package set when no other default app handles it
     */
    private static Intent setHwPackage(PackageManager pm, Intent intent, String packageName) {
        if (pm == null || packageName == null || intent == null) {
            return intent;
        }
        // MATCH_DEFAULT_ONLY limits resolution to activities that accept CATEGORY_DEFAULT; a
        // result whose package equals RESOLVER_ACTIVITY_PACKAGE_NAME, compared ignoring case,
        // counts as no chosen default, just like a null result.
        ResolveInfo resInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isSystemDefaultPkg = (resInfo != null) && (resInfo.activityInfo != null)
                && !RESOLVER_ACTIVITY_PACKAGE_NAME.equalsIgnoreCase(resInfo.activityInfo.packageName);

        boolean isCustomPkgExist = checkApkExist(pm, packageName);
        // The package is pinned only when both hold, so a default app that already resolves the
        // intent is never overridden.
        boolean setCustomPkg = !isSystemDefaultPkg && isCustomPkgExist;

        if (setCustomPkg) {
            intent.setPackage(packageName);
        }

        return intent;
    }

    /**
     * True only for a non-empty name that getApplicationInfo finds; NameNotFoundException means
     * the package is not installed and yields false.
     */
    private static boolean checkApkExist(PackageManager pm, String packageName) {
        boolean ret = false;

        if (!TextUtils.isEmpty(packageName) && pm != null) {
            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                ret = false;
            }
        }
        return ret;
    }
}
