/*
 * Fetches the list of subscription services from the server by POSTing the requested service ids.
 * It parses the reply into SubscriptionInfo entries and cancels local subscriptions that the
 * server no longer lists. buildRequestUrl and buildRequestParams form the request from the host
 * given by querySubHostNameFromGrs and from the id list in the constructor's bundle.
 * handleResponse records a result code and message in the inherited fields, then passes the
 * services array to handleServiceListJson. That step both filters the returned entries and
 * reconciles local subscription relations, so handling a response has side effects beyond its
 * return value.
 */
package com.huawei.calendar.subscription.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.huawei.calendar.subscription.model.SubscriptionInfo;
import com.huawei.calendar.subscription.view.helper.SubServiceManager;
import com.huawei.calendar.utils.BundleUtils;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * service list subRequest
 */
public class SubServiceListRequest extends SubRequest<List<SubscriptionInfo>> {
    private static final String TAG = SubServiceListRequest.class.getSimpleName();

    /**
     * Bundle key for the id list; callers must store an ArrayList<String> under this key.
     */
    private static final String REQUEST_SERVICE_LIST = "serviceIdList";

    private Context mContext;

    private Bundle mBundle;

    /**
     * SubServiceListRequest construct API
     *
     * @param context Context
     * @param bundle Bundle holding the service id list
     */
    public SubServiceListRequest(Context context, Bundle bundle) {
        // Sets the inherited request method and type used by SubRequest; mContext is kept for the
        // reconciliation done while handling the response.
        mRequestMethod = "POST";
        mContext = context;
        mBundle = bundle;
        mRequestType = 2;
    }

    @Override
    public String buildRequestUrl() {
        String hostName = querySubHostNameFromGrs();
        // The ids travel in the POST body, not as query parameters after this "?".
        return hostName + "/calendar-sub-service/v1/service/service/query?";
    }

    @Override
    protected String buildRequestParams() {
        JSONObject paramsJson = new JSONObject();
        JSONArray serviceIdArray = new JSONArray();
        try {
            // A null bundle gives an empty body instead of JSON.
            if (mBundle == null) {
                Log.e(TAG, "bundle is null");
                return "";
            }
            List<String> serviceIdList = BundleUtils.getStringArrayList(mBundle, REQUEST_SERVICE_LIST);
            // A missing or empty id list still sends {"serviceIDs":[]}, because the array is put
            // regardless.
            if (serviceIdList != null && serviceIdList.size() > 0) {
                for (String serviceId : serviceIdList) {
                    serviceIdArray.put(serviceId);
                }
            }
            // Example: ids ["a","b"] produce {"serviceIDs":["a","b"]}.
            paramsJson.put("serviceIDs", serviceIdArray);
        } catch (JSONException e) {
            // On either exception the method falls through and returns whatever paramsJson holds,
            // which is {} if the put did not happen.
            Log.e(TAG, "buildRequestParams error JSONException.");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "buildRequestParams error ArrayIndexOutOfBoundsException");
        }

        return paramsJson.toString();
    }

    @Override
    public List<SubscriptionInfo> handleResponse(ResponseBody response) {
        // Each early exit below sets its own negative mResultCode and message, so the caller can
        // tell why the list is empty.
        if (response == null) {
            Log.i(TAG, "handleJsonData response == null");
            mResultCode = "-103";
            mResultMsg = "response body null";
            return Collections.emptyList();
        }

        String json;
        try {
            // ResponseBody.string() reads the whole body, and a body can be consumed only once.
            json = response.string();
        } catch (IOException e) {
            Log.e(TAG, "handleRequestCommand IOException");
            mResultCode = "-104";
            mResultMsg = "parse response with IO exception";
            return Collections.emptyList();
        }

        if (TextUtils.isEmpty(json)) {
            Log.i(TAG, "handleResponse---response json is empty");
            mResultCode = "-105";
            mResultMsg = "json is empty";
            return Collections.emptyList();
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // The status lives in the "result" object, while the services array sits at the top
            // level beside it.
            JSONObject resultJson = jsonObject.optJSONObject("result");
            if (resultJson == null) {
                Log.i(TAG, "handleResponse---resultJson == null");
                mResultCode = "-107";
                mResultMsg = "response without result json";
                return Collections.emptyList();
            }

            mResultCode = resultJson.optString("resultCode");
            mResultMsg = resultJson.optString("resultMessage");
            Log.i(TAG, "handleResponse---resultCode: " + mResultCode + "----resultMessage: " + mResultMsg);
            // Only "000000" goes on to parsing; any other code returns an empty list and keeps the
            // server's code and message.
            if (!"000000".equals(mResultCode)) {
                return Collections.emptyList();
            }

            JSONArray services = jsonObject.optJSONArray("services");
            // A missing services array returns before reconciliation, so no local subscription is
            // cancelled.
            if (services == null) {
                return Collections.emptyList();
            }
            return handleServiceListJson(services);
        } catch (JSONException e) {
            // Malformed JSON returns null rather than an empty list, so callers must check for
            // null.
            Log.e(TAG, "handleResponse error JSONException.");
            mResultCode = "-106";
            mResultMsg = "result is not json";
            return null;
        }
    }

    /**
     * Returns only entries whose serviceType is "100", but collects the id of every object entry
     * for reconciliation.
     */
    private ArrayList<SubscriptionInfo> handleServiceListJson(JSONArray services) {
        ArrayList<SubscriptionInfo> recommendServiceList = new ArrayList<>();
        int dataLen = services.length();
        ArrayList<String> servicesList = new ArrayList<>();
        // Holds the raw array length, which includes entries that are not objects or not of type
        // "100".
        mResponseListLength = dataLen;
        Log.i(TAG, "handleResponse---services.length(): " + dataLen);
        for (int i = 0; i < dataLen; ++i) {
            JSONObject serviceJson = services.optJSONObject(i);
            if (serviceJson != null) {
                String serviceType = serviceJson.optString("serviceType");
                // optString yields "" for a missing serviceID, so such an entry adds an empty id.
                String serviceId = serviceJson.optString("serviceID");
                // Example: [{type "100", id "a"}, {type "200", id "b"}] returns one info for "a",
                // while servicesList is ["a","b"] and neither is cancelled below.
                servicesList.add(serviceId);
                if (TextUtils.equals(serviceType, "100")) {
                    SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                    subscriptionInfo.setServiceId(serviceId);
                    subscriptionInfo.setServiceType(serviceType);
                    recommendServiceList.add(subscriptionInfo);
                }
            }
        }
        // Reconciliation finishes before returning, so the caller gets the list only after stale
        // subscriptions are cancelled.
        checkSubscriptionService(servicesList, mContext);
        return recommendServiceList;
    }

    private void checkSubscriptionService(ArrayList<String> servicesList, Context context) {
        // An empty server list skips reconciliation, so an empty response never cancels every
        // local subscription.
        if (servicesList == null || servicesList.size() == 0) {
            return;
        }
        SubServiceManager subServiceManager = new SubServiceManager(context);
        // checkSubRelation supplies the local subscriptions; null means there is nothing to
        // reconcile.
        List<SubscriptionInfo> subscriptionInfoList = subServiceManager.checkSubRelation();
        if (subscriptionInfoList == null) {
            return;
        }
        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
            if (subscriptionInfo != null) {
                String serviceId = subscriptionInfo.getServiceId();
                // Example: local ids ["a","c"] against server ids ["a","b"] cancel only "c".
                if (!servicesList.contains(serviceId)) {
                    subServiceManager.cancelSubscription(serviceId);
                }
            }
        }
    }
}
