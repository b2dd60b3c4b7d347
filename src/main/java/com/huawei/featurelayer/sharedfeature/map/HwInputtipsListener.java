package com.huawei.featurelayer.sharedfeature.map;

/**
 * Input-tips callback; passed through to the feature as is.
 */
public interface HwInputtipsListener {
}
