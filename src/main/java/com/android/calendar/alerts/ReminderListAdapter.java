/*
 * Backs a checkable list of reminders: it keeps its own list of ReminderInfo objects, renders each
 * into an event_notification_item row, and lets callers toggle items, select all and read back the
 * checked ones. Selection is stored on the ReminderInfo objects themselves, so getSelectedEvents
 * and areAllItemsSelected see whatever setItem, selectAllItems or updateList last wrote.
 * updateList swaps in a new list but reuses held objects that compare equal, carrying their check
 * state across refreshes, then notifies the list view.
 */
package com.android.calendar.alerts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.calendar.ColorChipView;
import com.android.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class ReminderListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled only with non-null entries; updateList clears it and then replaces it with a new
     * list.
     */
    private List<ReminderInfo> mNotificationList = new ArrayList<ReminderInfo>();

    /**
     * Null entries in the input are dropped, so positions count only real reminders. A null
     * context leaves the inflater unset, and getView then returns null for every row.
     */
    public ReminderListAdapter(Context context, ArrayList<ReminderInfo> list) {
        if (list != null) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                ReminderInfo reminderInfo = list.get(i);
                if (reminderInfo != null) {
                    mNotificationList.add(reminderInfo);
                }
            }
        }
        if (context != null) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }
    }

    /**
     * Returns null for a position out of range. A new row is inflated and its child views cached
     * in a ViewHolder tag; a recycled convertView reuses its tag, which assumes the view came from
     * this adapter.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mInflater == null) {
            return null;
        }

        int count = getCount();
        if (position < 0 || position >= count) {
            return null;
        }

        View view = null;
        ViewHolder viewHolder;
        ReminderInfo reminderInfo = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.event_notification_item, parent, false);
            viewHolder.mEventTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.mEventTime = (TextView) view.findViewById(R.id.time);
            viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.item_checkbox);
            viewHolder.mColorChipView = (ColorChipView) view.findViewById(R.id.account_color);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (reminderInfo != null) {
            viewHolder.mEventTitle.setText(reminderInfo.getEventName());
            viewHolder.mEventTime.setText(reminderInfo.getTimeLocation(mContext));
            viewHolder.mColorChipView.setColor(reminderInfo.getColor());
            viewHolder.mCheckBox.setChecked(reminderInfo.isChecked());
        }

        return view;
    }

    public int getCount() {
        return mNotificationList.size();
    }

    public ReminderInfo getItem(int position) {
        return (position >= 0 && position < getCount()) ? mNotificationList.get(position) : null;
    }

    /**
     * The id is just the position, or -1 when out of range, so ids do not follow an item after
     * updateList reorders the list.
     */
    public long getItemId(int position) {
        return (position >= 0 && position < getCount()) ? position : -1;
    }

    /**
     * Builds a new list on each call, in list order; it is empty when nothing is checked.
     */
    public List<ReminderInfo> getSelectedEvents() {
        List<ReminderInfo> items = new ArrayList<ReminderInfo>();
        if (mNotificationList != null && mNotificationList.size() > 0) {
            for (ReminderInfo reminderInfo : mNotificationList) {
                if (reminderInfo != null && reminderInfo.isChecked()) {
                    items.add(reminderInfo);
                }
            }
        }

        return items;
    }

    /**
     * An empty adapter counts as all selected, since zero checked equals zero items.
     */
    public boolean areAllItemsSelected() {
        return getSelectedEvents().size() == getCount();
    }

    public boolean isEmptyList() {
        return mNotificationList == null || mNotificationList.size() <= 0;
    }

    /**
     * Sets every item to the same state without calling notifyDataSetChanged, so the caller must
     * refresh the visible rows.
     */
    public void selectAllItems(boolean selectAll) {
        if (mNotificationList == null || mNotificationList.size() <= 0) {
            return;
        }

        final int size = mNotificationList.size();
        for (int i = 0; i < size; i++) {
            setItem(i, selectAll);
        }
    }

    public void setItem(int position, boolean isChecked) {
        if (position >= 0 && position < getCount()) {
            ReminderInfo info = getItem(position);
            if (info != null) {
                info.setCheckedStatus(isChecked);
            }
        }
    }

    /**
     * For each incoming reminder, an equal one already held (same fields apart from the check
     * flag) replaces it, so its checked state survives; any entry whose event id equals
     * currentEventId is then checked. Example: held A checked, incoming A' and B, with
     * currentEventId of B, gives A checked and B checked. A null or empty input, or one of only
     * nulls, leaves the list as it is and sends no change notification.
     */
    public void updateList(List<ReminderInfo> notificationList, long currentEventId) {
        if (notificationList != null && notificationList.size() > 0) {
            List<ReminderInfo> reminderInfos = null;
            reminderInfos = new ArrayList<ReminderInfo>();

            int index = 0;
            for (ReminderInfo reminderInfo : notificationList) {
                if (mNotificationList.contains(reminderInfo)) {
                    index = mNotificationList.indexOf(reminderInfo);
                    reminderInfo = mNotificationList.get(index);
                }

                if (reminderInfo != null) {
                    reminderInfos.add(reminderInfo);

                    if (currentEventId == reminderInfo.getEventId()) {
                        reminderInfo.setCheckedStatus(true);
                    }
                }
            }

            if (reminderInfos.size() > 0) {
                mNotificationList.clear();
                mNotificationList = new ArrayList<ReminderInfo>(reminderInfos);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the four child views of one inflated row so a recycled row needs no findViewById
     * lookups.
     */
    private static class ViewHolder {
        private TextView mEventTitle;
        private TextView mEventTime;
        private CheckBox mCheckBox;
        private ColorChipView mColorChipView;
    }
}
