/*
 * Integer result codes for the plugin framework: 0 is success, the 1001–1004 codes report install
 * failures, and the 2001–2005 codes report initialization failures.
 */
package com.huawei.hvi.framework.loki.framework;

public interface LokiErrorCode {

    int SUCCESS = 0;

    /** 插件安装错误码，安装的版本较旧 */
    int INSTALL_OLDER_VERSION = 1001;

    /** 插件安装错误码，将插件拷贝到cache数据失败 */
    int INSTALL_MOVE_CACHE_FAIL = 1002;

    /** 插件安装错误码，将插件拷贝到active目录失败 */
    int INSTALL_MOVE_ACTIVE_FAIL = 1003;

    /** 插件安装错误码，签名验证失败 */
    int INSTALL_SIGNATURE_VERIFY_FAIL = 1004;

    /** 插件初始化错误码，没有任何插件 */
    int INIT_NO_PLUGIN_INFO = 2001;

    /** 插件初始化错误码，注入失败 */
    int INIT_INJECT_RESOURCE_FAIL = 2002;

    /** 插件初始化错误码，重复初始化 */
    int INIT_ALREADY_FAIL = 2003;

    /** 插件初始化错误码，收集插件相关信息失败 */
    int INIT_INFO_COLLECTOR_FAIL = 2004;

    /** 插件初始化错误码，加载插件失败 */
    int INIT_ACTIVE_PLUGIN_FAIL = 2005;

}
