// Stand-in for the vendor UI kit's HwDateAndTimePickerDialog: an AlertDialog around HwDateAndTimePicker with OK and Cancel.
package com.huawei.uikit.hwdateandtimepicker.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ScrollView;

import java.util.GregorianCalendar;

/**
 * A dialog to pick a date and a time. OK and Cancel report the picker to the callback, and the
 * dialog closes.
 */
public class HwDateAndTimePickerDialog extends AlertDialog {
    private final HwDateAndTimePicker picker;

    public HwDateAndTimePickerDialog(Context context, OnButtonClickCallback callback) {
        this(context, 0, callback);
    }

    public HwDateAndTimePickerDialog(Context context, int themeResId, OnButtonClickCallback callback) {
        super(context, themeResId);
        picker = new HwDateAndTimePicker(getContext());
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(picker);
        setView(scrollView);
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog, which) -> {
            if (callback != null) {
                callback.onPositiveButtonClick(picker);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (dialog, which) -> {
            if (callback != null) {
                callback.onNegativeButtonClick(picker);
            }
        });
    }

    /**
     * Shows the given date (month from 0) and time; a negative year keeps what is shown.
     */
    public void updateDate(int year, int month, int dayOfMonth, int hour, int minute) {
        picker.updateDate(year, month, dayOfMonth, hour, minute);
    }

    /**
     * Whether the date is shown as a lunar one. The plain picker has western dates only.
     */
    public void setIsLunarTime(boolean isLunarTime) {
    }

    /**
     * Whether the user may switch to lunar dates. The plain picker has western dates only.
     */
    public void setIsLunarEnabled(boolean isLunarEnabled) {
    }

    /**
     * Sets the latest day that can be picked.
     */
    public void setCustomArbitraryUpperBounds(GregorianCalendar upperBounds) {
        picker.setMaxDate(upperBounds.getTimeInMillis());
    }

    /**
     * Whether minutes step by five. Android's TimePicker offers every minute.
     */
    public void setIsMinuteIntervalFiveMinute(boolean isFiveMinuteInterval) {
    }

    /**
     * Lays the dialog out again after a configuration change; Android's pickers do that
     * themselves.
     */
    public void refreshDialog() {
    }

    /**
     * Told which button was clicked, with the picker holding the picked date and time.
     */
    public interface OnButtonClickCallback {
        void onPositiveButtonClick(HwDateAndTimePicker picker);

        void onNegativeButtonClick(HwDateAndTimePicker picker);
    }
}
