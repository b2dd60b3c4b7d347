/*
 * Draws a bitmap filled into a rounded rectangle. The bitmap is installed as the paint's shader,
 * setBounds records the rectangle, and draw paints that rectangle with the same corner radius on
 * both axes.
 */
package com.huawei.calendar.fa;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * ImageRoundRectDrawable: rectangle with round angle
 *
 */
public class ImageRoundRectDrawable extends Drawable {
    private static final String TAG = ImageRoundRectDrawable.class.getSimpleName();

    private Bitmap mBitmap;

    private RectF mRectF;

    private Paint mPaint;
    private float mRound;

    ImageRoundRectDrawable(Bitmap bitmap, float round) {
        mBitmap = bitmap;
        mRound = round;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (null != mBitmap) {
            // The shader places the bitmap's top-left at the canvas origin without scaling, and
            // CLAMP repeats edge pixels wherever the bounds extend past the bitmap.
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // draw uses this rectangle, so setBounds must run before the first draw.
        mRectF = new RectF(left, top, right, bottom);
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRectF, mRound, mRound, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the pixels outside the rounded corners are left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic and minimum sizes equal the bitmap's pixel size.
        return mBitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }
}
