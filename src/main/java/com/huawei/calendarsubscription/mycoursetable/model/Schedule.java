package com.huawei.calendarsubscription.mycoursetable.model;

/**
 * A course as placed on the timetable grid, supplied by ScheduleEnable implementers.
 */
public class Schedule {
}
