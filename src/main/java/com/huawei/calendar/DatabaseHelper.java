/*
 * SQLiteOpenHelper for a version-1 database holding the ExtendCalendarEvent table, shared through
 * a lazily created singleton. Both database getters hold the instance monitor and a static lock,
 * fetch the database from the parent, and pass it through getSecurityDatabase. That step sets a
 * security level on the database when the version checks pass and SfpUtils reports no level set
 * yet. When setting succeeds, it closes the handle and returns a fresh one from the parent.
 * onUpgrade only logs, so the schema comes solely from onCreate.
 */
package com.huawei.calendar;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.huawei.android.content.ContextEx;
import com.huawei.calendar.utils.setlabel.SfpUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "hwcalendar.db";
    private static DatabaseHelper sInstance;
    private static final Object LOCK = new Object();

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so concurrent first calls share one instance; only the context from the first
     * call is used.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            Log.error(TAG, "onCreate -> sqLiteDatabase is null");
            return;
        }
        try {
            // IF NOT EXISTS makes a repeated run harmless. A failure is logged and rethrown so
            // the version is not recorded.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ExtendCalendarEvent ("
                + "id INTEGER PRIMARY KEY,"
                + "hwext_service_event_id INTEGER,"
                + "hwext_service_type TEXT,"
                + "hwext_service_cp_bz_uri TEXT,"
                + "hwext_service_cp_mng_uri TEXT,"
                + "hwext_service_description TEXT,"
                + "hwext_service_support_min_version INTEGER,"
                + "hwext_service_calendar_id INTEGER,"
                + "hwext_service_cp_bundle TEXT);");
        } catch (SQLException e) {
            Log.error(TAG, "onCreate -> SQLException");
            throw e;
        }
        Log.info(TAG, "onCreate finished");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (sqLiteDatabase == null) {
            Log.error(TAG, "onUpgrade -> sqLiteDatabase is null");
            return;
        }
        Log.debug(TAG, "onUpgrade ->> oldVersion: " + oldVersion + ", newVersion: " + newVersion);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // LOCK is static while the method monitor is per instance, so gets are also serialized
        // across separately constructed helpers, since the constructor is public.
        synchronized (LOCK) {
            return getSecurityDatabase(super.getReadableDatabase(), false);
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        synchronized (LOCK) {
            return getSecurityDatabase(super.getWritableDatabase(), true);
        }
    }

    /**
     * 密品打标第一次获取数据库时处理，只使用于单粒度加密
     *
     * @param bWriteEnable true：获取写db，false：获取读db
     * @return SQLiteDatabase对象
     */
    private SQLiteDatabase getSecurityDatabase(SQLiteDatabase db, boolean bWriteEnable) {
        if (db == null) {
            Log.info(TAG, "getSecurityDatabase db is null");
            return db;
        }
        long beginTime = System.currentTimeMillis();
        Context context = Utils.getAppContext();
        // 初始化FBE上下文
        if (!ContextEx.isCredentialProtectedStorage(context)) {
            context = ContextEx.createCredentialProtectedStorageContext(context);
        }
        // The conditions short-circuit, so setDbSecurityLevel runs only when both version checks
        // pass and no level is recorded. The handle is reopened only when that call returns true.
        if (SfpUtils.isEmui11OrLaterVersion() && HwUtils.isAtLeastVersionS()
            && !SfpUtils.isDbSecurityLevelSet(context)
            && SfpUtils.setDbSecurityLevel(context)) {
            // 打标成功才需要重新获取数据库
            db.close();
            // 为了保证线程安全，这里需要用super去获取数据库，否则会陷入死锁
            Log.info(TAG, "getSecurityDatabase setLabel time: "
                + (System.currentTimeMillis() - beginTime));
            // The reopened handle is returned directly, without a second labeling pass.
            return bWriteEnable ? super.getWritableDatabase() : super.getReadableDatabase();
        }
        return db;
    }
}
