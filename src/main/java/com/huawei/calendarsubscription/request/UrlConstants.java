/*
 * Holds the API paths appended to the service host, and the numeric request types used to tag
 * reported calls. The download type is package-private and marks calls that the base request does
 * not report.
 */
package com.huawei.calendarsubscription.request;

/**
 * Url for Sub request
 *
 */
public class UrlConstants {

    public static final String SUB_REQUEST_SERVICE_LIST = "/calendar-sub-service/v1/service/service/query?";

    public static final String SUB_REQUEST_CARD_DATA = "/calendar-sub-service/v1/carddata/simple/querybyids?";

    public static final String SUB_REQUEST_CONFIG = "/calendar-sub-service/v1/service/appconfig/query?";

    public static final int REQUEST_TYPE_CARD_DATA = 1;

    public static final int REQUEST_TYPE_SERVICE_LIST = 2;

    public static final int REQUEST_TYPE_CONFIG = 3;

    static final int REQUEST_TYPE_DOWNLOAD = 4;

    private UrlConstants() {}
}
