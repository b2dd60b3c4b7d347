/*
 * Receives the outcome of a remote plug-in resource list query.
 */
package com.huawei.petalplugin;

import com.huawei.petalplugin.beans.ResourceFile;

import java.util.List;

public interface ResourceListCallback {
    void onSuccess(List<ResourceFile> userResourceFile);

    void onFailure();
}
