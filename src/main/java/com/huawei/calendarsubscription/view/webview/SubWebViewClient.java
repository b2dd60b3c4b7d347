/*
 * Handles navigation, load errors and SSL failures for the subscription WebView and reports each
 * outcome to a UI handler as a message code and to SubReportHelper as an H5 load event. URLs whose
 * host and path are in the trust list load in place, while other pages are stopped on start and
 * opened through JumpUrlUtils. isShowErrorView is shared state across callbacks: the error paths
 * set it so that onPageFinished does not send message 12 and a success report over the error view.
 * When the context is a SubWebViewActivity, its from-type and start time go into the reports; any
 * other context reports "" and 0.
 */
package com.huawei.calendarsubscription.view.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.huawei.calendarsubscription.report.H5LoadInfo;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.JumpUrlUtils;
import com.huawei.calendarsubscription.utils.SubUrlUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.view.activity.SubWebViewActivity;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.secure.android.common.webview.SafeGetUrl;
import com.huawei.secure.android.common.webview.UriUtil;

public class SubWebViewClient extends TrustWebViewClient {
    private static final String TAG = "SubWebViewClient";

    /**
     * onPageStarted and onPageFinished do nothing unless this is an Activity that is not
     * finishing.
     */
    private final Context mContext;

    private final Handler mUiHandler;

    /**
     * Copied from the constructor argument, with null replaced by an empty array, so the whitelist
     * checks never receive null.
     */
    private final String [] mTrustList;

    /**
     * Set by the error paths and by a successful finish; cleared when a trusted page starts or an
     * in-app redirect is loaded.
     */
    private boolean isShowErrorView = false;

    public SubWebViewClient(Context context, Handler uiHandler, String [] trustList) {
        this.mContext = context;
        this.mUiHandler = uiHandler;
        if (trustList != null) {
            mTrustList = trustList.clone();
        } else {
            mTrustList = new String[0];
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Callbacks that arrive after the activity starts finishing are ignored, so no message is
        // sent and no browser is opened.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        HwLog.info(TAG, "onPageStarted");
        super.onPageStarted(view, url, favicon);
        // For a trusted URL the error flag is cleared and message 11 with the url is sent unless
        // the activity reports a load already in progress; for any other URL this load is stopped
        // and the url is passed to the browser.
        boolean isInWhiteList = UriUtil.isUrlHostAndPathInWhitelist(url, mTrustList);
        boolean isLoading = false;
        if (mContext instanceof SubWebViewActivity) {
            isLoading = ((SubWebViewActivity) mContext).getIsLoading();
        }
        if (isInWhiteList) {
            isShowErrorView = false;
            if (!isLoading && mUiHandler != null) {
                Message message = mUiHandler.obtainMessage(11, url);
                mUiHandler.sendMessage(message);
            }
            return;
        }
        view.stopLoading();
        JumpUrlUtils.loadUrlWithBrowser(url, mContext, getFromType());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (view == null || request == null || error == null) {
            return;
        }
        HwLog.info(TAG, "onReceivedError");
        super.onReceivedError(view, request, error);
        // Errors for subresources are ignored; only a main-frame error switches the view and is
        // reported.
        if (!request.isForMainFrame() || mUiHandler == null) {
            return;
        }
        int errorCode = error.getErrorCode();
        HwLog.info(TAG, "onReceivedError errorCode: " + errorCode);
        Uri requestUrl = request.getUrl();
        String url = "";
        if (requestUrl != null) {
            url = requestUrl.toString();
        }
        // 报错自定义view显示
        isShowErrorView = true;
        String resultCode = errorCode + "";
        String resultMsg = String.valueOf(error.getDescription());
        // The network check comes before the error code: a host lookup failure while offline sends
        // 10 and is reported as "-101"/"no network". When online, a host lookup failure sends 13
        // and other errors send 14, both reported with the WebView's own code and description.
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            Message msg = mUiHandler.obtainMessage(10, url);
            mUiHandler.sendMessage(msg);
            resultCode = "-101";
            resultMsg = "no network";
        } else if (errorCode == ERROR_HOST_LOOKUP) {
            Message msg = mUiHandler.obtainMessage(13, url);
            mUiHandler.sendMessage(msg);
        } else {
            Message msg = mUiHandler.obtainMessage(14, url);
            mUiHandler.sendMessage(msg);
        }
        buildH5LoadInfoToReport(url, resultCode, resultMsg);
    }

    @Override
    public void onReceivedSslError(WebView view, SslError error) {
        // Called through TrustWebViewClient after the certificate check cancels; it shows the same
        // view, code 14, as generic errors and reports "-10001". A null error leaves the url
        // empty.
        HwLog.info(TAG, "onReceivedSslError");
        String url = "";
        if (error != null) {
            url = error.getUrl();
            HwLog.info(TAG, "onReceivedSslError error: " + error.getPrimaryError());
        }
        if (mUiHandler != null) {
            // 显示自定义的ssl报错view
            Message msg = mUiHandler.obtainMessage(14, url);
            mUiHandler.sendMessage(msg);
            isShowErrorView = true;
        }
        buildH5LoadInfoToReport(url, "-10001", "ssl error");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Defers to the WebViewClient default and returns null for a null request, so the WebView
        // loads the resource itself.
        WebResourceResponse response = null;
        if (request != null) {
            HwLog.info(TAG, "request == null");
            response = super.shouldInterceptRequest(view, request);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null) {
            HwLog.info(TAG, "request == null");
            return false;
        }

        Uri requestUrl = request.getUrl();
        if (requestUrl == null) {
            HwLog.info(TAG, "requestUrl == null");
            return false;
        }

        String url = requestUrl.toString();
        // Outer links are handled first: when checkIfLoadWithOuter takes the URL, this WebView
        // does not load it.
        if (JumpUrlUtils.checkIfLoadWithOuter(url, mContext, getFromType(), mTrustList)) {
            return true;
        }
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(mContext)) {
            // With a handler, being offline shows code 10 and consumes the navigation without a
            // report; without one, "-101" is reported and false lets the WebView try the load.
            if (mUiHandler != null) {
                Message msg = mUiHandler.obtainMessage(10, url);
                mUiHandler.sendMessage(msg);
                isShowErrorView = true;
                return true;
            }
            buildH5LoadInfoToReport(url, "-101", "no network");
        } else {
            // 重定向桥接函数为js方法，需进行黑名单过滤
            String urlMethod = new SafeGetUrl(view).getUrlMethod();
            if (view != null && ConfigurationService.checkJsInterfacePermission(mContext, urlMethod)) {
                String mUrl = JumpUrlUtils.updateThemeType(url, mContext);
                if (mUiHandler != null) {
                    mUiHandler.sendEmptyMessage(12);
                    isShowErrorView = false;
                }
                view.loadUrl(mUrl);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            HwLog.info(TAG, "view or url == null");
            return;
        }
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        super.onPageFinished(view, url);
        // An error view shown for this load suppresses the success message and report.
        if (mUiHandler == null || isShowErrorView) {
            return;
        }
        // 页面加载完成，发送消息
        mUiHandler.sendEmptyMessage(12);
        // After this, later onPageFinished calls report nothing until onPageStarted on a trusted
        // URL or an in-app redirect clears the flag.
        isShowErrorView = true;
        buildH5LoadInfoToReport(url, "200", "load success");
        // Only pages that are not self-developed get an exposure report, tagged with the from-type
        // before it is switched to "h5" below.
        if (!SubUrlUtils.isSelfDevelopedH5(mContext, url)) {
            SubReportHelper.getInstance().reportThirdH5Expose(url, getFromType());
        }
        if (mContext instanceof SubWebViewActivity) {
            ((SubWebViewActivity) mContext).setFromTypeBeforeJump("h5");
        }
    }

    /**
     * 上报h5加载情况
     *
     * @param url          h5地址
     * @param resultCode   加载结果代码
     * @param resultMsg    加载结果消息
     */
    private void buildH5LoadInfoToReport(String url, String resultCode, String resultMsg) {
        // One event per outcome; the start time and from-type are read from the activity at the
        // moment of reporting.
        H5LoadInfo h5LoadInfo = new H5LoadInfo();
        h5LoadInfo.setStartCallTime(getStartTime());
        h5LoadInfo.setUrl(url);
        h5LoadInfo.setFrom(getFromType());
        h5LoadInfo.setResultCode(resultCode);
        h5LoadInfo.setResultMsg(resultMsg);
        SubReportHelper.getInstance().reportH5LoadEvent(h5LoadInfo);
    }

    /**
     * Returns "" when the context is not a SubWebViewActivity.
     */
    private String getFromType() {
        if (mContext instanceof SubWebViewActivity) {
            return ((SubWebViewActivity) mContext).getFromTypeBeforeJump();
        }
        return "";
    }

    /**
     * Returns 0 when the context is not a SubWebViewActivity.
     */
    private long getStartTime() {
        if (mContext instanceof SubWebViewActivity) {
            return ((SubWebViewActivity) mContext).getStartTime();
        }
        return 0L;
    }
}
