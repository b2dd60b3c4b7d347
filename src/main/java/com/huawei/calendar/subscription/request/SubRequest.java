/*
 * Base class for the subscription service calls. handleRequestCommand asks the subclass for the
 * URL and parameters, checks the URL and the network, and sends through OkHttpHelper with common
 * headers. It then passes the body to the subclass's handleResponse and reports timing and result
 * through SubReportHelper. mResultCode and mResultMsg are written at each stage, first by local
 * checks, then by the HTTP status, then by the subclass while parsing. The report therefore
 * carries whichever value was set last before buildInterfaceBean runs.
 */
package com.huawei.calendar.subscription.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.subscription.helper.MobileInfoHelper;
import com.huawei.calendar.subscription.report.CdnInfo;
import com.huawei.calendar.subscription.report.InterfaceCallBean;
import com.huawei.calendar.subscription.report.SubReportHelper;
import com.huawei.calendar.subscription.utils.SubUrlUtils;
import com.huawei.calendar.subscription.utils.TrueSubscriptionUtils;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.HashMap;

public abstract class SubRequest<T> {
    private static final String TAG = SubRequest.class.getSimpleName();
    /**
     * These request types are copied into the call report; INTERFACE_LATEST_CAPACITY turns
     * reporting off entirely.
     */
    protected final static int INTERFACE_ONLINE_REQUEST = 1;
    protected final static int INTERFACE_SUB_CONFIG = 3;
    protected final static int INTERFACE_LATEST_CAPACITY = 4;
    /**
     * An HTTP status of 400 or above counts as failure and the response is dropped.
     */
    private final static int MIN_ERROR_CODE = 400;
    protected String mParams = null;
    protected String mRequestMethod = "POST";
    /**
     * Holds a negative code for a local failure, then the HTTP status as a string, then whatever
     * the subclass sets while parsing.
     */
    protected String mResultCode = "";
    protected String mResultMsg = "";
    protected int mResponseListLength;
    protected int mRequestType;
    private String mTraceId = "";
    private CdnInfo mCdnInfo = new CdnInfo();

    public abstract String buildRequestUrl();

    public abstract T handleResponse(ResponseBody responseBody);

    /**
     * The default returns mParams, which stays null unless a subclass assigns it.
     */
    protected String buildRequestParams() {
        return mParams;
    }

    /**
     * handleRequestCommand
     *
     * @param context Context
     * @return T
     */
    public T handleRequestCommand(Context context) {
        // The URL and parameters are built before the checks, so buildRequestParams runs even when
        // there is no network. The result is null when the URL is empty or the network is down;
        // otherwise it is whatever handleResponse returns, including for handleResponse(null).
        T result = null;
        String url = buildRequestUrl();
        String params = buildRequestParams();
        Response response;
        long startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(url)) {
            mResultCode = "-100";
            mResultMsg = "url is empty";
            buildInterfaceBean(url, startTime);
            Log.warning(TAG, "url is empty!");
        } else if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            mResultCode = "-101";
            mResultMsg = "no network";
            buildInterfaceBean(url, startTime);
            Log.warning(TAG, "Network is not available!");
        } else {
            HashMap<String, String> requestHeaders = getCommonRequestHeaders();
            response = sendRequestWithOkHttp3(url, params, requestHeaders);
            // The trace ID is read from the header map that was sent, so it matches the
            // x-clienttraceid the server received.
            if (requestHeaders != null) {
                setTraceId(requestHeaders.get("x-clienttraceid"));
            }
            // On a null response, the report is built before handleResponse(null), so it carries
            // the send-stage code (-108, -109, -102 or the HTTP status). With a response, parsing
            // runs first, so the report carries the parse result, the list length, and a total
            // time that includes reading the body.
            if (response == null) {
                buildInterfaceBean(url, startTime);
                result = handleResponse(null);
            } else {
                setCdnInfo(response);
                result = handleResponse(response.body());
                buildInterfaceBean(url, startTime);
            }
        }
        return result;
    }

    /**
     * Returns null when the client is missing (-108), when the method is neither GET nor POST
     * (-109), when there is no response (-102), or when the status is 400 or above. In that last
     * case the body is closed here. Otherwise the caller gets an open response whose body it must
     * read.
     */
    private Response sendRequestWithOkHttp3(String url, String params, HashMap<String, String> requestHeaders) {
        Response response = null;
        OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
        if (okHttpHelper.getOkHttpClient() == null) {
            Log.error(TAG, "sendRequestWithOkHttp3, OkHttp Client is null.");
            mResultCode = "-108";
            mResultMsg = "ok http client is null";
            return null;
        }
        okHttpHelper.setHeader(requestHeaders);
        if (HttpHelper.isGetRequest(mRequestMethod)) {
            response = okHttpHelper.get(url, params);
        } else if (HttpHelper.isPostRequest(mRequestMethod)) {
            response = okHttpHelper.post(url, params);
        } else {
            Log.error(TAG, "sendRequestWithOkHttp3 not get or post request");
            mResultCode = "-109";
            mResultMsg = "not post or get request";
            return null;
        }
        if (response == null) {
            Log.info(TAG, "sendRequestWithOkHttp3 response == null");
            mResultCode = "-102";
            mResultMsg = "response null";
            return null;
        }

        int responseCode = response.code();
        String responseMessage = response.message();
        // The status becomes the result code as text, for example 304 becomes "304". Statuses
        // below 400 are passed on for parsing.
        mResultCode = "" + responseCode;
        mResultMsg = responseMessage;
        Log.info(TAG, "sendRequestWithOkHttp3 responseCode: " + responseCode + " responseMessage: " + responseMessage);

        if (responseCode >= MIN_ERROR_CODE) {
            ResponseBody errorBody = response.body();
            if (errorBody != null) {
                errorBody.close();
            }
            return null;
        }
        return response;
    }

    /**
     * Get the http request header
     */
    public static HashMap<String, String> getCommonRequestHeaders() {
        // Builds a new map on every call, with a trace ID from TrueSubscriptionUtils and an empty
        // If-None-Match value.
        HashMap<String, String> requestHeaders = new HashMap<>();
        String acceptLanguage = TrueSubscriptionUtils.getLanguage();
        String traceId = TrueSubscriptionUtils.getTraceId();
        String ifNoneMatch = "";
        String pckName = "com.android.calendar";
        String pckSign = "YOUR_PACKAGE_SIGNATURE";
        requestHeaders.put("Accept-Lang", acceptLanguage);
        requestHeaders.put("x-clienttraceid", traceId);
        requestHeaders.put("x-client-version", MobileInfoHelper.getVersionName());
        requestHeaders.put("If-None-Match", ifNoneMatch);
        requestHeaders.put("x-pkgName", pckName);
        requestHeaders.put("x-pkgsign", pckSign);
        requestHeaders.put("User-Agent", MobileInfoHelper.getDefaultUserAgent());
        requestHeaders.put("x-devicemodel", Build.MODEL);
        return requestHeaders;
    }

    /**
     * Query service url of GRS(Global Route Service)
     */
    public static String querySubHostNameFromGrs() {
        // Returns an empty string when no application context is available.
        Context context = Utils.getAppContext();
        String url = "";
        if (context != null) {
            url = SubUrlUtils.getSubApiUrl(context.getApplicationContext());
        }
        return url;
    }

    public String getTraceId() {
        return mTraceId;
    }

    private void setTraceId(String TraceId) {
        this.mTraceId = TraceId;
    }

    public CdnInfo getCdnInfo() {
        return mCdnInfo;
    }

    /**
     * Each header defaults to "" when absent, so the CDN info never receives null from this
     * method.
     */
    private void setCdnInfo(Response response) {
        if (response != null) {
            String dlFrom = response.header("dl-from", "");
            String contentLength = response.header("Content-Length", "");
            mCdnInfo.setDlFrom(dlFrom);
            mCdnInfo.setCdnContentLength(contentLength);
        }
    }

    /**
     * Takes a snapshot of the shared fields at the moment of the call. The end time is read here,
     * so the total time is the time elapsed since startTime up to this call.
     */
    private void buildInterfaceBean(String url, long startTime) {
        if (mRequestType == INTERFACE_LATEST_CAPACITY) {
            return;
        }
        long endTime = System.currentTimeMillis();
        InterfaceCallBean interfaceCallBean = new InterfaceCallBean();
        url = TextUtils.isEmpty(url) ? "" : url;
        interfaceCallBean.setUrl(url);
        interfaceCallBean.setStartCallTime("" + startTime);
        interfaceCallBean.setEndCallTime("" + endTime);
        interfaceCallBean.setTotalTime("" + (endTime - startTime));
        interfaceCallBean.setRequestType(mRequestType);
        interfaceCallBean.setListLength(mResponseListLength);
        interfaceCallBean.setTraceId(mTraceId);
        interfaceCallBean.setResultCode(mResultCode);
        interfaceCallBean.setResultMsg(mResultMsg);
        SubReportHelper.getInstance().reportInterfaceCall(interfaceCallBean);
    }
}
