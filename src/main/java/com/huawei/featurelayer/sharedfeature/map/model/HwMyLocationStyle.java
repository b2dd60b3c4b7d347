/*
 * Configures a location display style (icon, location type, update interval, stroke width and
 * color, fill color and anchor) by forwarding each setting to an IMyLocationStyle delegate
 * obtained once from FeatureUtil.getFeature. With no delegate, every method logs through HwLog and
 * returns without effect, and getMyLocationStyle returns null. Otherwise getMyLocationStyle yields
 * the delegate's style object as a plain Object.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.IMyLocationStyle;

public class HwMyLocationStyle {
    private static final String TAG = "HwMyLocationStyle";

    /**
     * Named values for setMyLocationType, numbered 0 to 7; they are plain ints, and nothing here
     * checks that a passed type is one of them.
     */
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_FOLLOW = 2;
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;
    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;
    public static final int LOCATION_TYPE_FOLLOW_NO_CENTER = 6;
    public static final int LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 7;

    private IMyLocationStyle mMyLocationStyle;
    public HwMyLocationStyle() {
        mMyLocationStyle = FeatureUtil.getFeature(IMyLocationStyle.class);
    }

    public Object getMyLocationStyle() {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, getMyLocationStyle my location style is null");
            return null;
        }
        return mMyLocationStyle.getMyLocationStyle();
    }

    /**
     * The only setter that also rejects a null argument; it logs and returns, so the delegate
     * never receives a null descriptor.
     */
    public void setMyLocationIcon(HwBitmapDescriptor bitmapDescriptor) {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, setMyLocationIcon my location style is null");
            return;
        }
        if (bitmapDescriptor == null) {
            HwLog.e(TAG, "error, setMyLocationIcon bitmapDescriptor is null");
            return;
        }
        mMyLocationStyle.setMyLocationIcon(bitmapDescriptor);
    }

    public void setMyLocationType(int type) {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, setMyLocationType my location style is null");
            return;
        }
        mMyLocationStyle.setMyLocationType(type);
    }

    /**
     * The interval is a long passed through unchanged; its unit and valid range are left to the
     * delegate.
     */
    public void setInterval(long interval) {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, setInterval my location style is null");
            return;
        }
        mMyLocationStyle.setInterval(interval);
    }

    public void setStrokeWidth(float width) {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, setStrokeWidth my location style is null");
            return;
        }
        mMyLocationStyle.setStrokeWidth(width);
    }

    /**
     * Colors here and in setRadiusFillColor are plain ints forwarded unchanged with no validation.
     */
    public void setStrokeColor(int color) {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, setStrokeColor my location style is null");
            return;
        }
        mMyLocationStyle.setStrokeColor(color);
    }

    public void setRadiusFillColor(int color) {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, setRadiusFillColor my location style is null");
            return;
        }
        mMyLocationStyle.setRadiusFillColor(color);
    }

    public void setAnchor(float anchorX, float anchorY) {
        if (mMyLocationStyle == null) {
            HwLog.e(TAG, "error, setAnchor my location style is null");
            return;
        }
        mMyLocationStyle.setAnchor(anchorX, anchorY);
    }
}
