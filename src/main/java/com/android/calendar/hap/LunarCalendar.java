package com.android.calendar.hap;

import android.content.Context;
import android.content.res.Resources;
import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.calendar.R;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.holiday.model.HolidayLocalData;
import com.huawei.calendar.holiday.utils.GetHolidayData;

/**
 * The Chinese lunar date of a Gregorian day, with its festival, solar term and Fu/Jiu period, as
 * names for display. Call one of the setLunarDate methods first; the getters describe that day.
 * The lunar date comes from ICU's ChineseCalendar; the solar terms are computed from the sun's
 * apparent longitude.
 */
public class LunarCalendar {
    /**
     * Julian day number of 1 January 1970, the start of the epoch millis.
     */
    private static final int EPOCH_JULIAN_DAY = 2440588;

    private static final long DAY_MILLIS = 86400000L;

    /**
     * ICU counts Chinese years from 2637 BCE: its extended year is the Gregorian year in which
     * the lunar year begins plus this offset.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private static final int MONTHS_OF_YEAR = 12;

    private static final int STEM_COUNT = 10;

    private static final int BRANCH_COUNT = 12;

    private static final int TERM_COUNT = 24;

    /**
     * Indexes into R.array.lunar_solar_terms, which starts at Minor Cold (sun at 285 degrees).
     */
    private static final int TERM_QING_MING = 6;

    private static final int TERM_SUMMER_SOLSTICE = 11;

    private static final int TERM_BEGINNING_OF_AUTUMN = 14;

    private static final int TERM_WINTER_SOLSTICE = 23;

    private static final double MINOR_COLD_LONGITUDE = 285.0;

    private static final double DEGREES_PER_TERM = 15.0;

    private static final double TROPICAL_YEAR_DAYS = 365.2422;

    /**
     * Julian day (noon, 1 January 2000) from which the solar formulas count their centuries.
     */
    private static final double J2000 = 2451545.0;

    private static final double DAYS_PER_CENTURY = 36525.0;

    /**
     * China Standard Time, in days ahead of UT: the terms fall on Beijing dates.
     */
    private static final double CHINA_OFFSET_DAYS = 8.0 / 24.0;

    /**
     * Geng, the seventh heavenly stem, marks the first days of the Fu periods.
     */
    private static final int STEM_GENG = 6;

    private static final int DAYS_OF_NINE = 9;

    /**
     * Julian days of the solar terms per Gregorian year; computed once per year for all instances.
     */
    private static final SparseArray<int[]> TERM_DAYS = new SparseArray<>();

    private final Context mContext;

    private final ChineseCalendar mChineseCalendar = new ChineseCalendar(TimeZone.GMT_ZONE);

    private int mSolarYear;

    private int mJulianDay;

    private int mLunarYear;

    private int mLunarMonth;

    private int mLunarDay;

    private boolean mIsLeapMonth;

    private int mDaysOfMonth;

    private int mCyclicYear;

    public LunarCalendar(Context context) {
        mContext = context;
    }

    /**
     * Sets the Gregorian day to describe.
     *
     * @param year the year
     * @param month the month, 1 to 12
     * @param day the day of the month
     */
    public void setLunarDate(int year, int month, int day) {
        setLunarDate(year, month, day, 0);
    }

    /**
     * Sets the Gregorian day to describe.
     *
     * @param year the year
     * @param month the month, 1 to 12
     * @param day the day of the month
     * @param julianDay the day's Julian day number if the caller has it, else 0
     */
    public void setLunarDate(int year, int month, int day, int julianDay) {
        mSolarYear = year;
        mJulianDay = julianDay != 0 ? julianDay : toJulianDay(year, month, day);
        mChineseCalendar.setTimeInMillis((mJulianDay - EPOCH_JULIAN_DAY) * DAY_MILLIS);
        mLunarYear = mChineseCalendar.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        mLunarMonth = mChineseCalendar.get(Calendar.MONTH) + 1;
        mLunarDay = mChineseCalendar.get(Calendar.DAY_OF_MONTH);
        mIsLeapMonth = mChineseCalendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        mDaysOfMonth = mChineseCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mCyclicYear = mChineseCalendar.get(Calendar.YEAR);
    }

    /**
     * @return the lunar year, numbered as the Gregorian year in which it begins
     */
    public int getLunarYear() {
        return mLunarYear;
    }

    /**
     * @return the lunar month, 1 to 12 (a leap month has the number of the month before it)
     */
    public int getLunarMonthNum() {
        return mLunarMonth;
    }

    /**
     * @return the lunar day, 1 to 30
     */
    public int getLunarDayNum() {
        return mLunarDay;
    }

    public boolean isFirstDayOfMonth() {
        return mLunarDay == 1;
    }

    /**
     * @return whether the day is the lunar new year's day
     */
    public boolean isFirstDayOfYear() {
        return mLunarDay == 1 && mLunarMonth == 1 && !mIsLeapMonth;
    }

    /**
     * @return the name of the lunar month, with the leap mark for a leap month
     */
    public String getChineseMonth() {
        String month = getResources().getStringArray(R.array.lunar_month_names)[mLunarMonth - 1];
        return mIsLeapMonth ? mContext.getString(R.string.lunar_leap_month, month) : month;
    }

    /**
     * @return the name of the lunar day
     */
    public String getChineseDay() {
        return getResources().getStringArray(R.array.lunar_day_names)[mLunarDay - 1];
    }

    /**
     * @return the lunar month and day, e.g. the fifth day of the fourth month
     */
    public String getChineseMonthDay() {
        return mContext.getString(R.string.lunar_month_day, getChineseMonth(), getChineseDay());
    }

    /**
     * @return the lunar month and day, followed by the day's festival or solar term if it has one
     */
    public String getChineseMonthDayWithSpeciall() {
        String special = getSpecialDayName(HwUtils.isChineseRegion());
        if (TextUtils.isEmpty(special)) {
            return getChineseMonthDay();
        }
        return mContext.getString(R.string.lunar_date_with_special, getChineseMonthDay(), special);
    }

    /**
     * @return the lunar year, month and day
     */
    public String getChineseSimpleInfo() {
        return mContext.getString(R.string.lunar_year_month_day, mLunarYear, getChineseMonthDay());
    }

    /**
     * @return the lunar year named by its heavenly stem and earthly branch
     */
    public String getChineseYearReal() {
        Resources resources = getResources();
        String stem = resources.getStringArray(R.array.lunar_heavenly_stems)[(mCyclicYear - 1) % STEM_COUNT];
        String branch = resources.getStringArray(R.array.lunar_earthly_branches)[(mCyclicYear - 1) % BRANCH_COUNT];
        return mContext.getString(R.string.lunar_cyclic_year, stem, branch);
    }

    /**
     * The short text of a day cell: the month's name on its first day, else the day's name.
     *
     * @return the lunar text of the day
     */
    public String getChineseInfo() {
        return isFirstDayOfMonth() ? getChineseMonth() : getChineseDay();
    }

    /**
     * @param isChineseRegion whether festivals are named as the Chinese region shows them
     * @return the day's festival, else its solar term, else {@link #getChineseInfo()}
     */
    public String getChineseDayInfo(boolean isChineseRegion) {
        String special = getSpecialDayName(isChineseRegion);
        return TextUtils.isEmpty(special) ? getChineseInfo() : special;
    }

    /**
     * The text of a day cell in the month widget.
     *
     * @return the day's solar term, else its Fu/Jiu period, else {@link #getChineseInfo()}
     */
    public String getChineseCalendarLunar() {
        String term = getLunarTerm(false, false);
        if (!TextUtils.isEmpty(term)) {
            return term;
        }
        String fuAndJiu = getFuAndJiu();
        return TextUtils.isEmpty(fuAndJiu) ? getChineseInfo() : fuAndJiu;
    }

    /**
     * The lunar festival of the day, or Qingming on the day of that solar term.
     *
     * @param isChineseRegion true to name lunar festivals as the current Chinese region shows
     *         them (none outside those regions), false to name those of the mainland calendar
     * @return the festival's name, or "" when the day has none
     */
    public String getLunarFestival(boolean isChineseRegion) {
        String festival = "";
        // Festivals fall in ordinary months only; the eve is the last day of the twelfth month.
        if (!mIsLeapMonth) {
            // getLocalLunarHoliday hands its last three arguments on as month, day and the month's
            // length, which marks the eve in the twelfth month.
            festival = isChineseRegion
                    ? GetHolidayData.getLocalLunarHoliday(mContext, mLunarMonth, mLunarDay, mDaysOfMonth)
                    : HolidayLocalData.getLocalSimpleLunarHoliday(mContext, mLunarMonth, mLunarDay, mDaysOfMonth);
        }
        if (TextUtils.isEmpty(festival) && getTermIndex() == TERM_QING_MING) {
            festival = HwUtils.getQingMingString(mContext, mContext.getString(R.string.qingming));
        }
        return festival;
    }

    /**
     * The solar term that falls on the day. The flags do not change the result: the name
     * follows the app's language in every region.
     *
     * @param isTraditional whether the caller wants traditional characters (all pass false)
     * @param isOutsideChineseRegion whether the caller is outside the Chinese region
     * @return the term's name, or "" on other days
     */
    public String getLunarTerm(boolean isTraditional, boolean isOutsideChineseRegion) {
        int index = getTermIndex();
        if (index < 0) {
            return "";
        }
        // Qingming is named by the string that the holiday lists match against.
        if (index == TERM_QING_MING) {
            return mContext.getString(R.string.qingming_lunar);
        }
        return getResources().getStringArray(R.array.lunar_solar_terms)[index];
    }

    /**
     * Same as {@link #getLunarTerm(boolean, boolean)}.
     */
    public String getLunarTermNew(boolean isTraditional, boolean isOutsideChineseRegion) {
        return getLunarTerm(isTraditional, isOutsideChineseRegion);
    }

    /**
     * Same as {@link #getLunarTerm(boolean, boolean)}.
     */
    public CharSequence getLunarTerm() {
        return getLunarTerm(false, false);
    }

    /**
     * The first day of a Fu (hot) or Jiu (cold) period. The first Fu is the third Geng day from
     * the summer solstice, the middle Fu the fourth, the last Fu the first Geng day from the
     * beginning of autumn. The nine Jiu periods of nine days each start on the winter solstice.
     *
     * @return the period's name, or "" on other days
     */
    public String getFuAndJiu() {
        int[] termDays = getSolarTermDays(mSolarYear);
        int firstFu = nextGengDay(termDays[TERM_SUMMER_SOLSTICE]) + 2 * STEM_COUNT;
        int fu = -1;
        if (mJulianDay == firstFu) {
            fu = 0;
        } else if (mJulianDay == firstFu + STEM_COUNT) {
            fu = 1;
        } else if (mJulianDay == nextGengDay(termDays[TERM_BEGINNING_OF_AUTUMN])) {
            fu = 2;
        }
        if (fu >= 0) {
            return getResources().getStringArray(R.array.lunar_fu_names)[fu];
        }
        int winterSolstice = termDays[TERM_WINTER_SOLSTICE];
        if (mJulianDay < winterSolstice) {
            winterSolstice = getSolarTermDays(mSolarYear - 1)[TERM_WINTER_SOLSTICE];
        }
        int days = mJulianDay - winterSolstice;
        if (days % DAYS_OF_NINE == 0 && days / DAYS_OF_NINE < DAYS_OF_NINE) {
            return getResources().getStringArray(R.array.lunar_jiu_names)[days / DAYS_OF_NINE];
        }
        return "";
    }

    private Resources getResources() {
        return mContext.getResources();
    }

    private String getSpecialDayName(boolean isChineseRegion) {
        String festival = getLunarFestival(isChineseRegion);
        return TextUtils.isEmpty(festival) ? getLunarTerm(false, !isChineseRegion) : festival;
    }

    /**
     * @return the index of the solar term that falls on the day, or -1
     */
    private int getTermIndex() {
        int[] termDays = getSolarTermDays(mSolarYear);
        for (int index = 0; index < TERM_COUNT; index++) {
            if (termDays[index] == mJulianDay) {
                return index;
            }
        }
        return -1;
    }

    private static int[] getSolarTermDays(int year) {
        synchronized (TERM_DAYS) {
            int[] days = TERM_DAYS.get(year);
            if (days == null) {
                days = new int[TERM_COUNT];
                for (int index = 0; index < TERM_COUNT; index++) {
                    days[index] = computeTermDay(year, index);
                }
                TERM_DAYS.put(year, days);
            }
            return days;
        }
    }

    /**
     * Finds the moment the sun reaches the term's longitude by Newton steps from the term's usual
     * date (Minor Cold near 6 January, then about 15.2 days per term).
     *
     * @return the Julian day number of that moment's date in China
     */
    private static int computeTermDay(int year, int index) {
        double longitude = (MINOR_COLD_LONGITUDE + index * DEGREES_PER_TERM) % 360.0;
        double julianDate = toJulianDay(year, 1, 6) + index * TROPICAL_YEAR_DAYS / TERM_COUNT;
        for (int step = 0; step < 6; step++) {
            double difference = longitude - getSunLongitude(julianDate);
            difference -= 360.0 * Math.floor((difference + 180.0) / 360.0);
            julianDate += difference * TROPICAL_YEAR_DAYS / 360.0;
        }
        // A Julian date starts at noon, a day number at midnight before it.
        return (int) Math.floor(julianDate + 0.5 + CHINA_OFFSET_DAYS);
    }

    /**
     * The sun's apparent ecliptic longitude in degrees, by the low-accuracy formula of Meeus,
     * Astronomical Algorithms, chapter 25 (about 0.01 degree).
     */
    private static double getSunLongitude(double julianDate) {
        double centuries = (julianDate - J2000) / DAYS_PER_CENTURY;
        double meanLongitude = 280.46646 + 36000.76983 * centuries + 0.0003032 * centuries * centuries;
        double meanAnomaly = Math.toRadians(357.52911 + 35999.05029 * centuries
                - 0.0001537 * centuries * centuries);
        double center = (1.914602 - 0.004817 * centuries - 0.000014 * centuries * centuries)
                * Math.sin(meanAnomaly)
                + (0.019993 - 0.000101 * centuries) * Math.sin(2 * meanAnomaly)
                + 0.000289 * Math.sin(3 * meanAnomaly);
        double node = Math.toRadians(125.04 - 1934.136 * centuries);
        return meanLongitude + center - 0.00569 - 0.00478 * Math.sin(node);
    }

    /**
     * @return the first day from julianDay on (itself included) whose heavenly stem is Geng
     */
    private static int nextGengDay(int julianDay) {
        // Julian day 11 was a Jia Zi day, the start of the sixty-day cycle.
        int stem = Math.floorMod(julianDay - 11, STEM_COUNT);
        return julianDay + Math.floorMod(STEM_GENG - stem, STEM_COUNT);
    }

    /**
     * The Julian day number of a Gregorian date (Fliegel and Van Flandern).
     */
    private static int toJulianDay(int year, int month, int day) {
        int shift = (14 - month) / MONTHS_OF_YEAR;
        int shiftedYear = year + 4800 - shift;
        int shiftedMonth = month + MONTHS_OF_YEAR * shift - 3;
        return day + (153 * shiftedMonth + 2) / 5 + 365 * shiftedYear + shiftedYear / 4
                - shiftedYear / 100 + shiftedYear / 400 - 32045;
    }
}
