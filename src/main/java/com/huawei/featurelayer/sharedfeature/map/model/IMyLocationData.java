package com.huawei.featurelayer.sharedfeature.map.model;

/**
 * Own-location data behind {@link HwMyLocationData}.
 */
public interface IMyLocationData {
    void setMyLocationData(float accuracy, float direction, HwLatLng latLng);

    Object getMyLocationData();
}
