/*
 * Two callbacks a caller registers through IMap.setOnCameraChangeListener, each handed an
 * HwCameraPosition.
 */
package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.model.HwCameraPosition;

/**
 * Told when the map's camera moves.
 */
public interface HwOnCameraChangeListener {
    void onCameraChange(HwCameraPosition cameraPosition);

    void onCameraChangeFinish(HwCameraPosition position);
}
