package com.huawei.calendarsubscription.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.calendarsubscription.R;
import com.huawei.secure.android.common.intent.IntentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Utils
 */
public class Utils {

    /**
     * TAG
     */
    private static final String TAG = "Utils";

    /**
     * zone
     */
    public static final String ZONE_CODE_CHINA = "CN";

    /**
     * zone
     */
    public static final String ZONE_CODE_HK = "HK";

    /**
     * zone
     */
    public static final String ZONE_CODE_MO = "MO";

    /**
     * zone
     */
    public static final String ZONE_CODE_TW = "TW";

    /**
     * default Version Code
     */
    public static final String DEFAULT_VERSIONCODE = "1.0";

    /**
     * Permission
     */
    public static final String CALENDAR_ACCESS = "com.android.calendar.huawei.permission.CALENDAR_ACCESS";

    /**
     * CHARSET_REG
     */
    private static final Pattern CHARSET_REG = Pattern.compile("^[-\\+]?[\\d]*$");

    /**
     * SystemPropertiesEx
     */
    public static final String SYSTEMPROPERTIES_CLASS = "com.huawei.android.os.SystemPropertiesEx";

    /**
     * Returned by setSystemColor only when context is null, keeping it apart from the 0 a missing
     * theme attribute yields.
     */
    private static final int SYSTEM_COLOR_DEFAULT = -1;

    /**
     * System property read by setActivityFeature; when true, the status bar background path is
     * taken at any SDK level.
     */
    private static final String RO_CONFIG_HW_TINT = "ro.config.hw_tint";

    private static final String HONOR = "HONOR";

    /**
     * Process-wide context set through setAppContext; exitTracelessModeAndRebootApp does nothing
     * while it is null.
     */
    private static Context sAppContext;

    /**
     * isChineseCN
     */
    private static boolean isChineseCN = true;

    /**
     * Get app context.
     *
     * @return app context object
     */
    public static Context getAppContext() {
        // Null until setAppContext has been called.
        return Utils.sAppContext;
    }

    /**
     * set app context.
     *
     * @param appContext context
     */
    public static synchronized void setAppContext(Context appContext) {
        Utils.sAppContext = appContext;
    }

    /**
     * judge if current language is Chinese or not
     *
     * @param context context
     * @return true if current language is Chinese, or false
     */
    public static boolean isChineseCN(Context context) {
        // Returns the flag cached by the last setIsChineseCN call; it is true before any call.
        return isChineseCN;
    }

    /**
     * getIsChinaVersion
     *
     * @return result
     */
    public static boolean getIsChinaVersion() {
        // Region comes from the build property, not the user locale, so switching language doesn't
        // change it; a missing property gives "", which never matches.
        String region = SystemPropertiesEx.get("ro.product.locale.region", "");
        return ZONE_CODE_CHINA.equalsIgnoreCase(region);
    }

    /**
     * isHonor
     *
     * @return result
     */
    public static boolean isHonor() {
        // Brand comparison ignores case, so "honor" and "Honor" both count.
        String brand = SystemPropertiesEx.get("ro.product.brand");
        return HONOR.equalsIgnoreCase(brand);
    }

    /**
     * isChineseCN
     *
     * @param region region
     * @return result
     */
    public static boolean isChineseCN(String region) {
        if (TextUtils.isEmpty(region)) {
            return false;
        }
        // Upper-case with a fixed English locale so the result doesn't depend on the device
        // default locale; "cn" and "Cn" both match.
        return ZONE_CODE_CHINA.equals(region.toUpperCase(new Locale("EN")));
    }

    /**
     * isChineseCNHKMO
     *
     * @param region region
     * @return result
     */
    public static boolean isChineseCNHKMO(String region) {
        if (TextUtils.isEmpty(region)) {
            return false;
        }
        // HK and MO count only when the device language is Chinese, while CN counts for any
        // language; region "hk" with language "en" gives false.
        String language = Locale.getDefault().getLanguage();
        String sysRegion = region.toUpperCase(new Locale("EN"));
        boolean isHK = false;
        if ("zh".equals(language) && ZONE_CODE_HK.equals(sysRegion)) {
            isHK = true;
        }
        boolean isMO = false;
        if ("zh".equals(language) && ZONE_CODE_MO.equals(sysRegion)) {
            isMO = true;
        }
        return ZONE_CODE_CHINA.equals(sysRegion) || isHK || isMO;
    }

    /**
     * set whether the system language is Chinese/China or not.
     *
     * @param context context
     */
    public static void setIsChineseCN(Context context) {
        // A null context or resources leaves the cached flag unchanged.
        if (context == null) {
            return;
        }
        final Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        final Configuration configuration = resources.getConfiguration();
        final String language = configuration.locale.getLanguage();
        final String country = configuration.locale.getCountry();
        // Language and country must both match, so zh-TW or en-CN give false.
        isChineseCN = "zh".equals(language) && "CN".equals(country);
    }

    /**
     * check whether className exist.
     *
     * @param className className
     * @return true if className exist, false for others
     */
    public static boolean isExistClass(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        try {
            // Class.forName also initializes the class when found, so its static initializers run
            // here.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            HwLog.warn(TAG, "isExistClass , class not found " + HwLog.printException(e));
            return false;
        }
    }

    /**
     * safe start Activity action.
     *
     * @param context context
     * @param intent  intent
     * @param logTag  log Tag
     */
    public static void safeStartActivity(Context context, Intent intent, String logTag) {
        // Null arguments do nothing; a missing target activity or an illegal state is logged under
        // the caller's tag instead of thrown.
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwLog.error(logTag, "safeStartActivity ActivityNotFoundException " + HwLog.printException(e));
        } catch (IllegalStateException e) {
            HwLog.error(logTag, "safeStartActivity IllegalStateException " + HwLog.printException(e));
        }
    }

    /**
     * get Inner Sdcard Path
     *
     * @param mContext context
     * @return value
     */
    public static String[] getInnerSdcardPath(Context mContext) {
        // Always a one-element array, holding null when context is null.
        String applicationDir = null;
        if (mContext != null) {
            applicationDir = mContext.getFilesDir().getPath();
        }
        return new String[]{applicationDir};
    }

    /**
     * setActivityFeature
     *
     * @param activity activity
     * @param window   window
     */
    public static void setActivityFeature(Activity activity, Window window) {
        if (activity == null || window == null) {
            return;
        }

        // requestWindowFeature must run before the activity sets its content view, or Android
        // throws AndroidRuntimeException.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean isHwTint = SystemPropertiesEx.getBoolean(RO_CONFIG_HW_TINT, false);
        // Devices up to P without the tint property get a translucent status bar with content laid
        // out beneath it; all others draw their own bar background in colorWindowsBg.
        if (!isHwTint && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Existing visibility flags are kept and the new ones ORed in, whereas the translucent
            // branch overwrites them.
            int origin = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(
                origin | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorWindowsBg));
        }
    }

    /**
     * stringToInt
     *
     * @param str str
     * @return value
     */
    public static int stringToInt(String str) {
        // Null, empty, non-numeric or out-of-range input yields 0, so a 0 result can't be told
        // apart from a failed parse; "2147483648" gives 0.
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            HwLog.error(TAG, "stringToInt, parse to int fail.");
        }
        return result;
    }

    /**
     * stringToLong
     *
     * @param str str
     * @return value
     */
    public static long stringToLong(String str) {
        // Any parse failure returns 0, as in stringToInt.
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {
            HwLog.error(TAG, "stringToLong, parse to long fail.");
        }
        return result;
    }

    /**
     * parseInt
     *
     * @param str          str
     * @param defaultValue defaultValue
     * @return value
     */
    public static int parseInt(String str, int defaultValue) {
        // Unlike stringToInt the caller picks the fallback, and null returns it without logging.
        if (str == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            HwLog.error(TAG, "parseInt error.");
            return defaultValue;
        }
    }

    /**
     * Judge if network is available or not.
     *
     * @param context context
     * @return if network is available or not.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // No active network gives false.
        return networkInfo != null && networkInfo.isAvailable();
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        Object connService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // instanceof also rejects a null service.
        if (connService instanceof ConnectivityManager) {
            return ((ConnectivityManager) connService).getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * isRtl
     *
     * @return value
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * get Color By Id
     *
     * @param context context
     * @param id      id
     * @return color value
     */
    public static int getColorById(Context context, int id) {
        if (context == null) {
            return 0;
        }
        // Resources come from the application context but the theme from the passed context, so
        // themed colors follow the caller's theme. A missing id returns 0.
        Context applicationContext = context.getApplicationContext();
        Resources resource = applicationContext.getResources();

        try {
            return resource.getColor(id, context.getTheme());
        } catch (Resources.NotFoundException e) {
            HwLog.warn(TAG, "getString formatArgs id exception " + HwLog.printException(e));
            return 0;
        }
    }

    /**
     * setNotchEnable, let cutout screen is full screen.
     *
     * @param activity setNotchEnable
     */
    public static void setNotchEnable(Activity activity) {
        if (activity == null) {
            return;
        }

        // Only notched screens get their cutout mode changed.
        if (HwNotchSizeUtil.hasNotchInScreen()) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * set System Color
     *
     * @param context  context
     * @param position color attribute id
     * @return int
     */
    public static int setSystemColor(Context context, int position) {
        if (context == null) {
            HwLog.error(TAG, "setSystemColor() context is null.");
            return SYSTEM_COLOR_DEFAULT;
        }
        int[] attrs = new int[] {position};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // An attribute absent from the theme gives 0, unlike the -1 returned for a null context.
        int systemColor = ta.getColor(0, 0);
        // The TypedArray must be recycled once read, since it is taken from a shared pool.
        ta.recycle();
        return systemColor;
    }

    /**
     * is App Installed
     *
     * @param context     context
     * @param packageName application package name
     * @return return if app is already installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        // Flag 0 asks for basic package info only; package names are all that is compared.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }

        // judge whether app is already installed.
        return packageNames.contains(packageName);
    }

    /**
     * get Apk's version code info.
     *
     * @param context     context
     * @param packageName packageName
     * @return return version code
     */
    public static String getApkVersionCode(Context context, String packageName) {
        // A null context or an unknown package both yield DEFAULT_VERSIONCODE, "1.0".
        if (context != null) {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            String versionCode;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_INSTRUMENTATION);
                // The integer version code as a decimal string; 12 gives "12".
                versionCode = String.valueOf(packageInfo.versionCode);
                HwLog.info(TAG, "getApkVersionInfo sVersionCode: " + versionCode);
                return versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                HwLog.error(TAG, "PackageManager.NameNotFoundException : " + HwLog.printException(e));
            }
        }

        return DEFAULT_VERSIONCODE;
    }

    /**
     * get md5 value of str.
     *
     * @param str str
     * @return always null
     */
    public static String getMD5Str(String str) {
        return null;
    }

    /**
     * is deep link url
     *
     * @param jumpUrl jumpUrl
     * @return true or false
     */
    public static boolean isDeepLinkUrl(String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return false;
        }
        // Anything that isn't an http or https URL, such as a custom scheme or a relative path,
        // counts as a deep link.
        return !URLUtil.isNetworkUrl(jumpUrl);
    }

    /**
     * target version is not higher than screen version.
     *
     * @param targetVer target version
     * @param screenVer screen version
     * @return if target version is not higher than screen version.
     */
    public static boolean isSupportVersionCode(String targetVer, String screenVer) {
        // Both strings must be decimal ints; non-numeric text throws NumberFormatException instead
        // of returning false. Comparison is numeric, so "10" against "9" gives false.
        return !TextUtils.isEmpty(targetVer) && !TextUtils.isEmpty(screenVer) && (Integer.parseInt(targetVer) <= Integer.parseInt(screenVer));
    }

    /**
     * isInteger
     *
     * @param input input
     * @return Is the input is a integer.
     */
    public static boolean isInteger(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // Accepts an optional sign followed by zero or more digits: "+12" and "-" both match, and
        // the value's range isn't checked.
        return CHARSET_REG.matcher(input).matches();
    }

    /**
     * Convert Image to base64.
     *
     * @param path path
     * @return base64 value of image path.
     */
    public static String imageToBase64(String path) {
        // An empty path returns "", while a read failure returns null.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = PVersionSDUtils.getFileInputStream(path);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            result = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            HwLog.error(TAG, "imageToBase64 IOException = " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HwLog.error(TAG, "imageToBase64 IOException = " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Convert base64 to image file.
     *
     * @param imgStr base64 input
     * @param path   outputPath
     * @return result
     */
    public static boolean base64ToFile(String imgStr, String path) {
        // Malformed base64 makes decode throw IllegalArgumentException rather than return false.
        byte[] data = Base64.decode(imgStr, Base64.NO_WRAP);
        for (int i = 0; i < data.length; ++i) {
            if (data[i] < 0) {
                data[i] += 256;
            }
        }
        boolean result = false;
        OutputStream stream = null;
        try {
            stream = PVersionSDUtils.getFileOutputStream(path);
            stream.write(data);
            stream.flush();
            result = true;
        } catch (IOException e) {
            HwLog.error(TAG, "base64ToFile IOException = " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    HwLog.error(TAG, "base64ToFile IOException = " + e.getMessage());
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * exitTracelessModeAndRebootApp
     */
    public static void exitTracelessModeAndRebootApp() {
        Context context = getAppContext();
        if (context == null) {
            return;
        }
        try {
            // Waits one second before relaunching; an interruption skips the relaunch.
            Thread.sleep(1000);
            // restart the app from its launch activity
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName componentName = intent.getComponent();
            // makeRestartActivityTask builds an intent that clears the task and starts the launch
            // activity as its root.
            Intent restartIntent = Intent.makeRestartActivityTask(componentName);
            IntentUtils.safeStartActivity(context, restartIntent);
        } catch (InterruptedException e) {
            HwLog.error(TAG, "exitTracelessModeAndRebootApp err: " + e.getMessage());
        }
        // Runs in every case once a context exists, even when the sleep was interrupted.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
