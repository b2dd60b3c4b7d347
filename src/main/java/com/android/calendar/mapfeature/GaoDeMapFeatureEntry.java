/*
 * Hands out the map resource feature to the plugin layer: loadFeature builds a new
 * GaoDeMapResFeatureImpl only when the requested name equals IGaodeMapRes's canonical name,
 * otherwise returns null, and releaseFeature does nothing and reports 0.
 */
package com.android.calendar.mapfeature;

import android.content.Context;

import com.android.calendar.featureayersdk.IFeature;
import com.android.calendar.featureayersdk.IFeatureEntry;
import com.android.calendar.mapsdk.IGaodeMapRes;

/**
 * map featureEntry
 *
 *
 */
public final class GaoDeMapFeatureEntry extends IFeatureEntry {
    public GaoDeMapFeatureEntry(Context context) {
        super(context);
    }

    @Override
    public int releaseFeature(IFeature iFeature) {
        return 0;
    }

    @Override
    public IFeature loadFeature(String iFeature) {
        if (IGaodeMapRes.class.getCanonicalName() != null
                && IGaodeMapRes.class.getCanonicalName().equals(iFeature)) {
            return new GaoDeMapResFeatureImpl();
        }
        return null;
    }
}
