/*
 * Wraps a coordinate-conversion delegate looked up through FeatureUtil. The constructor
 * initialises the delegate with a Context. hwFrom and hwCoord pass the source coordinate type and
 * the point to it and return this, so a caller can chain them before calling hwConvert, which
 * returns the delegate's converted HwLatLng. If the lookup yields null, every call only logs an
 * error: the two setters still return this and hwConvert returns null.
 */
package com.huawei.featurelayer.sharedfeature.map.services;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwCoordType;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.ICoordinateConverter;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/**
 * 坐标转换工具
 *
 */
public class HwCoordinateConverter {
    private static final String TAG = "HwCoordinateConverter";
    /**
     * Field initialisers run before the constructor body, so the constructor's null check already
     * sees the looked-up delegate, and every later call on this instance reuses that same
     * delegate.
     */
    private ICoordinateConverter mConverter = FeatureUtil.getFeature(ICoordinateConverter.class);

    /**
     * init with constructor
     *
     * @param context
     *            context
     */
    public HwCoordinateConverter(Context context) {
        if (mConverter != null) {
            mConverter.init(context);
        } else {
            HwLog.e(TAG, "construction error, mConverter is null");
        }
    }

    /**
     * set HwCoordType
     *
     * @param coordType
     *            HwCoordType
     * @return HwCoordinateConverter
     */
    public HwCoordinateConverter hwFrom(HwCoordType coordType) {
        if (mConverter != null) {
            mConverter.from(coordType);
        } else {
            HwLog.e(TAG, "hwFrom error, mConverter is null");
        }
        return this;
    }

    /**
     * set need converted HWLatLng
     *
     * @param latLng
     *            HWLatLng
     * @return HwCoordinateConverter
     */
    public HwCoordinateConverter hwCoord(HwLatLng latLng) {
        if (mConverter != null) {
            mConverter.coord(latLng);
        } else {
            HwLog.e(TAG, "hwCoord error, mConverter is null");
        }
        return this;
    }

    /**
     * execute coordinate convert
     *
     * @return HwLatLng
     */
    public HwLatLng hwConvert() {
        if (mConverter != null) {
            return mConverter.convert();
        } else {
            HwLog.e(TAG, "hwConvert error, mConverter is null");
        }
        // Reached only when the delegate is missing, so callers of a chain must be ready for a
        // null result.
        return null;
    }
}
