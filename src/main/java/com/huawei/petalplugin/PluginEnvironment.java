package com.huawei.petalplugin;

import android.content.Context;

/**
 * What the plugin client sends about the app: version, region, package name, and the server's
 * base url.
 */
public class PluginEnvironment {
    private static final PluginEnvironment INSTANCE = new PluginEnvironment();

    private volatile String baseUrl = "";

    private PluginEnvironment() {
    }

    public static PluginEnvironment getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return RegionConfigManager.getInstance().getContext();
    }

    /**
     * Version name of the app
     *
     * @return version name, "" when unknown
     */
    public String getVersion() {
        Context context = getContext();
        return context == null ? "" : AppInfoUtils2.getVersionName(context);
    }

    public String getRegion() {
        return RegionConfigManager.getInstance().getRegion();
    }

    public String getPackageName() {
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
