/*
 * Formats dates and event times for the HiCar calendar card, builds holiday entries and filters
 * event lists for it, and triggers card refreshes. Time strings come from getTime, which gives
 * 24-hour clock text in a given zone; the appendTimes overloads use it to build a start-only
 * label, an end-only label or a "start - end" range. Holiday names for a day are fetched, checked
 * against a caller-supplied name set and appended as all-day SimpleEvents; removeQingMing then
 * drops the lunar Qingming entry when another Qingming name is also present. Refresh runs through
 * the ACTION_BROADCAST_REFRESH_HICAR_VIEW broadcast, which sendBroadcast sends at once and
 * scheduleAlarm sends later through an exact alarm. Card text and the card id are stored through
 * SubscriptionUtils under the KEY_DATA_* keys.
 */
package com.huawei.calendar.hicar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HandCanlendarIcon;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.hicarsdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * HiCarCalendarUtils.
 *
 */
public class HiCarCalendarUtils {
    public static final String HICAR_ACTION_EVENT_REMINDER = "com.huawei.calendar.hicar.HICAR_EVENT_REMINDER";

    /**
     * Action used both for the immediate refresh in sendBroadcast and for the alarm-driven refresh
     * built in scheduleAlarm.
     */
    public static final String ACTION_BROADCAST_REFRESH_HICAR_VIEW =
            "com.huawei.calendar.hicar.view.refresh";

    public static final String SYSTEM_BROADCAST_REFRESH_HICAR_VIEW = Intent.ACTION_DATE_CHANGED;

    /**
     * Sentinel card id: setCalendarNoneId stores it, and getCalendarId returns it when no id has
     * been stored.
     */
    private static final int CALENDAR_CARD_ID_NONE = -1;

    public static final String EMPTY_STRING = "";

    /**
     * Extra key and value put only on the alarm refresh intent in scheduleAlarm; the intent from
     * sendBroadcast carries no extras.
     */
    public static final String HICAR_DATA_KEY = "hicar_data";

    public static final String HICAR_DATA_VALUE = "updata";

    private static final String TAG = "HiCarCalendarUtils ";

    private static final String FORMAT_DATE_WEEK_SHORT = "MMMd EEE";

    /**
     * Returned by containsQingming when no item has the requested title.
     */
    private static final int QINGMING_INDEX_OFF = -1;

    // 卡片数据的存储键
    public static final String KEY_DATA_TOMORROW_STR = "hicar_data_tomorrow_str";

    public static final String KEY_DATA_DONE_STR = "hicar_data_done_str";

    public static final String KEY_DATA_ISHEAD_BLN = "hicar_data_ishead_bln";

    public static final String KEY_DATA_CALENDAR_CARD_ID = "hicar_data_calendar_card_id";

    private static final int DEFAULT_LENGTH = 2;

    /**
     * Turns the end hour into minutes of the day in computeJulianDayDependStartAndEnd.
     */
    private static final int MINUTES_SIXTY = 60;

    private HiCarCalendarUtils() {
    }

    /**
     * 获取日期与星期.
     *
     * @param context Context
     * @param time time
     * @return return weeks
     */
    public static String getDateWeek(Context context, long time) {
        if (context == null) {
            return "";
        }
        // Both parts are formatted in "GMT", so the text shows the UTC calendar day of time, which
        // can differ from the local day near midnight.
        String dateText = Utils.formatDateRange(context, time, time,
                DateUtils.FORMAT_SHOW_DATE, "GMT");
        String weekdayText = Utils.formatDateRange(context, time, time,
                DateUtils.FORMAT_SHOW_WEEKDAY, "GMT");
        StringBuilder textDate = new StringBuilder();
        // Polish joins date and weekday with ", "; every other language joins them with a single
        // space.
        if ("pl".equals(Locale.getDefault().getLanguage())) {
            textDate.append(dateText).append(", ").append(weekdayText);
        } else {
            textDate.append(dateText).append(" ").append(weekdayText);
        }

        return textDate.toString();
    }

    /**
     * 获取日期星期简写.
     *
     * @param nowTime 当前Time日期.
     * @param context Context.
     * @return 简写日期.
     */
    public static String getDateWeekShorthand(CustTime nowTime, Context context) {
        // A null day falls back to the current moment, formatted with the same flags.
        if (nowTime == null) {
            return DateUtils.formatDateTime(context, CustTime.getCurrentMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                            | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
        }
        // Rebuilds local midnight of nowTime's year, month and day, dropping the time of day. The
        // month is passed unchanged to GregorianCalendar, which counts months from 0; the holiday
        // lookup below adds 1 to the same value.
        long currentDate = new GregorianCalendar(nowTime.getYear(),
                nowTime.getMonth(), nowTime.getMonthDay()).getTimeInMillis();
        return DateUtils.formatDateTime(context, currentDate,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                        | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * 根据时间获取相对应日期.
     *
     * @param time 当前时间.
     * @return 当前日期.
     */
    public static String getDayForTime(long time) {
        // Pattern "d" gives the day of the month in the default zone with no leading zero, e.g.
        // "5" on the 5th.
        String day = "d";
        CharSequence dayFormat = DateFormat.format(day, time);
        return dayFormat.toString();
    }

    /**
     * Judging whether the ArrayList is empty.
     *
     * @param arrayList list to judge.
     * @return True is null.
     */
    public static boolean isNullList(ArrayList<?> arrayList) {
        return (arrayList == null || arrayList.size() <= 0);
    }

    /**
     * Joins two strings with a space.
     *
     * @param str string to append.
     * @param str2 string to append.
     * @return Final string
     */
    public static String appendStrings(String str, String str2) {
        // String concatenation turns a null argument into the text "null".
        return str + " " + str2;
    }

    /**
     * 添加format.
     *
     * @param context Context.
     * @param startMillise 事件开始时间.
     * @param endMillise   事件结束时间.
     * @param timeZone 时区.
     * @return 当前日期.
     */
    public static String appendTimes(Context context, long startMillise,
                                     long endMillise, String timeZone) {
        if (context == null) {
            return "";
        }
        // Both ends go through getTime, giving e.g. "09:00 - 10:30".
        String startTimeStr = getTime(context, startMillise, timeZone);
        String endTimeStr = getTime(context, endMillise, timeZone);
        return startTimeStr + " - " + endTimeStr;
    }

    /**
     * @param context    Context
     * @param simpleEvent simpleEvent
     * @param timeZone   timeZone
     * @return 日期
     */
    public static String appendTimes(Context context,
                                     SimpleEvent simpleEvent, String timeZone) {
        if (null == simpleEvent) {
            Log.warning(TAG, "appendTimes() simpleEvent is null");
            return "";
        }
        boolean startSameDay = simpleEvent.isSameDayStart();
        boolean endSameDay = simpleEvent.isSameDayEnd();
        if (context == null) {
            return "";
        }

        // The end flag is checked first. An event that does not end on the shown day gets "<start
        // time> <start label>", even when it also began on an earlier day. An event that ends that
        // day but began earlier gets "<end label> <end time>". Only an event that starts and ends
        // on that day gets the full range.
        if (!endSameDay) {
            return getStartDate(context, simpleEvent.getStartMillise(), timeZone);
        } else {
            if (!startSameDay) {
                return getEndDate(context, simpleEvent.getEndMillise(), timeZone);
            } else {
                return appendTimes(context, simpleEvent.getStartMillise(),
                        simpleEvent.getEndMillise(), timeZone);
            }
        }

    }

    /**
     * @param context    Context
     * @param selectedMillis 当前选择时间毫秒数
     * @param startMillise 开始时间
     * @param endMillise     结束时间.
     * @param timeZone   时区
     * @return 具体时间字符串
     */
    public static String appendTimes(Context context, long selectedMillis,
                                     long startMillise, long endMillise, String timeZone) {
        if (context == null) {
            return "";
        }
        // The layout matches the SimpleEvent overload, but both flags are measured against the day
        // of selectedMillis (the selected time) in timeZone, not against startMillise (the event
        // start).
        boolean startSameDay = Utils.isSameDay(startMillise, selectedMillis, timeZone);
        boolean endSameDay = Utils.isSameDay(endMillise, selectedMillis, timeZone);

        if (!endSameDay) {
            return getStartDate(context, startMillise, timeZone);
        } else {
            if (!startSameDay) {
                return getEndDate(context, endMillise, timeZone);
            } else {
                return appendTimes(context, startMillise, endMillise, timeZone);
            }
        }

    }

    /**
     * @param context    Context
     * @param startDate  开始时间.
     * @param timeZone   时区
     * @return 具体时间字符串
     */
    public static String getStartDate(Context context, long startDate, String timeZone) {
        if (context == null) {
            return "";
        }
        // The time comes before the start label here; getEndDate puts its label before the time.
        return appendStrings(getTime(context, startDate, timeZone),
                context.getString(R.string.start_date));
    }

    /**
     * @param context    Context
     * @param endDate  结束时间.
     * @param timeZone   时区
     * @return 具体时间字符串
     */
    public static String getEndDate(Context context, long endDate, String timeZone) {
        if (context == null) {
            return "";
        }
        return appendStrings(context.getString(R.string.end_date),
                getTime(context, endDate, timeZone));
    }

    /**
     * @param context    Context
     * @param time  时间毫秒数.
     * @param timeZone   时区
     * @return 时间字符串 HH:mm
     */
    public static String getTime(Context context, long time, String timeZone) {
        if (context == null) {
            return "";
        }
        String timeString = "";
        // Text comes from Utils.get24FormatTime in the given zone; the += copies the CharSequence
        // into a String.
        CharSequence timeFormatSeq = Utils.get24FormatTime(time, timeZone);
        timeString += timeFormatSeq;
        return timeString;
    }

    /**
     * Acquisition time of the Chinese festival list.
     *
     * @param context Context
     * @param simpleEvents Events list
     * @param eventSet HashSet string
     * @param currentTime Current time
     */
    public static void getSelectedTimeChineseHolidays(Context context, ArrayList<SimpleEvent> simpleEvents,
                                                      HashSet<String> eventSet, CustTime currentTime) {
        if (context == null) {
            com.android.calendar.Log.warning(TAG, "getSelectedTimeChineseHolidays() context is null");
            return;
        }

        if (currentTime == null) {
            com.android.calendar.Log.warning(TAG, "getSelectedTimeChineseHolidays() time is null");
            return;
        }
        // The month is passed as getMonth() + 1, so the holiday data is looked up with a 1-based
        // month.
        String[] holidayStr = GetHolidayData
                .getHolidayList(context, true, currentTime.getYear(),
                        currentTime.getMonth() + 1,
                        currentTime.getMonthDay());
        if (holidayStr == null || holidayStr.length == 0) {
            return;
        }
        // Every name goes through the set check in setSimpleEventListHoliday. A name already in
        // eventSet, or repeated within holidayStr, is added at most once.
        for (String holidayItem : holidayStr) {
            setSimpleEventListHoliday(context, simpleEvents, eventSet, currentTime, holidayItem);
        }
    }

    /**
     * Set simpleEvents List name holiday.
     *
     * @param context Context
     * @param simpleEvents Events list
     * @param eventSet HashSet string
     * @param currentTime Current time
     * @param holidayItem item holiday name
     */
    public static void setSimpleEventListHoliday(Context context, ArrayList<SimpleEvent> simpleEvents,
                                                 HashSet<String> eventSet, CustTime currentTime, String holidayItem) {
        // An empty name or a null set is dropped without changing the list.
        if (TextUtils.isEmpty(holidayItem) || eventSet == null) {
            return;
        }
        boolean hasAdd = eventSet.contains(holidayItem);
        if (!hasAdd) {
            addHolidayEventToList(context, holidayItem, currentTime, eventSet, simpleEvents);
        }
    }

    /**
     * Add Chinese holiday to events list.
     *
     * @param context Context
     * @param holydayEvent holiday name.
     * @param currentTime Current time
     * @param eventName holiday Set
     * @param simpleEventList holiday List
     */
    public static void addHolidayEventToList(Context context, String holydayEvent, CustTime currentTime,
                                             HashSet<String> eventName, ArrayList<SimpleEvent> simpleEventList) {
        // If any argument is null, the method returns before the name is recorded, so a later call
        // can still add that holiday.
        if (context == null || eventName == null || simpleEventList == null) {
            return;
        }
        SimpleEvent holidayItem = new SimpleEvent();
        // The name is recorded before the event is added, so later calls with the same set skip
        // it.
        eventName.add(holydayEvent);
        // Every holiday entry gets the same id, 0.
        holidayItem.setId(0L);
        holidayItem.setTitle(holydayEvent);
        holidayItem.setIsAllDay(true);
        holidayItem.setColor(Utils.getHolidayDefaultColor(context));
        // With a null time the event is still added, but without start, end or selected times.
        if (currentTime != null) {
            long startTime = currentTime.toMillis(true);
            // The entry spans exactly one day from currentTime, e.g. start S gives end S +
            // 86,400,000 ms.
            long endTime = startTime + DateUtils.DAY_IN_MILLIS;
            holidayItem.setTimeMillise(startTime, endTime);
            holidayItem.setSelectMillis(currentTime.toMillis(true));
        }
        simpleEventList.add(holidayItem);
    }

    /**
     * Remove Qingming element.
     *
     * @param context  Context.
     * @param items Items of holiday.
     * @return Items without the duplicate Qingming entry.
     */
    public static List<SubEvent> removeQingMing(Context context, List<SubEvent> items) {
        if (context == null || items == null) {
            return new ArrayList<SubEvent>();
        }
        String qingMingRegion = context.getResources().getString(R.string.qingming_lunar);
        String qingMing = context.getResources().getString(R.string.qingming);
        String qingMingFanghui = context.getResources().getString(R.string.qingming_fan);
        // Each lookup gives the index of the first SimpleEvent whose title matches, or
        // QINGMING_INDEX_OFF.
        int qingMingPos = containsQingming(items, qingMingRegion);
        int qingMingIndex = containsQingming(items, qingMing);
        int fanginHuiIndex = containsQingming(items, qingMingFanghui);

        // 与其他清明节日同时存在时，移除 qingming_lunar 项
        if (qingMingPos != QINGMING_INDEX_OFF && qingMingIndex != QINGMING_INDEX_OFF
                && items.get(qingMingPos) != null) {
            items.remove(qingMingPos);
            return items;
        }
        if (qingMingPos != QINGMING_INDEX_OFF && fanginHuiIndex != QINGMING_INDEX_OFF
                && items.get(qingMingPos) != null) {
            items.remove(qingMingPos);
            return items;
        }

        return items;
    }

    /**
     * Judgement local Qingming holiday.
     *
     * @param items Holidays.
     * @param festivalName Qingming holiday.
     * @return Index of Qingming.
     */
    public static int containsQingming(List<SubEvent> items, String festivalName) {
        if (items == null || items.isEmpty()) {
            return QINGMING_INDEX_OFF;
        }
        // Only SimpleEvent items are compared; other SubEvent types are passed over and cannot
        // match.
        for (int i = 0; i < items.size(); i++) {
            SubEvent item = items.get(i);
            if (item instanceof SimpleEvent) {
                SimpleEvent simpleEvent = (SimpleEvent) item;
                if (simpleEvent.getTitle().equals(festivalName)) {
                    return i;
                }
            }
        }
        return QINGMING_INDEX_OFF;
    }

    /**
     * Schedules or cancels the refresh alarm.
     *
     * @param context Context.
     * @param triggerTime Time to trigger to change.
     * @param isCancel To judge whether to cancel.
     */
    public static void reScheduleSnoozeAlarms(Context context, long triggerTime, boolean isCancel) {
        Log.info(TAG, "reScheduleSnoozeAlarms isCancel" + isCancel);
        if (context == null) {
            return;
        }
        // The alarm is scheduled or cancelled only when the system service really is an
        // AlarmManager.
        Object service = context.getSystemService(Context.ALARM_SERVICE);
        if (service instanceof AlarmManager) {
            scheduleAlarm(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                    triggerTime, isCancel);
        }
    }

    /**
     * Handle the alarm.
     *
     * @param context Context.
     * @param alarmManager Alarm manager.
     * @param triggerTime Time to trigger to change.
     * @param isCancel To judge whether to cancel.
     */
    public static void scheduleAlarm(Context context, AlarmManager alarmManager,
                                     long triggerTime, boolean isCancel) {
        if (null == context || null == alarmManager) {
            return;
        }
        Object service = context.getSystemService(Context.ALARM_SERVICE);
        if (service instanceof AlarmManager) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        // Every call builds the same action, package and request code 0, so the PendingIntents
        // match. A cancel call therefore removes the alarm set by an earlier call, and a new
        // schedule replaces the pending one.
        Intent updateIntent = new Intent(ACTION_BROADCAST_REFRESH_HICAR_VIEW);
        updateIntent.putExtra(HICAR_DATA_KEY, HICAR_DATA_VALUE);
        updateIntent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
        if (null == pendingIntent) {
            Log.error(TAG, "pendingIntent = null");
            return;
        }
        if (isCancel) {
            alarmManager.cancel(pendingIntent);
        } else {
            // RTC_WAKEUP means triggerTime is wall-clock epoch milliseconds; the alarm fires
            // exactly and also while the device is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    /**
     * Saves the data for the HiCar card.
     *
     * @param context Context.
     * @param doneStr 已完成
     * @param isHeadBln 是否为表头
     * @param tomorrowStr 明天
     */
    public static void setHiCarData(Context context, String doneStr, boolean isHeadBln, String tomorrowStr) {
        if (context == null) {
            return;
        }
        // The three values are written as separate entries under the KEY_DATA_* keys.
        SubscriptionUtils.setString(context, KEY_DATA_DONE_STR, doneStr);
        SubscriptionUtils.setString(context, KEY_DATA_TOMORROW_STR, tomorrowStr);
        SubscriptionUtils.setBoolean(context, KEY_DATA_ISHEAD_BLN, isHeadBln);
    }

    /**
     * 发送监听广播.
     *
     * @param action 操作
     * @param context Context.
     */
    public static void sendEqualsHiCarAction(String action, Context context) {
        if (action == null || context == null) {
            Log.error(TAG, "action or context is null" + (null == context));
            return;
        }

        // Only time, provider, locale, time-zone, date and package-data-cleared actions send a
        // refresh; any other action is ignored.
        boolean isComTime = action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_PROVIDER_CHANGED);
        boolean isDateOrTimeZone = action.equals(Intent.ACTION_LOCALE_CHANGED)
                || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                || action.equals(Intent.ACTION_DATE_CHANGED);
        boolean isDataCleared = action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED);
        if (isComTime || isDateOrTimeZone || isDataCleared) {
            sendBroadcast(context);
        }
    }

    /**
     * 将Bitmap转换为Drawable.
     *
     * @param bitmap 原始bitmap
     * @param context Context.
     * @return option
     */
    public static Optional<Drawable> bitmapToDrawable(Bitmap bitmap, Context context) {
        if (null == context || null == bitmap) {
            Log.warning(TAG, "bitmap or context is null");
            return Optional.empty();
        }
        // The wrapper is never null here, so the Optional is only empty for null input.
        BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), bitmap);
        return Optional.ofNullable(bmpDraw);
    }

    /**
     * 获得日历Icon.
     *
     * @param context Context.
     * @return option Drawable
     */
    public static Optional<Drawable> getCalenderIconDrawable(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        // Falls back to the app icon when no dated calendar drawable can be created.
        Drawable drawableIcon = new HandCanlendarIcon(context, CustTime.getCurrentMillis())
                        .createCalendarDrawable().orElse(HwUtils.getAppIcon(context));
        return Optional.ofNullable(drawableIcon);
    }

    /**
     * 获得列表中未取消的事件.
     *
     * @param subEventList 事件列表
     * @return result
     */
    public static ArrayList<SubEvent> getNoCanceledEvent(ArrayList<SubEvent> subEventList) {
        ArrayList<SubEvent> result = new ArrayList<SubEvent>();
        if (subEventList == null) {
            return result;
        }
        // Entries that are not SimpleEvent are left out of the result.
        for (SubEvent subEvent : subEventList) {
            if (!(subEvent instanceof SimpleEvent)) {
                continue;
            }
            SimpleEvent simpleEvent = (SimpleEvent) subEvent;
            // A fresh CustTime is made for each event. All-day events are measured in UTC, so
            // their day boundaries follow UTC dates.
            CustTime time = new CustTime();
            if (simpleEvent.isAllDay()) {
                time.setTimeZone(CustTime.TIMEZONE_UTC);
            }
            // 获得现在时刻儒略日还有事件结束时间儒略日
            int currentJulianDay = CustTime.getJulianDay(System.currentTimeMillis(), time.getGmtoff());
            int endDateJulianDay = computeJulianDayDependStartAndEnd(simpleEvent.getStartMillise(),
                    simpleEvent.getEndMillise(), time);
            // All-day events count as finished once their last day is before today. For example,
            // an event for the 5th ending at midnight of the 6th counts the 5th as its last day,
            // so it is shown on the 5th and dropped from the 6th. Timed events count as finished
            // once their end millis have passed.
            boolean isFinished =
                    simpleEvent.isAllDay() && (endDateJulianDay < currentJulianDay);
            // 事件结束日期早于当前日期，不显示
            isFinished |= !simpleEvent.isAllDay() && simpleEvent.getEndMillise() < System.currentTimeMillis();
            if (!isFinished && !simpleEvent.isCanceled()) {
                result.add(subEvent);
            }
        }
        return result;
    }

    /**
     * 根据起止时间获取儒略日.
     *
     * @param startTimestamp 起始时间毫秒数
     * @param endTimestamp 结束时间毫秒数
     * @param time 用于记录结束时间的对象
     * @return int
     */
    private static int computeJulianDayDependStartAndEnd(long startTimestamp, long endTimestamp, CustTime time) {
        // Returns -1 when no CustTime is given, so no real day compares below it.
        if (time == null) {
            return -1;
        }
        // Setting time to each moment in turn makes getGmtoff give that moment's offset, e.g.
        // across a DST change; time ends up holding the end moment.
        time.set(startTimestamp);
        int startJulianDay = CustTime.getJulianDay(startTimestamp, time.getGmtoff());
        time.set(endTimestamp);
        int endJulianDay = CustTime.getJulianDay(endTimestamp, time.getGmtoff());
        int totalEndMinutes = time.getHour() * MINUTES_SIXTY + time.getMinute();
        // An end at exactly 00:00 on a later day belongs to the previous day. For example, an
        // event from the 5th to 00:00 on the 7th gives the 6th as its end day.
        if (totalEndMinutes == 0 && endJulianDay > startJulianDay) {
            endJulianDay--;
        }
        return endJulianDay;
    }

    /**
     * 发送广播进行刷新.
     *
     * @param context Context.
     */
    public static void sendBroadcast(Context context) {
        if (null == context) {
            return;
        }
        // The intent has no extras; it goes only to this package and needs the calendar access
        // permission to receive it.
        Intent refreshView = new Intent(ACTION_BROADCAST_REFRESH_HICAR_VIEW);
        refreshView.setPackage(context.getPackageName());
        context.sendBroadcast(refreshView, "com.android.calendar.huawei.permission.CALENDAR_ACCESS");
    }

    /**
     * 启动前台service.
     *
     * @param context context.
     */
    public static void startService(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, HiCarDealDataService.class);
        intent.putExtra("Foreground", "This is a foreground service.");
        // From Android O on, the service is started with startForegroundService, which expects the
        // service to call startForeground soon after it starts.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            context.startForegroundService(intent);
            Log.info(TAG, "startForegroundService");
        } else {
            Log.info(TAG, "startService");
            context.startService(intent);
        }
    }

    /**
     * 启动与hicar连接.
     *
     * @param context context.
     */
    public static void startInitHiCarCard(Context context) {
        if (null == context) {
            return;
        }
        // The card is initialised only when the HiCar screencast check reports HiCar running and
        // bound.
        boolean isHiCarRunning = CommonUtils.checkHiCarScreencastAndBind(context);
        Log.info(TAG, " isHiCarRunning = " + isHiCarRunning);
        if (isHiCarRunning) {
            HiCarDealDataService.getInstance().initCard(context.getApplicationContext());
        }
    }

    /**
     * 设置数据库中当前卡片的ID为-1.
     *
     * @param context context.
     */
    public static void setCalendarNoneId(Context context) {
        SubscriptionUtils.setInt(context, KEY_DATA_CALENDAR_CARD_ID, CALENDAR_CARD_ID_NONE);
    }

    /**
     * 获得数据库中当前卡片的ID.
     *
     * @param context context.
     * @return id
     */
    public static int getCalendarId(Context context) {
        return SubscriptionUtils.getInt(context, KEY_DATA_CALENDAR_CARD_ID, CALENDAR_CARD_ID_NONE);
    }
}
