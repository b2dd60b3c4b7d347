/*
 * Lists BackgroundInfo text styles in a RecyclerView, drawing each one as a bitmap built from its
 * SVG image, and reports taps to the OnItemClickedListener given at construction. refreshItem
 * moves the selection flag to the chosen entry and rebinds every item. On each bind, the holder's
 * refresh shows the selection background and accessibility text for the selected entry and clears
 * them for the others.
 */
package com.huawei.calendar.fa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.huawei.calendar.R;

import java.util.List;

/**
 * TextStyleAdapter extend RecyclerView.Adapter
 */
public class TextStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TextStyleAdapter";
    private Context mContext;
    private List<BackgroundInfo> mTextStyles;
    /**
     * This listener is called on every tap without a null check, so construction needs a non-null
     * listener.
     */
    private final OnItemClickedListener mListener;
    /**
     * TextStyleAdapter
     *
     * @param activity activity
     */
    TextStyleAdapter(Activity activity, List<BackgroundInfo> textStyles,
            OnItemClickedListener listener) {
        mContext = activity;
        // The list is held as given; getItemCount reads its size directly, so it must not be null.
        mTextStyles = textStyles;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.important_card_style, parent, false);
        return new TextStyleItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextStyleItemHolder) {
            // The lambda captures the position of this bind. Every notifyDataSetChanged rebinds
            // all items, so a tap reports the position from the latest bind together with that
            // entry.
            holder.itemView.setOnClickListener(view -> mListener.onItemClicked(getItemData(position), position));
            ((TextStyleItemHolder) holder).refresh(getItemData(position));
        }
    }

    /**
     * A position outside the list is logged and gives null. refresh logs and skips a null entry,
     * while a tap would pass the null on to the listener.
     */
    private BackgroundInfo getItemData(int position) {
        if (position < 0 || position >= mTextStyles.size()) {
            Log.error(TAG, "getItemData position[" + position + "] err");
            return null;
        }
        return mTextStyles.get(position);
    }

    @Override
    public int getItemCount() {
        return mTextStyles.size();
    }

    /**
     * refreshItem
     *
     * @param bgInfo clicked item data
     */
    public void refreshItem(BackgroundInfo bgInfo) {
        if (bgInfo.isSelected()) {
            // 点击的本来就是选中的，不用处理
            return;
        } else {
            // 点击背景全部置为false，再将点击的置为true
            for (BackgroundInfo info : mTextStyles) {
                // Selection follows equals, so passing an entry that is not in the list leaves
                // every item unselected.
                info.setSelected(info.equals(bgInfo));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 子项点击监听，目前处理点击事件
     */
    public interface OnItemClickedListener {
        /**
         * 子项点击回调
         *
         * @param data      模板的数据
         * @param position  item的序号
         */
        void onItemClicked(Object data, int position);
    }

    class TextStyleItemHolder extends RecyclerView.ViewHolder {
        RoundImageView itemImage;
        View itemContainer;

        TextStyleItemHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            itemImage = itemView.findViewById(R.id.style_preview_image);
            itemContainer = itemView.findViewById(R.id.style_item_container);
        }

        /**
         * A selected entry gets the switch_style_background_selecter background and the
         * accessibility_selected text. Any other entry loses its background and is described with
         * card_text_layout, so rebinding after a selection change clears the old highlight.
         */
        public void refresh(BackgroundInfo bgInfo) {
            if (bgInfo == null) {
                Log.error(TAG, "refresh -> bgInfo is null");
                return;
            }
            // The bitmap is rebuilt from the entry's SVG image on every bind.
            Bitmap bitmap = CardUtils.getBitmapFromSvg(mContext, bgInfo.getImageId());
            itemImage.setImageBitmap(bitmap);
            if (bgInfo.isSelected()) {
                itemContainer.setBackground(mContext.getDrawable(R.drawable.switch_style_background_selecter));
                itemContainer.setContentDescription(mContext.getString(R.string.accessibility_selected));
            } else {
                itemContainer.setBackground(null);
                itemContainer.setContentDescription(mContext.getString(R.string.card_text_layout));
            }
        }

    }
}
