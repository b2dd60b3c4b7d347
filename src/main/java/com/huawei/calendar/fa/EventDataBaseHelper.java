/*
 * Reads important dates from the calendar Events provider and birthday instances from the
 * Instances provider, and turns each cursor row into a DateInfo. Both query paths build entries
 * row by row and drop entries that have already passed. Important dates are also dropped when
 * DataCompatHandler rejects them. Each query path then orders its list with
 * ImportantEventComparator. The comparator and getEventJulianDay share the mSelectedTime field:
 * creating a comparator resets it to now, and getEventJulianDay reads its year and month to move
 * past repeating dates forward. One shared instance is created lazily and also wraps content
 * observer registration.
 */
package com.huawei.calendar.fa;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.TimeUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.compatible.DataCompatHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventDataBaseHelper {
    private static final String TAG = "EventDataBaseHelper";
    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000), used to shift day boundaries and to size the
     * birthday query window.
     */
    private static final long ONE_DAY = 86400000L;
    /**
     * Every STR_DIVIDE in a title is replaced by STR_REPLACE before the title goes into a
     * DateInfo.
     */
    private static final String STR_DIVIDE = ";";
    private static final String STR_REPLACE = ",";
    private static final String EVENT_ID = "_id";
    private static final String CALENDAR_ID = "calendar_id";
    private static final String EVENT_TITLE = "title";
    private static final String EVENT_START = "dtstart";
    private static final String EVENT_CALENDAR_TYPE = "event_calendar_type";
    private static final String EVENT_UUID = "event_uuid";
    /**
     * Columns are looked up by name, so their order does not matter, but each column
     * buildImportantDate reads must be listed or getColumnIndex returns -1 and the read fails.
     */
    private static final String[] IMPORTANT_DATE_PROJECTIONS =
            new String[]{
                    "_id",
                    "event_calendar_type",
                    "title",
                    "dtstart",
                    "important_event_type",
                    "rrule",
                    "event_uuid",
                    "sync_data7"
            };
    private static final String INSTANCES_EVENT_ID = "event_id";
    private static final String INSTANCES_BEGIN = "begin";
    /**
     * Instances columns: event_id and begin identify one occurrence, while title and event_uuid
     * come from the owning event.
     */
    private static final String[] BIRTHDAY_DATE_PROJECTIONS = new String[]{
            "event_id",
            "title",
            "event_uuid",
            "begin"
    };

    /**
     * volatile lets the unlocked null check in getInstance see a fully constructed instance.
     */
    private static volatile EventDataBaseHelper sInstance;
    private final Context mContext;
    private CustTime mSelectedTime;

    private EventDataBaseHelper(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the caller's context.
        mContext = context.getApplicationContext();
        String mTimezone = Utils.getTimeZone(mContext, null);
        // Each new comparator sets mSelectedTime again. It gives the comparator its "today" and
        // the year and month used to roll dates forward.
        mSelectedTime = new CustTime(mTimezone);
    }

    /**
     * EventDataBaseHelper
     *
     * @param context Context
     * @return EventDataBaseHelper
     */
    public static EventDataBaseHelper getInstance(Context context) {
        // The second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (sInstance == null) {
            synchronized (EventDataBaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new EventDataBaseHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs the given selection and sort order on Events, builds each row, and keeps rows that
     * build to non-null and pass DataCompatHandler.canShow; needSort then reorders the result with
     * ImportantEventComparator, replacing the provider order.
     */
    List<DateInfo> queryImportantDate(
            String eventSort,
            boolean needOnly, String select, String[] selectedArgs, boolean needSort) {
        List<DateInfo> dataList = new ArrayList<>();
        if (mContext == null || mContext.getContentResolver() == null) {
            Log.error(TAG, "queryImportantDate -> get null context or resolver");
            return dataList;
        }

        try (Cursor cursor =
                     mContext
                             .getContentResolver()
                             .query(
                                     CalendarContract.Events.CONTENT_URI,
                                     IMPORTANT_DATE_PROJECTIONS,
                                     select,
                                     selectedArgs,
                                     eventSort)) {

            // An empty or null cursor leaves the list empty, and the method returns it without
            // sorting.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DateInfo info = buildImportantDate(cursor, false);
                    if (info != null) {
                        if (DataCompatHandler.canShow(info)) {
                            dataList.add(info);
                            // With needOnly the loop stops at the first kept row, so at most one
                            // entry is returned; rows that build to null or are hidden do not
                            // count.
                            if (needOnly) {
                                break;
                            }
                        } else {
                            Log.info(TAG, "queryImportantDate can't show from compatible:"
                                    + info.getEventId() + ", json=" + info.compatibleToJson());
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            // Query failures are only logged; rows collected before the failure are still sorted
            // and returned.
            Log.error(TAG, "queryImportantDate -> SQLException");
        } catch (IllegalStateException e) {
            Log.error(TAG, "queryImportantDate -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            Log.error(TAG, "queryImportantDate -> CursorIndexOutOfBoundsException");
        } catch (SecurityException e) {
            Log.error(TAG, "queryImportantDate -> SecurityException");
        }
        if (!dataList.isEmpty() && needSort) {
            Collections.sort(dataList, new ImportantEventComparator());
        }
        return dataList;
    }

    /**
     * Default query: every event with important_event_type above 0, fetched by start time and then
     * re-sorted by the comparator.
     */
    List<DateInfo> queryImportantDate() {
        return queryImportantDate(
                EVENT_START + " ASC",
                false,
                "important_event_type>?",
                new String[]{String.valueOf(0)},
                true);
    }

    /**
     * build important date
     *
     * @param cursor
     *         Cursor
     * @param withCompatible
     *         whether a past one-time anniversary is still built
     * @return important date, or null if the cursor is null or the date is not shown
     */
    public DateInfo buildImportantDate(Cursor cursor, boolean withCompatible) {
        // Builds a DateInfo from the current cursor row without moving the cursor.
        if (cursor == null) {
            return null;
        }
        String title = cursor.getString(cursor.getColumnIndex(EVENT_TITLE));
        // 将分隔符替换掉
        if (!TextUtils.isEmpty(title)) {
            title = title.replace(STR_DIVIDE, STR_REPLACE);
        }
        long eventTime = cursor.getLong(cursor.getColumnIndex(EVENT_START));
        int calendarType = cursor.getInt(cursor.getColumnIndex(EVENT_CALENDAR_TYPE));
        // The date text depends on the event's calendar type, so the same dtstart can be shown
        // differently.
        String date = CardUtils.getDateStringByCalendarType(mContext, eventTime, calendarType);
        String rule = cursor.getString(cursor.getColumnIndex("rrule"));
        DateInfo entity = new DateInfo(2, title, null, date, null);
        entity.setRules(rule);
        int importantType = cursor.getInt(cursor.getColumnIndex("important_event_type"));
        entity.setImportantType(importantType);
        entity.setCalendarType(calendarType);
        CardUtils.setDaysBeforeAfterByTime(mContext, entity, eventTime, null);
        // Only type 2 events with no rrule whose day count from today is negative count as past;
        // for example, a one-time type 2 event three days ago gives a negative count and null
        // rule, so it is dropped unless withCompatible is set.
        boolean isPast = importantType == 2
                && CardUtils.getDays(mContext, eventTime) < 0 && rule == null;
        if (isPast && !withCompatible) { // 过去的时间不展示
            return null;
        } else if (rule == null) {
            entity.setRepeatType(0);
        } else {
            // MONTHLY is tested before YEARLY, and a rule matching neither gets repeat type 0 like
            // an event with no rule.
            if (rule.contains("MONTHLY")) {
                entity.setRepeatType(1);
            } else if (rule.contains("YEARLY")) {
                entity.setRepeatType(2);
                // The repeat rule keeps element 0 of the split, the text before the first ';',
                // e.g. "FREQ=YEARLY" from "FREQ=YEARLY;BYMONTHDAY=5".
                String[] eventTimes = rule.split(";");
                entity.setRepeatRule(CardUtils.safeGetImportantDayInfoElement(eventTimes, 0));
            } else {
                entity.setRepeatType(0);
            }
        }
        entity.setEventId(cursor.getLong(cursor.getColumnIndex(EVENT_ID)));
        String uuid = cursor.getString(cursor.getColumnIndex(EVENT_UUID));
        entity.setEventTime(eventTime);
        entity.setEventUuid(uuid);
        // For type 2 entries updateRepeatEvent runs after the id, time and uuid are set on the
        // entity.
        if (importantType == 2) {
            CardUtils.updateRepeatEvent(mContext, entity, null);
        }
        entity.parseCompatibleFromCursor(cursor);
        return entity;
    }

    /**
     * Returns julianDay unchanged when it is today or later or when there is no rule; otherwise it
     * moves the event's month and day to the next date on or after today within mSelectedTime's
     * year or month.
     */
    private int getEventJulianDay(int julianToday, String rule, int julianDay, CustTime custTime) {
        // if event date < todayJulianDay
        // update to next correct date
        if (julianDay >= julianToday || TextUtils.isEmpty(rule)) {
            return julianDay;
        }

        CustTime tmpTime = new CustTime();
        tmpTime.setTimeZone(CustTime.TIMEZONE_UTC);
        // Yearly: try this year's same month and day, then next year; e.g. with today in June, an
        // event on 5 March becomes 5 March of next year.
        if (rule.contains("FREQ=YEARLY")) {
            tmpTime.set(custTime.getMonthDay(), custTime.getMonth(), mSelectedTime.getYear());
            int tmpDay =
                    CustTime.getJulianDay(tmpTime.getTimeInMillis(), tmpTime.getGmtoff());
            if (tmpDay < julianToday) {
                tmpTime.set(
                        custTime.getMonthDay(),
                        custTime.getMonth(),
                        mSelectedTime.getYear() + 1);
            }
        } else {
            // Any other rule keeps only the day of month: try it in the current month, then in the
            // following month.
            tmpTime.set(custTime.getMonthDay(), mSelectedTime.getMonth(), mSelectedTime.getYear());
            int tmpDay =
                    CustTime.getJulianDay(tmpTime.getTimeInMillis(), tmpTime.getGmtoff());
            if (tmpDay < julianToday) {
                tmpTime.set(
                        custTime.getMonthDay(),
                        mSelectedTime.getMonth() + 1,
                        mSelectedTime.getYear());
            }
        }
        return CustTime.getJulianDay(tmpTime.getTimeInMillis(), tmpTime.getGmtoff());
    }

    /**
     * Orders entries by important type from high to low, and within one type by the event's Julian
     * day after past repeating dates are moved forward.
     */
    class ImportantEventComparator implements Comparator<DateInfo> {
        ImportantEventComparator() {
            // Refreshes the shared mSelectedTime so every comparison in one sort uses the same
            // "today".
            mSelectedTime = new CustTime(Utils.getTimeZone(mContext, null));
        }

        @Override
        public int compare(DateInfo a, DateInfo b) {
            CustTime utcTime = new CustTime();
            utcTime.setTimeZone(CustTime.TIMEZONE_UTC);
            // Today is taken in the local time zone, while event days below are taken in UTC.
            int julianToday =
                    CustTime.getJulianDay(mSelectedTime.getTimeInMillis(), mSelectedTime.getGmtoff());
            int impA = a.getImportantType();
            // Only type 2 entries pass their rule on, so other types keep their raw start day
            // because getEventJulianDay returns early on an empty rule.
            String ruleA = impA == 2 ? a.getRules() : "";
            // utcTime is UTC, so an event's day is taken in UTC.
            int aEventJulianDay = CustTime.getJulianDay(a.getEventTime(), utcTime.getGmtoff());
            CustTime aCustTime = new CustTime();
            // aCustTime supplies the month and day used when a past repeating date is moved
            // forward.
            aCustTime.set(a.getEventTime());
            aEventJulianDay = getEventJulianDay(julianToday, ruleA, aEventJulianDay, aCustTime);
            int impB = b.getImportantType();
            String ruleB = impB == 2 ? b.getRules() : "";
            int bEventJulianDay = CustTime.getJulianDay(b.getEventTime(), utcTime.getGmtoff());
            CustTime bCustTime = new CustTime();
            bCustTime.set(b.getEventTime());
            bEventJulianDay = getEventJulianDay(julianToday, ruleB, bEventJulianDay, bCustTime);
            // A higher important type always sorts first, whatever the dates.
            if (impA > impB) {
                return -1;
            } else if (impA == impB) {
                // Type 1 entries sort latest day first; all other equal types sort earliest day
                // first.
                if (impA == 1) {
                    if (aEventJulianDay > bEventJulianDay) {
                        return -1;
                    } else if (aEventJulianDay < bEventJulianDay) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return aEventJulianDay > bEventJulianDay ? 1 :
                            (aEventJulianDay < bEventJulianDay ? -1 : 0);
                }
            } else {
                return 1;
            }
        }
    }

    /**
     * Collects upcoming birthday occurrences from the birthday calendar, one entry per event and
     * optionally only for one event id, sorted with ImportantEventComparator.
     */
    public List<DateInfo> queryBirthdayDate(String contactId) {
        List<DateInfo> dataList = new ArrayList<>();
        if (mContext == null || mContext.getContentResolver() == null) {
            Log.error(TAG, "queryBirthdayDate -> get null context or resolver");
            return dataList;
        }

        SharedPreferences preferences = GeneralPreferences.getSharedPreferences(mContext);
        // With no stored account id the default is -1, and the method returns an empty list unless
        // CardUtils.isShowAccount accepts the id.
        long accountId = preferences.getLong("preferences_birthday_account_id", -1L);
        if (!CardUtils.isShowAccount(mContext, accountId)) {
            return dataList;
        }
        String select = CALENDAR_ID + "=?";
        String[] selectArgs = new String[]{String.valueOf(accountId)};
        // A non-null contactId is matched against the instance's event_id as well as the calendar.
        if (contactId != null) {
            select = CALENDAR_ID + "=?" + "AND (" + INSTANCES_EVENT_ID + " =?)";
            selectArgs = new String[]{String.valueOf(accountId), contactId};
        }

        // The window starts at today's early morning and spans the length given by getBuilder.
        Uri.Builder builder = getBuilder(TimeUtils.getCurrentDayEarlyMorningTime());

        try (
                Cursor cursor =
                        mContext
                                .getContentResolver()
                                .query(
                                        builder.build(),
                                        BIRTHDAY_DATE_PROJECTIONS,
                                        select, selectArgs,
                                        INSTANCES_BEGIN + " ASC")) {
            // Rows arrive ordered by begin ascending, so the first row kept for each event is its
            // earliest occurrence in the window.
            if (cursor != null && cursor.moveToFirst()) {
                List<Long> eventIdList = new ArrayList<>();
                do {
                    DateInfo entity = buildBirthdayDate(cursor);
                    // eventIdList makes later occurrences of an event already added be skipped.
                    if (entity != null && !eventIdList.contains(entity.getEventId())) {
                        // 每个事件只保留一条记录
                        eventIdList.add(entity.getEventId());
                        entity.setRepeatType(2);
                        dataList.add(entity);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.error(TAG, "queryBirthdayDate -> SQLException");
        } catch (IllegalStateException e) {
            Log.error(TAG, "queryBirthdayDate -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            Log.error(TAG, "queryBirthdayDate -> CursorIndexOutOfBoundsException");
        } catch (SecurityException e) {
            Log.error(TAG, "queryBirthdayDate -> SecurityException");
        }
        if (!dataList.isEmpty()) {
            // The comparator reads getImportantType and getRules, which buildBirthdayDate does not
            // set.
            Collections.sort(dataList, new ImportantEventComparator());
        }
        return dataList;
    }

    /**
     * The Instances URI takes the window's begin and end in milliseconds as two appended path
     * segments.
     */
    private Uri.Builder getBuilder(long start) {
        // 查询范围为从start起的一个(农历闰)年内
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, start);
        // End = start + getLunarOneYearLeapMax() * ONE_DAY, so the window spans that many days
        // from start.
        ContentUris.appendId(builder, start + TimeUtils.getLunarOneYearLeapMax() * ONE_DAY);
        return builder;
    }

    /**
     * Returns null for an occurrence before the cutoff; otherwise builds an entry marked as a
     * birthday, titled from the event or with the no-name text.
     */
    private DateInfo buildBirthdayDate(Cursor cursor) {
        // The cutoff is one day before the end time returned for today, so occurrences before that
        // instant are rejected.
        long today = System.currentTimeMillis();
        long eventTime = cursor.getLong(cursor.getColumnIndex(INSTANCES_BEGIN));
        // 早于今天的不显示
        if (eventTime < CardUtils.getDayEndTime(today) - ONE_DAY) {
            eventTime = 0;
        }
        // An eventTime of 0, from the cutoff or stored as 0, means no entry.
        if (eventTime == 0) {
            return null;
        }
        String title = cursor.getString(cursor.getColumnIndex(EVENT_TITLE));
        if (!TextUtils.isEmpty(title)) {
            // 将分隔符替换掉
            title = title.replace(STR_DIVIDE, STR_REPLACE);
        } else {
            title = mContext.getResources().getString(R.string.no_name);
        }
        // Birthdays use getSpecificDay for their date text instead of the calendar-type formatting
        // used for important dates.
        String date = CardUtils.getSpecificDay(mContext, eventTime);
        DateInfo entity = new DateInfo(2, title, null, date, null);
        CardUtils.setDaysBeforeAfterByTime(mContext, entity, eventTime, null);
        entity.setEventId(cursor.getLong(cursor.getColumnIndex(INSTANCES_EVENT_ID)));
        String uuid = cursor.getString(cursor.getColumnIndex(EVENT_UUID));
        entity.setEventUuid(uuid);
        entity.setEventTime(eventTime);
        entity.setBirthday(true);
        return entity;
    }

    /**
     * Watches only the exact uri (notifyForDescendants is false); null arguments or a failing
     * registration are logged and ignored.
     */
    void registerObserver(Uri uri, ContentObserver observer) {
        if (uri == null || observer == null || mContext == null) {
            Log.error(TAG, "registerObserver fail");
            return;
        }

        try {
            mContext.getContentResolver()
                    .registerContentObserver(uri, false, observer);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "registerObserver IllegalArgumentException");
        } catch (SecurityException e) {
            Log.error(TAG, "registerObserver SecurityException");
        }
    }

    /**
     * The resolver unregisters by observer alone, so uri is only checked for null here.
     */
    void unRegisterObserver(Uri uri, ContentObserver observer) {
        if (uri == null || observer == null || mContext == null) {
            Log.error(TAG, "registerObserver fail");
            return;
        }

        try {
            mContext.getContentResolver().unregisterContentObserver(observer);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "unRegisterObserver IllegalArgumentException");
        } catch (SecurityException e) {
            Log.error(TAG, "unRegisterObserver SecurityException");
        }
    }
}
