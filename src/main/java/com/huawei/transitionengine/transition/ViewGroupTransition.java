package com.huawei.transitionengine.transition;

import android.transition.Scene;
import android.transition.TransitionManager;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * ViewGroupTransition interface.
 */
public class ViewGroupTransition extends SceneTransitionBase<ViewGroupTransition> {
    /**
     * constructor of ViewGroup
     *
     * @param shareAnimName for ViewGroup
     */
    @SuppressWarnings("deprecation")
    public ViewGroupTransition(String shareAnimName) {
        super(shareAnimName);
        setTransitionAdapter(new SceneTransitionAdapter() {
            @Override
            protected boolean validTransitionValues(TransitionValues values) {
                // Only views whose transition name equals the transition's name are captured.
                // Views with no transition name are excluded.
                return super.validTransitionValues(values)
                        && name.equals(values.view.getTransitionName());
            }
        });
    }

    /**
     * Transition to the specific scen for ViewGroup
     *
     * @param sceneRoot The view group to have its scene changed
     * @param startView The View that will provide the shared element contents and be the container
     * from which the transition starts
     * @param toView    The View that will be shown at the end of the transition
     * @param views     The views which you want to apply specified animation
     */
    public void go(ViewGroup sceneRoot, View startView,
                   final View toView, View... views) {
        // With no anim nodes, the scene is not changed at all.
        if (isAnimNodeEmpty()) {
            return;
        }

        mapViews(views);
        final Scene scene = new Scene(sceneRoot, toView);
        // The name is set on startView before the scene change, so the start values are captured
        // from it.
        ViewCompat.setTransitionName(startView, name);
        sceneRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // This runs once, on the first layout after the scene is entered. It passes the
                // name to toView so the end values are captured from toView.
                sceneRoot.removeOnLayoutChangeListener(this);
                ViewCompat.setTransitionName(toView, name);
            }
        });
        TransitionManager.go(scene, getTransitionAdapter());
    }
}
