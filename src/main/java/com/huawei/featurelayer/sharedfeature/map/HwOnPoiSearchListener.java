package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.services.HwPoiItem;
import com.huawei.featurelayer.sharedfeature.map.services.HwPoiResult;

/**
 * Receives place-search answers; the code is 1000 on success.
 */
public interface HwOnPoiSearchListener {
    void onPoiSearched(HwPoiResult result, int rCode);

    void onPoiItemSearched(HwPoiItem poiItem, int rCode);
}
