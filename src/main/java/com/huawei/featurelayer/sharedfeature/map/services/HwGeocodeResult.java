/*
 * Gives read-only access to a geocode result held by a delegate. The no-argument constructor looks
 * the delegate up through FeatureUtil, and the other constructor wraps one supplied by the caller.
 * Each getter forwards to the delegate; when it is null, the getter logs and returns 0 for a
 * coordinate or null for a string.
 */
package com.huawei.featurelayer.sharedfeature.map.services;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

/**
 * 地理位置查询结果类。 模块要搜索出的某一地点下的信息
 *
 *
 */
public class HwGeocodeResult {
    private static final String TAG = "HwRegeocodeResult";
    private IGeocodeResult mGeocodeResult;

    public HwGeocodeResult() {
        mGeocodeResult = FeatureUtil.getFeature(IGeocodeResult.class);
    }

    /**
     * The given delegate is stored as is, null included, and a null delegate sends every getter
     * down its fallback path.
     */
    public HwGeocodeResult(IGeocodeResult result) {
        mGeocodeResult = result;
    }

    /**
     * 获取纬度
     *
     * @return 纬度
     */
    public double getLatitude() {
        if (mGeocodeResult != null) {
            return mGeocodeResult.getLatitude();
        }
        HwLog.e(TAG, "getLatitude error, mGeocodeResult is null");
        // 0 is also a real latitude, so this value alone cannot tell a missing delegate from a
        // point on the equator.
        return 0;
    }

    /**
     * 获取经度
     *
     * @return 经度
     */
    public double getLongitude() {
        if (mGeocodeResult != null) {
            return mGeocodeResult.getLongitude();
        }
        HwLog.e(TAG, "getLongitude error, mGeocodeResult is null");
        return 0;
    }

    /**
     * 查询结果格式化地址。
     *
     * @return String
     */
    public String getFormatAddress() {
        if (mGeocodeResult != null) {
            return mGeocodeResult.getFormatAddress();
        }
        HwLog.e(TAG, "getFormatAddress error, mGeocodeResult is null");
        return null;
    }

    /**
     * 地址所在的城市。
     *
     * @return String
     */
    public String getCity() {
        if (mGeocodeResult != null) {
            return mGeocodeResult.getCity();
        }
        HwLog.e(TAG, "getCity error, mGeocodeResult is null");
        return null;
    }

}
