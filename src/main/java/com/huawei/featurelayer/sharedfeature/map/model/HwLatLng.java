/*
 * Holds one immutable point: both fields are final and set only by the constructor, with no range
 * check, so any double is kept as given.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

/**
 * A geographic point in degrees.
 */
public class HwLatLng {
    public final double latitude;

    public final double longitude;

    public HwLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
