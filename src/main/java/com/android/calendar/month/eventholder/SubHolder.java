/*
 * Binds a subscription card item into a RecyclerView row. The constructor looks up the card view,
 * the divider and the row container once. bindViewHolder acts only on SubCardInfo items: it sets
 * the container's side margins and corner styling, then hands the card content to the card view
 * with two callbacks. When the card finishes rendering, the divider is shown or hidden for the
 * event, and when the card asks to drop an item, the adapter interface removes it.
 */
package com.android.calendar.month.eventholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventtype.SubCardInfo;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.service.CalendarServiceUtil;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.calendarsubscription.callback.OnCardRemoveItemCallback;
import com.huawei.calendarsubscription.callback.OnCardRenderCallback;
import com.huawei.calendarsubscription.view.fastview.SubCardView;

/**
 * Holder of Sub view
 *
 */
public class SubHolder extends BaseHolder {
    private static final String TAG = "SubHolder";

    private Context mContext;

    private SubCardView mSubCardView;
    private View mDivider;
    private LinearLayout mSubHolder;

    /**
     * constructor
     *
     * @param context context
     * @param viewItem viewItem
     * @param adapterType adapterType
     */
    public SubHolder(Context context, View viewItem, int adapterType) {
        super(context, viewItem, adapterType);

        // With a null context or view every field stays null, so bindViewHolder later returns at
        // its card-view check.
        if (context == null || viewItem == null) {
            return;
        }

        mContext = context;
        mSubCardView = (SubCardView) viewItem.findViewById(R.id.sub_event_sub_card_view);
        mDivider = viewItem.findViewById(R.id.divider);
        mSubHolder = (LinearLayout) viewItem.findViewById(R.id.sub_holder);
    }

    @Override
    public void bindViewHolder(final SubEvent event, int position, String timeZone,
            final AdapterInterface adapterInterface) {
        if (!(event instanceof SubCardInfo)) {
            return;
        }
        if (mSubCardView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSubHolder.getLayoutParams();
        // Margins and corners are applied only when the container is laid out with RecyclerView
        // params; otherwise both are skipped and only the card data is bound.
        if (layoutParams instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)layoutParams;
            // Each side gets half the display-adapted default margin, rounded down by integer
            // division: an adapted value of 33 gives 16 on both start and end.
            int margin = CalendarServiceUtil.adaptingDisplayMode(HwUtils.getDefaultMargin(mContext,
                    33620174)) / 2;
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
            mSubHolder.setLayoutParams(params);
            UiUtils.setCornerLayout(mContext, mSubHolder, event);
        }
        mSubCardView.bindData(((SubCardInfo) event).getSubCardContentInfo(), position,
                new OnCardRenderCallback() {
                    @Override
                    public void onCardRenderFinish() {
                        // Divider visibility is set only after rendering, so it follows the event
                        // once the card content is drawn.
                        Utils.setViewVisiblityCommon(mDivider, UiUtils.dividerVisit(event));
                    }
                }, new OnCardRemoveItemCallback() {
                    @Override
                    public void onCardRemoveItem(int position) {
                        // The position passed here comes from the card, not from the bind
                        // position; with no adapter interface the removal is dropped.
                        if (adapterInterface != null) {
                            adapterInterface.removeItem(position);
                        }
                    }
                });
    }

    public SubCardView getSubCardView() {
        return mSubCardView;
    }
}
