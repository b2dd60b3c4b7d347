package com.huawei.calendarsubscription.mycoursetable.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.huawei.calendarsubscription.db.CourseTableDbHelper;
import com.huawei.calendarsubscription.model.BaseSubscriptionInfo;
import com.huawei.calendarsubscription.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One course of a timetable: what, where, on which weekday and slots, in which weeks. It is
 * written into the course card JSON with Gson.
 */
public class MySubjectInfo extends BaseSubscriptionInfo {
    // Timetable id
    private String templateId = "";
    // Course name
    private String name = "";
    // Classroom
    private String room = "";
    // First slot of the day, 1-based
    private int start = 0;
    // Number of slots
    private int step = 0;
    // Teacher
    private String teacher = "";
    // Weeks of the term the course takes place in, 1-based
    private List<Integer> weekList = new ArrayList<>();
    // Weekday, Monday 1 to Sunday 7
    private int day = 0;
    // Display color
    private String color = "";
    // Start "yyyy-MM-dd HH:mm" on a given date, set when looked up for that date
    private String time = "";
    private transient String reserved1 = "";
    private transient String reserved2 = "";
    private transient String reserved3 = "";
    private transient String reserved4 = "";
    private transient String reserved5 = "";
    private transient String reserved6 = "";

    /**
     * The cursor must hold the columns of CourseTableDbHelper's projection; the week list is
     * stored as a JSON array.
     */
    public MySubjectInfo(Cursor cursor) {
        super(cursor);
        if (cursor != null) {
            templateId = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_TEMPLATE_ID));
            name = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_NAME));
            room = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_ROOM));
            start = cursor.getInt(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_START));
            step = cursor.getInt(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_STEP));
            teacher = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_TEACHER));
            List<Integer> weeks = GsonUtil.toList(cursor.getString(
                    cursor.getColumnIndex(CourseTableDbHelper.COLUMN_WEEKLIST)), Integer.class);
            weekList = weeks == null ? new ArrayList<>() : weeks;
            day = cursor.getInt(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_DAY));
            color = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_COLOR));
            reserved1 = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_RESERVED1));
            reserved2 = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_RESERVED2));
            reserved3 = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_RESERVED3));
            reserved4 = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_RESERVED4));
            reserved5 = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_RESERVED5));
            reserved6 = cursor.getString(cursor.getColumnIndex(CourseTableDbHelper.COLUMN_RESERVED6));
        }
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getStep() {
        return step;
    }

    public int getDay() {
        return day;
    }

    public List<Integer> getWeekList() {
        return weekList;
    }

    /**
     * The week list as stored in the table
     *
     * @return JSON array text
     */
    public String getWeekListSrc() {
        return new Gson().toJson(weekList);
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(CourseTableDbHelper.COLUMN_TEMPLATE_ID, templateId);
        values.put(CourseTableDbHelper.COLUMN_NAME, name);
        values.put(CourseTableDbHelper.COLUMN_ROOM, room);
        values.put(CourseTableDbHelper.COLUMN_START, start);
        values.put(CourseTableDbHelper.COLUMN_STEP, step);
        values.put(CourseTableDbHelper.COLUMN_TEACHER, teacher);
        values.put(CourseTableDbHelper.COLUMN_WEEKLIST, getWeekListSrc());
        values.put(CourseTableDbHelper.COLUMN_DAY, day);
        values.put(CourseTableDbHelper.COLUMN_COLOR, color);
        values.put(CourseTableDbHelper.COLUMN_RESERVED1, reserved1);
        values.put(CourseTableDbHelper.COLUMN_RESERVED2, reserved2);
        values.put(CourseTableDbHelper.COLUMN_RESERVED3, reserved3);
        values.put(CourseTableDbHelper.COLUMN_RESERVED4, reserved4);
        values.put(CourseTableDbHelper.COLUMN_RESERVED5, reserved5);
        values.put(CourseTableDbHelper.COLUMN_RESERVED6, reserved6);
        return values;
    }
}
