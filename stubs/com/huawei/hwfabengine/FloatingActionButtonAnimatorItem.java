// Stand-in for the vendor floating-action-button engine's FloatingActionButtonAnimatorItem: the settings of the press animation.
package com.huawei.hwfabengine;

import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import java.util.HashMap;
import java.util.Map;

/**
 * How a floating action button reacts to a press: the button scales from the current value to
 * the "to" value while pressed and back when released, over the duration with the interpolator;
 * the icon shows the drawable stored under the down key while pressed and the one under the up
 * key after release.
 */
public class FloatingActionButtonAnimatorItem {
    private float backgroundCurrentValue = 1f;

    private float backgroundToValue = 1f;

    private int duration;

    private PathInterpolator pathInterpolator;

    private String downAnimationKey;

    private String upAnimationKey;

    private Map<String, Drawable> resourceDrawableMap = new HashMap<>();

    public void setBackgroundCurrentValue(float backgroundCurrentValue) {
        this.backgroundCurrentValue = backgroundCurrentValue;
    }

    public void setBackgroundToValue(float backgroundToValue) {
        this.backgroundToValue = backgroundToValue;
    }

    /**
     * Sets the duration of the press animation in milliseconds.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPathInterpolator(PathInterpolator pathInterpolator) {
        this.pathInterpolator = pathInterpolator;
    }

    public void setDownAnimationKey(String downAnimationKey) {
        this.downAnimationKey = downAnimationKey;
    }

    public void setUpAnimationKey(String upAnimationKey) {
        this.upAnimationKey = upAnimationKey;
    }

    public void setResourceDrawableMap(HashMap<String, Drawable> resourceDrawableMap) {
        this.resourceDrawableMap = resourceDrawableMap;
    }

    float getBackgroundCurrentValue() {
        return backgroundCurrentValue;
    }

    float getBackgroundToValue() {
        return backgroundToValue;
    }

    int getDuration() {
        return duration;
    }

    PathInterpolator getPathInterpolator() {
        return pathInterpolator;
    }

    /**
     * The icon to show while pressed or after release, or null when none is stored.
     */
    Drawable getIconDrawable(boolean isPressed) {
        String key = isPressed ? downAnimationKey : upAnimationKey;
        return key == null || resourceDrawableMap == null ? null : resourceDrawableMap.get(key);
    }
}
