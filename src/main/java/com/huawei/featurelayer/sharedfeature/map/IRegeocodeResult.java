/*
 * Declares getters only, so an answer cannot be changed through it: address parts and city code as
 * strings, coordinates as doubles, and nearby places as an HwPoiItem list.
 */
package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.services.HwPoiItem;

import java.util.List;

/**
 * A reverse-geocoding answer behind {@link com.huawei.featurelayer.sharedfeature.map.services.HwRegeocodeResult}.
 */
public interface IRegeocodeResult {
    String getFormatAddress();

    String getProvince();

    String getCity();

    String getDistrict();

    double getLatitude();

    double getLongitude();

    List<HwPoiItem> getPoiItems();

    String getCityCode();
}
