// Stand-in for the vendor UI kit's HwScrollbarView: an empty View; the bound list shows its own scroll bar.
package com.huawei.uikit.hwscrollbarview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scroll bar placed beside a scrolling view and bound to it by {@link HwScrollbarHelper}.
 * It draws nothing: the bound view keeps its own scroll bar.
 */
public class HwScrollbarView extends View {
    public HwScrollbarView(Context context) {
        super(context);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
