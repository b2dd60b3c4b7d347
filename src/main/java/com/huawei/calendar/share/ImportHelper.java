package com.huawei.calendar.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.calendar.Log;
import com.android.calendar.hap.importexport.ProcessorBase;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.hap.vcalendar.Utils;
import com.huawei.calendar.R;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.utils.BackgroundTaskUtils;
import com.huawei.calendar.utils.BundleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Import helper
 *
 */
public class ImportHelper {
    /**
     * Also used as the notification tag. Changing it changes the identity of import notifications
     * that are already posted.
     */
    private static final String TAG = "ImportHelper";

    /** Maximum 3 events are displayed. */
    public static final int MAX_HEADER_EVENTS = 3;

    /** Start to import the ics file. */
    public static final int WHAT_PARSE_STARTED = 0;

    /** The file is parsed and the header of max 3 events can be displayed. */
    public static final int WHAT_PARSE_HEADER = 1;

    /** The file is completely parsed. */
    public static final int WHAT_PARSE_FINISH = 2;

    /** Failed to parse the ics file. */
    public static final int WHAT_PARSE_FAILED = 3;

    /** Start to insert events into database. */
    public static final int WHAT_INSERT_STARTED = 4;

    /** Insert finished. */
    public static final int WHAT_INSERT_FINISHED = 5;

    /** Failed to insert events into database. */
    public static final int WHAT_INSERT_FAILED = 6;

    /** Type to import an account. */
    public static final int TYPE_IMPORT_ACCOUNT = 1;

    /** Type to import events. */
    public static final int TYPE_IMPORT_EVENTS = 2;

    /**
     * Job ids count up from here, and InsertHandler falls back to it when a message has no job id.
     */
    private static final int BASE_ID = 1000;

    private static ImportHelper sInstance;
    private int mJobId = BASE_ID;

    /**
     * Both maps are keyed by the uri string, so the parse and insert work for one file share a
     * key.
     */
    private Map<String, ParseProcessor> mParseMap = new ArrayMap<>();
    private Map<String, InsertProcessor> mInsertMap = new ArrayMap<>();

    private ImportHelper() {
    }

    /**
     * Create a new or get the single instance object of ImportHelper.
     *
     * @return single instance object of ImportHelper.
     */
    public static synchronized ImportHelper getInstance() {
        // Creation is guarded by the class lock, so only one instance is ever made.
        if (sInstance == null) {
            sInstance = new ImportHelper();
        }
        return sInstance;
    }

    /**
     * Start to parse the ics file, the result can be received by the listener.
     *
     * @param context Context
     * @param uri get the file from the uri
     * @param listener Parse the listener.
     */
    public void startParse(Context context, Uri uri, ParseListener listener) {
        if (uri == null) {
            return;
        }
        ParseProcessor parseProcessor = getParseProcessor(context, uri.toString(), listener);
        // An existing processor keeps the handler built with the first listener, so a later
        // listener is called only here, and only once the parse is done. In that case both
        // callbacks run at once on the calling thread and the file is not parsed again.
        if (parseProcessor.isDone()) {
            if (listener != null) {
                listener.onParseHeader(parseProcessor.getImportData());
                listener.onParseFinish(parseProcessor.getAllEvents().size());
            }
            return;
        }

        ThreadPoolManager.getInstance().executor(parseProcessor);
    }

    private ParseProcessor getParseProcessor(Context context, String filePath,
            ParseListener listener) {
        ParseProcessor parseProcessor = mParseMap.get(filePath);
        if (parseProcessor == null) {
            ParseHandler handler = new ParseHandler(listener);
            ParseRequest request = new ParseRequest(filePath, ProcessorBase.STATE_WAITING);
            parseProcessor = new ParseProcessor(request, context, handler);
            // Set listener to process the next task when the current task is done.
            parseProcessor.setParseStepListener(new ParseProcessor.ParseStepListener() {
                @Override
                public void onParseFinished() {
                    processNext();
                }

                @Override
                public void onEachEventParsed(EventInfo eventInfo) {
                    // not need to do anything
                }

                @Override
                public void onParseFail() {
                    // Marks the matching insert as failed, then starts the next pending parse.
                    InsertProcessor insertProcessor = mInsertMap.get(filePath);
                    if (insertProcessor != null) {
                        insertProcessor.setFailed();
                    }
                    processNext();
                }
            });
            mParseMap.put(filePath, parseProcessor);
        }
        return parseProcessor;
    }

    /**
     * Insert events or account into Calendar.
     *
     * @param context Context
     * @param uri get the file from the uri
     * @param displayName Display name of the calendar account.
     * @param color Color of the account.
     * @param isReminderOpen <code>true</code> to open reminders for all the events.
     *            <code>false</code> to close reminders for all the events.
     * @return {@code true}, if the import task is started.
     */
    public boolean startInsert(Context context, Uri uri, String displayName, int color,
            boolean isReminderOpen) {
        // An empty display name is rejected too. Every rejection reports a failed import through
        // ShareUtils.
        if (uri == null || TextUtils.isEmpty(displayName)) {
            Log.warning(TAG, "startInsert: uri is null.");
            ShareUtils.onImportResults(false);
            return false;
        }
        InsertProcessor insertProcessor = getInsertProcessor(context, uri.toString(), displayName,
                color, isReminderOpen);
        if (insertProcessor == null) {
            return false;
        }
        ThreadPoolManager.getInstance().executor(insertProcessor);
        return true;
    }

    /**
     * Insert events into Calendar account.
     *
     * @param context Context
     * @param uri get the file from the uri
     * @param id Id of the calendar account to which the events will be inserted.
     * @return {@code true}, if the import task is started.
     */
    public boolean startInsert(Context context, Uri uri, long id) {
        // Calendar ids below 1 are rejected.
        if (uri == null || id < 1) {
            Log.warning(TAG, "startInsert: error. uri: " + uri + ", id: " + id);
            ShareUtils.onImportResults(false);
            return false;
        }
        InsertProcessor insertProcessor = getInsertProcessor(context, uri.toString(), id);
        if (insertProcessor == null) {
            Log.info(TAG, "insertProcessor");
            return false;
        }
        Log.info(TAG, "startInsert");
        ThreadPoolManager.getInstance().executor(insertProcessor);
        return true;
    }

    private InsertProcessor getInsertProcessor(Context context, String filePath, String displayName,
            int color, boolean isReminderOpen) {
        InsertProcessor insertProcessor = mInsertMap.get(filePath);
        ParseProcessor parseProcessor = mParseMap.get(filePath);
        // An insert is only created for a file that already has a parse processor, so startParse
        // must come first for the same uri. Otherwise any existing insert processor, possibly
        // null, is returned unchanged.
        if (parseProcessor == null || context == null) {
            Log.error(TAG, "getInsertProcessor: parseProcessor is null.");
            return insertProcessor;
        }
        if (insertProcessor == null) {
            InsertRequest request = new InsertRequest(ProcessorBase.STATE_WAITING, filePath,
                    createJobId());
            request.setDisplayName(displayName);
            request.setColor(color);
            // Reminders are passed as 1 for open and 0 for closed.
            request.setReminderStatus(isReminderOpen
                    ? CustomUtils.CALENDER_REMINDER_ENABLE : CustomUtils.CALENDER_REMINDER_DISABLE);
            request.setParseProcessor(parseProcessor);
            request.setNotificationTag(TAG);

            // The handler keeps the caller's Context, while the processor gets only the
            // application context.
            InsertHandler insertHandler = new InsertHandler(context, ImportHelper.getInstance());
            insertProcessor = new InsertProcessor(request, context.getApplicationContext(),
                    insertHandler);
            mInsertMap.put(filePath, insertProcessor);
        }
        return insertProcessor;
    }

    private InsertProcessor getInsertProcessor(Context context, String filePath, long id) {
        InsertProcessor insertProcessor = mInsertMap.get(filePath);
        ParseProcessor parseProcessor = mParseMap.get(filePath);

        if (parseProcessor == null || context == null || id < 1) {
            Log.error(TAG, "getInsertProcessor: error.");
            return insertProcessor;
        }

        if (insertProcessor == null) {
            InsertRequest request = new InsertRequest(ProcessorBase.STATE_WAITING, filePath,
                    createJobId());
            request.setParseProcessor(parseProcessor);
            request.setCalendarId(id);
            request.setNotificationTag(TAG);

            InsertHandler insertHandler = new InsertHandler(context, ImportHelper.getInstance());
            insertProcessor = new InsertProcessor(request, context.getApplicationContext(),
                    insertHandler);
            mInsertMap.put(filePath, insertProcessor);
        }
        return insertProcessor;
    }

    /**
     * Start to import ics file.
     *
     * @param context Context
     * @param uri get the file from the uri
     * @param id Id of the account.
     */
    public void startReloadInsert(Context context, Uri uri, long id) {
        startParse(context, uri, new ParseListener() {
            @Override
            public void onParseStarted() {
            }

            @Override
            public void onParseHeader(ImportData data) {
                // The insert starts on the header, before parsing finishes. If the file was
                // already parsed, startParse calls this at once and the insert starts at once.
                startInsert(context, uri, id);
            }

            @Override
            public void onParseFinish(int count) {
            }

            @Override
            public void onParseFailed(String errorInfo) {
            }
        });
    }

    /**
     * Get all the parsed events.
     *
     * @param uri get the file from the uri
     * @return The list of all of the events.
     */
    public List<EventInfo> getEvents(Uri uri) {
        if (uri == null) {
            Log.warning(TAG, "getEvents: uri is null.");
            // Never returns null. An unknown uri gives a new empty list, and a known one gives the
            // processor's own list.
            return new ArrayList<EventInfo>();
        }
        ParseProcessor processor = mParseMap.get(uri.toString());
        if (processor != null) {
            return processor.getAllEvents();
        }
        return new ArrayList<EventInfo>();
    }

    /**
     * Judge whether the parsing has been finished.
     *
     * @param uri get the file from the uri
     * @return true, if parsing is finished.
     */
    public boolean isParseFinished(Uri uri) {
        // A null uri counts as finished. A uri with no parse entry counts as not finished.
        if (uri == null) {
            Log.warning(TAG, "isParseFinished: uri is null.");
            return true;
        }
        ParseProcessor processor = mParseMap.get(uri.toString());
        if (processor != null) {
            return processor.isParseFinished();
        }
        return false;
    }

    /**
     * Cancel the parsing task.
     *
     * @param uri get the file from the uri
     */
    public void cancelParse(Uri uri) {
        if (uri == null) {
            Log.warning(TAG, "cancelParse: uri is null.");
            return;
        }
        Log.debug(TAG, "cancelParse: " + uri);
        // Both entries for the uri are dropped before the next pending parse is started.
        ParseProcessor processor = mParseMap.remove(uri.toString());
        if (processor != null) {
            processor.cancel(true);
        }
        mInsertMap.remove(uri.toString());
        processNext();
    }

    /**
     * Starts only the first processor that is not done, in the map's iteration order rather than
     * the order of startParse calls. Parse and fail callbacks call this again, so pending files
     * run one after another.
     */
    private synchronized void processNext() {
        if (mParseMap.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<String, ParseProcessor>> iterator = mParseMap.entrySet().iterator();
        while (iterator.hasNext()) {
            ParseProcessor processor = iterator.next().getValue();
            if (processor == null) {
                // Null values are pruned here so they are not revisited on later passes.
                iterator.remove();
                continue;
            }
            if (!processor.isDone()) {
                ThreadPoolManager.getInstance().executor(processor);
                break;
            }
        }
    }

    private void removeProcess(String filePath) {
        mParseMap.remove(filePath);
        mInsertMap.remove(filePath);
        // The thread pool is shut down only when no parse entries remain.
        if (mParseMap.isEmpty()) {
            ThreadPoolManager.getInstance().shutdown();
        }
    }

    private synchronized int createJobId() {
        mJobId += 1;
        return mJobId;
    }

    /**
     * Data needed to display the import account dialog.
     *
     */
    public static class ImportData {
        private int mEventsCount;
        private int mImportType;
        private int mAccountColor;
        private String mAccountDisplayName;
        private List<EventInfo> mHeadEventsList;
        private List<EventInfo> mAllEventsList;
        private boolean mIsParseFinished;

        public int getImportType() {
            return mImportType;
        }

        public void setImportType(int mImportType) {
            this.mImportType = mImportType;
        }

        /**
         * Get display name of the calendar account to be created.
         *
         * @return display name of the account.
         */
        public String getAccountDisplayName() {
            return mAccountDisplayName;
        }

        /**
         * Set display name of the calendar account to be created.
         *
         * @param accountDisplayName display name of the account.
         */
        public void setAccountDisplayName(String accountDisplayName) {
            this.mAccountDisplayName = accountDisplayName;
        }

        /**
         * Get color of the calendar account to be created.
         *
         * @return color of the account.
         */
        public int getAccountColor() {
            return mAccountColor;
        }

        /**
         * Set color of the calendar account to be created.
         *
         * @param accountColor color of the account.
         */
        public void setAccountColor(int accountColor) {
            this.mAccountColor = accountColor;
        }

        /**
         * Get the total count of events to be imported.
         *
         * @return the total count of events to be imported.
         */
        public int getEventsCount() {
            return mEventsCount;
        }

        /**
         * Set the total count of events to be imported.
         *
         * @param eventsCount the total count of events to be imported.
         */
        public void setEventsCount(int eventsCount) {
            this.mEventsCount = eventsCount;
        }

        /**
         * Get the top 3 events.
         *
         * @return max top 3 events.
         */
        public List<EventInfo> getHeadEventsList() {
            // Created lazily, so callers never get null.
            if (mHeadEventsList == null) {
                mHeadEventsList = new ArrayList<EventInfo>(MAX_HEADER_EVENTS);
            }
            return mHeadEventsList;
        }

        /**
         * Get all the events.
         *
         * @return all the events.
         */
        public List<EventInfo> getAllEventsList() {
            if (mAllEventsList == null) {
                mAllEventsList = new ArrayList<EventInfo>();
            }
            return mAllEventsList;
        }

        public void addEvent(EventInfo eventInfo) {
            // Only the first MAX_HEADER_EVENTS events go to the header list, while every event
            // goes to the full list. With 5 events, the header holds events 1 to 3 and the full
            // list holds all 5.
            if (getHeadEventsList().size() < MAX_HEADER_EVENTS) {
                getHeadEventsList().add(eventInfo);
            }
            getAllEventsList().add(eventInfo);
        }

        public boolean isParseFinished() {
            return mIsParseFinished;
        }

        public void setParseFinished(boolean isParseFinished) {
            this.mIsParseFinished = isParseFinished;
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * startParse must run on a thread with a Looper, and listener callbacks arrive on that thread.
     */
    private static class ParseHandler extends Handler {
        private ParseListener mListener;

        ParseHandler(ParseListener listener) {
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mListener == null) {
                Log.warning(TAG, "ParseHandler: listener is null.");
                return;
            }
            Log.info(TAG, "ParseHandler: what = " + msg.what);
            switch (msg.what) {
                case WHAT_PARSE_STARTED:
                    mListener.onParseStarted();
                    break;
                case WHAT_PARSE_HEADER:
                    // Messages whose obj is not of the expected type are ignored.
                    if (msg.obj instanceof ImportData) {
                        ImportData head = (ImportData) msg.obj;
                        mListener.onParseHeader(head);
                    }
                    break;
                case WHAT_PARSE_FINISH:
                    // arg1 carries the number of parsed events.
                    mListener.onParseFinish(msg.arg1);
                    break;
                case WHAT_PARSE_FAILED:
                    if (msg.obj instanceof String) {
                        String errorInfo = (String) msg.obj;
                        mListener.onParseFailed(errorInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * These are the Bundle keys InsertHandler reads. Senders of insert messages must use these
     * same keys.
     */
    static final String KEY_DISPLAYNAME = "displayName";
    static final String KEY_JOBID = "jobId";
    static final String KEY_FILEPATH = "filePath";

    /**
     * Like ParseHandler, this binds to the Looper of the creating thread. Each message must carry
     * a Bundle in obj, or it is dropped before the switch.
     */
    private static class InsertHandler extends Handler {
        private Context mContext;
        private NotificationManager mNotificationManager;
        private ImportHelper mImportHelper;

        InsertHandler(Context c, ImportHelper importHelper) {
            mContext = c;
            mImportHelper = importHelper;
            mNotificationManager = c.getSystemService(NotificationManager.class);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.info(TAG, "InsertHandler: what = " + msg.what);
            if (!(msg.obj instanceof Bundle)) {
                return;
            }
            Bundle bundle = (Bundle) msg.obj;
            String name = BundleUtils.getString(bundle, KEY_DISPLAYNAME);
            String filePath = BundleUtils.getString(bundle, KEY_FILEPATH);
            // Missing job ids fall back to BASE_ID.
            int jobId = BundleUtils.getInt(bundle, KEY_JOBID, BASE_ID);
            switch (msg.what) {
                case WHAT_INSERT_STARTED:
                    String title = mContext.getString(R.string.importing);
                    sendInsertNotification(mContext, jobId, title);
                    break;
                case WHAT_INSERT_FAILED:
                    ShareUtils.onImportResults(false);
                    // The failure cancels the "importing" notification for this job instead of
                    // replacing it.
                    mNotificationManager.cancel(TAG, jobId);
                    removeProcess(filePath);
                    break;
                case WHAT_INSERT_FINISHED:
                    ShareUtils.onImportResults(true);
                    // With no display name, events were added to an existing account, so the
                    // schedules text is shown. Otherwise the account text includes the name.
                    String finish = TextUtils.isEmpty(name) ? mContext
                            .getString(R.string.importing_finish_schedules) : mContext.getString(
                            R.string.importing_finish_account, name);
                    sendInsertNotification(mContext, jobId, finish);
                    removeProcess(filePath);
                    break;
                default:
                    break;
            }
        }

        private void removeProcess(String filePath) {
            if (mImportHelper != null) {
                mImportHelper.removeProcess(filePath);
            }
        }

        private void sendInsertNotification(Context c, int jobId, String title) {
            Notification notification = createNotification(c, title);
            mNotificationManager.notify(TAG, jobId, notification);
        }

        private Notification createNotification(Context c, String title) {
            Notification.Builder builder = new Notification.Builder(c, "calendar_notification_refresh_channel_id");
            builder.setAutoCancel(true)
                   .setSmallIcon(R.drawable.ic_notification_calendar_grey)
                   .setContentTitle(title);
            // The icon set above is always overridden. The download icon is used only while the
            // title is the "importing" text, and the done icon in every other case.
            if (title != null && title.equals(mContext.getString(R.string.importing))) {
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
            } else {
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            }
            return builder.build();
        }
    }

    /**
     * Always returns false. Deletion is posted to a background task, so it may still be running
     * when this returns.
     */
    public static boolean cleanSharedVcs(Context context) {
        cleanFiles(getSharedFiles(context));
        return false;
    }

    private static File[] getSharedFiles(Context context) {
        // With no context or no cache directory, null is returned and nothing is deleted.
        if (context == null) {
            Log.warning(TAG, "cleanSharedVcs: context is null");
            return null;
        }

        File dir = context.getCacheDir();
        File[] files = null;
        if (dir != null && dir.isDirectory()) {
            // Only names ending in lowercase ".vcs" are matched.
            files = dir.listFiles((File dir1, String name1) -> name1.endsWith(".vcs"));
        }
        return files;
    }

    private static void cleanFiles(File[] files) {
        if (files == null) {
            return;
        }
        BackgroundTaskUtils.post(() -> {
            for (File file : files) {
                // Directories are skipped.
                if (file != null && !file.isDirectory()) {
                    Utils.deleteTempIcsFile(file.getAbsolutePath());
                }
            }
        });
    }

}
