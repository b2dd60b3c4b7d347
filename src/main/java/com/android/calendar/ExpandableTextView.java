package com.android.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows the lines its maxLines allows and, when tapped, all of them; tapped again it
 * folds back.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
    private int mCollapsedMaxLines;

    private boolean mIsExpanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCollapsedMaxLines = getMaxLines();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mIsExpanded = !mIsExpanded;
        setMaxLines(mIsExpanded ? Integer.MAX_VALUE : mCollapsedMaxLines);
    }
}
