/*
 * Drawable that paints a rounded rectangle with a drop shadow, sized so both the shape and its
 * shadow fit inside the bounds. The Builder fills every parameter from app resources and lets
 * callers override each one before builder() creates the immutable drawable. setBounds computes
 * the content rectangle from the shadow radius and offsets, and draw paints the shadow pass and
 * then the fill over that same rectangle. The static setShadowDrawable helpers put the view in a
 * hardware layer and install the drawable as its background.
 */
package com.huawei.calendar.pc.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.android.calendar.Log;
import com.huawei.calendar.R;

/**
 * ShadowDrawable
 *
 */
public class ShadowDrawable extends Drawable {
    private static final String TAG = "ShadowDrawable";
    /**
     * Transparent fill carrying the shadow layer, so only the shadow shows from this paint.
     */
    private final Paint mShadowPaint;
    private final Paint mBgPaint;
    // 背景色
    private final int mBgColor;
    // 形状圆角
    private final int mShapeRadius;
    // 投影模糊半径
    private final int mShadowRadius;
    // 投影水平偏移量
    private final int mOffsetX;
    // 投影垂直偏移量
    private final int mOffsetY;
    // 内容矩形尺寸
    private RectF mRect;

    /**
     * Only reachable through Builder; shadowColor is consumed by the shadow paint and not kept as
     * a field.
     */
    private ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX,
                           int offsetY) {
        mBgColor = bgColor;
        mShapeRadius = shapeRadius;
        mShadowRadius = shadowRadius;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.TRANSPARENT);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setShadowLayer(mShadowRadius, mOffsetX, mOffsetY, shadowColor);
        mShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        Log.info(TAG, "setBounds left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
        // Insets each side by the blur radius and shifts opposite to the offset, so the blurred,
        // offset shadow lands just inside the bounds. Example: bounds 0,0,100,100, radius 10,
        // offsetX 2, offsetY 4 give a rect of 8,6,88,86; the shadow then spans 8+2-10=0 to
        // 88+2+10=100 horizontally and 6+4-10=0 to 86+4+10=100 vertically.
        mRect = new RectF(left + mShadowRadius - mOffsetX, top + mShadowRadius - mOffsetY,
                right - mShadowRadius - mOffsetX, bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        mBgPaint.setColor(mBgColor);
        // With a shadow radius of zero or less nothing is drawn at all, not even the background
        // fill.
        if (mShadowRadius > 0) {
            // Shadow pass first, so the opaque fill drawn next covers the part of the shadow under
            // the shape.
            canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mShadowPaint);
            canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mBgPaint);
        }
    }

    @Override
    public void setAlpha(int i) {
        // Alpha and color filter reach only the shadow paint; the fill color stays as built.
        mShadowPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mShadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        // 背景色
        private int mBgColor;
        // 形状圆角
        private int mShapeRadius;
        // 投影颜色
        private int mShadowColor;
        // 投影模糊半径
        private int mShadowRadius;
        // 投影水平偏移量
        private int mOffsetX = 0;
        // 投影垂直偏移量
        private int mOffsetY = 0;
        private Context mContext;

        /**
         * Defaults all come from the menu shadow and month background resources, so builder() with
         * no setters gives the standard PC menu look.
         */
        public Builder(Context context) {
            mContext = context;
            mShapeRadius = context.getResources().getDimensionPixelSize(R.dimen.pc_menu_shape_radius);
            mShadowColor = context.getResources().getColor(R.color.pc_menu_bg_shadow_color);
            mShadowRadius = context.getResources().getDimensionPixelSize(R.dimen.pc_menu_shadow_radius);
            mOffsetX = context.getResources().getDimensionPixelSize(R.dimen.pc_shadow_xOffset);
            mOffsetY = context.getResources().getDimensionPixelSize(R.dimen.pc_shadow_yOffset);
            mBgColor = context.getResources().getColor(R.color.pc_color_month_bg);
        }

        /**
         * 设置形状圆角
         *
         * @param shapeRadius 圆角
         * @return Builder
         */
        public Builder setShapeRadius(int shapeRadius) {
            mShapeRadius = shapeRadius;
            return this;
        }

        /**
         * 设置投影颜色
         *
         * @param shadowColor 投影颜色
         * @return Builder
         */
        public Builder setShadowColor(int shadowColor) {
            mShadowColor = shadowColor;
            return this;
        }

        /**
         * 设置投影模糊半径
         *
         * @param shadowRadius 模糊半径
         * @return Builder
         */
        public Builder setShadowRadius(int shadowRadius) {
            mShadowRadius = shadowRadius;
            return this;
        }

        /**
         * 设置投影X轴偏移量
         *
         * @param offsetX 偏移量
         * @return Builder
         */
        public Builder setOffsetX(int offsetX) {
            mOffsetX = offsetX;
            return this;
        }

        /**
         * 设置投影Y轴偏移量
         *
         * @param offsetY 偏移量
         * @return Builder
         */
        public Builder setOffsetY(int offsetY) {
            mOffsetY = offsetY;
            return this;
        }

        /**
         * 设置背景色
         *
         * @param bgColor 背景色
         * @return Builder
         */
        public Builder setBgColor(int bgColor) {
            mBgColor = bgColor;
            return this;
        }

        /**
         * 生成ShadowDrawable实例
         *
         * @return ShadowDrawable
         */
        public ShadowDrawable builder() {
            // Each call creates a new drawable from the current values, so one Builder can produce
            // several variants.
            return new ShadowDrawable(mBgColor, mShapeRadius, mShadowColor, mShadowRadius, mOffsetX,
                    mOffsetY);
        }
    }

    /**
     * 设置shadow样式
     *
     * @param view   View
     * @param shadow Drawable
     */
    public static void setShadowDrawable(View view, Drawable shadow) {
        if (view == null) {
            Log.error(TAG, "view is null");
            return;
        }

        // 设置shadow
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ViewCompat.setBackground(view, shadow);
    }

    /**
     * 设置shadow(自动加载shadow)
     *
     * @param view View
     */
    public static void setShadowDrawable(View view) {
        if (view == null) {
            Log.error(TAG, "setShadowDrawable view is null");
            return;
        }

        // Builds with the resource defaults from the view's own context, the same as new
        // Builder(context).builder().
        ShadowDrawable shadow = new ShadowDrawable.Builder(view.getContext()).builder();
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ViewCompat.setBackground(view, shadow);
        Log.info(TAG, "setShadowDrawable done");
    }
}
