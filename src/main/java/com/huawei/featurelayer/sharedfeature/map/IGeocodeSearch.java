/*
 * Asynchronous lookup: getFromLocationAsyn returns nothing, so its answer can only arrive through
 * the listener set with setOnGeocodeSearchListener, once init has supplied a context.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

/**
 * Geocoding behind {@link com.huawei.featurelayer.sharedfeature.map.services.HwGeocodeSearch}.
 */
public interface IGeocodeSearch {
    void init(Context context);

    void getFromLocationAsyn(HwLatLonPoint latLonPoint, float radius, int type);

    void setOnGeocodeSearchListener(HwOnGeocodeSearchListener listener);
}
