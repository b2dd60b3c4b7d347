/*
 * Per-plugin configuration entry: its name, signature info, and whether a built-in asset APK and
 * native libraries exist.
 */
package com.huawei.hvi.framework.loki.framework;

public class PluginCfgInfo {
    String name;
    String signInfo;
    boolean hasBuiltIn;
    boolean hasSoLib;
    /**
     * The default -1 means no minimum, because InfoCollector enforces a minimum only when this
     * value is above zero.
     */
    int minSupportVersion = -1;

    public static PluginCfgInfo from(String name, String signInfo, boolean hasBuiltIn , boolean hasSoLib, int minSupportVersion) {
        PluginCfgInfo info = new PluginCfgInfo();
        info.name = name;
        info.signInfo = signInfo;
        info.hasBuiltIn = hasBuiltIn;
        info.hasSoLib = hasSoLib;
        info.minSupportVersion = minSupportVersion;
        return info;
    }
}
