/*
 * Static helpers for the subscription feature. getTraceId builds a trace ID, keeps it in config
 * preferences and raises its counter on every call. str2SHA256 hashes text to lowercase hex. A
 * group of methods picks a theme type, using a different dark check below and from Android Q.
 * Others format maps and times as strings, and sort the active network into a code from its
 * transport, its telephony type and whether it is validated or behind a captive portal.
 * getColorByAttr reads theme colours by reflection, and updateSubscriptionCount writes the count
 * of subscribed services into system settings.
 */
package com.huawei.calendar.subscription.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.CustTime;
import com.huawei.android.provider.SettingsEx;
import com.huawei.calendar.subscription.SubServiceModule;
import com.huawei.calendar.subscription.db.SubscriptionDbHelper;
import com.huawei.calendar.subscription.helper.MobileInfoHelper;
import com.huawei.calendar.subscription.model.SubscriptionInfo;
import com.huawei.calendar.subscription.view.helper.ConfigurationService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils for subscription
 *
 */
public class TrueSubscriptionUtils {
    private static final String TAG = TrueSubscriptionUtils.class.getSimpleName();

    /**
     * Config preference key under which getTraceId keeps the last trace ID, in the form
     * "<random>-<counter>".
     */
    private static final String TRACE_ID_KEY = "subTraceId";

    // trace ID 拆分之后，有两个部分
    private static final int TRACE_ID_PART_NUM = 2;

    /**
     * Length of the random prefix that getTraceId generates when no usable stored trace ID exists.
     */
    private static final int TRACE_ID_RANDOM_LENGTH = 32;

    /**
     * Codes returned by getNetworkStateWithStatus; 0 means there is no active network.
     */
    private static final int NETWORK_NONE = 0;

    /**
     * Codes 1 to 5 give the transport or radio generation; getNetworkState returns one of them or
     * NETWORK_NONE.
     */
    private static final int NETWORK_WIFI = 1;

    private static final int NETWORK_2G = 2;

    private static final int NETWORK_3G = 3;

    private static final int NETWORK_4G = 4;

    private static final int NETWORK_MOBILE = 5;

    /**
     * Codes 6 to 10 are the "not available" counterparts of codes 1 to 5.
     * getNetworkStateWithStatus swaps them in when the active network is not validated or is a
     * captive portal.
     */
    private static final int NETWORK_WIFI_NOT_AVAILABLE = 6;

    private static final int NETWORK_2G_NOT_AVAILABLE = 7;

    private static final int NETWORK_3G_NOT_AVAILABLE = 8;

    private static final int NETWORK_4G_NOT_AVAILABLE = 9;

    private static final int NETWORK_MOBILE_NOT_AVAILABLE = 10;

    /**
     * Returned only for Wi-Fi that reports NET_CAPABILITY_CAPTIVE_PORTAL, so a sign-in page is
     * needed before traffic flows.
     */
    private static final int NETWORK_WIFI_NEED_PORTAL = 11;

    /**
     * Values returned by getBrandThemeType; dark takes precedence over the brand check.
     */
    private static final int THEME_TYPE_NOMAL = 1;

    private static final int THEME_TYPE_HONOR = 2;

    private static final int THEME_TYPE_DARK = 3;

    /**
     * Settings key read only below Android Q, where a value of 1 counts as dark mode.
     */
    private static final String POWER_SWITCH = "power_save_theme_status";

    /**
     * API level of Android Q; isAtleastQ compares against it to choose how dark mode is detected.
     */
    private static final int Q_SDK_INIT = 29;

    /**
     * Bound for the colour range check in getColorByAttr, so only values in -0xFFFFFF..0xFFFFFF
     * are turned into hex.
     */
    private static final int COLOR_HEX_MAX = 0xFFFFFF;

    /**
     * When attrType equals this, the attribute is looked up in androidhwext.R.attr instead of
     * android.R.attr.
     */
    private static final int ATTR_TYPE_HW = 1;

    /**
     * Settings.System key that putSubscriptionCountSystemSettingsInt writes the subscribed-service
     * count under.
     */
    private static final String SERVICES_SUBSCRIBED_COUNT_KEY =
            "calendar_subscription_services_already_subscribed_count";

    /**
     * Count written when the subscription service is not supported or the database query returns
     * null.
     */
    private static final int SERVICES_SUBSCRIBED_COUNT_WHEN_NOT_SUPPORT = -1;

    /**
     * get language
     *
     * @return language string
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取trace ID
     *
     * @return 获取trace ID
     */
    public static String getTraceId() {
        // Keeps the random prefix and increments the counter on each call, e.g. stored "abc-5"
        // becomes "abc-6" and is saved back. A negative counter resets to 0. A value that is empty
        // or does not split into exactly two parts gets a new random prefix with counter 0.
        Context context = Utils.getAppContext();
        String traceId = ConfigurationService.getStringInConfigSp(context, TRACE_ID_KEY, "");
        int transactionId = 0;
        if (!TextUtils.isEmpty(traceId)) {
            // An extra "-" inside the prefix gives more than two parts, which sends the value down
            // the regeneration path.
            String[] traceIdParts = traceId.split("-");
            // 因为trace ID 拆分之后，一定有两个部分
            if (traceIdParts.length == TRACE_ID_PART_NUM && !TextUtils.isEmpty(traceIdParts[1])) {
                transactionId = Utils.stringToInt(traceIdParts[1]);
                if (transactionId < 0) {
                    transactionId = 0;
                } else {
                    transactionId++;
                }
                traceId = traceIdParts[0] + "-" + transactionId;
                ConfigurationService.saveStringInConfigSp(context, TRACE_ID_KEY, traceId);
                return traceId;
            }
        }
        // Reached when nothing is stored or the stored value is malformed; transactionId is still
        // 0 here.
        traceId = MobileInfoHelper.getStringRandom(TRACE_ID_RANDOM_LENGTH) + "-" + transactionId;
        ConfigurationService.saveStringInConfigSp(context, TRACE_ID_KEY, traceId);
        return traceId;
    }

    /**
     * str 转换成SHA-256
     *
     * @param str 要转码的字符串
     * @return SHA-256字符串
     */
    public static String str2SHA256(String str) {
        // Empty or null input yields "" rather than the hash of an empty string.
        String encodeStr = "";
        if (TextUtils.isEmpty(str)) {
            Log.warning(TAG, "str2SHA256 fail, str is null.");
            return encodeStr;
        }
        MessageDigest messageDigest;
        try {
            // If SHA-256 is unavailable, the exception is only logged and "" is returned.
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str.getBytes(StandardCharsets.UTF_8));
            encodeStr = byte2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.error(TAG, "str2SHA256 fail, NoSuchAlgorithmException.");
        }
        return encodeStr;
    }

    /**
     * byte转换为Hex
     *
     * @param bytes 字节数组
     * @return Hex字符串
     */
    private static String byte2Hex(byte[] bytes) {
        // 字符数组转换成字符串
        StringBuffer sb = new StringBuffer();
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending into ffffff.. strings,
            // e.g. (byte)0x9C gives "9c".
            temp = Integer.toHexString(bytes[i] & 0xFF);
            // toHexString drops leading zeros, so byte 0x0A yields "a" and is padded to "0a",
            // which keeps two hex chars per byte (64 for SHA-256).
            if (temp.length() == 1) {
                // 1得到一位的进行补0操作
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * 获取品牌主题风格
     *
     * @param context context
     * @return themeType
     */
    public static int getBrandThemeType(Context context) {
        // Dark mode wins even on Honor devices; the normal type is used only when neither applies.
        return isDark(context) ? THEME_TYPE_DARK : Utils.isHonor() ? THEME_TYPE_HONOR : THEME_TYPE_NOMAL;
    }

    /**
     * context判断是否为深色模式
     *
     * @param context context
     * @return true if dark
     */
    public static boolean isDark(Context context) {
        // Only one of the two checks can be true on a given device: isPowerThemeOn works only
        // below Q and isNightMode only from Q.
        return context != null && (isPowerThemeOn(context) || isNightMode(context));
    }

    public static boolean isPowerThemeOn(Context context) {
        boolean result = false;
        // Below Q, dark mode is taken from the power-save theme setting; a missing value defaults
        // to -1 and counts as off.
        if (context != null && !isAtleastQ()) {
            int flag = SettingsEx.getIntForUser(context.getContentResolver(), POWER_SWITCH, -1, -2);
            Log.info(TAG, "isPowerThemeOn flag: " + flag);
            result = flag == 1;
        }
        return result;
    }

    public static boolean isNightMode(Context context) {
        boolean result = false;
        if (context == null) {
            Log.error(TAG, "context is null");
        } else if (isAtleastQ()) {
            UiModeManager uiModeManager = context.getSystemService(UiModeManager.class);
            int nightMode = uiModeManager != null ? uiModeManager.getNightMode() : UiModeManager.MODE_NIGHT_NO;
            result = nightMode == UiModeManager.MODE_NIGHT_YES;
        }
        return result;
    }

    public static boolean isAtleastQ() {
        return Build.VERSION.SDK_INT >= Q_SDK_INIT;
    }

    /**
     * 将一个map对象转为json格式
     *
     * @param params hashmap
     * @return String
     */
    public static String convertMapParamsToJson(HashMap<String, ?> params) {
        // A null or empty map gives "" rather than "{}".
        if (params == null || params.isEmpty()) {
            return "";
        }
        JSONObject paramsInJson = new JSONObject();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            final String key = entry.getKey();
            Object val = entry.getValue();

            try {
                // A failing entry is logged and skipped, so the rest of the map is still
                // serialised.
                paramsInJson.put(key, val);
            } catch (JSONException e) {
                Log.error(TAG, "convertMapParamsToJson JSONException.");
            }
        }
        return paramsInJson.toString();
    }

    /**
     * @param time 时间
     * @return 日期字符串
     */
    public static String getTimeString(CustTime time) {
        // Builds "yyyy-MM-dd" by hand and appends midnight with a fixed +0800 offset, whatever the
        // device time zone.
        if (time == null) {
            return "";
        }
        String startYear = String.valueOf(time.getYear());
        // getMonth is zero-based, so 2 becomes "3" and is then padded to "03"; a day of 7 likewise
        // becomes "07".
        String month = String.valueOf(time.getMonth() + 1);
        String monthDay = String.valueOf(time.getMonthDay());
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (monthDay.length() == 1) {
            monthDay = "0" + monthDay;
        }
        return startYear + "-" + month + "-" + monthDay + "T00:00+0800";
    }

    /**
     * 格式化时间
     *
     * @param timeMillis 毫秒时间
     * @return 格式化后的时间
     */
    public static String formatTime(long timeMillis) {
        // Uses the device default zone and locale, so the offset reflects the device (e.g.
        // "+0800"). With some locales the digits may not be ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Date date = new Date();
        date.setTime(timeMillis);
        return sdf.format(date);
    }

    /**
     * 网络是否可用
     * 需要认证的网络视为不可用；已验证的网络视为可用，否则以默认网络是否活跃为准
     *
     * @param context context
     * @return isnetworkAvialableReal
     */
    public static boolean isNetworkAvailableReal(Context context) {
        if (context == null) {
            Log.warning(TAG, "Network no Available: context is null.");
            return false;
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(object instanceof ConnectivityManager)) {
            Log.warning(TAG, "Network no Available: object is not instanceof ConnectivityManager.");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) object;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            Log.warning(TAG, "Network no Available: ActiveNetwork is null.");
            return false;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            Log.warning(TAG, "Network no Available: NetworkCapabilities is null.");
            return false;
        }
        boolean netValidate = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The captive-portal check runs before the validated check, so a portal network is
        // reported unavailable even when it is also validated.
        boolean isCaptivePortal = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        if (isCaptivePortal) {
            Log.warning(TAG, "Network no Available: NetworkCapabilities is isCaptivePortal.");
            return false;
        }
        if (netValidate){
            Log.info(TAG, "Network is validated");
            return true;
        }
        // For an active network with neither flag, the result rests on whether the default network
        // is active.
        return connectivityManager.isDefaultNetworkActive();
    }

    /**
     * 获取网络类型，网络不可用时返回对应的不可用状态
     *
     * @return 网络状态
     */
    public static int getNetworkStateWithStatus() {
        // Combines the transport code with validation: e.g. 4G without NET_CAPABILITY_VALIDATED
        // gives 9, and Wi-Fi behind a portal gives 11.
        int networkState = getNetworkState();
        boolean isNetworkAvailableReal = false;
        boolean isCaptivePortal = false;
        NetworkCapabilities networkCapabilities = getNetworkCapability();
        if (networkCapabilities != null) {
            isNetworkAvailableReal = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            isCaptivePortal = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        }
        // Missing capabilities leave both flags false, which counts as not available.
        isNetworkAvailableReal=isNetworkAvailableReal && !isCaptivePortal;
        if (!isNetworkAvailableReal) {
            // The switch has no case for NETWORK_NONE, so 0 is returned unchanged when there is no
            // network.
            switch (networkState) {
                case NETWORK_2G:
                    networkState = NETWORK_2G_NOT_AVAILABLE;
                    break;
                case NETWORK_3G:
                    networkState = NETWORK_3G_NOT_AVAILABLE;
                    break;
                case NETWORK_4G:
                    networkState = NETWORK_4G_NOT_AVAILABLE;
                    break;
                case NETWORK_MOBILE:
                    networkState = NETWORK_MOBILE_NOT_AVAILABLE;
                    break;
                case NETWORK_WIFI:
                    if (isCaptivePortal) {
                        networkState = NETWORK_WIFI_NEED_PORTAL;
                    } else {
                        networkState = NETWORK_WIFI_NOT_AVAILABLE;
                    }
                    break;
            }
        }
        return networkState;
    }

    /**
     * Only wifi and cellular are told apart. Any non-Wi-Fi transport with capabilities is classed
     * by the telephony network type.
     */
    private static int getNetworkState() {
        int netType = NETWORK_NONE;
        Context context = Utils.getAppContext();
        if (context == null) {
            return netType;
        }
        ConnectivityManager connectivityManager = null;
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }
        if (connectivityManager == null) {
            return netType;
        }
        // Capabilities are fetched again through getNetworkCapability, which repeats the context
        // and manager checks.
        NetworkCapabilities networkCapabilities = getNetworkCapability();
        if (networkCapabilities == null) {
            return netType;
        }
        boolean isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        if (isWifi) {
            return NETWORK_WIFI;
        }
        // 获取是哪种网络，2g，3g，4g
        TelephonyManager teleManager = null;
        Object obj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj instanceof TelephonyManager) {
            teleManager = (TelephonyManager) obj;
        }
        // Without a TelephonyManager the type is treated as unknown and maps to NETWORK_MOBILE.
        int nSubType = teleManager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : teleManager.getNetworkType();
        switch (nSubType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = NETWORK_4G;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = NETWORK_3G;
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = NETWORK_2G;
                break;

            // Unknown and all unlisted radio types, newer ones included, fall back to the generic
            // mobile code.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                netType = NETWORK_MOBILE;
        }
        return netType;
    }

    /**
     * Returns the capabilities of the active network, or null at the first missing step (context,
     * manager, network, capabilities), logging which one.
     */
    private static NetworkCapabilities getNetworkCapability() {
        Context context = Utils.getAppContext();
        if (context == null) {
            Log.w(TAG, "getNetworkCapability Network no Available: context is null.");
            return null;
        }

        ConnectivityManager connectivityManager = null;
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }

        if (connectivityManager == null) {
            Log.w(TAG, "getNetworkCapability Network no Available: ConnectivityManager is null.");
            return null;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            Log.w(TAG, "getNetworkCapability Network no Available: ActiveNetwork is null.");
            return null;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            Log.w(TAG, "getNetworkCapability Network no Available: NetworkCapabilities is null.");
            return null;
        }
        return networkCapabilities;
    }

    /**
     * 判断用户是否勾选了允许订阅开关
     *
     * @param context context
     * @return isAllow
     */
    public static boolean isUserAllowSubscription(Context context) {
        // Reads the user's consent flag, defaulting to false when it was never set.
        return SubscriptionUtils.getBoolean(context, "allow_subscription_to_network", false);
    }

    /**
     * 根据attr的名字获取颜色值
     *
     * @param context       context
     * @param attrType      attrType
     * @param colorAttrName colorAttrName
     * @return hex value of color
     */
    public static String getColorByAttr(Context context, int attrType, String colorAttrName) {
        // Returns "" for a null context, an empty name, a failed reflection lookup or an
        // out-of-range colour.
        String strHex = "";
        if (context == null || TextUtils.isEmpty(colorAttrName)) {
            return strHex;
        }
        try {
            int hwAttrId;
            // The attribute id is read by reflection from the static field with the given name, so
            // a wrong name raises NoSuchFieldException.
            if (attrType == ATTR_TYPE_HW) {
                hwAttrId = androidhwext.R.attr.class.getField(colorAttrName).getInt(null);
            } else {
                hwAttrId = android.R.attr.class.getField(colorAttrName).getInt(null);
            }
            int color = Utils.setSystemColor(context, hwAttrId);
            // Only values within plus or minus 0xFFFFFF pass: 0x00123456 gives "#123456" and -1
            // gives "#FFFFFF". An opaque ARGB such as 0xFF123456 is a large negative int and is
            // rejected.
            if (color >= -COLOR_HEX_MAX && color <= COLOR_HEX_MAX) {
                strHex = String.format(Locale.ENGLISH, "#%06X", 0xFFFFFF & color);
            } else {
                Log.info(TAG, "getColorByAttr color hex value not in range.");
            }
        } catch (IllegalArgumentException e) {
            Log.info(TAG, "getColorByAttr IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.info(TAG, "getColorByAttr IllegalAccessException");
        } catch (NoSuchFieldException e) {
            Log.info(TAG, "getColorByAttr NoSuchFieldException");
        }
        return strHex;
    }

    /**
     * 更新订阅的服务数量
     *
     * @param context context
     */
    public static void updateSubscriptionCount(Context context) {
        // Called on the main thread, the database query and settings write are handed to a
        // background task; on other threads they run right away.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BackgroundTaskUtils.submit(() -> {
                putSubscriptionCountSystemSettingsInt(context);
            });
        } else {
            putSubscriptionCountSystemSettingsInt(context);
        }
    }

    private static void putSubscriptionCountSystemSettingsInt(Context context) {
        // With a null context nothing is written and only the log line runs.
        int count = SERVICES_SUBSCRIBED_COUNT_WHEN_NOT_SUPPORT;
        boolean result = false;
        if (context != null) {
            // Counts subscriptions whose service type is not "100"; a null query result leaves the
            // count at -1.
            if (SubServiceModule.isSupportSubscriptService(context)) {
                List<SubscriptionInfo> infos = SubscriptionDbHelper.getInstance().queryByNotServiceType(context,
                        "100");
                if (infos != null) {
                    count = infos.size();
                }
            }
            result = putSystemSettingsInt(context, SERVICES_SUBSCRIBED_COUNT_KEY, count);
        }
        Log.info(TAG, "put subscription count to settings database, count: " + count + ", put result: " + result);
    }

    /**
     * Returns true only when the write ran and succeeded. Without WRITE_SETTINGS permission
     * canWrite is false and nothing is written.
     */
    private static boolean putSystemSettingsInt(Context context, String name, int value) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(name)) {
            return result;
        }
        try {
            // Exceptions from the write are caught and logged, and the result stays false.
            if(Settings.System.canWrite(context)){
                result = Settings.System.putInt(context.getContentResolver(), name, value);
            }
        } catch (SecurityException e) {
            Log.warning(TAG, "putSystemSettingsInt, setting put has no permission");
        } catch (Exception e) {
            Log.warning(TAG, "putSystemSettingsInt, setting put fail");
        }
        return result;
    }

}
