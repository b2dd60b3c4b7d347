package com.huawei.featurelayer.sharedfeature.map.model;

import android.graphics.Bitmap;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

/**
 * creates bitmap descriptors for map markers.
 */
public class HwBitmapDescriptorFactory {
    private static final String TAG = "HwBitmapDescriptorFactory";
    /**
     * This is null when the feature is unavailable. Both methods then log and return null.
     */
    private IBitmapDescriptorFactory mBitmapDescriptorFactory;

    /**
     * constructor for bitmap descriptor factory.
     */
    public HwBitmapDescriptorFactory() {
        mBitmapDescriptorFactory = FeatureUtil.getFeature(IBitmapDescriptorFactory.class);
    }

    /**
     * get the underlying bitmap descriptor factory.
     * @return the underlying bitmap descriptor factory.
     */
    public Object getBitmapDescriptorFactory() {
        if (mBitmapDescriptorFactory == null) {
            HwLog.e(TAG, "error, getBitmapDescriptorFactory mBitmapDescriptorFactory is null");
            return null;
        }

        return mBitmapDescriptorFactory.getBitmapDescriptorFactory();
    }

    /**
     * Returns the hwBitmapDescriptor.
     * @param image the bitmap to wrap.
     * @return the HwBitmapDescriptor.
     */
    public HwBitmapDescriptor fromBitmap(Bitmap image) {
        if (mBitmapDescriptorFactory == null) {
            HwLog.e(TAG, "error, fromBitmap mBitmapDescriptorFactory is null");
            return null;
        }

        // This returns null without a delegate, so callers must check the result before using it
        // as a marker icon.
        return mBitmapDescriptorFactory.fromBitmap(image);
    }
}
