package com.android.calendar.hap;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns the server's answer to an HttpHelper request into the result type: the body text of a
 * successful (2xx) answer, or null for any other status.
 *
 * @param <T> the result type; the body is handed back as its text
 */
public class HttpResponseHandler<T> {
    /**
     * @param response the server's answer
     * @return the body text of a 2xx answer, else null
     * @throws IOException when the body cannot be read
     */
    @SuppressWarnings("unchecked")
    public T handleResponse(Response response) throws IOException {
        if (response == null || !response.isSuccessful()) {
            return null;
        }
        ResponseBody body = response.body();
        return body == null ? null : (T) body.string();
    }
}
