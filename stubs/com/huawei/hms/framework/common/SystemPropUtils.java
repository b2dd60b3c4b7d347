// Stand-in for the vendor network framework's SystemPropUtils: property reads answer the given default.
package com.huawei.hms.framework.common;

/**
 * Reflective system-property reads of the vendor framework; none is set here.
 */
public final class SystemPropUtils {
    private SystemPropUtils() {
    }

    /**
     * The value of the property read through the given class and method; always the default here.
     */
    public static String getProperty(String method, String key, String className, String defaultValue) {
        return defaultValue;
    }
}
