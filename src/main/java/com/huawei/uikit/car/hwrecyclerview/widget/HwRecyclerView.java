package com.huawei.uikit.car.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * The recycler view of the car display. Its smooth scrolls by a distance follow the interpolator
 * that {@link HwSnapHelper} sets.
 */
public class HwRecyclerView extends com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView {
    private Interpolator smoothScrollInterpolator;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the interpolator of smoothScrollBy; null restores RecyclerView's own.
     */
    public void setSmoothScrollInterpolator(Interpolator interpolator) {
        smoothScrollInterpolator = interpolator;
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy, smoothScrollInterpolator);
    }
}
