/*
 * Backs a list of address rows with an in-memory list of MapInfo that callers fill through
 * getAddressesList and empty through removeAllDate, and getView binds one row per entry. Each row
 * is inflated once and reused, with getViewHolder caching its child views in the row's tag so
 * later binds skip the lookups. setSearchText stores a trimmed query that getView hands to the
 * title view for highlighting, but only when the title contains it regardless of case. Title and
 * summary text sizes are picked once in the constructor from the extra-large text setting.
 */
package com.android.calendar.map.gaode;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.agenda.AgendaListTextView;
import com.android.calendar.map.MapInfo;
import com.android.calendar.util.HwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * adapter class
 *
 */
public class AddressAdapter extends BaseAdapter {
    /**
     * Initial capacity only; the list still grows if more than 100 addresses are added.
     */
    private static final int DEFAULT_LIST_SIZE = 100;

    /**
     * Subtracted from the list size to get the index of the last row, the one whose divider is
     * hidden.
     */
    private static final int DEFAULT_SIZE = 1;

    private final LayoutInflater mInflater;
    /**
     * getAddressesList returns this same instance, so whatever callers add there is exactly what
     * getCount, getItem and getView read.
     */
    private final List<MapInfo> mAddressList = new ArrayList<MapInfo>(DEFAULT_LIST_SIZE);

    /**
     * Null or empty disables highlighting in getView.
     */
    private String mSearchText = null;

    /**
     * Pixel sizes resolved once in the constructor and pushed onto each bound row's paint.
     */
    private int mTextSizeTitle;
    private int mTextSizeSummary;

    AddressAdapter(Context context) {
        Resources res = context.getResources();
        // The extra-large text setting selects the 22dp/20dp dimensions, otherwise 16dp/14dp.
        if (Utils.isExtralTextSize(res)) {
            mTextSizeTitle = res.getDimensionPixelSize(R.dimen.dimen_22dp);
            mTextSizeSummary = res.getDimensionPixelSize(R.dimen.dimen_20dp);
        } else {
            mTextSizeTitle = res.getDimensionPixelSize(R.dimen.dimen_16dp);
            mTextSizeSummary = res.getDimensionPixelSize(R.dimen.dimen_14dp);
        }
        mInflater = context.getSystemService(LayoutInflater.class);
    }

    /**
     * this method will return the AddressList
     */
    public List<MapInfo> getAddressesList() {
        return mAddressList;
    }

    /**
     * set the text used to highlight matching addresses
     *
     * @param searchText String
     */
    public void setSearchText(String searchText) {
        // A whitespace-only query trims to empty, which getView treats the same as no query.
        if (searchText != null) {
            mSearchText = searchText.trim();
        } else {
            mSearchText = null;
        }
    }

    /**
     * View holder class helps avoids unnecessary calls to findViewById() on each row,
     * which is expensive.
     */
    private static class ViewHolder {
        private ImageView mAddressIcon;
        private AgendaListTextView mAddressTitle;
        private TextView mAddressSummary;
        private View mListDivider;
    }

    /**
     * The divider is set before the bounds check, so an out-of-range position still gets a divider
     * state. Example with 3 addresses: position 2 hides the divider, positions 0 and 1 show it.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup viewParent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(
                    R.layout.layout_address_info_list_item, viewParent, false);
        }
        // A recycled row carries its ViewHolder in the tag; a freshly inflated row has none, so
        // holder stays null and getViewHolder builds one.
        Object obj = view.getTag();
        if (obj instanceof ViewHolder) {
            holder = (ViewHolder) obj;
        }
        holder = getViewHolder(view, holder);
        // show the divider, but last item
        if (mAddressList != null && position == mAddressList.size() - DEFAULT_SIZE) {
            holder.mListDivider.setVisibility(View.GONE);
        } else {
            holder.mListDivider.setVisibility(View.VISIBLE);
        }
        if (mAddressList == null || position < 0 || position >= mAddressList.size()) {
            return view;
        }
        final MapInfo mapInfo = mAddressList.get(position);
        String addressTitle = mapInfo.getFormattedAddress();
        // Both sides are upper-cased with the English locale so the match does not depend on the
        // device locale: title "Central Park" with query "park" sets the regex to "park".
        if (!TextUtils.isEmpty(mSearchText) && addressTitle.toUpperCase(Locale.ENGLISH).
                contains(mSearchText.toUpperCase(Locale.ENGLISH))) {
            holder.mAddressTitle.setRegex(mSearchText);
        } else {
            // The empty regex clears any highlight left over from the previous use of a recycled
            // row.
            holder.mAddressTitle.setRegex("");
        }
        holder.mAddressTitle.setText(addressTitle);
        // Sizes are reapplied on every bind because the row may have been inflated before or
        // reused.
        holder.mAddressTitle.getPaint().setTextSize(mTextSizeTitle);
        holder.mAddressSummary.getPaint().setTextSize(mTextSizeSummary);

        String summary = mapInfo.getLocationSummary();
        if (TextUtils.isEmpty(summary)) {
            holder.mAddressSummary.setVisibility(View.GONE);
        } else {
            holder.mAddressSummary.setVisibility(View.VISIBLE);
        }
        // Text is set even when the summary is hidden so a recycled row never keeps an older
        // summary.
        holder.mAddressSummary.setText(summary);

        // A zero resource id means the entry has no icon, and the icon view is hidden.
        if (mapInfo.getImageResource() != 0) {
            holder.mAddressIcon.setVisibility(View.VISIBLE);
            holder.mAddressIcon.setBackgroundResource(mapInfo.getImageResource());
        } else {
            holder.mAddressIcon.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds and tags a holder only when none was found; an existing holder is returned unchanged.
     */
    private ViewHolder getViewHolder(View view, ViewHolder holder) {
        if (holder == null) {
            holder = new ViewHolder();
            holder.mAddressIcon = (ImageView) view.findViewById(R.id.address_icon);
            HwUtils.setViewBackgroundUseSystemRes(view, R.id.address_icon,
                    33751112);
            holder.mAddressTitle = (AgendaListTextView) view.findViewById(R.id.address_title);
            holder.mAddressSummary = (TextView) view.findViewById(R.id.address_summary);
            holder.mListDivider = view.findViewById(R.id.address_list_divider);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    /**
     * this is method to clear the mAddressList
     */
    public void removeAllDate() {
        // Only empties the list; the adapter is not notified here.
        if (mAddressList != null) {
            mAddressList.clear();
        }
    }

    @Override
    public MapInfo getItem(int position) {
        // Out-of-range positions get a new empty MapInfo instead of null or an exception.
        if (position >= 0 && position < mAddressList.size()) {
            return mAddressList.get(position);
        } else {
            return new MapInfo();
        }
    }
}
