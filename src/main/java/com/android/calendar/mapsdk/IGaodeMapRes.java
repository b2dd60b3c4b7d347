package com.android.calendar.mapsdk;

import com.android.calendar.featureayersdk.IFeature;

/**
 * The map resource feature, loaded through GaoDeMapFeatureEntry.
 */
public interface IGaodeMapRes extends IFeature {
}
