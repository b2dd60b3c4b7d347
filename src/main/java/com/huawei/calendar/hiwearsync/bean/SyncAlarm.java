package com.huawei.calendar.hiwearsync.bean;

/**
 * One reminder of an event instance as the phone and the watch exchange it: the event, the
 * instance's start and end and the reminder's alarm time.
 */
public class SyncAlarm {
    private long eventId;

    private long eventStart;

    private long eventEnd;

    private long alarmTime;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public long getEventEnd() {
        return eventEnd;
    }

    public void setEventEnd(long eventEnd) {
        this.eventEnd = eventEnd;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }
}
