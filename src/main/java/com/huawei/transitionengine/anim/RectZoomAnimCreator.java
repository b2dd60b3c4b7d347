package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;
import com.huawei.transitionengine.utils.Utils;

import java.util.Optional;

/**
 * Zooms the content at the from-rect onto the to-rect (screen coordinates). A disappearing view
 * starts in place and ends scaled so that its from-rect covers the to-rect; an appearing view
 * starts scaled so that its to-rect covers the from-rect and ends in place. While it zooms, the
 * view is clipped to the screen rect when one is set.
 */
public class RectZoomAnimCreator extends VisibilityAnimCreator<RectZoomAnimCreator> {
    private Rect fromRect;

    private Rect toRect;

    private Rect screenRect;

    public RectZoomAnimCreator(Rect fromRect, Rect toRect) {
        this.fromRect = fromRect;
        this.toRect = toRect;
    }

    /**
     * The rect object itself, not a copy, so changes made to it take effect.
     */
    public Rect getFromRect() {
        return fromRect;
    }

    public void setFromRect(Rect fromRect) {
        this.fromRect = fromRect;
    }

    /**
     * The rect object itself, not a copy, so changes made to it take effect.
     */
    public Rect getToRect() {
        return toRect;
    }

    public void setToRect(Rect toRect) {
        this.toRect = toRect;
    }

    public void setScreenRect(Rect screenRect) {
        this.screenRect = screenRect;
    }

    @Override
    protected Optional<Animator> onAppear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                          AnimValue endValue, TransitionBase transition) {
        if (!isZoomValid()) {
            return Optional.empty();
        }
        Rect viewRect = getViewRect(view, endValue);
        Animator animator = zoom(view, viewRect, mapRect(viewRect, toRect, fromRect), mapRect(viewRect, null, null));
        // The view stays on screen, so it gets back its usual pivot and no clip.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setClipBounds(null);
                view.resetPivot();
            }
        });
        return Optional.of(animator);
    }

    @Override
    protected Optional<Animator> onDisappear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                             AnimValue endValue, TransitionBase transition) {
        if (!isZoomValid()) {
            return Optional.empty();
        }
        Rect viewRect = getViewRect(view, startValue);
        return Optional.of(zoom(view, viewRect, mapRect(viewRect, null, null), mapRect(viewRect, fromRect, toRect)));
    }

    private boolean isZoomValid() {
        return fromRect != null && toRect != null && fromRect.width() != 0 && fromRect.height() != 0
                && toRect.width() != 0 && toRect.height() != 0;
    }

    /**
     * The view's screen rect as captured for the transition, or as it is now.
     */
    private static Rect getViewRect(View view, AnimValue value) {
        Object location = value == null ? null : value.get(TransitionBase.VALUE_LOC);
        return location instanceof Rect ? (Rect) location : Utils.getScreenRect(view);
    }

    /**
     * Scale x, scale y, translation x, translation y that move screen rect {@code from} of a view
     * onto screen rect {@code to}, with the pivot at the view's top left. Null rects give the
     * identity.
     */
    private static float[] mapRect(Rect viewRect, Rect from, Rect to) {
        if (from == null || to == null) {
            return new float[] {1f, 1f, 0f, 0f};
        }
        float scaleX = (float) to.width() / from.width();
        float scaleY = (float) to.height() / from.height();
        float translationX = to.left - viewRect.left - (from.left - viewRect.left) * scaleX;
        float translationY = to.top - viewRect.top - (from.top - viewRect.top) * scaleY;
        return new float[] {scaleX, scaleY, translationX, translationY};
    }

    private Animator zoom(View view, Rect viewRect, float[] start, float[] end) {
        view.setPivotX(0f);
        view.setPivotY(0f);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, start[0], end[0]),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, start[1], end[1]),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, start[2], end[2]),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, start[3], end[3]));
        if (screenRect != null) {
            // The clip is in the view's own coordinates.
            Rect clip = new Rect(screenRect);
            clip.offset(-viewRect.left, -viewRect.top);
            view.setClipBounds(clip);
        }
        return animator;
    }
}
