package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A circle to search places in: a centre in degrees and a radius in metres.
 */
public class HwSearchBound {
    private final double mLatitude;

    private final double mLongitude;

    private final int mRadius;

    public HwSearchBound(double latitude, double longitude, int radius) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getRadius() {
        return mRadius;
    }
}
