/*
 * Declares the TV month-view presenter: one call loads recess data, after which callers can ask
 * per day whether a date is a day off or a make-up workday; the date-less lunar text getters
 * follow setLunarDate.
 */
package com.huawei.calendar.tv.presenter;

import android.content.Context;

public interface ITvMonthPresenter {
    /**
     * 炫彩假日 数据分析
     */
    boolean isAnalyzeRecessInfo(Context context);

    /**
     * 是否显示 炫彩假日
     */
    boolean isShowRecessInfo();
    /**
     * 是否为休假日或补班日
     */
    boolean[] isFreeDayOrWorkDay(int julianDay);
    /** 以下主要是对LunarCalendar方法的封装 */
    String getChineseInfo();

    void setLunarDate(int year, int monthOfYear, int dayOfMonth, int julianDay);

    String getChineseMonthDayWithSpeciall();

    String getLunarFestival();

    String getChineseDayInfo();

    String getChineseHodildayInfo(Context mContext, int year, int monthOfYear, int dayOfMonth);
}
