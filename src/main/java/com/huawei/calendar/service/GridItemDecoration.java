/*
 * Sets each grid item's offsets from the divider rectangle of the sub-event the adapter holds at
 * that item's position, so spacing is decided per item by the data rather than fixed here.
 */
package com.huawei.calendar.service;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.month.EventViewAdapter;
import com.android.calendar.month.eventtype.SubEvent;

/**
 * the offsets of year, sub-events and date for the grid layout
 *
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final EventViewAdapter mDataAdapter;

    public GridItemDecoration(EventViewAdapter dataAdapter) {
        mDataAdapter = dataAdapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        Rect divider = mDataAdapter.getSubEventAtPosition(pos).map(SubEvent::getDivider).orElse(null);

        // With no sub-event at the position, or one without a divider, the base class leaves all
        // four offsets at zero.
        if (divider == null) {
            super.getItemOffsets(outRect, view, parent, state);
        } else {
            outRect.set(divider.left, divider.top, divider.right, divider.bottom);
        }
    }
}
