package com.huawei.featurelayer.sharedfeature.map;

/**
 * Told when a camera animation ends; passed through to the map as is.
 */
public interface HwCancelableCallback {
}
