/*
 * Turns one pass over a cursor of event instances into three lists that the widget reads.
 * mEventInfos holds each kept instance once, mDayInfos holds one label per shown day, and
 * mRowInfos holds the flat order of rows, whose mIndex points into one of the other two lists by
 * row type. The constructor fixes now, today's Julian day and the last day of the window.
 * buildFromCursor first puts each instance into a bucket for every day it covers, then walks the
 * buckets in day order to emit headers and rows, stopping once a day brings the event row count to
 * EVENT_MIN_COUNT.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.android.calendar.CategoryEventsFilter;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The rows of the agenda widget, built from the widget's instance query: a header for each day
 * of the next {@link CalendarAppWidgetService#MAX_DAYS} days that has events (today's header
 * always, with an empty row when today has none), followed by that day's events, all-day ones
 * first.
 */
class CalendarAppWidgetModel {
    /**
     * buildFromCursor appends to these lists without clearing them first.
     */
    final List<RowInfo> mRowInfos = new ArrayList<>();
    final List<EventInfo> mEventInfos = new ArrayList<>();
    final List<DayInfo> mDayInfos = new ArrayList<>();

    private final Context mContext;
    private final long mNow;
    private final int mTodayJulianDay;
    private final int mMaxJulianDay;

    CalendarAppWidgetModel(Context context, String timeZone) {
        mContext = context;
        // Now is read once here, so every end-time check and the today and tomorrow labels refer
        // to the same moment.
        mNow = CustTime.getCurrentMillis();
        CustTime time = new CustTime(timeZone);
        time.set(mNow);
        mTodayJulianDay = CustTime.getJulianDay(mNow, time.getGmtoff());
        // The window is inclusive: if MAX_DAYS were 7 and today were day 100, the last day would
        // be 106, and bucket offsets would run from 0 to 6.
        mMaxJulianDay = mTodayJulianDay + CalendarAppWidgetService.MAX_DAYS - 1;
    }

    /**
     * Reads the instances (columns as in CalendarAppWidgetService's projection) and builds the
     * rows. Instances that are over and those the filter hides are left out.
     */
    void buildFromCursor(Cursor cursor, String timeZone, CategoryEventsFilter filter) {
        // One bucket per day of the window, indexed by the day minus today. An instance is added
        // to the bucket of every window day it spans.
        List<LinkedList<RowInfo>> buckets = new ArrayList<>(CalendarAppWidgetService.MAX_DAYS);
        for (int i = 0; i < CalendarAppWidgetService.MAX_DAYS; i++) {
            buckets.add(new LinkedList<>());
        }
        // The number of all-day rows at the head of each day's bucket; they keep the cursor's order.
        int[] allDayCounts = new int[CalendarAppWidgetService.MAX_DAYS];
        CustTime recycle = new CustTime(timeZone);
        // Rewinds to before the first row, so the whole cursor is read even if it was moved
        // earlier.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long eventId = cursor.getLong(CalendarAppWidgetService.INDEX_EVENT_ID);
            if (filter != null && filter.isIntercept(eventId)) {
                continue;
            }
            boolean allDay = cursor.getInt(CalendarAppWidgetService.INDEX_ALL_DAY) != 0;
            long start = cursor.getLong(CalendarAppWidgetService.INDEX_BEGIN);
            long end = cursor.getLong(CalendarAppWidgetService.INDEX_END);
            if (allDay) {
                // All-day times are converted before the end check, so that, as EventInfo expects,
                // they are local midnights when compared with now.
                start = Utils.convertAlldayUtcToLocal(recycle, start, timeZone);
                end = Utils.convertAlldayUtcToLocal(recycle, end, timeZone);
            }
            // Instances that ended before now are dropped. One still running, for example one that
            // started an hour ago and ends in ten minutes, is kept.
            if (end < mNow) {
                continue;
            }
            EventInfo info = new EventInfo();
            info.mId = eventId;
            info.mIsAllDay = allDay;
            info.mStart = start;
            info.mEnd = end;
            info.mStartDay = cursor.getInt(CalendarAppWidgetService.INDEX_START_DAY);
            info.mEndDay = cursor.getInt(CalendarAppWidgetService.INDEX_END_DAY);
            String title = cursor.getString(CalendarAppWidgetService.INDEX_TITLE);
            info.mTitle = TextUtils.isEmpty(title) ? mContext.getString(R.string.no_title_label) : title;
            info.mVisibTitle = View.VISIBLE;
            info.mWhere = cursor.getString(CalendarAppWidgetService.INDEX_EVENT_LOCATION);
            info.mColor = cursor.getInt(CalendarAppWidgetService.INDEX_COLOR);
            info.mSelfAttendeeStatus = cursor.getInt(CalendarAppWidgetService.INDEX_SELF_ATTENDEE_STATUS);
            info.mIsBirthDay = Utils.isBirthdayCalendar(mContext,
                    cursor.getLong(CalendarAppWidgetService.INDEX_CALENDAR_ID));
            // Only birthday-calendar events carry a contact id. Other events, and text that does
            // not parse, get -1.
            info.mContactId = info.mIsBirthDay ? parseContactId(
                    cursor.getString(CalendarAppWidgetService.INDEX_CONTACT_ID)) : -1L;
            // The position this instance takes in mEventInfos, read before adding it, is what each
            // event row for it stores.
            int index = mEventInfos.size();
            mEventInfos.add(info);
            // Clamps the span to the window. With today at 100 and the last day at 106, an
            // instance from day 98 to 102 gets rows on days 100, 101 and 102 only.
            int from = Math.max(info.mStartDay, mTodayJulianDay);
            int to = Math.min(info.mEndDay, mMaxJulianDay);
            for (int day = from; day <= to; day++) {
                int offset = day - mTodayJulianDay;
                RowInfo row = new RowInfo(RowInfo.TYPE_EVENT, index, day);
                if (allDay) {
                    // All-day rows go after the all-day rows already in the bucket and before
                    // every timed row. For example, the bucket [A1, T1] plus the all-day row A2
                    // becomes [A1, A2, T1].
                    buckets.get(offset).add(allDayCounts[offset]++, row);
                } else {
                    buckets.get(offset).add(row);
                }
            }
        }
        int day = mTodayJulianDay;
        int count = 0;
        for (LinkedList<RowInfo> bucket : buckets) {
            // The first bucket is today, so today's header is always emitted. Other days appear
            // only when they have rows.
            if (!bucket.isEmpty() || day == mTodayJulianDay) {
                mDayInfos.add(new DayInfo(getDayLabel(day, recycle)));
                mRowInfos.add(new RowInfo(RowInfo.TYPE_DAY, mDayInfos.size() - 1, day));
                if (bucket.isEmpty()) {
                    // Only today can reach this branch, because the check above skips every other
                    // empty day.
                    mRowInfos.add(new RowInfo(RowInfo.TYPE_TODAY_EMPTY, -1, day));
                } else {
                    // Marks the day's final row so the view can tell where one day's block ends.
                    bucket.getLast().mIsLastRowAtJulianDay = true;
                    mRowInfos.addAll(bucket);
                    count += bucket.size();
                }
            }
            day++;
            // The count is checked only after a whole day is added, so a day is never split. If
            // EVENT_MIN_COUNT were 5 and the first days had 3 and 4 events, both days would be
            // shown, 7 event rows in all.
            if (count >= CalendarAppWidgetService.EVENT_MIN_COUNT) {
                break;
            }
        }
    }

    /**
     * Returns -1 for null, empty or non-numeric text.
     */
    private static long parseContactId(String contactId) {
        try {
            return TextUtils.isEmpty(contactId) ? -1L : Long.parseLong(contactId);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Today and the next day get fixed words. Later days get an abbreviated weekday and date,
     * formatted from the millis that setJulianDay returns for that day.
     */
    private String getDayLabel(int julianDay, CustTime recycle) {
        if (julianDay == mTodayJulianDay) {
            return mContext.getString(R.string.today);
        }
        if (julianDay == mTodayJulianDay + 1) {
            return mContext.getString(R.string.tomorrow);
        }
        long millis = recycle.setJulianDay(julianDay);
        return Utils.formatDateRange(mContext, millis, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * A row of the widget's list.
     */
    static class RowInfo {
        /** A day header; mIndex points into mDayInfos. */
        static final int TYPE_DAY = 0;
        /** An event; mIndex points into mEventInfos. */
        static final int TYPE_EVENT = 1;
        /** "No events today", under today's header. */
        static final int TYPE_TODAY_EMPTY = 2;

        /**
         * mIndex is -1 for TYPE_TODAY_EMPTY, which points into no list.
         */
        final int mType;
        final int mIndex;
        final int mAtJulianDay;
        /**
         * Set only on the last row of a day's bucket. Headers and empty rows keep false.
         */
        boolean mIsLastRowAtJulianDay;

        RowInfo(int type, int index, int atJulianDay) {
            mType = type;
            mIndex = index;
            mAtJulianDay = atJulianDay;
        }
    }

    /**
     * A day header.
     */
    static class DayInfo {
        final String mDayLabel;

        DayInfo(String dayLabel) {
            mDayLabel = dayLabel;
        }
    }

    /**
     * An event instance; all-day times are local midnights.
     */
    static class EventInfo {
        long mId;
        long mStart;
        long mEnd;
        int mStartDay;
        int mEndDay;
        boolean mIsAllDay;
        String mTitle;
        int mVisibTitle;
        String mWhere;
        int mColor;
        int mSelfAttendeeStatus;
        boolean mIsBirthDay;
        long mContactId;
    }
}
