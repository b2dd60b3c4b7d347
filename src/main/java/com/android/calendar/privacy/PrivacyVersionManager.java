/*
 * Looks up and caches the current version number of a privacy statement, with one singleton per
 * statement type (1 or 2). queryVersion answers at once from the cache that PrivacySpUtils stores
 * under type-suffixed keys when the cache was filled today. Otherwise it builds a JSON query on a
 * pool thread, posts it with OkHttp, parses the reply, picks a version, then stores it with the
 * current time and reports it. Failed queries go through callbackError, which falls back to any
 * cached version.
 */
package com.android.calendar.privacy;

import android.content.Context;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.privacy.bean.VersionQueryBean;
import com.android.calendar.privacy.bean.VersionResponseBean;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.HwUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PrivacyVersionManager {
    private static final String TAG = "PrivacyVersionManager";
    /**
     * Separator between the client name and the app version name in the clientVersion field.
     */
    private static final String VERSION_CONTACT_CHAR = " ";

    /**
     * Default read from the cache when nothing is stored; isCachedToday and callbackError treat it
     * as no cached version.
     */
    public static final int NO_VERSION = 0;

    private static final String NAME_CACHED_VERSION = "privacy_cached_version_";
    private static final String NAME_LAST_CACHE_TIME = "privacy_last_cache_time_";
    /**
     * Minimum gap in milliseconds between two network queries started by the same instance.
     */
    private static final int REQUEST_QUERY_GAP = 300; // 0.3s
    private static final long TIME_NO_CACHE = 0L;

    /**
     * Codes passed to onError; NETWORK_ERROR and QUERY_FAILED first try the cached version,
     * NO_MATCHED_VERSION never does.
     */
    public static class ErrorCode {
        public static final int NETWORK_ERROR = 1;
        public static final int QUERY_FAILED = 2;
        public static final int NO_MATCHED_VERSION = 3;
    }

    /**
     * Both instances are built on first access to this holder by class initialisation, each with
     * its own mType and so its own cache keys.
     */
    private static final class InstanceHolder {
        private static final PrivacyVersionManager INSTANCE_LOCATION =
                new PrivacyVersionManager(1);
        private static final PrivacyVersionManager INSTANCE_WEATHER =
                new PrivacyVersionManager(2);
    }

    /**
     * Either method may run on a background thread; neither runs when the query is dropped by the
     * gap check or the callback has been collected.
     */
    interface VersionCallback {
        // onGetVersion： 返回
        // 1.当天拿过版本; 2.当天没有缓存版本并且请求版本成功; 3.请求版本失败但有缓存版本
        void onGetVersion(int version);
        // onError: 返回
        // 1.没有缓存版本并且请求版本失败 2.当天没有版本缓存并且没有匹配到版本号
        void onError(int error);
    }

    private int mType;
    /**
     * Time in milliseconds when the last network query was started; read and written on pool
     * threads.
     */
    private long mLastQueryTime = 0L;

    /**
     * Type 1 maps to the location instance and type 2 to the weather instance; any other value
     * throws IllegalArgumentException.
     */
    public static PrivacyVersionManager get(int type) {
        if (type == 1) {
            return InstanceHolder.INSTANCE_LOCATION;
        }

        if (type == 2) {
            return InstanceHolder.INSTANCE_WEATHER;
        }

        throw new IllegalArgumentException(
                "getPrivacyVersion from illegal type, please check!");
    }

    private PrivacyVersionManager(int type) {
        mType = type;
    }

    /**
     * A cache hit calls back synchronously on the caller's thread; a miss returns at once and
     * answers later from the network callback.
     */
    public void queryVersion(final VersionCallback callback) {
        if (isCachedToday()) {
            callbackVersion(callback, getCachedVersion());
        } else {
            // Only a weak reference crosses the async work, so a collected callback makes get()
            // return null and the result is silently skipped.
            final WeakReference<VersionCallback> callbackReference =
                    new WeakReference<>(callback);
            Log.info(TAG, "no cache today, begin queryVersion.");
            CalendarThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int agrType = getAgrNumber();
                    final String param = buildQueryVersionParams(agrType);
                    // Example: a query started 200 ms after the previous one is dropped without
                    // any callback, while one started 400 ms after proceeds.
                    if (System.currentTimeMillis() - mLastQueryTime < REQUEST_QUERY_GAP) {
                        Log.info(TAG, "has request recently, ignore this request");
                        return;
                    }
                    mLastQueryTime = System.currentTimeMillis();
                    doQueryVersion(param, callbackReference);
                }
            });
        }
    }

    private void callbackVersion(VersionCallback callback, int version) {
        if (callback != null) {
            callback.onGetVersion(version);
        }
    }

    /**
     * The fallback uses the cached version whatever its date, so a stale version can still be
     * reported after a failed query.
     */
    private void callbackError(VersionCallback callback, int error) {
        // 网络问题，在有缓存的情况下，返回缓存版本
        if ((error == ErrorCode.NETWORK_ERROR || error == ErrorCode.QUERY_FAILED)) {
            final int cachedVersion = getCachedVersion();
            if (cachedVersion != PrivacyVersionManager.NO_VERSION && callback != null) {
                Log.info(TAG, "queryVersion failed, return cached version");
                callback.onGetVersion(cachedVersion);
                return;
            }
        }

        if (callback != null) {
            callback.onError(error);
        }
    }

    // agreement number of the location / weather privacy statement
    private int getAgrNumber() {
        if (mType == 1) {
            return 10299;
        } else if (mType == 2) {
            return 10300;
        }

        Log.warning(TAG, "getAgrNumber with unknown type");
        return 0;
    }

    private int getCachedVersion() {
        // Key is the prefix plus mType, for example privacy_cached_version_1 for the location
        // instance.
        return PrivacySpUtils.getInt(NAME_CACHED_VERSION + mType, NO_VERSION);
    }

    private void setCachedVersion(int version) {
        PrivacySpUtils.setInt(NAME_CACHED_VERSION + mType, version);
    }

    /**
     * Only the timestamp is reset; the stored version stays, so a later failed query can still
     * fall back to it.
     */
    public void clearCachedStatus() {
        setLastCachedTime(TIME_NO_CACHE);
    }

    /**
     * Both checks are needed: a fresh timestamp with NO_VERSION stored still counts as no cache.
     */
    private boolean isCachedToday() {
        boolean cachedToday = Utils.isToday(getLastCacheTime());
        int cachedVersion = getCachedVersion();
        return cachedToday && (cachedVersion != PrivacyVersionManager.NO_VERSION);
    }

    private long getLastCacheTime() {
        return PrivacySpUtils.getLong(NAME_LAST_CACHE_TIME + mType, TIME_NO_CACHE);
    }

    private void setLastCachedTime(long time) {
        PrivacySpUtils.setLong(NAME_LAST_CACHE_TIME + mType, time);
    }

    /**
     * Builds a single-entry query for the given agreement number, with a fixed country and branch
     * "0".
     */
    private String buildQueryVersionParams(int agrType) {
        VersionQueryBean.AgreementInfo info = new VersionQueryBean.AgreementInfo();
        info.setCountry("CN");
        info.setAgrType(agrType);
        info.setBranchId("0");
        List<VersionQueryBean.AgreementInfo> infoList =
                new ArrayList<VersionQueryBean.AgreementInfo>();
        infoList.add(info);

        VersionQueryBean versionQueryBean = new VersionQueryBean();
        versionQueryBean.setAgreementInfo(infoList);
        versionQueryBean.setClientVersion(
                "HwCalendar" + VERSION_CONTACT_CHAR
                + HwUtils.getVersionName(Utils.getAppContext(), "com.huawei.calendar"));

        // Gson names the JSON keys after the bean fields, not after the setters.
        Gson gson = new Gson();
        return gson.toJson(versionQueryBean);
    }

    private void doQueryVersion(String param, final WeakReference<VersionCallback> callbackReference) {
        Context context = Utils.getAppContext();
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=UTF-8"), param);

        // The endpoint comes from a string resource, and the JSON is sent as the body of a POST.
        Request request = new Request.Builder()
                .url(context.getString(R.string.privacy_statement_version_url))
                .post(requestBody)
                .build();

        // enqueue runs the request asynchronously, and both callbacks run on an OkHttp worker
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.error(TAG, "doQueryVersion onFailure.");
                callbackError(callbackReference.get(), ErrorCode.QUERY_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || response.body() == null) {
                    Log.error(TAG, "doQueryVersion onResponse empty response");
                    // response空或body空
                    callbackError(callbackReference.get(), ErrorCode.QUERY_FAILED);
                    return;
                }

                // string() reads the whole body into memory and can be called only once per
                // response.
                String responseData = response.body().string();
                Log.info(TAG, "doQueryVersion onResponse.");
                Gson gson = new Gson();
                VersionResponseBean responseBean;
                try {
                    responseBean = gson.fromJson(responseData, VersionResponseBean.class);
                } catch (JsonParseException e) {
                    Log.error(TAG, "doQueryVersion onResponse parse failed");
                    callbackError(callbackReference.get(), ErrorCode.QUERY_FAILED);
                    return;
                }
                // Gson returns null for an empty body instead of throwing, so this case needs its
                // own check.
                if (responseBean == null) {
                    Log.error(TAG, "handleResponseData get null bean");
                    callbackError(callbackReference.get(), ErrorCode.QUERY_FAILED);
                    return;
                }
                handleResponseData(responseBean, callbackReference);
            }
        });
    }

    private void handleResponseData(VersionResponseBean versionResponseBean,
            WeakReference<VersionCallback> callbackReference) {
        int errorCode = versionResponseBean.getErrorCode();
        String errorMsg = versionResponseBean.getErrorMsg();
        // error code is 0 : success
        if (errorCode == 0) {
            List<VersionResponseBean.VersionInfo> result = versionResponseBean.getVersionInfo();
            if (result == null || result.size() == 0) {
                // version list empty
                Log.error(TAG, "handleResponseData empty version list");
                callbackError(callbackReference.get(), ErrorCode.QUERY_FAILED);
                return;
            }

            int agrNumber = getAgrNumber();
            int result_version = 0;
            int newest_version = 0;
            // Only entries whose agrType equals this instance's agreement number count. Example:
            // matched versions 3 and 5 give 5. newestVersion is overwritten on each match, so the
            // last matching entry's value wins.
            for (VersionResponseBean.VersionInfo versionInfo : result) {
                if (versionInfo != null && agrNumber == versionInfo.getAgrType()) {
                    newest_version = versionInfo.getNewestVersion();
                    int matchedVersion = versionInfo.getMatchedVersion();
                    if (matchedVersion > result_version) {
                        result_version = matchedVersion;
                    }
                }
            }

            // Example: if every match reports matchedVersion 0 and the last one has newestVersion
            // 4, the result becomes 4.
            if (result_version <= 0) {
                // no match, try newest version
                result_version = newest_version;
            }

            // newest version also not ok, error return
            if (result_version <= 0) {
                callbackError(callbackReference.get(), ErrorCode.NO_MATCHED_VERSION);
            } else {
                // query result ok, and to cache this version
                setCachedVersion(result_version);
                setLastCachedTime(System.currentTimeMillis());
                callbackVersion(callbackReference.get(), result_version);
            }

        } else {
            // error code is not 0 : fail
            Log.error(TAG, "handleResponseData err: "
                    + errorCode + ", " + errorMsg);
            callbackError(callbackReference.get(), ErrorCode.QUERY_FAILED);
        }
    }
}
