// Stand-in for the vendor framework's HwPCUtilsEx: a plain phone has no desktop (PC) display.
package com.huawei.android.util;

import android.content.Context;

/**
 * Desktop-mode facts.
 */
public class HwPCUtilsEx {
    private HwPCUtilsEx() {
    }

    /**
     * Tells whether the context shows on an external desktop display; a plain phone has none.
     */
    public static boolean isValidExtDisplayId(Context context) {
        return false;
    }
}
