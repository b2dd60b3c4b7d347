/*
 * Writes an iCalendar 2.0 document as UTF-8 bytes to the stream given through setOutputStream. The
 * output is only well formed when writeHeader is called first, then optionally
 * writeCalendarAccount or writeEventsCount, then writeEvent once per event, and writeFooter last
 * to close the VCALENDAR block. Private helpers build each event in a buffer in a fixed property
 * order, and the event is written in one call. The stream, the reused Date and the base-class
 * formatters are shared by all calls, so one instance serves one export at a time, and each writer
 * writes nothing when no stream is set.
 */
package com.android.calendar.hap.vcalendar;

import com.android.calendar.Log;
import com.huawei.calendar.share.CalendarAccount;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class CalendarBuilderV20 extends CalendarBuilder {
    private static final String LOG_TAG = "CalendarBuilder_V20";
    /**
     * Stored status numbers, which writeEventStatus maps to iCalendar STATUS values.
     */
    private static final int STATUS_TENTATIVE = 0;
    private static final int STATUS_CONFIRMED = 1;
    private static final int STATUS_CANCELED = 2;
    /**
     * Reused for every timestamp that is formatted, so formatting calls must not overlap.
     */
    private Date date = new Date();
    private OutputStream mOutputStream;

    public CalendarBuilderV20(CalendarInfo calendarInfo) {
        super(calendarInfo);
    }

    protected String getVersion() {
        return "VERSION:2.0";
    }

    protected OutputStream getOutputStream() {
        return this.mOutputStream;
    }

    /**
     * Ignored, because every writer encodes with UTF-8.
     */
    @Override
    public void setEncoding(String name) {
    }

    @Override
    public void setOutputStream(OutputStream os) {
        this.mOutputStream = os;
    }

    @Override
    public void writeHeader(String timezoneString) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (this.mOutputStream == null) {
            return;
        }

        String timezoneLabelString = Utils.getTimezoneLabel(timezoneString);
        builder.append("BEGIN:VCALENDAR").append("\r\n");
        builder.append(getVersion()).append("\r\n");
        builder.append("BEGIN:VTIMEZONE").append("\r\n");
        builder.append("TZID:").append(timezoneString).append("\r\n");
        builder.append("BEGIN:STANDARD").append("\r\n");
        builder.append("DTSTART:16010101T000000").append("\r\n");
        builder.append("TZOFFSETFROM:").append(timezoneLabelString).append("\r\n");
        builder.append("TZOFFSETTO:").append(timezoneLabelString).append("\r\n");
        builder.append("END:STANDARD").append("\r\n");
        builder.append("END:VTIMEZONE").append("\r\n");

        this.mOutputStream.write(builder.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeCalendarAccount(CalendarAccount calendarAccount) throws IOException {
        if (calendarAccount == null) {
            Log.warning(LOG_TAG,"writeCalendar: account is null");
            return;
        }
        if (getOutputStream() == null) {
            Log.warning(LOG_TAG, "writeCalendar: outPutStream is null");
            return;
        }
        StringBuilder eventsCountBuilder = new StringBuilder();
        eventsCountBuilder.append("EVENTSCOUNT:").append(calendarAccount.getEventsCount()).append("\r\n");
        eventsCountBuilder.append("HWCALENDARCOLOR:").append(calendarAccount.getCalendarColor()).append("\r\n");
        eventsCountBuilder.append("HWCALENDARDISPLAYNAME:").append(calendarAccount.getCalendarDisplayName()).append("\r\n");
        getOutputStream().write(eventsCountBuilder.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeEventsCount(int eventsCount) throws IOException {
        super.writeEventsCount(eventsCount);
        if (getOutputStream() == null) {
            Log.warning(LOG_TAG, "writeCalendar: outPutStream is null");
            return;
        }
        String eventsCountString = "EVENTSCOUNT:" + eventsCount + "\r\n";
        getOutputStream().write(eventsCountString.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeEvent(EventInfo eventInfo) throws IOException {
        if (eventInfo == null) {
            return;
        }
        // The whole VEVENT is built before writing, so nothing is written when no stream is set.
        // Properties appear in this order: description, end, start, duration, location,
        // completion, rule, summary, status, alarms, custom types.
        StringBuffer buffer = new StringBuffer();
        buffer.append("BEGIN:VEVENT").append("\r\n");
        if (!eventInfo.isNullValue(eventInfo.getDescription())) {
            buffer.append("DESCRIPTION:");
            // Description, location and title are folded. Other text is written as it is, so a
            // line break in it starts a new line.
            buffer.append(foldString(eventInfo.getDescription())).append("\r\n");
        }
        writeDtStartAndEnd(eventInfo, buffer);
        if (!isNull(eventInfo.getDuration())) {
            buffer.append("DURATION:").append(eventInfo.getDuration()).append("\r\n");
        }
        writeLocationInfo(eventInfo, buffer);
        // A positive last date is written as COMPLETED with the same formatter as timed start and
        // end, so it follows the zone chosen in the constructor.
        if (eventInfo.getLastDate() > 0) {
            long lastDateValue = eventInfo.getLastDate();
            this.date.setTime(lastDateValue);
            buffer.append("COMPLETED:").append(this.iso8601Format.format(this.date)).append("\r\n");
        }
        if (!isNull(eventInfo.getRrule())) {
            buffer.append("RRULE:").append(eventInfo.getRrule()).append("\r\n");
        }
        if (!isNull(eventInfo.getTitle())) {
            buffer.append("SUMMARY:");
            buffer.append(foldString(eventInfo.getTitle())).append("\r\n");
        }
        writeEventStatus(eventInfo, buffer);

        // Alarms are written only when the alarm flag is present and the reminder list passes
        // validation.
        if (!eventInfo.isNullValue(eventInfo.getHasAlarm()) && eventInfo.isValidReminderList()) {
            appendReminders(eventInfo, buffer);
        }
        writeType(eventInfo, buffer);
        buffer.append("END:VEVENT").append("\r\n");
        if (this.mOutputStream != null) {
            this.mOutputStream.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Always writes the importance, alert and calendar-type lines. Alert type 0 means normal and
     * any other value means important. Calendar type 1 means lunar and anything else means solar.
     * The image-type line appears only when an image type is set.
     */
    private void writeType(EventInfo eventInfo, StringBuffer buffer) {
        buffer.append("EVENTTYPEEXT").append(":");
        appendImportantType(eventInfo, buffer);
        buffer.append("EVENTALERTTYPE").append(":");
        if (eventInfo.getAlertType() == 0) {
            buffer.append("NORMALALERT");
        } else {
            buffer.append("IMPORTANTALERT");
        }
        buffer.append("\r\n");
        buffer.append("EVENTCALENDARTYPE").append(":");
        if (eventInfo.compareEventCalendarType(1)) {
            buffer.append("LUNAR");
        } else {
            buffer.append("SOLAR");
        }
        buffer.append("\r\n");
        if (!eventInfo.isEmptyEventImageType()) {
            buffer.append("EVENTIMAGETYPE").append(":");
            buffer.append(eventInfo.getEventImageType()).append("\r\n");
        }
    }

    private void writeDtStartAndEnd(EventInfo eventInfo, StringBuffer buffer) {
        // Zero or negative times are left out. All-day dates use the date-only formatter in
        // UTC. Timed values use iso8601Format, so their zone follows the constructor.
        if (eventInfo.getEventDtend() > 0) {
            long dtend = eventInfo.getEventDtend();
            date.setTime(dtend);
            if (eventInfo.isAlldayEvent()) {
                buffer.append("DTEND;VALUE=DATE:").append(mAllDayEventFormatter.format(date));
            } else {
                buffer.append("DTEND:").append(iso8601Format.format(date));
            }
            buffer.append("\r\n");
        }
        if (eventInfo.getEventDtstart() > 0) {
            long dtstart = eventInfo.getEventDtstart();
            date.setTime(dtstart);
            if (eventInfo.isAlldayEvent()) {
                buffer.append("DTSTART;VALUE=DATE:").append(mAllDayEventFormatter.format(date));
            } else {
                buffer.append("DTSTART:").append(iso8601Format.format(date));
            }
            buffer.append("\r\n");
        }
    }

    /**
     * An importance other than 0, 1 or 2 is logged, and the EVENTTYPEEXT line is left with an
     * empty value, still ended by CRLF.
     */
    private void appendImportantType(EventInfo eventInfo, StringBuffer buffer) {
        int eventImportantType = eventInfo.getEventImportantType();
        if (eventImportantType == 0) {
            buffer.append("NORMALEVENTTYPE");
        } else if (eventImportantType == 1) {
            buffer.append("UPIMPORTANTEVENTTYPE");
        } else if (eventImportantType == 2) {
            buffer.append("DOWNIMPORTANTEVENTTYPE");
        } else {
            Log.error(LOG_TAG, "event type is invalid!");
        }
        buffer.append("\r\n");
    }

    /**
     * Location is folded because it may hold line breaks. Latitude and longitude are written
     * unchanged, each only when it is not blank.
     */
    private void writeLocationInfo(EventInfo eventInfo, StringBuffer buffer) {
        if (!isNull(eventInfo.getEventLocation())) {
            buffer.append("LOCATION:");
            buffer.append(foldString(eventInfo.getEventLocation())).append("\r\n");
        }
        if (!isNull(eventInfo.getLatitude())) {
            buffer.append("LATITUDE:");
            buffer.append(eventInfo.getLatitude()).append("\r\n");
        }
        if (!isNull(eventInfo.getLongitude())) {
            buffer.append("LONGITUDE:");
            buffer.append(eventInfo.getLongitude()).append("\r\n");
        }
    }

    /**
     * Each reminder string becomes one audio VALARM that fires that many minutes before the start;
     * for "15" the trigger is -PT15M. The strings are inserted as given.
     */
    private void appendReminders(EventInfo eventInfo, StringBuffer buffer) {
        for (String minutes : eventInfo.getReminderList()) {
            buffer.append("BEGIN:VALARM").append("\r\n").append("ACTION:AUDIO").append("\r\n");
            buffer.append("TRIGGER:-PT").append(minutes).append("M").append("\r\n");
            buffer.append("END:VALARM").append("\r\n");
        }
    }

    @Override
    public void writeFooter() throws IOException {
        // The closing line is followed by an extra blank line.
        if (this.mOutputStream != null) {
            this.mOutputStream.write("END:VCALENDAR\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Status 2 becomes CANCELLED, 1 becomes CONFIRMED, and 0 or any other integer becomes
     * TENTATIVE. Non-numeric text is logged after "STATUS:" has already been appended, so for
     * "abc" the line is "STATUS:" followed by CRLF.
     */
    private void writeEventStatus(EventInfo eventInfo, StringBuffer buffer) {
        if (eventInfo == null || buffer == null) {
            return;
        }
        final int eventStatus;
        if (!isNull(eventInfo.getStatus())) {
            buffer.append("STATUS:");
            try {
                eventStatus = Integer.parseInt(eventInfo.getStatus());
                switch (eventStatus) {
                    case STATUS_CANCELED:
                        buffer.append("CANCELLED");
                        break;
                    case STATUS_CONFIRMED:
                        buffer.append("CONFIRMED");
                        break;
                    case STATUS_TENTATIVE:
                    default:
                        buffer.append("TENTATIVE");
                        break;
                }
            } catch (NumberFormatException e) {
                Log.error("CalendarBuild_V20", "writeEventStatus has NumberFormatException!");
            }
            buffer.append("\r\n");
        }
    }
}
