/*
 * Names shared by the plugin framework: the log tag prefix, the thread pool name, directory names
 * under the loki root, and the "_" connector and ".apk" suffix used to parse plugin versions.
 */
package com.huawei.hvi.framework.loki.framework;

import java.io.File;

final class PluginConstant {

    static final String TAG_PREFIX = "LOKI_";

    static final String THREAD_POOL_NAME = "loki";

    static final String LIB_DIR_NAME = "lib";

    static final String LOKI_ROOT_NAME = "loki";

    static final String ACTIVE_ROOT_NAME = LOKI_ROOT_NAME + File.separator + "active";

    static final String OAT_DIR_NAME = "oat";

    static final String PLUGIN_APK_FILE_NAME_CONNECTOR = "_";

    static final String SO_SUFFIX = ".so";

    static final String PLUGIN_SUFFIX = ".apk";

    static final String ACTIVE_PLUGIN_FLAG_FILE = "tesseract";
}
