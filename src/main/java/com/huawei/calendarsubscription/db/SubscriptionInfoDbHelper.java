/*
 * Reads subscription rows from the "Subscriptions" table through the query method it inherits from
 * BaseSubscriptionDbHelper, supplying the table name, the column list and the row-to-object
 * mapping that the base class calls back into. Callers obtain the single shared instance with
 * getInstance() and then filter rows either to one service type or to every other type, newest
 * rows first.
 */
package com.huawei.calendarsubscription.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.calendarsubscription.model.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription information database helper
 */
public class SubscriptionInfoDbHelper extends BaseSubscriptionDbHelper<SubscriptionInfo> {
    /**
     * Column list handed to every query made here; queryFromCursor then turns each returned row
     * into a SubscriptionInfo.
     */
    private static final String[] PROJECTION =
            new String[] { "_id", "service_id", "settings",
                "service_type", "update_time", "reserved1",
                "reserved2", "reserved3", "reserved4",
                "reserved5", "reserved6" };

    private static SubscriptionInfoDbHelper helper = null;

    private SubscriptionInfoDbHelper() {}

    /**
     * Get instance of SubscriptionInfoDbHelper
     * @return SubscriptionInfoDbHelper object
     */
    public static synchronized SubscriptionInfoDbHelper getInstance() {
        if (helper == null) {
            helper = new SubscriptionInfoDbHelper();
        }
        return helper;
    }

    @Override
    public String[] getProjections() {
        return PROJECTION;
    }

    @Override
    public String getTableName() {
        return "Subscriptions";
    }

    @Override
    public List<SubscriptionInfo> queryFromCursor(Cursor cursor) {
        // A null cursor or a cursor with no rows gives an empty list; otherwise rows are read from
        // the cursor's current position to its end.
        List<SubscriptionInfo> dataList = new ArrayList<>(0);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                dataList.add(new SubscriptionInfo(cursor));
            }
        }
        return dataList;
    }

    /**
     * query by service type subscription information
     *
     * @param context context
     * @param serviceType service type
     */
    public List<SubscriptionInfo> queryByServiceType(Context context, String serviceType) {
        // A null or empty service type returns an empty list without touching the database.
        if (TextUtils.isEmpty(serviceType)) {
            return new ArrayList<>(0);
        }
        String selection = "service_type = ?";
        String[] selectionArgs = new String[] { serviceType };
        String sortOrder = "_id DESC";
        // Sorting by "_id DESC" puts the most recently inserted rows first.
        return query(context, getProjections(), selection, selectionArgs, sortOrder);
    }

    /**
     * exclude query service type subscription information
     *
     * @param context context
     * @param serviceType service type
     */
    public List<SubscriptionInfo> queryExcludingServiceType(Context context, String serviceType) {
        if (TextUtils.isEmpty(serviceType) || context == null) {
            return new ArrayList<>(0);
        }
        // Under SQL rules a row whose service_type is NULL does not satisfy "!=", so such rows are
        // left out of this result as well.
        String selection = "service_type != ?";
        String[] selectionArgs = new String[] { serviceType };
        String sortOrder = "_id DESC";
        return query(context, getProjections(), selection, selectionArgs, sortOrder);
    }
}
