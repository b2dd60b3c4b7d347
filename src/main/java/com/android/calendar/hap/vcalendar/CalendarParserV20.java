/*
 * Fills an EventInfo from one parsed VEVENT component, and orders the yearly rules of a VTIMEZONE
 * component. parseEvent first gathers the properties of the event's nested components, then the
 * event's own. It passes each property through parseTimeEventInfo and then parseOtherEventInfo,
 * and both pick their work by property name. Times go through the single CustTime in mTime, which
 * parseTime may replace, so its zone carries from one property to the next and is copied into the
 * event's tz after every property. Text values are decoded by decodeParameterValue, using the
 * ENCODING and CHARSET parameters picked up in parseEvent.
 */
package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Constants;
import com.android.calendar.Log;
import com.android.calendar.hap.ext.Base64;
import com.android.calendar.hap.vcalendar.VCalParser.Component;
import com.android.calendar.hap.vcalendar.VCalParser.Parameter;
import com.android.calendar.hap.vcalendar.VCalParser.Property;
import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.EventRecurrence;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  * An implementation to find relevant information in the calendar file.
  */
public class CalendarParserV20 implements CalendarParser {
    private static final String BASE64_ENCODING = "BASE64";

    /**
     * Upper bound on the RRULE values parseProperty collects from a VTIMEZONE.
     */
    private static final int NUM_2 = 2;

    /**
     * Initial capacity of the digit buffer in parseAlarmTime.
     */
    private static final int NORMAL_SIZE = 4;

    private static final String QUOTED_PRINTABLE_ENCODING = "QUOTED-PRINTABLE";

    private static final String TAG = "CalendarParserV20";

    // the reason not adding more else cases is that no need do anything more.
    private static final String NO_NEED_ELSE_CASE = "no need else case";

    /**
     * Shared time parser that parseTime and the COMPLETED case write into; its zone is what
     * parseEvent records as the event's tz.
     */
    private CustTime mTime = new CustTime();

    /**
     * Calendar-level info given at construction; whether its timezone is valid decides how
     * parseTime reads DTSTART and DTEND.
     */
    private CalendarInfo mInfo;

    /**
      * constructor CalendarParserV20
      *
      * @param info
      *            CalendarInfo
      */
    public CalendarParserV20(CalendarInfo info) {
        mInfo = info;
        if (CalendarInfo.isVaildTimezone(info.getTimezone())) {
            mTime.setTimeZone(mInfo.getTimezone());
        }
    }

    /**
      * parseEvent
      *
      * @param vevent
      *            Component
      * @param eventInfo
      *            EventInfo
      * @param calInfoParam
      *            CalendarInfo
      * @see com.android.calendar.hap.vcalendar.CalendarParser#parseEvent(
      *      com.android.calendar.hap.vcalendar.VCalParser.Component,
      *      com.android.calendar.hap.vcalendar.EventInfo,
      *      com.android.calendar.hap.vcalendar.CalendarInfo)
      */
    @Override
    @SuppressWarnings("deprecation")
    public boolean parseEvent(Component vevent, EventInfo eventInfo,
            CalendarInfo calInfoParam) {
        // Only VEVENT components are handled; a null argument or any other component name returns
        // false and leaves eventInfo untouched.
        if ((vevent == null || eventInfo == null || calInfoParam == null)
                || (!"VEVENT".equals(vevent.getName()))) {
            return false;
        }

        // Clears values from a previous event, because setters below only overwrite fields whose
        // properties appear.
        eventInfo.reset();
        // Each event starts in the calendar's zone, or the phone's, so an earlier event's UTC or
        // all-day time moves none of its times.
        mTime.setTimeZone(CalendarInfo.isVaildTimezone(mInfo.getTimezone()) ? mInfo.getTimezone()
                : CustTime.getCurrentTimezone());

        String encoding = null;
        String charset = null;
        List<Property> allProperties = new ArrayList<Property>();

        // Properties of nested components such as alarms go in before the event's own, so TRIGGER
        // values are handled before DTSTART or DTEND.
        addAlarmProperty(vevent, allProperties);

        for (String key : vevent.getPropertyNames()) {
            allProperties.addAll(vevent.getProperties(key));
        }

        for (Property prop : allProperties) {
            String name = prop.getName();
            String value = prop.getValue();

            // Only these three text properties carry decoding parameters; every other property
            // gets a null encoding and charset, so values from an earlier text property do not
            // leak into it.
            if ("LOCATION".equals(name) || "DESCRIPTION".equals(name)
                    || "SUMMARY".equals(name)) {
                List<Parameter> encLst = prop.getParameters("ENCODING");
                encoding = getEncoding(encLst);
                List<Parameter> charsetList = prop.getParameters("CHARSET");
                // Without a CHARSET parameter, the charset falls back to SHIFT_JIS when the
                // operator flag in Constants is set, otherwise to UTF-8.
                if (charsetList != null && charsetList.size() > 0) {
                    charset = charsetList.get(0).value;
                } else if (Constants.OPERATOR_SOFTBANK) {
                    charset = "SHIFT_JIS";
                } else {
                    charset = "UTF-8";
                }
            } else {
                encoding = null;
                charset = null;
            }
            // Both dispatchers see every property and ignore names they do not handle; time
            // handling runs first.
            parseTimeEventInfo(eventInfo, calInfoParam, name, value);
            parseOtherEventInfo(eventInfo, name, value, encoding, charset);
            // Recorded after every property because parseTime can replace mTime with a time in
            // another zone; the value left after the last property is the one kept.
            eventInfo.setTz(mTime.getTimeZone().getID());

        }
        return true;
    }

    private void parseTimeEventInfo(EventInfo eventInfo,
            CalendarInfo calInfoParam, String name, String value) {
        // DTSTART and DTEND both reset the all-day flag through parseTime, so whichever comes
        // later in property order decides it.
        if ("DTEND".equals(name)) {
            mTime = parseTime(calInfoParam, value, eventInfo);
            eventInfo.setDtend(mTime.toMillis(false));
        } else if ("DTSTART".equals(name)) {
            mTime = parseTime(calInfoParam, value, eventInfo);
            eventInfo.setDtstart(mTime.toMillis(false));
        } else if ("COMPLETED".equals(name)) {
            // COMPLETED is parsed straight into mTime, with neither the all-day check nor the
            // timezone branch of parseTime.
            mTime.parse(value);
            eventInfo.setLastDate(mTime.toMillis(false));
        } else if ("RRULE".equals(name)) {
            eventInfo.setRrule(value);
        } else if ("STATUS".equals(name)) {
            // Maps status words to the Events.STATUS codes 0 tentative, 1 confirmed and 2
            // canceled; an unknown word leaves status unset.
            if ("TENTATIVE".equalsIgnoreCase(value)) {
                eventInfo.setStatus("0");
            } else if ("CONFIRMED".equalsIgnoreCase(value)) {
                eventInfo.setStatus("1");
            } else if ("CANCELLED".equalsIgnoreCase(value)
                    || "DECLINED".equalsIgnoreCase(value)) {
                eventInfo.setStatus("2");
            } else {
                Log.debug(TAG, NO_NEED_ELSE_CASE);
            }
        } else if ("TRIGGER".equals(name)) {
            // Appends to any reminder list already on the event, so each TRIGGER adds one entry in
            // minutes.
            List<String> reminders = eventInfo.getReminderList();
            if (reminders == null) {
                reminders = new ArrayList<String>();
            }
            reminders.add(parseAlarmTime(value));
            eventInfo.setReminderList(reminders);
            eventInfo.setHasAlarm("1");
        } else {
            Log.debug(TAG, NO_NEED_ELSE_CASE);
        }
    }

    private void parseOtherEventInfo(EventInfo eventInfo, String name,
            String value, String encoding, String charset) {
        // decode the value according to its encoding and charset.
        try {
            // The converted value is used only for text properties without an encoding; encoded
            // values are decoded from the raw string instead.
            String valueUTF8 = Utils.convertStringCharset(value, "ISO-8859-1",
                    charset);
            // DUE and DURATION both land unchanged in duration, so whichever comes later wins.
            if ("DUE".equals(name) || "DURATION".equals(name)) {
                eventInfo.setDuration(value);
            } else if ("LOCATION".equals(name)) {
                if (TextUtils.isEmpty(encoding)) {
                    String str = decodeParameterValue(valueUTF8, encoding, charset);
                    eventInfo.setEventLocation(str);
                } else {
                    eventInfo.setEventLocation(decodeParameterValue(value,
                            encoding, charset));
                }
            } else if ("LATITUDE".equals(name)) {
                eventInfo.setLatitude(value);
            } else if ("LONGITUDE".equals(name)) {
                eventInfo.setLongitude(value);
            } else if ("DESCRIPTION".equals(name)) {
                if (TextUtils.isEmpty(encoding)) {
                    eventInfo.setDescription(decodeParameterValue(valueUTF8, encoding, charset));
                } else {
                    eventInfo.setDescription(decodeParameterValue(value,
                            encoding, charset));
                }
            } else if ("SUMMARY".equals(name)) {
                if (TextUtils.isEmpty(encoding)) {
                    eventInfo.setTitle(decodeParameterValue(valueUTF8, encoding, charset));
                } else {
                    eventInfo.setTitle(decodeParameterValue(value,
                            encoding, charset));
                }
            } else {
                jumpToParseOtherField(eventInfo, name, value);
            }
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, "The encoding not support, UnsupportedEncodingException.");
        } catch (Exception e) {
            Log.error(TAG, "Error decoding desc!!");
        }
    }

    private void jumpToParseOtherField(EventInfo eventInfo, String name, String value) {
        if ("EVENTCALENDARTYPE".equals(name)) {
            // Any value other than SOLAR, including an empty one, sets the calendar type to 1.
            if ("SOLAR".equals(value)) {
                eventInfo.setEventCalendarType(0);
            } else {
                eventInfo
                        .setEventCalendarType(1);
            }
        } else if ("EVENTIMAGETYPE".equals(name)) {
            eventInfo.setEventImageType(value);
        } else if ("EVENTTYPEEXT".equals(name)) {
            parseEventImportantType(eventInfo, value);
        } else if ("EVENTALERTTYPE".equals(name)) {
            // NORMALALERT gives 0 and any other value gives 1, matching the alertType field.
            if ("NORMALALERT".equals(value)) {
                eventInfo.setAlertType(0);
            } else {
                eventInfo.setAlertType(1);
            }
        } else {
            Log.debug(TAG, NO_NEED_ELSE_CASE);
        }
    }

    private void parseEventImportantType(EventInfo eventInfo, String value) {
        // An unknown value leaves the important type at the 0 set by reset.
        if ("NORMALEVENTTYPE".equals(value)) {
            eventInfo.setEventImportantType(0);
        } else if ("UPIMPORTANTEVENTTYPE".equals(value)) {
            eventInfo.setEventImportantType(1);
        } else if ("DOWNIMPORTANTEVENTTYPE".equals(value)) {
            eventInfo.setEventImportantType(2);
        } else {
            Log.error(TAG, "event type value is error!");
        }
    }

    /**
      * parseDayLight
      *
      * @param vtimezone
      *            Component
      * @param calendarInfo
      *            CalendarInfo
      * @see com.android.calendar.hap.vcalendar.CalendarParser#parseDayLight(
      *      com.android.calendar.hap.vcalendar.VCalParser.Component,
      *      com.android.calendar.hap.vcalendar.CalendarInfo)
      */
    @Override
    public void parseDayLight(Component vtimezone, CalendarInfo calendarInfo) {
        // With no nested components, the calendar's rules are left as they are.
        List<Component> components = vtimezone.getComponents();
        if (components == null) {
            return;
        }
        String rruleStandard = null;
        String rruleDaylight = null;
        // A one-element array lets parseProperty advance the count across components; the rrules
        // slots fill in the order the rules are found.
        int[] count = new int[1];
        count[0] = 0;
        String[] rrules = new String[2];
        for (Component component : components) {
            parseProperty(component, rrules, count);
            rruleStandard = rrules[0];
            rruleDaylight = rrules[1];
        }

        // Rules are stored only when two were found, so a zone with a single rule sets nothing.
        if (rruleStandard != null && rruleDaylight != null) {
            calendarInfo.setRrules(getOrderRrules(rrules));
        }
    }

    private void parseProperty(Component component, String[] rrule, int[] count) {
        for (String key : component.getPropertyNames()) {
            List<Property> propertys = component.getProperties(key);
            for (Property property : propertys) {
                // Stops once two rules are held, so any further RRULE values are ignored.
                if (count[0] >= NUM_2) {
                    return;
                }
                if ("RRULE".equals(property.getName())) {
                    rrule[count[0]++] = property.getValue();
                }
            }
        }
    }

    /**
     * Orders the two rules by their first BYMONTH value, earlier month first, and relies on both
     * rules having BYMONTH. For example, FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU followed by
     * FREQ=YEARLY;BYMONTH=3;BYDAY=2SU comes back with the BYMONTH=3 rule first.
     */
    private String[] getOrderRrules(String[] rrules) {
        EventRecurrence eventRecurrence = new EventRecurrence();
        eventRecurrence.parse(rrules[0]);
        EventRecurrence eventRecurrence2 = new EventRecurrence();
        eventRecurrence2.parse(rrules[1]);
        if (eventRecurrence2.bymonth[0] < eventRecurrence.bymonth[0]) {
            return new String[] {
                rrules[1], rrules[0]
            };
        } else {
            return rrules;
        }
    }

    private CustTime parseTime(CalendarInfo calInfoParam, String value,
            EventInfo eventInfo) {
        // The all-day flag is set from the raw value, so a bare date such as 20121010 marks the
        // event all-day.
        eventInfo.setAlldayEvent(isAllDayEvent(value));
        // With a valid calendar zone, the value is parsed in mTime's zone and milliseconds are
        // zeroed. Otherwise calInfoParam parses it with the tz recorded after the previous
        // property, which is null when no property has been handled yet.
        if (CalendarInfo.isVaildTimezone(mInfo.getTimezone())) {
            mTime.parse(value);
            mTime.setMillsecond(0);
        } else {
            mTime = calInfoParam.parseStartAndEndTime(value, mTime,
                    eventInfo.getTz());
        }
        return mTime;
    }

    private boolean isAllDayEvent(String time) {
        // example date 20121010
        Pattern pattern = Pattern.compile("\\d{8}");
        Matcher matcher = pattern.matcher(time);
        return matcher.matches();
    }

    private String getEncoding(List<Parameter> encLst) {
        // Text properties without an ENCODING parameter get this value, which matches neither
        // named encoding in decodeParameterValue and so selects its plain-text branch.
        String encoding = "UTF_8";
        if (encLst != null && encLst.size() > 0) {
            encoding = encLst.get(0).value;
        }
        return encoding;
    }

    /**
     * addAlarmProperty
     *
     * @param vevent Component
     * @param allProperties List
     */
    protected void addAlarmProperty(Component vevent,
            List<Property> allProperties) {
        // Properties of every nested component are copied without checking their names.
        List<Component> componentsAlarm = vevent.getComponents();
        if (componentsAlarm == null) {
            Log.error(TAG, "addAlarmProperty, addAlarmProperty is null");
            return;
        }
        for (Component component : componentsAlarm) {
            if (component != null) {
                for (String key : component.getPropertyNames()) {
                    allProperties.addAll(component.getProperties(key));
                }
            }
        }
    }

    private String decodeParameterValue(String value, String encoding,
            String charset) throws UnsupportedEncodingException {
        // Quoted-printable and Base64 both turn the string back into bytes in the given charset
        // before decoding; decoded Base64 bytes are read back with the same charset.
        if (QUOTED_PRINTABLE_ENCODING.equalsIgnoreCase(encoding)) {
            byte[] data = value.getBytes(charset);
            return QuotedPrintable.decodeQuotedPrintable(data, charset);
        } else if (BASE64_ENCODING.equalsIgnoreCase(encoding)) {
            byte[] nameBytes = value.getBytes(charset);
            byte[] decodeBase64 = Base64.decodeBase64(nameBytes);
            return new String(decodeBase64, charset);
        } else {
            // Plain text turns each escaped backslash-n into a real newline, then unfolds
            // continuation lines.
            String replaceLinefeed = value.replace("\\n", "\n");
            return unfoldContentLineFolding(replaceLinefeed);
        }
    }

    private String unfoldContentLineFolding(String value) {
        if (value != null) {
            // Removes each CRLF followed by one space or tab; for example, "Room\r\n 5" becomes
            // "Room5".
            return value.replaceAll("\r\n ", "").replaceAll("\r\n\t", "");
        } else {
            return null;
        }
    }

    /**
     * Turns a TRIGGER duration into a count of minutes as a string, reading only the unit letter
     * at the end and the digits right before it. For example, -PT15M gives 15, -PT2H gives 2 times
     * Utils.HOUR_IN_MIN, and -P1D gives 1 times Utils.DAY_IN_MINITES.
     */
    private String parseAlarmTime(String value) {
        if (value == null || value.length() <= 0) {
            return Utils.DEFAULT_REMINDER;
        }
        char[] chars = value.toCharArray();
        int charLength = chars.length - 1;
        String alarmSort = String.valueOf(chars[charLength]);
        StringBuilder numbers = new StringBuilder(NORMAL_SIZE);
        int base = 1;
        if ("M".equals(alarmSort)) {
            base = 1;
        } else if ("H".equals(alarmSort)) {
            base = Utils.HOUR_IN_MIN;
        } else if ("D".equals(alarmSort)) {
            base = Utils.DAY_IN_MINITES;
        } else if ("P".equals(alarmSort)) {
            return Utils.DEFAULT_DAY_REMINDER;
        } else {
            return Utils.DEFAULT_REMINDER;
        }
        // Walks left from the character before the unit and collects digits in reverse until the
        // first non-digit; index 0 is never read.
        for (int i = charLength - 1; i > 0; i--) {
            try {
                String sort = String.valueOf(chars[i]);
                Integer.parseInt(sort);
                numbers.append(sort);
            } catch (NumberFormatException e) {
                break;
            }
        }
        // With no digits, as in -PTM, the default reminder is returned.
        if (numbers.toString().length() > 0) {
            try {
                // Digits were collected backwards, so they are reversed before parsing; a number
                // too large for an int is logged and falls through to the default.
                return String.valueOf(Integer.parseInt(numbers.reverse().toString()) * base);
            } catch (NumberFormatException e) {
                Log.error(TAG, "parseAlarmTime has NumberFormatException !");
            }
        }
        return Utils.DEFAULT_REMINDER;

    }
}
