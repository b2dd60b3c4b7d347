package com.huawei.hvi.foundation.utils;

/**
 * Number parsing.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /**
     * Parse an int
     *
     * @param str text
     * @param defaultValue value when the text is no number
     * @return the number
     */
    public static int parseInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
