// Stand-in for the vendor security library's SafeGetUrl: reads a WebView's url on the main thread.
package com.huawei.secure.android.common.webview;

import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The current url of a WebView, readable from any thread (e.g. a JavaScript bridge thread).
 */
public class SafeGetUrl {
    private static final long WAIT_SECONDS = 1;

    private final WebView webView;

    private volatile String url;

    public SafeGetUrl(WebView webView) {
        this.webView = webView;
    }

    /**
     * Current url of the WebView
     *
     * @return url, or null when there is none or the main thread didn't answer in time
     */
    public String getUrlMethod() {
        if (webView == null) {
            return null;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return webView.getUrl();
        }
        final CountDownLatch latch = new CountDownLatch(1);
        webView.post(() -> {
            url = webView.getUrl();
            latch.countDown();
        });
        try {
            latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return url;
    }
}
