/*
 * Picker dialog that closes its host activity too: going back or cancelling runs the normal dialog
 * handling first, then finishes the activity given to the constructor.
 */
package com.android.calendar.util;

import android.app.Activity;

import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;

public class CustomDateAndTimeDialog extends HwDateAndTimePickerDialog {
    private static final String TAG = "CustomDateAndTimeDialog";

    /**
     * Set by both constructors and used only to finish that activity when the dialog closes.
     */
    Activity mActivity;

    public CustomDateAndTimeDialog(Activity context, OnButtonClickCallback listener) {
        super(context,listener);
        this.mActivity = context;
    }

    public CustomDateAndTimeDialog(Activity context, int themeResId, OnButtonClickCallback listener) {
        super(context, themeResId, listener);
        this.mActivity = context;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HwUtils.safeFinishActivity(mActivity,TAG);
    }

    @Override
    public void cancel() {
        super.cancel();
        HwUtils.safeFinishActivity(mActivity,TAG);
    }
}
