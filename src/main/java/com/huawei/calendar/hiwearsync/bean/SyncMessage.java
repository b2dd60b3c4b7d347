package com.huawei.calendar.hiwearsync.bean;

/**
 * A message between the phone and the watch, sent as JSON: its type (for example
 * SYNC_MSG_TYPE_SNOOZE or SYNC_MSG_TYPE_DISMISS) and the reminder it is about.
 */
public class SyncMessage {
    private String type;

    private SyncAlarm alarm;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SyncAlarm getAlarm() {
        return alarm;
    }

    public void setAlarm(SyncAlarm alarm) {
        this.alarm = alarm;
    }
}
