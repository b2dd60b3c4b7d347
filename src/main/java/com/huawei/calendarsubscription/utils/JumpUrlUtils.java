/*
 * Decides where a link opens and returns an int code for the route taken: the in-app
 * SubWebViewActivity, an existing SubSafeWebView, the external browser, or another app through an
 * intent URI. The two check-and-jump methods first reject empty URLs. They then send links on the
 * trust list without "browser=true" to a web view, and all other links to the browser.
 * jumpToThirdAppOrPage reads a JSON state parameter and prefers a deep link into an installed app
 * of a high enough version. If that fails it tries a reserved deep link, then falls back to the
 * trust/browser check. Browser and outer-app opens are reported through SubReportHelper together
 * with the source.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.ActivityOptionsCompat;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.view.activity.SubWebViewActivity;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.webview.SubSafeWebView;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.secure.android.common.webview.UriUtil;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转地址的公共类
 *
 */
public class JumpUrlUtils {
    /**
     * 网络未连接
     */
    public static final int LOAD_URL_NET_UNCONNECTED = -1;

    /**
     * Negative codes mean nothing was opened; positive codes name the route taken.
     */
    static final int LOAD_URL_NET_WITHOUT_PERMISSION = -3;

    /**
     * 设备不支持
     */
    static final int LOAD_URL_DEVICE_NOT_SUPPORT = -4;

    private static final String TAG = "JumpUrlUtils";

    /**
     * Returned for an empty URL and for a state parameter that is not valid JSON.
     */
    private static final int LOAD_URL_EMPTY = -2;

    /**
     * checkUrlAndJump returns 1, 2 or 3; checkWitheUrlAndJump returns only 1 or 2.
     */
    private static final int LOAD_URL_WITH_WEB_VIEW = 1;

    private static final int LOAD_URL_WITH_BROWSER = 2;

    private static final int LOAD_URL_WITH_APP = 3;

    /**
     * Codes 4 to 6 come only from jumpToThirdAppOrPage. Code 6 means minversion was not an
     * integer, and no link is opened in that case.
     */
    private static final int LOAD_PRIMARY_URL_WITH_APP = 4;

    private static final int LOAD_RESERVED_LINK_WITH_APP = 5;

    private static final int LOAD_PRIMARY_URL_WITH_APP_ERROR = 6;

    /**
     * JSON keys read from the state parameter. KEY_FROM is also read as a query parameter of a
     * deep link.
     */
    private static final String KEY_TARGET = "target";

    private static final String KEY_FROM = "from";

    private static final String KEY_PACKAGE_NAME = "apppackage";

    private static final String KEY_PRIMARY_URL = "primaryUrl";

    private static final String KEY_RESERVED_LINK = "reservedlink";

    private static final String KEY_MIN_VERSION = "minversion";

    private JumpUrlUtils() {

    }

    /**
     * 检查Url并且跳转
     *
     * @param context context
     * @param url url
     * @param source 跳转来源
     * @return 跳转的方式
     */
    public static int checkUrlAndJump(Context context, String url, String source) {
        if (TextUtils.isEmpty(url)) {
            return LOAD_URL_EMPTY;
        }

        if (!URLUtil.isNetworkUrl(url)) {
            // 不是网络请求，跳转其他的App
            loadUrlWithOuterApp(url, context, source);
            return LOAD_URL_WITH_APP;
        }
        // The URL's host and path must match an entry in the trust list kept by
        // ConfigurationService.
        boolean isTrustedList = UriUtil.isUrlHostAndPathInWhitelist(url,
            ConfigurationService
                .getTrustList(context));
        boolean isUseBrowser = isUrlWithBrowser(url);
        if (isTrustedList && !isUseBrowser) {
            loadUrlWithWebView(url, context, source);
            return LOAD_URL_WITH_WEB_VIEW;
        } else {
            loadUrlWithBrowser(url, context, source);
            return LOAD_URL_WITH_BROWSER;
        }
    }

    /**
     * 是否包含使用浏览器的参数
     *
     * @param url url
     * @return 是否包含使用浏览器的参数
     */
    public static boolean isUrlWithBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Case-insensitive substring match anywhere in the URL. "Browser=TRUE" counts, and so does
        // a longer parameter name such as "xbrowser=true".
        String urlLowerCase = url.toLowerCase(Locale.ENGLISH).trim();
        return urlLowerCase.contains("browser=true");
    }

    /**
     * 使用浏览器加载链接
     *
     * @param url 链接
     * @param context 上下文
     * @param from 跳转来源
     */
    public static void loadUrlWithBrowser(String url, Context context, String from) {
        HwLog.info(TAG, "loadUrlWithBrowser");
        if (TextUtils.isEmpty(url) || context == null) {
            HwLog.info(TAG, "loadUrlWithBrowser TextUtils.isEmpty(url) || context == null");
            return;
        }

        SafeIntent intent = new SafeIntent(new Intent());
        intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW with the default category matches the way startActivity resolves implicit
        // intents, so the query below predicts the launch.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        PackageManager pm = context.getPackageManager();
        if (uri != null && pm != null) {
            List<ResolveInfo> listInfos = pm
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean start = false;
            if (listInfos != null && listInfos.size() > 0) {
                start = true;
            }
            if (start) {
                HwUtils.safeStartActivity(context, intent, TAG);
                // Reports the URL's host and the source only after a launch was attempted.
                SubReportHelper.getInstance().reportBrowserOpen(uri.getHost(), from);
            }
        }
    }

    /**
     * 通过应用WebView加载链接
     *
     * @param url 加载地址
     * @param context 上下文
     * @param from 跳转来源
     */
    public static void loadUrlWithWebView(String url, Context context, String from) {
        HwLog.info(TAG, "loadUrlWithWebView");
        if (TextUtils.isEmpty(url) || context == null) {
            HwLog.info(TAG, "loadUrlWithWebView TextUtils.isEmpty(url) || context == null");
            return;
        }
        // A non-empty "third_web_uri" config value only adds the slide-in animation options to the
        // intent.
        String thirdWebUri = ConfigurationService.getStringInConfigSp(context, "third_web_uri", "");
        Intent intent = new Intent(context, SubWebViewActivity.class);
        if (!TextUtils.isEmpty(thirdWebUri)) {
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeCustomAnimation(context,
                    R.anim.sub_slide_in_right, R.anim.sub_animo_no);
            // The animation bundle is stored as intent extras; it is not passed as start options.
            intent.putExtras(activityOptionsCompat
                .toBundle());
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        safeIntent.putExtra("url", url);
        safeIntent.putExtra("from", from);
        // setFlags replaces any earlier flags. NEW_TASK lets a non-Activity context start the
        // activity.
        safeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.safeStartActivity(context, safeIntent, TAG);

    }

    /**
     * 通过应用WebView加载链接
     *
     * @param url 加载地址
     * @param context 上下文
     * @param from 跳转来源
     * @param target 打开目标，_blank 时新开页面加载
     * @param subSafeWebView WebView
     */
    public static void loadUrlWithWebView(String url, final Context context, final String from,
        final String target, final SubSafeWebView subSafeWebView) {
        HwLog.info(TAG, "loadUrlWithWebView target : " + target);
        // "_blank" opens a new SubWebViewActivity; any other target reloads the given view. Both
        // run on the main thread because WebView calls must come from the UI thread. A non-blank
        // target with a null view does nothing.
        if (TextUtils.equals(target, "_blank")) {
            BackgroundTaskUtils
                .postInMainThread(() -> JumpUrlUtils.loadUrlWithWebView(url, context, from));
        } else if (subSafeWebView != null) {
            BackgroundTaskUtils.postInMainThread(() -> subSafeWebView.loadUrl(url));
        }
    }

    /**
     * 检查Url，是否满足使用外部应用打开的条件
     *
     * @param url loadUrl
     * @param context context
     * @param from from
     * @param whitelist 白名单
     * @return 是否满足条件
     */
    public static boolean checkIfLoadWithOuter(String url, Context context, String from,
        String[] whitelist) {
        // Returns true when the URL was handed to an outer app or the browser, and false when the
        // caller should load it itself. Unlike checkUrlAndJump, the whitelist comes from the
        // caller.
        if (!URLUtil.isNetworkUrl(url)) {
            // 不是网络请求，跳转其他的App
            loadUrlWithOuterApp(url, context, from);
            return true;
        }
        boolean isTrustedList = UriUtil.isUrlHostAndPathInWhitelist(url, whitelist);
        boolean isUseBrowser = isUrlWithBrowser(url);
        if (!isTrustedList || isUseBrowser) {
            loadUrlWithBrowser(url, context, from);
            return true;
        }
        return false;
    }

    /**
     * 使用外部应用加载url
     *
     * @param url 链接地址
     * @param context 操作对象
     * @param from 地址来源
     */
    public static void loadUrlWithOuterApp(String url, Context context, String from) {
        HwLog.info(TAG, "loadUrlWithOuterApp");
        if (TextUtils.isEmpty(url) || context == null) {
            HwLog.info(TAG, "loadUrlWithWebView TextUtils.isEmpty(url) || context == null");
            return;
        }

        try {
            // URI_INTENT_SCHEME lets "intent:" URIs carry action, package and extras. Plain URIs
            // become a VIEW intent with that data.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            String thirdWebUri = ConfigurationService.getStringInConfigSp(context, "third_web_uri", "");
            if (!TextUtils.isEmpty(thirdWebUri)) {
                // NEW_TASK is added only when the "third_web_uri" config value is set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The browsable category, and clearing any component and selector parsed from the URI,
            // make resolution go by action, data and category. It does not go by an explicit
            // target named in the link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            Utils.safeStartActivity(context, intent, TAG);
            Uri uri = Uri.parse(url);
            // Reports scheme, host and path of the original URL with the source after the start
            // attempt.
            if (uri != null) {
                SubReportHelper.getInstance()
                    .reportOuterAppOpen(uri.getScheme(), uri.getHost(), uri.getPath(), from);
            }
        } catch (URISyntaxException e) {
            // An unparsable URI is only logged, and nothing is started or reported.
            HwLog.info(TAG, "loadUrlWithOuterApp URISyntaxException");
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "loadUrlWithOuterApp IllegalArgumentException " + HwLog.printException(
                e));
        }
    }

    /**
     * 更新主题类型
     *
     * @param url 跳转的url
     * @param context Context
     * @return 带有主题的地址
     */
    public static String updateThemeType(String url, Context context) {
        // An empty URL or null context gives "" rather than the input.
        if (TextUtils.isEmpty(url) || context == null) {
            return "";
        }

        String replace = "themeType=" + TrueSubscriptionUtils.getBrandThemeType(context);
        // Every "themeType=value" up to the next '&' is replaced. For example "p?themeType=a&x=1"
        // becomes "p?themeType=<brand type>&x=1". A URL without themeType is returned unchanged.
        return url.replaceAll("(themeType=[^&]*)", replace);

    }

    /**
     * 检查Url并且跳转
     *
     * @param context context
     * @param url 访问的地址
     * @param source 跳转来源
     * @param target 打开目标，_blank 时新开页面加载
     * @param subSafeWebView WebView
     * @return 加载的方式
     */
    public static int checkWitheUrlAndJump(Context context, String url, String source,
        String target, final SubSafeWebView subSafeWebView) {
        // Unlike checkUrlAndJump, there is no network-scheme check first. The web-view route uses
        // the target-aware overload.
        HwLog.info(TAG, "checkWitheUrlAndJump : ");
        if (TextUtils.isEmpty(url)) {
            return LOAD_URL_EMPTY;
        }

        boolean isTrustedList = UriUtil.isUrlHostAndPathInWhitelist(url,
            ConfigurationService
                .getTrustList(context));
        boolean isUseBrowser = isUrlWithBrowser(url);

        HwLog.info(TAG, "isInTrust && !useBrowser : " + (isTrustedList && !isUseBrowser));
        if (isTrustedList && !isUseBrowser) {
            loadUrlWithWebView(url, context, source, target, subSafeWebView);
            return LOAD_URL_WITH_WEB_VIEW;
        } else {
            loadUrlWithBrowser(url, context, source);
            return LOAD_URL_WITH_BROWSER;
        }
    }

    /**
     * 跳转到第三方应用或者网页
     *
     * @param context 上下文
     * @param stateParameter 跳转链接以及相关状态参数，用于向第三方链接跳转页传递信息
     * @param subSafeWebView WebView
     * @return 跳转的方式
     */
    public static int jumpToThirdAppOrPage(Context context, String stateParameter,
        final SubSafeWebView subSafeWebView) {
        HwLog.info(TAG, "jumpToThirdAppOrPage : ");
        int result;
        try {
            // A malformed state parameter throws JSONException and ends with LOAD_URL_EMPTY.
            JSONObject jsonObject = new JSONObject(stateParameter);
            // optString gives "" for missing keys, so an absent package name is checked as
            // installed like any other value.
            String apppackage = jsonObject.optString(KEY_PACKAGE_NAME);
            boolean isInstall = Utils.isAppInstalled(context, apppackage);
            String minversion = jsonObject.optString(KEY_MIN_VERSION);
            boolean isSupportVersionCode = true;
            // The version is compared only when minversion is given and the app is installed;
            // otherwise isSupportVersionCode stays true.
            if (!TextUtils.isEmpty(minversion) && isInstall) {
                String versionCode = Utils.getApkVersionCode(context, apppackage);
                if (!Utils.isInteger(minversion)) {
                    HwLog.error(TAG, "jump to third apk version code format is error !!!");
                    return LOAD_PRIMARY_URL_WITH_APP_ERROR;
                }
                isSupportVersionCode = Utils.isSupportVersionCode(minversion, versionCode);
            }
            String target = jsonObject.optString(KEY_TARGET);
            String source = jsonObject.optString(KEY_FROM);
            String primaryUrl = jsonObject.optString(KEY_PRIMARY_URL);

            if (Utils.isDeepLinkUrl(primaryUrl)) {
                // 是深层链接
                HwLog.info(TAG, "isAppInstalled : " + isInstall);
                // The primary deep link opens the app only when both the install check and the
                // version check pass.
                if (isInstall && isSupportVersionCode) {
                    loadUrlWithOuterAppByDeepLink(context, primaryUrl);
                    return LOAD_PRIMARY_URL_WITH_APP;
                } else {
                    String reservedLink = jsonObject.optString(KEY_RESERVED_LINK);
                    boolean isReservedDeepLinkUrl = Utils.isDeepLinkUrl(reservedLink);
                    HwLog.info(TAG, "isReservedDeepLinkUrl : " + isReservedDeepLinkUrl);
                    // A reserved deep link opens the app with code 5. Any other reserved link goes
                    // through the trust/browser check, which returns LOAD_URL_EMPTY when it is
                    // missing.
                    if (isReservedDeepLinkUrl) {
                        loadUrlWithOuterAppByDeepLink(context, reservedLink);
                        return LOAD_RESERVED_LINK_WITH_APP;
                    } else {
                        return checkWitheUrlAndJump(context, reservedLink, source, target,
                            subSafeWebView);
                    }
                }
            } else {
                // A primary URL that is not a deep link skips the app checks and goes straight to
                // the trust/browser decision.
                return checkWitheUrlAndJump(context, primaryUrl, source, target, subSafeWebView);
            }
        } catch (JSONException e) {
            HwLog
                .info(TAG, "jumpToThirdAppOrPage JSONException : " + HwLog.printException(e));
            // The only assignment of result; every path through the try block returns directly.
            result = LOAD_URL_EMPTY;
        }
        return result;
    }

    /**
     * The report source comes from the deep link's own "from" query parameter, not from the JSON.
     * An http or https URL is ignored here.
     */
    private static void loadUrlWithOuterAppByDeepLink(Context context, String url) {
        HwLog.info(TAG, "loadUrlWithOuterAppByDeepLink : ");
        Uri uri = Uri.parse(url);
        String from = StringUtils.getQueryParameter(uri, KEY_FROM);

        if (!URLUtil.isNetworkUrl(url)) {
            // 不是网络请求，跳转其他的App
            loadUrlWithOuterApp(url, context, from);
        }
    }

    /**
     * 跳转到外部链接
     *
     * @param context 上下文
     * @param linkUrl 链接url
     */
    public static void jumpToOther(Context context, String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }

        SafeIntent intent = new SafeIntent(new Intent());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No handler query is made first, unlike loadUrlWithBrowser; start failures are left to
        // Utils.safeStartActivity.
        intent.setData(Uri.parse(linkUrl));
        Utils.safeStartActivity(context, intent, TAG);
    }
}
