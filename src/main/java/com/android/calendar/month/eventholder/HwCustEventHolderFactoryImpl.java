/*
 * Overrides the base factory's India holder hook, which returns null, so that a real holder is
 * built by inflating the India event item layout and wrapping it in a SimpleIndiaEventHolder.
 */
package com.android.calendar.month.eventholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.R;
import com.android.calendar.month.india.SimpleIndiaEventHolder;

/**
 * builds the India event holder from its layout
 */
public class HwCustEventHolderFactoryImpl extends HwCustEventHolderFactory {
    public HwCustEventHolderFactoryImpl(Context context) {
        super(context);
    }

    @Override
    public BaseHolder buildIndiaViewHolder(ViewGroup parent, Context context) {
        // Passing false for attachToRoot keeps the parent's layout params while letting the
        // RecyclerView attach the view itself.
        View normalView = LayoutInflater.from(context)
                .inflate(R.layout.indiacalendar_event_item, parent, false);
        return new SimpleIndiaEventHolder(context, normalView);
    }
}
