/*
 * Builds vCalendar 1.0 text for calendar events and writes it as bytes to the stream given by
 * setOutputStream. Callers write the header, then one block per event, then the footer. writeEvent
 * fills a StringBuffer by calling private writers in a fixed order, each appending property lines
 * ended by CRLF. Constants.OPERATOR_SOFTBANK changes the all-day date format, adds a year-day to
 * yearly rules and picks a charset for each text field. The Date field and mCharsetEncoding are
 * instance state shared across calls and across events.
 */
package com.android.calendar.hap.vcalendar;

import com.android.calendar.Constants;
import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Date;

/**
 * This class is used specifically for building a VCalendar 1.0 format file.
 * <p>
 * {@hide}
 */
public class CalendarBuilder_V10 extends CalendarBuilder {

    /**
     * <code>DECLINED</code> line label
     */
    private static final String DECLINED = "DECLINED";

    /**
     * <code>CONFIRMED</code> line label
     */
    private static final String CONFIRMED = "CONFIRMED";

    /**
     * <code>TENTATIVE</code> line label
     */
    private static final String TENTATIVE = "TENTATIVE";

    /**
     * Default charset for the quoted-printable text fields; header, event and footer text are also
     * turned into bytes with it, whatever mCharsetEncoding holds.
     */
    private static final String GBK = "GBK";

    /**
     * the charset of the OutputStream encoding
     */
    private String mCharsetEncoding = GBK;

    /**
     * the stream the vCalendar text is written to
     */
    private OutputStream mOutputStream;

    private static final String LOG_TAG = "CalendarBuilder_V10";

    /**
     * Multiplied by MILLISECONDS_PER_SECOND to turn reminder minutes into milliseconds, so 15
     * minutes gives 15 * 1000 * 60 = 900,000 ms.
     */
    private static final long SECONDS_PER_MINUTER = 60;

    private static final int TWO = 2;

    private static final int THREE = 3;

    /**
     * One minute in milliseconds; it is taken off an all-day end time before it is snapped to
     * 23:59, so a midnight end such as day 3 00:00 becomes day 2 23:59:00.
     */
    private static final long MINUTE = 60 * 1000;
    
    private static final String DTEND = "DTEND:";
    private static final String COLON = ":";

    private static final String ENCODING_QUOTED_PRINTABLE = ";ENCODING=QUOTED-PRINTABLE:";

    private static final long MILLISECONDS_PER_SECOND = 1000L;
    
    private static final int ZERO = 0;
    
    private static final int ONE = 1;
    
    private static final int EIGHT = 8;

    /**
     * Separator used to split and rejoin the tokens of a converted repeat rule.
     */
    private static final String SPACE = " ";
    
    // reused for iso8601Format
    private Date date = new Date();
    
    /**
     * Visibility value meaning none is set; writeClass writes no CLASS line for it.
     */
    private static final int ONE_NAVIGATE = -1;

    /**
     * CalendarBuilder
     * 
     * @param calendarInfo
     *            CalendarInfo
     */
    CalendarBuilder_V10(CalendarInfo calendarInfo) {
        super(calendarInfo);
    }

    @Override
    public void setEncoding(String encoding) {
        // The SOFTBANK branches also call this for each text field, so the last chosen charset
        // stays in force for later fields and later events.
        mCharsetEncoding = encoding;
    }

    @Override
    public void setOutputStream(OutputStream os) {
        mOutputStream = os;
    }

    @Override
    public void writeHeader(final String timezone) throws IOException {
        // Without a stream the header is dropped silently rather than raising an error.
        if (null == mOutputStream) {
            return;
        }
        String header = "";
        header += "BEGIN" + ":" + "VCALENDAR" + "\r\n";
        header += "VERSION" + ":" + "1.0" + "\r\n";
        // The TZ label comes from Utils for the given timezone id.
        header += "TZ" + ":" + Utils.getTimezoneLabel(timezone) + "\r\n";
        mOutputStream.write(header.getBytes(GBK));
    }

    @Override
    public void writeEvent(EventInfo eventInfo) throws IOException {
        if (null == eventInfo) {
            return;
        }
        Log.info(LOG_TAG, "writeEvent");
        // The whole VEVENT block is built in memory and written in one call at the end.
        StringBuffer sb = new StringBuffer();
        sb.append("BEGIN" + ":" + "VEVENT").append("\r\n");
        
        // The order of these calls sets the order of the property lines inside the VEVENT block.
        writeComplete(eventInfo, sb);

        writeStartAndAlarm(eventInfo, sb);

        writeClass(eventInfo, sb);

        writeDtEnd(eventInfo, sb);

        writeDescription(eventInfo, sb);

        writeLocation(eventInfo, sb);

        // write summary(title)
        writeTitle(eventInfo, sb);

        writeRule(eventInfo, sb);

        writeStatus(eventInfo, sb);
        
        writeEventType(eventInfo, sb);
        
        // writing EVENT_ALERT_TYPE
        writeAlertType(eventInfo, sb);
        
       // The image type line is written only when the event has one.
       if (!eventInfo.isEmptyEventImageType()) {
            sb.append("EVENTIMAGETYPE").append(COLON).append(eventInfo.getEventImageType()).append("\r\n");            
        }
        
        sb.append("END" + ":" + "VEVENT").append("\r\n");
        // With no stream set, the block is still built but then thrown away.
        if (null != mOutputStream) {
            mOutputStream.write(sb.toString().getBytes(GBK));
        }
    }

    private void writeAlertType(EventInfo eventInfo, StringBuffer sb){
        // An alert type of 0 gives NORMALALERT and any other value gives IMPORTANTALERT; a
        // calendar type of 1 gives LUNAR and any other gives SOLAR.
        sb.append("EVENTALERTTYPE").append(":");
        if (eventInfo.getAlertType() == 0) {
            sb.append("NORMALALERT");
        } else {
            sb.append("IMPORTANTALERT");
        }
        sb.append("\r\n");
        
        sb.append("EVENTCALENDARTYPE").append(":");
        if (eventInfo.compareEventCalendarType(1)) {
            sb.append("LUNAR");
        } else {
            sb.append("SOLAR");
        }
        sb.append("\r\n");
    }
    
    private void writeEventType(EventInfo eventInfo, StringBuffer sb) {
        sb.append("EVENTTYPEEXT").append(":");
        int type = eventInfo.getEventImportantType();
        // 0, 1 and 2 map to the three type names; any other value only logs an error but still
        // writes an empty "EVENTTYPEEXT:" line.
        if (type == 0) {
            sb.append("NORMALEVENTTYPE");
        } else if (type == 1) {
            sb.append("UPIMPORTANTEVENTTYPE");
        } else if (type == 2) {
            sb.append("DOWNIMPORTANTEVENTTYPE");
        } else {
            Log.error(LOG_TAG, "event type is error!");
        }
        sb.append("\r\n");
    }

    private void writeRule(EventInfo eventInfo, StringBuffer sb) {
        // The ICS rule is converted to vCalendar 1.0 syntax and the "RRULE:" prefix is stripped,
        // because the label is appended separately below. If the conversion throws, the raw ICS
        // rule is written. If only the SOFTBANK year-day step throws, the converted rule is
        // written.
        if (!eventInfo.isNullValue(eventInfo.getRrule())) {
            String rruleVal = eventInfo.getRrule();
            try {
                rruleVal = new VcsIcsConveter().translateRepeatRuleIcsToVcs(
                        eventInfo.getRrule()).replaceFirst("RRULE:", "");

                if (Constants.OPERATOR_SOFTBANK) {
                    rruleVal = addDayToYearlyRule(rruleVal,
                            eventInfo.getEventDtstart());
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.error(LOG_TAG, "error converting rrule val "
                        + eventInfo.getRrule());
            }
            sb.append("RRULE").append(":").append(rruleVal).append("\r\n");
        }
    }

    private void writeTitle(EventInfo eventInfo, StringBuffer sb) {
        String eventTitle = eventInfo.getTitle();
        if (!eventInfo.isNullValue(eventTitle)) {
            // For plain ASCII text such as "Meeting" the charset becomes US-ASCII; text outside
            // ASCII tries SHIFT_JIS and then GBK.
            if (Constants.OPERATOR_SOFTBANK) {
                // set TITLE encoding
                setEncoding(getSuitableCharset(eventTitle));
            }
            // This produces a line such as SUMMARY;CHARSET=GBK;ENCODING=QUOTED-PRINTABLE: followed
            // by the encoded title in the same charset.
            sb.append("SUMMARY").append(";").append("CHARSET")
                    .append("=").append(mCharsetEncoding)
                    .append(ENCODING_QUOTED_PRINTABLE);
            sb.append(QuotedPrintable.encodeQuotedPrintable(eventTitle,
                    mCharsetEncoding)).append("\r\n");
        }
    }

    /**
     * Follows the same charset and quoted-printable steps as writeTitle, for the LOCATION
     * property.
     */
    private void writeLocation(EventInfo eventInfo, StringBuffer sb) {
        String eventLocation = eventInfo.getEventLocation();
        if (!eventInfo.isNullValue(eventLocation)) {
            if (Constants.OPERATOR_SOFTBANK) {
                // set LOCATION encoding
                setEncoding(getSuitableCharset(eventLocation));
            }
            sb.append("LOCATION").append(";").append("CHARSET")
                    .append("=").append(mCharsetEncoding)
                    .append(ENCODING_QUOTED_PRINTABLE);
            sb.append(QuotedPrintable.encodeQuotedPrintable(eventLocation,
                    mCharsetEncoding)).append("\r\n");
        }
    }

    /**
     * Follows the same charset and quoted-printable steps as writeTitle, for the DESCRIPTION
     * property.
     */
    private void writeDescription(EventInfo eventInfo, StringBuffer sb) {
        String description = eventInfo.getDescription();
        if (!eventInfo.isNullValue(description)) {
            if (Constants.OPERATOR_SOFTBANK) {
                // set DESCRIPTION encoding
                setEncoding(getSuitableCharset(description));
            }
            sb.append("DESCRIPTION").append(";").append("CHARSET")
                    .append("=").append(mCharsetEncoding)
                    .append(ENCODING_QUOTED_PRINTABLE);
            sb.append(QuotedPrintable
                    .encodeQuotedPrintable(description, mCharsetEncoding))
                    .append("\r\n");
        }
    }

    private void writeClass(EventInfo eventInfo, StringBuffer sb) {
        // Visibility 0 or 3 gives PUBLIC and 2 gives PRIVATE; any other value, including -1,
        // writes no CLASS line.
        int classValue = eventInfo.getVisibilty();
        if (classValue != ONE_NAVIGATE) {
            if (eventInfo.compareVisibilty(0)
                    || eventInfo.compareVisibilty(3)) {
                sb.append("CLASS").append(":").append("PUBLIC").append("\r\n");
            } else if (eventInfo.compareVisibilty(2)) {
                sb.append("CLASS").append(":").append("PRIVATE").append("\r\n");
            } else {
                Log.info(LOG_TAG, "no else case");
            }
        }
    }
    
    /**
     * Under SOFTBANK, COMPLETED is written only for all-day events, as an RFC 2445 time in the
     * event's zone. Otherwise it is always written, as the last date converted to UTC and
     * formatted with iso8601Format.
     */
    private void writeComplete(EventInfo eventInfo, StringBuffer sb) {
        // for COMPLETED
        if (Constants.OPERATOR_SOFTBANK) {
            if (eventInfo.isAlldayEvent()) {
                String date2445Format = getTimeInFomat2445(
                        eventInfo.getLastDate(), eventInfo.getTz());
                sb.append("COMPLETED").append(COLON)
                        .append(date2445Format).append("\r\n");
            }
        } else {
            long lastDateInUTC = Utils
                    .changeTimezone(eventInfo.getLastDate(),
                            eventInfo.getTz(), CustTime.TIMEZONE_UTC);
            date.setTime(lastDateInUTC);
            sb.append("COMPLETED").append(COLON)
                    .append(iso8601Format.format(date)).append("\r\n");
        }
    }

    /**
     * The start time kept in dtStartInUTC is also the base for every alarm time below. For
     * SOFTBANK all-day events it is the raw stored start, with no timezone conversion.
     */
    private void writeStartAndAlarm(EventInfo eventInfo, StringBuffer sb) {
        long dtStartInUTC;
        // for DTSTART
        if (Constants.OPERATOR_SOFTBANK) {
            if (eventInfo.isAlldayEvent()) {
                dtStartInUTC = eventInfo.getEventDtstart();
                String dtStart2445 = getTimeInFomat2445(
                        eventInfo.getEventDtstart(), eventInfo.getTz());
                // The trailing Z is removed only when the event zone is exactly "UTC", so an
                // all-day start reads as a floating date-time.
                String startTime = trimZFromUTCTime(dtStart2445,
                        eventInfo.getTz());
                sb.append("DTSTART").append(COLON).append(startTime)
                        .append("\r\n");
            } else {
                dtStartInUTC = Utils.changeTimezone(
                        eventInfo.getEventDtstart(), eventInfo.getTz(),
                        CustTime.TIMEZONE_UTC);
                date.setTime(dtStartInUTC);
                sb.append("DTSTART").append(COLON)
                        .append(iso8601Format.format(date)).append("\r\n");
            }
        } else {
            dtStartInUTC = Utils.changeTimezone(
                    eventInfo.getEventDtstart(), eventInfo.getTz(),
                    CustTime.TIMEZONE_UTC);
            date.setTime(dtStartInUTC);
            sb.append("DTSTART").append(COLON)
                    .append(iso8601Format.format(date)).append("\r\n");
        }
        
        // for ALARM
        if (!eventInfo.isNullValue(eventInfo.getHasAlarm()) && 
                eventInfo.isValidReminderList()) {
            for (String s : eventInfo.getReminderList()) {
                String nAlarm = getAlarmStartTimeInUTC(s, dtStartInUTC);
                sb.append("AALARM").append(":").append(nAlarm).append(";;;").append("\r\n");
            }
        }
    }
    
    private void writeStatus(EventInfo eventInfo, StringBuffer sb){
        // Status "1" maps to CONFIRMED and "2" to DECLINED; any other number, or text that is not
        // a number, falls back to TENTATIVE.
        if (!eventInfo.isNullValue(eventInfo.getStatus())) {
            sb.append("STATUS").append(":");
            String status = TENTATIVE;
            try{
                int iStatus = Integer.parseInt(eventInfo.getStatus());
                switch (iStatus) {
                    case 1:
                        status = CONFIRMED;
                        break;

                    case 2:
                        status = DECLINED;
                        break;

                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                Log.error(LOG_TAG, "parseInterval has NumberFormatException !");
            }
            sb.append(status).append("\r\n");
        }
    }

    /**
     * Keeps the UTC calendar day of ms, sets the time to 23:59:00 and returns it in RFC 2445
     * format.
     */
    private String setDtendTo235900Format(long ms) {
        final CustTime cal = new CustTime(CustTime.TIMEZONE_UTC);
        cal.set(ms);
        cal.setMinute(59);
        cal.setHour(23);
        cal.setSecond(0);
        return cal.format2445();
    }

    @Override
    public void writeFooter() throws IOException {
        if (null == mOutputStream) {
            return;
        }
        // Closes the calendar begun by writeHeader; like the header, it is skipped when no stream
        // is set.
        mOutputStream.write(("END" + ":" + "VCALENDAR" + "\r\n")
                .getBytes(GBK));
    }

    /**
     * <p>
     * get UTC time
     * </p>
     * 
     * @param reminderMin
     *            String, reminder offset in minutes
     * @param millis
     *            long
     * @return String
     */
    private String getAlarmStartTimeInUTC(String reminderMin, long millis) {
        // The alarm time is the start minus the offset in minutes; a start of 1,000,000,000 with
        // "15" gives 1,000,000,000 - 900,000 = 999,100,000. An offset that does not parse leaves
        // the alarm at the start time itself.
        long toggerMin = millis;
        try {
            toggerMin -= Long.parseLong(reminderMin)
                    * MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTER;
        } catch (NumberFormatException e) {
            Log.error(LOG_TAG,
                    "getAlarmStartTimeInUTC : happened NumberFormatException!");
        }
        return getTimeInFomat2445(toggerMin, CustTime.TIMEZONE_UTC);
    }

    /**
     * Uses a fresh JDK encoder to test whether every character of the string can be encoded in the
     * named charset.
     */
    private boolean canEncodeInThisCharset(String string, String charsetName) {
        Charset charset = Charset.forName(charsetName);
        CharsetEncoder encoder = charset.newEncoder();
        return encoder.canEncode(string);
    }

    /**
     * Charsets are tried from narrowest to widest; GBK is returned as the last resort without
     * checking that it can encode the string.
     */
    private String getSuitableCharset(String string) {
        // check if US-ASCII can be used
        boolean usAsciiCandidate = canEncodeInThisCharset(string, "US-ASCII");
        if (usAsciiCandidate) {
            return "US-ASCII";
        }

        // check if SHIFT_JIS can be used
        boolean shiftJisCandidate = canEncodeInThisCharset(string, "SHIFT_JIS");
        if (shiftJisCandidate) {
            return "SHIFT_JIS";
        }

        return GBK;
    }

    /**
     * Formats the timestamp as an RFC 2445 date-time in the given zone, normalizing the fields
     * before formatting.
     */
    private String getTimeInFomat2445(long timeStamp, String timeZone) {
        final CustTime custTime = new CustTime(timeZone);
        custTime.set(timeStamp);
        custTime.normalize(false);
        return custTime.format2445();
    }

    private String trimZFromUTCTime(String eventTime, String timeZone) {
        String trimzUTCTime;
        if ("UTC".equals(timeZone)) {
            trimzUTCTime = eventTime.replace("Z", "");
        } else {
            trimzUTCTime = eventTime;
        }
        return trimzUTCTime;
    }

    /**
     * The end is the start plus the parsed duration; a duration such as "PT1H" adds 3,600,000 ms.
     * A null or unparsable duration adds 0, so the end equals the start.
     */
    private long getDtendFromDuration(long dtstart, String durationStr) {
        Duration duration = new Duration();
        long durationLong = 0;
        try {
            if (null != durationStr) {
                duration.parse(durationStr);
                durationLong = duration.getMillis();
            } else {
                Log.warning(LOG_TAG, "duration is null!");
            }
        } catch (DateException e) {
            Log.warning(LOG_TAG, "duration parse faild!");
        }
        return dtstart + durationLong;
    }
    
    /**
     * Priority: SOFTBANK all-day events use the end minus one minute snapped to 23:59:00;
     * otherwise a non-empty duration wins over the stored end. Both of those last two paths
     * convert the result to UTC before formatting.
     */
    private void writeDtEnd(EventInfo eventInfo, StringBuffer sb) {
        boolean allday = eventInfo.isAlldayEvent();
        long dtstart = eventInfo.getEventDtstart();
        long dtend = eventInfo.getEventDtend();
        String timezone = eventInfo.getTz();
        String duration = eventInfo.getDuration();
        long dtendInUTC = 0;
        String dtend2445;
        // for DTEND
        if (Constants.OPERATOR_SOFTBANK && allday) {
            dtend2445 = trimZFromUTCTime(
                    setDtendTo235900Format(dtend - MINUTE),
                    timezone);
            sb.append(DTEND).append(dtend2445).append("\r\n");
        } else if (null != duration && duration.length() != 0) {
            long dtendInMilliSeconds = getDtendFromDuration(dtstart,
                    duration);
            dtendInUTC = Utils.changeTimezone(dtendInMilliSeconds, timezone,
                    CustTime.TIMEZONE_UTC);
            date.setTime(dtendInUTC);
            sb.append(DTEND).append(iso8601Format.format(date))
                    .append("\r\n");
        } else {
            dtendInUTC = Utils.changeTimezone(dtend, timezone,
                    CustTime.TIMEZONE_UTC);
            date.setTime(dtendInUTC);
            sb.append(DTEND).append(iso8601Format.format(date))
                    .append("\r\n");
        }
    }
    
    /**
     * The rule is changed only when it splits into exactly two tokens, the first starting with
     * "YD" and the second starting with "#" or at least eight characters long. Then the year-day
     * of the start date is placed between them, so "YD1 #0" becomes "YD1 <yearday> #0"; any other
     * rule is returned unchanged.
     */
    private String addDayToYearlyRule(final String rrule, final long eventDtstartMillis) {
        if (!Utils.isEmpty(rrule)) {

            String[] rruleStrings = rrule.split(SPACE);

            boolean needsYearDayModification = rruleStrings.length == TWO
                    && rruleStrings[ZERO] != null
                    && rruleStrings[ZERO].startsWith("YD");

            boolean rruleFormatted = rruleStrings.length == TWO
                    && rruleStrings[ONE] != null
                    && (rruleStrings[ONE].startsWith("#") || rruleStrings[ONE].length() >= EIGHT);

            if (needsYearDayModification && rruleFormatted) {

                return appendYearDay(rruleStrings[ZERO], eventDtstartMillis) + SPACE
                        + rruleStrings[ONE];
            }
        }
        return rrule;
    }

    private String appendYearDay(String rruleString, final long eventDtstartMillis) {

        if (rruleString != null) {

            // The date parts are read in the device's current zone, not the event's zone, so the
            // year-day can differ by one near midnight.
            CustTime cal = new CustTime(CustTime.getCurrentTimezone());

            cal.set(eventDtstartMillis);
            cal.normalize(true);

            int year = cal.getYear();
            int month = cal.getMonth();
            int day = cal.getMonthDay();

            rruleString += SPACE + (Utils.yearDay(year, month, day));

        }
        return rruleString;
    }
}
