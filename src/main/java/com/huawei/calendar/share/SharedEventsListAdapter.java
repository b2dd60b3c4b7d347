/*
 * Feeds a RecyclerView with SubEvent rows. Each row's holder is chosen from the event's type and
 * bound with the time zone that is read once at construction. In a list longer than three rows,
 * the last row becomes clickable and hands taps to the caller's listener, and every other row gets
 * zero side margins.
 */
package com.huawei.calendar.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventholder.EventHolderFactory;
import com.android.calendar.month.eventholder.SimpleEventHolder;
import com.android.calendar.month.eventtype.SubEvent;
import com.huawei.calendar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to handle Simple events list.
 *
 */
public class SharedEventsListAdapter extends RecyclerView.Adapter<BaseHolder> {

    private static final String TAG = "SharedEventsListAdapter";

    private static final int DEFAULT_EVENTS_MAX_SHOW_NUM = 3;

    private String mTimezoneStr;

    private View.OnClickListener mOnClickListener;

    private List<SubEvent> mAllEvents = new ArrayList<>();

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to it reach the
     * adapter once it is notified; the clear acts only on the initial empty list.
     */
    public SharedEventsListAdapter(Context context, List<SubEvent> allEvents, View.OnClickListener onClickListener) {
        mTimezoneStr = Utils.getTimeZone(context, null);
        mAllEvents.clear();
        mAllEvents = allEvents;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list, or an out-of-range position, falls back to TYPE_EVENT instead of
        // throwing.
        if (mAllEvents == null || mAllEvents.size() == 0 || position < 0 ||
                position >= mAllEvents.size()) {
            return SubEvent.TYPE_EVENT;
        }
        return mAllEvents.get(position).getType();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        switch (viewType) {
            case SubEvent.TYPE_VIEW_ALL:
                holder = EventHolderFactory.buildViewHolder(parent, parent.getContext(),
                        SubEvent.TYPE_VIEW_ALL);
                break;
            case SubEvent.TYPE_EVENT:
            // Any type other than TYPE_VIEW_ALL, unknown ones included, gets an event holder.
            default:
                holder = EventHolderFactory.buildViewHolder(parent, parent.getContext(),
                        SubEvent.TYPE_EVENT);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder == null) {
            Log.warning(TAG, "onBindViewHolder null holder");
            return;
        }
        int size = mAllEvents.size();
        // Binding is skipped for positions outside the list, but the divider and click steps below
        // still run.
        if (position >= 0 && position < size) {
            holder.bindViewHolder(mAllEvents.get(position), position, mTimezoneStr, null);
        }
        // Only position 0 loses its divider, and only when its holder is a SimpleEventHolder.
        if (position == 0 && holder instanceof SimpleEventHolder) {
            Log.info(TAG, "onBindViewHolder mAllEvents.size: " + size);
            SimpleEventHolder simpleHolder = (SimpleEventHolder) holder;
            View itemRootDivider = simpleHolder.itemView.findViewById(R.id.divider);
            itemRootDivider.setVisibility(View.GONE);
        }
        // With more than three rows the last one takes the click listener and keeps its margins.
        // For example, with four rows position 3 is clickable while positions 0 to 2 get zero
        // margins.
        if (size > DEFAULT_EVENTS_MAX_SHOW_NUM && position == size - 1) {
            holder.itemView.setOnClickListener(mOnClickListener);
        } else {
            setSimpleHolderMargin(holder);
        }
    }

    private void setSimpleHolderMargin(BaseHolder holder) {
        RelativeLayout listItemRoot =
                holder.itemView.findViewById(R.id.agenda_list_item);
        if (listItemRoot == null) {
            return;
        }
        ViewGroup.LayoutParams lp = listItemRoot.getLayoutParams();
        // Margins change only when the row root's params are RecyclerView.LayoutParams, and
        // setLayoutParams is called again so the new margins take effect.
        if (lp instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams mLayoutParams = (RecyclerView.LayoutParams) lp;
            mLayoutParams.setMarginStart(0);
            mLayoutParams.setMarginEnd(0);
            listItemRoot.setLayoutParams(mLayoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return mAllEvents == null ? 0 : mAllEvents.size();
    }
}
