// Stand-in for the vendor UI kit's HwColumnLinearLayout: the app's com.huawei.support.widget.HwColumnLinearLayout.
package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A linear layout whose width follows the column grid.
 */
public class HwColumnLinearLayout extends com.huawei.support.widget.HwColumnLinearLayout {
    public HwColumnLinearLayout(Context context) {
        super(context);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
