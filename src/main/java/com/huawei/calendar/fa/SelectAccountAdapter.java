/*
 * Binds calendar rows to checkbox list items and keeps the all row at position 0 consistent with
 * the others. A click toggles rows in the adapter's own list and recomputes the all row. It then
 * reports the whole list, with a flag for when nothing is selected, to the listener, and rebinds
 * every item. The list given to setAccountList must start with the all row, because click handling
 * and refresh treat position 0 specially.
 */
package com.huawei.calendar.fa;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.ColorChipView;
import com.android.calendar.Log;
import com.android.calendar.editaccount.EditAccountAdapter.CalendarRow;
import com.huawei.calendar.R;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for select account page
 */
public class SelectAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SelectAccountAdapter";

    /**
     * Holds its own list, but the row objects in it are the same ones the caller passed, so
     * selection changes are visible to the caller.
     */
    private List<CalendarRow> mList = new ArrayList<>();

    private final OnItemClickedListener mListener;

    SelectAccountAdapter(OnItemClickedListener listener) {
        mListener = listener;
    }

    /**
     * update mList by accountList
     *
     * @param accountList new account data list,which already filed with data
     */
    public void setAccountList(List<CalendarRow> accountList) {
        // A null list still empties the data but skips notifyDataSetChanged.
        mList.clear();
        if (accountList != null) {
            mList.addAll(accountList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_adapter_item, viewGroup,
                false);
        return new AccountItemHolder(item);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CalendarRow row = getItemData(position);
        if (row == null) {
            Log.error(TAG, "onBindViewHolder -> get null data");
            return;
        }
        if (holder instanceof AccountItemHolder) {
            // The listener captures the bind position; the full rebind after every click sets
            // fresh listeners.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateItemClicked(getItemData(position), position);
                    notifyDataSetChanged();
                }
            });
            ((AccountItemHolder) holder).refresh(row, position);
        }

    }

    /**
     * A click on position 0 flips the all row and copies its new state to every row; a click
     * elsewhere flips only that row. selectedSize counts the selected rows after index 0, and the
     * all row is then set to whether that count equals size minus 1. With four calendars, three
     * selected, clicking the fourth gives 4 == 4, so the all row turns on. If the list holds only
     * the all row, that row ends selected while none is still reported as true.
     */
    private void onDateItemClicked(CalendarRow r, int position) {
        if (r == null) {
            return;
        }
        int size = mList.size();
        int selectedSize = 0;
        for (int i = 0; i < size; i++) {
            if (position == 0) {
                if (i == 0) {
                    mList.get(0).setSelected(!r.isSelected());
                } else {
                    mList.get(i).setSelected(mList.get(0).isSelected());
                }
            } else {
                if (i == position) {
                    mList.get(i).setSelected(!r.isSelected());

                }
            }

            if (i > 0 && mList.get(i).isSelected()) {
                selectedSize++;
            }
        }
        // Setting the all row again after the loop covers individual clicks, which may complete or
        // break the full selection.
        mList.get(0).setSelected(selectedSize == (mList.size() - 1));

        boolean isBtnClickable = selectedSize != 0;
        // The second argument is true only when no calendar row is selected, and the activity then
        // disables its confirm button.
        mListener.onItemClicked(mList, !isBtnClickable);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns null for positions outside the list; both callers check for null before using the
     * row.
     */
    private CalendarRow getItemData(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mList.get(position);
        }
        return null;
    }

    /**
     * This callback will pass the mList after selected state changed.
     */
    public interface OnItemClickedListener {
        /**
         * onItemClicked
         *
         * @param accountList account list which have a selected state changed by RecyclerView's item click
         * @param none has no selected item
         */
        void onItemClicked(List<CalendarRow> accountList, boolean none);
    }

    /**
     * Copies the checkbox's button drawable onto its background; a null checkbox, or one without a
     * drawable, is left unchanged.
     */
    private void setCheckBoxBackGround(CheckBox checkBox) {
        if (checkBox == null) {
            return;
        }
        Drawable drawable = checkBox.getButtonDrawable();
        if (drawable != null) {
            checkBox.setBackground(drawable);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ViewHolder to represent one account row.
     */
    class AccountItemHolder extends RecyclerView.ViewHolder {
        TextView accountName;

        View divider;

        HwCheckBox checkBox;

        ColorChipView colorView;

        AccountItemHolder(View view) {
            super(view);
            accountName = view.findViewById(R.id.account_name);
            colorView = view.findViewById(R.id.account_color);
            checkBox = view.findViewById(R.id.item_checkbox);
            divider = view.findViewById(R.id.divider);
        }

        /**
         * update the refresh data according to the position
         *
         * @param row account row to show
         * @param position position of the row in the list
         */
        public void refresh(final CalendarRow row, int position) {
            // A "Phone" account whose type ends in "phone" shows the localized my-calendar label;
            // a "Phone" account whose display name is "Birthday calendar" shows the birthday
            // label; every other row shows its display name.
            setCheckBoxBackGround(checkBox);
            checkBox.setChecked(row.isSelected());
            if (TextUtils.equals(row.getAccountName(), "Phone") && row.getAccountType() != null && row.getAccountType().endsWith("phone")) {
                accountName.setText(R.string.my_calendar);
            } else if (TextUtils.equals(row.getAccountName(), "Phone") && TextUtils.equals(row.getDisplayName(), "Birthday calendar")) {
                accountName.setText(R.string.account_birthday);
            } else {
                accountName.setText(row.getDisplayName());
            }
            colorView.setColor(row.getColor());
            // Dividers are hidden on the first and last rows, and the color chip is hidden on the
            // all row at position 0.
            boolean isHideDivider = position == 0 || position == mList.size() - 1;
            divider.setVisibility(isHideDivider ? View.GONE : View.VISIBLE);
            colorView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
