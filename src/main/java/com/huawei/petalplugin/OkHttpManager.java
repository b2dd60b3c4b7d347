/*
 * Lazily builds one OkHttp client and sends synchronous GET or POST calls through it. The client
 * has fixed timeouts, the secure library's SSL socket factory and X.509 trust manager, and its
 * strict hostname verifier. Headers given to setHeaders are kept on the shared instance and copied
 * into every request built afterwards. GET appends the parameter string to the URL, and POST sends
 * it as a JSON body. An IOException during a call becomes a null Response.
 */
package com.huawei.petalplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpManager {
    private static final String TAG = "ai";
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static volatile OkHttpManager instance;
    private OkHttpClient client;
    private Map<String, String> headers;

    private OkHttpManager() {
        // Read timeout is 15 seconds; write and connect timeouts are 20 seconds each.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .connectTimeout(20000, TimeUnit.MILLISECONDS);
        // The context comes from RegionConfigManager at the first getInstance call, so it must be
        // registered before any request is made.
        Context context = RegionConfigManager.getInstance().getContext();
        // If setup throws, client stays null for the life of the singleton. Callers must check
        // getClient first, because get and post dereference client directly.
        try {
            clientBuilder.sslSocketFactory(SecureSSLSocketFactory.getInstance(context), new SecureX509TrustManager(context));
            clientBuilder.hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            this.client = clientBuilder.build();
        } catch (IOException e) {
            Log.e(TAG, "Ok Http client create fail, IOException. " + e.getMessage());
        } catch (CertificateException | NoSuchAlgorithmException | IllegalAccessException | KeyStoreException | KeyManagementException e2) {
            Log.e(TAG, "Ok Http client create fail, other exception. " + e2.getMessage());
        }
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Response get(String url, String param) {
        Response response;
        Request buildRequest = buildRequest(url, param, "GET");
        try {
            // execute blocks the calling thread until the response arrives, so on Android it must
            // run off the main thread.
            response = this.client.newCall(buildRequest).execute();
        } catch (IOException e) {
            Log.e(TAG, "get request error occur IOException. " + e.getMessage());
            response = null;
        }
        return response;
    }

    public Response post(String url, String param) {
        Request buildRequest = buildRequest(url, param, "POST");
        Response response = null;
        try {
            response = this.client.newCall(buildRequest).execute();
        } catch (IOException e) {
            Log.e(TAG, "post request error occur IOException " + e.getMessage());
        }
        return response;
    }

    private Request buildRequest(String url, String param, String method) {
        Request.Builder builder = new Request.Builder();
        builder.removeHeader("User-Agent");
        Map<String, String> headers = this.headers;
        if (headers != null) {
            // builder.header replaces any earlier value with the same name, so each header name is
            // sent once.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        // For GET the parameter is appended as-is. For example, url "/list" with param "?page=2"
        // gives "/list?page=2", and a null param leaves the url unchanged.
        if (TextUtils.equals(method, "GET")) {
            Log.i(TAG, "buildRequest get");
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (param == null) {
                param = "";
            }
            sb.append(param);
            url = sb.toString();
            builder.get();
        } else if (TextUtils.equals(method, "POST")) {
            Log.i(TAG, "buildRequest post");
            if (param == null) {
                param = "";
            }
            // A null parameter is sent as an empty JSON body.
            builder.post(RequestBody.create(jsonMediaType, param));
        } else {
            // Any other method sets no body or method, so the builder's GET default applies, and
            // the parameter is ignored.
            Log.i(TAG, "buildRequest wrong method: " + method);
        }
        builder.url(url);
        return builder.build();
    }
    
}
