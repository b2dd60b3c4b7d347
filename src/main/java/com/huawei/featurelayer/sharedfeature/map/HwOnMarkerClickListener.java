package com.huawei.featurelayer.sharedfeature.map;

/**
 * Marker click callback; passed through to the map as is.
 */
public interface HwOnMarkerClickListener {
}
