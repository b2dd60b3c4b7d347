/*
 * Default behaviour for the week-number hooks, with the feature off: each check returns false and
 * each lookup returns -1, and a subclass such as HwCustUtilImpl overrides them.
 */
package com.android.calendar;

import android.content.Context;
import android.text.format.Time;

import com.android.calendar.util.CustTime;

public class HwCustUtil {
    /**
     * Returned to signal that no custom value applies.
     */
    private static final int WEEK_DAY_NUMBER_NONE = -1;

    public boolean isCustWeekNum() {
        return false;
    }

    public int getCustWeekNum(Time day, int weekStart) {
        return WEEK_DAY_NUMBER_NONE;
    }

    public int getCustWeekNum(CustTime day, int weekStart) {
        return WEEK_DAY_NUMBER_NONE;
    }

    public boolean isSupportReadFirstDayOfWeekFromXml() {
        return false;
    }

    public int getFirstDayOfWeekFromXml(Context context) {
        return WEEK_DAY_NUMBER_NONE;
    }

    public int getMonthtWeekNum(int firstJulianDay, int dayOfWeek, int weeknum) {
        return WEEK_DAY_NUMBER_NONE;
    }
}
