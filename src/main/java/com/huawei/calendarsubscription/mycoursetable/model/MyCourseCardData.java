/*
 * Carries the settings of a course-table card together with its subject list. The settings are
 * whether weekends show, the number of weeks, the term start, the lesson and break lengths, the
 * current week, and the morning, afternoon and evening lesson times. Every member is a plain
 * getter or setter with no checks or conversion. Most settings are held as strings; only the
 * current week is an int. The lists are kept by reference as passed in.
 */
package com.huawei.calendarsubscription.mycoursetable.model;

import java.util.List;

public class MyCourseCardData {
    private String isShowWeekends; // 是否显示周末
    private String totalWeeks; // 总周数
    private String startTerm; // 开学时间
    private String courseDuration; // 每堂课时长
    /**
     * Defaults to 0 until set, since it is a primitive.
     */
    private int currentWeek; // 当前周
    private String restDuration; // 课间休息时长
    private List<String> timeAm; // 上午节课时间
    private List<String> timePm; // 下午节课时间
    private List<String> timeNight; // 晚上节课时间
    private List<MySubjectInfo> mySubjectInfoList; // 课程信息

    public List<MySubjectInfo> getMySubjectInfoList() {
        // Returns the stored list itself, or null if it was never set.
        return mySubjectInfoList;
    }

    public void setMySubjectInfoList(List<MySubjectInfo> mySubjectInfoList) {
        // Stores the caller's list without copying, so later changes to that list show through
        // here.
        this.mySubjectInfoList = mySubjectInfoList;
    }

    public String getIsShowWeekends() {
        return isShowWeekends;
    }

    public void setIsShowWeekends(String isShowWeekends) {
        this.isShowWeekends = isShowWeekends;
    }

    public String getTotalWeeks() {
        return totalWeeks;
    }

    public void setTotalWeeks(String totalWeeks) {
        this.totalWeeks = totalWeeks;
    }

    public String getStartTerm() {
        return startTerm;
    }

    public void setStartTerm(String startTerm) {
        this.startTerm = startTerm;
    }

    public String getCourseDuration() {
        return courseDuration;
    }

    public void setCourseDuration(String courseDuration) {
        this.courseDuration = courseDuration;
    }

    public int getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(int currentWeek) {
        this.currentWeek = currentWeek;
    }

    public String getRestDuration() {
        return restDuration;
    }

    public void setRestDuration(String restDuration) {
        this.restDuration = restDuration;
    }

    public List<String> getTimeAm() {
        return timeAm;
    }

    public void setTimeAm(List<String> timeAm) {
        this.timeAm = timeAm;
    }

    public List<String> getTimePm() {
        return timePm;
    }

    public void setTimePm(List<String> timePm) {
        this.timePm = timePm;
    }

    public List<String> getTimeNight() {
        return timeNight;
    }

    public void setTimeNight(List<String> timeNight) {
        this.timeNight = timeNight;
    }

}
