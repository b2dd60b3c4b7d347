// Stand-in for the vendor security library's WebViewLoadCallBack: the callback type of SafeWebView.
package com.huawei.secure.android.common.webview;

/**
 * Callback of a refused load.
 */
public interface WebViewLoadCallBack {
    /**
     * A url was not loaded
     *
     * @param url the url
     * @param errorCode why
     */
    void onCheckError(String url, ErrorCode errorCode);

    /**
     * Reasons for refusing a url
     */
    enum ErrorCode {
        HTTP_URL,
        URL_NOT_IN_WHITE_LIST,
        OTHER
    }
}
