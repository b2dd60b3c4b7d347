/*
 * Declares input tips built from a Context and a query; requestInputtipsAsyn returns nothing, so
 * results can only arrive through the listener.
 */
package com.huawei.featurelayer.sharedfeature.map.help;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.HwInputtipsListener;

/**
 * Input tips behind {@link HwInputtips}.
 */
public interface IInputtips {
    void init(Context context, HwInputtipsQuery query);

    void setInputtipsListener(HwInputtipsListener listener);

    void requestInputtipsAsyn();
}
