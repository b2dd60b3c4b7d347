/*
 * Represents one row of cached card data for a subscribed service. The card payload, its version,
 * an expiry time, an event id and six reserved columns sit on top of the base id and service id. A
 * Cursor row is read into it column by column, and toContentValues writes the same columns back,
 * after those from the base class.
 */
package com.huawei.calendar.subscription.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SubCacheDataInfo extends BaseSubscriptionInfo {

    /**
     * 卡片最长过期天数
     */
    public static final int MAX_EXPIRED_DAYS = 365;

    /**
     * 卡片默认过期天数
     */
    public static final int DEFAULT_EXPIRED_DAYS = 30;

    /**
     * 卡片为无数据情况的标志
     */
    public static final String JSON_NO_DATA = "NoData";

    /**
     * 卡片无更新的标志
     */
    public static final String JSON_NO_CHANGE = "NoChanged";

    /**
     * 卡片数据为未知对象的标志
     */
    public static final String JSON_UNKNOWN = "Unknown";

    private int selectTime = 0;

    private String cardData = "";

    private String cardVer = "";

    private long expiredTime = 0;

    private int eventId = 0;

    /**
     * The six reserved fields have no accessors. They are filled only from a cursor and leave only
     * through toContentValues, so a record built with the default constructor writes empty strings
     * for them.
     */
    private String reserved1 = "";

    private String reserved2 = "";

    private String reserved3 = "";

    private String reserved4 = "";

    private String reserved5 = "";

    private String reserved6 = "";

    /**
     * SubCacheDataInfo构造函数默认值赋值
     */
    public SubCacheDataInfo() {
    }

    /**
     * 构造函数，通过cursor赋值数据库对象
     *
     * @param cursor 查询结果
     */
    public SubCacheDataInfo(Cursor cursor) {
        // The base constructor reads "_id" and "service_id" first. With a null cursor every field
        // keeps its default.
        super(cursor);

        if (cursor != null) {
            // Every column is read by name, so the cursor must project all of these columns.
            selectTime = cursor.getInt(cursor.getColumnIndex("select_time"));
            cardData = cursor.getString(cursor.getColumnIndex("card_data"));
            cardVer = cursor.getString(cursor.getColumnIndex("card_ver"));
            expiredTime = cursor.getLong(cursor.getColumnIndex("expired_time"));
            eventId = cursor.getInt(cursor.getColumnIndex("event_id"));

            reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
            reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
            reserved3 = cursor.getString(cursor.getColumnIndex("reserved3"));
            reserved4 = cursor.getString(cursor.getColumnIndex("reserved4"));
            reserved5 = cursor.getString(cursor.getColumnIndex("reserved5"));
            reserved6 = cursor.getString(cursor.getColumnIndex("reserved6"));
        }
    }

    public int getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(int selectTime) {
        this.selectTime = selectTime;
    }

    public String getCardData() {
        return cardData;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    public String getCardVer() {
        return cardVer;
    }

    public void setCardVer(String cardVer) {
        this.cardVer = cardVer;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    @Override
    public ContentValues toContentValues() {
        // Every column is written, including the reserved ones, so writing a record built without
        // a cursor stores empty strings in the reserved columns. The id is not included.
        final ContentValues values = super.toContentValues();
        // 2，业务数据内容值
        values.put("select_time", selectTime);
        values.put("card_data", cardData);
        values.put("card_ver", cardVer);
        values.put("expired_time", expiredTime);
        values.put("event_id", eventId);

        // 3，保留字段
        values.put("reserved1", reserved1);
        values.put("reserved2", reserved2);
        values.put("reserved3", reserved3);
        values.put("reserved4", reserved4);
        values.put("reserved5", reserved5);
        values.put("reserved6", reserved6);
        return values;
    }

}
