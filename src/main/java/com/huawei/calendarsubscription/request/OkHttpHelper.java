/*
 * Keeps one lazily created, process-wide OkHttpClient with fixed timeouts and TLS set up through
 * the secure SSL library, plus a header map that every request made through the instance shares.
 * get and post both go through buildRequest, which copies each header entry, then appends params
 * to the address for GET or sends them as a JSON body for POST. Both run the call synchronously on
 * the calling thread. Headers must be set with setHeader before a call for it to carry them.
 * Either method returns null instead of a Response when the client was never built or the call
 * throws IOException.
 */
package com.huawei.calendarsubscription.request;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttpHelper provides methods get/post used in HTTP request in this project.
 */
public class OkHttpHelper {
    private static final String TAG = OkHttpHelper.class.getSimpleName();

    /**
     * Reads time out after 15 s; writes and connects after 20 s.
     */
    private static final long DEFAULT_READ_TIMEOUT_MILLIS = 15000;
    private static final long DEFAULT_WRITE_TIMEOUT_MILLIS = 20000;
    private static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 20000;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile OkHttpHelper sInstance;

    /**
     * Stays null when any TLS setup step throws, so the client is either built with the secure
     * socket factory or not built at all.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Held by reference, so later changes to the caller's map show up in later requests.
     */
    private Map<String, String> mHeader;

    private OkHttpHelper() {
        OkHttpClient.Builder httpBuidler = new OkHttpClient.Builder().readTimeout(DEFAULT_READ_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        Context context = Utils.getAppContext();
        try {
            // init https
            SSLSocketFactory sslSocketFactory = SecureSSLSocketFactory.getInstance(context);
            X509TrustManager x509TrustManager = new SecureX509TrustManager(context);
            httpBuidler.sslSocketFactory(sslSocketFactory, x509TrustManager);
            httpBuidler.hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            mOkHttpClient = httpBuidler.build();
        } catch (IOException e) {
            HwLog.error(TAG, "Ok Http client create fail, IOException. " + HwLog.printException(e));
        } catch (CertificateException | NoSuchAlgorithmException | IllegalAccessException | KeyStoreException
                | KeyManagementException e) {
            HwLog.error(TAG, "Ok Http client create fail, other exception. " + HwLog.printException(e));
        }
    }

    /**
     * get the single instance of OkHttpHelper.
     *
     * @return single instance of OkHttpHelper
     */
    public static OkHttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * get ok http client.
     *
     * @return ok http client
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * set the header for request.
     *
     * @param header header
     */
    public void setHeader(Map<String, String> header) {
        mHeader = header;
    }

    /**
     * get the header.
     *
     * @return header
     */
    public Map<String, String> getHeader() {
        return mHeader;
    }

    /**
     * get data.
     *
     * @param address address
     * @param params params
     * @return response
     */
    public Response get(String address, String params) {
        if (mOkHttpClient == null) {
            HwLog.error(TAG, "get request error, ok http client is null.");
            return null;
        }
        Request request = buildRequest(address, params, HttpHelper.RequestMethod.GET);
        try {
            // execute() blocks until the response headers arrive; the caller receives the open
            // Response and is responsible for closing it.
            return mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            HwLog.error(TAG, "get request error occur IOException. " + HwLog.printException(e));
            return null;
        }
    }

    /**
     * post data.
     *
     * @param address address
     * @param params params
     * @return response
     */
    public Response post(String address, String params) {
        if (mOkHttpClient == null) {
            HwLog.error(TAG, "post request error, ok http client is null.");
            return null;
        }
        Request request = buildRequest(address, params, HttpHelper.RequestMethod.POST);
        try {
            return mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            HwLog.error(TAG, "post request error occur IOException " + HwLog.printException(e));
            return null;
        }
    }

    private Request buildRequest(String address, String params, String method) {
        Request.Builder builder = new Request.Builder();

        // build header
        builder.removeHeader(HttpHelper.HeaderKey.USER_AGENT);
        if (mHeader != null) {
            Iterator<Map.Entry<String, String>> iterator = mHeader.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // header() replaces any earlier value with the same name, so each key from mHeader
                // appears once.
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        // build method
        String addressFinal = address;
        if (TextUtils.equals(method, HttpHelper.RequestMethod.GET)) {
            HwLog.debug(TAG, "buildRequest get");
            if (params == null) {
                params = "";
            }
            addressFinal += params;
            builder.get();
        } else if (TextUtils.equals(method, HttpHelper.RequestMethod.POST)) {
            HwLog.debug(TAG, "buildRequest post");
            if (params == null) {
                params = "";
            }
            // A null params becomes an empty body that still carries the JSON content type.
            RequestBody body = RequestBody.create(JSON_TYPE, params);
            builder.post(body);
        } else {
            // No method is set on the builder here, so OkHttp's default GET is used and params is
            // ignored.
            HwLog.debug(TAG, "buildRequest wrong method: " + method);
        }
        builder.url(addressFinal);
        return builder.build();
    }
}
