/*
 * Wraps an alpha animation implementation obtained from the shared feature layer and forwards the
 * alpha range, interpolator, duration and listener settings to it. getAlphaAnimation hands back
 * the underlying animation object for the map code that consumes it. If the feature cannot be
 * obtained, the field stays null and each method logs an error and returns, with getAlphaAnimation
 * returning null.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import android.view.animation.Interpolator;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwAnimationListener;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.IAlphaAnimation;

/**
 * the alpha animation between fromAlpha and toAlpha.
 */
public class HwAlphaAnimation {
    private static final String TAG = HwTranslateAnimation.class.getSimpleName();
    private IAlphaAnimation mAlphaAnimation;

    /**
     * constructor for hw alpha animation.
     */
    public HwAlphaAnimation() {
        mAlphaAnimation = FeatureUtil.getFeature(IAlphaAnimation.class);
    }

    /**
     * constructor for hw alpha animation.
     */
    public HwAlphaAnimation(float fromAlpha, float toAlpha) {
        // Sets the alpha range right after the lookup. When the feature is missing it returns
        // early, leaving an instance whose setters are all no-ops.
        mAlphaAnimation = FeatureUtil.getFeature(IAlphaAnimation.class);
        if (mAlphaAnimation == null) {
            HwLog.e(TAG, "error, HwTranslateAnimation mTranslateAnimation is null");
            return;
        }

        mAlphaAnimation.setAlpha(fromAlpha, toAlpha);
    }

    /**
     * get the alpha animation.
     * @return the alpha animation.
     */
    public Object getAlphaAnimation() {
        if (mAlphaAnimation == null) {
            HwLog.e(TAG, "error, getAlphaAnimation mAlphaAnimation is null");
            return null;
        }

        // The result is typed Object, so callers must cast it to the implementation's own
        // animation type.
        return mAlphaAnimation.getAlphaAnimation();
    }

    /**
     * set the interpolator.
     */
    public void setInterpolator(Interpolator interpolator) {
        if (mAlphaAnimation == null) {
            HwLog.e(TAG, "error, setInterpolator mAlphaAnimation is null");
            return;
        }

        mAlphaAnimation.setInterpolator(interpolator);
    }

    /**
     * set the duration.
     */
    public void setDuration(long durationMills) {
        if (mAlphaAnimation == null) {
            HwLog.e(TAG, "error, setDuration mAlphaAnimation is null");
            return;
        }

        mAlphaAnimation.setDuration(durationMills);
    }

    /**
     * set the huawei animation listener.
     */
    public void setAnimationListener(HwAnimationListener listener) {
        if (mAlphaAnimation == null) {
            HwLog.e(TAG, "error, setDuration mAlphaAnimation is null");
            return;
        }

        mAlphaAnimation.setAnimationListener(listener);
    }
}
