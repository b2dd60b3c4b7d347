/*
 * Reads and writes the course-table settings rows of CALENDER_COURSE_TABLE by template id, using
 * the generic query, delete and update methods of BaseSubscriptionDbHelper. The base class gets
 * the table and columns from getTableName and getProjections, and hands each result cursor to
 * queryFromCursor, which turns every row into a TimeTableInfo. All callers share one lazily
 * created instance through getInstance. SubscriptionOpenHelper builds the table's schema from
 * these constants, with template_id as primary key, so a column added here must also be added
 * there.
 */
package com.huawei.calendarsubscription.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.calendarsubscription.mycoursetable.model.TimeTableInfo;
import com.huawei.calendarsubscription.utils.HwLog;

import java.util.ArrayList;
import java.util.List;

/**
 * CourseTableCfgDbHelper
 *
 */
public class CourseTableCfgDbHelper extends BaseSubscriptionDbHelper<TimeTableInfo> {
    /**
     * TABLE_NAME
     */
    public static final String TABLE_NAME = "CALENDER_COURSE_TABLE";
    private static final String TAG = "CourseTableDbHelper";
    /**
     * COLUMN_NAME
     */
    public static final String COLUMN_NAME = "name";
    /**
     * COLUMN_TERM
     */
    public static final String COLUMN_TERM = "term";
    /**
     * COLUMN_OPEN_TIME
     */
    public static final String COLUMN_OPEN_TIME = "open_time";
    /**
     * COLUMN_WEEKS
     */
    public static final String COLUMN_WEEKS = "weeks_num";
    /**
     * COLUMN_SHOW_WEEKEND
     */
    public static final String COLUMN_SHOW_WEEKEND = "show_weekend";
    /**
     * COLUMN_COURSE_TIME_AM
     */
    public static final String COLUMN_COURSE_TIME_AM = "time_am";
    /**
     * COLUMN_COURSE_TIME_PM
     */
    public static final String COLUMN_COURSE_TIME_PM = "time_pm";
    /**
     * COLUMN_COURSE_TIME_NIGHT
     */
    public static final String COLUMN_COURSE_TIME_NIGHT = "time_night";
    /**
     * COLUMN_COURSE_UNIT_TIME
     */
    public static final String COLUMN_COURSE_UNIT_TIME = "unit_time";
    /**
     * COLUMN_TEMPLATE_ID
     */
    public static final String COLUMN_TEMPLATE_ID = "template_id";
    /**
     * COLUMN_RESERVED1
     */
    public static final String COLUMN_RESERVED1 = "reserved1";
    /**
     * COLUMN_RESERVED2
     */
    public static final String COLUMN_RESERVED2 = "reserved2";
    /**
     * COLUMN_RESERVED3
     */
    public static final String COLUMN_RESERVED3 = "reserved3";
    /**
     * COLUMN_RESERVED4
     */
    public static final String COLUMN_RESERVED4 = "reserved4";
    /**
     * COLUMN_RESERVED5
     */
    public static final String COLUMN_RESERVED5 = "reserved5";
    /**
     * COLUMN_RESERVED6
     */
    public static final String COLUMN_RESERVED6 = "reserved6";
    /**
     * COLUMN_COURSE_RECESS_TIME
     */
    public static final String COLUMN_COURSE_RECESS_TIME = "recess_time";

    /**
     * The base query methods receive this column list through getProjections. Every name here must
     * exist in the table built by SubscriptionOpenHelper.createTimeTable. _id and service_id are
     * written literally because this class has no constants for them.
     */
    private static final String[] PROJECTIONS = {"_id", "service_id", COLUMN_TEMPLATE_ID,
            COLUMN_NAME, COLUMN_OPEN_TIME, COLUMN_WEEKS, COLUMN_SHOW_WEEKEND, COLUMN_COURSE_TIME_AM,
            COLUMN_COURSE_TIME_PM, COLUMN_COURSE_TIME_NIGHT, COLUMN_TERM, COLUMN_COURSE_UNIT_TIME,
            COLUMN_COURSE_RECESS_TIME, COLUMN_RESERVED1, COLUMN_RESERVED2, COLUMN_RESERVED3, COLUMN_RESERVED4,
            COLUMN_RESERVED5, COLUMN_RESERVED6};

    private static CourseTableCfgDbHelper sCourseTableCfgDbHelper = null;

    private CourseTableCfgDbHelper() {

    }

    /**
     * getInstance
     *
     * @return CourseTableCfgDbHelper
     */
    public synchronized static CourseTableCfgDbHelper getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        // The private constructor keeps other classes from making more.
        if (sCourseTableCfgDbHelper == null) {
            sCourseTableCfgDbHelper = new CourseTableCfgDbHelper();
        }
        return sCourseTableCfgDbHelper;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[] getProjections() {
        return PROJECTIONS;
    }

    @Override
    protected List<TimeTableInfo> queryFromCursor(Cursor cursor) {

        List<TimeTableInfo> list = new ArrayList<>(0);
        if (cursor != null) {
            // moveToNext starts from before the first row, so every row is read once. A null
            // cursor yields an empty list, not null.
            while (cursor.moveToNext()) {
                TimeTableInfo info = new TimeTableInfo(cursor);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * query timetable info by templateId
     *
     * @param context Context
     * @param templateId String
     * @return TimeTableInfo
     */
    public TimeTableInfo queryByTemplateId(Context context, String templateId) {
        // A blank or null id returns an empty TimeTableInfo rather than null. Callers get a
        // non-null object whether the id is missing or no row matches.
        if (TextUtils.isEmpty(templateId)) {
            HwLog.error(TAG, "queryByTemplateId, templateId id is null.");
            return new TimeTableInfo();
        }

        String selection = COLUMN_TEMPLATE_ID + " = ?";
        String[] selectionArgs = {templateId};
        List<TimeTableInfo> allData = query(context, getProjections(), selection, selectionArgs, "_id"
                + " DESC");
        // template_id is the primary key of this table, so at most one row matches. If several
        // ever did, the _id DESC order and get(0) would pick the one with the highest _id.
        if (allData != null && !allData.isEmpty()) {
            return allData.get(0);
        } else {
            return new TimeTableInfo();
        }
    }

    /**
     * delete timetable info by templateId
     *
     * @param context Context
     * @param templateId String
     * @return long
     */
    public long deleteByTemplateId(Context context, String templateId) {
        // Returns -1 without touching the database when the id is blank; otherwise the result
        // comes from the base delete.
        if (TextUtils.isEmpty(templateId)) {
            HwLog.error(TAG, "deleteByServiceId, serviceId is empty.");
            return -1;
        }
        String whereClause = COLUMN_TEMPLATE_ID + " = ? ";
        String[] whereArgs = {templateId};
        return delete(context, whereClause, whereArgs);
    }

    /**
     * update by templateId
     *
     * @param context Context
     * @param info TimeTableInfo
     * @return long
     */
    public long updateByTemplateId(Context context, TimeTableInfo info) {
        String whereClause = COLUMN_TEMPLATE_ID + " = ? ";
        // The row is chosen by info's own template id and overwritten with info.toContentValues(),
        // so the id must be set on info before calling. Unlike the other methods, there is no
        // blank-id check here.
        String[] whereArgs = {info.getTemplateId()};
        return update(context, info.toContentValues(), whereClause, whereArgs);
    }

}
