/*
 * Runs one HTTP call to a subscription service and reports how it went. handleRequestCommand asks
 * the subclass for a URL, checks the network, builds the shared headers, sends a GET or POST
 * through the OkHttpHelper singleton according to mRequestMethod, and passes the body to the
 * subclass's handleResponse. Each stage overwrites mResultCode and mResultMsg with one of three
 * things: a negative local code, the HTTP status, or a code the subclass sets. buildInterfaceBean
 * then reads those two fields, the trace ID and the list length to report the call, unless the
 * request type is download. The CDN headers and trace ID stay on the instance, so handleResponse
 * can read them through getCdnInfo and getTraceId.
 */
package com.huawei.calendarsubscription.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.helper.MobileInfoHelper;
import com.huawei.calendarsubscription.report.CdnInfo;
import com.huawei.calendarsubscription.report.InterfaceCallBean;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.SubUrlUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base class for subscription service requests.
 *
 */
public abstract class SubRequest<T> {
    private static final String TAG = SubRequest.class.getSimpleName();

    /**
     * HTTP statuses at or above this (4xx and 5xx) count as failures. The response is closed
     * instead of being handed to handleResponse.
     */
    private static final int MIN_ERROR_CODE = 400;

    /**
     * Body returned by the default buildRequestParams; subclasses that override it may ignore this
     * field.
     */
    protected String mParams = null;

    /**
     * Only values that HttpHelper.isGetRequest or isPostRequest accept are sent; any other value
     * gives result code -109.
     */
    protected String mRequestMethod = "POST";

    /**
     * Latest outcome code: a negative value for a local failure, the HTTP status as a string, or a
     * code set by the subclass. buildInterfaceBean reports it as is.
     */
    protected String mResultCode = "";

    protected String mResultMsg = "";

    protected int mRequestType;

    /**
     * Number of items the subclass found in the response, reported with the call.
     */
    protected int mResponseListLength;

    /**
     * Taken from the x-clienttraceid header after sending. It becomes null when the header map had
     * no such entry, which happens when there is no app context.
     */
    private String mTraceId = "";

    private final CdnInfo mCdnInfo;

    public SubRequest() {
        mCdnInfo = new CdnInfo();
    }

    /**
     * Build the json string on the request body
     *
     * @return body string
     */
    protected String buildRequestParams() {
        return mParams;
    }

    /**
     * Build request url
     *
     * @return url
     */
    public abstract String buildRequestUrl();

    /**
     * Handle response
     *
     * @param responseBody response body
     * @return result
     */
    public abstract T handleResponse(ResponseBody responseBody);

    /**
     * Handle request interface
     *
     * @param context context
     * @return result
     */
    public T handleRequestCommand(Context context) {
        // The URL is built before the start time is taken, so the cost of building it is not part
        // of the reported total time.
        String urlString = buildRequestUrl();
        long startTime = System.currentTimeMillis();
        // An empty or null URL stops here with -100 and sends nothing. The caller gets null, not
        // the subclass's empty value.
        if (TextUtils.isEmpty(urlString)) {
            mResultCode = "-100";
            mResultMsg = "url is empty";
            buildInterfaceBean(urlString, startTime);
            HwLog.warn(TAG, "url is empty!");
            return null;
        }

        // With no usable network the call is reported with -101 and nothing is sent.
        boolean isNetworkAvailable = TrueSubscriptionUtils.isNetworkAvailableReal(context);
        if (!isNetworkAvailable) {
            mResultCode = "-101";
            mResultMsg = "no network";
            buildInterfaceBean(urlString, startTime);
            HwLog.warn(TAG, "Network is not available!");
            return null;
        }

        HashMap<String, String> headerMap = getCommonRequestHeaders();
        // buildRequestParams runs only after both checks pass, so the subclass builds a body only
        // when a request will actually be made.
        Response response = sendRequestWithOkHttp3(urlString, buildRequestParams(), headerMap);
        // getCommonRequestHeaders never returns null. The trace ID is read from the same map that
        // was sent, so the report and the subclass see the ID the server received.
        if (headerMap != null) {
            mTraceId = headerMap.get("x-clienttraceid");
        }

        // On any send failure, the call is reported first with the code set by
        // sendRequestWithOkHttp3, and only then does handleResponse(null) run. A code the subclass
        // sets afterwards is therefore not in the report.
        if (response == null) {
            buildInterfaceBean(urlString, startTime);
            return handleResponse(null);
        }
        // CDN info is recorded before handleResponse so the subclass can pass it on, as the
        // template download does.
        setCdnInfo(response);
        T result = handleResponse(response.body());
        // Reporting after handleResponse lets the report carry the subclass's parsed result code
        // and list length.
        buildInterfaceBean(urlString, startTime);
        return result;
    }

    private Response sendRequestWithOkHttp3(String urlString, String param,
        HashMap<String, String> headerMap) {
        Response response = null;
        // A null client from the shared helper gives -108 and sends nothing.
        OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
        OkHttpClient client = okHttpHelper.getOkHttpClient();
        if (client == null) {
            HwLog.error(TAG, "sendRequestWithOkHttp3, OkHttp Client is null.");
            mResultCode = "-108";
            mResultMsg = "ok http client is null";
            return null;
        }

        // Headers are set on the shared helper right before the call, so they apply to this get or
        // post.
        okHttpHelper.setHeader(headerMap);
        if (HttpHelper.isGetRequest(mRequestMethod)) {
            response = okHttpHelper.get(urlString, param);
        } else if (HttpHelper.isPostRequest(mRequestMethod)) {
            response = okHttpHelper.post(urlString, param);
        } else {
            HwLog.error(TAG, "sendRequestWithOkHttp3 not get or post request");
            mResultCode = "-109";
            mResultMsg = "not post or get request";
            return null;
        }

        if (response == null) {
            HwLog.error(TAG, "sendRequestWithOkHttp3 response == null");
            mResultCode = "-102";
            mResultMsg = "response null";
            return response;
        }

        int responseCode = response.code();
        String responseMessage = response.message();
        // From here the HTTP status replaces any earlier code; for example, a 404 response stores
        // "404" and the server's message.
        mResultCode = "" + responseCode;
        mResultMsg = responseMessage;
        String message = "sendRequestWithOkHttp3 responseCode: " + responseCode + " responseMessage: " + responseMessage;
        HwLog.debug(TAG, message);
        // Statuses below 400, including 2xx and 3xx such as 304, are returned open for the caller
        // to read. A 404 or 500 closes the response and yields null, with the status left in
        // mResultCode.
        if (responseCode < MIN_ERROR_CODE) {
            return response;
        }
        response.close();
        return null;
    }

    /**
     * Set header
     *
     * @return HashMap
     */
    public static HashMap<String, String> getCommonRequestHeaders() {
        // Always returns a non-null map. Without an app context the map is empty, so no trace ID,
        // language or client headers are sent.
        HashMap<String, String> headerMap = new HashMap<>();
        Context context = Utils.getAppContext();
        if (context == null) {
            HwLog.error(TAG, "getCommonRequestHeaders context is null");
            return headerMap;
        }
        String languageString = TrueSubscriptionUtils.getLanguage();
        String traceId = TrueSubscriptionUtils.getTraceId();
        String pkgName = context.getString(R.string.package_name);
        String pkgSign = context.getString(R.string.package_sign);
        headerMap.put("Accept-Lang", languageString);
        headerMap.put("x-clienttraceid", traceId);
        headerMap.put("x-client-version", MobileInfoHelper.getVersionName());

        // Only assemble empty.
        headerMap.put("If-None-Match", "");
        headerMap.put("x-pkgName", pkgName);
        headerMap.put("x-pkgsign", pkgSign);
        headerMap.put("User-Agent", MobileInfoHelper.getDefaultUserAgent());
        headerMap.put("x-devicemodel", Build.MODEL);
        return headerMap;
    }

    /**
     * Query Sub host name From Grs
     *
     * @return host
     */
    public static String querySubHostNameFromGrs() {
        Context context = Utils.getAppContext();
        if (context != null) {
            return SubUrlUtils.getSubApiUrl(context.getApplicationContext());
        } else {
            // return default host
            return "";
        }
    }

    public String getTraceId() {
        return mTraceId;
    }

    public CdnInfo getCdnInfo() {
        return mCdnInfo;
    }

    private void setCdnInfo(Response response) {
        if (response == null) {
            return;
        }
        // A missing header becomes an empty string rather than null.
        String dlFrom = response.header("dl-from", "");
        String contentLength = response.header("Content-Length", "");
        mCdnInfo.setDlFrom(dlFrom);
        mCdnInfo.setCdnContentLength(contentLength);
    }

    private void buildInterfaceBean(String urlString, long startTime) {
        // Template download is not reported.
        if (mRequestType == UrlConstants.REQUEST_TYPE_DOWNLOAD) {
            return;
        }
        long endTime = System.currentTimeMillis();
        InterfaceCallBean interfaceCallBean = new InterfaceCallBean();

        // A null URL is reported as an empty string.
        if (urlString == null) {
            urlString = "";
        }
        interfaceCallBean.setUrl(urlString);
        interfaceCallBean.setStartCallTime("" + startTime);
        interfaceCallBean.setEndCallTime("" + endTime);
        // Total time is end minus start in milliseconds; for example, a start of 1000 and an end
        // of 1250 give "250". All three times are stored as strings.
        interfaceCallBean.setTotalTime("" + (endTime - startTime));
        interfaceCallBean.setRequestType(mRequestType);
        interfaceCallBean.setListLength(mResponseListLength);
        interfaceCallBean.setTraceId(mTraceId);
        interfaceCallBean.setResultCode(mResultCode);
        interfaceCallBean.setResultMsg(mResultMsg);
        SubReportHelper.getInstance().reportInterfaceCall(interfaceCallBean);

    }
}
