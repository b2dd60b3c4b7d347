/*
 * Wraps resource-identifier lookup so that a null context yields 0 instead of a lookup;
 * getHwIdentifier fixes the package to PACKAGE_NAME_HW.
 */
package com.huawei.support.widget;

import android.content.Context;
import android.content.res.Resources;

public class HwResources {
    private static final String PACKAGE_NAME_HW = "androidhwext";
    private final Resources mResources;

    public HwResources(Context context) {
        mResources = context != null ? context.getResources() : null;
    }

    /**
     * 0 is also what Resources.getIdentifier returns when nothing matches, so callers see one
     * not-found value.
     */
    public int getIdentifier(String name, String defType, String defPackage) {
        int identifier = 0;
        if (mResources != null) {
            identifier = mResources.getIdentifier(name, defType, defPackage);
        }
        return identifier;
    }

    public int getHwIdentifier(String name, String defType) {
        return getIdentifier(name, defType, PACKAGE_NAME_HW);
    }
}
