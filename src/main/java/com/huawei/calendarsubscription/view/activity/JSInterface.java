/*
 * Lets script in a page shown in a WebView call native calendar-subscription features. Each method
 * marked @JavascriptInterface can be called from the page. The exposed methods check, usually near
 * their start, whether ConfigurationService allows the URL returned by getUrlMethod to use the
 * interface. They then pass the work to a helper and answer with a string result code, a JSON
 * string, a boolean or nothing. Subscription work goes through the SubServiceManager built in the
 * constructor. UI work is posted to the main thread on the hosting SubWebViewActivity, and page
 * values are kept in the config shared preferences.
 */
package com.huawei.calendarsubscription.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.helper.CardOrderHelper;
import com.huawei.calendarsubscription.helper.MobileInfoHelper;
import com.huawei.calendarsubscription.model.OneClickSubInfo;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.mycoursetable.alarm.CourseAlarmHelper;
import com.huawei.calendarsubscription.plugin.impl.PluginServiceCaller;
import com.huawei.calendarsubscription.plugin.impl.PluginUpdateHelper;
import com.huawei.calendarsubscription.report.SubscriptionReporter;
import com.huawei.calendarsubscription.request.SubRequest;
import com.huawei.calendarsubscription.utils.ArrayUtils;
import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.FoldScreenUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.JumpUrlUtils;
import com.huawei.calendarsubscription.utils.PVersionSDUtils;
import com.huawei.calendarsubscription.utils.SubUrlUtils;
import com.huawei.calendarsubscription.utils.SubscriptionDialogUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.view.fastview.FastEngineHelper;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.helper.SubRecommendService;
import com.huawei.calendarsubscription.view.helper.SubServiceManager;
import com.huawei.calendarsubscription.view.webview.SubSafeWebView;
import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.webview.SafeGetUrl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SafeGetUrl so that getUrlMethod() can supply the current page URL for each permission
 * check. Implements ISubscriptionJSInterface, which fixes the method set the page can see.
 */
public class JSInterface extends SafeGetUrl implements ISubscriptionJSInterface {
    private static final String TAG = JSInterface.class.getSimpleName();

    /**
     * Sent to the page as "ver" in getParams, so the page can tell which bridge contract it is
     * talking to.
     */
    private static final String JS_INTERFACE_VER = "1.0";

    /**
     * Page keys are stored with this prefix, so a page key "theme" becomes "h5_theme". Keys
     * written through the bridge therefore stay apart from the app's own preference keys.
     */
    private static final String H5_PARAMS_KEY_PREFIX_IN_SP = "h5_";

    /**
     * Size of the x/y array that View.getLocationOnScreen fills in getStatusHeight.
     */
    private static final int NUM_TWO = 2;

    /**
     * The RESULT_ constants are string result codes returned to the page: "1" means success, "0"
     * is a general failure, and the negative values name a specific failure. Pages compare these
     * strings, so changing a value changes the contract with every page.
     */
    private static final String RESULT_FAILED_CONTEXT_NULL = "-1";

    private static final String RESULT_FAILED_NETWORK_UNCONNECTED = "-2";

    private static final String RESULT_FAILED_OPERATION_FAILED = "-3";

    private static final String RESULT_FAILED_SUB_MANAGER_NULL = "-5";

    private static final String RESULT_FAILED_PLATFORM_VER_NOT_SUPPORT = "-6";

    /**
     * Returned by the one-click subscribe and cancel calls when some items fail but not all of
     * them.
     */
    private static final String RESULT_FAILED_PART_OF_SERVICE_SUBSCRIPTION_FAILED = "-8";

    private static final String JSON_KEY_ATTR_NAME = "attrName";

    private static final String JSON_KEY_ATTR_TYPE = "attrType";

    private static final String MSG_JS_PERMISSION_LOST = "no js interface permission";

    /**
     * Returned by string-coded methods when the permission check for the current URL fails.
     * Methods that return JSON return "" instead.
     */
    private static final String RESULT_FAILED_NO_JS_INTERFACE_PERMISSION = "-7";

    /**
     * Package-visible, so classes in the same package can read the name without going through an
     * instance.
     */
    static final String JS_INTERFACE_NAME = "calendar_js_interface";

    public static final String RESULT_SUCCESS = "1";

    public static final String RESULT_FAILED = "0";

    /**
     * Public, unlike most of the codes, so code outside this class can also report a JSON parse
     * failure.
     */
    public static final String RESULT_FAILED_JSON_EXCEPTION = "-4";

    // 分享对应底边栏类型
    private static final int SHARE_WECHAT = 1;

    /**
     * Only with this share type does setPackageIntent look at dataType: text is then not aimed at
     * WECHAT_FRIEND_CLASS.
     */
    private static final int SHARE_WECHAT_FRIEND = 2;

    private static final int SHARE_WEIBO = 3;

    // 跳转到第三方，文本类型时，屏蔽朋友圈
    private static final int TYPE_TEXT = 1;

    /**
     * The only dataType that sends an image stream; every other value goes out as plain text.
     */
    private static final int TYPE_IMAGE = 2;

    /**
     * Activity class set as an explicit component for SHARE_WECHAT, and only when WECHAT_PACKAGE
     * is installed.
     */
    private static final String WECHAT_CLASS = "com.tencent.mm.ui.tools.ShareImgUI";

    private static final String WECHAT_FRIEND_CLASS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * FileProvider authority used to turn the cached share image into a content Uri. getUriForFile
     * throws IllegalArgumentException when no provider with this authority covers the file;
     * onShareSend catches that.
     */
    private static final String AUTHORITIES = "com.android.calendar.files";

    /**
     * Fixed screen string that getParams reports instead of the measured size whenever
     * FoldScreenUtil reports a fold screen.
     */
    private static final String WQHD_FOLD_SCREEN = "2480*2200";

    /**
     * A fixed name, so each image share overwrites the image file from the previous share.
     */
    public static final String FILE_NAME = "temp_image.jpg";

    /**
     * The H5_LOG_LEVEL_ values run from 0 to 4, and printLog maps them to HwLog levels. Any other
     * value is dropped without logging.
     */
    private static final int H5_LOG_LEVEL_VERBOSE = 0;

    private static final int H5_LOG_LEVEL_DEBUG = 1;

    private static final int H5_LOG_LEVEL_INFO = 2;

    private static final int H5_LOG_LEVEL_WARNING = 3;

    private static final int H5_LOG_LEVEL_ERROR = 4;

    /**
     * May be null, which is why many methods check it first. When it is a SubWebViewActivity, UI
     * calls are forwarded to it.
     */
    private final Context mContext;

    /**
     * Set only when the constructor gets a SubSafeWebView. It stays null otherwise and is passed
     * as null to JumpUrlUtils.
     */
    private SubSafeWebView subSafeWebView;

    /**
     * Built only when the context is non-null. Subscription methods return
     * RESULT_FAILED_SUB_MANAGER_NULL or "" while it is null.
     */
    private SubServiceManager mSubServiceManager;

    /**
     * 订阅发现服务
     *
     * @param serviceJson String
     * @return 订阅结果
     */
    @JavascriptInterface
    @Override
    public String onSubscriptService(String serviceJson) {
        HwLog.info(TAG, "onSubscriptService is called");
        if (mContext == null) {
            HwLog.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }

        // Checks run in order: context, permission, network. A null context therefore returns "-1"
        // before the permission helper is ever called with it.
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }

        // Subscribing needs a live connection. The user sees a toast and the page gets "-2"
        // without any parse being tried.
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            HwLog.info(TAG, "Need connect to network.");
            Toast.makeText(mContext, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            return RESULT_FAILED_NETWORK_UNCONNECTED;
        }
        try {
            // A malformed serviceJson throws here and returns "-4". Of the keys read, only
            // "setting" is required, because getString throws when it is missing. The optString
            // keys fall back to "" and minPlatformVer falls back to 0.
            JSONObject serviceJObject = new JSONObject(serviceJson);
            String serviceId = serviceJObject.optString("serviceID");
            String settings = serviceJObject.getString("setting");
            String serviceType = serviceJObject.optString("serviceType");
            SubscriptionInfo infoBean = new SubscriptionInfo();
            infoBean.setServiceId(serviceId);
            infoBean.setSettings(settings);
            infoBean.setServiceType(serviceType);
            // The update-dialog flag is cleared before ensureFastEngine runs, so the engine check
            // starts with the flag false.
            SubscriptionDialogUtils.setUpdateFastAppDialogShown(mContext, false);
            int minPlatformVer = serviceJObject.optInt("minPlatformVer", 0);
            // When the fast engine is older than minPlatformVer, the call stops with "-6" before
            // any subscription is made.
            boolean isFastEngineVerOK = FastEngineHelper.ensureFastEngine(mContext, minPlatformVer);
            if (!isFastEngineVerOK) {
                HwLog.error(TAG, "engine ver not support");
                return RESULT_FAILED_PLATFORM_VER_NOT_SUPPORT;
            }
            String subMethodType = serviceJObject.optString("subMethod");
            if (mSubServiceManager != null) {
                boolean result = mSubServiceManager.subscriptService(infoBean, subMethodType);
                if (result) {
                    // Course alarms are refreshed only after the course-schedule subscription
                    // succeeds.
                    if ("COURSE_SCHEDULE".equals(serviceId)) {
                        CourseAlarmHelper.refreshCourseAlarm(mContext);
                    }
                    return RESULT_SUCCESS;
                } else {
                    return RESULT_FAILED_OPERATION_FAILED;
                }
            } else {
                return RESULT_FAILED_SUB_MANAGER_NULL;
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "onSubscriptService failed JSONException");
            return RESULT_FAILED_JSON_EXCEPTION;
        }
    }

    @JavascriptInterface
    @Override
    public String onCancelSubscriptService(String serviceId, String serviceType) {
        // Unlike subscribing, cancelling has no network check. Only the context, the permission
        // and the manager are checked before the manager is called.
        HwLog.info(TAG, "onCancelSubscriptService is called, serviceId :" + serviceId + " , serviceType: "
            + serviceType);
        if (mContext == null) {
            HwLog.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        if (mSubServiceManager != null) {
            boolean result = mSubServiceManager.cancelSubscription(serviceId, serviceType);
            if (result) {
                // A successful cancel of the course schedule also clears its alarms, so no
                // reminders fire for a removed subscription.
                if ("COURSE_SCHEDULE".equals(serviceId)) {
                    CourseAlarmHelper.alarmCancel(mContext);
                }
                return RESULT_SUCCESS;
            } else {
                return RESULT_FAILED_OPERATION_FAILED;
            }
        } else {
            return RESULT_FAILED_SUB_MANAGER_NULL;
        }
    }

    @JavascriptInterface
    @Override
    public String getHeaderInfo() {
        HwLog.error(TAG, "getHeaderInfo is called");
        // A failed check returns "" instead of a code, because the caller expects JSON headers.
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }
        // Turns the map of common request headers into one JSON string, so the page can send the
        // same headers the app uses.
        return TrueSubscriptionUtils.convertMapParamsToJson(SubRequest.getCommonRequestHeaders());
    }

    @JavascriptInterface
    @Override
    public void reportEvent(int id, String params) {
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        // Only positive event ids are forwarded. An id of 0 or -3 is logged as wrong and dropped.
        if (id <= 0) {
            HwLog.error(TAG, "Wrong report id");
            return;
        }
        HwLog.info(TAG, "reportEvent is called id: " + id + " message: " + params);
        // Passes the page's raw params string to the reporter unchanged.
        SubscriptionReporter.reportSubscribeEvents(id, params);
    }

    @JavascriptInterface
    @Override
    public void reportCardEvent(int id, String params) {
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        // Same id rule as reportEvent. Events that pass are written to the log only.
        if (id <= 0) {
            HwLog.error(TAG, "Wrong report id");
            return;
        }
        HwLog.info(TAG, "reportCardEvent is called id: " + id + " message: " + params);
    }

    @JavascriptInterface
    @Override
    public void printLog(int level, String tag, String msg) {
        // Logged before the permission check, so even calls that are refused leave a trace of
        // their level.
        HwLog.error(TAG, "printLog is called, level is: " + level);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        // The page's own tag is used, and the message gets a prefix such as "H5-w: " for level 3.
        // A level of 5 matches no case and is dropped.
        switch (level) {
            case H5_LOG_LEVEL_ERROR:
                HwLog.error(tag, "H5-e: " + msg);
                break;
            case H5_LOG_LEVEL_WARNING:
                HwLog.warn(tag, "H5-w: " + msg);
                break;
            case H5_LOG_LEVEL_INFO:
                HwLog.info(tag, "H5-i: " + msg);
                break;
            case H5_LOG_LEVEL_DEBUG:
                HwLog.debug(tag, "H5-d: " + msg);
                break;
            case H5_LOG_LEVEL_VERBOSE:
                HwLog.verbose(tag, "H5-v: " + msg);
                break;
            default:
                break;
        }
    }

    /**
     * 校验是否订阅行事历服务
     *
     * @return 已订阅服务的JSON数组
     */
    @JavascriptInterface
    @Override
    public String checkSubRelation() {
        HwLog.info(TAG, "checkSubRelation is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }
        // A missing manager gives "", which the page can tell apart from "[]", meaning no
        // subscriptions.
        if (mSubServiceManager == null) {
            return "";
        }
        List<SubscriptionInfo> subInfos = mSubServiceManager.checkSubRelation();
        JSONArray jsonArray = new JSONArray();
        // Each element is put as the string from toJsonString, not as a nested object. The page
        // gets an array of strings such as ["{...}"] and must parse each one.
        for (SubscriptionInfo subInfo : subInfos) {
            jsonArray.put(subInfo.toJsonString());
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    @Override
    public String getSubSetting(String serviceId) {
        HwLog.info(TAG, "getSubSetting is called, serviceId: " + serviceId);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }
        if (mSubServiceManager == null) {
            return "";
        }
        String setting = mSubServiceManager.getSubSetting(serviceId);
        // A null setting means the service has no stored subscription; the page gets "".
        if (setting == null) {
            HwLog.info(TAG, "subInfo == null");
            return "";
        }
        JSONObject subSettingJSonObject = new JSONObject();
        try {
            HwLog.info(TAG, "getSubSetting is: " + setting);
            // The stored setting is nested as an object, giving {"setting":{...}}. When the stored
            // text is not valid JSON the put is skipped, and the page gets "{}".
            subSettingJSonObject.put("setting", new JSONObject(setting));
        } catch (JSONException e) {
            HwLog.error(TAG, "getSubSetting JSONException.");
        }
        return subSettingJSonObject.toString();
    }

    @JavascriptInterface
    @Override
    public String setSubSetting(String serviceId, String setting) {
        // No context check comes before this line; the permission and network helpers receive
        // mContext as it is.
        HwLog.info(TAG, "setSubSetting is called, serviceId: " + serviceId + " , setting :" + setting);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }

        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            HwLog.info(TAG, "Need connect to network.");
            Toast.makeText(mContext, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            return RESULT_FAILED_NETWORK_UNCONNECTED;
        }
        if (mSubServiceManager != null) {
            // The manager decides success; a false result becomes "-3" and the stored setting is
            // left to the manager.
            boolean result = mSubServiceManager.setSubSetting(serviceId, setting);
            if (result) {
                return RESULT_SUCCESS;
            } else {
                return RESULT_FAILED_OPERATION_FAILED;
            }
        } else {
            return RESULT_FAILED_SUB_MANAGER_NULL;
        }
    }

    @JavascriptInterface
    @Override
    public String getParams() {
        HwLog.info(TAG, "getParams is called");
        if (mContext == null) {
            return "";
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }
        JSONObject paramsJsonObject = new JSONObject();
        try {
            // The recommendation flag is sent as the string "1" or "0", not as a JSON boolean.
            paramsJsonObject.put("isUserCloseRecommendSub",
                SubRecommendService.isUserCloseRecommendSub(mContext) ? "1" : "0");
            String packageName = mContext.getPackageName();
            int[] screenWidthAndHeight = MobileInfoHelper.getScreenWidthAndHeight();
            // Screen is width*height from MobileInfoHelper, for example 1080*2340. The line after
            // it replaces this with WQHD_FOLD_SCREEN on fold screens.
            String screen = screenWidthAndHeight[0] + "*" + screenWidthAndHeight[1];
            if (FoldScreenUtil.isFoldScreen()) {
                screen = WQHD_FOLD_SCREEN;
            }
            paramsJsonObject.put("appPackageName", packageName);
            paramsJsonObject.put("appVersionCode", MobileInfoHelper.getVersionCode());
            paramsJsonObject.put("appVersionName", MobileInfoHelper.getVersionName());
            paramsJsonObject.put("emuiVersionName", MobileInfoHelper.getEmuiVersion());
            paramsJsonObject.put("defaultPadding", MobileInfoHelper.getDefaultPaddingProportion());
            paramsJsonObject.put("buildNumber", MobileInfoHelper.getBuildNumber());
            paramsJsonObject.put("deviceId", MobileInfoHelper.fetchDeviceID());
            paramsJsonObject.put("deviceModel", Build.MODEL);
            paramsJsonObject.put("brand", Build.BRAND);
            paramsJsonObject.put("manufacturer", Build.MANUFACTURER);
            paramsJsonObject.put("h5Host", SubUrlUtils.getSubWebHost(mContext));
            paramsJsonObject.put("apiHost", SubUrlUtils.getSubApiUrl(mContext));
            Locale locale = Locale.getDefault();
            // Built as language-country, for example "en-US". A locale with no country gives
            // "en-".
            paramsJsonObject.put("lang", locale.getLanguage() + "-" + locale.getCountry());
            paramsJsonObject.put("screen", screen);
            paramsJsonObject.put("isoCode",
                SystemPropertiesEx.get("ro.product.locale.region", ""));
            paramsJsonObject.put("ver", JS_INTERFACE_VER);
            // The plugin values let the page tailor itself to the loaded plugin. If any put
            // throws, the JSON built so far is still returned.
            paramsJsonObject
                .put("pluginVersion", PluginServiceCaller.getInstance().getPluginVersion());
            paramsJsonObject
                .put("isLoadPlugin", PluginUpdateHelper.getInstance().isLoadPlugin(mContext));
        } catch (JSONException e) {
            HwLog.error(TAG, "getParams JSONException");
        }
        return paramsJsonObject.toString();
    }

    @JavascriptInterface
    @Override
    public void setErrorView(String responseJson) {
        HwLog.info(TAG, "setErrorView is called, responseJson :" + responseJson);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        // UI changes must run on the main thread, and JavaScript interface calls arrive on another
        // thread, so the work is posted. The responseJson is only logged; the error view gets the
        // current URL.
        if (mContext instanceof SubWebViewActivity) {
            SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
            BackgroundTaskUtils.postInMainThread(() -> subWebViewActivity.showCannotConnectServerView(getUrlMethod()));
        }
    }

    @Override
    @JavascriptInterface
    public void setToolBarTitle(String title) {
        HwLog.info(TAG, "setToolBarTitle is called, title: " + title);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        if (mContext instanceof SubWebViewActivity) {
            SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
            // Posted to the main thread for the same reason as setErrorView. Hosts other than
            // SubWebViewActivity ignore the title.
            BackgroundTaskUtils.postInMainThread(() -> subWebViewActivity.setHwToolbarTitle(title));
        }
    }

    /**
     * 获取刘海屏高度
     *
     * @return 刘海屏高度
     */
    @JavascriptInterface
    @Override
    public String getStatusHeight() {
        HwLog.info(TAG, "getStatusHeight is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }
        // The decor view position can only be read from an Activity window; any other context gets
        // "".
        if (!(mContext instanceof Activity)) {
            return "";
        }
        int[] location = new int[NUM_TWO];
        ((Activity) mContext).getWindow().getDecorView().getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];

        boolean isMultiWindow = FoldScreenUtil.isInMultiWindowOrSplit(mContext);
        int notchHeight;
        // The notch height counts only when the window is not in multi-window, or sits at the
        // top-left corner of the screen. A split window at top 1200, for example, reports 0,
        // because its top edge is not under the notch.
        if (!isMultiWindow || (left <= 0 && top <= 0)) {
            notchHeight = MobileInfoHelper.getNotchInfos(mContext);
        } else {
            notchHeight = 0;
        }
        // Both units are returned, as {"dp":...,"pixel":...}, so the page can use whichever its
        // layout needs.
        int dp = MobileInfoHelper.px2dip(notchHeight);
        JSONObject desJsonObject = new JSONObject();
        try {
            desJsonObject.put("dp", dp);
            desJsonObject.put("pixel", notchHeight);
        } catch (JSONException e) {
            HwLog.error(TAG, "getParams JSONException");
        }
        return desJsonObject.toString();
    }

    /**
     * 设置状态栏内容颜色
     *
     * @param isDark 状态栏内容是否为深色
     */
    @JavascriptInterface
    @Override
    public void setStatusContentColor(boolean isDark) {
        HwLog.info(TAG, "setStatusContentColor is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        if (mContext instanceof SubWebViewActivity) {
            SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
            // isDark is final, so the lambda can capture it; it is applied later on the main
            // thread.
            BackgroundTaskUtils.postInMainThread(() -> subWebViewActivity.changeStatusContentColor(isDark));
        }
    }

    @JavascriptInterface
    @Override
    public void goBack() {
        HwLog.info(TAG, "goBack is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        if (mContext instanceof SubWebViewActivity) {
            SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
            // Acts as if the user pressed back, so the activity's own back handling decides
            // between going back in the WebView and closing.
            BackgroundTaskUtils.postInMainThread(subWebViewActivity::onBackPressed);
        }
    }

    @JavascriptInterface
    @Override
    public void addShortCutToDesk() {
        HwLog.info(TAG, "addShortCutToDesk is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        if (mContext instanceof SubWebViewActivity) {
            SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
            BackgroundTaskUtils.postInMainThread(subWebViewActivity::createShortCut);
        }
    }

    @JavascriptInterface
    @Override
    public String setParamsBeforeJump(String params) {
        HwLog.info(TAG, "setParamsBeforeJump is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // org.json's optString returns "" for a missing key, so fromType is "" when the page
            // leaves it out.
            String fromType = jsonObject.optString("fromType");
            if (fromType == null) {
                fromType = "";
            }
            if (mContext instanceof SubWebViewActivity) {
                ((SubWebViewActivity) mContext).setFromTypeBeforeJump(fromType);
            }
            // Returns success even when the host is not a SubWebViewActivity and nothing was
            // stored; only a parse error gives "0".
            return RESULT_SUCCESS;
        } catch (JSONException e) {
            HwLog.info(TAG, "setParamsBeforeJump failed JSONException");
            return RESULT_FAILED;
        }
    }

    @JavascriptInterface
    @Override
    public void setWebUrl(String url) {
        HwLog.info(TAG, "setWebUrl is called");
        // An empty URL is ignored before the permission check runs.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        if (mContext instanceof SubWebViewActivity) {
            SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
            try {
                // The page sends the URL encoded. Decoding turns "a%20b" into "a b", and "+" also
                // becomes a space. The same decoded URL is used both as the web URL and as the
                // source of the shortcut icon.
                String urlDecode = URLDecoder.decode(url, "utf-8");
                subWebViewActivity.setWebUrl(urlDecode);
                subWebViewActivity.getShutCutIconFromUrl(urlDecode);
            } catch (UnsupportedEncodingException e) {
                LogsUtil.e(TAG, "setWebUrl, e.getMessage" + e.getMessage());
            }
        }
    }

    /**
     * h5将参数保存到SharedPreference
     *
     * @param key key值
     * @param value 用户原始值
     * @return 返回是否成功
     */
    @JavascriptInterface
    @Override
    public String saveParamInSharedPreference(String key, String value) {
        HwLog.info(TAG, "saveParamInSharedPreference is called, key: " + key);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        // An empty key is refused, so no bare "h5_" entry is ever written.
        if (TextUtils.isEmpty(key)) {
            return RESULT_FAILED;
        }
        String saveKey = H5_PARAMS_KEY_PREFIX_IN_SP + key;
        boolean result = ConfigurationService.saveStringInConfigSp(mContext, saveKey, value);
        // Maps the preference helper's boolean to "1" or "0"; a null value is passed on as it is.
        return result ? RESULT_SUCCESS : RESULT_FAILED;
    }

    /**
     * h5获取SharedPreference存储的公共信息
     *
     * @param key key值
     * @return 返回值
     */
    @JavascriptInterface
    @Override
    public String getParamInSharedPreference(String key) {
        HwLog.info(TAG, "getParamInSharedPreference is called, key: " + key);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }
        // Mirrors the save path: the same prefix is added, so the page reads back only keys it
        // stored itself.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String readKey = H5_PARAMS_KEY_PREFIX_IN_SP + key;
        String result = ConfigurationService.getStringInConfigSp(mContext, readKey, "");
        // The page always gets a string; a missing key or a null read both become "".
        return result != null ? result : "";
    }

    /**
     * h5获取是否是暗黑模式
     *
     * @return 是否是暗黑模式
     */
    @JavascriptInterface
    @Override
    public boolean isDark() {
        HwLog.info(TAG, "isDark is called.");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return false;
        }
        // Answers false when the permission check fails, so a refused page cannot tell a refusal
        // from light mode.
        return TrueSubscriptionUtils.isDark(mContext);
    }

    /**
     * h5获取色板色值
     *
     * @param materialAttrJson materialAttrJson
     * @return 返回值
     */
    @JavascriptInterface
    @Override
    public String getColorAttr(String materialAttrJson) {
        HwLog.info(TAG, "getColorAttr is called, colorAttrKey:" + materialAttrJson);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }
        if (TextUtils.isEmpty(materialAttrJson)) {
            HwLog.error(TAG, "colorAttrJson is empty");
            return "";
        }
        JSONObject resultJsonObject = new JSONObject();
        try {
            // Expects an array such as [{"attrName":"x","attrType":3}], which yields
            // {"x-3":"<color>"}. Entries that are not objects, or that have no name, are skipped.
            // A missing attrType reads as 0.
            JSONArray params = new JSONArray(materialAttrJson);
            for (int i = 0; i < params.length(); i++) {
                JSONObject item = params.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                int attrType = item.optInt(JSON_KEY_ATTR_TYPE);
                String attrName = item.optString(JSON_KEY_ATTR_NAME);
                if (TextUtils.isEmpty(attrName)) {
                    continue;
                }
                String colorByAttrKey = TrueSubscriptionUtils.getColorByAttr(mContext, attrType, attrName);
                resultJsonObject.put(attrName + "-" + attrType, colorByAttrKey);
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "getColorAttr JSONException.");
        }
        return resultJsonObject.toString();
    }

    @JavascriptInterface
    @Override
    public String initServiceLocationInfo(String cardLocationInfo) {
        HwLog.info(TAG, "initServiceLocationInfo is called");
        if (mContext == null) {
            HwLog.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }
        // An empty array is accepted as success before the permission check, and the card order is
        // left untouched.
        if ("[]".equals(cardLocationInfo)) {
            HwLog.info(TAG, "locationInfo is []");
            return RESULT_SUCCESS;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        // CardOrderHelper stores the order and produces the result code returned to the page.
        return CardOrderHelper.getInstance().iniLocationInfo(mContext, cardLocationInfo);
    }

    @JavascriptInterface
    @Override
    public String changeServiceLocationInfo(String cardLocationInfo) {
        HwLog.info(TAG, "changeServiceLocationInfo is called");
        if (mContext == null) {
            HwLog.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }

        // Unlike the init call, any value, "[]" included, goes to CardOrderHelper once the checks
        // pass.
        return CardOrderHelper.getInstance().changeLocationInfo(mContext, cardLocationInfo);
    }

    @JavascriptInterface
    @Override
    public String getServiceLocationInfo(boolean checkChange) {
        HwLog.info(TAG, "getServiceLocationInfo is called, checkChanged: " + checkChange);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return "";
        }

        boolean userChangeCardOrder = ConfigurationService.getBooleanInConfigSp(mContext,
            "userChangeCardOrder", false);
        // With checkChange true and no reordering recorded, the page gets "[]" and keeps its
        // default order. With checkChange false, the stored order is returned in any case.
        if (checkChange && !userChangeCardOrder) {
            HwLog.info(TAG, "getServiceLocationInfo user is not change card order");
            return "[]";
        }
        String cardPositionOrder = ConfigurationService
            .getStringInConfigSp(mContext, "cardPositionOrder", "");
        if (TextUtils.isEmpty(cardPositionOrder)) {
            HwLog.error(TAG, "iniLocationInfo is empty");
        }
        // May return "" when no order was ever stored; that case is only logged.
        return cardPositionOrder;
    }

    /**
     * 一键订阅，一次性订阅多项服务
     *
     * @param subInfos String 订阅项
     * @return 返回信息
     */
    @JavascriptInterface
    @Override
    public String oneClickSubService(String subInfos) {
        HwLog.info(TAG, "oneClickSubService is called, onClickInfo: " + subInfos);

        // A non-empty string from getExceptionString is a ready-made failure code, such as "-2",
        // and is returned as it is.
        String exceptionString = getExceptionString();
        if (!TextUtils.isEmpty(exceptionString)) {
            return exceptionString;
        }

        List<OneClickSubInfo> oneFastAppSubInfo = new ArrayList<>();
        List<OneClickSubInfo> oneSubServiceInfo = new ArrayList<>();
        // parseJson fills two lists: regular services, and fast-app services whose engine is too
        // old. A non-empty return means the parse failed.
        String parseResult = OneClickSubInfo.parseJson(mContext, oneSubServiceInfo, oneFastAppSubInfo, subInfos);
        if (!TextUtils.isEmpty(parseResult)) {
            HwLog.error(TAG, "Parse json failed.");
            return RESULT_FAILED_JSON_EXCEPTION;
        }
        if (mSubServiceManager == null) {
            HwLog.error(TAG, "mSubServiceManager is null.");
            return RESULT_FAILED_SUB_MANAGER_NULL;
        }
        // Only regular services are subscribed here. Fast-app entries count toward the total but
        // are never attempted.
        List<OneClickSubInfo> failedServices = getOneClickSubInfo(oneSubServiceInfo);
        int totalSubServiceNum = oneSubServiceInfo.size() + oneFastAppSubInfo.size();
        if (!ArrayUtils.isEmpty(failedServices)) {
            // 如果所有订阅都失败，返回-3
            if (failedServices.size() == totalSubServiceNum) {
                HwLog.error(TAG, "Service operation failed.");
                return RESULT_FAILED_OPERATION_FAILED;
            }
            if (!ArrayUtils.isEmpty(oneFastAppSubInfo)) {
                // Fast-app entries are added to the failure list, so the toast also names the
                // items that could not be subscribed for engine reasons.
                failedServices.addAll(oneFastAppSubInfo);
            }
            // 部分订阅失败，返回-8，提示订阅失败的服务
            Toast.makeText(mContext,
                mContext.getString(R.string.calendar_part_of_service_subscription_failed,
                    OneClickSubInfo.noticeMessage(failedServices)),
                Toast.LENGTH_SHORT).show();
            HwLog.error(TAG, "Part of the service operation failed.");
            return RESULT_FAILED_PART_OF_SERVICE_SUBSCRIPTION_FAILED;
        }

        // 部分快应用需求引擎升级
        SubscriptionDialogUtils.setUpdateFastAppDialogShown(mContext, false);
        // All regular services succeeded, but some fast apps need a newer engine. The user is
        // asked to download it, and the page gets "-6", not success.
        if (!ArrayUtils.isEmpty(oneFastAppSubInfo)) {
            FastEngineHelper.showDownloadDialog(mContext, mContext.getString(R.string.calendar_fast_app_version_is_too_low,
                OneClickSubInfo.noticeMessage(oneFastAppSubInfo)));
            HwLog.error(TAG, "engine ver not support");
            return RESULT_FAILED_PLATFORM_VER_NOT_SUPPORT;
        }
        return RESULT_SUCCESS;
    }

    /**
     * Runs the shared pre-checks in order: context, permission, network. Returns "" when all pass,
     * or the failure code of the first one that fails.
     */
    private String getExceptionString() {
        if (mContext == null) {
            HwLog.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }

        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }

        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            HwLog.info(TAG, "Need connect to network.");
            Toast.makeText(mContext, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            return RESULT_FAILED_NETWORK_UNCONNECTED;
        }
        return "";
    }

    /**
     * Subscribes entries one after another and returns those that failed; an empty list means all
     * succeeded. Callers must ensure mSubServiceManager is non-null.
     */
    private List<OneClickSubInfo> getOneClickSubInfo(List<OneClickSubInfo> oneSubServiceInfo) {
        List<OneClickSubInfo> failedServices = new ArrayList<>();
        for (OneClickSubInfo info : oneSubServiceInfo) {
            SubscriptionInfo infoBean = new SubscriptionInfo();
            infoBean.setServiceId(info.getServiceId());
            infoBean.setSettings(info.getSetting());
            infoBean.setServiceType(info.getServiceType());
            boolean result = mSubServiceManager.subscriptService(infoBean, info.getSubMethod());
            if (!result) {
                failedServices.add(info);
            }
            // Course alarms are refreshed whenever the entry is the course schedule, whatever the
            // subscribe result was.
            if ("COURSE_SCHEDULE".equals(info.getServiceId())) {
                CourseAlarmHelper.refreshCourseAlarm(mContext);
            }
        }
        return failedServices;
    }

    /**
     * 一键退订，退订所有已经订阅的项目
     *
     * @return 返回信息
     */
    @JavascriptInterface
    @Override
    public String oneClickCancelSubService() {
        HwLog.info(TAG, "oneClickCancelSubService is called");
        if (mContext == null) {
            HwLog.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        if (mSubServiceManager == null) {
            HwLog.error(TAG, "mSubServiceManager is null");
            return RESULT_FAILED_SUB_MANAGER_NULL;
        }
        // Cancels every current subscription reported by the manager, not a list supplied by the
        // page.
        List<SubscriptionInfo> subInfos = mSubServiceManager.checkSubRelation();
        List<SubscriptionInfo> failedList = new ArrayList<>();
        int serviceNum = subInfos.size();
        for (SubscriptionInfo subscriptionInfo : subInfos) {
            String subType = subscriptionInfo.getServiceType();
            // 类型为100的服务不退订，也不计入总数
            if (TextUtils.equals(subType, "100")) {
                // Type "100" entries are skipped and removed from the count, so they affect
                // neither the all-failed nor the partial result.
                serviceNum--;
                continue;
            }
            boolean result = mSubServiceManager.cancelSubscription(subscriptionInfo.getServiceId(), subType);
            if (!result) {
                failedList.add(subscriptionInfo);
            }
            if ("COURSE_SCHEDULE".equals(subscriptionInfo.getServiceId())) {
                CourseAlarmHelper.alarmCancel(mContext);
            }
        }
        if (!ArrayUtils.isEmpty(failedList)) {
            // For example, 4 subscriptions with one of type "100" give a count of 3. Three
            // failures return "-3", one failure returns "-8". If every entry is type "100", the
            // count is 0, nothing fails, and "1" is returned.
            if (failedList.size() == serviceNum) {
                HwLog.error(TAG, "operation failed");
                return RESULT_FAILED_OPERATION_FAILED;
            } else {
                HwLog.error(TAG, "part of the operation failed");
                return RESULT_FAILED_PART_OF_SERVICE_SUBSCRIPTION_FAILED;
            }
        }
        return RESULT_SUCCESS;
    }

    @JavascriptInterface
    @Override
    public String jumpToThirdAppOrPage(String jumpInfo) {
        if (mContext == null) {
            HwLog.info(TAG, "jumpToThirdAppOrPage mContext is null ");
            return RESULT_FAILED_CONTEXT_NULL;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }

        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            HwLog.info(TAG, "Need connect to network.");
            Toast.makeText(mContext, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            return RESULT_FAILED_NETWORK_UNCONNECTED;
        }

        // JumpUrlUtils produces the result code itself; the int is sent back to the page as a
        // decimal string.
        int ret = JumpUrlUtils.jumpToThirdAppOrPage(mContext, jumpInfo, subSafeWebView);
        return "" + ret;
    }

    @JavascriptInterface
    @Override
    public String onShareSend(int shareType, int dataType, String params) {
        HwLog.info(TAG, "onShareSend is called, shareType: " + shareType + " dataType : " + dataType);
        String exceptionString = getExceptionString();
        if (!TextUtils.isEmpty(exceptionString)) {
            return exceptionString;
        }

        // For images, params holds base64 image data; for any other dataType it is the text to
        // share.
        if (TextUtils.isEmpty(params)) {
            HwLog.error(TAG, "onShareSend data is null.");
            return RESULT_FAILED;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        setPackageIntent(sendIntent, shareType, dataType);
        // Any dataType other than TYPE_IMAGE is sent as plain text.
        if (dataType == TYPE_IMAGE) {
            try {
                // The image is written into the app's external cache directory. The directory is
                // created when it is missing, and the mkdirs result is only logged.
                String cacheDir = Utils.getAppContext().getExternalCacheDir().getCanonicalPath();
                File cacheFile = PVersionSDUtils.getFile(cacheDir);
                if (!cacheFile.exists()) {
                    boolean state = cacheFile.mkdirs();
                    HwLog.info(TAG, "onShareSend create cachePath " + state);
                }
                String cachePath = cacheDir + File.separator + FILE_NAME;
                // A decode or write failure stops the share with "0" before any intent is sent.
                if (!Utils.base64ToFile(params, cachePath)) {
                    HwLog.error(TAG, "onShareSend base64 parse failed.");
                    return RESULT_FAILED;
                }
                sendIntent.setType("image/*");
                // A content Uri from the FileProvider is used so the receiving app can read the
                // cached file. If this or the path lookup throws, the error is logged and the flow
                // still reaches the chooser below.
                Uri imgUri = FileProvider
                    .getUriForFile(Utils.getAppContext(), AUTHORITIES, PVersionSDUtils.getFile(cachePath));
                sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            } catch (IOException e) {
                HwLog.error(TAG, HwLog.printException(e));
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, HwLog.printException(e));
            }
        } else {
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, params);
        }

        String shareText = mContext.getResources().getString(R.string.calendar_event_share_text);
        // Always opens a chooser, even when setPackageIntent aimed the intent at one app. With a
        // component or package set, only that target can handle the intent.
        Intent chooserIntent = Intent.createChooser(sendIntent, shareText);
        Utils.safeStartActivity(mContext, chooserIntent, TAG);
        return RESULT_SUCCESS;
    }

    /**
     * 是否允许订阅放卡片
     *
     * @return 返回是否允许
     */
    @JavascriptInterface
    @Override
    public boolean isShowSubscriptionService() {
        HwLog.info(TAG, "isShowSubscriptionService is called.");
        String exceptionString = getExceptionString();
        if (!TextUtils.isEmpty(exceptionString)) {
            // Any pre-check failure, including having no network, reads as not allowed.
            return false;
        }
        return TrueSubscriptionUtils.isUserShowSubscription(Utils.getAppContext());
    }

    /**
     * 设置是否允许订阅放卡片
     *
     * @param isAllow 是否允许
     * @return 返回是否成功
     */
    @JavascriptInterface
    @Override
    public String setShowSubscriptionService(boolean isAllow) {
        HwLog.info(TAG, "setShowSubscriptionService isAllow: " + isAllow);

        String exceptionString = getExceptionString();
        if (!TextUtils.isEmpty(exceptionString)) {
            return exceptionString;
        }
        // Stored against the application context, not the activity, so the setting outlives this
        // page.
        TrueSubscriptionUtils.setUserShowSubscription(Utils.getAppContext(), isAllow);
        return RESULT_SUCCESS;
    }

    @JavascriptInterface
    @Override
    public String showToast(String message) {
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        HwLog.info(TAG, "showToast : " + message);
        // No context check is made here; the message is shown as the page sent it.
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        return RESULT_SUCCESS;
    }

    JSInterface(Context context, WebView webView) {
        // Hands the WebView to SafeGetUrl, which getUrlMethod relies on for the page URL used in
        // every permission check.
        super(webView);
        mContext = context;
        if (webView instanceof SubSafeWebView) {
            subSafeWebView = (SubSafeWebView) webView;
        }
        if (mContext != null) {
            mSubServiceManager = new SubServiceManager(mContext);
        }
    }

    /**
     * Narrows the share intent to one app only when that app is installed; otherwise the intent is
     * left open for the system chooser. Callers must run this before the chooser is built, because
     * the chooser wraps the intent as it is then.
     */
    private void setPackageIntent(Intent sendIntent, int shareType, int dataType) {
        if (sendIntent == null) {
            return;
        }
        // 其他类型不指定应用，由系统选择器处理
        switch (shareType) {
            case SHARE_WECHAT:
                if (Utils.isAppInstalled(mContext, WECHAT_PACKAGE)) {
                    sendIntent.setComponent(new ComponentName(WECHAT_PACKAGE, WECHAT_CLASS));
                }
                break;
            case SHARE_WECHAT_FRIEND:
                // 分享文本时不展示到朋友圈
                if (Utils.isAppInstalled(mContext, WECHAT_PACKAGE) && dataType != TYPE_TEXT) {
                    sendIntent.setComponent(new ComponentName(WECHAT_PACKAGE, WECHAT_FRIEND_CLASS));
                }
                break;
            case SHARE_WEIBO:
                if (Utils.isAppInstalled(mContext, WEIBO_PACKAGE)) {
                    // Uses setPackage, not an exact component, so any matching activity in
                    // WEIBO_PACKAGE can take the share.
                    sendIntent.setPackage(WEIBO_PACKAGE);
                }
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    @Override
    public void goToMySchedule() {
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        // Runs only inside a SubWebViewActivity; the course activity is started with null for both
        // extra arguments.
        if (mContext instanceof SubWebViewActivity) {
            PluginServiceCaller.getInstance().startCourseActivity(mContext, null, null);
        }
    }

    @JavascriptInterface
    @Override
    public void checkPluginVersion(int version) {
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            HwLog.error(TAG, MSG_JS_PERMISSION_LOST);
            return;
        }
        // With the plugin loaded, the page's version is handed to the update check with the flag
        // true. Without it, the user is only shown a toast of the current plugin version state.
        if (PluginUpdateHelper.getInstance().isLoadPlugin(mContext)) {
            PluginUpdateHelper.getInstance().checkAndDownLoadNewVersion(mContext, version, true);
        } else {
            Toast
                .makeText(mContext, mContext.getResources().getString(R.string.calendar_plugin_version_now),
                    Toast.LENGTH_SHORT)
                .show();
        }
    }
}
