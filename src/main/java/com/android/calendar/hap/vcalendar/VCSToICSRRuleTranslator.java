/*
 * Converts a vCalendar recurrence rule such as "MP1 1+ MO #0" into an iCalendar RRULE string such
 * as "FREQ=MONTHLY;INTERVAL=1;BYDAY=+1MO;". parse() scans the input with one advancing offset:
 * frequency letters, interval digits, a type-specific list chosen through RULE_TYPE_MAP, and
 * finally a "#count" or until tail. Each helper takes the current offset and returns the offset
 * after what it consumed, or the same offset when nothing matched, which is how each list ends.
 * Results accumulate in instance fields that toString() renders in a fixed key order. Call
 * toString() only after parse() returned true, and call clear() before reusing an instance, since
 * parse() never resets the fields itself.
 */
package com.android.calendar.hap.vcalendar;

import android.text.TextUtils;

import com.android.calendar.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class VCSToICSRRuleTranslator {
    private static final String TAG = "VCSToICSRRuleTranslator";

    private static final String COMMA = ",";

    private static final int DAY_NUMBER_MAX_LEN = 3;

    private static final int MAX_DIGITS_IN_MONTH = 2;

    private static final int YEAR_DAY_MAX_LEN = 3;

    /**
     * Sentinel offset returned by parseFreq when the rule does not start with a letter; parse()
     * returns false on it.
     */
    private static final int PARSE_ERROR = -1;

    private static final int DEFAUL_VALUE = -1;

    /**
     * COUNT used when the rule gives neither a "#" count nor an until value, so such a rule
     * renders COUNT=2.
     */
    private static final String DEFAULT_DURATION = "2";

    private static final int DEFAULT_OFFSET = 2;

    private static final int DAILY = 0;
    private static final int WEEKLY = 1;
    private static final int MONTHLY_BY_DATE = 2;
    private static final int MONTHLY_BY_POS = 3;
    private static final int YEARLY_BY_DAY = 4;
    private static final int YEARLY_BY_POS = 5;
    /**
     * Maps the vCalendar frequency token to the case that picks both the list parser run by
     * parse() and the FREQ keyword written by toString(); "YM" selects the month-list parser.
     */
    private static final HashMap<String, Integer> RULE_TYPE_MAP =
            new HashMap<String, Integer>();
    static {
        RULE_TYPE_MAP.put("D", DAILY);
        RULE_TYPE_MAP.put("W", WEEKLY);
        RULE_TYPE_MAP.put("MD", MONTHLY_BY_DATE);
        RULE_TYPE_MAP.put("MP", MONTHLY_BY_POS);
        RULE_TYPE_MAP.put("YD", YEARLY_BY_DAY);
        RULE_TYPE_MAP.put("YM", YEARLY_BY_POS);
    }

    /**
     * Parallel lists filled by parseOccuranceWeekdayList: entry i of each holds one group's
     * occurrences (like "+1,-2,") and the weekdays that follow them (like "MO,TU,"), each value
     * comma-terminated.
     */
    private ArrayList<String> mOccuranceList = new ArrayList<String>();
    private ArrayList<String> mWeekdayList = new ArrayList<String>();
    private String mFreq;
    /**
     * Zero means no INTERVAL is written; the field keeps its previous value when no digits follow
     * the frequency.
     */
    private int mInterval;
    /**
     * BYDAY built from occurrence/weekday groups of MP rules, whereas mByWeeday holds the plain
     * weekday list of W rules; appendDetail renders both as BYDAY.
     */
    private String mByday;
    private String mByWeeday;
    private String mByMonthday;
    private String mByMonth;
    private String mByYearday;
    /**
     * Rendered as COUNT; an empty string means repeat forever and suppresses COUNT.
     */
    private String mDuration;
    /**
     * The tail text when it does not start with '#', copied verbatim into UNTIL.
     */
    private String mUntil;

    /**
     * Only the keys are used, as the set of recognized two-letter weekday codes; matching is
     * case-sensitive.
     */
    private static HashMap<String, String> WEEKDAYS = new HashMap<String, String>();
    static {
        WEEKDAYS.put("MO", "");
        WEEKDAYS.put("TU", "");
        WEEKDAYS.put("WE", "");
        WEEKDAYS.put("TH", "");
        WEEKDAYS.put("FR", "");
        WEEKDAYS.put("SA", "");
        WEEKDAYS.put("SU", "");
    }

    /**
     * parse the rrule of vCalendar to iCal rrule
     *
     * @param aVCSRrule the vCalendar rule to parse
     * @return true if the rule was parsed, false if it is empty or of an unsupported type
     * @throws Exception the exception can ignore
     */
    public boolean parse(String aVCSRrule) throws Exception {
        Log.debug(TAG, "Enter parse() aVCSRrule=" + aVCSRrule);
        if (TextUtils.isEmpty(aVCSRrule)) {
            return false;
        }
        aVCSRrule = aVCSRrule.trim();
        // Turns LD into the occurrence "1-", so "MD1 LD #0" becomes "MD1 1- #0" and later renders
        // BYMONTHDAY=-1.
        aVCSRrule = aVCSRrule.replaceAll("LD", "1-");
        int offset = 0;
        offset = parseFreq(aVCSRrule, offset);
        if (offset == PARSE_ERROR) {
            return false;
        }
        // The interval and the whitespace after it are optional; each helper returns the offset
        // unchanged when nothing matches.
        offset = parseInterval(aVCSRrule, offset);
        offset = parseWs(aVCSRrule, offset);
        //#2, #TZNY+5  #Start 20121006T190000Z#end 20121006T190000Z
        Integer types = RULE_TYPE_MAP.get(mFreq);
        if (types == null) {
            return false;
        }
        switch (types) {
            case DAILY:
                break;
            case WEEKLY:
                offset = parseWeedayList(aVCSRrule, offset);
                break;
            case MONTHLY_BY_DATE:
                offset = parseDayNumberList(aVCSRrule, offset);
                break;
            case MONTHLY_BY_POS:
                offset = parseOccuranceWeekdayList(aVCSRrule, offset);
                break;
            case YEARLY_BY_DAY:
                offset = parseYeardayList(aVCSRrule, offset);
                break;
            case YEARLY_BY_POS:
                offset = parseMonthList(aVCSRrule, offset);
                break;
            default:
            	return false;
        }
        // Whatever the list parser did not consume is the count or until tail.
        parseRrule(aVCSRrule, offset, aVCSRrule.length());
        return true;
    }

    /**
     * Reads the rule's tail from aStartIndex: "#n" gives COUNT n, taking text only up to the next
     * space, and anything else is kept whole as UNTIL. For "W1 MO #5" the tail "#5" sets mDuration
     * to "5".
     */
    private void parseRrule(String aRrule, int aStartIndex, int aLength) {
        if (aStartIndex < aLength) {
            int offset = 0;
            offset = parseWs(aRrule, aStartIndex);
            int len = aRrule.length();
            if (aRrule.charAt(offset) == '#') {
                offset++;
                String duration = aRrule.substring(offset, len);
                int end = duration.indexOf(" ");
                if (end != -1) {
                    mDuration = duration.substring(0, end);
                } else {
                    mDuration = duration;
                }
                // "#0" repeats forever, so no COUNT is written.
                if ("0".equals(mDuration)) {
                    mDuration = "";
                }
            } else {
                mUntil = aRrule.substring(offset, len);
            }
        }
        // if the DURATION and UNTIL are both not set, the duration
        // defaults to DEFAULT_DURATION
        if (mDuration == null && mUntil == null) {
            mDuration = DEFAULT_DURATION;
        }
    }

    /**
     * Collects the leading run of letters as mFreq; for "MP1 1+ MO" it stores "MP" and returns 2.
     */
    private int parseFreq(String aVCSRrule, int aOffset) {
        Log.debug(TAG, "Enter parseFreq aVCSRrule=" + aVCSRrule + " aOffset=" + aOffset);
        StringBuilder freqBuf = new StringBuilder("");
        int offset = aOffset;
        int len = aVCSRrule.length();
        while (offset < len) {
            char curr = aVCSRrule.charAt(offset);
            if (!Character.isLetter(curr)) {
                break;
            }
            freqBuf.append(curr);
            offset++;
        }
        if (!"".equals(freqBuf.toString())) {
            mFreq = freqBuf.toString();
        } else {
            offset = PARSE_ERROR;
        }
        return offset;
    }

    /**
     * Reads consecutive digits as mInterval and returns the offset after them; with no digits
     * parseInt fails on the empty string, the error is logged and mInterval keeps its value.
     */
    private int parseInterval(String aVCSRrule, int aOffset) {
        int offset = aOffset;
        if (aVCSRrule.length() > offset) {
            StringBuilder digitBuf = new StringBuilder();
            while (aVCSRrule.length() > offset
                    && Character.isDigit(aVCSRrule.charAt(offset))) {
                digitBuf.append(aVCSRrule.charAt(offset));
                offset++;
            }
            try {
                mInterval = Integer.parseInt(digitBuf.toString());
            } catch (NumberFormatException e) {
                Log.error(TAG, "parseInterval has NumberFormatException !");
            }
        }
        return offset;
    }

    /**
     * Parses MP lists shaped "occurrences weekdays [occurrences weekdays ...]", storing each group
     * in the parallel lists and then combining them through getByDay(). For "1+ 2- MO TU #0" the
     * occurrence loop collects "+1,-2,", the weekday loop collects "MO,TU,", and the next group
     * meets '#' and ends the scan, giving BYDAY=+1MO,+1TU,-2MO,-2TU.
     */
    private int parseOccuranceWeekdayList(String aVCSRrule, int aOffset) {
        int offset = aOffset;
        int len = aVCSRrule.length();
        // canBreak starts true, so a list that opens without an occurrence ends at once; reading
        // an occurrence clears it and stopping at a non-weekday sets it again, so after a weekday
        // run the next group must open with an occurrence or the scan ends.
        boolean canBreak = true;
        boolean isOutOfLength = false;
        while (!isOutOfLength && offset < len) {
            boolean weekdayCanBreak = false;
            StringBuilder rets = new StringBuilder();
            StringBuilder retsWeekday = new StringBuilder();
            // check occurrence list
            while (true) {
                int oriOffset = offset;
                // search occurrence int the aVCSRrule string
                offset = parseOccurence(aVCSRrule, offset);
                if (offset == oriOffset) {
                    // a group that does not start with an occurrence ends the list
                    weekdayCanBreak = canBreak;
                    break;
                }
                String retOccur = getOccurence(aVCSRrule, oriOffset, offset);
                rets.append(retOccur).append(COMMA);
                offset = parseWs(aVCSRrule, offset);
                // Reaching the end stops both loops, but the group collected so far is still
                // stored below.
                if (offset >= len) {
                    isOutOfLength = true;
                    break;
                }
                // check occurence is successive or not. If it is,
                // continue check, unless it has weekday break directly.
                canBreak = false;
            }
            if (weekdayCanBreak) {
                break;
            }
            // check weekday list
            while (true) {
                int oriOffset = offset;
                // search weekday in the aVCSRrule string
                offset = parseWeekday(aVCSRrule, offset);
                if (offset == oriOffset) {
                    canBreak = true;
                    break;
                }
                retsWeekday.append(getSubString(aVCSRrule, oriOffset, offset)).append(COMMA);
                offset = parseWs(aVCSRrule, offset);
                if (offset >= len) {
                    isOutOfLength = true;
                    break;
                }
            }
            // Empty halves are skipped, so a group with occurrences but no weekdays leaves the two
            // lists different in size, and getByDay then writes no BYDAY.
            if (rets.length() > 0) {
                mOccuranceList.add(rets.toString());
            }
            if (retsWeekday.length() > 0) {
                mWeekdayList.add(retsWeekday.toString());
            }
        }
        getByDay();
        return offset;
    }

    /**
     * Matches exactly one digit followed by '+' or '-' and returns the offset after both; a
     * two-digit occurrence such as "10+" is not matched.
     */
    private int parseOccurence(String aVCSRrule, int aOffset) {
        int offset = aOffset;
        // an occurrence is a digit followed by its sign, like "1+"
        if (Character.isDigit(aVCSRrule.charAt(offset))) {
            if (('+' == aVCSRrule.charAt(offset + 1)) || ('-' == aVCSRrule.charAt(offset + 1))) {
                offset += 2;
            }
        }
        return offset;
    }

    /**
     * Returns the matched text with its last character moved to the front, "1+" to "+1"; the swap
     * needs no sign check because parseOccurence only matches digit-sign pairs.
     */
    private String getOccurence(String aVCSRrule, int aBegin, int aEnd) {
        boolean isOccurenceFormatValid = aBegin >= 0 && aEnd > 0;
        String ret = null;
        if (isOccurenceFormatValid && aVCSRrule.length() > aBegin
                && aVCSRrule.length() >= aEnd) {
            ret = aVCSRrule.substring(aBegin, aEnd);
        }
        //exchange occurence and sgn
        if (ret != null && ret.length() > 0) {
            String sgnStr = ret.substring(ret.length() - 1);
            String occurence = ret.substring(0, ret.length() - 1);
            return sgnStr + occurence;
        }
        return ret;
    }

    /**
     * Advances two characters when they form a key of WEEKDAYS, so "MO" matches while "Mo" or a
     * lone final character does not.
     */
    public int parseWeekday(String aVCSRrule, int aOffset) {
        int offset = aOffset;
        if (aVCSRrule.length() > offset + 1) {
            if (WEEKDAYS.containsKey(aVCSRrule.substring(offset, offset + 2))) {
                offset += 2;
            }
        }
        return offset;
    }

    /**
     * Collects whitespace-separated weekday codes for W rules as "MO,WE,", stopping at the first
     * non-weekday; "W1 MO WE #3" renders FREQ=WEEKLY;COUNT=3;INTERVAL=1;BYDAY=MO,WE;.
     */
    private int parseWeedayList(String aVCSRrule, int aOffset) {
        int len = aVCSRrule.length();
        StringBuilder rets = new StringBuilder();
        int offset = aOffset;
        if (len > offset) {
            do {
                int relativeOffset = offset;
                offset = parseWeekday(aVCSRrule, offset);
                if (offset == relativeOffset) {
                    break;
                }
                rets.append(getSubString(aVCSRrule, relativeOffset, offset));
                rets.append(COMMA);
                // parse the white space after weekday if have
                offset = parseWs(aVCSRrule, offset);
            } while (len > offset);
        }
        // With no weekday found mByWeeday keeps its previous value, unlike the other list parsers,
        // which always assign.
        if (!"".equals(rets.toString())) {
            mByWeeday = rets.toString();
        }
        return offset;
    }

    /**
     * Collects year-day numbers for YD rules into mByYearday, comma-terminated; the first token
     * parseYearDay rejects ends the list and is left for parseRrule.
     */
    private int parseYeardayList(String aVCSRrule, int aOffset) {
        int len = aVCSRrule.length();
        StringBuilder rets = new StringBuilder();
        int offset = aOffset;
        if (len > offset) {
            do {
                int relativeOffset = offset;
                offset = parseYearDay(aVCSRrule, offset);
                if (offset == relativeOffset) {
                    break;
                }
                rets.append(getSubString(aVCSRrule, relativeOffset, offset));
                rets.append(COMMA);
                // parse the white space after year day if have
                offset = parseWs(aVCSRrule, offset);
            } while (len > offset);
        }
        mByYearday = rets.toString();
        return offset;
    }

    /**
     * Accepts a run of at most YEAR_DAY_MAX_LEN digits; a longer run, such as the eight leading
     * digits of an until value in "YD1 100 <until>", returns aOffset, which is how the list stops
     * before the until tail.
     */
    public int parseYearDay(String aVCSRrule, int aOffset) {
        int count = 0;
        int offset = aOffset;
        int len = aVCSRrule.length();
        while (len > offset) {
            char ch00 = aVCSRrule.charAt(offset);
            if (!Character.isDigit(ch00)) {
                break;
            }
            count++;
            offset++;
        }
        if (count > YEAR_DAY_MAX_LEN) {
            offset = aOffset;
        }
        return offset;
    }

    /**
     * Collects MD day numbers, each reordered by getDayNumber, into mByMonthday; "MD1 1 15- #0"
     * gives BYMONTHDAY=1,-15.
     */
    public int parseDayNumberList(String aVCSRrule, int aOffset) {
        StringBuilder rets = new StringBuilder();
        int offset = aOffset;
        int len = aVCSRrule.length();
        if (len > offset) {
            do {
                int relativeOffset = offset;
                offset = parseDayNumber(aVCSRrule, offset);
                if (relativeOffset == offset) {
                    break;
                }
                rets.append(getDayNumber(aVCSRrule, relativeOffset, offset));
                rets.append(COMMA);
                // parse the white space after day number if have
                offset = parseWs(aVCSRrule, offset);
            } while (len > offset);
        }
        mByMonthday = rets.toString();
        return offset;
    }

    /**
     * Counts a run of digits and signs; runs longer than DAY_NUMBER_MAX_LEN (3) are rejected by
     * returning aOffset, so "15-" is accepted and a long date run is not.
     */
    public int parseDayNumber(String aVCSRrule, int aOffset) {
        int count = 0;
        int offset = aOffset;
        int len = aVCSRrule.length();
        while (len > offset) {
            char ch01 = aVCSRrule.charAt(offset);
            if (Character.isDigit(ch01) || ('+' == ch01) || ('-' == ch01)) {
                count++;
                offset++;
            } else {
                break;
            }
        }
        if (count > DAY_NUMBER_MAX_LEN) {
            offset = aOffset;
        } else {
            // Equals the loop's offset, since every counted character advanced it by one.
            offset = count + aOffset;
        }
        return offset;
    }

    /**
     * Get  signed digit string, like "+2" or "-1",
     * iCalendar demands that sgn should be prior to digit string, like "23-"->"-23";"3+"->"+3"
     * @param vCalStr the original string
     * @param aBegin the begin index
     * @param aEnd the end index
     * @return signed digit string or null
     */
    public String getDayNumber(String vCalStr, int aBegin, int aEnd) {
        boolean isOccurenceFormatValid = aBegin >= 0 && aEnd > 0;
        String ret = null;
        if (isOccurenceFormatValid && vCalStr.length() > aBegin && vCalStr.length() >= aEnd) {
            ret = vCalStr.substring(aBegin, aEnd);
        }
        //exchange occurence and sgn
        boolean flag = ret != null && ret.length() > 0;
        // Only text containing a sign is rearranged, by moving the last character to the front; an
        // unsigned "15" is returned as is.
        if (ret != null && flag &&
                (ret.indexOf("+") != -1 || ret.indexOf("-") != -1)) {
            String sgnStr = ret.substring(ret.length() - 1, ret.length());
            String occurence = ret.substring(0, ret.length() - 1);
            return sgnStr + occurence;
        }
        return ret;
    }

    /**
     * Collects month numbers for YM rules into mByMonth; "YM1 6 12 #0" gives BYMONTH=6,12.
     */
    private int parseMonthList(String aVCSRrule, int aOffset) {
        StringBuilder rets = new StringBuilder();
        int offset = aOffset;
        int len = aVCSRrule.length();
        if (len > offset) {
            do {
                int relativeOffset = offset;
                offset = parseMonth(aVCSRrule, offset);
                if (relativeOffset == offset) {
                    break;
                }
                rets.append(getSubString(aVCSRrule, relativeOffset, offset));
                rets.append(COMMA);
                // parse the white space after month if have
                offset = parseWs(aVCSRrule, offset);
            } while (len > offset);
        }
        mByMonth = rets.toString();
        return offset;
    }

    /**
     * Same scheme as parseDayNumber, but digits only and at most MAX_DIGITS_IN_MONTH (2) of them.
     */
    public int parseMonth(String aVCSRrule, int aOffset) {
        int count = 0;
        int offset = aOffset;
        int len = aVCSRrule.length();
        while (len > offset) {
            char ch01 = aVCSRrule.charAt(offset);
            if (Character.isDigit(ch01)) {
                count++;
                offset++;
            } else {
                break;
            }
        }
        if (count > MAX_DIGITS_IN_MONTH) {
            offset = aOffset;
        } else {
            offset = count + aOffset;
        }
        return offset;
    }

    /**
     * Returns the substring only when aEnd is positive and both bounds lie inside the string,
     * otherwise null.
     */
    private String getSubString(String aParseStr, int aBegin, int aEnd) {
        boolean isDateFormatValid = aBegin >= 0 && aEnd > 0;
        // check for parse errors
        if ((isDateFormatValid) && (aParseStr.length() > aBegin) && (aParseStr.length() >= aEnd)) {
            return (aParseStr.substring(aBegin, aEnd));
        }
        return null;
    }

    /**
     * Skips spaces and tabs only, returning the first other offset or the length at the end.
     */
    private int parseWs(String aStr, int aOffset) {
        int offset = aOffset;
        int len = aStr.length();
        while (len > offset) {
            char ch00 = aStr.charAt(offset);
            if (ch00 == ' ' || ch00 == '\t') {
                offset++;
            } else {
                break;
            }
        }
        return offset;
    }

    /**
     * Pairs the i-th occurrence group with the i-th weekday group and expands each pair into every
     * occurrence-weekday combination, all appended to one builder; nothing is set when the lists
     * are empty or differ in size.
     */
    private void getByDay() {
        int listSize = mOccuranceList.size();
        int weekdayListSize = mWeekdayList.size();
        if (weekdayListSize > 0 && listSize == weekdayListSize) {
            StringBuilder byDay = new StringBuilder();
            for (int i = 0; i < listSize; i++) {
                String[] occurArray = mOccuranceList.get(i).split(",");
                String[] weekdayArray = mWeekdayList.get(i).split(",");
                getBydayAppend(occurArray, weekdayArray, byDay);
            }
        }
    }

    /**
     * append BYDAY keywords
     *
     * @param aOccurArray the occurrence values
     * @param aWeekdayArray the weekday values
     * @param aStringBuilder stores the rrule string
     */
    private void getBydayAppend(String[] aOccurArray, String[] aWeekdayArray, StringBuilder aStringBuilder) {
        if (aOccurArray != null && aWeekdayArray != null && aStringBuilder != null) {
            for (String occurStr : aOccurArray) {
                for (String weekdayStr : aWeekdayArray) {
                    aStringBuilder.append(occurStr).append(weekdayStr).append(COMMA);
                }
            }
            // Overwritten with the whole shared builder on each call, so after the last group it
            // holds every group's entries, still comma-terminated for trimLastComma.
            mByday = aStringBuilder.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("FREQ=");
        // Requires mFreq to be a key of RULE_TYPE_MAP, which holds only after parse() returned
        // true; MD and MP both give MONTHLY and YD and YM give YEARLY, the difference coming from
        // the BY parts.
        int typeFreq = RULE_TYPE_MAP.get(mFreq);
        switch (typeFreq) {
            case DAILY:
                ret.append("DAILY");
                break;
            case WEEKLY:
                ret.append("WEEKLY");
                break;
            case MONTHLY_BY_DATE:
                ret.append("MONTHLY");
                break;
            case MONTHLY_BY_POS:
                ret.append("MONTHLY");
                break;
            case YEARLY_BY_DAY:
                ret.append("YEARLY");
                break;
            case YEARLY_BY_POS:
                ret.append("YEARLY");
                break;
            default:
                Log.error(TAG, "Unsupported freq!");
                return "";
        }
        appendDetail(ret);
        // The result always ends with ';', e.g. "FREQ=MONTHLY;INTERVAL=1;BYDAY=+1MO;".
        ret.append(";");
        return ret.toString();
    }

    /**
     * Writes parts in a fixed order: UNTIL, COUNT, INTERVAL, then the BY lists with their trailing
     * comma trimmed; null or empty fields and a zero interval are omitted.
     */
    private void appendDetail(StringBuilder aRet) {
        if (!TextUtils.isEmpty(mUntil)) {
            aRet.append(";UNTIL=");
            aRet.append(mUntil);
        }
        if (!TextUtils.isEmpty(mDuration)) {
            aRet.append(";COUNT=");
            aRet.append(mDuration);
        }
        if (mInterval != 0) {
            aRet.append(";INTERVAL=");
            aRet.append(mInterval);
        }
        if (!TextUtils.isEmpty(mByday)) {
            aRet.append(";BYDAY=").append(trimLastComma(mByday));
        }
        if (!TextUtils.isEmpty(mByMonthday)) {
            aRet.append(";BYMONTHDAY=").append(trimLastComma(mByMonthday));
        }
        if (!TextUtils.isEmpty(mByMonth)) {
            aRet.append(";BYMONTH=").append(trimLastComma(mByMonth));
        }
        if (!TextUtils.isEmpty(mByWeeday)) {
            aRet.append(";BYDAY=").append(trimLastComma(mByWeeday));
        }
        if (!TextUtils.isEmpty(mByYearday)) {
            aRet.append(";BYYEARDAY=").append(trimLastComma(mByYearday));
        }
    }

    /**
     * trim the last comma
     *
     * @param aStr aStr have or not the comma
     * @return the string that does not have comma
     */
    public String trimLastComma(String aStr) {
        if (!TextUtils.isEmpty(aStr)) {
            char ch = aStr.charAt(aStr.length() - 1);
            // Only one trailing comma is removed, matching the single comma the list builders
            // append after each item.
            if (',' == ch) {
            	aStr = aStr.substring(0, aStr.length() - 1);
            }
        }
        return aStr;
    }

    /**
     * Resets every parse result, including both parallel lists; needed between parses on one
     * instance, because parse() only assigns fields and parseRrule's default COUNT applies only
     * while mDuration and mUntil are null.
     */
    public void clear() {
        mFreq = null;
        mInterval = 0;
        mByday = null;
        mByWeeday = null;
        mByMonthday = null;
        mByMonth = null;
        mByYearday = null;
        mDuration = null;
        mUntil = null;
        mOccuranceList.clear();
        mWeekdayList.clear();
    }
}
