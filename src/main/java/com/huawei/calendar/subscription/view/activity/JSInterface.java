/*
 * Exposes calendar subscription operations and device information to JavaScript running in a
 * WebView. Each bridged method first checks ConfigurationService.checkJsInterfacePermission
 * against the page URL that the SafeGetUrl base class returns from getUrlMethod. It then hands the
 * work to SubServiceManager, ConfigurationService, TrueSubscriptionUtils or MobileInfoHelper and
 * returns a status code or a JSON string to the page. Android calls JavaScript interface methods
 * on a WebView background thread, so methods that change the UI post their work through
 * BackgroundTaskUtils.postInMainThread. Those UI methods act only when the context is a
 * SubWebViewActivity. All methods share mContext and mSubServiceManager, which are set once in the
 * constructor.
 */
package com.huawei.calendar.subscription.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.util.FoldScreenUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.R;
import com.huawei.calendar.subscription.helper.MobileInfoHelper;
import com.huawei.calendar.subscription.model.SubscriptionInfo;
import com.huawei.calendar.subscription.request.SubRequest;
import com.huawei.calendar.subscription.utils.BackgroundTaskUtils;
import com.huawei.calendar.subscription.utils.SubUrlUtils;
import com.huawei.calendar.subscription.utils.SubscriptionDialogUtils;
import com.huawei.calendar.subscription.utils.TrueSubscriptionUtils;
import com.huawei.calendar.subscription.view.fastview.FastViewUtil;
import com.huawei.calendar.subscription.view.helper.ConfigurationService;
import com.huawei.calendar.subscription.view.helper.SubServiceManager;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.secure.android.common.webview.SafeGetUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsInterface class
 *
 */
public class JSInterface extends SafeGetUrl implements ISubscriptionJSInterface {

    /**
     * Package-visible so other classes in this package can use the same bridge name; no method of
     * this class reads it.
     */
    static final String JS_INTERFACE_NAME = "calendar_js_interface";

    /**
     * Keys read from each object in the JSON array that getColorAttr receives; together they
     * select one color attribute and its type.
     */
    private static final String JSON_KEY_ATTR_NAME = "attrName";
    private static final String JSON_KEY_ATTR_TYPE = "attrType";

    // 返回1表示成功
    private static final String RESULT_SUCCESS = "1";
    // 返回0表示失败
    private static final String RESULT_FAILED = "0";
    // 返回-1表示传入的context为null
    private static final String RESULT_FAILED_CONTEXT_NULL = "-1";
    // 返回-2表示网络未连接
    private static final String RESULT_FAILED_NETWORK_UNCONNECTED = "-2";
    // 返回-3表示操作失败
    private static final String RESULT_FAILED_OPERATION_FAILED = "-3";
    // 返回-4表示参数有错误的JSON串
    private static final String RESULT_FAILED_JSON_EXCEPTION = "-4";
    // 返回-5表示订阅管理管理器为空
    private static final String RESULT_FAILED_SUB_MANAGER_NULL = "-5";
    // 返回-6表示当前版本不支持该订阅方式
    private static final String RESULT_FAILED_PLATFORM_VER_NOT_SUPPORT = "-6";
    // 返回-7表示无js接口调用权限
    private static final String RESULT_FAILED_NO_JS_INTERFACE_PERMISSION = "-7";

    /**
     * Log levels the page passes to printLog, mapped onto the matching Log methods; any other
     * value is ignored.
     */
    private static final int H5_LOG_LEVEL_VERBOSE = 0;
    private static final int H5_LOG_LEVEL_DEBUG = 1;
    private static final int H5_LOG_LEVEL_INFO = 2;
    private static final int H5_LOG_LEVEL_WARNING = 3;
    private static final int H5_LOG_LEVEL_ERROR = 4;
    /**
     * Bridge version reported to the page as "ver" by getParams, so the page can tell which
     * methods it may call.
     */
    private static final String JS_INTERFACE_VER = "1.0";
    /**
     * Fixed screen size that getParams reports on fold screens in place of the measured width and
     * height.
     */
    private static final String WQHD_FOLD_SCREEN = "2480*2200";
    private static final String TAG = JSInterface.class.getSimpleName();
    /**
     * Prepended to every key the page stores or reads, so page values sit in their own namespace
     * in the config preferences; for example, the page key "theme" is stored as "h5_theme".
     */
    private static final String H5_PARAMS_KEY_PREFIX_IN_SP = "h5_";

    /**
     * Context given at construction; methods that need an Activity or a SubWebViewActivity check
     * its type before casting.
     */
    private Context mContext;
    /**
     * Stays null when the constructor receives a null context; every method that uses it checks
     * for null first and returns "-5" or "".
     */
    private SubServiceManager mSubServiceManager;

    /**
     * Passing the WebView to SafeGetUrl lets getUrlMethod report the current page URL, which every
     * permission check in this class needs.
     */
    JSInterface(Context context, WebView webView) {
        super(webView);
        mContext = context;
        if (context != null) {
            mSubServiceManager = new SubServiceManager(context);
        }
    }

    /**
     * Checks run in this order: null context ("-1"), no permission ("-7"), no network ("-2", with
     * a toast), then JSON parsing. "setting" is read with getString, so a missing setting throws
     * and yields "-4". "serviceID" and "serviceType" are optional and default to "". A valid
     * request returns "1" or "-3".
     */
    @Override
    @JavascriptInterface
    public String onSubscriptService(String serviceJson) {
        Log.info(TAG, "onSubscriptService is called");
        if (mContext == null) {
            Log.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            Log.info(TAG, "Need connect to network.");
            Toast.makeText(mContext, R.string.connect_network_to_use, Toast.LENGTH_SHORT).show();
            return RESULT_FAILED_NETWORK_UNCONNECTED;
        }
        try {
            JSONObject paramsJson = new JSONObject(serviceJson);
            String serviceId = paramsJson.optString("serviceID");
            String setting = paramsJson.getString("setting");
            String serviceType = paramsJson.optString("serviceType");
            SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
            subscriptionInfo.setServiceId(serviceId);
            subscriptionInfo.setSettings(setting);
            subscriptionInfo.setServiceType(serviceType);
            // Clears the stored shown-flag of the update-fast-app dialog before the engine version
            // check, so the flag is reset even when that check then rejects the request.
            SubscriptionDialogUtils.setUpdateFastAppDialogShown(mContext, false);
            // 获取fastapp引擎最低版本号，不存在则为0
            int minPlatformVer = paramsJson.optInt("minPlatformVer", 0);
            if (!FastViewUtil.isMeetMinEngineVer(mContext, minPlatformVer)) {
                Log.error(TAG, "engine ver not support");
                return RESULT_FAILED_PLATFORM_VER_NOT_SUPPORT;
            }
            String subMethod = paramsJson.optString("subMethod");
            if (mSubServiceManager == null) {
                return RESULT_FAILED_SUB_MANAGER_NULL;
            }
            // The subMethod string is passed to the manager unchanged; when it is absent,
            // optString supplies "".
            boolean result = mSubServiceManager.subscriptService(subscriptionInfo, subMethod);
            return result ? RESULT_SUCCESS : RESULT_FAILED_OPERATION_FAILED;
        } catch (JSONException e) {
            Log.error(TAG, "onSubscriptService failed JSONException");
        }
        // Reached only when parsing throws JSONException, because every successful path returns
        // inside the try block.
        return RESULT_FAILED_JSON_EXCEPTION;
    }

    @Override
    @JavascriptInterface
    public String onCancelSubscriptService(String serviceId, String serviceType) {
        Log.info(TAG, "onCancelSubscriptService is called, serviceId :" + serviceId
                + " , serviceType: " + serviceType);
        if (mContext == null) {
            Log.error(TAG, "Context is null");
            return RESULT_FAILED_CONTEXT_NULL;
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        if (mSubServiceManager == null) {
            return RESULT_FAILED_SUB_MANAGER_NULL;
        }
        boolean result = mSubServiceManager.cancelSubscription(serviceId, serviceType);
        return result ? RESULT_SUCCESS : RESULT_FAILED_OPERATION_FAILED;
    }

    @Override
    @JavascriptInterface
    public String getHeaderInfo() {
        Log.error(TAG, "getHeaderInfo is called");
        // A denied call returns "". Otherwise the common request headers used by SubRequest are
        // returned to the page as a JSON object string.
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return "";
        }
        HashMap<String, String> headerMap = SubRequest.getCommonRequestHeaders();
        return TrueSubscriptionUtils.convertMapParamsToJson(headerMap);
    }

    @Override
    @JavascriptInterface
    public void reportEvent(int id, String message) {
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return;
        }
        // Ids of zero or below are dropped without reporting. Because the method returns void, the
        // page cannot tell a dropped call from a reported one.
        if (id <= 0) {
            Log.error(TAG, "Wrong report id");
            return;
        }
        Log.info(TAG, "reportEvent is called id: " + id + " message: " + message);
        CalendarReporter.reportSubscribeEvents(mContext, id, message);
    }

    @Override
    @JavascriptInterface
    public void printLog(int level, String tag, String message) {
        // This line is logged before the permission check, so denied calls still leave a trace.
        Log.error(TAG, "printLog is called, level is: " + level);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return;
        }
        // The page supplies the tag, and each message is prefixed with "H5-" plus a level letter.
        // Levels outside 0 to 4 fall to default and are not logged.
        switch (level) {
            case H5_LOG_LEVEL_VERBOSE:
                Log.verbose(tag, "H5-v: " + message);
                break;
            case H5_LOG_LEVEL_DEBUG:
                Log.debug(tag, "H5-d: " + message);
                break;
            case H5_LOG_LEVEL_INFO:
                Log.info(tag, "H5-i: " + message);
                break;
            case H5_LOG_LEVEL_WARNING:
                Log.warning(tag, "H5-w: " + message);
                break;
            case H5_LOG_LEVEL_ERROR:
                Log.error(tag, "H5-e: " + message);
                break;
            default:
                break;
        }
    }

    @Override
    @JavascriptInterface
    public String checkSubRelation() {
        Log.info(TAG, "checkSubRelation is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return "";
        }
        // Returns "" when there is no manager, but "[]" when the manager finds no subscriptions.
        if (mSubServiceManager == null) {
            return "";
        }
        List<SubscriptionInfo> subscriptionInfos = mSubServiceManager.checkSubRelation();
        JSONArray jsonArray = new JSONArray();
        // Each subscription is added as a JSON string rather than a nested object, so the page
        // receives an array of strings such as ["{...}","{...}"] and must parse each element.
        for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
            jsonArray.put(subscriptionInfo.toJsonString());
        }
        return jsonArray.toString();
    }

    @Override
    @JavascriptInterface
    public String getSubSetting(String serviceId) {
        Log.info(TAG, "getSubSetting is called, serviceId: " + serviceId);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return "";
        }
        if (mSubServiceManager == null) {
            return "";
        }
        String subInfo = mSubServiceManager.getSubSetting(serviceId);
        // A null setting gives "". A stored setting that is not valid JSON throws before the put,
        // so the page receives "{}".
        if (subInfo == null) {
            Log.info(TAG, "subInfo == null");
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            Log.info(TAG, "getSubSetting is: " + subInfo);
            // The stored string is parsed so it nests as an object, giving for example
            // {"setting":{"remind":1}} instead of a quoted string.
            json.put("setting", new JSONObject(subInfo));
        } catch (JSONException e) {
            Log.error(TAG, "getSubSetting JSONException.");
        }
        return json.toString();
    }

    @Override
    @JavascriptInterface
    public String setSubSetting(String serviceId, String setting) {
        Log.info(TAG, "setSubSetting is called, serviceId: " + serviceId
                + " , setting :" + setting);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            Log.info(TAG, "Need connect to network.");
            Toast.makeText(mContext, R.string.connect_network_to_use, Toast.LENGTH_SHORT).show();
            return RESULT_FAILED_NETWORK_UNCONNECTED;
        }
        if (mSubServiceManager == null) {
            return RESULT_FAILED_SUB_MANAGER_NULL;
        }
        boolean result = mSubServiceManager.setSubSetting(serviceId, setting);
        return result ? RESULT_SUCCESS : RESULT_FAILED_OPERATION_FAILED;
    }

    @Override
    @JavascriptInterface
    public String getParams() {
        Log.info(TAG, "getParams is called");
        // Returns "" when the context is null or permission is denied. Otherwise it returns one
        // flat JSON object of device and app details. If a put throws, the fields added so far are
        // still returned.
        if (mContext == null) {
            return "";
        }
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return "";
        }
        JSONObject paramsJson = new JSONObject();
        try {
            boolean isUserCloseRecommendSub = ConfigurationService.getBooleanInConfigSp(mContext,
                    "userCloseRecommendSub", false);
            // The preference flag is sent as the string "1" or "0", not as a JSON boolean.
            paramsJson.put("isUserCloseRecommendSub", isUserCloseRecommendSub ? "1" : "0");
            String packageName = mContext.getPackageName();
            int[] screenWidthAndHeight = MobileInfoHelper.getScreenWidthAndHeight();
            // Builds "width*height" from the helper's pair, for example "1080*2340"; on fold
            // screens the fixed WQHD_FOLD_SCREEN string replaces it.
            String screen = screenWidthAndHeight[0] + "*" + screenWidthAndHeight[1];
            if (FoldScreenUtil.isFoldScreen()) {
                screen = WQHD_FOLD_SCREEN;
            }
            // Region system property, read with "" as the default; it is sent as "isoCode".
            String region = SystemPropertiesEx.get("ro.product.locale.region", "");
            paramsJson.put("appPackageName", packageName);
            paramsJson.put("appVersionCode", MobileInfoHelper.getVersionCode());
            paramsJson.put("appVersionName", MobileInfoHelper.getVersionName());
            paramsJson.put("emuiVersionName", MobileInfoHelper.getEmuiVersion());
            paramsJson.put("defaultPadding", MobileInfoHelper.getDefaultPaddingProportion());
            paramsJson.put("buildNumber", MobileInfoHelper.getBuildNumber());
            paramsJson.put("deviceModel", Build.MODEL);
            paramsJson.put("brand", Build.BRAND);
            paramsJson.put("manufacturer", Build.MANUFACTURER);
            paramsJson.put("h5Host", SubUrlUtils.getSubWebHost(mContext));
            paramsJson.put("apiHost", SubUrlUtils.getSubApiUrl(mContext));
            Locale locale = Locale.getDefault();
            // Language and country joined with a hyphen, for example "zh-CN". When the default
            // locale has no country, this gives "zh-".
            paramsJson.put("lang", locale.getLanguage() + "-" +
                    locale.getCountry());
            paramsJson.put("screen", screen);
            // 增加国家码字段
            paramsJson.put("isoCode", region);
            // 增加js接口版本号
            paramsJson.put("ver", JS_INTERFACE_VER);
        } catch (JSONException e) {
            Log.error(TAG, "getParams JSONException");
        }
        return paramsJson.toString();
    }

    @Override
    @JavascriptInterface
    public void setErrorView(String responseJson) {
        Log.info(TAG, "setErrorView is called, responseJson :" + responseJson);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return;
        }
        // The response JSON is only logged. The activity shows its cannot-connect view, passing it
        // the page URL.
        if (!(mContext instanceof SubWebViewActivity)) {
            return;
        }
        SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
        // 抛到主线程中执行
        BackgroundTaskUtils.postInMainThread(() -> {
            subWebViewActivity.showCannotConnectServerView(getUrlMethod());
        });
    }

    @Override
    @JavascriptInterface
    public void setToolBarTitle(String title) {
        Log.info(TAG, "setToolBarTitle is called, title: " + title);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return;
        }
        // Calls from any context other than SubWebViewActivity are ignored. The title is captured
        // and applied on the main thread.
        if (!(mContext instanceof SubWebViewActivity)) {
            return;
        }
        SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
        BackgroundTaskUtils.postInMainThread(() -> {
            subWebViewActivity.setHwToolbarTitle(title);
        });
    }

    @Override
    @JavascriptInterface
    public String getStatusHeight() {
        Log.info(TAG, "getStatusHeight is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return "";
        }
        // Needs an Activity to reach the decor view. Any other context, or a denied permission,
        // yields "".
        if (!(mContext instanceof Activity)) {
            return "";
        }
        int statusBarHeight;
        final int[] location = new int[2];
        Activity activity = (Activity) mContext;
        // The decor view's position on screen shows whether the window is offset from the top-left
        // corner, as it is in split or floating windows.
        activity.getWindow().getDecorView().getLocationOnScreen(location);
        final int locationX = location[0];
        final int locationY = location[1];
        final boolean isMultiWindowOrSplit = MultiWindowUtil.isInMultiWindowOrSplit(mContext);
        // An offset window reports 0 in multi-window or split mode, since it does not sit under
        // the notch, and reports the notch height otherwise. A window at (0,0) always gets the
        // notch height. For example, a split window at (0,1200) reports 0.
        if (locationX > 0 || locationY > 0) {
            // 分屏或者pc多窗口下状态栏都不需要加刘海高度
            statusBarHeight = isMultiWindowOrSplit ? 0 : MobileInfoHelper.getNotchInfos(mContext);
        } else {
            statusBarHeight = MobileInfoHelper.getNotchInfos(mContext);
        }
        // px转为dp，h5使用dp
        int dpHeight = MobileInfoHelper.px2dip(statusBarHeight);
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("dp", dpHeight);
            paramsJson.put("pixel", statusBarHeight);
        } catch (JSONException e) {
            Log.error(TAG, "getParams JSONException");
        }
        return paramsJson.toString();
    }

    @Override
    @JavascriptInterface
    public void setStatusContentColor(boolean isWhite) {
        Log.info(TAG, "setStatusContentColor is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return;
        }
        // isWhite is captured and applied on the main thread; calls from other contexts are
        // ignored.
        if (!(mContext instanceof SubWebViewActivity)) {
            return;
        }
        SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
        BackgroundTaskUtils.postInMainThread(() -> {
            subWebViewActivity.changeStatusContentColor(isWhite);
        });
    }

    @Override
    @JavascriptInterface
    public void goBack() {
        Log.info(TAG, "goBack is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return;
        }
        if (!(mContext instanceof SubWebViewActivity)) {
            return;
        }
        SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
        // onBackPressed is posted to the main thread because activity navigation must run on the
        // UI thread.
        BackgroundTaskUtils.postInMainThread(subWebViewActivity::onBackPressed);
    }

    @JavascriptInterface
    public String setParamsBeforeJump(String paramsJson) {
        Log.info(TAG, "setParamsBeforeJump is called");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        String result = RESULT_FAILED;
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            String fromType = jsonObject.optString("fromType");
            fromType = fromType == null ? "" : fromType;
            if (mContext instanceof SubWebViewActivity) {
                SubWebViewActivity subWebViewActivity = (SubWebViewActivity) mContext;
                subWebViewActivity.setFromTypeBeforeJump(fromType);
            }
            result = RESULT_SUCCESS;
        } catch (JSONException e) {
            Log.info(TAG, "setParamsBeforeJump failed JSONException");
        }
        return result;
    }

    @JavascriptInterface
    public String saveParamInSharedPreference(String key, String value) {
        Log.info(TAG, "saveParamInSharedPreference is called, key: " + key);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return RESULT_FAILED_NO_JS_INTERFACE_PERMISSION;
        }
        // An empty or null key returns "0" without touching preferences. Otherwise the result
        // reports whether saving the prefixed key succeeded.
        if (TextUtils.isEmpty(key)) {
            return RESULT_FAILED;
        }
        String h5Key = H5_PARAMS_KEY_PREFIX_IN_SP + key;
        return ConfigurationService.saveStringInConfigSp(mContext, h5Key, value)
                ? RESULT_SUCCESS : RESULT_FAILED;
    }

    @JavascriptInterface
    public String getParamInSharedPreference(String key) {
        Log.info(TAG, "getParamInSharedPreference is called, key: " + key);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String h5Key = H5_PARAMS_KEY_PREFIX_IN_SP + key;
        // A missing key reads back as "", and a null result is also turned into "", so the page
        // never receives null.
        String value = ConfigurationService.getStringInConfigSp(mContext, h5Key, "");
        if (value == null) {
            value = "";
        }
        return value;
    }

    @android.webkit.JavascriptInterface
    public boolean isDark() {
        Log.info(TAG, "isDark is called.");
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            // A denied call returns false, the same value as a light theme, so the page cannot
            // tell the two apart.
            return false;
        }
        return TrueSubscriptionUtils.isDark(mContext);
    }

    @android.webkit.JavascriptInterface
    public String getColorAttr(String colorAttrKey) {
        Log.info(TAG, "getColorAttr is called, colorAttrKey:" + colorAttrKey);
        if (!ConfigurationService.checkJsInterfacePermission(mContext, getUrlMethod())) {
            Log.error(TAG, "no js interface permission");
            return "";
        }
        if (TextUtils.isEmpty(colorAttrKey)) {
            Log.error(TAG, "colorAttrJson is empty");
            return "";
        }
        JSONObject result = new JSONObject();
        try {
            JSONArray colorAttrKeyArray = new JSONArray(colorAttrKey);
            for (int i = 0; i < colorAttrKeyArray.length(); i++) {
                JSONObject colorAttrKeyObj = colorAttrKeyArray.optJSONObject(i);
                if (colorAttrKeyObj == null) {
                    continue;
                }
                int attrType = colorAttrKeyObj.optInt(JSON_KEY_ATTR_TYPE);
                String colorAttrName = colorAttrKeyObj.optString(JSON_KEY_ATTR_NAME);
                if (TextUtils.isEmpty(colorAttrName)) {
                    continue;
                }
                String hexColorOfAttr = TrueSubscriptionUtils.getColorByAttr(
                        mContext, attrType, colorAttrName);
                result.put(colorAttrName + "-" + attrType, hexColorOfAttr);
            }
        } catch (JSONException e) {
            Log.error(TAG, "getColorAttr JSONException.");
        }
        return result.toString();
    }
}
