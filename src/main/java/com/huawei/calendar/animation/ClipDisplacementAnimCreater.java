/*
 * Builds a disappear animation that slides a view by the configured X and Y offsets while clipping
 * it. Both translations start from the view's current translation and run together in one
 * AnimatorSet. Each Y frame updates the view's clip bounds, so content moved up past its top edge
 * is hidden.
 */
package com.huawei.calendar.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.anim.DisplacementAnimCreator;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * Displacement动画
 * 该动画支持裁减动画
 */

public class ClipDisplacementAnimCreater extends DisplacementAnimCreator {
    public ClipDisplacementAnimCreater(float transitionX, float transitionY) {
        super(transitionX, transitionY);
    }


    @Override
    public Optional<Animator> onDisappear(ViewGroup sceneRoot, View view, AnimValue startValue, AnimValue endValue,
            TransitionBase transition) {
        if(view == null){
            return Optional.empty();
        }
        final float startX = view.getTranslationX();
        final float startY = view.getTranslationY();
        ObjectAnimator translationDynamicX =
                ObjectAnimator.ofFloat(view, "translationX", new float[] {startX, startX + getTransitionX()});
        ObjectAnimator translationDynamicY =
                ObjectAnimator.ofFloat(view, "translationY", new float[] {startY, startY + getTransitionY()});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationDynamicX, translationDynamicY);
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // The rect is captured once before the animation and reused by every frame. With a Y
        // translation of -40, top becomes 40, so the top 40 pixels of the drawing rect are
        // clipped. A positive translation gives a negative top and clips nothing at the top.
        translationDynamicY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 取反，因为裁剪区域是固定的，而子view是向上滚，需要滚动
                float value = (float) animation.getAnimatedValue();
                rect.top = (int) (-value);
                view.setClipBounds(rect);
            }
        });
        return Optional.ofNullable(animatorSet);
    }
}
