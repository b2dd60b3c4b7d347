/*
 * Backs a RecyclerView list of DateInfo rows of two kinds, section titles and selectable dates,
 * told apart by getDateType. The owner fills the list with setDataList and marks the last row of
 * each holiday, important-day and birthday group through the three setLast*Position calls, so
 * DateItemHolder can hide the divider under those rows. Clicking a date row reports it to
 * OnItemClickedListener with isSelect true. The adapter changes no selection state itself; it only
 * shows each item's isSelected flag.
 */
package com.huawei.calendar.fa;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.huawei.calendar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DateAdapter
 *
 */
public class DateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DateAdapter";

    /**
     * Receives date-row clicks; set once at construction.
     */
    private final OnItemClickedListener mListener;

    private List<DateInfo> mList = new ArrayList<>();

    private Context mContext;

    /**
     * Positions of date rows that hide their divider. All three start at 0 until the owner sets
     * them.
     */
    private int mLastHolidayPosition = 0;

    private int mLastImportantPosition = 0;

    private int mLastBirthdayPosition = 0;

    public interface OnItemClickedListener {
        /**
         * 点击事件
         *
         * @param selectItem 选中项
         * @param position 选中位置
         * @param isSelect 是否选中
         */
        void onItemClicked(DateInfo selectItem, int position, boolean isSelect);
    }

    /**
     * The context is used only to load string resources when binding date rows.
     */
    DateAdapter(OnItemClickedListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    /**
     * A null list empties the adapter.
     */
    void setDataList(List<DateInfo> datalist) {
        // Items are copied into the adapter's own list, so later changes to datalist are not shown
        // until this is called again.
        mList.clear();
        if (datalist != null) {
            mList.addAll(datalist);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned date type must be DATE_TYPE_TITLE or DATE_TYPE_DATA for onCreateViewHolder
        // to build a holder.
        return mList.get(position).getDateType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case CardUtils.DATE_TYPE_TITLE:
                return new TitleItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.data_type_title, parent, false));
            case CardUtils.DATE_TYPE_DATA:
                return new DateItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.date_item, parent, false));
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DateInfo item = mList.get(position);
        // A null entry leaves the recycled holder showing whatever it last bound.
        if (item == null) {
            Log.error(TAG, "onBindViewHolder -> get null data");
            return;
        }
        if (holder instanceof TitleItemHolder) {
            ((TitleItemHolder) holder).refresh(item);
        }
        if (holder instanceof DateItemHolder) {
            // The listener keeps the bind-time position and looks the item up again on click.
            // getItemData returns null if the list has since shrunk below that position.
            holder.itemView.setOnClickListener(v -> {
                DateInfo dateInfo = getItemData(position);
                // true: 点击选中
                // false: 列表中默认选中
                mListener.onItemClicked(dateInfo, position, true);
            });
            ((DateItemHolder) holder).refresh(item, position);
        }
    }

    void setLastHolidayPosition(int position) {
        mLastHolidayPosition = position;
    }

    void setLastImportantPosition(int position) {
        mLastImportantPosition = position;
    }

    void setLastBirthdayPosition(int position) {
        mLastBirthdayPosition = position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 根据索引获取数据
     * @param position 索引
     * @return 数据
     */
    private DateInfo getItemData(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * TitleItemHolder
     *
     */
    static class TitleItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        /**
         * TitleItemHolder
         * @param itemView itemView
         */
        TitleItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.date_title);
        }

        /**
         * 刷新标题数据
         * @param item 日期数据
         */
        public void refresh(DateInfo item) {
            titleView.setText(item.getDateName());
        }
    }

    /**
     * DateItemHolder
     *
     */
    class DateItemHolder extends RecyclerView.ViewHolder {
        TextView dateView;

        RadioButton selectButton;

        ImageView imageView;


        /**
         * DateItemHolder
         * @param itemView itemView
         */
        DateItemHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_detail);
            selectButton = itemView.findViewById(R.id.date_is_select);
            imageView = itemView.findViewById(R.id.date_item_divider);
        }

        /**
         * 刷新日期数据
         * @param item 日期数据
         * @param position 位置
         */
        public void refresh(DateInfo item, int position) {
            // A birthday whose contact has not changed is wrapped in the somebody_birthday format.
            String dateDetail = item.getDateName();
            if (item.isBirthday() && !item.isContactChanged() && mContext != null) {
                dateDetail = mContext.getResources()
                        .getString(R.string.somebody_birthday, dateDetail);
            }
            // The countdown is added when either the before/after part or the days-left part is
            // non-empty. With name N, day string D, 3 days and suffix S, the text is "N•D 3 S". In
            // Uyghur it is "D 3 S•N", wrapped as left-to-right so that order holds in a
            // right-to-left layout.
            if (!"".equals(item.getBeforeAfter()) || !"".equals(item.getDaysLeft())) {
                String locate = Locale.getDefault().getLanguage();
                // 维吾尔语环境下，天数放在前面，小圆点后接名称
                if ("ug".equals(locate)) {
                    dateDetail = item.getDayStringLeft() + " " + item.getDaysLeft() + " " + item.getBeforeAfter()
                            + "\u2022" + dateDetail;
                    dateDetail = BidiFormatter.getInstance().unicodeWrap(dateDetail, TextDirectionHeuristics.LTR);
                } else {
                    dateDetail = dateDetail + "\u2022" + item.getDayStringLeft() + " "
                            + item.getDaysLeft() + " " + item.getBeforeAfter();
                }
            }
            // Recent-festival rows drop everything built above and show only the fixed
            // recent-holiday string.
            if (item.getRepeatType() == CardUtils.RECENT_FESTIVAL) {
                dateDetail = mContext.getResources().getString(R.string.recent_holiday);
            }
            dateView.setText(dateDetail);
            // Both branches set the state because holders are recycled and may still carry a
            // previous row's check.
            if (item.isSelected()) {
                selectButton.setChecked(true);
            } else {
                selectButton.setChecked(false);
            }
            // 节日、重要日、生日各分组的最后一项不显示分割线
            boolean isHideImageView = position == mLastHolidayPosition
                    || position == mLastImportantPosition
                    || position == mLastBirthdayPosition;
            // Visibility is set both ways for the same reason, since a recycled holder may have
            // hidden its divider for an earlier row.
            if (isHideImageView) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
