/*
 * Model for one-click subscription entries. parseJson turns a JSON array of service objects into
 * instances and splits the valid ones into caller-supplied success and failure lists, by whether
 * FastEngineHelper accepts each entry's minimum platform version. It stops at the first entry
 * lacking a positive minPlatformVer, serviceID, serviceType or serviceName, and reports "-4".
 * noticeMessage then joins the service names of such a list into one prompt string.
 */
package com.huawei.calendarsubscription.model;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.ArrayUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.view.fastview.FastEngineHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-click subscription model
 */

public class OneClickSubInfo {
    private static final String TAG = "OneClickSubInfo";

    // JSONObject info
    private String serviceName;
    private String serviceId;
    private String serviceType;
    private String setting;
    private String subMethod;
    private int minPlatformVer;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSubMethod() {
        return subMethod;
    }

    public void setSubMethod(String subMethod) {
        this.subMethod = subMethod;
    }

    public int getMinPlatformVer() {
        return minPlatformVer;
    }

    public void setMinPlatformVer(int minPlatformVer) {
        this.minPlatformVer = minPlatformVer;
    }

    /**
     * Subscribe to the service to analyze JSONArray
     *
     * @param context Context path
     * @param successList One key subscription service list successfully opened
     * @param failList One key subscription service list failed Open
     * @param response Json format data
     * @return String Illegal json information
     */
    public static String parseJson(Context context, List<OneClickSubInfo> successList, List<OneClickSubInfo> failList,
                                   String response) {
        // An empty result means every entry was examined without error. "-4" is returned on
        // unparsable JSON or on the first invalid entry.
        String errorMsg = "";
        try {
            // A response that is not a JSON array throws JSONException, which is caught below
            // before anything is added to either list.
            JSONArray jsonArray = new JSONArray(response);
            for (int j = 0, length = jsonArray.length(); j < length; j++) {
                // An element that is not an object throws here and ends the loop through the
                // catch. Entries already sorted stay in their lists.
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                String serviceId = jsonObject.optString("serviceID");
                String serviceName = jsonObject.optString("serviceName");
                String setting = jsonObject.optString("setting");
                String serviceType = jsonObject.optString("serviceType");
                String subMethod = jsonObject.optString("subMethod");
                OneClickSubInfo subInfo = new OneClickSubInfo();
                subInfo.setServiceId(serviceId);
                subInfo.setServiceName(serviceName);
                subInfo.setSetting(setting);
                subInfo.setServiceType(serviceType);
                subInfo.setSubMethod(subMethod);
                // A missing or non-numeric minPlatformVer becomes 0, which then fails the check
                // below.
                int minPlatformVer = jsonObject.optInt("minPlatformVer", 0);
                // Data detection
                if (minPlatformVer <= 0 || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(
                        serviceType) || TextUtils.isEmpty(serviceName)) {
                    // Only these four fields are required. setting and subMethod may be empty.
                    errorMsg = "-4";
                    HwLog.error(TAG, "onSubscriptService data analysis failed");
                    // Earlier entries remain in the lists and later ones are never examined. For
                    // example, with three entries where the second has no serviceName, the first
                    // is sorted, the other two are dropped, and "-4" is returned.
                    break;
                }
                // Check if the sdk version supports
                if (FastEngineHelper.checkEngineVersion(context, minPlatformVer)) {
                    // Add successfully enabled list
                    successList.add(subInfo);
                } else {
                    // Add a list that failed to be turned on successfully
                    failList.add(subInfo);
                }
            }
        } catch (JSONException e) {
            // This covers both an unparsable response and a non-object element found partway
            // through the array.
            errorMsg = "-4";
            HwLog.error(TAG, "oneClickSubService failed JSONException");
        }
        return errorMsg;
    }

    /**
     * Service name data analysis
     *
     * @param dataResponse One key subscription service list
     * @return String Prompt copy
     */
    public static String noticeMessage(List<OneClickSubInfo> dataResponse) {
        // One key subscription internationalization service name
        if (ArrayUtils.isEmpty(dataResponse)) {
            return "";
        }
        // Names are joined with the ideographic comma and no trailing separator. For example,
        // names A, B, C give "A、B、C", and a single entry gives just its name.
        StringBuilder stringBuilder = new StringBuilder();
        int size = dataResponse.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(dataResponse.get(i).getServiceName());
            if (i < size - 1) {
                stringBuilder.append("、");
            }
        }
        return stringBuilder.toString();
    }

}
