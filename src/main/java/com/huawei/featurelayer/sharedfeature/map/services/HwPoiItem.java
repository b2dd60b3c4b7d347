/*
 * Holds one search hit in four mutable fields with plain getters and setters and no checks; unset
 * strings stay null and unset coordinates stay 0.0.
 */
package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A place found by a search: its name, a one-line address and its position.
 */
public class HwPoiItem {
    private String mTitle;

    private String mSnippet;

    /**
     * Stays 0.0 until setLatitude runs, which cannot be told apart from a real point on the
     * equator.
     */
    private double mLatitude;

    private double mLongitude;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
