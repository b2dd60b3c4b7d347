// Stand-in for the feature framework's FeatureLoader: the only installed feature is the map feature
// stand-in (mapstandin), which renders no map and answers searches from what the caller gives.
package com.huawei.featurelayer.featureframework;

import android.content.Context;

import com.huawei.featurelayer.featureframework.mapstandin.MapFeatureStandIn;

/**
 * Loads objects of installed features by feature package and interface name.
 */
public final class FeatureLoader {
    private static final String MAP_FEATURE_PACKAGE = "com.huawei.featurelayer.sharedfeature.map";

    private FeatureLoader() {
    }

    /**
     * Called from the application's attachBaseContext; the stand-in has nothing to set up.
     */
    public static void attachBaseContext(Context context) {
    }

    /**
     * Called at application start; the stand-in has nothing to set up.
     */
    public static void init(Context context) {
    }

    /**
     * @param featurePackage the feature's package
     * @param interfaceName canonical name of the wanted interface
     * @return a new object implementing it, or null when no installed feature provides it
     */
    public static IFeature loadFeature(String featurePackage, String interfaceName) {
        if (!MAP_FEATURE_PACKAGE.equals(featurePackage)) {
            return null;
        }
        return MapFeatureStandIn.create(interfaceName);
    }

    /**
     * Gives an object back to its feature; the stand-in holds nothing to free.
     *
     * @param feature an object from {@link #loadFeature}
     */
    public static void releaseFeature(IFeature feature) {
    }
}
