/*
 * Plain holder for the figures of one server call, made of getters and setters with no logic.
 * Timing values are kept as text and requestType and listLength as ints. Every string field starts
 * as "", so a report read before all setters run carries empty strings rather than nulls.
 * totalTime is stored exactly as set and is never computed from the start and end times.
 */
package com.huawei.calendarsubscription.report;

/**
 * Metrics of one call to the subscription server, reported after the call.
 */
public class InterfaceCallBean {
    private String url = "";

    private String startCallTime = "";

    private String endCallTime = "";

    private String totalTime = "";

    /**
     * Stays 0 until setRequestType is called.
     */
    private int requestType;

    /**
     * Stays 0 until setListLength is called; nothing here checks it against any list.
     */
    private int listLength;

    private String traceId = "";

    private String resultCode = "";

    private String resultMsg = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStartCallTime() {
        return startCallTime;
    }

    public void setStartCallTime(String startCallTime) {
        this.startCallTime = startCallTime;
    }

    public String getEndCallTime() {
        return endCallTime;
    }

    public void setEndCallTime(String endCallTime) {
        this.endCallTime = endCallTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getListLength() {
        return listLength;
    }

    public void setListLength(int listLength) {
        this.listLength = listLength;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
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
}
