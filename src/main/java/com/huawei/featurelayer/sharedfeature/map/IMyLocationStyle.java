/*
 * Declares setters for the location marker's icon, int type, long interval, stroke width and
 * colour, fill colour and anchor; getMyLocationStyle returns the result as a plain Object.
 */
package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.model.HwBitmapDescriptor;

/**
 * Style of the own-location dot behind {@link com.huawei.featurelayer.sharedfeature.map.model.HwMyLocationStyle}.
 */
public interface IMyLocationStyle {
    Object getMyLocationStyle();

    void setMyLocationIcon(HwBitmapDescriptor bitmapDescriptor);

    void setMyLocationType(int type);

    void setInterval(long interval);

    void setStrokeWidth(float width);

    void setStrokeColor(int color);

    void setRadiusFillColor(int color);

    void setAnchor(float anchorX, float anchorY);
}
