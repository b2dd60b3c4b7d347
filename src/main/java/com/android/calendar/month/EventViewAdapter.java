/*
 * Feeds a RecyclerView with SubEvent rows. Each row's view type comes from the item itself, or is
 * forced to the print type while print mode is on, and EventHolderFactory builds a holder for that
 * type. The adapter keeps its own copy of the list, filled by setDataSource, and gives every
 * holder a callback that removes a row by position. The timezone string, read at construction and
 * replaced by updateTimeZone, and the print flag are handed to each holder at bind time.
 * setIsForPrint sends no refresh, so it affects only rows bound after the call.
 */
package com.android.calendar.month;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventholder.EventHolderFactory;
import com.android.calendar.month.eventtype.SubEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * This is MonthView adapter
 *
 */
public class EventViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = EventViewAdapter.class.getSimpleName();
    /**
     * Created once and only cleared, refilled or shrunk afterwards, never reassigned.
     */
    private List<SubEvent> mAllEvents = new ArrayList<>();
    private Context mContext;
    private boolean mIsForPrint;
    private String mTimezoneStr;
    /**
     * Passed to every bound holder so a holder can drop its own row through removeItem.
     */
    private AdapterInterface mInterface;

    public EventViewAdapter(final Context context) {
        mContext = context;
        mTimezoneStr = Utils.getTimeZone(mContext, null);
        mInterface = this::removeItem;
    }

    /**
     * time zone change will update list
     *
     * @param timeZone
     *            string
     */
    public void updateTimeZone(final String timeZone) {
        // TextUtils.equals counts two nulls as equal, so only a real change rebinds all rows with
        // the new zone.
        if (!TextUtils.equals(mTimezoneStr, timeZone)) {
            mTimezoneStr = timeZone;
            notifyDataSetChanged();
        }
    }

    /**
     * setDataSource
     *
     * @param data
     */
    public void setDataSource(final List<SubEvent> data) {
        // Entries are copied into the adapter's list rather than keeping the caller's list. Null
        // or empty input leaves the list empty, and a refresh is sent in every case.
        mAllEvents.clear();
        if (null != data && !data.isEmpty()) {
            mAllEvents.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(final int position) {
        Optional<SubEvent> event = getSubEventAtPosition(position);
        // Uses the event's own id for that position. An out-of-range position or a null entry
        // falls back to the position itself, so position 3 gives id 3.
        return event.map(subEvent -> subEvent.getId(position)).orElse((long) position);
    }

    /**
     * get Event by position
     *
     * @param position
     * @return subEvent
     */
    public Optional<SubEvent> getSubEventAtPosition(final int position) {
        // The bounds check and ofNullable together turn both a bad index and a null element into
        // an empty Optional.
        if (position >= 0 && position < mAllEvents.size()) {
            return Optional.ofNullable(mAllEvents.get(position));
        }

        return Optional.empty();
    }

    private void removeItem(final int position) {
        // A full refresh follows instead of a single-row removal, so every remaining holder is
        // rebound with its shifted position.
        mAllEvents.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType comes from getItemViewType, so in print mode every holder is built for
        // TYPE_PRINT_EVENT.
        return EventHolderFactory.buildViewHolder(parent, mContext, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders that are not BaseHolder are left unbound.
        if (holder instanceof BaseHolder) {
            final BaseHolder eventHolder = (BaseHolder) holder;
            int allEventsCount = mAllEvents.size(); // The total Number of subEvent
            if (position >= 0 && position < allEventsCount) {
                final SubEvent subEvent = mAllEvents.get(position);
                // The print flag is set before binding so the holder's bind step sees it.
                eventHolder.setIsForPrint(mIsForPrint);
                eventHolder.bindViewHolder(subEvent, position, mTimezoneStr, mInterface);
            }
            // Logs the row count once per binding pass, when the first row is bound.
            if (0 == position) {
                Log.info(TAG, "onBindViewHolder mAllEvents.size: " + allEventsCount);
            }
        }
    }

    /**
     * setIsForPrint
     *
     * @param isForPrint
     */
    public void setIsForPrint(final boolean isForPrint) {
        mIsForPrint = isForPrint;
    }

    @Override
    public int getItemCount() {
        return mAllEvents == null ? 0 : mAllEvents.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Print mode overrides every item's own type.
        if (mIsForPrint) {
            return SubEvent.TYPE_PRINT_EVENT;
        }

        // Positions at or past the end fall through to the plain event type.
        if (mAllEvents.size() > position) {
            return mAllEvents.get(position).getType();
        }

        return SubEvent.TYPE_EVENT;
    }
}
