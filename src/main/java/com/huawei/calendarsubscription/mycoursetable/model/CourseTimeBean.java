/*
 * Holds a lesson clock time as hour and minute, with a validity flag and a conflict flag. Compares
 * by total minutes since midnight, so lists of these sort chronologically. The conflict flag is
 * transient, so Java serialisation and default Gson output leave it out.
 */
package com.huawei.calendarsubscription.mycoursetable.model;

public class CourseTimeBean implements Comparable<CourseTimeBean> {
    private int hour;
    private int minute;
    /**
     * 单个节次起止时间Bean是否有效
     */
    private boolean isValid;

    private transient boolean isConflict;

    public CourseTimeBean(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        this.isValid = true;
        this.isConflict = false;
        // Normalisation runs only here; setHour and setMinute store values as given. For example,
        // new CourseTimeBean(8, 135) ends as 10:15.
        format();
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isConflict() {
        return isConflict;
    }

    public void setConflict(boolean conflict) {
        isConflict = conflict;
    }

    private void format() {
        // Only minutes of 60 or more are carried into the hour. For 135 the hour gains 2 and the
        // minute becomes 15; negative minutes stay as they are.
        if (minute >= 60) {
            hour += minute / 60;
            minute = minute % 60;
        }
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    @Override
    public String toString() {
        // Pads single digits with a leading zero, so 8 and 5 print as "08:05".
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }

    public int toMinutes() {
        // For example, 9:30 gives 570.
        return 60 * hour + minute;
    }

    @Override
    public int compareTo(CourseTimeBean courseTimeBean) {
        // Only the clock time takes part, so two beans with equal times but different flags
        // compare as 0.
        if (toMinutes() > courseTimeBean.toMinutes()) {
            return 1;
        } else if (toMinutes() < courseTimeBean.toMinutes()) {
            return -1;
        }
        return 0;
    }
}
