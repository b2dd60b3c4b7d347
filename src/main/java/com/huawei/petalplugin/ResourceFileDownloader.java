/*
 * Downloads one plug-in resource package and writes it to a loki folder in the app's external
 * cache. It supplies a BaseRequest with the download address given by the caller and a JSON string
 * of device, plug-in, checksum and version fields. parseResponse streams the body into a file
 * named from the plug-in name and version, and returns its canonical path or null.
 * ResourceFileManager creates this downloader and checks the saved file's SHA-256 afterwards.
 */
package com.huawei.petalplugin;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.huawei.petalplugin.contants.FrameType;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class ResourceFileDownloader extends BaseRequest {
    private final FrameType frameType;
    private final String pluginName;
    private final String remoteFileCheck;
    private final String downloadUrl;
    private final String pluginVersion;

    public ResourceFileDownloader(FrameType frameType, String pluginName, String url, String remoteFileCheck, String pluginVersion) {
        this.frameType = frameType;
        this.pluginName = pluginName;
        this.remoteFileCheck = remoteFileCheck;
        this.downloadUrl = url;
        this.pluginVersion = pluginVersion;
    }

    @Override
    public String getUrl() {
        JsonObject searchObj = new JsonObject();
        searchObj.addProperty("version", PluginEnvironment.getInstance().getVersion());
        searchObj.addProperty("region", PluginEnvironment.getInstance().getRegion());
        searchObj.addProperty("packageName", PluginEnvironment.getInstance().getPackageName());
        searchObj.addProperty("model", Build.MODEL);
        searchObj.addProperty("frameType", frameType.value());
        if (!TextUtils.isEmpty(pluginName)) {
            searchObj.addProperty("pluginName", pluginName);
        }
        searchObj.addProperty("fileCheck", remoteFileCheck);
        searchObj.addProperty("pluginVersion", pluginVersion);
        return searchObj.toString();
    }

    @Override
    public String buildUrl() {
        return downloadUrl;
    }

    @Override
    public Object parseResponse(ResponseBody responseBody) {
        return saveResourceFile(responseBody);
    }

    public String saveResourceFile(ResponseBody body) {
        Log.i("ResourceFileDownloadUtil", "start download resource file.");
        String localPath = null;
        if (body == null) {
            Log.e("ResourceFileDownloadUtil", "download file null");
            return null;
        }
        // This folder is the same as ResourceFileManager's root for LOKI_PLUGIN, so the checks
        // there find the file written here.
        File resourceFileParent = new File(PluginEnvironment.getInstance().getContext().getExternalCacheDir(), "loki");
        if (!resourceFileParent.exists() && !resourceFileParent.mkdirs()) {
            return null;
        }
        File resourceFile = new File(resourceFileParent, buildResourceFileName(pluginName, pluginVersion));
        // try-with-resources closes both the source and the file sink even when writeAll fails. A
        // failure leaves localPath null, so the caller reports failure even if part of the file
        // was written.
        try (
                BufferedSource in = Okio.buffer(Okio.source(body.byteStream()));
                BufferedSink out = Okio.buffer(Okio.sink(resourceFile))) {
            out.writeAll(in);
            localPath = resourceFile.getCanonicalPath();
            Log.i("ResourceFileDownloadUtil", "download resource file done");
        } catch (IOException e) {
            Log.e("ResourceFileDownloadUtil", "download file fail");
        }
        return localPath;
    }

    /**
     * Keeps only the first eight characters of pluginVersion, so a null version or one shorter
     * than eight characters throws. For example, "map" with "1234567890" gives "map_12345678.apk".
     */
    private String buildResourceFileName(String pluginName, String pluginVersion) {
        return pluginName + "_" + pluginVersion.substring(0, 8) + ".apk";
    }
}
