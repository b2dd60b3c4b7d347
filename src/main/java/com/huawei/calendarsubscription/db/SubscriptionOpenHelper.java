/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper. onCreate
 * builds the subscription, cache, card template, subscription status and both course tables, then
 * adds two triggers; onUpgrade only creates the two course tables. The course schemas reuse the
 * table and column constants of CourseTableDbHelper and CourseTableCfgDbHelper, so those helpers
 * and this schema stay in step. The SQL is assembled from small fragments in which every column
 * type ends with a comma except the last, which closes the statement. One instance is shared
 * through getInstance.
 */
package com.huawei.calendarsubscription.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.calendarsubscription.utils.HwLog;

/**
 * SubscriptionOpenHelper
 *
 */
public class SubscriptionOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "SubscriptionOpenHelper";
    private static final String BRACKETS_SUFFIX = ");";
    private static final String BRACKETS_PREFIX = "  (";
    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT,";
    private static final String TEXT = " TEXT,";
    private static final String INTEGER = " INTEGER,";
    /**
     * LONG matches none of SQLite's affinity keywords, so a column declared with it gets NUMERIC
     * affinity.
     */
    private static final String LONG = " LONG,";
    /**
     * This value is passed to the superclass as the database file name, not as a table name.
     */
    private static final String TABLE_NAME = "hw_calendar_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade when it opens an existing database with a
     * lower version.
     */
    private static final int CALENDAR_DATABASE_VERSION = 2;

    private static SubscriptionOpenHelper sSubscriptionOpenHelper = null;

    private SubscriptionOpenHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    /**
     * get instance
     *
     * @param context Context
     * @return SubscriptionOpenHelper
     */
    public synchronized static SubscriptionOpenHelper getInstance(Context context) {
        // The context from the first call is the one kept. Later calls return the same instance
        // whatever context they pass.
        if (sSubscriptionOpenHelper == null) {
            sSubscriptionOpenHelper = new SubscriptionOpenHelper(context, TABLE_NAME, CALENDAR_DATABASE_VERSION);
        }
        return sSubscriptionOpenHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables are created before the triggers, which are declared on Subscriptions. An
        // SQLException at any step skips the remaining steps and is only logged, and onCreate
        // returns normally.
        try {
            createSubscriptionsTable(db);
            createSubCacheDataTable(db);
            createCardTemplateTable(db);
            createSubscriptionStatusTable(db);
            createTimeScheduleTable(db);
            createTimeTable(db);
            createTrigger(db);
        } catch (SQLException e) {
            HwLog.error(TAG, "exec onCreate SQL has exception.");
        }
    }

    private void createSubscriptionsTable(SQLiteDatabase db) {
        // Each column fragment ends with its own comma, and the last uses a bare " TEXT" so no
        // comma comes before the closing bracket. The result reads CREATE TABLE Subscriptions
        // (_id INTEGER PRIMARY KEY AUTOINCREMENT,service_id TEXT,...,reserved6 TEXT);
        String createSubTable = CREATE_TABLE + "Subscriptions" + BRACKETS_PREFIX +
                "_id" + INTEGER_PRIMARY_KEY_AUTOINCREMENT +
                "service_id" + TEXT +
                "settings" + TEXT +
                "service_type" + TEXT +
                "update_time" + INTEGER +
                "reserved1" + TEXT +
                "reserved2" + TEXT +
                "reserved3" + TEXT +
                "reserved4" + TEXT +
                "reserved5" + TEXT +
                "reserved6" + " TEXT" + BRACKETS_SUFFIX;
        db.execSQL(createSubTable);
    }

    private void createSubCacheDataTable(SQLiteDatabase db) {
        String createCachesTable = CREATE_TABLE + "SubCacheData" + BRACKETS_PREFIX +
                "_id" + INTEGER_PRIMARY_KEY_AUTOINCREMENT +
                "service_id" + TEXT +
                "select_time" + INTEGER +
                "card_data" + TEXT +
                "card_ver" + TEXT +
                "expired_time" + INTEGER +
                "event_id" + INTEGER +
                "reserved1" + TEXT +
                "reserved2" + TEXT +
                "reserved3" + TEXT +
                "reserved4" + TEXT +
                "reserved5" + TEXT +
                "reserved6" + " TEXT" + BRACKETS_SUFFIX;
        db.execSQL(createCachesTable);
    }

    private void createCardTemplateTable(SQLiteDatabase db) {
        String createCardTemplate = CREATE_TABLE + "cardTemplate" + BRACKETS_PREFIX +
                "_id" + INTEGER_PRIMARY_KEY_AUTOINCREMENT +
                "service_id" + TEXT +
                "template_id" + TEXT +
                "name" + TEXT +
                "version" + TEXT +
                "type" + TEXT +
                "url" + TEXT +
                "signature" + TEXT +
                "min_platform_ver" + TEXT +
                "description" + TEXT +
                "file_path" + TEXT +
                "card_order" + INTEGER +
                "reserved1" + TEXT +
                "reserved2" + TEXT +
                "reserved3" + TEXT +
                "reserved4" + TEXT +
                "reserved5" + TEXT +
                "reserved6" + " TEXT" + BRACKETS_SUFFIX;
        db.execSQL(createCardTemplate);
    }

    private void createTimeScheduleTable(SQLiteDatabase db) {
        // These columns must cover CourseTableDbHelper.PROJECTIONS, which queries every one of
        // them. _id autoincrements, so each course entry gets its own row id, which
        // queryByDbLineId looks up.
        String createTimeTable = CREATE_TABLE + CourseTableDbHelper.TABLE_NAME + BRACKETS_PREFIX +
                "_id" + INTEGER_PRIMARY_KEY_AUTOINCREMENT +
                "service_id" + TEXT +
                CourseTableDbHelper.COLUMN_TEMPLATE_ID + TEXT + // template id
                CourseTableDbHelper.COLUMN_NAME + TEXT + // name
                CourseTableDbHelper.COLUMN_ROOM + TEXT + // room
                CourseTableDbHelper.COLUMN_START + INTEGER +
                CourseTableDbHelper.COLUMN_STEP + INTEGER +
                CourseTableDbHelper.COLUMN_TEACHER + TEXT + // teacher
                CourseTableDbHelper.COLUMN_WEEKLIST + TEXT + // week list
                CourseTableDbHelper.COLUMN_DAY + INTEGER + // day of week
                CourseTableDbHelper.COLUMN_COLOR + TEXT + // color
                CourseTableDbHelper.COLUMN_RESERVED1 + TEXT +
                CourseTableDbHelper.COLUMN_RESERVED2 + TEXT +
                CourseTableDbHelper.COLUMN_RESERVED3 + TEXT +
                CourseTableDbHelper.COLUMN_RESERVED4 + TEXT +
                CourseTableDbHelper.COLUMN_RESERVED5 + TEXT +
                CourseTableDbHelper.COLUMN_RESERVED6 + " TEXT" + BRACKETS_SUFFIX;
        db.execSQL(createTimeTable);
    }

    private void createTimeTable(SQLiteDatabase db) {
        // Unlike the other tables, _id is a plain INTEGER column and template_id is the NOT NULL
        // primary key. Each timetable therefore has at most one settings row, and a plain insert
        // with an existing template id fails with a constraint error.
        String createCourseTable = CREATE_TABLE + CourseTableCfgDbHelper.TABLE_NAME + BRACKETS_PREFIX +
                "_id" + INTEGER +
                CourseTableCfgDbHelper.COLUMN_TEMPLATE_ID + " TEXT NOT NULL PRIMARY KEY," + // template id
                "service_id" + TEXT +
                CourseTableCfgDbHelper.COLUMN_NAME + TEXT + // name
                CourseTableCfgDbHelper.COLUMN_TERM + TEXT + // term
                CourseTableCfgDbHelper.COLUMN_OPEN_TIME + LONG + // open Time
                CourseTableCfgDbHelper.COLUMN_WEEKS + INTEGER + // weeks to show
                CourseTableCfgDbHelper.COLUMN_SHOW_WEEKEND + INTEGER + // weekend show
                CourseTableCfgDbHelper.COLUMN_COURSE_TIME_AM + TEXT + // am time
                CourseTableCfgDbHelper.COLUMN_COURSE_TIME_PM + TEXT + // pm time
                CourseTableCfgDbHelper.COLUMN_COURSE_TIME_NIGHT + TEXT + // night time
                CourseTableCfgDbHelper.COLUMN_COURSE_UNIT_TIME + INTEGER + // unit time
                CourseTableCfgDbHelper.COLUMN_COURSE_RECESS_TIME + INTEGER + // recess time
                CourseTableCfgDbHelper.COLUMN_RESERVED1 + TEXT +
                CourseTableCfgDbHelper.COLUMN_RESERVED2 + TEXT +
                CourseTableCfgDbHelper.COLUMN_RESERVED3 + TEXT +
                CourseTableCfgDbHelper.COLUMN_RESERVED4 + TEXT +
                CourseTableCfgDbHelper.COLUMN_RESERVED5 + TEXT +
                CourseTableCfgDbHelper.COLUMN_RESERVED6 + " TEXT" + BRACKETS_SUFFIX;
        db.execSQL(createCourseTable);
    }

    private void createSubscriptionStatusTable(SQLiteDatabase db) {
        String createSubStatusTable = CREATE_TABLE + "SubscriptionStatus" + BRACKETS_PREFIX
                + "_id" + INTEGER_PRIMARY_KEY_AUTOINCREMENT +
                "service_id" + TEXT +
                "status" + TEXT +
                "update_time" + INTEGER +
                "reserved1" + TEXT +
                "reserved2" + TEXT +
                "reserved3" + TEXT +
                "reserved4" + TEXT +
                "reserved5" + TEXT +
                "reserved6" + " TEXT" + BRACKETS_SUFFIX;
        db.execSQL(createSubStatusTable);
    }

    private void createTrigger(SQLiteDatabase db) {
        // create trigger on Subscriptions table delete
        String createSubscriptionsDel = "CREATE TRIGGER cleanup_cachedata BEFORE DELETE ON "
                + "Subscriptions" + " FOR EACH ROW BEGIN DELETE FROM " + "SubCacheData"
                + " WHERE service_id = old.service_id;END";
        db.execSQL(createSubscriptionsDel);

        // create trigger on Subscriptions table delete
        String createCardTemlateTrigger = "CREATE TRIGGER cleanup_template AFTER DELETE ON " +
                "Subscriptions" + " FOR EACH ROW BEGIN DELETE " +
                "FROM " + "cardTemplate" + " WHERE service_id = old.service_id;END";
        db.execSQL(createCardTemlateTrigger);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HwLog.info(TAG, "onUpgrade() oldVersion=" + oldVersion + "newVersion=" + newVersion);
        try {
            // This runs on any version change, whatever oldVersion is. If the first course table
            // already exists, CREATE TABLE throws and the exception is logged, so createTimeTable
            // never runs in that call.
            createTimeScheduleTable(db);
            createTimeTable(db);
        } catch (SQLException e) {
            HwLog.error(TAG, "exec onUpgrade SQL has exception");
        }
    }
}
