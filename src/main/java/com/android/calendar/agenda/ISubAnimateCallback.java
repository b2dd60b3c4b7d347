package com.android.calendar.agenda;

/**
 * Told when an animation of a view above the list starts or ends.
 */
public interface ISubAnimateCallback {
    /**
     * Called when the animation starts and when it ends.
     *
     * @param isAnimation true while the animation runs
     */
    void onAnimationState(boolean isAnimation);
}
