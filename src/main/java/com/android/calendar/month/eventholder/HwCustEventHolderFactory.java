package com.android.calendar.month.eventholder;

import android.content.Context;
import android.view.ViewGroup;

/**
 * customization hook for building the India event holder
 */
public class HwCustEventHolderFactory {
    private Context mContext;

    /**
     * HwCustEventHolderFactory
     *
     * @param context the context
     */
    public HwCustEventHolderFactory(Context context) {
        mContext = context;
    }

    /**
     * build the India event view holder
     *
     * @param parent the parent view
     * @param context the context
     * @return null by default
     */
    public BaseHolder buildIndiaViewHolder(ViewGroup parent, Context context) {
        // Returns null by default, so view type 3 has no holder unless a subclass overrides this.
        return null;
    }
}
