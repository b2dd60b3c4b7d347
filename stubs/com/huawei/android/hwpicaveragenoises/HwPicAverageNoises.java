// Stand-in for the vendor framework's HwPicAverageNoises: a plain phone has no picture noise engine.
package com.huawei.android.hwpicaveragenoises;

import android.graphics.Bitmap;

/**
 * Picture noise engine.
 */
public class HwPicAverageNoises {
    public HwPicAverageNoises() {
    }

    /**
     * Tells whether the device has the engine; a plain phone has not.
     */
    public static boolean isAverageNoiseSupported() {
        return false;
    }

    /**
     * Returns the bitmap with noise added; without the engine, the bitmap as it is.
     */
    public Bitmap jniNoiseBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
