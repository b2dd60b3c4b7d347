/*
 * Collects one button's fields into a single Bundle through chained setters. Each setter writes
 * one key and returns the builder. build() hands back that same Bundle object, ready to pass to a
 * card's setButton. The Context is used only by the private resource-id overload of
 * drawableToBitmap, to load the drawable.
 */
package com.huawei.hicarsdk.builder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.huawei.hicarsdk.constant.ConstantEx;

/**
 * 按钮构造器类
 * 构造出的Bundle作为CardBuilder类setButton(Bundle button)中的参数button
 */
public class ButtonBuilder {
    /**
     * 按钮数据，由build()返回
     */
    public Bundle mButtonBundle = new Bundle();

    /**
     * 上下文，用于将传入的Drawable转换成Bitmap类
     */
    public Context mContext;

    /**
     * 构造ButtonBuilder类
     *
     * @param context 用于将传入的Drawable转换成Bitmap类
     */
    public ButtonBuilder(Context context) {
        mContext = context;
    }

    /**
     * 构造ButtonBuilder类
     *
     * @param context 用于将传入的Drawable转换成Bitmap类
     * @param button  bundle
     */
    public ButtonBuilder(Context context, Bundle button) {
        mContext = context;
        // The caller's Bundle replaces the fresh one, so every later setter writes straight into
        // the Bundle the caller passed in.
        mButtonBundle = button;
    }

    /**
     * drawable类转bitmap类
     *
     * @param resId drawable图片的id
     * @return 返回生成的bitmap类
     */
    private Bitmap drawableToBitmap(int resId) {
        Drawable drawable = mContext.getDrawable(resId);
        // A null drawable yields a blank 1x1 ARGB_8888 bitmap instead of failing.
        if (drawable == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            return drawableToBitmap(drawable);
        }
    }

    /**
     * drawable类转bitmap类
     *
     * @param drawable drawable类
     * @return 生成的bitmap类
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own backing bitmap is returned, not a new one, so drawing on the
            // result changes the drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Rect rect = drawable.getBounds();
            // Non-empty bounds win over intrinsic size; bounds (0,0,48,32) give a 48x32 bitmap
            // even if the intrinsic size is 24x24.
            int bitmapWidth = rect.isEmpty() ? drawable.getIntrinsicWidth() : rect.width();
            int bitmapHeight = rect.isEmpty() ? drawable.getIntrinsicHeight() : rect.height();
            // Intrinsic sizes are -1 for drawables without one, and createBitmap rejects sizes
            // below 1, so each side is clamped to at least 1.
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth < 1 ? 1 : bitmapWidth, bitmapHeight < 1 ? 1 : bitmapHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This permanently resets the caller's drawable bounds to the bitmap size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public ButtonBuilder action(Bundle action) {
        mButtonBundle.putParcelable("action", action);
        return this;
    }

    public ButtonBuilder activityIntent(Intent activityIntent) {
        mButtonBundle.putParcelable("activityIntent", activityIntent);
        return this;
    }

    public Bundle build() {
        return mButtonBundle;
    }

    public ButtonBuilder hangUp() {
        // Same as hangUp(true).
        return hangUp(true);
    }

    public ButtonBuilder hangUp(boolean hangUp) {
        mButtonBundle.putBoolean("hangUp", hangUp);
        return this;
    }

    public ButtonBuilder icon(int iconId) {
        // The id and Bitmap overloads write different keys ("iconId", "icon"), so setting one does
        // not clear the other.
        mButtonBundle.putInt("iconId", iconId);
        return this;
    }

    public ButtonBuilder icon(Bitmap icon) {
        mButtonBundle.putParcelable("icon", icon);
        return this;
    }

    public ButtonBuilder iconColor(int iconColor) {
        mButtonBundle.putInt("iconColor", iconColor);
        return this;
    }

    public ButtonBuilder index(int index) {
        mButtonBundle.putInt("index", index);
        return this;
    }

    public ButtonBuilder style(ConstantEx.ButtonStyle buttonStyle) {
        // A null style falls back to CHIPS.
        int defaultStyle = (buttonStyle == null ? ConstantEx.ButtonStyle.CHIPS : buttonStyle).getValue();
        mButtonBundle.putInt("style", defaultStyle);
        return this;
    }

    public ButtonBuilder text(String text) {
        mButtonBundle.putString("text", text);
        return this;
    }
}
