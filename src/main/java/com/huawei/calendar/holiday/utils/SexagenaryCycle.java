/*
 * Computes an integer day index for a date from the year within its century, a century constant,
 * the days before the month and the day; the result is not reduced modulo 60.
 */
package com.huawei.calendar.holiday.utils;

public class SexagenaryCycle {
    private static final int CENTURY_19 = 18;

    private static final int CENTURY_19_NUMBER = 31;

    private static final int CENTURY_20 = 19;

    private static final int CENTURY_20_NUMBER = 15;

    private static final int CENTURY_21_NUMBER = 0;

    private static final int CENTURY_YEARS = 100;

    private static final int[] DAYS_IN_MONTH = new int[]{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private static final int GAN_ZHI_NUMBER = 60;

    private static final int NUMBER_FIVE = 5;

    private static final int NUMBER_FOUR = 4;

    private static final int NUMBER_SIX = 6;

    private static final int NUMBER_THREE = 3;

    public int getGanZhi(int year, int month, int day) {
        // Example 2024-03-01: startYear 23, remainder 3, qutien 5, month number 59, so lineNum is
        // (5*3+3)*5 + 59 + 1 = 150; adding century 0 and 30, minus 1, plus the leap day gives 180.
        int startYear = (year % CENTURY_YEARS) - 1;
        int remainder = startYear % 4;
        int leapYearOffset = 1;
        int remainderP = year % 4;
        int qutien = startYear / 4;
        int lineNum = ((((qutien * 3) + remainder) * 5) + getMonthNum(month)) + day;
        int quotientSixfold = qutien * 6;
        if (remainderP != 0 || month < NUMBER_THREE) {
            leapYearOffset = 0;
        }
        // One extra day is added when the year is divisible by 4 and the month is after February.
        return (((lineNum + getCenturyNum(year)) + quotientSixfold) - 1) + leapYearOffset;
    }

    /**
     * Years 18xx map to 31, 19xx to 15 and every other century to 0.
     */
    private int getCenturyNum(int year) {
        int centuryCode = year / CENTURY_YEARS;
        if (centuryCode == CENTURY_19) {
            return CENTURY_19_NUMBER;
        }
        if (centuryCode == CENTURY_20) {
            return CENTURY_20_NUMBER;
        }
        return 0;
    }

    /**
     * Sums days of months before the given one, with February always 28, modulo 60: month 3 gives
     * 59.
     */
    private static int getMonthNum(int month) {
        int monthNum = 0;
        for (int i = 0; i < month; i++) {
            monthNum += DAYS_IN_MONTH[i];
        }
        return monthNum % GAN_ZHI_NUMBER;
    }
}
