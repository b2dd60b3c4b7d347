// Stand-in for the vendor UI kit's HwColumnRelativeLayout: a plain RelativeLayout as wide as a phone column.
package com.huawei.uikit.phone.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout whose width follows the column grid of the window. On a phone the column
 * spans the whole width, so it measures as a plain RelativeLayout.
 */
public class HwColumnRelativeLayout extends RelativeLayout {
    public HwColumnRelativeLayout(Context context) {
        super(context);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fits the column to a window of the given size in pixels and density; the layout is
     * measured again.
     */
    public void configureColumn(int width, int height, float density) {
        requestLayout();
    }
}
