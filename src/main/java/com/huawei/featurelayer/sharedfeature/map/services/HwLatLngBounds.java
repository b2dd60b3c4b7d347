package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * The visible area of a camera position, as the map feature reports it.
 */
public class HwLatLngBounds {
}
