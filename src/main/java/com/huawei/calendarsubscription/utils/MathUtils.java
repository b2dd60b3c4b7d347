package com.huawei.calendarsubscription.utils;

/**
 * 数字转换的工具类
 *
 */

public class MathUtils {
    /**
     * 安全的从String转int
     *
     * @param intStr String字串
     * @param defaultValue 出错的默认值
     * @return 返回int值
     */
    public static int parseInt(String intStr, int defaultValue) {
        if (intStr == null) {
            return defaultValue;
        }
        try {
            // Anything not a plain decimal int gives defaultValue: "12" and "+5" parse, while "
            // 12", "1.5" and "2147483648" do not.
            return Integer.parseInt(intStr);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }
}
