package com.huawei.featurelayer.sharedfeature.map;

/**
 * Coordinate system of points handed to the map feature; passed through to the feature as is.
 */
public enum HwCoordType {
}
