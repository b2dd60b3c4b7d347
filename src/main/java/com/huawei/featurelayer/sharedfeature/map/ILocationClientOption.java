/*
 * Option holder for the location client: each setter records one setting, and
 * getLocationClientOption returns the feature's own option object untyped so it can be handed on
 * without this package knowing its type.
 */
package com.huawei.featurelayer.sharedfeature.map;

/**
 * Location options behind {@link com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClientOption}.
 */
public interface ILocationClientOption {
    Object getLocationClientOption();

    void setLocationMode(int mode);

    void setNeedAddress(boolean needAddress);

    void setInterval(long interval);

    void setGpsFirst(boolean gpsFirst);

    void setHttpTimeOut(int timeOut);

    void setOnceLocation(boolean onceLocation);

    void setOnceLocationLatest(boolean onceLocationLatest);

    void setWifiScan(boolean wifiScan);

    void setWifiActiveScan(boolean wifiActiveScan);

    void setLocationCacheEnable(boolean locationCacheEnable);
}
