/*
 * Hosts a web page for the subscription feature in a SubSafeWebView and decides, URL by URL,
 * whether it opens here or in an outside browser. onCreate reads the url and from extras and calls
 * loadWeb. loadWeb checks for a real network, the trust list and a browser marker before loading.
 * Page progress, the title and three kinds of error view are driven by WebView callbacks and by
 * UiHandler messages. After the first error view, a connectivity callback posts RELOAD_URL when a
 * network appears. The isLoading flag set by startProgress gates reloads until progress reaches
 * 100, and back presses may offer a home-screen shortcut once per page title.
 */
package com.huawei.calendarsubscription.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.calendarsubscription.CalendarSubscriptionModule;
import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.helper.SystemUtils;
import com.huawei.calendarsubscription.report.H5LoadInfo;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.utils.FoldScreenUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.HwUtils;
import com.huawei.calendarsubscription.utils.JumpUrlUtils;
import com.huawei.calendarsubscription.utils.ShortCutUtil;
import com.huawei.calendarsubscription.utils.SpUtils;
import com.huawei.calendarsubscription.utils.SubUrlUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.utils.ViewUtils;
import com.huawei.calendarsubscription.view.helper.ActivityMgr;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.webview.SubSafeWebView;
import com.huawei.calendarsubscription.view.webview.SubWebViewClient;
import com.huawei.calendarsubscription.view.webview.WebViewProgressBar;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.secure.android.common.webview.UriUtil;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import huawei.android.widget.HwToolbar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * web view
 */
public class SubWebViewActivity extends BaseActivity {

    private static final String TAG = "SubWebViewActivity";

    /**
     * Progress value at which onProgressChanged finishes the bar and clears isLoading.
     */
    private static final int MAX_PROGRESS = 100;

    /**
     * Intent extra key; only the value LOAD_PAGE_DEFAULT makes onCreate fall back to the service
     * manage page when no url extra was given.
     */
    private static final String LOAD_PAGE = "loadPage";

    private static final String LOAD_PAGE_DEFAULT = "default";

    /**
     * Intent extra key holding the address onCreate loads; the same intent is reused as the
     * shortcut click intent, so a shortcut reopens this screen with the same extras.
     */
    public static final String URL = "url";

    /**
     * Message codes that UiHandler.handleMessage switches on; mHandler is also handed to
     * SubWebViewClient. The network callback and a tap on the error view post RELOAD_URL.
     */
    public static final int SHOW_NO_NETWORK_VIEW = 10;

    public static final int START_PROGRESS = 11;

    public static final int SHOW_WEB_VIEW = 12;

    public static final int SHOW_NETWORK_UNSTEADY = 13;

    public static final int SHOW_CANNOT_CONNECT_SERVER = 14;

    public static final int RELOAD_URL = 15;

    public static final int SET_TITLE = 16;

    /**
     * Looked up by reflection on the WebSettings instance, so initWebView still runs where the
     * method is missing; the failure is only logged.
     */
    private static final String SET_FORCE_DARK_METHOD = "setForceDark";

    /**
     * WebView关闭夜间模式
     */
    private static final int FORCE_DARK_OFF = 0;

    /**
     * From来源的Key
     */
    public static final String FROM = "from";

    /**
     * Last page title, from onReceivedTitle or a SET_TITLE message; it is both the shortcut label
     * and the SpUtils key recording that the suggestion dialog was shown. It stays null until a
     * title arrives.
     */
    private String mTitile;

    /**
     * Starting address, overwritten by every URL-carrying UiHandler message; reloadUrl falls back
     * to it when the WebView has no history, and onActivityResult reloads it.
     */
    private String mUrl;

    private SubSafeWebView mWebView;

    /**
     * 跳转之前的from，为了统一管理，每个页面的from都为跳转之前的from
     * 要上报什么from，取决于当前页面是通过哪个页面跳转过来的
     */
    private String mFromTypeBeforeJump;

    /**
     * Built with the activity, so it exists before onCreate passes it to SubWebViewClient;
     * onDestroy sets it to null, which stops the network callback from posting.
     */
    private UiHandler mHandler = new UiHandler(this);

    /**
     * Read once in onCreate; loadWeb checks against it, SubWebViewClient gets a copy, and popup
     * windows pass it to JumpUrlUtils.checkIfLoadWithOuter.
     */
    private String[] mTrustList;

    /**
     * Set on the first error view and never reset, so the connectivity callback is registered at
     * most once per activity however many error views follow.
     */
    private boolean isRegisterConnectivity = false;

    private ConnectivityManager mConnectivityManager;

    private SubscriptNetworkCallback mSubscriptNetworkCallback;

    private HwTextView mNetworkErrorTextView;

    private WebViewProgressBar mProgressBar;

    /**
     * 是否正在加载web
     */
    private boolean isLoading = false;

    /**
     * Time of the latest loadWeb call, exposed through getStartTime for H5LoadInfo reports.
     */
    private long mStartTime;

    private HwToolbar mHwToolbar;

    // no Network error view
    private View mNoNetworkView;

    private View mSettingNetworkRl;

    private View mToolbarView;

    /**
     * True when the URL lacks a serviceIconUrl parameter; such pages never get the shortcut
     * suggestion. It stays false when the URL is empty, because getShutCutIconFromUrl returns
     * before assigning it.
     */
    private boolean mIsThirdPage;

    /**
     * Written by the download thread in getShutCutIconFromUrl; it is still null if the download
     * has not finished or failed when createShortCut runs, and onDestroy recycles it.
     */
    private Bitmap mShortCutIcon;

    /**
     * The unwrapped launch intent, passed to ShortCutUtil so the shortcut carries the same extras.
     */
    private Intent mShortCutClickIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityFeature(this, getWindow());
        super.onCreate(savedInstanceState);

        // Leaves before any receiver, view or WebView is set up, so every later use of mWebView
        // and mProgressBar is null-checked.
        if (!CalendarSubscriptionModule.isSubscriptionSupportedAlt(this)) {
            HwLog.info(TAG, "onCreate current no support subscript service");
            finish();
            return;
        }
        // A local "HwCalendar.exit" broadcast finishes this screen through mCloseReceiver;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, new IntentFilter("HwCalendar.exit"));

        if (HwUtils.isCurvedScreenInternalExist()) {
            FoldScreenUtil.setCurvedScreenWindowFlags(getWindow());
        }

        setContentView(R.layout.subscription_webview_activity);

        mWebView = findViewById(R.id.webview);
        Utils.setNotchEnable(this);

        // Must precede initWebView, which clones this list into the WebViewClient.
        mTrustList = ConfigurationService.getTrustList(this);

        mShortCutClickIntent = getIntent();
        // Extras are read through SafeIntent, while the raw intent is what gets stored for the
        // shortcut.
        SafeIntent safeIntent = new SafeIntent(getIntent());
        mUrl = safeIntent.getStringExtra(URL);
        mFromTypeBeforeJump = safeIntent.getStringExtra(FROM);

        mProgressBar = findViewById(R.id.progress_bar);
        // this view is the error View show as no Network
        mNoNetworkView = findViewById(R.id.rl_no_network);
        mSettingNetworkRl = findViewById(R.id.rl_setting_network);
        mNetworkErrorTextView = findViewById(R.id.tv_no_network);

        HwButton settingButton = findViewById(R.id.btn_setting_network);
        settingButton.setOnClickListener(view -> {
            HwLog.info(TAG, "go to network setting");
            // The click can arrive while the activity is closing; opening settings then is
            // skipped.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            SystemUtils.openWifiOrDataSettings(this);
        });

        // The WebView is configured before loadWeb runs, so the clients and JS interface are in
        // place for the first load.
        initWebView();

        initToolbar();

        // With no url extra, a page is loaded only if LOAD_PAGE equals "default"; otherwise
        // nothing is loaded and mUrl stays empty.
        if (!TextUtils.isEmpty(mUrl)) {
            loadWeb(mUrl);
        } else {
            HwLog.error(TAG, "get url error!");
            if (TextUtils.equals(LOAD_PAGE_DEFAULT, safeIntent.getStringExtra(LOAD_PAGE))) {
                mUrl = SubUrlUtils.getServiceManagePageUrl(this);
                loadWeb(mUrl);
            }
        }
        // Runs on whichever mUrl was chosen above and, as a side effect, decides mIsThirdPage.
        getShutCutIconFromUrl(mUrl);
    }

    /**
     * 从url里截取icon的地址，加载后会变成桌面图标
     * @param url
     */
    public void getShutCutIconFromUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String iconUrl = null;
        try {
            // Example: for "p?serviceIconUrl=ICON&title=T" the flag is false, the substring after
            // the 15-character key is "ICON&title=T", and cutting at the first "&" gives "ICON".
            // Without a following "&" the rest of the URL is taken whole.
            mIsThirdPage = !url.contains("serviceIconUrl=");
            if (mIsThirdPage) {
                return;
            }
            int iconUrlBeginIndex = url.indexOf("serviceIconUrl=");
            if (iconUrlBeginIndex != -1) {
                // "serviceIconUrl=" is 15 characters long
                iconUrl = url.substring(iconUrlBeginIndex + 15);
                int iconUrlEndIndex = iconUrl.indexOf("&");
                if (iconUrlEndIndex != -1) {
                    iconUrl = iconUrl.substring(0, iconUrlEndIndex);
                }
            }
        } catch (Exception exception) {
            HwLog.error(TAG, "e.getMessage : " + exception.getMessage());
        }
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }

        // The icon address must match the trust list, read again from the application context,
        // before any download starts; otherwise no icon is fetched and the shortcut is created
        // without one.
        if (UriUtil.isUrlHostAndPathInWhitelist(iconUrl, ConfigurationService.getTrustList(getApplicationContext()))) {
            final String finalIconUrl = iconUrl;
            // Network I/O cannot run on the main thread, so the download runs on a plain thread
            // and only stores the decoded bitmap in the field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    try {
                        URL url =null;
                        if (finalIconUrl != null) {
                            url = new URL(finalIconUrl);
                        }
                        if (url == null) {
                            return;
                        }
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        is = conn.getInputStream();
                        // decodeStream yields null for data that is not an image, leaving
                        // mShortCutIcon null.
                        mShortCutIcon = BitmapFactory.decodeStream(is);
                    } catch (MalformedURLException exception) {
                        HwLog.error(TAG, "e.getMessage : " + exception.getMessage());
                    } catch (IOException exception) {
                        HwLog.error(TAG, "e.getMessage : " + exception.getMessage());
                    } finally {
                        // The stream is closed and the connection released on every path,
                        // including after a failed decode or connect.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException exception) {

                                HwLog.error(TAG, "e.getMessage : " + exception.getMessage());
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        // Keeps the WebView's own pause and resume in step with the activity; mWebView is null
        // when onCreate finished early.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 注销网络回调
        unregisterNetworkCallback();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        if (mWebView != null) {
            mWebView.clearHistory();
            // true also removes the disk cache, not just memory.
            mWebView.clearCache(true);
            mWebView.destroy();
        }
        if (mProgressBar != null) {
            mProgressBar.stopProgress();
            mProgressBar = null;
            // Resets the flag so nothing later treats a load as still running.
            isLoading = false;
        }
        if (mShortCutIcon != null && !mShortCutIcon.isRecycled()) {
            mShortCutIcon.recycle();
            mShortCutIcon = null;
        }
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key takes the same path as the toolbar arrow, so history navigation and the
            // shortcut suggestion apply; returning true stops the default finish.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerNetworkCallback() {
        if (mConnectivityManager != null) {
            HwLog.info(TAG, "registerNetworkCallback");
            mSubscriptNetworkCallback = new SubscriptNetworkCallback();
            // A default NetworkRequest matches any usable network; Android also reports networks
            // that already satisfy it to onAvailable right after registration, so a reload can be
            // posted immediately.
            mConnectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), mSubscriptNetworkCallback);
        }
    }

    private void unregisterNetworkCallback() {
        // Nothing registered yet; both fields are cleared after unregistering, so a second call
        // also returns here.
        if (mSubscriptNetworkCallback == null) {
            return;
        }
        if (mConnectivityManager != null) {
            HwLog.info(TAG, "unregisterNetworkCallback");
            mConnectivityManager.unregisterNetworkCallback(mSubscriptNetworkCallback);
            // Dropping the manager means a later showNetworkErrorView would fetch it again, but
            // isRegisterConnectivity stays true, so no re-registration happens.
            mConnectivityManager = null;
            mSubscriptNetworkCallback = null;
        }
    }

    /**
     * Only onAvailable acts; losing a network is just logged, since error views come from load
     * failures.
     */
    class SubscriptNetworkCallback extends ConnectivityManager.NetworkCallback {

        private SubscriptNetworkCallback() {
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            HwLog.info(TAG, "network onLost");
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            HwLog.info(TAG, "network onAvailable");
            // Callbacks arrive off the main thread; posting to mHandler, which was created on the
            // main thread, moves reloadUrl onto it. After onDestroy the handler is null and
            // nothing is posted.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(RELOAD_URL);
            }
        }
    }

    private void initToolbar() {
        mToolbarView = findViewById(R.id.toolbar_view);
        mHwToolbar = findViewById(R.id.hwtoolbar);
        // Blank until the page reports a title through onReceivedTitle or SET_TITLE.
        mHwToolbar.setTitle("");
        setActionBar(mHwToolbar);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation arrow goes through onBackPressed, same as the back key.
        mHwToolbar.setNavigationOnClickListener(toolbarBackClickListener);
    }

    private void initWebView() {
        if (mWebView == null) {
            return;
        }
        WebSettings webSettings = mWebView.getSettings();
        // Lets pages open new windows, which arrive at CalendarWebChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        try {
            // FORCE_DARK_OFF (0) keeps the WebView from forcing a dark rendering of pages.
            Method setForceDarkMethod = webSettings.getClass().getMethod(SET_FORCE_DARK_METHOD, int.class);
            setForceDarkMethod.invoke(webSettings, FORCE_DARK_OFF);
        } catch (NoSuchMethodException exception) {
            HwLog.info(TAG, "initWebView NoSuchMethodException");
        } catch (IllegalAccessException exception) {
            HwLog.info(TAG, "initWebView IllegalAccessException");
        } catch (InvocationTargetException exception) {
            HwLog.info(TAG, "initWebView InvocationTargetException");
        }
        // setWebViewParameters is only reached when mWebView is present, so it uses mWebView
        // without a null check.
        setWebViewParameters();
    }

    private void setWebViewParameters() {
        String jsInterName = "calendar_js_interface";
        mWebView.requestFocus();

        mWebView.setBackgroundColor(Utils.getColorById(this, R.color.emui_color_bg));
        // Pages reach the JSInterface object under the name "calendar_js_interface".
        mWebView.addJavascriptInterface(new JSInterface(this, mWebView), jsInterName);
        // The client gets its own copy of the trust list, or an empty array when none was
        // configured.
        String[] deepCloneTrustList = mTrustList != null ? mTrustList.clone() : new String[0];
        mWebView.setWebViewClient(new SubWebViewClient(this, mHandler, deepCloneTrustList), false);
        mWebView.setWebChromeClient(new CalendarWebChromeClient());
        // The load callback only logs which kind of rejection occurred; it does not change the
        // view.
        mWebView.setWebViewLoadCallBack((requestUrl, errorCode) -> {
            switch (errorCode) {
                case HTTP_URL:
                    HwLog.info(TAG, "error code: loadUrl load http fail.");
                    break;
                case URL_NOT_IN_WHITE_LIST:
                    HwLog.info(TAG, "error code: url is not in white list.");
                    break;
                case OTHER:
                    HwLog.info(TAG, "error code: other.");
                    break;
                default:
                    HwLog.info(TAG, "error code: default.");
                    break;
            }
        });
    }

    /**
     * load web
     *
     * @param url
     */
    private void loadWeb(String url) {
        HwLog.info(TAG, "loadWeb");
        // Stamped before the network check, so a "no network" report carries the same start time
        // as a real load.
        mStartTime = System.currentTimeMillis();
        // Offline: the error view is shown, a report with result code "-101" and message "no
        // network" is sent, and nothing is loaded; showNetworkErrorView registers the callback
        // that retries later.
        if(!TrueSubscriptionUtils.isNetworkAvailableReal(this)) {
            showNoNetworkView(url);
            H5LoadInfo h5LoadInfo = new H5LoadInfo();
            h5LoadInfo.setStartCallTime(getStartTime());
            h5LoadInfo.setUrl(url);
            h5LoadInfo.setFrom(getFromTypeBeforeJump());
            h5LoadInfo.setResultCode("-101");
            h5LoadInfo.setResultMsg("no network");
            SubReportHelper.getInstance().reportH5LoadEvent(h5LoadInfo);
            return;
        }

        // The theme parameter is added before the trust check, so the URL that is checked is the
        // one actually loaded.
        url = JumpUrlUtils.updateThemeType(url, this);
        boolean isUrlInWhiteList = UriUtil.isUrlHostAndPathInWhitelist(url, mTrustList);
        boolean isSysBrowser = JumpUrlUtils.isUrlWithBrowser(url);
        // Only a trusted URL without the browser marker loads here; any other URL is handed to the
        // browser and this activity finishes.
        if (isUrlInWhiteList && !isSysBrowser) {
            startProgress(url);
            if (mWebView != null && !TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
            }
            return;
        }

        JumpUrlUtils.loadUrlWithBrowser(url, this, mFromTypeBeforeJump);
        finish();
    }

    private void reloadUrl() {
        HwLog.info(TAG, "reloadUrl");
        // Skips while a load is in progress, so the network callback and a tap on the error view
        // can't both start a reload.
        if (isLoading) {
            return;
        }
        if (mWebView == null) {
            return;
        }
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        if (webBackForwardList == null) {
            return;
        }

        // The current history entry is preferred so the user returns to the page they had reached;
        // getItemAtIndex gives null when the history is empty (index -1), and the starting mUrl is
        // used instead.
        WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex());
        if (webHistoryItem != null) {
            loadWeb(webHistoryItem.getUrl());
        } else {
            loadWeb(mUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HwLog.error(TAG, "onActivityResult");
        if (resultCode == RESULT_OK) {
            loadWeb(mUrl);
        } else {
            HwLog.error(TAG, "user not login...");
            finish();
        }
    }

    /**
     * 返回日历首页
     */
    private void startCalenderHomePage() {
        // The screen closes once the home page link has been opened.
        JumpUrlUtils.jumpToOther(this, getString(R.string.calendar_home_page_link));
        finish();
    }

    @Override
    public void onBackPressed() {
        HwLog.info(TAG, "onBackPressed");
        boolean isInstallShortcut = ShortCutUtil.isShortcutExists(this, mTitile);
        // Keyed by the page title, so each title gets the suggestion at most once.
        boolean hasShowDialog = SpUtils.getBoolean(this, mTitile, false);
        HwLog.info(TAG, "mIsThirdPage : " + mIsThirdPage + ", hasShowDialog : " + hasShowDialog + ", isInstallShortcut : " + isInstallShortcut);
        // 只有日历订阅页面，并且没有出现过建议添加的弹窗，而且没有添加过桌面快捷方式，才会弹添加窗口
        if (mIsThirdPage || hasShowDialog || isInstallShortcut) {
            doAfterBackPressed();
            return;
        }
        showSuggestDialog();
        // Recorded as soon as the dialog is shown, whatever the user then picks.
        SpUtils.setBoolean(this, mTitile, true);
    }

    private void doAfterBackPressed() {
        // In-page back navigation happens only when online; offline the screen closes instead.
        if (mWebView != null && mWebView.canGoBack()) {
            if (TrueSubscriptionUtils.isNetworkAvailableReal(this)) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            // When a details page link was recorded and this is the only tracked activity, back
            // leads to the calendar home page instead of leaving the user with nothing open.
            String thirdWebUri = ConfigurationService.getStringInConfigSp(this, "third_web_uri", "");
            boolean isInDetailsPage = thirdWebUri
                    .contains(getApplicationContext().getString(R.string.calendar_details_page_link));
            if (isInDetailsPage && ActivityMgr.INSTANCE.getActivities().size() == 1) {
                startCalenderHomePage();
            } else {
                finish();
            }
        }
    }

    private void showSuggestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Locale.ENGLISH fixes how the format string is applied; the title fills its placeholder.
        builder.setMessage(String.format(Locale.ENGLISH,
                getApplicationContext().getString(R.string.calendar_shortcut_tip_text), mTitile));
        builder.setNegativeButton(
                getApplicationContext().getString(R.string.calendar_no_need_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showClickMenuTipDialog();
                    }
                });
        // Adding the shortcut does not continue the back navigation, so the page stays open after
        // the choice.
        builder.setPositiveButton(
                getString(R.string.calendar_add_it_now_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        createShortCut();
                    }
                });
        builder.create().show();
    }

    public void createShortCut() {
        // An existing shortcut only produces a toast; otherwise a pinned shortcut is requested
        // when the launcher supports it, else the permission dialog explains the failure.
        if (ShortCutUtil.isShortcutExists(this, mTitile)) {
            Toast.makeText(this,
                    String.format(Locale.ENGLISH, getString(R.string.calendar_added_shortcut_text), mTitile),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
                ShortCutUtil.createShortCut(this, mTitile, mShortCutIcon, mShortCutClickIntent);
            } else {
                showSetPermissionDialog();
            }
        }
    }

    private void showClickMenuTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.calendar_right_top_shortcut_tip_text),
                mTitile));
        builder.setPositiveButton(
                getString(R.string.calendar_i_know_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After the tip is acknowledged, back handling continues where
                        // onBackPressed left off.
                        doAfterBackPressed();
                    }
                });
        builder.create().show();
    }

    private void showSetPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.calendar_attempted_to_add_shortcut_text));
        builder.setMessage(getString(R.string.calendar_add_failed_tip_text));
        builder.setNegativeButton(
                getString(R.string.calendar_go_back_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doAfterBackPressed();
                    }
                });
        builder.setPositiveButton(
                getString(R.string.calendar_go_to_settings_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the general system settings screen; this activity stays open
                        // behind it.
                        Intent intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog buttons exist only once the dialog is shown, so styling comes after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.hwbutton_emphasize_emui);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.emui_white));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        HwLog.info(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        // A configuration change sends the current page through loadWeb again, re-running the
        // network check and updateThemeType; it is skipped while a load is in progress.
        reloadUrl();
    }

    public class CalendarWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // Every page title is stored for the shortcut and shown in the toolbar.
            setHwToolbarTitle(title);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            HwLog.info(TAG, "onCreateWindow");
            if (isFinishing()) {
                return false;
            }

            Object obj = resultMsg.obj;
            if (!(obj instanceof WebView.WebViewTransport)) {
                return false;
            }
            WebView.WebViewTransport transport = (WebView.WebViewTransport) obj;
            // A detached WebView is handed back through the transport; it never displays anything,
            // because its client intercepts the first navigation and routes that URL elsewhere.
            SubSafeWebView windowWebView = new SubSafeWebView(SubWebViewActivity.this);
            windowWebView.setWebChromeClient(new CalendarWebChromeClient());
            windowWebView.setWebViewClient(new WebViewClient() {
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
                    String fromTypeBeforeJump = getFromTypeBeforeJump();
                    // Links that JumpUrlUtils decides to open outside are handled there; true
                    // stops the popup WebView from loading.
                    if (JumpUrlUtils.checkIfLoadWithOuter(url, SubWebViewActivity.this, fromTypeBeforeJump, mTrustList)) {
                        return true;
                    }

                    // 无网加载提示该界面
                    if (!TrueSubscriptionUtils.isNetworkAvailableReal(SubWebViewActivity.this)) {
                        showNoNetworkView(url);
                        return true;
                    }
                    // Remaining links open in a new WebView screen carrying the current from
                    // value; the popup itself never loads them.
                    JumpUrlUtils.loadUrlWithWebView(url, SubWebViewActivity.this, fromTypeBeforeJump);
                    return true;
                }
            });
            transport.setWebView(windowWebView);
            // Delivering the message is what completes the handoff of the new WebView to the
            // opener.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            HwLog.info(TAG, "newProgress: " + newProgress);
            // Intermediate values are only logged; reaching 100 ends the bar and clears isLoading,
            // which lets reloadUrl and startProgress run again.
            if (mProgressBar != null && newProgress == MAX_PROGRESS) {
                // 进度条设置为终点，并执行进度条终点处的属性动画
                mProgressBar.finishProgress();
                // 加载结束设为false
                isLoading = false;
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Static, and holding the activity only weakly, so messages still queued do not keep a
     * finished activity alive; a message arriving after the activity was collected is dropped.
     * Every URL-carrying message also overwrites mUrl, which reloadUrl falls back to and getWebUrl
     * returns. A message whose obj is not a String is ignored.
     */
    public static class UiHandler extends Handler {

        private final WeakReference<SubWebViewActivity> mWeakReference;

        private UiHandler(SubWebViewActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected by the time a queued message is
            // handled.
            SubWebViewActivity subWebViewActivity = mWeakReference.get();
            if (subWebViewActivity == null) {
                return;
            }
            super.handleMessage(msg);

            Object obj = msg.obj;
            switch (msg.what) {
                case SHOW_NO_NETWORK_VIEW:
                    if (obj instanceof String) {
                        subWebViewActivity.mUrl = (String) obj;
                        subWebViewActivity.showNoNetworkView(subWebViewActivity.mUrl);
                    }
                    break;

                case START_PROGRESS:
                    if (obj instanceof String) {
                        subWebViewActivity.mUrl = (String) obj;
                        subWebViewActivity.startProgress(subWebViewActivity.mUrl);
                    }
                    break;
                case SHOW_WEB_VIEW:
                    subWebViewActivity.showWebView();
                    break;
                case SHOW_NETWORK_UNSTEADY:
                    if (obj instanceof String) {
                        subWebViewActivity.mUrl = (String) obj;
                        subWebViewActivity.showNetworkUnsteadyView(subWebViewActivity.mUrl);
                    }
                    break;
                case SHOW_CANNOT_CONNECT_SERVER:
                    if (obj instanceof String) {
                        subWebViewActivity.mUrl = (String) obj;
                        subWebViewActivity.showCannotConnectServerView(subWebViewActivity.mUrl);
                    }
                    break;
                case RELOAD_URL:
                    subWebViewActivity.reloadUrl();
                    break;
                case SET_TITLE:
                    if (obj instanceof String) {
                        subWebViewActivity.setHwToolbarTitle((String) obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void startProgress(String url) {
        HwLog.info(TAG, "startProgress");
        // Repeated START_PROGRESS messages during one load don't restart the bar or switch the
        // display mode again.
        if (isLoading) {
            return;
        }

        isLoading = true;
        // Any error view from an earlier attempt is hidden when a new load starts.
        ViewUtils.setViewVisibility(mNoNetworkView, View.GONE);
        if (mProgressBar != null) {
            mProgressBar.startProgress();
        }

        // Example: "p?a=1&fullScreen=true" switches to full-screen mode, while a URL without that
        // text (or an empty one) uses the normal mode with the toolbar.
        boolean isFullScreenMode = !TextUtils.isEmpty(url) && url.trim().contains("fullScreen=true");
        if (isFullScreenMode) {
            setFullScreenShowType();
        } else {
            setNormalShowType();
        }
    }

    private void showWebView() {
        HwLog.info(TAG, "showWebView");
        ViewUtils.setViewVisibility(mNoNetworkView, View.GONE);
        ViewUtils.setViewVisibility(mWebView, View.VISIBLE);
    }

    private void showNoNetworkView(String url) {
        HwLog.info(TAG, "showNoNetworkView");
        // no network
        showNetworkErrorView(R.string.calendar_sub_no_internet_connection, true, false);
        // Reported with code 0; the unsteady and cannot-connect views report 1 and 2.
        SubReportHelper.getInstance().reportWebViewNetworkError(0, url);
    }

    private void showNetworkUnsteadyView(String url) {
        HwLog.info(TAG, "showCannotConnectServerView");
        // network unsteady
        showNetworkErrorView(R.string.calendar_sub_internet_poor_retry, true, true);
        SubReportHelper.getInstance().reportWebViewNetworkError(1, url);
    }

    public void showCannotConnectServerView(String url) {
        HwLog.info(TAG, "showCannotConnectServerView");
        // cannot connect to server
        showNetworkErrorView(R.string.calendar_sub_unable_connect_server, false, true);
        SubReportHelper.getInstance().reportWebViewNetworkError(2, url);
    }

    /**
     * The three callers pick a combination: no network (true, false) shows the settings row
     * without tap-to-reload; unsteady (true, true) shows both; cannot connect (false, true) hides
     * the settings row but allows a tap to reload.
     */
    private void showNetworkErrorView(int desId, boolean isNotNoNetwork, boolean isCanClick) {
        ViewUtils.setViewVisibility(mWebView, View.GONE);
        // The toolbar is shown even after full-screen mode hid it, so the user can still go back
        // from an error.
        ViewUtils.setViewVisibility(mToolbarView, View.VISIBLE);
        if (mNetworkErrorTextView != null) {
            mNetworkErrorTextView.setText(desId);
        }
        ViewUtils.setViewVisibility(mNoNetworkView, View.VISIBLE);
        ViewUtils.setViewVisibility(mSettingNetworkRl, isNotNoNetwork ? View.VISIBLE : View.GONE);
        if (mNoNetworkView != null) {
            if (isCanClick) {
                // 如果此时网络已连接，点击页面刷新
                mNoNetworkView.setOnClickListener(view -> mHandler.sendEmptyMessage(RELOAD_URL));
            } else {
                // 如果无网，不让点击权限提示页面
                mNoNetworkView.setOnClickListener(null);
            }
        }
        // The connectivity callback is set up lazily, on the first error only.
        if (!isRegisterConnectivity) {
            isRegisterConnectivity = true;
            if (mConnectivityManager == null) {
                Object connectServiceObj = getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectServiceObj instanceof ConnectivityManager) {
                    mConnectivityManager = (ConnectivityManager) connectServiceObj;
                    registerNetworkCallback();
                }
            }
        }
    }

    /**
     * 监听退出hicalendar时的广播
     */
    private final BroadcastReceiver mCloseReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            // Any matching broadcast simply closes this screen.
            finish();
        }
    };

    public void setHwToolbarTitle(String str) {
        // 记录标题，创建桌面快捷方式用
        mTitile = str;
        if (mHwToolbar == null) {
            return;
        }
        mHwToolbar.setTitle(str);
    }

    private void setFullScreenShowType() {
        HwLog.info(TAG, "setFullScreenShowType");
        Window window = getWindow();
        // Lets the page draw under a transparent status bar: translucency off, app-drawn bar
        // background on, layout extended under the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 支持状态栏颜色自定义
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        window.getDecorView().setSystemUiVisibility(
                systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The native toolbar is hidden; the page supplies its own header in this mode.
        ViewUtils.setViewVisibility(mToolbarView, View.GONE);
    }

    private void setNormalShowType() {
        HwLog.info(TAG, "setNormalShowType");
        // A dark theme gets light status bar icons and a light theme gets dark ones, through
        // changeStatusContentColor.
        boolean isStatusContentColorDark = TrueSubscriptionUtils.isDark(this);
        changeStatusContentColor(isStatusContentColorDark);
        ViewUtils.setViewVisibility(mToolbarView, View.VISIBLE);
    }

    /**
     * 修改status图标颜色
     *
     * @param isDark
     */
    public void changeStatusContentColor(boolean isDark) {
        Window window = getWindow();
        int systemUiVis = window.getDecorView().getSystemUiVisibility();
        // Only the light-status-bar bit is changed; all other system UI flags keep their values.
        if (isDark) {
            // 浅色的status图标，for 深色背景
            systemUiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // 深色的status图标，for 浅色背景
            systemUiVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVis);
    }

    // View.OnClickListener
    private final View.OnClickListener toolbarBackClickListener = view -> {
        // Same path as the back key, so the shortcut suggestion and history handling apply.
        HwLog.error(TAG, "toolbarBackClickListener onClick");
        onBackPressed();
    };

    public void setFromTypeBeforeJump(String mFromTypeBeforeJump) {
        this.mFromTypeBeforeJump = mFromTypeBeforeJump;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getFromTypeBeforeJump() {
        return mFromTypeBeforeJump;
    }

    /**
     * True from startProgress until progress reaches 100 or the activity is destroyed.
     */
    public boolean getIsLoading() {
        return isLoading;
    }

    public String getWebUrl() {
        return mUrl;
    }

    /**
     * Changes the address that reloadUrl falls back to and that onActivityResult reloads.
     */
    public void setWebUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}
