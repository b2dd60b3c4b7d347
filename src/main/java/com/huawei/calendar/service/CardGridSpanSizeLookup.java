package com.huawei.calendar.service;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.calendar.Utils;
import com.android.calendar.month.EventViewAdapter;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.HwUtils;

import java.util.Optional;

/**
 * Description:Calculates the span size of an item: full width when the adapter
 *                                has a sub event at the position, else 0
 *
 */
public class CardGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    /**
     * Read once at class load from the app context; setMaxSpanSize overrides it for all instances.
     */
    private static int sMaxSpanSize = HwUtils.getGridNum(Utils.getAppContext());
    private EventViewAdapter mDataAdapter;

    public CardGridSpanSizeLookup(EventViewAdapter dataAdapter) {
        mDataAdapter = dataAdapter;
    }

    /**
     * set maxSpanSize
     *
     * @param maxSpanSize span count
     */
    public static void setMaxSpanSize(int maxSpanSize) {
        sMaxSpanSize = maxSpanSize;
    }

    /**
     * get maxSpanSize
     *
     * @return span count
     */
    public static int getMaxSpanSize() {
        return sMaxSpanSize;
    }

    @Override
    public int getSpanSize(int position) {
        Optional<SubEvent> dataOptional = mDataAdapter.getSubEventAtPosition(position);
        boolean isEventOrDivider = dataOptional.isPresent();

        return isEventOrDivider ? sMaxSpanSize : 0;
    }
}
