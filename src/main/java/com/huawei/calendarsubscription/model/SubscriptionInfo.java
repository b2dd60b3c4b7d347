/*
 * Row of the subscription service table, adding settings JSON text, update time, service type and
 * six reserved strings to the base id and service id. Instances are read from a Cursor, written
 * through toContentValues, turned into a JSON object by toJsonString and duplicated field by field
 * with copy.
 */
package com.huawei.calendarsubscription.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.HwLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table description of SUBSCRIPTION_SERVICE table
 */

public class SubscriptionInfo extends BaseSubscriptionInfo {
    private static final String TAG = "SubscriptionInfo";

    // Service responses json field values
    private String settings = "";
    // Opened operation time
    private long updateTime = 0;
    // Service type
    private String serviceType = "";
    private String reserved1 = "";
    private String reserved2 = "";
    private String reserved3 = "";
    private String reserved4 = "";
    private String reserved5 = "";
    private String reserved6 = "";

    public SubscriptionInfo() {
    }

    /**
     * The base constructor reads _id and service_id first. A null cursor leaves the defaults.
     */
    public SubscriptionInfo(Cursor cursor) {
        super(cursor);
        if (cursor != null) {
            settings = cursor.getString(cursor.getColumnIndex("settings"));
            updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
            reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
            reserved3 = cursor.getString(cursor.getColumnIndex("reserved3"));
            reserved4 = cursor.getString(cursor.getColumnIndex("reserved4"));
            reserved5 = cursor.getString(cursor.getColumnIndex("reserved5"));
            reserved6 = cursor.getString(cursor.getColumnIndex("reserved6"));
        }
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("settings", settings);
        values.put("service_type", serviceType);
        // An unset update time of 0 is replaced by the current time on each write, while the field
        // itself stays 0. So a new object stores "now" every time it is converted.
        values.put("update_time", updateTime == 0 ? System.currentTimeMillis() : updateTime);
        values.put("reserved1", reserved1);
        values.put("reserved2", reserved2);
        values.put("reserved3", reserved3);
        values.put("reserved4", reserved4);
        values.put("reserved5", reserved5);
        values.put("reserved6", reserved6);
        return values;
    }

    /**
     * Builds a JSON object with the keys serviceID, setting and serviceType.
     */
    public JSONObject toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("serviceID", getServiceId());
            // Null or empty settings become an empty string. Any other text is parsed into a
            // nested object.
            if (TextUtils.isEmpty(getSettings())) {
                object.put("setting", "");
            } else {
                object.put("setting", new JSONObject(getSettings()));
            }
            object.put("serviceType", getServiceType());
        } catch (JSONException exp) {
            HwLog.error(TAG, "toJsonString,JSONException " + HwLog.printException(exp));
        }
        return object;
    }

    /**
     * This is an overload, not an override. An argument typed as SubscriptionInfo copies every
     * field, while one typed as BaseSubscriptionInfo resolves to the base copy and takes only the
     * id and service id.
     */
    public void copy(SubscriptionInfo mInfo) {
        if (mInfo == null) {
            return;
        }
        super.copy(mInfo);
        serviceType = mInfo.serviceType;
        updateTime = mInfo.updateTime;
        settings = mInfo.settings;
        reserved1 = mInfo.reserved1;
        reserved2 = mInfo.reserved2;
        reserved3 = mInfo.reserved3;
        reserved4 = mInfo.reserved4;
        reserved5 = mInfo.reserved5;
        reserved6 = mInfo.reserved6;
    }
}
