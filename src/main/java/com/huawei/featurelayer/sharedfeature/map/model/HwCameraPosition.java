package com.huawei.featurelayer.sharedfeature.map.model;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLngBounds;

/**
 * CameraPosition, camera location.
 */
public class HwCameraPosition {
    private static final String TAG = "HwCameraPosition";

    private ICameraPosition mCameraPosition;

    private HwLatLng mTarget;

    private float mZoom;

    private float mBearing;

    private float mTilt;

    /**
     * constructor for camera position.
     */
    public HwCameraPosition() {
        mCameraPosition = FeatureUtil.getFeature(ICameraPosition.class);
    }

    /**
     * constructor for camera position.
     */
    public HwCameraPosition(HwLatLng target, float zoom, float bearing, float tilt) {
        mCameraPosition = FeatureUtil.getFeature(ICameraPosition.class);
        // The target, zoom, bearing and tilt are forwarded to the delegate, and the getters read
        // them back from it.
        if (mCameraPosition == null) {
            HwLog.e(TAG, "error, HwCameraPosition mCameraPosition is null");
            return;
        }

        mCameraPosition.setCameraPosition(target, zoom, bearing, tilt);
    }

    /**
     * constructor for camera position.
     */
    public HwCameraPosition(ICameraPosition cameraPosition) {
        // A null position is only logged. The object is still built, and its getters return null
        // or 0.0f.
        if (cameraPosition == null) {
            HwLog.e(TAG, "error, HwCameraPosition position is null");
        }

        mCameraPosition = cameraPosition;
    }

    /**
     * get the position.
     * @return the position.
     */
    public HwLatLng getTarget() {
        if (mCameraPosition == null) {
            HwLog.e(TAG, "error, getTarget mCameraPosition is null");
            return null;
        }

        return mCameraPosition.getTarget();
    }

    /**
     * get the zoom.
     * @return the zoom.
     */
    public float getZoom() {
        if (mCameraPosition == null) {
            HwLog.e(TAG, "error, getZoom mCameraPosition is null");
            // With no delegate, zoom, bearing and tilt all fall back to 0.0f.
            return 0.0f;
        }

        return mCameraPosition.getZoom();
    }

    /**
     * get the bearing.
     * @return the bearing.
     */
    public float getBearing() {
        if (mCameraPosition == null) {
            HwLog.e(TAG, "error, getBearing mCameraPosition is null");
            return 0.0f;
        }

        return mCameraPosition.getBearing();
    }

    /**
     * get the tilt.
     * @return the tilt.
     */
    public float getTilt() {
        if (mCameraPosition == null) {
            HwLog.e(TAG, "error, getTilt mCameraPosition is null");
            return 0.0f;
        }

        return mCameraPosition.getTilt();
    }

    /**
     * get the region of camera position.
     * @return the region of camera position.
     */
    public HwLatLngBounds getBounds() {
        if (mCameraPosition == null) {
            HwLog.e(TAG, "error, getBounds mCameraPosition is null");
            return null;
        }

        return mCameraPosition.getBounds();
    }

    /**
     * build the camera position.
     * @return the camera position builder.
     */
    public static Builder build() {
        return new Builder();
    }

    /**
     * build the camera position.
     * @return the camera position builder.
     */
    public static Builder build(HwCameraPosition previous) {
        return new Builder(previous);
    }

    /**
     * builder for camera position.
     */
    public static final class Builder {
        private HwLatLng mTarget;
        private float mZoom;
        private float mBearing;
        private float mTilt;

        /**
         * constructor for builder.
         */
        public Builder() {
            // This seeds the builder from a freshly created position. Its starting values come
            // from that position's getters, which are null or 0.0f when the feature is missing.
            this(new HwCameraPosition());
        }

        /**
         * constructor for builder.
         */
        public Builder(HwCameraPosition previous) {
            // With a null previous, the fields keep the Java defaults: a null target and 0.0f for
            // zoom, bearing and tilt.
            if (previous == null) {
                return;
            }

            // The values are copied through the getters, so a previous position without a delegate
            // gives null and 0.0f here.
            target(previous.getTarget()).zoom(previous.getZoom()).bearing(previous.getBearing())
                    .tilt(previous.getTilt());
        }

        /**
         * set the position for camera position.
         * @return builder.
         */
        public Builder target(HwLatLng latlng) {
            mTarget = latlng;
            return this;
        }

        /**
         * set the zoom for camera position.
         * @return builder.
         */
        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        /**
         * set the bearing for camera position.
         * @return builder.
         */
        public Builder bearing(float bearing) {
            mBearing = bearing;
            return this;
        }

        /**
         * set the tilt for camera position.
         * @return builder.
         */
        public Builder tilt(float tilt) {
            mTilt = tilt;
            return this;
        }

        /**
         * build for camera position.
         * @return camera position builded.
         */
        public HwCameraPosition build() {
            // Each call creates a new position object, so one builder can produce several
            // instances.
            HwCameraPosition position = new HwCameraPosition(this.mTarget, this.mZoom, this.mBearing, this.mTilt);
            position.mTarget = this.mTarget;
            position.mZoom = this.mZoom;
            position.mBearing = this.mBearing;
            position.mTilt = this.mTilt;
            return position;
        }
    }
}
