/*
 * Stateful converter: convert takes no arguments, so it works on the context, source coordinate
 * type and point given earlier through init, from and coord.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/**
 * Coordinate conversion behind {@link com.huawei.featurelayer.sharedfeature.map.services.HwCoordinateConverter}.
 */
public interface ICoordinateConverter {
    void init(Context context);

    void from(HwCoordType coordType);

    void coord(HwLatLng latLng);

    HwLatLng convert();
}
