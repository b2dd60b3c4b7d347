/*
 * Runs calendar import and export jobs in the background and reports their progress through
 * notifications and toasts. Each start intent's extras bundle goes, with its start id, to
 * IntentHandler on a background HandlerThread, which picks a request builder by the bundle's
 * requestType. The builder creates job ids, wraps each request in a processor, submits it to a
 * single-thread executor and records it in mRunningJobMap. The processors call back through the
 * ImportExportListener methods, which update one notification per job under
 * DEFAULT_NOTIFICATION_TAG, drop ended jobs from the map and send toasts through mHandler. Finish
 * and cancel callbacks call stopServiceIfAppropriate, which stops the service and shuts the
 * executor down once no unfinished job remains.
 */
package com.android.calendar.hap.importexport;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.CalendarContract.Calendars;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HandCanlendarIcon;
import com.huawei.android.content.IntentExEx;
import com.huawei.calendar.share.AccountExportProcessor;
import com.huawei.calendar.share.AccountExportRequest;
import com.huawei.calendar.share.CalendarAccount;
import com.huawei.calendar.share.EventsExportProcessor;
import com.huawei.calendar.share.EventsExportRequest;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives VCard, import to calendar or export to sdcard.
 */
public class CalendarService extends Service implements ImportExportListener {

    /**
     * Columns read by getCalendarAccount; it looks each one up by name, so their order here does
     * not matter.
     */
    private static final String PROJECTION_CALENDARS[] = new String[] {
            Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR
    };

    /**
     * Default for a missing "accountId" extra in createAccountExportRequest, so an absent id is
     * rejected there.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * Offset added to the counter in createJobId, so the first id in a process is 10001; ids are
     * also cast to int for notification ids.
     */
    private static final long BASE_ID = 10000;

    /**
     * Static, so ids keep rising across service instances in the same process; it is only advanced
     * from IntentHandler while it holds the service monitor.
     */
    private static long sJobCounter = 0L;

    private static final String LOG_TAG = "CalendarService";

    /**
     * Paired with the job id in every notify call, so a job's start, progress, finish, failure and
     * cancel notifications replace one another.
     */
    static final String DEFAULT_NOTIFICATION_TAG = "CalendarVCardServiceProgress";

    /**
     * The scheme and authority below only build the Uri that carries job id, display name and type
     * to CancelActivity as query parameters.
     */
    private static final String BUILDER_INVALID_SCHEME = "invalidscheme";

    private static final String BUILDER_INVALID_AUTHORITY = "invalidauthority";

    private NotificationManager mNotificationManager;

    /**
     * Looper of the background HandlerThread made in onCreate; onDestroy quits it, which ends that
     * thread.
     */
    private volatile Looper mServiceLooper;

    /**
     * Receives one message per start command; all request building happens on its thread.
     */
    private volatile IntentHandler mServiceHandler;

    /**
     * Maps job id to the processor submitted for it; entries are added only after the executor
     * accepted the job and removed by the end callbacks or stopServiceIfAppropriate.
     */
    private LongSparseArray<ProcessorBase> mRunningJobMap;

    /**
     * Single thread, so jobs run one at a time in submission order; it is replaced only when
     * onCreate runs again.
     */
    private ExecutorService mExecutorService;

    /**
     * Start id of the last request that IntentHandler has handled; guarded by this.
     */
    private int mLastStartId;

    /**
     * Taken only by handleCancelRequest, so cancels serialize with each other but not with the
     * methods synchronized on the service.
     */
    private final Object lock = new Object();

    private Context mApplicationContext;

    private MyBinder mBinder;

    /**
     * Created while the service is constructed, so it runs on that thread's looper and lets
     * worker-thread callbacks show toasts; what selects the text: 0 carries the text in obj, 4 and
     * 5 carry a file name in obj, 3 and 6 carry nothing.
     */
    private Handler mHandler = new Handler() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // plain toast text
                case 0:
                    String plainText = (String) msg.obj;
                    showToastMessage(plainText);
                    break;
                // some events failed to import
                case 3:
                    Context context = getApplicationContext();
                    String toastText = context.getString(R.string.import_failed);
                    showToastMessage(toastText);
                    break;
                // export started
                case 4:
                    String fileName = (String) msg.obj;
                    String text = getResources().getString(R.string.vcard_export_will_start_message,
                            fileName);
                    showToastMessage(text);
                    break;
                // import started
                case 5:
                    String importText = null;
                    String displayName = (String) msg.obj;
                    // arg1 is the number of files in the import request; with more than one, one
                    // file name would be misleading, so the message without a name is used. For
                    // three files the default-name message is shown.
                    if (msg.arg1 > 1) {
                        importText = getResources().getString(
                                R.string.vcard_import_will_start_message_with_default_name);
                    } else {
                        importText = getResources().getString(R.string.vcard_import_will_start_message,
                                displayName);
                    }
                    showToastMessage(importText);
                    break;
                // memory full
                case 6:
                    showToastMessage(getResources().getString(R.string.memory_full));
                    break;
                default:
                    Log.warning(LOG_TAG, "Invalid message type" + msg.what);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mBinder = new MyBinder();
        mRunningJobMap = new LongSparseArray<ProcessorBase>();
        mExecutorService = Executors.newSingleThreadExecutor();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A background-priority thread keeps cursor queries and request building off the main
        // thread.
        HandlerThread thread = new HandlerThread("AlertService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new IntentHandler(mServiceLooper);

        mApplicationContext = getApplicationContext();
        // The theme is resolved by name at run time; mThemeContext built from it is the context
        // every toast uses.
        int styleID = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        mThemeContext = new ContextThemeWrapper(getApplicationContext(), styleID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no request and is ignored; the start id is then never recorded in
        // mLastStartId.
        if (intent != null) {
            Message message = mServiceHandler.obtainMessage();
            // The start id travels with the bundle so IntentHandler can store it as the id
            // stopServiceIfAppropriate later stops with.
            message.arg1 = startId;
            Bundle bundle = IntentUtils.getExtras(intent, "EventInfoFragment");
            message.obj = bundle;
            mServiceHandler.sendMessage(message);

            String action = intent.getAction();
            // The reload action also clears the reload notification; its bundle is still handled
            // like any other.
            if ("com.huawei.import.reload".equals(action)) {
                ShareUtils.cancelReloadNotifycation();
            }
        }

        // Not sticky: after the process is killed the system does not restart the service with a
        // null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onImportStarted(final ImportRequest request, final long jobId) {
        if (request == null) {
            return;
        }
        final String title;
        final String ticker;
        // Without a display name the notification title falls back to the unknown-filename text
        // and the ticker uses the message without a name.
        if (!request.isNullDisplayName()) {
            title = request.getDisplayName();
            ticker = request.getDescription(mApplicationContext,
                    R.string.vcard_import_will_start_message);
        } else {
            title = mApplicationContext.getString(R.string.vcard_unknown_filename);
            ticker = request.getDescription(mApplicationContext,
                    R.string.vcard_import_will_start_message_with_default_name);
        }

        // The ticker is also shown as a plain-text toast through message code 0.
        mHandler.obtainMessage(0, ticker).sendToTarget();
        // Type 1 selects the download icon; a total of -1 makes the progress bar indeterminate and
        // suppresses the percentage text.
        final Notification notification = constructProgressNotification(mApplicationContext,
                1, ticker, ticker, (int) jobId, title, -1, 0);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
    }

    @Override
    public void onImportParsed(final ImportRequest request, final long jobId,
            final int currentCount, final int totalCount) {
        if (request == null) {
            return;
        }

        final String displayName = request.getDisplayName();

        final String totalCountString = String.valueOf(totalCount);

        final String tickerText = getString(R.string.progress_notifier_message,
                String.valueOf(currentCount), totalCountString, displayName);

        final String title = request.getDescription(mApplicationContext, R.string.importing_vcard_description);

        final Notification notification = constructProgressNotification(mApplicationContext,
                1, title, tickerText, (int) jobId, displayName,
                totalCount, currentCount);

        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
    }

    @Override
    public void onImportFinished(final ImportRequest request, final long jobId) {
        if (request == null) {
            return;
        }

        // Removed before stopServiceIfAppropriate runs, so the scan there cannot find this job and
        // stop early with an unfinished-job log.
        mRunningJobMap.remove(jobId);
        final String title = request.getDescription(mApplicationContext,
                R.string.importing_vcard_finished_title);
        // Same tag and id as the progress notification, so it replaces it; false selects the
        // download-done icon and the text line is left empty.
        final Notification notification = constructFinishNotification(mApplicationContext, title,
                null, false);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
        // Its toast needs a looper thread, and this callback runs on the job's worker thread.
        mHandler.post(() -> ShareUtils.onImportResults(true));
        stopServiceIfAppropriate();
    }

    @Override
    public void onSomeEventsImportFailed(final ImportRequest request, final long jobId) {
        Message message = mHandler.obtainMessage(3);
        mHandler.sendMessage(message);
    }

    @Override
    public void onImportFailed(final ImportRequest request, final long jobId) {
        if (request == null) {
            return;
        }
        // Unlike onImportFinished, this path does not call stopServiceIfAppropriate.
        mRunningJobMap.remove(jobId);
        mHandler.obtainMessage(0,
                mApplicationContext.getString(R.string.vcard_import_request_rejected_message))
                .sendToTarget();
        final String title = request.getDescription(mApplicationContext, R.string.vcal_import_failed);
        final Notification notification = constructFailureNotification(mApplicationContext, title);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
        // Posted to mHandler for the same looper reason as in onImportFinished.
        mHandler.post(() -> ShareUtils.onImportResults(false));
    }

    @Override
    public void onExportStarted(final ExportRequest request, final long jobId) {
        if (request == null) {
            return;
        }
        final String title = request.getDisplayName();
        final String tickerText = mApplicationContext.getString(
                R.string.vcard_export_will_start_message, title);
        final Notification notification = constructProgressNotification(mApplicationContext,
                2, tickerText, tickerText, (int) jobId, title, -1, 0);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
    }

    @Override
    public void onExportProcessed(final ExportRequest request, final long jobId,
            final int currentCount, final int totalCount) {
        if (request == null) {
            return;
        }
        final String title = request.getDisplayName();
        final String titleCount = String.valueOf(totalCount);
        final String tickerText = mApplicationContext.getString(
                R.string.progress_notifier_message_export, String.valueOf(currentCount),
                titleCount, title);
        final String description = mApplicationContext.getString(
                R.string.exporting_vcard_description, title);
        final Notification notification = constructProgressNotification(mApplicationContext,
                2, description, tickerText, (int) jobId, title,
                totalCount, currentCount);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
    }

    @Override
    public void onExportFinished(final ExportRequest request, final long jobId) {
        if (request == null) {
            Log.warning(LOG_TAG, "onExportFinished: request is null.");
            return;
        }
        Log.warning(LOG_TAG, "onExportFinished");
        // Removed before stopServiceIfAppropriate for the same reason as in onImportFinished.
        mRunningJobMap.remove(jobId);
        final String text = mApplicationContext.getString(R.string.exporting_vcard_finished_title,
                request.getDisplayName());
        final Notification notification = constructFinishNotification(mApplicationContext, text,
                null, true);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
        stopServiceIfAppropriate();
        // Sharing starts only after the finish notification, on the callback's thread, with the
        // request's display name.
        ShareUtils.startShare(request.getDisplayName());
    }

    @Override
    public void onExportFailed(final ExportRequest request, final long jobId) {
        if (request == null) {
            return;
        }
        final String text = request.getDescription(mApplicationContext, R.string.vcal_export_failed);
        final Notification notification = constructFailureNotification(mApplicationContext, text);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
        mRunningJobMap.remove(jobId);
    }

    @Override
    public void onCancelRequest(final CancelRequest request, ProcessorBase processor, final long jobId) {
        if (request == null) {
            return;
        }
        mRunningJobMap.remove(jobId);
        final String title;
        // A known processor decides import or export; for an unknown job the request's own type
        // check with 1 decides.
        final boolean isImportCanceled = (processor != null ? processor
                .isImportType() : request.isImportType(1));
        if (isImportCanceled) {
            title = request.getDescription(mApplicationContext, R.string.importing_vcard_canceled_title);
        } else {
            title = request.getDescription(mApplicationContext, R.string.exporting_vcard_canceled_title);
        }
        final Notification notification = constructCancelNotification(mApplicationContext, title);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, (int) jobId, notification);
        stopServiceIfAppropriate();
    }

    /**
     * Reads "DisplayNames" (required) and "scheme" from the bundle; a missing name array ends the
     * request silently.
     */
    private void createImportRequest(final Bundle bundle) {
        if (bundle == null) {
            Log.error(LOG_TAG, "bundle is null!");
            return;
        }
        final String[] displayNames;
        displayNames = BundleUtils.getStringArray(bundle, "DisplayNames");
        if (displayNames == null) {
            return;
        }
        String scheme = BundleUtils.getString(bundle, "scheme");
        Cursor cursor = null;
        // When a content Uri is given, the first row's display name replaces displayNames[0]; any
        // failure is logged and the name from the bundle is kept.
        try {
            // Uri.parse returns a Uri for every non-null string, so only a null scheme skips the
            // query.
            Uri uri = scheme != null ? Uri.parse(scheme) : null;
            if (uri != null) {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String columnName = cursor.getColumnName(0);
                    // Only a cursor whose first column is the openable display name is trusted for
                    // the name.
                    if (OpenableColumns.DISPLAY_NAME.equals(columnName)) {
                        displayNames[0] = cursor.getString(cursor.getColumnIndex(columnName));
                    }
                }
            }
        } catch (Exception e) {
            Log.error(LOG_TAG, "error while reading filename!!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // One job per display name; an empty array throws at displayNames[0] below, which
        // IntentHandler logs as a broken bundle, so no job is created.
        int importFileCount = displayNames.length;
        // Toast code 5 gets the first name and the file count, which picks the message variant in
        // mHandler.
        Message msg = mHandler.obtainMessage(5);
        msg.obj = displayNames[0];
        msg.arg1 = importFileCount;
        mHandler.sendMessage(msg);
        // Builds every job before queueing any, so all ids are taken before the first notification
        // is shown.
        Map<Long, ProcessorBase> pendingJobs = getPendingJobs(bundle, importFileCount, scheme,
                BundleUtils.getStringArray(bundle, "FilePaths"), displayNames);
        queueImportJobs(pendingJobs);
    }

    private Map<Long, ProcessorBase> getPendingJobs(final Bundle bundle, final int importFileCount,
            final String scheme, final String[] filePaths, final String[] displayNames) {
        // A HashMap keeps no order, so queueImportJobs may submit the files in a different order
        // than the arrays list them.
        Map<Long, ProcessorBase> newJobs = new HashMap<Long, ProcessorBase>();
        final Account account = (Account)BundleUtils.getParcelable(bundle, "accountName");
        for (int i = 0; i < importFileCount; i++) {
            final long jobId = createJobId();
            ImportRequest request = null;
            if (scheme != null) {
                request = new ImportRequest(account, true, scheme, displayNames[i], 0);
            } else if (filePaths != null && filePaths.length > i) {
                request = new ImportRequest(account, false, filePaths[i], displayNames[i], 0);
            } else {
                Log.debug("EventInfoFragment", "scheme==null, filePaths==null");
            }
            if (request != null) {
                // Each processor also gets the total file count of the request.
                ProcessorBase importProcessor = new ImportProcessor(request, getApplicationContext(),
                        this, jobId, importFileCount);
                newJobs.put(jobId, importProcessor);
            }
        }
        return newJobs;
    }

    /**
     * Returns false when the executor rejects the job, for example after stopServiceIfAppropriate
     * shut it down; a rejected job is never put in the map.
     */
    private synchronized boolean queueProcessor(final ProcessorBase job, final long jobId) {
        boolean successful = false;
        try {
            mExecutorService.execute(job);
            mRunningJobMap.put(jobId, job);
            successful = true;
        } catch (RejectedExecutionException e) {
            Log.error(LOG_TAG, "queueProcessor : Failed to execute a job.");
        }
        return successful;
    }

    /**
     * Synchronized on the service like queueProcessor and stopServiceIfAppropriate, so a stop scan
     * never runs halfway through the queueing.
     */
    private synchronized void queueImportJobs(final Map<Long, ProcessorBase> pendingJobs) {
        for (Map.Entry<Long, ProcessorBase> entry : pendingJobs.entrySet()) {
            final long jobId = entry.getKey();
            final ProcessorBase job = entry.getValue();
            try {
                // The start notification is posted before submission so a fast job's progress
                // notification is not overwritten by it.
                onImportStarted(((ImportProcessor) job).getImportRequest(), jobId);
                mExecutorService.execute(job);
                mRunningJobMap.put(jobId, job);
            } catch (RejectedExecutionException e) {
                Log.error(LOG_TAG, "queueImportJobs : Failed to execute a job.");
                if (job instanceof ImportProcessor) {
                    final ImportProcessor importProcessor = (ImportProcessor) job;
                    // A rejected job gets status 2, the same status createExportRequest sets on a
                    // rejected export, then its start notification is replaced by the failure one.
                    importProcessor.setRequestStatus(2);
                    onImportFailed(importProcessor.getImportRequest(), jobId);
                }
            }
        }
    }

    /**
     * Creates the export request for an account into the storage directory.
     */
    private void createExportRequest(final Bundle bundle) {
        if (bundle == null) {
            Log.error(LOG_TAG, "bundle is null!");
            return;
        }
        // The id is taken before validation so even an early failure has a notification id.
        final long jobId = createJobId();
        final Account account = (Account)BundleUtils.getParcelable(bundle, "accountName");
        final File dri = Utils.getStorageDirectory(this);
        // Without a storage directory or an account there is nothing to write, and the failure is
        // reported under the new id.
        if (dri == null || account == null) {
            Log.warning(LOG_TAG, "createExportRequest dri or accountName is null, dri is null: "
                            + (dri == null));
            onExportFailed(new ExportRequest(2), jobId);
        } else {
            long currentTime = CustTime.getCurrentMillis();
            Log.info(LOG_TAG, "createExportRequest file path = " + dri);
            String timeString = null;
            // The colon is stripped from the 24-hour time and the seconds appended, so a time
            // shown as 14:07 with 9 seconds ends the name in _<yyyyMMdd>_140709.vcs after the
            // account name.
            String toCallDisplayName = DateUtils.formatDateTime(this, currentTime,
                    DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME);
            if (toCallDisplayName != null) {
                timeString = toCallDisplayName.replace(":", "");
            }
            String fileNameEx = dri + "/" + account.name
                    + DateFormat.format("_yyyyMMdd_", currentTime) + timeString
                    + DateFormat.format("ss", currentTime) + ".vcs";
            // The account name is part of the path; if it contains separators or parent references
            // that lead outside the storage directory, the export fails instead.
            if (!isInsideDirectory(dri, fileNameEx)) {
                Log.warning(LOG_TAG, "createExportRequest: file path is outside the storage directory");
                onExportFailed(new ExportRequest(2), jobId);
                return;
            }
            ExportRequest lRequest = new ExportRequest(account, dri.toString(), fileNameEx, 0);
            ProcessorBase job = new ExportProcessor(lRequest, getApplicationContext(), this, jobId);
            onExportStarted(lRequest, jobId);
            // The started toast, code 4, names the file without its directory and is shown only
            // when the executor accepted the job.
            if (queueProcessor(job, jobId)) {
                Message msg = mHandler.obtainMessage(4);
                msg.obj = account.name
                        + DateFormat.format("_yyyyMMdd_", currentTime) + timeString
                        + DateFormat.format("ss", currentTime) + ".vcs";
                mHandler.sendMessage(msg);
            } else {
                // On rejection the failure notification replaces the started one posted just
                // above.
                job.setRequestStatus(2);
                onExportFailed(lRequest, jobId);
            }
        }

    }

    /**
     * Creates the export request for a single calendar into the cache directory.
     */
    private void createAccountExportRequest(final Bundle bundle) {
        if (bundle == null) {
            Log.error(LOG_TAG, "createExportAccountRequest: bundle is null!");
            return;
        }
        // A missing "accountId" yields -1, which stops the request here.
        final long mCalendarId = BundleUtils.getLong(bundle, "accountId", INVALID_VALUE);
        if (mCalendarId == INVALID_VALUE) {
            Log.error(LOG_TAG, "createExportAccountRequest: calendar id is invalid");
            return;
        }
        CalendarAccount calendarAccount = getCalendarAccount(mCalendarId);
        if (calendarAccount == null) {
            Log.error(LOG_TAG, "createExportAccountRequest: calendar is null");
            return;
        }
        final long jobId = createJobId();
        // The id is consumed even when the cache directory is missing and nothing is queued.
        final File fileDir = getCacheDir();
        if (fileDir == null) {
            return;
        }
        // Characters not allowed in file names are percent-encoded; a calendar named "Work/Home"
        // gives "Work%2FHome" in the file name.
        String mDirName = encodeName(calendarAccount.getCalendarDisplayName());
        String fileName = getString(R.string.hw_calendar) + "-" + mDirName + ".vcs";
        AccountExportRequest request = new AccountExportRequest(calendarAccount,
                fileDir.toString(), fileName, 0);
        ProcessorBase job = new AccountExportProcessor(
                request, getApplicationContext(), this, jobId);
        // No start notification or toast is posted for this export, and a rejection is only logged
        // inside queueProcessor.
        queueProcessor(job, jobId);
    }

    /**
     * Canonical paths resolve parent references and links before comparing. The trailing separator
     * keeps "/data/out" from accepting "/data/outside/x", and the directory itself does not count
     * as inside; an IOException gives false.
     */
    private static boolean isInsideDirectory(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            Log.error(LOG_TAG, "isInsideDirectory: IOException");
            return false;
        }
    }

    private String encodeName(String commandName) {
        // Null and empty names both give an empty string.
        if (TextUtils.isEmpty(commandName)) {
            return "";
        }
        Pattern p = Pattern.compile("[<>|:\"*?/.\\\\]");
        Matcher m = p.matcher(commandName);
        StringBuffer sb = new StringBuffer(commandName.length());
        boolean result = false;
        // Each match is replaced by its URL-encoded form; the encoded text holds only percent
        // signs and hex digits, which appendReplacement copies literally.
        while (m.find()) {
            result = true;
            appendInvalidChar(commandName, m, sb);
        }
        // With no match the name is copied whole; otherwise appendTail adds the text after the
        // last match.
        if (!result) {
            sb.append(commandName);
        } else {
            m.appendTail(sb);
        }
        return sb.toString();
    }

    /**
     * Encodes the single matched character as UTF-8 and appends the text before it plus the
     * encoding to sb.
     */
    private void appendInvalidChar(String commandName, Matcher m, StringBuffer sb) {
        try {
            String replacement = URLEncoder.encode(String.valueOf(commandName.charAt(m.start())),
                    "UTF-8");
            m.appendReplacement(sb, replacement);
        } catch (UnsupportedEncodingException ex) {
            Log.error("EventInfoFragment", "encodeName, unsupportedEncodingException");
        }
    }

    /**
     * Creates the export request for multiple events into the cache directory.
     */
    private void createMultipleEventsExportRequest(final Bundle bundle) {
        if (bundle == null) {
            Log.error(LOG_TAG, "createExportMultipleEventsRequest: bundle is null!");
            return;
        }
        // Expects an ArrayList of event ids; entries that are not Long leave null slots, and any
        // other type ends the request here.
        Serializable serializable = bundle.getSerializable("shareEvents");
        Long[] mCalendarEvents = null;
        if (serializable instanceof ArrayList) {
            ArrayList<?> eventList = (ArrayList<?>) serializable;
            int size = eventList.size();
            mCalendarEvents = new Long[size];
            for (int i = 0; i < size; i++) {
                if (eventList.get(i) instanceof Long) {
                    mCalendarEvents[i] = (Long) eventList.get(i);
                }
            }
        }
        if (mCalendarEvents == null) {
            Log.error(LOG_TAG, "createMultipleEventsExportRequest: calendar is null");
            return;
        }
        final long jobId = createJobId();
        final File fileDir = getCacheDir();
        if (fileDir == null) {
            return;
        }
        Log.info(LOG_TAG, "file path = " + fileDir);

        // Every multi-event export gets the same file name in the cache directory.
        String fileName = getString(R.string.hw_calendar) + ".vcs";
        EventsExportRequest request = new EventsExportRequest(
                mCalendarEvents, fileDir.toString(), fileName, 0);
        ProcessorBase job = new EventsExportProcessor(request, getApplicationContext(), this, jobId);
        queueProcessor(job, jobId);
    }

    /**
     * Returns null when no calendar has the id, the resolver is missing, or the query is refused
     * with a SecurityException.
     */
    private CalendarAccount getCalendarAccount(long calendarId) {
        CalendarAccount calendarAccount = null;
        ContentResolver cr = getApplicationContext().getContentResolver();
        if (cr != null) {
            Uri uri = Calendars.CONTENT_URI;
            String selection = Calendars._ID + " = ?";
            String selectionArgs[] = new String[] {
                String.valueOf(calendarId)
            };
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, PROJECTION_CALENDARS, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int color = cursor.getInt(cursor.getColumnIndex(Calendars.CALENDAR_COLOR));
                    final String name = cursor.getString(cursor
                            .getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
                    calendarAccount = new CalendarAccount(calendarId, color, name);
                }
            } catch (SecurityException e) {
                Log.error(LOG_TAG, "getCalendarAccount: SecurityException");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return calendarAccount;
    }

    private void showToastMessage(String text) {
        // Called only from mHandler, so toasts are always made on its looper.
        Toast.makeText(mThemeContext, text, Toast.LENGTH_SHORT).show();
    }

    private ContextThemeWrapper mThemeContext;

    @Override
    public void onDestroy() {
        // Quitting the looper ends the request thread and drops start messages still queued.
        mServiceLooper.quit();
        if (mHandler != null) {
            // Drops pending toasts and the posted import-result calls; the executor is not shut
            // down here.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Pre-increment, so with the counter at 0 the first id is 1 + 10000 = 10001.
     */
    private long createJobId() {
        return ++sJobCounter + BASE_ID;
    }

    /**
     * Public so bound clients can reach it through MyBinder.getService.
     */
    public void handleCancelRequest(final CancelRequest request) {
        if (request == null) {
            return;
        }
        synchronized (lock) {
            final long jobId = request.getJobId();
            final ProcessorBase processor = mRunningJobMap.get(jobId);
            if (processor != null) {
                // The cancel notification is posted here only when the processor reports waiting
                // state 0; it then gets status 4.
                processor.cancel(true);
                if (processor.isWaitingState(0)) {
                    processor.setRequestStatus(4);
                    onCancelRequest(request, processor, jobId);
                }
            } else {
                // With no known job the id's notification is cleared and a cancel notification
                // still posted for the request.
                mNotificationManager.cancel((int) jobId);
                onCancelRequest(request, null, jobId);
                Log.warning(LOG_TAG, "Tried to remove unknown job id : " + jobId);
            }
        }
    }

    private synchronized void stopServiceIfAppropriate() {
        // Entries whose processor is done are removed; the first non-null unfinished one ends the
        // scan and keeps the service running.
        if (mRunningJobMap.size() > 0) {
            int size = mRunningJobMap.size();
            for (int i = 0; i < size; i++) {
                final ProcessorBase processor = mRunningJobMap.valueAt(i);
                if (processor != null && processor.isDone()) {
                    mRunningJobMap.remove(i);
                } else if (processor != null) {
                    Log.info(LOG_TAG, String.format(Locale.ROOT,
                            "Found unfinished job (id: %d)", mRunningJobMap.indexOfValue(processor)));
                    return;
                }
            }
        }
        Log.info(LOG_TAG, "No unfinished job. Stop this service.");
        // A start request delivered after the last one handled keeps the service and its executor
        // for its job. Once shut down, the executor rejects every later submission in this
        // instance, so queueProcessor returns false until onCreate builds a new executor.
        if (stopSelfResult(mLastStartId)) {
            mExecutorService.shutdown();
        }
    }

    /**
     * Constructs the best Notification (for now) for import/export processing.
     */
    static Notification constructProgressNotification(final Context context,
            final int notificationType, final String title, final String tickerText,
            final int jobId, final String displayName, final int totalCount,
            final int currentCount) {
        // Each job id gives a distinct data Uri, so the PendingIntents below stay distinct
        // although all use request code 0.
        final Uri uri = new Uri.Builder().scheme(BUILDER_INVALID_SCHEME)
                .authority(BUILDER_INVALID_AUTHORITY)
                .appendQueryParameter("job_id", String.valueOf(jobId))
                .appendQueryParameter("display_name", displayName)
                .appendQueryParameter("type", String.valueOf(notificationType)).build();
        final Intent intent = new Intent(context, CancelActivity.class);
        intent.setData(uri);
        IntentExEx.addHwFlags(intent, 16);
        final Notification.Builder builder = new Notification.Builder(context);
        final Bitmap bitmap = new HandCanlendarIcon(context, CustTime.getCurrentMillis()).getCanlendarBitMap();
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        // Ongoing, so the user cannot swipe it away while the job runs; a total of -1 makes the
        // bar indeterminate.
        builder.setOngoing(true)
                .setProgress(totalCount, currentCount, totalCount == -1)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setSmallIcon(
                        notificationType == 1 ? android.R.drawable.stat_sys_download
                                : android.R.drawable.stat_sys_upload)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        // The guard avoids dividing by a total of 0 or -1; for 7 of 20 the text shows 7 * 100 / 20
        // = 35.
        if (totalCount > 0) {
            builder.setContentText(context.getString(R.string.percentage,
                    String.valueOf(currentCount * 100 / totalCount)));
        }
        return builder.build();
    }

    /**
     * Constructs notification when the ongoing job is canceled.
     */
    static Notification constructCancelNotification(final Context context, final String title) {
        final Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(title)
                .setContentText(title)
                .setContentIntent(
                        PendingIntent.getActivity(context, 0, new Intent().setClassName(
                                "com.android.calendar", "com.android.calendar.AllInOneActivity"),
                                0));
        final Bitmap bitmap = new HandCanlendarIcon(context, CustTime.getCurrentMillis()).getCanlendarBitMap();
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        return builder.build();
    }

    /**
     * Constructs notification for failure message.
     */
    static Notification constructFailureNotification(final Context context, final String title) {
        final Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(title)
                .setContentText(title)
                .setContentIntent(
                        PendingIntent.getActivity(context, 0, new Intent().setClassName(
                                "com.android.calendar", "com.android.calendar.AllInOneActivity"),
                                0));
        final Bitmap bitmap = new HandCanlendarIcon(context, CustTime.getCurrentMillis()).getCanlendarBitMap();
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        return builder.build();
    }

    /**
     * Constructs notification for finish message.
     */
    static Notification constructFinishNotification(final Context context, final String title,
            final String text, final boolean isExporting) {
        final Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true)
                .setSmallIcon(
                        isExporting ? android.R.drawable.stat_sys_upload_done
                                : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(
                        PendingIntent.getActivity(context, 0, new Intent().setClassName(
                                "com.android.calendar", "com.android.calendar.AllInOneActivity"),
                                0));
        final Bitmap bitmap = new HandCanlendarIcon(context, CustTime.getCurrentMillis()).getCanlendarBitMap();
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        return builder.build();
    }

    /**
     * Shows msg.obj as a long toast in the themed context; obj must be a String or the cast
     * throws.
     */
    public boolean handleMessage(Message msg) {
        String text = (String) msg.obj;
        Toast toast = Toast.makeText(mThemeContext, text, Toast.LENGTH_LONG);
        toast.show();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {
        public CalendarService getService() {
            Log.info(LOG_TAG, "sending the service");
            return CalendarService.this; // 获取的是Service实例
        }
    }

    @Override
    public void onMemoryfullException(ImportRequest request, long jobId) {
        Message msg = mHandler.obtainMessage(6);
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the background HandlerThread from onCreate, one start message at a time.
     */
    public class IntentHandler extends Handler {
        public IntentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The request becomes a job under the service lock, which stopServiceIfAppropriate
            // also takes: a stop before this passes an older start id, which the system refuses
            // once this start is delivered, and a stop after it finds the new job registered.
            synchronized (CalendarService.this) {
                mLastStartId = msg.arg1;
                Bundle bundle = null;
                if (msg.obj instanceof Bundle) {
                    bundle = (Bundle) msg.obj;
                }

                // The start id is recorded before this check, so a start without a bundle still
                // becomes the id a later stop uses.
                if (bundle == null) {
                    Log.error(LOG_TAG, "bundle is null");
                    return;
                }

                try {
                    // A missing requestType reads as 0 and falls to the default branch.
                    int requestType = bundle.getInt("requestType", 0);
                    switch (requestType) {
                        // import
                        case 1:
                            createImportRequest(bundle);
                            break;
                        // export of an account
                        case 2:
                            createExportRequest(bundle);
                            break;
                        // export of a single calendar
                        case 10000:
                            createAccountExportRequest(bundle);
                            break;
                        // export of selected events
                        case 10001:
                            createMultipleEventsExportRequest(bundle);
                            break;
                        default:
                            Log.debug(LOG_TAG, "invalid bundle");
                            break;
                    }
                } catch (Exception e) {
                    Log.warning(LOG_TAG, "bundle is broken");
                }
            }
        }
    }

}
