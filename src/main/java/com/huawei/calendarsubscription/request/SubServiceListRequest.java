/*
 * Fetches the service list for a set of service IDs and keeps local subscriptions in step with it.
 * The request body is a JSON object whose serviceIDs array comes from the bundle's serviceIdList
 * entry, and a response is accepted only when result.resultCode is "000000". Each returned service
 * of type "100" becomes a SubscriptionInfo in the result. A service may also be queued for
 * automatic subscription when it matches the serviceID stored in config preferences. Afterwards,
 * any existing subscription whose ID is missing from the response is cancelled through
 * SubServiceManager. Failures set negative result codes and return an empty list, except a
 * malformed JSON body, which returns null.
 */
package com.huawei.calendarsubscription.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.model.LinkSubscriptJsonInfo;
import com.huawei.calendarsubscription.model.SubScriptSettingInfo;
import com.huawei.calendarsubscription.model.SubscriptionInfo;
import com.huawei.calendarsubscription.utils.BundleUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.helper.SubServiceManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub service list.
 *
 */
public class SubServiceListRequest extends SubRequest<List<SubscriptionInfo>> {
    private static final String TAG = SubServiceListRequest.class.getSimpleName();

    /**
     * Bundle key holding the requested service IDs.
     */
    private static final String REQUEST_SERVICE_LIST = "serviceIdList";

    /**
     * Used for SubServiceManager and the config preferences; autoSubscriptionService creates no
     * manager when it is null.
     */
    private final Context mContext;

    private final Bundle mBundle;

    /**
     * Sub service list construct
     *
     * @param context context
     * @param bundle bundle
     */
    public SubServiceListRequest(Context context, Bundle bundle) {
        mRequestMethod = "POST";
        mContext = context;
        mBundle = bundle;
        // Tags the call as a service-list request for reporting.
        mRequestType = UrlConstants.REQUEST_TYPE_SERVICE_LIST;
    }

    @Override
    public String buildRequestUrl() {
        // Without an app context the host is empty, so the result is just the path. That is still
        // non-empty and passes the base class's URL check.
        return SubServiceListRequest.querySubHostNameFromGrs() + UrlConstants.SUB_REQUEST_SERVICE_LIST;
    }

    @Override
    protected String buildRequestParams() {
        JSONObject jsonObject = new JSONObject();
        JSONArray serviceArray = new JSONArray();

        try {
            // A null bundle sends an empty body, not an object with an empty array.
            if (mBundle == null) {
                HwLog.error(TAG, "bundle is null");
                return "";
            }
            List<String> servicesString = BundleUtils.getStringArrayList(mBundle, REQUEST_SERVICE_LIST);

            // A null or empty ID list still sends {"serviceIDs":[]}.
            if (servicesString != null && servicesString.size() > 0) {
                for (String service : servicesString) {
                    serviceArray.put(service);
                }
            }
            jsonObject.put("serviceIDs", serviceArray);
        } catch (JSONException exception) {
            HwLog.error(TAG, "buildRequestParams error JSONException. " + HwLog.printException(exception));
        } catch (ArrayIndexOutOfBoundsException exception) {
            HwLog.error(TAG, "buildRequestParams error ArrayIndexOutOfBoundsException");
        }
        // If an exception was caught, the object holds only what was added before it, for example
        // {} if the put failed.
        return jsonObject.toString();
    }

    @Override
    public List<SubscriptionInfo> handleResponse(ResponseBody responseBody) {
        // The base class passes null when sending failed. This code overwrites the send-failure
        // code, but only after the call has already been reported.
        if (responseBody == null) {
            HwLog.info(TAG, "handleJsonData response == null");
            mResultCode = "-103";
            mResultMsg = "response body null";
            return Collections.emptyList();
        }

        String json;
        try {
            // ResponseBody.string reads the whole body at once, and the body can be read only
            // once.
            json = responseBody.string();
        } catch (IOException exception) {
            HwLog.error(TAG, "handleRequestCommand IOException");
            mResultCode = "-104";
            mResultMsg = "parse response with IO exception";
            return Collections.emptyList();
        }

        if (TextUtils.isEmpty(json)) {
            HwLog.error(TAG, "handleResponse---response json is empty");
            mResultCode = "-105";
            mResultMsg = "json is empty";
            return Collections.emptyList();
        }
        ArrayList<SubscriptionInfo> subscriptionInfoList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A body without a result object gives -107.
            JSONObject resultJson = jsonObject.optJSONObject("result");
            if (resultJson == null) {
                HwLog.error(TAG, "handleResponse---resultJson == null");
                mResultCode = "-107";
                mResultMsg = "response without result json";
                return Collections.emptyList();
            }
            // The server's own code and message replace the HTTP status from here on, and these
            // are what the call reports.
            mResultCode = resultJson.optString("resultCode");
            mResultMsg = resultJson.optString("resultMessage");
            HwLog.info(TAG, "handleResponse---resultCode: " + mResultCode + "----resultMessage: " + mResultMsg);
            // Only "000000" counts as success. Any other code returns an empty list and keeps the
            // server's code for reporting.
            if (!"000000".equals(mResultCode)) {
                return Collections.emptyList();
            }

            // services is read from the top level, next to result rather than inside it.
            JSONArray servicesArray = jsonObject.optJSONArray("services");

            // not exist service.
            if (servicesArray == null) {
                return Collections.emptyList();
            }

            subscriptionInfoList = handleServiceListJson(servicesArray);
        } catch (JSONException exception) {
            HwLog.error(TAG, "handleResponse error JSONException. " + HwLog.printException(exception));
            mResultCode = "-106";
            mResultMsg = "result is not json";
        }
        return subscriptionInfoList;
    }

    private ArrayList<SubscriptionInfo> handleServiceListJson(JSONArray servicesArray) {
        ArrayList<SubscriptionInfo> subscriptionInfoList = new ArrayList<SubscriptionInfo>();
        ArrayList<String> serviceIdList = new ArrayList<>();
        int length = servicesArray.length();
        // The raw array length, including entries that are not objects, is what gets reported as
        // the list length.
        mResponseListLength = length;
        HwLog.debug(TAG, "handleResponse---services.length(): " + length);
        for (int i = 0; i < length; ++i) {
            JSONObject jsonObject = servicesArray.optJSONObject(i);
            if (jsonObject != null) {
                String serviceType = jsonObject.optString("serviceType");
                String serviceId = jsonObject.optString("serviceID");
                // Every object entry's ID is kept for the cancel check whatever its type, but only
                // type "100" is returned. For example, entries A (type 100) and B (type 3) return
                // [A], yet both A and B stay subscribed.
                serviceIdList.add(serviceId);
                if (TextUtils.equals(serviceType, "100")) {
                    SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                    subscriptionInfo.setServiceId(serviceId);
                    subscriptionInfo.setServiceType(serviceType);
                    subscriptionInfoList.add(subscriptionInfo);
                }
                // Runs once per entry, so the config preference is read again for every service.
                autoSubscriptionService(jsonObject, serviceId, serviceType);
            }
        }
        // Runs only after the whole array has been read. An array with no object entries skips the
        // check and cancels nothing.
        checkSubscriptionService(serviceIdList, mContext);
        return subscriptionInfoList;
    }

    private void checkSubscriptionService(ArrayList<String> serviceIdList, Context context) {
        // An empty ID list cancels nothing, so existing subscriptions survive a response that
        // lists no services.
        if (serviceIdList == null || serviceIdList.size() == 0) {
            return;
        }
        SubServiceManager subServiceManager = new SubServiceManager(context);
        List<SubscriptionInfo> subscriptionInfoList = subServiceManager.checkSubRelation();
        if (subscriptionInfoList == null) {
            return;
        }
        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
            if (subscriptionInfo == null) {
                continue;
            }
            String subServiceId = subscriptionInfo.getServiceId();
            // Subscriptions missing from the response are cancelled; for example, local [A, C] and
            // response [A, B] cancel C.
            if (!serviceIdList.contains(subServiceId)) {
                subServiceManager.cancelSubscription(subServiceId);
            }
        }
    }

    private void autoSubscriptionService(JSONObject jsonObject, String serviceId, String serviceType) {
        SubServiceManager subServiceManager = null;
        if (mContext != null) {
            subServiceManager = new SubServiceManager(mContext);
        }
        // The stored serviceID is read fresh for each entry and defaults to empty.
        String configServiceId = ConfigurationService.getStringInConfigSp(mContext, "serviceID", "");
        String subServiceId = getSubServiceId(subServiceManager, configServiceId);
        // A service is queued only when it is the configured one and no current subscription has
        // that ID. getSubServiceId returns empty or null when none does.
        if (TextUtils.equals(serviceId, configServiceId) && !TextUtils.equals(subServiceId, configServiceId)) {
            LinkSubscriptJsonInfo linkSubscriptJsonInfo = new LinkSubscriptJsonInfo();
            linkSubscriptJsonInfo.setDeepLinkServiceID(serviceId);
            linkSubscriptJsonInfo.setServiceType(serviceType);
            linkSubscriptJsonInfo.setAction("subscription");
            String itemId = jsonObject.optString("defaultItemID");
            if (itemId == null) {
                itemId = "";
            }
            SubScriptSettingInfo subScriptSettingInfo = new SubScriptSettingInfo();
            subScriptSettingInfo.setItemID(itemId);
            List<String> typeList = new ArrayList<>();
            // Only type "3" gets the type list ["today"]; other types leave it unset.
            if (TextUtils.equals(serviceType, "3")) {
                typeList.add("today");
                subScriptSettingInfo.setType(typeList);
            }
            Gson gson = new Gson();
            linkSubscriptJsonInfo.setSetting(gson.toJson(subScriptSettingInfo));
            JSONObject templateJsonObject = jsonObject.optJSONObject("template");
            // A missing template object gives an empty minimum platform version.
            String minPlatformVer = templateJsonObject == null ? "" : templateJsonObject.optString("minPlatformVer");
            linkSubscriptJsonInfo.setMinPlatformVer(minPlatformVer);
            // Automatic subscription, using subMethod"0".
            linkSubscriptJsonInfo.setSubMethod("0");
            // The serialized link info is saved first, then serviceID is cleared, so later
            // responses do not queue the same service again.
            ConfigurationService.saveStringInConfigSp(mContext, "third_web_subscript_info",
                linkSubscriptJsonInfo.toString());
            ConfigurationService.saveStringInConfigSp(mContext, "serviceID", "");
        }
    }

    /**
     * Returns empty when there is no manager, or null from getServiceId when no subscription
     * matches.
     */
    private String getSubServiceId(SubServiceManager subServiceManager, String serviceId) {
        List<SubscriptionInfo> subList = null;
        String matchedServiceId = "";
        if (subServiceManager != null) {
            subList = subServiceManager.checkSubRelation();
            matchedServiceId = getServiceId(subList, serviceId);
        }
        return matchedServiceId;
    }

    /**
     * Scans the whole list, so the last match wins, though every match has the same ID.
     */
    private String getServiceId(List<SubscriptionInfo> subList, String serviceId) {
        String matchedServiceId = null;
        if (subList != null) {
            for (SubscriptionInfo item : subList) {
                String itemServiceId = item.getServiceId();
                if (TextUtils.equals(itemServiceId, serviceId)) {
                    matchedServiceId = item.getServiceId();
                }
            }
        }
        return matchedServiceId;
    }

}
