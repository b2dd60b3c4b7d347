package com.huawei.transitionengine.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.transition.TransitionValues;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.AnimValues;
import com.huawei.transitionengine.anim.AnimCreator;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition from one scene to another, run through an android.transition adapter. When the
 * start scene is captured, the views of the exit nodes are looked up in it; when the end scene is
 * captured, the views of the enter nodes, and the observers are told so that they can adjust the
 * creators to the new layout. The exit views then leave as overlay snapshots while the enter views
 * come in.
 *
 * @param <T> the concrete transition
 */
public abstract class SceneTransitionBase<T extends SceneTransitionBase<T>> extends HwTransition<T> {
    private static final String TAG = "TransitionEngine_SceneTransitionBase";

    private final List<LifecycleObserver> observers = new ArrayList<>();

    private SceneTransitionAdapter transitionAdapter;

    protected SceneTransitionBase(String name) {
        super(name);
        transitionAdapter = new SceneTransitionAdapter();
    }

    /**
     * The adapter targets the views named after the transition, so it follows a new name.
     */
    @Override
    public T setName(String name) {
        if (transitionAdapter.getTargetNames() != null && transitionAdapter.getTargetNames().remove(this.name)) {
            transitionAdapter.addTarget(name);
        }
        return super.setName(name);
    }

    public T addListener(LifecycleObserver observer) {
        observers.add(observer);
        return self();
    }

    public T removeListener(LifecycleObserver observer) {
        observers.remove(observer);
        return self();
    }

    protected SceneTransitionAdapter getTransitionAdapter() {
        return transitionAdapter;
    }

    protected void setTransitionAdapter(SceneTransitionAdapter transitionAdapter) {
        this.transitionAdapter = transitionAdapter;
    }

    protected boolean isAnimNodeEmpty() {
        return exitAnimNodeList.isEmpty() && enterAnimNodeList.isEmpty();
    }

    /**
     * Views map to the exit nodes by position: view k becomes the view of exit node k; extra views
     * are ignored. The first view's screen rect becomes the epicenter.
     */
    protected void mapViews(View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        epicenterRect = Utils.getScreenRect(views[0]);
        for (int i = 0; i < views.length && i < exitAnimNodeList.size(); i++) {
            exitAnimNodeList.get(i).view(views[i]);
        }
    }

    /**
     * Where a scene transition is in its run.
     */
    public enum Status {
        /**
         * The enter views have been captured in the end scene.
         */
        ON_CAPTURE_END_ENTER
    }

    /**
     * Told about the steps of each run, with the values captured from the exit views (from) and
     * the enter views (to).
     */
    public interface LifecycleObserver {
        void onStatusChanged(Status status, AnimValues from, AnimValues to);
    }

    /**
     * The android.transition that captures the nodes' views and builds their animators. By
     * default it targets the views named after the transition.
     */
    protected class SceneTransitionAdapter extends TransitionBase {
        private AnimValues fromValues;

        private AnimValues toValues;

        protected SceneTransitionAdapter() {
            addTarget(name);
            addAniListener();
        }

        /**
         * Whether the captured view is a scene root to look the nodes' views up in. A view that is
         * not attached, such as a placeholder target, is not.
         */
        protected boolean validTransitionValues(TransitionValues values) {
            return values != null && values.view != null && values.view.isAttachedToWindow();
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
            if (!validTransitionValues(transitionValues)) {
                return;
            }
            fromValues = captureNodes(transitionValues, exitAnimNodeList, true);
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
            if (!validTransitionValues(transitionValues)) {
                return;
            }
            toValues = captureNodes(transitionValues, enterAnimNodeList, false);
            for (LifecycleObserver observer : new ArrayList<>(observers)) {
                observer.onStatusChanged(Status.ON_CAPTURE_END_ENTER, fromValues, toValues);
            }
        }

        private AnimValues captureNodes(TransitionValues transitionValues, List<ExitEnterAnimNode> nodes,
                                        boolean isStart) {
            View root = transitionValues.view;
            // A value of its own for the root, so that the start and end values differ and the
            // framework asks for an animator.
            AnimValue rootValue = new AnimValue(root);
            rootValue.put(VALUE_LOC, Utils.getScreenRect(root));
            transitionValues.values.put(VALUE_ANIM_VALUE, rootValue);

            View searchRoot = root instanceof ViewGroup ? root : root.getRootView();
            AnimValues animValues = new AnimValues();
            for (ExitEnterAnimNode node : nodes) {
                if (node.isAnimEmpty() || !(searchRoot instanceof ViewGroup)) {
                    continue;
                }
                getViews((ViewGroup) searchRoot, node).ifPresent(views -> {
                    for (View view : views) {
                        AnimValue value = new AnimValue(view);
                        value.put(VALUE_LOC, Utils.getScreenRect(view));
                        for (AnimCreator<?> creator : node.getAnimCreatorList()) {
                            if (isStart) {
                                creator.captureStart(value);
                            } else {
                                creator.captureEnd(value);
                            }
                        }
                        animValues.add(node, value);
                    }
                });
            }
            return animValues;
        }

        @Override
        public Rect getEpicenter() {
            return epicenterRect;
        }

        /**
         * Builds the animators of one run: the exit views leave (drawn as overlays when their
         * creators ask for it) and the enter views come in, all played together.
         */
        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                       TransitionValues endValues) {
            List<Animator> animators = new ArrayList<>();
            if (fromValues != null) {
                fromValues.forEach((node, value) -> {
                    getStartAnimObj(value, node.getAnimTypeInfo(), sceneRoot, value.getView(),
                            (Rect) value.get(VALUE_LOC));
                    for (AnimCreator<?> creator : node.getAnimCreatorList()) {
                        creator.create(sceneRoot, value, null, this).ifPresent(
                                animator -> animators.add(setAnimatorInfo(animator, creator, node)));
                    }
                });
            }
            if (toValues != null) {
                toValues.forEach((node, value) -> {
                    getEndAnimObj(value, node.getAnimTypeInfo(), sceneRoot, value.getView(),
                            (Rect) value.get(VALUE_LOC));
                    for (AnimCreator<?> creator : node.getAnimCreatorList()) {
                        creator.create(sceneRoot, null, value, this).ifPresent(
                                animator -> animators.add(setAnimatorInfo(animator, creator, node)));
                    }
                });
            }
            // The captured values belong to this run only.
            fromValues = null;
            toValues = null;
            Log.i(TAG, "createAnimator: " + name + ", animators=" + animators.size());
            if (animators.isEmpty()) {
                return null;
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            return set;
        }
    }
}
