// Stand-in for the vendor framework's HwSecureWaterMark: a plain phone has no screen watermark policy.
package com.huawei.android.util;

import android.graphics.Bitmap;

/**
 * The device's screen watermark.
 */
public class HwSecureWaterMark {
    private HwSecureWaterMark() {
    }

    /**
     * Tells whether a watermark policy is on; it never is on a plain phone.
     */
    public static boolean isWatermarkEnable() {
        return false;
    }

    /**
     * Returns the bitmap with the watermark; with no watermark set, the bitmap as it is.
     */
    public static Bitmap addWatermark(Bitmap bitmap) {
        return bitmap;
    }
}
