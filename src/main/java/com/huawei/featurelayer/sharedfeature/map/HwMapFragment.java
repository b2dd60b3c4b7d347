/*
 * Wraps a map-fragment feature object fetched once per instance from FeatureUtil, and forwards
 * getMapFragment and getMap to it; both return null and log an error when no feature was obtained.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.app.Fragment;

public class HwMapFragment {
    private static final String TAG = "HwMapFragment";

    /**
     * This is looked up at construction and never retried, so a null here lasts for the whole
     * instance.
     */
    private IMapFragment mMapFragment = FeatureUtil.getFeature(IMapFragment.class);

    /**
     * get MapFragment.
     *
     * @return MapFragment
     */
    public Fragment getMapFragment() {
        if (mMapFragment == null) {
            HwLog.e(TAG, "error, getMapFragment mMap is null");
            return null;
        }

        return mMapFragment.getMapFragment();
    }

    public HwMap getMap() {
        if (mMapFragment == null) {
            HwLog.e(TAG, "error, getMap mMap is null");
            return null;
        }

        return mMapFragment.getMap();
    }
}
