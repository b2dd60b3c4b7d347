/*
 * Converts timestamps and fixed-format server date strings into Julian day numbers by way of
 * CustTime, returning -1 for date strings it cannot read.
 */
package com.huawei.calendarsubscription.utils;

public class TimeUtils {
    private static final String TAG = "TimeUtils";

    private static final int SERVER_DATA_MAX_LENGTH = 10;

    private static final int SERVER_DATA_YEAR_START_INDEX = 0;
    private static final int SERVER_DATA_YEAR_END_INDEX = 4;

    private static final int SERVER_DATA_MONTH_START_INDEX = 5;
    private static final int SERVER_DATA_MONTH_END_INDEX = 7;

    private static final int SERVER_DATA_DAY_START_INDEX = 8;
    private static final int SERVER_DATA_DAY_END_INDEX = 10;

    // 服务器日期的月份范围为 1-12月，先转换为0-11月，后面为了取出CustTime的Julian day
    private static final int SERVER_DATA_MONTH_OFFSET = 1;

    // 错误日期
    private static final int INVALID_VALUE = -1;

    /**
     * 获取指定时间的Julian Day
     *
     * @param millis    时间戳
     * @param timezone  时区
     * @return Julian Day
     */
    public static int getJulianDay(long millis, long timezone) {
        return CustTime.getJulianDay(millis, timezone);
    }

    /**
     * 获取服务器日期字符串的Julian Day
     *
     * @param date 需要计算的日期 2000-01-02
     * @return Julian Day，日期无效时返回 -1
     */
    public static int getJulianDay(String date) {
        // Only strings of exactly ten characters are parsed, with fields read at fixed positions;
        // the separators at indexes 4 and 7 are not checked. For example, "2000-01-02" gives year
        // 2000, month 0 after the offset, and day 2.
        if (date == null || date.length() != SERVER_DATA_MAX_LENGTH) {
            return INVALID_VALUE;
        }
        CustTime custTime = new CustTime();
        try {
            int year = Integer.parseInt(HwUtils.safeSubString(date, SERVER_DATA_YEAR_START_INDEX,
                    SERVER_DATA_YEAR_END_INDEX));
            int month = Integer.parseInt(HwUtils.safeSubString(date, SERVER_DATA_MONTH_START_INDEX,
                    SERVER_DATA_MONTH_END_INDEX));
            int day = Integer.parseInt(HwUtils.safeSubString(date, SERVER_DATA_DAY_START_INDEX,
                    SERVER_DATA_DAY_END_INDEX));
            custTime.setYear(year);
            custTime.setMonth(month - SERVER_DATA_MONTH_OFFSET);
            custTime.setMonthDay(day);
            return custTime.getJulianDay();
        } catch (NumberFormatException ex) {
            return INVALID_VALUE;
        }
    }
}
