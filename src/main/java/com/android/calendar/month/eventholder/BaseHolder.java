package com.android.calendar.month.eventholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventtype.SubEvent;
import com.huawei.calendar.hicar.HiCarSimpleEventHolder;

/**
 * BaseHolder, one event type relate to one holder, it control the create&bind
 */

public abstract class BaseHolder extends RecyclerView.ViewHolder{
    /**
     * Fixed per holder; the click listener hands it to processItemClick so one handler can tell
     * view types apart.
     */
    private final int mType;
    private final View mItemView;

    public BaseHolder(Context context, View itemView, int type) {
        super(itemView);
        mType = type;
        mItemView = itemView;
    }

    /**
     * set item click listener
     * @param listener the implementation of
     * {@link com.android.calendar.month.eventholder.BaseHolder.EventOnClickListener}
     */
    public void setItemViewClickListener(EventOnClickListener listener) {
        // Null check guards the stored view; with no view the listener is dropped silently.
        if (mItemView != null) {
            mItemView.setOnClickListener(listener);
        }
    }

    /**
     * bind view holder
     * @param subEvent sub event detail data
     * @param position the adapter position of the item
     * @param timeZone the time zone the times are shown in
     * @param adapter month adapter
     */
    public abstract void bindViewHolder(SubEvent subEvent, int position, String timeZone,
                                        AdapterInterface adapter);

    /**
     * when user click the sub event, will call this method
     * @param view the item view
     * @param type the evnet type
     * @param subEvent the detail data
     */
    protected void processItemClick(View view, int type, SubEvent subEvent) {

    }

    /**
     * when user long click the sub event, will call this method
     * @param subEvent the detail data
     */
    public boolean processItemLongClick(SubEvent subEvent) {
        // Default reports the long click as not handled; subclasses return true to consume it.
        return false;
    }

    /**
     * set the event is for print
     * @param isPrint true is for print
     */
    public void setIsForPrint(boolean isPrint) { }

    /**
     * set the item select listener for hicar
     *
     */
    public void setOnItemSelectListener(HiCarSimpleEventHolder.OnItemSelectListener listener) { }

    /**
     * click listener that forwards the click with this holder's type and event
     */
    public class EventOnClickListener implements View.OnClickListener {

        private final SubEvent mEvent;

        public EventOnClickListener(SubEvent event) {
            mEvent = event;
        }

        /**
         * Inner, non-static class, so it reads this holder's mType and calls this holder's
         * override of processItemClick.
         */
        @Override
        public void onClick(View view) {
            // The base processItemClick is empty, so clicks do nothing unless a subclass overrides
            // it.
            processItemClick(view, mType, mEvent);
        }
    }
}
