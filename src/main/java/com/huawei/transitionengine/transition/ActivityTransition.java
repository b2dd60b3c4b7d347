/*
 * Installs animation effects, built from the inherited enter, exit and share node lists, into an
 * Activity's Window transitions. The source side calls getBundle, which sets the exit adapter on
 * the source window and returns scene-transition options that pair each resolved source view with
 * the name plus its node index. The destination calls setTransition, which sets the enter and
 * shared-element adapters on its window. Each adapter stores an AnimValue under "VALUE_ANIM_KEY"
 * for each matched view, with its screen rect under "VALUE_LOC". In createAnimator each node's
 * AnimCreators build animators, which fetchAnimator merges into one. Adapters are created on first
 * use and then reused.
 */
package com.huawei.transitionengine.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.TransitionValues;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.anim.AnimCreator;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.node.ShareAnimNode;
import com.huawei.transitionengine.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * TransitionEngine ActivityTransition Class Is used for Scene Transition between
 * Activities, a convenience class for HwTransition.
 *
 * Set transition to Window: transition.setTransition(toActivity).
 * Get bundle which controls the transition behavior with OS and pass it to the
 * startActivity(...) method: transition.getBundle(fromActivity, fromViews).
 */

public class ActivityTransition extends HwTransition<ActivityTransition> {
    private static final String TAG = "TransitionEngine_ActivityTransition";

    /**
     * Created by the first setTransition call that finds share nodes; its named targets are fixed
     * at that point.
     */
    private ActivityShareTransitionAdapter shareTransition;
    /**
     * Enter adapter for the destination window; its targets are resolved against the activity
     * passed to the first setTransition call that creates it.
     */
    private ActivityEnterOrExitTransitionAdapter enterTransition;
    /**
     * Exit adapter for the source window; its targets are resolved against the activity passed to
     * the first getBundle call that creates it.
     */
    private ActivityEnterOrExitTransitionAdapter exitTransition;

    public ActivityTransition(String transitionName) {
        super(transitionName);
    }

    /**
     * Builds the startActivity options: exit transition first, then one shared-element pair per
     * share node whose source view resolves, falling back to plain scene-transition options when
     * no pair is made.
     */
    public Bundle getBundle(Activity fromActivity, View... fromViews) {
        // With no exit nodes the source window's exit transition is left as it is; otherwise the
        // cached adapter is reused even if a different activity is passed later.
        if (!exitAnimNodeList.isEmpty()) {
            if (exitTransition == null) {
                exitTransition = new ActivityTransition.ActivityEnterOrExitTransitionAdapter(
                        fromActivity,
                        true);
            }
            fromActivity.getWindow().setExitTransition(exitTransition);
            Log.i(TAG, "getBundle: exit transition added");
        }

        // A scene-transition bundle is still returned so that the window enter and exit
        // transitions run without any shared elements.
        if (shareAnimNodeList.isEmpty()) {
            Log.i(TAG, "getBundle: shareAnimNode is empty");
            return ActivityOptionsCompat.makeSceneTransitionAnimation(fromActivity).toBundle();
        }
        //cache started viewList(if exist) for Share transition
        mapViews(fromViews);

        // Runs after mapViews, so nodes that were handed a start view can resolve it in
        // getFromView.
        List<Pair> pairList = new ArrayList<>();
        for (int i = 0; i < shareAnimNodeList.size(); i++) {
            Optional<View> fromView = shareAnimNodeList.get(i).getFromView(fromActivity);
            // The index suffix is the link between both sides: with name "card", node 2 pairs its
            // view with "card2", the destination adapter sets "card2" on its target view, and
            // getAnimNodeByName parses 2 back out to find the same node.
            final String childName = name + i;
            fromView.ifPresent(view -> {
                pairList.add(Pair.create(view, childName));
                Log.d(TAG, String.format(Locale.ENGLISH,
                        "getBundle: add pair, view=%s,name=%s", view, childName));
            });
        }
        // A node whose source view does not resolve adds no pair, so the bundle carries only the
        // nodes that resolved; if none resolve, the default options are used.
        if (!pairList.isEmpty()) {
            Log.i(TAG,
                    String.format(Locale.ENGLISH,
                            "getBundle: pairList size=%s, return share bundle", pairList.size()));
            return ActivityOptionsCompat
                    .makeSceneTransitionAnimation(fromActivity, pairList.toArray(new Pair[pairList.size()]))
                    .toBundle();
        }
        Log.i(TAG, "getBundle: pairList is empty, return default bundle");
        return ActivityOptionsCompat.makeSceneTransitionAnimation(fromActivity).toBundle();
    }

    /**
     * Installs enter and shared-element adapters on the destination window and returns this for
     * chaining; a null activity changes nothing.
     */
    public ActivityTransition setTransition(Activity toActivity) {
        if (null == toActivity) {
            Log.e(TAG, "setTransition toActivity is null.");
            return this;
        }

        if (!enterAnimNodeList.isEmpty()) {
            // Cached after the first call, so a later call with another activity keeps the targets
            // found in the first one.
            if (enterTransition == null) {
                enterTransition = new ActivityEnterOrExitTransitionAdapter(
                        toActivity, false);
            }
            Log.i(TAG, "setTransition: enterTransition added");
            toActivity.getWindow().setEnterTransition(enterTransition);
        }

        // The shared adapter sets transition names on destination views in its constructor, so
        // those names exist from the moment it is created.
        if (!shareAnimNodeList.isEmpty()) {
            if (shareTransition == null) {
                shareTransition = new ActivityShareTransitionAdapter(toActivity);
            }
            Log.i(TAG, "setTransition: shareTransition added");
            toActivity.getWindow().setSharedElementEnterTransition(shareTransition);
        }
        return this;
    }

    public TransitionBase getExitTransition() {
        return exitTransition;
    }

    public TransitionBase getShareTransition() {
        return shareTransition;
    }

    public TransitionBase getEnterTransition() {
        return enterTransition;
    }

    /**
     * Maps start views onto share nodes by position and sets the epicenter. With three views and
     * two nodes the third view is ignored. With one view and two nodes only node 0 gets a start
     * view. Null or empty input leaves both the nodes and the epicenter unchanged.
     */
    private ActivityTransition mapViews(View... startViews) {
        if (startViews == null || startViews.length <= 0) {
            return this;
        }
        // Only the first view defines the epicenter; both adapters return this rect from
        // getEpicenter.
        epicenterRect = Utils.getScreenRect(startViews[0]);
        if (!shareAnimNodeList.isEmpty()) {
            for (int i = 0; i < startViews.length; i++) {
                if (i < shareAnimNodeList.size()) {
                    shareAnimNodeList.get(i).fromView(startViews[i]);
                }
            }
        }
        return this;
    }

    /**
     * fetch the fully controllable Animator.
     *
     * @param animatorList the created Animators
     * @return the Animator fetched
     */
    private Optional<Animator> fetchAnimator(List<Animator> animatorList) {
        Log.i(TAG,
                String.format(Locale.ENGLISH, "fetchAnimator: animator size=%s",
                        animatorList.size()));
        // An empty list yields no animator, which the adapters turn into a null return so the
        // framework animates nothing for that view.
        if (animatorList.isEmpty()) {
            if (animatorList.isEmpty()) {
                Log.w(TAG,
                        String.format(Locale.ENGLISH,
                                "createAnimator: animatorList is empty, return null"));
                return Optional.empty();
            }
            return Optional.empty();
        }
        // A single animator is returned as it is; two or more are wrapped in an AnimatorSet so
        // they start together.
        if (animatorList.size() == 1) {
            return Optional.of(animatorList.get(0));
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        return Optional.of(set);
    }

    /**
     * True if any of the three adapters reports it is running, checked in the order exit, enter,
     * share; an adapter never created counts as not running.
     */
    public boolean isInTransition() {
        boolean isInTransition = false;
        if (exitTransition != null) {
            isInTransition = exitTransition.getIsInTransition();
        }
        if (isInTransition) {
            return true;
        }
        if (enterTransition != null) {
            isInTransition = enterTransition.getIsInTransition();
        }
        if (isInTransition) {
            return true;
        }
        if (shareTransition != null) {
            isInTransition = shareTransition.getIsInTransition();
        }
        return isInTransition;
    }

    /**
     * Inner Class that overwrite TransitionBase to apply enter/exit animation effects in activity.
     */
    public class ActivityEnterOrExitTransitionAdapter extends TransitionBase {
        /**
         * Holds the same list object as the outer exit or enter list, so nodes added later are
         * seen during capture and lookup but were never added as targets.
         */
        private List<ExitEnterAnimNode> animNodeList;
        private boolean isExit;
        private String logTag;

        /**
         * Resolves each node's target in this order: its explicit view, then a group id (one child
         * by index, or else every child), then a plain id. A null activity returns early with no
         * targets and no listener added.
         */
        public ActivityEnterOrExitTransitionAdapter(Activity activity, boolean isExit) {
            super();
            this.isExit = isExit;
            this.animNodeList = isExit ? exitAnimNodeList : enterAnimNodeList;
            this.logTag = isExit ? "exit" : "enter";
            if (activity == null) {
                Log.e(TAG, "ActivityEnterOrExitTransitionAdapter activity is null.");
                return;
            }
            for (ExitEnterAnimNode animNode : animNodeList) {
                if (animNode.view() != null) {
                    addTarget(animNode.view());
                    Log.i(TAG,
                            String.format(Locale.ENGLISH,
                                    "ActivityEETransitionAdapter: %s view add target view=%s", logTag,
                                    animNode.view()));
                } else if (Utils.isIdValid(animNode.groupId())) {
                    // If the id finds nothing, or finds a view that is not a ViewGroup, this node
                    // adds no target.
                    View root = activity.findViewById(animNode.groupId());
                    if (root instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) root;
                        // A valid child index limits the target to that single child; otherwise
                        // every current child of the group becomes a target.
                        if (Utils.isIdValid(animNode.groupChildIndex())) {
                            View view = group.getChildAt(animNode.groupChildIndex());
                            addTarget(view);
                            Log.i(TAG,
                                    String.format(Locale.ENGLISH,
                                            "ActivityEETransitionAdapter: %s group childIndex add target view=%s",
                                            logTag, view));
                        } else {
                            for (int i = 0; i < group.getChildCount(); i++) {
                                addTarget(group.getChildAt(i));
                                Log.i(TAG,
                                        String.format(Locale.ENGLISH,
                                                "ActivityEETransitionAdapter: %s group add target view=%s",
                                                logTag, group.getChildAt(i)));
                            }
                        }
                    }
                } else if (Utils.isIdValid(animNode.id())) {
                    View view = activity.findViewById(animNode.id());
                    addTarget(view);
                    Log.i(TAG,
                            String.format(Locale.ENGLISH,
                                    "ActivityEETransitionAdapter: %s id add target view=%s", logTag,
                                    view));
                } else {
                    Log.i(TAG,
                            String.format(Locale.ENGLISH,
                                    "ActivityEETransitionAdapter: %s add target view=null", logTag));
                }
            }
            addAniListener();
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
            // Both capture passes go through captureValues, so start and end values share the same
            // key layout that createAnimator reads.
            captureValues(transitionValues, true);
            Log.i(TAG, "captureStartValues: " + logTag);
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
            captureValues(transitionValues, false);
            Log.i(TAG, "captureEndValues: " + logTag);
        }

        @Override
        public Rect getEpicenter() {
            // Both adapters share the outer epicenter, which mapViews sets from the first start
            // view.
            return ActivityTransition.this.epicenterRect;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot,
                                       TransitionValues startTransitionValues,
                                       TransitionValues endTransitionValues) {
            // The framework passes null values when a target is absent in one of the states; in
            // that case no animator is made for this view.
            if (startTransitionValues == null || endTransitionValues == null) {
                String text = startTransitionValues == null ? "startTransitionValues" : "endTransitionValues";
                Log.w(TAG, "createAnimator:" + logTag + text + " is null");
                return null;
            }

            // Both states need the AnimValue that captureValues stores; it is missing when no node
            // with creators matched the view.
            Object startViewValue = startTransitionValues.values.get("VALUE_ANIM_KEY");
            Object endViewValue = endTransitionValues.values.get("VALUE_ANIM_KEY");
            if (!(startViewValue instanceof AnimValue && endViewValue instanceof AnimValue)) {
                Log.w(TAG, "endViewValue or startViewValue type is error.");
                return null;
            }

            // The node is found from the end view; when several nodes match, the first in list
            // order is used.
            final Optional<ExitEnterAnimNode> optionalAnimNode = findAnimNodeByView(endTransitionValues.view);
            if (!optionalAnimNode.isPresent()) {
                Log.w(TAG, String.format(Locale.ENGLISH, "createAnimator: %s find animNode of %s is null",
                        logTag, endTransitionValues.view));
                return null;
            }
            final ExitEnterAnimNode animNode = optionalAnimNode.get();
            AnimValue startAnimValue = (AnimValue) startViewValue;
            // A missing or non-Rect location on either side ends the method with no animator,
            // before any creator runs.
            if (!(startAnimValue.get("VALUE_LOC") instanceof Rect)) {
                return null;
            }
            Rect startRectValue = (Rect) startAnimValue.get("VALUE_LOC");
            // The base-class helpers take the node's type info and the captured rect before the
            // creators run, so the creators receive the AnimValues after these helpers have
            // handled them.
            getStartAnimObj(startAnimValue,
                    animNode.getAnimTypeInfo(),
                    sceneRoot,
                    startTransitionValues.view,
                    startRectValue);

            AnimValue endAnimValue = (AnimValue) endViewValue;
            if (!(endAnimValue.get("VALUE_LOC") instanceof Rect)) {
                return null;
            }
            Rect endRectValue = (Rect) endAnimValue.get("VALUE_LOC");
            getEndAnimObj(endAnimValue,
                    animNode.getAnimTypeInfo(),
                    sceneRoot,
                    endTransitionValues.view,
                    endRectValue);

            // Each creator may return nothing; each animator it does return is passed through
            // setAnimatorInfo with its creator and node before being collected.
            List<Animator> animatorList = new ArrayList<>();
            for (AnimCreator creator : animNode.getAnimCreatorList()) {
                Optional<Animator> optionalAnimator = creator
                        .create(sceneRoot, startAnimValue, endAnimValue, this);
                Log.i(TAG, String
                        .format(Locale.ENGLISH,
                                "createAnimator: %s, %s, animator status is = %s",
                                logTag,
                                creator.getClass().getSimpleName(),
                                optionalAnimator.isPresent()));
                if (optionalAnimator.isPresent()) {
                    animatorList
                            .add(ActivityTransition.this.setAnimatorInfo(optionalAnimator.get(), creator, animNode));
                }
            }
            // Returning null tells the framework that this view has no animation.
            return fetchAnimator(animatorList).orElse(null);
        }

        /**
         * Scans the nodes in order and returns the first one that reports a match for the view; a
         * null view matches none.
         */
        private Optional<ExitEnterAnimNode> findAnimNodeByView(View view) {
            if (view == null) {
                return Optional.empty();
            }
            ExitEnterAnimNode targetAnimNode = null;
            for (ExitEnterAnimNode node : animNodeList) {
                if (node.isViewMatched(view)) {
                    targetAnimNode = node;
                    break;
                }
            }
            return Optional.ofNullable(targetAnimNode);
        }

        @Override
        protected void doReverse() {
            // Does nothing unless the outer transition is in reverse mode; then every creator of
            // each exit or enter node, as chosen by isExit, is told to reverse.
            if (!ActivityTransition.this.isReverse()) {
                return;
            }
            List<ExitEnterAnimNode> list = isExit ?
                    getExitAnimNodeList() :
                    getEnterAnimNodeList();
            for (ExitEnterAnimNode node : list) {
                for (AnimCreator creator : node.getAnimCreatorList()) {
                    creator.reverse();
                }
            }
        }

        /**
         * capture the startAnimValue or endAnimValue.
         *
         * @param transitionValues the TransitionValues
         * @param isStart True or False
         */
        private void captureValues(TransitionValues transitionValues, boolean isStart) {
            // Writes one AnimValue per view into transitionValues, which is the place the
            // framework later hands back to createAnimator.
            if (transitionValues == null || transitionValues.view == null) {
                return;
            }
            View view = transitionValues.view;
            Log.d(TAG, "activityTransition cpatureValues : " + logTag + " isStart: " + isStart
                    + " View: " + view);
            for (ExitEnterAnimNode animNode : animNodeList) {
                // Nodes with no animation are skipped, so a view reached only through such nodes
                // gets no AnimValue and createAnimator returns null for it.
                if (animNode.isAnimEmpty()) {
                    continue;
                }
                if (!animNode.isViewMatched(view)) {
                    continue;
                }
                // An AnimValue already stored for this view is reused, so several nodes matching
                // the same view all capture into one object.
                AnimValue animValue = (AnimValue) transitionValues.values.get("VALUE_ANIM_KEY");
                if (animValue == null) {
                    animValue = new AnimValue(view);
                    transitionValues.values.put("VALUE_ANIM_KEY", animValue);
                }

                //Capture AnimObjValue
                List<AnimCreator> creatorList = animNode.getAnimCreatorList();
                if (isStart) {
                    for (AnimCreator creator : creatorList) {
                        creator.captureStart(animValue);
                    }
                } else {
                    for (AnimCreator creator : creatorList) {
                        creator.captureEnd(animValue);
                    }
                }
                // capture location
                animValue.put("VALUE_LOC", Utils.getScreenRect(view));
            }
        }
    }

    /**
     * Inner Class that overwrite TransitionBase to apply share animation effects in activity.
     */
    public class ActivityShareTransitionAdapter extends TransitionBase {
        public ActivityShareTransitionAdapter(Activity activity) {
            // Start time for the construction cost printed at the end.
            long handlerStartTime = SystemClock.elapsedRealtime();
            if (activity == null) {
                Log.e(TAG, "ActivityShareTransitionAdapter activity is null.");
                return;
            }
            // For each node the destination view is taken from its explicit view, then from a
            // group child (group from a view or else an id), then from a plain id.
            for (int index = 0; index < shareAnimNodeList.size(); index++) {
                ShareAnimNode node = shareAnimNodeList.get(index);
                View targetView = null;
                View view = node.toView();
                if (view != null) {
                    targetView = node.toView();
                } else if (Utils.isIdValid(node.toGroupChildIndex())) {
                    ViewGroup group = null;
                    if (node.toGroupView() != null) {
                        group = node.toGroupView();
                    } else if (Utils.isIdValid(node.toGroupId())) {
                        group = (ViewGroup) activity.findViewById(node.toGroupId());
                    }
                    if (group != null) {
                        targetView = group.getChildAt(node.toGroupChildIndex());
                    }
                } else if (Utils.isIdValid(node.toId())) {
                    targetView = activity.findViewById(node.toId());
                }
                if (targetView != null) {
                    // Giving the destination view the same name that getBundle paired with the
                    // source view is what lets the framework match the two views across
                    // activities.
                    targetView.setTransitionName(name + index);
                    // Targets are added by name, so only views carrying one of these indexed names
                    // take part in this transition.
                    addTarget(name + index);
                    Log.d(TAG,
                            String.format(Locale.ENGLISH,
                                    "ActivityShareTransitionAdapter: add transitionName=%s, view=%s",
                                    targetView.getTransitionName(), targetView));
                }
            }
            // Runs even when no node resolved a view; only a null activity skips it.
            addAniListener();
            Log.i(TAG,
                    String.format(Locale.ENGLISH, "create ActivityShareTransitionAdapter cost=%s ms: ",
                            SystemClock.elapsedRealtime() - handlerStartTime));
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
            captureValues(transitionValues, true);
            Log.i(TAG, "captureStartValues: share");
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
            captureValues(transitionValues, false);
            Log.i(TAG, "captureEndValues: share");
        }

        @Override
        public Rect getEpicenter() {
            return ActivityTransition.this.epicenterRect;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot,
                                       TransitionValues startValues,
                                       TransitionValues endValues) {
            // Start time for the cost figure logged after the animators are built.
            long startTime = SystemClock.elapsedRealtime();
            View startView = startValues == null ? null : startValues.view;
            View endView = endValues == null ? null : endValues.view;
            // Checks that both views exist and that the end view's transition name maps back to a
            // share node.
            if (!isValid(startView, endView)) {
                Log.e(TAG, "startView or endView is error.");
                return null;
            }
            Object startObj = startValues.values.get("VALUE_ANIM_KEY");
            Object endObj = endValues.values.get("VALUE_ANIM_KEY");
            // Both sides must hold an AnimValue and a Rect location from captureValues; otherwise
            // nothing is animated.
            if (!(startObj instanceof AnimValue && endObj instanceof AnimValue)) {
                Log.e(TAG, "startAnimValue or endAnimValue is error.");
                return null;
            }
            AnimValue startAnimValue = (AnimValue) startObj;
            AnimValue endAnimValue = (AnimValue) endObj;
            Object startRectValue = startAnimValue.get("VALUE_LOC");
            Object endRectValue = endAnimValue.get("VALUE_LOC");
            if (!(startRectValue instanceof Rect && endRectValue instanceof Rect)) {
                Log.e(TAG, "startRectValue or endRectValue is error.");
                return null;
            }
            Rect startLoc = (Rect) startRectValue;
            Rect endLoc = (Rect) endRectValue;

            if (endView == null) {
                return null;
            }
            // The node is found again by the end view's name; the consumer built here receives the
            // captured values and fills animatorList, which stays empty if no node is found.
            Optional<ShareAnimNode> optionalAnimNode = getAnimNodeByName(endView.getTransitionName());
            List<Animator> animatorList = new ArrayList<>();
            optionalAnimNode.ifPresent(new ActivityShareAnimConsumer(this, startAnimValue, sceneRoot, startView,
                    startLoc, endAnimValue, endView, endLoc, animatorList));
            Log.i(TAG,
                    String.format(Locale.ENGLISH, "createAnimator: share cost=%s ms, size=%s : ",
                            SystemClock.elapsedRealtime() - startTime, animatorList.size()));
            // Several animators from one node are merged to play together; none gives null.
            return fetchAnimator(animatorList).orElse(null);
        }

        /**
         * Builds the animators of one share node and adds them to the list.
         */
        void onShareAnimNode(AnimValue startAnimValue, ViewGroup sceneRoot, View startView, Rect startLoc,
                             AnimValue endAnimValue, View endView, Rect endLoc, List animatorList,
                             ShareAnimNode animNode) {
            //capture AnimObj and LocationValue
            getStartAnimObj(startAnimValue, animNode.getAnimTypeInfo(), sceneRoot, startView, startLoc);
            // Start and end helpers both run before any creator, so each creator receives both
            // processed AnimValues.
            getEndAnimObj(endAnimValue, animNode.getAnimTypeInfo(), sceneRoot, endView, endLoc);
            // Each animator a creator returns goes through setAnimatorInfo, the same step the
            // enter and exit adapter uses.
            for (AnimCreator animCreator : animNode.getAnimCreatorList()) {
                Optional<Animator> optionalAnimator = animCreator
                        .create(sceneRoot, startAnimValue, endAnimValue, this);
                Log.i(TAG,
                        String.format(Locale.ENGLISH,
                                "createAnimator: share create animCreator=%s, animator is null=%s",
                                animCreator.getClass().getSimpleName(), !optionalAnimator.isPresent()));
                if (optionalAnimator.isPresent()) {
                    animatorList
                            .add(ActivityTransition.this.setAnimatorInfo(optionalAnimator.get(), animCreator,
                                    animNode));
                }
            }
        }

        /**
         * Accepts the pair only when both views are non-null and the end view's name resolves to a
         * share node.
         */
        private boolean isValid(View startView, View endView) {
            if (startView == null || endView == null) {
                Log.w(TAG,
                        String.format(Locale.ENGLISH,
                                "createAnimator: share startView=%s, endView=%s", startView, endView));
                return false;
            }

            Optional<ShareAnimNode> optionalAnimNode = getAnimNodeByName(endView.getTransitionName());
            if (!optionalAnimNode.isPresent()) {
                Log.w(TAG, String.format(Locale.ENGLISH,
                        String.format(Locale.ENGLISH, "createAnimator: getTransitionName, animNode is null")));
                return false;
            }
            return true;
        }

        @Override
        protected void doReverse() {
            // Reverses every creator of every share node, and only when the outer transition is in
            // reverse mode.
            if (!ActivityTransition.this.isReverse()) {
                return;
            }
            for (ShareAnimNode node : shareAnimNodeList) {

                for (AnimCreator creator : node.getAnimCreatorList()) {
                    creator.reverse();
                }

            }
        }

        /**
         * capture start animObj and end animObj.
         *
         * @param transitionValues the TransitionValues
         * @param isStart True or False
         */
        private void captureValues(TransitionValues transitionValues, boolean isStart) {
            // Null values are ignored; otherwise the view's transition name decides which share
            // node, if any, captures it.
            if (transitionValues == null) {
                Log.e(TAG, "captureValues transitionValues is null.");
                return;
            }
            View view = transitionValues.view;
            // Views whose names do not resolve to a node keep no AnimValue, so createAnimator
            // later skips them.
            Optional<ShareAnimNode> optionalAnimNode = getAnimNodeByName(view.getTransitionName());
            if (!optionalAnimNode.isPresent()) {
                Log.w(TAG, "captureValues: get share animNode null, transitionName="
                        + view.getTransitionName());
                return;
            }
            ShareAnimNode animNode = optionalAnimNode.get();
            Object animDate = transitionValues.values.get("VALUE_ANIM_KEY");
            // An AnimValue already stored under the key is reused; otherwise a new one is made,
            // and either way it is stored back.
            AnimValue animValue = (animDate instanceof AnimValue) ? (AnimValue) animDate
                    : new AnimValue(view);
            transitionValues.values.put("VALUE_ANIM_KEY", animValue);
            // Here the location is stored before the creators capture, while the enter and exit
            // adapter stores it after them.
            animValue.put("VALUE_LOC", Utils.getScreenRect(view));

            List<AnimCreator> creatorList = animNode.getAnimCreatorList();
            if (isStart) {
                for (AnimCreator creator : creatorList) {
                    creator.captureStart(animValue);
                }
            } else {
                for (AnimCreator creator : creatorList) {
                    creator.captureEnd(animValue);
                }
            }
        }

        /**
         * Turns an indexed name back into a node. The first name.length() characters are cut off
         * and the rest is parsed: with name "card", "card1" gives node 1. Those leading characters
         * are not compared with name. A shorter string or a non-numeric rest is caught and gives
         * an empty result.
         */
        private Optional<ShareAnimNode> getAnimNodeByName(String transitionName) {
            if (transitionName == null) {
                return Optional.empty();
            }
            ShareAnimNode animNode = null;
            try {
                int index = Integer.parseInt(transitionName.substring(name.length()));
                // Indices past the end of shareAnimNodeList give an empty result instead of a
                // node.
                if (index <= shareAnimNodeList.size() - 1) {
                    animNode = shareAnimNodeList.get(index);
                }
            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                Log.e(TAG, "captureEEValues error");
            }
            return Optional.ofNullable(animNode);
        }
    }
}
