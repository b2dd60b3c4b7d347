package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A place-search answer behind {@link HwPoiResult}.
 */
public interface IPoiResult {
    void setPoiResult(Object poiResult);

    HwQuery getQuery();

    int getPageCount();
}
