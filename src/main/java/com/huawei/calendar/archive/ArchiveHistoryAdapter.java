/*
 * Feeds the archive history list from one flat list that mixes year header rows and quarter rows,
 * and picks each row's layout from the item's view type. Quarter rows show the quarter text and
 * take a background and margins from their corner type, so each year's quarters line up as one
 * card. Clicking a quarter row passes its item to the navigator. Header rows show the year. Rows
 * reuse recycled views through holders kept in the view tag.
 */
package com.huawei.calendar.archive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.Log;
import com.huawei.calendar.R;

import java.util.List;

public class ArchiveHistoryAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_COUNT = 2;

    private static final String TAG = "ArchiveHistoryAdapter";

    /**
     * Built by the fragment in display order, with each year's header followed by its quarters. It
     * stays null until setData runs, and the count and lookups treat that as empty.
     */
    private List<ArchiveQuarter> mDataList;

    private Activity mActivity;

    private LayoutInflater mInflater;

    /**
     * Receives the clicked quarter; the fragment passes itself.
     */
    private NavigatorImpl<ArchiveQuarter> mNavigator;

    ArchiveHistoryAdapter(Activity activity, NavigatorImpl<ArchiveQuarter> navigator) {
        mActivity = activity;
        mInflater = activity.getSystemService(LayoutInflater.class);
        mNavigator = navigator;
    }

    void setData(List<ArchiveQuarter> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * The value must stay within the two types reported by getViewTypeCount, since ListView uses
     * it to pick recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        if (isInvalid(position)) {
            return ArchiveQuarter.VIEW_NORMAL;
        }
        return mDataList.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ArchiveQuarter getItem(int position) {
        if (isInvalid(position)) {
            return null;
        }
        return mDataList.get(position);
    }

    /**
     * Returns null when the item is missing or its view type is neither normal nor header.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ArchiveQuarter model = getItem(position);
        if (model == null) {
            Log.warning(TAG, "getView, model is null");
            return null;
        }
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ArchiveQuarter.VIEW_NORMAL:
                return getContentView(view, parent, model);
            case ArchiveQuarter.VIEW_HEADER:
                return getDataHeaderView(view, parent, model);
            default:
                break;
        }
        return null;
    }

    private View getContentView(View view, ViewGroup parent, ArchiveQuarter itemModel) {
        View viewContent = view;
        ContentHolder holder = null;
        // A recycled view whose tag is not a ContentHolder leaves holder null. The text and click
        // listener are then not set, and setCardViewBackGround returns at once.
        if (viewContent == null) {
            viewContent = mInflater.inflate(R.layout.item_archive_history_quarter, parent, false);
            holder = new ContentHolder(viewContent);
            viewContent.setTag(holder);
        } else if (viewContent.getTag() instanceof ContentHolder) {
            holder = (ContentHolder) viewContent.getTag();
        }
        if (holder != null) {
            holder.textQuarter.setText(itemModel.getQuarterString(mActivity));
            // The listener is replaced on every bind, so a recycled row always navigates with the
            // item it currently shows.
            holder.containView.setOnClickListener(view1 -> {
                if (null != mNavigator) {
                    mNavigator.navigate(itemModel);
                }
            });
        } else {
            Log.warning(TAG, "getContentView, holder is null");
        }
        setCardViewBackGround(holder, viewContent, itemModel);
        return viewContent;
    }

    /**
     * Picks background, divider and margins from the corner type, with m as the 4dp offset.
     * CORNER_UP gets the top_left_right shape, a divider and top margin m. NO_CORNER gets the
     * centre shape, a divider and no margins. CORNER_DOWN gets the bottom_left_right shape, no
     * divider and bottom margin m. CORNER gets the top_bottom shape, no divider and margin m above
     * and below. Any other value keeps the earlier background and zeroes both margins.
     */
    private void setCardViewBackGround(ContentHolder viewHolder, View view, ArchiveQuarter bean) {
        if (viewHolder == null || view == null || bean == null || mActivity == null) {
            return;
        }
        int topMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        int bottomMargin = 0;
        if (bean.getCornerType() == ArchiveQuarter.CORNER_UP) {
            view.setBackground(mActivity.getDrawable(R.drawable.top_left_right_bg_shape));
            viewHolder.listDivide.setVisibility(View.VISIBLE);
            bottomMargin = 0;
        } else if (bean.getCornerType() == ArchiveQuarter.NO_CORNER) {
            // 一个时间段的中间一个
            view.setBackground(mActivity.getDrawable(R.drawable.centre_bg_shape));
            viewHolder.listDivide.setVisibility(View.VISIBLE);
            bottomMargin = 0;
            topMargin = 0;
        } else if (bean.getCornerType() == ArchiveQuarter.CORNER_DOWN) {
            view.setBackground(mActivity.getDrawable(R.drawable.bottom_left_right_bg_shape));
            viewHolder.listDivide.setVisibility(View.GONE);
            bottomMargin = topMargin;
            topMargin = 0;
        } else if (bean.getCornerType() == ArchiveQuarter.CORNER) {
            // 这个时间段唯一的一个
            view.setBackground(mActivity.getDrawable(R.drawable.top_bottom_bg_shape));
            viewHolder.listDivide.setVisibility(View.GONE);
            bottomMargin = topMargin;
        } else {
            Log.warning(TAG, "don't do anything.");
            topMargin = 0;
        }
        if (viewHolder.containView != null) {
            ViewGroup.LayoutParams layoutParams = viewHolder.containView.getLayoutParams();
            // Margins apply only when the container sits in a RelativeLayout; other layout params
            // are left unchanged.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutParams;
                param.topMargin = topMargin;
                param.bottomMargin = bottomMargin;
                viewHolder.containView.setLayoutParams(param);
            }
        }
    }

    /**
     * Header rows only show the item's year, formatted with archive_history_year, and have no
     * click handling.
     */
    private View getDataHeaderView(View view, ViewGroup parent, ArchiveQuarter model) {
        View viewHeaders = view;
        HeaderHolder holder = null;
        if (viewHeaders == null) {
            viewHeaders = mInflater
                    .inflate(R.layout.item_archive_history_header, parent, false);
            holder = new HeaderHolder(viewHeaders);
            viewHeaders.setTag(holder);
        } else if (viewHeaders.getTag() instanceof HeaderHolder) {
            holder = (HeaderHolder) viewHeaders.getTag();
        }
        if (holder != null) {
            holder.headerNameView
                    .setText(mActivity.getString(R.string.archive_history_year, model.getYear()));
        } else {
            Log.warning(TAG, "getContentView, holder is null");
        }
        return viewHeaders;
    }

    private boolean isInvalid(int position) {
        return mDataList == null || position < 0 || position > mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's container, quarter text and divider, found once at inflation and kept in
     * the view tag.
     */
    private static class ContentHolder {
        View containView;
        TextView textQuarter;
        View listDivide;
        ContentHolder(View view) {
            containView = view.findViewById(R.id.background_contain);
            textQuarter = view.findViewById(R.id.text_quarter);
            listDivide = view.findViewById(R.id.list_divide);
        }
    }

    private static class HeaderHolder {
        TextView headerNameView;
        HeaderHolder(View view) {
            headerNameView = view.findViewById(R.id.headerNameView);
        }
    }
}
