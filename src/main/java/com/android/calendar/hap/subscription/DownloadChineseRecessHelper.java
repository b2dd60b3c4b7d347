/*
 * Downloads the yearly holiday (recess) JSON from a configuration server and keeps it in the
 * preferences behind SubscriptionUtils, then announces the result through broadcasts.
 * isShouldAutoUpdateChineseRecess decides from a stored last-update time and interval whether a
 * check is due. doUpdateChineseRecess applies a mainland-region gate and then calls
 * downloadChineseRecess, which sends a conditional GET carrying the stored ETag. handleResultCode
 * branches on the status code, checkRecessDataUpdate validates and saves the payload, and
 * setRecessNextUpdateTime writes the schedule for the next check. All of this state is held in
 * shared preference keys, so it persists across calls and across processes.
 */
package com.android.calendar.hap.subscription;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.fa.FaController;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadChineseRecessHelper {

    private static final String CONFIG_SERVER_APP_ID = "calendar";

    private static final String FROM_RECESS_CHANGE = "DownloadChineseRecessHelper.sendFaUpdateBroadcast";

    private static final int HTTP_CONNECT_TIMEOUT = 5;

    private static final int HTTP_READ_TIMEOUT = 5;

    private static final int HTTP_STATUS_CODE_SUCCESS = 200;

    private static final int HTTP_STATUS_CODE_NOT_MODIFIED = 304;

    private static final String DEFAULT_CHINESE_RECESS_VERSION_CODE = "0";

    /**
     * Three hours in seconds (10800), the base interval before the server's deviation header is
     * applied.
     */
    private static final long DEFAULT_UPDATE_DURATION_SECONDS = 3 * 60 * 60;

    private static final long HOUR_TO_SECOND = 60 * 60;

    private static final String RECESS_DATA_ETAG = "recess_data_etag";

    private static final String RECESS_DATA_ETAG_UPDATE_TIME = "recess_data_etag_update_time";

    private static final String KEY_RECESS_UPDATE_TIME = "preferences_recess_update_time";

    private static final String KEY_RECESS_UPDATE_DURATION = "preferences_recess_update_duration";

    private static final String INVALID_CHINESE_RECESS_VERSION_CODE = "255";

    private static final String TAG = "RequestChineseRecessHelper";

    /**
     * Lazily created singleton; creation and reads are guarded by LOCK.
     */
    private static DownloadChineseRecessHelper sInstance;

    private static final Object LOCK = new Object();

    /**
     * Always an application context, because the constructor is only called from getInstance,
     * which passes getApplicationContext or Utils.getAppContext.
     */
    private Context mContext;

    private DownloadChineseRecessHelper(Context context) {
        mContext = context;
    }

    private DownloadChineseRecessHelper() {
    }

    /**
     * The first call fixes the context, and the context argument of later calls is ignored. A null
     * context falls back to Utils.getAppContext.
     */
    public static DownloadChineseRecessHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                if (context != null) {
                    sInstance = new DownloadChineseRecessHelper(context.getApplicationContext());
                } else {
                    sInstance = new DownloadChineseRecessHelper(Utils.getAppContext());
                }

            }
            return sInstance;
        }
    }

    /**
     * Returns true only if the user opted in and the stored interval has elapsed. Example: last
     * update 1,000,000 ms, interval 10,800,000 ms, now 5,000,000 ms gives a difference of
     * 4,000,000, which is below the interval, so false. With nothing stored, both values are 0, so
     * any time after opt-in gives true.
     */
    public boolean isShouldAutoUpdateChineseRecess() {
        boolean isUserAgreeAutoUpdate = isUserAgreeAutoUpdate();
        if (!isUserAgreeAutoUpdate) {
            return false;
        }
        long recessLastUpdateTime = SubscriptionUtils.getLong(mContext,
                KEY_RECESS_UPDATE_TIME, 0);
        long recessUpdateDuration = SubscriptionUtils.getLong(mContext,
                KEY_RECESS_UPDATE_DURATION, 0);
        long currentTime = System.currentTimeMillis();
        Log.info(TAG, "Check recess update, current time: " + currentTime + " last update time: "
                + recessLastUpdateTime + " update duration: " + recessUpdateDuration);
        // The first test also triggers an update when the clock has moved back before the stored
        // time.
        return currentTime < recessLastUpdateTime
                || currentTime - recessLastUpdateTime >= recessUpdateDuration;
    }

    /**
     * isForceDownload both drops the ETag and skips the local year/version comparison.
     */
    public boolean doUpdateChineseRecess(boolean isForceDownload) {
        boolean isChineseMainland = HwUtils.isChineseMainland();
        if (!isChineseMainland) {
            Log.info(TAG, "doUpdateChineseRecess, no need update chinese recess.");

            return false;
        }
        return downloadChineseRecess(isForceDownload);
    }

    private boolean downloadChineseRecess(final boolean isForceDownload) {
        try {
            String traceId = getTraceId();
            // An empty ETag on a forced download keeps the server from answering 304, so a full
            // body comes back.
            String recessEtag = isForceDownload ? "" : getRecessEtag();
            // A new client is built per call, with 5-second connect and read timeouts.
            OkHttpClient builder = new OkHttpClient.Builder().connectTimeout(HTTP_CONNECT_TIMEOUT,
                    TimeUnit.SECONDS).readTimeout(HTTP_READ_TIMEOUT, TimeUnit.SECONDS).build();
            Request.Builder request = new Request.Builder().url(getRecessServerUrl())
                    .addHeader("App-ID", CONFIG_SERVER_APP_ID).addHeader("traceId", traceId)
                    .addHeader("If-None-Match", recessEtag);
            Log.info(TAG, " Start to download recess data, trace id: " + traceId);
            // execute is synchronous and blocks the calling thread until a response arrives or a
            // timeout is hit.
            Response response = builder.newCall(request.build()).execute();
            if (response == null) {
                sendDownloadResultBroadcast(false);
                Log.error(TAG, "downloadChineseRecess response is null ");

                return false;
            }
            int responseCode = response.code();
            // The finally block closes the response on every branch, including when reading the
            // body throws.
            try {
                return handleResultCode(isForceDownload, response, responseCode);
            } finally {
                response.close();
            }
        } catch (IOException exception) {
            Log.error(TAG, "Update recess exception");
            sendDownloadResultBroadcast(false);
            return false;
        }
    }

    /**
     * Returns true for a 200 with valid data or for a 304. The new ETag is stored only after the
     * payload passes checkRecessDataUpdate.
     */
    private boolean handleResultCode(boolean isForceDownload, Response response, int responseCode)
            throws IOException {
        if (responseCode == HTTP_STATUS_CODE_SUCCESS) {
            String newEtag = response.header("ETag");
            Log.info(TAG, "Download recess data success, new Etag " + newEtag);
            String data = response.body().string();
            if (checkRecessDataUpdate(data, isForceDownload)) {
                setRecessEtag(newEtag);
                setRecessNextUpdateTime(response);
                downLoadRecessDataSuccess();
                return true;
            } else {
                Log.error(TAG, "Parse recess data failed");
                // Clearing the ETag makes the next request fetch the full body rather than getting
                // a 304 for data that failed to parse.
                setRecessEtag("");
                sendDownloadResultBroadcast(false);
                return false;
            }
        } else if (responseCode == HTTP_STATUS_CODE_NOT_MODIFIED) {
            String etag = response.header("ETag");
            Log.info(TAG, "Recess data is not modified, no need to update, Etag: " + etag);
            // A 304 only resets the schedule; stored data is untouched and no download-result
            // broadcast is sent.
            setRecessNextUpdateTime(response);
            return true;
        } else {
            Log.error(TAG, "Download failed, return code " + responseCode);
            sendDownloadResultBroadcast(false);
            return false;
        }
    }

    private void downLoadRecessDataSuccess() {
        sendFaUpdateBroadcast();
    }

    /**
     * Returns true when the JSON is valid, whether or not it changed anything. A year below 2013
     * is rejected, and a missing version becomes "255". When not forced, a matching stored year
     * and version returns true with no writes or broadcasts. Otherwise year, version, raw JSON and
     * the display flag are saved and both refresh and success broadcasts go out.
     */
    private boolean checkRecessDataUpdate(String recesses, boolean isForceDownload) {
        try {
            JSONObject obj = new JSONObject(recesses);
            int serverYear = obj.getInt("year");
            if (serverYear < 2013) {
                Log.error(TAG, "Parse server year error " + serverYear);
                return false;
            }
            String serverVersion = INVALID_CHINESE_RECESS_VERSION_CODE;
            if (obj.has("version")) {
                serverVersion = obj.getString("version");
            }
            if (!isForceDownload) {
                int localYear = SubscriptionUtils.getInt(mContext,
                        "subscription_chinese_recess_display_year", -1);

                String localVersion = SubscriptionUtils.getString(mContext,
                        "subscription_chinese_recess_version_code",
                        DEFAULT_CHINESE_RECESS_VERSION_CODE);
                if (serverYear == localYear && localVersion.equals(serverVersion)) {
                    Log.info(TAG, "ServerYear:" + serverYear + " ServerVersion:"
                            + serverVersion);
                    Log.info(TAG, "LocalYear:" + localYear + " localVersion:" + localVersion);
                    Log.info(TAG, "Recess doesn't need to be updated");
                    return true;
                }
            }

            SubscriptionUtils.setInt(mContext,
                    "subscription_chinese_recess_display_year", serverYear);
            SubscriptionUtils.setString(mContext,
                    "subscription_chinese_recess_version_code", serverVersion);
            // The raw JSON is stored under the year as its key, for example "2024".
            SubscriptionUtils.setString(mContext, String.valueOf(serverYear), recesses);
            SubscriptionUtils.setBoolean(mContext,
                    "subscription_chinese_recess_display", true);
            Log.info(TAG, "Recess update success, year " + serverYear +
                    " version " + serverVersion);
            sendRefreshViewBroadcast();
            sendDownloadResultBroadcast(true);
            return true;
        } catch (NumberFormatException exception) {
            Log.warning(TAG, "An NumberFormatException occurred during parsing of deviation");
        } catch (JSONException jsonException) {
            Log.error(TAG, "Recess JSON exception");
        }
        return false;
    }

    private void sendFaUpdateBroadcast() {
        FaController faController = new FaController(mContext);
        faController.triggerFaEvent("fa.related.data.changed.event", new Intent(),
                FROM_RECESS_CHANGE);
    }

    /**
     * The interval is 10800 seconds plus the deviation header. For example, "-3600" gives 7200 s,
     * stored as 7,200,000 ms. "-20000" gives -9200, which is not positive, so it falls back to
     * 10800. A non-numeric header is ignored.
     */
    private void setRecessNextUpdateTime(Response response) {
        long duration = DEFAULT_UPDATE_DURATION_SECONDS;
        try {
            String deviation = response.header("deviation");
            if (!TextUtils.isEmpty(deviation)) {
                duration += Long.parseLong(deviation);
            }
        } catch (NumberFormatException exception) {
            Log.warning(TAG, "An NumberFormatException occurred during parsing of duration");
        }
        if (duration <= 0) {
            duration = DEFAULT_UPDATE_DURATION_SECONDS;
        }
        Log.info(TAG, "Set recess next update time, after " + duration + " seconds");
        SubscriptionUtils.setLong(mContext, KEY_RECESS_UPDATE_TIME, System.currentTimeMillis());
        // The interval is stored in milliseconds because isShouldAutoUpdateChineseRecess compares
        // it against currentTimeMillis differences.
        SubscriptionUtils.setLong(mContext, KEY_RECESS_UPDATE_DURATION, duration * 1000L);
    }

    private void sendRefreshViewBroadcast() {
        Intent intent = new Intent("com.android.calendar.view.refresh");
        intent.setPackage(mContext.getPackageName());
        // Limited to this app's package and to receivers holding the calendar access permission.
        mContext.sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_ACCESS");
    }

    private void sendDownloadResultBroadcast(final boolean isSuccess) {
        Intent intent = new Intent("com.android.calendar.downloaddatafinish");
        intent.putExtra(SubscriptionDownloadReceiver.ACCESS_DOWNLOAD_STATE,
                isSuccess ? SubscriptionDownloadReceiver.DOWNLOAD_SUCCESS
                        : SubscriptionDownloadReceiver.DOWNLOAD_FAILURE);
        // With no package set, delivery is limited only by the recess permission that receivers
        // must hold.
        mContext.sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_RECESS");
    }

    private boolean isUserAgreeAutoUpdate() {
        return SubscriptionUtils.getBoolean(mContext,
                "subscription_user_agree_auto_update", false);
    }

    private String getRecessServerUrl() {
        return SubscriptionUtils.getActualUrl(mContext,
                "/servicesupport/updateserver/data/com.huawei.configplatform_calendar_holidayInfo");
    }

    private String getTraceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * With no saved ETag the stored time is 0, so the difference exceeds a day and an empty string
     * is sent.
     */
    private String getRecessEtag() {
        long recessDataUpdateTime = SubscriptionUtils.getLong(mContext,
                RECESS_DATA_ETAG_UPDATE_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // A stored Etag is only reused within one day of being saved.
        return currentTime - recessDataUpdateTime < 86400000L ?
                SubscriptionUtils.getString(mContext, RECESS_DATA_ETAG, "") : "";
    }

    private void setRecessEtag(String etag) {
        SubscriptionUtils.setString(mContext, RECESS_DATA_ETAG, etag);
        // Refreshing the timestamp restarts the one-day window in which getRecessEtag reuses this
        // value.
        SubscriptionUtils.setLong(mContext, RECESS_DATA_ETAG_UPDATE_TIME,
                System.currentTimeMillis());
    }
}
