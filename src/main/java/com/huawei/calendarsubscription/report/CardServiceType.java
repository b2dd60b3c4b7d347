/*
 * Maps subscription service ids to reporting codes and detail page names. Each constant holds a
 * key (either a service id or a symbolic id), a value used as the statistics code, and a page
 * name, which is empty for the last three constants. Both static lookups scan values() in
 * declaration order. getValue needs an exact id match, while getPageName accepts any id that
 * contains a key. Both return an empty string when nothing matches.
 */
package com.huawei.calendarsubscription.report;

import android.text.TextUtils;

/**
 * 上报服务类型
 *
 */
public enum CardServiceType {
    /**
     * 服务：日历-黄历
     */
    ALMANAC("734ce497e2574df68a5807880690b85d", "almanac", "page_almanac_service_details"),

    /**
     * 服务：日历-星座运势
     */
    CONSTELLATION("2323f235666046e2b6f0c5e069bb2003", "constellation", "page_constellation_service_details"),

    /**
     * 服务：日历-节日行情
     */
    FESTIVAL("5e99b16608b3445d8e7379849d4629f8", "festival", "page_festival_service_details"),

    /**
     * 服务：日历-历史上的今天
     */
    TODAYINHIST("25cfde6bf2044604ab4e53037972957d", "todayinhist", "page_todayinhist_service_details"),

    /**
     * 服务：日历-城市风采
     */
    URBAN("97ddf6c79b2441d1961cb162d9ac4dec", "urban", "page_urban_service_details"),

    /**
     * 服务：日历-车辆限行
     */
    CARRESTRICTION("8e976333eb684a41ba345b36ae933152", "carrestriction", "page_carrestriction_service_details"),

    /**
     * 服务：日历-体育
     */
    BUILTIN_SPORTS("BUILTIN_SPORTS", "builtin_sports", "page_sporting_service_details"),

    /**
     * 服务：日历-华为商城
     */
    VMALL("fc5f7354a8434284b6ccb16841c3be5c", "vmall", "page_vmall_service_details"),

    /**
     * 服务：日历-音乐
     */
    MUSIC("MUSIC", "music", "page_music_service_details"),

    /**
     * 服务：日历-每日图片
     */
    DAILY_PIC("DAILY_PIC", "daily_pic", "page_picture_service_details"),

    /**
     * 日历默认内容：每日美食
     */
    EVERY_DAY_FOOD("EVERY_DAY_FOOD", "every_day_food", ""),

    /**
     * 日历默认内容：发现好看
     */
    TOP_PICKS("WONDERFUL_CONTENT", "top_picks", ""),

    /**
     * 查看更多服务
     */
    VIEW_MORE_SERVICES("VIEW_MORE_SERVICES", "VIEW_MORE_SERVICES", "");

    /**
     * The constructor takes key first and value second, which is the reverse of the order these
     * fields are declared in.
     */
    private String value = "";
    private String key = "";
    // 关联页面名
    private String pageName = "";

    /**
     * The first argument of each constant is the key that the lookups match on, and the second is
     * the reporting value.
     */
    CardServiceType(String key, String value, String pageName) {
        this.key = key;
        this.value = value;
        this.pageName = pageName;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * 根据id获取服务类型统计码
     *
     * @param id 服务id值
     * @return 服务类型统计码
     */

    public static String getValue(String id) {
        // TextUtils.equals also handles a null id; no key is null, so a null id falls through to
        // "".
        for (CardServiceType serviceType : CardServiceType.values()) {
            if (TextUtils.equals(id, serviceType.key)) {
                return serviceType.value;
            }
        }
        return "";
    }

    /**
     * 根据服务id获取对应的页面名
     *
     * @param serviceId 服务id
     * @return 页面名
     */
    public static String getPageName(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            return "";
        }
        for (CardServiceType serviceType : CardServiceType.values()) {
            // This is a substring match, so the first constant in declaration order whose key
            // appears anywhere in serviceId wins. For example, an id like "x_MUSIC" returns
            // page_music_service_details, and matching EVERY_DAY_FOOD gives "".
            if (serviceId.contains(serviceType.key)) {
                return serviceType.pageName;
            }
        }
        return "";
    }
}
