package com.huawei.featurelayer.sharedfeature.map;

/**
 * Place click callback; passed through to the map as is.
 */
public interface HwOnPoiClickListener {
}
