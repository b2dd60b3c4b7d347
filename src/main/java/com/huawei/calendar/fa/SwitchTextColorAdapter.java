/*
 * Shows a list of AdapterColorInfo swatches in a RecyclerView and turns a tap on one into a call
 * to the owning EditCardActivity's changeGradientBackgroundColor with that swatch's color name.
 * setColorData must supply the list before anything appears, because getItemCount reports zero
 * until then. getItemViewType returns the position, so onCreateViewHolder receives the position as
 * its view type and can give the first swatch its start margin once, when the holder is created.
 * onBindViewHolder then sets the tag, styles a leading "art_camera" entry as a camera button, sets
 * the trailing margins and sets the image. One click listener is shared by all items; it reads the
 * bound AdapterColorInfo back from the view tag, moves the selection flag and redraws the whole
 * list.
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
 * SwitchTextColorAdapter extend RecyclerView.Adapter
 */
public class SwitchTextColorAdapter extends RecyclerView.Adapter<SwitchTextColorAdapter.ColorImageHolder> {

    private static final String TAG = "SwitchTextColorAdapter";
    private static final int NUMBER_ZEOR = 0;
    private static final int NUMBER_ONE = 1;
    private static final int NUMBER_TWO = 2;
    private List<AdapterColorInfo> mColorInfoList;
    private EditCardActivity mArtActivity;
    private Context mContext;
    private LayoutInflater mArtColorInflater;
    private AdapterColorInfo mAdapterColorInfo;
    /**
     * While this is anything other than NONE, a tap on a swatch only shows the matching toast
     * through CardUtils and changes nothing. It is set through setItemClickable.
     */
    private EditCardActivity.ToastType mToastType = EditCardActivity.ToastType.NONE;
    /**
     * Every item view shares this one listener. It depends on onBindViewHolder having stored the
     * item's AdapterColorInfo as the view tag.
     */
    private View.OnClickListener mItemColorOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mToastType.equals(EditCardActivity.ToastType.NONE)) {
                CardUtils.showToast(mArtActivity, mToastType);
                return;
            }
            Log.info(TAG, "onClick view : " + view);

            if (view == null) {
                return;
            }

            if (!(view.getTag() instanceof AdapterColorInfo)) {
                return;
            }

            AdapterColorInfo tag = (AdapterColorInfo) view.getTag();
            // Tapping a swatch that is already selected is only logged. Handling goes on, so the
            // list is still redrawn and the activity is told the same color again.
            if (tag.getIsSelected()) {
                Log.info(TAG, "Color do nothing");
            }

            mAdapterColorInfo = tag;
            // The "art_camera" entry never takes the selection flag, so tapping it keeps the
            // current swatch marked while its name is still passed to the activity. For any other
            // entry, only items equal to the tag end up selected. For example, with three swatches
            // and the second one tapped, the flags become false, true, false.
            if (!"art_camera".equals(mAdapterColorInfo.getColorName())) {
                for (AdapterColorInfo adapterColorInfo : mColorInfoList) {
                    if (adapterColorInfo.equals(tag)) {
                        adapterColorInfo.setIsSelected(true);
                    } else {
                        adapterColorInfo.setIsSelected(false);
                    }
                }
            }

            // Rebinds every item so the changed flags are on screen before the activity reacts to
            // the new color.
            notifyDataSetChanged();
            onColorChanged(mAdapterColorInfo);
        }
    };

    /**
     * The activity serves as the context for inflation and resources, and it also receives the
     * color change.
     */
    public SwitchTextColorAdapter(EditCardActivity artActivity) {
        if (artActivity != null) {
            mArtActivity = artActivity;
        }
        mContext = artActivity;
        mArtColorInflater = LayoutInflater.from(artActivity);
    }


    /**
     * Forwards the chosen color name to the activity. A null entry is logged and ignored.
     */
    private void onColorChanged(AdapterColorInfo adapterColorInfo) {
        if (adapterColorInfo == null) {
            Log.warning(TAG, "adapterColorInfo is null");
            return;
        }

        mArtActivity.changeGradientBackgroundColor(adapterColorInfo.getColorName());
    }

    @Override
    public int getItemCount() {
        // Stays zero until setColorData has run, so RecyclerView never binds against a missing
        // list.
        if (mColorInfoList == null) {
            return NUMBER_ZEOR;
        }
        return mColorInfoList.size();
    }

    /**
     * setColorData
     *
     * @param colorInfolist
     */
    public void setColorData(List<AdapterColorInfo> colorInfolist) {
        // A null list is ignored and the previous list is kept. The list is held by reference, so
        // click handling writes the selection flags into the caller's objects. Nothing is notified
        // here; the view changes only on a later notify or layout pass.
        if (colorInfolist == null) {
            return;
        }
        mColorInfoList = colorInfolist;
    }

    @Override
    public ColorImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ColorImageHolder holder = null;
        // The view is inflated without being attached, so the parent supplies the
        // RecyclerView.LayoutParams that the margin helpers check for.
        View view = mArtColorInflater.inflate(R.layout.style_item_color, parent, false);
        AdapterColorContainer colorRectangle = null;
        if (view instanceof AdapterColorContainer) {
            colorRectangle = (AdapterColorContainer) view;
        }

        if (colorRectangle == null) {
            Log.info(TAG, "onCreateViewHolder: view is null");
            return holder;
        }

        // Here viewType equals the position (see getItemViewType). Only the holder created for
        // position 0 gets the start margin, and because holders are pooled by view type, that
        // holder is never reused at another position.
        updateFirstItemContainerMargin(colorRectangle, viewType);
        colorRectangle.setOnClickListener(mItemColorOnClickListener);
        holder = new ColorImageHolder(colorRectangle);
        return holder;
    }

    /**
     * The first swatch's start margin is rv_padding_left plus the display's left safe inset after
     * conversion by CardUtils. For example, a padding of 16 px and a converted inset of 40 px give
     * a 56 px margin.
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
     * Restyles item 0 as a camera button when its name is "art_camera". The container becomes a
     * camera_height square with camera_margin_right on its right and the camera foreground and
     * background drawables, and the inner image shrinks to a camera_image_height square. Other
     * positions and names leave the holder unchanged.
     */
    private void updateCameraBackground(ColorImageHolder holder, int position) {
        if (position != NUMBER_ZEOR) {
            return;
        }

        if (!"art_camera".equals(mColorInfoList.get(position).getColorName())) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = holder.mContent.getLayoutParams();
        if (!(layoutParams instanceof RecyclerView.LayoutParams)) {
            return;
        }

        RecyclerView.LayoutParams mContentLayoutParams = (RecyclerView.LayoutParams) layoutParams;
        mContentLayoutParams.height = (int) mContext.getResources().getDimension(R.dimen.camera_height);
        mContentLayoutParams.width = (int) mContext.getResources().getDimension(R.dimen.camera_height);
        mContentLayoutParams.rightMargin = (int)
                mContext.getResources().getDimension(R.dimen.camera_margin_right);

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
    public void onBindViewHolder(ColorImageHolder holder, int position) {
        // A position outside the list binds nothing.
        if (position < 0 || position >= mColorInfoList.size()) {
            return;
        }

        AdapterColorInfo colorInfo = mColorInfoList.get(position);
        // The tag is set even for a null entry. The click listener then ignores that view, because
        // its tag is not an AdapterColorInfo.
        holder.mContent.setTag(colorInfo);
        updateCameraBackground(holder, position);
        updateLastColorContainerMargin(holder, position);
        // A null entry keeps whatever image the view already shows.
        if (colorInfo == null) {
            return;
        }

        updateItem(holder, position);
    }

    /**
     * Gives the last two swatches rv_last_item_padding_start as their start margin. The last one
     * also gets an end margin of rv_padding_left plus the converted right safe inset. With five
     * items, positions 3 and 4 qualify; with a single item only position 0 does, because size
     * minus two is -1.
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

    private void updateItem(ColorImageHolder holder, int position) {
        if (mColorInfoList == null || position < 0 || position >= mColorInfoList.size()) {
            Log.warning(TAG, "mColorInfoList is null or position out of list size.");
            return;
        }

        Drawable sourceDrawable = mColorInfoList.get(position).getColorDrawable();
        ImageView colorImage = (ImageView) holder.mContent.findViewById(R.id.color_image);

        // When the entry has no drawable, the view keeps its previous image.
        if (sourceDrawable != null) {
            colorImage.setImageDrawable(sourceDrawable);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Passing NONE makes taps work again; any other type makes taps only show that type's toast.
     */
    void setItemClickable(EditCardActivity.ToastType toastType) {
        mToastType = toastType;
    }

    /**
     * ColorImageHolder extend by ViewHolder
     */
    public static class ColorImageHolder extends RecyclerView.ViewHolder {
        /**
         * This is the item view itself. The adapter reads it directly for the tag, the layout
         * params and the inner color_image view.
         */
        private View mContent;
        private final ImageView mColorImage;

        ColorImageHolder(View itemView) {
            super(itemView);
            mContent = itemView;
            mColorImage = (ImageView) itemView.findViewById(R.id.color_image);
        }
    }
}
