/*
 * Builds analytics events for important-day creation, editing, counting and card saving, and hands
 * them to the analytics SDK on a shared thread pool. initSdkHianalytics must run first with a
 * non-null context: it configures the collector and sets the static init flag, and
 * report2HiAnalytics silently drops every event while that flag is false. Each public report
 * method fills a HiAnalyticsData with the operate event type, an event name and an
 * insertion-ordered map of string values.
 */
package com.android.calendar;

import android.content.Context;

import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.calendar.fa.DateInfo;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hianalytics.v2.HiAnalyticsConf;

import java.util.LinkedHashMap;

public class CalendarHiAnalyticsUtil {
    /**
     * 重要日期-保存场景-编辑
     */
    private static final String HIANALYTICS_NEW_EDIT_IMPORTANT_DAY = "newOrEditImportantDay";

    /**
     * 重要日期-数量上报
     */
    private static final String HIANALYTICS_IMPORTANT_DAY_COUNT = "importantDayCount";

    /**
     * 重要日期-通过提示创建
     */
    private static final String HIANALYTICS_NEW_IMPORTANT_DAY = "newImportantDay";

    /**
     * 重要日期卡片-新增编辑保存
     */
    private static final String HIANALYTICS_NEW_EDIT_IMPORTANT_DAY_CARD = "newOrEditImportantDayCard";

    /**
     * operate
     */
    private static final int KEY_OPERATE = 0;

    /**
     * 自动上报阈值
     */
    private static final int AUTO_REPORT_THRESHOLD = 50;

    /**
     * 卡片类型
     */
    private static int CARD_TYPE_2X2 = 2;

    /**
     * Card dimension codes reported under cardDim; every card type other than the 2x4 one is
     * reported with the 2x2 code.
     */
    private static int CARD_TYPE_2X4 = 3;

    /**
     * Gates every report; false until initSdkHianalytics finishes configuring the SDK, and reset
     * to false when init gets a null context.
     */
    private static boolean sIsSdkInitSuccess;

    private CalendarHiAnalyticsUtil() {
    }

    /**
     * 日历应用初始化SDK接口
     *
     * @param context 上下文
     */
    public static void initSdkHianalytics(Context context) {
        if (context == null) {
            sIsSdkInitSuccess = false;
            return;
        }
        // 构造HiAnalyticsConf.Builder对象
        HiAnalyticsConf.Builder builder = new HiAnalyticsConf.Builder(context);
        // 配置采集服务的地址
        String corpUrl = context.getString(R.string.hianalytics_collect_url);
        // The same collector URL is registered for report types 0 and 1, Android ID, UDID and UUID
        // collection are turned off, and the auto-report threshold is set to 50.
        builder.setCollectURL(0, corpUrl)
                .setCollectURL(1, corpUrl)
                .setEnableAndroidID(false)
                .setEnableUDID(false)
                .setEnableUUID(false)
                .setAutoReportThreshold(AUTO_REPORT_THRESHOLD).create();
        // Reached only if create() did not throw, so a true flag means the configuration was
        // actually built.
        sIsSdkInitSuccess = true;
    }

    public static void reportNewOrEditImportantDayInfo(int saveType, int importantDayType,
                                                       int cycleType) {
        HiAnalyticsData data = new HiAnalyticsData();
        data.reportType = KEY_OPERATE;
        data.reportMethod = HIANALYTICS_NEW_EDIT_IMPORTANT_DAY;
        // LinkedHashMap keeps the keys in insertion order when the payload is handed to the SDK.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("saveType", String.valueOf(saveType));
        linkedHashMap.put("importantType",
                String.valueOf(importantDayType));
        linkedHashMap.put("lunarYearlyRepeat",
                String.valueOf(cycleType));
        data.reportData = linkedHashMap;
        report2HiAnalytics(data);
    }

    public static void reportImportantDayCount(String date, int count) {
        HiAnalyticsData data = new HiAnalyticsData();
        data.reportType = KEY_OPERATE;
        data.reportMethod = HIANALYTICS_IMPORTANT_DAY_COUNT;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("date", date);
        linkedHashMap.put("importantDayCount", String.valueOf(count));
        data.reportData = linkedHashMap;
        report2HiAnalytics(data);
    }

    public static void reportCreateImportantDayFromTips() {
        HiAnalyticsData data = new HiAnalyticsData();
        data.reportType = KEY_OPERATE;
        data.reportMethod = HIANALYTICS_NEW_IMPORTANT_DAY;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("new_important_day",
                "new_important_day");
        data.reportData = linkedHashMap;
        report2HiAnalytics(data);
    }

    public static void reportNewOrEditImportantDayCard(int saveType, DateInfo dateInfo) {
        HiAnalyticsData data = new HiAnalyticsData();
        data.reportType = KEY_OPERATE;
        data.reportMethod = HIANALYTICS_NEW_EDIT_IMPORTANT_DAY_CARD;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("saveType", String.valueOf(saveType));
        // Example: a card type of "importantDay2x4" reports cardDim 3, while any other string
        // reports 2; getCardType() must not return null, since equals is called on it.
        int cardType = dateInfo.getCardType().equals(
                "importantDay2x4") ? CARD_TYPE_2X4 : CARD_TYPE_2X2;
        linkedHashMap.put("cardDim", String.valueOf(cardType));
        linkedHashMap.put("date", dateInfo.getSpecificDay());
        linkedHashMap.put("background",
                String.valueOf(dateInfo.getBackgroundIndex()));
        linkedHashMap.put("color", String.valueOf(dateInfo.getColorIndex()));
        linkedHashMap.put("gradients", String.valueOf(dateInfo.getGradientsIndex()));
        linkedHashMap.put("texture", String.valueOf(dateInfo.getTextureIndex()));
        linkedHashMap.put("gradientTexture", String.valueOf(
                dateInfo.getGradientTextureIndex()));
        linkedHashMap.put("textStyle", dateInfo.getLayoutStyle());
        // Only repeat type 3 is flagged as a recent festival (1); every other repeat type reports
        // 0.
        int festivalCardFlag = dateInfo.getRepeatType() == 3 ? 1 : 0;
        linkedHashMap.put("recentFestival", String.valueOf(festivalCardFlag));
        data.reportData = linkedHashMap;
        report2HiAnalytics(data);
    }

    private static void report2HiAnalytics(final HiAnalyticsData hiAnalyticsData) {
        // Events raised before initialization, or after init received a null context, are
        // discarded rather than queued.
        if (!sIsSdkInitSuccess || hiAnalyticsData == null) {
            return;
        }
        // The SDK call runs on the shared pool instead of the caller's thread; the data object is
        // captured by the runnable and read when it runs.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HiAnalytics.onEvent(hiAnalyticsData.reportType, hiAnalyticsData.reportMethod,
                        hiAnalyticsData.reportData);
            }
        });
    }

    public static boolean getInitSdkStatus() {
        return sIsSdkInitSuccess;
    }

    /**
     * Value holder passed from the report methods to report2HiAnalytics: event type, event name
     * and the key/value payload.
     */
    static class HiAnalyticsData {
        int reportType;
        String reportMethod;
        LinkedHashMap<String, String> reportData;
    }
}
