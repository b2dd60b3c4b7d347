package com.huawei.support.widget.hwanimation;

import android.view.animation.PathInterpolator;

/**
 * Cubic Bézier easing from (0, 0) to (1, 1) with the control points (x1, y1) and (x2, y2), as in
 * CSS cubic-bezier(): the platform's PathInterpolator.
 */
public class CubicBezierInterpolator extends PathInterpolator {
    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
