package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocation;

/**
 * The map's location callback behind {@link HwOnLocationChangedListener}.
 */
public interface IOnLocationChangedListener {
    void setOnLocationChangedListener(Object value);

    void onLocationChanged(HwMapLocation location);
}
