package com.huawei.featurelayer.sharedfeature.map.services;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

import java.util.List;

/**
 * The locations found according to a retrieval operation.
 *
 */
public class HwPoiResult {
    private static final String TAG = "HwPoiResult";
    /**
     * Only the list constructor sets this. With the no-argument constructor it stays null, and
     * setIPoiResult does not fill it.
     */
    private List<HwPoiItem> mPois;
    private IPoiResult mPoiResult = null;

    /**
     * The HwPoiResult class constructor.
     */
    public HwPoiResult() {
        mPoiResult = FeatureUtil.getFeature(IPoiResult.class);
    }

    /**
     * The HwPoiResult class constructor.
     *
     * @param pois
     *            the POI list.
     */
    public HwPoiResult(List<HwPoiItem> pois) {
        // This constructor does no IPoiResult lookup. getQuery and getPageCount return null and 0
        // until setIPoiResult supplies a delegate.
        mPois = pois;
    }

    /**
     * set IPoiResult
     *
     * @param poiResult
     *            poiResult
     */
    public void setIPoiResult(Object poiResult) {
        // Any other type, including null, is ignored and the current delegate is kept.
        if (poiResult instanceof IPoiResult) {
            mPoiResult = (IPoiResult) poiResult;
        }
    }

    /**
     * set PoiResult
     *
     * @param poiResult
     *            poiResult
     */
    public void setPoiResultInner(Object poiResult) {
        if (mPoiResult == null) {
            HwLog.e(TAG, "setPoiResultInner error, mPoiResult is null");
            return;
        }
        mPoiResult.setPoiResult(poiResult);
    }

    /**
     * Gets the result of POI returned the by service.
     *
     * @return The location list.
     */
    public List<HwPoiItem> getPois() {
        return mPois;
    }

    /**
     * get query
     *
     * @return HwQuery
     */
    public HwQuery getQuery() {
        if (mPoiResult == null) {
            HwLog.e(TAG, "getQuery error, mPoiResult is null");
            return null;
        }
        return mPoiResult.getQuery();
    }

    /**
     * Gets the total number of pages for this query.
     *
     * @return The total number of pages for this query.
     */
    public int getPageCount() {
        if (mPoiResult == null) {
            HwLog.e(TAG, "getPageCount error, mPoiResult is null");
            return 0;
        }
        return mPoiResult.getPageCount();
    }
}
