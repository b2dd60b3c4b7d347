/*
 * Holds one reminder row for the reminder list: the event's title, location, start and end, id,
 * all-day flag, calendar type, color and alarm time, plus a mutable checked flag used for list
 * selection. Equality and hashing use every field except the checked flag. Two instances for the
 * same event and alarm therefore compare equal whatever their selection, which lets the adapter
 * match incoming rows against rows it already holds.
 */
package com.android.calendar.alerts;

import android.content.Context;
import android.text.TextUtils;

public class ReminderInfo {
    private String eventName;
    private String location;
    private long startMillis;
    private long endMillis;
    private long eventId;
    private boolean allDay;
    private long alarmTime;
    private int calendarType;
    private int color;
    private boolean isChecked;

    /**
     * New entries always start unchecked; selection is applied later through setCheckedStatus.
     */
    ReminderInfo(long id, String eventTitle, String eventLocation, long startTime,
            long endTime, boolean isAllDay, int calType, int displayColor, long alarmTimeInfo) {
        eventName = eventTitle;
        location = eventLocation;
        startMillis = startTime;
        endMillis = endTime;
        eventId = id;
        allDay = isAllDay;
        calendarType = calType;
        alarmTime = alarmTimeInfo;
        color = displayColor;
        isChecked = false;
    }

    /**
     * With no context this returns an empty string and formats nothing; otherwise start and end go
     * in as a two-element array, along with the all-day flag, location and calendar type.
     */
    public String getTimeLocation(Context context) {
        return context != null ? AlertUtils.formatTimeLocation(context, new long[] {
            startMillis, endMillis}, allDay, location, calendarType) : "";
    }

    public boolean isEmptyEventName() {
        return TextUtils.isEmpty(eventName);
    }

    public String getEventName() {
        return eventName;
    }

    public long getEventId() {
        return eventId;
    }

    public long getEndTime() {
        return endMillis;
    }

    public long getStartTime() {
        return startMillis;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    /**
     * Alarm time takes part in equals and hashCode, so changing it while the object is held in a
     * hashed collection would leave it filed under its old hash.
     */
    public void setAlarmTime(long alarmTimeInfo) {
        alarmTime = alarmTimeInfo;
    }

    public int getColor() {
        return color;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheckedStatus(boolean checkStatus) {
        isChecked = checkStatus;
    }

    /**
     * Combines the same fields equals compares, using the usual multiply-by-31 chain; each long is
     * folded to an int by XOR of its high and low halves, e.g. 0x100000002 becomes 3.
     */
    @Override
    public int hashCode() {
        int result = (eventName == null ? 0 : eventName.hashCode());
        result = 31 * result + (location == null ? 0 : location.hashCode());
        result = 31 * result + (int) (startMillis ^ (startMillis >>> 32));
        result = 31 * result + (int) (endMillis ^ (endMillis >>> 32));
        result = 31 * result + (int) (eventId ^ (eventId >>> 32));
        result = 31 * result + (allDay ? 1 : 0);
        result = 31 * result + calendarType;
        result = 31 * result + color;
        result = 31 * result + (int) (alarmTime ^ (alarmTime >>> 32));
        return result;
    }

    /**
     * Strings are compared with TextUtils.equals, so two null names or two null locations count as
     * equal; the checked flag is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReminderInfo)) {
            return false;
        }
        ReminderInfo reminderInfo = (ReminderInfo) obj;
        if (startMillis != reminderInfo.startMillis
                || endMillis != reminderInfo.endMillis
                || eventId != reminderInfo.getEventId()
                || !TextUtils.equals(eventName, reminderInfo.getEventName())
                || !TextUtils.equals(location, reminderInfo.location)
                || alarmTime != reminderInfo.getAlarmTime() || calendarType != reminderInfo.calendarType
                || color != reminderInfo.getColor()
                || allDay != reminderInfo.allDay){
            return false;
        }
        return true;
    }
}
