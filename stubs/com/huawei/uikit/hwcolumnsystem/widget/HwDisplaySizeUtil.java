// Stand-in for the vendor UI kit's HwDisplaySizeUtil: a plain phone screen has no curved edges to keep clear.
package com.huawei.uikit.hwcolumnsystem.widget;

import android.graphics.Rect;

/**
 * Display size helpers of the UI kit.
 */
public final class HwDisplaySizeUtil {
    private HwDisplaySizeUtil() {
    }

    /**
     * The insets that curved display edges take from each side: none on a plain screen.
     */
    public static Rect getDisplaySafeInsets() {
        return new Rect();
    }
}
