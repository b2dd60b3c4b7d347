package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A geocoding answer behind {@link HwGeocodeResult}.
 */
public interface IGeocodeResult {
    double getLatitude();

    double getLongitude();

    String getFormatAddress();

    String getCity();
}
