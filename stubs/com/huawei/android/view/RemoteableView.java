// Stand-in for the vendor framework's RemoteableView: a plain View.
package com.huawei.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that another process may show; here a plain View.
 */
public class RemoteableView extends View {
    public RemoteableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
