/*
 * Binds account beans into a RecyclerView of single-choice rows, each showing a color chip, a name
 * and a radio button. The adapter keeps a reference to the caller's list rather than a copy, so
 * the owner changes selection flags on the beans and calls setData to redraw. Each row view
 * carries its bean as its tag together with the owner's click listener, which is how taps reach
 * the owning activity. Row position decides whether the divider shows and which padded background
 * the row gets.
 */
package com.huawei.calendar.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.ColorChipView;
import com.android.calendar.Log;
import com.android.calendar.agenda.AgendaListTextView;
import com.android.calendar.util.HSVUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.share.bean.AccountBean;

import java.util.List;

public class SyncToAccountListAdapter extends RecyclerView.Adapter<SyncToAccountListAdapter
        .AccountHolder> {
    private static final String TAG = "SyncToAccountListAdapter";

    private List<AccountBean> mAccountRows;

    private Context mContext;

    private View.OnClickListener mRadioBtnClickListener;

    public SyncToAccountListAdapter(Context context,
                                    View.OnClickListener listener) {
        mContext = context;
        mRadioBtnClickListener = listener;
    }

    public void setData(List<AccountBean> accountRows) {
        // Keeps the caller's list itself and redraws every row; passing the same list again
        // rebinds it with its current flags.
        mAccountRows = accountRows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions out of range or an empty or unset list report type 0.
        if (position < 0 || mAccountRows == null
                || mAccountRows.size() == 0 || position >= mAccountRows.size()) {
            return 0;
        }
        return mAccountRows.get(position).getType();
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int accountDataType) {
        // One layout serves every row; the view type is not used.
        return new AccountHolder(LayoutInflater.from(mContext).
                inflate(R.layout.sync_to_account_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AccountHolder holder, int position) {
        if (mAccountRows == null || mAccountRows.size() == 0) {
            Log.warning(TAG, "list size is zero or list is null");
            return;
        }
        AccountBean bean = mAccountRows.get(position);
        if (bean == null) {
            Log.warning(TAG, "get null calendarRow");
            return;
        }
        // A row is skipped only when both name and type are empty, and a recycled view then keeps
        // whatever it showed before.
        if (TextUtils.isEmpty(bean.getDisplayName()) && TextUtils.isEmpty(bean.getAccountType())) {
            Log.warning(TAG, "the display Name or accountType must not be empty: ");
            return;
        }
        if (holder.mDisplayTitle != null) {
            holder.mDisplayTitle.setText(bean.getDisplayName());
        }
        if (holder.mAccountView != null) {
            // Tag plus listener let the shared click handler recover the bean from the tapped row.
            holder.mAccountView.setTag(bean);
            holder.mAccountView.setOnClickListener(mRadioBtnClickListener);
            holder.mAccountView.setContentDescription(bean.getDisplayName());
        }
        if (holder.mColorChipView != null) {
            // The stored color passes through HSVUtils.changeColor before display.
            holder.mColorChipView.setColor(HSVUtils.changeColor(mContext, bean.getColor()));
            holder.mColorChipView.setVisibility(View.VISIBLE);
        }
        if (holder.mRadioButton != null) {
            holder.mRadioButton.setChecked(bean.isSelected());
            // Not clickable, so taps land on the row view and its listener instead of toggling the
            // button directly.
            holder.mRadioButton.setClickable(false);
        }
        int size = mAccountRows.size();
        setBottomLineVisible(holder, position, size);
        setBackground(holder, position, size);
    }

    private void setBottomLineVisible(AccountHolder accountViewHolder, int position, int size) {
        if (accountViewHolder.mBottomLine == null) {
            return;
        }
        // The last row hides its divider; with size 3, rows 0 and 1 show it.
        if (position == size - 1) {
            accountViewHolder.mBottomLine.setVisibility(View.GONE);
        } else {
            accountViewHolder.mBottomLine.setVisibility(View.VISIBLE);
        }
    }

    private void setBackground(AccountHolder accountViewHolder, int position, int size) {
        if (accountViewHolder == null || accountViewHolder.mBackgroundContain == null) {
            Log.info(TAG, "setBackground accountViewHolder.mBackgroundContain is null");
            return;
        }
        Drawable drawable;
        // A single row gets padding on all sides; otherwise the first gets top padding, the last
        // bottom padding, and middle rows side padding only. Example with size 3: row 0 top, row 1
        // sides, row 2 bottom.
        if (size == 1) {
            drawable = mContext.getResources().getDrawable(
                    R.drawable.list_item_has_padding_selector, null);
        } else if (position == 0) {
            drawable = mContext.getResources().getDrawable(
                    R.drawable.list_item_left_right_top_padding_selector, null);
        } else if (position == mAccountRows.size() - 1) {
            drawable = mContext.getResources().getDrawable(
                    R.drawable.list_item_left_right_bottom_padding_selector, null);
        } else {
            drawable = mContext.getResources().getDrawable(
                    R.drawable.list_item_left_right_padding_selector, null);
        }
        accountViewHolder.mBackgroundContain.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        // A list that was never set yields zero rows.
        return mAccountRows == null ? 0 : mAccountRows.size();
    }

    /**
     * Looks up child views once per row; any of them may be null, and onBindViewHolder checks each
     * before use.
     */
    static class AccountHolder extends RecyclerView.ViewHolder {
        private View mAccountView;

        private ColorChipView mColorChipView;

        private AgendaListTextView mDisplayTitle;

        private RadioButton mRadioButton;

        private View mBottomLine;

        private View mBackgroundContain;

        private AccountHolder(View accountView) {
            super(accountView);
            mAccountView = accountView;
            mColorChipView = mAccountView.findViewById(R.id.color);
            mDisplayTitle = mAccountView.findViewById(R.id.account_name);
            mRadioButton = mAccountView.findViewById(R.id.radio);
            mBottomLine = mAccountView.findViewById(R.id.list_division);
            mBackgroundContain = mAccountView.findViewById(R.id.background_contain);
        }
    }
}
