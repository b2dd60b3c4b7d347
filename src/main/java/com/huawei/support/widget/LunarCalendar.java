package com.huawei.support.widget;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import com.huawei.support.widget.lunar.LunarUtils;

import java.util.GregorianCalendar;

/**
 * The Chinese lunar year of a western date, named the way the lunar data files name it: stem,
 * branch, zodiac animal, "年" and the western year in which that lunar year begins, for example
 * "庚子鼠年2020".
 */
public class LunarCalendar {
    /**
     * ICU's Chinese extended year minus this is the western year in which the lunar year begins.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private int cycleYear = 1;

    private int lunarYear;

    public LunarCalendar(Context context) {
    }

    /**
     * Sets the western date (month from 1) whose lunar year is named.
     */
    public void setLunarDate(int year, int month, int day) {
        ChineseCalendar chineseCalendar = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        // Year 1 of the sixty-year cycle is the first stem with the first branch.
        cycleYear = chineseCalendar.get(ChineseCalendar.YEAR);
        lunarYear = chineseCalendar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
    }

    public String getChineseYearJian() {
        int index = cycleYear - 1;
        return LunarUtils.TIAN_GAN[index % LunarUtils.TIAN_GAN.length]
                + LunarUtils.DI_ZHI[index % LunarUtils.DI_ZHI.length]
                + LunarUtils.ZODIAC[index % LunarUtils.ZODIAC.length]
                + "\u5e74" + lunarYear;
    }
}
