package com.android.calendar.util;

/**
 * The title and day of a holiday entry that a view hands to the holiday details screen through
 * CalendarController; that screen reads it once and clears it.
 */
public class ControllerSaveData {
    private String mHolidayName;

    private int mStartDay;

    public void setTitle(CharSequence title) {
        mHolidayName = title == null ? null : title.toString();
    }

    public String getHolidayName() {
        return mHolidayName;
    }

    /**
     * @param startDay the Julian day of the entry
     */
    public void setStartDay(int startDay) {
        mStartDay = startDay;
    }

    public int getStartDay() {
        return mStartDay;
    }

    public void cleanAll() {
        mHolidayName = null;
        mStartDay = 0;
    }
}
