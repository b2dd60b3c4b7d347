// Stand-in for the vendor UI kit's HwDatePickerDialog: an AlertDialog around Android's DatePicker with OK and Cancel.
package com.huawei.uikit.hwdatepicker.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A dialog to pick a date. OK and Cancel report the date picker to the callback, and the dialog
 * closes.
 */
public class HwDatePickerDialog extends AlertDialog {
    public HwDatePickerDialog(Context context, OnButtonClickCallback callback) {
        this(context, 0, callback, null);
    }

    /**
     * The picker starts at defaultDate, or today when it is null.
     */
    public HwDatePickerDialog(Context context, int themeResId, OnButtonClickCallback callback,
                              GregorianCalendar defaultDate) {
        super(context, themeResId);
        DatePicker datePicker = new DatePicker(getContext());
        if (defaultDate != null) {
            datePicker.updateDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                    defaultDate.get(Calendar.DAY_OF_MONTH));
        }
        setView(datePicker);
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog, which) -> {
            if (callback != null) {
                callback.onPositiveButtonClick(datePicker);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (dialog, which) -> {
            if (callback != null) {
                callback.onNegativeButtonClick(datePicker);
            }
        });
    }

    public static HwDatePickerDialog instantiate(Context context, int themeResId, OnButtonClickCallback callback,
                                                 GregorianCalendar defaultDate) {
        return new HwDatePickerDialog(context, themeResId, callback, defaultDate);
    }

    /**
     * Lays the dialog out again after a configuration change; Android's picker does that itself.
     */
    public void refreshDialog() {
    }

    /**
     * Told which button was clicked, with the date picker holding the picked date (month from 0).
     */
    public interface OnButtonClickCallback {
        void onPositiveButtonClick(DatePicker datePicker);

        void onNegativeButtonClick(DatePicker datePicker);
    }
}
