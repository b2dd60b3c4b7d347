package com.huawei.featurelayer.sharedfeature.map;

import android.graphics.Point;

import com.huawei.featurelayer.sharedfeature.map.model.HwCameraPosition;
import com.huawei.featurelayer.sharedfeature.map.model.HwCircleOptions;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.model.HwMarker;
import com.huawei.featurelayer.sharedfeature.map.model.HwMarkerOptions;
import com.huawei.featurelayer.sharedfeature.map.model.HwMyLocationData;
import com.huawei.featurelayer.sharedfeature.map.model.HwMyLocationStyle;
import com.huawei.featurelayer.sharedfeature.map.model.HwPolyline;
import com.huawei.featurelayer.sharedfeature.map.model.HwPolylineOptions;

import java.util.List;

/**
 * HwMap class
 */
public class HwMap {

    /**
     * Values for setMapType.
     */
    public static final int MAP_TYPE_NORMAL = 1;

    public static final int MAP_TYPE_SATELLITE = 2;

    public static final int MAP_TYPE_NIGHT = 3;

    public static final int MAP_TYPE_NAVI = 4;

    public static final int MAP_TYPE_BUS = 5;

    /**
     * Values for setLogoPosition.
     */
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;

    public static final int LOGO_POSITION_BOTTOM_CENTER = 1;

    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    /**
     * Shared by every animateCamera overload, so log lines from those calls cannot be told apart.
     */
    private static final String MAP_IS_NULL_LOG = "error, animateCamera mMap is null";

    private static final String TAG = "HwMap";

    /**
     * May be null. Every public method checks it first, logs an error, and then does nothing,
     * returning null for objects and false for booleans.
     */
    private IMap mMap;

    /**
     * constructor
     *
     * @param iMap iMap
     */
    public HwMap(IMap iMap) {
        // A null map is accepted and only logged. The wrapper still builds, and every later call
        // becomes a logged no-op.
        if (iMap == null) {
            HwLog.e(TAG, "error, HwMap map is null");
        }
        mMap = iMap;
    }

    /**
     * Sets the source of locate info to display on the map
     *
     * @param source displays the location in the map location source
     */
    public void setLocationSource(HwLocationSource source) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setLocationSource mMap is null");
            return;
        }
        // This call passes the source to the underlying map as is, without a null check.
        mMap.setLocationSource(source);
    }

    /**
     * Sets the source of locate info to display on the map
     *
     * @param source displays the location in the map location source
     */
    public void setLocationSource2(HwLocationSource2 source) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setLocationSource mMap is null");
            return;
        }
        // Separate from setLocationSource, which takes a different source type.
        mMap.setLocationSource2(source);
    }

    /**
     * set zoom controls enabled
     *
     * @param visible visible
     */
    public void setZoomControlsEnabled(boolean visible) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setZoomControlsEnabled mMap is null");
            return;
        }
        mMap.setZoomControlsEnabled(visible);
    }

    /**
     * set all scale controls enabled
     *
     * @param isVisible isVisible
     */
    public void setScaleControlsEnabled(boolean isVisible) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setScaleControlsEnabled mMap is null");
            return;
        }
        mMap.setScaleControlsEnabled(isVisible);
    }

    /**
     * set all gestures enabled
     *
     * @param isVisible isVisible
     */
    public void setAllGesturesEnabled(boolean isVisible) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setAllGesturesEnabled mMap is null");
            return;
        }
        mMap.setAllGesturesEnabled(isVisible);
    }

    /**
     * add a marker into the map
     *
     * @param option marker option
     * @return a marker added in the map
     */
    public HwMarker addMarker(HwMarkerOptions option) {
        if (mMap == null) {
            HwLog.e(TAG, "error, addMarker mMap is null");
            return null;
        }
        // Returns null when no map is set, so callers must check before using the marker.
        return mMap.addMarker(option);
    }

    /**
     * clear the map
     */
    public void clear() {
        if (mMap == null) {
            HwLog.e(TAG, "error, clear mMap is null");
            return;
        }
        mMap.clear();
    }

    /**
     * Specifies a default centerPoint and zoom level for the map view.
     *
     * @param changeLatLng changeLatLng
     * @param zoom zoom
     */
    public void moveCamera(HwLatLng changeLatLng, float zoom) {
        if (mMap == null) {
            HwLog.e(TAG, "error, moveCamera mMap is null");
            return;
        }
        // Sets centre and zoom together without animation.
        mMap.moveCamera(changeLatLng, zoom);
    }

    /**
     * setVisibleRegion
     *
     * @param latLngLists latLngLists
     * @param change change
     */
    public void animateCamera(List<HwLatLng> latLngLists, int change) {
        if (mMap == null) {
            HwLog.e(TAG, MAP_IS_NULL_LOG);
            return;
        }
        // A null or empty list is rejected here and never reaches the underlying map, because no
        // region can be fitted to zero points.
        if (latLngLists == null || latLngLists.size() == 0) {
            HwLog.e(TAG, "error, animateCamera latLngLists is null");
            return;
        }
        mMap.animateCamera(latLngLists, change);
    }

    /**
     * move camera
     *
     * @param changeLatlng changeLatlng
     */
    public void moveCamera(HwLatLng changeLatlng) {
        if (mMap == null) {
            HwLog.e(TAG, "error, moveCamera changeLatLng mMap is null");
            return;
        }
        // Moves the centre only.
        mMap.moveCamera(changeLatlng);
    }

    /**
     * move camera
     *
     * @param zoom zoom
     */
    public void moveCamera(float zoom) {
        if (mMap == null) {
            HwLog.e(TAG, "error, moveCamera mMap is null");
            return;
        }
        // Changes the zoom only.
        mMap.moveCamera(zoom);
    }

    /**
     * animate camera
     *
     * @param latLng latLng
     * @param zoom zoom
     */
    public void animateCamera(HwLatLng latLng, float zoom) {
        if (mMap == null) {
            HwLog.e(TAG, MAP_IS_NULL_LOG);
            return;
        }
        mMap.animateCamera(latLng, zoom);
    }

    /**
     * set the animation
     *
     * @param latLng latLng
     * @param zoom zoom
     * @param tilt tilt
     */
    public void animateCamera(HwLatLng latLng, float zoom, float tilt) {
        if (mMap == null) {
            HwLog.e(TAG, MAP_IS_NULL_LOG);
            return;
        }
        // Adds tilt to the centre-and-zoom animation.
        mMap.animateCamera(latLng, zoom, tilt);
    }

    /**
     * set southwest and northeast corners of the newly visible map area
     *
     * @param southwest southwest
     * @param northeast northeast
     * @param padding padding
     */
    public void animateCamera(HwLatLng southwest, HwLatLng northeast, int padding) {
        if (mMap == null) {
            HwLog.e(TAG, MAP_IS_NULL_LOG);
            return;
        }
        // Fits the box with corners southwest and northeast, inset by padding.
        mMap.animateCamera(southwest, northeast, padding);
    }

    /**
     * Moves the map according to the new position.
     *
     * @param latLng latLng
     * @param zoom zoom
     * @param duration duration
     * @param cancelableCallback cancelableCallback
     */
    public void animateCamera(HwLatLng latLng, float zoom, long duration, HwCancelableCallback cancelableCallback) {
        if (mMap == null) {
            HwLog.e(TAG, MAP_IS_NULL_LOG);
            return;
        }
        // When no map is set, cancelableCallback is never called. Callers waiting on it get no
        // notice.
        mMap.animateCamera(latLng, zoom, duration, cancelableCallback);
    }

    /**
     * getMapScreenShot
     *
     * @param hwOnMapScreenShotListener hwOnMapScreenShotListener
     */
    public void getMapScreenShot(HwOnMapScreenShotListener hwOnMapScreenShotListener) {
        if (mMap == null) {
            HwLog.e(TAG, "error, getMapScreenShot mMap is null");
            return;
        }
        // When no map is set, the listener is never called and no screenshot is produced.
        mMap.getMapScreenShot(hwOnMapScreenShotListener);
    }

    /**
     * setOnMapLoadedListener
     *
     * @param hwOnMapLoadedListener hwOnMapLoadedListener
     */
    public void setOnMapLoadedListener(HwOnMapLoadedListener hwOnMapLoadedListener) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setOnMapLoadedListener mMap is null");
            return;
        }
        // When no map is set, the listener is not registered, so no load event reaches it.
        mMap.setOnMapLoadedListener(hwOnMapLoadedListener);
    }

    /**
     * get camera position
     *
     * @return camera position
     */
    public HwCameraPosition getCameraPosition() {
        if (mMap == null) {
            HwLog.e(TAG, "error, getCameraPosition mMap is null");
            return null;
        }
        // Returns null when no map is set.
        return mMap.getCameraPosition();
    }

    /**
     * set my location enabled
     *
     * @param enabled enabled
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setMyLocationEnabled mMap is null");
            return;
        }
        // Enables the location display only. The data comes from setLocationSource,
        // setLocationSource2 or setMyLocationData.
        mMap.setMyLocationEnabled(enabled);
    }

    /**
     * setOnCameraChangeListener
     *
     * @param hwOnCameraChangeListener hwOnCameraChangeListener
     */
    public void setOnCameraChangeListener(HwOnCameraChangeListener hwOnCameraChangeListener) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setOnCameraChangeListener mMap is null");
            return;
        }
        mMap.setOnCameraChangeListener(hwOnCameraChangeListener);
    }

    /**
     * set zoom gestures enabled
     *
     * @param enabled enabled
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setZoomGesturesEnabled mMap is null");
            return;
        }
        mMap.setZoomGesturesEnabled(enabled);
    }

    /**
     * set scroll gestures enabled
     *
     * @param enabled enabled
     */
    public void setScrollGesturesEnabled(boolean enabled) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setScrollGesturesEnabled mMap is null");
            return;
        }
        mMap.setScrollGesturesEnabled(enabled);
    }

    /**
     * set LogoBottomMargin
     *
     * @param heightPx logoBottomMargin
     */
    public void setLogoBottomMargin(int heightPx) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setHwLogoBottomMargin mMap is null");
            return;
        }
        // heightPx is a margin in pixels.
        mMap.setLogoBottomMargin(heightPx);
    }

    /**
     * setMyLocationButtonEnabled
     *
     * @param visible visible
     */
    public void setMyLocationButtonEnabled(boolean visible) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setMyLocationButtonEnabled mMap is null");
            return;
        }
        mMap.setMyLocationButtonEnabled(visible);
    }

    /**
     * runOnDrawFrame
     *
     */
    public void runOnDrawFrame() {
        if (mMap == null) {
            HwLog.e(TAG, "error, runOnDrawFrame mMap is null");
            return;
        }
        // Does nothing when no map is set. Any frame work it would run is skipped.
        mMap.runOnDrawFrame();
    }

    /**
     * setOnMapClickListener
     *
     * @param hwOnMapClickListener hwOnMapClickListener
     */
    public void setOnMapClickListener(HwOnMapClickListener hwOnMapClickListener) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setOnMapClickListener mMap is null");
            return;
        }
        mMap.setOnMapClickListener(hwOnMapClickListener);
    }

    /**
     * sets the callback that is invoked when this map is long clicked
     *
     * @param hwOnMapLongClickListener hwOnMapLongClickListener
     */
    public void setOnMapLongClickListener(HwOnMapLongClickListener hwOnMapLongClickListener) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setOnMapLongClickListener mMap is null");
            return;
        }
        mMap.setOnMapLongClickListener(hwOnMapLongClickListener);
    }

    /**
     * set callback invoked when a marker is clicked
     *
     * @param onMarkerToucheListener onMarkerToucheListener
     */
    public void setOnMarkerClickListener(HwOnMarkerClickListener onMarkerToucheListener) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setOnMarkerClickListener mMap is null");
            return;
        }
        mMap.setOnMarkerClickListener(onMarkerToucheListener);
    }

    /**
     * add  circle point into the map
     *
     * @param circleOption circleOption
     */
    public final void addCircle(HwCircleOptions circleOption) {
        if (mMap == null) {
            // The log text names getUiSettings, so search for that text to find failures from this
            // method.
            HwLog.e(TAG, "error, getUiSettings mMap is null");
            return;
        }
        mMap.addCircle(circleOption);
    }

    /**
     * add  PolylineOptions point into the map
     *
     * @param polylineOptions polylineOptions
     * @return HwPolyline
     */
    public final HwPolyline addPolyline(HwPolylineOptions polylineOptions) {
        // Returns null when no map is set, so the polyline handle must be checked.
        if (mMap == null) {
            HwLog.e(TAG, "error, addPolyline mMap is null");
            return null;
        }
        return mMap.addPolyline(polylineOptions);
    }

    /**
     * setRotateGesturesEnabled
     *
     * @param enabled enabled
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        if (mMap == null) {
            // The log text names setOnMapLongClickListener, so failures here cannot be told apart
            // from that method in logs.
            HwLog.e(TAG, "error, setOnMapLongClickListener mMap is null");
            return;
        }
        mMap.setRotateGesturesEnabled(enabled);
    }

    /**
     * Converts a latlng to screen coordinates
     *
     * @param latLng latLng
     * @return screen coordinates
     */
    public Point toScreenLocation(HwLatLng latLng) {
        if (mMap == null) {
            HwLog.e(TAG, "error, toScreenLocation mMap is null");
            return null;
        }
        // Returns null when no map is set. Callers must not unbox or read fields without checking.
        return mMap.toScreenLocation(latLng);
    }

    /**
     * Set the style of the my-location display.
     *
     * @param myLocationStyle my location style
     */
    public void setMyLocationStyle(HwMyLocationStyle myLocationStyle) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setMyLocationStyle mMap is null");
            return;
        }
        mMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Converts screen coordinates to latlng.
     *
     * @param point screen point coordinates
     * @return latlng
     */
    public HwLatLng fromScreenLocation(Point point) {
        if (mMap == null) {
            HwLog.e(TAG, "error, fromScreenLocation mMap is null");
            return null;
        }

        // Returns null when no map is set.
        return mMap.fromScreenLocation(point);
    }

    /**
     * set Max Zoom Level
     *
     * @param maxZoomLevel maxZoomLevel
     */
    public void setMaxZoomLevel(float maxZoomLevel) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setMaxZoomLevel mMap is null");
            return;
        }
        // The value is passed on unchecked. Any limit against the minimum zoom level is up to the
        // underlying map.
        mMap.setMaxZoomLevel(maxZoomLevel);
    }

    /**
     * set Min Zoom Level
     *
     * @param minZoomLevel minZoomLevel
     */
    public void setMinZoomLevel(float minZoomLevel) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setMinZoomLevel mMap is null");
            return;
        }
        // The value is passed on unchecked, as with setMaxZoomLevel.
        mMap.setMinZoomLevel(minZoomLevel);
    }

    /**
     * set Map Type to switch the maps
     *
     * @param type type
     */
    public void setMapType(int type) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setMapType mMap is null");
            return;
        }
        // The type is not checked against the MAP_TYPE constants.
        mMap.setMapType(type);
    }

    /**
     * Modify the display position of the logo
     *
     * @param position LOGO_POSITION_BOTTOM_LEFT,
     *                LOGO_POSITION_BOTTOM_CENTER,
     *                LOGO_POSITION_BOTTOM_RIGHT
     */
    public void setLogoPosition(int position) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setHwLogoPosition mMap is null");
            return;
        }
        // The position is not checked against the LOGO_POSITION constants.
        mMap.setLogoPosition(position);
    }

    /**
     * setTiltGesturesEnabled
     *
     * @param enabled enabled
     */
    public void setTiltGesturesEnabled(boolean enabled) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setTiltGesturesEnabled mMap is null");
            return;
        }
        mMap.setTiltGesturesEnabled(enabled);
    }

    /**
     * setCompassEnabled
     *
     * @param enabled enabled
     */
    public void setCompassEnabled(boolean enabled) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setCompassEnabled mMap is null");
            return;
        }
        mMap.setCompassEnabled(enabled);
    }

    /**
     * move camera
     *
     * @param cameraPosition cameraPosition
     */
    public void moveCamera(HwCameraPosition cameraPosition) {
        if (mMap == null) {
            // The log text names setCompassEnabled, so failures here share that method's log line.
            HwLog.e(TAG, "error, setCompassEnabled mMap is null");
            return;
        }
        mMap.moveCamera(cameraPosition);
    }

    /**
     * reloadMap
     */
    public void reloadMap() {
        if (mMap == null) {
            HwLog.e(TAG, "error, reloadMap mMap is null");
            return;
        }
        mMap.reloadMap();
    }

    /**
     * Whether the latLng is within the map bounds
     *
     * @param latLng latLng
     * @return isInMapBounds
     */
    public boolean isInMapBounds(HwLatLng latLng) {
        if (mMap == null) {
            HwLog.e(TAG, "error, inMapBounds mMap is null");
            return false;
        }
        // Returns false when no map is set, which callers cannot tell apart from a point outside
        // the bounds.
        return mMap.isInMapBounds(latLng);
    }

    /**
     * Animates to a complete camera position over the given duration.
     */
    public void animateCamera(HwCameraPosition cameraPosition, long duration) {
        if (mMap == null) {
            HwLog.e(TAG, MAP_IS_NULL_LOG);
            return;
        }
        mMap.animateCamera(cameraPosition, duration);
    }

    /**
     * flag enable baidu location
     *
     * @param enable for baidu location
     */
    public void setBaiduLocationEnabled(boolean enable) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setBaiduLocationEnabled mMap is null");
            return;
        }
        // Passed to the underlying map, which decides what the flag changes.
        mMap.setBaiduLocationEnabled(enable);
    }

    /**
     * set my location
     *
     * @param data HwMyLocationData
     */
    public void setMyLocationData(HwMyLocationData data) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setMyLocationData mMap is null");
            return;
        }
        // Location data supplied directly to the underlying map.
        mMap.setMyLocationData(data);
    }

    /**
     * set enlarge center with double click enabled
     *
     * @param enable enable
     */
    public void setEnlargeCenterWithDoubleClickEnable(boolean enable) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setEnlargeCenterWithDoubleClickEnable mMap is null");
            return;
        }
        // Controls whether a double click enlarges the view around the centre.
        mMap.setEnlargeCenterWithDoubleClickEnable(enable);
    }

    /**
     * set double click zoom enabled
     *
     * @param enabled enabled
     */
    public void setDoubleClickZoomEnabled(boolean enabled) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setDoubleClickZoomEnabled mMap is null");
            return;
        }
        // Controls whether a double click zooms the map.
        mMap.setDoubleClickZoomEnabled(enabled);
    }

    /**
     * Sets the callback to be invoked when an POI is clicked on the map.
     *
     * @param poiClickListener The callback to invoke.
     */
    public void setOnPoiClickListener(HwOnPoiClickListener poiClickListener) {
        if (mMap == null) {
            HwLog.e(TAG, "error, setOnPoiClickListener mMap is null");
            return;
        }
        // When no map is set, POI clicks never reach the listener.
        mMap.setOnPoiClickListener(poiClickListener);
    }
}
