/*
 * Fetches the subscription configuration in the background and stores each returned name and value
 * as a string in one private SharedPreferences file, which the static helpers read and write for
 * the whole module. getSubscriptionConfigWithSp is the entry point: when the module supports
 * subscriptions, supportSubScript either starts a fetch because six hours have passed since the
 * saved timestamp or answers from the stored flags. getSubscriptionConfig runs SubConfigRequest on
 * DataAsyncTask's executor and then picks the callback from the support flag before and after
 * storing. The typed getters parse the stored strings and fall back to fixed defaults when a value
 * is missing.
 */
package com.huawei.calendarsubscription.view.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.CalendarSubscriptionModule;
import com.huawei.calendarsubscription.model.ConfigurationInfo;
import com.huawei.calendarsubscription.model.PluginConfigModel;
import com.huawei.calendarsubscription.presenter.task.DataAsyncTask;
import com.huawei.calendarsubscription.request.SubConfigRequest;
import com.huawei.calendarsubscription.utils.GsonUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.secure.android.common.webview.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration service, requests the subscription config and keeps it in shared preferences.
 *
 */
public class ConfigurationService {
    private static final String TAG = ConfigurationService.class.getSimpleName();
    private static final String CONFIG_SHARE_PREFERENCE_NAME = "subscription_config_share_preference";
    private static final String CONFIG_PARAM_DANGER_INFO_JS = "dangerInfoJS";
    private static final String CONFIG_PARAM_ONE_TIME_REQUEST_DAYS = "oneTimeRequestDays";
    private static final String CONFIG_PARAM_CARD_DATA_EXPIRED_TIME = "cardDataExpiredTime";
    private static final String CONFIG_PARAM_SERVICE_MANAGE_PATH = "serviceManagePath";
    private static final String CONFIG_PARAM_RECOMMEND_DISPLAY_TIME = "recommendDisplayTime";
    private static final String CONFIG_PARAM_QUERY_PLUGIN_CONFIG = "queryPluginConfig";
    private static final String CONFIG_REQUESTED_SUBSCRIPTION_FLAG = "isRequestedSubscriptionConfig";
    /**
     * isSupportedFlag must equal this exact string for isSupportSubscript to return true; any
     * other value or a missing key counts as unsupported.
     */
    private static final String SUPPORT_SUBSCRIPT_SERVICE = "0";
    private static final String SP_KEY_GET_CONFIG_TIME = "sp_key_get_config_time";
    /**
     * update config 6 hours
     */
    private static final long UPDATE_CONFIG_TIME_MILLIS = 6 * 60 * 60 * 1000;
    /**
     * Default urlType for entries lacking the field; since it is not 0, such entries never pass
     * checkJsInterfacePermission.
     */
    private static final int INVALID_URL_TYPE = -1;

    /**
     * Defaults for getRecommendDisplayTime: FIRST_DISPLAY_TIME fills slot 0 and AFTER_DISPLAY_TIME
     * fills slot 1 when the stored value is missing or has fewer than two parts.
     */
    private static final int AFTER_DISPLAY_TIME = 30;
    private static final int FIRST_DISPLAY_TIME = 14;
    private static ConfigurationService sInstance;
    /**
     * Set false when a fetch starts and true once its result is handled; in the cached branch it
     * is reloaded from the persisted CONFIG_REQUESTED_SUBSCRIPTION_FLAG.
     */
    private boolean isRequestedSubscriptionConfig = false;

    /**
     * Bundle key for the list of config names handed to SubConfigRequest.
     */
    public static final String CONFIG_NAMES = "configNames";

    /**
     * is support subscription config
     */
    public static final String CONFIG_PARAM_IS_SUPPORTED_FLAG = "isSupportedFlag";

    /**
     * recommend subscript close config
     */
    public static final String CONFIG_RECOMMEND_CLOSE_CONFIG = "recommendCloseConfig";

    /**
     * user close recommend sub
     */
    public static final String USER_CLOSE_RECOMMEND_SUB = "userCloseRecommendSub";

    /**
     * is recommend auto open
     */
    public static final String CONFIG_RECOMMEND_AUTO_OPEN = "recommendAutoOpen";

    /**
     * recommend close show count
     */
    public static final String CONFIG_RECOMMEND_CLOSE_SHOW_COUNT = "recommendCloseShowCount";

    private ConfigurationService() {
    }

    /**
     * get ConfigurationService instance
     *
     * @return ConfigurationService instance
     */
    public static synchronized ConfigurationService getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance and
        // its isRequestedSubscriptionConfig.
        if (sInstance == null) {
            sInstance = new ConfigurationService();
        }
        return sInstance;
    }

    /**
     * get config
     *
     * @param context Context
     * @param successCallback supportSubscriptionRunnable
     * @param failureCallback notSupportSubscriptionRunnable
     */
    public void getSubscriptionConfig(Context context, Runnable successCallback, Runnable failureCallback) {
        HwLog.info(TAG, "get subscription config");
        // getConfigSuccess stores every name in the response exactly as returned, whether or not
        // that name is in this request list.
        List<String> configNames = new ArrayList<>();
        configNames.add(CONFIG_PARAM_DANGER_INFO_JS);
        configNames.add(CONFIG_PARAM_ONE_TIME_REQUEST_DAYS);
        configNames.add(CONFIG_PARAM_CARD_DATA_EXPIRED_TIME);
        configNames.add(CONFIG_PARAM_SERVICE_MANAGE_PATH);
        configNames.add(CONFIG_PARAM_RECOMMEND_DISPLAY_TIME);
        configNames.add(CONFIG_PARAM_QUERY_PLUGIN_CONFIG);
        Bundle bundle = new Bundle();
        // The cast holds because configNames is created as an ArrayList just above.
        bundle.putStringArrayList(CONFIG_NAMES, (ArrayList<String>) configNames);
        DataAsyncTask<List<ConfigurationInfo>> task = new DataAsyncTask<>();
        task.setTaskListener(new DataAsyncTask.TaskListenerAdapter<List<ConfigurationInfo>>() {
            @Override
            public List<ConfigurationInfo> doInBackground(Bundle bundle) {
                // Runs on DataAsyncTask.DEFAULT_EXECUTOR, off the caller's thread; the same
                // captured context is used again in result.
                SubConfigRequest request = new SubConfigRequest(bundle);
                return request.handleRequestCommand(context);
            }

            @Override
            public void result(List<ConfigurationInfo> configurationInfoList) {
                // Support is sampled before and after storing the response. With no third_web_uri
                // stored, success runs only on a change from unsupported to supported, for example
                // a missing flag followed by "0". With one stored, success runs whenever the new
                // state is supported. Failure runs whenever the new state is unsupported, so at
                // most one callback runs.
                boolean before = isSupportSubscript(context);
                getConfigSuccess(context, configurationInfoList);
                boolean after = isSupportSubscript(context);
                // Written even when the response was null or empty, because getConfigSuccess then
                // returns without writing, so later cached calls treat the config as requested.
                saveBooleanInConfigSp(context, CONFIG_REQUESTED_SUBSCRIPTION_FLAG, true);
                if (TextUtils.isEmpty(getStringInConfigSp(context, "third_web_uri", ""))) {
                    if (!before && after && successCallback != null) {
                        successCallback.run();
                    }
                } else {
                    if (after && successCallback != null) {
                        successCallback.run();
                    }
                }

                if (!after && failureCallback != null) {
                    failureCallback.run();
                }
                isRequestedSubscriptionConfig = true;
            }
        });
        task.executeOnExecutor(DataAsyncTask.DEFAULT_EXECUTOR, bundle);
    }

    /**
     * get config from sp
     *
     * @param context Context
     * @param successCallback supportSubscriptionRunnable
     * @param failureCallback notSupportSubscriptionRunnable
     */
    public void getSubscriptionConfigWithSp(Context context, Runnable successCallback, Runnable failureCallback) {
        // When the module reports no support, only failureCallback runs and no preferences are
        // read or written.
        boolean isSupportSubscription = CalendarSubscriptionModule.isSubscriptionSupported(context);
        HwLog.info(TAG, "requestSubscriptionConfig isSupportSubscription " + isSupportSubscription);
        if (isSupportSubscription) {
            supportSubScript(context, successCallback, failureCallback);
        } else if (failureCallback != null) {
            failureCallback.run();
        }
    }

    private void supportSubScript(Context context, Runnable successCallback, Runnable failureCallback) {
        // A missing timestamp reads as 0, so the first call always fetches. With the interval at
        // 21,600,000 ms (six hours), a timestamp saved at time T means calls before T plus six
        // hours use stored values and later calls fetch again.
        long updateConfigTime = getLongInConfigSp(context, SP_KEY_GET_CONFIG_TIME, 0L);
        long nowTime = System.currentTimeMillis();
        long intervalTime = nowTime - updateConfigTime;
        if (intervalTime >= UPDATE_CONFIG_TIME_MILLIS) {
            // The timestamp is written before the request starts, so further calls within six
            // hours take the cached branch even while this fetch is still running or if it stores
            // nothing.
            saveLongInConfigSp(context, SP_KEY_GET_CONFIG_TIME, nowTime);
            HwLog.info(TAG, "update config");
            isRequestedSubscriptionConfig = false;
            getSubscriptionConfig(context, successCallback, failureCallback);
        } else {
            // The cached branch acts only when both callbacks are given; if either is null, as in
            // ActivityMgr's refresh, nothing runs.
            if (successCallback != null && failureCallback != null) {
                isRequestedSubscriptionConfig = getBooleanInConfigSp(context, CONFIG_REQUESTED_SUBSCRIPTION_FLAG,
                        false);
                HwLog.info(TAG, "requestSubscriptionConfig isRequestedSubscriptionConfig " +
                        isRequestedSubscriptionConfig);
                // Unless a completed fetch is recorded, the stored support flag is not consulted
                // and failure runs.
                if (isRequestedSubscriptionConfig) {
                    if (isSupportSubscript(context)) {
                        successCallback.run();
                    } else {
                        failureCallback.run();
                    }
                } else {
                    failureCallback.run();
                }
            }
        }
    }

    private void getConfigSuccess(Context context, List<ConfigurationInfo> configurationInfoList) {
        HwLog.info(TAG, "getConfig");
        // A null or empty response leaves every stored value unchanged.
        if (configurationInfoList == null || configurationInfoList.size() == 0) {
            HwLog.info(TAG, "getConfigSuccess configurationInfoList == null || configurationInfoList.size() == 0");
            return;
        }
        for (ConfigurationInfo configurationInfo : configurationInfoList) {
            if (configurationInfo != null) {
                // Each value is stored under its config name, so a later fetch overwrites only the
                // names it includes and keeps the rest.
                saveStringInConfigSp(context, configurationInfo.getConfigName(), configurationInfo.getConfigValue());
            }
        }
    }

    /**
     * save value to config sp
     *
     * @param context context
     * @param key key
     * @param value value
     * @return whether the value was saved
     */
    public static boolean saveStringInConfigSp(Context context, String key, String value) {
        // Returns false without writing for a null context or an empty key; otherwise it returns
        // true once apply has queued the write, which is persisted asynchronously.
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    /**
     * get value from config sp
     *
     * @param context context
     * @param key key
     * @return value
     */
    public static synchronized String getStringInConfigSp(Context context, String key, String defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            // Unlike the other getters, a null context or empty key yields null rather than
            // defValue, so callers must tolerate null.
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            return null;
        }
        return preferences.getString(key, defValue);
    }

    /**
     * save value to config sp
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void saveBooleanInConfigSp(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * get value from config sp
     *
     * @param context context
     * @param key key
     * @return value
     */
    public static synchronized boolean getBooleanInConfigSp(Context context, String key, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * save value to config sp
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void saveLongInConfigSp(Context context, String key, Long value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // value is unboxed for putLong, so it must not be null.
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * get value from config sp
     *
     * @param context context
     * @param key key
     * @return value
     */
    public static synchronized Long getLongInConfigSp(Context context, String key, Long defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            return defaultValue;
        }
        // defaultValue is unboxed for getLong, so it must not be null here either.
        return preferences.getLong(key, defaultValue);
    }

    /**
     * save value to config sp
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void saveIntInConfigSp(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * get value from config sp
     *
     * @param context context
     * @param key key
     * @return value
     */
    public static synchronized int getIntInConfigSp(Context context, String key, int defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    /**
     * is support subscript
     *
     * @param context Context
     * @return result
     */
    public boolean isSupportSubscript(Context context) {
        // TextUtils.equals handles the null returned for a null context and yields false.
        return TextUtils.equals(getStringInConfigSp(context, CONFIG_PARAM_IS_SUPPORTED_FLAG, ""),
                SUPPORT_SUBSCRIPT_SERVICE);
    }

    /**
     * get trust url list
     *
     * @param context Context
     * @return String[] array
     */
    public static String[] getTrustList(Context context) {
        // The result stays zero-length when the context is null or when dangerInfoJS is empty or
        // not a JSON array, because the JSONArray constructor throws before the array is resized.
        String[] trustListArray = new String[0];
        if (context == null) {
            return trustListArray;
        }
        try {
            String dangerInfoJS = getStringInConfigSp(context, CONFIG_PARAM_DANGER_INFO_JS, "");
            JSONArray trustUrlJsonArray = new JSONArray(dangerInfoJS);
            trustListArray = new String[trustUrlJsonArray.length()];
            for (int i = 0; i < trustUrlJsonArray.length(); i++) {
                // Elements that are not JSON objects leave a null slot, so the result keeps the
                // JSON array's length and positions; for example [{"url":"a"}, 5] gives ["a",
                // null].
                JSONObject trustUrl = trustUrlJsonArray.optJSONObject(i);
                if (trustUrl != null) {
                    // A missing url field gives an empty string rather than null.
                    trustListArray[i] = trustUrl.optString("url");
                }
            }
        } catch (JSONException e1) {
            HwLog.info(TAG, "gettrustList JSONException");
        }
        return trustListArray;
    }

    /**
     * judge whether js interface is accessible
     *
     * @param context Context
     * @param requestUrl url
     * @return true or false
     */
    public static boolean checkJsInterfacePermission(Context context, String requestUrl) {
        if (context == null || TextUtils.isEmpty(requestUrl)) {
            return false;
        }
        try {
            String dangerInfoJS = getStringInConfigSp(context, CONFIG_PARAM_DANGER_INFO_JS, "");
            // An empty or malformed dangerInfoJS throws here and the method returns false.
            JSONArray trustUrlJsonArray = new JSONArray(dangerInfoJS);
            for (int i = 0; i < trustUrlJsonArray.length(); i++) {
                JSONObject trustUrl = trustUrlJsonArray.optJSONObject(i);
                if (trustUrl != null) {
                    String url = trustUrl.optString("url");
                    // An entry grants access only when UriUtil matches requestUrl's host and path
                    // against the entry's url and the entry's urlType is 0. The first such entry
                    // ends the search, and entries without urlType fall back to INVALID_URL_TYPE.
                    int urlType = trustUrl.optInt("urlType", INVALID_URL_TYPE);
                    if (UriUtil.isUrlHostAndPathMatchWhitelist(requestUrl, url) && urlType == 0) {
                        return true;
                    }
                }
            }
        } catch (JSONException e1) {
            HwLog.info(TAG, "checkJSInterfacePermission JSONException");
        }
        return false;
    }

    /**
     * get  one time request days config
     *
     * @param context Context
     * @return result
     */
    public int getOneTimeRequestDays(Context context) {
        String oneTime = getStringInConfigSp(context, CONFIG_PARAM_ONE_TIME_REQUEST_DAYS, "");
        if (!TextUtils.isEmpty(oneTime)) {
            // Utils.parseInt gets 0 as its fallback, and a missing value also gives 0.
            return Utils.parseInt(oneTime, 0);
        }
        return 0;
    }

    /**
     * get config of card data expired time
     *
     * @param context Context
     * @return result
     */
    public int getCardDataExpiredTime(Context context) {
        String dataExpiredTime = getStringInConfigSp(context, CONFIG_PARAM_CARD_DATA_EXPIRED_TIME, "");
        if (!TextUtils.isEmpty(dataExpiredTime)) {
            // Same scheme as getOneTimeRequestDays: a missing value gives 0, and 0 is also the
            // fallback passed to Utils.parseInt.
            return Utils.parseInt(dataExpiredTime, 0);
        }
        return 0;
    }

    /**
     * get config of recommend display time
     *
     * @param context Context
     * @return result
     */
    public int[] getRecommendDisplayTime(Context context) {
        String recommendDisplayTime = getStringInConfigSp(context, CONFIG_PARAM_RECOMMEND_DISPLAY_TIME, "");
        // The stored format is two comma-separated numbers: "7,20" gives {7, 20}, "7" keeps {14,
        // 30}, and "7,20,5" uses only the first two parts. Each part passes its own default to
        // Utils.parseInt.
        int[] result = new int[2];
        result[0] = FIRST_DISPLAY_TIME;
        result[1] = AFTER_DISPLAY_TIME;
        if (TextUtils.isEmpty(recommendDisplayTime)) {
            return result;
        }
        String[] times = recommendDisplayTime.split(",");
        if (times != null && times.length >= 2) {
            result[0] = Utils.parseInt(times[0], FIRST_DISPLAY_TIME);
            result[1] = Utils.parseInt(times[1], AFTER_DISPLAY_TIME);
        }
        return result;
    }

    /**
     * get service manager path
     *
     * @param context Context
     * @return result
     */
    public String getServiceManagePath(Context context) {
        String serviceManagePath = getStringInConfigSp(context, CONFIG_PARAM_SERVICE_MANAGE_PATH, "");
        // Turns the null returned for a null context into an empty string.
        if (TextUtils.isEmpty(serviceManagePath)) {
            return "";
        }
        return serviceManagePath;
    }

    /**
     * get query plugin config
     *
     * @param context Context
     * @return result
     */
    public PluginConfigModel getQueryPluginConfig(Context context) {
        String queryPluginConfig = getStringInConfigSp(context, CONFIG_PARAM_QUERY_PLUGIN_CONFIG, "");
        if (TextUtils.isEmpty(queryPluginConfig)) {
            return null;
        }
        // GsonUtil.toObject parses the stored JSON text into a PluginConfigModel; nothing stored
        // yields null above.
        return (PluginConfigModel) GsonUtil.toObject(queryPluginConfig, PluginConfigModel.class);
    }

    /**
     * get SharedPreferences
     *
     * @param context Context
     * @return SharedPreferences
     */
    public static Optional<SharedPreferences> getSharedPreferences(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        // Wraps the same preferences file the helpers above use, so callers can read or edit the
        // stored values directly.
        return Optional.of(context.getSharedPreferences(CONFIG_SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE));
    }
}
