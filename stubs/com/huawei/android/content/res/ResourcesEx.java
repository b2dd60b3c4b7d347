// Stand-in for the vendor framework's ResourcesEx: a plain phone's launcher applies no icon optimization.
package com.huawei.android.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Resource helpers.
 */
public class ResourcesEx {
    private ResourcesEx() {
    }

    /**
     * Returns the icon as the launcher shows it; a plain phone shows it unchanged.
     */
    public static Bitmap getOptimizationIcon(Resources resources, Bitmap icon) {
        return icon;
    }
}
