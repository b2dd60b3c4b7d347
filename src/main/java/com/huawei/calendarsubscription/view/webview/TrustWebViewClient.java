/*
 * Passes every WebView SSL error to the secure library's server certificate check, which either
 * proceeds with the load or cancels it. On cancel, the handler is cancelled and the subclass's
 * two-argument onReceivedSslError is posted to the main thread so the subclass can show an error
 * and report it. The three-argument override is final, so subclasses can respond only through the
 * abstract hook.
 */
package com.huawei.calendarsubscription.view.webview;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.secure.android.common.ssl.WebViewSSLCheck;
import com.huawei.secure.android.common.ssl.WebViewSSLCheckThread;

/**
 * 验证web页的SSL证书是否可信
 */
public abstract class TrustWebViewClient extends WebViewClient {

    private static final String TAG = "TrustWebViewClient";

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // With any null argument the handler is neither proceeded nor cancelled.
        if (view == null || handler == null || error == null) {
            return;
        }
        WebViewSSLCheck.checkServerCertificateNew(handler, error, error.getUrl(), Utils.getAppContext(),
                new WebViewSSLCheckThread.Callback() {
                    @Override
                    public void onProceed(Context context, String certificateFingerPrint) {
                        handler.proceed();
                        HwLog.info(TAG, "onReceivedSslError onProceed");
                    }

                    @Override
                    public void onCancel(Context context, String certificateFingerPrint) {
                        // The load is cancelled first; the abstract hook then runs through
                        // BackgroundTaskUtils.postInMainThread rather than being called directly.
                        handler.cancel();
                        // SSl报错，提示用户网络报错
                        BackgroundTaskUtils.postInMainThread(() -> onReceivedSslError(view, error));
                        HwLog.info(TAG, "onReceivedSslError onCancel");
                    }
                });
    }

    /**
     * 当WebView加载网页资源发生SSL错误时调用该方法。
     *
     * @param view  WebView对象
     * @param error SSL错误
     */
    public abstract void onReceivedSslError(WebView view, SslError error);
}
