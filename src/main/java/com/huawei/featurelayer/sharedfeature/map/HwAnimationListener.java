package com.huawei.featurelayer.sharedfeature.map;

/**
 * Marker animation callback; passed through to the feature as is.
 */
public interface HwAnimationListener {
}
