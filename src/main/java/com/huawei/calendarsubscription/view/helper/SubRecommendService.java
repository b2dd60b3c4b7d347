/*
 * Fetches the recommended subscription list off the main thread and subscribes each entry. It also
 * records in the config preferences whether the user has turned recommendations off.
 * getRecommendService checks the "userCloseRecommendSub" flag before it starts the task, and
 * getRecommendServiceSuccess checks it again when the result arrives, so a close made while the
 * request is in flight still stops the subscribing. SubServiceManager.cancelSubscription reaches
 * closeRecommendHandle, which writes the flag only for RECOMMEND_SERVICE_TYPE.
 * getRecommendParameters turns stored subscription statuses into one JSON string listing
 * subscribed and cancelled services.
 */
package com.huawei.calendarsubscription.view.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.db.SubscriptionInfoDbHelper;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.model.SubscriptionStatusInfo;
import com.huawei.calendarsubscription.presenter.task.DataAsyncTask;
import com.huawei.calendarsubscription.request.SubServiceListRequest;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.SubScriptUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SubRecommendService
 *
 */
public class SubRecommendService {

    /**
     * RECOMMEND_SERVICE_TYPE
     */
    public static final String RECOMMEND_SERVICE_TYPE = "100";

    private static final String TAG = "SubRecommendService";

    /**
     * SubRecommendService
     */
    public SubRecommendService() {
        HwLog.info(TAG, "SubRecommendService() ...");
    }

    /**
     * getRecommendService
     *
     * @param context context
     */
    public static void getRecommendService(final Context context) {
        HwLog.info(TAG, "getRecommendService");
        // Returns before any request when the user has closed recommendations; a null context
        // counts as not closed, so the task still starts.
        if (isUserCloseRecommendSub(context)) {
            return;
        }
        // doInBackground runs SubServiceListRequest on the default executor with the bundle built
        // below, and result() hands the returned list to getRecommendServiceSuccess.
        DataAsyncTask<List<SubscriptionInfo>> task = new DataAsyncTask<>();
        task.setTaskListener(new DataAsyncTask.TaskListenerAdapter<List<SubscriptionInfo>>() {
            @Override
            public List<SubscriptionInfo> doInBackground(Bundle param) {
                return new SubServiceListRequest(context, param)
                        .handleRequestCommand(context);
            }

            @Override
            public void result(List<SubscriptionInfo> result) {
                getRecommendServiceSuccess(context, result);
            }
        });
        // The bundle carries no keys; SubServiceListRequest receives it empty.
        Bundle param = new Bundle();
        task.executeOnExecutor(DataAsyncTask.DEFAULT_EXECUTOR, new Bundle[] {param});
    }

    /**
     * Subscribes every non-null entry with status "0" through a fresh SubServiceManager, then
     * clears "recommendAutoOpen" and replays any stored third-party web subscription JSON; a null
     * or empty list returns before either preference step, so "recommendAutoOpen" keeps its old
     * value.
     */
    private static void getRecommendServiceSuccess(Context context, List<SubscriptionInfo> subscriptionInfos) {
        if (subscriptionInfos == null || subscriptionInfos.size() == 0) {
            HwLog.info(TAG, "getRecommendServiceSuccess subscriptionInfos == null || subscriptionInfos.size() == 0");
            return;
        }
        // Checked again because the user may close recommendations between starting the request
        // and getting its result.
        if (isUserCloseRecommendSub(context)) {
            HwLog.info(TAG, "getRecommendServiceSuccess user close recommend sub");
            return;
        }
        HwLog.info(TAG, "get recommend service success!");
        SubServiceManager subServiceManager = new SubServiceManager(context);
        for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
            if (subscriptionInfo == null) {
                continue;
            }
            subServiceManager.subscriptService(subscriptionInfo, "0");
        }
        // Written after the loop no matter how many subscriptions succeeded, since the boolean
        // results of subscriptService are not checked.
        ConfigurationService.saveBooleanInConfigSp(context, "recommendAutoOpen", false);
        String thirdWebSubscriptInfo = ConfigurationService.getStringInConfigSp(context, "third_web_subscript_info",
                "");
        // An empty stored string skips parsing; malformed JSON is logged and dropped, and the
        // subscriptions already made above stay in place.
        if (!TextUtils.isEmpty(thirdWebSubscriptInfo)) {
            try {
                SubScriptUtils.subscriptService(context, new JSONObject(thirdWebSubscriptInfo));
            } catch (JSONException exp) {
                HwLog.error(TAG, "subscriptService JSONException ... " + HwLog.printException(exp));
            }
        }
    }

    /**
     * closeRecommendHandle
     *
     * @param context     context
     * @param serviceId   serviceId
     * @param serviceType serviceType
     */
    static void closeRecommendHandle(Context context, String serviceId, String serviceType) {
        HwLog.info(TAG, "closeRecommendHandle");
        // A null context writes nothing, even when serviceType is set.
        if (context == null) {
            return;
        }
        // A non-empty serviceType is used directly; otherwise the types come from the stored rows
        // for serviceId, so this must run before those rows are deleted, which is why
        // cancelSubscription(serviceId, serviceType) calls it first. A null query result writes
        // nothing.
        if (!TextUtils.isEmpty(serviceType)) {
            writeCloseRecommendStatus(context, serviceType, true);
        } else {
            List<SubscriptionInfo> subInfos = SubscriptionInfoDbHelper.getInstance().queryByServiceId(context,
                    serviceId);
            if (subInfos == null) {
                return;
            }
            for (SubscriptionInfo subscriptionInfo : subInfos) {
                if (subscriptionInfo == null) {
                    continue;
                }
                writeCloseRecommendStatus(context, subscriptionInfo.getServiceType(), true);
            }
        }
    }

    /**
     * writeCloseRecommendStatus
     *
     * @param context     context
     * @param serviceType serviceType
     * @param isCloseStatus isCloseStatus
     */
    public static void writeCloseRecommendStatus(Context context, String serviceType, boolean isCloseStatus) {
        // Only RECOMMEND_SERVICE_TYPE changes anything; other types are just logged. For that
        // type, "recommendCloseConfig" is reset to empty and "recommendCloseShowCount" to 0
        // whether isCloseStatus is true or false.
        HwLog.info(TAG, "writeCloseRecommendStatus serviceType: " + serviceType);
        if (TextUtils.equals(serviceType, RECOMMEND_SERVICE_TYPE)) {
            ConfigurationService.saveStringInConfigSp(context, "recommendCloseConfig", "");
            ConfigurationService.saveIntInConfigSp(context, "recommendCloseShowCount", 0);
            ConfigurationService.saveBooleanInConfigSp(context, "userCloseRecommendSub", isCloseStatus);
        }
    }

    /**
     * isUserCloseRecommendSub
     *
     * @param context context
     * @return true user close; false user not close
     */
    public static boolean isUserCloseRecommendSub(Context context) {
        // Defaults to false both for a null context and when the preference was never written.
        if (context == null) {
            HwLog.info(TAG, "isUserCloseRecommendSub context is null");
            return false;
        }
        return ConfigurationService.getBooleanInConfigSp(context, "userCloseRecommendSub", false);
    }

    /**
     * getRecommendParameters
     *
     * @param subStatuses subStatuses
     * @return return String
     */
    public static String getRecommendParameters(List<SubscriptionStatusInfo> subStatuses) {
        // Builds {"cancelSubServiceList":[...],"subServiceList":[...]}, each entry holding
        // serviceID and a formatted updateTime; status "-1", which
        // SubServiceManager.cancelSubscription records, goes to the cancel list without subMethod,
        // and any other status is copied into subMethod. Example: A with "0" and B with "-1" give
        // subServiceList [{serviceID:A, updateTime, subMethod:"0"}] and cancelSubServiceList
        // [{serviceID:B, updateTime}]. A null list returns "", while an empty list gives two empty
        // arrays.
        if (subStatuses == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        JSONArray subServiceList = new JSONArray();
        JSONArray cancelSubServiceList = new JSONArray();
        try {
            for (SubscriptionStatusInfo statusInfo : subStatuses) {
                if (statusInfo == null) {
                    continue;
                }
                String status = statusInfo.getStatus();
                JSONObject statusJson = new JSONObject();
                statusJson.put("serviceID", statusInfo.getServiceId());
                statusJson.put("updateTime", TrueSubscriptionUtils.formatTime(statusInfo.getUpdateTime()));
                if (TextUtils.equals(status, "-1")) {
                    cancelSubServiceList.put(statusJson);
                } else {
                    statusJson.put("subMethod", statusInfo.getStatus());
                    subServiceList.put(statusJson);
                }
            }
            object.put("cancelSubServiceList", cancelSubServiceList);
            object.put("subServiceList", subServiceList);
        } catch (JSONException exp) {
            HwLog.error(TAG, "getRecommendParameters JSONException " + HwLog.printException(exp));
        }
        return object.toString();
    }
}
