/*
 * Wraps the list of ResourceFile entries kept in the field named plugins.
 */
package com.huawei.petalplugin.beans;

import java.util.List;

public class MetaInfoResult {
    private List<ResourceFile> plugins;

    /**
     * Returns the stored list itself, which is null if it was never set.
     */
    public List<ResourceFile> getResourceFiles() {
        return plugins;
    }
}
