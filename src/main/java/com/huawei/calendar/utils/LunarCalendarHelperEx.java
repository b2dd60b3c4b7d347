/*
 * Expands a yearly event fixed to a lunar calendar date into the solar start times, in
 * milliseconds, of its occurrences between startDay and a range end. Starting from the solar
 * start, each loop step converts the last occurrence back to a lunar date, moves to the next lunar
 * year and converts forward again. In years where the month has a leap twin it also adds the
 * leap-month occurrence, and for a start on lunar day 30 it uses day 29 in years that lack a 30th.
 * Occurrences collect in a TreeSet, which keeps them sorted and drops duplicates. Exception dates
 * are removed before the set becomes the returned array. mIterator is instance state, including
 * its time zone, reused by every call.
 */
package com.huawei.calendar.utils;

import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceSet;

import java.util.Iterator;
import java.util.TreeSet;

public class LunarCalendarHelperEx {
    public static final long LUNAR_DATE_EXPANSION_SPAN = 33350400000L;
    private static final int MAX_LUNAR_YEAR = 2100;
    private static final long MAX_RANGE_END_MILLIS = 95649120000000L;
    private static final String TAG = "LunarCalendarHelperEx";
    private CustTime mIterator = new CustTime(CustTime.TIMEZONE_UTC);

    /**
     * For timed events, the first rule with an UNTIL decides: its parsed time is returned unless
     * rangeEnd is -1, in which case MAX_RANGE_END_MILLIS is returned. All-day events skip UNTIL
     * and must have exactly one YEARLY rule or the method throws. Otherwise rangeEnd is returned,
     * with -1 also mapped to MAX_RANGE_END_MILLIS.
     */
    private long getRealRangeEndMillis(RecurrenceSet recur, long rangeEnd, boolean allDay) {
        long realRangeEnd;
        if (!allDay) {
            for (EventRecurrence r : recur.rrules) {
                if (r.until != null) {
                    CustTime rangeEndTime = new CustTime();
                    rangeEndTime.parse(r.until);
                    realRangeEnd = rangeEndTime.toMillis(true);
                    return rangeEnd == -1 ? MAX_RANGE_END_MILLIS : realRangeEnd;
                }
            }
        } else {
            EventRecurrence[] eventRecurrenceArr = recur.rrules;
            if (eventRecurrenceArr == null || eventRecurrenceArr.length > 1) {
                throw new LunarRecurrenceException();
            } else if (eventRecurrenceArr[0].freq != EventRecurrence.YEARLY) {
                throw new LunarRecurrenceException();
            }
        }
        realRangeEnd = rangeEnd;
        if (rangeEnd == -1) {
            return MAX_RANGE_END_MILLIS;
        }
        return realRangeEnd;
    }

    /**
     * Unchecked, because it extends IllegalStateException.
     */
    public static class LunarRecurrenceException extends IllegalStateException {
        static final long serialVersionUID = -159121064317681064L;

        public LunarRecurrenceException() {
            super("Lunar events only support simple yearly recurrence.");
        }

        public LunarRecurrenceException(String message) {
            super(message);
        }
    }

    /**
     * Adds tempMillis only if it lies in [startDay, realRangeEnd), but always returns it so the
     * caller advances even past occurrences that are left out.
     */
    private long getDtstartMillis(long startDay, long realRangeEnd, TreeSet<Long> set, long tempMillis) {
        if (tempMillis >= startDay && tempMillis < realRangeEnd) {
            set.add(Long.valueOf(tempMillis));
        }
        return tempMillis;
    }

    /**
     * Sets lunarDate again from its own lunar fields, then reads its solar fields. All-day events
     * keep only the date. Timed events reuse the start's hour, minute and second. The solar month
     * is reduced by one because the CustTime month is zero-based, the same offset added at the
     * conversion in expandLunarDate.
     */
    private long getTempMillis(CustTime dtstartTime, boolean allDay, LunarDate lunarDate) {
        lunarDate.set(lunarDate.lunarYear, lunarDate.lunarMonth, lunarDate.lunarDay, lunarDate.lunarLeapMonth, false);
        if (allDay) {
            this.mIterator.set(lunarDate.solarDay, lunarDate.solarMonth - 1, lunarDate.solarYear);
        } else {
            this.mIterator.set(dtstartTime.getSecond(), dtstartTime.getMinute(), dtstartTime.getHour(), lunarDate.solarDay, lunarDate.solarMonth - 1, lunarDate.solarYear);
        }
        return this.mIterator.normalize(true);
    }

    public long[] expandLunarDate(CustTime dtSolarStart, RecurrenceSet recur, long startDay, long endDay, boolean allDay) throws LunarRecurrenceException {
        // RDATE and EXRULE are not supported and make the method throw, as do null inputs and a
        // missing RRULE.
        if (dtSolarStart == null || recur == null || recur.rdates != null || recur.exrules != null || recur.rrules == null) {
            throw new LunarRecurrenceException();
        }
        EventRecurrence[] eventRecurrenceArr = recur.rrules;
        for (EventRecurrence r : eventRecurrenceArr) {
            // Any non-YEARLY rule short-circuits to a single occurrence: the start itself.
            if (r.freq != EventRecurrence.YEARLY) {
                Log.info(TAG, "expandLunarDate only support yearly, return start millis otherwise: " + dtSolarStart.getTimeInMillis());
                return new long[]{dtSolarStart.getTimeInMillis()};
            }
        }
        long realRangeEnd = getRealRangeEndMillis(recur, endDay, allDay);
        TreeSet<Long> result = new TreeSet<>();
        LunarDate lunarDate = new LunarDate();
        long startMillis = dtSolarStart.toMillis(false);
        boolean is30 = false;
        boolean first = true;
        lunarDate.set(dtSolarStart);
        // Conversions use the start's own zone, so the lunar date matches the local calendar day
        // of each occurrence.
        this.mIterator.switchTimezone(dtSolarStart.getTimeZone());
        long occurrenceMillis = startMillis;
        while (occurrenceMillis < realRangeEnd) {
            this.mIterator.set(occurrenceMillis);
            lunarDate.set(this.mIterator.getYear(), this.mIterator.getMonth() + 1, this.mIterator.getMonthDay(), false);
            // Only on the first pass: remember whether the start falls on lunar day 30, and keep
            // the start itself if it is not before startDay.
            if (first) {
                if (lunarDate.lunarDay == 30) {
                    is30 = true;
                }
                if (occurrenceMillis >= startDay) {
                    result.add(Long.valueOf(occurrenceMillis));
                }
                first = false;
            }
            // The previous year may have fallen back to day 29, so day 30 is restored before
            // trying the next year.
            if (is30) {
                lunarDate.lunarDay = 30;
            }
            // The main occurrence of each year is in the regular month; the leap twin is handled
            // separately below.
            lunarDate.lunarLeapMonth = false;
            lunarDate.lunarYear++;
            // Stops after MAX_LUNAR_YEAR.
            if (lunarDate.lunarYear > MAX_LUNAR_YEAR) {
                break;
            }
            if (lunarDate.validateLunarDate()) {
                long nextMillis = getTempMillis(dtSolarStart, allDay, lunarDate);
                // A computed time earlier than the current occurrence ends the loop, so the
                // expansion cannot go back in time and repeat.
                if (occurrenceMillis > nextMillis) {
                    break;
                }
                occurrenceMillis = getDtstartMillis(startDay, realRangeEnd, result, nextMillis);
            } else if (is30) {
                lunarDate.lunarDay = 29;
                long nextMillis = getTempMillis(dtSolarStart, allDay, lunarDate);
                if (occurrenceMillis > nextMillis) {
                    break;
                }
                occurrenceMillis = getDtstartMillis(startDay, realRangeEnd, result, nextMillis);
                lunarDate.lunarDay = 30;
            } else {
                throw new LunarRecurrenceException("the lunar date has exception, it should not be exist.");
            }
            // If the same month has a leap twin that year, that month also gets an occurrence. The
            // next pass then starts from it and advances to the following year's regular month.
            if (LunarDate.isLeapOfLunarMonth(lunarDate.lunarYear, lunarDate.lunarMonth)) {
                lunarDate.lunarLeapMonth = true;
                if (lunarDate.validateLunarDate()) {
                    long nextMillis = getTempMillis(dtSolarStart, allDay, lunarDate);
                    if (occurrenceMillis <= nextMillis) {
                        occurrenceMillis = getDtstartMillis(startDay, realRangeEnd, result, nextMillis);
                    } else {
                        break;
                    }
                } else if (is30) {
                    lunarDate.lunarDay = 29;
                    long nextMillis = getTempMillis(dtSolarStart, allDay, lunarDate);
                    if (occurrenceMillis <= nextMillis) {
                        occurrenceMillis = getDtstartMillis(startDay, realRangeEnd, result, nextMillis);
                    } else {
                        break;
                    }
                } else {
                    throw new LunarRecurrenceException("the lunar date has exception, it should not be exist!");
                }
            }
        }
        if (result.isEmpty()) {
            return new long[0];
        }
        // Each exception date has its milliseconds zeroed and normalized, then removes an
        // occurrence only if the two are exactly equal.
        if (recur.exdates != null) {
            CustTime iterator = new CustTime();
            long[] exdates = recur.exdates;
            int length = exdates.length;
            int i = 0;
            while (i < length) {
                iterator.set(exdates[i]);
                iterator.setMillsecond(0);
                result.remove(Long.valueOf(iterator.normalize(true)));
                i++;
            }
        }
        int i2 = 0;
        // TreeSet iteration order leaves the array in ascending order.
        long[] dates = new long[result.size()];
        Iterator<Long> it = result.iterator();
        while (it.hasNext()) {
            dates[i2] = it.next().longValue();
            i2++;
        }
        return dates;
    }
}
