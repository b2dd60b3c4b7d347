package com.android.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose translationY is always shifted by a fixed offset. Animations of translationY
 * therefore move relative to that offset.
 */
public class MonthTranslationLinearLayout extends LinearLayout {
    private float mOffset;

    public MonthTranslationLinearLayout(Context context) {
        this(context, null);
    }

    public MonthTranslationLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthTranslationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MonthTranslationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTranslationY(float dy) {
        // Example: offset 40 and dy 10 give an actual translation of 50. getTranslationY returns
        // the sum, not dy.
        super.setTranslationY(mOffset + dy);
    }

    /**
     * Sets an offset that is added to every translationY value and applies it.
     *
     * @param offset offset added to the translation
     * @param context context
     */
    public void setTranslationYOffset(float offset, Context context) {
        mOffset = offset;
        // Applies the new offset at once, so the translation equals the offset.
        setTranslationY(0);
    }
}
