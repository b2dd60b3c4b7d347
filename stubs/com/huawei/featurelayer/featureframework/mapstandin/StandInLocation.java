// Stand-in for the map feature's location client: a fix is the device's last known location, with
// its coordinates as address; without a location permission or a known location a fix fails.
package com.huawei.featurelayer.featureframework.mapstandin;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.huawei.featurelayer.featureframework.IFeature;
import com.huawei.featurelayer.sharedfeature.map.ILocationClient;
import com.huawei.featurelayer.sharedfeature.map.ILocationClientOption;
import com.huawei.featurelayer.sharedfeature.map.IOnLocationChangedListener;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocation;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClientOption;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationListener;
import com.huawei.featurelayer.sharedfeature.map.location.IMapLocation;

/**
 * The location client, its options and its fixes.
 */
public final class StandInLocation {
    /**
     * The error code of a fix.
     */
    private static final int SUCCESS = 0;

    private static final int NO_LOCATION = 12;

    private StandInLocation() {
    }

    /**
     * Reports a fix to its listener each time it is started.
     */
    static final class Client implements ILocationClient, IFeature {
        private Context mContext;

        private HwMapLocationListener mListener;

        private final Runnable mReport = () -> {
            if (mListener != null) {
                Location location = MapFeatureStandIn.getLastKnownLocation(mContext);
                mListener.onLocationChanged(new HwMapLocation(new MapLocation(location)));
            }
        };

        @Override
        public void init(Context context) {
            mContext = context;
        }

        @Override
        public void startLocation() {
            MapFeatureStandIn.MAIN_HANDLER.post(mReport);
        }

        @Override
        public void stopLocation() {
            MapFeatureStandIn.MAIN_HANDLER.removeCallbacks(mReport);
        }

        @Override
        public void onDestroy() {
            stopLocation();
            mListener = null;
        }

        /**
         * The option is dropped, so interval and once settings change nothing. A real location
         * client keeps reporting at the set interval until it is stopped, but this one reports a
         * single fix for each startLocation call.
         */
        @Override
        public void setLocationOption(HwMapLocationClientOption option) {
        }

        @Override
        public void setLocationListener(HwMapLocationListener listener) {
            mListener = listener;
        }

        @Override
        public void unRegisterLocationListener(HwMapLocationListener listener) {
            if (mListener == listener) {
                mListener = null;
            }
        }
    }

    /**
     * Location options; every fix is a single last known location, whatever they say.
     */
    static final class ClientOption implements ILocationClientOption, IFeature {
        @Override
        public Object getLocationClientOption() {
            return this;
        }

        @Override
        public void setLocationMode(int mode) {
        }

        @Override
        public void setNeedAddress(boolean needAddress) {
        }

        @Override
        public void setInterval(long interval) {
        }

        @Override
        public void setGpsFirst(boolean gpsFirst) {
        }

        @Override
        public void setHttpTimeOut(int timeOut) {
        }

        @Override
        public void setOnceLocation(boolean onceLocation) {
        }

        @Override
        public void setOnceLocationLatest(boolean onceLocationLatest) {
        }

        @Override
        public void setWifiScan(boolean wifiScan) {
        }

        @Override
        public void setWifiActiveScan(boolean wifiActiveScan) {
        }

        @Override
        public void setLocationCacheEnable(boolean locationCacheEnable) {
        }
    }

    /**
     * A fix: a platform location, or a failed fix when there is none.
     */
    static final class MapLocation implements IMapLocation, IFeature {
        private final Location mLocation;

        MapLocation(Location location) {
            mLocation = location;
        }

        @Override
        public int getErrorCode() {
            return mLocation == null ? NO_LOCATION : SUCCESS;
        }

        @Override
        public int getSuccessCode() {
            return SUCCESS;
        }

        @Override
        public String getErrorInfo() {
            return mLocation == null ? "no known location" : "";
        }

        @Override
        public double getLatitude() {
            return mLocation == null ? 0 : mLocation.getLatitude();
        }

        @Override
        public double getLongitude() {
            return mLocation == null ? 0 : mLocation.getLongitude();
        }

        @Override
        public String getAddress() {
            return mLocation == null ? null : MapFeatureStandIn.describe(getLatitude(), getLongitude());
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public String getProvider() {
            return mLocation == null ? null : mLocation.getProvider();
        }

        @Override
        public Bundle getExtras() {
            return mLocation == null ? null : mLocation.getExtras();
        }

        @Override
        public int getLocationType() {
            return mLocation == null
                    ? HwMapLocation.LOCATION_TYPE_ERROR : HwMapLocation.LOCATION_TYPE_LAST_TIME;
        }

        @Override
        public Object getAMapLocation() {
            return mLocation;
        }

        // Region names are not known without a geocoder.

        @Override
        public String getProvince() {
            return null;
        }

        @Override
        public String getCity() {
            return null;
        }

        @Override
        public String getDistrict() {
            return null;
        }

        @Override
        public String getCityCode() {
            return null;
        }
    }

    /**
     * The map's own-location layer; nothing is drawn.
     */
    static final class OnLocationChangedListener implements IOnLocationChangedListener, IFeature {
        @Override
        public void setOnLocationChangedListener(Object value) {
        }

        @Override
        public void onLocationChanged(HwMapLocation location) {
        }
    }
}
