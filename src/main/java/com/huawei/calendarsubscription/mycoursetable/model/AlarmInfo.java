package com.huawei.calendarsubscription.mycoursetable.model;

/**
 * The course reminder that is armed or was last shown, kept as JSON in the shared preferences.
 */
public class AlarmInfo {
    // Course name
    private String name;
    // Course start, "yyyy-MM-dd HH:mm"
    private String startTime;
    // Alarm time in milliseconds, as text
    private String alarmTime;
    // 1 once the reminder was shown
    private int alarmNotify;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getAlarmNotify() {
        return alarmNotify;
    }

    public void setAlarmNotify(int alarmNotify) {
        this.alarmNotify = alarmNotify;
    }
}
