/*
 * Mutable holder for one download report, grouping request identity, timing, result and
 * payload-size values behind getters and setters. Nothing is computed or validated, and each
 * accessor only stores or returns its field. Object fields stay null and long fields stay 0 until
 * set, unlike CdnInfo, whose strings start empty.
 */
package com.huawei.calendarsubscription.report;

public class DownloadReportInfoBean {
    private String mUrl;

    private String traceId;

    private long startCallTime;

    private long endCallTime;

    /**
     * Kept exactly as set; it is not derived from startCallTime and endCallTime here, so callers
     * must fill it themselves.
     */
    private long totalTime;

    private String resultCode;

    private String resultMsg;

    /**
     * Numeric length, separate from the text-valued cdnDataLen declared below; the two are never
     * compared or converted here.
     */
    private long dataLength;

    private String serverIp;

    private String templateId;

    private String templateVer;

    /**
     * The dlFrom and cdnDataLen accessors appear before their field declarations further down,
     * which Java allows.
     */
    public String getDlFrom() {
        return dlFrom;
    }

    public void setDlFrom(String dlFrom) {
        this.dlFrom = dlFrom;
    }

    public String getCdnDataLen() {
        return cdnDataLen;
    }

    public void setCdnDataLen(String cdnDataLen) {
        this.cdnDataLen = cdnDataLen;
    }

    private String dlFrom;

    private String cdnDataLen;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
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

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateVer() {
        return templateVer;
    }

    public void setTemplateVer(String templateVer) {
        this.templateVer = templateVer;
    }
}
