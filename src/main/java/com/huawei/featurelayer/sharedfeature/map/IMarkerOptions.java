/*
 * Declares a marker-options holder whose setters all return void, so calls cannot be chained;
 * getMarkerOptions hands the built options back as a plain Object.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.graphics.Bitmap;

import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/**
 * Marker options behind {@link com.huawei.featurelayer.sharedfeature.map.model.HwMarkerOptions}.
 */
public interface IMarkerOptions {
    Object getMarkerOptions();

    void position(HwLatLng latLng);

    void icon(Bitmap bitmap);

    void anchor(float anchorX, float anchorY);

    void title(String title);

    void snippet(String snippet);

    void visible(boolean visible);

    HwLatLng getPosition();
}
