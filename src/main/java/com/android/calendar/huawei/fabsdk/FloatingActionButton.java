/*
 * Draws the button as an oval shape background and colors it through a background tint list. Each
 * color setter stores its color and rebuilds the whole tint list from both stored colors, so a
 * color not yet set stays 0 in the list. The shadow setter colors the ambient and spot outline
 * shadows alike.
 */
package com.android.calendar.huawei.fabsdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round floating button, used by HwFloatingButton when the floating-button feature is absent.
 */
public class FloatingActionButton extends ImageButton {
    private int mColorNormal;

    private int mColorPressed;

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackground(new ShapeDrawable(new OvalShape()));
    }

    public void setColorNormal(int color) {
        mColorNormal = color;
        updateBackgroundTint();
    }

    public void setColorPressed(int color) {
        mColorPressed = color;
        updateBackgroundTint();
    }

    public void setShadowColor(int color) {
        setOutlineAmbientShadowColor(color);
        setOutlineSpotShadowColor(color);
    }

    private void updateBackgroundTint() {
        // A state list uses its first matching entry, and the empty state set matches every state,
        // so it must stay after the pressed entry or the pressed color would never show.
        int[][] states = new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {}};
        setBackgroundTintList(new ColorStateList(states, new int[] {mColorPressed, mColorNormal}));
    }
}
