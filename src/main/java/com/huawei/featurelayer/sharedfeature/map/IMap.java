/*
 * Full map contract that the map feature implements. It covers camera moves and animations,
 * gesture and control switches, overlays such as markers, circles and polylines, listeners and
 * own-location display. toScreenLocation and fromScreenLocation convert between map coordinates
 * and screen points. Every listener taken here is one of this package's Hw callback types, passed
 * to the feature as it is.
 */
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
 * The map behind {@link HwMap}, provided by the map feature.
 */
public interface IMap {
    /**
     * Takes the older location source type; setLocationSource2 takes HwLocationSource2, which the
     * map activates with a listener and later deactivates.
     */
    void setLocationSource(HwLocationSource source);

    void setLocationSource2(HwLocationSource2 source);

    void setZoomControlsEnabled(boolean visible);

    void setScaleControlsEnabled(boolean isVisible);

    void setAllGesturesEnabled(boolean isVisible);

    HwMarker addMarker(HwMarkerOptions option);

    void clear();

    /**
     * moveCamera comes in four overloads: a point with zoom, a point alone, a zoom alone, or a
     * whole HwCameraPosition.
     */
    void moveCamera(HwLatLng changeLatLng, float zoom);

    void animateCamera(List<HwLatLng> latLngLists, int change);

    void moveCamera(HwLatLng changeLatlng);

    void moveCamera(float zoom);

    void animateCamera(HwLatLng latLng, float zoom);

    void animateCamera(HwLatLng latLng, float zoom, float tilt);

    void animateCamera(HwLatLng southwest, HwLatLng northeast, int padding);

    /**
     * The only animateCamera overload with a callback, which is told when the animation ends.
     */
    void animateCamera(HwLatLng latLng, float zoom, long duration, HwCancelableCallback cancelableCallback);

    /**
     * No return value: the screenshot arrives later through the given listener.
     */
    void getMapScreenShot(HwOnMapScreenShotListener hwOnMapScreenShotListener);

    void setOnMapLoadedListener(HwOnMapLoadedListener hwOnMapLoadedListener);

    HwCameraPosition getCameraPosition();

    void setMyLocationEnabled(boolean enabled);

    void setOnCameraChangeListener(HwOnCameraChangeListener hwOnCameraChangeListener);

    void setZoomGesturesEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setLogoBottomMargin(int heightPx);

    void setMyLocationButtonEnabled(boolean visible);

    void runOnDrawFrame();

    void setOnMapClickListener(HwOnMapClickListener hwOnMapClickListener);

    void setOnMapLongClickListener(HwOnMapLongClickListener hwOnMapLongClickListener);

    void setOnMarkerClickListener(HwOnMarkerClickListener onMarkerClickListener);

    void addCircle(HwCircleOptions circleOption);

    HwPolyline addPolyline(HwPolylineOptions polylineOptions);

    void setRotateGesturesEnabled(boolean enabled);

    Point toScreenLocation(HwLatLng latLng);

    void setMyLocationStyle(HwMyLocationStyle myLocationStyle);

    HwLatLng fromScreenLocation(Point point);

    void setMaxZoomLevel(float maxZoomLevel);

    void setMinZoomLevel(float minZoomLevel);

    void setMapType(int type);

    void setLogoPosition(int position);

    void setTiltGesturesEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void moveCamera(HwCameraPosition cameraPosition);

    void reloadMap();

    boolean isInMapBounds(HwLatLng latLng);

    void animateCamera(HwCameraPosition cameraPosition, long duration);

    void setBaiduLocationEnabled(boolean enable);

    void setMyLocationData(HwMyLocationData data);

    void setEnlargeCenterWithDoubleClickEnable(boolean enable);

    void setDoubleClickZoomEnabled(boolean enabled);

    void setOnPoiClickListener(HwOnPoiClickListener poiClickListener);
}
