/*
 * Backs a single-choice list with a given list of labels: each row reuses a recycled view or
 * inflates the platform's single-choice layout, shows the label at its position, and is checked
 * only when that position equals the stored selected index. Changing the index through
 * setSelectedIndex redraws the rows, so one check mark moves instead of several appearing.
 */
package com.android.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The rows of a single-choice dialog, the selected one checked.
 */
public class DialogSingleChoiceAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;

    private final List<CharSequence> mItems;

    /**
     * A value that matches no position, such as -1, leaves every row unchecked.
     */
    private int mSelectedIndex;

    public DialogSingleChoiceAdapter(Context context, List<CharSequence> items, int selectedIndex) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mSelectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        // Without this notice the list keeps the old check mark until its rows are redrawn for
        // another reason.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // The cast holds because every view here comes from that single-choice layout, whose root
        // is a CheckedTextView.
        CheckedTextView textView = (CheckedTextView) view;
        textView.setText(getItem(position));
        textView.setChecked(position == mSelectedIndex);
        return view;
    }
}
