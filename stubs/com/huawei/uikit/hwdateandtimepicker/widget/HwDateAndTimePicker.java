// Stand-in for the vendor UI kit's HwDateAndTimePicker: Android's DatePicker above its TimePicker (western dates only).
package com.huawei.uikit.hwdateandtimepicker.widget;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Picks a date and a time of day. Months count from 0, as in java.util.Calendar. Only western
 * (Gregorian) dates are offered.
 */
public class HwDateAndTimePicker extends LinearLayout {
    private final DatePicker datePicker;

    private final TimePicker timePicker;

    public HwDateAndTimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        addView(datePicker);
        addView(timePicker);
    }

    /**
     * Shows the given date and time. A negative year keeps what is shown.
     */
    public void updateDate(int year, int month, int dayOfMonth, int hour, int minute) {
        if (year < 0) {
            return;
        }
        datePicker.updateDate(year, month, dayOfMonth);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }

    /**
     * Sets the latest date that can be picked, in milliseconds.
     */
    public void setMaxDate(long maxDate) {
        datePicker.setMaxDate(maxDate);
    }

    public int getYear() {
        return datePicker.getYear();
    }

    public int getMonth() {
        return datePicker.getMonth();
    }

    public int getDayOfMonth() {
        return datePicker.getDayOfMonth();
    }

    public int getHour() {
        return timePicker.getHour();
    }

    public int getMinute() {
        return timePicker.getMinute();
    }

    /**
     * Whether the picked date is a western one rather than a lunar one: always, here.
     */
    public boolean isWestern() {
        return true;
    }
}
