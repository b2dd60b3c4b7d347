/*
 * Registered through IGeocodeSearch.setOnGeocodeSearchListener; each callback gets a result object
 * plus its result code, which callers must check before using the result.
 */
package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.services.HwGeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwRegeocodeResult;

/**
 * Receives geocoding answers; the code is 1000 on success.
 */
public interface HwOnGeocodeSearchListener {
    void onRegeocodeSearched(HwRegeocodeResult result, int rCode);

    void onGeocodeSearched(HwGeocodeResult result, int rCode);
}
