/*
 * Holds the row id and service id shared by the subscription records, and subclasses extend it
 * with their own columns. It can be filled from a Cursor row, turned into ContentValues for
 * writing, or copied from another record.
 */
package com.huawei.calendar.subscription.model;

import android.content.ContentValues;
import android.database.Cursor;

public class BaseSubscriptionInfo {

    /**
     * -1 marks a record that was not read from a row. Rows read from the database get their "_id"
     * value instead.
     */
    private static final long DEFAULT_COLUMN_INDEX = -1L;

    private long id = DEFAULT_COLUMN_INDEX;

    private String serviceId = "";

    public BaseSubscriptionInfo() {
    }

    /**
     * 构造函数，通过cursor查询基础信息
     *
     * @param cursor 查询结果
     */
    public BaseSubscriptionInfo(Cursor cursor) {
        if (cursor != null) {
            // Columns are looked up by name, so the cursor must include "_id" and "service_id". A
            // null cursor leaves the default values in place.
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
        }
    }

    /**
     * 获取唯一id
     *
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * 设置唯一id
     *
     * @param id 唯一id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 获取服务Id
     *
     * @return 服务id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * 设置服务id
     *
     * @param serviceId 服务id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * 转换为ContentValues
     *
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        // Only service_id is written. The id is left out, so subclasses add their own columns on
        // top of this map.
        ContentValues values = new ContentValues();
        values.put("service_id", serviceId);
        return values;
    }

    /**
     * 基类对象拷贝
     *
     * @param baseSubscriptionInfo 基础信息
     */
    public void copy(BaseSubscriptionInfo baseSubscriptionInfo) {
        // A null argument leaves this object unchanged. The String values are shared by reference,
        // not duplicated.
        if (baseSubscriptionInfo != null) {
            this.id = baseSubscriptionInfo.id;
            this.serviceId = baseSubscriptionInfo.serviceId;
        }
    }
}
