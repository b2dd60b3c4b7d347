package com.huawei.transitionengine;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The values captured for one view in one transition run: named entries (for example its screen
 * rect under TransitionBase.VALUE_LOC) and the overlay snapshot that is drawn in its place.
 */
public class AnimValue {
    private final View view;

    private final Map<String, Object> values = new HashMap<>();

    private Drawable overlayDrawable;

    private View overlayView;

    public AnimValue(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void setOverlayDrawable(Drawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
    }

    public void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    /**
     * The overlay image view that stands in for the view while it disappears, or null.
     */
    public View getOverlayView() {
        return overlayView;
    }
}
