/*
 * Lets an implementing object hand out its Schedule.
 */
package com.huawei.calendarsubscription.mycoursetable.model;

public interface ScheduleEnable {

    Schedule getSchedule();
}
