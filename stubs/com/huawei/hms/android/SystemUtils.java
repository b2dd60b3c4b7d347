// Stand-in for the vendor mobile-services SystemUtils: system-property reads answer the given default.
package com.huawei.hms.android;

/**
 * System-property access of the vendor services; a plain phone here sets none of them.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    /**
     * The value of a system property; always the default here.
     */
    public static String getSystemProperties(String key, String defaultValue) {
        return defaultValue;
    }
}
