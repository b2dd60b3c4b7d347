package com.huawei.hvi.foundation.utils.invokestat;

/**
 * Direct Report Info
 */
public class DirectReportInfo {
    /**
     * 首次上报接口的时间
     */
    private long firstReportTime;

    /**
     * 已上报个数
     */
    private int reportedNumber;

    /**
     * 已命中的配置
     */
    private InvokeStatConfig config;

    /**
     * 获取首次上报时间
     *
     * @return 首次上报时间
     */
    public long getFirstReportTime() {
        return firstReportTime;
    }

    /**
     * 设置首次上报时间
     *
     * @param firstReportTime 首次上报时间
     */
    public void setFirstReportTime(long firstReportTime) {
        this.firstReportTime = firstReportTime;
    }

    /**
     * 获取已上报个数
     *
     * @return 已上报个数
     */
    public int getReportedNumber() {
        return reportedNumber;
    }

    /**
     * 设置已上报个数
     *
     * @param num 已上报个数
     */
    public void setReportedNumber(int num) {
        this.reportedNumber = num;
    }

    /**
     * This is the config whose threshold fired; its directReportDuring and directReportCount bound
     * the window, and it heads every report text.
     */
    public InvokeStatConfig getConfig() {
        return config;
    }

    /**
     * The first report time is in SystemClock.elapsedRealtime() milliseconds and must be compared
     * only with that clock.
     */
    public void setConfig(InvokeStatConfig config) {
        this.config = config;
    }
}
