/*
 * Converts an iCalendar RRULE string such as FREQ=WEEKLY;INTERVAL=2;BYDAY=MO into the older
 * vCalendar repeat-rule syntax. translateRepeatRuleIcsToVcs splits the rule into name=value pairs
 * and lets the FREQ value create holder objects. Each later property goes through a parseIcs
 * method to the most significant holder that exists: yearly, then monthly, weekly, daily.
 * makeVcsString then writes that holder's rule code, interval and end (an UNTIL value or #count),
 * followed by any lesser rules that also exist, and collapses the whitespace. getByPropInVcs
 * rewrites comma-separated BY values into the digits, sign, name form used in the output.
 */
package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Log;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Holds no instance state, since every conversion builds fresh local holders, so one instance can
 * be reused across calls.
 */
public class VcsIcsConveter {
    private static final String TAG = "VcsIcsConveter";
    // kinds of monthly and yearly repeat rules
    private static final int MONTHLYBYDAY = 1;
    private static final int MONTHLYBYPOS = 0;
    private static final int YEARLYBYMONTH = 2;
    private static final int YEARLYBYDAY = 3;

    private static final String SPACE = " ";
    private static final String NO_ELSE_CASE = "no else case";

    // for handling each case(monthly, yearly types)
    private static class IcsDay {
        /**
         * Daily rule data. An empty until means the end is written as #count, and count stays 0
         * when COUNT is absent or cannot be parsed.
         */
        String until;
        int count;
        int interval; 
        IcsDay() {
            until = ""; // 1005457324
            count = 0;  // 3
            interval = 1;   // INTERVAL=2;
        }
    }
    /**
     * Weekly rule data. day holds the BYDAY list already rewritten without implied signs, e.g.
     * MO,WE becomes '  MO   WE '.
     */
    private static class IcsWeek {
        String until;
        int count;
        int interval;
        String day;
        IcsWeek() {
            day = ""; // MO
            until = ""; // :1005457324
            count = 0;  // 3
            interval = 1;   // INTERVAL=2;
        }
    }
    /**
     * Unlike the other holders this one is created up front and never null, and mIsIcsMonth says
     * whether monthly data is in use. The constructor's reset sets the flag true, so it must be
     * cleared afterwards.
     */
    private static class IcsMonth {
        String byMonthDay;
        String byDay;
        String until;
        int count;
        int interval;
        boolean mIsIcsMonth;

        IcsMonth() {
            reset();
            mIsIcsMonth = false;
        }

        /**
         * Restores every default and marks the holder active. Because it also clears byDay and
         * byMonthDay, only the later of BYDAY and BYMONTHDAY survives in a yearly rule.
         */
        final void reset() {
            byMonthDay = ""; // MONTHDAY=1,+2,-3 (MON,WED,FRI)
            byDay = ""; // BYDAY=1,+2,-3 (MON,WED,FRI)
            until = ""; // :1005457324
            count = 0;  // 3
            interval = 1;   // INTERVAL=2;
            mIsIcsMonth = true;
        }
    }
    /**
     * Yearly rule data. A non-empty byMonth switches the output code from YD to YM in
     * addYearlyRule.
     */
    private static class IcsYear {
        String byYearDay;
        String byMonth;
        String until;
        int count;
        int interval;

        IcsYear() {
            byYearDay = ""; // YEARDAY=+2,-3 (WED,FRI)
            byMonth = ""; // MONTH=JAN,FEB,MAR (Before/After 2000)
            until = ""; // :1005457324
            count = 0;  // 3
            interval = 1;   // INTERVAL = 2;
        }
    }

    // ics to vcs value ranges
    private static final HashMap<String, Integer> ICS_REC_PROP_MAP = new HashMap<String, Integer>() {
        {
            // Maps each recognized RRULE property name to its switch constant. Names not in the
            // map are skipped without logging.
            put("FREQ", 0);
            put("BYDAY", 1);
            put("BYMONTH", 2);
            put("BYYEARDAY", 3);
            put("BYMONTHDAY", 4);
            put("COUNT", 5);
            put("INTERVAL", 6);
            put("UNTIL", 7);
        }
    };
    // for handling ics_rrule ICS_REC_PROP_MAP
    private static final String ICS_STR_FREQ = "FREQ";
    /**
     * These ints are the switch labels in translateRepeatRuleIcsToVcs, so each must equal the
     * value the map stores for the matching name.
     */
    private static final int ICS_FREQ = 0;

    private static final String ICS_STR_BYDAY = "BYDAY";
    private static final int ICS_BYDAY = 1;

    private static final String ICS_STR_BYMONTH = "BYMONTH";
    private static final int ICS_BYMONTH = 2;

    private static final String ICS_STR_BYYEARDAY = "BYYEARDAY";
    private static final int ICS_BYYEARDAY = 3;

    private static final String ICS_STR_BYMONTHDAY = "BYMONTHDAY";
    private static final int ICS_BYMONTHDAY = 4;

    private static final String ICS_STR_COUNT = "COUNT";
    private static final int ICS_COUNT = 5;

    private static final String ICS_STR_INTERVAL = "INTERVAL";
    private static final int ICS_INTERVAL = 6;

    private static final String ICS_STR_UNTIL = "UNTIL";
    private static final int ICS_UNTIL = 7;

    // for handling ics_rule ICS_FREQ
    private static final String ICS_STR_DAILY = "DAILY";
    private static final String ICS_STR_WEEKLY = "WEEKLY";
    private static final String ICS_STR_MONTHLY = "MONTHLY";
    private static final String ICS_STR_YEARLY = "YEARLY";

    // for handling each case(monthly, yearly)
    private static final String HASH = "#";

    private static final int COUNT = 4;

    /**
     * Returns false for null or whitespace-only input such as '  ', which makes the translation
     * return an empty string.
     */
    private boolean validateStringIcs(String string) {
        if ((string == null) || ("".equals(string.trim()))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the vCalendar rule, or an empty string when the input is blank or a token does not
     * split into exactly one name and one value. Example:
     * 'FREQ=YEARLY;INTERVAL=1;BYMONTH=12;BYDAY=1TH;UNTIL=20091203' yields 'YM1 12 20091203 MP1 1+
     * TH'.
     */
    public String translateRepeatRuleIcsToVcs(String _icsRule) {
        if (!validateStringIcs(_icsRule)) {
            Log.error(TAG, "translateRRuleIcsToVcs:no rrule");
            return "";
        }

        IcsYear icsYear = null; // save member's of yearly rrule in ics
        // Created eagerly, unlike the other holders; its flag stays false until a monthly FREQ or
        // a yearly BY value switches it on.
        IcsMonth icsMonth = new IcsMonth(); // save member's of monthly rrule
                                        // in ics
        IcsWeek icsWeek = null; // save member's of weekly rrule in ics
        IcsDay icsDay = null; // save member's of daily rrule in ics

        // "UNTIL=20091203;FREQ=YEARLY;INTERVAL=1;BYMONTH=12;BYDAY=1TH"
        Log.info(TAG, "translateRRuleIcsToVcs:ics rrule to be converted");

        StringTokenizer tokenizer = new StringTokenizer(_icsRule, ";");
        while (tokenizer.hasMoreTokens()) {
            String rule = tokenizer.nextToken(); // nextToken = "FREQ=YEARLY"
            // split drops trailing empty strings, so 'COUNT=' gives one element, and 'A=B=C' gives
            // three. Either case aborts the whole translation.
            String[] temp = rule.split("=");
            if (temp.length != 2) {
                Log.error(TAG, "wrong rrule");
                return "";
            }
            String name = temp[0];
            String value = temp[1];
            // Values go to whichever holders exist at this point, so properties must follow FREQ.
            // A property seen before any holder exists is dropped by the parse methods.
            if (ICS_REC_PROP_MAP.containsKey(name)) {
                int ruleType = ICS_REC_PROP_MAP.get(name);
                switch (ruleType) {
                    case ICS_FREQ:
                        // parse each case(monthly, yearly, weekly, daily)
                        if (ICS_STR_YEARLY.equals(value)) {
                            icsYear = new IcsYear();
                        } else if (ICS_STR_MONTHLY.equals(value)) {
                            icsMonth.reset();
                        } else if (ICS_STR_WEEKLY.equals(value)) {
                            icsWeek = new IcsWeek();
                        } else if (ICS_STR_DAILY.equals(value)) {
                            icsDay = new IcsDay();
                        } else {
                            Log.debug(TAG, NO_ELSE_CASE);
                        }
                        break;
                    case ICS_BYDAY:
                        parseIcsByDay(value, icsYear, icsMonth, icsWeek);
                        break;
                    case ICS_BYMONTH:
                        parseIcsByMonth(value, icsYear);
                        break;
                    case ICS_BYYEARDAY:
                        parseIcsByYearDay(value, icsYear);
                        break;
                    case ICS_BYMONTHDAY:
                        parseIcsByMonthDay(value, icsYear, icsMonth);
                        break;
                    case ICS_COUNT:
                        parseIcsCount(value, icsYear, icsMonth, icsWeek, icsDay);
                        break;
                    case ICS_INTERVAL:
                        parseIcsInterval(value, icsYear, icsMonth, icsWeek,
                                icsDay);
                        break;
                    case ICS_UNTIL:
                        parseIcsUntil(value, icsYear, icsMonth, icsWeek, icsDay);
                        break;
                    default:
                        Log.info(TAG,
                                "translateRRuleIcsToVcs:propert name not handled:"
                                        + name);
                        break;
                }
            }
        }

        return makeVcsString(icsYear, icsMonth, icsWeek, icsDay);
    }

    // parse each case(monthly, weekly, daily)
    private void parseIcsByDay(String value, IcsYear icsYear,
            IcsMonth icsMonth, IcsWeek icsWeek) {
        // In a yearly rule BYDAY becomes a monthly MP sub-rule, so the month holder is reset and
        // switched on first. Monthly values get implied '+' signs, but a weekly day list does not.
        if (icsYear != null) {
            icsMonth.reset();
            icsMonth.byDay = getByPropInVcs(value, true);
        } else if (icsMonth != null && icsMonth.mIsIcsMonth) {
            icsMonth.byDay = getByPropInVcs(value, true);
        } else if (icsWeek != null) {
            icsWeek.day = getByPropInVcs(value, false);
        } else {
            Log.debug(TAG, NO_ELSE_CASE);
        }
    }

    // parse yearly rrule in ics
    private void parseIcsByMonth(String value, IcsYear icsYear) {
        // BYMONTH only matters for yearly rules. For example, '12' is stored as '12' plus spaces
        // and later gives 'YM1 12'.
        if (icsYear != null) {
            icsYear.byMonth = getByPropInVcs(value, false);
        }
    }

    private void parseIcsByMonthDay(String value, IcsYear icsYear,
            IcsMonth icsMonth) {
        // Mirrors parseIcsByDay but without implied signs, so FREQ=MONTHLY;BYMONTHDAY=15 produces
        // a rule starting 'MD1 15'.
        if (icsYear != null) {
            icsMonth.reset();
            icsMonth.byMonthDay = getByPropInVcs(value, false);
        } else if (icsMonth != null && icsMonth.mIsIcsMonth) {
            icsMonth.byMonthDay = getByPropInVcs(value, false);
        } else {
            Log.debug(TAG, NO_ELSE_CASE);
        }
    }

    private void parseIcsByYearDay(String value, IcsYear icsYear) {
        // Stored only for yearly rules, and appended directly after byMonth in addYearlyRule.
        if (icsYear != null) {
            icsYear.byYearDay = getByPropInVcs(value, false);
        }
    }

    private void parseIcsCount(String value, IcsYear icsYear, IcsMonth icsMonth,
            IcsWeek icsWeek, IcsDay icsDay) {
        // A non-numeric COUNT is logged and leaves count at 0, which is written as #0 unless UNTIL
        // is set.
        try {
            if (icsYear != null) {
                icsYear.count = Integer.parseInt(value);
            } else if (icsMonth != null && icsMonth.mIsIcsMonth) {
                icsMonth.count = Integer.parseInt(value);
            } else if (icsWeek != null) {
                icsWeek.count = Integer.parseInt(value);
            } else if (icsDay != null) {
                icsDay.count = Integer.parseInt(value);
            }
        } catch (NumberFormatException ne) {
            Log.error(TAG, "parseIcsCount : cannot transform Integer");
        }
    }

    private void parseIcsInterval(String value, IcsYear icsYear,
            IcsMonth icsMonth, IcsWeek icsWeek, IcsDay icsDay) {
        // Uses the same routing as parseIcsCount. A bad value keeps the default interval of 1, so
        // FREQ=DAILY;INTERVAL=x gives 'D1 #0'.
        try {
            if (icsYear != null) {
                icsYear.interval = Integer.parseInt(value);
            } else if (icsMonth != null && icsMonth.mIsIcsMonth) {
                icsMonth.interval = Integer.parseInt(value);
            } else if (icsWeek != null) {
                icsWeek.interval = Integer.parseInt(value);
            } else if (icsDay != null) {
                icsDay.interval = Integer.parseInt(value);
            }
        } catch (NumberFormatException ne) {
            Log.error(TAG, "parseIcsInterval : cannot transform Integer");
        }
    }

    private void parseIcsUntil(String value, IcsYear icsYear, IcsMonth icsMonth,
            IcsWeek icsWeek, IcsDay icsDay) {
        // The UNTIL text is copied verbatim and replaces the #count part in the output.
        if (icsYear != null) {
            icsYear.until = value;
        } else if (icsMonth != null && icsMonth.mIsIcsMonth) {
            icsMonth.until = value;
        } else if (icsWeek != null) {
            icsWeek.until = value;
        } else if (icsDay != null) {
            icsDay.until = value;
        } else {
            Log.debug(TAG, NO_ELSE_CASE);
        }
    }

    private String makeVcsString(IcsYear icsYear, IcsMonth icsMonth,
            IcsWeek icsWeek, IcsDay icsDay) {
        // Uses the first existing holder in yearly, monthly, weekly, daily order, and all-null
        // holders yield an empty string. Empty lesser rules leave runs of spaces, which the regex
        // collapses to one before the trim.
        StringBuffer sb = new StringBuffer();
        if (icsYear != null) {
            makeVcsYearString(sb, icsYear, icsMonth, icsWeek, icsDay);
        } else if (icsMonth != null && icsMonth.mIsIcsMonth) {
            makeVcsMonthString(sb, icsMonth, icsWeek, icsDay);
        } else if (icsWeek != null) {
            makeVcsWeekString(sb, icsWeek, icsDay);
        } else if (icsDay != null) {
            makeVcsDayString(sb, icsDay);
        } else {
            Log.debug(TAG, NO_ELSE_CASE);
        }

        String result = sb.toString().replaceAll("[\\s]+", SPACE);
        Log.info(TAG, "translateRRuleIcsToVcs:converted vcs rule is");

        return result.trim();
    }

    // Make vcs string for each case(yearly, monthly, weekly, daily)
    // add rrule: ICS --> VCS
    private void makeVcsYearString(StringBuffer sb, IcsYear icsYear,
            IcsMonth icsMonth, IcsWeek icsWeek, IcsDay icsDay) {
        // Writes the yearly code and end, then any monthly, weekly and daily sub-rules; these
        // sub-rules carry no end of their own.
        Log.info(TAG, "yearly repeat rule");
        sb.append(addYearlyRule(icsYear));
        sb.append(SPACE);
        if (TextUtils.isEmpty(icsYear.until)) {
            sb.append(HASH);
            sb.append(icsYear.count);
        } else {
            sb.append(icsYear.until);
        }
        sb.append(SPACE);
        // add MP1+1-1 rule
        sb.append(addMonthlyRule(icsMonth));
        sb.append(SPACE);
        // add week rule
        sb.append(addWeeklyRule(icsWeek));
        sb.append(SPACE);
        // add daily rule
        sb.append(addDailyRule(icsDay));

    }

    private void makeVcsMonthString(StringBuffer sb, IcsMonth icsMonth,
            IcsWeek icsWeek, IcsDay icsDay) {
        // Same layout as the yearly builder, one level down: the monthly code and end, then the
        // weekly and daily rules.
        Log.info(TAG, "monthly repeat rule");
        sb.append(addMonthlyRule(icsMonth));
        sb.append(SPACE);
        if (TextUtils.isEmpty(icsMonth.until)) {
            sb.append(HASH);
            sb.append(icsMonth.count);
        } else {
            sb.append(icsMonth.until);
        }
        sb.append(SPACE);
        // add week rule
        sb.append(addWeeklyRule(icsWeek));
        sb.append(SPACE);
        // add daily rule
        sb.append(addDailyRule(icsDay));
    }

    private void makeVcsWeekString(StringBuffer sb, IcsWeek icsWeek, IcsDay icsDay) {
        // For example, FREQ=WEEKLY;INTERVAL=2;BYDAY=MO;COUNT=3 gives 'W2 MO #3' after whitespace
        // is collapsed.
        Log.info(TAG, "weekly repeat rule");
        sb.append(addWeeklyRule(icsWeek));
        sb.append(SPACE);
        if (TextUtils.isEmpty(icsWeek.until)) {
            sb.append(HASH);
            sb.append(icsWeek.count);
        } else {
            sb.append(icsWeek.until);
        }
        sb.append(SPACE);
        // add daily rule
        sb.append(addDailyRule(icsDay));
    }

    private void makeVcsDayString(StringBuffer sb, IcsDay icsDay) {
        Log.error("ChangeExtension", "Daily repeat rule");
        // With UNTIL=20091203 a daily rule becomes 'D1 20091203'; without UNTIL or COUNT it
        // becomes 'D1 #0'.
        sb.append(addDailyRule(icsDay));
        sb.append(SPACE);
        if (TextUtils.isEmpty(icsDay.until)) {
            sb.append(HASH);
            sb.append(icsDay.count);
        } else {
            sb.append(icsDay.until);
        }
    }

    private String addYearlyRule(IcsYear icsYear) {
        // Returns empty for null. Otherwise writes YD or YM depending on whether byMonth is set,
        // then the interval, then the raw byMonth and byYearDay text.
        if (icsYear == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // yearly-->YD1
        if (TextUtils.isEmpty(icsYear.byMonth)) {
            sb.append("YD");
        } else {
            sb.append("YM");
        }
        sb.append(icsYear.interval);
        sb.append(SPACE).append(icsYear.byMonth);
        sb.append(icsYear.byYearDay);
        return sb.toString();
    }

    private String addMonthlyRule(IcsMonth icsMonth) {
        // An inactive holder writes nothing. MP is chosen whenever byDay is set, and any
        // byMonthDay text then follows in the same sub-rule.
        if (icsMonth == null || !icsMonth.mIsIcsMonth) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        if (TextUtils.isEmpty(icsMonth.byDay)) {
            sb.append("MD");
        } else {
            sb.append("MP");
        }
        sb.append(icsMonth.interval);
        sb.append(SPACE).append(icsMonth.byDay);
        sb.append(icsMonth.byMonthDay);
        return sb.toString();
    }

    private String addWeeklyRule(IcsWeek icsWeek) {
        if (icsWeek == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Writes W, the interval, then the rewritten day list.
        sb.append("W").append(icsWeek.interval);
        sb.append(SPACE).append(icsWeek.day);
        return sb.toString();
    }

    private String addDailyRule(IcsDay icsDay) {
        if (icsDay == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Only the interval is written, because daily rules store no BY values.
        sb.append("D").append(icsDay.interval);
        return sb.toString();
    }

    // splits each comma-separated value into its digits, its sign and its name
    private String getByPropInVcs(String prop, boolean isByDay) {
        // Each token is rewritten as digits, sign, space, name, space, so '-1SU' gives '1- SU '
        // and 'MO' gives '  MO '. Digits are collected from anywhere in the token, and the last
        // '+' or '-' wins.
        StringBuilder sb = new StringBuilder();
        StringBuilder name = new StringBuilder();
        StringBuilder result = new StringBuilder();
        StringTokenizer daySet = new StringTokenizer(prop, ",");
        // the sign of the current value
        char c = ' ';
        while (daySet.hasMoreTokens()) {
            sb.setLength(0);
            name.setLength(0);
            c = ' ';
            String str = daySet.nextToken(); // "1+"
            int len = str.length();
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i); // "1"
                if (Character.isDigit(ch)) {
                    sb.append(ch);
                } else if (ch != '+' && ch != '-') {
                    name.append(ch);
                } else { // get char "+"
                    c = ch;
                }
            }
            // there is no +- sign and there is order number(1,2,3)
            if (isByDay && c == ' ' && sb.length() != 0) {
                c = '+';// add '+' sign
            }
            result.append(sb).append(c).append(SPACE).append(name)
                    .append(SPACE);
        }

        return result.toString();
    }
}
