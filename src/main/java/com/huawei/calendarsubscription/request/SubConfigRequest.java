/*
 * Asks the server for named configuration values with a GET request. buildRequestParams turns the
 * "configNames" string list in the bundle into a query string. handleResponse parses the reply's
 * "configurationinfos" array into ConfigurationInfo name/value pairs. mResultCode and mResultMsg
 * are set as in SubCardDataRequest: the server's code and message, or a negative local code when
 * the body is null, empty, unreadable or not JSON.
 */
package com.huawei.calendarsubscription.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.model.ConfigurationInfo;
import com.huawei.calendarsubscription.utils.HwLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置请求类
 */
public class SubConfigRequest extends SubRequest<List<ConfigurationInfo>> {
    private static final String TAG = SubConfigRequest.class.getSimpleName();
    /**
     * Only this exact result code lets the configuration list be parsed.
     */
    private static final String SUCCESS_CODE = "000000";

    private final Bundle mBundle;

    public SubConfigRequest(Bundle bundle) {
        mRequestMethod = HttpHelper.RequestMethod.GET;
        mBundle = bundle;
        mRequestType = 3;
    }

    @Override
    public String buildRequestUrl() {
        StringBuilder url = new StringBuilder();
        // The URL ends with "?" and carries no parameters; those are built separately by
        // buildRequestParams.
        url.append(querySubHostNameFromGrs())
                .append("/calendar-sub-service/v1/service/appconfig/query")
                .append("?");
        return url.toString();
    }

    @Override
    protected String buildRequestParams() {

        HwLog.debug(TAG, "buildRequestParams");
        if (mBundle == null) {
            HwLog.info(TAG, "mBunlde == null");
            return "";
        }

        // Callers must put the names under the bundle key "configNames"; a missing or empty list
        // gives "".
        ArrayList<String> configNamesList = mBundle.getStringArrayList("configNames");
        if (configNamesList == null) {
            HwLog.error(TAG, "configNamesList == null");
            return "";
        }

        int size = configNamesList.size();
        if (size == 0) {
            HwLog.error(TAG, "configNamesList size == 0");
            return "";
        }

        StringBuilder configNames = new StringBuilder();
        // Each non-empty name becomes one repeated key, e.g. ["a", "b"] gives
        // "configNames=a&configNames=b"; names are appended as they are.
        for (int i = 0; i < size; i++) {
            String configName = configNamesList.get(i);
            if (!TextUtils.isEmpty(configName)) {
                if (i != 0) {
                    configNames.append("&");
                }
                configNames.append("configNames").append("=").append(configName);
            }
        }

        return configNames.toString();
    }

    @Override
    public List<ConfigurationInfo> handleResponse(ResponseBody responseBody) {
        // Never returns null; every failure path returns an empty list.
        List<ConfigurationInfo> configInfos = new ArrayList<>();
        if (responseBody == null) {
            HwLog.error(TAG, "handleResponse response == null");
            mResultCode = "-103";
            mResultMsg = "response body null";
            return configInfos;
        }

        try {
            String json = responseBody.string();
            if (TextUtils.isEmpty(json)) {
                HwLog.error(TAG, "handleResponse TextUtils.isEmpty(json)");
                mResultCode = "-105";
                mResultMsg = "json is empty";
                return configInfos;
            }
            configInfos = handleResponseJson(json);
        } catch (IOException exception) {
            HwLog.error(TAG, "handleResponse IOException");
            mResultCode = "-104";
            mResultMsg = "parse response with IO exception";
        }
        return configInfos;
    }

    private List<ConfigurationInfo> handleResponseJson(String json) {
        List<ConfigurationInfo> configInfos = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONObject jsonResult = root.optJSONObject("result");

            if (jsonResult == null) {
                HwLog.error(TAG, "handleResponse, resultJson is null");
                mResultCode = "-107";
                mResultMsg = "response without result json";
                return configInfos;
            }

            // Taken from the reply even when it is not a success, so a caller sees the server's
            // own code and message.
            mResultCode = jsonResult.optString("resultCode");
            mResultMsg = jsonResult.optString("resultMessage");
            HwLog.info(TAG, "handleResponse, resultCode: " + mResultCode + ", resultMessage: " + mResultMsg);

            if (!SUCCESS_CODE.equals(mResultCode)) {
                HwLog.error(TAG, "handleResponse, resultCode is invalid.");
                return configInfos;
            }

            // A missing array returns an empty list while the server's success code stays set.
            JSONArray configureinfos = root.optJSONArray("configurationinfos");
            if (configureinfos == null) {
                HwLog.error(TAG, "handleResponse, subscript config is null.");
                return configInfos;
            }

            final int length = configureinfos.length();
            // Counts every entry, including null ones that are skipped below.
            mResponseListLength = length;
            HwLog.debug(TAG, "handleResponse, services length is: " + length);

            // The stream is sequential, so entries are added in server order; a missing configName
            // or configValue becomes "" through optString.
            IntStream.range(0, length)
                    .mapToObj(configureinfos::optJSONObject)
                    .forEach(configObj -> {
                        if (configObj != null) {
                            String configName = configObj.optString("configName");
                            String configValue = configObj.optString("configValue");
                            ConfigurationInfo configureinfo = new ConfigurationInfo();
                            configureinfo.setConfigName(configName);
                            configureinfo.setConfigValue(configValue);
                            configInfos.add(configureinfo);
                        }
                    });
        } catch (JSONException exception) {
            HwLog.error(TAG, "handleResponse error JSONException. " + HwLog.printException(exception));
            mResultCode = "-106";
            mResultMsg = "result is not json";
        }
        return configInfos;
    }
}
