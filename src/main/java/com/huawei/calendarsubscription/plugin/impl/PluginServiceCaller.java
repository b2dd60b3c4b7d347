/*
 * Proxies the plugin service interface to an implementation class loaded by name through this
 * class's own class loader. Load failures are logged and swallowed, so the proxy can exist without
 * an implementation. getInstance creates the single instance lazily and retries the load on each
 * call while none is present. Until a load succeeds, getPluginVersion returns 0 and
 * startCourseActivity does nothing.
 */
package com.huawei.calendarsubscription.plugin.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.huawei.calendarsubscription.plugin.api.IPluginService;

/**
 * 对外调用外部插件的代理类
 *
 */
public class PluginServiceCaller implements IPluginService {
    private static final String TAG = "PluginServiceCaller";
    public static final int DEFAULT_PLUGIN_VERSION = 10000101;
    private static final String CLASS_PACKAGE = "com.huawei.subscriptionplugin.PluginServiceImpl";
    private static volatile PluginServiceCaller instance;
    private IPluginService iPluginService;

    private PluginServiceCaller() {
        initPlugin();
    }

    /**
     * 获取单例
     *
     * @return 获取代理实例
     */
    public static PluginServiceCaller getInstance() {
        if (instance == null) {
            instance = new PluginServiceCaller();
        }
        // Retries on every call, so an implementation that fails to load the first time can still
        // be picked up later.
        if (instance.iPluginService == null) {
            instance.initPlugin();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void initPlugin() {
        try {
            Class clazz = PluginServiceCaller.class.getClassLoader().loadClass(CLASS_PACKAGE);
            // newInstance needs an accessible no-argument constructor. The cast throws
            // ClassCastException, which is caught below, if the loaded class does not implement
            // IPluginService.
            iPluginService = (IPluginService) clazz.newInstance();
            Log.i(TAG, "api:" + iPluginService);
        } catch (InternalError | ClassCastException | ClassNotFoundException
                | InstantiationException | IllegalAccessException e) {
            // On any caught failure iPluginService keeps its previous value, which is null on a
            // first attempt.
            Log.i(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * 判断class加载是否成功
     *
     * @return 是否初始化
     */
    public boolean isInit() {
        return iPluginService != null;
    }

    @Override
    public int getPluginVersion() {
        if (iPluginService != null) {
            return iPluginService.getPluginVersion();
        }
        // 0 signals that no implementation is loaded.
        return 0;
    }

    @Override
    public void startCourseActivity(Context context, Uri uri, String string) {
        if (iPluginService != null) {
            iPluginService.startCourseActivity(context, uri, string);
        }
    }
}
