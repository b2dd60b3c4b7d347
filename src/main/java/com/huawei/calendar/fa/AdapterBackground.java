/*
 * Backs a `RecyclerView` of background tiles built from a list of `BackgroundInfo`.
 * `onCreateViewHolder` inflates a `BackgroundItemHolder`, and `onBindViewHolder` hands it the item
 * to draw. `refresh` draws one of three kinds: the gallery entry (`ic_selector`), two drawables
 * shown unchanged, or a bitmap resource cropped to a square. A tap passes the item and its
 * position to the listener, and `refreshItem` moves the selected flag and rebinds all rows so each
 * container shows its selected or plain background.
 */
package com.huawei.calendar.fa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.R;

import java.util.List;

/**
 * adapter for image rv
 */
public class AdapterBackground extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapterBackground";

    private Context mContext;

    private List<BackgroundInfo> mBackgrounds;

    private final OnItemClickedListener mListener;

    /**
     * Keeps a reference to the caller's list, so changes made to that list show up after a notify
     * call.
     */
    AdapterBackground(Activity activity, List<BackgroundInfo> backgrounds, OnItemClickedListener listener) {
        mContext = activity;
        mBackgrounds = backgrounds;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only `BackgroundItemHolder` is ever created here, so any other holder is ignored.
        if (!(holder instanceof BackgroundItemHolder)) {
            return;
        }
        // The click uses the position captured at bind time and may pass null when that position
        // is out of range.
        holder.itemView.setOnClickListener(v -> {
            mListener.onItemClicked(getItemData(position), position);
        });
        BackgroundItemHolder itemHolder = (BackgroundItemHolder) holder;
        itemHolder.refresh(getItemData(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.important_card_bg, parent, false);
        return new BackgroundItemHolder(view);
    }

    /**
     * Out-of-range positions log an error and yield null, which `refresh` handles by returning
     * early.
     */
    private BackgroundInfo getItemData(int position) {
        if (position >= 0 && position < mBackgrounds.size()) {
            return mBackgrounds.get(position);
        } else {
            Log.error(TAG, "getItemData position[" + position + "] err");
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mBackgrounds.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions.
        return position;
    }

    /**
     * 背景item
     */
    class BackgroundItemHolder extends RecyclerView.ViewHolder {

        TextView itemText;

        RoundImageView itemImage;

        View itemContainer;

        BackgroundItemHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            itemText = itemView.findViewById(R.id.bg_item_text);
            itemImage = itemView.findViewById(R.id.preview_image);
            itemContainer = itemView.findViewById(R.id.image_item_container);
        }

        public void refresh(BackgroundInfo bgInfo) {
            if (bgInfo == null) {
                Log.error(TAG, "refresh -> bgInfo is null");
                return;
            }
            // A holder may have shown the gallery tile before, so its size, label and radius are
            // put back first.
            ViewGroup.LayoutParams imageParams = itemImage.getLayoutParams();
            imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemImage.setLayoutParams(imageParams);
            itemText.setVisibility(View.GONE);
            itemImage.setRadius(CardUtils.dip2px(mContext, RoundImageView.DEFAULT_RADIUS));
            // The gallery entry gets a fixed square size from `add_pic_height`, a visible label
            // and no corner rounding.
            if (bgInfo.getImageId() == R.drawable.ic_selector) {
                ViewGroup.LayoutParams layoutParams = itemImage.getLayoutParams();
                layoutParams.width = (int) mContext.getResources().
                        getDimension(R.dimen.add_pic_height);
                layoutParams.height = (int) mContext.getResources().
                        getDimension(R.dimen.add_pic_height);
                itemText.setVisibility(View.VISIBLE);
                itemText.setText(R.string.edit_card_text_gallery);
                // Jumbo text replaces the label's paint size with a larger dimension.
                if (Utils.isJumboTextSize(mContext.getResources())) {
                    float textSize = mContext.getResources().getDimension(R.dimen.year_view_today_area_height_large);
                    itemText.getPaint().setTextSize(textSize);
                }
                itemImage.setRadius(0);
                itemImage.setLayoutParams(layoutParams);
                itemImage.setImageDrawable(mContext.getDrawable(bgInfo.getImageId()));
            } else if (bgInfo.getImageId() == R.drawable.select_colors
                    || bgInfo.getImageId() == R.drawable.white_bg_select) {
                itemImage.setImageDrawable(mContext.getDrawable(bgInfo.getImageId()));
            } else {
                // crop a square of the bitmap's height from its right edge
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), bgInfo.getImageId());
                // Side length is the bitmap's height and x starts at width minus height, e.g.
                // 1080x720 gives a 720x720 crop starting at x 360. The bitmap's width must be at
                // least its height, or x is negative and `createBitmap` throws
                // `IllegalArgumentException`.
                int bmWidth = bitmap.getHeight();
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, bitmap.getWidth() - bmWidth, 0, bmWidth, bmWidth);
                itemImage.setImageBitmap(resizeBmp);
            }

            // Selection sets both the highlight background and the accessibility description.
            if (bgInfo.isSelected()) {
                itemContainer.setBackground(mContext.getDrawable(R.drawable.switch_style_background_selecter));
                itemContainer.setContentDescription(mContext.getString(R.string.accessibility_selected));
            } else {
                // An unselected gallery entry gets a square container of `rv_image_item_width`
                // with its own background; other unselected tiles get no background.
                if (bgInfo.getImageId() == R.drawable.ic_selector) {
                    ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
                    layoutParams.width = (int) mContext.getResources().
                            getDimension(R.dimen.rv_image_item_width);
                    layoutParams.height = (int) mContext.getResources().
                            getDimension(R.dimen.rv_image_item_width);
                    itemContainer.setLayoutParams(layoutParams);
                    itemContainer.setBackground(mContext.getDrawable(R.drawable.bg_add_from_pic));
                } else {
                    itemContainer.setBackground(null);
                }
                itemContainer.setContentDescription(mContext.getString(R.string.card_background));
            }
        }
    }

    void refreshItem(BackgroundInfo itemSelected) {
        // Tapping the already selected item changes nothing and skips the rebind.
        if (itemSelected.isSelected()) {
            return;
        }
        for (BackgroundInfo item : mBackgrounds) {
            // Uses `BackgroundInfo.equals`, so only matching items end up selected and all others
            // are cleared.
            item.setSelected(item.equals(itemSelected));
        }
        notifyDataSetChanged();
    }

    /**
     * click
     *
     */
    public interface OnItemClickedListener {
        /**
         * `item` is the `BackgroundInfo` from `getItemData`, or null for an out-of-range position.
         */
        void onItemClicked(Object item, int position);
    }
}
