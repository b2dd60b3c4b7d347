/*
 * Shows a privacy statement in a WebView with a network-error fallback, leaving subclasses to
 * supply the layout, URL, switch state and withdraw dialog. onCreate builds the views, and
 * initData shows the error layout when offline. A connectivity receiver schedules a delayed retry
 * on a Timer; the retry queries the privacy version and, on success, shows the normal layout and
 * loads the URL. Each page start, page finish or same-host navigation checks whether the URL is a
 * location-service statement, which sets the disable-button visibility and, through the shared
 * PrivacyJsInterface, whether check-more is hidden. In the OOBE state the system bars are hidden,
 * and the OOBE URL from PrivacyUtils is loaded in place of the error screen.
 */
package com.android.calendar.privacy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity of the privacy statement pages, which are shown in a web view.
 *
 */
public abstract class PrivacyBaseActivity extends CalendarActivity implements View.OnClickListener, PrivacyType {

    /**
     * Both names register the same PrivacyJsInterface in addJsInterface, so page scripts can reach
     * it through either window object.
     */
    private static final String JS_TYPE = "agrattr";

    private static final String JS_NAME = "checkMore";

    /**
     * Path fragments matched with contains() by isLocationServicePage; the share paths below never
     * match these, because their slash is followed by "calendar-".
     */
    private static final String BAIDU_PRIVACY_STATEMENT = "calendar/baidu-privacy-statement";

    private static final String AMAP_PRIVACY_STATEMENT = "calendar/amap-privacy-statement";

    /**
     * Share baidu or amap's privacy statement
     */
    private static final String CALENDAR_BAIDU_PRIVACY_STATEMENT = "calendar/calendar-baidu-privacy-statement";

    private static final String CALENDAR_AMAP_PRIVACY_STATEMENT = "calendar/calendar-amap-privacy-statement";

    /**
     * Fixed version passed to loadPrivacyStatementWebViewUrl when a version query succeeds; being
     * positive, it passes that method's version check.
     */
    private static final int WEB_RESOURCE_VERSION = 20220316;

    /**
     * OR-ed into the window's systemUiVisibility by hideSystemBars during OOBE, so the bars stay
     * hidden and a swipe shows them only briefly.
     */
    private static final int DEFAULT_IMMERSIVE_FLAGS =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private static final String TAG = "PrivacyBaseActivity";

    /**
     * Delay in milliseconds between the latest connectivity broadcast and the version query.
     */
    private static final int TIMER_DELAY = 2000;

    private static final String ETHERNET_CHANGED = "android.net.ethernet.STATE_CHANGE";

    private static final String ETHERNET_STATE_CHANGED = "android.net.ethernet.ETHERNET_STATE_CHANGED";

    /**
     * Content tags under which a URL on a third-party statement path counts as a location
     * statement; the static block fills it once.
     */
    private static final Set<String> PRIVACY_TAG = new HashSet<>();

    private WebView mWebView;

    private ProgressBar mProgressBar;

    private LinearLayout mErrLayout;

    private LinearLayout mNormalLayout;

    private HwTextView mNetErrText;

    private HwColumnLinearLayout mSettingNetLayout;

    private HwButton mSetNetWorkBtn;

    private View mWebViewBottomFixed;

    /**
     * Recreated on every initWebViewSettings call; doBack and isLocationServicePage push the
     * check-more visibility into it.
     */
    private PrivacyJsInterface mJsInterface;

    private AlertDialog mWithdrawDialog;

    private View mDisableBtnLayout;

    /**
     * At most one retry is pending, because startTimerTask cancels the previous Timer before
     * scheduling a new one.
     */
    private Timer mRetryTimer;

    static {
        PRIVACY_TAG.add(PrivacyConstants.SDK_CONTENT_PRIWEB);
        PRIVACY_TAG.add(PrivacyConstants.DEFAULT_CONTENT_TAG);
    }

    /**
     * Handles back within the web history. It returns false when offline or when there is no
     * history, so callers finish the activity. After going back, check-more stays hidden while
     * history remains or a third-party SDK page is loading.
     */
    private boolean doBack() {
        if (!Utils.isNetworkAvailable(this)) {
            return false;
        }
        if (mWebView == null || mJsInterface == null) {
            Log.error(TAG, "mWebView is null");
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            mJsInterface.setIsNeedHideCheckMore(
                    mWebView.canGoBack() || isLoadingThirdSdk());
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), true);
        super.onCreate(savedInstanceState);
        CardUtils.setImmersiveStyle(this, getWindow());
        // The layout must be set before initActionBar and initView, which look up their views in
        // it. initView must run before initData, whose showNetErrLayout uses those views.
        setContentView(getLayoutId());
        initActionBar();
        // Set the non-curved screen area is transparent on the curved screen.
        if (HwUtils.isCurvedScreenInternalExist()) {
            CurvedScreenInternal.setCurvedScreenWindowFlags(getWindow());
        }
        // Avoid black displaying Window while navigating to this
        // activity, to set background as white
        getWindow().getDecorView().setBackground(getDrawable(R.color.color_white));
        HwUtils.setWebviewDataDirectory(this);
        initView();
        initData();
        // Registered here and unregistered in onDestroy.
        initNetworkReceiver();
        // In OOBE the disable-services button is not wired up; elsewhere its visibility depends on
        // the switch state and the page type.
        if (HwUtils.isOOBEState(getApplicationContext())) {
            hideSystemBars(getWindow());
        } else {
            initDisableServicesButton(mDisableBtnLayout);
        }
    }

    /**
     * Offline at start, this shows the error layout, or in OOBE loads the OOBE URL. Otherwise this
     * class loads nothing here; the normal load comes from the version callback, reached after a
     * CONNECTIVITY_CHANGE broadcast.
     */
    protected void initData() {
        initUrlDomainName();
        if (!Utils.isNetworkAvailable(this)) {
            showNetErrLayout();
        }
    }

    /**
     * Get the withdraw alert dialog
     *
     * @return AlertDialog
     */
    public AlertDialog getWithdrawDialog() {
        return mWithdrawDialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.info(TAG, "onNewIntent");
        // A null intent is ignored; otherwise setIntent makes later getIntent calls return the
        // newest intent.
        if (intent == null) {
            return;
        }
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * initActionBar
     */
    protected void initActionBar() {
        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        // The title is left empty so the toolbar shows only the up arrow; home clicks arrive in
        // onOptionsItemSelected.
        toolbar.setTitle("");
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        toolbar.setBackgroundColor(getColor(R.color.color_white));
    }

    /**
     * initView
     */
    protected void initView() {
        mDisableBtnLayout = findViewById(R.id.disable_button_layout);
        mWebViewBottomFixed = findViewById(R.id.web_bottom_fixed);
        mProgressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.map_webview);
        mErrLayout = findViewById(R.id.err_layout);
        mNormalLayout = findViewById(R.id.normal_layout);

        mNetErrText = findViewById(R.id.err_text);
        mNetErrText.setText(R.string.sub_no_internet_connection);

        mSettingNetLayout = findViewById(R.id.ll_settings_btn);
        mSetNetWorkBtn = findViewById(R.id.settings_btn);
        mSetNetWorkBtn.setText(R.string.map_netset_text);
        mSetNetWorkBtn.setOnClickListener(this);
        // Runs after mNormalLayout is found, because it attaches an insets listener to that view.
        setPaddingOnDifferentScreen();

        if (HwUtils.isOOBEState(getApplicationContext())) {
            hideSystemBars(getWindow());
        }
    }

    private void initNetworkReceiver() {
        /*
         * If network state changed, refresh the page.
         */
        IntentFilter mIntentFilter = new IntentFilter();
        // Ethernet, Wi-Fi and connectivity actions are all registered, but onReceive acts only on
        // CONNECTIVITY_CHANGE.
        mIntentFilter.addAction(ETHERNET_STATE_CHANGED);
        mIntentFilter.addAction(ETHERNET_CHANGED);
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        mIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(mNetStateReceiver, mIntentFilter);
    }

    @Override
    public void onClick(View viewId) {
        if (viewId.getId() == R.id.settings_btn) {
            jumpToSettings(this);
        }
    }

    /**
     * A fresh Timer is needed each time because a cancelled Timer cannot schedule again. For
     * example, three broadcasts within two seconds leave only the last task, which runs 2000 ms
     * after the last broadcast.
     */
    private void startTimerTask() {
        NetworkRetryTask retryTask = new NetworkRetryTask(this);
        if (mRetryTimer != null) {
            mRetryTimer.cancel();
        }
        mRetryTimer = new Timer();
        mRetryTimer.schedule(retryTask, TIMER_DELAY);
    }

    /**
     * Jump to wireless settings menu
     *
     * @param context context application context
     */
    private void jumpToSettings(Context context) {
        // Called with this activity, so the new-task flags are skipped; they apply only to a
        // non-activity context. A missing settings screen is logged rather than thrown.
        if (context != null) {
            Intent it = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (!(context instanceof Activity)) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            try {
                context.startActivity(it);
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, "activity not found " + e.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With web history, the up arrow goes back and consumes the event; otherwise the activity
        // finishes and the item still reaches super. Any other item also finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            if (doBack()) {
                return true;
            } else {
                finish();
            }
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.info(TAG, "onKeyUp keyCode: " + keyCode);
        // Back is handled on key up: one page of web history is popped if possible, otherwise the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (doBack()) {
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * PrivacyJsInterface setWebViewListener
     */
    private void setWebViewListener() {
        if (mWebView == null) {
            Log.warning(TAG, "mWebView is null");
            return;
        }
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * Load a requested url of the shown page's site in this web view, and open a url of
             * another site in the browser, away from the JavaScript interface
             * @param webView webView
             * @param request request
             * @return the result
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // The request URL's host is compared with the host of the page being shown. A
                // different host is sent out as an ACTION_VIEW intent, and returning true keeps
                // this WebView from loading it.
                if (webView == null || request == null) {
                    Log.error(TAG, "setWebViewListener failed, view or request is null");
                    return super.shouldOverrideUrlLoading(webView, request);
                }
                if (!TextUtils.equals(request.getUrl().getHost(),
                        Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
                    HwUtils.safeStartActivity(PrivacyBaseActivity.this,
                            new Intent(Intent.ACTION_VIEW, request.getUrl()), TAG);
                    return true;
                }

                // Same-host links are loaded here explicitly, after the button state is refreshed
                // for the target URL.
                String link = String.valueOf(request.getUrl());
                refreshCheckMoreAndDisableBtnStatus(link);
                webView.loadUrl(link);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                refreshCheckMoreAndDisableBtnStatus(url);

                // Sets 0 to 90 in steps of ten on the UI thread, so the bar reads 90 when it
                // appears; onPageFinished hides it.
                for (int progressIndex = 0; progressIndex < 10; progressIndex++) {
                    mProgressBar.setProgress(progressIndex * PrivacyConstants.TEN_PERCENT);
                }
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                refreshCheckMoreAndDisableBtnStatus(url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The disable button shows only on a third-party location statement while the subclass switch
     * is on. For example, a priweb URL on the AMAP_PRIVACY_STATEMENT path with the switch off
     * hides it. The call to isLocationServicePage also updates check-more.
     */
    private void refreshCheckMoreAndDisableBtnStatus(String url) {
        boolean isLocationServicePage = isLocationServicePage(url);
        boolean switchValue = getSwitchValue(this);
        boolean disableBtnLayoutFlag =
                isLocationServicePage && switchValue;
        if (mDisableBtnLayout != null) {
            mDisableBtnLayout.setVisibility(disableBtnLayoutFlag ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * The location service page needs to be filtered out
     *
     * @param url url about privacy of location
     * @return boolean whether the url is a location service page
     */
    private boolean isLocationServicePage(String url) {
        // An empty URL, or one without a contenttag query parameter, returns false and leaves
        // check-more unchanged.
        if (TextUtils.isEmpty(url)) {
            Log.error(TAG, "isLocationServicePage get empty url.");
            return false;
        }
        Uri tagUri = Uri.parse(url);
        String contentTag = tagUri.getQueryParameter(PrivacyConstants.PARAM_CONTENT_TAG_KEY);
        if (TextUtils.isEmpty(contentTag)) {
            Log.error(TAG, "isLocationServicePage get empty content tag.");
            return false;
        }
        // Example: a default tag with the CALENDAR_AMAP_PRIVACY_STATEMENT path gives false here
        // but true below. Check-more is then shown while the method returns false, so the disable
        // button stays hidden.
        boolean isLocationServicePage = PRIVACY_TAG.contains(contentTag)
                && (url.contains(BAIDU_PRIVACY_STATEMENT)
                || url.contains(AMAP_PRIVACY_STATEMENT));
        boolean isShareLocationServicePage = TextUtils.equals(contentTag, PrivacyConstants.DEFAULT_CONTENT_TAG)
                && (url.contains(CALENDAR_BAIDU_PRIVACY_STATEMENT)
                || url.contains(CALENDAR_AMAP_PRIVACY_STATEMENT));
        // Check-more is hidden unless the URL is one of the two kinds of location statement.
        if (mJsInterface != null) {
            mJsInterface.setIsNeedHideCheckMore(!isLocationServicePage && !isShareLocationServicePage);
        }
        return isLocationServicePage;
    }

    /**
     * Hide status bar and navigation bar if it's OOBE
     *
     * @param window The window of this acitivity.
     */
    private void hideSystemBars(Window window) {
        addVisibilityFlag(window, DEFAULT_IMMERSIVE_FLAGS);
    }

    /**
     * Shows the disable button in place of the fixed bottom area only when the switch is on, no
     * third-party SDK page is loading and the page is not the calendar statement (index 6). The
     * dialog is created on each click and kept in mWithdrawDialog for onDestroy and
     * getWithdrawDialog.
     */
    private void initDisableServicesButton(View mDisableBtnLayout) {
        if (getSwitchValue(this) && !isLoadingThirdSdk()
                && getPrivacyStatementPageIndex() !=
                PrivacyConstants.CALENDAR_PRIVACY_STATEMENT_PAGE_INDEX) {
            mDisableBtnLayout.setVisibility(View.VISIBLE);
            mWebViewBottomFixed.setVisibility(View.GONE);
        } else {
            mWebViewBottomFixed.setVisibility(View.VISIBLE);
            mDisableBtnLayout.setVisibility(View.GONE);
        }
        Button disableBtn = findViewById(R.id.disable_button);
        disableBtn.setOnClickListener(v -> {
            // No dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                mWithdrawDialog = disableServicesDialog();
                mWithdrawDialog.show();
                // Runs after show(), since an AlertDialog's buttons exist only once it is shown.
                setDisableDialogBtnColor();
            }
        });
    }

    private void setPaddingOnDifferentScreen() {
        // Landscape padding is applied at once; the insets listener applies it again whenever the
        // window insets change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(this, mNormalLayout);
        }
        mNormalLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(PrivacyBaseActivity.this, mNormalLayout);
                return insets;
            }
        });
    }

    private void setDisableDialogBtnColor() {
        if (mWithdrawDialog != null) {
            mWithdrawDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    Utils.setSystemColor(this, android.R.attr.colorError));
        }
    }

    private void addVisibilityFlag(Window window, int flag) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // The OR keeps any visibility flags already set on the window.
        lp.systemUiVisibility = flag | lp.systemUiVisibility;
        window.setAttributes(lp);
    }

    public abstract AlertDialog disableServicesDialog();

    public abstract boolean getSwitchValue(Context context);

    @Override
    public boolean onNavigateUp() {
        // Finishes regardless of web history, unlike the home item in onOptionsItemSelected.
        finish();
        return super.onNavigateUp();
    }

    /**
     * Any broadcast other than CONNECTIVITY_CHANGE is ignored.
     */
    private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent myIntent) {
            if (myIntent == null) {
                Log.info(TAG, "receive network state failed");
                return;
            }

            String action = myIntent.getAction();
            if (TextUtils.equals(action, "android.net.conn.CONNECTIVITY_CHANGE")) {
                startTimerTask();
            }
        }
    };

    /**
     * Runs on the Timer's thread and holds the activity weakly, so a pending task does not keep it
     * alive. It switches to the UI thread before querying.
     */
    private static class NetworkRetryTask extends TimerTask {
        private final WeakReference<PrivacyBaseActivity> mActivity;

        public NetworkRetryTask(PrivacyBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            PrivacyBaseActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                activity.queryVersionArg();
            });
        }
    }

    private void queryVersionArg() {
        PrivacyVersionManager.VersionCallback versionCallback = mVersionCallback;
        // The manager is chosen by getPrivacyType; both callback outcomes switch back to the UI
        // thread.
        PrivacyVersionManager versionManager = PrivacyVersionManager.get(getPrivacyType());
        versionManager.queryVersion(versionCallback);
    }

    private PrivacyVersionManager.VersionCallback mVersionCallback =
            new PrivacyVersionManager.VersionCallback() {
        @Override
        public void onGetVersion(int version) {
            // Loads with WEB_RESOURCE_VERSION rather than the reported value.
            runOnUiThread(() -> {
                showNormalLayout();
                loadPrivacyStatementWebViewUrl(WEB_RESOURCE_VERSION);
            });
        }

        @Override
        public void onError(int code) {
            Log.warning(TAG, "queryVersionArg onError:" + code);
            runOnUiThread(() -> {
                showNetErrLayout();
            });
        }
    };

    /**
     * A version of zero or below, or no network, shows the error layout. Otherwise OOBE loads the
     * OOBE URL and other states ask the subclass for a version-specific URL. The WebViewClient is
     * attached after loadUrl has been called.
     */
    private void loadPrivacyStatementWebViewUrl(int version) {
        if (version <= 0) {
            Log.error(TAG, "load url with invalid version");
            showNetErrLayout();
            return;
        }
        if (!Utils.isNetworkAvailable(Utils.getAppContext())) {
            Log.error(TAG, "load url while network is not available");
            showNetErrLayout();
            return;
        }
        String url = HwUtils.isOOBEState(this) ?
            PrivacyUtils.getOobePrivacyUrl(CalendarApplication.getMapType(true)) :
            handlePrivacyLoadingEvent(String.valueOf(version));
        initWebViewSettings(url);
        setWebViewListener();
    }

    /**
     * Build the privacy url to be loaded for the given version
     *
     * @param version webview loaded version
     * @return return privacy url which need be loaded
     */
    protected abstract String handlePrivacyLoadingEvent(String version);

    /**
     * Get the layout resource id of this page
     *
     * @return layout resource id
     */
    protected abstract int getLayoutId();

    /**
     * Get privacy statement index that indicate which one privacy statement that
     * OOBE flow show need to be loaded
     *
     * @return privacy statement page index
     */
    public abstract int getPrivacyStatementPageIndex();

    protected abstract void initUrlDomainName();

    protected abstract boolean isLoadingThirdSdk();

    protected void showNormalLayout() {
        mNormalLayout.setVisibility(View.VISIBLE);
        mErrLayout.setVisibility(View.GONE);
    }

    /**
     * In OOBE no error screen appears; the OOBE privacy URL is loaded instead, without installing
     * the WebViewClient.
     */
    protected void showNetErrLayout() {
        if (HwUtils.isOOBEState(this)) {
            String url = PrivacyUtils.getOobePrivacyUrl(CalendarApplication.getMapType(true));
            initWebViewSettings(url);
        } else {
            mSettingNetLayout.setVisibility(View.VISIBLE);
            mNormalLayout.setVisibility(View.GONE);
            mErrLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call resets the settings, creates a new JS interface and loads the URL. File access is
     * denied except in OOBE, where it is turned back on and long presses are consumed so no
     * context menu appears.
     */
    private void initWebViewSettings(String url) {
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setAllowContentAccess(false);
            mWebView.getSettings().setGeolocationEnabled(false);
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setUseWideViewPort(false);
            // Text-size levels above 7 double the page text zoom to 200 percent.
            int fontLevel = UiUtils.getTextSizeMode(getResources());
            boolean levelFlag = fontLevel > 7;
            if (levelFlag) {
                mWebView.getSettings().setTextZoom(200);
            }

            if (HwUtils.isOOBEState(getApplicationContext())) {
                mWebView.getSettings().setAllowFileAccess(true);
                mWebView.setLongClickable(true);
                mWebView.setOnLongClickListener(view -> true);
            }
            mJsInterface = new PrivacyJsInterface(this, isLoadingThirdSdk());
            addJsInterface(mJsInterface);
            mWebView.setFocusable(false);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Add js interface of checkMore button when landing page
     *
     * @param jsInterface custom interface object
     */
    private void addJsInterface(PrivacyJsInterface jsInterface) {
        // Registered before loadUrl so the interface is visible to the page's scripts.
        if (mWebView != null) {
            mWebView.addJavascriptInterface(jsInterface, JS_NAME);
            mWebView.addJavascriptInterface(jsInterface, JS_TYPE);
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // Teardown order: dialog, receiver, timer, then the WebView, which is detached from its
        // parent before it is destroyed.
        super.onDestroy();
        if (mWithdrawDialog != null) {
            mWithdrawDialog.dismiss();
            mWithdrawDialog = null;
        }

        if (mNetStateReceiver != null) {
            unregisterReceiver(mNetStateReceiver);
            mNetStateReceiver = null;
        }

        if (mRetryTimer != null) {
            mRetryTimer.cancel();
            mRetryTimer = null;
        }

        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
