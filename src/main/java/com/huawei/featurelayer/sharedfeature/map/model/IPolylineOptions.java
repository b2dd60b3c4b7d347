/*
 * Declares line options whose setters return HwPolylineOptions for chaining; points are added
 * singly or from any Iterable and read back as a List, and the underlying options pass in and out
 * as Objects.
 */
package com.huawei.featurelayer.sharedfeature.map.model;

import java.util.List;

/**
 * Line options behind {@link HwPolylineOptions}.
 */
public interface IPolylineOptions {
    void setPolylineOptions(Object polylineOptionsObj);

    Object getPolylineOptions();

    HwPolylineOptions width(float width);

    HwPolylineOptions color(int color);

    HwPolylineOptions setDottedLine(boolean dottedLine);

    HwPolylineOptions addAll(Iterable<HwLatLng> points);

    HwPolylineOptions colorValues(List<Integer> colors);

    HwPolylineOptions add(HwLatLng point);

    List<HwLatLng> getPoints();
}
