/*
 * Converts a VEVENT component from a parsed iCalendar 2.0 tree into an EventInfo. parseEvent first
 * collects the properties of the event's last nested component (its alarm) and then the event's
 * own properties into one list. It walks that list once, turning date values into milliseconds
 * through the shared CustTime, whose zone the constructor sets. It maps STATUS words to codes,
 * turns a TRIGGER into reminder minutes with parseAlarmTime, and decodes LOCATION, DESCRIPTION and
 * SUMMARY through decodeParameterValue using their ENCODING and CHARSET parameters.
 */
package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Constants;
import com.android.calendar.Log;
import com.android.calendar.hap.ext.Base64;
import com.android.calendar.util.CustTime;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class parse vcalendar 2.0
 * 
 */
public class CalendarParser_V20 implements CalendarParser {

    private static String TAG = "CalendarParser_V20";
    /**
     * Only the starting capacity of the digit buffer in parseAlarmTime; a longer run of digits
     * still grows the StringBuilder.
     */
    private static final int NORMAL_SIZE = 4;

    private static final String QUOTED_PRINTABLE_ENCODING = "QUOTED-PRINTABLE";
    private static final String BASE64_ENCODING = "BASE64";

    /**
     * One instance is reused for every date property of every parsed event, so each parse
     * overwrites the previous value and the zone set in the constructor carries over to all of
     * them.
     */
    private CustTime time = new CustTime();

    /**
     * Constructor method
     * @param calendarInfo the calendarInfo
     */
    public CalendarParser_V20(CalendarInfo calendarInfo) {
        // With no zone on the calendar, the time keeps whatever zone CustTime starts with, and
        // parsing still goes on.
        if (calendarInfo.timezone != null) {
            time.setTimeZone(calendarInfo.timezone);
        } else {
            Log.w(TAG, "calendarInfo timezone is null");
        }
    }

    /**
     * This method parse a VEVENT component into EventInfo
     */
    @Override
    public boolean parseEvent(VCalParser.Component component,
            EventInfo eventInfo, CalendarInfo calendarInfo)
            throws VCalParser.FormatException {

        boolean flag = false;
        // Any null argument returns false without touching eventInfo.
        if (component == null || eventInfo == null || calendarInfo == null) {
            return flag;
        }

        // A component of any other name returns false and eventInfo is not reset, so its earlier
        // content stays.
        if ("VEVENT".equals(component.getName())) {
            eventInfo.reset();
            List<VCalParser.Property> list = new ArrayList<VCalParser.Property>();
            // Alarm properties go in first and the event's own follow, so where both carry the
            // same name (e.g. DESCRIPTION) the event's value is applied later and overwrites the
            // alarm's.
            addAlarmProperty(component, list);
            Set<String> propertyNameList = component.getPropertyNames();
            for (String propertyname : propertyNameList) {
                List<VCalParser.Property> propertylist = component
                        .getProperties(propertyname);
                list.addAll(propertylist);
            }

            for (VCalParser.Property property : list) {
                String propName = property.getName();
                String propValue = property.getValue();
                String encoding = null;
                String charset = null;
                // Encoding and charset are looked up only for these three text properties; for all
                // others both stay null.
                if ("LOCATION".equals(propName) || "DESCRIPTION".equals(propName) || "SUMMARY".equals(propName)) {
                    List<VCalParser.Parameter> parameterList = property.getParameters("ENCODING");
                    // With no ENCODING parameter this yields "UTF_8", which decodeParameterValue
                    // handles like any value that is neither quoted-printable nor Base64.
                    encoding = getEncoding(parameterList);
                    parameterList = property.getParameters("CHARSET");
                    // The first CHARSET parameter wins; without one the default depends on the
                    // operator flag.
                    if (parameterList != null && parameterList.size() > 0) {
                        VCalParser.Parameter parameter = parameterList.get(0);
                        charset = parameter.value;
                    } else {
                        if (Constants.OPERATOR_SOFTBANK) {
                            charset = "SHIFT_JIS";
                        } else {
                            charset = "UTF_8";
                        }
                    }
                }
                
                if ("DTEND".equals(propName)) {
                    time.parse(propValue);
                    time.setMillsecond(0);
                    eventInfo.setDtend(time.toMillis(false));
                } else if ("DTSTART".equals(propName)) {
                    time.parse(propValue);
                    time.setMillsecond(0);
                    eventInfo.setDtstart(time.toMillis(false));
                } else if ("COMPLETED".equals(propName)) {
                    time.parse(propValue);
                    eventInfo.setLastDate(time.toMillis(false));
                } else if ("RRULE".equals(propName)) {
                    eventInfo.setRrule(propValue);
                } else if ("STATUS".equals(propName)) {
                    // Matching ignores case; any other STATUS value leaves the status as reset
                    // left it.
                    if ("TENTATIVE".equalsIgnoreCase(propValue)) {
                        eventInfo.setStatus("0");
                    } else if ("CONFIRMED".equalsIgnoreCase(propValue)) {
                        eventInfo.setStatus("1");
                    } else if ("CANCELLED".equalsIgnoreCase(propValue)
                            || "DECLINED".equalsIgnoreCase(propValue)) {
                        eventInfo.setStatus("2");
                    }
                } else if ("TRIGGER".equals(propName)) {
                    // Each TRIGGER replaces the whole reminder list with one entry, so when
                    // several appear only the last one read survives.
                    ArrayList<String> reminderList = new ArrayList<String>();
                    String alarmtime = parseAlarmTime(propValue);
                    reminderList.add(alarmtime);
                    eventInfo.setReminderList(reminderList);
                    eventInfo.setHasAlarm("1");
                }

                // A separate chain from the one above, so a property handled there can still reach
                // these text branches with the encoding and charset found earlier.
                if ("DUE".equals(propName)) {
                    eventInfo.setDuration(propValue);
                } else if ("LOCATION".equals(propName)) {
                    try {
                        // Only an ENCODING parameter with an empty value reaches this branch; the
                        // raw characters are first reinterpreted from ISO-8859-1 into the charset
                        // and then unfolded. Any failure is logged and the location stays unset.
                        if (TextUtils.isEmpty(encoding)) {
                            propValue = Utils.convertStringCharset(propValue, "ISO-8859-1", charset);
                            eventInfo.setEventLocation(decodeParameterValue(propValue, encoding, charset));
                        } else {
                            eventInfo.setEventLocation(decodeParameterValue(propValue, encoding, charset));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error decoding location!! ", e);
                    }

                } else if ("DESCRIPTION".equals(propName)) {
                    try {
                        if (TextUtils.isEmpty(encoding)) {
                            propValue = Utils.convertStringCharset(propValue, "ISO-8859-1", charset);
                            eventInfo.setDescription(decodeParameterValue(propValue, encoding, charset));
                        } else {
                            eventInfo.setDescription(decodeParameterValue(propValue, encoding, charset));
                        }

                    } catch (IllegalArgumentException iae) {
                        Log.e(TAG, "Error decoding desc!! ", iae);
                    } catch (Exception e) {
                        Log.e(TAG, "Error decoding desc!! ", e);
                    }
                } else if ("SUMMARY".equals(propName)) {
                    try {
                        if (TextUtils.isEmpty(encoding)) {
                            propValue = Utils.convertStringCharset(propValue, "ISO-8859-1", charset);
                            eventInfo.setTitle(decodeParameterValue(propValue, encoding, charset));
                        } else {
                            eventInfo.setTitle(decodeParameterValue(propValue, encoding, charset));
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error decoding title!! ", e);
                    }
                } else if ("EVENTCALENDARTYPE".equals(propName)) {
                    // The match is exact and case-sensitive: only "SOLAR" gives 0, and every other
                    // value, "solar" included, gives 1.
                    if ("SOLAR".equals(propValue)) {
                        eventInfo.setEventCalendarType(0);
                    } else {
                        eventInfo.setEventCalendarType(1);
                    }
                } else if ("EVENTIMAGETYPE".equals(propName)) {
                    eventInfo.setEventImageType(propValue);
                }
                // Runs once per property, not once per event, and stores the device's current zone
                // rather than the calendar's.
                eventInfo.setTz(CustTime.getCurrentTimezone());
            }

            // True even when some text property failed to decode, since those errors are only
            // logged.
            flag = true;
            return flag;
        }
        return flag;
    }

    /**
     * This method get encoding type
     * @param parameterList
     * @return encoding type
     */
    private String getEncoding(List<VCalParser.Parameter> parameterList) {

        // Returns the first ENCODING parameter's value, or "UTF_8" when the list is null or empty.
        String encoding;
        if (parameterList != null && parameterList.size() > 0) {
            VCalParser.Parameter parameter = parameterList.get(0);
            encoding = parameter.value;
        } else {
            encoding = "UTF_8";
        }
        return encoding;
    }

    /**
     * This method extract alarm property of calendar
     * @param mainComponent of calendar
     * @param list of property
     */
    private void addAlarmProperty(VCalParser.Component mainComponent,
            List<VCalParser.Property> list) {
        // The loop keeps only the last nested component and its names, so with two sub-components
        // only the second one's properties are added. No name check is made, so a sub-component
        // that is not an alarm counts too.
        List<VCalParser.Component> componentList = mainComponent
                .getComponents();

        VCalParser.Component component = null;
        Set<String> alarmNameList = null;
        if (componentList != null) {
            int size = componentList.size();
            for (int i = 0; i < size; i++) {
                component = componentList.get(i);
                alarmNameList = component.getPropertyNames();
            }
            if (alarmNameList != null && component != null) {
                for (String alarmProperyname : alarmNameList) {
                    List<VCalParser.Property> propertyList = component
                            .getProperties(alarmProperyname);
                    list.addAll(propertyList);
                }
            }
        }
    }

    /**
     * Quoted-printable and Base64 text is turned back into bytes in the given charset and then
     * decoded. Plain text has each two-character "\n" escape turned into a newline and folded
     * lines joined. An unsupported charset is logged and the input is returned unchanged.
     */
    private String decodeParameterValue(String textValue, String textEncoding, String textCharset) {
        String decodeValue = textValue;
        try {
            if (QUOTED_PRINTABLE_ENCODING.equalsIgnoreCase(textEncoding)) {
                byte[] textBytes = textValue.getBytes(textCharset);
                decodeValue = QuotedPrintable.decodeQuotedPrintable(textBytes, textCharset);
            } else if(BASE64_ENCODING.equalsIgnoreCase(textEncoding)) {
                byte[] textBytes = textValue.getBytes(textCharset);
                decodeValue = new String(Base64.decodeBase64(textBytes), textCharset);
            } else {
                decodeValue = unfoldContentLineFolding(textValue.replace("\\n", "\n"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "The encoding not support"+e);
        }

        return decodeValue;
    }

    private String unfoldContentLineFolding(String aValue) {
        String lUnfoldedValue = null;
        
        if(aValue != null) {
            // Joins folded lines by deleting a CRLF followed by one space or tab, e.g. "Meet\r\n
            // ing" becomes "Meeting"; a null input gives null.
            lUnfoldedValue = aValue.replaceAll("\r\n ", "").replaceAll("\r\n\t", "");
        }
        
        return lUnfoldedValue;
    }


    /**
     * This method parse the alarm time string to minutes
     * @param triggerinfo
     * @return alarmTime in minutes
     */
    private String parseAlarmTime(String triggerinfo) {
        // Reads the trigger from its end. The last character picks the unit, and the digits just
        // before it are gathered backwards until a non-digit appears, then reversed and scaled.
        // E.g. "-PT15M": 'M' gives range 1, and '5' then '1' are collected, reversed to "15",
        // giving "15". "-P2D" gives 2 × 1440 = "2880". The sign is ignored.
        String result = null;
        if (triggerinfo != null && triggerinfo.length() > 0) {
            char[] tmp = triggerinfo.toCharArray();
            int length = tmp.length;
            int i = length - 1;

            String data = String.valueOf(tmp[i]);
            StringBuilder minutes = new StringBuilder(NORMAL_SIZE);

            int range;
            // Minutes, hours and days map to 1, 60 and 1440 minutes.
            if ("M".equals(data)) {
                range = 1;
            } else if ("H".equals(data)) {
                range = 60;
            } else if ("D".equals(data)) {
                range = 1440;
            } else {
                // Any other final unit, such as seconds or weeks, falls back to the default
                // reminder.
                return Utils.DEFAULT_REMINDER;
            }

            i--;
            // Index 0 is never examined, so a digit in the first position is not counted: "15M"
            // yields "5".
            while (i > 0) {
                try {
                    data = String.valueOf(tmp[i]);
                    Integer.parseInt(data);
                } catch (NumberFormatException NFEe) {
                    break;
                }
                minutes.append(data);
                i--;
            }
            if (minutes.toString().length() > 0) {
                try {
                    // A digit run too long for an int throws here and returns the default
                    // reminder.
                    int len = Integer.parseInt(minutes.reverse().toString());
                    result = String.valueOf(len * range);
                } catch (NumberFormatException NFEe) {
                    Log.e(TAG, "parseAlarmTime has NumberFormatException !");
                    return Utils.DEFAULT_REMINDER;
                }
            } else {
                // No digits before the unit, as in "PTM", also gives the default.
                return Utils.DEFAULT_REMINDER;
            }
        } else {
            return Utils.DEFAULT_REMINDER;
        }

        return result;
    }
}
