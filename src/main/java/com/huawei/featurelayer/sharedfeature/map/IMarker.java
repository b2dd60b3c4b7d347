/*
 * Declares the operations on one placed marker: removal, anchor, visibility, info-window state,
 * position by coordinates or by screen pixels, icon, and two animation setters next to a separate
 * startAnimation call.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.graphics.Bitmap;

import com.huawei.featurelayer.sharedfeature.map.model.HwAlphaAnimation;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.model.HwTranslateAnimation;

/**
 * A marker on the map behind {@link com.huawei.featurelayer.sharedfeature.map.model.HwMarker}.
 */
public interface IMarker {
    /**
     * Returned as a plain Object, so callers must cast it before they can use it.
     */
    Object getMarker();

    void remove();

    void setAnchor(float u, float v);

    boolean isInfoWindowShown();

    void hideInfoWindow();

    void showInfoWindow();

    void setVisible(boolean visible);

    void setPosition(HwLatLng hwLatLng);

    void setPositionByPixels(int x, int y);

    void setAnimation(HwTranslateAnimation animation);

    void setAlphaAnimation(HwAlphaAnimation animation);

    void startAnimation();

    HwLatLng getPosition();

    void setIcon(Bitmap bitmap);
}
