/*
 * Shows a list of SubEvents in a RecyclerView for the HiCar card. setDataSource copies events into
 * the adapter's own list and redraws it. Every row uses a holder built by EventHolderFactory for
 * SubEvent.TYPE_EVENT_HICAR and is bound with its event, its position, the current time zone and a
 * callback that removes that row. updateTimeZone redraws only when the zone text changes.
 */
package com.huawei.calendar.hicar;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventholder.EventHolderFactory;
import com.android.calendar.month.eventtype.SubEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * HiCarEventViewAdapter.
 *
 */
public class HiCarEventViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = HiCarEventViewAdapter.class.getSimpleName();

    private List<SubEvent> mAllEvents = new ArrayList<>();

    private Context mContext;

    private String mTimezoneStr;

    private HiCarSimpleEventHolder.OnItemSelectListener mListener;

    private AdapterInterface mInterface;

    public HiCarEventViewAdapter(Context context) {
        this.mContext = context;
        this.mTimezoneStr = Utils.getTimeZone(context, null);
        // Callback passed to every bound holder; it removes the row at the given position and
        // redraws the whole list.
        this.mInterface = (position) -> {
            removeItem(position);
        };
    }

    /**
     * Updates the time zone and refreshes the list when it changed.
     *
     * @param timezoneStr timezone
     */
    public void updateTimeZone(String timezoneStr) {
        // TextUtils.equals treats two nulls as equal, so only a real change triggers a redraw.
        if (!TextUtils.equals(this.mTimezoneStr, timezoneStr)) {
            this.mTimezoneStr = timezoneStr;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置适配器的数据源.
     *
     * @param source 数据源
     */
    public void setDataSource(List<SubEvent> source) {
        // A null or empty source leaves the adapter empty; the caller's list itself is never kept.
        mAllEvents.clear();
        if (source != null && !source.isEmpty()) {
            mAllEvents.addAll(source);
        }
        notifyDataSetChanged();
    }

    /**
     * Set the listen for item select event with the parameter.
     *
     * @param listener interface when the item is clicked.
     */
    public void setOnItemSelectListener(HiCarSimpleEventHolder.OnItemSelectListener listener) {
        this.mListener = listener;
    }

    private void removeItem(int position) {
        // The position must be within the list, or List.remove throws IndexOutOfBoundsException.
        mAllEvents.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // viewType is ignored, so every row gets the same HiCar holder type.
        return EventHolderFactory.buildViewHolder(parent, context, SubEvent.TYPE_EVENT_HICAR);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseHolder) {
            BaseHolder eventHolder = (BaseHolder) holder;
            int size = mAllEvents.size();
            // Positions outside the list skip binding but still receive the item-select listener.
            if (position >= 0 && position < size) {
                eventHolder.bindViewHolder(mAllEvents.get(position), position, mTimezoneStr, mInterface);
            }
            if (mListener != null) {
                eventHolder.setOnItemSelectListener(mListener);
            }
            if (position == 0) {
                Log.info(TAG, "onBindViewHolder mAllEvents size: " + size);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAllEvents == null ? 0 : mAllEvents.size();
    }
}
