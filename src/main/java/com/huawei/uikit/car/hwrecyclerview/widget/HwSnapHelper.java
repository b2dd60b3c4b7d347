package com.huawei.uikit.car.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;
import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.huawei.dynamicanimation.interpolator.SpringInterpolator;
import com.huawei.uikit.hwrecyclerview.widget.HwLinearLayoutManager;

import java.util.Locale;

/**
 * The helper class that snaps RecyclerView items to a configurable gravity.
 *
 */
public class HwSnapHelper extends SnapHelper {
    /**
     * Scales the normalized target vector into pixel budgets for the seek phase. A unit vector (0,
     * 1) gives an interim dy of 10000, which the scroller spends before it restarts the fling
     * action.
     */
    private static final int INTERIM_SCALE = 10000;

    private static final float DEFAULT_SCALE = 1;

    private static final int DEFAULT_FLING_ITEMS = 2;

    private static final int DEFAULT_SNAP_ITEMS = 2;

    private static final int DEFAULT_FLING_LIMIT = 100;

    /**
     * Same value as RecyclerView.NO_POSITION, so both constants can be compared with adapter and
     * layout positions.
     */
    private static final int NO_POSITION = -1;

    /**
     * Package-private so SnapScrollListener can write it. It holds -1, 0 or 1, and the last writer
     * wins: the scroll listener or calculateFlingJump.
     */
    int scrollDirection;

    private static final int DIRECTION_FORWARD = 1;

    private static final float DEFAULT_FRICTION = 1.2f;

    private static final float DEFAULT_DECELERATION_SCALE = 1.0f;

    private static final float DEFAULT_STIFFNESS = 150;

    private static final float DEFAULT_DAMPING = 25;

    private static final int DEFAULT_SCROLL_FACTOR = 100;

    private static final String TAG = "HwSnapHelper";

    private SnapListener snapListener;

    private int gravity;

    /**
     * Added in attachToRecyclerView and removed before switching views, so at most one
     * registration per attached RecyclerView.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new SnapScrollListener(this);

    /**
     * Caps the items jumped per fling in either direction. setMaxFlingItem ignores zero and
     * negative values.
     */
    private int maxFlingItem = DEFAULT_FLING_LIMIT;

    private boolean pendingSnap = false;

    private RecyclerView mRecyclerView;

    private boolean allowEdgeSnap = false;

    private boolean isReverseLayout = false;

    /**
     * Adapter position of the view most recently chosen by findSnapViewByGravity, or NO_POSITION.
     * It is reported to the listener when scrolling goes idle.
     */
    private int snapPosition;

    private boolean isRtl;

    private int snapMode = 0;

    /**
     * True while the state is not idle, so onSnap fires only on the transition into idle and not
     * on repeated idle callbacks.
     */
    private boolean isScrolling = false;

    private OrientationHelper verticalHelper;

    private OrientationHelper horizontalHelper;

    private boolean isVertical = false;

    /**
     * If it's set to true, the scroller reuses the current fling velocity when the target is found
     */
    private boolean useCurrentVelocity = true;

    private HwDecelerateInterpolator decelerateInterpolator = null;

    private SpringInterpolator springInterpolator = null;

    private View cachedSnapView;

    /**
     * Non-zero only inside findTargetSnapPosition; it is reset to 0 on both return paths that
     * follow the jump calculation.
     */
    private int childOffset;

    private float friction = DEFAULT_FRICTION;

    private float decelerationScale = DEFAULT_DECELERATION_SCALE;

    /**
     * Fling velocity on the scrolling axis, kept for the snap step when the current velocity is
     * not reused.
     */
    private int initialVelocity = 0;

    private float stiffness = DEFAULT_STIFFNESS;

    /**
     * The spring value that decelerates the animation
     */
    private float damping = DEFAULT_DAMPING;

    /**
     * Multiplies the container size to cap the fling distance. A height of 800 px gives a cap of
     * 80000 px.
     */
    private int maxScaleFactor = DEFAULT_SCROLL_FACTOR;

    /**
     * Constructor that allows snap view to be aligned according to the given gravity.
     * @param gravity indicates how to position the item snapped view.
     */
    public HwSnapHelper(int gravity) {
        this(gravity, null);
    }

    /**
     * Constructor that allows snap view to be aligned
     * according to the given gravity and notified when a snap occurs via {@link HwSnapHelper.SnapListener}.
     * @param gravity indicates how to position the item snapped view.
     * @param snapListener the listener to be notified while snapping occurs
     */
    public HwSnapHelper(int gravity, HwSnapHelper.SnapListener snapListener) {
        this(gravity, false, snapListener);
    }

    /**
     * Only single gravity constants are accepted; combined flags such as START | TOP throw. The
     * public constructors pass allowEdgeSnap false, so no snap view is chosen once the last item
     * is fully visible.
     */
    private HwSnapHelper(int gravity, boolean allowEdgeSnap, HwSnapHelper.SnapListener snapListener) {
        if (gravity != Gravity.START
            && gravity != Gravity.END
            && gravity != Gravity.BOTTOM
            && gravity != Gravity.TOP
            && gravity != Gravity.CENTER) {
            throw new IllegalArgumentException("Invalid gravity value. "
                + "Use START | END | BOTTOM | TOP | CENTER constants");
        }
        this.allowEdgeSnap = allowEdgeSnap;
        this.gravity = gravity;
        this.snapListener = snapListener;
    }

    /**
     * Attaches the {@link HwSnapHelper} to the provided RecyclerView.
     * You can call this method with {@code null} to detach it from the current RecyclerView.
     *
     * @param recyclerView The RecyclerView instance to which you want to add this helper or
     *                     {@code null} if you want to remove HwSnapHelper from the current
     *                     RecyclerView.
     * @throws IllegalStateException if another fling listener is already attached to the provided
     *                               RecyclerView.
     */
    @Override
    public void attachToRecyclerView(final RecyclerView recyclerView)
        throws IllegalStateException {
        // Re-attaching the same view is a no-op, which avoids registering the scroll listener
        // twice.
        if (mRecyclerView == recyclerView) {
            return;
        }
        // Detaches from the previous view before switching, so the old view stops driving snap
        // callbacks.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        if (mRecyclerView != null) {
            // Clearing any existing fling listener lets the superclass install its own instead of
            // throwing IllegalStateException.
            mRecyclerView.setOnFlingListener(null);
            if (gravity == Gravity.START || gravity == Gravity.END) {
                // Read from the default locale only at attach time and only for START or END. A
                // locale change is picked up only by re-attaching.
                isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            }
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
        // Smooth scrolls of an HwRecyclerView use a spring built from the current stiffness and
        // damping. The setters rebuild it on change.
        if (mRecyclerView instanceof HwRecyclerView) {
            SpringInterpolator newSpring = new SpringInterpolator(stiffness, damping);
            ((HwRecyclerView) mRecyclerView).setSmoothScrollInterpolator(newSpring);
        }
        // Called last because the superclass snaps the existing view on attach, and that snap
        // already needs isRtl and the scroll listener.
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        // Without scroll vectors no snap scroller is created, and the fling is not turned into a
        // snap.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new SnapSmoothScroller(mRecyclerView.getContext());
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findSnapViewByGravity(layoutManager, true);
    }

    @Override
    public int findTargetSnapPosition(
        RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        // Edge validation applies here, so at the end of the list with edge snapping off this
        // returns NO_POSITION and the fling is not snapped.
        final View currentView = findSnapView(layoutManager);
        if (itemCount == 0 || currentView == null) {
            return NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == NO_POSITION) {
            return NO_POSITION;
        }

        // A light weight calculation just to tell where we should snap.
        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
            (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // The vector toward the last item gives the sign of a forward jump. Null means the
        // direction is unknown, so no snap.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return NO_POSITION;
        }
        // Each fling gets a fresh interpolator; the SnapSmoothScroller later reads its distance,
        // duration and velocity.
        if (layoutManager.canScrollVertically()) {
            isVertical = true;
            initialVelocity = velocityY;
            decelerateInterpolator = new HwDecelerateInterpolator(velocityY, friction, decelerationScale);
        } else {
            isVertical = false;
            initialVelocity = velocityX;
            decelerateInterpolator = new HwDecelerateInterpolator(velocityX, friction, decelerationScale);
        }
        final int deltaJump = getDeltaJump(layoutManager, velocityX, velocityY, vectorForEnd, decelerateInterpolator);
        // A forward fling is bounds-checked with the visible child count added. From position 10,
        // a jump of 3 with 5 children checks 17 against itemCount but returns 13.
        int snapOffset = Math.max(layoutManager.getChildCount() - 1, 0);
        childOffset = snapOffset;
        final int targetPos = currentPosition
            + ((!isVertical && velocityX > 0) || (isVertical && velocityY > 0) ? deltaJump + snapOffset : deltaJump);
        // Out-of-range targets yield no snap rather than a clamped position.
        if (targetPos < 0 || targetPos >= itemCount) {
            // don't return a value that is out of bounds
            childOffset = 0;
            return NO_POSITION;
        }
        int finalTargetPosition = targetPos;
        if ((!isVertical && velocityX > 0) || (isVertical && velocityY > 0)) {
            finalTargetPosition = finalTargetPosition - snapOffset;
        }
        childOffset = 0;
        return finalTargetPosition;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
        @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Index 0 holds the x distance and index 1 the y distance. The axis that is not scrolled
        // stays 0.
        int[] distances = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.CENTER) {
                distances[0] = distanceToCenter(layoutManager, targetView,
                    getHorizontalHelper(layoutManager));
            } else if ((isRtl && gravity == Gravity.END) || (!isRtl && gravity == Gravity.START)) {
                distances[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
            } else {
                distances[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager));
            }
        } else if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.CENTER) {
                distances[1] = distanceToCenter(layoutManager, targetView,
                    getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.TOP) {
                distances[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
            } else {
                distances[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager));
            }
        }
        return distances;
    }

    /**
     * Gets the damping of the spring animation that decelerates the animation
     *
     * @return the spring value that decelerate
     */
    public float getDamping() {
        return damping;
    }

    /**
     * Returns the number of items to jump for the given fling.
     *
     * @param layoutManager layoutManager
     * @param velocityX Fling velocity on the horizontal axis.
     * @param velocityY Fling velocity on the vertical axis
     * @param snappedPoint scroll vector towards the last item
     * @param interpolator interpolator describing the fling
     * @return The number of items to jump
     */
    protected int getDeltaJump(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY,
        PointF snappedPoint, HwDecelerateInterpolator interpolator) {
        // Only the vertical result is kept when both axes scroll, because it overwrites the
        // horizontal one.
        int deltaJumps = 0;
        if (layoutManager.canScrollHorizontally()) {
            deltaJumps = calculateFlingJump(layoutManager, getHorizontalHelper(layoutManager), interpolator);
            // The sign flips when the last item lies in the negative direction, so positive jumps
            // always move toward higher positions.
            if (snappedPoint.x < 0) {
                deltaJumps = -deltaJumps;
            }
        }
        if (layoutManager.canScrollVertically()) {
            deltaJumps = calculateFlingJump(layoutManager, getVerticalHelper(layoutManager), interpolator);
            if (snappedPoint.y < 0) {
                deltaJumps = -deltaJumps;
            }
        }
        return layoutManager.canScrollVertically() ? deltaJumps : deltaJumps;
    }

    /**
     * Get the stop coefficient in the scrolling process
     *
     * @return stop coefficient
     */
    public float getFriction() {
        return friction;
    }

    /**
     * gravity indicates how to position the item snapped view
     *
     * @return gravity
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * Get the maximum number of snaps per fling
     *
     * @return maxFlingItem
     */
    public int getMaxFlingItem() {
        return maxFlingItem;
    }

    /**
     * get {@link HwSnapHelper.SnapListener}
     *
     * @return snapListener
     */
    public HwSnapHelper.SnapListener getSnapListener() {
        return snapListener;
    }

    /**
     * The stiffness value that executes the spring animation
     *
     * @return the stiffness of the spring
     */
    public float getStiffness() {
        return stiffness;
    }

    /**
     * Returns the distance required to align the start of the given view with the start of the container.
     *
     * @param targetView The view for which we need to calculate the distance required to snap
     * @param helper     The orientation helper of the scrolling axis
     * @return the distance to the start of the container
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        if (!isReverseLayout) {
            final int childStart = helper.getDecoratedStart(targetView);
            final int containerStart = helper.getStartAfterPadding();
            // A positive result scrolls content toward the start. The view aligns to 0 while its
            // start is before half the start padding, and to the padded edge otherwise.
            return childStart < containerStart / 2 ? childStart : childStart - containerStart;
        } else {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
    }

    /**
     * Clients could use this method to check if a LayoutManager is as the end of the list or not.
     *
     * @param layoutManager LayoutManager
     * @return true if current position is at the end of the list, false not.
     */
    protected boolean isAtEdgeOfList(RecyclerView.LayoutManager layoutManager) {
        // Only HwLinearLayoutManager can report this; any other manager is never treated as being
        // at the edge.
        return layoutManager instanceof HwLinearLayoutManager && ((HwLinearLayoutManager) layoutManager)
            .findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
    }

    /**
     * Sets the damping of the spring animation that decelerates the animation
     *
     * @param damping the spring value that decelerates the animation
     */
    public void setDamping(float damping) {
        this.damping = damping;
        if (mRecyclerView instanceof HwRecyclerView) {
            SpringInterpolator newSpring = new SpringInterpolator(stiffness, this.damping);
            ((HwRecyclerView) mRecyclerView).setSmoothScrollInterpolator(newSpring);
        }
    }

    /**
     * Sets the friction used to decelerate a fling
     *
     * @param friction the friction used to decelerate a fling
     */
    public void setFriction(float friction) {
        this.friction = friction;
    }

    /**
     * Sets the gravity used to position the snapped view
     *
     * @param newGravity The new gravity value. It could be one of the following values:
     *                   {@link Gravity#START},
     *                   {@link Gravity#END},
     *                   {@link Gravity#TOP},
     *                   {@link Gravity#BOTTOM},
     *                   {@link Gravity#CENTER}.
     * @param performImmediateScroll If you want to change the gravity without animating to the
     *                               target view, pass {@code performImmediateScroll = false}.
     */
    public void setGravity(int newGravity, boolean performImmediateScroll) {
        if (gravity != newGravity) {
            gravity = newGravity;
            snapToTargetView(performImmediateScroll, false);
        }
    }

    /**
     * For some user interfaces, it may be undesirable to allow flinging many items
     * to their destination view. You can use this method to set the maximum number of items
     * that can be snapped per fling.
     *
     * @param maxFlingItem the maximum number of items that can be snapped per fling.
     */
    public void setMaxFlingItem(int maxFlingItem) {
        // Zero and negative values are ignored, keeping the previous limit.
        if (maxFlingItem > 0) {
            this.maxFlingItem = maxFlingItem;
        }
    }

    /**
     * Sets {@link HwSnapHelper.SnapListener}
     *
     * @param snapListener the listener to be notified while snapping occurs
     */
    public void setSnapListener(HwSnapHelper.SnapListener snapListener) {
        this.snapListener = snapListener;
    }

    /**
     * Sets the stiffness value for when the animation bounces back
     *
     * @param stiffness the stiffness of the spring
     */
    public void setStiffness(float stiffness) {
        this.stiffness = stiffness;
        if (mRecyclerView instanceof HwRecyclerView) {
            SpringInterpolator newSpring = new SpringInterpolator(this.stiffness, damping);
            ((HwRecyclerView) mRecyclerView).setSmoothScrollInterpolator(newSpring);
        }
    }

    /**
     * Call this method to snap an existing view to the target position.
     *
     * @return snap an existing view successfully or not
     */
    public boolean snapToTargetExistingViewEx() {
        if (mRecyclerView == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return false;
        }

        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        // Index 1 must exist before either distance is read.
        if (snapDistance != null && snapDistance.length >= DEFAULT_SNAP_ITEMS) {
            if (snapDistance[0] != 0 || snapDistance[1] != 0) {
                mRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the distance required to align the end of the given view with the end of the container.
     *
     * @param targetView The view for which we need to calculate the distance required to snap
     * @param helper     The orientation helper of the scrolling axis
     * @return the distance to the end of the container
     */
    private int distanceToEnd(View targetView, OrientationHelper helper) {
        if (!isReverseLayout) {
            // Aligns to the outer end when the view already passes the middle of the end padding,
            // and to the padded end otherwise. With an end of 1000 and padding 40, the threshold
            // is 980.
            if (helper.getDecoratedEnd(targetView) >= helper.getEnd()
                - (helper.getEnd() - helper.getEndAfterPadding()) / 2) {
                return helper.getDecoratedEnd(targetView) - helper.getEnd();
            } else {
                return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
            }
        } else {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Cached per layout manager and rebuilt when a different manager is passed.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private int distanceToCenter(
        @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView,
        OrientationHelper helper) {
        final int childCenter =
            helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        // Uses half the full extent, ignoring padding. A child at 300 with size 200 has its center
        // at 400, and an end of 1000 gives a distance of -100.
        containerCenter = helper.getEnd() / 2;
        return childCenter - containerCenter;
    }

    private boolean isReverseLayoutEnabled() {
        return this.isReverseLayout;
    }

    /**
     * Converts the fling distance into whole items, as a distance clamped to the container cap,
     * divided by the average item size and then clamped to ±maxFlingItem. A distance of 1500 with
     * 300 px items gives 5.
     */
    private int calculateFlingJump(
        RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
        HwDecelerateInterpolator interpolator) {
        float averageItemSize = getAverageChildSize(layoutManager, helper);
        if (Float.compare(averageItemSize, 0) > 0 && interpolator != null) {
            int realScrollSpeed = interpolator.getDistance();
            int realMaxScrollSpeed;
            // The cap uses the height once a vertical helper exists, the width when only a
            // horizontal one exists, and is unbounded when neither exists.
            if (verticalHelper != null) {
                realMaxScrollSpeed = mRecyclerView.getHeight() * maxScaleFactor;
            } else if (horizontalHelper == null) {
                realMaxScrollSpeed = Integer.MAX_VALUE;
            } else {
                realMaxScrollSpeed = mRecyclerView.getWidth() * maxScaleFactor;
            }
            realScrollSpeed = MathUtils.clamp(realScrollSpeed, -realMaxScrollSpeed, realMaxScrollSpeed);
            // Float division rounded to the nearest item, so 1450 / 300 gives 5.
            int direction = Math.round(realScrollSpeed / averageItemSize);
            if (realScrollSpeed < 0) {
                scrollDirection = -1;
            } else if (realScrollSpeed > 0) {
                scrollDirection = 1;
            } else {
                scrollDirection = 0;
            }
            return MathUtils.clamp(direction, -maxFlingItem, maxFlingItem);
        }
        return 0;
    }

    /**
     * Sets snapPosition as a side effect on every call, including NO_POSITION when nothing is
     * found.
     */
    private View findSnapViewByGravity(RecyclerView.LayoutManager layoutManager, boolean validateEdge) {
        View snapView = null;
        if (layoutManager == null) {
            return snapView;
        }
        switch (gravity) {
            case Gravity.TOP:
                snapView = findClosestChild(layoutManager, getVerticalHelper(layoutManager),
                    Gravity.START, validateEdge);
                break;
            case Gravity.START:
                snapView = findClosestChild(layoutManager, getHorizontalHelper(layoutManager),
                    Gravity.START, validateEdge);
                break;
            case Gravity.BOTTOM:
                snapView = findClosestChild(layoutManager, getVerticalHelper(layoutManager),
                    Gravity.END, validateEdge);
                break;
            case Gravity.END:
                snapView = findClosestChild(layoutManager, getHorizontalHelper(layoutManager),
                    Gravity.END, validateEdge);
                break;
            case Gravity.CENTER:
                if (layoutManager.canScrollHorizontally()) {
                    snapView = findClosestChild(layoutManager, getHorizontalHelper(layoutManager),
                        Gravity.CENTER, validateEdge);
                } else {
                    snapView = findClosestChild(layoutManager, getVerticalHelper(layoutManager),
                        Gravity.CENTER, validateEdge);
                }
                break;
            default:
                Log.w(TAG, "FindSnapView: gravity is illegal.");
        }
        if (snapView != null) {
            snapPosition = mRecyclerView.getChildAdapterPosition(snapView);
        } else {
            snapPosition = NO_POSITION;
        }
        return snapView;
    }

    private View findClosestChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
        int gravity, boolean validateEdge) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        // Suppresses snapping once the last item is fully visible, unless edge snapping is
        // allowed. notifySnapListener bypasses this check.
        if (validateEdge && isAtEdgeOfList(layoutManager) && !allowEdgeSnap) {
            return null;
        }

        View closestChild = null;
        final int center;
        int distance;
        int absClosest = Integer.MAX_VALUE;

        // With clip-to-padding the center lies inside the padded area; otherwise it is half the
        // full extent.
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        // START and END are swapped in right-to-left layouts. The callers pass START for TOP and
        // END for BOTTOM.
        final boolean isLayoutToStart = (gravity == Gravity.START && !isRtl) || (gravity == Gravity.END && isRtl);
        final boolean isLayoutToEnd = (gravity == Gravity.START && isRtl) || (gravity == Gravity.END && !isRtl);

        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            final View child = layoutManager.getChildAt(i);
            if (isLayoutToStart) {
                if (!isReverseLayout) {
                    // Without reverse layout, start distance is measured to 0 rather than to the
                    // padded start.
                    distance = Math.abs(helper.getDecoratedStart(child));
                } else {
                    distance = Math.abs(helper.getStartAfterPadding() - helper.getDecoratedStart(child));
                }
            } else if (isLayoutToEnd) {
                if (!isReverseLayout) {
                    distance = Math.abs(helper.getDecoratedEnd(child) - helper.getEnd());
                } else {
                    distance = Math.abs(helper.getEndAfterPadding() - helper.getDecoratedEnd(child));
                }
            } else {
                final int childCenter =
                    helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
                distance = Math.abs(childCenter - center);
            }
            // The strict comparison keeps the lowest child index on ties.
            if (distance < absClosest) {
                closestChild = child;
                absClosest = distance;
            }
        }
        return closestChild;
    }

    /**
     * isForceScroll true animates with smoothScrollBy; false jumps with scrollBy.
     */
    private void snapToTargetView(boolean isForceScroll, boolean validateEdge) {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        View snapView = findSnapViewByGravity(layoutManager, validateEdge);
        int[] snapDistance = null;
        if (snapView != null) {
            snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        }
        if (snapDistance != null && snapDistance.length >= DEFAULT_SNAP_ITEMS) {
            if (isForceScroll) {
                mRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            } else {
                mRecyclerView.scrollBy(snapDistance[0], snapDistance[1]);
            }
        }
    }

    void dispatchScrollState(int state) {
        // onSnap is reported once per transition into idle. It uses the cached position if known
        // and otherwise searches again.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (snapListener != null && isScrolling) {
                if (snapPosition != NO_POSITION) {
                    snapListener.onSnap(snapPosition);
                } else {
                    notifySnapListener();
                }
            }
        }
        // Updated after the idle check, so the check still sees whether the previous state was
        // moving.
        isScrolling = state != RecyclerView.SCROLL_STATE_IDLE;
    }

    private void notifySnapListener() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Edge validation is off, so a settled position at the end of the list is still reported.
        View receivedSnapView = findSnapViewByGravity(layoutManager, false);
        if (receivedSnapView == null) {
            return;
        }

        int position = mRecyclerView.getChildAdapterPosition(receivedSnapView);
        if (position != NO_POSITION) {
            snapListener.onSnap(position);
        }
    }

    /**
     * Average item size is the span from the lowest to the highest adapter position, divided by
     * the positions covered. Positions 4 to 8 spanning 0 to 1000 give 200.
     */
    private float getAverageChildSize(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            // Returning 1 makes the jump equal the distance in pixels, so the maxFlingItem clamp
            // then decides it.
            return DEFAULT_SCALE;
        }

        View minPosView = null;
        View maxPosView = null;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }

            int pos = layoutManager.getPosition(child);
            // Children without a position, such as those being removed, are ignored.
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }

            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }

        if (minPosView == null || maxPosView == null) {
            return DEFAULT_SCALE;
        }

        int minStart = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
        int maxEnd = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
        int visibleSpace = maxEnd - minStart;

        if (visibleSpace == 0) {
            return DEFAULT_SCALE;
        }

        return DEFAULT_SCALE * visibleSpace / (maxPos - minPos + 1);
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Re-snaps with animation, because start and end distances depend on this flag.
     */
    private void setReverseLayout(boolean reverseLayout) {
        this.isReverseLayout = reverseLayout;
        snapToTargetView(true, false);
    }

    /**
     * Callback interface that clients can implement to be notified when a scroll action or an explicit
     * snap changes the position of the given view {@link RecyclerView#getChildAdapterPosition(View)}.
     * A SnapListener can be set via {@link HwSnapHelper#setSnapListener(SnapListener)}.
     */
    public interface SnapListener {
        /**
         * Notifies you when a snap has happened
         *
         * @param position adapter position of the snapped view
         */
        void onSnap(int position);
    }

    private class SnapSmoothScroller extends LinearSmoothScroller {

        private SnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            int childCount = getChildCount();
            if (childCount == 0) {
                stop();
                return;
            }

            // A step against the target vector is ignored and the interim budget is left
            // untouched.
            if (mTargetVector != null && (mTargetVector.x * dx < 0f || mTargetVector.y * dy < 0f)) {
                Log.e(TAG, "Scroll happened in the opposite direction of the target. " +
                    "Some calculations are wrong");
                return;
            }

            // Spends the pixel budget per axis; it hits 0 when the step reaches or crosses it.
            mInterimTargetDx = clampApplyScroll(mInterimTargetDx, dx);
            mInterimTargetDy = clampApplyScroll(mInterimTargetDy, dy);

            // Once both budgets are spent, the scroll action is restarted toward the target.
            if (mInterimTargetDx == 0 && mInterimTargetDy == 0) {
                updateScrollAction(action);
            }
        }

        /**
         * Replaces the default target handling so the final snap keeps the deceleration profile.
         */
        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            if (mRecyclerView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            int[] snapDistances = calculateDistanceToFinalSnap(layoutManager, targetView);
            if (snapDistances == null || snapDistances.length < DEFAULT_SNAP_ITEMS) {
                return;
            }
            final int dx = snapDistances[0];
            final int dy = snapDistances[1];
            final HwDecelerateInterpolator helperInterpolator;
            // When current velocity is reused, the snap continues from the fling's present speed
            // instead of the initial one.
            if (!useCurrentVelocity) {
                if (isVertical) {
                    helperInterpolator = new HwDecelerateInterpolator(initialVelocity, decelerationScale, dy);
                } else {
                    helperInterpolator = new HwDecelerateInterpolator(initialVelocity, decelerationScale, dx);
                }
            } else {
                if (decelerateInterpolator == null) {
                    return;
                }
                int velocity = decelerateInterpolator.getCurrentVelocity();
                if (isVertical) {
                    helperInterpolator = new HwDecelerateInterpolator(velocity, DEFAULT_DECELERATION_SCALE, dy);
                } else {
                    helperInterpolator = new HwDecelerateInterpolator(velocity, DEFAULT_DECELERATION_SCALE, dx);
                }
            }
            final int time = decelerateInterpolator.getDuration();
            // With a non-positive duration the action is left unchanged.
            if (time > 0) {
                action.update(dx, dy, time, helperInterpolator);
            }
        }

        @Override
        public void setTargetPosition(int targetPosition) {
            super.setTargetPosition(targetPosition);
        }

        /**
         * Subtracts the step and returns 0 when the sign changes or the budget reaches 0. For
         * example, 10000 - 300 gives 9700, and 200 - 300 gives 0.
         */
        private int clampApplyScroll(int tmpDt, int dt) {
            final int before = tmpDt;
            tmpDt -= dt;
            if (before * tmpDt <= 0) {
                return 0;
            }
            return tmpDt;
        }

        private void updateScrollAction(RecyclerView.SmoothScroller.Action action) {
            // A zero or null vector, or no fling interpolator, ends the seek by jumping straight
            // to the target.
            PointF vectorToTarget = computeScrollVectorForPosition(getTargetPosition());
            if (vectorToTarget != null
                && (vectorToTarget.x != 0 || vectorToTarget.y != 0)
                && decelerateInterpolator != null) {
                normalize(vectorToTarget);
                mTargetVector = vectorToTarget;
                useCurrentVelocity = true;
                // Budgets are scaled from the unit vector, so only the scrolling axis receives a
                // non-zero budget.
                mInterimTargetDx = (int) (vectorToTarget.x * INTERIM_SCALE);
                mInterimTargetDy = (int) (vectorToTarget.y * INTERIM_SCALE);
                int distance = decelerateInterpolator.getDistance();
                int duration = decelerateInterpolator.getDuration();
                if (isVertical) {
                    // The full fling distance and duration run along the scrolling axis only.
                    action.update(0, distance, duration, decelerateInterpolator);
                } else {
                    action.update(distance, 0, duration, decelerateInterpolator);
                }
            } else {
                action.jumpTo(getTargetPosition());
                stop();
            }
        }
    }
}
