/*
 * Feature-side contract for a marker fade: the caller sets the alpha range, interpolator, duration
 * and listener, and getAlphaAnimation hands back the feature's own animation object as an untyped
 * Object.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.view.animation.Interpolator;

/**
 * Marker fade animation behind {@link com.huawei.featurelayer.sharedfeature.map.model.HwAlphaAnimation}.
 */
public interface IAlphaAnimation {
    void setAlpha(float fromAlpha, float toAlpha);

    Object getAlphaAnimation();

    void setInterpolator(Interpolator interpolator);

    void setDuration(long durationMills);

    void setAnimationListener(HwAnimationListener listener);
}
