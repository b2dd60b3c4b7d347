package com.huawei.featurelayer.sharedfeature.map.services;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.IQuery;

import java.util.Objects;

/**
 * A class describing the query conditions of the POI search.
 *
 */
public class HwQuery {
    private static final String TAG = "HwQuery";
    private IQuery mQuery;

    /**
     * Constructor.
     */
    public HwQuery() {
        // This form skips init, so keyword and city stay unset here.
        mQuery = FeatureUtil.getFeature(IQuery.class);
        if (mQuery == null) {
            HwLog.e(TAG, "default HwQuery construction error, mQuery is null");
        }
    }

    /**
     * Specify the POI keywords to be searched and the city that the POI needs to be searched.
     *
     * @param keyword
     *            The POI keyword to be searched.
     * @param cityCode
     *            POI search city code.
     */
    public HwQuery(String keyword, String cityCode) {
        mQuery = FeatureUtil.getFeature(IQuery.class);
        if (mQuery == null) {
            HwLog.e(TAG, "init HwQuery with two params error, mQuery is null");
            return;
        }
        mQuery.init(keyword, cityCode);
    }

    /**
     * Specify the keywords of the POI to be searched, the POI query field, and the city to be searched.
     *
     * @param keyword
     *            The POI keyword to be searched.
     * @param queyType
     *            The POI query field.
     * @param cityCode
     *            POI search city code.
     */
    public HwQuery(String keyword, String queyType, String cityCode) {
        mQuery = FeatureUtil.getFeature(IQuery.class);
        if (mQuery == null) {
            HwLog.e(TAG, "init HwQuery with three params error, mQuery is null");
            return;
        }
        mQuery.init(keyword, queyType, cityCode);
    }

    /**
     * get Query
     *
     * @return Query
     */
    public Object getQuery() {
        // Returns the underlying query object that equals and hashCode are based on. It returns
        // null without a delegate and, unlike the other methods, logs nothing.
        if (mQuery != null) {
            return mQuery.getQuery();
        }
        return null;
    }

    /**
     * Sets building IDs.
     *
     * @param building
     *            building ID
     */
    public void setBuilding(String building) {
        if (mQuery != null) {
            mQuery.setBuilding(building);
        } else {
            HwLog.e(TAG, "setBuilding error, mQuery is null");
        }
    }

    /**
     * Sets the Boolean value of whether to limit the search to the city.
     *
     * @param spatial
     *            Boolean value. If you set it to true, only the set cityCode is allowed.
     */
    public void setCityLimit(boolean spatial) {
        if (mQuery != null) {
            mQuery.setCityLimit(spatial);
        } else {
            HwLog.e(TAG, "setCityLimit error, mQuery is null");
        }
    }

    /**
     * Sets whether the results are sorted by distance.
     *
     * @param distanceSort
     *            Boolean value. When you pass in true, the result is sort from near to far.
     */
    public void setDistanceSort(boolean distanceSort) {
        if (mQuery != null) {
            mQuery.setDistanceSort(distanceSort);
        } else {
            HwLog.e(TAG, "setDistanceSort error, mQuery is null");
        }
    }

    /**
     * Nearby query requires the POI point to be queried.
     *
     * @param mPoint
     *            POI query center
     */
    public void setLocation(HwLatLonPoint mPoint) {
        if (mQuery == null) {
            HwLog.e(TAG, "setLocation error, mQuery is null");
            return;
        }
        // A null point is refused and logged and never reaches the delegate.
        if (mPoint != null) {
            mQuery.setLocation(mPoint);
        } else {
            HwLog.e(TAG, "setLocation error, parameters is null");
        }
    }

    /**
     * For the POI query, the page where the returned result is located.
     *
     * @param page
     *            The page number.
     */
    public void setPageNum(int page) {
        if (mQuery != null) {
            mQuery.setPageNum(page);
        } else {
            HwLog.e(TAG, "setPageNum error, mQuery is null");
        }
    }

    /**
     * The size is forwarded unchecked. Zero or negative values are left to the delegate.
     */
    public void setPageSize(int size) {
        if (mQuery != null) {
            mQuery.setPageSize(size);
        } else {
            HwLog.e(TAG, "setPageSize error, mQuery is null");
        }
    }

    /**
     * setQuery
     *
     * @param object
     *            object
     */
    public void setQuery(Object object) {
        if (mQuery != null) {
            mQuery.setQuery(object);
        } else {
            HwLog.e(TAG, "setQuery error, mQuery is null");
        }
    }

    /**
     * Gets query parameters as a string.
     *
     * @return The query string.
     */
    public String getQueryString() {
        if (mQuery != null) {
            return mQuery.getQueryString();
        }
        HwLog.e(TAG, "getQueryString error, mQuery is null");
        return null;
    }

    /**
     * Two queries are equal when both lack a delegate, or when their delegates share a class and
     * the underlying query objects are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HwQuery)) {
            return false;
        }

        HwQuery that = (HwQuery) obj;
        // Covers the same delegate and the case where both are null.
        if (this.mQuery == that.mQuery) {
            return true;
        }

        if (this.mQuery == null || that.mQuery == null) {
            return false;
        }

        if (this.mQuery.getClass() != that.mQuery.getClass()) {
            return false;
        }

        // The same underlying object, or both null, counts as equal without calling equals.
        if (this.mQuery.getQuery() == that.mQuery.getQuery()) {
            return true;
        }

        if (this.mQuery.getQuery() == null || that.mQuery.getQuery() == null) {
            return false;
        }

        // Requiring the same class keeps equals symmetric across different underlying query types.
        if (this.mQuery.getQuery().getClass() != that.mQuery.getQuery().getClass()) {
            return false;
        }

        return this.mQuery.getQuery().equals(that.mQuery.getQuery());
    }

    /**
     * Hashes only the underlying query, which matches equals. A missing delegate hashes to 0. A
     * delegate whose query is null hashes to 31, since Objects.hash of one null gives 31*1+0.
     */
    @Override
    public int hashCode() {
        if (mQuery == null) {
            HwLog.e(TAG, "mQuery is null in hashCode");
            return 0;
        }
        return Objects.hash(mQuery.getQuery());
    }
}
