/*
 * Base transition that builds overlay copies of views for animation and tracks whether a
 * transition is running. getStartAnimObj and getEndAnimObj test bit flags in the anim type to
 * choose between a bitmap snapshot drawn in the root view's overlay and an image view added to the
 * container's overlay, then store the result on the AnimValue. Each overlay is cached on its
 * source view as a tag, and a listener on the transition hides the source view while the overlay
 * shows, then removes the overlay and the tag when the transition ends. getView and getViews
 * resolve target views from direct references, group children or ids, and return empty Optionals
 * when nothing matches.
 */
package com.huawei.transitionengine.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewOverlay;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.R;
import com.huawei.transitionengine.node.AnimTypeInfo;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public abstract class TransitionBase extends Transition {

    /**
     * value key for animvalue
     */
    public static final String VALUE_ANIM_VALUE = "VALUE_ANIM_KEY";

    /**
     * loc key for animvalue
     */
    public static final String VALUE_LOC = "VALUE_LOC";

    /**
     * log tag
     */
    private static final String TAG = "TransitionEngine_TransitionBase";

    /**
     * Holds the x and y pair filled by getLocationOnScreen.
     */
    private static final int LOCATION_CAPACITY = 2;

    /**
     * Set true on start and resume and false on end, cancel and pause by the listener from
     * addAniListener; it stays false if that listener is never registered.
     */
    private boolean isInTransition;

    /**
     * Called on transition start right after clear() by the addAniListener listener; empty here so
     * subclasses can override it.
     */
    protected void doReverse() {
        // Do nothing
    }

    /**
     * First hook run on transition start, before doReverse; it does nothing in this class.
     */
    void clear() {
        // Do nothing
    }

    @SuppressWarnings("deprecation")
    void getStartAnimObj(AnimValue startValue, AnimTypeInfo info,
                         ViewGroup container, View view, Rect rect) {
        // If any of these four arguments is null, the method logs and returns with startValue
        // unchanged.
        if (startValue == null || view == null || rect == null ||
                container == null) {
            Log.e(TAG, "transitionbase getStartAnimObj para is invalid.");
            return;
        }

        // The drawable flag 4 is tested before the image flag 2, so a type with both bits set,
        // e.g. 6, gets only a drawable.
        if ((info.getAnimType() & 4) == 4) {
            getOverlayDrawable(this, container, view, rect).ifPresent(
                    startValue::setOverlayDrawable);
        } else if ((info.getAnimType() & 2) == 2) {
            getOverlayView(this, container, view, rect, info.getImageViewSize())
                    .ifPresent(startValue::setOverlayView);
        } else {
            Log.d(TAG, "start obj is not drawable or image type.");
        }
    }

    @SuppressWarnings("deprecation")
    void getEndAnimObj(AnimValue endValue, AnimTypeInfo info,
                       ViewGroup container, View view, Rect rect) {
        if (endValue == null || view == null || rect == null ||
                container == null) {
            Log.e(TAG, "getEndAnimObj para is error.");
            return;
        }

        // End objects use 0x20 for drawable and 0x10 for image view, in that order, so 0x30 gives
        // only a drawable; the start flags 4 and 2 are ignored here.
        if ((info.getAnimType() & 0x20) == 0x20) {
            getOverlayDrawable(this, container, view, rect).ifPresent(
                    endValue::setOverlayDrawable);
        } else if ((info.getAnimType() & 0x10) == 0x10) {
            getOverlayView(this, container, view, rect, info.getImageViewSize())
                    .ifPresent(endValue::setOverlayView);
        } else {
            Log.d(TAG, "end obj is not drawable or image type.");
        }
    }

    @SuppressWarnings("deprecation")
    protected Optional<View> getView(ViewGroup sceneRoot, int containerId, int childIndex, int id) {
        View v;
        if (sceneRoot == null) {
            Log.e(TAG, "getView container is null");
            return Optional.empty();
        }

        // Get the view from container's child.
        if (Utils.isIdValid(containerId) && Utils.isIdValid(childIndex)) {
            // Container plus child index has priority. An out-of-range index makes getChildAt
            // return null, so this returns empty without trying the plain id. Only a missing or
            // non-ViewGroup container falls through to the id lookup.
            v = sceneRoot.findViewById(containerId);
            if (v instanceof ViewGroup) {
                return Optional.ofNullable(((ViewGroup) v).getChildAt(childIndex));
            }
        }

        // Get the view by id.
        if (Utils.isIdValid(id)) {
            return Optional.ofNullable(sceneRoot.findViewById(id));
        }

        Log.e(TAG, "getView no valid param.");
        return Optional.empty();
    }

    @SuppressWarnings("deprecation")
    protected Optional<Collection<View>> getViews(ViewGroup sceneRoot, ExitEnterAnimNode animNode) {
        View result;
        if (sceneRoot == null || animNode == null) {
            Log.e(TAG, "getViews input para is error.");
            return Optional.empty();
        }

        int groupViewIndex = animNode.groupChildIndex();
        int id = animNode.id();

        // firstly, get its direct view.
        result = animNode.view();
        // A view held directly by the node wins over both group and id lookups.
        if (result != null) {
            return Optional.of(Arrays.asList(result));
        }

        // secondly, get its view group.
        if (animNode.isGroupValid()) {
            // Once the group is valid, the id is never consulted, even when the group view is not
            // found.
            Optional<View> groupView = animNode.getGroupView(sceneRoot);
            return groupView.map(view -> getViewGroupViews(view, groupViewIndex));
        }

        // finally, get its view by id.
        if (Utils.isIdValid(id)) {
            // An id that finds nothing falls through to the empty result.
            result = sceneRoot.findViewById(id);
            if (result != null) {
                return Optional.of(Arrays.asList(result));
            }
        } else {
            Log.e(TAG, "transition base get views error.");
        }

        return Optional.empty();
    }

    @SuppressWarnings("deprecation")
    private Collection<View> getViewGroupViews(View view, int groupViewIndex) {
        View child;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Fetched before the index is checked, but used only when the index is valid.
            child = group.getChildAt(groupViewIndex);

            // If groupViewIndex is invalid, get all children of group view.
            if (!Utils.isIdValid(groupViewIndex)) {
                // An invalid index selects every child, e.g. a group with three children gives a
                // list of three, and an empty group gives an empty list.
                List<View> allViews = new ArrayList<View>();
                for (int i = 0, count = group.getChildCount(); i < count; i++) {
                    allViews.add(group.getChildAt(i));
                }
                return allViews;
            }

            // Get the specified view of group view.
            if (child != null) {
                return Arrays.asList(child);
            }
        }

        // A non-ViewGroup or a missing child yields an empty list, not an empty Optional, so
        // getViews still reports a present value.
        return Collections.emptyList();
    }

    @SuppressWarnings("deprecation")
    private Optional<Drawable> getOverlayDrawable(Transition transition, ViewGroup container,
                                                  View view, Rect location) {
        Drawable drawable = null;
        // A drawable cached by an earlier call is reused and no second listener is added, so
        // repeated requests for the same view share one overlay.
        Object tag = view.getTag(R.id.transition_overlay_drawable);
        if (tag instanceof Drawable) {
            drawable = (Drawable) tag;
        } else {
            int[] rootContentLocation = new int[LOCATION_CAPACITY];
            // Size comes from the rect, so a rect with zero or negative width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(location.right - location.left,
                    location.bottom - location.top,
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            drawable = new BitmapDrawable(bitmap);

            container.getRootView().getLocationOnScreen(rootContentLocation);
            Log.i(TAG,
                    String.format(Locale.ENGLISH,
                    "getOverlayDrawable: rootView = %s, %s", rootContentLocation[0], rootContentLocation[1]));
            // Converts screen coordinates to root-view coordinates; e.g. rect left 300 with the
            // root at screen x 0 gives bounds left 300, and with the root at screen x 100 gives
            // 200.
            drawable.setBounds(location.left - rootContentLocation[0], location.top - rootContentLocation[1],
                    location.right - rootContentLocation[0], location.bottom - rootContentLocation[1]);
            // Cached before the listener is attached so later calls for this view reuse it until
            // the transition ends.
            view.setTag(R.id.transition_overlay_drawable, drawable);

            // Captured now, before the start callback sets it to 0, so the end callback can
            // restore the exact prior value.
            final float alpha = view.getTransitionAlpha();
            final ViewOverlay overlay = container.getRootView().getOverlay();

            final Drawable finalDrawable = drawable;
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // The snapshot joins the root overlay only when the transition starts, not
                    // when it is created.
                    overlay.add(finalDrawable);
                    view.setTransitionAlpha(0);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    overlay.remove(finalDrawable);
                    view.setTransitionAlpha(alpha);
                    // The listener detaches itself and clears the tag, so the next transition
                    // takes a fresh snapshot.
                    transition.removeListener(this);
                    view.setTag(R.id.transition_overlay_drawable, null);
                }
            });
        }
        return Optional.ofNullable(drawable);
    }

    private Optional<View> getOverlayView(Transition transition, ViewGroup container, View view,
                                          Rect location, int imageViewSize) {
        Object tag = view.getTag(R.id.transition_overlay_view);
        // A cached image view is returned without repositioning it or adding another listener.
        if (tag instanceof View) {
            return Optional.ofNullable((View) tag);
        } else {
            final Optional<View> optionalImg = createOverlayView(container, view, imageViewSize);
            optionalImg.ifPresent(img -> {
                // Unlike the drawable path, the image view is added to the container's overlay
                // immediately and positioned relative to the container, not the root view.
                addViewToOverlay(container, img, location);
                addTransitionListner(transition, view, img, container);
            });

            return optionalImg;
        }
    }

    private Optional<View> createOverlayView(ViewGroup container, View view, int imageViewSize) {
        View imgView = Utils.createOverlayImageView(container, view, imageViewSize);
        // The tag is written even when the created view is null, and a null tag makes the next
        // call try again.
        view.setTag(R.id.transition_overlay_view, imgView);
        return Optional.ofNullable(imgView);
    }

    private void addViewToOverlay(ViewGroup container, View overlayView, Rect rect) {
        // Added first, then shifted so its left equals rect.left minus the container's screen x;
        // e.g. rect.left 400, container at x 100 and current left 0 gives an offset of 300.
        container.getOverlay().add(overlayView);

        int[] rootContentLocation = new int[LOCATION_CAPACITY];
        container.getLocationOnScreen(rootContentLocation);
        overlayView.offsetLeftAndRight(rect.left - rootContentLocation[0] - overlayView.getLeft());
        overlayView.offsetTopAndBottom(rect.top - rootContentLocation[1] - overlayView.getTop());
    }

    private void addTransitionListner(Transition transition, View view, View overlayView,
                                      ViewGroup container) {
        final ViewGroupOverlay overlay = container.getOverlay();
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                view.setTransitionAlpha(0);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                overlay.remove(overlayView);
                view.setTag(R.id.transition_overlay_view, null);
                // Restores alpha to 1, not the view's earlier value, unlike the drawable path.
                view.setTransitionAlpha(1);
                transition.removeListener(this);
            }

            @Override
            public void onTransitionPause(Transition transition) {
                // On pause the overlay is removed while the source view stays hidden; on resume it
                // is re-added only if it has no parent, so it is never attached twice.
                overlay.remove(overlayView);
            }

            @Override
            public void onTransitionResume(Transition transition) {
                if (overlayView.getParent() == null) {
                    overlay.add(overlayView);
                }
            }
        });
    }

    /**
     * Add AniListener for Transition
     * set attribute isintransition
     */
    protected void addAniListener() {
        // Each call registers another listener. On start, clear runs before doReverse, and the
        // flag is raised only after both return.
        addListener(new TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                clear();
                doReverse();
                isInTransition = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                isInTransition = false;
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                isInTransition = false;
            }

            @Override
            public void onTransitionPause(Transition transition) {
                isInTransition = false;
            }

            @Override
            public void onTransitionResume(Transition transition) {
                isInTransition = true;
            }
        });
    }

    /**
     * Tells whether a transition is running
     *
     * @return the value of isintransition
     */
    boolean getIsInTransition() {
        // Reads the flag maintained by the addAniListener listener; it stays false if
        // addAniListener was never called.
        return isInTransition;
    }

}
