/*
 * Builds the course-table card payload as JSON strings for the currently selected template, whose
 * id is read from shared preferences under "cur_template_id" with "default" as the fallback.
 * parseAndSetData rewrites a service response by attaching the serialized card for each dated
 * entry. getCurrentTimeData builds the same card for today and adds the current teaching week.
 * Both read the template's timing settings from the config table and the day's subjects from the
 * course table, and they turn each slot's start time into an "HH:mm-HH:mm" range through
 * getTimeList and getTimeString. timeTransfrom converts a date into a 1-based week number, counted
 * from the Monday of the term's opening week.
 */
package com.huawei.calendarsubscription.mycoursetable;

import android.content.Context;

import com.huawei.calendarsubscription.db.CourseTableCfgDbHelper;
import com.huawei.calendarsubscription.db.CourseTableDbHelper;
import com.huawei.calendarsubscription.mycoursetable.model.CourseTimeBean;
import com.huawei.calendarsubscription.mycoursetable.model.MyCourseCardData;
import com.huawei.calendarsubscription.mycoursetable.model.MySubjectInfo;
import com.huawei.calendarsubscription.mycoursetable.model.TimeTableInfo;
import com.huawei.calendarsubscription.utils.GsonUtil;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.SpUtils;
import com.huawei.calendarsubscription.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTimeTableUtils {
    public static final String SCHEDULE_SERVICE_ID = "COURSE_SCHEDULE";

    /**
     * Key under which each rewritten originalData entry carries its serialized card; an empty
     * string there means the template has no courses at all.
     */
    private static final String JSON_KEY_DAY_SCHEDULE = "scheduleInfo";
    private static final String TAG = "CourseTimeTableHelper";

    /**
     * Returns the rewritten response string. The input comes back unchanged when originalData is
     * missing or empty, or when parsing or building the result throws.
     */
    public static String parseAndSetData(Context context, String responseJsonStr) {
        String source = responseJsonStr;
        try {
            JSONObject json = new JSONObject(source);
            String serviceId = json.optString("serviceID");
            JSONArray originalArray = json.optJSONArray("originalData");
            // optString yields "" for a missing key and optJSON* yields null; org.json's put
            // removes a key whose value is null, so a missing relateAPP or externalLink is simply
            // absent from the output.
            JSONObject app = json.optJSONObject("relateAPP");
            JSONArray link = json.optJSONArray("externalLink");
            String ext = json.optString("extensions");
            String currentTemplateId = SpUtils.getString(context, "cur_template_id", "default");
            if (originalArray != null && originalArray.length() > 0) {
                JSONArray originalArrayNew = new JSONArray();
                for (int i = 0; i < originalArray.length(); i++) {
                    JSONObject originalJson = originalArray.optJSONObject(i);
                    String date = originalJson.optString("date");
                    String data = originalJson.optString("data");
                    String dataVer = originalJson.optString("dataVer");
                    // The config lookup does not depend on the entry, so every iteration gets the
                    // same timetable settings; only the date changes the subject query.
                    TimeTableInfo timeInfo = CourseTableCfgDbHelper.getInstance().queryByTemplateId(context, currentTemplateId);
                    List<MySubjectInfo> courseList = CourseTableDbHelper.getInstance().queryDayInfoByDate(context, currentTemplateId, date, timeInfo.getOpenTime(), timeInfo.getWeeksNum());
                    String scheduleData = "";
                    // The card is left empty only when the day has no subjects and the whole
                    // template has none; a template with courses on other days still yields a card
                    // with an empty subject list.
                    if (courseList.size() <= 0 && CourseTableDbHelper.getInstance().queryByTemplateId(context, currentTemplateId).size() <= 0) {
                        scheduleData = "";
                    } else {
                        MyCourseCardData cardData = new MyCourseCardData();
                        cardData.setMySubjectInfoList(courseList);
                        // Each slot start becomes a range of unitTime minutes, so a 45-minute unit
                        // and an 08:00 slot give "08:00-08:45".
                        cardData.setTimeAm(getTimeList(timeInfo.getUnitTime(), timeInfo.getTimeAm()));
                        cardData.setTimePm(getTimeList(timeInfo.getUnitTime(), timeInfo.getTimePm()));
                        cardData.setTimeNight(getTimeList(timeInfo.getUnitTime(), timeInfo.getTimeNight()));
                        cardData.setIsShowWeekends(timeInfo.isShowWeekend() ? "Y" : "N");
                        // Numbers are stored as strings, e.g. a unit time of 45 becomes "45".
                        cardData.setCourseDuration(timeInfo.getUnitTime() + "");
                        cardData.setRestDuration(timeInfo.getRecessTime() + "");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        cardData.setStartTerm(sdf.format(timeInfo.getOpenTime()));
                        cardData.setTotalWeeks(timeInfo.getWeeksNum() + "");
                        scheduleData = GsonUtil.toJson(cardData);
                    }
                    // Each entry is rebuilt from only date, data and dataVer plus scheduleInfo, so
                    // any other keys on an entry are not carried over.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("date", date);
                    jsonObject.put("data", data);
                    jsonObject.put("dataVer", dataVer);
                    jsonObject.put(JSON_KEY_DAY_SCHEDULE, scheduleData);
                    originalArrayNew.put(jsonObject);
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("serviceID", serviceId);
                    obj.put("originalData", originalArrayNew);
                    obj.put("relateAPP", app);
                    obj.put("externalLink", link);
                    obj.put("extensions", ext);
                    // source is replaced only after the whole object is built, so a failure while
                    // building leaves the original response to be returned.
                    source = obj.toString();
                } catch (JSONException e) {
                    HwLog.error(TAG, "handleResponseData " + HwLog.printException(e));
                    return source;
                }
            }
        } catch (JSONException e2) {
            // Any JSON failure, including one inside the loop, is only printed; source still holds
            // the input at that point and is returned as is.
            e2.printStackTrace();
        }
        return source;
    }

    /**
     * Builds today's card using the same rules as parseAndSetData, returning "" under the same
     * empty-template condition; unlike that method it also fills in the current week.
     */
    public static String getCurrentTimeData() {
        String data = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateTime = sdf.format(new Date());
        String currentTemplateId = SpUtils.getString(Utils.getAppContext(), "cur_template_id", "default");
        TimeTableInfo timeInfo = CourseTableCfgDbHelper.getInstance().queryByTemplateId(Utils.getAppContext(), currentTemplateId);
        List<MySubjectInfo> courseList = CourseTableDbHelper.getInstance().queryDayInfoByDate(Utils.getAppContext(), currentTemplateId, dateTime, timeInfo.getOpenTime(), timeInfo.getWeeksNum());
        if (courseList.size() <= 0 && CourseTableDbHelper.getInstance().queryByTemplateId(Utils.getAppContext(), currentTemplateId).size() <= 0) {
            data = "";
        } else {
            MyCourseCardData cardData = new MyCourseCardData();
            cardData.setMySubjectInfoList(courseList);
            cardData.setTimeAm(getTimeList(timeInfo.getUnitTime(), timeInfo.getTimeAm()));
            cardData.setTimePm(getTimeList(timeInfo.getUnitTime(), timeInfo.getTimePm()));
            cardData.setTimeNight(getTimeList(timeInfo.getUnitTime(), timeInfo.getTimeNight()));
            cardData.setIsShowWeekends(timeInfo.isShowWeekend() ? "Y" : "N");
            cardData.setCourseDuration(timeInfo.getUnitTime() + "");
            cardData.setRestDuration(timeInfo.getRecessTime() + "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            cardData.setStartTerm(simpleDateFormat.format(timeInfo.getOpenTime()));
            cardData.setTotalWeeks(timeInfo.getWeeksNum() + "");
            // Week is counted from the term's opening week; for a date 9 days after that week's
            // Monday, this gives 2.
            cardData.setCurrentWeek(timeTransfrom(new Date(), timeInfo.getOpenTime()));
            data = GsonUtil.toJson(cardData);
        }
        return data;
    }

    /**
     * End time = start + unitTime minutes, with overflowing minutes carried into the hour.
     * Example: unitTime 45 and start 08:30 give hour 0 and minute 45; 30 + 45 = 75 ≥ 60, so hour 1
     * and minute 15, producing "08:30-09:15". An empty list yields an empty result.
     */
    public static List<String> getTimeList(int unitTime, List<CourseTimeBean> times) {
        List<String> stringList = new ArrayList<>();
        if (times.size() > 0) {
            for (CourseTimeBean courseTime : times) {
                int hour = unitTime / 60;
                int minute = unitTime % 60;
                if (courseTime.getMinute() + minute >= 60) {
                    hour = hour + 1;
                    minute = courseTime.getMinute() + minute - 60;
                } else {
                    minute = courseTime.getMinute() + minute;
                }

                // When the end would reach hour 24 or later, the end is set equal to the start,
                // e.g. 23:30 with 45 minutes gives "23:30-23:30".
                if (courseTime.getHour() + hour >= 24) {
                    hour = 0;
                    minute = courseTime.getMinute();
                }
                stringList.add(getTimeString(courseTime.getHour(), courseTime.getMinute()) + "-"
                        + getTimeString(courseTime.getHour() + hour, minute));
            }
        }
        return stringList;
    }

    /**
     * Pads single-digit parts with a leading zero, e.g. (8, 5) gives "08:05"; two-digit values are
     * unchanged.
     */
    public static String getTimeString(int hour, int minute) {
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }

    public static int timeTransfrom(Date date, Date timeBegin) {
        // 根据传入的date，获取“第几周”
        final Calendar cal = Calendar.getInstance();
        cal.setTime(timeBegin);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Calendar numbers Sunday as 1, so with Monday as the first day a Sunday is stepped back
        // to Saturday; this keeps the next subtraction inside the week that ends on that Sunday.
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DATE, -1);
        }
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DATE, 0);
        // Moves back to that week's Monday and keeps timeBegin's time of day. For a Wednesday (4),
        // this is 2 - 4 = -2 days.
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - weekDay);
        long week = cal.getTime().getTime();
        // All the divisions here are long integer divisions that truncate before floor runs. A
        // date less than a week before that Monday therefore still counts as week 1, and 9 days
        // after it gives 1 full week, so the method returns 2.
        double count = Math.floor(((date.getTime() - week) / 1000 + 1) / 60 / 60 / 24 / 7);
        return (int) (count + 1);
    }

}
