/*
 * Declares a place-search query made by one of two init forms, tuned by setters for building, city
 * limit, distance sort, centre point and paging, and read back as an Object or a String.
 */
package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

/**
 * A place-search query behind {@link com.huawei.featurelayer.sharedfeature.map.services.HwQuery}.
 */
public interface IQuery {
    void init(String keyword, String cityCode);

    void init(String keyword, String queryType, String cityCode);

    Object getQuery();

    void setBuilding(String building);

    void setCityLimit(boolean spatial);

    void setDistanceSort(boolean distanceSort);

    void setLocation(HwLatLonPoint point);

    void setPageNum(int page);

    void setPageSize(int size);

    void setQuery(Object object);

    String getQueryString();
}
