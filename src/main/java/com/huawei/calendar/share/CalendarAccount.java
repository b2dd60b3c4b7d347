/*
 * Holds one device calendar's id, color and display name, plus an events count that the account
 * export query fills in from its cursor's row count.
 */
package com.huawei.calendar.share;

/**
 * bean for describe a calendar account on device
 *
 */
public class CalendarAccount {
    /**
     * Used as the calendar_id value when querying the account's events for export.
     */
    private long mId;

    private int mCalendarColor;

    private String mCalendarDisplayName;

    /**
     * Stays 0 until set, for example when no query has run yet.
     */
    private int mEventsCount;

    public CalendarAccount(long id, int calendarColor, String calendarDisplayName) {
        this.mId = id;
        this.mCalendarColor = calendarColor;
        this.mCalendarDisplayName = calendarDisplayName;
    }

    public long getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCalendarColor() {
        return mCalendarColor;
    }

    public void setCalendarColor(int calendarColor) {
        this.mCalendarColor = calendarColor;
    }

    public String getCalendarDisplayName() {
        return mCalendarDisplayName;
    }

    public void setCalendarDisplayName(String calendarDisplayName) {
        this.mCalendarDisplayName = calendarDisplayName;
    }

    public int getEventsCount() {
        return mEventsCount;
    }

    public void setEventsCount(int count) {
        this.mEventsCount = count;
    }
}
