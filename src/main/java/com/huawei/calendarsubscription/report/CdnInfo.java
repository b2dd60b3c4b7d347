/*
 * Mutable holder of two strings, each starting as an empty string, so getters return non-null
 * values until a setter passes null.
 */
package com.huawei.calendarsubscription.report;

public class CdnInfo {
    private String dlFrom = "";
    private String cdnContentLength = "";

    public String getDlFrom() {
        return dlFrom;
    }

    public void setDlFrom(String dlFrom) {
        this.dlFrom = dlFrom;
    }

    public String getCdnContentLength() {
        return cdnContentLength;
    }

    public void setCdnContentLength(String cdnContentLength) {
        this.cdnContentLength = cdnContentLength;
    }
}
