package com.android.calendar.featureayersdk;

/**
 * A feature that {@link AppFeatureLoader} loads through an {@link IFeatureEntry}. Each feature's
 * own interface extends this one.
 */
public interface IFeature {
}
