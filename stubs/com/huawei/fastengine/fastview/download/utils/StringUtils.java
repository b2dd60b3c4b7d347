// Stand-in for the fast view engine SDK's download StringUtils: an empty check.
package com.huawei.fastengine.fastview.download.utils;

/**
 * String helpers.
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
