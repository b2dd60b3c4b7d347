// Stand-in for the vendor UI kit's HwCustTime: the system clock.
package com.huawei.uikit.hwlunar.utils;

/**
 * Time source of the UI kit's lunar widgets.
 */
public final class HwCustTime {
    private HwCustTime() {
    }

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }
}
