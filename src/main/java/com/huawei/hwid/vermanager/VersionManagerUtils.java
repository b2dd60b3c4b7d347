package com.huawei.hwid.vermanager;

import android.content.Context;
import android.webkit.WebViewClient;

import com.huawei.cloudservice.CloudServiceListener;

/**
 * VersionManager setting interface class
 */
public abstract class VersionManagerUtils {

    /**
     * Get VersionConfig.
     *
     * @return VersionConfig verConfig
     */
    public static VersionConfig getVersionManager() {
        // Returns the shared VersionManager instance, typed as VersionConfig so callers see only
        // the base configuration API.
        return VersionManager.getInstance();
    }

    /** 
     * @param context
     * @param iCloudServiceListener
     * @return WebViewClient
     */
    public static WebViewClient createWebViewClient(Context context,CloudServiceListener iCloudServiceListener){
        // A new client is built on every call; nothing is cached here.
        return new VersionWebViewClient(context, iCloudServiceListener);
    }

}
