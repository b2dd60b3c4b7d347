package com.huawei.hvi.foundation.utils;

import java.util.Locale;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Whether the string is null or holds only white space
     *
     * @param str string
     * @return true when blank
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Null-safe equality: two nulls are equal
     *
     * @param str1 first
     * @param str2 second
     * @return true when equal
     */
    public static boolean isEqual(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static String str2UpperCase(String str) {
        return str == null ? null : str.toUpperCase(Locale.ENGLISH);
    }

    public static String str2LowerCase(String str) {
        return str == null ? null : str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Substring that returns "" instead of throwing on bad bounds
     *
     * @param str string
     * @param start start index, inclusive
     * @param end end index, exclusive
     * @return the substring, or "" when the bounds don't fit
     */
    public static String cutString(String str, int start, int end) {
        if (str == null || start < 0 || end > str.length() || start > end) {
            return "";
        }
        return str.substring(start, end);
    }
}
