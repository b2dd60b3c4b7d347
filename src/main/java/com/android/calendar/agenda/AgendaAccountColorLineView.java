/*
 * Draws a rounded rectangle in one color that fills the view's whole bounds, used as a colored
 * line. Color and corner radius come from the ColorChipStyle attributes, with resource values as
 * defaults, and alpha starts fully opaque. Each setter stores its value and calls invalidate, so
 * onDraw repaints with it.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.calendar.R;

/**
 * account color line
 *
 */
public class AgendaAccountColorLineView extends View {
    private int mColor;

    private float mRadius;

    private int mAlpha;

    public AgendaAccountColorLineView(Context context) {
        this(context, null);
    }

    public AgendaAccountColorLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaAccountColorLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AgendaAccountColorLineView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ColorChipStyle);
        // index 0: chip color, index 1: corner radius
        mColor = a.getColor(0,
                getResources().getColor(R.color.color_foreground));
        // The default dimension is cast to int before it becomes a float, so a default of 6.5
        // pixels becomes 6.
        mRadius = a.getFloat(1,
                (int) getResources().getDimension(R.dimen.account_color_line_round_radius));
        mAlpha = 255;
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = new RectF();
        rect.left = 0;
        rect.right = getWidth();
        rect.top = 0;
        rect.bottom = getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        // setAlpha runs after setColor and replaces the color's own alpha channel, so mAlpha
        // overrides any alpha held in mColor.
        paint.setAlpha(mAlpha);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

	public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
	}

	/**
	 * Overloads View.setAlpha(float) with an int from 0 to 255 for the Paint, and leaves the
	 * view's own alpha unchanged.
	 */
	public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidate();
	}
}
