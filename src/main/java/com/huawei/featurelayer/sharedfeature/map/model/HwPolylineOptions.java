/*
 * Builds polyline settings (width, color, dotted style, points and a list of color values) by
 * forwarding each to an IPolylineOptions delegate from FeatureUtil.getFeature. setPolylineOptions
 * and getPolylineOptions move the delegate's options object in and out as a plain Object. The
 * builder-style methods return whatever HwPolylineOptions the delegate returns, not this, and
 * return null when the delegate is missing. getPoints instead returns a fresh empty list in that
 * case.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

import java.util.ArrayList;
import java.util.List;

public class HwPolylineOptions {

    private static final String TAG = "HwPolylineOptions";

    private IPolylineOptions mPolylineOptions;

    public HwPolylineOptions() {
        mPolylineOptions = FeatureUtil.getFeature(IPolylineOptions.class);
    }

    public void setPolylineOptions(Object polylineOptionsObj) {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "setPolylineOptions error, mPolylineOptions is null!");
            return;
        }
        mPolylineOptions.setPolylineOptions(polylineOptionsObj);
    }

    public Object getPolylineOptions() {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "getPolylineOptions error, mPolylineOptions is null!");
            return null;
        }
        return mPolylineOptions.getPolylineOptions();
    }

    /**
     * Returns the delegate's result rather than this. In a chain such as width(5f).color(c), each
     * later call runs on the object the delegate handed back, and a chain needs a null check when
     * there is no delegate.
     */
    public HwPolylineOptions width(float width) {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "width error, mPolylineOptions is null!");
            return null;
        }
        return  mPolylineOptions.width(width);
    }

    public HwPolylineOptions color(int color) {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "color error, mPolylineOptions is null!");
            return null;
        }
        return  mPolylineOptions.color(color);
    }

    public HwPolylineOptions setDottedLine(boolean dottedLine) {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "setDottedLine error, mPolylineOptions is null!");
            return null;
        }
        return mPolylineOptions.setDottedLine(dottedLine);
    }

    public HwPolylineOptions addAll(Iterable<HwLatLng> points) {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "addAll error, mPolylineOptions is null!");
            return null;
        }
        return mPolylineOptions.addAll(points);
    }

    public HwPolylineOptions colorValues(List<Integer> colors) {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "colorValues error, mPolylineOptions is null!");
            return null;
        }
        return mPolylineOptions.colorValues(colors);
    }

    public HwPolylineOptions add(HwLatLng point) {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "add error, mPolylineOptions is null!");
            return null;
        }
        return mPolylineOptions.add(point);
    }

    /**
     * Returns a new empty ArrayList instead of null when the delegate is missing, so callers can
     * iterate without a null check; changes to that list reach no delegate.
     */
    public List<HwLatLng> getPoints() {
        if (mPolylineOptions == null) {
            HwLog.e(TAG, "getPoints error, mPolylineOptions is null!");
            return new ArrayList<HwLatLng>();
        }
        return mPolylineOptions.getPoints();
    }

}
