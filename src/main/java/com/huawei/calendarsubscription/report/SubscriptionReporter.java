package com.huawei.calendarsubscription.report;

import android.text.TextUtils;

import com.huawei.android.app.HiViewEx;
import com.huawei.bd.Reporter;
import com.huawei.calendarsubscription.helper.MobileInfoHelper;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.calendarsubscription.utils.GsonUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * the subscription of calendar report to bd
 *
 */
public class SubscriptionReporter {
    /**
     * event id of browser load h5
     */
    public static final int BROWSER_LOAD_H5 = 265;
    /**
     * event id of calendar internet access
     */
    public static final int CALENDAR_INTERNET_ACCESS = 154;
    /**
     * Added to the event id only on the HiViewEx path, e.g. 990730000 + 265 = 990730265. The
     * Reporter fallback uses the plain id.
     */
    private static final int CALENDAR_HEAD = 990730000;
    /**
     * event id of outer application load url
     */
    public static final int OUTER_APP_LOAD_URL = 269;
    /**
     * event id of expose network error view
     */
    public static final int EXPOSE_NETWORK_ERROR_VIEW = 263;
    /**
     * event id of interface call
     */
    public static final int INTERFACE_CALL = 270;
    /**
     * event id of download template
     */
    public static final int DOWNLOAD_TEMPLATE = 271;
    /**
     * event id of click recommend card to jump
     */
    public static final int CLICK_RECOMMEND_CARD_TO_JUMP = 264;
    /**
     * event id of click service card to jump
     */
    public static final int CLICK_SERVICE_CARD_TO_JUMP = 268;
    /**
     * event id of web view load h5
     */
    public static final int WEB_VIEW_LOAD_H5_MONITOR = 272;
    /**
     * event id of recommend subscription card expose
     */
    public static final int RECOMMEND_SUBSCRIPTION_CARD_EXPOSE = 257;
    /**
     * event id of subscription service card expose
     */
    public static final int SUBSCRIPTION_SERVICE_CARD_EXPOSE = 266;
    /**
     * event id of third party h5 expose
     */
    public static final int THIRD_PARTY_H5_EXPOSE = 267;
    /**
     * event id of click more detail in close dialog
     */
    public static final int CLICK_MORE_DETAIL_IN_CLOSE_DIALOG = 258;
    /**
     * event id of close card click button
     */
    public static final int CLOSE_CARD_CLICK_BUTTON = 259;
    /**
     * event id of click recommend card subcribe button
     */
    public static final int CLICK_RECOMMEND_CARD_SUBSCRIBE_BUTTON = 260;
    /**
     * event id of click subscription management
     */
    public static final int CLICK_SUBSCRIPTION_MANAGEMENT = 261;
    /**
     * event id of close recommend card dialog expose
     */
    public static final int CLOSE_RECOMMEND_CARD_DIALOG_EXPOSE = 262;
    /**
     * event id of link pull up to report
     */
    public static final int LINK_PULL_UP_TO_REPORT = 307;

    /**
     * Drops the event when there is no app context or the id is not positive. The send itself runs
     * on CalendarThreadPool, and the context is read again there.
     */
    private static void reportE(final int eventId, final String eventMsg) {
        if (Utils.getAppContext() == null || eventId <= 0) {
            return;
        }
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // MobileInfoHelper.isEmui11o0o0 picks the reporting channel for each event when
                // the task runs.
                if (!MobileInfoHelper.isEmui11o0o0()) {
                    Reporter.e(Utils.getAppContext(), eventId, eventMsg);
                } else {
                    reportHiEventByContext(eventId, eventMsg);
                }
            }
        });
    }

    private static void reportHiEventByContext(int eventId, String eventMsg) {
        if (Utils.getAppContext() == null) {
            return;
        }
        // A null or empty message is sent as "" so HiViewEx.byContent never receives null.
        if (TextUtils.isEmpty(eventMsg)) {
            eventMsg = "";
        }
        // The same offset is applied as in the JSON path, e.g. 990730000 + 154 = 990730154.
        int id = CALENDAR_HEAD + eventId;
        try {
            HiViewEx.report(HiViewEx.byContent(id, Utils.getAppContext(), eventMsg));
        } catch (NoClassDefFoundError error) {
            Reporter.e(Utils.getAppContext(), eventId, eventMsg);
        }
    }

    /**
     * The same guards apply as in reportE. The JSONObject is read later on the pool thread, so
     * callers must not modify it after this call.
     */
    private static void reportEventByJson(final int reportId, final JSONObject jsonObject) {
        if (Utils.getAppContext() == null || reportId <= 0) {
            return;
        }
        HwLog.debug("SubscriptionReporter", "mReportLog reportId: " + reportId);
        CalendarThreadPool.getInstance().execute(() -> {
            if (!MobileInfoHelper.isEmui11o0o0()) {
                Reporter.j(Utils.getAppContext(), reportId, jsonObject);
            } else {
                reportHiEventByJson(reportId, jsonObject);
            }
        });
    }

    private static void reportHiEventByJson(int eventId, JSONObject jsonObject) {
        // A null JSON object is dropped here, before any offset or logging.
        if (Utils.getAppContext() == null || jsonObject == null) {
            return;
        }
        int id = CALENDAR_HEAD + eventId;

        HwLog.debug("BdReport", "eventId=" + id + " json=" + GsonUtil.toJson(jsonObject));
        try {
            HiViewEx.report(HiViewEx.byJson(id, jsonObject).putAppInfo(Utils.getAppContext()));
        } catch (NoClassDefFoundError error) {
            Reporter.j(Utils.getAppContext(), eventId, jsonObject);
        }
    }

    /**
     * report subscription string
     *
     * @param reportId  report id
     * @param jsonValue report json value
     */
    public static void reportSubscribeEvents(int reportId, String jsonValue) {
        SubscriptionReporter.reportE(reportId, jsonValue);
    }

    /**
     * report subscription json
     *
     * @param reportId  report id
     * @param bodyValue report json object
     */
    public static void reportSubscribeJson(int reportId, JSONObject bodyValue) {
        SubscriptionReporter.reportEventByJson(reportId, bodyValue);
    }

    /**
     * report internet access status
     *
     * @param wifiStatus access status
     */
    public static void reportInternetAccess(boolean wifiStatus) {
        // Sends "{status:1}" for true and "{status:0}" for false. The key is unquoted, so the
        // message is not strict JSON and goes through the string path. Locale.ENGLISH keeps the
        // digit formatting fixed.
        reportE(CALENDAR_INTERNET_ACCESS, String.format(Locale.ENGLISH, "{status:%d}", wifiStatus ? 1 : 0));
    }
}
