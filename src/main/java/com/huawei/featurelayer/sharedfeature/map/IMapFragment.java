package com.huawei.featurelayer.sharedfeature.map;

import android.app.Fragment;

/**
 * The map fragment behind {@link HwMapFragment}.
 */
public interface IMapFragment {
    Fragment getMapFragment();

    HwMap getMap();
}
