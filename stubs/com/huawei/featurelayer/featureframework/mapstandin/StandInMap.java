// Stand-in for the map feature's map view and map: nothing is drawn; the map keeps its camera and
// tells its listeners when it has loaded and when the camera moved.
package com.huawei.featurelayer.featureframework.mapstandin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.featurelayer.featureframework.IFeature;
import com.huawei.featurelayer.sharedfeature.map.HwCancelableCallback;
import com.huawei.featurelayer.sharedfeature.map.HwLocationSource;
import com.huawei.featurelayer.sharedfeature.map.HwLocationSource2;
import com.huawei.featurelayer.sharedfeature.map.HwMap;
import com.huawei.featurelayer.sharedfeature.map.HwOnCameraChangeListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnLocationChangedListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnMapClickListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnMapLoadedListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnMapLongClickListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnMapScreenShotListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnMarkerClickListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnPoiClickListener;
import com.huawei.featurelayer.sharedfeature.map.IMap;
import com.huawei.featurelayer.sharedfeature.map.IMarker;
import com.huawei.featurelayer.sharedfeature.map.IMarkerOptions;
import com.huawei.featurelayer.sharedfeature.map.ITextureMapView;
import com.huawei.featurelayer.sharedfeature.map.model.HwAlphaAnimation;
import com.huawei.featurelayer.sharedfeature.map.model.HwCameraPosition;
import com.huawei.featurelayer.sharedfeature.map.model.HwCircleOptions;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.model.HwMarker;
import com.huawei.featurelayer.sharedfeature.map.model.HwMarkerOptions;
import com.huawei.featurelayer.sharedfeature.map.model.HwMyLocationData;
import com.huawei.featurelayer.sharedfeature.map.model.HwMyLocationStyle;
import com.huawei.featurelayer.sharedfeature.map.model.HwPolyline;
import com.huawei.featurelayer.sharedfeature.map.model.HwPolylineOptions;
import com.huawei.featurelayer.sharedfeature.map.model.HwTranslateAnimation;
import com.huawei.featurelayer.sharedfeature.map.model.ICameraPosition;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLngBounds;

import java.util.List;

/**
 * The map view, the map and its markers.
 */
public final class StandInMap {
    private static final float DEFAULT_ZOOM = 10.0f;

    private StandInMap() {
    }

    /**
     * A map view: a blank surface over one map.
     */
    static final class MapView implements ITextureMapView, IFeature {
        private final Context mContext;

        private final HwMap mHwMap = new HwMap(new Map());

        private FrameLayout mSurface;

        MapView(Context context) {
            mContext = context;
        }

        @Override
        public View init() {
            mSurface = new FrameLayout(mContext);
            return mSurface;
        }

        @Override
        public View init(AttributeSet attrs) {
            return init();
        }

        @Override
        public View init(AttributeSet attrs, int defStyle) {
            return init();
        }

        @Override
        public HwMap getMap() {
            return mHwMap;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onCreate(Context context, Bundle savedInstanceState) {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
        }

        /**
         * Every lifecycle call here does nothing. A real map view needs these calls to start,
         * pause and release its rendering; this one keeps its camera and listeners even after
         * onDestroy.
         */
        @Override
        public void onDestroy() {
        }

        @Override
        public void addView(View child, FrameLayout.LayoutParams params) {
            if (mSurface != null) {
                mSurface.addView(child, params);
            }
        }
    }

    /**
     * A map: its camera and listeners.
     */
    static final class Map implements IMap {
        private HwLatLng mTarget = new HwLatLng(0, 0);

        private float mZoom = DEFAULT_ZOOM;

        private HwOnCameraChangeListener mCameraChangeListener;

        private HwLocationSource2 mLocationSource;

        private boolean mIsMyLocationEnabled;

        @Override
        public void setLocationSource(HwLocationSource source) {
        }

        @Override
        public void setLocationSource2(HwLocationSource2 source) {
            mLocationSource = source;
            if (mIsMyLocationEnabled && source != null) {
                source.activate(new HwOnLocationChangedListener());
            }
        }

        @Override
        public void setMyLocationEnabled(boolean enabled) {
            mIsMyLocationEnabled = enabled;
            if (mLocationSource == null) {
                return;
            }
            if (enabled) {
                mLocationSource.activate(new HwOnLocationChangedListener());
            } else {
                mLocationSource.deactivate();
            }
        }

        @Override
        public HwMarker addMarker(HwMarkerOptions option) {
            Marker marker = new Marker();
            if (option != null) {
                marker.mPosition = option.getPosition();
            }
            return new HwMarker(marker);
        }

        @Override
        public void setOnMapLoadedListener(HwOnMapLoadedListener hwOnMapLoadedListener) {
            // Nothing to load: the map is ready as soon as someone listens.
            if (hwOnMapLoadedListener != null) {
                MapFeatureStandIn.MAIN_HANDLER.post(hwOnMapLoadedListener::onMapLoaded);
            }
        }

        @Override
        public void setOnCameraChangeListener(HwOnCameraChangeListener hwOnCameraChangeListener) {
            mCameraChangeListener = hwOnCameraChangeListener;
        }

        @Override
        public HwCameraPosition getCameraPosition() {
            return new HwCameraPosition(new CameraPosition(mTarget, mZoom));
        }

        @Override
        public void moveCamera(HwLatLng changeLatLng, float zoom) {
            moveTo(changeLatLng, zoom);
        }

        @Override
        public void moveCamera(HwLatLng changeLatlng) {
            moveTo(changeLatlng, mZoom);
        }

        @Override
        public void moveCamera(float zoom) {
            moveTo(mTarget, zoom);
        }

        @Override
        public void moveCamera(HwCameraPosition cameraPosition) {
            if (cameraPosition != null) {
                moveTo(cameraPosition.getTarget(), cameraPosition.getZoom());
            }
        }

        @Override
        public void animateCamera(List<HwLatLng> latLngLists, int change) {
            double latitude = 0;
            double longitude = 0;
            for (HwLatLng latLng : latLngLists) {
                latitude += latLng.latitude / latLngLists.size();
                longitude += latLng.longitude / latLngLists.size();
            }
            moveTo(new HwLatLng(latitude, longitude), mZoom);
        }

        @Override
        public void animateCamera(HwLatLng latLng, float zoom) {
            moveTo(latLng, zoom);
        }

        @Override
        public void animateCamera(HwLatLng latLng, float zoom, float tilt) {
            // The tilt is dropped, so getCameraPosition reports a tilt of 0 afterwards, unlike a
            // real map, which tilts the camera.
            moveTo(latLng, zoom);
        }

        /**
         * The camera moves to the centre of the box but keeps its zoom, and the padding is
         * ignored. For example, corners (10, 20) and (30, 40) give (20, 30). A real map would also
         * zoom so that the whole box fits inside the padding.
         */
        @Override
        public void animateCamera(HwLatLng southwest, HwLatLng northeast, int padding) {
            if (southwest != null && northeast != null) {
                moveTo(new HwLatLng((southwest.latitude + northeast.latitude) / 2,
                        (southwest.longitude + northeast.longitude) / 2), mZoom);
            }
        }

        @Override
        public void animateCamera(HwLatLng latLng, float zoom, long duration,
                HwCancelableCallback cancelableCallback) {
            // The move is immediate and the callback is never called. A real map calls it when the
            // animation finishes or is cancelled, so a caller waiting on it here never goes on.
            moveTo(latLng, zoom);
        }

        @Override
        public void animateCamera(HwCameraPosition cameraPosition, long duration) {
            moveCamera(cameraPosition);
        }

        /**
         * Moves the camera and tells the listener, as a map does once the move has been drawn.
         */
        private void moveTo(HwLatLng target, float zoom) {
            if (target == null) {
                return;
            }
            mTarget = target;
            mZoom = zoom;
            final HwCameraPosition position = getCameraPosition();
            MapFeatureStandIn.MAIN_HANDLER.post(() -> {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(position);
                    mCameraChangeListener.onCameraChangeFinish(position);
                }
            });
        }

        @Override
        public boolean isInMapBounds(HwLatLng latLng) {
            return false;
        }

        @Override
        public Point toScreenLocation(HwLatLng latLng) {
            // A real map converts between coordinates and screen pixels. This one has no
            // projection, so both directions give null for every input.
            return null;
        }

        @Override
        public HwLatLng fromScreenLocation(Point point) {
            return null;
        }

        @Override
        public HwPolyline addPolyline(HwPolylineOptions polylineOptions) {
            // A real map returns the line it drew; this gives null.
            return null;
        }

        // Drawing settings and the remaining callbacks: nothing is drawn or touched.

        @Override
        public void clear() {
        }

        @Override
        public void setZoomControlsEnabled(boolean visible) {
        }

        @Override
        public void setScaleControlsEnabled(boolean isVisible) {
        }

        @Override
        public void setAllGesturesEnabled(boolean isVisible) {
        }

        @Override
        public void getMapScreenShot(HwOnMapScreenShotListener hwOnMapScreenShotListener) {
        }

        @Override
        public void setZoomGesturesEnabled(boolean enabled) {
        }

        @Override
        public void setScrollGesturesEnabled(boolean enabled) {
        }

        @Override
        public void setLogoBottomMargin(int heightPx) {
        }

        @Override
        public void setMyLocationButtonEnabled(boolean visible) {
        }

        @Override
        public void runOnDrawFrame() {
        }

        @Override
        public void setOnMapClickListener(HwOnMapClickListener hwOnMapClickListener) {
        }

        @Override
        public void setOnMapLongClickListener(HwOnMapLongClickListener hwOnMapLongClickListener) {
        }

        @Override
        public void setOnMarkerClickListener(HwOnMarkerClickListener onMarkerClickListener) {
        }

        @Override
        public void addCircle(HwCircleOptions circleOption) {
        }

        @Override
        public void setRotateGesturesEnabled(boolean enabled) {
        }

        @Override
        public void setMyLocationStyle(HwMyLocationStyle myLocationStyle) {
        }

        @Override
        public void setMaxZoomLevel(float maxZoomLevel) {
        }

        @Override
        public void setMinZoomLevel(float minZoomLevel) {
        }

        @Override
        public void setMapType(int type) {
        }

        @Override
        public void setLogoPosition(int position) {
        }

        @Override
        public void setTiltGesturesEnabled(boolean enabled) {
        }

        @Override
        public void setCompassEnabled(boolean enabled) {
        }

        @Override
        public void reloadMap() {
        }

        @Override
        public void setBaiduLocationEnabled(boolean enable) {
        }

        @Override
        public void setMyLocationData(HwMyLocationData data) {
        }

        @Override
        public void setEnlargeCenterWithDoubleClickEnable(boolean enable) {
        }

        @Override
        public void setDoubleClickZoomEnabled(boolean enabled) {
        }

        @Override
        public void setOnPoiClickListener(HwOnPoiClickListener poiClickListener) {
        }
    }

    /**
     * A marker: its position.
     */
    static final class Marker implements IMarker, IFeature {
        private HwLatLng mPosition;

        @Override
        public Object getMarker() {
            return this;
        }

        @Override
        public void setPosition(HwLatLng hwLatLng) {
            mPosition = hwLatLng;
        }

        @Override
        public HwLatLng getPosition() {
            return mPosition;
        }

        @Override
        public boolean isInfoWindowShown() {
            // The result is false even after showInfoWindow, whereas a real marker reports true
            // once its info window is shown.
            return false;
        }

        // Looks and animations: nothing is drawn.

        @Override
        public void remove() {
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public void setAnchor(float u, float v) {
        }

        @Override
        public void hideInfoWindow() {
        }

        @Override
        public void showInfoWindow() {
        }

        @Override
        public void setPositionByPixels(int x, int y) {
        }

        @Override
        public void setAnimation(HwTranslateAnimation animation) {
        }

        @Override
        public void setAlphaAnimation(HwAlphaAnimation animation) {
        }

        @Override
        public void startAnimation() {
        }

        @Override
        public void setIcon(Bitmap bitmap) {
        }
    }

    /**
     * What a new marker will be.
     */
    static final class MarkerOptions implements IMarkerOptions, IFeature {
        private HwLatLng mPosition;

        @Override
        public Object getMarkerOptions() {
            return this;
        }

        @Override
        public void position(HwLatLng latLng) {
            mPosition = latLng;
        }

        @Override
        public HwLatLng getPosition() {
            return mPosition;
        }

        // Looks: nothing is drawn.

        @Override
        public void icon(Bitmap bitmap) {
        }

        @Override
        public void anchor(float anchorX, float anchorY) {
        }

        @Override
        public void title(String title) {
        }

        @Override
        public void snippet(String snippet) {
        }

        @Override
        public void visible(boolean visible) {
        }
    }

    /**
     * Where the camera looks.
     */
    static final class CameraPosition implements ICameraPosition, IFeature {
        private HwLatLng mTarget;

        private float mZoom;

        private float mBearing;

        private float mTilt;

        CameraPosition() {
        }

        CameraPosition(HwLatLng target, float zoom) {
            mTarget = target;
            mZoom = zoom;
        }

        @Override
        public void setCameraPosition(HwLatLng target, float zoom, float bearing, float tilt) {
            mTarget = target;
            mZoom = zoom;
            mBearing = bearing;
            mTilt = tilt;
        }

        @Override
        public HwLatLng getTarget() {
            return mTarget;
        }

        @Override
        public float getZoom() {
            return mZoom;
        }

        @Override
        public float getBearing() {
            return mBearing;
        }

        @Override
        public float getTilt() {
            return mTilt;
        }

        @Override
        public HwLatLngBounds getBounds() {
            return null;
        }
    }
}
