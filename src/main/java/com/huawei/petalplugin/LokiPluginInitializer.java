package com.huawei.petalplugin;

import android.app.Application;

import com.huawei.petalplugin.contants.FrameType;

/**
 * Entry of the plugin client: set up once with the application and the plugin server's base url,
 * then list, download, check and remove plugin files.
 */
public final class LokiPluginInitializer {
    private LokiPluginInitializer() {
    }

    /**
     * Set up the client
     *
     * @param application the application
     * @param baseUrl base url of the plugin server
     */
    public static void init(Application application, String baseUrl) {
        RegionConfigManager.getInstance().setContext(application.getApplicationContext());
        PluginEnvironment.getInstance().setBaseUrl(baseUrl);
        PluginPrefs.init();
    }

    /**
     * Fetch the list of plugin files the server offers
     *
     * @param frameType frame type
     * @param callback result
     */
    public static void fetchResourceFiles(FrameType frameType, ResourceListCallback callback) {
        MetaInfoManager.getInstance().getRemoteMetaInfo(frameType, null, callback);
    }

    /**
     * Download a plugin file and check its SHA-256
     *
     * @param frameType frame type
     * @param pluginName plugin name
     * @param url download url
     * @param pluginVersion plugin version
     * @param fileCheck expected SHA-256
     * @param callback result
     */
    public static void downloadPlugin(FrameType frameType, String pluginName, String url, String pluginVersion,
            String fileCheck, ResourceFileCallback callback) {
        ResourceFileManager.getInstance().downloadResourceFile(frameType, pluginName, url, pluginVersion,
                fileCheck, callback);
    }

    public static boolean isPluginExist(String pluginName) {
        return ResourceFileUtil.isPluginInstalled(pluginName);
    }

    /**
     * Delete every installed plugin and the downloaded files
     */
    public static void uninstallAll() {
        ResourceFileUtil.resetAllPlugins();
    }
}
