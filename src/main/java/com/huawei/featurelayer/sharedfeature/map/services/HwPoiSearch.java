package com.huawei.featurelayer.sharedfeature.map.services;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.HwOnPoiSearchListener;
import com.huawei.featurelayer.sharedfeature.map.IPoiSearch;

/**
 * Explore city or POI information.
 *
 */
public class HwPoiSearch {
    private static final String TAG = "HwPoiSearch";
    private IPoiSearch mPoiSearch;

    /**
     * Constructor with a context.
     *
     * @param context
     *            context
     */
    public HwPoiSearch(Context context) {
        // Each instance gets its own delegate. If the lookup fails, every later call only logs.
        mPoiSearch = FeatureUtil.getFeature(IPoiSearch.class);
        if (mPoiSearch != null) {
            mPoiSearch.init(context);
        } else {
            HwLog.e(TAG, "default construct error, mPoiSearch is null");
        }
    }

    /**
     * Constructor with a context and a query.
     *
     * @param context
     *            context
     * @param query
     *            A query object to be processed.
     */
    public HwPoiSearch(Context context, HwQuery query) {
        // The query goes to init unchecked, while setQuery(HwQuery) refuses null.
        mPoiSearch = FeatureUtil.getFeature(IPoiSearch.class);
        if (mPoiSearch != null) {
            mPoiSearch.init(context, query);
        } else {
            HwLog.e(TAG, "construct with HwQuery error, mPoiSearch is null");
        }
    }

    /**
     * Sets the query keywords, POI query field, and cities to be searched.
     *
     * @param keyword
     *            The POI keyword to be searched.
     * @param queryType
     *            The POI query field.
     * @param city
     *            city.
     */
    public void setQuery(String keyword, String queryType, String city) {
        if (mPoiSearch != null) {
            mPoiSearch.setQuery(keyword, queryType, city);
        } else {
            HwLog.e(TAG, "setQuery error, mPoiSearch is null");
        }
    }

    /**
     * Sets the keyword and city to search.
     *
     * @param keyWord
     *            The POI keyword to be searched.
     * @param city
     *            The city you want to search.
     */
    public void setQuery(String keyWord, String city) {
        if (mPoiSearch != null) {
            mPoiSearch.setQuery(keyWord, city);
        } else {
            HwLog.e(TAG, "setQuery with two params error, mPoiSearch is null");
        }
    }

    /**
     * Sets the query condition for the POI query.
     *
     * @param query
     *            query
     */
    public void setQuery(HwQuery query) {
        // A null query is refused here and never reaches the delegate.
        if (mPoiSearch == null || query == null) {
            HwLog.e(TAG, "setQuery with query param error, mPoiSearch or query is null");
            return;
        }
        mPoiSearch.setQuery(query);
    }

    /**
     * Sets the POI query listener.
     *
     * @param listener
     *            The POI listener for query results.
     */
    public void setOnPoiSearchListener(HwOnPoiSearchListener listener) {
        // A null listener is passed through, so whether it clears anything depends on the
        // delegate. The three listener setters call three different delegate methods.
        if (mPoiSearch != null) {
            mPoiSearch.setOnPoiSearchListener(listener);
        } else {
            HwLog.e(TAG, "setOnPoiSearchListener error, mPoiSearch is null");
        }
    }

    /**
     * Sets the POI query listener.
     *
     * @param listener
     *            The POI listener for query results.
     */
    public void setOnPoiSearchListener2(HwOnPoiSearchListener listener) {
        if (mPoiSearch != null) {
            mPoiSearch.setOnPoiSearchListener2(listener);
        } else {
            HwLog.e(TAG, "setOnPoiSearchListener2 error, mPoiSearch is null");
        }
    }

    /**
     * Sets the POI query listener.
     *
     * @param listener
     *            The POI listener for query results.
     */
    public void setOnPoiSearchListener3(HwOnPoiSearchListener listener) {
        if (mPoiSearch != null) {
            mPoiSearch.setOnPoiSearchListener3(listener);
        } else {
            HwLog.e(TAG, "setOnPoiSearchListener3 error, mPoiSearch is null");
        }
    }

    /**
     * Sets the query region.
     *
     * @param bound
     *            the search bound
     */
    public void setBound(HwSearchBound bound) {
        if (mPoiSearch != null) {
            mPoiSearch.setBound(bound);
        } else {
            HwLog.e(TAG, "setBound error, mPoiSearch is null");
        }
    }

    /**
     * Performs the POI query asynchronously.
     */
    public void searchPOIAsyn() {
        // Returns nothing. Results can only come back through a listener set beforehand, and
        // without a delegate no callback fires.
        if (mPoiSearch != null) {
            mPoiSearch.searchPOIAsyn();
        } else {
            HwLog.e(TAG, "searchPOIAsyn error, mPoiSearch is null");
        }
    }
}
