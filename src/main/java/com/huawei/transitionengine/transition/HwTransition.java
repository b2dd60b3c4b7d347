package com.huawei.transitionengine.transition;

import android.animation.Animator;
import android.graphics.Rect;
import android.util.Log;

import com.huawei.transitionengine.anim.AnimCreator;
import com.huawei.transitionengine.node.AnimNode;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.node.ShareAnimNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the engine's transitions: a name, the nodes of the views that exit, enter or are shared,
 * and a duration for the creators that have none of their own.
 *
 * @param <T> the concrete transition, returned by the setters so that calls can be chained
 */
public abstract class HwTransition<T extends HwTransition<T>> {
    private static final String TAG = "TransitionEngine_HwTransition";

    private static final long DURATION_UNSET = -1;

    protected final List<ExitEnterAnimNode> exitAnimNodeList = new ArrayList<>();

    protected final List<ExitEnterAnimNode> enterAnimNodeList = new ArrayList<>();

    protected final List<ShareAnimNode> shareAnimNodeList = new ArrayList<>();

    /**
     * Screen rect the transitions spread from; null until views are mapped.
     */
    protected Rect epicenterRect;

    protected String name;

    private long duration = DURATION_UNSET;

    private boolean isReverse = false;

    protected HwTransition(String name) {
        this.name = name;
    }

    /**
     * A transition between two fragments under the given shared-element name.
     */
    public static FragmentCompatTransition createFragmentCompatTransition(String name) {
        return new FragmentCompatTransition(name);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    /**
     * Sets the duration in milliseconds of every creator that has no duration of its own.
     */
    public T duration(long duration) {
        this.duration = duration;
        return self();
    }

    public T addExitAnimNode(ExitEnterAnimNode node) {
        exitAnimNodeList.add(node);
        return self();
    }

    public T addEnterAnimNode(ExitEnterAnimNode node) {
        enterAnimNodeList.add(node);
        return self();
    }

    public List<ExitEnterAnimNode> getExitAnimNodeList() {
        return exitAnimNodeList;
    }

    public List<ExitEnterAnimNode> getEnterAnimNodeList() {
        return enterAnimNodeList;
    }

    /**
     * Whether the creators run backwards, from the end values to the start values.
     */
    public boolean isReverse() {
        return isReverse;
    }

    /**
     * Applies the creator's duration (or this transition's), delay and interpolator to the
     * animator it created for a view of the node.
     */
    protected Animator setAnimatorInfo(Animator animator, AnimCreator<?> creator, AnimNode<?> node) {
        long animDuration = creator.getDuration() >= 0 ? creator.getDuration() : duration;
        if (animDuration >= 0) {
            animator.setDuration(animDuration);
        }
        animator.setStartDelay(creator.getDelay());
        if (creator.getInterpolator() != null) {
            animator.setInterpolator(creator.getInterpolator());
        }
        Log.d(TAG, "setAnimatorInfo: " + creator.getClass().getSimpleName() + " of " + node
                + ", duration=" + animDuration + ", delay=" + creator.getDelay());
        return animator;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }
}
