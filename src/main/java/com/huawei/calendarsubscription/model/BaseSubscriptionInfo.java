/*
 * Shared base for database rows, holding the row id and the service id. A Cursor constructor reads
 * both from the _id and service_id columns. toContentValues writes only service_id, and copy takes
 * both fields from another instance.
 */
package com.huawei.calendarsubscription.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.calendarsubscription.utils.HwLog;

/**
 * Database public table fields description
 */

public class BaseSubscriptionInfo {
    private static final String TAG = "BaseSubscriptionInfo";
    /**
     * The id keeps this value until a row is read from a cursor or setDbRow is called.
     */
    private static final long DEFAULT_COLUMN_INDEX = -1;

    // Row ID
    private long id = DEFAULT_COLUMN_INDEX;
    // Service ID
    private String serviceId = "";

    public BaseSubscriptionInfo() {
        HwLog.info(TAG, "BaseSubscriptionInfo (): ");
    }

    /**
     * A null cursor leaves the defaults. The cursor must already be positioned on the row to read.
     */
    public BaseSubscriptionInfo(Cursor cursor) {
        if (cursor != null) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            serviceId = cursor.getString((cursor.getColumnIndex("service_id")));
        }
    }

    public long getDbRow() {
        return id;
    }

    public void setDbRow(long dbRow) {
        id = dbRow;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * The row id is not written, so these values never change the _id column.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("service_id", serviceId);
        return values;
    }

    /**
     * A null source leaves this object unchanged.
     */
    public void copy(BaseSubscriptionInfo mInfo) {
        if (mInfo == null) {
            return;
        }
        id = mInfo.id;
        serviceId = mInfo.serviceId;
    }

}
