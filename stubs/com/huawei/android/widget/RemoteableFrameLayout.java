// Stand-in for the vendor framework's RemoteableFrameLayout: a plain FrameLayout.
package com.huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that another process may show; here a plain FrameLayout.
 */
public class RemoteableFrameLayout extends FrameLayout {
    public RemoteableFrameLayout(Context context) {
        super(context);
    }

    public RemoteableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
