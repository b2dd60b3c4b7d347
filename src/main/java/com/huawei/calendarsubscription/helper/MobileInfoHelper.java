/*
 * Static helpers for facts about the device and the app. They cover version checks from system
 * properties and the SDK level, screen and padding sizes from the app context's resources, random
 * alphanumeric strings, a cached version name, version code and user agent, and a device ID. The
 * device ID is a UDID read by reflection, or else a GUID kept in a private file. Most methods take
 * their context from Utils.getAppContext() and return 0, an empty string or a fixed default when
 * it is null or a lookup fails. Cached values live in static fields and are filled on the first
 * successful call; the SecureRandom is set up once when the class loads.
 */
package com.huawei.calendarsubscription.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.HwUtils;
import com.huawei.calendarsubscription.utils.RandomUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.secure.android.common.encrypt.utils.EncryptUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class MobileInfoHelper {
    /**
     * Length of the GUID that getGUID generates.
     */
    public static final int RANDOM_SIZE = 32;

    /**
     * Added before the cast to int so that positive results round to the nearest value instead of
     * truncating.
     */
    private static final float PX_ROUNDING = 0.5f;

    /**
     * API level of Android Q (Android 10).
     */
    private static final int Q_SDK_INI = 29;

    private static final String TAG = "MobileInfoHelper";

    /**
     * RANDOM_LETTER and RANDOM_LETTER_UPPER are both 0 and are compared with nextInt(2), which is
     * already 0 or 1, so each coin flip takes the first branch half the time.
     */
    private static final int RANDOM_LETTER = 0;
    private static final int RANDOM_LETTER_UPPER = 0;
    private static final int RANDOM_IN_TWO_CHOICES = 2;
    private static final int RANDOM_IN_LETTERS = 26;
    private static final int RANDOM_IN_DIGITS = 10;
    /**
     * Code points of 'A' and 'a'; adding nextInt(26) gives one letter of that case.
     */
    private static final int UPPERCASE_OFFSET = 65;
    private static final int LOWERCASE_OFFSET = 97;

    /**
     * 用户代理
     */
    private static String sDefaultUserAgent;

    /**
     * Caches for getVersionName and getVersionCode, set only when a lookup returns a value.
     */
    private static String sVersionName;
    private static String sVersionCode;
    private static final String GUID_FILE_NAME = "guid_file";

    private static final String DEFAULT_VERSION_NAME = "1.0";
    private static final String DEFAULT_VERSION_CODE = "1";
    /**
     * May be null, in which case the static block below tries the SHA1PRNG algorithm.
     */
    private static SecureRandom RANDOM = EncryptUtil.genSecureRandom();

    static {
        if (RANDOM == null) {
            try {
                // If SHA1PRNG is unavailable too, the error is only logged and RANDOM stays null.
                RANDOM = SecureRandom.getInstance("SHA1PRNG");
            } catch (NoSuchAlgorithmException exception) {
                HwLog.error(TAG, "NoSuchAlgorithmException: " + HwLog.printException(exception));
            }
        }
    }

    private MobileInfoHelper() {

    }

    public static boolean isEmui9() {
        // A missing property reads as 0 (UNKNOWN_EMUI), so the check is false on devices without
        // it.
        return EmuiVersion.EMUI_SDK_INT >= VersionCodes.EMUI_9_0;
    }

    public static boolean isEmui11o0o0() {
        return EmuiVersion.EMUI_SDK_INT >= VersionCodes.EMUI_11_0_0;
    }

    /**
     * Android Q
     */
    public static boolean isAtLeaseQ() {
        return Build.VERSION.SDK_INT >= Q_SDK_INI;
    }

    /**
     * 获取emui版本号
     *
     * @return emui版本号
     */
    public static String getEmuiVersion() {
        // The second argument is returned when the property is unset.
        return SystemPropertiesEx.get("ro.build.version.emui", "EmotionUI_3.0");
    }

    /**
     * 获取padding比例
     *
     * @return padding比例
     */
    public static String getDefaultPaddingProportion() {
        int paddingStartDimen = getPaddingStartDimen();
        int screenWidth = getScreenWidth();
        // A zero from either helper (no context, or zero padding or width) gives "" rather than a
        // ratio of 0 or a division by zero.
        if (paddingStartDimen == 0 || screenWidth == 0) {
            return "";
        }
        // Example: 48 px of padding on a screen 1080 px wide gives 48/1080, returned as a string
        // near 0.0444.
        float proportion = 1.0f * paddingStartDimen / screenWidth;
        return Float.toString(proportion);
    }

    /**
     * 获取padding得来的dimen
     *
     * @return padding得来的dimen
     */
    private static int getPaddingStartDimen() {
        // dimen
        int paddingStart;
        Context context = Utils.getAppContext();
        if (context == null) {
            return 0;
        }
        // From Android Q on, the start padding comes from a theme attribute; older releases always
        // use R.dimen.padding_l.
        if (isAtLeaseQ()) {
            TypedValue typedValue = new TypedValue();
            // 从主题属性中读取起始边距，未定义时使用padding_l
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(33620168, typedValue, true);
            int resId = typedValue.resourceId;
            // resourceId stays 0 when the attribute is not defined in the theme or does not point
            // to a resource.
            if (resId == 0) {
                paddingStart = context.getResources().getDimensionPixelSize(R.dimen.padding_l);
            } else {
                paddingStart = context.getResources().getDimensionPixelSize(resId);
            }
        } else {
            paddingStart = context.getResources().getDimensionPixelSize(R.dimen.padding_l);
        }
        return paddingStart;
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    private static int getScreenWidth() {
        Context context = Utils.getAppContext();
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width in pixels for the current orientation, so the value changes on rotation.
        return displayMetrics.widthPixels;
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getNotchInfos(Context context) {
        if (context == null) {
            HwLog.error(TAG, " getNotchInfos context is null !");
            return 0;
        }
        // Looks up the platform dimen by name; getIdentifier returns 0 when it does not exist, and
        // the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 获取控件高度
     *
     * @param v 控件
     * @return 控件高度
     */
    public static int getMeasureHeight(View v) {
        if (v == null) {
            return 0;
        }
        // 此处传入的View没有经过测量
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // 测量该View，根据传入的两个参数
        v.measure(w, h);
        // 测量完成之后再取得View高
        return v.getMeasuredHeight();
    }

    /**
     * 像素转dp
     *
     * @param pxValue 像素
     * @return dp值
     */
    public static int px2dip(float pxValue) {
        Context context = Utils.getAppContext();
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: at density 3.0, 100 px gives 33.33 + 0.5 = 33.83, truncated to 33; 101 px gives
        // 34.17, truncated to 34.
        return (int) (pxValue / scale + PX_ROUNDING);
    }

    /**
     * 获取huawei内部版本号
     *
     * @return huawei内部版本号
     */
    public static String getBuildNumber() {
        String buildNumber = null;
        String number = getBuildExValue("DISPLAY");
        // Falls back to Build.DISPLAY when the extended value is empty or "unknown". Every space
        // is removed.
        if (TextUtils.isEmpty(number) || "unknown".equals(number)) {
            // Returns null when both the extended value and Build.DISPLAY are empty; otherwise a
            // value such as "AB 12.1" becomes "AB12.1".
            if (TextUtils.isEmpty(Build.DISPLAY)) {
                HwLog.error(TAG, "Get both display failed!");
            }
            buildNumber = TextUtils.isEmpty(Build.DISPLAY) ? null : Build.DISPLAY.trim().replaceAll(" ", "");
            HwLog.error(TAG, "Get huawei display failed, get original display success!");
        } else {
            HwLog.error(TAG, "Get huawei display success!");
            buildNumber = number.trim().replaceAll(" ", "");
        }
        return buildNumber;
    }

    /**
     * 获取BuildEx拓展信息
     *
     * @param varName 拓展信息类型
     * @return 返回拓展信息
     */
    private static String getBuildExValue(String varName) {
        String buildExValue = "";
        try {
            // Reads the named field of this class through HwUtils.getField with no instance. A
            // missing class or a non-String value leaves the result as "".
            Class<?> classType = Class.forName("com.huawei.system.BuildEx");
            Object object = HwUtils.getField(null, classType, varName);
            if (object instanceof String) {
                buildExValue = (String) object;
            }
        } catch (ClassNotFoundException exception) {
            HwLog.error(TAG, "getBuildExValue illegal exception! " + HwLog.printException(exception));
        }
        return buildExValue;
    }

    /**
     * 获取屏幕的长宽
     *
     * @return 屏幕的长宽
     */
    public static int[] getScreenWidthAndHeight() {
        Context context = Utils.getAppContext();
        if (context == null) {
            return new int[] {0, 0};
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int[] wh = new int[2];
        // Index 0 holds the height and index 1 the width, the reverse of the order in the method's
        // name.
        wh[0] = displayMetrics.heightPixels;
        wh[1] = displayMetrics.widthPixels;
        return wh;
    }

    /**
     * 返回由字母和数字组成的 len 长度的随机字符串
     *
     * @param len 随机字符串长度
     * @return 随机字符串
     */
    public static String getStringRandom(int len) {
        StringBuilder val = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // For each character, a fair coin chooses letter or digit, and for a letter a second
            // coin chooses its case. Example: flips of 0 then 0 with nextInt(26) = 2 give 'A' + 2
            // = 'C'; a first flip of 1 appends a digit from 0 to 9. A len of 0 or less gives "".
            if (RANDOM.nextInt(RANDOM_IN_TWO_CHOICES) % RANDOM_IN_TWO_CHOICES == RANDOM_LETTER) {
                // 大小写随机
                int offset = RANDOM_LETTER_UPPER;
                if (RANDOM.nextInt(RANDOM_IN_TWO_CHOICES) % RANDOM_IN_TWO_CHOICES == RANDOM_LETTER_UPPER) {
                    offset = UPPERCASE_OFFSET;
                } else {
                    offset = LOWERCASE_OFFSET;
                }

                val.append((char) (RANDOM.nextInt(RANDOM_IN_LETTERS) + offset));
            } else {
                val.append(RANDOM.nextInt(RANDOM_IN_DIGITS));
            }
        }
        return val.toString();
    }

    /**
     * 获取应用的versionName
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        // Only a non-empty name is cached, so a lookup that fails or has no context is retried on
        // the next call; NameNotFoundException returns "1.0" without caching it.
        if (!TextUtils.isEmpty(sVersionName)) {
            return sVersionName;
        }
        try {
            Context context = Utils.getAppContext();
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_INSTRUMENTATION);
                sVersionName = packageInfo.versionName;
            }
            return sVersionName;
        } catch (PackageManager.NameNotFoundException exception) {
            HwLog.error(TAG, "getVersionName NameNotFoundException");
            return DEFAULT_VERSION_NAME;
        }
    }

    /**
     * 获取应用的versionCode
     *
     * @return 版本号
     */
    public static String getVersionCode() {
        if (!TextUtils.isEmpty(sVersionCode)) {
            return sVersionCode;
        }
        try {
            Context context = Utils.getAppContext();
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_INSTRUMENTATION);
                // getLongVersionCode (API 28 and later) joins versionCodeMajor and versionCode
                // into one long; e.g. major 0 with code 1 gives "1".
                sVersionCode = String.valueOf(packageInfo.getLongVersionCode());
            }
            return sVersionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            HwLog.error(TAG, "getVersionCode NameNotFoundException");
            return DEFAULT_VERSION_CODE;
        }
    }

    /**
     * 返回应用的user-Agent信息
     *
     * @return user-Agent信息
     */
    public static String getDefaultUserAgent() {
        // Computed once and cached while non-empty. WebSettings is tried first; on any exception,
        // or when there is no context, the http.agent system property (or "") is used instead.
        if (!TextUtils.isEmpty(sDefaultUserAgent)) {
            return sDefaultUserAgent;
        }
        Context context = Utils.getAppContext();
        if (context != null) {
            try {
                sDefaultUserAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception exception) {
                sDefaultUserAgent = System.getProperty("http.agent", "");
                HwLog.error(TAG, "getDefaultUserAgent Exception");
            }
        } else {
            sDefaultUserAgent = System.getProperty("http.agent", "");
        }
        return sDefaultUserAgent;
    }

    /**
     * 返回可用的deviceId/guid
     *
     * @return deviceId/guid
     */
    public static String fetchDeviceID() {
        // Uses the UDID first and the file-backed GUID otherwise. Each check returns as soon as
        // its value is non-empty; the final return hands back getGUID's result unchanged.
        String deviceId = getUDID();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String guid = getGUID();
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        }
        return guid;
    }

    /**
     * 获取 UDID
     *
     * @return UDID
     */
    public static String getUDID() {
        String udid = "";
        try {
            // The class and its static no-argument getUDID method are found by reflection and
            // invoked with a null receiver. A non-String result, or any of the caught exceptions,
            // leaves udid as "".
            @SuppressLint("PrivateApi") Class<?> buildEx = Class.forName("com.huawei.android.os.BuildEx");
            @SuppressLint("PrivateApi") Method get = buildEx.getMethod("getUDID");
            Object val = get.invoke(null);
            udid = val instanceof String ? (String) val : "";
            HwLog.info(TAG, "getUDID success");
        } catch (ClassNotFoundException exception) {
            HwLog.error(TAG, "getUDID method invoke failed");
        } catch (AndroidRuntimeException exception) {
            HwLog.error(TAG, "getUDID getudid failed, RuntimeException is AndroidRuntimeException");
        } catch (NoSuchMethodException exception) {
            HwLog.error(TAG, "getUDID method invoke failed : NoSuchMethodException");
        } catch (IllegalAccessException exception) {
            HwLog.error(TAG, "getUDID method invoke failed : Illegal AccessException");
        } catch (IllegalArgumentException exception) {
            HwLog.error(TAG, "getUDID method invoke failed : Illegal ArgumentException");
        } catch (InvocationTargetException exception) {
            HwLog.error(TAG, "getUDID method invoke failed : InvocationTargetException");
        }
        return udid;
    }

    /**
     * 获取我们自己缓存在本地的 GUID，如果获取不到就自己创建一个并保存到本地文件中
     *
     * @return 生成的 GUID
     */
    public static String getGUID() {
        String guid = readFileData(GUID_FILE_NAME);
        // readFileData returns "" when the file is missing or unreadable, so the first call
        // creates and stores a GUID. If the write fails, the new value is still returned, but the
        // next call generates a different one.
        if (guid.isEmpty()) {
            // Locale.ENGLISH keeps the upper-casing the same under every device locale, e.g.
            // Turkish, whose default rules map 'i' to a dotted capital.
            guid = RandomUtils.getStringRandom(RANDOM_SIZE).toUpperCase(Locale.ENGLISH);
            writeFileData(GUID_FILE_NAME, guid);
        }
        return guid;
    }

    private static String readFileData(String fileName) {
        String readContent = "";
        FileInputStream stream = null;
        try {
            stream = Utils.getAppContext().openFileInput(fileName);
            // The buffer is sized by available(), and the bytes are decoded as UTF-8 to match
            // writeFileData. A missing file throws FileNotFoundException, which is an IOException,
            // so the result stays "".
            byte[] by = new byte[stream.available()];
            int read = stream.read(by);
            if (read != -1) {
                readContent = new String(by, StandardCharsets.UTF_8);
            }
        } catch (IOException exception) {
            HwLog.error(TAG, "GUID readFileData exception = " + exception.getMessage());
        } finally {
            // The stream is closed in finally on both success and failure; errors on close are
            // only logged.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException fileNotFound) {
                    HwLog.error(TAG, "GUID readFileData IOException = " + fileNotFound.getMessage());
                }
            }
        }
        return readContent;
    }

    private static void writeFileData(String fileName, String message) {
        FileOutputStream stream = null;
        try {
            // MODE_PRIVATE replaces any existing content and keeps the file in the app's private
            // storage.
            stream = Utils.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            stream.write(message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException exception) {
            HwLog.error(TAG, "GUID writeFileData exception = " + exception.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException fileNotFound) {
                    HwLog.error(TAG, "GUID writeFileData IOException = " + fileNotFound.getMessage());
                }
            }
        }
    }

    public static class EmuiVersion {
        /**
         * Both values are read once, when the nested class is initialised; a missing property
         * gives 0 and "" respectively.
         */
        public static final int EMUI_SDK_INT = SystemPropertiesEx.getInt("ro.build.hw_emui_api_level", 0);
        public static final String EMUI_SDK = SystemPropertiesEx.get("ro.build.version.emui", "");
    }

    /**
     * API level numbers for ro.build.hw_emui_api_level; isEmui9 and isEmui11o0o0 compare against
     * EMUI_9_0 and EMUI_11_0_0.
     */
    public static class VersionCodes {
        /**
         * {@code ro.build.hw_emui_api_level} when not defined.
         */
        public static final int UNKNOWN_EMUI = 0;

        /**
         * EMUI 3.0.5
         */
        public static final int EMUI_3_0_5 = 8;

        /**
         * EMUI 4.0.
         */
        public static final int EMUI_4_0 = 9;

        /**
         * EMUI 4.1.
         */
        public static final int EMUI_4_1 = 10;

        /**
         * EMUI 5.0.
         */
        public static final int EMUI_5_0 = 11;

        /**
         * EMUI 9.0
         */
        public static final int EMUI_9_0 = 17;

        /**
         * EMUI 9.0.1
         */
        public static final int EMUI_9_0_1 = 18;

        /**
         * EMUI 9.1
         */
        public static final int EMUI_9_1 = 19;

        /**
         * EMUI 10.1
         */
        public static final int EMUI_10_1 = 23;

        /**
         * EMUI 11.0.0
         */
        public static final int EMUI_11_0_0 = 25;
    }
}
