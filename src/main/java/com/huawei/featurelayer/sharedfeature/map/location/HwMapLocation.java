package com.huawei.featurelayer.sharedfeature.map.location;

import android.os.Bundle;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

/**
 * it is the location change of network or GPS from mobile.
 */
public class HwMapLocation {
    /**
     * 0.0 is also a real coordinate on the equator or prime meridian, so a 0.0 latitude or
     * longitude alone does not show that the delegate was missing. Check getErrorCode or
     * getLocationType to tell the two apart.
     */
    private static final double DEFAULT_LATLNG_VALUE = 0.0;
    private static final String TAG = "HwMapLocation";

    /**
     * location type: invalid value.
     */
    public static final int LOCATION_TYPE_INVALID = -1;
    /**
     * location type: error.
     */
    public static final int LOCATION_TYPE_ERROR = 0;
    /**
     * location type: gps.
     */
    public static final int LOCATION_TYPE_GPS = 1;
    /**
     * location type: last time location.
     */
    public static final int LOCATION_TYPE_LAST_TIME = 2;

    /**
     * location type: cache position.
     */
    public static final int LOCATION_TYPE_CACHE = 4;

    /**
     * location type: wifi.
     */
    public static final int LOCATION_TYPE_WIFI = 5;

    /**
     * location type: base station.
     */
    public static final int LOCATION_TYPE_BASE_STATION = 6;

    /**
     * location type: offline navigation.
     */
    public static final int LOCATION_TYPE_OFFLINE_MODE = 8;

    /**
     * default error code, returned when no location is available.
     */
    public static final int ERROR_CODE_DEFAULT = -1;

    /**
     * Every getter delegates here. When this is null, each getter logs and returns a fixed
     * fallback instead of throwing: null for text, extras and the raw object, ERROR_CODE_DEFAULT
     * for the error code, 0 for the success code, 0.0 for coordinates and LOCATION_TYPE_INVALID
     * for the type.
     */
    private IMapLocation mMapLocation;

    /**
     * constructor for hw map location.
     */
    public HwMapLocation() {
        // If getFeature yields null, the object is still built and every getter falls back to its
        // default.
        mMapLocation =  FeatureUtil.getFeature(IMapLocation.class);
    }

    /**
     * constructor for hw map location.
     */
    public HwMapLocation(IMapLocation mapLocation) {
        // A null delegate is only logged, not rejected, so callers get a usable object whose
        // getters all return fallbacks.
        if (mapLocation == null) {
            HwLog.e(TAG, "error, HwMapLocation map is null");
        }
        mMapLocation = mapLocation;
    }

    /**
     * get the error code.
     * @return the error code.
     */
    public int getErrorCode() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getErrorCode mMapLocation is null");
            // The fallback is -1 here, while getSuccessCode falls back to 0, so the two codes have
            // different defaults.
            return ERROR_CODE_DEFAULT;
        }

        return mMapLocation.getErrorCode();
    }

    /**
     * get the province of the location.
     * @return the province of the location.
     */
    public String getProvince() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getProvince mMapLocation is null");
            return null;
        }

        return mMapLocation.getProvince();
    }

    /**
     * returns the latitude of the geographic location represented by this fix.
     * @return the latitude of the geographic location represented by this fix.
     */
    public double getLatitude() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getLatitude mMapLocation is null");
            return DEFAULT_LATLNG_VALUE;
        }

        return mMapLocation.getLatitude();
    }

    /**
     * returns the longitude of the geographic location represented by this fix.
     * @return the longitude of the geographic location represented by this fix.
     */
    public double getLongitude() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getLongitude mMapLocation is null");
            return DEFAULT_LATLNG_VALUE;
        }

        return mMapLocation.getLongitude();
    }

    /**
     * get the error info with the location.
     * @return the error info with location.
     */
    public String getErrorInfo() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getErrorInfo mMapLocation is null");
            return null;
        }

        return mMapLocation.getErrorInfo();
    }

    /**
     * get the city of the location.
     * @return the information of the city.
     */
    public String getCity() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getCity mMapLocation is null");
            return null;
        }

        return mMapLocation.getCity();
    }

    /**
     * get the district of the location.
     * @return the district of the location.
     */
    public String getDistrict() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getDistrict mMapLocation is null");
            return null;
        }

        return mMapLocation.getDistrict();
    }

    /**
     * get the city code of the location.
     * @return the city code of the location.
     */
    public String getCityCode() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getCityCode mMapLocation is null");
            return null;
        }

        return mMapLocation.getCityCode();
    }

    /**
     * get the provider.
     * @return the provider.
     */
    public String getProvider() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getProvider mMapLocation is null");
            return null;
        }

        return mMapLocation.getProvider();
    }

    /**
     * get the success code.
     * @return the success code.
     */
    public int getSuccessCode() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, setmMapLocation mMapLocation is null");
            // The fallback is 0 here, not ERROR_CODE_DEFAULT.
            return 0;
        }

        return mMapLocation.getSuccessCode();
    }

    /**
     * get the address of latitude and longitude.
     * @return the address of latitude and longitude.
     */
    public String getAddress() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getAddress mMapLocation is null");
            return null;
        }

        return mMapLocation.getAddress();
    }

    /**
     * get the description.
     * @return the description.
     */
    public String getDescription() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getDescription mMapLocation is null");
            return null;
        }

        return mMapLocation.getDescription();
    }

    /**
     * get the underlying location object.
     * @return the underlying location object.
     */
    public Object getAMapLocation() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getAMapLocation mMapLocation is null");
            return null;
        }

        // The result is the delegate's own object and is opaque to this class. Callers must cast
        // it to whatever type the delegate uses.
        return mMapLocation.getAMapLocation();
    }

    /**
     * get the bundle.
     * @return the bundle.
     */
    public Bundle getExtras() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getExtras mMapLocation is null");
            return null;
        }

        return mMapLocation.getExtras();
    }

    /**
     * get the location type.
     * @return the location type.
     */
    public int getLocationType() {
        if (mMapLocation == null) {
            HwLog.e(TAG, "error, getLocationType mMapLocation is null");
            // LOCATION_TYPE_INVALID (-1) is distinct from LOCATION_TYPE_ERROR (0), so the caller
            // can tell a missing delegate apart from a delegate that reported an error.
            return LOCATION_TYPE_INVALID;
        }

        return mMapLocation.getLocationType();
    }
}
