/*
 * Static helpers behind the subscription consent dialog and the subscription-management entries.
 * Consent state is split across two stores: the agree and cancel handlers write consent flags
 * through SpUtils, while the fast-app dialog flag, the pending third-party link and its related
 * values go through ConfigurationService. After consent, handleAgreeBtn resumes any stored
 * third-party link. startPage then checks the network and service support and requests the
 * subscription config. On success it opens a WebView URL built from the link's "url" parameter
 * plus the link's remaining query parameters. Menu clicks run consent, network and service checks
 * in order and report an outcome code for each path.
 */
package com.huawei.calendarsubscription.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.calendarsubscription.CalendarSubscriptionModule;
import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.helper.SubCardInterHelper;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;

public final class SubscriptionDialogUtils {
    private static final String TAG = "SubscriptionDialogUtils";
    private static final String SHARE_PREF_UPDATE_FAST_APP = "download_fast_app_dialog_shown";
    private static final int DEFAULT_VALUE = -1;

    private SubscriptionDialogUtils() {
    }

    /**
     * set dialog showed flag
     *
     * @param context Context
     * @param flag true is shown
     */
    public static void setUpdateFastAppDialogShown(Context context, boolean flag) {
        if (context == null) {
            return;
        }
        // Writes to the config store rather than SpUtils; the matching read in
        // isUpdateFastAppDialogShown uses the application context, while this write uses the
        // context as given.
        ConfigurationService.saveBooleanInConfigSp(context, SHARE_PREF_UPDATE_FAST_APP, flag);
    }

    /**
     * check dialog is showed
     *
     * @param context context
     * @return default value is false
     */
    public static boolean isUpdateFastAppDialogShown(Context context) {
        if (context == null) {
            return false;
        }
        // Reads false until setUpdateFastAppDialogShown has stored a value; a null context also
        // yields false.
        return ConfigurationService.getBooleanInConfigSp(context.getApplicationContext(),
                SHARE_PREF_UPDATE_FAST_APP, false);
    }

    /**
     * 点击菜单“订阅管理”
     *
     * @param activity Activity
     */
    public static void clickMenuLaunchSubscribe(Activity activity) {
        if (activity == null) {
            HwLog.error(TAG, "launch subscription fail, activity is null.");
            return;
        }
        Context context = activity.getApplicationContext();
        // The checks run in a fixed order and stop at the first failure, each with its own report
        // code: -3 when consent is missing (the consent dialog is shown instead), -1 when there is
        // no network, -4 when the service is unsupported; otherwise the jump result is reported.
        if (!TrueSubscriptionUtils.isUserAllowSubscription(context)) {
            SubCardInterHelper.getInstance().showRecessNetworkDialog();
            SubReportHelper.getInstance().reportClickSubManagerBtn(-3);
            return;
        }
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            HwLog.info(TAG, "Need connect to network.");
            Toast.makeText(activity, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            SubReportHelper.getInstance().reportClickSubManagerBtn(-1);
            return;
        }
        // 判断服务是否支持
        boolean isServiceSupport = CalendarSubscriptionModule.isSubscriptionSupported(context);
        if (!isServiceSupport) {
            HwLog.info(TAG, "White list is empty, cant jump to subscription manage page");
            Toast.makeText(activity.getApplicationContext(), R.string.calendar_sub_unable_connect_server,
                    Toast.LENGTH_SHORT).show();
            SubReportHelper.getInstance().reportClickSubManagerBtn(-4);
            return;
        }

        String manageUrl = SubUrlUtils.getServiceManagePageUrl(activity);
        // When a manage URL exists, entryId=100 is appended, so "…/manage?a=b" becomes
        // "…/manage?a=b&entryId=100"; an empty URL is passed to checkUrlAndJump unchanged.
        if (!TextUtils.isEmpty(manageUrl)) {
            Uri manageUri = Uri.parse(manageUrl);
            if (manageUri != null) {
                Uri.Builder uriBuilder = manageUri.buildUpon();
                uriBuilder.appendQueryParameter("entryId", "100");
                manageUrl = uriBuilder.toString();
            }
        }
        int result = JumpUrlUtils.checkUrlAndJump(activity, manageUrl, "subManageBtn");
        SubReportHelper.getInstance().reportClickSubManagerBtn(result);
    }

    /**
     * 是否需要弹出用户授权打开订阅的确定框
     *
     * @param context 上下文
     * @return true 需要弹出
     */
    public static boolean isNeedShowSubNetworkMessageDialog(Context context) {
        // The dialog is needed only when the device supports the service and the user has not yet
        // agreed; handleAgreeBtn sets this flag and handleCancelBtn clears it.
        return SubServiceLocalModule.isDeviceSupportSubService(context)
                && !SpUtils.getBoolean(context, "allow_subscription_to_network", false);
    }

    /**
     * handle click agree button
     *
     * @param context context
     */
    public static void handleAgreeBtn(Context context) {
        HwLog.info(TAG, "handleAgreeBtn");
        if (context == null) {
            HwLog.info(TAG, "handleAgreeBtn, fail.");
            return;
        }
        // The consent flags are written only on supported devices, where
        // isNeedShowSubNetworkMessageDialog reads them.
        if (SubServiceLocalModule.isDeviceSupportSubService(context)) {
            SpUtils.setBoolean(context, "show_sub_checked", true);
            SpUtils.setBoolean(context, "allow_subscription_to_network", true);
        }

        // A third-party link stored earlier is resumed once the user agrees; an empty value means
        // there is nothing to open.
        String thirdPartyUri = ConfigurationService.getStringInConfigSp(context,
                "third_web_uri", "");
        if (!TextUtils.isEmpty(thirdPartyUri)) {
            Uri uri = Uri.parse(thirdPartyUri);
            startPage(uri, context);
        }
    }

    private static void startPage(Uri uri, Context context) {
        String toPage = getQueryParameter(uri, "toPage");
        // 如果当前跳转的页面不是首页,则清除上一次的 serviceID 和订阅信息
        if (!TextUtils.equals(toPage, "1")) {
            ConfigurationService.saveStringInConfigSp(context, "serviceID", "");
            ConfigurationService.saveStringInConfigSp(context, "third_web_subscript_info", "");
        }

        // Without a network the method returns after that clearing, so third_web_uri stays stored.
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            HwLog.info(TAG, " isNetworkAvailableReal is false !");
            return;
        }
        ConfigurationService.saveStringInConfigSp(context, "isSupportedFlag", "0");
        boolean isSupportSubscriptService = CalendarSubscriptionModule.isSubscriptionSupported(context);
        String calendarUrl = getQueryParameter(uri, "url");
        HwLog.info(TAG, "url is empty:  " + TextUtils.isEmpty(calendarUrl)
                + " isSupportSubscriptService: " + isSupportSubscriptService + " , toPage == " + toPage);
        if (!TextUtils.isEmpty(calendarUrl) && isSupportSubscriptService) {
            // On the success callback, non-home targets open the WebView page while the home
            // target only logs; the failure callback discards the pending link so it is not opened
            // later.
            ConfigurationService.getInstance().getSubscriptionConfigWithSp(context,
                    () -> {
                        HwLog.info(TAG, "is Support subscription");
                        if (TextUtils.equals(toPage, "1")) {
                            HwLog.info(TAG, "Support subscription home page ...." + toPage);
                        } else {
                            startWebViewPage(uri, calendarUrl, context);
                        }
                    }, () -> {
                        HwLog.info(TAG, "not Support subscription");
                        ConfigurationService.saveStringInConfigSp(context, "third_web_uri", "");
                    });
        } else {
            HwLog.info(TAG, "startCalenderHomePage ....");
        }
    }

    private static String getUrlParams(String uri, String calendarUrl) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        int start = uri.indexOf("?");
        if (start == -1) {
            return uri;
        }
        StringBuilder param = new StringBuilder();
        String paramsStr = uri.substring(start + 1);
        String[] paramArray = paramsStr.split("&");
        boolean isFirstCome = true;
        for (String item : paramArray) {
            // Matching is by substring, so any other parameter whose raw text contains calendarUrl
            // is dropped as well.
            if (item != null && !item.contains(calendarUrl)) {
                if (isFirstCome) {
                    param.append("?");
                    isFirstCome = false;
                } else {
                    param.append("&");
                }
                param.append(item);
            }
        }
        return param.toString();
    }

    private static void startWebViewPage(Uri uri, String calendarUrl, Context context) {
        String fromStr = getQueryParameter(uri, "from");
        StringBuilder params = new StringBuilder(calendarUrl);
        calendarUrl = params.append(getUrlParams(uri.toString(), calendarUrl)).toString();
        JumpUrlUtils.checkUrlAndJump(context, calendarUrl, fromStr);
    }

    /**
     * Returns the decoded value, or null when the key is absent. It returns "" when uri or key is
     * missing, or when the URI is opaque, since getQueryParameter throws
     * UnsupportedOperationException for non-hierarchical URIs.
     */
    private static String getQueryParameter(Uri uri, String key) {
        if (uri != null && !TextUtils.isEmpty(key)) {
            try {
                return uri.getQueryParameter(key);
            } catch (UnsupportedOperationException exception) {
                HwLog.error(TAG, "getQueryParameter UnsupportedOperationException " + HwLog.printException(exception));
            }
        }
        return "";
    }

    /**
     * handle cancel button
     *
     * @param context context
     */
    public static void handleCancelBtn(Context context) {
        if (context == null) {
            HwLog.error(TAG, "handle cancel button, context is null.");
            return;
        }
        // Clears the pending link and both consent flags, undoing what handleAgreeBtn stores.
        ConfigurationService.saveStringInConfigSp(context, "third_web_uri", "");
        SpUtils.setBoolean(context, "show_sub_checked", false);
        SpUtils.setBoolean(context, "allow_subscription_to_network", false);
    }

    /**
     * 点击查看更多详情
     *
     * @param activity Activity
     */
    public static void clickLaunchSubscribeDetails(Activity activity) {
        if (activity == null) {
            HwLog.error(TAG, "launch subscription fail, activity is null.");
            return;
        }

        // Only the consent check runs here; when consent is already given, nothing further
        // happens.
        if (!TrueSubscriptionUtils.isUserAllowSubscription(activity)) {
            SubCardInterHelper.getInstance().showRecessNetworkDialog();
            SubReportHelper.getInstance().reportClickSubManagerBtn(-3);
        }
    }
}
