/*
 * Converts one vCalendar 1.0 VEVENT component into an EventInfo record that the calendar can
 * store. parseEvent checks the component, resets the record, and hands it to parseAndSetEventInfo,
 * which walks every property once. Text fields are decoded and enum-like values mapped during that
 * walk, while raw DTSTART, DTEND, COMPLETED and AALARM strings are held back until the walk ends.
 * Those held strings are then turned into times: all-day detection, then timezone-aware parsing,
 * then reminder offsets, all reading from and writing to the same EventInfo. EventInfo's timezone
 * is changed and restored along the way, so the order of these steps matters.
 */
package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Constants;
import com.android.calendar.Log;
import com.android.calendar.hap.ext.Base64;
import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.DateException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CalendarParserV10 implements CalendarParser {
    private static final String TAG = "CalendarParserV10";
    private static final int TIME_DAY_HOURS = 24;
    private static final int TIME_MILLI_SECONDS = 1000;
    private static final int TIME_MINUTE_SECONDS = 60;
    /**
     * Reminder offset, in minutes, used when an alarm time falls after the event start.
     */
    private static final int DEFAULT_ALARM_MINUTES = 10;
    
    /**
     * Returns true only when the component is a VEVENT with a DTSTART and its times parsed without
     * a fatal error. An end earlier than the start is clamped to the start, which also covers an
     * end left unset when a duration could not be applied.
     */
    @Override
    public boolean parseEvent(VCalParser.Component component, EventInfo eventInfo,
            CalendarInfo calendarInfo) throws VCalParser.FormatException {
        if (component == null || eventInfo == null || calendarInfo == null) {
            return false;
        }
        if (!"VEVENT".equals(component.getName())
                || (!component.getPropertyNames().contains("DTSTART"))) {
            return false;
        }

        // Resets first so no value from an earlier event leaks into this one.
        eventInfo.reset();
        if (parseAndSetEventInfo(component, eventInfo, calendarInfo)) {
            return false;
        }
        if (eventInfo.getEventDtend() < eventInfo.getEventDtstart()) {
            eventInfo.setDtend(eventInfo.getEventDtstart());
        }
        return true;
    }

    /**
     * Returns true when the event must be discarded (an empty DTSTART, or a failure in time
     * handling) and false on success, so callers read it inverted.
     */
    private boolean parseAndSetEventInfo(VCalParser.Component component, EventInfo eventInfo,
            CalendarInfo calendarInfo) {
        List<VCalParser.Property> properties = getProperties(component);
        String aCharset = null;
        String aEncoding = null;
        ArrayList<String> alarmStarts = new ArrayList<String>();
        String dtstart = null;
        String dtend = null;
        String completed = null;

        // The event timezone is set before the loop because later time parsing reads it through
        // eventInfo.getTz().
        String timezone = calendarInfo.getTimezone();
        if (TextUtils.isEmpty(timezone)) {
            eventInfo.setTz(CustTime.getCurrentTimezone());
        } else {
            eventInfo.setTz(timezone);
        }

        // Properties come grouped by name in the set's iteration order, so a property that appears
        // twice overwrites the earlier value in EventInfo.
        for (VCalParser.Property property : properties) {
            String propertyName = property.getName();
            String value = property.getValue();
            // Encoding and charset apply only to LOCATION, DESCRIPTION and SUMMARY; clearing them
            // for other names keeps a previous text property's parameters from carrying over.
            if (canParseEncoding(propertyName)) {
                aEncoding = parseEncoding(property, propertyName);
                aCharset = parseCharSet(property);
            } else {
                aEncoding = null;
                aCharset = null;
            }
            if ("DTEND".equals(propertyName)) {
                dtend = value;
            } else if ("DTSTART".equals(propertyName)) {
                // An empty DTSTART aborts the whole event even though DTSTART exists as a property
                // name.
                if (Utils.isEmpty(value)) {// if the dtstart has no param or no value, do nothing, the event to be ignored
                    return true;
                }
                dtstart = value;
            } else if ("COMPLETED".equals(propertyName)) {
                completed = value;
            } else {
                Log.info(TAG, "parseEvent no need else case");
            }

            parseProperty(eventInfo, propertyName, value,
                    aEncoding, aCharset, alarmStarts);
        }

        if (!parseEventStartEnd(eventInfo, dtend, dtstart, completed,
                calendarInfo)) {
            return true;
        }

        // Reminders run last because their offsets depend on the final start time and timezone.
        parseEventReminds(alarmStarts, eventInfo);
        return false;
    }

    /**
     * Flattens all properties of every name into one list; values of the same name keep the order
     * the component gives them.
     */
    private List<VCalParser.Property> getProperties(VCalParser.Component component) {
        Set<String> pName = component.getPropertyNames();
        List<VCalParser.Property> property = new ArrayList<VCalParser.Property>();
        for (String name : pName) {
            property.addAll(component.getProperties(name));
        }
        return property;
    }

    private boolean canParseEncoding(String propertyName) {
        return "LOCATION".equals(propertyName)
                || "DESCRIPTION".equals(propertyName)
                || "SUMMARY".equals(propertyName);
    }

    /**
     * Without an ENCODING parameter this returns "UTF_8", which is neither QUOTED-PRINTABLE nor
     * BASE64, so decodeParameterValue then only unfolds the text.
     */
    private String parseEncoding(VCalParser.Property property, String propertyName) {
        List<VCalParser.Parameter> encodings = property.getParameters("ENCODING");
        if (encodings != null && encodings.size() > 0) {
            return encodings.get(0).value;
        } else {
            return "UTF_8";
        }
    }

    /**
     * The default charset depends on the operator build flag: SHIFT_JIS when OPERATOR_SOFTBANK is
     * set, otherwise UTF-8.
     */
    private String parseCharSet(VCalParser.Property property) {
        List<VCalParser.Parameter> charsets = property.getParameters("CHARSET");
        if (charsets != null && charsets.size() > 0) {
            return charsets.get(0).value;
        } else {
            return Constants.OPERATOR_SOFTBANK ? "SHIFT_JIS" : "UTF-8";
        }
    }

    /**
     * Two independent if-chains run for every property: the first handles RRULE and STATUS, the
     * second stores the remaining known fields. Unknown names only produce a log line.
     */
    private void parseProperty(EventInfo eventInfo, String propertyName,
            String value, String aEncoding, String aCharset, ArrayList<String> alarmStarts) {
        if ("RRULE".equals(propertyName)) {
            parsePropertyRrule(eventInfo, value);
        } else if ("STATUS".equals(propertyName)) {
            parseStatus(eventInfo, value);
        } else {
            Log.debug(TAG, "parseProperty no need else case");
        }
        if ("DUE".equals(propertyName)) {
            eventInfo.setDuration(value);
        } else if ("LOCATION".equals(propertyName)) {
            eventInfo.setEventLocation(parseTextParam(eventInfo, aEncoding, aCharset,
                    propertyName, value));
        } else if ("DESCRIPTION".equals(propertyName)) {
            eventInfo.setDescription(parseTextParam(eventInfo, aEncoding, aCharset,
                    propertyName, value));
        } else if ("SUMMARY".equals(propertyName)) {
            eventInfo.setTitle(parseTextParam(eventInfo, aEncoding, aCharset, propertyName, value));
        } else if ("AALARM".equals(propertyName)) {
            alarmStarts.add(value);
        } else if ("CLASS".equals(propertyName)) {
            parsePropertyClass(eventInfo, value);
        } else if ("EVENTCALENDARTYPE".equals(propertyName)) {
            // Any value other than SOLAR, including an empty one, maps to calendar type 1.
            if ("SOLAR".equals(value)) {
                eventInfo.setEventCalendarType(0);
            } else {
                eventInfo.setEventCalendarType(1);
            }
        } else if ("EVENTIMAGETYPE".equals(propertyName)) {
            eventInfo.setEventImageType(value);
        } else if ("EVENTTYPEEXT".equals(propertyName)) {
            // Maps NORMALEVENTTYPE, UPIMPORTANTEVENTTYPE and DOWNIMPORTANTEVENTTYPE to 0, 1 and 2;
            // anything else leaves the importance unchanged.
            if ("NORMALEVENTTYPE".equals(value)) {
                eventInfo.setEventImportantType(0);
            } else if ("UPIMPORTANTEVENTTYPE".equals(value)) {
                eventInfo.setEventImportantType(1);
            } else if ("DOWNIMPORTANTEVENTTYPE".equals(value)) {
                eventInfo.setEventImportantType(2);
            } else {
                Log.error(TAG, "event type value is error!");
            }
        } else if ("EVENTALERTTYPE".equals(propertyName)) {
            if ("NORMALALERT".equals(value)) {
                eventInfo.setAlertType(0);
            } else {
                eventInfo.setAlertType(1);
            }
        } else {
            Log.debug(TAG, "no need else case");
        }
    }

    /**
     * The raw vCalendar rule is stored first, so if translation returns false or throws, the event
     * still keeps the original text.
     */
    private void parsePropertyRrule(EventInfo eventInfo, String value) {
        eventInfo.setRrule(value);
        try {
            VCSToICSRRuleTranslator recurrence = new VCSToICSRRuleTranslator();
            if (recurrence.parse(value)) {
                eventInfo.setRrule(recurrence.toString());
            }
        } catch (IllegalArgumentException e2) {
            Log.error(TAG, "Error parse value.");
        } catch (Exception e) {
            Log.error(TAG, "error converting rrule val " + value);
        }
    }

    /**
     * PRIVATE or CONFIDENTIAL give visibility 2; every other value, including PUBLIC, gives 3.
     */
    private void parsePropertyClass(EventInfo eventInfo, String value) {
        if (("PRIVATE".equals(value))
                || ("CONFIDENTIAL".equals(value))) {
            eventInfo.setVisibilty(2);
        } else {
            eventInfo.setVisibilty(3);
        }
    }

    /**
     * Returns null on any decoding error, so the matching field is then set to null. With an empty
     * encoding, the value is first re-read from ISO-8859-1 bytes into the given charset before
     * decoding.
     */
    private String parseTextParam(EventInfo eventInfo, String aEncoding,
            String aCharset, String propertyName, String value) {

        try {
            if (TextUtils.isEmpty(aEncoding)) {
                String decodedStr = Utils.convertStringCharset(value,
                        "ISO-8859-1", aCharset);
                return decodeParameterValue(decodedStr, aEncoding, aCharset);
            } else {
                return decodeParameterValue(value, aEncoding, aCharset);
            }
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, "UnsupportedEncodingException while aCharset decoding.");
        } catch (Exception e) {
            Log.error(TAG, "Error decoding " + propertyName + " !");
        }
        return null;
    }

    /**
     * Matching ignores case; an unrecognized status leaves the current status untouched.
     */
    private void parseStatus(EventInfo eventInfo, String value) {
        if ("TENTATIVE".equalsIgnoreCase(value)) {
            eventInfo.setStatus("0");
        } else if ("CONFIRMED".equalsIgnoreCase(value)) {
            eventInfo.setStatus("1");
        } else if ("CANCELLED".equalsIgnoreCase(value)
                || "DECLINED".equalsIgnoreCase(value)) {
            eventInfo.setStatus("2");
        } else {
            Log.debug(TAG, "no need set state");
        }
    }

    /**
     * Returns false only for unexpected exceptions; a DateException while applying the duration is
     * logged and the event is kept.
     */
    private boolean parseEventStartEnd(EventInfo eventInfo, String dtend,
            String dtstart, String completed, CalendarInfo calendarInfo) {
        try {
            // All-day detection needs both ends, so an event with only DTSTART is never all-day
            // here.
            if (!Utils.isEmpty(dtend) && !Utils.isEmpty(dtstart)) {
                eventInfo.setAlldayEvent(isAllDayEvent(dtstart, dtend,
                        calendarInfo.getTimezone()));
                if (eventInfo.isAlldayEvent()) {
                    eventInfo.setDtstart(Utils.getTimeInMillis(dtstart,
                            CustTime.TIMEZONE_UTC));
                    eventInfo.setDtend(Utils.getTimeInMillis(dtend,
                            CustTime.TIMEZONE_UTC));
                    eventInfo.setDtend(adjustDtend(dtend,
                            eventInfo.getEventDtend()));

                    if (!Utils.isEmpty(completed)) {
                        eventInfo.setLastDate(Utils.getTimeInMillis(completed,
                                CustTime.TIMEZONE_UTC));
                    }
                    // Switching the timezone to UTC makes setEventInfoTimeZone below re-parse
                    // start, end and last date in UTC for all-day events, replacing the values set
                    // just above.
                    eventInfo.setTz(CustTime.TIMEZONE_UTC);
                }
            }
            setEventInfoTimeZone(eventInfo, dtstart, dtend, completed,
                    calendarInfo);

            // Without DTEND, the end comes from the DUE value stored as duration, or else equals
            // the start, giving a zero-length event.
            if (Utils.isEmpty(dtend)) {
                if (!Utils.isEmpty(eventInfo.getDuration())) {
                    eventInfo.setDtend(Utils.getDtendFromDuration(
                            eventInfo.getEventDtstart(), eventInfo.getDuration()));
                } else {
                    eventInfo.setDtend(eventInfo.getEventDtstart());
                }
            }
        } catch (DateException e) {
            Log.error(TAG, "error parsing duration.");
        } catch (Exception e) {
            Log.error(TAG, "exception while handling time fields.");
            return false;
        }
        return true;
    }

    /**
     * The standard midnight-to-midnight test runs first; the 23:59 and 24:00 end forms are
     * accepted only under the SoftBank flag.
     */
    private boolean isAllDayEvent(String startTime, String endTime,
            String timeZone) {
        boolean isAllday = isAlldayEvent(startTime, endTime, timeZone);
        if (isAllday) {
            return true;
        }
        if (Constants.OPERATOR_SOFTBANK) {
            if (isSoftbankAllday(startTime, endTime, timeZone)) {
                return true;
            }
        } else {
            Log.debug(TAG, "isAllDayEvent no need else case");
        }
        return false;
    }

    /**
     * Parses start, end and completion times in whatever timezone EventInfo holds at that moment,
     * then restores the calendar timezone, or the device timezone when that is empty.
     */
    private void setEventInfoTimeZone(EventInfo eventInfo, String dtstart, String dtend,
            String completed, CalendarInfo calendarInfo) {
        eventInfo.setDtstart(calendarInfo.parseStartAndEndTime(dtstart,
                new CustTime(), eventInfo.getTz()).getTimeInMillis());

        if (!Utils.isEmpty(dtend)) {
            long dtendMillis = calendarInfo.parseStartAndEndTime(dtend,
                    new CustTime(), eventInfo.getTz()).getTimeInMillis();
            // All-day ends written as 23:59 are pushed forward one minute so the event ends at the
            // next midnight.
            eventInfo.setDtend(eventInfo.isAlldayEvent() ? adjustDtend(dtend, dtendMillis)
                    : dtendMillis);
        }

        if (!Utils.isEmpty(completed)) {
            eventInfo.setLastDate(calendarInfo.parseStartAndEndTime(completed,
                    new CustTime(), eventInfo.getTz()).getTimeInMillis());
        }
        String timezone = calendarInfo.getTimezone();
        eventInfo.setTz(TextUtils.isEmpty(timezone) ? CustTime
                .getCurrentTimezone() : timezone);
    }
    
    /**
     * An exception on any alarm stops the loop, and since the list is stored only after the loop,
     * none of that event's reminders are kept.
     */
    private void parseEventReminds(ArrayList<String> alarmStarts, EventInfo eventInfo) {
        ArrayList<String> rems = new ArrayList<String>();
        try {
            for (int i = 0, aalarmStartsSize = alarmStarts.size(); i < aalarmStartsSize; i++) {
                String alarmStart = alarmStarts.get(i);
                alarmStart = getAlarmStartTime(alarmStart);

                // The start is converted from the event timezone to the device timezone because
                // getMinutesBeforeAlarmStart reads it as device-local.
                String evtTz = eventInfo.getTz();
                long dtStartInMillisDefaultTz = Utils.changeTimezone(
                        eventInfo.getEventDtstart(), evtTz,
                        CustTime.getCurrentTimezone());
                if (!Utils.isEmpty(alarmStart)) {
                    rems.add(getMinutesBeforeAlarmStart(alarmStart,
                            dtStartInMillisDefaultTz));
                }
            }
            if (rems.size() > 0) {
                eventInfo.setReminderList(rems);
                eventInfo.setHasAlarm("1");
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "error to parse reminder.");
        } catch (Exception e) {
            Log.error(TAG, "exception in remainder handling!! ");
        }
    }

    /**
     * Computes how many minutes the alarm precedes the event start, comparing both in UTC.
     * Example: start 10:00 and alarm 09:45 give "15"; an alarm at 10:05 gives -5, which becomes
     * the default "10".
     */
    private static String getMinutesBeforeAlarmStart(String alarmStart,
            long eventStartMillisDefaultTz) {

        CustTime evtStartTime = new CustTime(CustTime.getCurrentTimezone());
        evtStartTime.set(eventStartMillisDefaultTz);
        evtStartTime.switchTimezone(CustTime.TIMEZONE_UTC);

        CustTime aalarmTime = new CustTime(CustTime.TIMEZONE_UTC);
        aalarmTime.parse(alarmStart);

        long diff = toMinutes(evtStartTime.toMillis(true),
                aalarmTime.toMillis(true));
        return String.valueOf(diff < 0 ? DEFAULT_ALARM_MINUTES : diff);
    }

    /**
     * Rounds to the nearest minute: a 90,000 ms difference is 1.5 minutes and returns 2.
     */
    private static long toMinutes(long lhs, long rhs) {
        return Math.round((lhs - rhs) / (double) (TIME_MINUTE_SECONDS * TIME_MILLI_SECONDS));
    }

    /**
     * Keeps only the text before the first ';', which holds the alarm time. A ';' at index 0
     * leaves the string unchanged.
     */
    private String getAlarmStartTime(String alarmStart) {
        if (alarmStart != null) {
            int index = alarmStart.indexOf(";");
            if (index > 0) {
                alarmStart = alarmStart.substring(0, index);
            }
        }
        return alarmStart;
    }

    /**
     * Decodes QUOTED-PRINTABLE or BASE64 text (case-insensitive) into the charset; only text in
     * neither encoding is unfolded.
     */
    private String decodeParameterValue(String businessName, String aEncoding,
            String aCharset) throws UnsupportedEncodingException {

        if ("QUOTED-PRINTABLE"
                .equalsIgnoreCase(aEncoding)) {
            return QuotedPrintable.decodeQuotedPrintable(businessName
                    .getBytes("UTF-8"), aCharset);
        } else if ("BASE64"
                .equalsIgnoreCase(aEncoding)) {
            return new String(Base64.decodeBase64(businessName
                    .getBytes("UTF-8")), aCharset);
        }

        return unfoldContentLineFolding(businessName);
    }

    /**
     * Removes line folding: each CRLF followed by a space or tab is deleted, joining the folded
     * lines.
     */
    private String unfoldContentLineFolding(String businessName) {
        if (businessName == null) {
            return null;
        }
        return businessName.replaceAll("\r\n ", "").replaceAll("\r\n\t", "");
    }
    
    /**
     * An event is all-day when the end time is exactly midnight and the span is a whole number of
     * days. When the end lacks a time part, a time parameter is appended to both strings so they
     * parse alike. Example: midnight on day one to midnight on day three spans 172,800 s, which is
     * 0 modulo 86,400.
     */
    private boolean isAlldayEvent(String startTime, String endTime,
            String timeZone) {
        String appStartTime = startTime;
        String appEndTime = endTime;
        if (Utils.isTimeParamMissing(endTime)) {
            appStartTime = Utils.appendTimeParameter(startTime);
            appEndTime = Utils.appendTimeParameter(endTime);
        }

        CustTime startCustTime = new CustTime(timeZone);
        startCustTime.parse(appStartTime);

        CustTime endCustTime = new CustTime(timeZone);
        endCustTime.parse(appEndTime);

        long startTimeMilli = startCustTime.toMillis(false);
        long endTimeMilli = endCustTime.toMillis(false);

        return (isHourMinSecZero(endCustTime) && isTimeDiffMultiplesOf24(
                endTimeMilli, startTimeMilli));
    }
    
    /**
     * Milliseconds are truncated to seconds before the modulo, so a sub-second remainder does not
     * break the match; a zero-length span also counts.
     */
    private boolean isTimeDiffMultiplesOf24(long endTimeMilli,
            long startTimeMilli) {
        return ((endTimeMilli - startTimeMilli)
                / (TIME_MILLI_SECONDS) % (TIME_DAY_HOURS * TIME_MINUTE_SECONDS
                * TIME_MINUTE_SECONDS) == 0);
    }

    private boolean isHourMinSecZero(CustTime custTime) {
        return custTime.getHour() == 0 && custTime.getMinute() == 0
                && custTime.getSecond() == 0;
    }

    /**
     * Matches 23:59:00, a common way to write the end of a day.
     */
    private boolean isTimeOneMinShortOf24(CustTime custTime) {
        return (custTime.getHour() == TIME_DAY_HOURS- 1)
                && (custTime.getMinute() == TIME_MINUTE_SECONDS - 1)
                && custTime.getSecond() == 0;
    }

    /**
     * Matches an end written as hour 24 with zero minutes and seconds.
     */
    private boolean is24Hourformat(CustTime custTime) {
        return (custTime.getHour() == TIME_DAY_HOURS)
                && (custTime.getMinute() == 0) && custTime.getSecond() == 0;
    }

    /**
     * Applies only when Utils.isLocalTime accepts the start string. An end at 23:59 gets one
     * minute added before the whole-day test: start 00:00 and end 23:59 the same day become 86,400
     * s, so the event is all-day.
     */
    private boolean isSoftbankAllday(String startTime, String endTime,
            String timeZone) {
        if (!Utils.isLocalTime(startTime)) {
            return false;
        }
        CustTime startCustTime = new CustTime(timeZone);
        startCustTime.parse(startTime);

        CustTime endCustTime = new CustTime(timeZone);
        endCustTime.parse(endTime);

        long startTimeMilli = startCustTime.toMillis(false);
        long endTimeMilli = endCustTime.toMillis(false);

        if (isTimeOneMinShortOf24(endCustTime)) {
            if (isTimeDiffMultiplesOf24(endTimeMilli
                    + (TIME_MINUTE_SECONDS * TIME_MILLI_SECONDS), startTimeMilli)) {
                return true;
            }
        } else if (is24Hourformat(endCustTime)) {
            if (isTimeDiffMultiplesOf24(endTimeMilli, startTimeMilli)) {
                return true;
            }
        } else {
            Log.debug(TAG, "isSoftbankAllday no need else case");
        }

        return false;
    }
    
    /**
     * The string is re-parsed because only it shows whether the wall-clock end was 23:59; in that
     * case 60,000 ms is added to the given millisecond value.
     */
    private long adjustDtend(String dtEndString,
            long dtEndInMillis) {

        CustTime endCustTime = new CustTime(CustTime.TIMEZONE_UTC);
        endCustTime.parse(dtEndString);
        if (isTimeOneMinShortOf24(endCustTime)) {
            return dtEndInMillis
                    + (TIME_MINUTE_SECONDS * TIME_MILLI_SECONDS);
        }
        return dtEndInMillis;
    }

    /**
     * The body is empty, so calling it leaves calendarInfo unchanged.
     */
    @Override
    public void parseDayLight(VCalParser.Component comp, CalendarInfo calendarInfo) {
    }
}
