/*
 * Holds one latitude/longitude pair inside a point delegate. The delegate is looked up through
 * FeatureUtil at construction and initialised with the given values. The getters and setters read
 * and write the coordinates on that delegate. getLatLngPoint exposes the delegate's underlying
 * point as a plain Object. HwGeocodeSearch.getFromLocationAsyn and HwQuery.setLocation both take
 * an HwLatLonPoint. Without a delegate, setters are ignored, coordinate getters return 0 and
 * getLatLngPoint returns null.
 */
package com.huawei.featurelayer.sharedfeature.map.services;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.ILatLngPoint;

/**
 * 该类是用来指定一个经度和纬度
 *
 */
public class HwLatLonPoint {
    private static final String TAG = "HwLatLonPoint";
    private ILatLngPoint mLatLngPoint;

    /**
     * 初始化经度和纬度
     *
     * @param la
     *            纬度，范围为 [-90, 90]，北半球为正，南半球为负
     * @param lo
     *            经度，范围为 [-180, 180]，东半球为正，西半球为负
     */
    public HwLatLonPoint(double la, double lo) {
        // A lookup is made for each new point, so each HwLatLonPoint keeps its own delegate. The
        // early return below leaves the given coordinates unstored when the lookup fails.
        mLatLngPoint = FeatureUtil.getFeature(ILatLngPoint.class);
        if (mLatLngPoint == null) {
            HwLog.e(TAG, "error, mLatLngPoint is null!");
            return;
        }
        // The documented ranges [-90, 90] and [-180, 180] are not checked here; la and lo are
        // handed over as given.
        mLatLngPoint.init(la, lo);
    }

    /**
     * 获取LatLngPoint实例
     *
     * @return LatLngPoint实例
     */
    public Object getLatLngPoint() {
        if (mLatLngPoint == null) {
            HwLog.e(TAG, "getLatLngPoint error, mLatLngPoint is null!");
            return null;
        }
        // The return type is Object, so callers must cast it to whatever point type the delegate
        // produces.
        return mLatLngPoint.getLatLngPoint();
    }

    /**
     * 获取此坐标点的纬度
     *
     * @return 纬度
     */
    public double getLatitude() {
        if (mLatLngPoint == null) {
            HwLog.e(TAG, "getLatitude error, mLatLngPoint is null!");
            // 0 is a real coordinate, so a missing delegate reads back as the point 0, 0 and
            // cannot be told apart from it by value.
            return 0;
        }
        return mLatLngPoint.getLatitude();
    }

    /**
     * 获取此坐标点的的经度
     *
     * @return 经度
     */
    public double getLongitude() {
        if (mLatLngPoint == null) {
            HwLog.e(TAG, "getLongitude error, mLatLngPoint is null!");
            return 0;
        }
        return mLatLngPoint.getLongitude();
    }

    /**
     * 设置此坐标点的经度
     *
     * @param longitude
     *            经度
     */
    public void setLongitude(double longitude) {
        if (mLatLngPoint != null) {
            mLatLngPoint.setLongitude(longitude);
        } else {
            HwLog.e(TAG, "setLongitude error, mLatLngPoint is null!");
        }
    }

    /**
     * 设置此坐标点的纬度
     *
     * @param latitude
     *            纬度
     */
    public void setLatitude(double latitude) {
        if (mLatLngPoint != null) {
            mLatLngPoint.setLatitude(latitude);
        } else {
            HwLog.e(TAG, "setLatitude error, mLatLngPoint is null!");
        }
    }
}
