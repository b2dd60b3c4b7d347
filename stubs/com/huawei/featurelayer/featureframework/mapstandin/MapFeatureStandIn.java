// Stand-in for the map feature that the feature framework loads: no map is drawn, a map view is a
// blank surface, searches and geocoding answer from what the caller gives and the location client
// reports the device's last known location.
package com.huawei.featurelayer.featureframework.mapstandin;

import android.Manifest;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.featurelayer.featureframework.IFeature;
import com.huawei.featurelayer.sharedfeature.map.IGeocodeSearch;
import com.huawei.featurelayer.sharedfeature.map.ILatLngPoint;
import com.huawei.featurelayer.sharedfeature.map.ILocationClient;
import com.huawei.featurelayer.sharedfeature.map.ILocationClientOption;
import com.huawei.featurelayer.sharedfeature.map.IMarker;
import com.huawei.featurelayer.sharedfeature.map.IMarkerOptions;
import com.huawei.featurelayer.sharedfeature.map.IOnLocationChangedListener;
import com.huawei.featurelayer.sharedfeature.map.IPoiSearch;
import com.huawei.featurelayer.sharedfeature.map.IQuery;
import com.huawei.featurelayer.sharedfeature.map.IRegeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.ITextureMapView;
import com.huawei.featurelayer.sharedfeature.map.location.IMapLocation;
import com.huawei.featurelayer.sharedfeature.map.model.ICameraPosition;
import com.huawei.featurelayer.sharedfeature.map.services.IPoiResult;

import java.util.Locale;

/**
 * Makes the map feature's objects and holds what they share.
 */
public final class MapFeatureStandIn {
    /**
     * The result code of a successful search or fix.
     */
    static final int SUCCESS = 1000;

    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MapFeatureStandIn() {
    }

    /**
     * @param interfaceName canonical name of a map facade interface
     * @return a new object implementing it, or null for interfaces the stand-in does not provide
     */
    public static IFeature create(String interfaceName) {
        if (interfaceName == null) {
            return null;
        }
        if (interfaceName.equals(ITextureMapView.class.getCanonicalName())) {
            return new StandInMap.MapView(ActivityThread.currentApplication());
        } else if (interfaceName.equals(IMarkerOptions.class.getCanonicalName())) {
            return new StandInMap.MarkerOptions();
        } else if (interfaceName.equals(IMarker.class.getCanonicalName())) {
            return new StandInMap.Marker();
        } else if (interfaceName.equals(ICameraPosition.class.getCanonicalName())) {
            return new StandInMap.CameraPosition();
        } else if (interfaceName.equals(ILatLngPoint.class.getCanonicalName())) {
            return new StandInSearch.LatLngPoint();
        } else if (interfaceName.equals(IQuery.class.getCanonicalName())) {
            return new StandInSearch.Query();
        } else if (interfaceName.equals(IPoiSearch.class.getCanonicalName())) {
            return new StandInSearch.PoiSearch();
        } else if (interfaceName.equals(IPoiResult.class.getCanonicalName())) {
            return new StandInSearch.PoiResult(null);
        } else if (interfaceName.equals(IGeocodeSearch.class.getCanonicalName())) {
            return new StandInSearch.GeocodeSearch();
        } else if (interfaceName.equals(IRegeocodeResult.class.getCanonicalName())) {
            return new StandInSearch.RegeocodeResult(0, 0);
        } else if (interfaceName.equals(ILocationClient.class.getCanonicalName())) {
            return new StandInLocation.Client();
        } else if (interfaceName.equals(ILocationClientOption.class.getCanonicalName())) {
            return new StandInLocation.ClientOption();
        } else if (interfaceName.equals(IMapLocation.class.getCanonicalName())) {
            return new StandInLocation.MapLocation(null);
        } else if (interfaceName.equals(IOnLocationChangedListener.class.getCanonicalName())) {
            return new StandInLocation.OnLocationChangedListener();
        } else {
            return null;
        }
    }

    /**
     * The newest last known location of the enabled providers, or null without a location
     * permission or a fix.
     */
    static Location getLastKnownLocation(Context context) {
        if (context == null
                || (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        LocationManager locationManager =
                context.getApplicationContext().getSystemService(LocationManager.class);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * The text the stand-in gives as the address of a point: its coordinates.
     */
    static String describe(double latitude, double longitude) {
        return String.format(Locale.ROOT, "%.6f, %.6f", latitude, longitude);
    }
}
