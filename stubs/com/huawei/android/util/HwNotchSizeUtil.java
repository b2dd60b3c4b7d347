// Stand-in for the vendor framework's HwNotchSizeUtil: a plain phone's screen has no notch.
package com.huawei.android.util;

/**
 * Notch facts of the screen.
 */
public class HwNotchSizeUtil {
    private HwNotchSizeUtil() {
    }

    public static boolean hasNotchInScreen() {
        return false;
    }

    /**
     * Returns the notch's width and height in pixels: none.
     */
    public static int[] getNotchSize() {
        return new int[] {0, 0};
    }
}
