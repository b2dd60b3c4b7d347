// Stand-in for the vendor security library's WebViewSSLCheckThread: re-checks a WebView's server certificate against the system trust store.
package com.huawei.secure.android.common.ssl;

import android.content.Context;
import android.net.http.SslError;
import android.util.Log;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Locale;

/**
 * Checks the certificate of an SSL error off the main thread and reports the outcome.
 */
public class WebViewSSLCheckThread extends Thread {
    private static final String TAG = "WebViewSSLCheckThread";

    private final SslError sslError;

    private final Context context;

    private final Callback callback;

    WebViewSSLCheckThread(SslError sslError, Context context, Callback callback) {
        this.sslError = sslError;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        X509Certificate cert = sslError.getCertificate() == null ? null : sslError.getCertificate().getX509Certificate();
        String fingerPrint = "";
        boolean trusted = false;
        if (cert != null) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())) {
                    sb.append(String.format(Locale.ENGLISH, "%02X", b));
                }
                fingerPrint = sb.toString();
                new SecureX509TrustManager(context).checkServerTrusted(new X509Certificate[] {cert},
                        cert.getPublicKey().getAlgorithm());
                trusted = true;
            } catch (Exception e) {
                Log.e(TAG, "certificate not trusted: " + e.getMessage());
            }
        }
        if (trusted) {
            callback.onProceed(context, fingerPrint);
        } else {
            callback.onCancel(context, fingerPrint);
        }
    }

    /**
     * Outcome of the check
     */
    public interface Callback {
        void onProceed(Context context, String certificateFingerPrint);

        void onCancel(Context context, String certificateFingerPrint);
    }
}
