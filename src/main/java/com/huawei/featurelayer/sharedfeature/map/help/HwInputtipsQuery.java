/*
 * Wraps an input-tips query feature. The constructor fetches it and initializes it with the
 * keyword and city, setLocation adds a point, and getInputtipsQuery exposes the feature's
 * underlying query as a plain Object.
 */
package com.huawei.featurelayer.sharedfeature.map.help;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

public class HwInputtipsQuery {
    private static final String TAG = "HwInputtipsQuery ";

    private IInputtipsQuery mQuery;

    /**
     * constructor.<br />
     *
     * @param keyword 关键字。
     * @param city 城市
     */
    public HwInputtipsQuery(String keyword, String city) {
        // Unlike HwInputtips, the keyword and city are passed on without null checks. A failed
        // lookup leaves every later call a logged no-op.
        mQuery = FeatureUtil.getFeature(IInputtipsQuery.class);
        if (mQuery == null) {
            HwLog.e(TAG, "error, init IInputtipsQuery failed, mQuery is null");
            return;
        }

        mQuery.init(keyword, city);
    }

    /**
     * 设置Location参数。
     *
     * @param point Location
     */
    public void setLocation(HwLatLonPoint point) {
        if (mQuery == null) {
            HwLog.e(TAG, "error,set Location error, mQuery is null");
            return;
        }

        mQuery.setLocation(point);
    }

    /**
     * get InputtipsQuery.
     *
     * @return InputtipsQuery对象。
     */
    public Object getInputtipsQuery() {
        // Null here means the feature lookup failed at construction.
        if (mQuery == null) {
            HwLog.e(TAG, "error, getInputtipsQuery error, mQuery is null");
            return null;
        }

        return mQuery.getInputtipsQuery();
    }
}
