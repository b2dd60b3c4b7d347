package com.huawei.calendar.holiday.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.calendar.Log;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;

import java.util.HashMap;

/**
 * To get the holiday info from local resource.
 */
public class HolidayLocalData {
    /**
     * Solar date keys pack month and day as month * 100 + day: NEW_YEARS_DAY_KEY 101 is January 1,
     * HALLOWEEN_KEY 1031 is October 31 and POLICE_DAY_DATE 110 is January 10. A holiday name is
     * found only by an exact key match.
     */
    private static final String TAG = "HolidayLocalData";
    // not jump holiday's key, new year's day
    private static final int NEW_YEARS_DAY_KEY = 101;
    //not jump holiday's key, halloween
    private static final int HALLOWEEN_KEY = 1031;

    /**
     * Keys 214, 308, 501 and 1225 appear in both the mainland and the common traditional sets with
     * different strings; their start years in the table apply to both.
     */
    private static final int LABOR_DAY_DATE = 501;

    /**
     * Chinese customs holiday: Youth’s Day
     */
    private static final int YOUTH_FESTIVAL_DATE = 504;
    private static final int WOMENS_DAY_DATE = 308;
    private static final int VALENTINES_DAY_DATE = 214;

    /**
     * Chinese independent holiday: National Day
     */
    private static final int NATIONAL_DAY_DATE = 1001;

    /**
     * Chinese independent holiday: Christmas's Day
     */
    private static final int CHRISTMAS_DAY_DATE = 1225;

    /**
     * Chinese independent holiday: Party building day
     */
    private static final int PARTY_BUILDING_DATE = 701;

    /**
     * Chinese of The Childrens’ Day
     */
    private static final int CHILDRENS_DAY_DATE = 601;
    private static final int CHRISTMAS_EVE_KEY = 1224;
    /**
     * Same value as PARTY_BUILDING_DATE, so the two share one key. In the start-year table
     * PARTY_BUILDING_DATE is put later and overwrites this entry, leaving 701 with start year
     * 1938; the Hong Kong name mapped to 701 is also checked against HK_BUILDING_DATE_START_YEAR.
     */
    private static final int HK_BUILDING_DATE = 701;
    private static final int MO_BUILDING_DATE = 1220;
    /**
     * Rule keys such as this, MOTHERS_DAY_RULE and THANKSGIVING_KEY are not month and day pairs:
     * 633 would read as month 6, day 33. Their strings name a weekday rule, and they are found
     * only when the caller passes this exact number.
     */
    private static final int FATHERS_DAY_RULE = 633;
    private static final int MOTHERS_DAY_RULE = 532;
    private static final int ARMY_DAY_DATE = 801;
    private static final int TEACHERS_DAY_DATE = 910;
    /**
     * Mainland-only key; with start year 2021, January 10 is named only from 2021 on.
     */
    private static final int POLICE_DAY_DATE = 110;
    private static final int QIQI_SHIBIAN_DATE = 707;
    private static final int JIUYIBA_SHIBIAN_DATE = 918;
    private static final int NATIONAL_MEMORIAL_DATE = 1213;
    private static final int ARBOR_DAY_KEY = 312;
    private static final int CONSUMER_DAY_KEY = 315;
    // not jump holiday's key,  April fool's Day
    private static final int APRIL_FOOLS_DAY_KEY = 401;
    private static final int THANKSGIVING_KEY = 1144;

    /**
     * Taiwan keys 404 and 228 have no entry in the start-year table, so they are shown for every
     * year.
     */
    private static final int CHILDRENS_DAY_TAIWAI = 404;
    private static final int FATHERS_DAY_TAIWAI = 808;
    private static final int TEACHERS_DAY_TAIWAI = 928;
    private static final int YOUTH_DAY_TAIWAI = 329;
    private static final int OCTOBER_DAY_TAIWAI = 1010;


    /**
     * First years for the start-year table below. A key listed there is hidden for years before
     * its value; keys left out, such as 101, 1031 and 1224, are never hidden by year.
     */
    private static final int MAY_DAY_START_YEAR = 1890;
    private static final int CHRISTMAS_DAY_START_YEAR = 336;
    private static final int ARMY_DAY_START_YEAR = 1933;
    private static final int WOMEN_DAY_START_YEAR = 1924;
    private static final int PARTY_BUILDING_START_YEAR = 1938;
    private static final int CHILDREN_DAY_START_YEAR = 1949;
    private static final int NATIONAL_DAY_START_YEAR = 1949;
    private static final int FATHERS_DAY_START_YEAR = 1910;
    private static final int TEACHERS_DAY_START_YEAR = 1985;
    private static final int YOUTH_DAY_START_YEAR = 1949;
    private static final int OCTOBER_DAY_TAIWAI_START_YEAR = 1911;
    private static final int FATHERS_DAY_TAIWAI_START_YEAR = 1946;
    private static final int TEACHERS_DAY_TAIWAI_START_YEAR = 1952;
    private static final int YOUTH_DAY_TAIWAI_START_YEAR = 1944;
    private static final int CONSUMER_RIGHTS_DAY_START_YEAR = 1983;
    private static final int ARBOR_DAY_START_YEAR = 1979;
    // not jump holiday's key,  April fool's Day start year
    private static final int APRIL_FOOLS_DAY_START_YEAR = 1564;
    private static final int VALENTINE_DAY_START_YEAR = 270;
    private static final int QIQI_SHIBIAN_START_YEAR = 1937;
    private static final int JIUYIBA_SHIBIAN_START_YEAR = 1931;
    private static final int HK_BUILDING_DATE_START_YEAR = 1997;
    private static final int MO_BUILDING_DATE_START_YEAR = 1999;
    private static final int THANKSGIVING_KEY_START_YEAR = 1941;
    // Start year of Chinese mainland national memorial day
    private static final int NATIONAL_MEMORIAL_DATE_START_YEAR = 2014;
    private static final int POLICE_DAY_START_YEAR = 2021;

    /**
     * First year in which each solar holiday is shown, keyed by its date key.
     */
    private static HashMap<Integer, Integer> sNormalVarHolidayStartYear
            = new HashMap<Integer, Integer>();

    static {
        // Chinese independent holiday, Police Day
        sNormalVarHolidayStartYear.put(POLICE_DAY_DATE, POLICE_DAY_START_YEAR);
        // Chinese independent holiday, issue date of QiQi Shibian
        sNormalVarHolidayStartYear.put(QIQI_SHIBIAN_DATE, QIQI_SHIBIAN_START_YEAR);
        // Chinese independent holiday, Anniversary of 918 incident
        sNormalVarHolidayStartYear.put(JIUYIBA_SHIBIAN_DATE, JIUYIBA_SHIBIAN_START_YEAR);
        //Chinese independent holiday, Memorial Day of the People's Republic of China
        sNormalVarHolidayStartYear.put(NATIONAL_MEMORIAL_DATE, NATIONAL_MEMORIAL_DATE_START_YEAR);
        // Chinese independent holiday, Valentine's Day
        sNormalVarHolidayStartYear.put(VALENTINES_DAY_DATE, VALENTINE_DAY_START_YEAR);
        // Chinese customs holiday, HK Day
        sNormalVarHolidayStartYear.put(HK_BUILDING_DATE, HK_BUILDING_DATE_START_YEAR);
        //   Chinese customs holiday, Day of the establishment of the Macau Special Administrative Region of China
        sNormalVarHolidayStartYear.put(MO_BUILDING_DATE, MO_BUILDING_DATE_START_YEAR);
        // Chinese customs holiday, Women’s Day
        sNormalVarHolidayStartYear.put(WOMENS_DAY_DATE, WOMEN_DAY_START_YEAR);
        // Chinese customs holiday, Arbor’s Day
        sNormalVarHolidayStartYear.put(ARBOR_DAY_KEY, ARBOR_DAY_START_YEAR);
        //  Chinese customs holiday, The World Consumers Day
        sNormalVarHolidayStartYear.put(CONSUMER_DAY_KEY, CONSUMER_RIGHTS_DAY_START_YEAR);
        // not jump holiday's key,  April fool's Day
        sNormalVarHolidayStartYear.put(APRIL_FOOLS_DAY_KEY,
                APRIL_FOOLS_DAY_START_YEAR);
        // Chinese customs holiday, May Day
        sNormalVarHolidayStartYear.put(LABOR_DAY_DATE, MAY_DAY_START_YEAR);
        // Chinese customs holiday, Youth’s Day
        sNormalVarHolidayStartYear.put(YOUTH_FESTIVAL_DATE, CHILDREN_DAY_START_YEAR);
        // Chinese customs holiday, International Children’s Day
        sNormalVarHolidayStartYear.put(CHILDRENS_DAY_DATE, CHILDREN_DAY_START_YEAR);
        // Chinese customs holiday, Father’s Day
        sNormalVarHolidayStartYear.put(FATHERS_DAY_RULE, FATHERS_DAY_START_YEAR);
        // Chinese independent holiday, Party building day
        sNormalVarHolidayStartYear.put(PARTY_BUILDING_DATE, PARTY_BUILDING_START_YEAR);
        // Chinese independent holiday, Army Day
        sNormalVarHolidayStartYear.put(ARMY_DAY_DATE, ARMY_DAY_START_YEAR);
        // Chinese independent holiday, Teachers’ Day
        sNormalVarHolidayStartYear.put(TEACHERS_DAY_DATE, TEACHERS_DAY_START_YEAR);
        // Chinese independent holiday, National Day
        sNormalVarHolidayStartYear.put(NATIONAL_DAY_DATE, NATIONAL_DAY_START_YEAR);
        // Chinese independent holiday: Christmas's Day
        sNormalVarHolidayStartYear.put(CHRISTMAS_DAY_DATE, CHRISTMAS_DAY_START_YEAR);

        //Chinese Taiwan customs holiday: Father's Day
        sNormalVarHolidayStartYear.put(FATHERS_DAY_TAIWAI, FATHERS_DAY_TAIWAI_START_YEAR);
        //Chinese Taiwan independent holiday: Teacher's Day
        sNormalVarHolidayStartYear.put(TEACHERS_DAY_TAIWAI, TEACHERS_DAY_TAIWAI_START_YEAR);
        //Chinese Taiwan independent holiday: Youth's Day
        sNormalVarHolidayStartYear.put(YOUTH_DAY_TAIWAI, YOUTH_DAY_TAIWAI_START_YEAR);
        //Chinese Taiwan independent holiday: October 10
        sNormalVarHolidayStartYear.put(OCTOBER_DAY_TAIWAI, OCTOBER_DAY_TAIWAI_START_YEAR);
        //Chinese independent holiday, Thanksgiving Day,Initial year
        sNormalVarHolidayStartYear.put(THANKSGIVING_KEY, THANKSGIVING_KEY_START_YEAR);
    }

    /**
     * Initial capacity of the per-call region map. HashMap rounds 30 up to 32 with a resize
     * threshold of 24, so the mainland set, the largest at 23 entries, fits without rehashing.
     */
    private static final int NORMAL_HOLIDAY_MAX_SIZE = 30;
    /**
     * Lunar day and month numbers compared with the arguments of the lunar lookups. Months 1, 7, 8
     * and 12 each carry several festivals, told apart only by day; MONTH_OF_QI_XI and
     * MONTH_OF_ZHONG_YUAN are both 7.
     */
    private static final int SECOND_DAY_OF_SPRING = 2;
    private static final int THIRD_DAY_OF_SPRING = 3;
    private static final int DAY_OF_SPRING_FESTIVAL = 1;
    private static final int DAY_OF_QI_XI = 7;
    private static final int DAY_OF_DRAGON_BOAT = 5;
    private static final int DAY_OF_MID_AUTUMN = 15;
    private static final int DAY_OF_CHONG_YANG = 9;
    private static final int DAY_OF_LANTERN_FESTIVAL = 15;
    private static final int DAY_OF_ZHONG_YUAN = 15;
    private static final int DAY_OF_LA_BA = 8;
    private static final int DAY_OF_XIAONIAN_NORTH = 23;
    private static final int DAY_OF_XIAONIAN_SOUTH = 24;
    private static final int NEXT_DAY_OF_MID_AUTUMN = 16;
    private static final int MONTH_OF_LA_YUE = 12;
    private static final int MONTH_OF_MID_AUTUMN = 8;
    private static final int MONTH_OF_DRAGON_BOAT = 5;
    private static final int MONTH_OF_QI_XI = 7;
    private static final int MONTH_OF_ZHONG_YUAN = 7;
    private static final int MONTH_OF_CHONG_YANG = 9;
    private static final int MONTH_OF_SPRING_AND_LANTERN = 1;

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private HolidayLocalData() {

    }

    /**
     * This method for gets local Chinese traditional custom holiday information.
     *
     * @param context  Context
     * @param month    int
     * @param day      int
     * @param dayCount int
     * @return the holiday information.
     */
    public static String getLocalTwCustLunarHoliday(Context context, int month,
                                                    int day, int dayCount) {
        // This lookup names only New Year's Eve, the first day of month 1, the Lantern Festival,
        // Dragon Boat and Mid-Autumn. Qixi, Zhongyuan, Chongyang and La Ba return an empty string
        // here, unlike getLocalTwLunarHoliday. dayCount is the last day of the 12th month and is
        // compared only when month is 12.
        if (context == null) {
            Log.debug(TAG, "get twholiday fail context is null");
            // A missing context gives an empty string, never null, the same value as no holiday,
            // so callers need no separate null check.
            return "";
        }
        // Chinese Taiwan holiday: New Year's Eve
        if (month == MONTH_OF_LA_YUE && day == dayCount) {
            // Every lunar lookup in this class uses this same chuxi string for the eve; the other
            // names come from region-specific strings.
            return context.getString(R.string.chuxi);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_SPRING_FESTIVAL) {
            // Chinese Taiwan holiday: the first day of spring
            return context.getString(R.string.spring_day_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_LANTERN_FESTIVAL) {
            // Chinese Taiwan holiday: Lantern Festival
            return context.getString(R.string.lanterns_fan);
        } else if (month == MONTH_OF_DRAGON_BOAT && day == DAY_OF_DRAGON_BOAT) {
            // Chinese Taiwan holiday: Dragon Boat Festival
            return context.getString(R.string.dragon_boat_fan);
        } else if (month == MONTH_OF_MID_AUTUMN && day == DAY_OF_MID_AUTUMN) {
            // Zhong Qiu Festival
            return context.getString(R.string.mid_autumn_fan);
        }
        return "";
    }

    /**
     * This method for gets local Chinese simple language tradition holiday information.
     *
     * @param context  Context
     * @param month    int
     * @param day      int
     * @param dayCount int
     * @return the holiday information.
     */
    public static String getLocalSimpleLunarHoliday(Context context, int month, int day, int dayCount) {
        // Simplified-Chinese lunar lookup and the largest lunar set, the only one that names both
        // Xiaonian days, 12/23 and 12/24. Any month and day not listed, including out-of-range
        // values, returns an empty string.
        if (context == null) {
            Log.debug(TAG, "get local simple lunar holiday fail, context is null.");
            return "";
        }
        // Chinese annual tradition of holiday, New Year's Eve
        if (month == MONTH_OF_LA_YUE && day == dayCount) {
            // The eve is tested before the fixed days of month 12, so whatever day dayCount names
            // takes the eve name first; dayCount has no effect in any other month.
            return context.getString(R.string.chuxi);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_SPRING_FESTIVAL) {
            // Chinese annual tradition of holiday, The spring festival
            return context.getString(R.string.spring_day);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_LANTERN_FESTIVAL) {
            // Chinese annual tradition of holiday, Chinese Lantern Festival
            return context.getString(R.string.lanterns);
        } else if (month == MONTH_OF_DRAGON_BOAT && day == DAY_OF_DRAGON_BOAT) {
            // Chinese annual tradition of holiday, Chinese Dragon Boat Festival.
            return context.getString(R.string.dragon_boat);
        } else if (month == MONTH_OF_QI_XI && day == DAY_OF_QI_XI) {
            // Chinese annual tradition of holiday, Chinese Qi Xi day
            return context.getString(R.string.qixi);
        } else if (month == MONTH_OF_ZHONG_YUAN && day == DAY_OF_ZHONG_YUAN) {
            // Chinese annual tradition of holiday, Chinese Zhong Yuan.
            return context.getString(R.string.zhongyuan);
        } else if (month == MONTH_OF_MID_AUTUMN && day == DAY_OF_MID_AUTUMN) {
            // Chinese annual tradition of holiday, Chinese Mid-Autumn Festival.
            return context.getString(R.string.mid_autumn);
        } else if (month == MONTH_OF_CHONG_YANG && day == DAY_OF_CHONG_YANG) {
            // Chinese annual tradition of holiday, Chinese Chong Yang festival.
            return context.getString(R.string.chongyang);
        } else if (month == MONTH_OF_LA_YUE && day == DAY_OF_LA_BA) {
            // Chinese annual tradition of holiday, Chinese La Ba festival.
            return context.getString(R.string.laba);
        } else if (month == MONTH_OF_LA_YUE && day == DAY_OF_XIAONIAN_NORTH) {
            // Chinese annual tradition of holiday, Chinese northern Xiao nian festival.
            return context.getString(R.string.xiaonian_north);
        } else if (month == MONTH_OF_LA_YUE && day == DAY_OF_XIAONIAN_SOUTH) {
            // Chinese annual tradition of holiday, Chinese south Xiao nian festival.
            return context.getString(R.string.xiaonian_south);
        }
        return "";
    }

    /**
     * This method for gets local Chinese traditional language holiday information.
     *
     * @param context  Context
     * @param month    int
     * @param day      int
     * @param dayCount int
     * @return the holiday information.
     */
    public static String getLocalTwLunarHoliday(Context context, int month, int day, int dayCount) {
        // Traditional-script lunar lookup: the simplified set without the two Xiaonian days, using
        // the _fan strings. Qixi and Zhongyuan are tested in the opposite order to the simplified
        // method, which cannot change the result because their days differ.
        if (context == null) {
            Log.debug(TAG, "get local fan lunar holiday fail, context is null.");
            return "";
        }
        // Chinese Taiwan holiday: New Year's Eve
        if (month == MONTH_OF_LA_YUE && day == dayCount) {
            return context.getString(R.string.chuxi);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_SPRING_FESTIVAL) {
            // Chinese Taiwan holiday: the first day of spring
            return context.getString(R.string.spring_day_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_LANTERN_FESTIVAL) {
            // Chinese Taiwan holiday: Lantern Festival
            return context.getString(R.string.lanterns_fan);
        } else if (month == MONTH_OF_DRAGON_BOAT && day == DAY_OF_DRAGON_BOAT) {
            // Chinese Taiwan holiday: Dragon Boat Festival
            return context.getString(R.string.dragon_boat_fan);
        } else if (month == MONTH_OF_ZHONG_YUAN && day == DAY_OF_ZHONG_YUAN) {
            // Chinese Taiwan holiday: Hungry Ghosts' festival
            return context.getString(R.string.zhongyuan_fan);
        } else if (month == MONTH_OF_QI_XI && day == DAY_OF_QI_XI) {
            // Chinese Taiwan holiday: Qixi Festival
            return context.getString(R.string.qixi_fan);
        } else if (month == MONTH_OF_MID_AUTUMN && day == DAY_OF_MID_AUTUMN) {
            // Chinese Taiwan holiday: Mid-Autumn Festival (Zhongqiu Festival)
            return context.getString(R.string.mid_autumn_fan);
        } else if (month == MONTH_OF_CHONG_YANG && day == DAY_OF_CHONG_YANG) {
            // Chinese Taiwan holiday: Chongyang Festival
            return context.getString(R.string.chongyang_fan);
        } else if (month == MONTH_OF_LA_YUE && day == DAY_OF_LA_BA) {
            // Chinese Taiwan holiday: 8th day of the 12th month (La roll)
            return context.getString(R.string.laba_fan);
        }
        return "";
    }

    /**
     * This method for gets local Chinese Hong Kong language holiday information.
     *
     * @param context  Context
     * @param month    int
     * @param day      int
     * @param dayCount int
     * @return the holiday information.
     */
    public static String getLocalHkLunarHoliday(Context context, int month, int day, int dayCount) {
        // Hong Kong lunar set: the traditional set plus the second and third days of month 1 and
        // the day after Mid-Autumn, 8/16. The first day uses chuyi_fan, not spring_day_fan.
        // getLocalMoLunarHoliday has the same branches and strings, so both return the same name
        // for every input.
        if (context == null) {
            Log.debug(TAG, "get local fan lunar holiday fail, context is null.");
            return "";
        }
        // Chinese Hong Kong holiday: New Year's Eve
        if (month == MONTH_OF_LA_YUE && day == dayCount) {
            return context.getString(R.string.chuxi);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_SPRING_FESTIVAL) {
            // Chinese Hong Kong holiday: the first day of spring
            return context.getString(R.string.chuyi_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == SECOND_DAY_OF_SPRING) {
            // Chinese Hong Kong holiday: the second day of spring
            return context.getString(R.string.chuer_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == THIRD_DAY_OF_SPRING) {
            // Chinese Hong Kong holiday: the third day of spring
            return context.getString(R.string.chusan_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_LANTERN_FESTIVAL) {
            // Chinese Hong Kong holiday: Lantern Festival
            return context.getString(R.string.lanterns_fan);
        } else if (month == MONTH_OF_DRAGON_BOAT && day == DAY_OF_DRAGON_BOAT) {
            // Chinese Hong Kong holiday: Dragon Boat Festival
            return context.getString(R.string.dragon_boat_fan);
        } else if (month == MONTH_OF_ZHONG_YUAN && day == DAY_OF_ZHONG_YUAN) {
            // Chinese Hong Kong holiday: Hungry Ghosts' festival
            return context.getString(R.string.zhongyuan_fan);
        } else if (month == MONTH_OF_QI_XI && day == DAY_OF_QI_XI) {
            // Chinese Hong Kong holiday: Qixi Festival
            return context.getString(R.string.qixi_fan);
        } else if (month == MONTH_OF_MID_AUTUMN && day == DAY_OF_MID_AUTUMN) {
            // Chinese Hong Kong holiday: Mid-Autumn Festival (Zhongqiu Festival)
            return context.getString(R.string.mid_autumn_fan);
        } else if (month == MONTH_OF_MID_AUTUMN && day == NEXT_DAY_OF_MID_AUTUMN) {
            // Chinese Hong Kong holiday: the day after Mid-Autumn Festival
            return context.getString(R.string.mid_autumn_next_day);
        } else if (month == MONTH_OF_CHONG_YANG && day == DAY_OF_CHONG_YANG) {
            // Chinese Hong Kong holiday: Chongyang Festival
            return context.getString(R.string.chongyang_fan);
        } else if (month == MONTH_OF_LA_YUE && day == DAY_OF_LA_BA) {
            // Chinese Hong Kong holiday: 8th day of the 12th month (La roll)
            return context.getString(R.string.laba_fan);
        }
        return "";
    }

    /**
     * This method for gets local Chinese Macao language holiday information.
     *
     * @param context  Context
     * @param month    int
     * @param day      int
     * @param dayCount int
     * @return the holiday information.
     */
    public static String getLocalMoLunarHoliday(Context context, int month,
                                                int day, int dayCount) {
        // Same branches and strings as getLocalHkLunarHoliday; a change made to only one of them
        // makes Hong Kong and Macao differ.
        if (context == null) {
            Log.debug(TAG, "get local fan lunar holiday fail, context is null.");
            return "";
        }
        // Chinese Macao holiday: New Year's Eve
        if (month == MONTH_OF_LA_YUE && day == dayCount) {
            return context.getString(R.string.chuxi);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_SPRING_FESTIVAL) {
            // Chinese Macao holiday: the first day of spring
            return context.getString(R.string.chuyi_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == SECOND_DAY_OF_SPRING) {
            // Chinese Macao holiday: the second day of spring
            return context.getString(R.string.chuer_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == THIRD_DAY_OF_SPRING) {
            // Chinese Macao holiday: the third day of spring
            return context.getString(R.string.chusan_fan);
        } else if (month == MONTH_OF_SPRING_AND_LANTERN && day == DAY_OF_LANTERN_FESTIVAL) {
            // Chinese Macao holiday: Lantern Festival
            return context.getString(R.string.lanterns_fan);
        } else if (month == MONTH_OF_DRAGON_BOAT && day == DAY_OF_DRAGON_BOAT) {
            // Chinese Macao holiday: Dragon Boat Festival
            return context.getString(R.string.dragon_boat_fan);
        } else if (month == MONTH_OF_ZHONG_YUAN && day == DAY_OF_ZHONG_YUAN) {
            // Chinese Macao holiday: Hungry Ghosts' festival
            return context.getString(R.string.zhongyuan_fan);
        } else if (month == MONTH_OF_QI_XI && day == DAY_OF_QI_XI) {
            // Chinese Macao holiday: Qixi Festival
            return context.getString(R.string.qixi_fan);
        } else if (month == MONTH_OF_MID_AUTUMN && day == DAY_OF_MID_AUTUMN) {
            // Chinese Macao holiday: Mid-Autumn Festival (Zhongqiu Festival)
            return context.getString(R.string.mid_autumn_fan);
        } else if (month == MONTH_OF_MID_AUTUMN && day == NEXT_DAY_OF_MID_AUTUMN) {
            // Chinese Macao holiday: the day after Mid-Autumn Festival
            return context.getString(R.string.mid_autumn_next_day);
        } else if (month == MONTH_OF_CHONG_YANG && day == DAY_OF_CHONG_YANG) {
            // Chinese Macao holiday: Chongyang Festival
            return context.getString(R.string.chongyang_fan);
        } else if (month == MONTH_OF_LA_YUE && day == DAY_OF_LA_BA) {
            // Chinese Macao holiday: 8th day of the 12th month (La roll)
            return context.getString(R.string.laba_fan);
        }
        return "";
    }

    /**
     * In order to avoid the problem that a public holiday is displayed when it is not
     * officially recognized as a public holiday, check the starting year of holiday.
     *
     * @param year    int
     * @param dateKey int
     * @return boolean
     */
    private static boolean checkHasStartYear(int year, int dateKey) {
        // True when dateKey has no start year or year is at least that start year. For key 110,
        // 2020 gives false and 2021 gives true. The table is shared by every region, so a key's
        // start year applies wherever that key is mapped.
        return !(sNormalVarHolidayStartYear.containsKey(dateKey)
                && year < sNormalVarHolidayStartYear.get(dateKey));
    }

    /**
     * This method for gets local information
     * of Chinese mainland holiday information withs some operations.
     *
     * @param context Context
     * @param year    int
     * @param dateKey int
     * @return the holiday information.
     */
    public static String getLocalSolarHolidayInfo(Context context, int year, int dateKey) {
        // In order to avoid the problem that a public holiday is displayed when it is not
        // officially recognized as a public holiday, check the starting year of holiday.

        if (!checkHasStartYear(year, dateKey)) {
            // The year check runs before the null checks and before any map is built, so a year
            // before the start returns an empty string even when context is null.
            return "";
        }
        if (context == null) {
            Log.debug(TAG, "get local solar holiday fail, context is null.");
            return "";
        }
        Resources resources = context.getResources();
        // A null Resources gives an empty string, as a null context does.
        if (resources == null) {
            Log.debug(TAG, "resources is null.");
            return "";
        }
        // The region map is rebuilt on every call from the current configuration, so a locale
        // change takes effect on the next lookup with nothing to clear.
        HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>(NORMAL_HOLIDAY_MAX_SIZE);
        setLocalSolarHoliday(resources, hashMap);
        // A key the region doesn't map, and every key when no region branch matched, gives an
        // empty string.
        Integer resId = hashMap.get(dateKey);
        if (resId != null && resId.intValue() == R.string.solar_calendar_jul_01_hk
                && year < HK_BUILDING_DATE_START_YEAR) {
            return "";
        }
        if (resId != null) {
            return resources.getString(resId);
        } else {
            return "";
        }
    }

    /**
     * This method for sets local solar holiday information by languages.
     *
     * @param resources Resources
     * @param hashMap   HashMap<Integer, Integer>
     */
    private static void setLocalSolarHoliday(Resources resources, HashMap<Integer, Integer> hashMap) {
        // Branch order decides the region. When HwUtils.isCustTW() is true and the language is zh,
        // only the New Year entry is set, whatever the country, CN included. CN then matches on
        // country alone, in any language; MO, HK and TW also need language zh. Any other locale
        // leaves the map empty.
        Configuration configuration = resources.getConfiguration();
        String language = configuration.locale.getLanguage();
        String country = configuration.locale.getCountry();

        // Chinese Taiwan customized version
        if (HwUtils.isCustTW() && "zh".equals(language)) {
            setTaiWanCustSolarHoliday(hashMap);
        } else if ("CN".equals(country)) {
            setChineseMainlandHoliday(hashMap);
        } else if ("MO".equals(country)
                && "zh".equals(language)) {
            // The three setters for Macao put disjoint keys, so their order doesn't change the
            // result; if a key is ever added to two of them, the later put wins.
            setHkAndMoSpecialHoliday(hashMap);
            setCommonFanChineseHoliday(hashMap);
            setMoCustSolarHoliday(hashMap);
        } else if ("HK".equals(country)
                && "zh".equals(language)) {
            // Hong Kong shares the first two sets with Macao and adds only key 701.
            setHkAndMoSpecialHoliday(hashMap);
            setCommonFanChineseHoliday(hashMap);
            setHkCustSolarHoliday(hashMap);
        } else if ("zh".equals(language)
                && "TW".equals(country)) {
            // Taiwan gets the common traditional set plus its own keys, including 228 with no
            // start year and 312, 401 and 1144, whose start years are shared with the mainland
            // entries of the same keys.
            setCommonFanChineseHoliday(hashMap);
            setTaiWanSpecialHoliday(hashMap);
        } else {
            Log.debug(TAG, "No need to show local festivals by default.");
        }
    }

    /**
     * Local taiwan characteristics of public festivals
     *
     * @param hashMap HashMap<Integer, Integer>
     */
    private static void setTaiWanCustSolarHoliday(HashMap<Integer, Integer> hashMap) {
        // Only New Year's Day is named for this configuration, so every other solar key returns an
        // empty string.
        hashMap.put(NEW_YEARS_DAY_KEY, R.string.solar_calendar_jan_01);
    }

    /**
     * Common festivals for traditional Chinese
     *
     * @param hashMap HashMap<Integer, Integer>
     */
    private static void setCommonFanChineseHoliday(HashMap<Integer, Integer> hashMap) {
        // Chinese independent holiday, January 1
        hashMap.put(NEW_YEARS_DAY_KEY, R.string.solar_calendar_jan_01);
        // Chinese customs holiday, February 14
        hashMap.put(VALENTINES_DAY_DATE, R.string.solar_calendar_feb_14_fan);
        // Chinese customs holiday, March 8
        hashMap.put(WOMENS_DAY_DATE, R.string.solar_calendar_mar_8_fan);
        // Chinese customs holiday, May 1
        hashMap.put(LABOR_DAY_DATE, R.string.solar_calendar_may_01_fan);
        // Chinese customs holiday, The second Sunday of May
        hashMap.put(MOTHERS_DAY_RULE, R.string.solar_calendar_2nd_sunday_may_fan);
        // Chinese independent holiday, Christmas' Day
        hashMap.put(CHRISTMAS_DAY_DATE, R.string.solar_calendar_dec_25_fan);
    }

    /**
     * Local taiwan characteristics of festivals
     *
     * @param hashMap HashMap<Integer, Integer>
     */
    private static void setTaiWanSpecialHoliday(HashMap<Integer, Integer> hashMap) {
        // Chinese Taiwan public holidays, Arbor’s Day
        hashMap.put(ARBOR_DAY_KEY, R.string.solar_calendar_mar_12_fan);
        // Chinese Taiwan special holiday, April Fool's Day
        hashMap.put(APRIL_FOOLS_DAY_KEY,
                R.string.solar_calendar_apr_01_fan);
        // Chinese Taiwan public holidays, Thanksgiving Day
        hashMap.put(THANKSGIVING_KEY, R.string.solar_calendar_4th_thu_nov_fan);
        //Chinese Taiwan independent holiday: Youth's Day
        hashMap.put(YOUTH_DAY_TAIWAI, R.string.solar_calendar_mar_29);
        //Chinese Taiwan customs holiday: Father's Day
        hashMap.put(FATHERS_DAY_TAIWAI, R.string.solar_calendar_aug_08);
        //Chinese Taiwan customs holiday: Confucius Day
        hashMap.put(TEACHERS_DAY_TAIWAI, R.string.solar_calendar_sep_28);
        //Chinese Taiwan independent holiday: October 10
        hashMap.put(OCTOBER_DAY_TAIWAI, R.string.solar_calendar_oct_10);
        //Chinese Taiwan customs holiday: Childrens Day
        hashMap.put(CHILDRENS_DAY_TAIWAI, R.string.solar_calendar_apr_04);
        //Chinese Taiwan holiday: February 28
        hashMap.put(228, R.string.solar_calendar_feb_28);

    }

    /**
     * Hong Kong and Macao characteristics of public holidays.
     *
     * @param hashMap HashMap<Integer, Integer>
     */
    private static void setHkAndMoSpecialHoliday(HashMap<Integer, Integer> hashMap) {
        // Chinese customs holiday, Father's Day
        hashMap.put(FATHERS_DAY_RULE, R.string.solar_calendar_aug_08);
        //   Chinese customs holiday, Children’s Day
        hashMap.put(CHILDRENS_DAY_DATE, R.string.solar_calendar_jun_01_fan);
        // Chinese independent holiday, National Day
        hashMap.put(NATIONAL_DAY_DATE, R.string.solar_calendar_oct_01_fan);
    }

    /**
     * Chinese Macao special holidays
     *
     * @param hashMap HashMap<Integer, Integer>
     */
    private static void setMoCustSolarHoliday(HashMap<Integer, Integer> hashMap) {

        // Chinese customs holiday, Youth’s Day
        hashMap.put(YOUTH_FESTIVAL_DATE, R.string.solar_calendar_mar_29);
        // Chinese independent holiday, Teachers Day
        hashMap.put(TEACHERS_DAY_DATE, R.string.solar_calendar_sep_28);
        // Chinese customs holiday, Macao SAR establishment day
        hashMap.put(MO_BUILDING_DATE, R.string.solar_calendar_dec_20);
    }

    /**
     * Chinese Hong Kong special festivals
     *
     * @param hashMap HashMap<Integer, Integer>
     */
    private static void setHkCustSolarHoliday(HashMap<Integer, Integer> hashMap) {
        // Chinese customs holiday, HK Day
        hashMap.put(HK_BUILDING_DATE, R.string.solar_calendar_jul_01_hk);
    }


    /**
     * Chinese mainland holiday
     *
     * @param hashMap HashMap<Integer, Integer>
     */
    private static void setChineseMainlandHoliday(HashMap<Integer, Integer> hashMap) {
        // |--------------Solar festival-------------|
        // Chinese independent holiday, July 7
        hashMap.put(QIQI_SHIBIAN_DATE, R.string.solar_calendar_jul_07);
        // Chinese independent holiday, September 18
        hashMap.put(JIUYIBA_SHIBIAN_DATE, R.string.solar_calendar_sep_18);
        // Chinese independent holiday, December 13
        hashMap.put(NATIONAL_MEMORIAL_DATE, R.string.solar_calendar_dec_13);
        // Chinese independent holiday, January 10
        hashMap.put(POLICE_DAY_DATE, R.string.solar_calendar_jan_10);
        // Chinese Mainland solar festival, January 1
        hashMap.put(NEW_YEARS_DAY_KEY, R.string.solar_calendar_jan_01);
        // Chinese Arbor's Day, March 12
        hashMap.put(ARBOR_DAY_KEY, R.string.solar_calendar_mar_12);
        // Chinese Consumers Day, March 15
        hashMap.put(CONSUMER_DAY_KEY, R.string.solar_calendar_mar_15);
        // Chinese independent holiday, Party building day
        hashMap.put(PARTY_BUILDING_DATE, R.string.solar_calendar_jul_01);
        // Chinese independent holiday, Army Day
        hashMap.put(ARMY_DAY_DATE, R.string.solar_calendar_aug_01);
        //Chinsee mainland April fool's day
        hashMap.put(APRIL_FOOLS_DAY_KEY,
                R.string.solar_calendar_apr_01);
        // Chinese customs holiday, Halloween festival
        hashMap.put(HALLOWEEN_KEY, R.string.solar_calendar_oct_31);
        // Chinese independent holiday, Thanksgiving Day
        hashMap.put(THANKSGIVING_KEY, R.string.solar_calendar_4th_thu_nov);
        // Chinese customs holiday, The Holy Night.
        hashMap.put(CHRISTMAS_EVE_KEY, R.string.solar_calendar_dec_24);
        // Chinese independent holiday, February 14
        hashMap.put(VALENTINES_DAY_DATE, R.string.solar_calendar_feb_14);
        // Chinese customs holiday, March 8
        hashMap.put(WOMENS_DAY_DATE, R.string.solar_calendar_mar_8);
        // Chinese customs holiday, May 1
        hashMap.put(LABOR_DAY_DATE, R.string.solar_calendar_may_01);
        // Chinese customs holiday, Youth’s Day
        hashMap.put(YOUTH_FESTIVAL_DATE, R.string.solar_calendar_may_04);
        // Chinese customs holiday, The second Sunday of May
        hashMap.put(MOTHERS_DAY_RULE, R.string.solar_calendar_2nd_sunday_may);
        //   Chinese customs holiday, Children’s Day
        hashMap.put(CHILDRENS_DAY_DATE, R.string.solar_calendar_jun_01);
        // Chinese customs holiday, Father's Day
        hashMap.put(FATHERS_DAY_RULE, R.string.solar_calendar_3rd_sunday_june);
        // Chinese independent holiday, Teachers Day
        hashMap.put(TEACHERS_DAY_DATE, R.string.solar_calendar_sep_10);
        // Chinese independent holiday, National Day
        hashMap.put(NATIONAL_DAY_DATE, R.string.solar_calendar_oct_01);
        // Chinese independent holiday, Christmas' Day
        hashMap.put(CHRISTMAS_DAY_DATE, R.string.solar_calendar_dec_25);
    }


}
