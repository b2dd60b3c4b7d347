package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.featurelayer.featureframework.IFeature;

/**
 * Looks up the map feature's implementation of one of the facade interfaces.
 */
public final class FeatureUtil {
    private static final String TAG = "FeatureUtil";

    private static final String MAP_FEATURE_PACKAGE = "com.huawei.featurelayer.sharedfeature.map";

    private FeatureUtil() {
    }

    /**
     * Loads a new instance of the given interface from the map feature.
     *
     * @param clazz the facade interface
     * @return the feature's implementation, or null when the feature is absent or does not provide it
     */
    public static <T> T getFeature(Class<T> clazz) {
        IFeature feature = FeatureLoader.loadFeature(MAP_FEATURE_PACKAGE, clazz.getCanonicalName());
        if (clazz.isInstance(feature)) {
            return clazz.cast(feature);
        }
        HwLog.e(TAG, "getFeature failed: " + clazz.getSimpleName());
        return null;
    }
}
