/*
 * Declares an input-tips query made from a keyword and a city, with a settable centre point, and
 * returned as a plain Object.
 */
package com.huawei.featurelayer.sharedfeature.map.help;

import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

/**
 * An input-tips query behind {@link HwInputtipsQuery}.
 */
public interface IInputtipsQuery {
    void init(String keyword, String city);

    void setLocation(HwLatLonPoint point);

    Object getInputtipsQuery();
}
