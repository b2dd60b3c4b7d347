package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * Fades a view in when it appears and out when it disappears, through its transition alpha so
 * that the view's own alpha is left alone.
 */
public class FadeAnimCreator extends VisibilityAnimCreator<FadeAnimCreator> {
    private static final String TRANSITION_ALPHA = "transitionAlpha";

    @Override
    protected Optional<Animator> onAppear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                          AnimValue endValue, TransitionBase transition) {
        // Hidden from the start, so the view does not show at full alpha during the delay.
        view.setTransitionAlpha(0f);
        Animator animator = ObjectAnimator.ofFloat(view, TRANSITION_ALPHA, 0f, 1f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTransitionAlpha(1f);
            }
        });
        return Optional.of(animator);
    }

    @Override
    protected Optional<Animator> onDisappear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                             AnimValue endValue, TransitionBase transition) {
        return Optional.of(ObjectAnimator.ofFloat(view, TRANSITION_ALPHA, view.getTransitionAlpha(), 0f));
    }
}
