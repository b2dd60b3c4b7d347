// Stand-in for the map feature's search services: a place search answers with the keyword itself,
// placed where the caller searches (the search circle, else the query's point, else the device's
// last known location); reverse geocoding answers with the given point, its coordinates as address.
package com.huawei.featurelayer.featureframework.mapstandin;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.huawei.featurelayer.featureframework.IFeature;
import com.huawei.featurelayer.sharedfeature.map.HwOnGeocodeSearchListener;
import com.huawei.featurelayer.sharedfeature.map.HwOnPoiSearchListener;
import com.huawei.featurelayer.sharedfeature.map.IGeocodeSearch;
import com.huawei.featurelayer.sharedfeature.map.ILatLngPoint;
import com.huawei.featurelayer.sharedfeature.map.IPoiSearch;
import com.huawei.featurelayer.sharedfeature.map.IQuery;
import com.huawei.featurelayer.sharedfeature.map.IRegeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;
import com.huawei.featurelayer.sharedfeature.map.services.HwPoiItem;
import com.huawei.featurelayer.sharedfeature.map.services.HwPoiResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwQuery;
import com.huawei.featurelayer.sharedfeature.map.services.HwRegeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwSearchBound;
import com.huawei.featurelayer.sharedfeature.map.services.IPoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, place search and reverse geocoding.
 */
public final class StandInSearch {
    private StandInSearch() {
    }

    /**
     * A point in degrees.
     */
    static final class LatLngPoint implements ILatLngPoint, IFeature {
        private double mLatitude;

        private double mLongitude;

        @Override
        public void init(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        public Object getLatLngPoint() {
            return this;
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }

        @Override
        public void setLongitude(double longitude) {
            mLongitude = longitude;
        }

        @Override
        public void setLatitude(double latitude) {
            mLatitude = latitude;
        }
    }

    /**
     * A place-search query: keyword, city and an optional point to search around.
     */
    static final class Query implements IQuery, IFeature {
        private String mKeyword;

        private String mCity;

        private HwLatLonPoint mLocation;

        @Override
        public void init(String keyword, String cityCode) {
            mKeyword = keyword;
            mCity = cityCode;
        }

        @Override
        public void init(String keyword, String queryType, String cityCode) {
            init(keyword, cityCode);
        }

        @Override
        public Object getQuery() {
            return this;
        }

        @Override
        public void setLocation(HwLatLonPoint point) {
            mLocation = point;
        }

        @Override
        public void setQuery(Object object) {
            if (object instanceof Query) {
                Query other = (Query) object;
                mKeyword = other.mKeyword;
                mCity = other.mCity;
                mLocation = other.mLocation;
            }
        }

        @Override
        public String getQueryString() {
            return mKeyword;
        }

        // Result shaping: the stand-in answers with one place.

        @Override
        public void setBuilding(String building) {
        }

        @Override
        public void setCityLimit(boolean spatial) {
        }

        @Override
        public void setDistanceSort(boolean distanceSort) {
        }

        @Override
        public void setPageNum(int page) {
        }

        @Override
        public void setPageSize(int size) {
        }
    }

    /**
     * A place search.
     */
    static final class PoiSearch implements IPoiSearch, IFeature {
        private Context mContext;

        private HwQuery mQuery;

        private HwSearchBound mBound;

        private HwOnPoiSearchListener mListener;

        @Override
        public void init(Context context) {
            mContext = context;
        }

        @Override
        public void init(Context context, HwQuery query) {
            mContext = context;
            mQuery = query;
        }

        @Override
        public void setQuery(String keyword, String queryType, String city) {
            mQuery = new HwQuery(keyword, queryType, city);
        }

        @Override
        public void setQuery(String keyWord, String city) {
            mQuery = new HwQuery(keyWord, city);
        }

        @Override
        public void setQuery(HwQuery query) {
            mQuery = query;
        }

        @Override
        public void setOnPoiSearchListener(HwOnPoiSearchListener listener) {
            mListener = listener;
        }

        @Override
        public void setOnPoiSearchListener2(HwOnPoiSearchListener listener) {
            mListener = listener;
        }

        @Override
        public void setOnPoiSearchListener3(HwOnPoiSearchListener listener) {
            mListener = listener;
        }

        @Override
        public void setBound(HwSearchBound bound) {
            mBound = bound;
        }

        @Override
        public void searchPOIAsyn() {
            final HwQuery query = mQuery;
            final HwOnPoiSearchListener listener = mListener;
            if (query == null || listener == null) {
                return;
            }
            final List<HwPoiItem> items = search(query);
            MapFeatureStandIn.MAIN_HANDLER.post(() -> {
                HwPoiResult result = new HwPoiResult(items);
                result.setIPoiResult(new PoiResult(query));
                listener.onPoiSearched(result, MapFeatureStandIn.SUCCESS);
            });
        }

        private List<HwPoiItem> search(HwQuery query) {
            List<HwPoiItem> items = new ArrayList<>();
            Object inner = query.getQuery();
            if (!(inner instanceof Query) || TextUtils.isEmpty(((Query) inner).mKeyword)) {
                return items;
            }
            Query standInQuery = (Query) inner;
            HwPoiItem item = new HwPoiItem();
            if (mBound != null) {
                item.setLatitude(mBound.getLatitude());
                item.setLongitude(mBound.getLongitude());
            } else if (standInQuery.mLocation != null) {
                item.setLatitude(standInQuery.mLocation.getLatitude());
                item.setLongitude(standInQuery.mLocation.getLongitude());
            } else {
                Location location = MapFeatureStandIn.getLastKnownLocation(mContext);
                if (location == null) {
                    return items;
                }
                item.setLatitude(location.getLatitude());
                item.setLongitude(location.getLongitude());
            }
            item.setTitle(standInQuery.mKeyword);
            item.setSnippet(standInQuery.mCity);
            items.add(item);
            return items;
        }
    }

    /**
     * The answer to a place search: the query it answers, on a single page.
     */
    static final class PoiResult implements IPoiResult, IFeature {
        private final HwQuery mQuery;

        PoiResult(HwQuery query) {
            mQuery = query;
        }

        @Override
        public void setPoiResult(Object poiResult) {
        }

        @Override
        public HwQuery getQuery() {
            return mQuery;
        }

        @Override
        public int getPageCount() {
            return 1;
        }
    }

    /**
     * Reverse geocoding.
     */
    static final class GeocodeSearch implements IGeocodeSearch, IFeature {
        private HwOnGeocodeSearchListener mListener;

        @Override
        public void init(Context context) {
        }

        @Override
        public void getFromLocationAsyn(HwLatLonPoint latLonPoint, float radius, int type) {
            final HwOnGeocodeSearchListener listener = mListener;
            if (latLonPoint == null || listener == null) {
                return;
            }
            // The radius and type are ignored, and the answer is just the given point, reported as
            // a success. A real reverse geocoder looks up the address within the radius and can
            // report a failure code.
            final RegeocodeResult result =
                    new RegeocodeResult(latLonPoint.getLatitude(), latLonPoint.getLongitude());
            MapFeatureStandIn.MAIN_HANDLER.post(() ->
                    listener.onRegeocodeSearched(new HwRegeocodeResult(result), MapFeatureStandIn.SUCCESS));
        }

        @Override
        public void setOnGeocodeSearchListener(HwOnGeocodeSearchListener listener) {
            mListener = listener;
        }
    }

    /**
     * The address of a point: its coordinates, with no region names and no places nearby.
     */
    static final class RegeocodeResult implements IRegeocodeResult, IFeature {
        private final double mLatitude;

        private final double mLongitude;

        RegeocodeResult(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        public String getFormatAddress() {
            return MapFeatureStandIn.describe(mLatitude, mLongitude);
        }

        @Override
        public String getProvince() {
            return "";
        }

        @Override
        public String getCity() {
            return "";
        }

        @Override
        public String getDistrict() {
            return "";
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }

        @Override
        public List<HwPoiItem> getPoiItems() {
            return new ArrayList<>();
        }

        @Override
        public String getCityCode() {
            return "";
        }
    }
}
