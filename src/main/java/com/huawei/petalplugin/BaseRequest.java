/*
 * Base for HTTP requests. Subclasses supply the address through buildUrl and turn the response
 * body into a result through parseResponse. execute sends the request through the shared
 * OkHttpManager, passing getUrl() as the request parameter: GET appends it to the built address
 * and POST sends it as a JSON body. The status code and message of the last response received are
 * kept in fields.
 */
package com.huawei.petalplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseRequest<T> {
    private static final String TAG = "ag";

    protected String url = null;
    protected String method = "POST";

    protected String responseCode = "";
    protected String responseMessage = "";
    private String traceId = "";

    public abstract String buildUrl();

    protected String getUrl() {
        return url;
    }

    public T execute(Context context) {
        String buildRequestUrl = buildUrl();
        System.currentTimeMillis();
        // An empty built address returns null at once; no request is sent and parseResponse is not
        // called.
        if (TextUtils.isEmpty(buildRequestUrl)) {
            return null;
        }
        HashMap<String, String> headers = createHeaders();
        Response response = sendRequest(buildRequestUrl, getUrl(), headers);
        if (headers != null) {
            traceId = headers.get("x-clienttraceid");
        }

        // parseResponse gets null when there is no client, the method is unsupported, the call
        // threw an IOException or the status was 400 or higher, so subclasses must handle a null
        // body.
        if (response == null) {
            return parseResponse(null);
        }
        return parseResponse(response.body());
    }

    private Response sendRequest(String requestUrl, String requestParam, HashMap<String, String> headers) {
        Response response = null;
        OkHttpManager manager = OkHttpManager.getInstance();
        OkHttpClient client = manager.getClient();
        if (client == null) {
            Log.e(TAG, "sendRequestWithOkHttp3, OkHttp Client is null.");
            return null;
        }
        // The headers are stored on the shared manager and read back when it builds the request,
        // so they must be set right before the call.
        manager.setHeaders(headers);
        // The method is matched case-sensitively, so a value such as "get" falls through to the
        // error branch and returns null.
        if (HttpMethods.isGet(method)) {
            response = manager.get(requestUrl, requestParam);
        } else {
            if (HttpMethods.isPost(method)) {
                response = manager.post(requestUrl, requestParam);
            } else {
                Log.e(TAG, "sendRequestWithOkHttp3 not get or post request");
                return null;
            }
        }
        if (response == null) {
            Log.i(TAG, "sendRequestWithOkHttp3 response == null");
        } else {
            // These fields are updated before the error check, so after a 404 responseCode still
            // holds "404" even though execute passes null to parseResponse.
            int responseCode = response.code();
            String message = response.message();
            this.responseCode = String.valueOf(responseCode);
            this.responseMessage = message;
            Log.i(TAG, "sendRequestWithOkHttp3 responseCode: " + responseCode + " responseMessage: " + message);
            // Error responses are treated as no response
            if (responseCode >= 400) {
                // The error body is closed here because the response is dropped and nothing else
                // will read it.
                ResponseBody errorBody = response.body();
                if (errorBody != null) {
                    errorBody.close();
                }
                response = null;
            }
        }
        return response;
    }


    public static HashMap<String, String> createHeaders() {
        return new HashMap<>();
    }

    public abstract T parseResponse(ResponseBody responseBody);


}
