/*
 * Models one course timetable and maps it to and from a database row, building on the fields that
 * BaseSubscriptionInfo handles. The Cursor constructor reads each column by name, and
 * toContentValues writes the same column names back. A round trip therefore needs both sides to
 * keep matching keys. The open date travels as epoch milliseconds and the weekend flag as 1 or 0.
 * The three lesson-time lists travel as JSON arrays of CourseTimeBean. Defaults in the field
 * initialisers apply to a new, unsaved timetable.
 */
package com.huawei.calendarsubscription.mycoursetable.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.calendarsubscription.model.BaseSubscriptionInfo;
import com.huawei.calendarsubscription.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 课程表信息
 *
 */
public class TimeTableInfo extends BaseSubscriptionInfo {
    /**
     * 课表名称，如：XXXX-XXXX学年（期）课程表
     */
    private String name = "默认课程表";
    /**
     * 课程表id
     */
    private String templateId;
    /**
     * 学年学期
     */
    private String term;
    /**
     * 开学第一天
     */
    private Date openTime;
    /**
     * 课表共计周数
     */
    private int weeksNum = 20;
    /**
     * 是否显示周末课程
     */
    private boolean showWeekend;
    /**
     * 上午节次
     */
    private List<CourseTimeBean> timeAm = new ArrayList<>();
    /**
     * 下午节次
     */
    private List<CourseTimeBean> timePm = new ArrayList<>();
    /**
     * 晚上节次
     */
    private List<CourseTimeBean> timeNight = new ArrayList<>();
    /**
     * 每节时间
     */
    private int unitTime = 50;
    /**
     * 课间休息时间
     */
    private int recessTime = 10;
    /**
     * 预留字段
     */
    private String reserved1 = "";
    /**
     * Like reserved1, the columns reserved2 to reserved6 are read and written verbatim under their
     * own names and are not interpreted here.
     */
    private String reserved2 = "";
    private String reserved3 = "";
    private String reserved4 = "";
    private String reserved5 = "";
    private String reserved6 = "";

    public TimeTableInfo() {
        super();
        // Sets the default open date to today in local time, with hour, minute and second zeroed.
        // Milliseconds are left as Calendar.getInstance() set them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        openTime = calendar.getTime();
    }

    public TimeTableInfo(Cursor cursor) {
        super(cursor);
        // With a null cursor every field keeps its initialiser value. openTime stays null, because
        // only the no-argument constructor assigns it.
        if (cursor == null) {
            return;
        }
        name = cursor.getString(cursor.getColumnIndex("name"));
        templateId = cursor.getString(cursor.getColumnIndex("template_id"));
        // open_time holds epoch milliseconds, matching what toContentValues writes from
        // openTime.getTime().
        openTime = formatTime(cursor.getLong(cursor.getColumnIndex("open_time")));
        term = cursor.getString(cursor.getColumnIndex("term"));
        weeksNum = cursor.getInt(cursor.getColumnIndex("weeks_num"));
        // show_weekend is stored as an int. Only 1 reads back as true.
        showWeekend = formatShowWeekend(cursor.getInt(
                cursor.getColumnIndex("show_weekend")));
        // Each time column holds a JSON array that GsonUtil turns back into CourseTimeBean
        // objects.
        timeAm = getCourseTimeList(cursor.getString(
                cursor.getColumnIndex("time_am")));
        timePm = getCourseTimeList(cursor.getString(
                cursor.getColumnIndex("time_pm")));
        timeNight = getCourseTimeList(cursor.getString(
                cursor.getColumnIndex("time_night")));
        // Stored values replace the field defaults of 50 and 10 minutes.
        unitTime = cursor.getInt(cursor.getColumnIndex("unit_time"));
        recessTime = cursor.getInt(cursor.getColumnIndex("recess_time"));
        reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
        reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
        reserved3 = cursor.getString(cursor.getColumnIndex("reserved3"));
        reserved4 = cursor.getString(cursor.getColumnIndex("reserved4"));
        reserved5 = cursor.getString(cursor.getColumnIndex("reserved5"));
        reserved6 = cursor.getString(cursor.getColumnIndex("reserved6"));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getOpenTime() {
        return openTime;
    }

    public void setOpenTime(Date openTime) {
        this.openTime = openTime;
    }

    public int getWeeksNum() {
        return weeksNum;
    }

    public void setWeeksNum(int weeksNum) {
        this.weeksNum = weeksNum;
    }

    public boolean isShowWeekend() {
        return showWeekend;
    }

    public void setShowWeekend(boolean showWeekend) {
        this.showWeekend = showWeekend;
    }

    public List<CourseTimeBean> getTimeAm() {
        return timeAm;
    }

    public void setTimeAm(List<CourseTimeBean> timeAm) {
        this.timeAm = timeAm;
    }

    public List<CourseTimeBean> getTimePm() {
        return timePm;
    }

    public void setTimePm(List<CourseTimeBean> timePm) {
        this.timePm = timePm;
    }

    public List<CourseTimeBean> getTimeNight() {
        return timeNight;
    }

    public void setTimeNight(List<CourseTimeBean> timeNight) {
        this.timeNight = timeNight;
    }

    public int getUnitTime() {
        return unitTime;
    }

    public void setUnitTime(int unitTime) {
        this.unitTime = unitTime;
    }

    public int getRecessTime() {
        return recessTime;
    }

    public void setRecessTime(int recessTime) {
        this.recessTime = recessTime;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public String getReserved4() {
        return reserved4;
    }

    public void setReserved4(String reserved4) {
        this.reserved4 = reserved4;
    }

    public String getReserved5() {
        return reserved5;
    }

    public void setReserved5(String reserved5) {
        this.reserved5 = reserved5;
    }

    public String getReserved6() {
        return reserved6;
    }

    public void setReserved6(String reserved6) {
        this.reserved6 = reserved6;
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the base class's values so that its columns are kept, then adds this class's
        // columns. The keys must match the names the Cursor constructor reads.
        ContentValues values = super.toContentValues();
        values.put("name", name);
        values.put("template_id", templateId);
        values.put("open_time", openTime.getTime());
        values.put("weeks_num", weeksNum);
        values.put("term", term);
        // Writes the weekend flag as 1 or 0, which formatShowWeekend maps back to the boolean.
        values.put("show_weekend", showWeekend ? 1 : 0);
        // Each list is serialised with a plain Gson instance. That writes hour, minute and isValid
        // for every bean but not the transient conflict flag.
        values.put("time_am", getCourseTimeString(timeAm));
        values.put("time_pm", getCourseTimeString(timePm));
        values.put("time_night", getCourseTimeString(timeNight));
        values.put("unit_time", unitTime);
        values.put("recess_time", recessTime);
        values.put("reserved1", reserved1);
        values.put("reserved2", reserved2);
        values.put("reserved3", reserved3);
        values.put("reserved4", reserved4);
        values.put("reserved5", reserved5);
        values.put("reserved6", reserved6);
        return values;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getTerm() {
        return term;
    }

    private Date formatTime(long time) {
        return new Date(time);
    }

    private List<CourseTimeBean> getCourseTimeList(String json) {
        return GsonUtil.toList(json, CourseTimeBean.class);
    }

    private String getCourseTimeString(List<CourseTimeBean> courseTimeBeans) {
        // The TypeToken keeps the generic element type, which is otherwise erased at runtime, so
        // Gson serialises each element as a CourseTimeBean.
        Type type = new TypeToken<List<CourseTimeBean>>() {
        }.getType();
        return new Gson().toJson(courseTimeBeans, type);
    }

    private boolean formatShowWeekend(int showWeekend) {
        // Values such as 0, 2 or -1 all give false.
        return showWeekend == 1;
    }
}
