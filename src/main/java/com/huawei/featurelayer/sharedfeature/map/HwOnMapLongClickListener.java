package com.huawei.featurelayer.sharedfeature.map;

/**
 * Map long-click callback; passed through to the map as is.
 */
public interface HwOnMapLongClickListener {
}
