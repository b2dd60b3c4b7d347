// Stand-in for the vendor security library's SafeWebView: a plain WebView (it refuses no url, so its load callback never fires).
package com.huawei.secure.android.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain WebView with the library's client and load-callback setters.
 */
public class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the client
     *
     * @param client client
     * @param isCheckUrl unused by this stand-in
     */
    public void setWebViewClient(WebViewClient client, boolean isCheckUrl) {
        super.setWebViewClient(client);
    }

    /**
     * Set the callback of refused loads; this stand-in refuses none, so it is never called
     *
     * @param callBack callback
     */
    public void setWebViewLoadCallBack(WebViewLoadCallBack callBack) {
    }
}
