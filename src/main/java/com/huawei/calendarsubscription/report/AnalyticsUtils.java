/*
 * Wraps an analytics SDK instance behind a lazily created singleton. init builds the operational
 * config from a collect URL in resources with UUID enabled, plus default maintenance and diff
 * configs, and creates the instance under CALENDAR_HA_NORMAL_TAG. It then sets a static flag.
 * onEventReport drops events while that flag is false, and otherwise submits the event to the
 * shared thread pool, so init must run before reports are kept.
 */
package com.huawei.calendarsubscription.report;

import android.content.Context;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;

import java.util.LinkedHashMap;

/**
 * 统计分析类
 */
public class AnalyticsUtils {
    /**
     * 日常运营分析引擎产品TAG
     */
    public static final String CALENDAR_HA_NORMAL_TAG = "calendar_ha_normal_tag";
    /**
     * 默认为日常运营分析配置
     */
    public static final int KEY_OPERATE = 0;
    /**
     * 维护分析引擎配置
     */
    public static final int KEY_MAINTENANCE = 1;
    private static final String TAG = "AnalyticsUtils";

    private static volatile AnalyticsUtils instance = null;

    /**
     * Static and shared by every caller; each init call replaces it.
     */
    private static HiAnalyticsInstance hiAnalytics;

    /**
     * Set only after the instance has been created; if a builder step throws, it stays false and
     * reports keep being dropped.
     */
    private static boolean sIsSdkInitSuccess;

    public static AnalyticsUtils getInstance() {
        if (instance == null) {
            synchronized (AnalyticsUtils.class) {
                if (instance == null) {
                    instance = new AnalyticsUtils();
                }
            }
        }
        return instance;
    }

    /**
     * SDK初始化
     *
     * @param context 当前上下文
     */
    public void init(Context context) {
        // A null context leaves the SDK uninitialized, so every later report is silently
        // discarded.
        if (context == null) {
            return;
        }
        HiAnalyticsConfig operConf = new HiAnalyticsConfig.Builder()
                .setCollectURL(context.getString(R.string.hianalytics_url))
                .setEnableUUID(true)
                .build();

        HiAnalyticsConfig maintConf = new HiAnalyticsConfig.Builder().build();

        HiAnalyticsConfig diffConf = new HiAnalyticsConfig.Builder().build();

        hiAnalytics = new HiAnalyticsInstance.Builder(context)
                .setOperConf(operConf)
                .setMaintConf(maintConf)
                .setDiffConf(diffConf)
                .create(CALENDAR_HA_NORMAL_TAG);
        sIsSdkInitSuccess = true;
    }

    /**
     * @param type  0代表日常运营分析引擎 1表示日常维护分析引擎.
     * @param key   事件ID.
     * @param param 动态传入参数（K-V）.
     */
    public void onEventReport(int type, String key, LinkedHashMap<String, String> param) {
        if (!sIsSdkInitSuccess) {
            return;
        }
        // The event is sent asynchronously with the same param map object. Changes the caller
        // makes to that map after this call can therefore appear in what is sent.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Re-checks the instance on the pool thread, so a null instance skips the send
                // instead of failing there.
                if (hiAnalytics != null) {
                    hiAnalytics.onEvent(type, key, param);
                }
            }
        });
    }

    /**
     * 返回SDK状态
     *
     * @return 返回初始化结果
     */
    public static boolean getInitSdkStatus() {
        return sIsSdkInitSuccess;
    }
}
