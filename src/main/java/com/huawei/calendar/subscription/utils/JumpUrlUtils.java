/*
 * Chooses how to open a url and launches it. Non-network urls go to an outer app through an
 * intent-scheme parse. Network urls outside the trust list, or carrying browser=true, go to an
 * external browser, and the rest open in SubWebViewActivity. checkUrlAndJump applies this choice
 * and returns a code for the route taken; checkIfLoadWithOuter applies the same choice but leaves
 * trusted urls to the caller and reports whether it already handled the url. Browser and outer-app
 * launches report the opening to SubReportHelper, and updateThemeType rewrites the themeType
 * parameter with the current theme.
 */
package com.huawei.calendar.subscription.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.subscription.report.SubReportHelper;
import com.huawei.calendar.subscription.view.activity.SubWebViewActivity;
import com.huawei.calendar.subscription.view.helper.ConfigurationService;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.secure.android.common.webview.UriUtil;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

/**
 * Opens urls in the web view, the browser or an outer app
 */
public class JumpUrlUtils {
    private static final String TAG = JumpUrlUtils.class.getSimpleName();

    /**
     * Positive codes name the route checkUrlAndJump picked; negative codes name reasons a url was
     * not loaded.
     */
    private static final int LOAD_URL_WITH_WEB_VIEW = 1;

    private static final int LOAD_URL_WITH_BROWSER = 2;

    private static final int LOAD_URL_WITH_APP = 3;

    public static final int LOAD_URL_NET_UNCONNECTED = -1;

    private static final int LOAD_URL_EMPTY = -2;

    static final int LOAD_URL_NET_WITHOUT_PERMISSION = -3;

    static final int LOAD_URL_DEVICE_NOT_SUPPORT = -4;

    private JumpUrlUtils() {
    }

    public static int checkUrlAndJump(Context context, String url, String from) {
        int result = 0;
        if (TextUtils.isEmpty(url)) {
            result = LOAD_URL_EMPTY;
        } else if (!URLUtil.isNetworkUrl(url)) {
            loadUrlWithOuterApp(url, context, from);
            result = LOAD_URL_WITH_APP;
        } else {
            String[] trustUrl = ConfigurationService.getTrustList(context);
            // The whole url's host and path are compared against the configured trust list.
            boolean isInTrust = UriUtil.isUrlHostAndPathInWhitelist(url, trustUrl);
            boolean useBrowser = isUrlWithBrowser(url);
            if (!isInTrust || useBrowser) {
                loadUrlWithBrowser(url, context, from);
                result = LOAD_URL_WITH_BROWSER;
            } else {
                loadUrlWithWebView(url, context, from);
                result = LOAD_URL_WITH_WEB_VIEW;
            }
        }
        return result;
    }

    /**
     * check if url includes browser=true
     *
     * @param url url from publish
     * @return true if contains browser=true in url
     */
    public static boolean isUrlWithBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // A case-insensitive substring test, so "BROWSER=TRUE" counts, and so does any longer
            // parameter name that ends in browser=true.
            return url.toLowerCase(Locale.ENGLISH).trim().contains("browser=true");
        }
    }

    /**
     * load url and jump with browser
     *
     * @param url publish picture url
     * @param context context
     * @param from url source
     */
    public static void loadUrlWithBrowser(String url, Context context, String from) {
        Log.i(TAG, "loadUrlWithBrowser");
        if (TextUtils.isEmpty(url) || context == null) {
            Log.i(TAG, "loadUrlWithBrowser TextUtils.isEmpty(url) || context == null");
            return;
        }
        SafeIntent safeIntent = new SafeIntent(new Intent());
        safeIntent.setAction(Intent.ACTION_VIEW);
        safeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse(url);
        safeIntent.setData(uri);
        PackageManager packageManager = context.getPackageManager();
        if (uri == null || packageManager == null) {
            return;
        }
        // The activity is started and the host reported only when at least one activity can handle
        // this VIEW intent; otherwise the call does nothing.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(safeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isStartBrowser = !(resolveInfos == null || resolveInfos.size() <= 0);
        if (isStartBrowser) {
            HwUtils.safeStartActivity(context, safeIntent, TAG);
            SubReportHelper.getInstance().reportBrowserOpen(context, uri.getHost(), from);
        }
    }

    /**
     * load url and jump with webView
     *
     * @param url publish picture url
     * @param context context
     * @param from url source
     */
    public static void loadUrlWithWebView(String url, Context context, String from) {
        Log.i(TAG, "loadUrlWithWebView");
        if (TextUtils.isEmpty(url) || context == null) {
            Log.i(TAG, "loadUrlWithWebView TextUtils.isEmpty(url) || context == null");
            return;
        }

        // An explicit intent to the in-app web view, with the url and its source carried as the
        // "url" and "from" extras.
        SafeIntent safeIntent = new SafeIntent(new Intent(context, SubWebViewActivity.class));
        safeIntent.putExtra("url", url);
        safeIntent.putExtra("from", from);
        Utils.safeStartActivity(context, safeIntent, TAG);
    }

    /**
     * Returns false only for a trusted network url without browser=true; then nothing is launched
     * and the caller loads the url itself. Every other url is launched here and returns true.
     */
    public static boolean checkIfLoadWithOuter(String url, Context context, String from, String[] trustList) {
        boolean isLoadWithOuter = true;
        if (!URLUtil.isNetworkUrl(url)) {
            loadUrlWithOuterApp(url, context, from);
        } else {
            boolean isInTrust = UriUtil.isUrlHostAndPathInWhitelist(url, trustList);
            boolean isUrlWithBrowser = isUrlWithBrowser(url);
            if (!isInTrust || isUrlWithBrowser) {
                loadUrlWithBrowser(url, context, from);
            } else {
                isLoadWithOuter = false;
            }
        }
        return isLoadWithOuter;
    }

    /**
     * load url and jump with outer app
     *
     * @param url publish picture url
     * @param context context
     * @param from url source
     */
    public static void loadUrlWithOuterApp(String url, Context context, String from) {
        Log.i(TAG, "loadUrlWithOuterApp");
        if (TextUtils.isEmpty(url) || context == null) {
            Log.i(TAG, "loadUrlWithWebView TextUtils.isEmpty(url) || context == null");
            return;
        }

        try {
            // URI_INTENT_SCHEME turns intent: urls into their encoded action, data and extras; any
            // other url becomes a VIEW intent with the url as data.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // With BROWSABLE added and component and selector cleared, only browsable activities
            // can resolve the intent, not a component named inside the url.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            Utils.safeStartActivity(context, intent, TAG);
            // Reporting follows the start attempt whatever its outcome, and sends the raw url's
            // scheme, host and path.
            Uri uri = Uri.parse(url);
            if (uri != null) {
                SubReportHelper.getInstance().reportOuterAppOpen(context, uri.getScheme(), uri.getHost(),
                        uri.getPath(), from);
            }
        } catch (URISyntaxException e) {
            // A url that cannot be parsed is logged and is neither started nor reported.
            Log.i(TAG, "loadUrlWithOuterApp URISyntaxException");
        }
    }

    public static String updateThemeType(String url, Context context) {
        String newUrl = "";
        // An empty url or null context returns an empty string, not the input url.
        if (TextUtils.isEmpty(url) || context == null) {
            return newUrl;
        }
        int themeType = TrueSubscriptionUtils.getBrandThemeType(context);
        newUrl = url.replaceAll("(themeType=[^&]*)", "themeType=" + themeType);

        return newUrl;
    }
}
