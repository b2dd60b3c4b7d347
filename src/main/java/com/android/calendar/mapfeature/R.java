package com.android.calendar.mapfeature;

/**
 * 业务插件中的R类，用于存放资源的索引ID
 *
 */
public final class R {
    /**
     * string资源类
     *
     */
    public static final class string {
        public static final int location_permission_activity_url_4 = 2131886789;

        public static final int location_permission_baidu_url_4 = 2131886790;

        public static final int amap_map_third_sdk_privacy = 2131886189;

        public static final int baidu_map_third_sdk_privacy = 2131886234;

        public static final int calendar_location_privacy_notice_text = 2131886268;

        public static final int calendar_location_notice_text_1_new = 2131886267;

        public static final int network_required_for_search_location = 2131886877;

        public static final int event_location_search_agree_pop_title = 2131886557;

        public static final int event_location_search_agree_pop_content = 2131886556;

        public static final int lcoation_service_setting_bar_title = 2131886777;

        private string() {
        }
    }

    private R() {
    }
}
