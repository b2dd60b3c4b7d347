/*
 * Cached card row for one service. It extends the base id and service id with display time, card
 * data, card version, expiry time, event id and six reserved strings. The Cursor constructor reads
 * each column by name after the base class reads _id and service_id. toContentValues writes the
 * same names apart from _id, so a column added on one side must be added on the other too.
 */
package com.huawei.calendarsubscription.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.calendarsubscription.utils.HwLog;

/**
 * Table description of SUBSCRIPTION_SERVICE_CARD table
 */

public class SubCacheDataInfo extends BaseSubscriptionInfo {
    public static final String JSON_UNKNOWN = "Unknown";
    public static final String JSON_NO_DATA = "NoData";
    public static final String JSON_NO_CHANGE = "NoChanged";
    // Default card timeout
    public static final int DEFAULT_EXPIRED_DAYS = 30;
    // Maximum timeout
    public static final int MAX_EXPIRED_DAYS = 365;

    // Card display time
    private int selectTime = 0;
    // Card data
    private String cardData = "";
    // Card version
    private String cardVer = "";
    // Card expiration time
    private long expiredTime = 0;
    // Card event ID
    private int eventId = 0;
    /**
     * The reserved columns have no accessors. Their values only travel from a cursor read back out
     * through toContentValues.
     */
    private String reserved1 = "";
    private String reserved2 = "";
    private String reserved3 = "";
    private String reserved4 = "";
    private String reserved5 = "";
    private String reserved6 = "";

    /**
     * This constructor only logs. All fields keep their empty-string or zero defaults until
     * setters run.
     */
    public SubCacheDataInfo() {
        HwLog.info("SubCacheDataInfo", "SubCacheDataInfo()...");
    }

    /**
     * The base constructor reads _id and service_id first. A null cursor leaves every default,
     * including the reserved strings as empty.
     */
    public SubCacheDataInfo(Cursor cursor) {
        super(cursor);
        if (cursor != null) {
            selectTime = cursor.getInt(cursor.getColumnIndex("select_time"));
            cardData = cursor.getString(cursor.getColumnIndex("card_data"));
            cardVer = cursor.getString(cursor.getColumnIndex("card_ver"));
            eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
            // The expiry is copied as stored. The day constants declared above play no part in
            // reading or writing it.
            expiredTime = cursor.getLong(cursor.getColumnIndex("expired_time"));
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
        // Starting from the base values puts service_id into the result but leaves the row id out.
        ContentValues values = super.toContentValues();
        values.put("select_time", selectTime);
        values.put("card_data", cardData);
        values.put("card_ver", cardVer);
        values.put("expired_time", expiredTime);
        values.put("event_id", eventId);
        values.put("reserved1", reserved1);
        values.put("reserved2", reserved2);
        values.put("reserved3", reserved3);
        values.put("reserved4", reserved4);
        values.put("reserved5", reserved5);
        values.put("reserved6", reserved6);
        return values;
    }

}
