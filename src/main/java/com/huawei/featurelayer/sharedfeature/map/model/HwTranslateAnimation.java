/*
 * Describes a movement animation that HwMarker.setAnimation accepts. Each of the three
 * constructors looks up an ITranslateAnimation delegate and optionally gives it a single point or
 * a start and end point. Duration and interpolator can be set afterwards, and
 * getTranslateAnimation exposes the delegate's own animation object as a plain Object. Without a
 * delegate, every method logs through HwLog and does nothing.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import android.view.animation.Interpolator;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.ITranslateAnimation;

public class HwTranslateAnimation {
    private static final String TAG = "HwTranslateAnimation";

    private ITranslateAnimation mTranslateAnimation;

    /**
     * Leaves the coordinates unset, and no method here sets them later, so only duration and
     * interpolator can be configured on an instance made this way.
     */
    public HwTranslateAnimation() {
        mTranslateAnimation = FeatureUtil.getFeature(ITranslateAnimation.class);
    }

    public HwTranslateAnimation(HwLatLng latLng) {
        mTranslateAnimation = FeatureUtil.getFeature(ITranslateAnimation.class);
        if (mTranslateAnimation == null) {
            HwLog.e(TAG, "error, HwTranslateAnimation mTranslateAnimation is null");
            return;
        }
        mTranslateAnimation.setLatLng(latLng);
    }

    /**
     * If the lookup fails, neither point is stored and the instance stays inert, and
     * getTranslateAnimation returns null.
     */
    public HwTranslateAnimation(HwLatLng startLatLng, HwLatLng endLatLng) {
        mTranslateAnimation = FeatureUtil.getFeature(ITranslateAnimation.class);
        if (mTranslateAnimation == null) {
            HwLog.e(TAG, "error, HwTranslateAnimation mTranslateAnimation is null");
            return;
        }
        mTranslateAnimation.setLatLng(startLatLng, endLatLng);
    }

    public Object getTranslateAnimation() {
        if (mTranslateAnimation == null) {
            HwLog.e(TAG, "error, getTranslateAnimation mTranslateAnimation is null");
            return null;
        }
        return mTranslateAnimation.getTranslateAnimation();
    }

    public void setInterpolator(Interpolator interpolator) {
        if (mTranslateAnimation == null) {
            HwLog.e(TAG, "error, setInterpolator mTranslateAnimation is null");
            return;
        }
        mTranslateAnimation.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        if (mTranslateAnimation == null) {
            HwLog.e(TAG, "error, setDuration mTranslateAnimation is null");
            return;
        }
        mTranslateAnimation.setDuration(duration);
    }
}
