/*
 * Holds string keys, page flags and small numeric codes shared across the subscription module.
 * SERVICE_ID and TEMPLATE_ORDER name the two fields of each entry in the card-order JSON that
 * CardOrderHelper reads and writes, and DEFAULT_SIZE_VALUE is the initial capacity of its maps.
 */
package com.huawei.calendarsubscription.helper;

public class Constants {
    /**
     * 配置信息获取标识
     */
    public static final String IS_GET_CONFIG_INFO = "is_get_config_info";

    /**
     * Page flags are held as strings: home is "1", sub-service manager "2" and details "3".
     */
    public static final String SUB_SERVICE_MANAGER_PAGE_FLAG = "2";
    public static final String HOME_PAGE_FLAG = "1";
    public static final String DETAILS_PAGE_FLAG = "3";
    public static final String KEY_ACTION_SUBSCRIPTION = "subscription";
    public static final String SUB_METHOD = "subMethod";
    public static final String SERVICE_ID = "serviceID";
    public static final String TEMPLATE_ORDER = "order";

    public static final String H5_JUMP_THIRD_APP_OR_WEB_TARGET = "_blank";

    public static final String SERVICE_NAME = "serviceName";
    public static final String SERVICE_TYPE = "serviceType";

    public static final String MIN_PLATFORM_VER = "minPlatformVer";
    public static final String CONSTELLATION_SERVICE_TYPE = "3";

    public static final String CALENDAR_ANDROID_HOME_PAGE = "com.android.calendar.AllInOneActivity";
    public static final String CALENDAR_OTHER_HOME_PAGE = "com.huawei.calendar.AllInOneActivity";
    public static final String THIRD_WEB_SUBSCRIPT_INFO = "third_web_subscript_info";
    public static final String AUTO_SUB_SERVICE_ID = "autoSubServiceID";
    public static final String THIRD_WEB_URI = "third_web_uri";
    /**
     * Holds the same text as SERVICE_ID, so changing one of them alone makes the two keys differ.
     */
    public static final String THIRD_WEB_URI_SERVICE_ID = "serviceID";

    /**
     * 默认的列表长度
     */
    public static final int DEFAULT_SIZE_VALUE = 16;
    public static final String TO_PAGE = "toPage";
    public static final String SETTING = "setting";

    /**
     * Operation codes; the save and query codes only need to differ.
     */
    public static final int OPERATION_SAVE = 0;
    public static final int OPERATION_QUERY = 1;
}
