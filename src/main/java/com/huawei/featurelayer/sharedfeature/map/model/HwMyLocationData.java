/*
 * Builds a location sample. The constructor looks up an IMyLocationData implementation and
 * immediately stores accuracy, direction and coordinates in it. getMyLocationData then returns the
 * delegate's resulting object, or null when no implementation was found.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

public class HwMyLocationData {
    private static final String TAG = "HwMyLocationData";

    private IMyLocationData mMyLocationData;
    /**
     * No setters exist, so the values given here are the only ones ever stored.
     */
    public HwMyLocationData(float accuracy, float direction, HwLatLng latLng) {
        mMyLocationData = FeatureUtil.getFeature(IMyLocationData.class);
        if (mMyLocationData == null) {
            HwLog.e(TAG, "error, HwMyLocationData mMyLocationData is null");
            return;
        }
        mMyLocationData.setMyLocationData(accuracy, direction, latLng);
    }

    public Object getMyLocationData() {
        if (mMyLocationData == null) {
            HwLog.e(TAG, "error, getMyLocationData mMyLocationData is null");
            return null;
        }
        return mMyLocationData.getMyLocationData();
    }
}
