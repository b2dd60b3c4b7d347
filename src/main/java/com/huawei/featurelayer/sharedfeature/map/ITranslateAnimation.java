/*
 * Declares a move animation set by an end point or by a start and end point, an Interpolator and a
 * duration, and returned as a plain Object.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.view.animation.Interpolator;

import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/**
 * Marker move animation behind {@link com.huawei.featurelayer.sharedfeature.map.model.HwTranslateAnimation}.
 */
public interface ITranslateAnimation {
    void setLatLng(HwLatLng latLng);

    void setLatLng(HwLatLng startLatLng, HwLatLng endLatLng);

    Object getTranslateAnimation();

    void setInterpolator(Interpolator interpolator);

    void setDuration(long duration);
}
