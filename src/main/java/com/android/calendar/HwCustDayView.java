package com.android.calendar;

import android.content.Context;
import android.graphics.Paint;

/**
 * Customisation hooks of the day view header. By default weekend days get no colour of their
 * own; HwCustDayViewImpl overrides them.
 */
public class HwCustDayView {
    private final Context mContext;

    public HwCustDayView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Whether holidays and weekend days are coloured in the header.
     *
     * @return false by default
     */
    public boolean isShowHolidayColor() {
        return false;
    }

    /**
     * Sets the colour of a weekend day on the paint; by default the paint is left as it is.
     *
     * @param day the day, 0 for Sunday to 6 for Saturday
     * @param paint the paint of the day's number
     */
    public void setCustWeekendDayColor(int day, Paint paint) {
    }
}
