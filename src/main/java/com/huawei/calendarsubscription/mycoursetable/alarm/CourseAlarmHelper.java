/*
 * Keeps one exact alarm set NOTIFY_TIME (15 minutes) before the next upcoming course, and posts
 * reminder notifications. refreshCourseAlarm searches forward day by day on a background task; for
 * each day, getCourseAlarmInfo tries the first course of the morning, afternoon and evening blocks
 * through validityCourseTime. The first course starting more than NOTIFY_TIME from now is
 * scheduled; if none is found, the alarm is cancelled. A course already inside that window is
 * notified at once instead. State shared with AlarmReceiver lives in shared preferences as JSON:
 * ALARM_COURSE holds the scheduled course and ALARM_OLD_COURSE the last notified one.
 */
package com.huawei.calendarsubscription.mycoursetable.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.db.CourseTableCfgDbHelper;
import com.huawei.calendarsubscription.db.CourseTableDbHelper;
import com.huawei.calendarsubscription.mycoursetable.CardAbilityHelper;
import com.huawei.calendarsubscription.mycoursetable.model.AlarmInfo;
import com.huawei.calendarsubscription.mycoursetable.model.CourseTimeBean;
import com.huawei.calendarsubscription.mycoursetable.model.MySubjectInfo;
import com.huawei.calendarsubscription.mycoursetable.model.TimeTableInfo;
import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.GsonUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.NotificationUtil;
import com.huawei.calendarsubscription.utils.SpUtils;
import com.huawei.calendarsubscription.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CourseAlarmHelper {
    /**
     * Preference key for the scheduled course, which AlarmReceiver reads when the alarm fires.
     */
    public static final String ALARM_COURSE = "ALARM_COURSE_LIST";
    /**
     * Preference key for the last course handled by notify; its start time and notify flag stop
     * the same course from being reminded twice.
     */
    public static final String ALARM_OLD_COURSE = "ALARM_OLD_COURSE";
    /**
     * Lead time in milliseconds between the alarm and the course start; it also sets the window
     * inside which a course is notified immediately instead of scheduled.
     */
    public static long NOTIFY_TIME = 15 * 60 * 1000;
    private static final String TAG = "CourseAlarmHelper";
    /**
     * Reminder switch: a stored 0 turns notifications off, while any other value, or no value
     * (default 1), leaves them on.
     */
    private static final String NOTIFY_SET_KEY = "course_alarm_notify_key";

    /**
     * Starts a card refresh right away, then finds the next course on a background task and
     * replaces or cancels the alarm.
     */
    public static void refreshCourseAlarm(Context context) {
        CardAbilityHelper.startCardRefresh(context);
        BackgroundTaskUtils.submit(() -> {
            // 查询计算课表周数
            TimeTableInfo timeTableInfo = getTimeTableInfo();
            // With no timetable settings nothing is searched, and any alarm already set stays as
            // it is.
            if (timeTableInfo == null) {
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date now = new Date();
            long currentTime = now.getTime();
            Date openTime = timeTableInfo.getOpenTime();
            int weekNum = timeTableInfo.getWeeksNum();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(openTime);
            // The term ends weekNum * 7 days after the opening date, e.g. 140 days for 20 weeks.
            calendar.add(Calendar.DAY_OF_MONTH, weekNum * 7);
            long endTime = calendar.getTime().getTime();
            long diff = endTime - currentTime;
            // 相差天数
            int days = (int) (diff / (1000 * 60 * 60 * 24));
            AlarmInfo info;
            int i = 1;
            calendar.setTime(new Date());
            // The do-while checks today even when days is 1 or less. Because i is pre-incremented,
            // days = 10 checks today plus the next 8 days. Checking a day can notify a course
            // within NOTIFY_TIME as a side effect.
            do {
                info = getCourseAlarmInfo(context, sdf.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } while (++i < days && info == null);
            if (info != null) {
                HwLog.info(TAG, "setAlarm: " + info.getStartTime());
                CourseAlarmHelper.setAlarm(context, info);
            } else {
                HwLog.info(TAG, "alarmInfo is null");
                // No course found in range, so the alarm is cancelled and both stored records are
                // cleared.
                CourseAlarmHelper.alarmCancel(context);
            }
        });
    }

    /**
     * 关闭闹钟
     */
    public static void alarmCancel(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_COURSE_ALARM);
        // The intent and request code 0 match those in setAlarm, so this PendingIntent refers to
        // the same scheduled alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
        // Both records are cleared by storing an empty string.
        CourseAlarmHelper.setSpAlarmInfo(context, CourseAlarmHelper.ALARM_COURSE, null);
        CourseAlarmHelper.setSpAlarmInfo(context, CourseAlarmHelper.ALARM_OLD_COURSE, null);
        HwLog.info(TAG, "cancel all alarm.");
    }

    /**
     * Marks the course as notified and stores it as the old course before checking the switch, so
     * it is recorded even with reminders off. It shows a notification only if the start time is
     * still ahead; timeStamp is used just for the minutes shown.
     */
    public static void notify(Context context, long timeStamp, AlarmInfo alarmInfo) {
        if (alarmInfo == null) {
            HwLog.info(TAG, "notify alarmInfo is null.");
            return;
        }
        alarmInfo.setAlarmNotify(1);
        CourseAlarmHelper.setSpAlarmInfo(context, CourseAlarmHelper.ALARM_OLD_COURSE, alarmInfo);
        int enable = SpUtils.getInt(context,NOTIFY_SET_KEY,1);
        if(enable == 0){
            HwLog.info(TAG, "The notification function is disabled.");
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date courseTime = sdf.parse(alarmInfo.getStartTime());
            long current = System.currentTimeMillis();
            if (courseTime == null || current > courseTime.getTime()) {
                HwLog.info(TAG, "notify alarm notify time expired: " + alarmInfo.getStartTime());
                return;
            }
            // Minutes are rounded up: 900000 ms gives "15", and 61000 ms gives 1.0167, shown as
            // "2".
            String notifyText = context.getString(R.string.calendar_alarm_notify_text,
                    alarmInfo.getName(), String.valueOf((int) Math.ceil(timeStamp / 1000.0 / 60)));
            NotificationUtil.sendCourseNotification(context, notifyText);
        } catch (ParseException | NullPointerException e) {
            HwLog.error(TAG, "getCourseList ParseException: " + e.getMessage());
        }
    }

    /**
     * Reads the AlarmInfo stored as JSON under spKey; an empty string is the default when nothing
     * is stored.
     */
    public static AlarmInfo getSpAlarmInfo(Context context, String spKey) {
        String json = SpUtils.getString(context, spKey, "");
        return GsonUtil.toObject(json, AlarmInfo.class);
    }

    /**
     * A null info clears the key by writing an empty string.
     */
    public static void setSpAlarmInfo(Context context, String spKey, AlarmInfo info) {
        String strJson = "";
        if (info != null) {
            strJson = GsonUtil.toJson(info);
        }
        SpUtils.setString(context, spKey, strJson);
    }

    /**
     * 设置闹锁
     */
    private static void setAlarm(Context context, AlarmInfo alarmInfo) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_COURSE_ALARM);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
        //设置闹锁
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Utils.stringToLong(alarmInfo.getAlarmTime()),
                operation);
        CourseAlarmHelper.setSpAlarmInfo(context, CourseAlarmHelper.ALARM_COURSE, alarmInfo);
    }

    /**
     * 验证课程表时间是否有效，只有在15分钟以后的才有效。
     */
    private static boolean validityCourseTime(Context context, AlarmInfo alarmInfo, String courseTime) {
        try {
            if (TextUtils.isEmpty(courseTime)) {
                return false;
            }
            // courseTime has the form "yyyy-MM-dd HH:mm", as built by getStartSubjectInfo from the
            // date and the slot's start time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date dateStart = sdf.parse(courseTime);
            long current = System.currentTimeMillis();
            // Courses that have already started are rejected without any notification.
            if (dateStart == null || current > dateStart.getTime()) {
                return false;
            }
            long startTime = dateStart.getTime();
            long courseTimeMinus = startTime - current;
            long alarmTime = startTime - CourseAlarmHelper.NOTIFY_TIME;
            // Start and alarm time are written into alarmInfo before the window check, e.g. a
            // 10:00 course gets an alarm time of 09:45 in epoch milliseconds.
            alarmInfo.setStartTime(courseTime);
            alarmInfo.setAlarmTime(String.valueOf(alarmTime));
            // A course starting within NOTIFY_TIME, including exactly at it, is too close to
            // schedule; it is handled here and rejected.
            if (NOTIFY_TIME >= courseTimeMinus) {
                // 不提醒老课
                AlarmInfo info = CourseAlarmHelper.getSpAlarmInfo(context, CourseAlarmHelper.ALARM_OLD_COURSE);
                // The stored old course is reused only when its start time string matches, so its
                // notify flag carries over; otherwise the fresh info and its flag are used.
                if (info == null || !info.getStartTime().equals(courseTime)) {
                    // 不存在同一课程，使用当前课程
                    info = alarmInfo;
                }
                // 老课通知
                if (info.getAlarmNotify() == 0) {
                    info.setName(alarmInfo.getName());
                    // Passes the real time remaining, so a course 10 minutes away is announced as
                    // "10" rather than 15.
                    CourseAlarmHelper.notify(context, courseTimeMinus, info);
                }
                return false;
            }
        } catch (ParseException | NullPointerException e) {
            HwLog.error(TAG, "getCourseList ParseException: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns the first candidate, in morning, afternoon and evening order, that
     * validityCourseTime accepts, or null. A rejected candidate may still trigger an immediate
     * notification.
     */
    private static AlarmInfo getCourseAlarmInfo(Context context, String date) {
        List<MySubjectInfo> mySubjectList = getMySubjectInfoList(date);
        AlarmInfo info = null;
        if (mySubjectList.size() > 0) {
            for (MySubjectInfo mySubjectInfo : mySubjectList) {
                info = new AlarmInfo();
                info.setName(mySubjectInfo.getName());
                boolean validity = CourseAlarmHelper.validityCourseTime(context, info, mySubjectInfo.getTime());
                if (validity) {
                    break;
                } else {
                    info = null;
                }
            }
        }
        return info;
    }

    /**
     * Returns at most one subject per block of the day: the one on that block's lowest matching
     * slot, with its time set to "date HH:mm".
     */
    private static List<MySubjectInfo> getMySubjectInfoList(String date) {
        TimeTableInfo timeTableInfo = CourseAlarmHelper.getTimeTableInfo();
        List<MySubjectInfo> subjects = CourseTableDbHelper.getInstance()
                .queryDayInfoByDate(Utils.getAppContext(), timeTableInfo.getTemplateId(), date,
                        timeTableInfo.getOpenTime(), timeTableInfo.getWeeksNum());
        List<MySubjectInfo> courseList = new ArrayList<>();
        if (subjects.size() > 0) {
            // 排序
            subjects.sort(Comparator.comparingInt(MySubjectInfo::getStart));
            // The start times are concatenated so that an index equals the day-wide slot number
            // minus 1. With 4 morning, 4 afternoon and 2 evening slots, the blocks cover indices
            // 0–3, 4–7 and 8–9.
            List<String> timeArray = new ArrayList<>();
            timeArray.addAll(CourseAlarmHelper.getTimeList(timeTableInfo.getTimeAm()));
            timeArray.addAll(CourseAlarmHelper.getTimeList(timeTableInfo.getTimePm()));
            timeArray.addAll(CourseAlarmHelper.getTimeList(timeTableInfo.getTimeNight()));
            // 上午课程
            int startA = 0;
            int endA = timeTableInfo.getTimeAm().size();
            // 下午课程
            int startB = endA;
            int endB = timeTableInfo.getTimePm().size() + endA;
            // 晚间课程
            int startC = endB;
            int endC = timeArray.size();
            MySubjectInfo subjectA = getStartSubjectInfo(timeArray, subjects, date, startA, endA);
            MySubjectInfo subjectB = getStartSubjectInfo(timeArray, subjects, date, startB, endB);
            MySubjectInfo subjectC = getStartSubjectInfo(timeArray, subjects, date, startC, endC);
            if (subjectA != null) {
                courseList.add(subjectA);
            }
            if (subjectB != null) {
                courseList.add(subjectB);
            }
            if (subjectC != null) {
                courseList.add(subjectC);
            }
        }
        return courseList;
    }

    /**
     * Walks slot indices from start up to but not including end, and returns the first subject
     * whose start slot equals the index. It writes "date HH:mm" into that subject, so the caller's
     * list entries are modified.
     */
    private static MySubjectInfo getStartSubjectInfo(List<String> timeArray,
                                                     List<MySubjectInfo> subjects, String date, int start, int end) {
        try {
            for (int i = start; i < end; i++) {
                String time = timeArray.get(i);
                for (MySubjectInfo info : subjects) {
                    // getStart is 1-based, and values of 0 or less map to the first slot; a start
                    // of 5 matches index 4.
                    int slotIndex = info.getStart() > 0 ? info.getStart() - 1 : 0;
                    if (slotIndex == i) {
                        info.setTime(date + " " + time);
                        return info;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            HwLog.error(TAG, "getStartSubjectInfo IndexOutOfBoundsException: " + e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same preference key and default template id as CourseTimeTableUtils.
     */
    private static TimeTableInfo getTimeTableInfo() {
        String currentTemplateId = SpUtils.getString(Utils.getAppContext(), "cur_template_id",
                "default");
        return CourseTableCfgDbHelper.getInstance().queryByTemplateId(Utils.getAppContext(), currentTemplateId);
    }

    /**
     * Produces start times only, in slot order, unlike CourseTimeTableUtils.getTimeList, which
     * produces ranges.
     */
    private static List<String> getTimeList(List<CourseTimeBean> times) {
        List<String> stringList = new ArrayList<>();
        if (times.size() > 0) {
            for (CourseTimeBean courseTime : times) {
                stringList.add(getTimeString(courseTime.getHour(), courseTime.getMinute()));
            }
        }
        return stringList;
    }

    /**
     * Zero-pads each part, e.g. (9, 0) gives "09:00".
     */
    private static String getTimeString(int hour, int minute) {
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }
}
