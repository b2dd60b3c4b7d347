/*
 * Maps content URIs under the backup authority to the Subscriptions or SubscriptionStatus table,
 * and runs inserts, queries and row counts on the database that SubscriptionOpenHelper supplies. A
 * single lazily created instance keeps that database helper, which init sets once. If the first
 * Context passed in is null, the helper stays null and every insert, query and count returns null.
 * Inserts drop any incoming _id and skip a row when its service_id is already found. The two clone
 * URIs, and their counts as strings, are always listed relation first, then status.
 */
package com.huawei.calendarsubscription.helper;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.calendarsubscription.db.SubscriptionOpenHelper;
import com.huawei.calendarsubscription.utils.HwLog;

import java.util.ArrayList;

public class SubBackupProviderHelper {
    private static final String TAG = "SubBackupProviderHelper";
    /**
     * Must equal the authority inside BACKUP_URI_PREFIX, or the URIs handed out by
     * getSubscriptionCloneUriList would fail to match in getTableName.
     */
    private static final String AUTHORITY = "com.android.calendar.backupprovider";
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int SUBSCRIPTION_RELATION_CODE = 1;
    private static final int SUBSCRIPTION_STATUS_CODE = 2;
    private static final String BACKUP_SUBSCRIPTION_RELATION_PATH = "subscription_relation";
    private static final String BACKUP_SUBSCRIPTION_STATUS_PATH = "subscription_status";
    private static final String BACKUP_URI_PREFIX = "content://com.android.calendar.backupprovider/";
    private static final String BACKUP_URI_SUBSCRIPTION_RELATION =
            BACKUP_URI_PREFIX + BACKUP_SUBSCRIPTION_RELATION_PATH;
    private static final String BACKUP_URI_SUBSCRIPTION_STATUS =
            BACKUP_URI_PREFIX + BACKUP_SUBSCRIPTION_STATUS_PATH;
    /**
     * Matches the -1 that SQLiteDatabase.insert returns on failure, so insert sends a rejected
     * service_id and a failed insert down the same branch.
     */
    private static final long DATA_INSERT_FAIL_ROW_ID = -1;
    /**
     * Only an initial capacity; each list built here holds exactly two entries.
     */
    private static final int ARRAY_LIST_LENGTH = 10;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile SubBackupProviderHelper sSubBackupProviderHelper = null;
    private SubscriptionOpenHelper mDbHelper;

    static {
        URI_MATCHER.addURI(AUTHORITY, BACKUP_SUBSCRIPTION_RELATION_PATH, SUBSCRIPTION_RELATION_CODE);
        URI_MATCHER.addURI(AUTHORITY, BACKUP_SUBSCRIPTION_STATUS_PATH, SUBSCRIPTION_STATUS_CODE);
    }

    private SubBackupProviderHelper(Context context) {
        init(context);
    }

    /**
     * Only the Context from the call that creates the instance is used; contexts passed on later
     * calls are ignored.
     */
    public static SubBackupProviderHelper getInstance(Context context) {
        if (sSubBackupProviderHelper == null) {
            synchronized (SubBackupProviderHelper.class) {
                if (sSubBackupProviderHelper == null) {
                    sSubBackupProviderHelper = new SubBackupProviderHelper(context);
                }
            }
        }
        return sSubBackupProviderHelper;
    }

    private SQLiteOpenHelper getDatabaseHelper(Context context) {
        return SubscriptionOpenHelper.getInstance(context);
    }

    private void init(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "init  content is null");
            return;
        }
        // Guards against replacing an existing helper if init were ever reached again.
        if (mDbHelper != null) {
            HwLog.info(TAG, "init mDbHelper is not need init");
            return;
        }
        SQLiteOpenHelper databaseHelper = getDatabaseHelper(context);
        // The instanceof test also rejects null, leaving mDbHelper null instead of failing on a
        // cast.
        if (databaseHelper instanceof SubscriptionOpenHelper) {
            mDbHelper = (SubscriptionOpenHelper) databaseHelper;
        }
    }

    /**
     * 只用来统计当前Uri中的数据条数，永远不要直接对外部传过来的Uri执行Sql语句
     *
     * @param uriStr uri 字符串
     * @return 返回当前Uri中的数据条数
     */
    private String getUriNeedCount(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            HwLog.info(TAG, "query fail, the uriStr is empty");
            return null;
        }
        Uri uri = Uri.parse(uriStr);
        if (uri == null) {
            HwLog.info(TAG, "query fail, the uri is null");
            return null;
        }
        // Only the two registered paths give a table name; any other URI gives an empty string and
        // the count is null.
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName) || mDbHelper == null) {
            HwLog.info(TAG, "query fail, the table name is do not match, or dbHelper is null");
            return null;
        }
        Cursor cursor = null;
        String dataCount = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Reads every column of every row just to take getCount(); for example, a table of 3
            // rows yields "3".
            cursor = db.query(tableName, null, null, null,
                    null, null, null);
            if (cursor != null) {
                dataCount = String.valueOf(cursor.getCount());
            }
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "getUriNeedCount IllegalArgumentException " + HwLog.printException(e));
        } catch (SQLException e) {
            HwLog.error(TAG, "getUriNeedCount SQLException " + HwLog.printException(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Stays null when the query throws, and getSubscriptionCloneUriListNeedCount adds that
        // null to its list unchanged.
        return dataCount;
    }

    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName) || mDbHelper == null) {
            HwLog.info(TAG, "insert fail, the table name is do not match, or dbHelper is null");
            return null;
        }
        if (values == null) {
            HwLog.info(TAG, "insert fail, values is null");
            return null;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId = insertDataToSubscriptions(db, tableName, values);
        // A positive id is a new row, so for id 5 the result is the given URI with /5 appended; 0
        // is the duplicate sentinel from insertDataToSubscriptions and -1 means failure.
        if (rowId > 0) {
            return ContentUris.withAppendedId(uri, rowId);
        } else if (rowId == 0) {
            HwLog.info(TAG, "the data already exists, Can't insert data into database! ");
            return null;
        } else {
            HwLog.info(TAG, "data insert into the database failed!");
            return null;
        }
    }

    private long insertDataToSubscriptions(SQLiteDatabase database, String tableName, ContentValues value) {
        String serviceId = value.getAsString("service_id");
        if (TextUtils.isEmpty(serviceId)) {
            HwLog.info(TAG, "insert fail, the serviceId is do not match");
            return DATA_INSERT_FAIL_ROW_ID;
        }
        // Works on a copy so the caller's ContentValues keep their _id; removing _id lets the
        // database assign a new row id.
        ContentValues values = new ContentValues(value);
        if (values.containsKey("_id")) {
            values.remove("_id");
        }
        if (isNeedInsertData(database, tableName, serviceId)) {
            return database.insert(tableName, null, values);
        }
        // Zero marks an existing service_id; SQLite row ids start at 1, so it cannot be mistaken
        // for a real row.
        return 0;
    }

    /**
     * Returns false only when a row with this service_id is found; a null cursor or a query
     * exception returns true, so the insert still goes ahead.
     */
    private boolean isNeedInsertData(SQLiteDatabase database, String tableName, String serviceId) {
        String[] columns = {"service_id"};
        String selection = "service_id" + "=? ";
        String[] selectionArgs = {serviceId};
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, columns, selection,
                    selectionArgs, null, null, null);
            if (cursor == null) {
                return true;
            } else if (cursor.moveToFirst()) {
                return false;
            } else {
                return true;
            }
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "isNeedInsertData IllegalArgumentException " + HwLog.printException(e));
            return true;
        } catch (SQLException e) {
            HwLog.error(TAG, "isNeedInsertData SQLException " + HwLog.printException(e));
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The returned cursor stays open, and the caller must close it; query exceptions become a null
     * return.
     */
    private Cursor getCursorByUri(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName) || mDbHelper == null) {
            HwLog.info(TAG, "query fail, the table name is do not match, or dbHelper is null");
            return null;
        }
        Cursor cursor;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query(tableName, projection, selection,
                    selectionArgs, null, null, sortOrder);
        } catch (IllegalArgumentException e) {
            cursor = null;
            HwLog.error(TAG, "getCursorByUri IllegalArgumentException");
        } catch (SQLException e) {
            cursor = null;
            HwLog.error(TAG, "getCursorByUri SQLException");
        }
        return cursor;
    }

    /**
     * Returns an empty string, not null, when nothing matches, so every caller tests the result
     * with TextUtils.isEmpty.
     */
    private String getTableName(Uri uri) {
        String tableName;
        if (URI_MATCHER.match(uri) == SUBSCRIPTION_RELATION_CODE) {
            tableName = "Subscriptions";
        } else if (URI_MATCHER.match(uri) == SUBSCRIPTION_STATUS_CODE) {
            tableName = "SubscriptionStatus";
        } else {
            HwLog.info(TAG, "get table name fail, table code: " + URI_MATCHER.match(uri));
            return "";
        }
        return tableName;
    }

    /**
     * The selection and its arguments go to the table unchanged; the URI only chooses which of the
     * two tables is read.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        HwLog.info(TAG, "start query");
        String tableName = getTableName(uri);
        if (!TextUtils.isEmpty(tableName)) {
            return getCursorByUri(uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    public ArrayList<String> getSubscriptionCloneUriList() {
        ArrayList<String> uriList = new ArrayList<>(ARRAY_LIST_LENGTH);
        uriList.add(BACKUP_URI_SUBSCRIPTION_RELATION);
        uriList.add(BACKUP_URI_SUBSCRIPTION_STATUS);
        return uriList;
    }

    /**
     * Each entry is a row count string or null, in the same order as getSubscriptionCloneUriList.
     */
    public ArrayList<String> getSubscriptionCloneUriListNeedCount() {
        ArrayList<String> uriList = new ArrayList<>(ARRAY_LIST_LENGTH);
        uriList.add(getUriNeedCount(BACKUP_URI_SUBSCRIPTION_RELATION));
        uriList.add(getUriNeedCount(BACKUP_URI_SUBSCRIPTION_STATUS));
        return uriList;
    }
}
