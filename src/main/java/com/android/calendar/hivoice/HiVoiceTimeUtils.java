package com.android.calendar.hivoice;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.calendar.Log;
import com.android.calendar.util.CustTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Accepted time strings are 10 chars (date only), 12 chars (date, one separator, one period
 * letter) or 19 chars (date and time). Any other length, or a parse failure, gives -1.
 */
public class HiVoiceTimeUtils {

    private static final String TAG = "HiVoiceTimeUtils";
    private static final int HIVOICE_LANGUAGE_CITY = 2;
    // the time format for short string with YYYY-mm-dd
    private static final String TIME_FORMAT_SHORT_STRING = "yyyy-MM-dd";
    // the time you want to format with YYYY-mm-ddThh:mm:ss
    private static final String TIME_FORMAT_LONG_STRING = "yyyy-MM-dd'T'HH:mm:ss";
    
    /**
     * Period letters map to a start hour (getMilliseconds) and a length (getMillisecondsInterval):
     * M 5-9, W 1-5, F 9-11, N 11-13, A 13-17, L 17-19, E 19-23, Z 23 to 01 of the next day.
     */
    private static final String EARLY_MORNING = "M";
    private static final String BEFORE_MORNING = "W";
    private static final String IS_MORNING = "F";
    private static final String IS_NOON = "N";
    private static final String IS_AFTERNOON = "A";
    private static final String IS_NIGHT = "E";
    private static final String EARLY_NIGHT = "L";
    private static final String AFTER_NIGHT = "Z";
    
    // the length of short time with YYYY-mm-dd
    private static final int TIME_SHORT_LENGHT = 10;
    // the length of a day followed by a separator and a period mark
    private static final int TIME_MEDIUM_LENGHT = 12;
    // the length of long time with YYYY-mm-ddThh:mm:ss
    private static final int TIME_LONG_LENGHT = 19;
    // the one day value in milliseconds
    public static final long ONE_DAY_MILIION_SECONDS = 24 * 60 * 60 * 1000;
    // the one hour value in milliseconds
    private static final long ONE_HOUR_MILLIONSECONDS = 60 * 60 * 1000;
    
    private static final long EARLY_MORNING_MILLISECONDS=(long) 5*60*60*1000;
    private static final long BEFORE_MORNING_MILLISECONDS = (long) 1*60*60*1000;
    private static final long IS_MORNING_MILLISECONDS = (long) 9*60*60*1000;
    private static final long IS_NOON_MILLISECONDS = (long) 11*60*60*1000;
    private static final long IS_AFTERNOON_MILLISECONDS = (long) 13*60*60*1000;
    private static final long IS_NIGHT_MILLISECONDS = (long) 19*60*60*1000;
    private static final long EARLY_NIGHT_MILLISECONDS = (long) 17*60*60*1000;
    private static final long AFTER_NIGHT_MILLISECONDS = (long) 23*60*60*1000;
    
    private static final long TIME_NTERVAL_TWO = 2*ONE_HOUR_MILLIONSECONDS;
    private static final long TIME_INTERVAL_FOUR = 4*ONE_HOUR_MILLIONSECONDS;
    
    // the no errors
    public static final int NO_ERROR = 0x00000100;
    // the value means the start time is not a specific time
    public static final int TIME_NOT_SPECIFIC_ERROR = -1;
    // the value means the start time is smaller than the current time
    public static final int TIME_BEFORE_CURRENT_ERROR = -2;
    // the value means the event success to create or update
    public static final int RSPONSE_UPDATE_SUCCESS = 0;
    // the value means the event fail to create or update
    public static final int RSPONSE_UPDATE_FAIL = -1;
    // then value means no events has been found
    public static final int RSPONSE_NO_RESULT = 0;
    // then value means one event has been found and the operate has been executed 
    public static final int RSPONSE_FINDE_ONE_EVENT = 1;
    // then value means multiple events has been found
    public static final int RSPONSE_FINDE_MORE_EVENTS = 2;
    // then value means the new event has been created
    public static final int RSPONSE_CREATE_SUCCESS = 0;
    // then value means the start time of the new event is before the current time
    public static final int RSPONSE_TIME_BEFORE_CURRENT_ERROR = 1;
    // then value means another error occurred during create new event
    public static final int RSPONSE_OTHER_CREATE_ERROR = 2;
    // then value means another error occurred
    public static final int RSPONSE_OTHER_ERROR = 3;
    
    /**
     * Null input is not accepted here, unlike generateEndTimeFromStartTime. Parsing uses the
     * default zone and locale of the SimpleDateFormat.
     */
    public static long formatStartTimeToMilliseconds(String startTimeUtc) {
        long ret = -1;
        SimpleDateFormat dateShortFormat = new SimpleDateFormat(TIME_FORMAT_SHORT_STRING);
        SimpleDateFormat dateLongFormat = new SimpleDateFormat(TIME_FORMAT_LONG_STRING);
        try {
            if (startTimeUtc.length() == TIME_SHORT_LENGHT) {
                ret = dateShortFormat.parse(startTimeUtc).getTime();
            } else if (startTimeUtc.length() == TIME_MEDIUM_LENGHT) {
                // The character at index 10 is the separator and is skipped; index 11 onward is
                // the period letter.
                String dayStr = startTimeUtc.substring(0, TIME_SHORT_LENGHT);
                String timeStr = startTimeUtc.substring(11);
                // For example, a 12-char value ending in "F" gives that day's midnight plus 9 h.
                // An unknown letter adds 0, giving midnight.
                ret = dateShortFormat.parse(dayStr).getTime()+getMilliseconds(timeStr);
            } else if (startTimeUtc.length() == TIME_LONG_LENGHT) {
                ret = dateLongFormat.parse(startTimeUtc).getTime();
            }
        } catch (ParseException ex) {
            ret = -1;
        }
        return ret;
    }
    
    /**
     * Derives a default end: date only gives the next midnight, a period gives the period's end,
     * and a full time gives one hour later. Empty input gives -1.
     */
    public static long generateEndTimeFromStartTime(String startTimeUtc) {
        long ret = -1;
        if(TextUtils.isEmpty(startTimeUtc)) {
            return ret;
        }
        SimpleDateFormat dateShortFormat = new SimpleDateFormat(TIME_FORMAT_SHORT_STRING);
        SimpleDateFormat dateLongFormat = new SimpleDateFormat(TIME_FORMAT_LONG_STRING);
        try {
            if (startTimeUtc.length() == TIME_SHORT_LENGHT) {
                ret = dateShortFormat.parse(startTimeUtc).getTime()+ONE_DAY_MILIION_SECONDS;
            } else if (startTimeUtc.length() == TIME_MEDIUM_LENGHT) {
                String dayStr = startTimeUtc.substring(0, TIME_SHORT_LENGHT);
                String timeStr = startTimeUtc.substring(11);
                // For example, "A" gives midnight + 13 h + 4 h, which is 17:00 that day.
                ret = dateShortFormat.parse(dayStr).getTime()+getMilliseconds(timeStr)+getMillisecondsInterval(timeStr);
            } else if (startTimeUtc.length() == TIME_LONG_LENGHT) {
                ret = dateLongFormat.parse(startTimeUtc).getTime()+ONE_HOUR_MILLIONSECONDS;
            }
        } catch (ParseException ex) {
            ret = -1;
        }
        return ret;
    }
    
    
    /**
     * A full 19-char end time is taken as given; the shorter forms are widened to cover the whole
     * day or period.
     */
    public static long formatEndTimeToMilliseconds(String endTimeUtc) {
        long ret = -1;
        SimpleDateFormat dateShortFormat = new SimpleDateFormat(TIME_FORMAT_SHORT_STRING);
        SimpleDateFormat dateLongFormat = new SimpleDateFormat(TIME_FORMAT_LONG_STRING);
        try {
            if (endTimeUtc.length() == TIME_SHORT_LENGHT) {
                // an all-day end date is exclusive, so one day is added
                ret = dateShortFormat.parse(endTimeUtc).getTime() + ONE_DAY_MILIION_SECONDS;
            } else if (endTimeUtc.length() == TIME_MEDIUM_LENGHT) {
                String dayStr = endTimeUtc.substring(0, TIME_SHORT_LENGHT);
                String timeStr = endTimeUtc.substring(11);
                ret = dateShortFormat.parse(dayStr).getTime()+getMilliseconds(timeStr)+getMillisecondsInterval(timeStr);
            } else if (endTimeUtc.length() == TIME_LONG_LENGHT) {
                ret = dateLongFormat.parse(endTimeUtc).getTime();
            }
        } catch (ParseException ex) {
            ret = -1;
        }
        return ret;
    }
    
    private static long getMilliseconds(String timeStr){
        switch(timeStr) {
        case EARLY_MORNING:return EARLY_MORNING_MILLISECONDS;
        case BEFORE_MORNING:return BEFORE_MORNING_MILLISECONDS;
        case IS_MORNING:return IS_MORNING_MILLISECONDS;
        case IS_NOON:return IS_NOON_MILLISECONDS;
        case IS_AFTERNOON:return IS_AFTERNOON_MILLISECONDS;
        case IS_NIGHT:return IS_NIGHT_MILLISECONDS;
        case EARLY_NIGHT:return EARLY_NIGHT_MILLISECONDS;
        case AFTER_NIGHT:return AFTER_NIGHT_MILLISECONDS;
        default:
            return 0;
        }
    }
    
    /**
     * An unknown letter gives 0, so start and end are both midnight.
     */
    private static long getMillisecondsInterval(String timeStr){
        switch(timeStr) {
        case EARLY_MORNING:return TIME_INTERVAL_FOUR;
        case BEFORE_MORNING:return TIME_INTERVAL_FOUR;
        case IS_MORNING:return TIME_NTERVAL_TWO;
        case IS_NOON:return TIME_NTERVAL_TWO;
        case IS_AFTERNOON:return TIME_INTERVAL_FOUR;
        case IS_NIGHT:return TIME_INTERVAL_FOUR;
        case EARLY_NIGHT:return TIME_NTERVAL_TWO;
        case AFTER_NIGHT:return TIME_NTERVAL_TWO;
        default:
            return 0;
        }
    }
    
    /**
     * Compares calendar year and day-of-year in the default time zone, so two instants on the same
     * UTC day may still differ here.
     */
    public static boolean isSameDay(long targetTime1, long targetTime2){
        Calendar targetcalendar1 = Calendar.getInstance();
        targetcalendar1.setTimeInMillis(targetTime1);
        Calendar targetcalendar2 = Calendar.getInstance();
        targetcalendar2.setTimeInMillis(targetTime2);
        int currentyear = targetcalendar1.get(Calendar.YEAR);
        int currentday = targetcalendar1.get(Calendar.DAY_OF_YEAR);
        int targetyear = targetcalendar2.get(Calendar.YEAR);
        int targetday = targetcalendar2.get(Calendar.DAY_OF_YEAR);
        if ((currentyear == targetyear) && (currentday == targetday)) {
            return true;
        } else
            return false;
    }

    // build resources for the given locale
    private static Resources getResourcesByLocale(Resources res, String locale) {
        if (res == null) {
            return null;
        }
        // Expects language and country joined by "_", such as "en_US". Any other shape leaves the
        // current configuration locale in place.
        String[] country = locale.split("_");
        // change resources according to the input language
        Configuration conf = new Configuration(res.getConfiguration());
        if (country.length == 2) {
            conf.locale = new Locale(country[0], country[1]);
        } else {
            Log.error(TAG, "the input language is error ");
        }

        DisplayMetrics dm = res.getDisplayMetrics();
        // A new Resources over the same assets, so the caller's Resources keep their own
        // configuration.
        return new Resources(res.getAssets(), dm, conf);
    }

    // apply the given locale to the shared assets again
    private static void resetLocale(Resources curRes, Locale defaultLoc) {
        Configuration conf = new Configuration(curRes.getConfiguration());
        conf.locale = defaultLoc;
        DisplayMetrics dm = curRes.getDisplayMetrics();
        Resources n = new Resources(curRes.getAssets(), dm, conf);
    }

    /**
     * replace the locale and get the string in the locale
     * @param context
     * @param id
     *            string id
     * @return string based on the locale
     */
    public static String getStringByCountry(Context context, int id, String languageCountry, Locale defaultLoc) {
        String ret = "";
        if (context == null) {
            return ret;
        }

        Resources res = context.getResources();
        Resources resCountry = getResourcesByLocale(res, languageCountry);
        if (resCountry == null) {
            return ret;
        }

        ret = resCountry.getString(id);
        resetLocale(resCountry, defaultLoc);
        return ret;
    }

    /**
     * format the response with the input argument
     * @param response
     *            : the original responser
     * @param replacer
     *            : the argument to be inste into response
     * @return : the new response
     */
    public static String formatResponse(String response, int replacer) {
        // Every "{number}" is replaced. For example, "Found {number} events" with 3 gives "Found 3
        // events". Null or empty input is returned as is.
        String ret = response;
        if (!TextUtils.isEmpty(ret)) {
            String mark = new String("{number}");
            if (ret.indexOf(mark) >= 0) {
                ret = response.replace(mark, String.valueOf(replacer));
            }
        }
        return ret;
    }
    
    public static long adjustTimeToUTC(long timeInMillis) {
        // The wall-clock fields are cleared to local midnight before the zone is switched to UTC.
        CustTime tmpCustTime = new CustTime(TimeZone.getDefault().getID());
        tmpCustTime.set(timeInMillis);
        tmpCustTime.setHour(0);
        tmpCustTime.setMinute(0);
        tmpCustTime.setSecond(0);
        tmpCustTime.setTimeZone(CustTime.TIMEZONE_UTC);
        return tmpCustTime.normalize(true);
    }
}
