package com.huawei.calendarsubscription.view.activity;

/**
 * Calls made from the subscription web page's script. Methods that return String hand their reply
 * back to the page as text; void methods send no reply.
 */
public interface ISubscriptionJSInterface {
    /**
     * 设置状态栏内容为浅色还是深色
     *
     * @param isWhite 是否为白色
     */
    void setStatusContentColor(boolean isWhite);

    /**
     * 查询是否为暗黑主题
     *
     * @return 是否为深色模式
     */
    boolean isDark();

    /**
     * 设置webview标题
     *
     * @param showMsg 显示信息
     */
    void setToolBarTitle(String showMsg);

    /**
     * @param showMsg toast提示信息
     */
    String showToast(String showMsg);

    /**
     * 订阅服务
     *
     * @param serviceId 服务ID
     * @return 服务返回信息
     */
    String onSubscriptService(String serviceId);

    /**
     * 获取服务位置信息
     *
     * @param isInitMethod 是否为初始化调用
     * @return 服务返回信息
     */
    String getServiceLocationInfo(boolean isInitMethod);

    /**
     * Changes the location data; the page chooses it by key and gets the result as text.
     */
    String changeServiceLocationInfo(String key);

    /**
     * Sets up location data for the given type; the reply is text, as with getServiceLocationInfo.
     */
    String initServiceLocationInfo(String type);

    /**
     * @param eventId  事件id
     * @param eventKey 事件key
     */
    void reportEvent(int eventId, String eventKey);

    /**
     * @param serviceId 服务ID
     * @param params    其他参数
     * @return 服务返回信息
     */
    String onCancelSubscriptService(String serviceId, String params);

    /**
     * 截屏并进行分享
     *
     * @param flag       指分享入口（比如:建议页面分享后的结果通知点击）
     * @param callBackId callBackId
     */
    String onShareSend(int funCode, int flag, String callBackId);

    /**
     * 一键订阅
     */
    String oneClickSubService(String subscribeId);

    /**
     * 一键退订
     */
    String oneClickCancelSubService();

    /**
     * 查询内层插件是否升级
     *
     * @param versionMin 内层插件最低版本
     */
    void checkPluginVersion(int versionMin);

    /**
     * 存储shareddprefence
     *
     * @param key   key
     * @param value value
     * @return String
     */
    String saveParamInSharedPreference(String key, String value);

    /**
     * 获取shareddprefence
     *
     * @param key key
     * @return String
     */
    String getParamInSharedPreference(String key);

    /**
     * 申请订阅前设置的参数
     *
     * @param params params
     * @return String
     */
    String setParamsBeforeJump(String params);

    /**
     * 获取申请订阅前设置的参数
     *
     * @return String
     */
    String getParams();

    /**
     * 获取服务订阅ID
     *
     * @param type type
     * @return String
     */
    String getSubSetting(String type);

    /**
     * 设置服务订阅ID
     *
     * @param type  type
     * @param value value
     * @return String
     */
    String setSubSetting(String type, String value);

    /**
     * 年级班级信息
     *
     * @return String
     */
    String checkSubRelation();

    /**
     * 是否支持订阅服务
     *
     * @return boolean
     */
    boolean isShowSubscriptionService();

    /**
     * 设置订阅服务
     *
     * @return String
     */
    String setShowSubscriptionService(boolean isShowService);

    /**
     * 获取颜色
     *
     * @return String
     */
    String getColorAttr(String color);

    /**
     * revert method to js
     */
    void goBack();

    /**
     * jump to my schedule
     */
    void goToMySchedule();

    /**
     * addShortCutToDesk
     */
    void addShortCutToDesk();

    /**
     * 跳转第三方应用或页面
     */
    String jumpToThirdAppOrPage(String url);

    /**
     * Lets the page write to the app log; level picks the severity and tag the label.
     */
    void printLog(int level, String tag, String message);

    /**
     * 上报卡片事件
     *
     * @param componentsReview 页面代号
     */
    void reportCardEvent(int event, String componentsReview);

    /**
     * 状态栏高度
     */
    String getStatusHeight();

    /**
     * 获取标头信息
     */
    String getHeaderInfo();

    /**
     * 通知js已经拿到参数
     *
     * @param url 地址
     */
    void setWebUrl(String url);

    /**
     * 订阅异常页面显示
     *
     * @param url 地址
     */
    void setErrorView(String url);
}
