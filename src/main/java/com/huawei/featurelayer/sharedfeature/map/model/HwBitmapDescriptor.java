package com.huawei.featurelayer.sharedfeature.map.model;

/**
 * A marker image made by the map feature; passed back to the feature as is.
 */
public class HwBitmapDescriptor {
}
