package com.huawei.featurelayer.sharedfeature.map;

/**
 * An older kind of own-location source; passed through to the map as is.
 */
public interface HwLocationSource {
}
