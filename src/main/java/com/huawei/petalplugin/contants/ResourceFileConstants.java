/*
 * String constants for Loki plugin files: one directory name, used for two purposes, and the .apk
 * file suffix.
 */
package com.huawei.petalplugin.contants;

public class ResourceFileConstants {
    public static final String LOKI_PLUGIN_INSTALL_PATH = "loki";
    public static final String LOKI_PLUGIN_FILE_SUFFIX = ".apk";
    public static final String LOKI_PLUGIN_PATH_RESOURCE_ROOT = "loki";
}
