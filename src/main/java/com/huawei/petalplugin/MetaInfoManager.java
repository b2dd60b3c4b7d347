/*
 * Fetches the remote list of plug-in resource files for a frame type and an optional plug-in name,
 * and reports it through a ResourceListCallback. getRemoteMetaInfo wraps a MetaInfoRequest in an
 * AsyncLoadTask: doLoad runs the request, and onResult turns the parsed MetaInfoResponse into one
 * onSuccess or onFailure call, or into no call when the callback is null. The manager holds no
 * state beyond its lazily created instance.
 */
package com.huawei.petalplugin;

import android.os.Bundle;
import android.util.Log;

import com.huawei.petalplugin.beans.MetaInfoResponse;
import com.huawei.petalplugin.contants.FrameType;

public class MetaInfoManager {
    private static MetaInfoManager INSTANCE;

    public static MetaInfoManager getInstance() {
        // The unlocked null check skips locking once the instance exists, and createInstance
        // repeats the check under the class lock so that two racing first callers still create one
        // instance.
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    private static synchronized void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MetaInfoManager();
        }
    }

    /*
     * 获取远端资源包信息
     */
    public void getRemoteMetaInfo(FrameType frameType, String pluginName, ResourceListCallback callback) {
        AsyncLoadTask<MetaInfoResponse> asyncTask = new AsyncLoadTask<MetaInfoResponse>();
        asyncTask.setCallback(new AsyncLoadTask.CallbackAdapter<MetaInfoResponse>() {

            @Override
            public MetaInfoResponse doLoad(Bundle args) {
                return fetchMetaInfo(args);
            }

            public MetaInfoResponse fetchMetaInfo(Bundle args) {
                // The Bundle passed to doLoad is ignored, because frameType and pluginName come
                // from the enclosing call's captured parameters.
                MetaInfoRequest metaInfoRequest = new MetaInfoRequest(frameType, pluginName);
                return (MetaInfoResponse) metaInfoRequest.execute(PluginEnvironment.getInstance().getContext());
            }

            @Override
            public void onResult(MetaInfoResponse metaInfoResponse) {
                handleMetaInfoResponse(metaInfoResponse);
            }

            public void handleMetaInfoResponse(MetaInfoResponse metaInfoResponse) {
                if (metaInfoResponse == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                // Only the rtnCode string "0" counts as success, and a success code whose result
                // object is null still ends in onFailure, so onSuccess is reached only with a
                // result.
                if ("0".equals(metaInfoResponse.getRtnCode())) {
                    Log.i("UserCenterApi", "[getRemoteMetaInfo] the rtnCode is 0");
                    if (callback != null && metaInfoResponse.getMetaInfoResult() != null) {
                        callback.onSuccess(metaInfoResponse.getMetaInfoResult().getResourceFiles());
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } else {
                    Log.e("UserCenterApi", "[appConfig] the rtnCode is : " + metaInfoResponse.getRtnCode() + ", error message: " + metaInfoResponse.getRtnDesc());
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });

        Bundle args = new Bundle();
        asyncTask.executeOnExecutor(AsyncLoadTask.executor, new Bundle[]{args});
    }
}
