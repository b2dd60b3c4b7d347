/*
 * Binds the "view all" row of the event list: a count line built from a plural resource and, for
 * some languages, an upper-cased label. Views are looked up once in the constructor, and binding
 * reads only the count held by a ViewAllEvent, so any other sub-event type is logged and left
 * unbound.
 */
package com.huawei.calendar.service;

import android.content.Context;
import android.view.View;

import com.android.calendar.Log;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventtype.SubEvent;
import com.huawei.calendar.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * holder of the view all item
 *
 */
public class ViewAllHolder extends BaseHolder {
    private static final String TAG = "ViewAllHolder";
    private HwTextView mTotalEventsText;
    private HwTextView mViewAllText;

    public ViewAllHolder(Context context, View rootView) {
        // 12 is the event type of the view all item
        super(context, rootView, SubEvent.TYPE_VIEW_ALL);
        // A null root view leaves both text fields null, and binding then skips each of them.
        if (rootView != null) {
            mTotalEventsText = rootView.findViewById(R.id.total_events_num_text);
            mViewAllText = rootView.findViewById(R.id.view_all_text);
        }
    }

    @Override
    public void bindViewHolder(SubEvent subEvent, int position,
                               String order, AdapterInterface adapterInterface) {
        if (!(subEvent instanceof ViewAllEvent)) {
            Log.error(TAG, "bindViewHolder -> event type not ViewAllEvent");
            return;
        }
        ViewAllEvent viewAllEvent = (ViewAllEvent) subEvent;
        int eventsNum = viewAllEvent.getSharedEventsNum();
        Log.info(TAG, "ViewAllHolder -> eventsNum:" + eventsNum);
        if (mTotalEventsText != null) {
            // The count serves as both the plural quantity and the format argument, so 3 picks the
            // form for three and prints 3; the same text becomes the content description.
            String totalText = mTotalEventsText.getResources().getQuantityString(
                    R.plurals.total_number_of_events_received, eventsNum, eventsNum);
            mTotalEventsText.setText(totalText);
            mTotalEventsText.setContentDescription(totalText);
        }
        String currentLanguage = Locale.getDefault().getLanguage();
        // Only for the "sv" and "mi" languages is the label replaced by its upper-case form, using
        // that language's locale.
        if (mViewAllText != null && ("sv".equals(currentLanguage) || "mi".equals(currentLanguage))) {
            String viewAllEvents = mViewAllText.getResources().getString(R.string.view_all_events);
            String upperString = viewAllEvents.toUpperCase(new Locale(currentLanguage));
            mViewAllText.setText(upperString);
        }
    }
}
