/*
 * Declares a place search with two init forms, three setQuery forms (keyword and city, with or
 * without a type, or an HwQuery), a bound setter and three listener setters; searchPOIAsyn returns
 * nothing, so results can only come back through a listener.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.services.HwQuery;
import com.huawei.featurelayer.sharedfeature.map.services.HwSearchBound;

/**
 * Place search behind {@link com.huawei.featurelayer.sharedfeature.map.services.HwPoiSearch}.
 */
public interface IPoiSearch {
    void init(Context context);

    void init(Context context, HwQuery query);

    void setQuery(String keyword, String queryType, String city);

    void setQuery(String keyWord, String city);

    void setQuery(HwQuery query);

    void setOnPoiSearchListener(HwOnPoiSearchListener listener);

    void setOnPoiSearchListener2(HwOnPoiSearchListener listener);

    void setOnPoiSearchListener3(HwOnPoiSearchListener listener);

    void setBound(HwSearchBound bound);

    void searchPOIAsyn();
}
