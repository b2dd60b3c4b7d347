/*
 * Image view that clips its drawing to a circle or to a rectangle with rounded corners. init reads
 * the isCircleImage attribute, onLayout stores the measured width and height, and onDraw builds a
 * clip path from those sizes and mRadius before the image view draws. When the view is too small
 * for the radius, the image is drawn without clipping.
 */
package com.huawei.calendar.fa;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.calendar.R;

/**
 * ImageView clipped to rounded corners or a circle
 */
@SuppressWarnings("deprecation")
public class RoundImageView extends AppCompatImageView {
    private static final String TAG = RoundImageView.class.getSimpleName();

    private static final int DEFAULT_DIVISOR = 2;

    /**
     * Corner radius in dp; mRadius starts from this value passed through CardUtils.dip2px and can
     * be replaced with setRadius.
     */
    static final int DEFAULT_RADIUS = 8;

    /**
     * Clip path reused on every draw; it is reset and rebuilt each time.
     */
    private Path mPath;

    /**
     * Width and height are written by onLayout; both are 0 before the first layout, so onDraw
     * skips clipping until then whenever mRadius is positive.
     */
    private float mWidth;

    private float mHeight;

    // corner radius in px
    private int mRadius = CardUtils.dip2px(getContext(), DEFAULT_RADIUS);

    /**
     * When true, the clip is a circle instead of rounded corners.
     */
    private boolean mIsCircleImage;

    /**
     * RoundImageView
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle int
     */
    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * RoundImageView
     *
     * @param context Context
     */
    public RoundImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    /**
     * RoundImageView
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPath = new Path();
        // clipPath with a non-rectangular path needs a software layer on API 18 and below, where
        // hardware canvases do not support it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // isCircleImage defaults to false when the attribute is absent or attrs is null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        mIsCircleImage =
                typedArray.getBoolean(R.styleable.RoundImageView_isCircleImage, false);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mWidth = getWidth();
        mHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // No clip when the width is below the radius or the height is at most the radius; a 20 x
        // 20 view with mRadius 24 draws unclipped.
        if (mWidth < mRadius || mHeight <= mRadius) {
            super.onDraw(canvas);
            return;
        }

        mPath.reset();
        if (mIsCircleImage) {
            // Circle centered in the view with radius half the width: a 100 x 60 view gets center
            // (50, 30) and radius 50, so the top and bottom are cut only by the view's bounds.
            mPath.addCircle(
                    mWidth / DEFAULT_DIVISOR,
                    mHeight / DEFAULT_DIVISOR,
                    mWidth / DEFAULT_DIVISOR,
                    Path.Direction.CCW);
        } else {
            // Walks clockwise from (r, 0), with each corner a quadratic curve whose control point
            // is the corner itself. For a 100 x 60 view with r = 8, the top edge runs from (8, 0)
            // to (92, 0) and then curves to (100, 8).
            mPath.moveTo(mRadius, 0);

            mPath.lineTo(mWidth - mRadius, 0);
            mPath.quadTo(mWidth, 0, mWidth, mRadius);

            mPath.lineTo(mWidth, mHeight - mRadius);
            mPath.quadTo(mWidth, mHeight, mWidth - mRadius, mHeight);

            mPath.lineTo(mRadius, mHeight);
            mPath.quadTo(0, mHeight, 0, mHeight - mRadius);

            mPath.lineTo(0, mRadius);
            mPath.quadTo(0, 0, mRadius, 0);
        }

        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }

    /**
     * Set the radius value for the round image
     *
     * @param radius int
     */
    public void setRadius(int radius) {
        // The new radius is not checked or converted and takes effect on the next onDraw; this
        // method does not call invalidate.
        this.mRadius = radius;
    }
}
