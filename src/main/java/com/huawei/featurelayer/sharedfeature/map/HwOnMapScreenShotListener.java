package com.huawei.featurelayer.sharedfeature.map;

/**
 * Receives a map screenshot; passed through to the map as is.
 */
public interface HwOnMapScreenShotListener {
}
