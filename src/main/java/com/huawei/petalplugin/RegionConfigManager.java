/*
 * Keeps one shared instance whose context and region sit in volatile fields, so a value set on one
 * thread is seen by readers on others. The context stays null until setContext is called.
 */
package com.huawei.petalplugin;

import android.content.Context;

/**
 * Holds the application context and the device region that the plugin client sends.
 */
public class RegionConfigManager {
    private static final RegionConfigManager INSTANCE = new RegionConfigManager();

    private volatile Context context;

    private volatile String region = "";

    private RegionConfigManager() {
    }

    public static RegionConfigManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        // Null is stored as "", so getRegion never returns null.
        this.region = region == null ? "" : region;
    }
}
