package com.huawei.featurelayer.sharedfeature.map.model;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

/**
 * defines the attributes of a circle.
 */
public class HwCircleOptions {
    private static final String TAG = "HwCircleOptions";
    /**
     * This is null when the feature is unavailable. The chained setters then return null rather
     * than this, so a call chained onto their result dereferences null.
     */
    private ICircleOptions mCircleOptions;

    /**
     * constructor of <tt>CircleOptions</tt> object, Create new CircleOptions
     * with default values
     */
    public HwCircleOptions() {
        mCircleOptions = FeatureUtil.getFeature(ICircleOptions.class);
    }

    /**
     * get the underlying circle options.
     * @return the underlying circle options.
     */
    public Object getCircleOptions() {
        if (mCircleOptions == null) {
            HwLog.e(TAG, "getCircleOptions error, mCircleOptions is null");
            return null;
        }

        return mCircleOptions.getCircleOptions();
    }

    /**
     * set the circle option.
     */
    public void setCircleOptions(Object hmsOption) {
        // Unlike the other methods, this one drops the option without logging when there is no
        // delegate.
        if (mCircleOptions != null) {
            mCircleOptions.setCircleOptions(hmsOption);
        }
    }

    /**
     * Specifies the circle center.
     * @param latlng the circle center.
     * @return hwcircleoptions,add center to current.Shape.
     */
    public HwCircleOptions center(HwLatLng latlng) {
        // The chain continues on whatever the delegate returns, not necessarily on this wrapper.
        if (mCircleOptions == null) {
            HwLog.e(TAG, "center error, mCircleOptions is null");
            return null;
        }

        return mCircleOptions.center(latlng);
    }

    /**
     * Specifies the radius.
     * @param radius Circle radius.
     * @return hwcircleoptions,add radius to current.Shape.
     */
    public HwCircleOptions radius(double radius) {
        if (mCircleOptions == null) {
            HwLog.e(TAG, "radius error, mCircleOptions is null");
            return null;
        }

        // The radius is forwarded unchanged, with no check for zero or negative values.
        return mCircleOptions.radius(radius);
    }

    /**
     * Specifies the stroke color
     * @param color The stroke color.
     * @return hwcircleoptions,add strokecolor to current.Shape.
     */
    public HwCircleOptions strokeColor(int color) {
        if (mCircleOptions == null) {
            HwLog.e(TAG, "strokeColor error, mCircleOptions is null");
            return null;
        }

        // The color is forwarded as a packed int, unchanged.
        return mCircleOptions.strokeColor(color);
    }

    /**
     * Specifies the stroke width.
     * @param width Stroke width.
     * @return hwcircleoptions,add strokewidth to current.Shape.
     */
    public HwCircleOptions strokeWidth(float width) {
        if (mCircleOptions == null) {
            HwLog.e(TAG, "strokeWidth error, mCircleOptions is null");
            return null;
        }

        return mCircleOptions.strokeWidth(width);
    }

    /**
     * Specifies the fill color.
     * @param color the fill color.
     * @return hwcircleoptions,add fillcolor to current.Shape.
     */
    public HwCircleOptions fillColor(int color) {
        if (mCircleOptions == null) {
            HwLog.e(TAG, "fillColor error, mCircleOptions is null");
            return null;
        }

        return mCircleOptions.fillColor(color);
    }
}
