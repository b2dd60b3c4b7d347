/*
 * Holds the exposure data that ExposureReportHelper reads from a view tag. Nothing is validated,
 * and unset strings stay null.
 */
package com.huawei.calendarsubscription.report;

/**
 * define showpoint data bean
 *
 */
public class ShowReportBean {
    private String serviceId;
    /**
     * ExposureReportHelper.reportShowData compares this with "100" to choose between
     * contentServiceId and serviceId when reporting.
     */
    private String serviceType;
    private String contentServiceId;
    private String contentServiceType;
    /**
     * Passed unchanged as the date argument to whichever exposure report call is chosen.
     */
    private String cardDate;
    private boolean isToday;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getContentServiceId() {
        return contentServiceId;
    }

    public void setContentServiceId(String contentServiceId) {
        this.contentServiceId = contentServiceId;
    }

    public String getContentServiceType() {
        return contentServiceType;
    }

    public void setContentServiceType(String contentServiceType) {
        this.contentServiceType = contentServiceType;
    }

    public String getCardDate() {
        return cardDate;
    }

    public void setCardDate(String cardDate) {
        this.cardDate = cardDate;
    }

    public boolean isToday() {
        return isToday;
    }

    /**
     * Setter is named setIsToday while the getter is isToday, so bean-style tools that pair
     * accessors by name may not match them.
     */
    public void setIsToday(boolean today) {
        isToday = today;
    }
}
