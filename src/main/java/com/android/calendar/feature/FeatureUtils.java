/*
 * Lazily loads and caches two optional feature implementations through AppFeatureLoader, each by
 * naming an entry class and the interface it must implement. Both getters are static synchronized,
 * so the null check, load and store run as one step across threads. A failed load leaves the cache
 * null, so a later call tries again.
 */
package com.android.calendar.feature;

import com.android.calendar.Log;
import com.android.calendar.featureayersdk.AppFeatureLoader;
import com.android.calendar.featureayersdk.IFeature;
import com.android.calendar.huawei.fabsdk.IHwFloatingButton;
import com.android.calendar.mapsdk.IGaodeMapRes;

/**
 * FeatureUtils provide for Huawei features
 */
public class FeatureUtils {
    private static final String GAODE_PKG = "com.huawei.featurelayer.sharedfeature.map";

    private static final String GAODE_MAP_RES_PKG = "com.android.calendar.mapfeature.GaoDeMapFeatureEntry";
    private static final String GMS_MAP_PKG = "com.android.calendar.gmsfeature.MapFeatureEntry";

    private static final String FAB_PKG = "com.android.calendar.huawei.fabfeature.FabFeatureEntry";

    private static final String TAG = FeatureUtils.class.getSimpleName();

    /**
     * Set only after a load returns an IGaodeMapRes; null until then.
     */
    private static IGaodeMapRes sGaoDeMapResFeature;

    private static IHwFloatingButton sHwFloatingButton;

    private FeatureUtils() {
    }

    public static synchronized IGaodeMapRes getGaoDeMapResFeature() {
        if (sGaoDeMapResFeature == null) {
            // The interface's canonical name is passed as the feature to request from the entry.
            IFeature featureApi = AppFeatureLoader.loadFeature(GAODE_MAP_RES_PKG,
                    IGaodeMapRes.class.getCanonicalName());
            // The instanceof test also rejects null, so a missing or mismatched feature is never
            // cached.
            if (featureApi instanceof IGaodeMapRes) {
                sGaoDeMapResFeature = (IGaodeMapRes) featureApi;
                Log.info(TAG ,"FeatureLoader map res feature " + (sGaoDeMapResFeature == null));
            }
        }
        return sGaoDeMapResFeature;
    }

    public static synchronized IHwFloatingButton getHwFabFeature() {
        if (sHwFloatingButton == null) {
            IFeature featureApi = AppFeatureLoader.loadFeature(FAB_PKG,
                    IHwFloatingButton.class.getCanonicalName());
            if (featureApi instanceof IHwFloatingButton) {
                sHwFloatingButton = (IHwFloatingButton) featureApi;
            }

        }
        // May still be null when loading failed; callers must check.
        return sHwFloatingButton;
    }
}
