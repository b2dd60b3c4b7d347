/*
 * Fetches named configuration values over a GET. buildRequestParams turns the bundle's
 * "configNames" list into a query string, the inherited handleRequestCommand sends it, and
 * handleResponse turns the "configurationinfos" array into ConfigurationInfo name/value pairs.
 * Each failure stores a code and message in the inherited fields and returns an empty list, so
 * handleResponse never returns null.
 */
package com.huawei.calendar.subscription.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.huawei.calendar.subscription.model.ConfigurationInfo;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubConfigRequest  extends SubRequest<List<ConfigurationInfo>> {
    private final static String TAG = SubConfigRequest.class.getSimpleName();

    private final static String SUCCESS_CODE = "000000";

    private Bundle mBundle = null;

    /**
     * ctor
     *
     * @param bundle Bundle
     */
    public SubConfigRequest(Bundle bundle) {
        super();
        // With GET, the base class hands the URL and the parameter string to okHttpHelper.get.
        // INTERFACE_SUB_CONFIG is the request type shown in the call report.
        mRequestMethod = "GET";
        this.mBundle = bundle;
        mRequestType = INTERFACE_SUB_CONFIG;
    }

    /**
     * buildRequestUrl
     *
     * @return url
     */
    @Override
    public String buildRequestUrl() {
        String url = querySubHostNameFromGrs();
        // The trailing '?' belongs to the fixed path appended to the looked-up host.
        url += "/calendar-sub-service/v1/service/appconfig/query?";
        return url;
    }

    /**
     * buildRequestParams
     *
     * @return String
     */
    @Override
    protected String buildRequestParams() {
        Log.i(TAG, "buildRequestParams");
        if (mBundle == null) {
            Log.i(TAG, "mBunlde == null");
            return "";
        }
        // Each name becomes its own repeated key. For example, ["a", "", "b"] gives
        // "configNames=a&configNames=b": empty or null names are skipped, and '&' appears only
        // between kept names. Values are not URL-encoded here.
        ArrayList<String> configNamesList = mBundle.getStringArrayList("configNames");
        if (configNamesList == null) {
            Log.i(TAG, "configNamesList == null");
            return "";
        }
        int size = configNamesList.size();
        if (size == 0) {
            Log.i(TAG, "configNamesList size == 0");
            return "";
        }

        StringBuilder params = new StringBuilder();
        String configName;
        for (int i = 0; i < size; i++) {
            configName = configNamesList.get(i);
            if (!TextUtils.isEmpty(configName)) {
                if (params.length() > 0) {
                    params.append("&");
                }
                params.append("configNames").append("=").append(configName);
            }
        }

        return params.toString();
    }

    /**
     * Parse the json returned by the server into a ConfigurationInfo list
     * <p>
     * If the result has no data, the parsing is told to be empty
     *
     * @param responseBody json
     * @return List<ConfigurationInfo>
     */
    @Override
    public List<ConfigurationInfo> handleResponse(ResponseBody responseBody) {
        // Starts as an empty list so every failure path returns a list. Null body sets -103, a
        // read failure sets -104 and empty text sets -105.
        List<ConfigurationInfo> configurationInfoList = new ArrayList<>();
        if (responseBody == null) {
            Log.i(TAG, "handleResponse response == null");
            mResultCode = "-103";
            mResultMsg = "response body null";
        } else {
            try {
                String json = responseBody.string();
                if (TextUtils.isEmpty(json)) {
                    Log.i(TAG, "handleResponse TextUtils.isEmpty(json)");
                    mResultCode = "-105";
                    mResultMsg = "json is empty";
                    return configurationInfoList;
                }
                configurationInfoList = handleResponseJson(json);
            } catch (IOException e) {
                Log.e(TAG, "handleResponse IOException");
                mResultCode = "-104";
                mResultMsg = "parse response with IO exception";
            }
        }
        return configurationInfoList;
    }

    /**
     * Entries are read only when result.resultCode is "000000". Null entries are skipped, and a
     * missing configName or configValue becomes "" through optString. The opt accessors do not
     * throw, so the -106 path comes from unparsable text and returns an empty list.
     */
    private List<ConfigurationInfo> handleResponseJson(String json) {
        ArrayList<ConfigurationInfo> configList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject resultJson = jsonObject.optJSONObject("result");
            if (resultJson == null) {
                Log.i(TAG, "handleResponse, resultJson is null");
                mResultCode = "-107";
                mResultMsg = "response without result json";
            } else {
                mResultCode = resultJson.optString("resultCode");
                mResultMsg = resultJson.optString("resultMessage");
                Log.i(TAG, "handleResponse, resultCode: " + mResultCode + ", resultMessage: " + mResultMsg);
                if (!SUCCESS_CODE.equals(mResultCode)) {
                    Log.i(TAG, "handleResponse, resultCode is invalid.");
                } else {
                    JSONArray configArray = jsonObject.optJSONArray("configurationinfos");
                    if (configArray == null) {
                        Log.i(TAG, "handleResponse, subscript config is null.");
                    } else {
                        int dataLen = configArray.length();
                        // The reported length counts every array slot, including null entries that
                        // are skipped.
                        mResponseListLength = dataLen;
                        Log.i(TAG, "handleResponse, services length is: " + dataLen);
                        IntStream.range(0, dataLen)
                                .mapToObj(configArray::optJSONObject)
                                .forEach(serviceJson -> {
                                    if (serviceJson != null) {
                                        String configName = serviceJson.optString("configName");
                                        String configValue = serviceJson.optString("configValue");
                                        ConfigurationInfo configurationInfo = new ConfigurationInfo();
                                        configurationInfo.setConfigName(configName);
                                        configurationInfo.setConfigValue(configValue);
                                        configList.add(configurationInfo);
                                    }
                                });
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "handleResponse error JSONException.");
            mResultCode = "-106";
            mResultMsg = "result is not json";
        }
        return configList;
    }

}
