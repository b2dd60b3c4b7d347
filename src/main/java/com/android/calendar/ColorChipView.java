/*
 * Draws a circle filled with the set colour, centred in the view's area inside its padding; the
 * colour is 0 until set.
 */
package com.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round chip filled with the colour of a calendar account.
 */
public class ColorChipView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mColor;

    public ColorChipView(Context context) {
        super(context);
    }

    public ColorChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // An equal colour returns without invalidate, so no redraw is queued.
        if (mColor != color) {
            mColor = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the shorter side keeps the circle inside the padding; a 40 by 30 content area gives
        // radius 15.
        float radius = Math.min(width, height) / 2f;
        mPaint.setColor(mColor);
        // The centre is offset by the left and top padding.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mPaint);
    }
}
