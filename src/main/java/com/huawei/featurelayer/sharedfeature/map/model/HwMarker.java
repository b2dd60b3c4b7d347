/*
 * Wraps a map marker behind methods that tolerate a missing implementation. Each call is forwarded
 * to an IMarker delegate; when that delegate is absent, the call logs an error through HwLog and
 * returns nothing, null or false instead of throwing. The delegate is either passed in or looked
 * up through FeatureUtil.getFeature, and it is the only state the class holds. Animations go to
 * the delegate as HwTranslateAnimation or HwAlphaAnimation wrappers through setAnimation or
 * setAlphaAnimation and are run with startAnimation.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import android.graphics.Bitmap;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.IMarker;

public class HwMarker {
    private static final String TAG = "HwMarker";
    /**
     * Set once by a constructor and never reassigned; it is null when the caller passed null or
     * the lookup found nothing, and then every method becomes a logged no-op.
     */
    private IMarker mMarker;
    /**
     * Takes the caller's delegate without validating it; a null argument is tolerated because
     * every method checks mMarker before use.
     */
    public HwMarker(IMarker mMarker) {
        this.mMarker = mMarker;
    }
    public HwMarker() {
        mMarker = FeatureUtil.getFeature(IMarker.class);
    }

    /**
     * Returns the delegate's underlying marker object typed only as Object, or null when there is
     * no delegate.
     */
    public Object getMarker() {
        if (mMarker == null) {
            HwLog.e(TAG, "error, getMarker: mMarker is null");
            return null;
        }
        return mMarker.getMarker();
    }

    public void remove() {
        if (mMarker == null) {
            HwLog.e(TAG, "error, remove: mMarker is null");
            return;
        }
        mMarker.remove();
    }

    public void setAnchor(float u, float v) {
        if (mMarker == null) {
            HwLog.e(TAG, "error, setAnchor: mMarker is null");
            return;
        }
        mMarker.setAnchor(u, v);
    }

    /**
     * Reports false rather than failing when there is no delegate, so a missing implementation
     * looks the same as a hidden info window.
     */
    public boolean isInfoWindowShown() {
        if (mMarker == null) {
            HwLog.e(TAG, "error, isInfoWindowShown: mMarker is null");
            return false;
        }
        return mMarker.isInfoWindowShown();
    }

    public void hideInfoWindow() {
        if (mMarker == null) {
            HwLog.e(TAG, "error, hideInfoWindow: mMarker is null");
            return;
        }
        mMarker.hideInfoWindow();
    }

    public void showInfoWindow() {
        if (mMarker == null) {
            HwLog.e(TAG, "error, showInfoWindow: mMarker is null");
            return;
        }
        mMarker.showInfoWindow();
    }

    public void setVisible(boolean visible) {
        if (mMarker == null) {
            HwLog.e(TAG, "error, setVisible: mMarker is null");
            return;
        }
        mMarker.setVisible(visible);
    }

    public void setPosition(HwLatLng hwLatLng) {
        if (mMarker == null) {
            HwLog.e(TAG, "error, setPosition: mMarker is null");
            return;
        }
        mMarker.setPosition(hwLatLng);
    }

    /**
     * Positions the marker by screen pixel coordinates, unlike setPosition, which takes an
     * HwLatLng.
     */
    public void setPositionByPixels(int x, int y) {
        if (mMarker == null) {
            HwLog.e(TAG, "error, setPositionByPixels: mMarker is null");
            return;
        }
        mMarker.setPositionByPixels(x, y);
    }

    public void setAnimation(HwTranslateAnimation animation) {
        if (mMarker == null) {
            HwLog.e(TAG, "error, setAnimation: mMarker is null");
            return;
        }
        mMarker.setAnimation(animation);
    }

    public void setAlphaAnimation(HwAlphaAnimation animation) {
        if (mMarker == null) {
            HwLog.e(TAG, "error, setAlphaAnimation: mMarker is null");
            return;
        }
        mMarker.setAlphaAnimation(animation);
    }

    /**
     * Takes no animation argument, so the animation to run must already have been handed to the
     * delegate through setAnimation or setAlphaAnimation.
     */
    public void startAnimation() {
        if (mMarker == null) {
            HwLog.e(TAG, "error, startAnimation: mMarker is null");
            return;
        }
        mMarker.startAnimation();
    }

    public HwLatLng getPosition() {
        if (mMarker == null) {
            HwLog.e(TAG, "error, getPosition: mMarker is null");
            return null;
        }
        return mMarker.getPosition();
    }

    public void setIcon(Bitmap bitmap) {
        if (mMarker == null) {
            HwLog.e(TAG, "error, setIcon: mMarker is null");
            return;
        }
        mMarker.setIcon(bitmap);
    }
}
