/*
 * Wraps a location client loaded from the shared map feature package and forwards start, stop,
 * option, listener and teardown calls to it. The constructor resolves the client once and
 * initialises it with the given context. If loading fails the field stays null, and each later
 * method only logs an error and returns. onDestroy hands the client back to the loader before
 * letting it tear itself down.
 */
package com.huawei.featurelayer.sharedfeature.map.location;

import android.content.Context;

import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.featurelayer.featureframework.IFeature;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.ILocationClient;

/**
 * manage HwMapLocation function.
 */
public class HwMapLocationClient {
    private static final String TAG = "HwMapLocationClient";
    private ILocationClient mClient;

    public HwMapLocationClient(Context context) {
        // Looks up the feature by package name and by the interface's canonical name. The result
        // is kept only if it really implements ILocationClient, so a wrong or missing feature
        // leaves mClient null.
        IFeature feature = FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map",
                ILocationClient.class.getCanonicalName());
        if (feature instanceof ILocationClient) {
            mClient = (ILocationClient) feature;
        }

        // Without a client, init is skipped and the object stays inert: every public method below
        // checks for null and returns.
        if (mClient == null) {
            HwLog.e(TAG, "error mClient is null");
            return;
        }
        mClient.init(context);
    }
    /**
     * start location.
     */
    public void startLocation() {
        if (mClient == null) {
            HwLog.e(TAG, "startLocation error mClient is null");
            return;
        }
        mClient.startLocation();
    }
    /**
     * stop the location.
     */
    public void stopLocation() {
        if (mClient == null) {
            HwLog.e(TAG, "stopLocation error mClient is null");
            return;
        }
        mClient.stopLocation();
    }
    /**
     * on destroy.
     */
    public void onDestroy() {
        if (mClient == null) {
            HwLog.e(TAG, "onDestroy error mClient is null");
            return;
        }

        // The client is first released to FeatureLoader and only then asked to clean itself up.
        // The instanceof guard skips the release for a client that is not an IFeature.
        if (mClient instanceof IFeature) {
            FeatureLoader.releaseFeature((IFeature) mClient);
        }

        mClient.onDestroy();
    }
    /**
     * set the location option.
     */
    public void setLocationOption(HwMapLocationClientOption option) {
        if (mClient == null) {
            HwLog.e(TAG, "setLocationOption error mClient is null");
            return;
        }
        mClient.setLocationOption(option);
    }
    /**
     * set the location listener.
     */
    public void setLocationListener(HwMapLocationListener listener) {
        if (mClient == null) {
            HwLog.e(TAG, "setLocationListener error mClient is null");
            return;
        }
        mClient.setLocationListener(listener);
    }
    /**
     * unregister the location listener.
     */
    public void unRegisterLocationListener(HwMapLocationListener listener) {
        if (mClient == null) {
            HwLog.e(TAG, "unRegisterLocationListener error mClient is null");
            return;
        }
        mClient.unRegisterLocationListener(listener);
    }
}
