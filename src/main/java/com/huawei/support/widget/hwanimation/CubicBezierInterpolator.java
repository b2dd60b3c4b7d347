package com.huawei.support.widget.hwanimation;

import android.view.animation.Interpolator;

/**
 * Cubic Bézier easing from (0, 0) to (1, 1) with the control points (x1, y1) and (x2, y2), as in
 * CSS cubic-bezier(). For an input x it finds the curve parameter t with X(t) = x and returns Y(t).
 */
public class CubicBezierInterpolator implements Interpolator {
    private static final int NEWTON_ITERATIONS = 8;

    private static final int BISECTION_ITERATIONS = 32;

    private static final float EPSILON = 1e-6f;

    private final float x1;

    private final float y1;

    private final float x2;

    private final float y2;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return bezier(solveT(input), y1, y2);
    }

    /**
     * One coordinate of the curve at t, for control values c1 and c2 (end values 0 and 1).
     */
    private static float bezier(float t, float c1, float c2) {
        float u = 1f - t;
        return 3f * u * u * t * c1 + 3f * u * t * t * c2 + t * t * t;
    }

    private static float bezierSlope(float t, float c1, float c2) {
        float u = 1f - t;
        return 3f * u * u * c1 + 6f * u * t * (c2 - c1) + 3f * t * t * (1f - c2);
    }

    /**
     * Newton's method, falling back to bisection where the slope is flat; X is monotonic for
     * control x values within [0, 1].
     */
    private float solveT(float x) {
        float t = x;
        for (int i = 0; i < NEWTON_ITERATIONS; i++) {
            float error = bezier(t, x1, x2) - x;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            float slope = bezierSlope(t, x1, x2);
            if (Math.abs(slope) < EPSILON) {
                break;
            }
            t -= error / slope;
        }
        float low = 0f;
        float high = 1f;
        t = x;
        for (int i = 0; i < BISECTION_ITERATIONS; i++) {
            float value = bezier(t, x1, x2);
            if (Math.abs(value - x) < EPSILON) {
                return t;
            }
            if (value < x) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2f;
        }
        return t;
    }
}
