package com.huawei.featurelayer.sharedfeature.map.model;

/**
 * A line on the map behind {@link HwPolyline}.
 */
public interface IPolyline {
    void setPolyline(Object polyline);

    void remove();
}
