/*
 * Records user actions such as event, account and archive deletions and account changes as JSON
 * lines in a log file under the app's external "log" directory, and does so only on builds whose
 * product locale is zh_CN. The printLogEvent overloads wrap the message with the caller's thread
 * id. logToExternal stamps it with time and app version, then posts it to a handler on a dedicated
 * thread. There checkAndWriteFile appends it, moving a full main file to a backup file first.
 * Because the helper is a singleton with one looper thread, writes happen in order and one at a
 * time.
 */
package com.huawei.calendar.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.utils.setlabel.SfpUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LogCollectHelper {
    private static final String ACCOUNT_CHANGE = "HwIdStateChange";
    private static final String ACCOUNT_DELETE = "DeleteAccount";
    private static final String ARCHIVE_DELETE = "DeleteArchive";
    private static final String BACKUP_FILE = "oper.all.log2.txt";
    private static final String EVENT_DELETE = "DeleteEvent";
    /**
     * Computed once at class load; when false, printLogEvent returns without doing anything, so
     * nothing is ever queued or written.
     */
    private static final boolean IS_SUPPORT_COLLECT = isMainlandBuildVersion();
    private static final String LOG_DIR = "log";
    /**
     * The size is checked before each write, so the main file can end up larger than this by the
     * last line appended.
     */
    private static final long LOG_MAX_BYTES_PER_FILE = 1048576;
    private static final String MAIN_FILE = "oper.all.log1.txt";
    private static final String TAG = "LogCollectHelper";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile LogCollectHelper sInstance = null;
    /**
     * Captured once at construction and used for the version name and for the external log
     * directory.
     */
    private Context mContext = Utils.getAppContext();
    private FileWriterHandler mHandler;

    /**
     * Each constant carries the text written as the "ActionType" field of a log line.
     */
    public enum ActionType {
        DELET_EVENT(LogCollectHelper.EVENT_DELETE),
        DELETE_ACCOUNT(LogCollectHelper.ACCOUNT_DELETE),
        CHANGE_ACCOUNT(LogCollectHelper.ACCOUNT_CHANGE),
        DELETE_ARCHIVE(LogCollectHelper.ARCHIVE_DELETE);
        
        private final String mActiontype;

        private ActionType(String type) {
            this.mActiontype = type;
        }

        private String getValue() {
            return this.mActiontype;
        }
    }

    /**
     * Marker type: printLogEvent logs whatever an implementation's toString() returns.
     */
    public interface DataInfo {
    }

    /**
     * Runs on the single "fileWriterHandlerThread", so file writes are taken one message at a time
     * in the order they were posted.
     */
    private class FileWriterHandler extends Handler {
        FileWriterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a LogMessage are ignored.
            if (msg.obj instanceof LogMessage) {
                LogMessage logMsg = (LogMessage) msg.obj;
                LogCollectHelper.this.checkAndWriteFile(logMsg.toString(), logMsg.mLogDir);
            }
        }
    }

    /**
     * Filled in by logToExternal on the calling thread before it is posted, and only read
     * afterwards on the writer thread.
     */
    private static class LogMessage {
        private String mContent;
        private File mLogDir;
        private String mTime;
        private String mType;
        private String mVersion;

        @Override
        public String toString() {
            // mContent already holds JSON text, so put() escapes its quotes. The unescape at the
            // return undoes that: "ActionContent":"{\"tid\":5}" becomes
            // "ActionContent":"{"tid":5}". Any \" inside the message text is unescaped too.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("Time", this.mTime);
                messageJson.put("Version", this.mVersion);
                messageJson.put("ActionType", this.mType);
                messageJson.put("ActionContent", this.mContent);
            } catch (JSONException e) {
                Log.error(LogCollectHelper.TAG, "LogMessage toString -> json exception");
            }
            return LogCollectHelper.getUnescapeJsonString(messageJson.toString());
        }
    }

    private static boolean isMainlandBuildVersion() {
        // The empty defaults make the comparison fail when a property is absent, which turns
        // collection off.
        String currentCountry = SystemPropertiesEx.get("ro.product.locale.language", "");
        String currentRegion = SystemPropertiesEx.get("ro.product.locale.region", "");
        Log.debug(TAG, "got current country and region : " + currentCountry + "_" + currentRegion);
        return "zh".equalsIgnoreCase(currentCountry) && "CN".equalsIgnoreCase(currentRegion);
    }

    private static String getCurrentTime() {
        // A new formatter on every call, because this runs on both the caller's thread and the
        // writer thread and SimpleDateFormat instances are not meant to be shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        long nowTime = System.currentTimeMillis();
        // A fixed GMT+8 zone, so the timestamps do not depend on the device's time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return sdf.format(new Date(nowTime));
    }

    /**
     * Replaces every backslash-quote pair with a bare quote; null or empty input is returned as
     * is.
     */
    private static String getUnescapeJsonString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.replace("\\\"", "\"");
    }

    public static LogCollectHelper getInstance() {
        if (sInstance == null) {
            synchronized (LogCollectHelper.class) {
                if (sInstance == null) {
                    sInstance = new LogCollectHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The thread has to be started before getLooper(), because the looper only exists once the
     * thread runs.
     */
    private LogCollectHelper() {
        HandlerThread handlerThread = new HandlerThread("fileWriterHandlerThread");
        handlerThread.start();
        this.mHandler = new FileWriterHandler(handlerThread.getLooper());
    }

    /**
     * Returns true when rotation failed: an old backup could not be deleted, the rename failed, or
     * a fresh main file could not be created. On false, the old contents sit in the backup file
     * and the main file is new and empty.
     */
    private boolean overwriteBackupFile(File mainFile, File backupFile) throws IOException {
        if (backupFile.exists() && !backupFile.delete()) {
            Log.error(TAG, "overwriteBackupFile -> delete backup file fail");
            return true;
        } else if (!mainFile.renameTo(backupFile) || !mainFile.createNewFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inverted result: true means the directory is unusable, either because it is null or because
     * mkdir failed. mkdir creates only the last path level.
     */
    private boolean makeDirIfNeed(File logDir) {
        if (logDir == null) {
            Log.error(TAG, "makeDirIfNeed -> get null dir");
            return true;
        } else if (logDir.exists() || logDir.mkdir()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Picks one of three paths. A missing main file is created and gets a header. A file under the
     * limit is appended to. A file at or over the limit is rotated and restarted with a header.
     * Example: a length of 1048576 is not below the limit, so the file is rotated.
     */
    private void checkAndWriteFile(String content, File logDir) {
        FileOutputStream fileOutputStream = null;
        if (makeDirIfNeed(logDir)) {
            Log.error(TAG, "checkAndWriteFile -> make dir fail");
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            // getCanonicalPath can throw IOException, which the catch below logs.
            File mainFile = new File(logDir.getCanonicalPath(), MAIN_FILE);
            boolean isFileCreated = false;
            if (!mainFile.exists()) {
                if (mainFile.createNewFile()) {
                    fileOutputStream = new FileOutputStream(mainFile);
                    isFileCreated = true;
                } else {
                    Log.error(TAG, "checkAndWriteFile -> create main file fail");
                    closeStream(null);
                    closeStream(null);
                    return;
                }
            } else if (mainFile.length() < LOG_MAX_BYTES_PER_FILE) {
                fileOutputStream = new FileOutputStream(mainFile, true);
            } else if (!overwriteBackupFile(mainFile, new File(logDir.getCanonicalPath(), BACKUP_FILE))) {
                // Non-append mode is fine here because rotation has just left an empty main file.
                fileOutputStream = new FileOutputStream(mainFile);
                isFileCreated = true;
            } else {
                Log.error(TAG, "checkAndWriteFile -> overwrite backup file fail");
                closeStream(null);
                closeStream(null);
                return;
            }
            Log.info(TAG, "checkAndWriteFile start setSecurityLevel");
            // The security label is applied on every write, before any text goes into the file.
            SfpUtils.setSecurityLevel(mainFile);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            // Only a new or rotated file gets the "[HeadContent]" line, so each file begins with
            // one header followed by event lines.
            if (isFileCreated) {
                String headContent = buildHeadContent();
                Log.info(TAG, "checkAndWriteFile -> create file and write headContent:" + headContent);
                bufferedWriter.write(headContent);
                bufferedWriter.newLine();
            }
            bufferedWriter.write(content);
            bufferedWriter.newLine();
            // The writer is closed first so its buffered text is flushed into the stream.
            closeStream(bufferedWriter);
            closeStream(fileOutputStream);
        } catch (FileNotFoundException e) {
            Log.error(TAG, "checkAndWriteFile. File illegal.");
            closeStream(bufferedWriter);
            closeStream(fileOutputStream);
        } catch (SecurityException e2) {
            Log.error(TAG, "checkAndWriteFile SecurityException");
            closeStream(bufferedWriter);
            closeStream(fileOutputStream);
        } catch (IOException e3) {
            Log.error(TAG, "checkAndWriteFile IOException");
            closeStream(bufferedWriter);
            closeStream(fileOutputStream);
        } catch (Throwable th) {
            closeStream(bufferedWriter);
            closeStream(fileOutputStream);
            throw th;
        }
    }

    /**
     * Null is ignored, and a failing close is logged rather than thrown.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.error(TAG, "closeStream IOException exception");
            }
        }
    }

    private String buildHeadContent() {
        JSONObject headJson = new JSONObject();
        try {
            headJson.put("time", getCurrentTime());
            // Without a context the header holds only the time.
            if (this.mContext != null) {
                headJson.put("version", HwUtils.getVersionName(this.mContext, this.mContext.getPackageName()));
            }
        } catch (JSONException e) {
            Log.error(TAG, "buildHeadContent -> json exception");
        }
        return String.format(Locale.ROOT, "[HeadContent]%s", headJson.toString());
    }

    /**
     * Runs on the caller's thread, so time and version reflect the moment of the call, not of the
     * write. getExternalFilesDir can return null, for example when external storage is
     * unavailable; makeDirIfNeed then rejects the write.
     */
    private void logToExternal(String type, String content) {
        LogMessage logMessage = new LogMessage();
        logMessage.mType = type;
        logMessage.mContent = content;
        logMessage.mTime = getCurrentTime();
        logMessage.mVersion = HwUtils.getVersionName(this.mContext, this.mContext.getPackageName());
        logMessage.mLogDir = this.mContext.getExternalFilesDir(LOG_DIR);
        Log.info(TAG, "printLogEvent -> actionType: " + logMessage.toString());
        // With no handler the message is dropped silently.
        if (this.mHandler != null) {
            Message msg = this.mHandler.obtainMessage();
            msg.obj = logMessage;
            this.mHandler.sendMessage(msg);
        }
    }

    public void printLogEvent(ActionType actionType, DataInfo eventContent) {
        // Null content logs nothing; otherwise the toString text is unescaped before being wrapped
        // again.
        if (eventContent != null) {
            printLogEvent(actionType, getUnescapeJsonString(eventContent.toString()));
        }
    }

    /**
     * Example: message "abc" called on thread 123 gives {"tid":123,"message":"abc"}. That is
     * unescaped and sent as the ActionContent of the line.
     */
    public void printLogEvent(ActionType actionType, String eventContent) {
        if (IS_SUPPORT_COLLECT) {
            JSONObject logContent = new JSONObject();
            try {
                logContent.put("tid", Process.myTid());
                logContent.put("message", eventContent);
            } catch (JSONException e) {
                Log.error(TAG, "LogMessage toString -> json exception");
            }
            logToExternal(actionType.getValue(), getUnescapeJsonString(logContent.toString()));
        }
    }
}
