/*
 * Builds a slide animation from the view's translation properties. Each path reads the view's
 * translation at the moment it is called and treats it as the resting position. An appearing view
 * runs from that position plus the offset back to it; a disappearing view runs from it to it plus
 * the offset. Both paths pass their from/to pairs to translate.
 */
package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * Moves a view by an offset: an appearing view slides in from the offset to its place, a
 * disappearing view slides from its place by the offset.
 */
public class DisplacementAnimCreator extends VisibilityAnimCreator<DisplacementAnimCreator> {
    /**
     * Offset in pixels added along x; zero keeps the view still on that axis.
     */
    private float transitionX;

    private float transitionY;

    public DisplacementAnimCreator(float transitionX, float transitionY) {
        this.transitionX = transitionX;
        this.transitionY = transitionY;
    }

    public float getTransitionX() {
        return transitionX;
    }

    public void setTransitionX(float transitionX) {
        this.transitionX = transitionX;
    }

    public float getTransitionY() {
        return transitionY;
    }

    public void setTransitionY(float transitionY) {
        this.transitionY = transitionY;
    }

    @Override
    protected Optional<Animator> onAppear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                          AnimValue endValue, TransitionBase transition) {
        // The translation at call time is where the view comes to rest; with endX 10 and
        // transitionX 50, x runs from 60 to 10.
        float endX = view.getTranslationX();
        float endY = view.getTranslationY();
        return Optional.of(translate(view, endX + transitionX, endX, endY + transitionY, endY));
    }

    @Override
    protected Optional<Animator> onDisappear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                             AnimValue endValue, TransitionBase transition) {
        // Starting from the current translation keeps any offset already applied; with startY 0
        // and transitionY -30, y ends at -30.
        float startX = view.getTranslationX();
        float startY = view.getTranslationY();
        return Optional.of(translate(view, startX, startX + transitionX, startY, startY + transitionY));
    }

    /**
     * Both axes run in one animator, so they share the duration, delay and interpolator that
     * setAnimatorInfo applies.
     */
    private static Animator translate(View view, float fromX, float toX, float fromY, float toY) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, toX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, toY));
    }
}
