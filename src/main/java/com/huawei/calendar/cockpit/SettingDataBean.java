/*
 * Plain holder for the calendar settings that Gson turns into JSON. Each private field becomes a
 * JSON key with its own name, so renaming a field changes the payload.
 */
package com.huawei.calendar.cockpit;

public class SettingDataBean {
    /**
     * Bit mask of weekend days, built by CalendarSetting.
     */
    private int weekend;
    private String startDayOfWeek;
    private int workOffState;
    private String version;

    public void setWeekend(int weekend) {
        this.weekend = weekend;
    }

    public int getWeekend() {
        return this.weekend;
    }

    public void setStartDayOfWeek(String startDayOfWeek) {
        this.startDayOfWeek = startDayOfWeek;
    }

    public String getStartDayOfWeek() {
        return this.startDayOfWeek;
    }

    public void setWorkOffState(int workOffState) {
        this.workOffState = workOffState;
    }

    public int getWorkOffState() {
        return this.workOffState;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }
}
