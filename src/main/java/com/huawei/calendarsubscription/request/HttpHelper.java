package com.huawei.calendarsubscription.request;

import android.text.TextUtils;

/**
 * HttpHelper is necessary constants that will be used in http process.
 */
public class HttpHelper {
    private HttpHelper() {
    }

    /**
     * check request method is GET.
     *
     * @param requestMethod request method
     * @return true is GET, while  false.
     */
    public static boolean isGetRequest(String requestMethod) {
        // Null and "" both count as "not GET". The comparison is case-sensitive, so "get" is false
        // too.
        if (TextUtils.isEmpty(requestMethod)) {
            return false;
        }
        return RequestMethod.GET.equals(requestMethod);
    }

    /**
     * check request method is POST.
     *
     * @param requestMethod request method
     * @return true is POST, while false.
     */
    public static boolean isPostRequest(String requestMethod) {
        if (TextUtils.isEmpty(requestMethod)) {
            return false;
        }
        // Case-sensitive as well: only "POST" matches exactly.
        return RequestMethod.POST.equals(requestMethod);
    }

    /**
     * Request method used in http request.
     */
    public interface RequestMethod {
        String GET = "GET";
        String POST = "POST";
    }


    /**
     * Request head key used in http request.
     */
    public interface HeaderKey {
        /**
         * These names are sent as written, so their spelling and case must match what the server
         * expects.
         */
        String USER_AGENT = "User-Agent";
        String DEVICE_MODEL = "x-devicemodel";
        String X_CLIENT_TRACE_ID = "x-clienttraceid";
        String X_CLIENT_VERSION = "x-client-version";
        String PACKAGE_NAME = "x-pkgName";
        String PACKAGE_SIGN = "x-pkgsign";
        String ACCEPT_LANGUAGE = "Accept-Lang";
        String IF_NONE_MATCH = "If-None-Match";
    }

}
