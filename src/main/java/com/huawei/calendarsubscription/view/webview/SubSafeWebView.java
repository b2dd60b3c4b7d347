/*
 * WebView for the subscription pages that adds no behaviour of its own: both constructors pass
 * straight to SafeWebView, the second for inflation with layout attributes.
 */
package com.huawei.calendarsubscription.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.secure.android.common.webview.SafeWebView;

/**
 * WebView of the subscription pages.
 */
public class SubSafeWebView extends SafeWebView {
    public SubSafeWebView(Context context) {
        super(context);
    }

    public SubSafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
