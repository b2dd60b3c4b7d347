/*
 * Tracks call times for one name against several frequency rules and reports a stack trace when a
 * rule's limit is exceeded. Rules are sorted by window length, shortest first, and each one has
 * its own list of call times. A call drops times older than the rule's window, adds the current
 * time and triggers when the count passes the limit. A trigger clears that list and records a
 * DirectReportInfo; the next calls inside the follow-up window are reported directly, up to the
 * follow-up count, without being counted. Every instance shares one static lock.
 */
package com.huawei.hvi.foundation.utils.invokestat;

import android.os.SystemClock;
import android.util.Log;

import com.huawei.hvi.foundation.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 接口调用统计工具
 */
public class InvokeStatistician {
    private static final String TAG = "InvokeStatistician";
    private static final Object LOCK = new Object();

    /**
     * 接口调用时间的集合,外层List对应不同的统计配置，内层List保存每个统计配置的接口
     */
    private List<List<Long>> allInvokeTimeList = new ArrayList<>();

    /**
     * 调用次数统计配置列表
     */
    private List<InvokeStatConfig> invokeCountConfigList;

    /**
     * 被命中的时间
     */
    private int triggerReportTime;

    /**
     * 命中的配置信息
     */
    private DirectReportInfo directReportInfo;

    /**
     * 构造函数
     *
     * @param countConfigist 接口调用的配置列表
     */
    public InvokeStatistician(List<InvokeStatConfig> countConfigist) {
        this.invokeCountConfigList = countConfigist;
        // Sorts the caller's list in place; index i of allInvokeTimeList belongs to index i of
        // this sorted list.
        Collections.sort(invokeCountConfigList, new InvokeConfigComparator());
        for (int i = 0; i < invokeCountConfigList.size(); i++) {
            List<Long> list = new LinkedList<>();
            allInvokeTimeList.add(list);
        }
    }

    /**
     * 添加请求接口
     *
     * @param name     接口名称
     * @param listener 上报类
     */
    public void addInvokeRecord(String name, InvokeStatListener listener) {
        if (StringUtils.isEmpty(name)) {
            Log.i(TAG, "add Request Record, interface name is empty, ingore.");
            return;
        }

        // elapsedRealtime counts from boot and does not jump when the wall clock changes, so
        // windows are unaffected by clock edits.
        long currentTimeInMS = SystemClock.elapsedRealtime();
        synchronized (LOCK) {
            // While direct reporting is active, the call is reported but not added to any time
            // list.
            if (isDirectReport(currentTimeInMS)) {
                if (listener != null) {
                    listener.reportInvokeStackTrace(name, getReportInfo(directReportInfo.getConfig()));
                }
                return;
            }

            // 遍历所有次数配置结构，更新出现的接口频次，并判断是否命中配置命中
            for (int i = 0; i < invokeCountConfigList.size(); i++) {
                List<Long> invokeTimeList = allInvokeTimeList.get(i);
                InvokeStatConfig config = invokeCountConfigList.get(i);
                // 和最开始的接口比较，如果超过配置的统计间隔，则删除该接口时间
                while (invokeTimeList.size() > 0
                        && (currentTimeInMS - invokeTimeList.get(0) > config.getCountDuring())) {
                    invokeTimeList.remove(0);
                }

                // 如果列表记录的个数大于阈值，则认为该接口调用很多次
                invokeTimeList.add(currentTimeInMS);
                // With the default limit of 900, the 901st call inside the window triggers.
                if (invokeTimeList.size() > config.getCountLimit()) {
                    // Seconds from the oldest kept call to now; an oldest time of 1,000 ms and a
                    // current time of 61,000 ms give 60.
                    triggerReportTime = (int) ((currentTimeInMS - invokeTimeList.get(0)) / 1000L);
                    invokeTimeList.clear();
                    directReportInfo = new DirectReportInfo();
                    // Starts at zero; isDirectReport adds one before each direct report.
                    directReportInfo.setReportedNumber(0);
                    directReportInfo.setFirstReportTime(currentTimeInMS);
                    directReportInfo.setConfig(config);
                    if (listener != null) {
                        listener.reportInvokeStackTrace(name, getReportInfo(config));
                    }
                    return;
                }
            }
        }
    }

    private String getReportInfo(InvokeStatConfig config) {
        // A new Throwable is created here, so the trace shows the call path that led to this
        // report.
        String stackTrace = Log.getStackTraceString(new Throwable());
        int maxLen = config.getMaxStackTraceLength();
        String reportInfo = config + ",time:" + triggerReportTime
                + ",stackTrace:" + stackTrace;
        // Cut to the rule's cap; with the default cap, only the first 153,600 characters are sent.
        if (reportInfo.length() > maxLen) {
            return reportInfo.substring(0, maxLen);
        }
        return reportInfo;
    }

    private boolean isDirectReport(long currentTime) {
        // With the defaults and a trigger at time t, calls at t+1s, t+2s and t+3s are reported
        // directly as the count goes 0 to 3. The fourth call finds the count no longer below 3,
        // clears the info and is counted normally. Any call after 3 minutes does the same.
        if (directReportInfo != null) {
            long firstReportTime = directReportInfo.getFirstReportTime();
            int reportedNumber = directReportInfo.getReportedNumber();
            InvokeStatConfig config = directReportInfo.getConfig();
            if (currentTime - firstReportTime < config.getDirectReportDuring()
                    && reportedNumber < config.getDirectReportCount()) {
                directReportInfo.setReportedNumber(reportedNumber + 1);
                return true;
            } else {
                directReportInfo = null;
            }
        }
        return false;
    }

    /**
     * 调用时间的比较器
     */
    private static class InvokeConfigComparator implements Comparator<InvokeStatConfig>, Serializable {
        private static final long serialVersionUID = 4160958594018907936L;

        @Override
        public int compare(InvokeStatConfig o1, InvokeStatConfig o2) {
            // Orders rules by window length, shortest first.
            return (int) (o1.getCountDuring() - o2.getCountDuring());
        }
    }
}
