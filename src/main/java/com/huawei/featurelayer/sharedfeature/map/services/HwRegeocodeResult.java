/*
 * Gives read-only access to a reverse-geocode result held by a delegate. Compared with
 * HwGeocodeResult, it adds province, district, city code and a list of nearby POIs. The
 * no-argument constructor looks the delegate up through FeatureUtil, while the other wraps one
 * supplied by the caller. Every getter forwards to the delegate. When the delegate is null, the
 * getter logs an error and falls back to null for strings, 0 for coordinates, or a new empty list
 * for POIs.
 */
package com.huawei.featurelayer.sharedfeature.map.services;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.IRegeocodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * HwRegeocodeResult
 *
 */
public class HwRegeocodeResult {
    private static final String TAG = "HwRegeocodeResult";
    private IRegeocodeResult mRegeocodeResult;

    public HwRegeocodeResult() {
        mRegeocodeResult = FeatureUtil.getFeature(IRegeocodeResult.class);
    }

    /**
     * Stores the given delegate as is; passing null puts every getter on its fallback path.
     */
    public HwRegeocodeResult(IRegeocodeResult result) {
        mRegeocodeResult = result;
    }

    /**
     * 获取逆地理编码查询返回的结果类。，一个Regeocodeaddress对应一次查询信息
     *
     * @return 输出的地址信息
     */
    public String getFormatAddress() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getFormatAddress mRegeocodeResult is null");
            return null;
        }
        // Each string getter returns null when the delegate is missing, so callers must null-check
        // the address, province, city, district and city code.
        return mRegeocodeResult.getFormatAddress();
    }

    /**
     * 获取逆地理编码查询返回的结果类。，getProvince
     *
     * @return 输出的地址信息
     */
    public String getProvince() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getProvince mRegeocodeResult is null");
            return null;
        }
        return mRegeocodeResult.getProvince();
    }

    /**
     * 获取逆地理编码查询返回的结果类。，getCity
     *
     * @return 输出的地址信息
     */
    public String getCity() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getCity mRegeocodeResult is null");
            return null;
        }
        return mRegeocodeResult.getCity();
    }

    /**
     * 获取逆地理编码查询返回的结果类。，getDistrict
     *
     * @return 输出的地址信息
     */
    public String getDistrict() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getDistrict mRegeocodeResult is null");
            return null;
        }
        return mRegeocodeResult.getDistrict();
    }

    /**
     * 获取逆地理编码查询返回的结果类。，lat
     *
     * @return 输出的地址信息的纬度
     */
    public double getLatitude() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getLatitude mRegeocodeResult is null");
            // 0 is returned rather than NaN, so a missing delegate yields the point 0, 0, which is
            // a real location.
            return 0;
        }
        return mRegeocodeResult.getLatitude();
    }

    /**
     * 获取逆地理编码查询返回的结果类。，lng
     *
     * @return 输出的地址信息的经度
     */
    public double getLongitude() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getLongitude mRegeocodeResult is null");
            return 0;
        }
        return mRegeocodeResult.getLongitude();
    }

    /**
     * 获取逆地理编码查询返回的结果类。，pois
     *
     * @return 输出的pois列表
     */
    public List<HwPoiItem> getPoiItems() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getPoiItems mRegeocodeResult is null");
            // A new empty ArrayList is built on each call, so callers can iterate without a null
            // check. The list is not shared with any result, and adding to it changes nothing
            // else.
            return new ArrayList<HwPoiItem>();
        }
        // This method returns the delegate's list directly, making no copy and no null check of
        // its own, so whether the list can be null or shared depends on the delegate.
        return mRegeocodeResult.getPoiItems();
    }

    /**
     * 获取逆地理编码查询返回的结果类。，cityCode
     *
     * @return 输出的城市编码
     */
    public String getCityCode() {
        if (mRegeocodeResult == null) {
            HwLog.e(TAG, "error, getCityCode mRegeocodeResult is null");
            return null;
        }
        return mRegeocodeResult.getCityCode();
    }
}
