/*
 * Manages plugin files in a loki folder under the app's internal files directory. resetAllPlugins
 * recursively deletes every entry there, then deletes the direct entries of a loki folder in the
 * external cache directory. isPluginInstalled looks two levels below a plugin's folder for an .apk
 * file. All paths come from the context held by RegionConfigManager, and errors are logged instead
 * of thrown, so callers cannot tell when a delete was only partly done.
 */
package com.huawei.petalplugin;

import android.util.Log;

import java.io.File;

public class ResourceFileUtil {

    public static void resetAllPlugins() {
        try {
            File lokiPluginFileRootPath = new File(
                    RegionConfigManager.getInstance().getContext().getFilesDir().getCanonicalPath(), "loki");
            File[] pluginFolderList = lokiPluginFileRootPath.listFiles();
            // When filesDir/loki is missing or empty, the external cache folder is also left
            // untouched.
            if (pluginFolderList == null || pluginFolderList.length == 0) {
                Log.i("ResourceFileOperationUtil", "NO plugin found in " + lokiPluginFileRootPath.getCanonicalPath());
            } else {
                for (File pluginFolder : pluginFolderList) {
                    deleteRecursively(pluginFolder);
                }
                clearCacheFiles();
            }
        } catch (Exception e) {
            Log.e("ResourceFileOperationUtil", "resetAllLokiPlugins err:" + e.getMessage());
        }
    }

    private static void clearCacheFiles() {
        File cacheDir = new File(
                RegionConfigManager.getInstance().getContext().getExternalCacheDir(), "loki");
        // A missing folder is only logged; isDirectory is then false, so nothing is deleted.
        if (!cacheDir.exists()) {
            Log.i("ResourceFileOperationUtil", "clearCacheResourceFile patchRootPath not exist.");
        }
        if (cacheDir.isDirectory()) {
            File[] cacheFiles = cacheDir.listFiles();
            if (cacheFiles != null) {
                // Only direct entries are deleted. File.delete fails on a non-empty subfolder,
                // which shows up in the log as isDel false.
                for (File f : cacheFiles) {
                    try {
                        boolean isDel = f.delete();
                        Log.i("ResourceFileOperationUtil", "deleteFile :" + f.getPath() + " isDel: " + isDel);
                    } catch (Exception e) {
                        Log.e("ResourceFileOperationUtil", "delete e" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * A plugin counts as installed when filesDir/loki/<pluginID> exists and any of its entries
     * holds an .apk file.
     */
    public static boolean isPluginInstalled(String pluginID) {
        try {
            File lokiPluginDirForId = new File(RegionConfigManager.getInstance().getContext().getFilesDir()
                    .getCanonicalPath() + File.separator + "loki", pluginID);
            if (lokiPluginDirForId.exists()) {
                return hasApkFile(lokiPluginDirForId);
            }
        } catch (Exception e) {
            Log.e("ResourceFileOperationUtil", "pluginIsInstalled err:" + e.getMessage());
        }
        return false;
    }

    private static boolean hasApkFile(File pluginDir) {
        boolean hasApk = false;
        File[] versionDir = pluginDir.listFiles();
        if (versionDir == null || versionDir.length == 0) {
            return false;
        }
        // Every entry from listFiles is checked, since listFiles guarantees no order.
        for (File version : versionDir) {
            File[] versionFileList = version.listFiles();
            if (versionFileList == null || versionFileList.length == 0) {
                continue;
            }
            for (File f : versionFileList) {
                if (f.isFile()) {
                    // The suffix match is case-sensitive, so a name ending in ".APK" is not
                    // counted.
                    if (f.getName().endsWith(".apk")) {
                        hasApk = true;
                    }
                }
            }
        }
        return hasApk;
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete only removes
     * empty directories. A path that does not exist is ignored.
     */
    private static void deleteRecursively(File folderOrFile) {
        if(folderOrFile.exists()){
            if (folderOrFile.isFile()) {
                boolean isDelete = folderOrFile.delete();
                Log.i("ResourceFileOperationUtil", "deleteFile :" + folderOrFile.getPath() + " isDel: " + isDelete);
            } else if (folderOrFile.isDirectory()){
                File[] fileList = folderOrFile.listFiles();
                if (fileList != null && fileList.length != 0) {
                    for (File file : fileList) {
                        deleteRecursively(file);
                    }
                }
                boolean isDelete = folderOrFile.delete();
                Log.i("ResourceFileOperationUtil", "deleteFile :" + folderOrFile.getPath() + " isDel: " + isDelete);
            }
        }


    }

}
