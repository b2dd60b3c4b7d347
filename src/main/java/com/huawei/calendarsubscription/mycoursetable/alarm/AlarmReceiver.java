/*
 * Handles the course alarm broadcast: it shows the reminder for the course saved when the alarm
 * was set, then schedules the next course.
 */
package com.huawei.calendarsubscription.mycoursetable.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.calendarsubscription.mycoursetable.model.AlarmInfo;
import com.huawei.calendarsubscription.utils.HwLog;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_COURSE_ALARM = "ACTION_COURSE_ALARM";
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COURSE_ALARM.equals(intent.getAction())) {
            // The broadcast carries no course data; the course is the AlarmInfo that setAlarm
            // stored under ALARM_COURSE.
            AlarmInfo alarmInfo = CourseAlarmHelper.getSpAlarmInfo(context, CourseAlarmHelper.ALARM_COURSE);
            if (alarmInfo == null) {
                HwLog.warn(TAG, "AlarmReceiver: alarmInfo is null.");
                return;
            }
            HwLog.info(TAG, "onReceive notify.");
            CourseAlarmHelper.notify(context, CourseAlarmHelper.NOTIFY_TIME, alarmInfo);
            // notify has already recorded this course as the old course with its notify flag set,
            // so the new search does not remind about it a second time.
            CourseAlarmHelper.refreshCourseAlarm(context);
        }
    }
}
