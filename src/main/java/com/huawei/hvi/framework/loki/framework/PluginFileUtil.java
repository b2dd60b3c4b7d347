/*
 * Computes the on-disk layout for plugins and performs the small file operations around it.
 * Installed plugins live under files/loki/<name>/<version>/<name>_<version>.apk, with oat and lib
 * folders beside the apk and a marker file in the version folder that records a finished
 * preparation, while temporary copies go under cache/loki. The root and cache paths are resolved
 * once from the first context given and kept in static fields shared by all callers. Plugin name
 * and version are recovered from a file name by splitting on the last underscore before the .apk
 * suffix.
 */
package com.huawei.hvi.framework.loki.framework;

import android.content.Context;

import com.huawei.hvi.foundation.utils.FileUtils;
import com.huawei.hvi.foundation.utils.MathUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Plugin文件目录管理
 */
final class PluginFileUtil {

    private static final String TAG = "LOKI_FUTL";

    /**
     * Filled by the first getPluginRootDir call and reused afterwards for every later context;
     * null until then.
     */
    private static String pluginRootDir;

    /**
     * Filled by the first getPluginCacheDir call and reused afterwards, like pluginRootDir.
     */
    private static String pluginCacheDir;

    /**
     * 返回插件安装根目录，即 files 目录下的 loki 目录
     *
     * @param appCtx
     *            application context
     */
    static String getPluginRootDir(Context appCtx) {
        if (pluginRootDir == null) {
            pluginRootDir = FileUtils.getCanonicalPath(new File(appCtx.getFilesDir(), "loki"));
        }
        return pluginRootDir;
    }

    /**
     * Same caching as getPluginRootDir, but under the app cache directory; PluginInstaller stages
     * its copies here before moving them.
     */
    static String getPluginCacheDir(Context appCtx) {
        if (pluginCacheDir == null) {
            pluginCacheDir = FileUtils.getCanonicalPath(new File(appCtx.getCacheDir(), "loki"));
        }
        return pluginCacheDir;
    }

    /**
     * 返回插件指定版本的安装目录
     *
     * @param appCtx
     *            application context
     * @param pluginName
     *            plugin name
     * @param pluginVersion
     *            plugin version
     */
    static String getPluginVersionDir(Context appCtx, String pluginName, int pluginVersion) {
        // Builds root/name/version, e.g. root/video/12 for version 12 of video; the folder is not
        // created here.
        return getPluginRootDir(appCtx) + File.separator + pluginName + File.separator + pluginVersion;
    }

    /**
     *  gets oat path next to the apk
     *
     * @param apkNameWithExt
     *            apk path
     */
    private static String getOatPath(String apkNameWithExt) {
        return getTargetPath(apkNameWithExt, "oat");
    }

    /**
     *   makes oat path next to the apk
     *
     * @param apkNameWithExt
     *            apk path
     */
    static String makeOatPath(String apkNameWithExt) {
        // When the apk is missing this is null, makeSureDirExist then returns false, so only a
        // warning is logged and null is passed back.
        String result = getOatPath(apkNameWithExt);

        if (!makeSureDirExist(result)) {
            Log.w(TAG, "make oat path failed");
        }

        return result;
    }

    /**
     * Returns true for any path that already exists, even a plain file; otherwise it returns the
     * result of mkdirs, which also creates missing parents. A null path gives false.
     */
    static boolean makeSureDirExist(String dir) {
        if (dir == null) {
            return false;
        }

        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return true;
        }
    }

    /**
     *   gets library path next to the apk
     *
     * @param apkNameWithExt
     *            apk path
     */
    static String getLibPath(String apkNameWithExt) {
        return getTargetPath(apkNameWithExt, "lib");
    }

    /**
     *   gets the target path in the apk's parent directory
     *
     * @param apkNameWithExt
     *            apk path
     * @param type
     *            name of the sub directory
     */
    private static String getTargetPath(String apkNameWithExt, String type) {
        File apkFile = new File(apkNameWithExt);

        // A missing apk or one with no parent yields null instead of a path, so both the oat and
        // lib lookups return null in that case.
        if (!apkFile.exists() || apkFile.getParentFile() == null) {
            return null;
        }

        String parent = apkFile.getParentFile().getPath();

        String result = parent + File.separator + type;

        Log.i(TAG, type + " path is " + result);
        return result;
    }

    /**
     * Gives the same folder that getOatPath would derive for an apk installed in this version
     * folder, but without checking that anything exists.
     */
    static String getPluginOatDir(Context appCtx, String pluginName, int pluginVersion) {
        return getPluginRootDir(appCtx) + File.separator + pluginName + File.separator + pluginVersion
            + File.separator + "oat";
    }

    static String getPluginNameDir(Context appCtx, String pluginName) {
        return getPluginRootDir(appCtx) + File.separator + pluginName;
    }

    static String getPluginApkFileName(String pluginName, int pluginVersion) {
        return pluginName + "_" + pluginVersion + ".apk";
    }

    static String getPluginBuiltInApkFile(String pluginName, int pluginVersion) {
        // Relative asset path, not a file system path; PluginHolder opens it through the
        // AssetManager.
        return "loki" + File.separator + getPluginApkFileName(pluginName, pluginVersion);
    }

    /**
     * Ensures cache/loki exists, then appends a random UUID to the apk name, e.g.
     * video_12.apk_<uuid>, so repeated or parallel copies of the same plugin do not share a
     * staging file.
     */
    static String createPluginCacheFile(Context appCtx, String pluginApkFileName) {
        FileUtils.makeSureFullDirExist(new File(appCtx.getCacheDir(), "loki"));
        return FileUtils.getCanonicalPath(new File(appCtx.getCacheDir(), "loki" + File.separator
            + pluginApkFileName + "_" + UUID.randomUUID()));
    }

    /**
     * Parent folders are created first because renameTo fails when they are missing; null
     * arguments, a failed rename or a caught exception all give false.
     */
    static boolean move(File srcFile, File dstFile) {
        if (srcFile != null && dstFile != null) {
            try {
                FileUtils.makeSureFullDirExist(dstFile.getParentFile());
                return srcFile.renameTo(dstFile);
            } catch (Exception re) {
                Log.e(TAG, "rename exception", re);
            }
        } else {
            Log.w(TAG, "src or dest file is null");
        }
        return false;
    }

    /**
     * 从插件安装文件路径解析插件信息，文件名规则：插件名_版本号.apk
     *
     * @param file
     *            plugin file path
     */
    static PluginInfo getPluginInfoFromFilePath(String file) {
        // Worked case: for /x/y/my_plugin_12.apk the name part is my_plugin_12, and the last
        // underscore splits it into name my_plugin and version 12. With no separator lastSplit is
        // -1, so the name part starts at index 0.
        int lastSplit = file.lastIndexOf(File.separator);
        int dotIndex = file.lastIndexOf(".apk");
        if (dotIndex == -1) {
            Log.w(TAG, "plugin file path not valid:" + file);
            return null;
        }

        String apkFileName = file.substring(lastSplit + 1, dotIndex);

        int splitIndex = apkFileName.lastIndexOf("_");
        if (splitIndex == -1) {
            Log.w(TAG, "plugin file name not valid:" + apkFileName);
            return null;
        }

        String pluginName = apkFileName.substring(0, splitIndex);
        // A version that is not a number parses to -1, and the path is rejected.
        int pluginVersion = safeTransString2Int(apkFileName.substring(splitIndex + 1));
        if (pluginVersion == -1) {
            Log.w(TAG, "plugin file version not valid:" + apkFileName);
            return null;
        }

        return PluginInfo.from(pluginName, pluginVersion, false, null, false);
    }

    static PluginInfo getPluginInfoFromExternal(ExternalPluginInfo pluginExternalFileInfo) {
        PluginInfo info = getPluginInfoFromFilePath(pluginExternalFileInfo.filePath);
        if (info == null) {
            return null;
        }

        // Only the so-lib flag comes from the external record; name and version come from its file
        // name.
        info.hasSoLib = pluginExternalFileInfo.hasSoLib;
        return info;
    }

    static int safeTransString2Int(String str) {
        return MathUtils.parseInt(str, -1);
    }

    static boolean hasSameOrNewerPluginFileInActive(Context appCtx, String pluginName, int version) {
        String dir = getPluginNameDir(appCtx, pluginName);
        File rootDir = new File(dir);
        if (!rootDir.exists()) {
            return false;
        }

        File[] versionDirs = rootDir.listFiles();
        if (versionDirs == null || versionDirs.length == 0) {
            return false;
        }

        // True when any version folder numbered at or above the requested version holds its apk.
        // Example: with folders 3 and 5 and version 4 requested, 3 is skipped and 5 is checked for
        // name_5.apk. Folder names that are not numbers parse to -1 and are skipped for any
        // requested version of 0 or more; the prepared marker is not consulted.
        for (File versionDir : versionDirs) {
            int versionInDir = safeTransString2Int(versionDir.getName());

            if (versionInDir < version) {
                continue;
            }

            if (hasValidPluginInVersionDir(versionDir, pluginName, versionInDir)) {
                return true;
            }
        }

        return false;
    }

    static boolean hasValidPluginInVersionDir(File versionDir, String pluginName, int version) {
        // Valid here means only that name_version.apk exists in the folder; neither the signature
        // nor the marker is checked.
        String pluginFileName = getPluginApkFileName(pluginName, version);
        File pluginFile = new File(versionDir, pluginFileName);
        if (pluginFile.exists()) {
            return true;
        }

        Log.w(TAG, "plugin " + pluginName + " has NOT valid apk in version " + version);
        return false;
    }

    static void makePluginPreparedFlag(String versionDir) {
        // Writes an empty marker file in the version folder. createNewFile returns false when the
        // marker already exists, which is logged as an error, and throws when the folder is
        // missing.
        File pluginPrepareFile = new File(versionDir, "tesseract");
        try {
            if (!pluginPrepareFile.createNewFile()) {
                Log.e(TAG, "create failed");
            }
        } catch (IOException e) {
            Log.e(TAG, "create active flag failed", e);
        }
    }

    static void makePluginPreparedFlag(Context appContext, String pluginName, int pluginVer) {
        String versionDir = getPluginVersionDir(appContext, pluginName, pluginVer);
        makePluginPreparedFlag(versionDir);
    }

    static boolean isPluginPrepared(Context appContext, String pluginName, int pluginVer) {
        String versionDir = getPluginVersionDir(appContext, pluginName, pluginVer);
        return isPluginPrepared(versionDir);
    }

    static boolean isPluginPrepared(String versionDir) {
        File pluginPrepareFile = new File(versionDir, "tesseract");
        // Prepared means the marker exists and is a regular file; a folder with the same name does
        // not count.
        return pluginPrepareFile.exists() && pluginPrepareFile.isFile();
    }
}
