/*
 * Downloads a subscription file by POSTing parameters to a URL, checks the JSON reply, writes its
 * content into a save directory and records its version, then broadcasts the result. Work arrives
 * either through enqueueWork and onHandleWork, which process the request directly on the job's
 * worker thread, or through onStartCommand, which posts a message to a ServiceHandler on a
 * background HandlerThread; both paths end in processMessage. processMessage drives downloadFile,
 * then isValidResult, saveFile and saveFileVersion, then hands the outcome to parseIcsFile and
 * sendDownloadStateBroadcast. A request whose callback action is the recess-download action runs
 * DownloadChineseRecessHelper instead. onCreate builds the HandlerThread, and onDestroy quits its
 * looper.
 */
package com.android.calendar.hap.subscription;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.core.app.SafetyJobIntentService;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.HttpHelper;
import com.android.calendar.hap.HttpResponseHandler;
import com.android.calendar.hap.subscription.holidays.HolidayInfoParseService;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.setlabel.SfpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs subscription downloads in the background, on the work thread or on its own HandlerThread,
 * and reports each result through an optional broadcast named by the caller. Holiday data files are handed on to
 * HolidayInfoParseService once they are saved.
 */
public class SubscriptionDownloadService extends SafetyJobIntentService {
    private static final String TAG = "RecessDownload";
    private static final String PARSE_FILE_NAME = "parse_file_name";

    /**
     * Extra keys of the result broadcast that sendDownloadStateBroadcast builds; receivers read
     * the state and the caller's callback bundle under these names.
     */
    public static final String INTENT_EXTRA_DOWNLOAD_STATE = "download_state";
    public static final String INTENT_EXTRA_DOWNLOAD_EXTRA_CALLBACK_PARAM =
            "download_extra_callback_param";
    private DownloadChineseRecessHelper mDownloadChineseRecessHelper;
    /**
     * Written in onCreate and cleared in onDestroy; volatile so that every thread reads the latest
     * value.
     */
    private volatile Looper mBackgroundLooper;
    private volatile ServiceHandler mDownloadHandler;
    private ContextThemeWrapper mThemeContext;
    /**
     * Bound to the looper of the thread that constructs the service. downloadFile runs off that
     * thread, so it posts its toast here.
     */
    private Handler mHandler = new Handler();

    /**
     * Keys of the request extras read by processMessage.
     */
    public static final String DOWNLOAD_URI = "download_uri";
    public static final String DOWNLOAD_POST_PARAM = "download_post_param";
    public static final String DOWNLOAD_SAVE_PATH = "download_save_path";
    public static final String DOWNLOAD_SAVE_FILE_VERSION = "download_save_file_version";
    public static final String DOWNLOAD_EXTRA_CALLBACK_PARAM = "download_extra_callback_param";
    public static final String DOWNLOAD_CALLBACK_BROADCAST_ACTION =
            "download_callback_broadcast_action";
    public static final String DOWNLOAD_DONE_NOT_TOAST = "download_done_not_toast";
    public static final String RESPONSE_KEY_CODE = "resultcode";

    /**
     * Values carried as text in callback-param slot 0; parseIcsFile passes a file on for parsing
     * only when the slot holds DOWNLOAD_DATA_FILE.
     */
    public static final int DOWNLOAD_LIST_FILE = 1;
    public static final int DOWNLOAD_DATA_FILE = 2;

    /**
     * Sent under INTENT_EXTRA_DOWNLOAD_STATE; processMessage itself sets only DONE or FAIL.
     */
    public static final int STATE_DOWNLOAD_FAIL = -1;
    public static final int STATE_DOWNLOAD_BEGIN = 0;
    public static final int STATE_DOWNLOAD_DONE = 1;

    /**
     * Keys of the server's JSON reply, read by isValidResult together with RESPONSE_KEY_CODE.
     */
    public static final String RESPONSE_KEY_FILENAME = "filename";
    public static final String RESPONSE_KEY_CONTENT = "content";
    public static final String RESPONSE_KEY_VERSION = "version";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.info(TAG, "download service oncreate");

        // Downloads from onStartCommand are slow network work, so they run on this thread rather
        // than on the thread that delivers the start.
        HandlerThread thread = new HandlerThread(
                "SubscriptionDownloadService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // HandlerThread.getLooper returns null if the thread is not alive. In that case the
        // fallback handler binds to the current thread's looper instead.
        mBackgroundLooper = thread.getLooper();
        if (mBackgroundLooper != null) {
            mDownloadHandler = new ServiceHandler(mBackgroundLooper);
        } else {
            mDownloadHandler = new ServiceHandler();
        }

        // getIdentifier returns 0 when the named style is absent. The wrapped context is used for
        // the memory-full toast, the recess helper, and the recess broadcast.
        int emuiDefStyle = getResources().getIdentifier(
                "androidhwext:style/Theme.Emui", null, null);
        mThemeContext = new ContextThemeWrapper(getApplicationContext(), emuiDefStyle);
        mDownloadChineseRecessHelper = DownloadChineseRecessHelper.getInstance(mThemeContext);
    }

    /**
     * Null arguments are only logged. All work for this service shares the fixed job id passed
     * below, and an IllegalArgumentException from the enqueue is logged, not rethrown.
     */
    public static void enqueueWork(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.warning(TAG, "context or intent is null, start service fail");
            return;
        }
        try {
            enqueueWork(context, SubscriptionDownloadService.class, 105, intent);
        } catch (IllegalArgumentException ex) {
            Log.error(TAG, "enqueueWork occur IllegalArgumentException");
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.info(TAG, "onHandleWork service");
        // The download runs during this method, so the work is not finished until it completes.
        handleIntent(intent);

        // The message is only a carrier here. processMessage runs synchronously on this worker
        // thread rather than through mDownloadHandler, and what is left unset.
        Bundle bundle = IntentUtils.getExtras(intent, TAG);
        if (bundle != null) {
            Message msg = mDownloadHandler.obtainMessage();
            msg.setData(intent.getExtras());
            msg.obj = intent.getAction();
            processMessage(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.info(TAG, "onStartCommand service");
        // A null intent returns before super.onStartCommand and before any download is queued.
        if (null == intent) {
            return START_NOT_STICKY;
        }
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent);

        Bundle bundle = IntentUtils.getExtras(intent, TAG);
        // With no extras there is nothing to download. This start is released at once so that it
        // does not keep the service alive.
        if (bundle == null) {
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }

        Message msg = mDownloadHandler.obtainMessage();
        msg.setData(IntentUtils.getExtras(intent, TAG));
        msg.obj = intent.getAction();
        // The start id travels in what so that processMessage can call stopSelfResult for exactly
        // this start. START_REDELIVER_INTENT asks the system to resend the intent if the process
        // dies before that stop.
        msg.what = startId;
        mDownloadHandler.sendMessage(msg);
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * The only effect is to cancel the holiday subscription notification, whose id is the title
     * string's resource id. Intents with any other action, or with none, are left alone.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.warning(TAG, "handleIntent: action is null or empty");
            return;
        }
        if ("com.android.calendar.subscription.notification.holiday".equals(action)) {
            Object service = getSystemService(Context.NOTIFICATION_SERVICE);
            if (service instanceof NotificationManager) {
                NotificationManager manager = (NotificationManager) service;
                manager.cancel(R.string.subscription_holidays_notification_title);
            }
        }
    }

    public void processMessage(Message message) {
        if (message == null) {
            Log.warning(TAG, "processMessage: message is null !");
            return;
        }
        Bundle bundle = message.getData();
        if (bundle == null) {
            Log.warning(TAG, "processMessage: bundle is null");
            return;
        }

        // The callback action also selects the work. The recess action runs the recess helper and
        // sends no state broadcast from this method. Any other value, including null, runs a
        // generic file download.
        String callbackAction = BundleUtils.getString(bundle, DOWNLOAD_CALLBACK_BROADCAST_ACTION);
        int result = STATE_DOWNLOAD_DONE;
        if ("com.android.calendar.DOWNLOADACCESS".equals(callbackAction)) {
            downloadReccessData();
        } else {
            String url = BundleUtils.getString(bundle, DOWNLOAD_URI);
            String saveDir = BundleUtils.getString(bundle, DOWNLOAD_SAVE_PATH);
            String saveFileversion = BundleUtils.getString(bundle, DOWNLOAD_SAVE_FILE_VERSION);
            // downloadFile reads this array by position: content type, URL, cookie, referer, save
            // directory, version key. Headers are null, and the POST body comes from the nested
            // post-param bundle.
            if (!downloadFile(
                new String[]{"application/json",
                        url, null, null, saveDir, saveFileversion}, null,
                        getParamsHashMap(bundle.getBundle(DOWNLOAD_POST_PARAM)),
                        HttpHelper.TYPE.POST)) {
                result = STATE_DOWNLOAD_FAIL;
            }
            // The caller's callback bundle is passed through unchanged, so a receiver can match
            // the broadcast to its request.
            Bundle callbackParamBundle = BundleUtils.getBundle(bundle, DOWNLOAD_EXTRA_CALLBACK_PARAM);
            parseIcsFile(callbackParamBundle, result);
            boolean isDownloadDoneNotToast =
                BundleUtils.getBoolean(bundle, DOWNLOAD_DONE_NOT_TOAST, false);
            sendDownloadStateBroadcast(callbackAction, result, callbackParamBundle,
                isDownloadDoneNotToast);
        }
        // stopSelfResult stops the service only if this is the latest start id. An earlier start
        // finishing does not end a later pending one.
        stopSelfResult(message.what);
    }

    /**
     * Returns null for a null or empty bundle, which downloadFile forwards as "no POST
     * parameters". Empty keys are skipped, and each value is read as a string.
     */
    private HashMap<String, String> getParamsHashMap(Bundle postBundle) {
        HashMap<String, String> result = null;
        if (postBundle != null && !postBundle.isEmpty()) {
            Set<String> keySet = postBundle.keySet();
            result = new HashMap<>(keySet.size());
            for (String key : keySet) {
                if (!TextUtils.isEmpty(key)) {
                    result.put(key, BundleUtils.getString(postBundle, key));
                }
            }
        }
        return result;
    }

    private void parseIcsFile(Bundle extraBundle, int downloadResult) {
        if (extraBundle == null || extraBundle.isEmpty()) {
            Log.warning(TAG, "parseIcsFile: callbackParam is null or empty");
            return;
        }
        // The slot keys are the callback-param name followed by a digit character. Slot 0 holds
        // the file kind as text, and slot 1 holds the path to parse. For example, slot 0 = "2"
        // with a successful download enqueues HolidayInfoParseService with the slot 1 path.
        String holidays = BundleUtils.getString(extraBundle, DOWNLOAD_EXTRA_CALLBACK_PARAM + '0');
        int val = Utils.stringToInt(holidays);
        if (downloadResult == STATE_DOWNLOAD_DONE && val == DOWNLOAD_DATA_FILE) {
            Log.info(TAG, "the holiday file download successfully");
            String path = BundleUtils.getString(extraBundle, DOWNLOAD_EXTRA_CALLBACK_PARAM + '1');
            Intent intent = new Intent(this, HolidayInfoParseService.class);
            intent.putExtra(PARSE_FILE_NAME, path);
            HolidayInfoParseService.enqueueWork(this, intent);
        } else {
            Log.info(TAG, "the holiday file download fail");
        }
    }

    private boolean downloadFile(String[] requestParams, Map<String, String> headers,
        Map<String, String> postParams, HttpHelper.TYPE type) {
        String contentType = requestParams[0];
        String urlStr = requestParams[1];
        String cookie = requestParams[2];
        String referer = requestParams[3];
        // The check runs only when the first inner storage path is known. A missing directory is
        // treated the same as one with less than 10,485,760 bytes free.
        String[] cardPathArray = Utils.getInnerSdcardPath(this);
        File file = null;
        if (cardPathArray[0] != null) {
            file = new File(cardPathArray[0]);
        }
        // Require at least 10 MB of free space on the inner storage
        if (file != null && (!file.exists() || file.getFreeSpace() < 10 * 1024 * 1024)) {
            // Toast must be shown from a looper thread, so it is posted to the handler created
            // with the service.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mThemeContext, R.string.memory_full,
                                    Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }

        String saveDir = requestParams[4];
        String dataVersion = requestParams[5];
        String resultString = "";
        HttpHelper httpHelper = new HttpHelper(new HttpResponseHandler<String>());
        // A null URL leaves the result empty, so isValidResult rejects it without any network
        // call.
        if (urlStr != null) {
            resultString = (String) httpHelper.perform(contentType, urlStr, cookie, referer, headers,
                postParams, type);
        }
        return isValidResult(saveDir, dataVersion, resultString, postParams);
    }

    /**
     * A missing reply key, or a non-numeric code or version, throws JSONException and yields
     * false. The response code is mapped to a download state by SubscriptionUtils, and anything
     * but DONE fails before the other keys are read.
     */
    private boolean isValidResult(String saveDir, String dataVersion, String result,
                                  Map<String, String> postParams) {
        if (TextUtils.isEmpty(result)) {
            Log.error(TAG, "result is null!");
            return false;
        }

        String fileName;
        String content;
        long version;
        try {
            JSONObject object = new JSONObject(result);
            int responseCode = object.getInt(RESPONSE_KEY_CODE);

            int state = SubscriptionUtils.getStateByResponseCode(TAG, responseCode);

            if (state != STATE_DOWNLOAD_DONE) {
                return false;
            }
            fileName = object.getString(RESPONSE_KEY_FILENAME);
            content = object.getString(RESPONSE_KEY_CONTENT);
            version = object.getLong(RESPONSE_KEY_VERSION);
        } catch (JSONException e) {
            Log.error(TAG, "isValidResult catch JSONException");
            return false;
        }

        // A version of 0, an empty file name, or empty content each fail separately, so nothing is
        // written for them.
        if (version == 0L) {
            Log.error(TAG, "version is zero, maybe there has no data in server.");
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            Log.error(TAG, "download file has no name!");
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            Log.error(TAG, "there is no content in file!");
            return false;
        }

        // The save directory is created on demand. Failure to create it fails the download before
        // any file is touched.
        File saveFilePath = new File(saveDir);
        if (!saveFilePath.exists()) {
            boolean isCreatedResult = saveFilePath.mkdirs();
            if (!isCreatedResult) {
                Log.error(TAG, "create new directory error, maybe storage is full.");
                return false;
            }
        }

        return saveFile(saveDir, dataVersion, fileName, content, version);
    }

    private boolean saveFile(String saveDir,
            String versionKey, String fileName, String content, long version) {
        String file = Utils.getFilePath(saveDir, fileName);
        File fileObj = new File(file);
        // Rejects names that resolve outside the save directory. For example, saveDir "/data/sub"
        // with file name "../x" resolves to "/data/x", which lacks the prefix "/data/sub/".
        if (!isInsideDir(saveDir, fileObj)) {
            Log.error(TAG, "download file name is invalid!");
            return false;
        }
        FileOutputStream stream = null;
        try {
            if (!fileObj.exists()) {
                boolean isCreatedResult = fileObj.createNewFile();
                if (!isCreatedResult) {
                    Log.error(TAG, "create new file error, maybe storage is full.");
                    return false;
                }
            }
            Log.info(TAG, "saveFile start setSecurityLevel");
            SfpUtils.setSecurityLevel(fileObj);
            fileObj.setWritable(true);

            // FileOutputStream truncates an existing file, so a re-download replaces the old
            // content completely.
            stream = new FileOutputStream(file);
            stream.write(content.getBytes("UTF-8"));
            // The version is recorded only after the write returned, so a failed write never
            // advances the stored version.
            saveFileVersion(version, versionKey);
            return true;
        } catch (IOException e) {
            Log.error(TAG, "saveFile catch IOException");
            // A file left by a failed create or write is deleted, so no partial file stays behind
            // for later readers.
            if (fileObj.exists()) {
                boolean isDeleted = fileObj.delete();
                if (isDeleted) {
                    Log.info(TAG, "success delete the exception file.");
                }
            }
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.error(TAG, "IOException: stream closed failed!");
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling such as "/data/subx" from passing as inside "/data/sub".
     */
    private static boolean isInsideDir(String dir, File target) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            Log.error(TAG, "isInsideDir catch IOException");
            return false;
        }
    }

    /**
     * An empty key means the caller tracks no version. Otherwise the version is stored as decimal
     * text under that key.
     */
    private void saveFileVersion(long version, String versionKey) {
        if (TextUtils.isEmpty(versionKey)) {
            return;
        }
        SubscriptionUtils.setString(this, versionKey, Long.toString(version));
    }

    /**
     * Without an action name no broadcast is sent. The intent is limited to this package, and
     * receivers must hold the named permission.
     */
    private void sendDownloadStateBroadcast(String actionName, int state,
                                            Bundle extraBundle, boolean isNotToast) {
        if (TextUtils.isEmpty(actionName)) {
            return;
        }
        Intent intent = new Intent(actionName);
        intent.setPackage(getPackageName());
        intent.putExtra(INTENT_EXTRA_DOWNLOAD_STATE, state);
        intent.putExtra(INTENT_EXTRA_DOWNLOAD_EXTRA_CALLBACK_PARAM, extraBundle);
        intent.putExtra(DOWNLOAD_DONE_NOT_TOAST, isNotToast);
        sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_ACCESS");
    }

    /**
     * Runs the helper only when a network is available. On success it sets the display flag and
     * sends nothing. No network, or a failed update, sends the finish broadcast with state 0.
     */
    private void downloadReccessData() {
        Log.info(TAG, "SubscriptionDownloadService downloadReccessData");
        boolean result = false;
        if (Utils.isNetworkAvailable(mThemeContext)) {
            result = mDownloadChineseRecessHelper.doUpdateChineseRecess(false);
            if (result) {
                SubscriptionUtils.setBoolean(mThemeContext,
                    "subscription_chinese_recess_display", true);
            }
        }
        if (!result) {
            Intent intent = new Intent("com.android.calendar.downloaddatafinish");
            intent.putExtra("access_download_state", 0);
            mThemeContext.sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_RECESS");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the HandlerThread; messages still queued on it are not
        // processed.
        if (mBackgroundLooper != null) {
            mBackgroundLooper.quit();
            mBackgroundLooper = null;
        }
    }

    /**
     * Routes each message into processMessage on whichever looper it was built with. The
     * no-argument form binds to the creating thread's looper.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        ServiceHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    }
}
