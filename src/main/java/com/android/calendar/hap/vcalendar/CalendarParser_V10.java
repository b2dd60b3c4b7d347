/*
 * Converts one vCalendar 1.0 VEVENT component into an EventInfo. parseEvent resets the EventInfo,
 * walks every property and routes each one by name to a handler. DTSTART, DTEND, COMPLETED and
 * AALARM values are held back until the loop ends, because times need the RRULE and DUE already
 * stored, and alarms need the final start and zone. Text properties are decoded by their encoding
 * and charset. Times are either kept as all-day in UTC or moved from UTC into a chosen zone. The
 * Softbank operator flag changes the default charset and accepts an extra all-day form.
 */
package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Constants;
import com.android.calendar.Log;
import com.android.calendar.hap.ext.Base64;
import com.android.calendar.hap.vcalendar.VCalParser.Component;
import com.android.calendar.hap.vcalendar.VCalParser.FormatException;
import com.android.calendar.hap.vcalendar.VCalParser.Parameter;
import com.android.calendar.hap.vcalendar.VCalParser.Property;
import com.android.calendar.util.CustTime;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CalendarParser_V10 implements CalendarParser
{
  private static String TAG = "CalendarParser_V10";

  public CalendarParser_V10(CalendarInfo aCalInfo)
  {
  }

  public boolean parseEvent(Component aComp, EventInfo aEventInfo, CalendarInfo aCalInfo) throws FormatException
  {
    // Null arguments, a non-VEVENT component or a missing DTSTART all return false rather than
    // throwing.
    boolean isNullParameters = aComp == null || aEventInfo == null || aCalInfo == null ? true : false;
    boolean isFileParsingSuccess = false;
    if(!isNullParameters && "VEVENT".equals(aComp.getName()) && aComp.getPropertyNames().contains("DTSTART"))
    {
      // Only properties that are present get set, so the reset keeps values from a previously
      // parsed event out of this one.
      aEventInfo.reset();
      List<Property> lProperties = getProperties(aComp);
      String lCalTz = aCalInfo.timezone;
      String lDtEnd = null;
      String lDtStart = null;
      String lTimeCompleted = null;
      ArrayList<String> remainders = new ArrayList();
      // This zone is provisional; parseEventStartEnd overwrites it once the time fields are known.
      if (TextUtils.isEmpty(lCalTz))
      {
        aEventInfo.setTz(CustTime.getCurrentTimezone());
      }
      else
      {
        aEventInfo.setTz(Utils.getSenderTimezone(lCalTz));
      }
      String lValue;
      String lEncoding;
      String lCharset;
      for (Property lProp : lProperties)
      {
        String lName = lProp.getName();
        lValue = lProp.getValue();
        lEncoding = null;
        lCharset = null;
        // Only LOCATION, DESCRIPTION and SUMMARY get an encoding and charset; every other property
        // reaches parseProperty with both null.
        if (canParseEncoding(lName))
        {
          lEncoding = parseEncoding(lProp, lName);
          lCharset = parseCharSet(lProp);
        }
        if ("DTEND".equals(lName))
        {
          lDtEnd = lValue;
        }
        else if ("DTSTART".equals(lName))
        {
          lDtStart = lValue;
          // An empty DTSTART abandons the whole event with false, even though earlier properties
          // were already written to aEventInfo.
          if (Utils.isEmpty(lDtStart)) {
            return false;
          }
        }
        else if ("COMPLETED".equals(lName))
        {
          lTimeCompleted = lValue;
        }
        // DTSTART, DTEND and COMPLETED are forwarded too, but parseProperty has no branch for
        // them, so nothing more happens.
        parseProperty(aEventInfo, lName, lValue, lEncoding, lCharset, remainders);
      }
      if (!parseEventStartEnd(aEventInfo, lDtEnd, lDtStart, lTimeCompleted, lCalTz)) {
        isFileParsingSuccess =  false;
      } else {
        // Reminders come after the times, because their minute offsets are measured from the final
        // start time and zone.
        parseEventReminds(remainders, aEventInfo);
        // An end before the start is clamped, leaving a zero-length event rather than a negative
        // one.
        if (aEventInfo.getEventDtend() < aEventInfo.getEventDtstart()) {
          aEventInfo.setDtend(aEventInfo.getEventDtstart());
        }
        isFileParsingSuccess = true;
      }
    }
    return isFileParsingSuccess;
  }

  /**
   * Flattens the per-name lists in the Set's iteration order, which need not match file order.
   * When a name repeats, the last setter call wins.
   */
  private List<Property> getProperties(Component aComp)
  {
    Set<String> lPropertyNames = aComp.getPropertyNames();
    List<Property> allProps = new ArrayList();
    for (String name : lPropertyNames)
    {
      List<Property> props = aComp.getProperties(name);
      allProps.addAll(props);
    }
    return allProps;
  }

  private boolean canParseEncoding(String aPropName)
  {
    return "LOCATION".equals(aPropName) || "DESCRIPTION".equals(aPropName) || "SUMMARY".equals(aPropName);
  }

  /**
   * Uses only the first ENCODING parameter and defaults to "UTF_8". Because of that default,
   * parseTextParam's charset-conversion branch runs only when an ENCODING parameter exists with an
   * empty or null value.
   */
  private String parseEncoding(Property aProperty, String aPropName)
  {
    String lEncoding = null;
    List<Parameter> lParams = aProperty.getParameters("ENCODING");
    if ((lParams != null) && (lParams.size() > 0))
    {
      Parameter eparam = (Parameter)lParams.get(0);
      lEncoding = eparam.value;
    }
    else
    {
      lEncoding = "UTF_8";
    }
    return lEncoding;
  }

  /**
   * The first CHARSET parameter wins. Otherwise the default is SHIFT_JIS when the Softbank flag is
   * set and UTF_8 in all other cases.
   */
  private String parseCharSet(Property aProperty)
  {
    String lCharset = null;
    List<Parameter> lParams = aProperty.getParameters("CHARSET");
    if ((lParams != null) && (lParams.size() > 0))
    {
      Parameter eparam = (Parameter)lParams.get(0);
      lCharset = eparam.value;
    }
    else if (Constants.OPERATOR_SOFTBANK)
    {
      lCharset = "SHIFT_JIS";
    }
    else
    {
      lCharset = "UTF_8";
    }
    return lCharset;
  }

  /**
   * There are two separate if-chains, but the names are disjoint, so each property matches at most
   * one branch. AALARM values are only collected here and are turned into reminders later.
   */
  private void parseProperty(EventInfo aEventInfo, String aPropName, String aValue, String aEncoding, String aCharSet, ArrayList<String> alReminders)
  {
    if ("RRULE".equals(aPropName)) {
      parsePropertyRRULE(aEventInfo, aValue);
    } else if ("STATUS".equals(aPropName)) {
      parseStatus(aEventInfo, aValue);
    }
    if ("DUE".equals(aPropName)) {
      aEventInfo.setDuration(aValue);
    } else if ("LOCATION".equals(aPropName)) {
      aEventInfo.setEventLocation(parseTextParam(aEventInfo, aEncoding, aCharSet, aPropName, aValue));
    } else if ("DESCRIPTION".equals(aPropName)) {
      aEventInfo.setDescription(parseTextParam(aEventInfo, aEncoding, aCharSet, aPropName, aValue));
    } else if ("SUMMARY".equals(aPropName)) {
      aEventInfo.setTitle(parseTextParam(aEventInfo, aEncoding, aCharSet, aPropName, aValue));
    } else if ("AALARM".equals(aPropName)) {
      alReminders.add(aValue);
    } else if ("CLASS".equals(aPropName)) {
      parsePropertyCLASS(aEventInfo, aValue);
    } else if ("EVENTCALENDARTYPE".equals(aPropName)) {
      // Any value other than exactly "SOLAR", including lowercase, maps to type 1.
      if ("SOLAR".equals(aValue)) {
        aEventInfo.setEventCalendarType(0);
      } else {
        aEventInfo.setEventCalendarType(1);
      }
    } else if ("EVENTIMAGETYPE".equals(aPropName)) {
      aEventInfo.setEventImageType(aValue);
    }
  }

  private void parsePropertyRRULE(EventInfo aEventInfo, String aRruleValue)
  {
    // The raw rule is stored first, so it is kept if the translator rejects the value or throws;
    // only a successful parse replaces it.
    aEventInfo.setRrule(aRruleValue);
    try
    {
      VCSToICSRRuleTranslator vcsIcsTranslator = new VCSToICSRRuleTranslator();
      if (vcsIcsTranslator.parse(aRruleValue)) {
        aEventInfo.setRrule(vcsIcsTranslator.toString());
      }
    }
    catch (Exception rruleParseex)
    {
      Log.e(TAG, "error converting rrule val " + aRruleValue);
    }
  }

  private void parsePropertyCLASS(EventInfo aEventInfo, String aClassValue)
  {
    // The match is case-sensitive: PUBLIC, lowercase or unknown values all get visibility 3.
    if (("PRIVATE".equals(aClassValue)) || ("CONFIDENTIAL".equals(aClassValue))) {
      aEventInfo.setVisibilty(2);
    } else {
      aEventInfo.setVisibilty(3);
    }
  }

  /**
   * Any exception returns null, so the target field is set to null rather than left unchanged.
   */
  private String parseTextParam(EventInfo aEventInfo, String aEncoding, String aCharSet, String aPropName, String aValue)
  {
    String aValues = null;
    try
    {
      if (TextUtils.isEmpty(aEncoding))
      {
        // With no encoding, the value's ISO-8859-1 characters are re-read in the target charset
        // before decoding. The empty encoding then falls through to unfolding only.
        String propValueInTargetCharset = Utils.convertStringCharset(aValue, "ISO-8859-1", aCharSet);
        aValues = decodeParameterValue(propValueInTargetCharset, aEncoding, aCharSet);
      }
      else
      {
        aValues = decodeParameterValue(aValue, aEncoding, aCharSet);
      }
    }
    catch (Exception ex)
    {
      Log.e(TAG, "Error decoding " + aPropName + " !! ", ex);
    }
    return aValues;
  }

  private void parseStatus(EventInfo aEventInfo, String aValue)
  {
    // Matching ignores case. An unrecognised value leaves the status from reset untouched.
    if ("TENTATIVE".equalsIgnoreCase(aValue)) {
      aEventInfo.setStatus("0");
    } else if ("CONFIRMED".equalsIgnoreCase(aValue)) {
      aEventInfo.setStatus("1");
    } else if (("CANCELLED".equalsIgnoreCase(aValue)) || ("DECLINED".equalsIgnoreCase(aValue))) {
      aEventInfo.setStatus("2");
    } else {
      Log.d(TAG, "no need set state");
    }
  }

  private boolean parseEventStartEnd(EventInfo aEventInfo, String aDtEnd, String aDtStart, String aCompletedTime, String aCalTz)
  {
    boolean isSuccess = true;
    String lCalTz = null;
    try
    {
      // The all-day test needs both ends and always uses UTC. For example, with the Softbank flag
      // set, a start of T000000 and an end of T235900 the same day give 86340 s. That is not a
      // whole day, but the Softbank check adds 60 s to reach 86400, so the event is all-day.
      if (!Utils.isEmpty(aDtEnd) && !Utils.isEmpty(aDtStart))
      {
        aEventInfo.setAlldayEvent(isAlldayEvent(aDtStart, aDtEnd, CustTime.TIMEZONE_UTC));
        if ((!aEventInfo.isAlldayEvent()) && (Constants.OPERATOR_SOFTBANK) && (isSoftbankAllday(aDtStart, aDtEnd, CustTime.TIMEZONE_UTC))) {
          aEventInfo.setAlldayEvent(true);
        }
        if (aEventInfo.isAlldayEvent())
        {
          aEventInfo.setDtstart(Utils.getTimeInMillis(aDtStart, CustTime.TIMEZONE_UTC));
          aEventInfo.setDtend(Utils.getTimeInMillis(aDtEnd, CustTime.TIMEZONE_UTC));
          // The stored end is recomputed so that a 23:59:00 end gains the missing minute and lands
          // on midnight.
          aEventInfo.setDtend(adjustDtend(aDtEnd, aEventInfo.getEventDtend()));
          if (!Utils.isEmpty(aCompletedTime)) {
            aEventInfo.setLastDate(Utils.getTimeInMillis(aCompletedTime, CustTime.TIMEZONE_UTC));
          }
          aEventInfo.setTz(CustTime.TIMEZONE_UTC);
        }
      }
      // Reached for timed events and whenever either end is missing. Times are read as UTC and
      // shifted into the chosen zone.
      if (!aEventInfo.isAlldayEvent()) {
        if (!TextUtils.isEmpty(aDtStart)) {
          // Recurring events whose start is inconsistent with the set zone keep the sender's zone
          if (!aEventInfo.isEmptyRrule() && Utils.isDtstartInConsistent(aDtStart, aEventInfo.getTz())){
            if (!TextUtils.isEmpty(aCalTz))
              lCalTz = Utils.getSenderTimezone(aCalTz);
            else {
              lCalTz = CustTime.TIMEZONE_UTC;
            }
            setEventInfoTimeZone(aEventInfo, aDtStart, aDtEnd, aCompletedTime, lCalTz);
          }
          else{
            setEventInfoTimeZone(aEventInfo, aDtStart, aDtEnd, aCompletedTime, CustTime.getCurrentTimezone());
          }
        }
      }
      // With no DTEND, the end is the start plus DUE when present, otherwise equal to the start.
      if (Utils.isEmpty(aDtEnd))
      {
        if (!Utils.isEmpty(aEventInfo.getDuration())) {
          aEventInfo.setDtend(Utils.getDtendFromDuration(aEventInfo.getEventDtstart(), aEventInfo.getDuration()));
        } else {
          aEventInfo.setDtend(aEventInfo.getEventDtstart());
        }
      }
    }
    catch (Exception parseex)
    {
      Log.e(TAG, "exception while handling time fields ", parseex);
      // Any failure here makes parseEvent return false, and reminders are then skipped.
      isSuccess = false;
    }
    return isSuccess;
  }

  private void setEventInfoTimeZone(EventInfo aEventInfo, 
		  String aDtStart, String aDtEnd, String aCompletedTime, String aCalTz){
	  // Each string is read as UTC and shifted into aCalTz. Recording aCalTz as the event zone
	  // matters, because parseEventReminds converts the start from this zone.
	  aEventInfo.setDtstart(Utils.changeTimezone(aDtStart, CustTime.TIMEZONE_UTC, aCalTz));
      if (!Utils.isEmpty(aDtEnd)) {
        aEventInfo.setDtend(Utils.changeTimezone(aDtEnd, CustTime.TIMEZONE_UTC, aCalTz));
      }
      if (!Utils.isEmpty(aCompletedTime)) {
        aEventInfo.setLastDate(Utils.changeTimezone(aCompletedTime, CustTime.TIMEZONE_UTC, aCalTz));
      }
      aEventInfo.setTz(aCalTz);
  }
  /**
   * Each AALARM value is cut at its first ';' and becomes minutes before the start. Empty values
   * are skipped. An exception drops every reminder, because the list is only stored after the
   * loop.
   */
  private void parseEventReminds(ArrayList<String> alReminders, EventInfo aEventInfo)
  {
    ArrayList<String> remindersList = new ArrayList();
     
    try
    {
      int lLength = alReminders.size();
      long dtStartInMiliSeconds = 0;
      for (int i = 0; i < lLength; i++)
      {
        String reminderValue = getAlarmStartTime((String)alReminders.get(i));
        // The start is converted from the event's zone into the device zone, which is the zone
        // getMinutesBeforeAlarmStart assumes.
        dtStartInMiliSeconds = Utils.changeTimezone(aEventInfo.getEventDtstart(), aEventInfo.getTz(), CustTime.getCurrentTimezone());
        if (!Utils.isEmpty(reminderValue))
        {
          String alarmbeforeMinVal = getMinutesBeforeAlarmStart(reminderValue, dtStartInMiliSeconds);
          remindersList.add(alarmbeforeMinVal);
        }
      }
      if (remindersList.size() > 0)
      {
        aEventInfo.setReminderList(remindersList);
        aEventInfo.setHasAlarm("1");
      }
    }
    catch (Exception remainderex)
    {
      Log.e(TAG, "exception in remainder handling!! ", remainderex);
    }
  }
  private static String getMinutesBeforeAlarmStart(String aAlarmStartTimeInUTC, long aEventStartTime)
  {
    // The event start is read in the device zone and switched to UTC, so both times are compared
    // in UTC. For example, a start at 09:00 UTC with an alarm at 08:45 UTC gives 15.
    CustTime lTime1 = new CustTime(CustTime.getCurrentTimezone());
    lTime1.set(aEventStartTime);
    lTime1.switchTimezone(CustTime.TIMEZONE_UTC);
    CustTime lAlarmTime = new CustTime(CustTime.TIMEZONE_UTC);
    lAlarmTime.parse(aAlarmStartTimeInUTC);
    
    long datediff = toMinutes(lTime1.toMillis(true), lAlarmTime.toMillis(true));
    // An alarm after the event start falls back to ten minutes before
    if (datediff < 0L)
    {
        datediff = 10L;
    }

    return String.valueOf(datediff);
  }

  private static long toMinutes(long aTimeinMillis1, long aTimeinMillis2)
  {
    // Rounds to the nearest minute, with halves rounding up: 90 000 ms gives 2 and -90 000 ms
    // gives -1.
    return Math.round((aTimeinMillis1 - aTimeinMillis2) / 60000.0D);
  }

  private String getAlarmStartTime(String aAlarmPropertyValue)
  {
    String lParsedVal = aAlarmPropertyValue;
    if (aAlarmPropertyValue != null)
    {
      int lFirstSemiColonPos = aAlarmPropertyValue.indexOf(";");
      // A ';' at index 0 does not count, so such a value is kept whole; null passes through.
      if (lFirstSemiColonPos > 0)
      {
        lParsedVal = aAlarmPropertyValue.substring(0, lFirstSemiColonPos);
      }
    }
    return lParsedVal;
  }

  private String decodeParameterValue(String aValues, String aEncoding, String aCharset)
  {
    try
    {
      if ("QUOTED-PRINTABLE".equalsIgnoreCase(aEncoding))
      {
        // QP and BASE64 results are returned without unfolding; only the fallback branch unfolds.
        aValues = QuotedPrintable.decodeQuotedPrintable(aValues.getBytes(), aCharset);
      }
      else if ("BASE64".equalsIgnoreCase(aEncoding))
      {
        aValues = new String(Base64.decodeBase64(aValues.getBytes()), aCharset);
      }
      else
      {
        aValues = unfoldContentLineFolding(aValues);
      }
    }
    catch (UnsupportedEncodingException e)
    {
      // An unknown charset returns the input unchanged, so for BASE64 the still-encoded text is
      // stored.
      Log.e(TAG, "UnsupportedEncodingException while aCharset decoding " + e);
    }
    return aValues;
  }

  private String unfoldContentLineFolding(String aValues)
  {
    String lUnfoldedValue = null;
    if (aValues != null) {
      // Removes a CRLF followed by a space or tab, which joins folded lines; null stays null.
      lUnfoldedValue = aValues.replaceAll("\r\n ", "").replaceAll("\r\n\t", "");
    }
    return lUnfoldedValue;
  }

  private boolean isAlldayEvent(String aDtstart, String aDtend, String aTimezone)
  {
    boolean isAlldayEvent = false;
    // When DTEND lacks a time part, Utils.appendTimeParameter extends both strings so that
    // CustTime can parse them alike.
    if (Utils.isTimeParamMissing(aDtend))
    {
      aDtstart = Utils.appendTimeParameter(aDtstart);
      aDtend = Utils.appendTimeParameter(aDtend);
    }
    CustTime lTime1 = new CustTime(aTimezone);
    lTime1.parse(aDtstart);
    CustTime lTime2 = new CustTime(aTimezone);
    lTime2.parse(aDtend);
    long lDtstartMillis = lTime1.toMillis(false);
    long lDtendInMillis = lTime2.toMillis(false);
    // The end must fall at midnight and the span must be whole days. For example, T000000 to
    // T000000 the next day is 86400 s, which counts as all-day. Equal midnight start and end also
    // pass, since 0 % 86400 is 0.
    if ((isHourMinSecZero(lTime2)) && (isTimeDiffMultiplesOf24(lDtendInMillis, lDtstartMillis))) {
      isAlldayEvent = true;
    }
    return isAlldayEvent;
  }

  private boolean isTimeDiffMultiplesOf24(long aDtend, long aDtstart) {
    boolean ret = true;
    // Integer division drops leftover milliseconds, and negative whole-day spans also pass.
    long secondDiff = (aDtend - aDtstart) / 1000L;
    final long SECONDS_OF_DAY = 24 * 60 * 60;
    long left = secondDiff % SECONDS_OF_DAY;
    ret = ret && (0 == left);
    return ret;
  }

  private boolean isHourMinSecZero(CustTime aTime) {
    return ((aTime.getHour() == 0) && (aTime.getMinute() == 0) && (aTime.getSecond() == 0));
  }

  private boolean isTimeOneMinShortOf24(CustTime aDtend) {
    return ((23 == aDtend.getHour()) && ((59 == aDtend.getMinute()) && aDtend.getSecond() == 0));
  }

  private boolean is24Hourformat(CustTime aTime) {
    return ((24 == aTime.getHour()) && (aTime.getMinute() == 0) && (aTime.getSecond() == 0));
  }

  private boolean isSoftbankAllday(String aDtstart, String aDtend, String aTimezone) {
    boolean ret = false;
    // Only start values that Utils.isLocalTime accepts are checked. Ends at 23:59:00 or 24:00:00
    // qualify when the span, minute-adjusted for 23:59, is whole days.
    if(Utils.isLocalTime(aDtstart)){
        CustTime lTime1 = new CustTime(aTimezone);
        lTime1.parse(aDtstart);
        CustTime lTime2 = new CustTime(aTimezone);
        lTime2.parse(aDtend);
        long lDtstartMillis = lTime1.toMillis(false);
        long lDtendInMillis = lTime2.toMillis(false);

        if (isTimeOneMinShortOf24(lTime2))
        {
          long MILLISECONDS_OF_MINUTE = 60 * 1000;
          lDtendInMillis += MILLISECONDS_OF_MINUTE;
          if (isTimeDiffMultiplesOf24(lDtendInMillis, lDtstartMillis))
          {
            ret = true;
          }
        } else if (is24Hourformat(lTime2))
        {
          if (isTimeDiffMultiplesOf24(lDtendInMillis, lDtstartMillis))
          {
            ret = true;
          }
        }
    }
    return ret;
  }

  private long adjustDtend(String aDtend, long aDtendInMillis) {
    CustTime lTime1 = new CustTime(CustTime.TIMEZONE_UTC);
    // Re-parses the end string in UTC just to read its clock time. A 23:59:00 end returns the
    // millis plus one minute, and any other end returns the millis unchanged.
    lTime1.parse(aDtend);
    
    long MILLISECONDS_OF_MINUTE = 60 * 1000;
    if (isTimeOneMinShortOf24(lTime1))
    {
      return aDtendInMillis + MILLISECONDS_OF_MINUTE;
    }
    else
    {
      return aDtendInMillis;
    }
  }

}
