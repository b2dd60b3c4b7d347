package com.huawei.featurelayer.sharedfeature.map.location;

/**
 * Receives the fixes of a {@link HwMapLocationClient}.
 */
public interface HwMapLocationListener {
    void onLocationChanged(HwMapLocation hwMapLocation);
}
