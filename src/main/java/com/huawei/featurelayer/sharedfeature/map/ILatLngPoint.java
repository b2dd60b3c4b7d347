/*
 * Mutable point: init sets both coordinates, each setter changes one, and getLatLngPoint exposes
 * the feature's own point object untyped.
 */
package com.huawei.featurelayer.sharedfeature.map;

/**
 * A point behind {@link com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint}.
 */
public interface ILatLngPoint {
    void init(double latitude, double longitude);

    Object getLatLngPoint();

    double getLatitude();

    double getLongitude();

    void setLongitude(double longitude);

    void setLatitude(double latitude);
}
