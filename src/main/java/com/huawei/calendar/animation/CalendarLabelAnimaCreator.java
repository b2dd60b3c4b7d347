/*
 * Builds the appear animation for the today label. onAppear runs a 0 to 1 float animator and
 * passes each frame's progress, with the today flag given at construction, to the view through
 * CalendarLabelWidthAnimaListener. The view also gets start and end callbacks. Views that do not
 * implement that interface get no animation.
 */
package com.huawei.calendar.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.anim.VisibilityAnimCreator;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * 今日按钮的动画
 */
public class CalendarLabelAnimaCreator extends VisibilityAnimCreator {

    /**
     * Passed unchanged as the first argument of every onAnimaUpdate call.
     */
    private boolean mIsToDay;

    CalendarLabelAnimaCreator(boolean isToday) {
        this.mIsToDay = isToday;
    }

    @Override
    protected Optional<Animator> onAppear(ViewGroup sceneRoot, View view, AnimValue startValue, AnimValue endValue,
                                          TransitionBase transition) {
        if (!(view instanceof CalendarLabelWidthAnimaListener)) {
            return Optional.empty();
        }

        CalendarLabelWidthAnimaListener animaView = (CalendarLabelWidthAnimaListener) view;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animaView.onAnimaUpdate(mIsToDay, (Float) valueAnimator.getAnimatedValue());
            }
        });
        // Cancel and end both call onAnimaEnd. A cancelled Android animator also reports its end,
        // so a cancelled run reaches onAnimaEnd twice, and the view's handler must tolerate repeat
        // calls.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                animaView.onAnimaEnd();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animaView.onAnimaEnd();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                animaView.onAnimaStart();
            }
        });
        return Optional.ofNullable(animator);
    }

    @Override
    public int getAnimType() {
        return 10;
    }
}
