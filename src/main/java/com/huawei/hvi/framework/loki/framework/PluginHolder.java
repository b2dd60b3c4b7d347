/*
 * Builds the in-memory set of usable plugins from the configured list and records pending updates.
 * For each configured plugin it takes the collector's active installation if there is one.
 * Otherwise it copies the bundled asset apk into the installed layout, checks its signature,
 * extracts native libraries when needed, marks it prepared and registers it. Failures on the
 * built-in path set a sticky error flag that callers read through isError, and a plugin that fails
 * is simply left out of the active map.
 */
package com.huawei.hvi.framework.loki.framework;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hvi.foundation.utils.CloseUtils;
import com.huawei.hvi.foundation.utils.log.Log;
import com.huawei.hvi.framework.loki.framework.signature.SignatureValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代表Loki管理的插件集合
 */
final class PluginHolder {

    private static final String TAG = "LOKI_PHDR";

    /**
     * Keyed by plugin name; holds only plugins that finished activation.
     */
    private Map<String, PluginInfo> activePlugins;

    /**
     * Keyed by plugin name; filled from the collector whether or not activation succeeded.
     */
    private Map<String, PluginInfo> pendingPlugins;

    /**
     * Set by any failed built-in activation and never cleared afterwards.
     */
    private boolean error;

    PluginHolder() {
        this.activePlugins = new HashMap<>();
        this.pendingPlugins = new HashMap<>();
        this.error = false;
    }

    /**
     * 激活配置中的插件，并记录待处理的插件
     *
     * @param appContext application context
     * @param remotePlugins configured plugins
     * @param collectors plugin info collector
     */
    void activate(Context appContext, List<PluginCfgInfo> remotePlugins, InfoCollector collectors) {
        Log.i(TAG, "activate plugins");
        // 去获取active插件 或者 内置插件信息
        for (PluginCfgInfo rp : remotePlugins) {

            // Activation runs before the pending lookup, and the pending entry is recorded even
            // when activation failed.
            doActivatePlugin(appContext, rp, collectors);

            PluginInfo pending = collectors.getPendingPluginInfo(rp.name);
            if (pending != null) {
                pendingPlugins.put(rp.name, pending);
            }

        }
    }

    /**
     * Do activate plugin
     *
     * @param appContext application context
     * @param remotePlugin configured plugin
     * @param collector plugin info collector
     */
    private void doActivatePlugin(Context appContext, PluginCfgInfo remotePlugin, InfoCollector collector) {
        // An installation already known to the collector takes priority over the bundled copy, so
        // nothing is copied in that case.
        PluginInfo active = collector.getActivePluginInfo(remotePlugin.name);
        if (active != null) {
            activePlugins.put(remotePlugin.name, active);
            return;
        }

        // active not exist ,use builtIn
        if (remotePlugin.hasBuiltIn) {
            PluginInfo builtIn = collector.getBuiltInPluginInfo(remotePlugin.name);
            if (builtIn != null) {
                doActivateBuiltInPlugin(appContext, builtIn, remotePlugin.signInfo);
                return;
            }
        }

        // nothing found
        Log.w(TAG, "activate pluginIn '" + remotePlugin.name + "' failed");
    }

    private void doActivateBuiltInPlugin(Context appContext, PluginInfo builtIn, String signedCardIn) {
        // 先拷贝assets下的apk到临时目录，再移动到active目录并校验签名

        Log.i(TAG, "activate builtIn plugin:" + builtIn.name + "-" + builtIn.version);
        // Built with isBuiltIn false so that apkPath points to root/name/version/name_version.apk,
        // which is where the asset copy ends up.
        PluginInfo active = PluginInfo.from(builtIn.name, builtIn.version, false,
            PluginFileUtil.getPluginRootDir(appContext), builtIn.hasSoLib);

        String fileName = PluginFileUtil.getPluginBuiltInApkFile(builtIn.name, builtIn.version);
        boolean isCopySucc = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        // 临时存放文件目录
        File cacheFile = new File(PluginFileUtil.createPluginCacheFile(appContext,
                PluginFileUtil.getPluginApkFileName(builtIn.name, builtIn.version)));
        final File targetPath = new File(active.apkPath);

        AssetManager assetManager = appContext.getAssets();

        try {
            int bytesRead;
            byte[] buffer = new byte[1024];

            // Streams the asset in 1 KB chunks into the uniquely named cache file; isCopySucc is
            // set only after the whole asset has been written.
            inputStream = assetManager.open(fileName);
            fileOutputStream = new FileOutputStream(cacheFile);

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            isCopySucc = true;

        } catch (IOException e) {
            Log.e(TAG, "doActivateBuiltInPlugin exception", e);
        } finally {
            // Closing in the finally block releases both streams on success and on IOException.
            CloseUtils.close(fileOutputStream);
            CloseUtils.close(inputStream);
        }

        // copy failed
        if (!isCopySucc) {
            error = true;
            Log.w(TAG, "copy builtIn apk file to cache failed");
            return;
        }

        // The signature is checked on the file at its final path, so the check has to come after
        // the move.
        PluginFileUtil.move(cacheFile, targetPath);
        if (!SignatureValidator.validateSplit(appContext, signedCardIn, active.apkPath)) {
            error = true;
            Log.e(TAG, "signature verify failed!");
            return;
        }

        // Native libraries go into the lib folder next to the installed apk, as given by
        // getLibPath.
        if (active.hasSoLib) {
            Log.i(TAG, "need to unzip lib for " + active.name);
            boolean unzipResult = SoLibUnzipHelper.getInstance().unzipAndCopySo(appContext,
                targetPath.getAbsolutePath(), PluginFileUtil.getLibPath(active.apkPath));
            if (!unzipResult) {
                error = true;
                Log.e(TAG, "unzip or copy so failed!");
                return;
            }
        }

        // The marker and the map entry come last, so a plugin that failed any earlier step is
        // neither flagged prepared nor returned as active.
        PluginFileUtil.makePluginPreparedFlag(appContext, builtIn.name, builtIn.version);
        activePlugins.put(builtIn.name, active);
    }

    List<PluginInfo> getActivePluginInfo() {
        // Returns a copy, so callers cannot change the holder's map through it.
        return new ArrayList<>(activePlugins.values());
    }

    PluginInfo getActivePluginInfoByName(String name) {
        return activePlugins.get(name);
    }

    List<PluginInfo> getPendingPluginInfo() {
        return new ArrayList<>(pendingPlugins.values());
    }

    boolean isError() {
        return error;
    }
}
