// Stand-in for the vendor dynamic-animation library's SpringInterpolator: a damped spring (unit mass) as an Interpolator.
package com.huawei.dynamicanimation.interpolator;

import android.view.animation.Interpolator;

/**
 * Eases along a damped spring of unit mass that starts displaced from its rest point, with a
 * starting velocity, and settles there. The interpolation is the share of the displacement
 * covered, so it may overshoot 1 on a lightly damped spring. {@link #getDuration()} is the time
 * the spring takes to settle, to be used as the animation's duration.
 */
public class SpringInterpolator implements Interpolator {
    /**
     * The spring counts as settled once it stays within this share of its swing.
     */
    private static final float SETTLE_PRECISION = 0.001f;

    private static final float MILLIS_PER_SECOND = 1000f;

    private static final float MAX_DURATION_MILLIS = 10000f;

    private static final float STEP_MILLIS = 1f;

    private final float stiffness;

    private final float damping;

    /**
     * Start displacement from the rest point.
     */
    private final float startDisplacement;

    /**
     * Start velocity in displacement units per second.
     */
    private final float startVelocity;

    private final float durationMillis;

    /**
     * A spring that starts one unit from rest, at rest.
     */
    public SpringInterpolator(float stiffness, float damping) {
        this(stiffness, damping, 1f, 0f);
    }

    /**
     * A spring that starts at the given distance from its rest point (for example the pixels still
     * to travel), moving at the given velocity (units per second, positive away from rest when the
     * distance is positive).
     */
    public SpringInterpolator(float stiffness, float damping, float startDisplacement, float startVelocity) {
        this.stiffness = stiffness;
        this.damping = damping;
        this.startDisplacement = startDisplacement;
        this.startVelocity = startVelocity;
        this.durationMillis = computeDuration();
    }

    /**
     * The time in milliseconds until the spring has settled.
     */
    public float getDuration() {
        return durationMillis;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f || startDisplacement == 0f) {
            return 1f;
        }
        float seconds = input * durationMillis / MILLIS_PER_SECOND;
        return (float) (1d - displacementAt(seconds) / startDisplacement);
    }

    private float computeDuration() {
        double naturalFrequency = Math.sqrt(stiffness);
        double swing = Math.max(Math.abs(startDisplacement),
                naturalFrequency > 0 ? Math.abs(startVelocity) / naturalFrequency : 0d);
        double threshold = swing * SETTLE_PRECISION;
        float lastUnsettled = 0f;
        for (float millis = 0f; millis <= MAX_DURATION_MILLIS; millis += STEP_MILLIS) {
            if (Math.abs(displacementAt(millis / MILLIS_PER_SECOND)) > threshold) {
                lastUnsettled = millis;
            }
        }
        return Math.min(lastUnsettled + STEP_MILLIS, MAX_DURATION_MILLIS);
    }

    /**
     * Displacement from rest after the given seconds: x'' = -stiffness * x - damping * x'.
     */
    private double displacementAt(double seconds) {
        double x0 = startDisplacement;
        double v0 = startVelocity;
        double omega = Math.sqrt(stiffness);
        if (omega == 0d) {
            return damping == 0f ? x0 + v0 * seconds
                    : x0 + v0 / damping * (1d - Math.exp(-damping * seconds));
        }
        double zeta = damping / (2d * omega);
        if (zeta < 1d) {
            double dampedOmega = omega * Math.sqrt(1d - zeta * zeta);
            return Math.exp(-zeta * omega * seconds)
                    * (x0 * Math.cos(dampedOmega * seconds)
                    + (v0 + zeta * omega * x0) / dampedOmega * Math.sin(dampedOmega * seconds));
        }
        if (zeta == 1d) {
            return (x0 + (v0 + omega * x0) * seconds) * Math.exp(-omega * seconds);
        }
        double root = omega * Math.sqrt(zeta * zeta - 1d);
        double fastRate = -zeta * omega - root;
        double slowRate = -zeta * omega + root;
        double slowPart = (v0 - fastRate * x0) / (slowRate - fastRate);
        return slowPart * Math.exp(slowRate * seconds) + (x0 - slowPart) * Math.exp(fastRate * seconds);
    }
}
