/*
 * Serves backup and restore for this app through call() and openFile(), and passes query and
 * insert on to a subscription helper. A backup calls backup_query, which returns the next version
 * number and the shared_pref file URI, then opens that URI for reading to get a zip of the data
 * dir's preference and files folders. A restore calls backup_recover_start, which allows it only
 * for a version above the stored one, then opens the URI for writing to receive the zip, then
 * calls backup_recover_complete, which unzips it over the data dir, stores the version and ends
 * the process. mCurrentBackupVersion carries the version between these calls, so they must reach
 * one provider instance in that order.
 */
package com.android.calendar.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.util.ZipUtils;
import com.huawei.calendar.cockpit.CalendarSetting;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.calendarsubscription.helper.SubBackupProviderHelper;
import com.huawei.calendarsubscription.utils.ExitUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipException;

public class BackupProvider extends ContentProvider {

    private static final String TAG = "BackupProvider";

    private static final String BACKUP_PREF_PATH = "shared_pref";

    private static final String AUTHORITY = "com.android.calendar.backupprovider";

    private static final String BACKUP_URI_PREFIX = "content://" + AUTHORITY + "/";

    /**
     * The only URI handed out for file transfer. openFile maps it to PRES_FILES_CODE through
     * URI_MATCHER.
     */
    private static final String BACKUP_URI_PRES_FILES = BACKUP_URI_PREFIX + BACKUP_PREF_PATH;

    private static final String METHOD_BACKUP_QUERY = "backup_query";

    private static final String METHOD_BACKUP_RECOVER_START = "backup_recover_start";

    private static final String METHOD_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";

    private static final int PRES_FILES_CODE = 1;

    private static final int SUBSCRIPTION_RELATION_CODE = 2;

    private static final int SUBSCRIPTION_STATUS_CODE = 3;

    private static final String KEY_BACKUP_RESULT_VERSION = "version";

    /**
     * This key and the two other "openfile_uri_list" keys hold the same string, so backup and
     * restore replies put the file URI list under one key.
     */
    private static final String KEY_OPEN_FILE_URI_LIST = "openfile_uri_list";

    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST = "uri_list";

    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_OPENFILE_URI_LIST =
            "openfile_uri_list";

    private static final long DATA_INSERT_FAIL_ROW_ID = -1;

    private static final String KEY_RECOVERY_PERMITTED = "permit";

    private static final String KEY_RECOVERY_URI_LIST = "uri_list";

    private static final String KEY_RECOVERY_FILE_URI_LIST = "openfile_uri_list";

    private static final String CALENDAR_PREFERENCE_BACKUP_VERSION = "pref_key_calendar_preference_backup_version";

    /**
     * One zip in the cache dir is used by both directions: backup writes it and then reads it back
     * out, and restore deletes any earlier copy before the client writes it.
     */
    private static final String CALENDAR_PREFERENCE_BACKUP_ZIP_NAME = "calendar_backup.zip";

    private static final int MILLS_NOTIFICATION_DELAY = 2000;

    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT = "uri_list_need_count";

    /**
     * Version assumed when the restore extras carry none.
     */
    private static final int DATA_VERSION = 2;

    private static final int ARRARYLIST_LENTH = 10;

    /**
     * App data dir ending in a separator, set in onCreate. Folder names such as "files" and
     * "files_before_restore" are appended to it with no separator added.
     */
    private String mBackupDataDir;

    private String mCacheDir;

    /**
     * Set by backup_query and backup_recover_start, and persisted by backup_query and
     * backup_recover_complete. If a restore start is refused, the field keeps its earlier value.
     */
    private int mCurrentBackupVersion;

    /**
     * Null when onCreate had no context. query, insert and both call paths check for that before
     * using it.
     */
    private SubBackupProviderHelper mDbHelper;

    private static final UriMatcher URI_MATCHER =
            new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Registers only the shared_pref path. Any other URI matches NO_MATCH, and openFile then
     * returns null.
     */
    private static void addMatchers(UriMatcher matcher) {
        matcher.addURI(AUTHORITY, BACKUP_PREF_PATH, PRES_FILES_CODE);
    }

    private SubBackupProviderHelper getDatabaseHelper(Context context) {
        return SubscriptionServiceImpl.getInstance().getSubBackupProviderHelper(context);
    }

    @Override
    public boolean onCreate() {
        try {
            Context context = getContext();
            if (context == null) {
                Log.warning(TAG, "onCreate -> content is null");
                return false;
            } else {
                mDbHelper = getDatabaseHelper(context);
                // Canonical form resolves links, so the "/cache" replacement below works on the
                // real path.
                mCacheDir = context.getCacheDir().getCanonicalPath();
            }
        } catch (IOException exception) {
            Log.warning(TAG, "onCreate -> has io exception");
        }
        // Turns the cache path into its parent dir, for example "<dataDir>/cache" becomes
        // "<dataDir>/". This keeps the trailing separator that getBackupRecoverFile and
        // restoreOldFilesDir rely on. String.replace changes every "/cache" in the path, not only
        // the last one.
        mBackupDataDir = mCacheDir.replace("/cache", File.separator);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] cloumns, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.info(TAG, "start query");
        SubBackupProviderHelper dbHelper = mDbHelper;
        if (dbHelper != null) {
            // The helper decides which subscription tables the URI reads. This provider adds no
            // filtering of its own.
            return dbHelper.query(uri, cloumns, selection, selectionArgs, sortOrder);
        } else {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SubBackupProviderHelper dbHelper = mDbHelper;
        if (dbHelper != null) {
            // The helper's result is dropped, so callers always get null whatever was inserted.
            dbHelper.insert(uri, values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No rows are deleted. The provider always reports 0.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Permission control
        checkPermission();

        if (TextUtils.isEmpty(method)) {
            return null;
        }

        if (METHOD_BACKUP_QUERY.equals(method)) {
            return backupQuery(arg, extras);
        } else if (METHOD_BACKUP_RECOVER_START.equals(method)) {
            return backupRecoverStart(arg, extras);
        } else if (METHOD_BACKUP_RECOVER_COMPLETE.equals(method)) {
            // Restore completion has no reply, so the caller gets null. On success the process is
            // killed before this return is reached.
            backupRecoverComplete(arg, extras);
        } else {
            Log.info(TAG, "method is error");
        }

        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {

        if (uri == null || mode == null) {
            return null;
        }

        ParcelFileDescriptor fd = null;
        // Only the shared_pref URI gets a descriptor. Every other URI falls to default and returns
        // null.
        int openCode = URI_MATCHER.match(uri);

        switch (openCode) {

            case PRES_FILES_CODE:
                int fileMode = getFileMode(mode);
                // Only pure modes are served: "r" streams out a fresh backup and "w" or "wt"
                // receive a restore. "rw" sets both flag bits, matches neither constant and
                // returns null.
                if (fileMode == ParcelFileDescriptor.MODE_READ_ONLY) {
                    fd = backupSharedPreference();
                } else if (fileMode == ParcelFileDescriptor.MODE_WRITE_ONLY) {
                    fd = restoreSharedPrefernece();
                } else {
                    Log.info(TAG, "openFileMode is error");
                }
                break;

            default:
                break;
        }

        return fd;
    }

    private ParcelFileDescriptor backupSharedPreference() {
        Context context = getContext();
        if (context == null) {
            Log.info(TAG, "backupSharedPreference -> content is null");
            return null;
        }

        // Only folders that exist are zipped. A missing folder is logged and skipped, so an empty
        // data dir still produces a zip.
        Collection<File> waitForBackup = new ArrayList<>(ARRARYLIST_LENTH);
        File appDataSharedDir = getBackupRecoverFile("shared_prefs");
        if (appDataSharedDir != null) {
            waitForBackup.add(appDataSharedDir);
        } else {
            Log.warning(TAG, "backupSharedPreference -> appDataSharedDir is null");
        }

        File ohosDataSharedDir = getBackupRecoverFile("preferences");
        if (ohosDataSharedDir != null) {
            waitForBackup.add(ohosDataSharedDir);
        } else {
            Log.warning(TAG, "backupSharedPreference -> ohosDataSharedDir is null");
        }

        File appDataHoliday = getBackupRecoverFile("files");
        if (appDataHoliday != null) {
            waitForBackup.add(appDataHoliday);
        } else {
            Log.warning(TAG, "backupSharedPreference -> appDataHoliday is null");
        }

        ParcelFileDescriptor descriptor = null;

        try {
            File cachePath = context.getCacheDir();
            File backupZipFile = new File(cachePath, CALENDAR_PREFERENCE_BACKUP_ZIP_NAME);
            // The zip is built in full before the descriptor opens, so the reader gets a complete
            // archive. An IOException here leaves descriptor null.
            ZipUtils.zipFiles(waitForBackup, backupZipFile);
            descriptor = ParcelFileDescriptor.open(backupZipFile,
                    ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException exception) {
            Log.warning(TAG, "backupSharedPreference -> file not found");
        } catch (IOException exception) {
            Log.warning(TAG, "backupSharedPreference ->  has io exception");
        }
        return descriptor;
    }

    private ParcelFileDescriptor restoreSharedPrefernece() {
        Context context = getContext();
        if (context == null) {
            Log.info(TAG, "restoreSharedPrefernece -> content is null");
            return null;
        }

        File cachePath = context.getCacheDir();
        File restoredZipFile = new File(cachePath, CALENDAR_PREFERENCE_BACKUP_ZIP_NAME);

        // The old zip must go first, or createNewFile returns false and no descriptor is given. If
        // the delete fails, the restore gets null.
        if (restoredZipFile.exists()) {
            if (!restoredZipFile.delete()) {
                return null;
            }
        }

        ParcelFileDescriptor descriptor = null;

        try {
            // The empty file receives the client's bytes through this write-only descriptor.
            // backup_recover_complete later reads the same path.
            if (restoredZipFile.createNewFile()) {
                descriptor = ParcelFileDescriptor.open(restoredZipFile,
                        ParcelFileDescriptor.MODE_WRITE_ONLY);
            }
        } catch (FileNotFoundException exception) {
            Log.warning(TAG, "restoreSharedPrefernece -> file not found");
        } catch (IOException exception) {
            Log.warning(TAG, "restoreSharedPrefernece -> has io exception");
        }
        return descriptor;
    }

    private int getFileMode(String fileMode) {
        // Builds ParcelFileDescriptor flags from the letters in the mode string. "r" gives
        // MODE_READ_ONLY and "w" or "wt" give MODE_WRITE_ONLY. "rw" gives both bits and "w+" adds
        // MODE_APPEND, and openFile rejects either result.
        int mode = 0;
        if (fileMode.contains("w")) {
            mode = ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (fileMode.contains("r")) {
            mode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (fileMode.contains("+")) {
            mode |= ParcelFileDescriptor.MODE_APPEND;
        }
        return mode;
    }

    private Bundle backupRecoverComplete(String arg, Bundle extra) {
        Log.info(TAG, "backupRecoverComplete");

        Context context = getContext();
        if (context == null) {
            Log.info(TAG, "backupRecoverComplete -> content is null");
            return null;
        }

        File torestoredZipFile = new File(context.getCacheDir(), CALENDAR_PREFERENCE_BACKUP_ZIP_NAME);
        File appDataDirFiles = getBackupRecoverFile("files");
        // Holds the current files folder aside so it can be put back if unzipping fails. A copy
        // left over from an earlier run is cleared first.
        File oldFilesDir = new File(mBackupDataDir + "files_before_restore");
        if (oldFilesDir.exists()) {
            ZipUtils.deleteDir(oldFilesDir);
        }
        if (appDataDirFiles != null) {
            if (appDataDirFiles.exists() && appDataDirFiles.isDirectory()) {
                // The files folder is moved aside only when a zip is waiting and the rename
                // succeeds. Otherwise the folder is deleted here.
                if (!torestoredZipFile.exists() || !appDataDirFiles.renameTo(oldFilesDir)) {
                    ZipUtils.deleteDir(appDataDirFiles);
                }
            }
        }

        if (torestoredZipFile.exists()) {
            Log.info(TAG, "backupRecoverComplete restoredZipFile exist");
            try {
                // Extracts the archive into the data dir, so its prefs and files folders replace
                // the ones on disk.
                ZipUtils.unZipFile(torestoredZipFile, mBackupDataDir);
                if (oldFilesDir.exists()) {
                    ZipUtils.deleteDir(oldFilesDir);
                }
                // Persisting the version makes a later restore of the same version be refused by
                // backup_recover_start.
                updateLocalBackupVersion(context, mCurrentBackupVersion);
                notifyCockpitSettingChange(context);
                notifyCloneComplete(context);
                // The process is ended so that no in-memory preference state from before the
                // restore survives. Any code after this call does not run.
                ExitUtils.exit();
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (ZipException exception) {
                Log.warning(TAG, "backupRecoverComplete ZipException");
                restoreOldFilesDir(oldFilesDir);
            } catch (IOException exception) {
                Log.warning(TAG, "backupRecoverComplete IOException");
                restoreOldFilesDir(oldFilesDir);
            } catch (Exception exception) {
                Log.warning(TAG, "unZipFile has exception");
                restoreOldFilesDir(oldFilesDir);
            }
        }

        return null;
    }

    /**
     * Does nothing if there is no saved copy. Otherwise it deletes any partly extracted files
     * folder before renaming the saved copy back to "files".
     */
    private void restoreOldFilesDir(File oldFilesDir) {
        if (!oldFilesDir.exists()) {
            return;
        }
        File filesDir = new File(mBackupDataDir + "files");
        if (filesDir.exists()) {
            ZipUtils.deleteDir(filesDir);
        }
        if (!oldFilesDir.renameTo(filesDir)) {
            Log.warning(TAG, "restoreOldFilesDir rename failed");
        }
    }

    private Bundle backupRecoverStart(String method, Bundle oldBundle) {
        Bundle refreshBundle = null;
        if (oldBundle == null) {
            return refreshBundle;
        }

        refreshBundle = new Bundle();

        ArrayList<String> openFileUriList = new ArrayList<>(ARRARYLIST_LENTH);

        // A missing version falls back to DATA_VERSION, 2.
        int restoreVersion = BundleUtils.getInt(oldBundle, KEY_BACKUP_RESULT_VERSION, DATA_VERSION);

        // The restore is allowed only for a newer version. For example, with stored 3, an incoming
        // 4 is allowed and an incoming 3 is refused. With nothing stored (0), the default 2 is
        // allowed.
        boolean permited = restoreVersion > PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt(CALENDAR_PREFERENCE_BACKUP_VERSION, 0);

        // When refused, the file URI list stays empty, so the client has no URI to open and
        // backup_recover_complete finds no zip to unzip.
        if (permited) {
            openFileUriList.add(BACKUP_URI_PRES_FILES);
            mCurrentBackupVersion = restoreVersion;
        }

        refreshBundle.putBoolean(KEY_RECOVERY_PERMITTED, permited);
        refreshBundle.putStringArrayList(KEY_RECOVERY_FILE_URI_LIST, openFileUriList);

        SubBackupProviderHelper dbHelper = mDbHelper;
        if (dbHelper != null) {
            // 获取需要恢复的订阅URI列表
            refreshBundle.putStringArrayList(KEY_RECOVERY_URI_LIST, dbHelper.getSubscriptionCloneUriList());
        } else {
            Log.info(TAG, "backupRecoverStart dbHelper is null");
        }

        return refreshBundle;
    }

    private Bundle backupQuery(String method, Bundle arg) {
        Log.debug(TAG, "BackupProvider backupQuery ");

        Context context = getContext();
        if (context == null) {
            Log.info(TAG, "backupRecoverComplete -> content is null");
            return null;
        }

        Bundle backupQueryResultBundle = null;
        ArrayList<String> openFileUriList = new ArrayList<>(ARRARYLIST_LENTH);
        openFileUriList.add(BACKUP_URI_PRES_FILES);

        backupQueryResultBundle = new Bundle();

        // Example: with 5 stored, the reply says version 6 while mCurrentBackupVersion stays 5.
        // The stored value only rises when a restore completes.
        int mOldDataVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(CALENDAR_PREFERENCE_BACKUP_VERSION, 0);
        mCurrentBackupVersion = mOldDataVersion;
        backupQueryResultBundle.putInt(KEY_BACKUP_RESULT_VERSION, mOldDataVersion + 1);
        backupQueryResultBundle.putStringArrayList(KEY_OPEN_FILE_URI_LIST, openFileUriList);

        SubBackupProviderHelper dbHelper = mDbHelper;
        if (dbHelper != null) {
            // 获取需要备份的订阅URI列表
            backupQueryResultBundle.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST, dbHelper.getSubscriptionCloneUriList());
            backupQueryResultBundle.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT, dbHelper.getSubscriptionCloneUriListNeedCount());
        } else {
            Log.info(TAG, "backupRecoverComplete dbHelper is null");
        }

        // Writes back the value just read, so it stores 0 explicitly when no version was saved
        // before.
        updateLocalBackupVersion(context, mCurrentBackupVersion);

        return backupQueryResultBundle;
    }

    private File getBackupRecoverFile(String fileType) {
        // Relies on mBackupDataDir ending in a separator, for example "<dataDir>/" plus "files".
        // Returns null when the path does not exist.
        String backupFilePath = mBackupDataDir + fileType;
        File backupFile;
        backupFile = new File(backupFilePath);
        if (backupFile.exists()) {
            return backupFile;
        }
        return null;
    }

    private void checkPermission() {
        // Checks the calling process's pid and uid against the provider's declared read
        // permission. The check is skipped when there is no context or no read permission is set.
        int uid = Binder.getCallingUid();
        Context context = getContext();
        if (context == null) {
            return;
        }
        String permission = getReadPermission();
        int pid = Binder.getCallingPid();
        if (permission == null) {
            return;
        }
        context.enforcePermission(permission, pid, uid, "Permission Denial: reading "
                + getClass().getName() + " from pid=" + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid() + " requires "
                + permission);
    }

    static {
        // Runs once at class load, so URI_MATCHER is ready before any openFile call.
        addMatchers(URI_MATCHER);
    }

    private void updateLocalBackupVersion(Context context, int dataVersion) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk asynchronously. In backup_recover_complete the process is killed
        // just after, before notifications and exit.
        preference.edit().putInt(CALENDAR_PREFERENCE_BACKUP_VERSION, dataVersion).apply();
    }

    private void notifyCockpitSettingChange(Context context) {
        // Pushes the restored settings to the provider that CalendarSetting targets.
        CalendarSetting calendarSettingObserver = new CalendarSetting(context.getApplicationContext());
        calendarSettingObserver.sendCalendarSettingsToProvider();
    }

    private void notifyCloneComplete(Context context) {
        // 延迟进行UI通知
        Intent completeIntent = new Intent("com.huawei.calendar.action.CLONE_COMPLETE");
        // The broadcast is limited to this package.
        completeIntent.setPackage(context.getPackageName());
        PendingIntent cloneCompleteIntent = PendingIntent.getBroadcast(context, 0, completeIntent, 0);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        long now = System.currentTimeMillis();
        // The system alarm fires 2000 ms later, after killProcess has ended this process, so the
        // broadcast reaches a freshly started app with the restored data.
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + MILLS_NOTIFICATION_DELAY, cloneCompleteIntent);
    }
}
