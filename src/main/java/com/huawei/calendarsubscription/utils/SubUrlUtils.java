/*
 * Caches the subscription API and web base URLs from GrsServerUrlProvider in the configuration
 * preferences for one day, and builds page URLs from them. Readers fall back to built-in string
 * resources when nothing is cached, so the getters return fetched values only after
 * saveSubUrlsFromGrs has stored them.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;

public final class SubUrlUtils {
    private static final String TAG = "SubUrlUtils";

    // 实际value: sub_service_api_url
    private static final String PREFS_SUB_API_KEY = "sub_service_api_url";

    // 实际value: sub_service_web_url
    private static final String PREFS_SUB_WEB_KEY = "sub_service_web_url";

    //     实际value 为: sub_api_and_web_save_time
    private static final String PREFS_SUB_SAVE_TIME_KEY = "sub_api_and_web_save_time";

    /**
     * Appended to the web host. The returned URL ends with courseId=, so the id must be added
     * after it.
     */
    private static final String TIME_TABLE_SHARE_URL = "/cch5/calendarsub/CA/course.html?courseId=";

    private static final String SERVICE_MANAGE_PAGE_PARAMS = "?fullScreen=true&themeType=";

    private static final String SERVICE_SUB_API_KEY = "subApiUrl";

    private static final String SERVICE_SUB_WEB_KEY = "subWebUrl";

    private static final String SUB_SERVICE_NAME = "com.huawei.calendarsubscription";

    /**
     * 获取ENTRY_ID
     */
    public static final String URL_PARAM_ENTRY_ID = "entryId";

    /**
     * 订阅管理按钮入口
     */
    public static final String ENTRY_ID_SUBSCRIPTION_MANAGER_BTN = "100";

    /**
     * 跳转到详情页入口
     */
    public static final String ENTRY_ID_GO_TO_DETAIL = "101";

    public static final String HI_ANALYTICS_NAME = "com.huawei.cloud.hianalytics";

    public static final String HI_ANALYTICS_API_KEY = "hiAnalyticsApiUrl";

    private SubUrlUtils() {
    }

    /**
     * 保存sub服务的api地址web地址
     *
     * @param context 上下文
     */
    public static void saveSubUrlsFromGrs(Context context) {
        HwLog.info(TAG, "saveSubUrlsFromGrs");
        if (context == null) {
            HwLog.error(TAG, "save sub host name fail.");
            return;
        }

        long curTime = System.currentTimeMillis();

        long saveTime = ConfigurationService.getLongInConfigSp(context, PREFS_SUB_SAVE_TIME_KEY,
                0L);
        // 1天内从GRS来的，不需要再从GRS获取
        if (curTime > saveTime && (curTime - saveTime) < 86400000L) {
            HwLog.info(TAG, "no need save sub host url.");
            return;
        }
        String subApiUrl =
                GrsServerUrlProvider.getInstance().getServerUrl(SUB_SERVICE_NAME, SERVICE_SUB_API_KEY);
        String subWebUrl =
                GrsServerUrlProvider.getInstance().getServerUrl(SUB_SERVICE_NAME, SERVICE_SUB_WEB_KEY);
        // Each URL is stored only when non-empty, so an empty result keeps the previous value.
        if (!TextUtils.isEmpty(subApiUrl)) {
            ConfigurationService.saveStringInConfigSp(context, PREFS_SUB_API_KEY, subApiUrl);
        }

        if (!TextUtils.isEmpty(subWebUrl)) {
            ConfigurationService.saveStringInConfigSp(context, PREFS_SUB_WEB_KEY, subWebUrl);
        }
        // The timestamp is written only when both URLs arrived, so a partial result is fetched
        // again on the next call instead of being cached for a day.
        if (!TextUtils.isEmpty(subApiUrl) && !TextUtils.isEmpty(subWebUrl)) {
            ConfigurationService.saveLongInConfigSp(context, PREFS_SUB_SAVE_TIME_KEY, curTime);
        }
    }

    /**
     * 获取sub api服务的api地址
     *
     * @param context 上下文
     * @return sub api服务的api地址
     */
    public static String getSubApiUrl(Context context) {
        if (context == null) {
            HwLog.error(TAG, "get sub api url fail.");
            return "";
        }

        // Falls back to the sub_api_url string resource when no value has been stored under the
        // preference key.
        return ConfigurationService.getStringInConfigSp(context, PREFS_SUB_API_KEY,
                context.getApplicationContext().getResources().getString(R.string.sub_api_url));
    }

    /**
     * 获取sub web服务的web地址
     *
     * @param context 上下文
     * @return sub web服务的web地址
     */
    public static String getSubWebHost(Context context) {
        if (context == null) {
            HwLog.error(TAG, "get sub web url fail.");
            return "";
        }

        return ConfigurationService.getStringInConfigSp(context, PREFS_SUB_WEB_KEY,
                context.getApplicationContext().getResources().getString(R.string.sub_web_url));
    }

    /**
     * isSelfDevelopedH5
     *
     * @param context 上下文
     * @param url     url
     * @return boolean
     */
    public static boolean isSelfDevelopedH5(Context context, String url) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Reads the same web host value as getSubWebHost. A URL matches only when it starts with
        // that host text, compared as a plain prefix.
        String h5Url = ConfigurationService.getStringInConfigSp(context, PREFS_SUB_WEB_KEY,
                context.getApplicationContext().getResources().getString(R.string.sub_web_url));
        if (TextUtils.isEmpty(h5Url)) {
            return false;
        }

        if (url.startsWith(h5Url)) {
            return true;
        }
        return false;
    }

    /**
     * getMyCourseShareUrl
     *
     * @param context 上下文
     * @return String
     */
    public static String getMyCourseShareUrl(Context context) {
        // A null context gives an empty host, so the result is then just the relative path.
        return getSubWebHost(context).concat(TIME_TABLE_SHARE_URL);
    }

    /**
     * 获取服务管理页面的url地址
     *
     * @param context 上下文
     * @return 服务管理页面的url地址
     */
    public static String getServiceManagePageUrl(Context context) {
        if (context == null) {
            return "";
        }

        int brandThemeType = TrueSubscriptionUtils.getBrandThemeType(context);
        String subWebHost = getSubWebHost(context);
        String serviceManagePath = ConfigurationService.getInstance().getServiceManagePath(context);
        // An empty management path gives an empty string rather than a URL made of the host and
        // parameters alone.
        if (TextUtils.isEmpty(serviceManagePath)) {
            return "";
        }

        // 全屏显示及主题类型
        String params = SERVICE_MANAGE_PAGE_PARAMS + brandThemeType;
        return subWebHost + serviceManagePath + params;
    }

    public static String getUrlWithNoSchema(String url) {
        if (com.huawei.fastengine.fastview.download.utils.StringUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("http://")) {
            return url.substring("http://".length(), url.length());
        }
        return url;
    }
}
