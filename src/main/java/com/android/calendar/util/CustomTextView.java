package com.android.calendar.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.calendar.R;

/**
 * CustomTextView is used for creating TextView with customize attribute,
 * customize attribute includes text to be displayed in this TextView.
 */
public class CustomTextView extends AppCompatTextView {
    private String mTextLabel;

    /**
     * constructor for creating CustomTextView.
     * @param context CustomTextView context
     * @param attrs attributes used for setting up CustomTextView
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleable is read inside the constructor because the attribute set is only available
        // here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle);
        // Reads the CustomStyle attribute at position 2, so reordering that styleable changes
        // which attribute is read. The result is null when the attribute is absent.
        mTextLabel = a.getString(2);
        // The TypedArray must not be used after recycling.
        a.recycle();
    }

    /**
     * provide text to be displayed.
     * @return text to be displayed
     */
    public String getTextLabel() {
        return mTextLabel;
    }

    /**
     * setTextLabel for setting up text to be displayed with
     * CustomTextView.
     * @param textlabel text to be displayed
     */
    public void setTextLabel(String textlabel) {
        mTextLabel = textlabel;
    }

}
