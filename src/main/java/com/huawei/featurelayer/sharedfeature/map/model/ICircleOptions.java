/*
 * Declares circle options whose setters return HwCircleOptions, so calls chain; the underlying
 * options pass in and out as plain Objects.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

/**
 * Circle options behind {@link HwCircleOptions}.
 */
public interface ICircleOptions {
    Object getCircleOptions();

    void setCircleOptions(Object hmsOption);

    HwCircleOptions center(HwLatLng latlng);

    HwCircleOptions radius(double radius);

    HwCircleOptions strokeColor(int color);

    HwCircleOptions strokeWidth(float width);

    HwCircleOptions fillColor(int color);
}
