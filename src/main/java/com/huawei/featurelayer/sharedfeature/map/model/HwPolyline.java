/*
 * Holds a polyline delegate looked up through FeatureUtil.getFeature. setPolyline hands it an
 * object typed as Object, and remove forwards removal; each logs and does nothing when no delegate
 * exists.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

public class HwPolyline {

    private static final String TAG = "HwPolyline";

    private IPolyline mPolyline;

    public HwPolyline() {
        mPolyline = FeatureUtil.getFeature(IPolyline.class);
    }


    public void setPolyline(Object polyline) {
        if (mPolyline == null) {
            HwLog.e(TAG, "setPolyline error, mPolyline is null!");
            return;
        }
        mPolyline.setPolyline(polyline);
    }

    public void remove() {
        if (mPolyline == null) {
            HwLog.e(TAG, "remove error, mPolyline is null!");
            return;
        }
        mPolyline.remove();
    }

}
