/*
 * Stores single course entries in CALENDER_TIME_TABLE_T1, each tied to a timetable by template_id.
 * It answers what the course views ask for: all entries of a timetable, one entry by row id, and
 * the entries that fall on a given date. Like the settings helper, it plugs into
 * BaseSubscriptionDbHelper by supplying the table name, the column list and the
 * cursor-to-MySubjectInfo conversion, and it is used through one shared instance.
 * queryDayInfoByDate turns a date into a week number and a weekday from 1 to 7, filters rows by
 * weekday in SQL, then filters by week in Java. insertOrUpdateByTemplateId looks for an identical
 * slot before choosing between insert and update.
 */
package com.huawei.calendarsubscription.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.calendarsubscription.mycoursetable.CourseTimeTableUtils;
import com.huawei.calendarsubscription.mycoursetable.model.MySubjectInfo;
import com.huawei.calendarsubscription.utils.HwLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * CourseTableDbHelper
 *
 */
public class CourseTableDbHelper extends BaseSubscriptionDbHelper<MySubjectInfo> {
    /**
     * COLUMN_TEMPLATE_ID
     */
    public static final String COLUMN_TEMPLATE_ID = "template_id";
    /**
     * TABLE_NAME
     */
    public static final String TABLE_NAME = "CALENDER_TIME_TABLE_T1";
    private static final String TAG = "TimeTableDbHelper";

    /**
     * COLUMN_NAME
     */
    public static final String COLUMN_NAME = "name";
    /**
     * COLUMN_ROOM
     */
    public static final String COLUMN_ROOM = "room";
    /**
     * COLUMN_START
     */
    public static final String COLUMN_START = "start";
    /**
     * COLUMN_STEP
     */
    public static final String COLUMN_STEP = "step";
    /**
     * COLUMN_TEACHER
     */
    public static final String COLUMN_TEACHER = "teacher";
    /**
     * COLUMN_WEEKLIST
     */
    public static final String COLUMN_WEEKLIST = "weeklist";
    /**
     * COLUMN_COLOR
     */
    public static final String COLUMN_COLOR = "color";
    /**
     * COLUMN_DAY
     */
    public static final String COLUMN_DAY = "day";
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
     * Every name here must exist in the table built by
     * SubscriptionOpenHelper.createTimeScheduleTable, because the base query asks for all of them.
     */
    private static final String[] PROJECTIONS = {"_id", "service_id", COLUMN_TEMPLATE_ID,
            COLUMN_NAME, COLUMN_ROOM, COLUMN_TEACHER, COLUMN_WEEKLIST, COLUMN_START, COLUMN_COLOR, COLUMN_STEP,
            COLUMN_DAY, COLUMN_RESERVED1, COLUMN_RESERVED2, COLUMN_RESERVED3, COLUMN_RESERVED4, COLUMN_RESERVED5,
            COLUMN_RESERVED6};

    private static CourseTableDbHelper courseTableDbHelper = null;

    private CourseTableDbHelper() {

    }

    /**
     * getInstance
     *
     * @return CourseTableDbHelper
     */
    public synchronized static CourseTableDbHelper getInstance() {
        if (courseTableDbHelper == null) {
            courseTableDbHelper = new CourseTableDbHelper();
        }
        return courseTableDbHelper;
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
    protected List<MySubjectInfo> queryFromCursor(Cursor cursor) {
        List<MySubjectInfo> list = new ArrayList<>(0);
        if (cursor != null) {
            // Reads every row from before-first to last; a null cursor gives an empty list.
            while (cursor.moveToNext()) {
                MySubjectInfo info = new MySubjectInfo(cursor);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * query subjects by templateId
     *
     * @param context Context
     * @param templateId String
     * @return List<MySubjectInfo>
     */
    public List<MySubjectInfo> queryByTemplateId(Context context, String templateId) {
        if (TextUtils.isEmpty(templateId)) {
            HwLog.error(TAG, "queryByTemplateId, templateId id is null.");
            // Collections.emptyList() is immutable, so callers must not add to the list returned
            // for a blank id.
            return Collections.emptyList();
        }

        String selection = COLUMN_TEMPLATE_ID + " = ?";
        String[] selectionArgs = {templateId};
        // Returns every entry of the timetable, highest _id first.
        return query(context, getProjections(), selection, selectionArgs, "_id" + " DESC");
    }

    /**
     * delete timetable info by templateId
     *
     * @param context Context
     * @param templateId String
     * @return long
     */
    public long deleteByTemplateId(Context context, String templateId) {
        if (TextUtils.isEmpty(templateId)) {
            HwLog.error(TAG, "deleteByServiceId, serviceId is empty.");
            return -1;
        }
        String whereClause = COLUMN_TEMPLATE_ID + " = ? ";
        String[] whereArgs = {templateId};
        return delete(context, whereClause, whereArgs);
    }

    /**
     * queryDayInfoByDate
     *
     * @param context Context
     * @param templateId String
     * @param openTimeStr String
     * @param queryData Date
     * @param registWeeks int
     * @return List<MySubjectInfo>
     */
    public List<MySubjectInfo> queryDayInfoByDate(Context context, String templateId, String openTimeStr, Date
            queryData, int registWeeks) {
        List<MySubjectInfo> resultInfoList = new ArrayList<>();
        // With the yyyy-MM-dd pattern, openTimeStr must be a year-month-day string. Anything
        // sdf.parse cannot read ends in the ParseException branch and returns an empty list.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int openTimeToQueryData;
        int queryDay;
        try {

            // The result is used below as a 1-based week number. Only values from 1 to registWeeks
            // go on to the database query.
            openTimeToQueryData = CourseTimeTableUtils.timeTransfrom(sdf.parse(openTimeStr), queryData);

            // sunday is 7, monday is 1

            Calendar openCalendar = Calendar.getInstance();
            openCalendar.setTime(sdf.parse(openTimeStr));

            // Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Subtracting 1 and mapping 0
            // to 7 gives Monday 1 through Sunday 7, the numbering used for the day column.
            // Example: a Wednesday gives 4 - 1 = 3, and a Sunday gives 1 - 1 = 0, which becomes 7.
            // Here the weekday is taken from the parsed open date.
            int queryDayTem = openCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (queryDayTem == 0) {
                queryDay = 7;
            } else {
                queryDay = queryDayTem;
            }

            openCalendar.set(Calendar.MINUTE, 0);
            openCalendar.set(Calendar.HOUR_OF_DAY, 0);
            openCalendar.set(Calendar.SECOND, 0);

            // Formatting queryData and parsing it back drops its time of day and leaves midnight
            // of the same date, so the comparison below is between whole days.
            String queryDateStr = sdf.format(queryData);
            Calendar queryCalendar = Calendar.getInstance();
            queryCalendar.setTime(sdf.parse(queryDateStr));

            queryCalendar.set(Calendar.MINUTE, 0);
            queryCalendar.set(Calendar.HOUR_OF_DAY, 0);
            queryCalendar.set(Calendar.SECOND, 0);

            if (openCalendar.getTime().compareTo(queryCalendar.getTime()) < 0) {
                return resultInfoList;
            }
            // A week number past the registered number of weeks returns an empty list.
            if (openTimeToQueryData > registWeeks) {
                return resultInfoList;
            }
            // the begin week number is 1
            if (openTimeToQueryData < 1) {
                return resultInfoList;
            }
        } catch (ParseException exception) {
            return resultInfoList;
        }

        // The template id is checked only after the date checks. With a blank id, an out-of-range
        // date returns the mutable empty list from above, and an in-range date returns the
        // immutable one.
        if (TextUtils.isEmpty(templateId)) {
            HwLog.error(TAG, "queryByTemplateId, templateId id is null.");
            return Collections.emptyList();
        }

        String selection = COLUMN_TEMPLATE_ID + " = ? AND " + COLUMN_DAY + " = ?";
        // The weekday is bound as a string because selectionArgs is a String[]. SQL filters by
        // template and weekday; week membership is checked in Java below against the parsed week
        // list.
        String[] selectionArgs = {templateId, "" + queryDay};
        List<MySubjectInfo> queryList = query(context, getProjections(), selection, selectionArgs, "_id"
                + " DESC");
        for (MySubjectInfo info : queryList) {
            List<Integer> allWeekList = info.getWeekList();
            // List only has indexOf(Object), so the int is boxed to an Integer and matched with
            // equals. A result of -1 means the course does not run in that week.
            int weekPostion = allWeekList.indexOf(openTimeToQueryData);
            if (weekPostion != -1) {
                resultInfoList.add(info);
            }
        }
        return resultInfoList;
    }

    /**
     * query by inner Id
     *
     * @param context Context
     * @param templateId String
     * @param mySubjectId long
     * @return List<MySubjectInfo>
     */
    public List<MySubjectInfo> queryByDbLineId(Context context, String templateId, long mySubjectId) {
        if (TextUtils.isEmpty(templateId)) {
            HwLog.error(TAG, "queryByTemplateId, templateId id is null.");
            return Collections.emptyList();
        }

        // _id is the autoincrement primary key, so at most one row matches. The template condition
        // also makes the lookup miss when that row belongs to another timetable.
        String selection = COLUMN_TEMPLATE_ID + " = ? AND " + "_id" + " = ?";
        String[] selectionArgs = {templateId, "" + mySubjectId};
        return query(context, getProjections(), selection, selectionArgs, "_id"
                + " DESC");
    }

    /**
     * update or insert info
     *
     * @param context Context
     * @param templateId String
     * @param info MySubjectInfo
     * @return long
     */
    public long insertOrUpdateByTemplateId(Context context, String templateId, MySubjectInfo info) {
        // Only a null context is rejected here; templateId and info are used as given.
        if (context == null) {
            HwLog.info(TAG, "update, context is null");
            return -1;
        }

        // Two rows count as the same slot when template, start, step, weekday and the raw weeklist
        // text all match. Name, room, teacher and color are not compared, so changing only those
        // fields updates the existing row instead of adding one.
        String selection = COLUMN_TEMPLATE_ID + " = ? AND ";
        selection = selection.concat(COLUMN_START + " = ? AND ");
        selection = selection.concat(COLUMN_STEP + " = ? AND ");
        selection = selection.concat(COLUMN_DAY + " = ? AND ");
        selection = selection.concat(COLUMN_WEEKLIST + " = ?");

        // getWeekListSrc supplies the stored text form of the weeks, so the weeklist test is an
        // exact string match, not a comparison of week sets.
        String[] selectionArgs = {templateId, "" + info.getStart(), "" + info.getStep(), "" + info.getDay(), info
                .getWeekListSrc()};

        List<MySubjectInfo> allData = query(context, getProjections(), selection, selectionArgs, "_id"
                + " DESC");
        long ret = -1;
        // No matching slot, so the entry goes through the base insert.
        if (allData.size() == 0) {
            insert(context, info);
        } else {
            SQLiteDatabase database = null;
            try {
                // The transaction is marked successful only after update returns normally.
                // endTransaction runs in finally on every path, even when beginWritableTransaction
                // threw and database is still null.
                database = beginWritableTransaction(context);
                // The update uses the same selection and arguments as the lookup, so every
                // duplicate of the slot is overwritten. SQLiteDatabase.update returns how many
                // rows changed, and that count is stored in ret.
                ret = database.update(getTableName(), info.toContentValues(), selection, selectionArgs);
                database.setTransactionSuccessful();
            } catch (IllegalArgumentException | SQLException exception) {
                HwLog.error(TAG, "update Args Exception. " + HwLog.printException(exception));
            } finally {
                endTransaction(database);
            }
        }
        return ret;
    }

}
