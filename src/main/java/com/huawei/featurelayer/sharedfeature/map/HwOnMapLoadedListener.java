package com.huawei.featurelayer.sharedfeature.map;

/**
 * Told once the map has loaded.
 */
public interface HwOnMapLoadedListener {
    void onMapLoaded();
}
