/*
 * Holds the string and number constants for the privacy pages: URL query keys and values, locale
 * and region defaults, agreement types, page indexes and request settings. The private constructor
 * keeps the class from being instantiated.
 */
package com.android.calendar.privacy;

/**
 * Define constant values
 *
 */
public class PrivacyConstants {
    public static final String APP_NAME = "HwCalendar";

    /**
     * Content tags read from a URL's contenttag parameter; priweb and default make up
     * PrivacyBaseActivity's PRIVACY_TAG set.
     */
    public static final String SDK_CONTENT_PRIWEB = "priweb";

    public static final String SDK_CONTENT_TAG = "3rdsdk";

    public static final String DEFAULT_CONTENT_TAG = "default";

    public static final String BAIDU_CONTENT_TAG = "baidu";

    public static final String GAODE_CONTENT_TAG = "gaode";

    public static final String DI_CONTENT_TAG = "di";

    /**
     * Content tag of the default privacy url in the OOBE flow
     */
    public static final String OOBE_DEFAULT_CONTENT_TAG = "oobe";

    /**
     * privacy_statement_page_index
     */
    public static final String PRIVACY_STATEMENT_PAGE_INDEX = "privacy_statement_page_index";

    /**
     * Key with its equals sign, for building query strings; PARAM_CONTENT_TAG_KEY is the bare name
     * used with Uri.getQueryParameter.
     */
    public static final String PARAM_CONTENT_KEY = "contenttag=";

    public static final String PARAM_LANGUAGE_TAG = "language=";

    public static final String PARAM_COUNTRY_TAG = "country=";

    public static final String PARAM_BRANCHID_TAG = "branchid=";

    public static final String PARAM_VERSION_TAG = "version=";

    public static final String PARAM_CONTENT_TAG_KEY = "contenttag";

    public static final String ZH_HANT_TAG = "zh-Hant";

    public static final String TW_TAG = "TW";

    public static final String HK_TAG = "HK";

    public static final String DEFAULT_COUNTRY_CODE = "CN";

    public static final String DEFAULT_BRANCH_ID = "0";

    /**
     * Progress step; PrivacyBaseActivity multiplies it by 0 through 9.
     */
    public static final int TEN_PERCENT = 10;

    public static final int POSITIONING_AGREE_TYPE = 10299;

    public static final int WEATHER_AGREE_TYPE = 10300;

    /**
     * Privacy for location or weather
     */
    public static final int PRIVACY_POSITIONING_PAGE_INDEX = 0;

    /**
     * Page indexes run from 0 to 6. Index 6, the calendar statement, is set by
     * LocationOobePrivacyActivity and turns off the disable button in PrivacyBaseActivity.
     */
    public static final int PRIVACY_WEATHER_PAGE_INDEX = 1;

    /**
     * Privacy for location or weather collecting data with different SDK
     */
    public static final int PRIVACY_POSITIONING_SDK_PAGE_INDEX = 2;

    public static final String DASH_OPERATORS = "-";

    public static final String LOGICAL_OPERATORS = "&";

    public static final int PRIVACY_WEATHER_SDK_PAGE_INDEX = 3;

    public static final int PRIVACY_COLLECT_DATA_PAGE_INDEX = 4;

    public static final int PRIVACY_COLLECT_DATA_PAGE_INDEX_EINK = 5;

    /**
     * Content type of JSON requests
     */
    public static final String REQUEST_CONTENT_VALUE = "application/json; charset=UTF-8";

    /**
     * Success code of each request
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * Calendar privacy statement page index
     */
    public static final int CALENDAR_PRIVACY_STATEMENT_PAGE_INDEX = 6;

    private PrivacyConstants() {
    }
}
