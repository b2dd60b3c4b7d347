package com.huawei.uikit.car.hwrecyclerview.widget;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * A fling that slows down at an exponential rate, v(t) = v0 * e^(-k * t), until its speed falls
 * below {@link #STOP_VELOCITY}. It reports the distance and duration of the fling and, as an
 * interpolator, the share of that distance covered after a share of the duration.
 */
public class HwDecelerateInterpolator implements Interpolator {
    /**
     * Decay rate (per second) of one unit of friction at deceleration scale 1.
     */
    private static final float DECAY_PER_FRICTION = 4f;

    /**
     * Speed in pixels per second below which the fling stops.
     */
    private static final float STOP_VELOCITY = 50f;

    private static final float MILLIS_PER_SECOND = 1000f;

    private final float velocity;

    /**
     * Decay rate k, per second.
     */
    private final float decayRate;

    private final float durationSeconds;

    private final int distance;

    private final long startTime;

    /**
     * A fling at the velocity (pixels per second) slowed by friction; a larger deceleration scale
     * slows it faster.
     */
    public HwDecelerateInterpolator(int velocity, float friction, float decelerationScale) {
        this.velocity = velocity;
        this.decayRate = Math.max(DECAY_PER_FRICTION * friction * decelerationScale, Float.MIN_NORMAL);
        this.durationSeconds = stopTime(velocity, decayRate);
        this.distance = Math.round(velocity / decayRate * (1f - (float) Math.exp(-decayRate * durationSeconds)));
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * A fling that starts at the velocity (pixels per second) and covers exactly the distance; the
     * deceleration scale scales the starting speed.
     */
    public HwDecelerateInterpolator(int velocity, float decelerationScale, int distance) {
        this.velocity = velocity * decelerationScale;
        this.decayRate = distance == 0 ? Float.MAX_VALUE
                : Math.max(Math.abs(this.velocity) / Math.abs(distance), Float.MIN_NORMAL);
        this.durationSeconds = distance == 0 ? 0f : stopTime(this.velocity, decayRate);
        this.distance = distance;
        this.startTime = SystemClock.uptimeMillis();
    }

    private static float stopTime(float velocity, float decayRate) {
        float speed = Math.abs(velocity);
        return speed <= STOP_VELOCITY ? 0f : (float) Math.log(speed / STOP_VELOCITY) / decayRate;
    }

    /**
     * The signed distance of the fling in pixels.
     */
    public int getDistance() {
        return distance;
    }

    /**
     * The duration of the fling in milliseconds.
     */
    public int getDuration() {
        return Math.round(durationSeconds * MILLIS_PER_SECOND);
    }

    /**
     * The fling's velocity now, in pixels per second, counted from when it was created; 0 once it
     * has stopped.
     */
    public int getCurrentVelocity() {
        float seconds = (SystemClock.uptimeMillis() - startTime) / MILLIS_PER_SECOND;
        if (seconds >= durationSeconds) {
            return 0;
        }
        return Math.round(velocity * (float) Math.exp(-decayRate * seconds));
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f || durationSeconds <= 0f) {
            return 1f;
        }
        float seconds = input * durationSeconds;
        return (1f - (float) Math.exp(-decayRate * seconds)) / (1f - (float) Math.exp(-decayRate * durationSeconds));
    }
}
