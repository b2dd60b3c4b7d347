package com.huawei.calendarsubscription.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.calendarsubscription.model.BaseSubscriptionInfo;
import com.huawei.calendarsubscription.utils.HwLog;

import java.util.Collections;
import java.util.List;

/**
 * 数据库操作抽象类
 *
 */
public abstract class BaseSubscriptionDbHelper<T extends BaseSubscriptionInfo> {
    /**
     * 数据库操作失败错误码
     */
    public static final long DB_ERROR_CODE = -1;

    /**
     * COLUMN_ID
     */
    public static final String COLUMN_ID = "_id";

    /**
     * COLUMN_SERVICE_ID
     */
    public static final String COLUMN_SERVICE_ID = "service_id";

    /**
     * 默认排序规则
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " DESC";

    /**
     * TAG
     */
    private static final String TAG = "BaseSubscriptionDbHelper";

    /**
     * 增加一条数据
     *
     * @param context 上下文
     * @param info    订阅数据
     * @return 增加一条数据成功与否及返回插入数据的id
     */
    public long insert(Context context, T info) {
        // Entries without a service id are rejected with DB_ERROR_CODE before the database is
        // opened.
        if (info == null || TextUtils.isEmpty(info.getServiceId())) {
            HwLog.error(TAG, "insert,info or serviceId is empty.");
            return DB_ERROR_CODE;
        }
        return insert(context, info.toContentValues());
    }

    /**
     * 增加多条数据
     *
     * @param context 上下文
     * @param infos   订阅数据
     */
    public void insert(Context context, List<T> infos) {
        // A null or empty list is a no-op, and no transaction is started.
        if (infos == null || infos.isEmpty()) {
            HwLog.error(TAG, "insert, infos is empty.");
            return;
        }
        SQLiteDatabase db = null;
        try {
            // All rows share one transaction and are committed together. If an exception is thrown
            // before setTransactionSuccessful, nothing is committed. SQLiteDatabase.insert returns
            // -1 on a failed row instead of throwing, so one failed row does not roll back the
            // others.
            db = beginWritableTransaction(context);
            for (T info : infos) {
                // Invalid entries are skipped without aborting the rest of the batch.
                if (info == null || TextUtils.isEmpty(info.getServiceId())) {
                    HwLog.error(TAG, "insert lists,info or serviceId is empty.");
                    continue;
                }
                /**
                 * no null column hack, the second param is used to specify a nullable column
                 */
                db.insert(getTableName(), null, info.toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException exception) {
            HwLog.error(TAG, "insert list Exception. " + HwLog.printException(exception));
        } finally {
            // Ends the transaction on every path, committing only if it was marked successful. db
            // is null if opening the database threw.
            endTransaction(db);
        }
    }

    /**
     * 增加一条数据
     *
     * @param context 上下文
     * @param values  指定插入的参数
     * @return 增加一条数据成功与否及返回插入数据的id
     */
    public long insert(Context context, ContentValues values) {
        if (context == null) {
            HwLog.error(TAG, "insert, context is null.");
            return DB_ERROR_CODE;
        }
        if (values == null) {
            HwLog.error(TAG, "insert,values is null.");
            return DB_ERROR_CODE;
        }
        SQLiteDatabase db = null;
        // Stays -1 if an exception is caught. db.insert also returns -1 itself when the row cannot
        // be inserted.
        long insertId = DB_ERROR_CODE;
        try {
            db = beginWritableTransaction(context);
            /**
             * no null column hack, the second param is used to specify a nullable column
             */
            insertId = db.insert(getTableName(), null, values);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException exception) {
            HwLog.error(TAG, "insert ContentValues Exception. " + HwLog.printException(exception));
        } finally {
            endTransaction(db);
        }
        return insertId;
    }

    /**
     * 删除数据
     *
     * @param context   上下文
     * @param where     指定删除的条件
     * @param whereArgs 指定删除的参数数组
     * @return 删除数据结果码
     */
    public long delete(Context context, String where, String[] whereArgs) {
        if (context == null) {
            HwLog.info(TAG, "delete, context is null");
            return DB_ERROR_CODE;
        }

        // Stays -1 on exception. Otherwise it holds the number of rows deleted, which is 0 when
        // nothing matched.
        long deleteCounts = DB_ERROR_CODE;
        SQLiteDatabase db = null;
        try {
            db = beginWritableTransaction(context);
            deleteCounts = db.delete(getTableName(), where, whereArgs);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException exception) {
            HwLog.error(TAG, "deleteArgs Exception. " + HwLog.printException(exception));
        } finally {
            endTransaction(db);
        }
        return deleteCounts;
    }

    /**
     * 通过服务号删除一条数据
     *
     * @param context   上下文
     * @param serviceId 服务号
     * @return 删除数据结果码
     */
    public long deleteByServiceId(Context context, String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            HwLog.error(TAG, "deleteByServiceId, serviceId is empty.");
            return DB_ERROR_CODE;
        }
        // The service id is bound as an argument, not concatenated into the SQL.
        return delete(context, COLUMN_SERVICE_ID + " = ? ", new String[]{serviceId});
    }

    /**
     * 通过id删除一条数据
     *
     * @param context 上下文
     * @param id      记录id
     * @return 删除数据结果码
     */
    public long deleteById(Context context, String id) {
        // A null id is not checked here. SQLite rejects a null bind argument with
        // IllegalArgumentException, which delete catches and turns into -1.
        return delete(context, COLUMN_ID + " = ? ", new String[]{id});
    }

    /**
     * 删除所有数据
     *
     * @param context 上下文
     * @return 删除数据结果码
     */
    public long deleteAll(Context context) {
        // A null where clause deletes every row and returns how many were removed.
        return delete(context, null, null);
    }

    /**
     * 更新数据
     *
     * @param context   上下文
     * @param values    更新的值
     * @param where     更新条件
     * @param whereArgs 更新条件
     * @return 更新数据结果码
     */
    public long update(Context context, ContentValues values, String where, String[] whereArgs) {
        if (context == null) {
            HwLog.info(TAG, "update, context is null");
            return DB_ERROR_CODE;
        }

        // Despite its name, this holds the number of rows updated, or -1 on exception.
        long myId = DB_ERROR_CODE;
        SQLiteDatabase db = null;
        try {
            db = beginWritableTransaction(context);
            myId = db.update(getTableName(), values, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException exception) {
            HwLog.error(TAG, "update Args Exception. " + HwLog.printException(exception));
        } finally {
            endTransaction(db);
        }
        return myId;
    }

    /**
     * 根据服务号更新数据,更新一条数据
     *
     * @param context 上下文
     * @param info    订阅数据
     * @return 更新数据结果码
     */
    public long updateByServiceId(Context context, T info) {
        if (info == null || TextUtils.isEmpty(info.getServiceId())) {
            HwLog.error(TAG, "updateByServiceID, service id or subscriptionDBInfo is null.");
            return DB_ERROR_CODE;
        }
        return update(context, info.toContentValues(), COLUMN_SERVICE_ID + " = ? ",
                new String[]{info.getServiceId()});
    }

    /**
     * 根据主键更新数据,更新一条数据
     *
     * @param context 上下文
     * @param info    订阅数据
     * @return 更新数据结果码
     */
    public long updateById(Context context, T info) {
        // A non-empty service id is required, although rows are matched on _id taken from
        // getDbRow.
        if (info == null || TextUtils.isEmpty(info.getServiceId())) {
            HwLog.error(TAG, "updateByServiceID, service id or subscriptionDBInfo is null.");
            return DB_ERROR_CODE;
        }
        return update(context, info.toContentValues(), COLUMN_ID + " = ? ",
                new String[]{String.valueOf(info.getDbRow())});
    }

    /**
     * 根据id查询数据
     *
     * @param context 上下文
     * @param id      记录id
     * @return 查询到的数据
     */
    public T queryById(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            HwLog.error(TAG, "queryById, id is null.");
            return null;
        }
        List<T> list = query(context, getProjections(), COLUMN_ID + " = ?",
                new String[]{id}, DEFAULT_SORT_ORDER);
        // With _id DESC ordering, the first element is the row with the highest _id.
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    /**
     * 查询数据
     *
     * @param context       上下文
     * @param projection    查询字段
     * @param selection     查询条件
     * @param selectionArgs 查询参数
     * @param sortOrder     排序条件
     * @return 查询到的数据
     */
    public List<T> query(Context context, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Collections.emptyList is immutable, so callers must not add to a result list.
        if (context == null) {
            HwLog.info(TAG, "query, context is null");
            return Collections.emptyList();
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase(context);
            cursor = db.query(getTableName(), projection, selection, selectionArgs, null,
                    null, sortOrder, null);
            // The cursor is closed in finally as soon as this returns, so queryFromCursor must
            // copy out all data and must not keep the cursor.
            return queryFromCursor(cursor);
        } catch (IllegalArgumentException | IllegalStateException | SQLException exception) {
            HwLog.error(TAG, "queryArgs: query Exception. " + HwLog.printException(exception));
        } finally {
            close(cursor);
        }

        return Collections.emptyList();
    }

    /**
     * 根据serviceID查询数据
     *
     * @param context   上下文
     * @param serviceId 服务号
     * @return 查询到的数据
     */
    public List<T> queryByServiceId(Context context, String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            HwLog.error(TAG, "queryByServiceId, service id is null.");
            return Collections.emptyList();
        }
        return query(context, getProjections(), COLUMN_SERVICE_ID + " = ?",
                new String[]{serviceId}, DEFAULT_SORT_ORDER);
    }

    /**
     * 查询所有存储的数据
     *
     * @param context 上下文
     * @return 查询到的数据
     */
    public List<T> queryAll(Context context) {
        // No sort order is given, so row order is whatever SQLite returns.
        List<T> subDBList = query(context, getProjections(), null, null, null);
        // This guard only matters if queryFromCursor returns null.
        return (subDBList != null) ? subDBList : Collections.emptyList();
    }

    /**
     * 获取要操作的表名
     *
     * @return 要操作的表名
     */
    protected abstract String getTableName();

    /**
     * 获取Projections，即查询字段集合
     *
     * @return Projections字符数组
     */
    protected abstract String[] getProjections();

    /**
     * 读取Cursor中的数据
     *
     * @param cursor Cursor
     * @return 结果集
     */
    protected abstract List<T> queryFromCursor(Cursor cursor);

    /**
     * 获得数据库，以读方式打开
     *
     * @param context 上下文
     * @return 数据库
     */
    protected SQLiteDatabase getReadableDatabase(Context context) {
        return SubscriptionOpenHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * 获得数据库，以读写方式打开
     *
     * @param context 上下文
     * @return 数据库
     */
    protected SQLiteDatabase getWritableDatabase(Context context) {
        return SubscriptionOpenHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * 关闭游标
     *
     * @param cursor 游标
     */
    protected void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 获得数据库，并开启事务
     *
     * @param context 上下文
     * @return 数据库
     */
    protected SQLiteDatabase beginWritableTransaction(Context context) {
        SQLiteDatabase db = getWritableDatabase(context);
        // beginTransaction opens an exclusive transaction. Every writer must release it through
        // endTransaction.
        db.beginTransaction();
        return db;
    }

    /**
     * 结束事务
     *
     * @param db 数据库
     */
    protected void endTransaction(SQLiteDatabase db) {
        // db is null when getWritableDatabase threw before a transaction began. Ending a
        // transaction that was never started is skipped.
        if (db != null) {
            db.endTransaction();
        }
    }
}
