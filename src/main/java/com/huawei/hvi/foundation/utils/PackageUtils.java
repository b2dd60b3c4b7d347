/*
 * Answers questions about installed packages through the platform PackageManager: whether a
 * package exists, its version code and name, meta-data values from this app's manifest, this app's
 * uid and a client app id. Every method reaches the PackageManager through
 * AppContext.getContext(), and lookup failures (NameNotFoundException or a RuntimeException) are
 * caught and turned into a fallback such as false, 0, "", null or a caller's default. The only
 * shared state is VERSION_MAP, which keeps this app's own version code after the first lookup
 * through getVersionCode(int). The signature-checked getVersionCode compares a SHA-256 fingerprint
 * from ApkSignUtils before delegating to the plain lookup.
 */
package com.huawei.hvi.foundation.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用包信息工具
 */
public final class PackageUtils {
    /**
     * Keyed by package name and filled only by getVersionCode(int), with this app's own name; an
     * entry, including a fallback stored after a failed lookup, stays for the life of the process.
     */
    private static final Map<String, Integer> VERSION_MAP = new HashMap<>();

    private static final String TAG = "PackageUtils";

    private static final String PREFIX_HMS_CLIENT_APPID_VALUE = "appid=";

    private static final String HMS_CLIENT_APPID_META_NAME = "com.huawei.hms.client.appid";

    private PackageUtils() {

    }

    /**
     * 判断apk是否安装
     *
     * @param pkname the package name
     * @return the boolean
     */
    public static boolean isPackageInstalled(String pkname) {
        if (TextUtils.isEmpty(pkname)) {
            return false;
        }
        PackageManager manager = AppContext.getContext().getPackageManager();
        if (manager == null) {
            return false;
        }
        PackageInfo info = null;
        try {
            // Any returned PackageInfo counts as installed; an unknown name lands in the catch and
            // yields false.
            info = manager.getPackageInfo(pkname, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            return false;
        }
        return info != null;
    }

    /**
     * checkApkExist:(判断某个包名的apk是否存在). <br>
     * checkApkExist:(存在的话返回true, 否则返回false). <br>
     *
     * @param packageName the package name
     * @return the boolean
     */
    public static boolean checkApkExist(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager manager = AppContext.getContext().getPackageManager();
        if (manager == null) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so this
            // can report true where isPackageInstalled reports false; the returned info is unused,
            // only whether the call throws matters.
            manager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * 版本号getVersionCode，获取手机当前apk的versionCode
     *
     * @return int versionCode
     */
    public static int getVersionCode() {
        // Goes through the cached overload, with 0 as the value returned when the lookup fails.
        return getVersionCode(0);
    }

    /**
     * 版本号getVersionCode，获取相应apk的versionCode
     *
     * @param packageName 包名
     * @return 版本号
     */
    public static int getVersionCode(String packageName) {
        // Uncached lookup for any package, falling back to 0.
        return getVersionCode(packageName, 0);
    }

    /**
     * 版本号getVersionCode，获取相应apk的versionCode
     *
     * @param packageName 包名
     * @param defaultValue 获取版本号失败时返回该值
     * @return 版本号
     */
    public static int getVersionCode(String packageName, int defaultValue) {
        // Each missing piece below (name, context, package manager) logs a warning and returns
        // defaultValue.
        if (packageName == null) {
            Log.w(TAG, "want to get current version code but no get packageName!");
            return defaultValue;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            Log.w(TAG, "want to get current version code but no get application context!");
            return defaultValue;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Log.w(TAG, "want to get current version code but no get package manager!");
            return defaultValue;
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            Log.i(TAG, "find version for the package name, versionCode:" + packageInfo.versionCode);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "not find version for the package name:" + packageName);
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException, e=" + e.getMessage());
        }
        // Reached only after one of the two catches, both of which log and fall through to the
        // caller's default.
        return defaultValue;
    }

    /**
     * 版本号getVersionCode，获取相应apk的versionCode
     *
     * @param defaultValue 获取版本号失败时返回该值
     * @return 版本号
     */
    public static int getVersionCode(int defaultValue) {
        // getPackageName() gives "" when there is no context, so "" can become a cache key.
        String key = getPackageName();
        Integer ver = VERSION_MAP.get(key);
        if (ver == null) {
            // On a miss, the lookup result or defaultValue is stored; e.g. a first call with
            // default 5 that fails stores 5, and a later call with default 7 then returns 5
            // without a new lookup.
            ver = getVersionCode(getPackageName(), defaultValue);
            VERSION_MAP.put(key, ver);
        }
        return ver;
    }

    /**
     * 版本号getVersionName，获取手机当前apk的versionName
     *
     * @return String versionName
     */
    public static String getVersionName() {
        String packageName = getPackageName();
        return getVersionName(packageName);
    }

    /**
     * 版本号getVersionName，获取手机对应包名的versionName
     *
     * @param packageName packageName
     * @return String versionName
     */
    public static String getVersionName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }

        PackageManager packageManager = AppContext.getContext().getPackageManager();
        if (packageManager == null) {
            return "";
        }

        // Starts as "" so a failed lookup returns ""; a found package whose manifest sets no
        // versionName returns that null field instead.
        String versionName = "";
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.e(TAG, "PackageUtils", e);
        }
        return versionName;
    }

    /**
     * Returns "" rather than null when the context is not yet available; the callers here treat
     * that as an empty name.
     */
    public static String getPackageName() {
        String packageName = "";
        Context context = AppContext.getContext();
        if (context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取manifest文件中application节点下meta-data对应的String值
     *
     * @param keyName 为meta-data中name的值
     * @return 返回meta-data中value的值
     */
    public static String getPackageMeta(String keyName) {
        if (TextUtils.isEmpty(keyName)) {
            return "";
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return "";
        }
        ApplicationInfo ai = null;
        try {
            // Reads this app's own meta-data (getPackageName()), not another package's;
            // GET_META_DATA is needed for ai.metaData to be filled.
            ai = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.e(TAG, "get package meta failed.", e);
            return "";
        }
        if (ai == null) {
            return "";
        }
        if (ai.metaData == null) {
            return "";
        }
        // Bundle.getString returns null when the key is absent or holds a non-string value, so the
        // result can be null despite the "" fallbacks above.
        return ai.metaData.getString(keyName);
    }

    /**
     * 获取manifest文件中application节点下meta-data对应的int值
     *
     * @param keyName 为meta-data中name的值
     * @return 返回meta-data中value的值
     */
    public static int getIntPackageMeta(String keyName, int defaultValue) {
        // Same lookup path as getPackageMeta, with every failure returning defaultValue.
        if (TextUtils.isEmpty(keyName)) {
            return defaultValue;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return defaultValue;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return defaultValue;
        }
        ApplicationInfo ai;
        try {
            ai = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.e(TAG, "get package meta failed.", e);
            return defaultValue;
        }
        if (ai == null) {
            return defaultValue;
        }
        if (ai.metaData == null) {
            return defaultValue;
        }
        // getInt returns defaultValue both when the key is missing and when the stored value is
        // not an int, such as a string.
        return ai.metaData.getInt(keyName, defaultValue);
    }

    /**
     * 获取apk返回packageInfo
     *
     * @param applicationName 包名
     * @return packageInfo
     */
    public static PackageInfo getApkPackageInfo(String applicationName) {
        Log.i(TAG, "start getApkPackageInfo");
        if (TextUtils.isEmpty(applicationName)) {
            return null;
        }
        // Unlike the other lookups this catches any Exception, returning null for an empty name, a
        // missing context or manager, and any failure; GET_META_DATA fills the meta-data of the
        // returned info.
        PackageInfo packageInfo = null;
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return null;
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(applicationName, PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e(TAG, "getPackageInfo NameNotFoundException: " + applicationName);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo Exception", e);
        }
        return packageInfo;
    }

    /**
     * Reads the app-id meta-data entry of this app and strips a leading "appid=" prefix: e.g.
     * "appid=12345" becomes "12345", a value without the prefix comes back unchanged.
     */
    public static String getHmsAppId() {
        String id = getPackageMeta(HMS_CLIENT_APPID_META_NAME);
        if (!TextUtils.isEmpty(id)) {
            if (id.startsWith(PREFIX_HMS_CLIENT_APPID_VALUE)) {
                id = id.substring(PREFIX_HMS_CLIENT_APPID_VALUE.length());
            }
        } else {
            // Also covers a null from getPackageMeta, so callers always get a non-null string.
            id = "";
        }
        return id;
    }

    /**
     * A null context or manager throws NullPointerException, a RuntimeException, so it is caught
     * like a missing package and -1 is returned.
     */
    public static int getUid() {
        try {
            Context ctx = AppContext.getContext();
            PackageManager packageManager = ctx.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            return applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.e(TAG, "getUid exception", e);
            return -1;
        }
    }

    /**
     * getVersionCode
     *
     * @param packageName String
     * @param signature String
     * @return int
     */
    public static int getVersionCode(String packageName, String signature) {
        // 0 is returned for an empty name, for a signature mismatch and by the plain lookup on
        // failure alike.
        if (StringUtils.isEmpty(packageName)) {
            Log.w(TAG, "getVersionCode, packageName is empty!");
            return 0;
        }
        String fingerPrint = "";

        // 判断参数中拥有包序列号的时候再从packagename中取签名信息
        if (StringUtils.isNotEmpty(signature)) {
            fingerPrint = ApkSignUtils
                    .getSHA256FingerPrintByPackageName(AppContext.getContext(), packageName);
        }
        // Passes when no signature was supplied or when it equals the installed package's SHA-256
        // fingerprint as StringUtils.isEqual compares them; the version then comes from the
        // uncached getVersionCode(String).
        if (StringUtils.isEmpty(signature) || StringUtils.isEqual(signature, fingerPrint)) {
            return PackageUtils.getVersionCode(packageName);
        } else {
            Log.w(TAG, "getVersionCode, different signatures!");
            return 0;
        }
    }

}
