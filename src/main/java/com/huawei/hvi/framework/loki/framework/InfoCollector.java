/*
 * Builds the startup view of installed plugins from the plugin configuration, the built-in APKs in
 * the app assets and the version directories under the plugin root. collect records each
 * configured name, reads built-in versions, scans the root directory into active (prepared) and
 * pending (not yet prepared) entries, then merges the three maps so outdated entries are dropped.
 * Along the way it deletes unknown, stray and outdated files and sets the error flag that isError
 * reports. The lookup methods only read maps that collect has filled.
 */
package com.huawei.hvi.framework.loki.framework;

import android.content.Context;

import com.huawei.hvi.foundation.utils.ArrayUtils;
import com.huawei.hvi.foundation.utils.FileUtils;
import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class InfoCollector {
    private static final String TAG = PluginConstant.TAG_PREFIX + "ICLT";

    /**
     * Pending holds the newest unprepared version directory, active the newest prepared one, and
     * built-in the version found in the assets.
     */
    private Map<String /* pluginname */, PluginInfo> pendingPluginInfo = new HashMap<>();

    private Map<String /* pluginname */ , PluginInfo> activePluginInfo = new HashMap<>();

    private Map<String /* pluginname */, PluginInfo> builtInPluginInfo = new HashMap<>();

    private Map<String, PluginCfgInfo> cfgPluginInfo = new HashMap<>();

    /**
     * Set when a configured built-in APK is missing, or when the root directory held an unknown or
     * non-directory entry; never reset here.
     */
    private boolean error = false;

    PluginInfo getActivePluginInfo(String name) {
        return activePluginInfo.get(name);
    }

    PluginInfo getPendingPluginInfo(String name) {
        return pendingPluginInfo.get(name);
    }

    PluginInfo getBuiltInPluginInfo(String name) {
        return builtInPluginInfo.get(name);
    }

    void collect(Context context, List<PluginCfgInfo> cfgInfo) {
        HashSet<String> validPluginName = new HashSet<>();
        Log.i(TAG, "start collect plugins info: " + cfgInfo);
        // first process all plugins in configfile
        for (PluginCfgInfo pi : cfgInfo) {
            validPluginName.add(pi.name);
            // Must be filled before collectFromRootDir runs, because its pending branch reads
            // hasSoLib from this map for each valid name.
            cfgPluginInfo.put(pi.name, pi);
            if (pi.hasBuiltIn) {
                int builtInVersion = getBuiltInVersion(context, pi.name);
                // getBuiltInVersion returns -1 when the asset listing is empty or unreadable or
                // has no matching APK; the plugin then gets no built-in entry.
                if (builtInVersion == -1) {
                    error = true;
                    Log.e(TAG, pi.name + " has build in, but can't find apk from asset");
                } else {
                    PluginInfo builtinInfo = PluginInfo.from(pi.name, builtInVersion, true,
                            null, pi.hasSoLib);
                    builtInPluginInfo.put(pi.name, builtinInfo);
                    Log.i(TAG, "collect buildIn plugin:" + pi.name + ", version:" + builtInVersion
                            + ", isBuiltIn:" + builtinInfo.isBuiltIn);
                }
            }
        }

        // then process plugins in root dir
        collectFromRootDir(context, validPluginName, cfgInfo);

        // finally merge three kinds of plugins
        mergePluginVersions(validPluginName);
    }

    PluginCfgInfo getPluginCfgInfoByName(String pluginName){
        if(StringUtils.isEmpty(pluginName)){
            return null;
        }

        if(null != cfgPluginInfo && cfgPluginInfo.size() > 0 && cfgPluginInfo.containsKey(pluginName)){
            return cfgPluginInfo.get(pluginName);
        }
        return null;
    }

    /**
     * 获取指定插件内置版本
     * @param context
     * @param name
     * @return int
     */
    private int getBuiltInVersion(Context context, String name) {
        try {
            String[] array = context.getAssets().list(PluginConstant.LOKI_ROOT_NAME);
            if (array == null || array.length == 0) {
                Log.w(TAG, "NOT found built-in plugin");
                return -1;
            }
            // For name "player" the prefix is "player_"; the file "player_12.apk" gives index1 =
            // 6, and the substring runs from 7 up to ".apk" at 9, which is "12". The first match
            // in listing order wins, not the highest.
            String apkPathValue = name + PluginConstant.PLUGIN_APK_FILE_NAME_CONNECTOR;
            for (String file : array) {
                if (file.startsWith(apkPathValue) && file.endsWith(PluginConstant.PLUGIN_SUFFIX)) {
                    int index1 = apkPathValue.length() - 1;
                    int index2 = file.indexOf(PluginConstant.PLUGIN_SUFFIX);
                    return PluginFileUtil.safeTransString2Int(file.substring(index1 + 1, index2));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Built-in dir invalid");
        }
        return -1;
    }

    private void printPluginInfo(String tag, Map<String, PluginInfo> pluginInfoMap) {
        for (Map.Entry<String, PluginInfo> entry : pluginInfoMap.entrySet()) {
            Log.i(TAG,
                    tag + " plugin:" + entry.getKey() + ", version:" + entry.getValue().getVersion());
        }
    }

    /**
     * Active removes pending and built-in when its version is at least theirs, and then built-in
     * does the same to active and pending. With active 5, built-in 6 and pending 7, built-in
     * removes active and pending 7 stays. With active and built-in both at 5, active is checked
     * first and removes built-in.
     */
    private void mergePluginVersions(HashSet<String> validPluginName) {
        printPluginInfo("collect active", activePluginInfo);
        printPluginInfo("collect pending", pendingPluginInfo);
        for (String name : validPluginName) {
            // active版本不低于时清理pending和builtIn
            cleanInvalidVersion(name, activePluginInfo, pendingPluginInfo);
            cleanInvalidVersion(name, activePluginInfo, builtInPluginInfo);
            // builtIn版本不低于时清理active和pending
            cleanInvalidVersion(name, builtInPluginInfo, activePluginInfo);
            cleanInvalidVersion(name, builtInPluginInfo, pendingPluginInfo);
        }

        printPluginInfo("merged active", activePluginInfo);
        printPluginInfo("merged pending", pendingPluginInfo);
        printPluginInfo("merged builtIn", builtInPluginInfo);

    }

    /**
     * Removes the entry from shouldClean when base's version is at least as high, deleting its
     * rootDirPath when set; built-in entries have a null path, so removing one deletes nothing on
     * disk.
     */
    private void cleanInvalidVersion(String name, Map<String, PluginInfo> base,
            Map<String, PluginInfo> shouldClean) {
        PluginInfo baseInfo = base.get(name);
        PluginInfo cleanInfo = shouldClean.get(name);
        if (baseInfo != null && cleanInfo != null) {
            if (baseInfo.version >= cleanInfo.version) {
                if (cleanInfo.rootDirPath != null) {
                    FileUtils.deleteFile(new File(cleanInfo.rootDirPath));
                }
                shouldClean.remove(cleanInfo.name);
            }
        }
    }

    private void collectFromRootDir(Context context, HashSet<String> validPluginName, List<PluginCfgInfo> cfgPluginInfo) {
        File rootDir = new File(PluginFileUtil.getPluginRootDir(context));
        if (!rootDir.exists()) {
            FileUtils.makeSureFullDirExist(rootDir);
        }

        if (!rootDir.isDirectory()) {
            Log.w(TAG, "plugin root dir is not a directory, recreate it");
            FileUtils.deleteFile(rootDir);
            FileUtils.makeSureFullDirExist(rootDir);
        }

        File[] files = rootDir.listFiles();
        if (files == null || files.length == 0) {
            Log.i(TAG, "plugin root dir is empty");
            return;
        }

        String rootPath = FileUtils.getCanonicalPath(rootDir);
        for (File file : files) {
            String name = file.getName();
            // Entries with unconfigured names are deleted and flagged; each plugin directory then
            // gives at most one active and one pending version.
            if (!validPluginName.contains(name)) {
                error = true;
                Log.w(TAG, name + " is not a valid plugin name, delete it");
                FileUtils.deleteFile(file);
            } else if (file.isDirectory()) {
                File activeFile = getNewestVersionFile(name, file.listFiles(), true);
                if (activeFile != null) {
                    int version = PluginFileUtil.safeTransString2Int(activeFile.getName());
                    // The continue also skips the pending lookup below, so this plugin gets
                    // neither entry in this pass.
                    if (isNotSupportCfgMiniVersion(cfgPluginInfo, version, name)) {
                        Log.w(TAG, name + " is not support version ignore the plugin " + name + ",version=" + version) ;
                        continue;
                    }
                    PluginInfo info = PluginInfo.from(name, version,false, rootPath,false);
                    activePluginInfo.put(name, info);
                }

                // The directory is listed again after the first call deleted older prepared
                // versions, and that call deletes only entries of the requested readiness, so
                // pending ones are still there.
                File pendingFile = getNewestVersionFile(name, file.listFiles(), false);
                if (pendingFile != null) {
                    int version = PluginFileUtil.safeTransString2Int(pendingFile.getName());
                    PluginInfo info = PluginInfo.from(name, version, false, rootPath, this.cfgPluginInfo.get(name).hasSoLib);
                    pendingPluginInfo.put(name, info);
                }

            } else {
                error = true;
                Log.w(TAG, name + " is not a plugin dir, delete it");
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * True only when the matching config sets minSupportVersion above zero and version is below
     * it, for example minimum 3 and version 2; the default -1 never rejects a version.
     */
    private boolean isNotSupportCfgMiniVersion(List<PluginCfgInfo> cfgPluginInfo, int version, String name) {
        for(PluginCfgInfo cfgInfo: cfgPluginInfo){
            /* 配置了大于0的最低支持版本时，低于该版本即不合法 */
            if(null != cfgInfo && StringUtils.isEqual(cfgInfo.name, name)
                    && cfgInfo.minSupportVersion > 0 && version < cfgInfo.minSupportVersion){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取最新的版本文件
     * @param name
     * @param files
     * @param ready
     * @return File
     */
    private File getNewestVersionFile(String name, File[] files, boolean ready) {
        if (ArrayUtils.isEmpty(files)) {
            Log.w(TAG, "getNewestVersionFile in empty files");
            return null;
        }
        // Starting at -1 lets version 0 be chosen. Entries are checked in listing order: for ready
        // directories 3, 5 and 4, each with its APK, 3 is taken, then 5, and 4 is skipped because
        // it is not higher.
        int maxValue = -1;
        File result = null;
        // 收集所有
        List<File> list = new ArrayList<>();
        for (File file : files) {
            String path = FileUtils.getCanonicalPath(file);
            boolean isReady = PluginFileUtil.isPluginPrepared(path);
            if (ready == isReady) {
                list.add(file);
                int fileValue = PluginFileUtil.safeTransString2Int(file.getName());
                if (fileValue <= maxValue) {
                    Log.e(TAG, "plugin " + name + " low version " + fileValue);
                    continue;
                }
                String apkFile = FileUtils.getCanonicalPath(file) + File.separator
                        + PluginFileUtil.getPluginApkFileName(name, fileValue);
                if (!new File(apkFile).exists()) {
                    Log.e(TAG, "can't find apk file in plugin " + name + " version " + fileValue);
                    continue;
                }
                maxValue = fileValue;
                result = file;
            }
        }

        // Every other entry of the same readiness is deleted, including ones skipped for a missing
        // APK, but only once a winner exists; with no winner, nothing is removed and null is
        // returned.
        if (result != null) {
            for (File file : list) {
                if (file != result) {
                    Log.i(TAG, "delete " + name + " plugin old version " + file);
                    FileUtils.deleteFile(file);
                }
            }
        }
        return result;
    }

    boolean isError() {
        return error;
    }

}
