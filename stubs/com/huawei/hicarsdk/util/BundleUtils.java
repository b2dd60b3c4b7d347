// Stand-in for the car display SDK's BundleUtils: safe reads from a Bundle.
package com.huawei.hicarsdk.util;

import android.os.Bundle;

/**
 * Reads values from a Bundle that may be null.
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    /**
     * The int under key, or 0 when the bundle is null or has none.
     */
    public static int getInt(Bundle bundle, String key) {
        return bundle == null ? 0 : bundle.getInt(key);
    }
}
