package com.android.calendar.util;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Draws the text it covers in a color and without underline; set over a link span, it hides the
 * link's underline.
 */
public class NoUnderlineSpan extends CharacterStyle implements UpdateAppearance {
    private int mColor;

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(mColor);
        textPaint.setUnderlineText(false);
    }
}
