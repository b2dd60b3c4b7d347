/*
 * Holds the thresholds for one call-frequency rule: a sliding window and call limit, a follow-up
 * window and count for extra reports after a trigger, and a cap on report length. build() returns
 * the defaults, and each value can then be changed through its setter.
 */
package com.huawei.hvi.foundation.utils.invokestat;

/**
 * Config of api invoke statistics
 */
public class InvokeStatConfig {
    // 统计30分钟
    private static final long DEFAULT_COUNT_DURING = 30 * 60 * 1000L;
    // 调用次数阈值
    private static final int DEFAULT_COUNT_LIMIT = 30 * 30;
    // 直接上报时间
    private static final long DEFALUT_DIRECT_REPORT_DURING = 3 * 60 * 1000L;
    // 直接上报个数
    private static final int DEFAULT_DIRECT_REPORT_COUNT = 3;
    /**
     * Compared with String.length() of the report, so the cap is 153,600 characters.
     */
    private static final int DEFAULT_MAX_STACK_TRACE_LENGTH = 150 * 1024;  // 150K

    /**
     * A type value that callers can use as the type key when registering configs and recording
     * calls in InvokeStat.
     */
    public static final int TYPE_INTERFACE = 1;

    /**
     * 上报信息的最大长度
     */
    private int maxStackTraceLength;

    /**
     * 配置的统计间隔
     */
    private long countDuring;

    /**
     * 配置的频率阈值
     */
    private int countLimit;

    /**
     * 直接上报的时间间隔
     */
    private long directReportDuring;

    /**
     * 直接上报的次数
     */
    private int directReportCount;

    private InvokeStatConfig() {

    }

    /**
     * 生成默认配置
     *
     * @return 默认配置
     */
    public static InvokeStatConfig build() {
        // The constructor is private, so build() is the only way to get an instance and every
        // instance starts from the defaults.
        InvokeStatConfig config = new InvokeStatConfig();
        // 30 * 60 * 1000 gives 1,800,000 ms.
        config.countDuring = DEFAULT_COUNT_DURING;
        config.countLimit = DEFAULT_COUNT_LIMIT;
        config.directReportDuring = DEFALUT_DIRECT_REPORT_DURING;
        config.directReportCount = DEFAULT_DIRECT_REPORT_COUNT;
        config.maxStackTraceLength = DEFAULT_MAX_STACK_TRACE_LENGTH;

        return config;
    }

    /**
     * Durations are in milliseconds; InvokeStatistician compares them with differences of
     * SystemClock.elapsedRealtime().
     */
    public long getCountDuring() {
        return countDuring;
    }

    public void setCountDuring(long countDuring) {
        this.countDuring = countDuring;
    }

    public int getCountLimit() {
        return countLimit;
    }

    public void setCountLimit(int countLimit) {
        this.countLimit = countLimit;
    }

    public long getDirectReportDuring() {
        return directReportDuring;
    }

    public void setDirectReportDuring(long directReportDuring) {
        this.directReportDuring = directReportDuring;
    }

    public int getDirectReportCount() {
        return directReportCount;
    }

    public void setDirectReportCount(int directReportCount) {
        this.directReportCount = directReportCount;
    }

    public int getMaxStackTraceLength() {
        return maxStackTraceLength;
    }

    public void setMaxStackTraceLength(int maxStackTraceLength) {
        this.maxStackTraceLength = maxStackTraceLength;
    }

    @Override
    public String toString() {
        // Shows only the window and the limit; this text opens every report that
        // InvokeStatistician builds.
        return "Config{" + "during:" + countDuring + ",limit:" + countLimit + "}";
    }
}
