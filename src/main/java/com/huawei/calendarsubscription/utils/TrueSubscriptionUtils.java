/*
 * Static helpers for the calendar subscription feature: a persisted, incrementing trace id,
 * SHA-256 hex hashing, dark-theme and brand-theme detection, map-to-JSON and date formatting,
 * network state classification, subscription preference flags, theme colour lookup by attribute
 * name, and publishing the subscribed-service count to system settings. Network classification is
 * layered: getNetworkStateWithStatus takes the transport code from getNetworkState and then uses
 * getNetworkCapability's validated and captive-portal flags to remap it to a "not available" code.
 * The count publishing runs updateSubscriptionCount, then putSubscriptionCountSystemSettingsInt,
 * then putSystemSettingsInt. State is shared only through the config preferences (trace id),
 * SpUtils preferences (flags) and Settings.System (count).
 */
package com.huawei.calendarsubscription.utils;

import android.R;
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

import com.huawei.android.provider.SettingsEx;
import com.huawei.calendarsubscription.CalendarSubscriptionModule;
import com.huawei.calendarsubscription.db.SubscriptionInfoDbHelper;
import com.huawei.calendarsubscription.helper.MobileInfoHelper;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrueSubscriptionUtils {
    private static final String TAG = "TrueSubscriptionUtils";

    /**
     * Length of the random prefix that getTraceId generates when no usable stored id exists.
     */
    private static final int TRACE_ID_RANDOM_LENGTH = 32;

    /**
     * Config preference key holding the last issued trace id, always written in "prefix-index"
     * form.
     */
    private static final String TRACE_ID_KEY = "subTraceId";

    /**
     * A stored id must split on "-" into exactly this many parts to be reused; any other count
     * makes getTraceId start a fresh id.
     */
    private static final int TRACE_ID_PART_NUM = 2;

    // 用户处于正常主题
    private static final int THEME_TYPE_NOMAL = 1;

    // 用户处理荣耀魔法主题
    private static final int THEME_TYPE_HONOR = 2;

    // 用户处于暗黑主题
    private static final int THEME_TYPE_DARK = 3;

    // 暗黑主题开关
    private static final String POWER_SWITCH = "power_save_theme_status";

    // Q sdk 版本，29
    private static final int Q_SDK_INIT = 29;

    // 已订阅服务数key
    private static final String SERVICES_SUBSCRIBED_COUNT_KEY = "calendar_subscription_services_already_subscribed"
            + "_count";

    // 不支持订阅或查询订阅服务出现异常时，订阅服务数
    private static final int SERVICES_SUBSCRIBED_COUNT_WHEN_NOT_SUPPORT = -1;

    // 无网络
    private static final int NETWORK_NONE = 0;

    // wifi网络
    private static final int NETWORK_WIFI = 1;

    // 运营商2G网络
    private static final int NETWORK_2G = 2;

    // 运营商3G网络
    private static final int NETWORK_3G = 3;

    // 运营商4G网络
    private static final int NETWORK_4G = 4;

    // 运营商其他网络
    private static final int NETWORK_MOBILE = 5;

    // wifi未连接上网络，有可能是需要portal认证
    private static final int NETWORK_WIFI_NOT_AVAILABLE = 6;

    // 2G网络状态检查失败
    private static final int NETWORK_2G_NOT_AVAILABLE = 7;

    // 3G网络状态检查失败
    private static final int NETWORK_3G_NOT_AVAILABLE = 8;

    // 4G网络状态检查失败
    private static final int NETWORK_4G_NOT_AVAILABLE = 9;

    // 其他运营商网络状态检查失败
    private static final int NETWORK_MOBILE_NOT_AVAILABLE = 10;

    // wifi网络需要portal认证
    private static final int NETWORK_WIFI_NEED_PORTAL = 11;

    /**
     * attributeType value that makes getColorByAttr resolve the name in androidhwext.R.attr; every
     * other value uses android.R.attr.
     */
    private static final int ATTR_TYPE_HW = 1;

    /**
     * Bound for getColorByAttr's range check, so that only values within ±0xFFFFFF are formatted.
     */
    private static final int COLOR_HEX_MAX = 0xffffff;

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Each call returns a new id and persists it, so the next call continues the sequence: a
     * stored "abc-4" yields and saves "abc-5". Ids with an empty or missing index part fall
     * through to a fresh random id ending in "-0".
     */
    public static String getTraceId() {
        Context context = Utils.getAppContext();
        String traceid = ConfigurationService.getStringInConfigSp(context, TRACE_ID_KEY, "");
        if (!TextUtils.isEmpty(traceid)) {
            String[] ids = traceid.split("-");
            if (ids.length == TRACE_ID_PART_NUM && !TextUtils.isEmpty(ids[1])) {
                int index = Utils.stringToInt(ids[1]);
                // A negative parsed index restarts the counter at 0. An index of Integer.MAX_VALUE
                // overflows to a negative value when incremented, so the call after that one also
                // restarts at 0.
                index = index < 0 ? 0 : index + 1;
                String newTraceId = ids[0] + "-" + index;
                ConfigurationService.saveStringInConfigSp(context, TRACE_ID_KEY, newTraceId);
                return newTraceId;
            }
        }
        // Fresh sequence: a random prefix plus index 0, saved so that the next call returns
        // "<prefix>-1".
        traceid = MobileInfoHelper.getStringRandom(TRACE_ID_RANDOM_LENGTH) + "-" + 0;
        ConfigurationService.saveStringInConfigSp(context, TRACE_ID_KEY, traceid);
        return traceid;
    }

    /**
     * Hashes the UTF-8 bytes of str and returns 64 lowercase hex characters. Null or empty input,
     * and a platform without SHA-256, both return "".
     */
    public static String str2SHA256(final String str) {
        if (TextUtils.isEmpty(str)) {
            HwLog.warn(TAG, "str2SHA256 fail, str is null.");
            return "";
        }
        String encoderStr = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(str.getBytes(StandardCharsets.UTF_8));
            encoderStr = byte2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            HwLog.error(TAG, "str2SHA256 fail, NoSuchAlgorithmException.");
        }
        return encoderStr;
    }

    /**
     * Each byte becomes exactly two lowercase hex digits. Masking with 0xff turns a negative byte
     * such as -1 into 255 ("ff"), and single digits are left-padded, so 10 gives "0a".
     */
    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(bytes[i] & 0xff);
            if (temp.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }

    /**
     * 获取魔法主题
     * @param context
     *            context
     * @return HONOR 为荣耀major魔法主题。其他为正常或mini魔法主题。
     */
    public static int getBrandThemeType(Context context) {
        // Dark mode wins over the brand check, so a dark Honor device reports THEME_TYPE_DARK.
        if (isDark(context)) {
            return THEME_TYPE_DARK;
        } else if (Utils.isHonor()) {
            return THEME_TYPE_HONOR;
        } else {
            return THEME_TYPE_NOMAL;
        }
    }

    /**
     * The two checks cover disjoint SDK ranges: the power-save theme setting is read only below
     * API 29, and the UI night mode only from API 29 on.
     */
    public static boolean isDark(Context context) {
        if (context == null) {
            return false;
        }
        return isPowerThemeOn(context) || isNightMode(context);
    }

    public static boolean isPowerThemeOn(Context context) {
        if (context == null) {
            return false;
        }
        // From API 29 the power-save theme setting is ignored; isNightMode answers instead.
        if (isAtleastQ()) {
            return false;
        }
        try {
            // -2 表示当前用户
            int isOpenDarkEnergyTheme = SettingsEx.getIntForUser(context.getContentResolver(), POWER_SWITCH, -1,
                    -2);
            HwLog.info(TAG, "isPowerThemeOn flag: " + isOpenDarkEnergyTheme);
            // The setting defaults to -1 when absent, and only the value 1 counts as on. A
            // SecurityException while reading is logged and treated as off.
            if (isOpenDarkEnergyTheme == 1) {
                return true;
            }
        } catch (SecurityException e) {
            HwLog.error(TAG, "isPowerThemeOn SecurityException: " + HwLog.printException(e));
        }
        return false;
    }

    public static boolean isNightMode(Context context) {
        if (context == null) {
            HwLog.error(TAG, "context is null");
            return false;
        }
        if (!isAtleastQ()) {
            return false;
        }
        // A missing UiModeManager is treated as MODE_NIGHT_NO, and only MODE_NIGHT_YES counts as
        // dark, so MODE_NIGHT_AUTO returns false.
        UiModeManager uiModeManager = context.getSystemService(UiModeManager.class);
        int mode;
        mode = uiModeManager != null ? uiModeManager.getNightMode() : UiModeManager.MODE_NIGHT_NO;
        return mode == UiModeManager.MODE_NIGHT_YES;
    }

    public static boolean isAtleastQ() {
        return Build.VERSION.SDK_INT >= Q_SDK_INIT;
    }

    /**
     * hashMap 转成json字符串
     * @param hashMap 参数
     * @return json字符串
     */
    public static String convertMapParamsToJson(HashMap<String, ?> hashMap) {
        // A null or empty map yields "" rather than "{}".
        if (hashMap == null || hashMap.isEmpty()) {
            return "";
        }
        JSONObject params = new JSONObject();
        for (Map.Entry<String, ?> entry : hashMap.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            try {
                // An entry that JSONObject.put rejects with JSONException is logged and left out,
                // while the remaining entries are still added.
                params.put(key, value);
            } catch (JSONException e) {
                HwLog.error(TAG, "convertMapParamsToJson JSONException. " + HwLog.printException(e));
            }
        }
        return params.toString();
    }

    /**
     * CustTime 转成字符串
     * @param custTime
     *            时间类
     * @return 时间字符串
     */
    public static String getTimeString(CustTime custTime) {
        // The code treats getMonth as zero-based and adds 1, then zero-pads month and day to two
        // digits; month 0 and day 5 give "-01-05". The time and the +0800 offset are always fixed.
        if (custTime == null) {
            return "";
        }
        String year = String.valueOf(custTime.getYear());
        String month = String.valueOf(custTime.getMonth() + 1);
        String day = String.valueOf(custTime.getMonthDay());

        return year + '-'
                + (month.length() == 1 ? ("0" + month) : month) + '-'
                + (day.length() == 1 ? ("0" + day) : day)
                + "T00:00+0800";
    }

    /**
     * SimpleDateFormat.parse reads from the start of the string and ignores trailing text, so
     * getTimeString output such as "...T00:00+0800" parses; the offset is not read, and the fields
     * are taken in the default time zone. Unparseable input falls back to the current date.
     */
    public static String formatTime(String dateStr) {
        DateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
        DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        try {
            date = oldFormat.parse(dateStr);
        } catch (ParseException e) {
            HwLog.error(TAG, "formatTime error ParseException. " + HwLog.printException(e));
        }
        return newFormat.format(date == null ? new Date() : date);
    }

    /**
     * Formats epoch milliseconds in the default time zone, appending a numeric zone offset such as
     * +0800.
     */
    public static String formatTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Date date = new Date();
        date.setTime(time);
        return dateFormat.format(date);
    }

    /**
     * 校验当前网络是否真正可用
     * @param context
     *            上下文
     * @return true:已联网；false:未联网.
     */
    public static boolean isNetworkAvailableReal(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "Network no Available: context is null.");
            return false;
        }
        Object connObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connObj instanceof ConnectivityManager)) {
            HwLog.warn(TAG, "Network no Available: object is not instanceof ConnectivityManager.");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) connObj;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            HwLog.warn(TAG, "Network no Available: ActiveNetwork is null.");
            return false;
        }
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
        if (nc == null) {
            HwLog.warn(TAG, "Network no Available: NetworkCapabilities is null.");
            return false;
        }
        // The validation flag is read first, but the captive-portal check below runs before it is
        // used, so a validated portal network still reports false.
        boolean isValidate = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
            HwLog.warn(TAG, "Network no Available: NetworkCapabilities is isCaptivePortal.");
            return false;
        }
        if (isValidate) {
            HwLog.info(TAG, "Network is validated");
            return true;
        }
        // An unvalidated, non-portal network is judged by
        // ConnectivityManager.isDefaultNetworkActive alone.
        boolean isAvailable = connectivityManager.isDefaultNetworkActive();
        if (!isAvailable) {
            return false;
        }
        return true;
    }

    /**
     * 获取当前时联网状态
     * @return 联网状态
     */
    public static int getNetworkStateWithStatus() {
        // A validated network with no captive portal keeps its raw code. Otherwise the code is
        // remapped: Wi-Fi behind a portal gives 11, Wi-Fi without validation gives 6, unvalidated
        // LTE (4) gives 9, and NETWORK_NONE (0) is returned as is.
        int state = getNetworkState();
        NetworkCapabilities nc = getNetworkCapability();
        boolean hasInternet = nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        boolean portalNet = nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        if (hasInternet && !portalNet) {
            return state;
        }
        switch (state) {
            case NETWORK_WIFI:
                if (portalNet) {
                    return NETWORK_WIFI_NEED_PORTAL;
                }
                return NETWORK_WIFI_NOT_AVAILABLE;
            case NETWORK_2G:
                return NETWORK_2G_NOT_AVAILABLE;
            case NETWORK_3G:
                return NETWORK_3G_NOT_AVAILABLE;
            case NETWORK_4G:
                return NETWORK_4G_NOT_AVAILABLE;
            case NETWORK_MOBILE:
                return NETWORK_MOBILE_NOT_AVAILABLE;
            default:
                return state;
        }
    }

    /**
     * 获取当前联网状态
     * @return 联网状态
     */
    private static int getNetworkState() {
        // Uses the application context, so the result does not depend on any caller's context.
        Context context = Utils.getAppContext();
        if (context == null) {
            return NETWORK_NONE;
        }
        Object connObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connMan = connObj instanceof ConnectivityManager ? (ConnectivityManager) connObj : null;
        if (connMan == null) {
            return NETWORK_NONE;
        }
        NetworkCapabilities networkCapabilities = getNetworkCapability();
        // Only a missing active network is NETWORK_NONE; getNetworkStateWithStatus maps an
        // unvalidated or portal network to its "not available" code.
        if (networkCapabilities == null) {
            return NETWORK_NONE;
        }
        // Wi-Fi transport is checked first; any other transport, Ethernet included, is classified
        // by the telephony network type below.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        Object telObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager tm = telObj instanceof TelephonyManager ? (TelephonyManager) telObj : null;
        int network;
        // With no TelephonyManager the type is NETWORK_TYPE_UNKNOWN, which lands in the default
        // branch. Any type not listed, NR for example, is also reported as NETWORK_MOBILE.
        network = tm != null ? tm.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
        switch (network) {
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 3.5G
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
            case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
            case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 3+G
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 3.75G（理论）
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3.8G
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3.8G
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS: // 2.5G
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2.75G
            case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 2.5G
            case TelephonyManager.NETWORK_TYPE_IDEN: // 2.5G
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return NETWORK_MOBILE;
        }
    }

    /**
     * Capabilities of the active network, or null when the context, ConnectivityManager or active
     * network is missing. Callers treat null as no network.
     */
    private static NetworkCapabilities getNetworkCapability() {
        Context context = Utils.getAppContext();
        if (context == null) {
            HwLog.warn(TAG, "getNetworkCapability Network no Available: context is null.");
            return null;
        }
        Object connObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = connObj instanceof ConnectivityManager ? (ConnectivityManager) connObj : null;
        if (cm == null) {
            HwLog.warn(TAG, "getNetworkCapability Network no Available: ConnectivityManager is null.");
            return null;
        }
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
            HwLog.warn(TAG, "getNetworkCapability Network no Available: ActiveNetwork is null.");
            return null;
        }
        NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
        if (nc != null) {
            HwLog.warn(TAG, "getNetworkCapability Network no Available: NetworkCapabilities is not null.");
        }
        return nc;
    }

    /**
     * 判断用户是否允许在数据网络下订阅内容运营订阅
     * @param context
     *            上下文
     * @return true 允许，
     *         false 不允许
     */
    public static boolean isUserAllowSubscription(Context context) {
        // Defaults to false until the user has explicitly allowed subscription over mobile data.
        return SpUtils.getBoolean(context, "allow_subscription_to_network", false);
    }

    /**
     * 首页下拉刷新是否需要显示订阅的条目
     * @param context 上下文
     * @return true 允许，false 不允许
     */
    public static boolean isUserShowSubscription(Context context) {
        // Defaults to true; setUserShowSubscription writes the same key.
        return SpUtils.getBoolean(context, "show_sub_checked", true);
    }

    public static void setUserShowSubscription(Context context, boolean checked) {
        SpUtils.setBoolean(context, "show_sub_checked", checked);
    }

    /**
     * 根据属性名获取属性颜色值
     * @param context Context
     * @param attributeType 属性类型AndroidHw或Android
     * @param name 属性名称
     * @return 返回对应的属性颜色值
     */
    public static String getColorByAttr(Context context, int attributeType, String name) {
        // Returned unchanged on empty input, on a reflection failure, or when the resolved colour
        // fails the range check.
        String colorHex = "";
        if (context == null || TextUtils.isEmpty(name)) {
            return colorHex;
        }
        try {
            // Reads the static int field named name from the attribute class chosen by
            // attributeType, and passes that attribute id to Utils.setSystemColor; its int result
            // is taken as the colour.
            int themeColor = Utils.setSystemColor(context,
                attributeType == ATTR_TYPE_HW
                    ? androidhwext.R.attr.class.getField(name).getInt(null) : R.attr.class.getField(name).getInt(null));
            // Opaque colours are negative ints; 0xFF112233 is -15654349, which is inside the
            // range, and the mask drops the alpha byte to print "#112233".
            if (themeColor >= -COLOR_HEX_MAX && themeColor <= COLOR_HEX_MAX) {
                colorHex = String.format(Locale.ENGLISH, "#%06X", 0xFFFFFF & themeColor);
            } else {
                HwLog.info(TAG, "getColorByAttr color hex value not in range.");
            }
        } catch (IllegalArgumentException e) {
            // An unknown attribute name or an inaccessible field is only logged, and the method
            // returns "".
            HwLog.info(TAG, "getColorByAttr IllegalArgumentException");
        } catch (IllegalAccessException e) {
            HwLog.info(TAG, "getColorByAttr IllegalAccessException");
        } catch (NoSuchFieldException e) {
            HwLog.info(TAG, "getColorByAttr NoSuchFieldException");
        }
        return colorHex;
    }

    /**
     * 更新订阅订阅数
     * @param context
     *          上下文
     */
    public static void updateSubscriptionCount(final Context context) {
        // The count needs a database query and a settings write. On the main thread the work is
        // handed to BackgroundTaskUtils and this method returns at once; on any other thread it
        // runs synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BackgroundTaskUtils.submit(() -> {
                TrueSubscriptionUtils.putSubscriptionCountSystemSettingsInt(context);
            });
        } else {
            TrueSubscriptionUtils.putSubscriptionCountSystemSettingsInt(context);
        }
    }

    private static void putSubscriptionCountSystemSettingsInt(Context context) {
        // -1 is published when subscription is unsupported or the query returns null. With a null
        // context nothing is written and result stays false.
        int count = SERVICES_SUBSCRIBED_COUNT_WHEN_NOT_SUPPORT;
        boolean result = false;
        if (context != null) {
            if (CalendarSubscriptionModule.isSubscriptionSupported(context)) {
                // The count is the size of the list returned by queryExcludingServiceType for
                // service type "100".
                List<SubscriptionInfo> subscriptionList = SubscriptionInfoDbHelper.getInstance().
                    queryExcludingServiceType(context, "100");
                if (subscriptionList != null) {
                    count = subscriptionList.size();
                }
            }
            result = TrueSubscriptionUtils.putSystemSettingsInt(context, SERVICES_SUBSCRIBED_COUNT_KEY, count);
        }
        HwLog.info(TAG,
            "put subscription count to settings database, count: " + count + ", put result: " + result);
    }

    private static boolean putSystemSettingsInt(Context context, String name, int value) {
        if (context != null && !TextUtils.isEmpty(name)) {
            try {
                // Writes only when Settings.System.canWrite allows it; otherwise the method
                // returns false without trying. Any exception from the write is logged and also
                // yields false.
                if (android.provider.Settings.System.canWrite(context)) {
                    return Settings.System.putInt(context.getContentResolver(), name, value);
                }
            } catch (SecurityException ex) {
                HwLog.warn(TAG, "putSystemSettingsInt, setting put has no permission");
            } catch (Exception ex) {
                HwLog.warn(TAG, "putSystemSettingsInt, setting put fail");
            }
        }
        return false;
    }
}
