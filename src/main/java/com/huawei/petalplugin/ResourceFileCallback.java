package com.huawei.petalplugin;

import java.io.File;

/**
 * Outcome of a resource (plugin) file download.
 */
public interface ResourceFileCallback {
    /**
     * The file was downloaded and its SHA-256 matches
     *
     * @param resourceFile the local file
     */
    void onSuccess(File resourceFile);

    void onFailure();
}
