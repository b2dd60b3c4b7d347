package com.huawei.calendar.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that does not scroll vertically by itself: it takes the height of all its rows and
 * leaves scrolling to the scroll view around it.
 */
public class VerticalDisableRecyclerView extends RecyclerView {
    public VerticalDisableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // As tall as all rows together, so there is nothing left to scroll.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST));
    }
}
