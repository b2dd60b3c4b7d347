/*
 * Declares a camera position set in one call from target, zoom, bearing and tilt, then read back
 * one value at a time, plus its HwLatLngBounds.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import com.huawei.featurelayer.sharedfeature.map.services.HwLatLngBounds;

/**
 * A camera position behind {@link HwCameraPosition}.
 */
public interface ICameraPosition {
    void setCameraPosition(HwLatLng target, float zoom, float bearing, float tilt);

    HwLatLng getTarget();

    float getZoom();

    float getBearing();

    float getTilt();

    HwLatLngBounds getBounds();
}
