package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * Builds one animator for a view of an animation node from the values captured at the start and
 * the end of a transition. Duration, delay and interpolator are applied by the transition; a
 * duration left unset takes the transition's own.
 *
 * @param <T> the concrete creator, returned by the setters so that calls can be chained
 */
public abstract class AnimCreator<T extends AnimCreator<T>> {
    /**
     * Bit of {@link #getAnimType()}: the start view is drawn as an overlay image while it animates.
     */
    public static final int TYPE_START_IMAGE = 0x2;

    /**
     * Bit of {@link #getAnimType()}: the end view is animated itself.
     */
    public static final int TYPE_END_VIEW = 0x8;

    private static final long DURATION_UNSET = -1;

    private long duration = DURATION_UNSET;

    private long delay = 0;

    private TimeInterpolator interpolator;

    private boolean isReversed = false;

    public T setDuration(long duration) {
        this.duration = duration;
        return self();
    }

    public T setDelay(long delay) {
        this.delay = delay;
        return self();
    }

    public T setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return self();
    }

    /**
     * The duration in milliseconds, or a negative value when the transition's duration applies.
     */
    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    /**
     * Records what this creator needs from the view before the transition.
     */
    public void captureStart(AnimValue value) {
    }

    /**
     * Records what this creator needs from the view after the transition.
     */
    public void captureEnd(AnimValue value) {
    }

    /**
     * Turns the direction around: the next animators run from the end values to the start values.
     * A second call turns it back.
     */
    public void reverse() {
        isReversed = !isReversed;
    }

    /**
     * Creates the animator, or empty when these values need none. Either value may be null when
     * the view exists on one side of the transition only.
     */
    public Optional<Animator> create(ViewGroup sceneRoot, AnimValue startValue, AnimValue endValue,
                                     TransitionBase transition) {
        if (isReversed) {
            return onCreate(sceneRoot, endValue, startValue, transition);
        }
        return onCreate(sceneRoot, startValue, endValue, transition);
    }

    protected abstract Optional<Animator> onCreate(ViewGroup sceneRoot, AnimValue startValue,
                                                   AnimValue endValue, TransitionBase transition);

    /**
     * Tells the transition how to draw the views: an overlay image for the start view and the end
     * view itself, unless a creator says otherwise.
     */
    public int getAnimType() {
        return TYPE_START_IMAGE | TYPE_END_VIEW;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
