/*
 * Shows a list of BackgroundInfo entries as selectable texture previews in a RecyclerView, each
 * drawn as a center-cropped square image over a rounded gradient background. The owning screen
 * passes in the list and a click listener when it builds the adapter. setBgColor and
 * setGradientTextureColors change the fill that later binds draw, and refreshItem moves the
 * selection and redraws every row. The list is held by reference, so selection state lives on the
 * BackgroundInfo objects, and refresh reads it back to choose the highlight frame and the
 * accessibility description.
 */
package com.huawei.calendar.fa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.huawei.calendar.R;

import java.util.List;

/**
 * <p>
 * Adapter for displaying background textures
 * </p>
 */
public class TextureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int DIVIDER_TWO = 2;
    private static final String TAG = "TextureAdapter";

    /**
     * <p>
     * OnItemClickedListener
     * </p>
     */
    public interface OnItemClickedListener {
        /**
         * onItemClicked
         *
         * @param data data
         * @param position position
         */
        void onItemClicked(Object data, int position);
    }

    private Context mContext;
    private List<BackgroundInfo> mTextures;
    private final OnItemClickedListener mListener;
    /**
     * Set again in the constructor from card_white_dim; used as both gradient stops when no
     * gradient array of at least two colors is set.
     */
    private int mBgColor = 0;
    /**
     * Null until setGradientTextureColors is called; drawRectImage uses it only when it holds more
     * than one color.
     */
    private int[] mGradientTextureColors;

    TextureAdapter(Activity context, List<BackgroundInfo> textures, OnItemClickedListener listener) {
        mContext = context;
        mTextures = textures;
        mListener = listener;
        mBgColor = context.getColor(R.color.card_white_dim);
    }

    /**
     * Affects only later binds; nothing is redrawn here, so rows already on screen keep their old
     * fill until rebound.
     */
    void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
    }

    /**
     * The array is stored by reference, so changing it later also changes what future binds draw.
     */
    void setGradientTextureColors(int[] textureColors) {
        this.mGradientTextureColors = textureColors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewLayout = LayoutInflater.from(mContext).inflate(R.layout.important_card_bg, viewGroup, false);
        return new BackgroundItemHolder(viewLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BackgroundItemHolder) {
            // The position is captured at bind time, so a click reports the index the holder had
            // at its last bind; an out-of-range index passes null data to the listener.
            viewHolder.itemView.setOnClickListener(v -> mListener.onItemClicked(getItemData(position), position));
            ((BackgroundItemHolder) viewHolder).refresh(getItemData(position));
        }
    }

    /**
     * Returns null instead of throwing for out-of-range positions; refresh logs a null entry and
     * leaves the row as it was.
     */
    private BackgroundInfo getItemData(int position) {
        if (position < 0 || position >= mTextures.size()) {
            Log.error(TAG, "getItemData position[" + position + "] err");
            return null;
        }

        return mTextures.get(position);
    }

    @Override
    public int getItemCount() {
        return mTextures.size();
    }

    /**
     * refreshview
     *
     * @param bgInfo bgInfo
     */
    public void refreshItem(BackgroundInfo bgInfo) {
        // Already selected, nothing to change
        if (bgInfo.isSelected()) {
            return;
        }

        for (BackgroundInfo backgroundInfo : mTextures) {
            // Each entry equal to bgInfo becomes selected and every other entry is cleared, so the
            // previous selection is dropped without tracking its index.
            backgroundInfo.setSelected(backgroundInfo.equals(bgInfo));
        }

        // Rebinds everything because the position of the previously selected row is not known.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow index rather than item identity.
        return position;
    }

    /**
     * <p>
     * BackgroundItemHolder
     * </p>
     */
    class BackgroundItemHolder extends RecyclerView.ViewHolder {
        /**
         * itemImage shows the cropped preview over the gradient; itemContainer carries the
         * selection frame and the content description.
         */
        RoundImageView itemImage;
        View itemContainer;

        BackgroundItemHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            itemImage = itemView.findViewById(R.id.preview_image);
            itemContainer = itemView.findViewById(R.id.image_item_container);
        }

        /**
         * Builds a new rounded-rectangle drawable on each refresh, with a linear gradient running
         * from top-right to bottom-left; with both stops set to mBgColor it renders as a solid
         * fill.
         */
        private Drawable drawRectImage() {
            GradientDrawable background = new GradientDrawable();
            // Set it to a rounded rectangle
            background.setShape(GradientDrawable.RECTANGLE);
            // Four rounded corners
            background.setCornerRadius(mContext.getResources().getDimension(R.dimen.card_margin_1));
            // Full color shader, gradual mode
            background.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            // A one-color array fails this check, so it falls back to the solid mBgColor fill.
            if (mGradientTextureColors != null && mGradientTextureColors.length > 1) {
                background.setColors(mGradientTextureColors);
            } else {
                background.setColors(new int[]{mBgColor, mBgColor});
            }
            background.setOrientation(GradientDrawable.Orientation.TR_BL);
            return background;
        }

        /**
         * Refresh interface
         *
         * @param bgInfo bgInfo
         */
        public void refresh(BackgroundInfo bgInfo) {
            if (bgInfo == null) {
                Log.error(TAG, "refresh -> bgInfo is null");
                return;
            }

            // These two resources get no preview bitmap; the row shows only the gradient
            // background.
            if (bgInfo.getImageId() == R.drawable.white_bg_select || bgInfo.getImageId() == R.drawable.select_colors) {
                itemImage.setImageBitmap(null);
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), bgInfo.getImageId());
                if (bmp != null) {
                    int bmpHeight = bmp.getHeight();
                    // Crops a centered square whose side equals the height: for 300x200 the x
                    // offset is (300-200)/2 = 50, taking a 200x200 region. This needs the width to
                    // be at least the height, because a taller bitmap gives a negative x, which
                    // createBitmap rejects with an exception.
                    Bitmap bmpImage = Bitmap.createBitmap(bmp, (bmp.getWidth() - bmpHeight) / DIVIDER_TWO, 0, bmpHeight,
                            bmpHeight);
                    itemImage.setImageBitmap(bmpImage);
                } else {
                    itemImage.setImageBitmap(null);
                }
            }
            itemImage.setBackground(null);
            itemImage.setBackground(drawRectImage());
            // The selection state sets both the frame and the text a screen reader announces.
            if (bgInfo.isSelected()) {
                itemContainer.setBackground(mContext.getDrawable(R.drawable.switch_style_background_selecter));
                itemContainer.setContentDescription(mContext.getString(R.string.accessibility_selected));
            } else {
                itemContainer.setBackground(null);
                itemContainer.setContentDescription(mContext.getString(R.string.card_texture));
            }
        }
    }
}
