// Stand-in for the vendor framework's HwMultiWindowEx: a plain phone runs the app full screen.
package com.huawei.android.app;

/**
 * Vendor multi-window state.
 */
public class HwMultiWindowEx {
    private HwMultiWindowEx() {
    }

    /**
     * Tells whether the vendor multi-window mode is on; it never is on a plain phone.
     */
    public static boolean isInMultiWindowMode() {
        return false;
    }
}
