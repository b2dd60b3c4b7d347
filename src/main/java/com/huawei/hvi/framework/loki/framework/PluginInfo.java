/*
 * Holds a plugin's name, version, location and native-library flag, with from deriving the
 * locations. A built-in plugin gets the asset path loki/name_version.apk and no root dir. Any
 * other plugin gets root/name as rootDirPath and root/name/version/name_version.apk as apkPath,
 * e.g. version 12 of video gives root/video/12/video_12.apk.
 */
package com.huawei.hvi.framework.loki.framework;

import java.io.File;

/**
 * 插件信息
 */
public class PluginInfo {

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    String name;
    int version;
    String rootDirPath;
    String apkPath;
    boolean isBuiltIn;
    boolean hasSoLib;

    public PluginInfo() {
    }

    static PluginInfo from(String name, int version, boolean isBuiltIn, String pluginRootDir,
            boolean hasSoLib) {
        PluginInfo info = new PluginInfo();
        info.name = name;
        info.version = version;
        info.isBuiltIn = isBuiltIn;
        info.hasSoLib = hasSoLib;
        String fileName = PluginFileUtil.getPluginApkFileName(name, version);
        if (isBuiltIn) {
            info.rootDirPath = null;
            info.apkPath = "loki" + File.separator + fileName;
        } else {
            info.rootDirPath = pluginRootDir + File.separator + name;
            info.apkPath = info.rootDirPath + File.separator + version + File.separator + fileName;
        }

        return info;
    }
}
