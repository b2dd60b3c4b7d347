package com.android.calendar.hap;

import android.text.TextUtils;

import com.android.calendar.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends one blocking HTTP request for the subscription screens and services (run it off the main
 * thread) and hands the answer to its HttpResponseHandler. The parameters travel as a JSON object
 * in the body. Any failure gives null.
 *
 * @param <T> the result type of the handler
 */
public class HttpHelper<T> {
    private static final String TAG = "HttpHelper";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final HttpResponseHandler<T> mResponseHandler;

    /**
     * The request method.
     */
    public enum TYPE {
        POST
    }

    public HttpHelper(HttpResponseHandler<T> responseHandler) {
        mResponseHandler = responseHandler;
    }

    /**
     * Same as perform with TYPE.POST.
     */
    public Object performPost(String contentType, String url, String cookie, String referer,
            Map<String, String> headers, Map<String, String> params) {
        return perform(contentType, url, cookie, referer, headers, params, TYPE.POST);
    }

    /**
     * @param contentType media type of the body, e.g. "application/json"
     * @param url full address
     * @param cookie Cookie header, or null
     * @param referer Referer header, or null
     * @param headers further headers, or null
     * @param params body parameters, or null for an empty object
     * @param type the request method
     * @return the handler's result, or null when the request fails
     */
    public Object perform(String contentType, String url, String cookie, String referer,
            Map<String, String> headers, Map<String, String> params, TYPE type) {
        if (TextUtils.isEmpty(url) || type != TYPE.POST) {
            return null;
        }
        String body = params == null ? "{}" : new JSONObject(params).toString();
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url)
                    .post(RequestBody.create(body, MediaType.parse(contentType)));
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "perform: invalid url");
            return null;
        }
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        if (!TextUtils.isEmpty(referer)) {
            builder.header("Referer", referer);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            return mResponseHandler.handleResponse(response);
        } catch (IOException e) {
            Log.error(TAG, "perform: request failed");
            return null;
        }
    }
}
