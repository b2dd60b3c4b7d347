/*
 * Supplies the rows of a two-choice share picker, file or text, with each row's icon and label
 * taken by position from the parallel SHOW_ICON and SHOW_ITEM arrays. The ArrayAdapter is given no
 * items, so the row count comes from SHOW_ITEM. A recycled row view is refilled instead of being
 * inflated again.
 */
package com.android.calendar.hap.importexport;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.R;

public class ShareTypeAdapter extends ArrayAdapter {

    /**
     * Indexed in step with SHOW_ICON, so both arrays must keep the same length and order.
     */
    private static int[] SHOW_ITEM = {
            R.string.share_type_file, R.string.share_type_text
    };

    private static int[] SHOW_ICON = {
            R.drawable.ic_share_calendar, R.drawable.ic_share_notes
    };

    private Activity mContext;

    public ShareTypeAdapter(Activity context) {
        // Only the layout is passed to the superclass; the items come from the static arrays
        // through getCount and getView.
        super(context, R.layout.event_sharetype_select);
        mContext = context;
    }

    @Override
    public int getCount() {
        return SHOW_ITEM.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            item = inflater.inflate(R.layout.event_sharetype_select, parent, false);
        }

        ImageView imageView = (ImageView) item.findViewById(R.id.icon_sharetype);
        imageView.setImageResource(SHOW_ICON[position]);

        TextView textView = (TextView) item.findViewById(R.id.item_sharetype);
        textView.setText(SHOW_ITEM[position]);

        View line = (View) item.findViewById(R.id.line);
        // The divider is hidden only on the final row, so with two entries position 0 shows it and
        // position 1 does not.
        if (position == SHOW_ITEM.length - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        return item;
    }
 }
