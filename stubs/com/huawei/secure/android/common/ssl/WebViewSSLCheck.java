// Stand-in for the vendor security library's WebViewSSLCheck: starts the certificate re-check.
package com.huawei.secure.android.common.ssl;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

/**
 * Entry of the WebView certificate check.
 */
public class WebViewSSLCheck {
    private WebViewSSLCheck() {
    }

    /**
     * Check the server certificate of an SSL error; the callback says whether to proceed
     *
     * @param handler the WebView's handler
     * @param error the error
     * @param url page url
     * @param context context
     * @param callback outcome
     */
    public static void checkServerCertificateNew(SslErrorHandler handler, SslError error, String url,
            Context context, WebViewSSLCheckThread.Callback callback) {
        if (handler == null || error == null || callback == null) {
            return;
        }
        new WebViewSSLCheckThread(error, context, callback).start();
    }
}
