// Stand-in for the vendor framework's RemoteableFrameLayout: a plain FrameLayout.
package com.huawei.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.FrameLayout;

/**
 * A frame layout that another process may show; here a plain FrameLayout. A widget's
 * RemoteViews reach it through callRemoteableMethod, which hands the bundle to onCallRemoteable.
 */
public class RemoteableFrameLayout extends FrameLayout {
    public RemoteableFrameLayout(Context context) {
        super(context);
    }

    public RemoteableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RemotableViewMethod
    public void callRemoteableMethod(Bundle bundle) {
        onCallRemoteable(bundle);
    }

    protected void onCallRemoteable(Bundle bundle) {
    }
}
