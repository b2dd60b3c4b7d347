/*
 * Mutable holder for one page-load record, with URL, timing, result and source values behind plain
 * getters and setters. Nothing is computed or checked, and unset object fields stay null while the
 * long fields stay 0.
 */
package com.huawei.calendarsubscription.report;

public class H5LoadInfo {
    private String mUrl;

    private long startCallTime;

    private long endCallTime;

    /**
     * Kept exactly as set; it is not derived from startCallTime and endCallTime here, so callers
     * must supply it.
     */
    private long totalTime;

    private String resultCode;

    private String resultMsg;

    private String from;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public long getStartCallTime() {
        return startCallTime;
    }

    public void setStartCallTime(long startCallTime) {
        this.startCallTime = startCallTime;
    }

    public long getEndCallTime() {
        return endCallTime;
    }

    public void setEndCallTime(long endCallTime) {
        this.endCallTime = endCallTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
