/*
 * Declares three map helpers: two take a Context and return nothing, and one turns two HwLatLng
 * points into a float.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;

/**
 * Map helpers behind {@link HwMapUtils}.
 */
public interface IMapUtils {
    void openMapNavi(HwLatLng destination, Context context);

    void getLatestMapApp(Context context);

    float calculateLineDistance(HwLatLng start, HwLatLng end);
}
