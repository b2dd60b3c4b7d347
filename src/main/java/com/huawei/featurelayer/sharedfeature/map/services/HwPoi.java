package com.huawei.featurelayer.sharedfeature.map.services;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/**
 * POI may be stand for interest point, for example, a school, a bank, a bus stop.
 *
 */
public class HwPoi {
    private static String TAG = "HwPoi";
    private IPoi mPoi;

    /**
     * The HwPoi class constructor.
     *
     * @param title
     *            The title of this POI.
     * @param latLonPoint
     *            The center point of this POI.
     * @param id
     *            The ID of this POI.
     */
    public HwPoi(String title, HwLatLng latLonPoint, String id) {
        // The getters below check mPoi, since this lookup may fail.
        // With a null delegate they log an error and return null.
        mPoi = FeatureUtil.getFeature(IPoi.class);
        if (mPoi == null) {
            HwLog.e(TAG, "error, mPoi is null!");
            return;
        }
        mPoi.init(title, latLonPoint, id);
    }

    /**
     * Gets the center point of this POI.
     *
     * @return The center point of this POI.
     */
    public HwLatLng getPosition() {
        if (mPoi == null) {
            HwLog.e(TAG, "error, mPoi is null!");
            return null;
        }
        return mPoi.getPosition();
    }

    /**
     * Gets the title of this POI.
     *
     * @return The title of this POI.
     */
    public String getName() {
        if (mPoi == null) {
            HwLog.e(TAG, "error, mPoi is null!");
            return null;
        }
        return mPoi.getName();
    }

    /**
     * Gets the ID of this POI.
     *
     * @return The ID of this POI.
     */
    public String getPoiId() {
        if (mPoi == null) {
            HwLog.e(TAG, "error, mPoi is null!");
            return null;
        }
        return mPoi.getPoiId();
    }

}
