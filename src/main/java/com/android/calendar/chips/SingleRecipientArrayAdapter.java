package com.android.calendar.chips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * A list of one recipient: the chip's own entry, shown when its contact has no other destination.
 */
public class SingleRecipientArrayAdapter extends ArrayAdapter<RecipientEntry> {
    private final int mLayoutId;

    /**
     * @param layoutId a chips_alternate_item-like row layout
     */
    public SingleRecipientArrayAdapter(Context context, int layoutId, RecipientEntry entry) {
        super(context, layoutId, new RecipientEntry[] {entry});
        mLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
        BaseRecipientAdapter.bindEntry(view, getItem(position), true);
        return view;
    }
}
