/*
 * Describes the query for a plug-in's metadata. getUrl supplies a JSON string of device and
 * plug-in fields, buildUrl gives the endpoint under the environment's base URL, and parseResponse
 * turns the reply body into a MetaInfoResponse. MetaInfoManager creates one request per query and
 * executes it from its loader.
 */
package com.huawei.petalplugin;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.huawei.petalplugin.beans.MetaInfoResponse;
import com.huawei.petalplugin.contants.FrameType;
import com.huawei.petalplugin.contants.SharedPreferenceKey;

import java.io.IOException;

import okhttp3.ResponseBody;

public class MetaInfoRequest extends BaseRequest {
    public static final String TAG = "ae";
    private final FrameType frameType;
    private final String pluginName;

    public MetaInfoRequest(FrameType frameType, String pluginName) {
        this.frameType = frameType;
        this.pluginName = pluginName;
    }

    @Override
    public String getUrl() {
        JsonObject searchObj = new JsonObject();
        searchObj.addProperty("version", PluginEnvironment.getInstance().getVersion());
        searchObj.addProperty("region", PluginEnvironment.getInstance().getRegion());
        searchObj.addProperty("packageName", PluginEnvironment.getInstance().getPackageName());
        searchObj.addProperty("model", Build.MODEL);
        searchObj.addProperty("frameType", frameType.value());
        // When pluginName is null or empty, the key is left out of the JSON rather than sent
        // empty.
        if (!TextUtils.isEmpty(pluginName)) {
            searchObj.addProperty("pluginName", pluginName);
        }
        searchObj.addProperty("xid", SharedPreferenceKey.getPetalPluginXid());
        return searchObj.toString();
    }

    @Override
    public String buildUrl() {
        String baseUrl = PluginEnvironment.getInstance().getBaseUrl();
        return baseUrl + "/pageservice/api/pluginservice/v1/plugin/query";
    }

    @Override
    public Object parseResponse(ResponseBody responseBody) {
        return parseMetaInfoResponse(responseBody);
    }

    /**
     * Returns null for a null body, a read failure, an empty reply or malformed JSON. Each of
     * these failures is only logged, so callers see null and MetaInfoManager reports onFailure.
     */
    public MetaInfoResponse parseMetaInfoResponse(ResponseBody body) {
        if (body == null) {
            return null;
        }
        MetaInfoResponse metaRemoteResponse = null;
        String responseStr = null;
        try {
            // ResponseBody.string() reads the whole body. After an IOException, responseStr stays
            // null and falls into the empty branch below.
            responseStr = body.string();
        } catch (IOException e) {
            Log.e(TAG, "handleResponse error");
        }
        if (TextUtils.isEmpty(responseStr)) {
            Log.e(TAG, "handleResponse isEmpty");
        } else {
            Gson gson = new Gson();
            try {
                metaRemoteResponse = gson.fromJson(responseStr, MetaInfoResponse.class);
            } catch (JsonSyntaxException ex) {
                Log.e(TAG, "handleResponse json error");
            }
        }
        return metaRemoteResponse;
    }
}
