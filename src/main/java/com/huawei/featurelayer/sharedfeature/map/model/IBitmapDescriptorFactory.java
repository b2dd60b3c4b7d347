package com.huawei.featurelayer.sharedfeature.map.model;

import android.graphics.Bitmap;

/**
 * Marker image factory behind {@link HwBitmapDescriptorFactory}.
 */
public interface IBitmapDescriptorFactory {
    Object getBitmapDescriptorFactory();

    HwBitmapDescriptor fromBitmap(Bitmap image);
}
