package com.android.calendar.hap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.calendar.R;
import com.android.calendar.util.MonthDisplayHelper;
import com.huawei.calendar.utils.LunarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * Lunar dates, festivals, solar terms and Fu/Jiu days on known days, and the month grid.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {
    private Context mContext;

    private LunarCalendar mLunar;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mLunar = new LunarCalendar(mContext);
    }

    @Test
    @Config(qualifiers = "zh")
    public void springFestivalAndLeapMonth() {
        // 10 February 2024 was the lunar new year's day.
        mLunar.setLunarDate(2024, 2, 10);
        assertTrue(mLunar.isFirstDayOfYear());
        assertEquals(2024, mLunar.getLunarYear());
        assertEquals("正月初一", mLunar.getChineseMonthDay());
        assertEquals("甲辰年", mLunar.getChineseYearReal());
        // 22 March 2023 began the leap second month: a first day, but not of the year.
        mLunar.setLunarDate(2023, 3, 22, 0);
        assertEquals(2, mLunar.getLunarMonthNum());
        assertTrue(mLunar.isFirstDayOfMonth());
        assertFalse(mLunar.isFirstDayOfYear());
        assertEquals("闰二月", mLunar.getChineseInfo());
    }

    @Test
    public void newYearsEveIsTheLastDayOfTheTwelfthMonth() {
        String eve = mContext.getString(R.string.chuxi);
        // The twelfth month had 30 days before 2024's new year and 29 before 2025's.
        mLunar.setLunarDate(2024, 2, 9);
        assertEquals(eve, mLunar.getLunarFestival(false));
        mLunar.setLunarDate(2025, 1, 28);
        assertEquals(eve, mLunar.getLunarFestival(false));
        mLunar.setLunarDate(2025, 1, 27);
        assertEquals("", mLunar.getLunarFestival(false));
    }

    @Test
    public void solarTermsAndFuJiu() {
        mLunar.setLunarDate(2024, 2, 4);
        assertEquals("Beginning of Spring", mLunar.getLunarTerm(false, false));
        assertEquals("Beginning of Spring", mLunar.getChineseDayInfo(false));
        mLunar.setLunarDate(2024, 2, 5);
        assertEquals("", mLunar.getLunarTerm(false, false));
        mLunar.setLunarDate(2024, 4, 4);
        assertEquals(mContext.getString(R.string.qingming_lunar), mLunar.getLunarTerm(false, true));
        // 2024: first Fu on 15 July, last Fu on 14 August; winter solstice on 21 December.
        mLunar.setLunarDate(2024, 7, 15);
        assertEquals("First Fu", mLunar.getFuAndJiu());
        mLunar.setLunarDate(2024, 8, 14);
        assertEquals("Last Fu", mLunar.getFuAndJiu());
        mLunar.setLunarDate(2024, 12, 21);
        assertEquals("First Nine", mLunar.getFuAndJiu());
        // Nines started in December go on into the next year: 21 December + 18 days.
        mLunar.setLunarDate(2025, 1, 8);
        assertEquals("Third Nine", mLunar.getFuAndJiu());
    }

    @Test
    public void lunarDateConvertsBothWays() {
        assertTrue(LunarDate.isLeapOfLunarMonth(2025, 6));
        assertFalse(LunarDate.isLeapOfLunarMonth(2025, 5));
        LunarDate date = new LunarDate();
        date.set(2025, 6, 1, true, false);
        assertEquals(2025, date.solarYear);
        assertEquals(7, date.solarMonth);
        assertEquals(25, date.solarDay);
        // The twelfth month of lunar 2024 has 29 days.
        date.set(2025, 1, 28, false);
        assertEquals(12, date.lunarMonth);
        assertEquals(29, date.lunarDay);
        date.lunarDay = 30;
        assertFalse(date.validateLunarDate());
    }

    @Test
    public void monthGridWithMondayFirst() {
        // September 2024 starts on a Sunday: with weeks from Monday it sits in the last column.
        MonthDisplayHelper helper = new MonthDisplayHelper(2024, Calendar.SEPTEMBER, Calendar.MONDAY);
        assertEquals(6, helper.getOffset());
        assertEquals(26, helper.getDayAt(0, 0));
        assertFalse(helper.isWithinCurrentMonth(0, 5));
        assertEquals(1, helper.getDayAt(0, 6));
        assertEquals(30, helper.getDayAt(5, 0));
        assertEquals(100 - 6, helper.getFirstJulianDayOffset(100));
        helper.setMonth(Calendar.FEBRUARY);
        assertEquals(2024, helper.getYear());
        assertEquals(Calendar.FEBRUARY, helper.getMonth());
        assertEquals(3, helper.getOffset());
    }
}
