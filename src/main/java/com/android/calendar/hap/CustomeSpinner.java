/*
 * Spinner subclass that keeps its drop-down list two paddings narrower than the view on each
 * resize, and lets callers close an open popup on demand through the detach callback.
 */
package com.android.calendar.hap;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomeSpinner extends Spinner {

    private static final int PADDING_LEFT = 2;
    private static final int DOUBLES = 2;

    public CustomeSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    public CustomeSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomeSpinner(Context context) {
        super(context);
    }

    /**
     * The configuration argument is ignored; the only effect is running the window-detach
     * handling.
     */
    public void dismissDialog(Configuration newConfig) {
        this.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int newWidth, int h, int oldw, int oldh) {
        // Subtracts twice the left padding, so a 300 px wide spinner gets a 296 px drop-down.
        setDropDownWidth(newWidth - DOUBLES * PADDING_LEFT);
    }

}
