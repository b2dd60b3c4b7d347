/*
 * Supplies a checked plug-in resource file, downloading it only when no valid copy is already on
 * disk. downloadResourceFile first checks the expected file under the frame type's root folder. If
 * its SHA-256 matches the remote checksum, the file goes to the callback at once. Otherwise a
 * ResourceFileDownloader runs through AsyncLoadTask, and the saved file is checked again before
 * onSuccess or onFailure. A successful check also deletes older versions of the same plug-in, and
 * a file that fails the hash comparison is deleted.
 */
package com.huawei.petalplugin;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.utils.SHA256;
import com.huawei.petalplugin.contants.FrameType;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ResourceFileManager {
    private static ResourceFileManager INSTANCE;

    public static ResourceFileManager getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    private static synchronized void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ResourceFileManager();
        }
    }

    /*
     * 下载资源包文件
     */
    public void downloadResourceFile(FrameType frameType, String pluginName, String url, String pluginVersion, String remoteFileCheck, ResourceFileCallback callback) {
        // The expected name follows the same first-eight-characters rule as
        // ResourceFileDownloader, so a file saved by an earlier download is found here.
        File resourceFile = new File(getResourceFileRootPath(frameType), buildResourceFileName(pluginName, pluginVersion));
        if (checkResourceFile(frameType, pluginName, resourceFile, remoteFileCheck, pluginVersion)) {
            if (callback != null) {
                callback.onSuccess(resourceFile);//如果校验成功，不需要重新下载
            }
            return;
        }

        AsyncLoadTask<String> asyncTask = new AsyncLoadTask<String>();
        asyncTask.setCallback(new AsyncLoadTask.CallbackAdapter<String>() {

            @Override
            public String doLoad(Bundle args) {
                return downloadFile(args);
            }

            public String downloadFile(Bundle args) {
                ResourceFileDownloader downloader = new ResourceFileDownloader(frameType, pluginName, url, remoteFileCheck, pluginVersion);
                return (String) downloader.execute(PluginEnvironment.getInstance().getContext());
            }

            @Override
            public void onResult(String localPath) {
                onDownloaded(localPath);
            }

            public void onDownloaded(String localPath) {
                // A null path from a failed download or save calls onFailure.
                if (localPath != null) {
                    File resourceFile = new File(localPath);
                    Log.i("UserCenterApi", "downloadResourceFile continue");
                    // The downloaded file is checked the same way as a cached one, so a hash
                    // mismatch deletes it and reports onFailure instead of passing on an unchecked
                    // file.
                    if (checkResourceFile(frameType, pluginName, resourceFile, remoteFileCheck, pluginVersion)) {
                        if (callback != null) {
                            callback.onSuccess(resourceFile);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure();
                }
            }
        });

        Bundle args = new Bundle();
        asyncTask.executeOnExecutor(AsyncLoadTask.executor, new Bundle[]{args});
    }

    /*
     * 1.sha256校验
     * 2.清理旧版本资源文件
     */
    private boolean checkResourceFile(FrameType frameType, String pluginName, File resourceFile, String remoteFileCheck, String pluginVersion) {
        if (resourceFile == null || !resourceFile.exists()) {
            Log.i("UserCenterApi", "checkPatchFileAvailable failure: file not exist");
            return false;
        }
        //sha256 check
        String localFileCheck = calculateSha256(resourceFile);
        // An empty remote checksum counts as a mismatch. A null digest gives an empty local hash,
        // which matches no non-empty checksum. The comparison ignores case because the local hex
        // is lowercase.
        if (TextUtils.isEmpty(remoteFileCheck) || !localFileCheck.equalsIgnoreCase(remoteFileCheck)) {
            Log.i("UserCenterApi", "SHA256 Inconsistency,The resource file appears to have been corrupted.");
            resourceFile.delete();
            return false;
        }

        //clear old resource files
        Log.i("UserCenterApi", "continue resourceFile load after download complete.");
        // Old versions are removed only after the current file passes, so a failed download leaves
        // the other versions' files in place.
        clearOldResourceFiles(frameType, pluginName, pluginVersion);
        return true;
    }

    /*
     * 清理旧版本资源文件
     */
    private void clearOldResourceFiles(FrameType frameType, String pluginName, String pluginVersion) {
        String rootPath = getResourceFileRootPath(frameType);
        File rootFile = new File(rootPath);
        // A missing root is only logged. isDirectory is then false, so nothing is deleted.
        if (!rootFile.exists()) {
            Log.i("UserCenterApi", "clearPatchRootPath patchRootPath not exist.");
        }
        if (rootFile.isDirectory()) {
            String[] files = rootFile.list();
            if (files != null) {
                for (String file : files) {
                    try {
                        // Only file names of this plug-in's name pattern are candidates, except the
                        // current version's file.
                        String currentName = buildResourceFileName(pluginName, pluginVersion);
                        // A file is deleted when it has this plug-in's prefix, the same length as
                        // the current name and a different version part. With the current name
                        // "map_12345678.apk", "map_87654321.apk" is deleted, while
                        // "map_12345678.apk" and "map_1234.apk" stay.
                        if (file.startsWith(pluginName + "_") && file.length() == currentName.length()
                                && !file.startsWith(currentName)) {
                            File rFile = new File(rootFile, file);
                            rFile.delete();
                        }
                    } catch (Exception e) {
                        // A failure on one entry is logged, and the loop goes on with the rest.
                        Log.e("UserCenterApi", "delete e" + e.getMessage());
                    }
                }
            }
        }
    }

    /*
     * sha256校验
     */
    private String calculateSha256(File resourceFile) {
        // A null digest becomes an empty string, which the caller treats as a mismatch.
        byte[] sha256Byte = SHA256.digest(resourceFile);
        if (sha256Byte == null) {
            Log.e("UserCenterApi", "bytesToHexStr byte is null.");
            return "";
        }
        StringBuilder hexStr = new StringBuilder();
        for (byte b : sha256Byte) {
            // %02x writes each byte as two lowercase hex digits and adds 256 to negative bytes, so
            // byte -1 becomes "ff" and a 32-byte digest gives 64 characters.
            hexStr.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hexStr.toString();
    }

    private String buildResourceFileName(String pluginName, String pluginVersion) {
        return pluginName + "_" + pluginVersion.substring(0, 8) + ".apk";
    }

    /*
     * 获取资源文件根目录
     */
    private String getResourceFileRootPath(FrameType frameType) {
        String rootPath = "";
        try {
            // Only LOKI_PLUGIN has a root folder. Any other frame type, or a failure while
            // resolving the canonical path, leaves the empty string.
            if (frameType == FrameType.LOKI_PLUGIN) {
                File resourceRootFile = new File(PluginEnvironment.getInstance().getContext().getExternalCacheDir(), "loki");
                rootPath = resourceRootFile.getCanonicalPath();
            }
        } catch (IOException e) {
            Log.e("UserCenterApi", "getResourceFileRootPath err:" + e.getMessage());
        } catch (Exception e) {
            Log.e("UserCenterApi", "getResourceFileRootPath err:" + e.getMessage());
        }
        return rootPath;
    }
}
