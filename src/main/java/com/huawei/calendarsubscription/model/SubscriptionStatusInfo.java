/*
 * Maps one row of the SubscriptionStatus table to an object and back. The cursor constructor lets
 * the base class read its columns and then reads status, update_time and six reserved columns.
 * toContentValues adds the same columns to the base class's values, so a row read and written
 * again keeps every column.
 */
package com.huawei.calendarsubscription.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Table description of the SubscriptionStatus table: the last subscribe or cancel of a service
 * and when it happened.
 */
public class SubscriptionStatusInfo extends BaseSubscriptionInfo {
    // Subscription status
    private String status = "";
    // Time of the last status change
    private long updateTime = 0;
    /**
     * The reserved columns have no accessors; they are only copied from the cursor and written
     * back.
     */
    private String reserved1 = "";
    private String reserved2 = "";
    private String reserved3 = "";
    private String reserved4 = "";
    private String reserved5 = "";
    private String reserved6 = "";

    public SubscriptionStatusInfo() {
    }

    /**
     * The cursor must hold the columns of SubscriptionStatusDbHelper's projection.
     */
    public SubscriptionStatusInfo(Cursor cursor) {
        super(cursor);
        // With a null cursor this class's fields keep their defaults, "" and 0.
        if (cursor != null) {
            status = cursor.getString(cursor.getColumnIndex("status"));
            updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
            reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
            reserved3 = cursor.getString(cursor.getColumnIndex("reserved3"));
            reserved4 = cursor.getString(cursor.getColumnIndex("reserved4"));
            reserved5 = cursor.getString(cursor.getColumnIndex("reserved5"));
            reserved6 = cursor.getString(cursor.getColumnIndex("reserved6"));
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("status", status);
        // Zero means the time was never set, so the write time is stored instead. The field stays
        // 0, so each call stamps a fresh time.
        values.put("update_time", updateTime == 0 ? System.currentTimeMillis() : updateTime);
        values.put("reserved1", reserved1);
        values.put("reserved2", reserved2);
        values.put("reserved3", reserved3);
        values.put("reserved4", reserved4);
        values.put("reserved5", reserved5);
        values.put("reserved6", reserved6);
        return values;
    }
}
