package com.android.calendar.month.eventholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.huawei.calendar.hicar.HiCarSimpleEventHolder;
import com.huawei.calendar.service.ViewAllHolder;
import com.huawei.calendar.task.TaskHolder;
import com.huawei.cust.HwCustUtils;

/**
 * HolderFactory, according different event type
 * to create different event
 */

public class EventHolderFactory {
    private static final String TAG = "EventHolderFactory";

    private static HwCustEventHolderFactory mCust;

    private EventHolderFactory(Context context) {

    }

    /**
     * build the ViewHolder according to the different view type
     *
     * @param parent  the parent view group
     * @param context the context
     * @param type    the view type
     * @return the base holder
     */
    public static BaseHolder buildViewHolder(ViewGroup parent, Context context, int type) {

        // Can end up null (type 3 without a customization, or an unknown type), so callers must
        // handle a null holder.
        BaseHolder viewHolder;
        switch (type) {
            // Jumbo text size switches to a larger layout; type 13 below is the variant that never
            // switches.
            case 0:
                // this view for normal event show
                int normalResId = Utils.isJumboTextSize(context.getResources())
                        ? R.layout.month_agenda_list_item_content_for_large_text
                        : R.layout.agenda_list_item_content;
                // attachToRoot is false: the parent only supplies layout params and RecyclerView
                // attaches the view itself.
                View normalView = LayoutInflater.from(context).inflate(normalResId, parent, false);
                viewHolder = new SimpleEventHolder(context, normalView);
                break;
            case 1:
                // this view for sub event show
                View subView = LayoutInflater.from(context).inflate(R.layout.sub_event_item,
                        parent, false);
                viewHolder = new SubHolder(context, subView, type);
                break;
            case 2:
                // this view for space event show
                View spaceView = LayoutInflater.from(context).inflate(R.layout.spacing_event_item,
                        parent, false);
                viewHolder = new SpacingHolder(context, spaceView, type);
                break;
            // The holder comes only from the customization object; null is passed as the fallback
            // result.
            case 3:
                // it is Indian
                viewHolder = setIndiaHolder(parent, context, null);
                break;
            case 4:
                // this view for the to-do list show
                View taskView = LayoutInflater.from(context).inflate(R.layout.task_event_item,
                        parent, false);
                viewHolder = new TaskHolder(context, taskView);
                break;
            default:
                // get other event holder type
                viewHolder = getMoreBaseHolder(parent, context, type);
                break;
        }
        return viewHolder;
    }

    /**
     * get more other event type view
     *
     * @param parent  the parent view group
     * @param context the context
     * @param type    the view type
     * @return the base holder
     */
    private static BaseHolder getMoreBaseHolder(ViewGroup parent, Context context, int type) {
        BaseHolder viewHolder;
        switch (type) {
            case 6:
                // this view for hicar event show
                View hicarView = LayoutInflater.from(context).inflate(R.layout.hicar_list_item_header_content,
                        parent, false);
                viewHolder = new HiCarSimpleEventHolder(context, hicarView);
                break;
            case 7:
                // this view for important event show
                int importantResId = Utils.isExtralTextSize(context.getResources())
                        ? R.layout.layout_important_event_for_larger_text
                        : R.layout.layout_important_event;
                // This case checks the extra-large text size flag, not the jumbo flag used by the
                // other layouts.
                View impotentView = LayoutInflater.from(context).inflate(importantResId,
                        parent, false);
                viewHolder = new ImportantEventHolder(context, impotentView);
                break;
            case 12:
                // this view for the view all item show
                viewHolder = buildViewAllHolder(parent, context);
                break;
            // Always inflates the standard layout, whatever the text size setting.
            case 13:
                // simple event view that always uses the normal layout
                View printView = LayoutInflater.from(context).inflate(R.layout.agenda_list_item_content,
                        parent, false);
                viewHolder = new SimpleEventHolder(context, printView);
                break;
            default:
                // Returns null after logging rather than throwing.
                Log.error(TAG, "buildViewHolder -> get unknown type:" + type);
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * build view all event holder
     *
     * @param parent  the parent view group
     * @param context the context
     * @return ViewAllHolder
     */
    private static BaseHolder buildViewAllHolder(ViewGroup parent, Context context) {
        int viewAllResId = Utils.isJumboTextSize(context.getResources())
                ? R.layout.shared_events_bottom_item_large_layout
                : R.layout.shared_events_bottom_item_layout;
        View viewAllView = LayoutInflater.from(context).inflate(viewAllResId, parent, false);
        return new ViewAllHolder(context, viewAllView);
    }

    /**
     * set India event Holder
     *
     * @param parent  the parent view
     * @param context the context
     * @param holder  the base holder
     * @return BaseHolder
     */
    private static BaseHolder setIndiaHolder(ViewGroup parent, Context context, BaseHolder holder) {
        // The customization object is created once and cached in a static field for all later
        // calls.
        if (mCust == null) {
            Object obj =
                    HwCustUtils.createObj(HwCustEventHolderFactory.class,
                            new Object[] {context});
            // mCust is set only if the created object really is a HwCustEventHolderFactory;
            // otherwise it stays null and creation is tried again next call.
            if (obj instanceof HwCustEventHolderFactory) {
                mCust = (HwCustEventHolderFactory) HwCustUtils.createObj(HwCustEventHolderFactory.class,
                        new Object[] {context});
            }
        }
        // Without a customization object the passed-in holder is returned unchanged, which is null
        // from buildViewHolder.
        if (mCust != null) {
            holder = mCust.buildIndiaViewHolder(parent, context);
        }
        return holder;
    }
}
