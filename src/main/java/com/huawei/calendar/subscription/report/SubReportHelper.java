/*
 * Builds JSON payloads for subscription-page analytics events and passes each, with its own fixed
 * event code, to CalendarReporter.reportSubscribeJson. Click and exposure methods take a caller's
 * context and do nothing when it is null; the interface, download and H5 methods read their data
 * from a bean, use the application context and add timing, network state, a resolved server
 * address and a numeric result code. Private helpers pull host, scheme and resolved address out of
 * a URL string and turn string result codes into ints with a fallback. The public constants give
 * result messages and codes that callers put into those beans.
 */
package com.huawei.calendar.subscription.report;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.subscription.utils.BackgroundTaskUtils;
import com.huawei.calendar.subscription.utils.TrueSubscriptionUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubReportHelper {
    /**
     * Log tag used when building a payload throws JSONException.
     */
    private static final String TAG = SubReportHelper.class.getSimpleName();

    /**
     * 卡片订阅成功
     */
    public static final int CARD_SUB_SUCCESS = 0;

    /**
     * 卡片订阅失败，订阅ID为空
     */
    public static final int CARD_SUB_FAILED_EMPTY_ID = 1;

    /**
     * 卡片订阅失败，未联网
     */
    public static final int CARD_SUB_FAILED_NET_UNCONNECTED = 2;

    /**
     * 卡片订阅失败
     */
    public static final int CARD_SUB_FAILED = 3;

    /**
     * 卡片订阅失败，平台版本不支持
     */
    public static final int CARD_SUB_FAILED_PLATFORM_VER_NOT_SUPPORT = 4;

    /**
     * 卡片模板信息为null
     */
    public static final String CARD_TEMPLATE_INFO_NULL = "card template info is null";

    /**
     * 卡片模板信息为null的错误码
     */
    public static final String CARD_TEMPLATE_INFO_NULL_CODE = "-1001";

    /**
     * 下载文件路径为空
     */
    public static final String TEMPLATE_DOWNLOAD_PATH_IS_EMPTY = "path is empty";

    /**
     * 下载文件路径为空的错误码
     */
    public static final String TEMPLATE_DOWNLOAD_PATH_IS_EMPTY_CODE = "-1003";

    /**
     * 下载文件内容为空
     */
    public static final String TEMPLATE_DOWNLOAD_FILE_DATA_IS_EMPTY = "file data is empty";

    /**
     * 下载文件内容为空的错误码
     */
    public static final String TEMPLATE_DOWNLOAD_FILE_DATA_IS_EMPTY_CODE = "-1004";

    /**
     * 下载文件有效
     */
    public static final String TEMPLATE_DOWNLOAD_SUCCESS = "download success";

    /**
     * 下载文件有效的错误码
     */
    public static final String TEMPLATE_DOWNLOAD_SUCCESS_CODE = "0";

    /**
     * 下载文件无效
     */
    public static final String TEMPLATE_DOWNLOAD_FILE_NOT_VALID = "download file not valid";

    /**
     * 下载文件无效的错误码
     */
    public static final String TEMPLATE_DOWNLOAD_FILE_NOT_VALID_CODE = "-1002";

    /**
     * url空
     */
    public static final String URL_EMPTY = "url is empty";

    /**
     * url空的错误码
     */
    public static final String URL_EMPTY_CODE = "-100";


    /**
     * 无可用网络
     */
    public static final String NO_NETWORK = "no network";

    /**
     * 无可用网络的错误码
     */
    public static final String NO_NETWORK_CODE = "-101";

    /**
     * 服务器访问为null
     */
    public static final String RESPONSE_NULL = "response null";

    /**
     * 服务器访问为null的错误码
     */
    public static final String RESPONSE_NULL_CODE = "-102";

    /**
     * 服务器访问body为null
     */
    public static final String RESPONSE_BODY_NULL = "response body null";

    /**
     * 服务器访问body为null的错误码
     */
    public static final String RESPONSE_BODY_NULL_CODE = "-103";

    /**
     * IO异常
     */
    public static final String RESPONSE_PARSE_IO_EXCEPTION = "parse response with IO exception";

    /**
     * IO异常的错误码
     */
    public static final String RESPONSE_PARSE_IO_EXCEPTION_CODE = "-104";

    /**
     * 返回的json数据为空
     */
    public static final String JSON_EMPTY = "json is empty";

    /**
     * 返回的json数据为空的错误码
     */
    public static final String JSON_EMPTY_CODE = "-105";

    /**
     * 返回的json不规范
     */
    public static final String RESULT_NOT_JSON = "result is not json";

    /**
     * 返回的json不规范的错误码
     */
    public static final String RESULT_NOT_JSON_CODE = "-106";

    /**
     * 查找不到result的json串
     */
    public static final String RESPONSE_WITHOUT_RESULT_JSON = "response without result json";

    /**
     * 查找不到result的json串的错误码
     */
    public static final String RESPONSE_WITHOUT_RESULT_JSON_CODE = "-107";

    /**
     * okHttpClient 为空
     */
    public static final String OK_HTTP_CLIENT_NULL = "ok http client is null";

    /**
     * okHttpClient 为空的错误码
     */
    public static final String OK_HTTP_CLIENT_NULL_CODE = "-108";

    /**
     * 请求Method 不是post或者get
     */
    public static final String UNKNOWN_REQUEST_METHOD = "not post or get request";

    /**
     * 请求Method 不是post或者get的错误码
     */
    public static final String UNKNOWN_REQUEST_METHOD_CODE = "-109";

    /**
     * H5成功加载错误码
     */
    public static final String H5_LOAD_SUCCESS_CODE = "200";

    /**
     * H5成功加载描述
     */
    public static final String H5_LOAD_SUCCESS = "load success";

    /**
     * H5加载失败，因为ssl异常
     */
    public static final String H5_LOAD_FAILED_SSL_ERROR = "ssl error";

    /**
     * H5加载失败，因为ssl异常的错误码
     */
    public static final String H5_LOAD_FAILED_SSL_ERROR_CODE = "-10001";

    /**
     * 从卡片加载h5
     */
    public static final String LOAD_H5_FROM_CARD = "card";

    /**
     * 从h5加载h5
     */
    public static final String LOAD_H5_FROM_H5 = "h5";

    /**
     * 从订阅管理加载h5
     */
    public static final String LOAD_H5_FROM_SUB_MANAGE_BTN = "subManageBtn";

    /**
     * 从详情跳转加载h5
     */
    public static final String LOAD_H5_FROM_GO_TO_DETAIL = "goToDetail";

    /**
     * 无网络
     */
    public static final int NET_ERROR_NETWORK_UNCONNECTED = 0;

    /**
     * 网络不稳定
     */
    public static final int NET_ERROR_NETWORK_UNSTEADY = 1;

    /**
     * 服务器异常
     */
    public static final int NET_ERROR_SERVER_UNCONNECTED = 2;

    /**
     * 默认的运营商
     */
    private static final int DEFAULT_USER_ISP = 0;

    /**
     * 默认的错误码
     */
    private static final int DEFAULT_RESULT_CODE = -1;

    /**
     * Lazily created single instance; ExposureReportHelper reaches the package-private card
     * exposure methods through it.
     */
    private static SubReportHelper sInstance;

    /**
     * Synchronized so two threads asking at the same time still share one instance.
     */
    public static synchronized SubReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SubReportHelper();
        }
        return sInstance;
    }

    /**
     * 推荐页卡片曝光
     *
     * @param context 上下文
     * @param recId 推荐ID
     * @param date 卡片日期
     */
    void reportRecCardExpose(Context context, String recId, String date) {
        // A null context sends nothing and reports no error. Called from
        // ExposureReportHelper.reportShowData for recommendation cards, whose identifier goes
        // under key recId.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // With the platform JSONObject, putting a null value removes the key instead of
                // failing, so a null recId or date just leaves that field out.
                jsonObject.put("recId", recId);
                jsonObject.put("date", date);
                // The number is the event code passed through unchanged; each method in this class
                // uses its own one.
                CalendarReporter.reportSubscribeJson(context, 257, jsonObject);
            } catch (JSONException e) {
                // When building fails, the event is dropped and only a log line remains.
                Log.i(TAG, "reportRecCardExpose JSONException");
            }
        }
    }

    /**
     * 服务卡片曝光
     *
     * @param context 上下文
     * @param id serviceId
     * @param date 卡片日期
     */
    void reportServiceCardExpose(Context context, String id, String date) {
        // Same shape as the recommendation exposure, but the service identifier goes under key id
        // rather than recId.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("date", date);
                CalendarReporter.reportSubscribeJson(context, 266, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportServiceCardExpose JSONException");
            }
        }
    }

    /**
     * 点击卡片进行二次确认页面曝光
     *
     * @param context 上下文
     * @param recId 卡片ID
     * @param date 卡片日期
     */
    public  void reportCloseDialogExpose(Context context, String recId, String date) {
        // Unlike the two card exposure methods, this one is public and callable from outside the
        // package.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("recId", recId);
                jsonObject.put("date", date);
                CalendarReporter.reportSubscribeJson(context, 262, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportCloseDialogExpose JSONException");
            }
        }
    }

    /**
     * 点击卡片进行二次确认页面点击跳转
     *
     * @param context 上下文
     * @param recId 卡片ID
     * @param date 卡片日期
     * @param status 状态
     */
    public void reportGoToDetail(Context context, String recId, String date, int status) {
        // The status int is stored as given; its meaning is set by the caller.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("recId", recId);
                jsonObject.put("date", date);
                jsonObject.put("status", status);
                CalendarReporter.reportSubscribeJson(context, 258, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportGoToDetail JSONException");
            }
        }
    }

    /**
     * 点击卡片进行二次确认页面点击按钮
     *
     * @param context 上下文
     * @param recId 卡片ID
     * @param date 卡片日期
     * @param status 状态
     */
    public void reportCloseDialogClickBtn(Context context, String recId, String date, int status) {
        // Same fields as reportGoToDetail; only the event code differs.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("recId", recId);
                jsonObject.put("date", date);
                jsonObject.put("status", status);
                CalendarReporter.reportSubscribeJson(context, 259, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportCloseDialogClickBtn JSONException");
            }
        }
    }

    /**
     * 卡片点击订阅
     *
     * @param context 上下文
     * @param recId 卡片ID
     * @param date 卡片日期
     * @param status 状态
     */
    public void reportCardSub(Context context, String recId, String date, int status) {
        // Payload is recId, date and status, as in the other click methods.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("recId", recId);
                jsonObject.put("date", date);
                jsonObject.put("status", status);
                CalendarReporter.reportSubscribeJson(context, 260, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportCardSub JSONException");
            }
        }
    }

    /**
     * 点击订阅管理
     *
     * @param context 上下文
     * @param status 状态
     */
    public void reportClickSubManagerBtn(Context context, int status) {
        // Carries only the status, with no card identifier or date.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", status);
                CalendarReporter.reportSubscribeJson(context, 261, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportClickSubManagerBtn JSONException");
            }
        }
    }


    /**
     * 网络异常提示
     *
     * @param context 上下文
     * @param status 状态
     * @param url url
     */
    public void reportWebViewNetworkError(Context context, int status, String url) {
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            // Host defaults to empty text when the URL is empty, so a missing URL still sends an
            // event.
            String host = "";
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    // Uri.getHost gives null when the URL has no authority, and the null value
                    // then leaves the host key out of the payload.
                    host = uri.getHost();
                }
            }
            try {
                jsonObject.put("host", host);
                // The status argument is stored under key reason, not status.
                jsonObject.put("reason", status);
                CalendarReporter.reportSubscribeJson(context, 263, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportWebViewNetworkError JSONException");
            }
        }
    }

    /**
     * 点击推荐页卡片跳转
     *
     * @param context 上下文
     * @param recId 卡片ID
     * @param date 卡片日期
     * @param status 状态
     */
    public void reportRecCardJump(Context context, String recId, String date, int status) {
        // Recommendation-card jump, keyed by recId; the service-card version below adds a
        // position.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("recId", recId);
                jsonObject.put("date", date);
                jsonObject.put("status", status);
                CalendarReporter.reportSubscribeJson(context, 264, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportRecCardJump JSONException");
            }
        }
    }

    /**
     * 点击服务卡片跳转
     *
     * @param context 上下文
     * @param id serviceId
     * @param date 卡片日期
     * @param status 状态
     * @param position 位置
     */
    public void reportSerCardJump(Context context, String id, String date, int status, int position) {
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Service cards use key id plus an extra position field.
                jsonObject.put("id", id);
                jsonObject.put("date", date);
                jsonObject.put("status", status);
                jsonObject.put("position", position);
                CalendarReporter.reportSubscribeJson(context, 268, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportSerCardJump JSONException");
            }
        }
    }


    /**
     * 浏览器打开
     *
     * @param context 上下文
     * @param host host
     * @param from 来源
     */
    public void reportBrowserOpen(Context context, String host, String from) {
        // Host is passed in already extracted; nothing here parses a URL.
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("host", host);
                jsonObject.put("from", from);
                CalendarReporter.reportSubscribeJson(context, 265, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportBrowserOpen JSONException");
            }
        }
    }

    /**
     * 第三方H5曝光上报
     *
     * @param context 上下文
     * @param url url
     * @param from 来源
     */
    public void reportThirdH5Expose(Context context, String url, String from) {
        // Requires a non-empty URL as well as a context; an empty URL sends nothing.
        if (context != null && !TextUtils.isEmpty(url)) {
            JSONObject jsonObject = new JSONObject();
            try {
                Uri uri = Uri.parse(url);
                // Only the host of the URL is reported, never its path or query; a null from is
                // sent as empty text.
                jsonObject.put("host", uri == null ? "" : uri.getHost());
                jsonObject.put("from", from == null ? "" : from);
                CalendarReporter.reportSubscribeJson(context, 267, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportThirdH5Expose JSONException");
            }
        }
    }

    /**
     * 外部App打开
     *
     * @param context 上下文
     * @param scheme scheme
     * @param host host
     * @param path path
     * @param from 来源
     */
    public void reportOuterAppOpen(Context context,
            String scheme, String host, String path, String from) {
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Each part of the opened link is sent as its own key.
                jsonObject.put("scheme", scheme);
                jsonObject.put("host", host);
                jsonObject.put("path", path);
                jsonObject.put("from", from);
                CalendarReporter.reportSubscribeJson(context, 269, jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "reportOuterAppOpen JSONException");
            }
        }
    }

    /**
     * 上报接口调用结果
     *
     * @param bean bean
     */
    public void reportInterfaceCall(InterfaceCallBean bean) {
        // Runs entirely on the calling thread, including the address lookup inside
        // getInterfaceServerIp, unlike reportH5LoadEvent which posts its work.
        if (bean != null) {
            String url = bean.getUrl();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("interfaceType", bean.getRequestType());
                // The address is resolved only when the bean has a trace ID; otherwise serverIp is
                // empty text.
                jsonObject.put("serverIp", getInterfaceServerIp(url, bean.getTraceId()));
                // Start, end and total times are taken from the bean as recorded by the caller.
                jsonObject.put("startTime", bean.getStartCallTime());
                jsonObject.put("endTime", bean.getEndCallTime());
                jsonObject.put("totalTime", bean.getTotalTime());
                jsonObject.put("netType", TrueSubscriptionUtils.getNetworkStateWithStatus());
                // The carrier field is always the fixed default 0.
                jsonObject.put("userIsp", DEFAULT_USER_ISP);
                jsonObject.put("traceId", bean.getTraceId());
                jsonObject.put("listLength", bean.getListLength());
                jsonObject.put("resultCode", bean.getResultCode());
                jsonObject.put("resultMsg", bean.getResultMsg());
                // Uses the application context, so no caller context is needed.
                Context context = Utils.getAppContext();
                CalendarReporter.reportSubscribeJson(context, 270, jsonObject);
            } catch (JSONException e) {
                Log.info(TAG, "reportInterfaceCall JSONException");
            }
        }
    }

    /**
     * 上报下载文件上报
     *
     * @param bean bean
     */
    public void reportDownloadEvent(DownloadReportInfoBean bean) {
        if (bean != null) {
            String url = bean.getUrl();
            JSONObject jsonObject = new JSONObject();
            // Total time runs from the bean's start to the moment this method runs, so it should
            // be called as soon as the download ends. Example: start 1000 and now 1450 give
            // totalTime "450".
            long startTime = bean.getStartCallTime();
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - startTime;
            try {
                jsonObject.put("serverIp", getInterfaceServerIp(url, bean.getTraceId()));
                // Times and lengths are sent as strings here, while reportInterfaceCall sends
                // whatever types the bean returns.
                jsonObject.put("startTime", startTime + "");
                jsonObject.put("endTime", endTime + "");
                jsonObject.put("totalTime", totalTime + "");
                jsonObject.put("netType", TrueSubscriptionUtils.getNetworkStateWithStatus());
                jsonObject.put("userIsp", DEFAULT_USER_ISP);
                jsonObject.put("traceId", bean.getTraceId());
                jsonObject.put("dataLength", bean.getDataLength() + "");
                // A missing or non-numeric result code becomes DEFAULT_RESULT_CODE, -1.
                jsonObject.put("resultCode", parseInt(bean.getResultCode(), DEFAULT_RESULT_CODE));
                jsonObject.put("resultMsg", bean.getResultMsg());
                jsonObject.put("templateId", bean.getTemplateId());
                jsonObject.put("templateVer", bean.getTemplateVer());
                jsonObject.put("dlFrom", bean.getDlFrom());
                // The download domain is the host part of the same URL used for serverIp.
                jsonObject.put("dlDomain", getHost(url));
                jsonObject.put("cdnDataLen", bean.getCdnDataLen());
                Context context = Utils.getAppContext();
                CalendarReporter.reportSubscribeJson(context, 271, jsonObject);
            } catch (JSONException e) {
                Log.info(TAG, "reportDownloadEvent JSONException");
            }
        }
    }

    /**
     * 上报H5加载事件
     *
     * @param loadInfo loadInfo
     */
    public void reportH5LoadEvent(H5LoadInfo loadInfo) {
        // All work, including the blocking address lookup, runs on a background task. The end time
        // is read when the task runs, so queueing delay is counted in totalTime.
        BackgroundTaskUtils.post(() -> {
            if (loadInfo != null) {
                String url = loadInfo.getUrl();
                JSONObject jsonObject = new JSONObject();
                long startTime = loadInfo.getStartCallTime();
                long endTime = System.currentTimeMillis();
                long totalTime = endTime - startTime;
                try {
                    jsonObject.put("serverIp", getServerIp(url));
                    jsonObject.put("host", getHost(url));
                    // Scheme comes from getScheme, so an opaque URL sends empty text under this
                    // key.
                    jsonObject.put("protocal", getScheme(url));
                    jsonObject.put("startTime", startTime + "");
                    jsonObject.put("endTime", endTime + "");
                    jsonObject.put("totalTime", totalTime + "");
                    jsonObject.put("netType", TrueSubscriptionUtils.getNetworkStateWithStatus());
                    jsonObject.put("userIsp", DEFAULT_USER_ISP);
                    jsonObject.put("from", loadInfo.getFrom());
                    // A code such as H5_LOAD_SUCCESS_CODE "200" becomes 200; anything non-numeric
                    // becomes -1.
                    jsonObject.put("resultCode", parseInt(loadInfo.getResultCode(), DEFAULT_RESULT_CODE));
                    jsonObject.put("resultMsg", loadInfo.getResultMsg());
                    Context context = Utils.getAppContext();
                    CalendarReporter.reportSubscribeJson(context, 272, jsonObject);
                } catch (JSONException e) {
                    Log.info(TAG, "reportH5LoadEvent JSONException");
                }
            }
        });
    }

    /**
     * 获取服务器域名IP地址
     *
     * @param url url
     * @param traceId traceId
     * @return 服务器域名直接地址
     */
    private static String getInterfaceServerIp(String url, String traceId) {
        // Empty trace ID means no lookup and an empty result.
        String ip = "";
        if (!TextUtils.isEmpty(traceId)) {
            ip = getServerIp(url);
        }
        return ip;
    }

    /**
     * 获取服务器域名IP地址
     *
     * @param url url
     * @return 服务器域名直接地址
     */
    private static String getServerIp(String url) {
        // Returns empty text for an empty URL, UnknownHost when resolution throws
        // UnknownHostException, otherwise the text form of the address InetAddress.getByName
        // returns for the URL's host.
        String ip = "";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            ip = "UnknownHost";
            try {
                InetAddress realAddress = InetAddress.getByName(uri.getHost());
                ip = realAddress.getHostAddress();
            } catch (UnknownHostException e) {
                //do nothing
            }
        }
        return ip;
    }

    /**
     * 获取host
     *
     * @param url url
     * @return 服务器域名
     */
    private static String getHost(String url) {
        // Empty text for an empty URL; otherwise whatever Uri.getHost yields, which may be null.
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                host = uri.getHost();
            }
        }
        return host;
    }

    /**
     * 获取schema
     *
     * @param url url
     * @return 服务器scheme
     */
    private static String getScheme(String url) {
        String schema = "";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if (!uri.isOpaque()) {
                    schema = uri.getScheme();
                }
            }
        }
        return schema;
    }

    /**
     * parseInt
     *
     * @param str 待转换字符串
     * @param defaultVal 失败默认值
     * @return 整型
     */
    private static int parseInt(String str, int defaultVal) {
        // Examples: "-1003" gives -1003; null or "abc" gives defaultVal.
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
                // ignore if error
            }
        }
        return defaultVal;
    }
}
