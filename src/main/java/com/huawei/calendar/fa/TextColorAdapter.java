/*
 * Shows a list of AdapterColorInfo swatches in a RecyclerView and turns a tap on one into a call
 * to the owning EditCardActivity's changeCardTextColor with that swatch's color name. setColorData
 * must provide the list first, since getItemCount is zero while it is missing. getItemViewType
 * returns the position, so the view type that onCreateViewHolder receives identifies the item, and
 * the first item's start margin is set once at creation. Binding stores the entry as the view tag,
 * styles a leading "art_camera" entry, adjusts the trailing margins, and sets the image together
 * with a content description that reflects the selection. The shared click listener reads the tag
 * back, moves the selection flag, redraws everything and then informs the activity.
 */
package com.huawei.calendar.fa;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.huawei.calendar.R;

import java.util.List;

/**
 * TextColorAdapter extend RecyclerView.Adapter
 */
public class TextColorAdapter
        extends RecyclerView.Adapter<com.huawei.calendar.fa.TextColorAdapter.ColorImageHolder> {
    private static final String TAG = "TextColorAdapter";
    private static final int NUMBER_ZEOR = 0;
    private static final int NUMBER_ONE = 1;
    private static final int NUMBER_TWO = 2;
    private List<AdapterColorInfo> mColorInfoList;
    private EditCardActivity mEditCardActivity;
    private Context mContext;
    private LayoutInflater mTextColorInflater;
    private AdapterColorInfo mAdapterColorInfo;
    /**
     * Any value other than NONE turns a swatch tap into a CardUtils toast for that type, with no
     * selection change. It is set via setItemClickable.
     */
    private EditCardActivity.ToastType mToastType = EditCardActivity.ToastType.NONE;
    /**
     * Every item view shares this listener. The AdapterColorInfo it works on is the tag stored by
     * onBindViewHolder.
     */
    private View.OnClickListener mItemColorOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mToastType.equals(EditCardActivity.ToastType.NONE)) {
                CardUtils.showToast(mEditCardActivity, mToastType);
                return;
            }
            Log.info(TAG, "onClick view=" + view);

            if (view == null) {
                return;
            }

            if (!(view.getTag() instanceof AdapterColorInfo)) {
                return;
            }

            AdapterColorInfo tag = (AdapterColorInfo) view.getTag();
            // A tap on the already selected color is only logged. The flags are rewritten, the
            // list is redrawn and the activity is called again with the same name.
            if (tag.getIsSelected()) {
                Log.info(TAG, "color do nothing");
            }

            mAdapterColorInfo = tag;
            // "art_camera" never becomes the selected entry, so the previous color stays marked
            // while the camera name still reaches the activity. For other colors, each entry's
            // flag becomes whether it equals the tag. For example, tapping the third of four gives
            // false, false, true, false.
            if (!"art_camera".equals(mAdapterColorInfo.getColorName())) {
                for (AdapterColorInfo colorInfo : mColorInfoList) {
                    if (colorInfo.equals(tag)) {
                        colorInfo.setIsSelected(true);
                    } else {
                        colorInfo.setIsSelected(false);
                    }
                }
            }

            // Redraws all items, which also refreshes the selected and unselected content
            // descriptions set in updateItem.
            notifyDataSetChanged();
            onTextColorChanged(mAdapterColorInfo);
        }
    };

    /**
     * TextColorAdapter
     *
     * @param editCardActivity editCardActivity
     */
    public TextColorAdapter(EditCardActivity editCardActivity) {
        // The activity is used as the context for inflating layouts and reading resources, and as
        // the receiver of text color changes.
        if (editCardActivity != null) {
            mEditCardActivity = editCardActivity;
        }
        mContext = editCardActivity;
        mTextColorInflater = LayoutInflater.from(editCardActivity);
    }

    /**
     * Passes the chosen color name to the activity so the card text color follows the selection. A
     * null entry only logs a warning.
     */
    private void onTextColorChanged(AdapterColorInfo adapterColorInfo) {
        if (adapterColorInfo == null) {
            Log.warning(TAG, "adapterColorInfo is null");
            return;
        }
        mEditCardActivity.changeCardTextColor(adapterColorInfo.getColorName());
    }

    @Override
    public int getItemCount() {
        // Reports no items until setColorData has run, which keeps onBindViewHolder from reaching
        // the list before it exists.
        if (mColorInfoList == null) {
            return NUMBER_ZEOR;
        }
        return mColorInfoList.size();
    }

    /**
     * setColorData
     *
     * @param colorInfolist colorInfolist
     */
    public void setColorData(List<AdapterColorInfo> colorInfolist) {
        // A null list is skipped and the old one kept. The list is kept by reference, so selection
        // flags set on tap land in the caller's objects. No notify happens here.
        if (colorInfolist == null) {
            return;
        }
        mColorInfoList = colorInfolist;
    }

    @Override
    public TextColorAdapter.ColorImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextColorAdapter.ColorImageHolder holder = null;
        // The view is inflated against the parent without attaching it, so its layout params come
        // from the RecyclerView, as the margin helpers expect.
        View view = mTextColorInflater.inflate(R.layout.style_item_color, parent, false);
        AdapterColorContainer colorRectangle = null;
        if (view instanceof AdapterColorContainer) {
            colorRectangle = (AdapterColorContainer) view;
        }

        if (colorRectangle == null) {
            Log.info(TAG, "onCreateViewHolder: view is null");
            return holder;
        }

        // viewType is the position here, so only the holder for item 0 receives the start margin.
        // Pooling by view type keeps that holder at position 0.
        updateFirstItemContainerMargin(colorRectangle, viewType);
        colorRectangle.setOnClickListener(mItemColorOnClickListener);
        holder = new TextColorAdapter.ColorImageHolder(colorRectangle);
        return holder;
    }

    /**
     * Item 0's start margin is rv_padding_left plus the converted left safe inset. For example, 16
     * px plus 24 px gives 40 px.
     */
    private void updateFirstItemContainerMargin(AdapterColorContainer colorRectangle, int position) {
        if (position != NUMBER_ZEOR) {
            return;
        }

        Rect safeInsets = CardUtils.getDisplaySafeInsets();
        if (!(colorRectangle.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            return;
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) colorRectangle.getLayoutParams();
        int startMargin = (int) mContext.getResources().getDimension(R.dimen.rv_padding_left) +
                CardUtils.productStandardPxToActualPx(mContext, safeInsets.left);
        layoutParams.setMarginStart(startMargin);
        colorRectangle.setLayoutParams(layoutParams);
    }

    /**
     * Only item 0 named "art_camera" is restyled: the container becomes a camera_height square
     * with camera_margin_right to its right and the camera foreground and background, and its
     * image becomes a camera_image_height square.
     */
    private void updateCameraBackground(TextColorAdapter.ColorImageHolder holder, int position) {
        if (position != NUMBER_ZEOR) {
            return;
        }

        // A null first entry is skipped here, so it reaches the null check in onBindViewHolder.
        if (mColorInfoList.get(position) == null
                || !"art_camera".equals(mColorInfoList.get(position).getColorName())) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = holder.mContent.getLayoutParams();
        if (!(layoutParams instanceof RecyclerView.LayoutParams)) {
            return;
        }

        RecyclerView.LayoutParams mContentLayoutParams = (RecyclerView.LayoutParams) layoutParams;
        mContentLayoutParams.height = (int) mContext.getResources().getDimension(R.dimen.camera_height);
        mContentLayoutParams.width = (int) mContext.getResources().getDimension(R.dimen.camera_height);
        mContentLayoutParams.rightMargin =
                (int) mContext.getResources().getDimension(R.dimen.camera_margin_right);

        Drawable cameraBackground = mContext.getDrawable(R.drawable.camera_background);
        Drawable cameraForeground = mContext.getDrawable(R.drawable.camera_foreground);
        holder.mContent.setForeground(cameraForeground);
        holder.mContent.setBackground(cameraBackground);
        holder.mContent.setLayoutParams(layoutParams);
        ImageView cameraImage = ((ImageView) holder.mContent.findViewById(R.id.color_image));
        ViewGroup.LayoutParams cameraImageLayoutParams = cameraImage.getLayoutParams();
        cameraImageLayoutParams.height = (int) mContext.getResources().getDimension(R.dimen.camera_image_height);
        cameraImageLayoutParams.width = (int) mContext.getResources().getDimension(R.dimen.camera_image_height);
        cameraImage.setLayoutParams(cameraImageLayoutParams);
    }

    @Override
    public void onBindViewHolder(TextColorAdapter.ColorImageHolder holder, int position) {
        // A position outside the list leaves the holder unchanged.
        if (position < 0 || position >= mColorInfoList.size()) {
            return;
        }

        AdapterColorInfo colorInfo = mColorInfoList.get(position);
        // The tag is stored even when the entry is null. Such a view is then ignored by the click
        // listener because the instanceof check fails.
        holder.mContent.setTag(colorInfo);
        updateCameraBackground(holder, position);
        updateLastColorContainerMargin(holder, position);
        // A null entry gets no image and no content description update.
        if (colorInfo == null) {
            return;
        }

        updateItem(holder, position);
    }

    /**
     * The last two items take rv_last_item_padding_start as their start margin, and the last one
     * also gets rv_padding_left plus the converted right safe inset as its end margin. With six
     * items, positions 4 and 5 are affected; a one-item list affects only position 0.
     */
    private void updateLastColorContainerMargin(ColorImageHolder holder, int position) {
        boolean isLastItem = (position == mColorInfoList.size() - NUMBER_ONE);
        boolean isSecondToLast = (position == mColorInfoList.size() - NUMBER_TWO);
        if (!isLastItem && !isSecondToLast) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = holder.mContent.getLayoutParams();
        if (!(layoutParams instanceof RecyclerView.LayoutParams)) {
            return;
        }

        RecyclerView.LayoutParams lastParams = (RecyclerView.LayoutParams) layoutParams;
        lastParams.setMarginStart(
                (int) mContext.getResources().getDimension(R.dimen.rv_last_item_padding_start));

        if (isLastItem) {
            Rect safeInsets = CardUtils.getDisplaySafeInsets();
            int lastItemMarginEnd = (int) mContext.getResources().getDimension(
                    R.dimen.rv_padding_left) + CardUtils.productStandardPxToActualPx(mContext, safeInsets.right);
            lastParams.setMarginEnd(lastItemMarginEnd);
        }

        holder.mContent.setLayoutParams(layoutParams);
    }

    private void updateItem(TextColorAdapter.ColorImageHolder holder, int position) {
        if (mColorInfoList == null || position < 0 || position >= mColorInfoList.size()) {
            Log.warning(TAG, "mColorInfoList is null or position out of list size.");
            return;
        }

        Drawable sourceDrawable = mColorInfoList.get(position).getColorDrawable();
        ImageView colorImage = (ImageView) holder.mContent.findViewById(R.id.color_image);

        // Without a drawable, the previous image stays on the view.
        if (sourceDrawable != null) {
            colorImage.setImageDrawable(sourceDrawable);
        }

        AdapterColorInfo colorInfo = mColorInfoList.get(position);
        // The content description tracks the selection flag: a selected entry is announced with
        // accessibility_selected, any other with card_color.
        if (colorInfo.getIsSelected()) {
            holder.mColorImage.setContentDescription(mContext.getString(R.string.accessibility_selected));
        } else {
            holder.mColorImage.setContentDescription(mContext.getString(R.string.card_color));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * NONE re-enables selection; any other value makes taps show that toast instead.
     */
    void setItemClickable(EditCardActivity.ToastType toastType) {
        mToastType = toastType;
    }

    /**
     * ColorImageHolder
     */
    public class ColorImageHolder extends RecyclerView.ViewHolder {
        /**
         * This is the item view; the adapter uses it for tags, layout params and finding
         * color_image.
         */
        private View mContent;
        /**
         * The inner color_image view, which updateItem gives a content description.
         */
        private final ImageView mColorImage;

        ColorImageHolder(View itemView) {
            super(itemView);
            mContent = itemView;
            mColorImage = (ImageView) itemView.findViewById(R.id.color_image);
        }
    }
}
