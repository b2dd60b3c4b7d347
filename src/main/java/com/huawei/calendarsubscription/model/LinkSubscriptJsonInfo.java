/*
 * Plain string holder for action, card date, service ID, service type, setting, subscription
 * method and minimum platform version. It is filled through setters and printed by toString. No
 * parsing or validation happens here.
 */
package com.huawei.calendarsubscription.model;

public class LinkSubscriptJsonInfo {

    // JSONObject info
    private String action;
    private String cardDate;
    private String serviceID;
    private String serviceType;
    private String setting;
    private String subMethod;

    /**
     * Kept as a String here, while OneClickSubInfo stores the same kind of value as an int and
     * checks that it is positive.
     */
    private String minPlatformVer;

    public String getMinPlatformVer() {
        return minPlatformVer;
    }

    public void setMinPlatformVer(String minPlatformVer) {
        this.minPlatformVer = minPlatformVer;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCardDate() {
        return cardDate;
    }

    public void setCardDate(String cardDate) {
        this.cardDate = cardDate;
    }

    /**
     * These accessors read and write the serviceID field even though their names differ from it.
     * toString still labels the value serviceID.
     */
    public String getDeepLinkServiceID() {
        return serviceID;
    }

    public void setDeepLinkServiceID(String deepLinkServiceID) {
        this.serviceID = deepLinkServiceID;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getSubMethod() {
        return subMethod;
    }

    public void setSubMethod(String subMethod) {
        this.subMethod = subMethod;
    }

    @Override
    public String toString() {
        // Every field is printed quoted, and a null field shows as 'null'. For example, with only
        // action set to "open", the output begins {action='open', cardDate='null'.
        return "{" + "action='" + action + '\'' + ", cardDate='" + cardDate + '\'' + ", serviceID='" + serviceID + '\''
                + ", serviceType='" + serviceType + '\'' + ", setting='" + setting + '\'' + ", subMethod='" + subMethod
                + '\'' + ", minPlatformVer='" + minPlatformVer + '\'' + '}';
    }
}
