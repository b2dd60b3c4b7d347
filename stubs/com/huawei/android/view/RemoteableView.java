// Stand-in for the vendor framework's RemoteableView: a plain View.
package com.huawei.android.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;

/**
 * A view that another process may show; here a plain View. A widget's RemoteViews reach it
 * through callRemoteableMethod, which hands the bundle to onCallRemoteable.
 */
public class RemoteableView extends View {
    public RemoteableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RemotableViewMethod
    public void callRemoteableMethod(Bundle bundle) {
        onCallRemoteable(bundle);
    }

    protected void onCallRemoteable(Bundle bundle) {
    }
}
