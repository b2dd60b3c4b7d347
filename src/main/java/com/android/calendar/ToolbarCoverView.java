/*
 * A plain View that, once inflated, fills itself with the drawer_layout_other_view_background
 * color and starts fully transparent, so it shows only when its alpha is raised.
 */
package com.android.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ToolbarCoverView for change title bar's background color.
 */
public class ToolbarCoverView extends View {
    private static final int DEFAULT_VALUE = -1;
    private int mBackgroundColor = DEFAULT_VALUE;

    public ToolbarCoverView(Context context) {
        super(context);
    }
    public ToolbarCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarCoverView(Context context, AttributeSet attrs, int defstyleAttr) {
        super(context, attrs, defstyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The color is resolved with a null theme.
        mBackgroundColor = getResources().getColor(R.color.drawer_layout_other_view_background, null);
        this.setBackgroundColor(mBackgroundColor);
        this.setAlpha(0.0f);
    }
}
