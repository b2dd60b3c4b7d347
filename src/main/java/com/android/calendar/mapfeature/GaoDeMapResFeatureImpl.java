package com.android.calendar.mapfeature;

import com.android.calendar.mapsdk.IGaodeMapRes;

/**
 * The map resource feature that GaoDeMapFeatureEntry hands out.
 */
public class GaoDeMapResFeatureImpl implements IGaodeMapRes {
}
