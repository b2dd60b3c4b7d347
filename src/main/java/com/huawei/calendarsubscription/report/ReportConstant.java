/*
 * Groups the string constants used for reporting: event ids, a home page name, parameter keys, and
 * values for action and module types. ReportClient's Builder uses the Key constants as map keys
 * and some Action constants as values inside content lists. Each constant's string is what ends up
 * in a report, so renaming a value changes the data sent, while renaming a field does not.
 */
package com.huawei.calendarsubscription.report;

/**
 * 上报所需常量
 *
 */
public class ReportConstant {
    /**
     * 上报事件
     */
    public static class EventId {
        /**
         * 切卡
         */
        public static final String ACTION_MODULE_FUNCTION = "action_module_function";

        /**
         * 弹窗看到率
         */
        public static final String ACTION_POPUP_VIEW = "action_popup_view";

        /**
         * 权益区展示成功
         */
        public static final String ACTION_MODULE_VIEW = "action_module_view";

        /**
         * 权益区点击
         */
        public static final String ACTION_MODULE_POPUP = "action_module_popup";

        /**
         * 关于关注服务
         */
        public static final String ACTION_MODULE_SUBSCRIBE = "action_module_subscribe";
    }

    /**
     * 页面名
     */
    public static class PageName {
        /**
         * The home page name, separate from the service detail page names defined in
         * CardServiceType.
         */
        public static final String PAGE_HOME = "page_home";
    }

    /**
     * 上报字段键
     */
    public static class Key {
        /**
         * 页面名
         */
        public static final String PAGE_NAME = "page_name";

        /**
         * 动作类型
         */
        public static final String ACTION_TYPE = "action_type";

        /**
         * 归属日期
         */
        public static final String BELONG_DATE = "belong_date";

        /**
         * 触发模块
         */
        public static final String MODULE_TYPE = "module_type";

        /**
         * 服务id
         */
        public static final String SERVICEID = "serviceid";

        /**
         * 卡片位置
         */
        public static final String POS = "pos";

        /**
         * 触发内容id
         */
        public static final String CONTENT_ID = "content_id";

        /**
         * 卡片上不同内容的标记位（top_picks卡等）
         */
        public static final String CONTENT_POS = "content_pos";

        /**
         * 文案内容
         */
        public static final String TEXT = "text";

        /**
         * 按钮事件ID
         */
        public static final String ACTION_ID = "action_id";

        /**
         * 触发来源
         */
        public static final String FROM_TYPE = "from_type";

        /**
         * 执行结果
         */
        public static final String RESULT_CODE = "result_code";

        /**
         * Holds a serialized list; setCardList, setCardContentList and setDeskGuideContentList all
         * write this same key.
         */
        public static final String CONTENT_LIST = "content_list";
    }

    /**
     * 动作类型、模块类型
     */
    public static class Action {
        /**
         * Used by setDeskGuideContentList as the action type inside its content entry.
         */
        public static final String SHOW = "show";

        public static final String CLICK = "click";

        public static final String SHOW_MODULE = "show_module";

        public static final String SHOW_CONTENT = "show_content";

        public static final String GO_TO_SETTINGS = "go_to_settings";

        /**
         * Used by setDeskGuideContentList as the module type, although it is grouped here with the
         * actions.
         */
        public static final String POPUP = "popup";

        public static final String REJECT = "reject";

        /**
         * Upper case, unlike the other values in this group, so it must be matched with exact
         * case.
         */
        public static final String OK = "OK";

        public static final String ADD_NOW = "add_now";

        public static final String CANCEL = "cancel";

        public static final String SUBSCRIBED = "subscribed";

        public static final String CLOSE = "close";

        public static final String SUBSCRIBE = "subscribe";

        /**
         * Used as the content id of the desk guide entry written by ReportClient.
         */
        public static final String TO_DESK_GUIDE = "to_desk_guide";

        public static final String STOP_RECOMMEND = "stop_recommend";

        public static final String REDUCE_DISPLAY = "reduce_display";

        public static final String RECOMMEND = "recommend";
    }
}
