/*
 * Draws one fixed localized hint string centered in its bounds in half-transparent white.
 * onSizeChanged stores the view's center point. The first onDraw after the width is known shrinks
 * the text size until the string fits, and later draws reuse that size.
 */
package com.huawei.calendar.fullscreenalert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.calendar.Log;
import com.huawei.calendar.R;

public class BlinkTextView extends TextView {
    private static final String TAG = BlinkTextView.class.getSimpleName();
    private static final int W_DOUBLE = 2;
    /**
     * 256 / 2 - 1 = 127, roughly half opacity.
     */
    private static final int COLOR_ALPHA = 256 / W_DOUBLE - 1;
    private static final int COLOR_FULL = 255;

    /**
     * Half the view size, the center point used as the draw origin.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Half of ascent plus descent; subtracting it from the center height puts the glyphs' middle
     * on the center line.
     */
    private float mFmHeight = 0.0f;
    private boolean mIsUpdateLength = false;
    private String mDrawStr;
    private Paint mPaint = null;

    public BlinkTextView(Context context) {
        this(context, null);
    }

    public BlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w >> 1; // 除以2
        mHeight = h >> 1; // 除以2
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            Log.error(TAG, "onDraw: invalid parameter");
            return;
        }
        super.onDraw(canvas);
        // Fits only once; a later size change keeps the first fitted size because the flag stays
        // true.
        if (!mIsUpdateLength && mWidth > 0) {
            refitText(mDrawStr);
            mIsUpdateLength = true;
        }
        // With height 100, ascent -30 and descent 8, mFmHeight is -11 and the baseline lands at
        // 61.
        canvas.drawText(mDrawStr, mWidth, mHeight - mFmHeight, mPaint);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.argb(COLOR_ALPHA, COLOR_FULL, COLOR_FULL, COLOR_FULL));
        mPaint.setAntiAlias(true);
        float textSize = getContext().getResources().getDimensionPixelSize(R.dimen.emui_master_subtitle);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mFmHeight = (fm.ascent + fm.descent) / 2.0f;
        // Both are 0 before layout, so fitting waits until onSizeChanged sets real values.
        mHeight = getHeight();
        mWidth = getWidth();
        mDrawStr = getContext().getString(R.string.notice_slide_close_reminder);
        mPaint.setTextSize(textSize);
    }

    private void refitText(String text) {
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();
        float size = mPaint.getTextSize();
        // Drops one pixel per step until the text bounds are no wider than the full view width.
        while (textWidth > mWidth * W_DOUBLE) {
            size--;
            mPaint.setTextSize(size);
            mPaint.getTextBounds(text, 0, text.length(), rect);
            textWidth = rect.width();
        }
    }
}
