/*
 * Keeps a whitelist, per service type, of app package names and deep-link URL forms. The whitelist
 * is fetched from a HAG cloud endpoint and cached in SharedPreferences. initOneLinkData first
 * loads the cached copy, then starts a background task if the cache is more than an hour old. The
 * task posts terminal info as JSON; on HTTP 200 it parses the reply, rebuilds the static type
 * lists and rewrites the cache, and in every other case it reloads the cache. isTypeLegal and
 * isLegalUrl answer queries from this static state, which every instance shares; list rebuilds and
 * isTypeLegal lookups lock on the class object.
 */
package com.huawei.calendar.onelink;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.HwUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.R;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OneLinkHAGHelper {
    public static final String CLASS_TYPE = "class";
    public static final String COMMON_TYPE = "commonevents";
    public static final String HAG_DATA = "HAGData";
    public static final String LIVE_TYPE = "live";
    public static final String MEETING_TYPE = "meeting";
    public static final String REPAYMENT_TYPE = "repayment";
    public static final String SHOPPING_TYPE = "shopping";
    public static final String SPORTS_EVENTS_TYPE = "sportsevents";
    public static final String SPORTS_EXERCISE_TYPE = "sportsexercise";
    public static final String TRIP_TYPE = "trip";
    public static final String WATCHING_TYPE = "watching";
    /**
     * Appended to the base URL from GRS or from the string resource to form the full query
     * endpoint.
     */
    private static final String BASE_HAG_PATH = "/product-subscription/v1/abilities/one-link/query";
    private static final String HAG_CLOUD_SERVICE_KEY = "hagCloudService";
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds, so each phase waits
     * at most 2 seconds.
     */
    private static final int HAG_TIMEOUT = 2000;
    private static final int RESULT_OK = 200;
    private static final String SERVICE_NAME = "com.huawei.HAGCloud.HwCalendar";
    private static final String TAG = "HAGHelper";
    private static final int TRACE_ID_BEGIN = 0;
    /**
     * Together with TRACE_ID_BEGIN, gives the substring range that takes the first 32 characters
     * of the udid as the trace id prefix.
     */
    private static final int TRACE_ID_END = 32;
    /**
     * One hour in milliseconds (3,600,000). initOneLinkData refreshes from the network only when
     * the cache is older than this.
     */
    private static final int UPDATE_TIME = 3600000;
    /**
     * Resolved once per process; initHAGUri returns at once when this is already set.
     */
    private static String sHAGUri;
    private static OneLinkHAGHelper sInstance;
    private static String sLanguage;
    /**
     * Time in milliseconds of the last successful cache write, read back from SharedPreferences.
     * It is 0 when nothing was ever written, so the first initOneLinkData always fetches.
     */
    private static long sLastChangedTime;
    /**
     * Last parsed whitelist, replaced on each cache read or successful fetch; it may be null when
     * there is no cache.
     */
    private static OneLinkData sOneLinkData;
    private static String sPhoneType;
    /**
     * These terminal fields are filled lazily by initMachineInfo and then kept for the life of the
     * process.
     */
    private static String sPkgName;
    private static String sSystemVersion;
    private static String sTraceId;
    private static String sUdid;
    private static String sVersionName;

    /**
     * One list of package names per service type. parseServiceDataList clears and refills them
     * under the class lock, and isTypeLegal reads them under the same lock.
     */
    private static List<String> sWatchingList = new ArrayList<>();
    private static List<String> sRepaymentList = new ArrayList<>();
    private static List<String> sLiveList = new ArrayList<>();
    private static List<String> sShoppingList = new ArrayList<>();
    private static List<String> sTripList = new ArrayList<>();
    private static List<String> sClassList = new ArrayList<>();
    private static List<String> sMeetingList = new ArrayList<>();
    private static List<String> sSportsEventsList = new ArrayList<>();
    private static List<String> sSportsExerciseList = new ArrayList<>();
    private static List<String> sCommonList = new ArrayList<>();

    /**
     * getInstance keeps the context passed on its first call for the life of the singleton.
     */
    private Context mContext;
    /**
     * Created lazily by initGrsBaseInfo and reused across URI lookups.
     */
    private GrsBaseInfo mGrsBaseInfo = null;

    /**
     * Request body
     */
    static class HAGRequestBody {
        /**
         * Starts with an empty TerminalInfo, so initHAGRequestBody can set fields through
         * getTerminalInfo without a null check.
         */
        private TerminalInfo terminalInfo = new TerminalInfo();

        public HAGRequestBody() {}

        public void setTerminalInfo(TerminalInfo terminalInfo) {
            this.terminalInfo = terminalInfo;
        }

        public TerminalInfo getTerminalInfo() {
            return terminalInfo;
        }

        /**
         * Terminal information
         */
        static class TerminalInfo {
            /**
             * Gson writes these field names as the JSON keys of the request body, so renaming them
             * changes what the server receives.
             */
            private String language;
            private String phoneType;
            private String prdVer;
            private String sysVer;

            public void setPrdVer(String prdVer) {
                this.prdVer = prdVer;
            }

            public String getPrdVer() {
                return prdVer;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public String getLanguage() {
                return language;
            }

            public void setPhoneType(String phoneType) {
                this.phoneType = phoneType;
            }

            public String getPhoneType() {
                return phoneType;
            }

            public void setSysVer(String sysVer) {
                this.sysVer = sysVer;
            }

            public String getSysVer() {
                return sysVer;
            }
        }
    }

    public OneLinkHAGHelper(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first callers share one instance; later contexts passed in
     * are ignored.
     */
    public static synchronized OneLinkHAGHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OneLinkHAGHelper(context);
        }
        return sInstance;
    }

    /**
     * Loads the cache synchronously so queries work at once, then fetches only when the cache is
     * stale. For example, lastChangedTime 0 gives a huge difference and triggers a fetch, while a
     * cache saved 30 minutes ago gives 1,800,000, which is below 3,600,000, so no fetch starts.
     */
    public void initOneLinkData() {
        getHAGDataFromSP();
        if (System.currentTimeMillis() - sLastChangedTime > UPDATE_TIME) {
            MyAsyncTask task = new MyAsyncTask();
            task.execute();
        }
    }

    /**
     * Starts a background fetch regardless of cache age.
     */
    public void initOneLinkDataFromHAG() {
        new MyAsyncTask().execute();
    }

    /**
     * Reloads only the cached whitelist, with no network access.
     */
    public void initOneLinkDataFromSP() {
        getHAGDataFromSP();
    }

    /**
     * Fetches the whitelist from the HAG in the background.
     */
     class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Skips the network when offline, or when the subscription auto-update preference is
            // false (false also when unset), and reloads the cache instead.
            if (!Utils.isNetworkAvailable(mContext)
                    || !SubscriptionUtils.getBoolean(mContext,
                    "subscription_user_agree_auto_update", false)) {
                getHAGDataFromSP();
                return null;
            }

            // The URI and machine info must be set before the request is built, because the body
            // and headers read those static fields.
            initHAGUri();
            initMachineInfo();
            HAGRequestBody body = initHAGRequestBody();
            String bodyString = new Gson().toJson(body);
            MediaType type = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(HAG_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(HAG_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
            // The trace id header joins sTraceId with the current time in milliseconds, so each
            // request carries a distinct value.
            Request request = new Request.Builder().url(sHAGUri)
                    .addHeader("x-prd-pkg-name", sPkgName)
                    .addHeader("x-client-version", sPkgName + "_" + sVersionName)
                    .addHeader("x-access-key", "")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("x-hag-trace-id", sTraceId + "-" + System.currentTimeMillis())
                    .addHeader("x-udid", sUdid)
                    .addHeader("x-device-id", sUdid)
                    .post(RequestBody.create(type, bodyString)).build();
            try {
                Response response = client.newCall(request).execute();
                if (response == null) {
                    getHAGDataFromSP();
                    Log.error(TAG, "doInBackground: response is null ");
                    return null;
                }

                // Only HTTP 200 is parsed; reading the body as a string also closes it. Other
                // codes close the response and fall back to the cache.
                if (response.code() == RESULT_OK) {
                    String bodyData = response.body().string();
                    parseDataFromHAG(bodyData);
                } else { // Failed to access the HAG
                    response.close();
                    getHAGDataFromSP();
                }
            } catch (IOException e) {
                Log.error(TAG, "doInBackground get exception");
                getHAGDataFromSP();
            }

            return null;
        }

        /**
         * Initialize the request body
         *
         * @return HAGRequestBody
         */
        private HAGRequestBody initHAGRequestBody() {
            // Copies the terminal fields that initMachineInfo set; the values are logged before
            // sending.
            HAGRequestBody body = new HAGRequestBody();
            body.getTerminalInfo().setPhoneType(sPhoneType);
            body.getTerminalInfo().setLanguage(sLanguage);
            body.getTerminalInfo().setPrdVer(sVersionName);
            body.getTerminalInfo().setSysVer(sSystemVersion);
            Log.info(TAG, "initHAGRequestBody HAGBody: prdVer:" +
                    body.getTerminalInfo().getPrdVer() + "  language:" +
                    body.getTerminalInfo().getLanguage() + "  phoneType:" +
                    body.getTerminalInfo().getPhoneType() + "  sysVer:" +
                    body.getTerminalInfo().getSysVer());
            return body;
        }
    }

    /**
     * Matches the pkg_name based on the serviceid.
     *
     * @param type one serviceId type
     * @param pkgName pkgName
     * @return isLegal
     */
    public boolean isTypeLegal(String type, String pkgName) {
        // An empty type or package name is never legal.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        boolean isLegal = false;
        // The type is matched case-insensitively by lowercasing with Locale.ROOT, while the
        // package name must match exactly. For example, "Watching" becomes "watching" and is
        // checked against sWatchingList; an unknown type gives false.
        String lowerCaseType = type.toLowerCase(Locale.ROOT);
        // Uses the same lock as the list rebuild, so a lookup never sees a list that is cleared
        // but not yet refilled.
        synchronized (OneLinkHAGHelper.class) {
            switch (lowerCaseType) {
                case WATCHING_TYPE:
                    isLegal = sWatchingList.contains(pkgName);
                    break;
                case REPAYMENT_TYPE:
                    isLegal = sRepaymentList.contains(pkgName);
                    break;
                case LIVE_TYPE:
                    isLegal = sLiveList.contains(pkgName);
                    break;
                case SHOPPING_TYPE:
                    isLegal = sShoppingList.contains(pkgName);
                    break;
                case TRIP_TYPE:
                    isLegal = sTripList.contains(pkgName);
                    break;
                case CLASS_TYPE:
                    isLegal = sClassList.contains(pkgName);
                    break;
                case MEETING_TYPE:
                    isLegal = sMeetingList.contains(pkgName);
                    break;
                case SPORTS_EVENTS_TYPE:
                    isLegal = sSportsEventsList.contains(pkgName);
                    break;
                case SPORTS_EXERCISE_TYPE:
                    isLegal = sSportsExerciseList.contains(pkgName);
                    break;
                case COMMON_TYPE:
                    isLegal = sCommonList.contains(pkgName);
                    break;
                default:
                    break;
            }
        }
        return isLegal;
    }

    /**
     * Whether the url is in the white list.
     *
     * @param url url
     * @param pkgName pkgName
     * @param serviceId serviceId
     * @return isLegal
     */
    public boolean isLegalUrl(String url, String pkgName, String serviceId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(serviceId)) {
            Log.warning(TAG, "isLegalUrl get null params");
            return false;
        }
        // Walks each service entry whose id equals serviceId ignoring case, then each app whose
        // package equals pkgName exactly. It returns true on the first whitelisted deep link with
        // the same form, and false when there is no data or no match.
        if (sOneLinkData != null && sOneLinkData.getOneLinkSrvList() != null && !sOneLinkData.getOneLinkSrvList().isEmpty()) {
            for (OneLinkData.OneLinkSrvListBean bean : sOneLinkData.getOneLinkSrvList()) {
                if (!TextUtils.isEmpty(bean.getServiceId()) && bean.getServiceId().equalsIgnoreCase(serviceId)) {
                    for (OneLinkData.OneLinkSrvListBean.AppListBean detailBean : bean.getAppList()) {
                        if (!detailBean.getAppPkg().equals(pkgName)) {
                            continue;
                        }
                        String whiteUrl = detailBean.getServiceLink().getDeepLink().getUrl();
                        if (isSameFormUrl(url, whiteUrl)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determine whether two URLs have the same host, path segments and query parameter names.
     * @param url1  targetUrl
     * @param url2 whiteUrl
     * @return boolean
     */
    private boolean isSameFormUrl(String url1, String url2) {
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        String url1Host = uri1.getHost();
        String url2Host = uri2.getHost();
        // A target URL with no host never matches.
        if (url1Host == null || !url1Host.equals(url2Host)) {
            return false;
        }
        List<String> url1Paths = uri1.getPathSegments();
        List<String> url2Paths = uri2.getPathSegments();
        // Path segments need the same count, and every segment of the target must appear somewhere
        // among the whitelist segments; their order is not checked.
        if (url1Paths != null && url2Paths != null && url1Paths.size() == url2Paths.size() && url2Paths.containsAll(url1Paths)) {
            Set<String> query1 = uri1.getQueryParameterNames();
            Set<String> query2 = uri2.getQueryParameterNames();
            // The query parameter name sets must have equal size, and the whitelist set must
            // contain every target name.
            if (query1.size() == query2.size() && query2.containsAll(query1)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Initialize the HAGUri.
     */
    private void initHAGUri() {
        if (sHAGUri != null) {
            return;
        }
        // With no country system property, the endpoint comes from the bundled string resource and
        // GRS is not used.
        String hwCountry = SystemPropertiesEx.get("ro.hw.country", "");
        if (TextUtils.isEmpty(hwCountry)) {
            sHAGUri = mContext.getString(R.string.one_link_hag_base_url) + BASE_HAG_PATH;
            return;
        }
        // The country is upper-cased with an English locale before it is handed to GRS as the
        // service country.
        String country = hwCountry.toUpperCase(new Locale("EN"));
        initGrsBaseInfo(country);
        // Names the route config, initialises the GRS SDK with the base info, then looks up the
        // URL synchronously. A null result falls back to the string resource.
        GrsApp.getInstance().setAppConfigName("grs_calendar_global_route_config.json");
        GrsApi.grsSdkInit(mContext, mGrsBaseInfo);
        String url = GrsApi.synGetGrsUrl(SERVICE_NAME, HAG_CLOUD_SERVICE_KEY);
        if (url != null) {
            sHAGUri = url + BASE_HAG_PATH;
        } else {
            sHAGUri = mContext.getString(R.string.one_link_hag_base_url) + BASE_HAG_PATH;
        }
    }

    /**
     * Initialize the GrsBaseInfo.
     *
     * @param country country
     */
    private void initGrsBaseInfo(String country) {
        // The base info is built once; later calls only update its service country.
        if (mGrsBaseInfo == null) {
            Log.info(TAG, "mGrsBaseInfo == null");
            mGrsBaseInfo = new GrsBaseInfo();
            mGrsBaseInfo.setAppName("HwCalendar");
        }
        mGrsBaseInfo.setSerCountry(country);
    }

    /**
     * Parse the data returned by the HAG.
     *
     * @param data Data on the white list
     */
    private void parseDataFromHAG(String data) {
        try {
            // If the JSON is malformed, the exception skips the assignment, and the previous data
            // and lists stay in place.
            sOneLinkData = new Gson().fromJson(data, OneLinkData.class);
            // A non-null result rebuilds the lists under the class lock, then persists the data
            // and stamps the time. A null result changes neither the lists nor the cache.
            if (sOneLinkData != null) {
                synchronized (OneLinkHAGHelper.class) {
                    parseServiceDataList();
                }
                setHAGDataToSP(sOneLinkData);
            }
        } catch (JsonParseException e) {
            Log.error(TAG, "parseDataFromHAG get exception");
        }
    }

    /**
     * Parsing data.
     */
    private void parseServiceDataList() {
        // With no service entries, the method returns before clearing, so the lists from the
        // previous load stay in use.
        if (sOneLinkData == null || sOneLinkData.getOneLinkSrvList() == null || sOneLinkData.getOneLinkSrvList().isEmpty()) {
            return;
        }
        // The lists are cleared before refilling, so each load replaces the lists rather than
        // appending to them.
        resetTypeLists();
        for (OneLinkData.OneLinkSrvListBean bean : sOneLinkData.getOneLinkSrvList()) {
            // Entries without a service id are skipped, and ids that match no known type are
            // ignored.
            if (TextUtils.isEmpty(bean.getServiceId())) {
                continue;
            }
            String lowerCaseType = bean.getServiceId().toLowerCase(Locale.ROOT);
            switch (lowerCaseType) {
                case WATCHING_TYPE:
                    loadDataList(bean, sWatchingList);
                    break;
                case REPAYMENT_TYPE:
                    loadDataList(bean, sRepaymentList);
                    break;
                case LIVE_TYPE:
                    loadDataList(bean, sLiveList);
                    break;
                case SHOPPING_TYPE:
                    loadDataList(bean, sShoppingList);
                    break;
                case TRIP_TYPE:
                    loadDataList(bean, sTripList);
                    break;
                case CLASS_TYPE:
                    loadDataList(bean, sClassList);
                    break;
                case MEETING_TYPE:
                    loadDataList(bean, sMeetingList);
                    break;
                case SPORTS_EVENTS_TYPE:
                    loadDataList(bean, sSportsEventsList);
                    break;
                case SPORTS_EXERCISE_TYPE:
                    loadDataList(bean, sSportsExerciseList);
                    break;
                case COMMON_TYPE:
                    loadDataList(bean, sCommonList);
                    break;
                default:
                    break;
            }
        }

        printTypeLists();
    }

    /**
     * Copies the app list, then appends each non-null entry's package name. Duplicates are kept,
     * and a type listed twice in the reply adds both app lists.
     */
    private void loadDataList(OneLinkData.OneLinkSrvListBean serviceBean, List<String> list) {
        if (serviceBean == null) {
            return;
        }
        List<OneLinkData.OneLinkSrvListBean.AppListBean> appList = new ArrayList<>(serviceBean.getAppList());
        appList.stream()
                .filter(detailBean -> {
                    return Objects.nonNull(detailBean);
                })
                .forEach(detailBean -> {
                    list.add(detailBean.getAppPkg());
                });
    }

    private void resetTypeLists() {
        sWatchingList.clear();
        sRepaymentList.clear();
        sLiveList.clear();
        sShoppingList.clear();
        sTripList.clear();
        sClassList.clear();
        sMeetingList.clear();
        sSportsEventsList.clear();
        sSportsExerciseList.clear();
        sCommonList.clear();
    }

    /**
     * Logs only each type and whether its list is empty, never the package names.
     */
    private void printTypeLists() {
        printServiceIdAndPkgList(WATCHING_TYPE, sWatchingList);
        printServiceIdAndPkgList(REPAYMENT_TYPE, sRepaymentList);
        printServiceIdAndPkgList(LIVE_TYPE, sLiveList);
        printServiceIdAndPkgList(SHOPPING_TYPE, sShoppingList);
        printServiceIdAndPkgList(TRIP_TYPE, sTripList);
        printServiceIdAndPkgList(CLASS_TYPE, sClassList);
        printServiceIdAndPkgList(MEETING_TYPE, sMeetingList);
        printServiceIdAndPkgList(SPORTS_EVENTS_TYPE, sSportsEventsList);
        printServiceIdAndPkgList(SPORTS_EXERCISE_TYPE, sSportsExerciseList);
        printServiceIdAndPkgList(COMMON_TYPE, sCommonList);
    }

    private void printServiceIdAndPkgList(String type, List<String> pkgList) {
        if (pkgList == null || pkgList.isEmpty()) {
            Log.debug(TAG, "print serviceId:" + type + ",AppList: no data");
        } else {
            Log.debug(TAG, "print serviceId:" + type);
        }
    }

    /**
     * Read the whitelist information from the SharedPreferences.
     */
    private void getHAGDataFromSP() {
        // When no cache exists, the time reads as 0, and Gson returns null for a null string.
        // parseServiceDataList then returns early and leaves the lists unchanged.
        SharedPreferences sp = mContext.getSharedPreferences(HAG_DATA, Context.MODE_PRIVATE);
        sLastChangedTime = sp.getLong("lastChangedTime", 0);
        String data = sp.getString("oneLinkData", null);
        try {
            sOneLinkData = new Gson().fromJson(data, OneLinkData.class);
            synchronized (OneLinkHAGHelper.class) {
                parseServiceDataList();
            }
        } catch (JsonParseException e) {
            Log.error(TAG, "getHAGDataFromSP get exception");
        }
    }

    /**
     * Write whitelist information to SharedPreferences.
     *
     * @param oneLinkData data
     */
    private void setHAGDataToSP(OneLinkData oneLinkData) {
        SharedPreferences sp = mContext.getSharedPreferences(HAG_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stamps the write time used by initOneLinkData's staleness check. apply() writes the
        // preferences asynchronously.
        sLastChangedTime = System.currentTimeMillis();
        editor.putLong("lastChangedTime", sLastChangedTime);
        String data = oneLinkData == null ? null : new Gson().toJson(oneLinkData);
        editor.putString("oneLinkData", data);
        editor.apply();
    }

    /**
     * Initialization equipment information.
     */
    private void initMachineInfo() {
        // Each field is fetched at most once and then reused on every later request.
        if (sVersionName == null) {
            sVersionName = HwUtils.getVersionName(mContext, mContext.getPackageName());
        }
        if (sPkgName == null) {
            sPkgName = mContext.getPackageName();
        }
        if (sPhoneType == null) {
            sPhoneType = HwUtils.getPhoneType();
        }
        if (sSystemVersion == null) {
            sSystemVersion = HwUtils.getSystemVersion();
        }
        if (sLanguage == null) {
            sLanguage = HwUtils.getLanguage();
        }
        // If either the udid or the trace id is missing, both are set again. An empty udid is
        // replaced by a random UUID without dashes (32 hex characters), which also serves as the
        // trace id. Otherwise the trace id is the first 32 characters of the udid.
        if (sUdid == null || sTraceId == null) {
            sUdid = HwUtils.getUdid();
            if (TextUtils.isEmpty(sUdid)) {
                UUID uid = UUID.randomUUID();
                sUdid = uid.toString().replace("-", "");
                sTraceId = sUdid;
            } else {
                sTraceId = sUdid.substring(TRACE_ID_BEGIN,TRACE_ID_END);
            }
        }
    }
}
