package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * A creator that animates views that appear or disappear. A view is taken as shown on a side when
 * it was captured there and was visible; a view without a value on a side is not shown there.
 *
 * @param <T> the concrete creator
 */
public abstract class VisibilityAnimCreator<T extends VisibilityAnimCreator<T>> extends AnimCreator<T> {
    private static final String VALUE_VISIBLE = "VALUE_VISIBLE";

    @Override
    public void captureStart(AnimValue value) {
        captureVisibility(value);
    }

    @Override
    public void captureEnd(AnimValue value) {
        captureVisibility(value);
    }

    private void captureVisibility(AnimValue value) {
        View view = value.getView();
        value.put(VALUE_VISIBLE, view != null && view.getVisibility() == View.VISIBLE);
    }

    @Override
    protected Optional<Animator> onCreate(ViewGroup sceneRoot, AnimValue startValue, AnimValue endValue,
                                          TransitionBase transition) {
        boolean isStartShown = isShown(startValue);
        boolean isEndShown = isShown(endValue);
        if (!isStartShown && isEndShown) {
            return onAppear(sceneRoot, endValue.getView(), startValue, endValue, transition);
        }
        if (isStartShown && !isEndShown) {
            // The overlay snapshot, when there is one, stands in for the leaving view.
            View view = startValue.getOverlayView() != null ? startValue.getOverlayView() : startValue.getView();
            return onDisappear(sceneRoot, view, startValue, endValue, transition);
        }
        return Optional.empty();
    }

    private boolean isShown(AnimValue value) {
        return value != null && value.getView() != null && !Boolean.FALSE.equals(value.get(VALUE_VISIBLE));
    }

    /**
     * Animates a view that comes into the scene. Default: no animation.
     */
    protected Optional<Animator> onAppear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                          AnimValue endValue, TransitionBase transition) {
        return Optional.empty();
    }

    /**
     * Animates a view that leaves the scene. Default: no animation.
     */
    protected Optional<Animator> onDisappear(ViewGroup sceneRoot, View view, AnimValue startValue,
                                             AnimValue endValue, TransitionBase transition) {
        return Optional.empty();
    }
}
