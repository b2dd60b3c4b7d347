/*
 * Sizes a blank spacer row in the month list. When bound to a SpacingEvent, it sets the row height
 * to one of two dimensions, chosen by whether the event reports a today button.
 */
package com.android.calendar.month.eventholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.R;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventtype.SpacingEvent;
import com.android.calendar.month.eventtype.SubEvent;

public class SpacingHolder extends BaseHolder {
    private final Context mContext;

    private View mItemView;

    public SpacingHolder(Context context, View view, int holderType) {
        super(context, view, holderType);
        this.mContext = context;
        this.mItemView = view;
    }

    @Override
    public void bindViewHolder(SubEvent item, int position, String timeZone,
                               AdapterInterface adapter) {
        if (!(item instanceof SpacingEvent)) {
            return;
        }

        if (null == mItemView) {
            return;
        }

        SpacingEvent spacingEvent = (SpacingEvent) item;
        final ViewGroup.LayoutParams params = mItemView.getLayoutParams();
        // The height is reassigned on every bind because a recycled row may carry the other value.
        // Setting the params back makes the view lay out again with the new height.
        if (spacingEvent.isShowTodayBt()) {
            params.height = mContext.getResources().getDimensionPixelSize(
                    R.dimen.monthview_spacing_height_has_today);
        } else {
            params.height = mContext.getResources().getDimensionPixelSize(
                    R.dimen.monthview_spacing_height_without_today);
        }
        mItemView.setLayoutParams(params);
    }
}
