/*
 * Works out which zone and UTC offset apply to a parsed vCalendar, then turns its date-time
 * strings into CustTime values or into wall-clock text for another zone. The constructor reads
 * VERSION and TZ. It takes the first VTIMEZONE's TZID if the platform knows it, and stores the
 * first STANDARD TZOFFSETTO in mOffsetValues, plus the first DAYLIGHT one when the TZID is
 * unknown. Later, setRrules supplies the daylight start and end rules, and each local time given
 * to parseStartAndEndTime picks the stored offset for its season before it is parsed. mTZOffSetTo
 * is shared, mutable state that these steps overwrite in turn, so results depend on the order of
 * calls.
 */
package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.hap.vcalendar.VCalParser.Component;
import com.android.calendar.hap.vcalendar.VCalParser.Property;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendarcommon2.EventRecurrence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarInfo {
    /**
     * Output pattern for getTargetTzTime; it has no offset, so the text is bare wall-clock time in
     * the target zone.
     */
    private static final String TARGET_TIME_FOMARTE = "yyyyMMdd'T'HHmmss";
    private static final String TZ = "TZ";
    private static final String VERSION = "VERSION";

    /**
     * Constructor.
     *
     * @param component VCalParser.Component parsered from the object and
     *        contains timezone value.
     */
    public CalendarInfo(VCalParser.Component component) {
        // A null component leaves the defaults: empty timezone, empty offset, empty TZ and a null
        // version.
        if (component == null) {
            return;
        }

        Property pp = component.getFirstProperty(VERSION);
        if (pp != null) {
            mVersion = pp.getValue();
        }
        pp = component.getFirstProperty(TZ);
        if (pp != null) {
            mTz = pp.getValue();
        }
        List<Component> componentList = component.getComponents();
        // Only the first VTIMEZONE is read; the break ignores any later ones.
        if (componentList != null && componentList.size() > 0) {
            for (Component compoment : componentList) {
                if (compoment != null && compoment.nameEquals("VTIMEZONE")) {
                    setTimezoneFromFiles(compoment);
                    break;
                }
            }
        }

        // Falls back to the device zone only when VTIMEZONE gave neither a known TZID nor any
        // TZOFFSETTO; an offset alone leaves mTimezone empty here.
        if (TextUtils.isEmpty(mTimezone) && TextUtils.isEmpty(mTZOffSetTo)) {
            mTimezone = CustTime.getCurrentTimezone();
        }
        // For version 1.0 the TZ property overrides the VTIMEZONE result. A TZ equal to the UTC
        // label yields "UTC", one equal to the device zone's label yields the device zone, and
        // anything else goes through Utils.getSenderTimezone. A missing TZ leaves mTz empty and
        // skips this step.
        if (VCS_VERSION_1_0.equals(mVersion) && !"".equals(mTz)) {
            TimeZone tmpTimeZoneId = TimeZone.getTimeZone(CustTime.getCurrentTimezone());
            SimpleTimeZone defSimpleTimeZone = new SimpleTimeZone(0, "UTC");
            String idLabel = Utils.getTimezoneLabel(tmpTimeZoneId.getID());
            String defIdLabel = Utils.getTimezoneLabel(defSimpleTimeZone.getID());
            if (idLabel.equals(mTz) || defIdLabel.equals(mTz)) {
                if (defIdLabel.equals(mTz)) {
                    mTimezone = "UTC";
                } else {
                    mTimezone = CustTime.getCurrentTimezone();
                }
            } else {
                mTimezone = Utils.getSenderTimezone(mTz);
            }
        }
    }

    /**
     * Constructor.
     *
     * @param timezone the timezone that is default value.
     * @param version the version of the vcs file.
     */
    public CalendarInfo(String timezone, String version) {
        mTimezone = timezone;
        mVersion = version;
    }

    /**
     * status turns false only when a TZID is present but unknown; a missing TZID leaves it true.
     * DAYLIGHT offsets are kept only in that false case, while the first STANDARD is kept in any
     * case, so with a known or missing TZID only STANDARD reaches mOffsetValues. mTZOffSetTo ends
     * up holding the last offset stored.
     */
    private void setTimezoneFromFiles(Component tz) {
        boolean status = true;
        Property prop = tz.getFirstProperty("TZID");
        if (prop != null && "TZID".equals(prop.getName())) {
            String id = prop.getValue();
            if (isVaildTimezone(id)) {
                mTimezone = id;
            } else {
                status = false;
            }
        }
        List<Component> list = tz.getComponents();
        if (list == null) {
            return;
        }
        for (Component comp : list) {
            String name = comp.getName();
            if ("DAYLIGHT".equals(name)
                    && !mOffsetValues.containsKey("DAYLIGHT") && !status) {
                mTZOffSetTo = getOffsetValue(comp, comp.getPropertyNames());
                mOffsetValues.put("DAYLIGHT", mTZOffSetTo);
            } else if ("STANDARD".equals(name)
                    && !mOffsetValues.containsKey("STANDARD")) {
                mTZOffSetTo = getOffsetValue(comp, comp.getPropertyNames());
                mOffsetValues.put("STANDARD", mTZOffSetTo);
            }
        }
    }

    /**
     * Scans every property of the subcomponent for TZOFFSETTO and writes it into mTZOffSetTo as a
     * side effect. The break leaves only the inner loop, so a TZOFFSETTO under a later name wins.
     * If none is found, the previous mTZOffSetTo is returned, which can carry an earlier
     * subcomponent's offset into the map.
     */
    private String getOffsetValue(Component daylight, Set<String> propertyNames) {
        for (String name : propertyNames) {
            List<Property> propts = daylight.getProperties(name);
            for (Property prop : propts) {
                if ("TZOFFSETTO".equals(prop.getName())) {
                    mTZOffSetTo = prop.getValue();
                    break;
                }
            }
        }
        return mTZOffSetTo;
    }

    /**
     * Check the timezoneId is whether exist in TimeZone.
     *
     * @param timezoneId the timezone string String.
     * @return the boolean true can parse or false is can't parse.
     */
    public static boolean isVaildTimezone(String timezoneId) {
        boolean status = true;
        // Exact, case-sensitive match against the platform's zone IDs; a null ID is not in the
        // list and yields false.
        if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(timezoneId)) {
            status = false;
            Log.warning(TAG, " vcs TZID is not support");
        }

        return status;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public String getOffSet() {
        return mTZOffSetTo;
    }

    /**
     * Resolves a yearly rule to midnight, in zoneId, of its date in now's year, using only the
     * first BYMONTH and the first BYDAY with its ordinal. For BYMONTH=3;BYDAY=2SU this is the
     * second Sunday of March; an ordinal of -1 gives the last such weekday. The rule is expected
     * to carry both parts.
     */
    private Date getRuleDate(ZoneId zoneId, LocalDate now, String rruleTime) {
        EventRecurrence rruleRecurrence = new EventRecurrence();
        rruleRecurrence.parse(rruleTime);
        Instant localDate = now.withMonth(rruleRecurrence.bymonth[0])
                .with(TemporalAdjusters.dayOfWeekInMonth(rruleRecurrence.bydayNum[0],
                        day2CalendarWeekDay(rruleRecurrence.byday[0]))).atStartOfDay(zoneId)
                .toInstant();
        return Date.from(localDate);
    }

    /**
     * Unknown codes log and fall back to Sunday, so a bad BYDAY still yields a date.
     */
    private static DayOfWeek day2CalendarWeekDay(int day) {
        if (day == EventRecurrence.SU) {
            return DayOfWeek.SUNDAY;
        } else if (day == EventRecurrence.MO) {
            return DayOfWeek.MONDAY;
        } else if (day == EventRecurrence.TU) {
            return DayOfWeek.TUESDAY;
        } else if (day == EventRecurrence.WE) {
            return DayOfWeek.WEDNESDAY;
        } else if (day == EventRecurrence.TH) {
            return DayOfWeek.THURSDAY;
        } else if (day == EventRecurrence.FR) {
            return DayOfWeek.FRIDAY;
        } else if (day == EventRecurrence.SA) {
            return DayOfWeek.SATURDAY;
        } else {
            Log.error("CalendarInfo", "error day of week, return sunday");
            return DayOfWeek.SUNDAY;
        }
    }

    public String getTz() {
        // Colons are removed, so a TZ such as +08:00 becomes +0800, a form the Z pattern letter
        // parses; null reads as empty.
        return mTz != null ? mTz.replace(":", "") : "";
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Converts a UTC stamp such as ...T120000Z into wall-clock text for timeZoneID. The Z is
     * swapped for +0000 so the parse fixes the instant in UTC, and targetFormat then prints it
     * without an offset, for example ending T200000 for a zone at +08:00. Empty inputs return an
     * empty string; a value that does not match or does not parse comes back unchanged.
     */
    public String getTargetTzTime(String utcTime, String timeZoneID) {
        String tgTime = "";
        if (TextUtils.isEmpty(utcTime) || TextUtils.isEmpty(timeZoneID)) {
            return tgTime;
        }
        CustTime cTime = new CustTime();
        Matcher matchers2 = Pattern.compile("\\d{8}[T]\\d{6}[Z]").matcher(utcTime);
        if (matchers2.matches()) {
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FOMARTE, Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat(TARGET_TIME_FOMARTE,
                    Locale.ENGLISH);
            try {
                formatter.setTimeZone(TimeZone.getTimeZone(timeZoneID));
                targetFormat.setTimeZone(TimeZone.getTimeZone(timeZoneID));
                Date d = null;
                String vcsTemp = utcTime.substring(0, utcTime.length() - 1) + TIME_OFFSET_UTC;
                d = formatter.parse(vcsTemp);
                cTime.set(d.getTime());
                tgTime = targetFormat.format(d);
            } catch (ParseException ex) {
                tgTime = utcTime;
                Log.error(TAG, "getTargetTzTime parse failed");
            }
        } else {
            tgTime = utcTime;
        }

        return tgTime;
    }

    /**
     * Parse time from the file.
     *
     * @param vcsTime the time value of the vcs.
     * @param time the main class for CustTime.
     * @param timezone timezone of the vcs.
     * @return the start or end time of event.
     */
    public CustTime parseStartAndEndTime(String vcsTime, CustTime time, String timezone) {
        if (time == null) {
            time = new CustTime();
        }

        if (vcsTime == null) {
            Log.warning(TAG, " vcs is null not parse");
            return time;
        }
        // The matcher must be built on vcsTime itself, because parseUTCTime reads the fields from
        // vcsTime after testing it.
        Matcher matchers2 = Pattern.compile("\\d{8}[T]\\d{6}[Z]").matcher(vcsTime);

        boolean hasUniversalTimeFlag = parseUTCTime(vcsTime, time, matchers2);
        if (!hasUniversalTimeFlag) {
            time = iso8601FormatTime(vcsTime, time, timezone);
        }

        return time;
    }

    /**
     * Local yyyyMMddTHHmmss strings are parsed twice. The first pass reads them as UTC only to
     * choose the season offset through steOffSetWithDayLight. The second appends the winning
     * offset, getTz over mTZOffSetTo over +0000, so the Z letter applies that offset: ...T090000
     * with TZOFFSETTO +0800 gives 01:00 UTC.
     */
    private CustTime iso8601FormatTime(String strDt1, CustTime time, String timezone) {
        // Rebuilt on every call with a literal Z and the UTC zone; parse2 reads this field.
        iso8601Format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);

        iso8601Format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
        Matcher matchers = Pattern.compile("\\d{8}[T]\\d{6}").matcher(strDt1);
        if (matchers.matches()) {
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FOMARTE, Locale.ENGLISH);

            try {
                formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                String strDt2 = strDt1 + TIME_OFFSET_UTC;
                Date d = formatter.parse(strDt2);
                time.set(d.getTime());
                steOffSetWithDayLight(d, time);

                if (!TextUtils.isEmpty(getOffSet())) {
                    strDt2 = strDt1 + getOffSet();
                }
                Date d2 = null;
                // A TZ property replaces the VTIMEZONE offset, and d2 is used only if parse2
                // returns a date.
                if (!getTz().equals("")) {
                    strDt2 = strDt1 + getTz();
                    d2 = parse2(strDt1);
                }
                Date d3 = d2 != null ? d2 : formatter.parse(strDt2);
                time.set(d3.getTime());
            } catch (ParseException ex) {
                Log.error(TAG, "parseStartAndEndTime vcs parse failed");
            }
        } else {
            // Date-only form yyyyMMdd: that day at 00:00 UTC, where all-day events are stored.
            // Month is made zero-based, so "03" becomes 2. Milliseconds are cleared even when the
            // form does not match.
            Matcher matcherShort = Pattern.compile("\\d{8}").matcher(strDt1);
            if (matcherShort.matches()) {
                try {
                    int year = Integer.parseInt(
                            HwUtils.safeSubString(strDt1, VCS_TIME_YEAR_STAT, VCS_TIME_YEAR_END));
                    int month = Integer.parseInt(HwUtils
                            .safeSubString(strDt1, VCS_TIME_YEAR_END, VCS_TIME_MM_END)) - 1;
                    int day = Integer.parseInt(
                            HwUtils.safeSubString(strDt1, VCS_TIME_MM_END, VCS_TIME_DD_END));
                    time.clear(TIME_ZONE_UTC);
                    time.set(day, month, year);
                } catch (NumberFormatException ex) {
                    Log.error(TAG, "parse year cannot transform Integer");
                }
            }
            time.setMillsecond(0);
        }

        return time;
    }

    /**
     * Sets mTZOffSetTo to the DAYLIGHT or STANDARD offset for d's season, with both rules
     * evaluated in d's UTC year. A missing stored offset leaves mTZOffSetTo as it was, and without
     * both rules STANDARD is used.
     */
    private void steOffSetWithDayLight(Date d, CustTime time) {
        if (mRRules[0] != null && mRRules[1] != null) {
            ZoneId zoneId = ZoneId.systemDefault();
            LocalDate now = d.toInstant().atZone(ZoneId.of(TIME_ZONE_UTC)).toLocalDate();
            LocalDateTime dayTime = now.atTime(time.getHour(), time.getMinute(), time.getSecond());
            Date startTime = getRuleDate(zoneId, now, mRRules[0]);
            Date stopTime = getRuleDate(zoneId, now, mRRules[1]);

            // When start falls after stop, daylight wraps the year end: with start in October and
            // stop in April, a January date is before stop and counts as daylight.
            boolean inDaylight = startTime.getTime() <= stopTime.getTime()
                    ? d.getTime() >= startTime.getTime() && d.getTime() <= stopTime.getTime()
                    : d.getTime() >= startTime.getTime() || d.getTime() <= stopTime.getTime();
            if (inDaylight) {
                if (mOffsetValues.containsKey("DAYLIGHT")) {
                    mTZOffSetTo = mOffsetValues.get("DAYLIGHT");
                }
            } else {
                if (mOffsetValues.containsKey("STANDARD")) {
                    mTZOffSetTo = mOffsetValues.get("STANDARD");
                }
            }
        } else {
            if (mOffsetValues.containsKey("STANDARD")) {
                mTZOffSetTo = mOffsetValues.get("STANDARD");
            }
        }
    }

    /**
     * Reads yyyyMMddTHHmmssZ at fixed offsets, skipping the T at index 8: for ...T093015Z the hour
     * is 9, minute 30 and second 15, and the month is made zero-based. It returns true whenever
     * the matcher matches, even if a field fails to parse, so the caller never tries the
     * local-time path for a Z value.
     */
    private boolean parseUTCTime(String vcsTime, CustTime time, Matcher matchers2) {
        if (matchers2.matches()) {
            time.setTimeZone(TIME_ZONE_UTC);
            try {
                int year = Integer.parseInt(
                        HwUtils.safeSubString(vcsTime, VCS_TIME_YEAR_STAT, VCS_TIME_YEAR_END));
                int month = Integer.parseInt(HwUtils
                        .safeSubString(vcsTime, VCS_TIME_YEAR_END, VCS_TIME_MM_END)) - 1;
                int day = Integer.parseInt(
                        HwUtils.safeSubString(vcsTime, VCS_TIME_MM_END, VCS_TIME_DD_END));
                int hour = Integer.parseInt(
                        HwUtils.safeSubString(vcsTime, VCS_TIME_HH_START, VCS_TIME_HH_END));
                int min = Integer.parseInt(
                        HwUtils.safeSubString(vcsTime, VCS_TIME_HH_END, VCS_TIME_MIN_END));
                int sec = Integer.parseInt(
                        HwUtils.safeSubString(vcsTime, VCS_TIME_MIN_END, VCS_TIME_SS_END));
                time.set(sec, min, hour, day, month, year);
                time.setMillsecond(0);
            } catch (NumberFormatException ex) {
                Log.error(TAG, "vcs parse1 s cannot transform Integer");
            }

            return true;
        }

        return false;
    }

    /**
     * Locks the shared iso8601Format because SimpleDateFormat keeps parse state internally.
     * Returns null for an empty source, before iso8601FormatTime has created the format, or when
     * parsing fails.
     */
    private Date parse2(String source) {
        Date result = null;
        if (!TextUtils.isEmpty(source) && (iso8601Format != null)) {
            synchronized (iso8601Format) {
                try {
                    result = iso8601Format.parse(source);
                } catch (java.text.ParseException e) {
                    Log.error(TAG, "parseStartAndEndTime vcs parse failed");
                }
            }
        }

        return result;
    }

    /**
     * steOffSetWithDayLight reads index 0 as the daylight start rule and index 1 as its end; both
     * must be non-null for the seasonal switch to run.
     */
    void setRrules(String[] ss) {
        mRRules = ss;
    }

    private static final String TAG = "CalendarInfo";

    /**
     * Keys DAYLIGHT and STANDARD map to TZOFFSETTO strings; containsKey checks mean each key is
     * written at most once.
     */
    private HashMap<String, String> mOffsetValues = new HashMap<String, String>();

    /**
     * Character bounds in yyyyMMddTHHmmss: year 0-4, month 4-6, day 6-8, hour 9-11, minute 11-13,
     * second 13-15; index 8 holds the T.
     */
    private static final int VCS_TIME_HH_END = 11;

    private static final int VCS_TIME_HH_START = 9;

    private static final int VCS_TIME_YEAR_STAT = 0;

    private static final String VCS_VERSION_1_0 = "1.0";

    private static final String TIME_OFFSET_UTC = "+0000";

    private static final String TIME_ZONE_UTC = "UTC";

    private static final int VCS_TIME_YEAR_END = 4;

    private static final int VCS_TIME_MM_END = 6;

    private static final int VCS_TIME_DD_END = 8;

    private static final int VCS_TIME_MIN_END = 13;

    private static final int VCS_TIME_SS_END = 15;

    private static final int NUM_2 = 2;

    /**
     * Created by iso8601FormatTime and null until its first call.
     */
    private SimpleDateFormat iso8601Format;

    /**
     * Stays empty when no component was given, or when VTIMEZONE gave only an offset and no
     * version 1.0 TZ override applied.
     */
    private String mTimezone = "";

    /**
     * Raw TZ property value, possibly with a colon; getTz returns it without one.
     */
    private String mTz = "";

    /**
     * Offset in effect for the next local-time parse; getOffsetValue and steOffSetWithDayLight
     * both write it.
     */
    private String mTZOffSetTo = "";

    private String mVersion;

    /**
     * The Z letter parses a numeric offset such as +0800, so each string fed to this pattern must
     * end in one.
     */
    private static final String TIME_FOMARTE = "yyyyMMdd'T'HHmmssZ";

    /**
     * Starts as two nulls, which keeps the seasonal switch off until setRrules is called.
     */
    private String[] mRRules = new String[NUM_2];
}
