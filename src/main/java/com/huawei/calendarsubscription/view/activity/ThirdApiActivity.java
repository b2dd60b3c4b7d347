/*
 * Receives a deep link or the START_ACTIVITY extra, routes it to another page and then finishes.
 * onCreate calls startPage once. startPage joins the URI host and path and compares the result
 * with string resources to pick a route. A course-timetable link, or START_ACTIVITY "1", opens the
 * timetable through the plugin when it is present, loaded and initialised, and otherwise goes to
 * the calendar home page. A subscription link has its query parameters read, reported and stored
 * in config preferences. It then opens a web page after the server subscription config confirms
 * support, or goes to the home page. Any other link is logged and the activity finishes without
 * opening a page.
 */
package com.huawei.calendarsubscription.view.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.calendarsubscription.CalendarSubscriptionModule;
import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.plugin.impl.PluginServiceCaller;
import com.huawei.calendarsubscription.plugin.impl.PluginUpdateHelper;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.JumpUrlUtils;
import com.huawei.calendarsubscription.utils.StringUtils;
import com.huawei.calendarsubscription.view.helper.ActivityMgr;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.calendarsubscription.view.helper.SubRecommendService;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * 第三方接口
 *
 */
public class ThirdApiActivity extends BaseActivity {
    /**
     * Extra key whose value COURSE_TIMETABLE selects the timetable route even when no URI matches.
     */
    public static final String START_ACTIVITY = "START_ACTIVITY";

    private static final String TAG = "ThirdApiActivity";

    public static final String COURSE_TIMETABLE = "1";

    /**
     * Set from the toPage query parameter. A value equal to COURSE_TIMETABLE keeps the
     * subscription route off the web page.
     */
    private String toPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPage();
    }

    private void startPage() {
        final SafeIntent newIntent = new SafeIntent(getIntent());
        Uri intentUri = newIntent.getData();
        String startActivity = newIntent.getStringExtra(START_ACTIVITY);
        String host = "";

        if (intentUri != null) {
            host = intentUri.getHost() + intentUri.getPath();
        }

        // The plugin must exist, be loaded and be initialised. If any of these checks fails, the
        // user is sent to the home page instead.
        if (this.getString(R.string.course_timetable_host).equals(host) || COURSE_TIMETABLE.equals(startActivity)) {
            // 从订阅拉起课表
            if (PluginUpdateHelper.pluginIsExist()
                    && PluginUpdateHelper.getInstance().isLoadPlugin(this)) {
                if (PluginServiceCaller.getInstance().isInit()) {
                    startCourseTable(intentUri);
                } else {
                    finishToHome();
                }
            } else {
                finishToHome();
            }
        } else if (this.getString(R.string.sub_url_host).equals(host)) {
            String subUrl = StringUtils.getQueryParameter(intentUri, "url");
            toPage = StringUtils.getQueryParameter(intentUri, "toPage");
            String subUrlServiceID = StringUtils.getQueryParameter(intentUri, "serviceID");
            boolean isSupportSubscriptService =
                    CalendarSubscriptionModule.isSubscriptionSupported(this);
            if (TextUtils.isEmpty(subUrlServiceID)) {
                // serviceID wins; autoSubServiceID is read only when serviceID is missing or
                // empty.
                subUrlServiceID = StringUtils.getQueryParameter(intentUri, "autoSubServiceID");
            }
            SubReportHelper.getInstance().linkPullUpToReport(subUrl, toPage, subUrlServiceID);
            // The full incoming URI is saved before branching, so it is stored whichever page
            // opens next.
            ConfigurationService.saveStringInConfigSp(this, "third_web_uri",
                    intentUri != null ? intentUri.toString() : "");
            HwLog.info(TAG, "url is empty:  " + TextUtils.isEmpty(subUrl)
                    + " isSupportSubscriptService: " + isSupportSubscriptService);
            // The web route needs all three: a non-empty url, device support and a toPage other
            // than "1". For example, toPage=1 with a url still goes to the home page after saving
            // serviceID.
            if (!TextUtils.isEmpty(subUrl)  && isSupportSubscriptService
                    && !TextUtils.equals(toPage, COURSE_TIMETABLE)) {
                // These two entries are emptied so that values from an earlier link are not left
                // in place. The server config check then picks the web page or the home page
                // through one of the two callbacks.
                ConfigurationService.saveStringInConfigSp(this, "serviceID", "");
                ConfigurationService.saveStringInConfigSp(this, "third_web_subscript_info", "");
                ConfigurationService.getInstance().getSubscriptionConfigWithSp(this,
                        () -> {
                            HwLog.info(TAG, "is Support subscription");
                            // Any open SubWebViewActivity is closed by class name before the new
                            // page starts.
                            ActivityMgr.INSTANCE.finishActivityByName(
                                    SubWebViewActivity.class.getSimpleName());
                            startWebViewPage(intentUri, subUrl);
                        },
                        () -> {
                            HwLog.info(TAG, "not Support subscription");
                            startCalenderHomePage();
                        });
            } else {
                // Stores this link's serviceID, which may be empty.
                ConfigurationService.saveStringInConfigSp(this, "serviceID", subUrlServiceID);
                startCalenderHomePage();
            }
        } else {
            // Only logs and finishes. No page is opened.
            HwLog.error(TAG, "startPage fail host url is wrong");
            finish();
        }
    }

    private void startCourseTable(final Uri intentUri) {
        // isInit is checked again here, and finishToHome is the fallback when it is false.
        if (PluginServiceCaller.getInstance().isInit()) {
            HwLog.info(TAG, "startCourseTable: TimeTableHomeActivity.");
            PluginServiceCaller.getInstance().startCourseActivity(this, intentUri, null);
            finish();
        } else {
            HwLog.info(TAG, "startCourseTable: plugin not init.");
            finishToHome();
        }
    }

    private void startCalenderHomePage() {
        jumpToOther(this, getString(R.string.calendar_home_page_link));
        finish();
    }

    private void startWebViewPage(Uri intentUri, String subUrl) {
        String from = StringUtils.getQueryParameter(intentUri, "from");
        // Query parameters taken from the incoming URI by StringUtils.getUrlParams are appended to
        // subUrl. from is passed separately.
        String params = StringUtils.getUrlParams(intentUri.toString(), subUrl);
        JumpUrlUtils.checkUrlAndJump(this, subUrl + params, from);
        finish();
    }

    protected void jumpToOther(Context context, String url) {
        // An empty url launches nothing, and the config request below is skipped too.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SafeIntent intent = new SafeIntent(new Intent());
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP removes activities above an existing instance of the target. A non-Activity
        // context also needs NEW_TASK, since only an Activity can start another activity in its
        // own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Only for an Activity context, this also requests the subscription config. When the
            // device supports subscription, it fetches recommendations. The launch below happens
            // whichever callback runs.
            ConfigurationService.getInstance().getSubscriptionConfig(context,
                () -> {
                    HwLog.info(TAG, "This device is support subscript service now!");
                    if (CalendarSubscriptionModule.isSubscriptionSupported(context)) {
                        SubRecommendService.getRecommendService(context);
                    }
                },
                () -> HwLog.info(TAG,
                    "This device is not support subscript service according to server " +
                                "configuration."));
        }
        intent.setData(Uri.parse(url));
        try {
            // Goes through the BaseActivity override. That override sees a SafeIntent and passes
            // it on unchanged.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwLog.warn(TAG, "jumpToOther ActivityNotFoundException");
        }
    }

    /**
     * 拉起失败，返回主页
     */
    public void finishToHome() {
        // Goes through JumpUrlUtils.jumpToOther rather than this class's jumpToOther, then
        // finishes.
        JumpUrlUtils.jumpToOther(this, getString(R.string.calendar_home_page_link));
        finish();
    }
}
