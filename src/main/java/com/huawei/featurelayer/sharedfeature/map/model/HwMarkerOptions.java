/*
 * Collects marker settings (position, icon, anchor, title, snippet and visibility) by forwarding
 * each setter to an IMarkerOptions delegate looked up once through FeatureUtil.getFeature. When no
 * implementation is found, every method logs through HwLog and does nothing, and the getters
 * return null. The setters return void, so calls cannot be chained. getMarkerOptions hands out the
 * delegate's own options object as a plain Object.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import android.graphics.Bitmap;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.IMarkerOptions;

/**
 * This is the parameter class of marker，setting marker custom style，like and anchor's coordinate and visual effect
 */
public class HwMarkerOptions {
    private static final String TAG = "HwMarkerOptions";
    private static final String ICON_ERROR_MESSAGE = "error, icon mMarkerOptions is null.";
    /**
     * The only state; it is assigned in the constructor and stays null if the lookup failed.
     */
    private IMarkerOptions mMarkerOptions;

    public HwMarkerOptions() {
        mMarkerOptions = FeatureUtil.getFeature(IMarkerOptions.class);
    }

    public Object getMarkerOptions() {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, getMarkerOptions mMarkerOptions is null.");
            return null;
        }
        return mMarkerOptions.getMarkerOptions();
    }

    public void position(HwLatLng latLng) {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, position mMarkerOptions is null.");
            return;
        }
        mMarkerOptions.position(latLng);
    }

    public void icon(Bitmap bitmap) {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, icon mMarkerOptions is null.");
            return;
        }
        mMarkerOptions.icon(bitmap);
    }

    /**
     * Anchor values pass through unchanged with no range check; their meaning is left to the
     * delegate.
     */
    public void anchor(float anchorX, float anchorY) {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, icon mMarkerOptions is null.");
            return;
        }
        mMarkerOptions.anchor(anchorX, anchorY);
    }

    public void title(String title) {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, title mMarkerOptions is null.");
            return;
        }
        mMarkerOptions.title(title);
    }

    public void snippet(String snippet) {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, snippet mMarkerOptions is null.");
            return;
        }
        mMarkerOptions.snippet(snippet);
    }

    public void visible(boolean visible) {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, visible mMarkerOptions is null.");
            return;
        }
        mMarkerOptions.visible(visible);
    }

    /**
     * Returns whatever position the delegate holds, so a value given to position can be read back;
     * it is null when the delegate is missing.
     */
    public HwLatLng getPosition() {
        if (mMarkerOptions == null) {
            HwLog.e(TAG, "error, icon mMarkerOptions is null.");
            return null;
        }
        return mMarkerOptions.getPosition();
    }
}
