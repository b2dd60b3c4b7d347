package com.huawei.featurelayer.sharedfeature.map;

/**
 * Feeds the map's own-location layer: the map activates it with a listener to call.
 */
public interface HwLocationSource2 {
    void activate(HwOnLocationChangedListener listener);

    void deactivate();
}
