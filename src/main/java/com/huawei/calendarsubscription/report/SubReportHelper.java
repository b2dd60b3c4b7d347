/*
 * Builds analytics events for the calendar subscription feature and hands each one to
 * SubscriptionReporter.reportSubscribeJson together with a fixed event id. Each public report
 * method packs its arguments into a fresh JSONObject under fixed keys and sends it. A
 * JSONException is logged, not rethrown. The interface-call, template-download and H5-load reports
 * also add timing, network state, host and a resolved server IP, all derived from a request URL
 * through the private static helpers at the end. Callers reach the methods through a lazily
 * created shared instance that holds no fields, so the calls need no particular order.
 */
package com.huawei.calendarsubscription.report;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.MathUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubReportHelper {
    /**
     * Integer status codes with 0 as success; nothing in this class reads them, so they only take
     * effect when callers pass them as an errorCode that ends up in a "status" field.
     */
    public static final int CARD_SUB_SUCCESS = 0;
    public static final int CARD_SUB_FAILED_EMPTY_ID = 1;
    public static final int CARD_SUB_FAILED_NET_UNCONNECTED = 2;
    public static final int CARD_SUB_FAILED = 3;
    public static final int CARD_SUB_FAILED_PLATFORM_VER_NOT_SUPPORT = 4;

    /**
     * Origin labels for an H5 load; they suit the from arguments below, which are written into the
     * JSON unchanged.
     */
    public static final String LOAD_H5_FROM_CARD = "card";
    public static final String LOAD_H5_FROM_H5 = "h5";
    public static final String LOAD_H5_FROM_SUB_MANAGE_BTN = "subManageBtn";
    public static final String LOAD_H5_FROM_GO_TO_DETAIL = "goToDetail";

    /**
     * Each pair gives a string result code and its message, matching the resultCode and resultMsg
     * fields that the download and H5 reports send.
     */
    public static final String CARD_TEMPLATE_INFO_NULL_CODE = "-1001";
    public static final String CARD_TEMPLATE_INFO_NULL = "card template info is null";

    public static final String TEMPLATE_DOWNLOAD_FILE_NOT_VALID_CODE = "-1002";
    public static final String TEMPLATE_DOWNLOAD_FILE_NOT_VALID = "download file not valid";

    public static final String TEMPLATE_DOWNLOAD_PATH_IS_EMPTY_CODE = "-1003";
    public static final String TEMPLATE_DOWNLOAD_PATH_IS_EMPTY = "path is empty";

    public static final String TEMPLATE_DOWNLOAD_FILE_DATA_IS_EMPTY_CODE = "-1004";
    public static final String TEMPLATE_DOWNLOAD_FILE_DATA_IS_EMPTY = "file data is empty";

    /**
     * The success code is the string "0"; once it goes through MathUtils.parseInt in
     * reportDownloadEvent it is sent as the integer 0.
     */
    public static final String TEMPLATE_DOWNLOAD_SUCCESS_CODE = "0";
    public static final String TEMPLATE_DOWNLOAD_SUCCESS = "download success";

    /**
     * Request-level failure codes from -100 to -109; as strings they pass through
     * MathUtils.parseInt, so "-104" is reported as -104.
     */
    public static final String URL_EMPTY_CODE = "-100";
    public static final String URL_EMPTY = "url is empty";

    public static final String NO_NETWORK_CODE = "-101";
    public static final String NO_NETWORK = "no network";

    public static final String RESPONSE_NULL_CODE = "-102";
    public static final String RESPONSE_NULL = "response null";

    public static final String RESPONSE_BODY_NULL_CODE = "-103";
    public static final String RESPONSE_BODY_NULL = "response body null";

    public static final String RESPONSE_PARSE_IO_EXCEPTION_CODE = "-104";
    public static final String RESPONSE_PARSE_IO_EXCEPTION = "parse response with IO exception";

    public static final String RESPONSE_WITHOUT_RESULT_JSON_CODE = "-107";
    public static final String RESPONSE_WITHOUT_RESULT_JSON = "response without result json";

    public static final String RESULT_NOT_JSON_CODE = "-106";
    public static final String RESULT_NOT_JSON = "result is not json";

    public static final String JSON_EMPTY_CODE = "-105";
    public static final String JSON_EMPTY = "json is empty";

    /**
     * H5 load results, where "200" marks success and "-10001" an SSL error.
     */
    public static final String H5_LOAD_FAILED_SSL_ERROR_CODE = "-10001";
    public static final String H5_LOAD_FAILED_SSL_ERROR = "ssl error";
    public static final String H5_LOAD_SUCCESS_CODE = "200";
    public static final String H5_LOAD_SUCCESS = "load success";
    public static final String OK_HTTP_CLIENT_NULL_CODE = "-108";
    public static final String OK_HTTP_CLIENT_NULL = "ok http client is null";
    public static final String UNKNOWN_REQUEST_METHOD_CODE = "-109";
    public static final String UNKNOWN_REQUEST_METHOD = "not post or get request";

    /**
     * Reasons suited to reportWebViewNetworkError, which writes its errorCode under the "reason"
     * key.
     */
    public static final int NET_ERROR_NETWORK_UNCONNECTED = 0;
    public static final int NET_ERROR_NETWORK_UNSTEADY = 1;
    public static final int NET_ERROR_SERVER_UNCONNECTED = 2;
    /**
     * Sent as "userIsp" in every network report; the carrier is never looked up here.
     */
    private static final int DEFAULT_USER_ISP = 0;
    private static final String TAG = SubReportHelper.class.getSimpleName();
    /**
     * Fallback passed to MathUtils.parseInt when a bean's string result code is turned into an
     * integer.
     */
    private static final int DEFAULT_RESULT_CODE = -1;
    private static SubReportHelper sInstance;
    /**
     * The synchronized check-and-create means concurrent first calls still share one instance; the
     * class has no instance fields, so any instance behaves the same.
     */
    public static synchronized SubReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SubReportHelper();
        }
        return sInstance;
    }

    /**
     * Package-private, unlike most report methods; the platform version code is stored under the
     * key "date".
     */
    void reportRecCardExpose(String recId, String platformVerCode) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("recId", recId);
            jsObj.put("date", platformVerCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.RECOMMEND_SUBSCRIPTION_CARD_EXPOSE, jsObj);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportRecCardExpose JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Service cards are keyed by "id", while recommendation cards use "recId".
     */
    void reportServiceCardExpose(String cardId, String platformVerCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", cardId);
            jsonObject.put("date", platformVerCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.SUBSCRIPTION_SERVICE_CARD_EXPOSE, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportServiceCardExpose JSONException " + HwLog.printException(e));
        }
    }

    public void reportCloseDialogExpose(String recId, String platformVerCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recId", recId);
            jsonObject.put("date", platformVerCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.CLOSE_RECOMMEND_CARD_DIALOG_EXPOSE, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportCloseDialogExpose JSONException " + HwLog.printException(e));
        }
    }

    /**
     * The caller's errorCode goes unchanged into "status".
     */
    public void reportGoToDetail(String recId, String platformVerCode, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recId", recId);
            jsonObject.put("date", platformVerCode);
            jsonObject.put("status", errorCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.CLICK_MORE_DETAIL_IN_CLOSE_DIALOG, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportGoToDetail JSONException " + HwLog.printException(e));
        }
    }

    public void reportCloseDialogClickBtn(String recId, String platformVerCode, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recId", recId);
            jsonObject.put("date", platformVerCode);
            jsonObject.put("status", errorCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.CLOSE_CARD_CLICK_BUTTON, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportCloseDialogClickBtn JSONException " + HwLog.printException(e));
        }
    }

    public void reportCardSub(String recId, String platformVerCode, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recId", recId);
            jsonObject.put("date", platformVerCode);
            jsonObject.put("status", errorCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.CLICK_RECOMMEND_CARD_SUBSCRIBE_BUTTON, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportCardSub JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Sends only a status field, with no card or version identifiers.
     */
    public void reportClickSubManagerBtn(int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", errorCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.CLICK_SUBSCRIPTION_MANAGEMENT, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportClickSubManagerBtn JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Only the host of the URL is sent, never the full address. If getHost returns null, for
     * example with "about:blank", org.json's put drops the "host" key altogether instead of
     * storing null.
     */
    public void reportWebViewNetworkError(int errorCode, String url) {
        JSONObject jsonObject = new JSONObject();
        Uri uri;
        String result = "";
        if (!TextUtils.isEmpty(url) && (uri = Uri.parse(url)) != null) {
            result = uri.getHost();
        }
        // An empty or null url leaves result as "", so the event is still sent, with an empty
        // host.
        try {
            jsonObject.put("host", result);
            jsonObject.put("reason", errorCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.EXPOSE_NETWORK_ERROR_VIEW, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportWebViewNetworkError JSONException " + HwLog.printException(e));
        }
    }

    public void reportRecCardJump(String recId, String platformVerCode, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recId", recId);
            jsonObject.put("date", platformVerCode);
            jsonObject.put("status", errorCode);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.CLICK_RECOMMEND_CARD_TO_JUMP, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportRecCardJump JSONException " + HwLog.printException(e));
        }
    }

    /**
     * actionType is reported under "position", in addition to the usual id, date and status.
     */
    public void reportSerCardJump(String cardId, String platformVerCode, int errorCode, int actionType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", cardId);
            jsonObject.put("date", platformVerCode);
            jsonObject.put("status", errorCode);
            jsonObject.put("position", actionType);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.CLICK_SERVICE_CARD_TO_JUMP, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportSerCardJump JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Both values are put in as given; a null argument makes org.json omit that key.
     */
    public void reportBrowserOpen(String host, String from) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host", host);
            jsonObject.put("from", from);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.BROWSER_LOAD_H5, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportBrowserOpen JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Sends the URL's parts as separate fields; the caller must split the URL beforehand.
     */
    public void reportOuterAppOpen(String scheme, String host, String path, String from) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("scheme", scheme);
            jsonObject.put("host", host);
            jsonObject.put("path", path);
            jsonObject.put("from", from);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.OUTER_APP_LOAD_URL, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportOuterAppOpen JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Nothing is sent for an empty or null target; a null departPage is sent as "" so that the
     * "from" key is always present.
     */
    public void reportThirdH5Expose(String targetUri, String departPage) {
        String reportHost = "";
        if (TextUtils.isEmpty(targetUri)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        Uri uri = null;
        try {
            uri = Uri.parse(targetUri);
            if (uri != null) {
                reportHost = uri.getHost();
            }
            jsonObject.put("host", reportHost);
            jsonObject.put("from", departPage == null ? "" : departPage);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.THIRD_PARTY_H5_EXPOSE, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportThirdH5Expose JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Timing fields are copied from the bean exactly as set, unlike reportDownloadEvent, which
     * measures its own end time.
     */
    public void reportInterfaceCall(InterfaceCallBean bean) {
        if (bean == null) {
            return;
        }
        String reqUrl = bean.getUrl();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("interfaceType", bean.getRequestType());
            // A DNS lookup runs on the calling thread, but only when the bean has a non-empty
            // trace id.
            jsonObject.put("serverIp", getInterfaceServerIp(reqUrl, bean.getTraceId()));
            jsonObject.put("startTime", bean.getStartCallTime());
            jsonObject.put("endTime", bean.getEndCallTime());
            jsonObject.put("totalTime", bean.getTotalTime());
            // Network state is read at report time, not when the call happened.
            jsonObject.put("netType", TrueSubscriptionUtils.getNetworkStateWithStatus());
            jsonObject.put("userIsp", DEFAULT_USER_ISP);
            jsonObject.put("traceId", bean.getTraceId());
            jsonObject.put("listLength", bean.getListLength());
            jsonObject.put("resultCode", bean.getResultCode());
            jsonObject.put("resultMsg", bean.getResultMsg());
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.INTERFACE_CALL, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportInterfaceCall JSONException " + HwLog.printException(e));
        }
    }

    /**
     * End time is the moment of reporting, so totalTime covers everything up to this call. For
     * example, a start of 1000 with the clock at 1350 sends "1000", "1350" and "350".
     */
    public void reportDownloadEvent(DownloadReportInfoBean bean) {
        if (bean == null) {
            return;
        }
        String reqUrl = bean.getUrl();
        JSONObject jsonObject = new JSONObject();
        long startTime = bean.getStartCallTime();
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        try {
            jsonObject.put("serverIp", getInterfaceServerIp(reqUrl, bean.getTraceId()));
            // Times and dataLength are sent as strings, while resultCode is sent as an integer.
            jsonObject.put("startTime", startTime + "");
            jsonObject.put("endTime", endTime + "");
            jsonObject.put("totalTime", totalTime + "");
            jsonObject.put("netType", TrueSubscriptionUtils.getNetworkStateWithStatus());
            jsonObject.put("userIsp", DEFAULT_USER_ISP);
            jsonObject.put("traceId", bean.getTraceId());
            jsonObject.put("dataLength", bean.getDataLength() + "");
            // Converts the bean's string code; for example "-1002" becomes -1002, and
            // DEFAULT_RESULT_CODE is the fallback passed along.
            jsonObject.put("resultCode", MathUtils.parseInt(bean.getResultCode(), DEFAULT_RESULT_CODE));
            jsonObject.put("resultMsg", bean.getResultMsg());
            jsonObject.put("templateId", bean.getTemplateId());
            jsonObject.put("templateVer", bean.getTemplateVer());
            jsonObject.put("dlFrom", bean.getDlFrom());
            // The download domain is the bare host name, beside the resolved IP in serverIp.
            jsonObject.put("dlDomain", getHost(reqUrl));
            jsonObject.put("cdnDataLen", bean.getCdnDataLen());

            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.DOWNLOAD_TEMPLATE, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "reportDownloadEvent JSONException " + HwLog.printException(e));
        }
    }

    /**
     * The whole report runs as a submitted background task, so the DNS lookup in getServerIp stays
     * off the caller's thread; the null check happens inside the task.
     */
    public void reportH5LoadEvent(final H5LoadInfo info) {
        BackgroundTaskUtils.submit(() -> {
            if (info == null) {
                return;
            }
            String reqUrl = info.getUrl();
            JSONObject jsonObject = new JSONObject();
            long startTime = info.getStartCallTime();
            // End time is taken when the task runs, so any queue delay is included in totalTime.
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - startTime;
            try {
                // Unlike the download and interface reports, the IP is resolved here whether or
                // not a trace id exists.
                jsonObject.put("serverIp", getServerIp(reqUrl));
                jsonObject.put("host", getHost(reqUrl));
                // The scheme is written under the key "protocal" exactly as spelled; the receiving
                // side reads that key.
                jsonObject.put("protocal", getScheme(reqUrl));
                jsonObject.put("startTime", startTime + "");
                jsonObject.put("endTime", endTime + "");
                jsonObject.put("totalTime", totalTime + "");
                jsonObject.put("netType", TrueSubscriptionUtils.getNetworkStateWithStatus());
                jsonObject.put("userIsp", DEFAULT_USER_ISP);
                jsonObject.put("from", info.getFrom());
                jsonObject.put("resultCode", MathUtils.parseInt(info.getResultCode(), DEFAULT_RESULT_CODE));
                jsonObject.put("resultMsg", info.getResultMsg());
                SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.WEB_VIEW_LOAD_H5_MONITOR, jsonObject);
            } catch (JSONException e) {
                HwLog.info(TAG, "reportH5LoadEvent JSONException " + HwLog.printException(e));
            }
        });
    }

    /**
     * A missing trace id skips the lookup and sends "" for serverIp.
     */
    private static String getInterfaceServerIp(String reqUrl, String traceId) {
        if (!TextUtils.isEmpty(traceId)) {
            return getServerIp(reqUrl);
        }
        return "";
    }

    /**
     * Keys are renamed on the way out: action is sent as "toPage" and trackKey as "recId".
     */
    public void linkPullUpToReport(String host, String action, String trackKey) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("host", host);
            jsonObject.put("toPage", action);
            jsonObject.put("recId", trackKey);
            SubscriptionReporter.reportSubscribeJson(SubscriptionReporter.LINK_PULL_UP_TO_REPORT, jsonObject);
        } catch (JSONException e) {
            HwLog.info(TAG, "LinkPullUpToReport JSONException " + HwLog.printException(e));
        }
    }

    /**
     * Blocks while InetAddress resolves the host, so it must run where a network wait is
     * acceptable. An empty URL gives "", and a failed lookup gives the marker "UnknownHost". A URL
     * with no host passes null to getByName, which returns the loopback address.
     */
    private static String getServerIp(String reqUrl) {
        String serverIp = "";
        if (!TextUtils.isEmpty(reqUrl)) {
            Uri uri = Uri.parse(reqUrl);
            try {
                InetAddress address = InetAddress.getByName(uri.getHost());
                serverIp = address.getHostAddress();
            } catch (UnknownHostException e) {
                HwLog.info(TAG, "getServerIp Exception : " + HwLog.printException(e));
                serverIp = "UnknownHost";
            }
        }
        return serverIp;
    }

    /**
     * Returns the parsed host, which can be null for a URL that has none; only an empty input
     * gives "".
     */
    private static String getHost(String reqUrl) {
        if (!TextUtils.isEmpty(reqUrl)) {
            Uri uri = Uri.parse(reqUrl);
            if (uri != null) {
                return uri.getHost();
            }
        }
        return "";
    }

    private static String getScheme(String reqUrl) {
        if (!TextUtils.isEmpty(reqUrl)) {
            Uri uri = Uri.parse(reqUrl);
            if (uri != null && !uri.isOpaque()) {
                return uri.getScheme();
            }
        }
        return "";
    }
}
