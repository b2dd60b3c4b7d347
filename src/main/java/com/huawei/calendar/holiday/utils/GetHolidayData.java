/*
 * Resolves the holiday text shown for a solar date, choosing between downloaded per-country
 * holiday data and locally built lunar and solar holiday tables. The holiday lookups first ask
 * isUseDownloadHoliday, which needs the user's auto-update consent, a readable downloaded file for
 * the default-locale country, and a year inside the stored start and end years. Otherwise
 * LunarCalendar and HolidayLocalData supply the answer. Dates reach the local table as a month-day
 * code and the downloaded table as a year-month-day code. checkAndRetryHolidayParse queues parsing
 * again for a downloaded file whose start or end year still reads as 0.
 */
package com.huawei.calendar.holiday.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.holidays.HolidayInfoParseService;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.holiday.model.HolidayDownloadData;
import com.huawei.calendar.holiday.model.HolidayLocalData;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class GetHolidayData {
    private static final int COUNT_FOURTH = 4;

    private static final int COUNT_SECOND = 2;

    private static final int COUNT_THIRD = 3;

    private static final int FATHERS_DAY_RULE = 33;

    private static final int HOLIDAY_LIST_SIZE = 2;

    /**
     * Prefixes for the stored start and end years of a country's downloaded data; a country code
     * is appended, and a missing value reads as 0.
     */
    public static final String KEY_HOLIDAY_DATA_END_YEAR = "subscription_holiday_data_end_year_";

    public static final String KEY_HOLIDAY_DATA_START_YEAR = "subscription_holiday_data_start_year_";

    private static final String LANGUAGE_CHINESE = "ZH";

    private static final int LUNAR_HOLIDAYS_END = 2100;

    private static final int LUNAR_HOLIDAYS_START = 1900;

    private static final int MONTH_JUNE = 6;

    private static final int MONTH_MAY = 5;

    private static final int MONTH_MULTIPLIER = 100;

    private static final int MONTH_NOVEMBER = 11;

    private static final int MOTHERS_DAY_RULE = 32;

    private static final int SERVICE_END_YEAR_OFFSET = 1;

    private static final String TAG = "GetHolidayData";

    private static final int THANKS_GIVING_RULE = 44;

    private static final int YEAR_MULTIPLIER = 10000;

    private GetHolidayData() {
    }

    /**
     * Reads the stored auto-update consent, false when never set; isUseDownloadHoliday treats
     * false as no downloaded data.
     */
    public static boolean isAllowedNetwork(Context context) {
        if (context == null) {
            Log.debug("GetHolidayData", "context is null.");
            return false;
        }
        return SubscriptionUtils.getBoolean(context, "subscription_user_agree_auto_update", false);
    }

    /**
     * True only when the file for fileName exists and is readable under the first inner storage
     * path; a null first path, a null context or an empty name all give false.
     */
    public static boolean isFileHasDownload(Context context, String fileName) {
        String downloadFilePath = "";
        if (context == null || TextUtils.isEmpty(fileName)) {
            Log.debug("GetHolidayData", "check file fail , context is null or country code is null.");
            return false;
        }
        String[] sdcardPathsArray = Utils.getInnerSdcardPath(context);
        if (sdcardPathsArray[0] != null) {
            downloadFilePath = sdcardPathsArray[0] + "/Calendar/holidays";
        }
        if (TextUtils.isEmpty(downloadFilePath)) {
            Log.debug("GetHolidayData", "get file path fail.");
            return false;
        }
        downloadFilePath = Utils.getFilePath(downloadFilePath, fileName);
        // The file tested is the country entry plus the fixed child name ZH, both joined through
        // Utils.getFilePath, so a country entry without that child counts as not downloaded.
        File file = new File(Utils.getFilePath(downloadFilePath, "ZH"));
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        return true;
    }

    /**
     * Picks the local lunar table from the device customization, the UI language and the default
     * locale's country; returns an empty string for a null context and for regions that show no
     * lunar holidays.
     */
    public static String getLocalLunarHoliday(Context context, int solarYear, int lunarMonth, int lunarDay) {
        if (context == null) {
            return "";
        }
        String languageCode = context.getResources().getConfiguration().locale.getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        // Order matters: the Taiwan customization with a Chinese UI wins over the mainland check,
        // and the region tables keyed by country TW, HK or MO are tried only after both fail.
        if (HwUtils.isCustTW() && "zh".equals(languageCode)) {
            return HolidayLocalData.getLocalTwCustLunarHoliday(context, solarYear, lunarMonth, lunarDay);
        } else if (HwUtils.isChineseMainland()) {
            return HolidayLocalData.getLocalSimpleLunarHoliday(context, solarYear, lunarMonth, lunarDay);
        } else {
            if (HwUtils.isTraditionalChineseRegion()) {
                if ("TW".equals(countryCode)) {
                    return HolidayLocalData.getLocalTwLunarHoliday(context, solarYear, lunarMonth, lunarDay);
                }
                if ("HK".equals(countryCode)) {
                    return HolidayLocalData.getLocalHkLunarHoliday(context, solarYear, lunarMonth, lunarDay);
                }
                if ("MO".equals(countryCode)) {
                    return HolidayLocalData.getLocalMoLunarHoliday(context, solarYear, lunarMonth, lunarDay);
                }
                return "";
            }
            Log.debug("GetHolidayData", "no need show lunar holiday.");
            return "";
        }
    }

    /**
     * Local solar holidays are keyed by the month-day code from getChangedMonthDay, so floating
     * holidays match their rule code rather than a fixed date.
     */
    public static String getLocalSolarHoliday(Context context, int solarYear, int solarMonth, int solarDay) {
        return HolidayLocalData.getLocalSolarHolidayInfo(context, solarYear, getChangedMonthDay(solarYear, solarMonth, solarDay));
    }

    /**
     * Downloaded holidays are keyed by the full year-month-day code from getChangedDate, and the
     * array is passed through unchanged.
     */
    public static String[] getDownloadHolidays(Context context, int solarYear, int solarMonth, int solarDay) {
        return HolidayDownloadData.getDownloadHolidayInfo(context, getChangedDate(solarYear, solarMonth, solarDay));
    }

    // Floating holidays are encoded with a rule code in place of the day of month.
    public static int getChangedMonthDay(int solarYear, int solarMonth, int solarDay) {
        int adjustedDay = solarDay;
        if (solarMonth == MONTH_MAY) {
            if (Utils.getParticularDay(solarMonth, Calendar.SUNDAY, COUNT_SECOND, solarYear) == solarDay) {
                adjustedDay = MOTHERS_DAY_RULE;
            }
        } else if (solarMonth == MONTH_JUNE) {
            if (Utils.getParticularDay(solarMonth, Calendar.SUNDAY, COUNT_THIRD, solarYear) == solarDay) {
                adjustedDay = FATHERS_DAY_RULE;
            }
        } else if (solarMonth == MONTH_NOVEMBER) {
            if (Utils.getParticularDay(solarMonth, Calendar.THURSDAY, COUNT_FOURTH, solarYear) == solarDay) {
                adjustedDay = THANKS_GIVING_RULE;
            }
        } else {
            Log.debug("GetHolidayData", "getMonthDay, no special handling required.");
        }
        // Month times 100 plus the day or rule code: when Utils.getParticularDay reports 12 for
        // the second Sunday of May, May 12 gives 5 * 100 + 32 = 532, while May 3 gives 503.
        return (solarMonth * MONTH_MULTIPLIER) + adjustedDay;
    }

    /**
     * Uses downloaded data never under the HwUtils.isTaiWan check, a null context or a negative
     * year. Otherwise it needs consent, a downloaded file for the upper-cased default country, and
     * a year within the stored range.
     */
    public static boolean isUseDownloadHoliday(Context context, int solarYear) {
        if (HwUtils.isTaiWan()) {
            Log.debug("GetHolidayData", "TW, HK, MO, use local date.");
            return false;
        } else if (context == null || solarYear < 0) {
            Log.debug("GetHolidayData", "check fail , context is null or solar year illegal.");
            return false;
        } else {
            String countryCode = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
            if (!isAllowedNetwork(context) || !isFileHasDownload(context, countryCode)) {
                Log.debug("GetHolidayData", "check fail , no files available.");
                return false;
            } else if (solarYear < SubscriptionUtils.getInt(context, KEY_HOLIDAY_DATA_START_YEAR + countryCode, 0) || solarYear > SubscriptionUtils.getInt(context, KEY_HOLIDAY_DATA_END_YEAR + countryCode, 0)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Queues HolidayInfoParseService for the given country when its downloaded file exists but its
     * start or end year reads as 0; nothing is queued once both years are nonzero.
     */
    public static void checkAndRetryHolidayParse(Context context, String country) {
        if (context == null || TextUtils.isEmpty(country)) {
            Log.error("GetHolidayData", "checkAndRetryHolidayParse get invalid params");
            return;
        }
        boolean isDateConfigInited;
        // The flag is true when either stored year is 0, meaning the range is not yet usable.
        if (SubscriptionUtils.getInt(context, KEY_HOLIDAY_DATA_START_YEAR + country, 0) == 0 || SubscriptionUtils.getInt(context, KEY_HOLIDAY_DATA_END_YEAR + country, 0) == 0) {
            isDateConfigInited = true;
        } else {
            isDateConfigInited = false;
        }
        if (isDateConfigInited && isFileHasDownload(context, country)) {
            Intent intent = new Intent(context, HolidayInfoParseService.class);
            intent.putExtra("parse_file_name", country);
            Log.info("GetHolidayData", "checkAndRetryHolidayParse enqueueWork:" + country);
            HolidayInfoParseService.enqueueWork(context, intent);
        }
    }

    /**
     * Returns one label, or an empty string when the holiday switch is off. Downloaded data yields
     * its first entry; local data prefers the lunar festival and falls back to the local solar
     * holiday.
     */
    public static String getHoliday(Context context, int solarYear, int solarMonth, int solarDay) {
        String holidayInfo = "";
        if (!SubscriptionUtils.showHolidaysBySwitch(context)) {
            return "";
        }
        if (isUseDownloadHoliday(context, solarYear)) {
            String[] holidays = getDownloadHolidays(context, solarYear, solarMonth, solarDay);
            if (holidays != null && holidays.length > 0) {
                holidayInfo = holidays[0];
            }
        } else {
            LunarCalendar lunarCalendar = new LunarCalendar(context);
            lunarCalendar.setLunarDate(solarYear, solarMonth, solarDay);
            holidayInfo = lunarCalendar.getLunarFestival(true);
            if (TextUtils.isEmpty(holidayInfo)) {
                holidayInfo = getLocalSolarHoliday(context, solarYear, solarMonth, solarDay);
            }
        }
        return holidayInfo;
    }

    /**
     * Like getHoliday, but with downloaded data the lunar festival is kept when it equals any
     * downloaded entry. Otherwise the first downloaded entry is used, or an empty string when
     * there is none.
     */
    public static String getHolidayByMultiHolidys(Context context, int solarYear, int solarMonth, int solarDay) {
        if (!SubscriptionUtils.showHolidaysBySwitch(context)) {
            return "";
        }
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        lunarCalendar.setLunarDate(solarYear, solarMonth, solarDay);
        String lunarFestival = lunarCalendar.getLunarFestival(true);
        if (isUseDownloadHoliday(context, solarYear)) {
            String[] downloadHoliday = getDownloadHolidays(context, solarYear, solarMonth, solarDay);
            if (downloadHoliday != null && downloadHoliday.length > 0) {
                boolean isShowFestival = false;
                int length = downloadHoliday.length;
                int i = 0;
                while (i < length) {
                    if (downloadHoliday[i].equals(lunarFestival)) {
                        isShowFestival = true;
                        break;
                    }
                    i++;
                }
                if (!isShowFestival) {
                    lunarFestival = downloadHoliday[0];
                }
            } else {
                lunarFestival = "";
            }
        } else if (TextUtils.isEmpty(lunarFestival)) {
            lunarFestival = getLocalSolarHoliday(context, solarYear, solarMonth, solarDay);
        }
        return lunarFestival;
    }

    /**
     * Returns a two-slot array: the first slot holds the lunar festival and the second the local
     * solar holiday, and either slot stays null when empty. With downloaded data, only the list
     * view gets the downloaded array as is; other views get the empty two-slot array.
     */
    public static String[] getHolidayList(Context context, boolean isCalendarListView, int solarYear, int solarMonth, int solarDay) {
        String[] holidays = new String[HOLIDAY_LIST_SIZE];
        if (context == null) {
            return holidays;
        }
        if (!SubscriptionUtils.showHolidaysBySwitch(context)) {
            return holidays;
        }
        if (isUseDownloadHoliday(context, solarYear)) {
            if (isCalendarListView) {
                return getDownloadHolidays(context, solarYear, solarMonth, solarDay);
            }
            return holidays;
        }
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        lunarCalendar.setLunarDate(solarYear, solarMonth, solarDay);
        String lunarFestival = lunarCalendar.getLunarFestival(true);
        if (!TextUtils.isEmpty(lunarFestival)) {
            holidays[0] = lunarFestival;
        }
        String solarHoliday = getLocalSolarHoliday(context, solarYear, solarMonth, solarDay);
        if (TextUtils.isEmpty(solarHoliday)) {
            return holidays;
        }
        holidays[1] = solarHoliday;
        return holidays;
    }

    /**
     * Counts the labels a date will show. Lunar terms and the getFuAndJiu text count only under
     * display id 0001 and for years strictly between 1900 and 2100, even when the holiday switch
     * is off.
     */
    public static int getHolidaysSize(Context context, int solarYear, int solarMonth, int solarDay) {
        if (context == null) {
            return 0;
        }
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        lunarCalendar.setLunarDate(solarYear, solarMonth, solarDay);
        int holidaysSize = 0;
        String lunarTerm = "";
        String fuAndJiu = "";
        if ("0001".equals(HwUtils.getChangedCalendarDisplayId(context))) {
            lunarTerm = lunarCalendar.getLunarTerm(false, false);
            fuAndJiu = lunarCalendar.getFuAndJiu();
            if (!TextUtils.isEmpty(lunarTerm) && solarYear > LUNAR_HOLIDAYS_START && solarYear < LUNAR_HOLIDAYS_END) {
                holidaysSize = 0 + 1;
            }
            if (!(TextUtils.isEmpty(fuAndJiu) || solarYear <= LUNAR_HOLIDAYS_START || solarYear >= LUNAR_HOLIDAYS_END)) {
                holidaysSize++;
            }
        }
        if (!SubscriptionUtils.showHolidaysBySwitch(context)) {
            return holidaysSize;
        }
        // Downloaded entries replace the local festival and solar counts; entries repeating the
        // term or the getFuAndJiu text are left out.
        if (isUseDownloadHoliday(context, solarYear)) {
            return holidaysSize + getDownloadHolidaySize(context, solarYear, solarMonth, solarDay, lunarTerm, fuAndJiu);
        }
        String lunarHoliday = lunarCalendar.getLunarFestival(true);
        // A lunar festival containing the lunar term is skipped so the same label is not counted
        // twice. Example under display id 0001: a 2024 date with a term, a distinct lunar festival
        // and a local solar holiday counts 3.
        if (!TextUtils.isEmpty(lunarHoliday) && (TextUtils.isEmpty(lunarTerm) || !lunarHoliday.contains(lunarTerm))) {
            holidaysSize++;
        }
        String solarHoliday = getLocalSolarHoliday(context, solarYear, solarMonth, solarDay);
        if (TextUtils.isEmpty(solarHoliday)) {
            return holidaysSize;
        }
        return holidaysSize + 1;
    }

    /**
     * Counts downloaded entries containing neither the lunar term nor the getFuAndJiu text; both
     * are empty unless display id 0001 applied, and a null downloaded array gives 0.
     */
    private static int getDownloadHolidaySize(Context context, int solarYear, int solarMonth, int solarDay, String lunarTerm, String fuAndJiu) {
        String[] downloadHolidays = getDownloadHolidays(context, solarYear, solarMonth, solarDay);
        int holidaysNum = 0;
        if (downloadHolidays == null) {
            return 0;
        }
        for (String holidayInfo : downloadHolidays) {
            boolean containsLunarTerm;
            boolean containsFuAndJiu = true;
            // Blank strings are excluded first because contains of an empty string is always true
            // and would drop every entry.
            if (!TextUtils.isEmpty(lunarTerm.trim()) && holidayInfo.contains(lunarTerm)) {
                containsLunarTerm = true;
            } else {
                containsLunarTerm = false;
            }
            if (TextUtils.isEmpty(fuAndJiu.trim()) || !holidayInfo.contains(fuAndJiu)) {
                containsFuAndJiu = false;
            }
            if (!containsLunarTerm && !containsFuAndJiu) {
                holidaysNum++;
            }
        }
        return holidaysNum;
    }

    /**
     * Packs the date as a decimal year-month-day number: 2024, 5, 12 gives 20240512.
     */
    private static int getChangedDate(int solarYear, int solarMonth, int solarDay) {
        return ((solarYear * YEAR_MULTIPLIER) + (solarMonth * MONTH_MULTIPLIER)) + solarDay;
    }
}
