package com.huawei.hvi.framework.loki.framework;

/**
 * 插件信息类
 */
public class ExternalPluginInfo {
    /**
     * 插件APK路径
     */
    String filePath;

    /**
     * 获取插件签名信息
     */
    String signInfo;

    /**
     * 插件是否包含so
     */
    boolean hasSoLib;

    /**
     * 插件是否即时运行
     */
    boolean instantRun;

    /**
     * 新建ExternalPluginInfo
     * @param filePath - 插件APK路径
     * @param signInfo - 获取插件签名信息
     * @param hasSoLib - 插件是否包含so
     *
     * @return ExternalPluginInfo
     */
    public static ExternalPluginInfo from(String filePath, String signInfo, boolean hasSoLib) {
        // The three-argument form leaves instantRun at its default of false. The fields are
        // package-private, so code outside this package can set them only through these factories.
        ExternalPluginInfo info = new ExternalPluginInfo();
        info.filePath = filePath;
        info.hasSoLib = hasSoLib;
        info.signInfo = signInfo;
        return info;
    }

    /**
     * 新建ExternalPluginInfo
     * @param filePath - 插件APK路径
     * @param signInfo - 获取插件签名信息
     * @param hasSoLib - 插件是否包含so
     * @param instantRun - 插件是否即时运行
     *
     * @return ExternalPluginInfo
     */
    public static ExternalPluginInfo from(String filePath, String signInfo, boolean hasSoLib, boolean instantRun) {
        // Same as the three-argument form, plus the instantRun flag.
        ExternalPluginInfo info = new ExternalPluginInfo();
        info.filePath = filePath;
        info.hasSoLib = hasSoLib;
        info.signInfo = signInfo;
        info.instantRun = instantRun;
        return info;
    }
}
