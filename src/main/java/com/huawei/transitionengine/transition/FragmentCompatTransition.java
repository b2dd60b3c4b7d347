package com.huawei.transitionengine.transition;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

/**
 * TransitionEngine FragmentCompatTransition Class Is used for Share Animation between
 * Fragments, a convenience class for SceneTransitionBase
 *
 * <p>Add the transition to a FragmentTransaction with addTransition(transaction, fragment, fromViews)
 * and set it on the target fragments with setTransition(fragments).
 */
public class FragmentCompatTransition extends SceneTransitionBase<FragmentCompatTransition> {
    private static final String TAG = "TransitionEngine_FragmentCompatTransition";

    /**
     * The adapter's target-name list is emptied right after the base constructor runs.
     */
    public FragmentCompatTransition(String transitionName) {
        super(transitionName);
        getTransitionAdapter().getTargetNames().clear();
    }

    /**
     * add a transition to the fragment transaction.
     *
     * @param fragmentTransaction the FragmentTransaction
     * @param toFragment the Fragment
     * @param viewsToTransition the array of View to Transition
     * @return return current transition instance
     */
    public FragmentCompatTransition addTransition(FragmentTransaction fragmentTransaction,
                                           Fragment toFragment,
                                           View... viewsToTransition) {
        // Returns without changes if the transaction or fragment is null, or if there are no
        // animation nodes.
        if (fragmentTransaction == null || toFragment == null) {
            Log.e(TAG, "addTransition param is null");
            return this;
        }
        if (isAnimNodeEmpty()) {
            Log.e(TAG, "addTransition anim node is empty.");
            return this;
        }
        // The passed views are mapped onto the animation nodes before the shared element is
        // registered.
        mapViews(viewsToTransition);
        View transitionView = toFragment.getView();
        // If the fragment has no view yet, no shared element is added and no error is raised.
        if (transitionView != null) {
            // The fragment's root view must already carry a transition name. Otherwise this
            // throws, and the transaction gets no shared element.
            if (transitionView.getTransitionName() == null) {
                throw new FragmentCompatTransitionException(
                        "The view of FromFragment should has transitionName");
            }
            // The shared element is registered under this transition's name.
            fragmentTransaction.addSharedElement(transitionView, name);
        }
        return this;
    }

    /**
     * set the Transition of the ToFragment.
     *
     * @param toFragments the ToFragment of Transition
     * @return return current transition instance
     */
    public FragmentCompatTransition setTransition(Fragment... toFragments) {
        if (toFragments == null || toFragments.length == 0) {
            Log.e(TAG, "no toFragments");
            return this;
        }
        // Every fragment receives the same adapter instance.
        for (Fragment fragment : toFragments) {
            fragment.setSharedElementEnterTransition(getTransitionAdapter());
        }
        return this;
    }

    /**
     * FragmentCompatTransition exception class.
     */
    static class FragmentCompatTransitionException extends RuntimeException {
        FragmentCompatTransitionException(String message) {
            super(message);
        }
    }
}
