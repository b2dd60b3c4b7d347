/*
 * Forwards reverse-geocode requests to a geocode-search delegate that is looked up through
 * FeatureUtil when the object is created. The constructor initialises that delegate with a
 * Context. A caller registers a listener with setOnGeocodeSearchListener and starts a lookup with
 * getFromLocationAsyn. That method returns nothing, so the registered listener is the only way
 * this class offers to receive results. Null arguments and a missing delegate are logged and the
 * call is dropped.
 */
package com.huawei.featurelayer.sharedfeature.map.services;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.HwOnGeocodeSearchListener;
import com.huawei.featurelayer.sharedfeature.map.IGeocodeSearch;

/**
 * 地理信息（经纬度）和POI等相互转换的类
 *
 */
public class HwGeocodeSearch {
    /** 使用amap功能 */
    public static final int AMAP = 1;
    /** 使用gps功能 */
    public static final int GPS = 2;
    private static final String TAG = "HwGeocodeSearch";
    /**
     * Initialised before the constructor body runs, so the constructor can already test it for
     * null.
     */
    private IGeocodeSearch mGeoSearch = FeatureUtil.getFeature(IGeocodeSearch.class);

    /**
     * @param context
     *            context
     */
    public HwGeocodeSearch(Context context) {
        if (mGeoSearch != null) {
            mGeoSearch.init(context);
        } else {
            HwLog.e(TAG, "construction error, mGeoSearch is null");
        }
    }

    /**
     * 根据经纬度范围地址查询。
     *
     * @param latLonPoint
     *            输入的经纬度位置
     * @param radius
     *            周边范围半径
     * @param type
     *            逆地理编码类型
     */
    public void getFromLocationAsyn(HwLatLonPoint latLonPoint, float radius, int type) {
        // The point is checked before the delegate, so a null point is logged and dropped even
        // when a delegate exists.
        if (latLonPoint == null) {
            HwLog.e(TAG, "getFromLocationAsyn error, point is null");
            return;
        }
        if (mGeoSearch != null) {
            // No check is made here on radius or type; for example, type is not compared against
            // AMAP or GPS.
            mGeoSearch.getFromLocationAsyn(latLonPoint, radius, type);
        } else {
            HwLog.e(TAG, "getFromLocationAsyn error, mGeoSearch is null");
        }
    }

    /**
     * 设置地理位置查询监听器。
     *
     * @param listener
     *            地理位置查询结果返回的监听器。
     */
    public void setOnGeocodeSearchListener(HwOnGeocodeSearchListener listener) {
        // A null listener is refused, so an existing registration on the delegate cannot be
        // cleared through this method.
        if (listener == null) {
            HwLog.e(TAG, "setOnGeocodeSearchListener error, listener is null");
            return;
        }
        if (mGeoSearch != null) {
            mGeoSearch.setOnGeocodeSearchListener(listener);
        } else {
            HwLog.e(TAG, "setOnGeocodeSearchListener error, mGeoSearch is null");
        }
    }
}
