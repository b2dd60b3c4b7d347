package com.huawei.featurelayer.sharedfeature.map;

/**
 * Map click callback; passed through to the map as is.
 */
public interface HwOnMapClickListener {
}
