/*
 * Holds a location-listener feature looked up per instance and relays two things to it: the
 * registration of a listener object and each location update. Each call is a logged no-op when the
 * lookup returned null.
 */
package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocation;

public class HwOnLocationChangedListener {
    private static final String TAG = "HwOnLocationChangedListener";

    private IOnLocationChangedListener mOnLocationChangedListener = FeatureUtil.getFeature(
            IOnLocationChangedListener.class);

    /**
     * set OnLocationChangedListener.
     *
     * @param value value
     */
    public void setOnLocationChangedListener(Object value) {
        if (mOnLocationChangedListener == null) {
            HwLog.e(TAG, "setOnLocationChangedListener error, mLocationChangedListener is null!");
            return;
        }
        // The value goes through as a plain Object, with no type or null check at this level.
        mOnLocationChangedListener.setOnLocationChangedListener(value);
    }

    /**
     * Location changed callback.
     *
     * @param location location
     */
    public void onLocationChanged(HwMapLocation location) {
        if (mOnLocationChangedListener == null) {
            HwLog.e(TAG, "onLocationChanged error, mLocationChangedListener is null!");
            return;
        }
        mOnLocationChangedListener.onLocationChanged(location);
    }
}
