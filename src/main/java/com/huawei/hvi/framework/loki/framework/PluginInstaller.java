/*
 * Installs an external plugin apk into the versioned plugin layout and reports the outcome through
 * a callback. Name and version are parsed from the file name, and installation is skipped when the
 * same or a newer version already has its apk. Otherwise the file is copied to the cache folder,
 * moved into root/name/version and passed to a DexClassLoader. Native libraries are extracted when
 * flagged, and the prepared marker is written before success is reported. Result codes are -1 for
 * an unparsable name, 1001 when the version is not newer, 1002 for a failed copy, and 1003 for a
 * failed move or library extraction.
 */
package com.huawei.hvi.framework.loki.framework;

import android.content.Context;

import com.huawei.hvi.foundation.utils.FileUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 负责新插件的安装过程
 */
final class PluginInstaller {

    /**
     * pluginName is null only when the file name could not be parsed; every later outcome passes
     * the parsed name.
     */
    interface InstallCallback {
        /**
         *   installs
         *
         * @param successful
         *            boolean, indicates whether install successful
         * @param code
         *            result code, 0 on success
         * @param pluginName
         *            name of the plugin
         */
        void onInstall(boolean successful, int code, String pluginName);
    }

    private static final String TAG = "LOKI_PIST";

    /**
     * Installs the given plugin file
     *
     * @param appContext application context
     * @param pluginFile
     *           plugin file to be installed
     * @param callback  install result callback
     */
    void install(Context appContext, ExternalPluginInfo pluginFile, InstallCallback callback) {
        File file = new File(pluginFile.filePath);

        PluginInfo listFile = PluginFileUtil.getPluginInfoFromExternal(pluginFile);

        if (listFile == null) {
            Log.e(TAG, "install failed:get plugin info by the pluginFilePath failed!");
            callback.onInstall(false, -1, null);
            return;
        }

        String fileName = file.getName();

        // Compares against existing version folders by number, so reinstalling the same version is
        // refused as well as installing an older one.
        if (PluginFileUtil.hasSameOrNewerPluginFileInActive(appContext, listFile.name, listFile.version)) {
            Log.i(TAG, "no need to install older version:" + fileName);
            callback.onInstall(false, 1001, listFile.name);
            return;
        }

        // 插件apk复制到缓存目录下
        File cacheFile;
        {
            // Staging uses the plain file name, so a stale copy left by an earlier attempt is
            // deleted first.
            String cacheDir = PluginFileUtil.getPluginCacheDir(appContext);
            File cacheDirFile = new File(cacheDir);
            FileUtils.makeSureFullDirExist(cacheDirFile);

            cacheFile = new File(cacheDirFile, fileName);

            if (cacheFile.exists()) {
                FileUtils.deleteFile(cacheFile);
            }

            String fromPathFile = FileUtils.getCanonicalPath(file);
            String rootPathFile = FileUtils.getCanonicalPath(cacheFile);

            if (!FileUtils.copyFile(fromPathFile, rootPathFile)) {
                Log.w(TAG, "copy file to cache failed:" + fileName);
                callback.onInstall(false, 1002, listFile.name);
                return;
            }
        }

        // 插件apk移动到active目录
        String activeDir;
        String activeFilePath;
        {
            // The version folder is created before the rename because the target path sits inside
            // it.
            activeDir = PluginFileUtil.getPluginVersionDir(appContext, listFile.name, listFile.version);
            File activeDirFile = new File(activeDir);
            FileUtils.makeSureFullDirExist(activeDirFile);

            activeFilePath = FileUtils.getCanonicalPath(new File(activeDirFile, fileName));

            if (!FileUtils.renameFile(activeFilePath, FileUtils.getCanonicalPath(cacheFile))) {
                Log.w(TAG, "move file to active failed:" + fileName);
                callback.onInstall(false, 1003, listFile.name);
                return;
            }
        }

        // 初始化插件ClassLoader
        {
            // These are the same oat and lib folders that getOatPath and getLibPath would derive
            // for the installed apk.
            String odexPath = activeDir + File.separator + "oat";
            String soLibPath = activeDir + File.separator + "lib";

            long lastProcess = System.currentTimeMillis();
            // The loader object is not kept; only the time its construction takes is measured and
            // logged.
            new DexClassLoader(activeFilePath, odexPath, null, PluginInstaller.class.getClassLoader());
            long current = System.currentTimeMillis();

            if (pluginFile.hasSoLib
                    && !SoLibUnzipHelper.getInstance().unzipAndCopySo(appContext, activeFilePath, soLibPath)) {
                Log.w(TAG, "unzip or copy so failed:" + fileName);
                callback.onInstall(false, 1003, listFile.name);
                return;
            }

            // The marker is written only after the dex and library steps, so a failed install
            // leaves the version folder without it.
            PluginFileUtil.makePluginPreparedFlag(activeDir);
            callback.onInstall(true, 0, listFile.name);
            Log.i(TAG, "install success, odex last(ms):" + (current - lastProcess));
        }
    }
}
