/*
 * Static front for map utilities. One IMapUtils feature is fetched when the class initializes, and
 * each method forwards to it. When that feature is absent, a method only logs an error and does
 * nothing, or returns 0.0f.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

public class HwMapUtils {
    private static final String TAG = "HwMapUtils";

    /**
     * This is resolved once during static initialization and never retried, so a null here
     * disables every method while the class stays loaded.
     */
    private static IMapUtils sMapUtils = FeatureUtil.getFeature(IMapUtils.class);

    private HwMapUtils() {

    }

    /**
     * Open the map navigation interface.
     *
     * @param destination destination.
     * @param context context.
     */
    public static void openMapNavi(HwLatLng destination, Context context) {
        if (sMapUtils == null) {
            HwLog.e(TAG, "error, openMapNavi mMapUtils is null.");
            return;
        }
        sMapUtils.openMapNavi(destination, context);
    }

    public static void getLatestMapApp(Context context) {
        if (sMapUtils == null) {
            HwLog.e(TAG, "error, getLatestMapApp mMapUtils is null.");
            return;
        }
        sMapUtils.getLatestMapApp(context);
    }

    public static float calculateLineDistance(HwLatLng start, HwLatLng end) {
        // Null endpoints also fall into this branch, so a caller cannot tell a failed lookup from
        // a real distance of 0.0f.
        if (sMapUtils == null || start == null || end == null) {
            HwLog.e(TAG, "error, calculateLineDistance error, mMapUtils or start or end is null!");
            return 0.0f;
        }

        return sMapUtils.calculateLineDistance(start, end);
    }
}
