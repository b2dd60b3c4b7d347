/*
 * Builds a snapshot of the calendar events that the local database reports as needing sync, writes
 * it to a timestamped .json file under the inner sdcard's /Calendar/hiwearsync folder, and sends
 * that file to a paired watch through the wear engine. A scheduled job starts the work: onStartJob
 * hands a HiWearSyncEvent to the shared thread pool. That task creates the file, opens a HiTrace
 * span by reflection, writes the payload and calls sendFileMessage. The send callback stores the
 * file's MD5 on success, deletes the file and finishes the job, and onDestroy then reports
 * completion to HiWearSyncJobController. Static helpers build the file path, hash a file and empty
 * the folder.
 */
package com.huawei.calendar.hiwearsync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.alerts.AlertUtils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.HwUtils;
import com.google.gson.Gson;
import com.huawei.calendar.hiwearsync.bean.SyncEvent;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.wearengine.p2p.Message;
import com.huawei.wearengine.p2p.SendCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * HiWear synchronous service
 * 鸿蒙数据同步到手表的功能
 */
public class HiWearSyncService extends JobService {
    private static final String TAG = "HiWearSync";

    private static final String PHONE_REQUEST_WATCH_SYNC = "phoneRequestWatchSync";

    private static final String FILE_EXTENSION_NAME = ".json";

    /**
     * Result code that onSendResult treats as a successful transfer; the file's MD5 is stored only
     * for this code.
     */
    private static final int SEND_SUCCESS_CODE = 207;

    /**
     * Chunk size for reading a file while hashing it.
     */
    private static final int BYTE_ARRAY_SIZE = 1024;

    /**
     * Radix used to render the MD5 digest as hex.
     */
    private static final int STRING_REPRESENTATION_SIZE = 16;

    /**
     * Folder, relative to the inner sdcard path, that holds every generated sync file;
     * clearAllSyncedFiles empties it.
     */
    private static final String HIWEAR_EVENTS_FILE = "/Calendar/hiwearsync";

    private static final String HIWEAR_EVENTS_FILE_NAME = "events";

    private static final String MD5 = "MD5";

    /**
     * Separator between each key and its value in the written payload.
     */
    private static final String SPLICE_COLON = ":";

    /**
     * onStartJob
     *
     * @param params JobParameters
     * @return boolean
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // The work runs on a pool thread, so this returns at once.
        saveHiWearSyncEventsData(getApplicationContext(), params);
        // True keeps the job running after this returns; it ends only when jobFinished is called
        // from the send callback or from the file-creation failure path in HiWearSyncEvent.
        return true;
    }

    /**
     * onStopJob
     *
     * @param params JobParameters
     * @return boolean
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.info(TAG, "HiWearSyncService onStopJob");
        // False asks the scheduler not to reschedule a job that was stopped before it finished.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.info(TAG, "HiWearSyncService onDestroy");
        // Runs each time the service is destroyed, whether or not the send succeeded.
        HiWearSyncJobController.getsInstance(this).onJobCompleted();
    }

    /**
     * save HiWear sync events data
     *
     * @param context Context
     * @param params JobParameters
     */
    private void saveHiWearSyncEventsData(Context context, JobParameters params) {
        // The runnable keeps the params so the pool thread or the send callback can finish this
        // job later.
        HiWearSyncEvent hiWearSyncEvent = new HiWearSyncEvent(context, params);
        CalendarThreadPool.getInstance().execute(hiWearSyncEvent);
    }

    /**
     * sendFileMessage
     *
     * @param file File
     * @param params JobParameters
     * @param context Context
     * @param mHiWearTraceId trace id object returned by HiTrace begin
     * @param method HiTrace end method
     */
    private void sendFileMessage(File file, JobParameters params, Context context,
                                 Object mHiWearTraceId, Method method) {
        if (file == null || context == null) {
            Log.warning(TAG, "sendFileMessage file or context is null");
            return;
        }
        // The hash is taken before sending, so the same value goes to tryToSendMessage and, on
        // success, is saved as hiwear_synced_file_md5.
        String fileMd5 = getFileMd5(file);
        Message.Builder builder = new Message.Builder();
        builder.setPayload(file);
        Message message = builder.build();
        SendCallback sendCallback = new SendCallback() {
            @Override
            public void onSendResult(int resultCode) {
                Log.info(TAG, "sendMessage onSendResult resultCode = " + resultCode);
                if (resultCode == SEND_SUCCESS_CODE) {
                    Utils.setSharedPreference(context, "hiwear_synced_file_md5", fileMd5);
                }
                // The file is deleted whatever the result code, so a failed send is not retried
                // from this file.
                boolean isDeleted = file.delete();
                if (isDeleted) {
                    Log.debug(TAG, "onSendResult delete file success");
                }
                if (params != null) {
                    // Ends the job started in onStartJob without rescheduling it; this is the
                    // normal end of a run.
                    jobFinished(params, false);
                }
            }

            @Override
            public void onSendProgress(long progress) {
                Log.info(TAG, "HiWearSyncService onSendProgress " + progress);
            }
        };
        HiWearSyncHelper.getInstance(context).tryToSendMessage(message, sendCallback, fileMd5);
        Log.info(TAG, "traces");
        // The HiTrace span is closed right after the message is handed over, not when onSendResult
        // arrives. Without HiTrace support, both arguments may be null here.
        AlertUtils.endTrace(mHiWearTraceId, method);
    }

    /**
     * queryLocalData
     *
     * @param context Context
     * @return List<SyncEvent>
     */
    private static List<SyncEvent> queryLocalData(Context context) {
        Log.info(TAG, "queryLocalData");
        // Each call builds a new helper; the returned list becomes the Gson array at the head of
        // the payload.
        LocaleDataBaseHelper localeDataBaseHelper = new LocaleDataBaseHelper(context);
        return localeDataBaseHelper.queryNeedSyncEvents();
    }

    /**
     * Builds the final payload from three cases, appending key:value segments with no separator
     * between them. With the switch off and the job's transient extras holding
     * watchRequestPhoneSync, the result is watchRequestPhoneSync:truephoneRequestWatchSync:false.
     * With the switch off otherwise, it is watchRequestPhoneSync:falsephoneRequestWatchSync:true.
     * Only with the switch on is eventsJson kept, followed by both flags as false. In the two off
     * cases, eventsJson is dropped, together with the version and trace segments that getFile
     * added to it.
     */
    private String getSyncJsonData(String eventsJson, JobParameters params, boolean isSyncToWatch) {
        StringBuilder builder = new StringBuilder();
        if (params != null &&
                BundleUtils.containsKey(params.getTransientExtras(), "watchRequestPhoneSync")
                && !isSyncToWatch) {
            builder.append("watchRequestPhoneSync").append(SPLICE_COLON)
                    .append("true");
            builder.append(PHONE_REQUEST_WATCH_SYNC).append(SPLICE_COLON)
                    .append("false");
            Log.info(TAG, "watch Request Phone Sync and eventsJson = " + builder.toString());
        } else if (!isSyncToWatch){
            builder.append("watchRequestPhoneSync").append(SPLICE_COLON)
                    .append("false");
            builder.append(PHONE_REQUEST_WATCH_SYNC).append(SPLICE_COLON)
                    .append("true");
            Log.info(TAG, "phone Request watch Sync and eventsJson = " + builder.toString());
        } else {
            builder.append(eventsJson);
            builder.append("watchRequestPhoneSync").append(SPLICE_COLON)
                    .append("false");
            builder.append(PHONE_REQUEST_WATCH_SYNC).append(SPLICE_COLON)
                    .append("false");
            Log.info(TAG, "HiWearSync data to watch switch open");
        }
        return builder.toString();
    }

    /**
     * Pool-thread task that does the whole sync for one job run. It holds the job's params so the
     * job can be finished from this thread or from the send callback.
     */
    private class HiWearSyncEvent implements Runnable {
        Context mContext;

        JobParameters mParams;

        HiWearSyncEvent(Context context, JobParameters params) {
            mContext = context;
            mParams = params;
        }

        @Override
        public void run() {
            // Only logged: createEventsFile then returns a File with an empty path, which fails
            // the exists check below and finishes the job.
            if (mContext == null) {
                Log.warning(TAG, "context is null");
            }
            File file = createEventsFile(mContext);
            // createEventsFile reports failure by returning a File that may not exist, so this
            // check is the only failure signal.
            if (!file.exists() || !file.isFile()) {
                Log.error(TAG, "create file failed.");
                if (mParams != null) {
                    jobFinished(mParams, false);
                }
                return;
            }

            Object mHiWearTraceId = null;
            java.lang.reflect.Method method = null;
            byte[] traceIdBytes = null;
            try {
                // HiTrace is reached by reflection; where these classes or methods are absent, the
                // lookups throw, the exception is logged, and the sync carries on untraced.
                Class HiTraceClass = Class.forName("com.huawei.android.app.HiTrace");
                Class HiTraceIdClass = Class.forName("com.huawei.android.app.HiTraceId");
                Method beginMethod = HiTraceClass.getMethod("begin", String.class, Integer.TYPE);
                method = HiTraceClass.getMethod("end", HiTraceIdClass);
                Method toBytesMethod = HiTraceIdClass.getMethod("toBytes");
                beginMethod.setAccessible(true);
                method.setAccessible(true);
                toBytesMethod.setAccessible(true);
                // Starts a span named tryToSendMessage with 0 as its int argument; the returned id
                // is later passed to the end method in sendFileMessage.
                mHiWearTraceId = beginMethod.invoke(null, "tryToSendMessage", 0);
                Object hiTraceIdResult = toBytesMethod.invoke(mHiWearTraceId);
                if (hiTraceIdResult instanceof byte[]) {
                    traceIdBytes = (byte[]) hiTraceIdResult;
                } else {
                    Log.info(TAG, "invoke is not byte[]");
                }
            } catch (ClassNotFoundException e) {
                Log.info(TAG, "ClassNotFoundException");
            } catch (IllegalAccessException e) {
                Log.info(TAG, "IllegalAccessException");
            } catch (NoSuchMethodException e) {
                Log.info(TAG, "NoSuchMethodException");
            } catch (InvocationTargetException e) {
                Log.info(TAG, "InvocationTargetException");
            }
            // An empty string tells getFile to leave out the traceId segment.
            String traceIdStr = "";
            if (traceIdBytes != null && traceIdBytes.length > 0) {
                traceIdStr = AlertUtils.bytesToHexString(traceIdBytes);
            } else{
                Log.info(TAG, "traceIdbytes is null");
            }
            // Fills the file before sendFileMessage hashes it, so the MD5 covers the written
            // payload.
            getFile(file, traceIdStr, mParams);

            sendFileMessage(file, mParams, mContext, mHiWearTraceId, method);
        }

        private void getFile(File file, String traceIdStr, JobParameters params) {
            // Events are queried and serialized only when the sync-to-watch switch is on;
            // otherwise eventsJson stays null.
            boolean isSyncToWatch = Utils.getSyncDataToWatchStatus(mContext);
            String eventsJson = null;
            List<SyncEvent> eventList = null;

            if (isSyncToWatch) {
                eventList = queryLocalData(mContext);
                Gson gson = new Gson();
                eventsJson = gson.toJson(eventList);
            }

            // try-with-resources closes the writer, flushing the payload to disk before the caller
            // hashes and sends the file.
            try (BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
                // Appends vsersioncode:<app version code> and, when a trace id exists,
                // traceId:<hex>. With the switch on, the payload is therefore the events JSON
                // array followed directly by these segments and then the two flags.
                eventsJson = eventsJson + "vsersioncode" + SPLICE_COLON +
                        HwUtils.getVersionCode(mContext, mContext.getPackageName());
                if (!TextUtils.isEmpty(traceIdStr)) {
                    eventsJson = eventsJson + "traceId" + SPLICE_COLON +
                    traceIdStr;
                } else {
                    Log.info(TAG, "traceIdStr is null");
                }
                bufferedWriter.write(getSyncJsonData(eventsJson, params, isSyncToWatch));
            } catch (IOException e) {
                Log.error(TAG, "saveHiWearSyncEventsData close file IOException");
            }
        }

    }

    /**
     * create EventsFile
     *
     * @param context Content
     * @return File
     */
    public static File createEventsFile(Context context) {
        // init file status
        File file = new File("");
        // Never returns null: every failure path returns a File that callers must check with
        // exists() and isFile(), and the empty path used here never exists.
        if (context == null) {
            Log.error(TAG, "context is null.");
            return file;
        }
        String fileName = getEventsFilePathName(context);
        file = new File(fileName);
        // create file
        File folder = file.getParentFile();
        // mkdirs creates the whole /Calendar/hiwearsync chain on first use. A path with no parent,
        // such as the empty string from getEventsFilePathName, also fails here.
        if (folder == null || (!folder.exists() && !folder.mkdirs())) {
            Log.error(TAG, "create file fail, path fail.");
            return file;
        }
        // An existing file with the same name, which needs two calls in the same millisecond, is
        // deleted so createNewFile starts from an empty file.
        if (file.exists() && !file.delete()) {
            Log.error(TAG, "create file fail, delete fail.");
            return file;
        }
        try {
            // A false result or an IOException is only logged; the caller's exists check catches
            // it.
            if (!file.createNewFile()) {
                Log.error(TAG, "create file fail.");
            }
        } catch (IOException ioException) {
            Log.error(TAG, "create file fail, IOException.");
        }
        return file;
    }

    /**
     * get Events File PathName
     *
     * @param context Context
     * @return String
     */
    public static String getEventsFilePathName(Context context) {
        if (context == null) {
            Log.error(TAG, "context or file name is null.");
            return "";
        }
        // Index 0 of the returned array is used as the sdcard root; an empty return from this
        // method makes createEventsFile fail its parent check.
        String[] sdCardInfo = Utils.getInnerSdcardPath(context);
        String sdCardPath = sdCardInfo[0];
        if (sdCardPath == null) {
            Log.error(TAG, "get file path fail, sdcard path is null.");
            return "";
        }
        sdCardPath = sdCardPath + HIWEAR_EVENTS_FILE;
        // get file name
        String fileName = HIWEAR_EVENTS_FILE_NAME + System.currentTimeMillis();
        fileName = sdCardPath + File.separator + fileName + FILE_EXTENSION_NAME;
        return fileName;
    }

    /**
     * get file md5
     *
     * @param file File
     * @return String
     */
    public static String getFileMd5(File file) {
        // An empty string is returned for a missing file, a directory, or an MD5 provider that
        // cannot be obtained.
        if (file == null || !file.isFile()) {
            Log.error(TAG, "file is null or file not is file!");
            return "";
        }
        byte[] buffer = new byte[BYTE_ARRAY_SIZE];
        int len = 0;
        MessageDigest messageDigest = null;
        // The file is streamed in 1024-byte chunks, so its size does not change memory use.
        try (FileInputStream in = new FileInputStream(file)) {
            messageDigest = MessageDigest.getInstance(MD5);
            while ((len = in.read(buffer, 0, BYTE_ARRAY_SIZE)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
        } catch (NoSuchAlgorithmException | IOException exception) {
            Log.error(TAG, "create file fail, IOException.");
        }
        if (messageDigest != null) {
            // Signum 1 reads the 16 digest bytes as a positive number, and toString(16) drops
            // leading zeros. A digest whose first byte is 0x0a therefore gives 31 hex digits
            // instead of 32.
            BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
            return bigInteger.toString(STRING_REPRESENTATION_SIZE);
        }
        return "";
    }

    /**
     * clear all synced files
     *
     * @param context Context
     */
    public static void clearAllSyncedFiles(Context context) {
        if (context == null) {
            Log.error(TAG, "context is null.");
            return;
        }
        Log.info(TAG, "clearAllSyncedFiles");
        // Deletion runs on the pool, so the caller's thread does no file I/O.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String[] sdCardInfo = Utils.getInnerSdcardPath(context);
                String sdCardPath = sdCardInfo[0];
                if (sdCardPath == null) {
                    Log.error(TAG, "get file path fail, sdcard path is null.");
                    return;
                }
                sdCardPath = sdCardPath + HIWEAR_EVENTS_FILE;
                File file = new File(sdCardPath);
                if (!file.exists() || !file.isDirectory()) {
                    return;
                }
                File[] files = file.listFiles();
                if (files != null) {
                    // Only regular files directly inside the folder are deleted; subfolders and
                    // the folder itself remain.
                    for (File syncFile : files) {
                        if (syncFile != null && syncFile.isFile()) {
                            boolean isDeleted = syncFile.delete();
                            if (isDeleted) {
                                Log.debug(TAG, "clearAllSyncedFiles delete file success");
                            }
                        }
                    }
                }
            }
        });
    }
}
