/*
 * Overrides the week-number hooks with calculations on android.text.format.Time, enabled by a
 * system property read once at class load.
 */
package com.android.calendar;

import android.text.format.Time;

import com.huawei.android.os.SystemPropertiesEx;

public class HwCustUtilImpl extends HwCustUtil {
    private static final int INVALID_VALUE = -1;
    /**
     * Only the exact string "true" turns the feature on.
     */
    private static boolean isCustWeekNum = "true".equals(SystemPropertiesEx.get("ro.config.hw_coop_weeknumb"));
    private static final String TAG = "HwCustUtilImpl";

    @Override
    public boolean isCustWeekNum() {
        return isCustWeekNum;
    }

    @Override
    public int getCustWeekNum(Time day, int weekStart) {
        if (day == null) {
            return INVALID_VALUE;
        }
        // weekDay counts Sunday as 0 and Saturday as 6; both shifts land on the following Monday,
        // so getWeekNumber reports the next week. The caller's Time object is modified in place.
        if (day.weekDay == 0 && (weekStart == 0 || weekStart == 6)) {
            day.monthDay++;
            day.normalize(true);
        } else if (day.weekDay == 6 && weekStart == 6) {
            day.monthDay += 2;
            day.normalize(true);
        }
        return day.getWeekNumber();
    }

    @Override
    public int getMonthtWeekNum(int firstJulianDay, int dayOfWeek, int weeknum) {
        // For dayOfWeek 1 to 7, diff ends in 0 to 6; for example, dayOfWeek 6 gives 4 - 5 = -1,
        // which becomes 6.
        int diff = (4 - (dayOfWeek - 1));
        if (diff < 0) {
            diff += 7;
        }
        Time monthtFilter = new Time();
        monthtFilter.setJulianDay(((((firstJulianDay - (2440588 - diff)) / 7) + weeknum) * 7) + 2440585);
        return monthtFilter.getWeekNumber();
    }
}
