/*
 * Maps rows of the SubscriptionStatus table to SubscriptionStatusInfo objects through one lazily
 * created shared helper. It supplies the table name, column projection and cursor-to-list
 * conversion for the base helper it extends.
 */
package com.huawei.calendarsubscription.db;

import android.database.Cursor;

import com.huawei.calendarsubscription.model.SubscriptionStatusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription status database helper
 */
public class SubscriptionStatusDbHelper extends BaseSubscriptionDbHelper<SubscriptionStatusInfo> {
    /**
     * Column order of status query results; SubscriptionStatusInfo is built from each row, so keep
     * the two in step.
     */
    private static final String[] PROJECTION =
        new String[] { "_id", "service_id", "status",
            "update_time", "reserved1", "reserved2",
            "reserved3", "reserved4", "reserved5",
            "reserved6" };

    private static SubscriptionStatusDbHelper helper = null;

    private SubscriptionStatusDbHelper() {}

    /**
     * Get instance of SubscriptionStatusDbHelper
     * @return SubscriptionStatusDbHelper object
     */
    public static synchronized SubscriptionStatusDbHelper getInstance() {
        // getInstance is synchronized, so threads racing on first use still create only one
        // helper.
        if (helper == null) {
            helper = new SubscriptionStatusDbHelper();
        }
        return helper;
    }

    @Override
    public String[] getProjections() {
        return PROJECTION;
    }

    @Override
    public String getTableName() {
        return "SubscriptionStatus";
    }

    @Override
    public List<SubscriptionStatusInfo> queryFromCursor(Cursor cursor) {
        List<SubscriptionStatusInfo> dataList = new ArrayList<>(0);
        // A null cursor yields an empty list rather than an error.
        if (null != cursor) {
            // Reads from the cursor's current position onward; the cursor is left open for the
            // caller.
            while (cursor.moveToNext()) {
                dataList.add(new SubscriptionStatusInfo(cursor));
            }
        }
        return dataList;
    }
}
