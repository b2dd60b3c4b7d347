/*
 * Represents one subscription row, holding the settings JSON text, an update time, a service type
 * and six reserved columns on top of the base id and service id. It is read from a Cursor and
 * written back through toContentValues. toJsonString builds the JSON object for a service entry,
 * and copy duplicates every field from another SubscriptionInfo.
 */
package com.huawei.calendar.subscription.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.calendar.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo extends BaseSubscriptionInfo {

    private static final String TAG = "SubscriptionInfo";

    /**
     * Holds JSON object text or an empty string. toJsonString parses it when it is not empty.
     */
    private String settings = "";

    private long updateTime = 0;

    // service的类型
    private String serviceType = "";

    private String reserved1 = "";

    private String reserved2 = "";

    private String reserved3 = "";

    private String reserved4 = "";

    private String reserved5 = "";

    private String reserved6 = "";

    /**
     * SubscriptionInfo构造函数默认值赋值
     */
    public SubscriptionInfo() {
    }

    /**
     * 构造函数，通过cursor赋值数据库对象
     *
     * @param cursor 查询结果
     */
    public SubscriptionInfo(Cursor cursor) {
        super(cursor);
        if (cursor != null) {
            settings = cursor.getString(cursor.getColumnIndex("settings"));
            updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            serviceType = cursor.getString(cursor.getColumnIndex("service_type"));

            // Every column is read by name, so the cursor must project all of these columns.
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
        final ContentValues values = super.toContentValues();
        // 2，业务数据内容值
        values.put("settings", settings);
        values.put("service_type", serviceType);

        // An update time of 0 is replaced by the current time in milliseconds, but only in the
        // returned values. The field stays 0, so each call writes a fresh time until setUpdateTime
        // is called.
        long updateTimeTmp = updateTime;
        if (updateTimeTmp == 0) {
            updateTimeTmp = System.currentTimeMillis();
        }
        values.put("update_time", updateTimeTmp);

        // 3，保留字段
        values.put("reserved1", reserved1);
        values.put("reserved2", reserved2);
        values.put("reserved3", reserved3);
        values.put("reserved4", reserved4);
        values.put("reserved5", reserved5);
        values.put("reserved6", reserved6);
        return values;
    }

    /**
     * 将订阅信息转换成json对象
     *
     * @return json对象
     */
    public JSONObject toJsonString() {
        // Returns a JSONObject, not a String, with the keys serviceID, setting and serviceType.
        JSONObject service = new JSONObject();
        try {
            service.put("serviceID", getServiceId());
            // Empty settings become an empty string. Otherwise the text is parsed into a nested
            // object. Text that is not valid JSON throws, which skips the serviceType put, so the
            // returned object holds only serviceID.
            if (TextUtils.isEmpty(getSettings())) {
                service.put("setting", "");
            } else {
                service.put("setting", new JSONObject(getSettings()));
            }
            service.put("serviceType", getServiceType());
        } catch (JSONException e) {
            Log.e(TAG, "toJsonString\uff0cJSONException");
        }
        return service;
    }

    /**
     * 自定义订阅数据对象拷贝
     *
     * @param subscriptionInfo 数据信息
     */
    public void copy(SubscriptionInfo subscriptionInfo) {
        // This overloads the base copy instead of overriding it. A call whose argument has the
        // static type BaseSubscriptionInfo reaches the base method and copies only id and
        // serviceId.
        if (subscriptionInfo != null) {
            super.copy(subscriptionInfo);

            this.serviceType = subscriptionInfo.serviceType;

            this.updateTime = subscriptionInfo.updateTime;

            this.settings = subscriptionInfo.settings;

            this.reserved1 = subscriptionInfo.reserved1;
            this.reserved2 = subscriptionInfo.reserved2;
            this.reserved3 = subscriptionInfo.reserved3;
            this.reserved4 = subscriptionInfo.reserved4;
            this.reserved5 = subscriptionInfo.reserved5;
            this.reserved6 = subscriptionInfo.reserved6;
        }
    }

}
