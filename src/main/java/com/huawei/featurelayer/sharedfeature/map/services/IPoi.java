/*
 * Declares a place set by init from a title, an HwLatLng and an id, and read back by three
 * getters.
 */
package com.huawei.featurelayer.sharedfeature.map.services;

import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/**
 * A place behind {@link HwPoi}.
 */
public interface IPoi {
    void init(String title, HwLatLng latLonPoint, String id);

    HwLatLng getPosition();

    String getName();

    String getPoiId();
}
