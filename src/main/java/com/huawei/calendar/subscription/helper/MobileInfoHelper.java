/*
 * Collects device, display, build and app-version facts for the subscription code, all through
 * static methods that reach the app through Utils.getAppContext(). Screen and padding helpers read
 * DisplayMetrics and theme resources and return 0, an empty string or {0, 0} when there is no app
 * context. The build-number lookup reads the vendor BuildEx class by reflection and falls back to
 * Build.DISPLAY. The version name, version code and user agent are fetched once and kept in
 * unsynchronized static caches. The nested EmuiVersion and VersionCodes classes hold a
 * system-property API level and the constants it is compared against.
 */
package com.huawei.calendar.subscription.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.R;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class MobileInfoHelper {

    private static final String TAG = MobileInfoHelper.class.getSimpleName();

    /**
     * Added before the cast to int so that positive values round to the nearest whole number
     * instead of truncating, for example 33.6 + 0.5 = 34.1 gives 34.
     */
    private static final float PX_ROUNDING = 0.5f;

    private static final String DEFAULT_VERSION_NAME = "1.0";

    private static final String DEFAULT_VERSION_CODE = "1";

    /**
     * Compared with Build.VERSION.SDK_INT in isAtLeaseQ.
     */
    private static final int Q_SDK_INI = 29;

    // 生成随机数时：output数字和字母，字母大小写概率均等
    // 当生成随机数为字母时：大小写各占50%
    // 当生成随机数为数字时：范围是[0, 9]
    // 某位为0时大写字母，为1时小写字母
    private static final int RANDOM_LETTER_UPPER = 0;

    // 小写字母的ASCII码起点
    private static final int LOWERCASE_OFFSET = 97;

    // 大写字母的ASCII码起点
    private static final int UPPERCASE_OFFSET = 65;

    // 两种选择的随机数
    private static final int RANDOM_IN_TWO_CHOICES = 2;

    // 某位为0时output字母，为1时output数字
    private static final int RANDOM_LETTER = 0;

    // 随机数字是十进制
    private static final int RANDOM_IN_DIGITS = 10;

    // 英文中26个字母
    private static final int RANDOM_IN_LETTERS = 26;

    /**
     * These are lazy caches for getDefaultUserAgent, getVersionName and getVersionCode. A null or
     * empty value counts as not cached, so the lookup runs again on the next call. They are read
     * and written without any locking.
     */
    private static String sDefaultUserAgent;
    private static String sVersionName;
    private static String sVersionCode;
    private static SecureRandom RANDOM;

    static {
        // Asks for the platform's strongest algorithm and falls back to a default SecureRandom
        // when the platform reports none.
        try {
            RANDOM = SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            Log.error(TAG, "NoSuchAlgorithmException");
            RANDOM = new SecureRandom();
        }
    }

    private MobileInfoHelper() {
    }

    public static boolean isEmui9() {
        // The level is read from the system property once, when EmuiVersion is first used. A
        // missing property gives 0, so this returns false. Otherwise it is true for any level of
        // EMUI_9_0 (17) or higher.
        return EmuiVersion.EMUI_SDK_INT >= VersionCodes.EMUI_9_0;
    }

    public static boolean isAtLeaseQ() {
        return Build.VERSION.SDK_INT >= Q_SDK_INI;
    }

    public static String getEmuiVersion() {
        // The second argument is the string returned when the property is not set.
        return SystemPropertiesEx.get("ro.build.version.emui", "EmotionUI_3.0");
    }

    /**
     * Divides the start padding in pixels by the screen width in pixels and returns the ratio as a
     * decimal string, for example 48 / 1080 gives "0.044444446". If either value is 0, which
     * always happens without an app context, it returns an empty string instead of dividing.
     */
    public static String getDefaultPaddingProportion() {
        int defaultPadding = getPaddingStartDimen();
        int screenWidth = getScreenWidth();
        String defaultPaddingProportion;
        if (defaultPadding == 0 || screenWidth == 0) {
            defaultPaddingProportion = "";
        } else {
            float dpf = (defaultPadding * 1.0f) / screenWidth;
            defaultPaddingProportion = Float.toString(dpf);
        }
        return defaultPaddingProportion;
    }

    private static int getPaddingStartDimen() {
        Context context = Utils.getAppContext();
        int defaultPadding = 0;
        if (context != null) {
            // On SDK 29 and higher it resolves the theme attribute. If the theme does not map that
            // attribute to a resource (resourceId 0), it uses the app's padding_l dimension
            // instead. Below 29 it always uses padding_l.
            if (isAtLeaseQ()) {
                TypedValue outValue = new TypedValue();
                // 系统主题中定义的起始内边距属性
                context.getTheme().resolveAttribute(33620168, outValue, true);
                int resourceId = outValue.resourceId;
                if (resourceId == 0) {
                    defaultPadding = context.getResources()
                            .getDimensionPixelSize(R.dimen.padding_l);
                } else {
                    defaultPadding = context.getResources().getDimensionPixelSize(resourceId);
                }
            } else {
                defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_l);
            }
        }
        return defaultPadding;
    }

    private static int getScreenWidth() {
        Context context = Utils.getAppContext();
        int screenWidth = 0;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    /**
     * Returns the pixel size of the platform dimension named "status_bar_height", looked up by
     * name. getIdentifier returns 0 when the name is not found, and then the result stays 0, as it
     * does for a null context.
     */
    public static int getNotchInfos(Context context) {
        int mNotchHeight = 0;
        if (null == context) {
            Log.e(TAG, " getNotchInfos context is null !");
            return mNotchHeight;
        }
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (statusBarHeightId > 0) {
            mNotchHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return mNotchHeight;
    }

    public static int getMeasureHeight(View view) {
        if (view != null) {
            // Both specs are UNSPECIFIED with size 0, so the view measures itself at its own
            // preferred size. The call overwrites the view's stored measured width and height.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(width, height);
            return view.getMeasuredHeight();
        }
        return 0;
    }

    public static int px2dip(float pxValue) {
        Context context = Utils.getAppContext();
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by the display density and rounds, for example 100 px at density 3.0 gives 33.33
        // + 0.5, which is 33 after the cast. It returns 0 without an app context.
        return (int) (pxValue / scale + PX_ROUNDING);
    }

    public static String getBuildNumber() {
        // Prefers the DISPLAY field of BuildEx. An empty value or "unknown" falls back to
        // Build.DISPLAY. It returns null only when both are empty. The result is trimmed and every
        // space is removed, so " AB 1.0 " becomes "AB1.0".
        String originDisplayStr = getBuildExValue("DISPLAY");
        String display = "";
        if (TextUtils.isEmpty(originDisplayStr) || "unknown".equals(originDisplayStr)) {
            display = Build.DISPLAY;
            if (TextUtils.isEmpty(display)) {
                Log.e(TAG, "Get both display failed!");
                return null;
            }
            Log.e(TAG, "Get huawei display failed, get original display success!");
        } else {
            display = originDisplayStr;
            Log.e(TAG, "Get huawei display success!");
        }
        return display.trim().replaceAll(" ", "");
    }

    /**
     * Reads a static field of BuildEx by reflection. It returns an empty string when the class is
     * absent or when the field value is not a String, which includes null.
     */
    private static String getBuildExValue(String buildExKey) {
        String buildExValue = "";
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object object = HwUtils.getField(null, buildExClass, buildExKey);
            if (object instanceof String) {
                buildExValue = (String) object;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getBuildExValue illegal exception!");
        }
        return buildExValue;
    }

    /**
     * 获取手机物理宽高
     *
     * @return 物理宽高数组
     */
    public static int[] getScreenWidthAndHeight() {
        Context context = Utils.getAppContext();
        if (context == null) {
            return new int[] {0, 0};
        } else {
            //  获取屏幕信息
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            int screenHeight = metric.heightPixels;
            int screenWidth = metric.widthPixels;
            // The array holds height first and then width, for example {2340, 1080} on a portrait
            // 1080 x 2340 display.
            return new int[] {screenHeight, screenWidth};
        }
    }

    /**
     * Each character is a letter or a digit with equal chance, and letters are split evenly
     * between upper and lower case. Any single letter therefore has a 1/104 chance and any digit a
     * 1/20 chance. A length of zero or less returns an empty string.
     */
    public static String getStringRandom(int length) {
        StringBuilder val = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // 输出字母还是数字
            int charOrNum = RANDOM.nextInt(RANDOM_IN_TWO_CHOICES) % 2;
            if (charOrNum == RANDOM_LETTER) {
                int upperLetter = RANDOM.nextInt(RANDOM_IN_TWO_CHOICES) % 2;
                int offset;
                if (upperLetter == RANDOM_LETTER_UPPER) {
                    offset = UPPERCASE_OFFSET;
                } else {
                    offset = LOWERCASE_OFFSET;
                }
                // nextInt(26) gives 0 to 25, so an offset of 65 yields 'A' to 'Z' and an offset of
                // 97 yields 'a' to 'z'.
                val.append((char) (RANDOM.nextInt(RANDOM_IN_LETTERS) + offset));
            } else {
                // append(int) writes the digit as its decimal character, '0' to '9'.
                val.append(RANDOM.nextInt(RANDOM_IN_DIGITS));
            }
        }
        return val.toString();
    }

    public static String getVersionName() {
        String versionName;
        // With no app context the cache is not filled, and the method returns whatever
        // sVersionName already holds. When the package lookup fails it returns "1.0" without
        // caching it, so later calls try again.
        if (!TextUtils.isEmpty(sVersionName)) {
            versionName = sVersionName;
        } else {
            try {
                Context context = Utils.getAppContext();
                if (context != null) {
                    sVersionName = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_INSTRUMENTATION)
                            .versionName;
                }
                versionName = sVersionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.error(TAG, "getVersionName NameNotFoundException");
                versionName = DEFAULT_VERSION_NAME;
            }
        }
        return versionName;
    }

    public static String getVersionCode() {
        String versionCode;
        if (!TextUtils.isEmpty(sVersionCode)) {
            versionCode = sVersionCode;
        } else {
            try {
                Context context = Utils.getAppContext();
                if (context != null) {
                    // The long version code from the package is cached as its decimal string. A
                    // lookup failure returns "1" without caching.
                    long version = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_INSTRUMENTATION)
                            .getLongVersionCode();
                    sVersionCode = String.valueOf(version);
                }
                versionCode = sVersionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.error(TAG, "getVersionCode NameNotFoundException");
                versionCode = DEFAULT_VERSION_CODE;
            }
        }
        return versionCode;
    }

    public static String getDefaultUserAgent() {
        String webUserAgent;
        if (!TextUtils.isEmpty(sDefaultUserAgent)) {
            webUserAgent = sDefaultUserAgent;
        } else {
            Context context = Utils.getAppContext();
            if (context != null) {
                try {
                    // Any exception from the WebView lookup falls back to the "http.agent" system
                    // property, or to an empty string when that is unset. An empty result is not
                    // treated as cached, so the lookup repeats on the next call.
                    sDefaultUserAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    sDefaultUserAgent = System.getProperty("http.agent", "");
                    Log.error(TAG, "getDefaultUserAgent Exception");
                }
            } else {
                sDefaultUserAgent = System.getProperty("http.agent", "");
            }
            webUserAgent = sDefaultUserAgent;
        }
        return webUserAgent;
    }

    /**
     * Both values are read once, when this nested class is first used, so later changes to the
     * properties are not seen. A missing property yields 0 or an empty string.
     */
    public static class EmuiVersion {

        public static final int EMUI_SDK_INT;

        public static final String EMUI_SDK;

        static {
            EMUI_SDK_INT = SystemPropertiesEx.getInt("ro.build.hw_emui_api_level", 0);
            EMUI_SDK = SystemPropertiesEx.get("ro.build.version.emui", "");
        }
    }

    /**
     * These are integer API levels compared against EmuiVersion.EMUI_SDK_INT. Within this class
     * only EMUI_9_0 is used, by isEmui9.
     */
    public static class VersionCodes {

        public static final int EMUI_3_0_5 = 8;

        public static final int EMUI_4_0 = 9;

        public static final int EMUI_4_1 = 10;

        public static final int EMUI_5_0 = 11;

        public static final int UNKNOWN_EMUI = 0;

        public static final int EMUI_9_0 = 17;

        public static final int EMUI_9_0_1 = 18;

        public static final int EMUI_9_1 = 19;

        public static final int EMUI_10_1 = 23;
    }
}
