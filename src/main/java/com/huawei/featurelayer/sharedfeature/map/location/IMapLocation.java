/*
 * Declares read-only access to a location fix: error and success codes, coordinates, address
 * parts, provider, type and extras, plus a plain Object from getAMapLocation.
 */
package com.huawei.featurelayer.sharedfeature.map.location;

import android.os.Bundle;

/**
 * A location fix behind {@link HwMapLocation}.
 */
public interface IMapLocation {
    int getErrorCode();

    String getProvince();

    double getLatitude();

    double getLongitude();

    String getErrorInfo();

    String getCity();

    String getDistrict();

    String getCityCode();

    String getProvider();

    int getSuccessCode();

    String getAddress();

    String getDescription();

    Object getAMapLocation();

    Bundle getExtras();

    int getLocationType();
}
