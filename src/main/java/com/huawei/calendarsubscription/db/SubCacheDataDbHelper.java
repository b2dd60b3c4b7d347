/*
 * Data access for the "SubCacheData" table. It supplies the table name, the column projection and
 * the cursor-to-SubCacheDataInfo mapping to BaseSubscriptionDbHelper, whose query, delete and
 * transaction helpers run the actual SQL. Callers can query cached rows for one service id within
 * a select_time range, purge rows by expiry time, or delete the row for one service id and exact
 * select time. There is one lazily created, class-synchronized instance.
 */
package com.huawei.calendarsubscription.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.calendarsubscription.model.SubCacheDataInfo;
import com.huawei.calendarsubscription.utils.HwLog;

import java.util.ArrayList;
import java.util.List;

public class SubCacheDataDbHelper extends BaseSubscriptionDbHelper<SubCacheDataInfo> {
    private static final String TAG = "SubCacheDataDbHelper";
    /**
     * This is the column list passed to queries through getProjections. SubCacheDataInfo is built
     * from cursors produced with it.
     */
    private static final String[] subCacheDataProjection = {
            "_id",
            "service_id",
            "select_time",
            "card_data",
            "card_ver",
            "expired_time",
            "event_id",
            "reserved1",
            "reserved2",
            "reserved3",
            "reserved4",
            "reserved5",
            "reserved6",
    };

    private static SubCacheDataDbHelper instance;

    private SubCacheDataDbHelper() {
    }

    /**
     * 获取实例化对象
     *
     * @return SubCacheDataDbHelper
     */
    public synchronized static SubCacheDataDbHelper getInstance() {
        // getInstance is synchronized on the class, so concurrent first calls still create only
        // one instance.
        if (instance == null) {
            instance = new SubCacheDataDbHelper();
        }
        return instance;
    }

    @Override
    public String[] getProjections() {
        return subCacheDataProjection;
    }

    @Override
    public String getTableName() {
        return "SubCacheData";
    }

    @Override
    public List<SubCacheDataInfo> queryFromCursor(Cursor cursor) {
        // Reads rows from the cursor's current position to its end. A null cursor gives an empty
        // list. The cursor is not closed here.
        List<SubCacheDataInfo> result = new ArrayList<>(0);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(new SubCacheDataInfo(cursor));
            }
        }
        return result;
    }

    /**
     * 根据id和时间范围查询数据
     *
     * @param context context
     * @param serviceId 服务id
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return List<SubCacheDataInfo>
     */
    public List<SubCacheDataInfo> querySubCacheDataByIdAndTime(Context context, String serviceId,
            int startTime, int endTime) {
        // An empty id returns an empty list without touching the database.
        if (TextUtils.isEmpty(serviceId)) {
            HwLog.error(TAG, "querySubCacheDataByIdAndTime, serviceId is empty.");
            return new ArrayList<>(0);
        }
        // Both bounds are inclusive, so start 10 and end 20 match select_time values 10 through
        // 20. The rows with the highest _id come first.
        String selection = "service_id = ? AND select_time >= ? AND select_time <= ?";
        String[] selectionArgs = new String[] { serviceId , String.valueOf(startTime),
                String.valueOf(endTime)};
        String orderBy = "_id DESC";
        return query(context, getProjections(), selection, selectionArgs, orderBy);
    }

    /**
     * 删除过期数据
     *
     * @param context context
     * @param expiredTime 过期时间
     * @return long
     */
    public long deleteExpiredData(Context context, long expiredTime) {
        // The comparison is strict, so a row whose expired_time equals expiredTime is kept.
        String selection = "expired_time < ? ";
        String[] selectionArgs = new String[] { String.valueOf(expiredTime)};
        return delete(context, selection, selectionArgs);
    }

    /**
     * 删除缓存数据
     *
     * @param context Context
     * @param serviceId String
     * @param selectTime int
     * @return long
     */
    public long deleteSubCacheData(Context context, String serviceId, int selectTime) {
        // The variable holds the number of rows deleted, as returned by SQLiteDatabase.delete. It
        // stays -1 if an exception is caught before the delete finishes.
        long rowId = -1;
        SQLiteDatabase database = null;
        try {
            database = beginWritableTransaction(context);
            String whereArgs = "service_id = ? AND select_time = ?";
            rowId = database.delete(getTableName(), whereArgs,
                    new String[] { serviceId, String.valueOf(selectTime)});
            // Under SQLiteDatabase transaction rules, the delete is committed only if the
            // transaction is marked successful before it ends. Otherwise it is rolled back.
            database.setTransactionSuccessful();
            return rowId;
        } catch (IllegalArgumentException | SQLException e) {
            HwLog.error(TAG, "deleteArgs Exception. " + HwLog.printException(e));
        } finally {
            endTransaction(database);
        }
        return rowId;
    }
}
