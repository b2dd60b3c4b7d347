/*
 * Plain holder for one place: getters and setters over seven fields, two constructors and
 * copyMapInfo. copyMapInfo overwrites all seven fields in place, so code that already holds a
 * reference to this object sees the new place without getting a new object.
 */
package com.android.calendar.map;

/**
 * A place picked or offered in the location picker: its coordinates, address lines, city, the
 * search text that found it and the icon shown beside it.
 */
public class MapInfo {
    /**
     * Marks a coordinate that is not known.
     */
    private static final double NO_COORDINATE = -10000.0;

    /**
     * Both coordinates start at NO_COORDINATE, so a place made with the no-argument constructor
     * reads as having no position until the setters or copyMapInfo fill them.
     */
    private double mLatitude = NO_COORDINATE;

    private double mLongitude = NO_COORDINATE;

    private String mFormattedAddress;

    private String mLocationSummary;

    private String mCity;

    private String mSearchText;

    /**
     * Stays 0 unless set.
     */
    private int mImageResource;

    public MapInfo() {
    }

    /**
     * Takes the coordinates as given, with no check against NO_COORDINATE or any range. City,
     * search text and image resource stay null, null and 0.
     */
    public MapInfo(double latitude, double longitude, String formattedAddress, String locationSummary) {
        mLatitude = latitude;
        mLongitude = longitude;
        mFormattedAddress = formattedAddress;
        mLocationSummary = locationSummary;
    }

    /**
     * Takes over every field of another place.
     *
     * @param other the place to copy
     */
    public void copyMapInfo(MapInfo other) {
        // A null source is ignored, and this place keeps all of its current values instead of
        // being reset.
        if (other == null) {
            return;
        }
        mLatitude = other.mLatitude;
        mLongitude = other.mLongitude;
        mFormattedAddress = other.mFormattedAddress;
        mLocationSummary = other.mLocationSummary;
        mCity = other.mCity;
        mSearchText = other.mSearchText;
        mImageResource = other.mImageResource;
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

    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        mFormattedAddress = formattedAddress;
    }

    public String getLocationSummary() {
        return mLocationSummary;
    }

    public void setLocationSummary(String locationSummary) {
        mLocationSummary = locationSummary;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public void setImageResource(int imageResource) {
        mImageResource = imageResource;
    }
}
