package com.huawei.uikit.car.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that forwards scroll state changes to the snap helper and tracks the scroll direction
 *
 */
class SnapScrollListener extends RecyclerView.OnScrollListener {
    final HwSnapHelper snapHelper;

    /**
     * Scroll listener constructor
     *
     * @param snapHelper tool to snap
     */
    SnapScrollListener(HwSnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Forwards every state change so the helper can detect the transition into idle.
        snapHelper.dispatchScrollState(newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Sums both axes, so the sign covers horizontal and vertical lists alike.
        int delta = dx + dy;
        // A zero delta counts as backward (-1).
        snapHelper.scrollDirection = delta > 0 ? 1 : -1;
    }
}
