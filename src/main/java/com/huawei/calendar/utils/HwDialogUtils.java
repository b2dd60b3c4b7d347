package com.huawei.calendar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Window;
import android.widget.Button;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CustomDateAndTimeDialog;
import com.huawei.calendar.R;
import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;
import com.huawei.uikit.hwdatepicker.widget.HwDatePickerDialog;

import java.util.GregorianCalendar;

/**
 * A simple class, used to procession the dialog related event here.
 */
public class HwDialogUtils {
    private static final String TAG = "HwDialogUtils";

    private HwDialogUtils() {
    }

    /**
     * Get dateTime dialog,if it is Ink Screen,use custom,else use system.
     *
     * @param callback on dialog button click callback.
     * @return dialog.
     */
    public static CustomDateAndTimeDialog getDateTimeDialog(Activity activity,
                                                            HwDateAndTimePickerDialog.OnButtonClickCallback callback) {
        // On e-ink screens the custom dialog style is applied; otherwise the dialog uses its
        // default style.
        if (Utils.isEinkScreen()) {
            return new CustomDateAndTimeDialog(activity,
                    R.style.Widget_Emui_HwDatePickerDialogStyle_Custom, callback);
        } else {
            return new CustomDateAndTimeDialog(activity, callback);
        }
    }

    /**
     * Get dateTime dialog customStyle,if it is Ink Screen,use custom,else use system.
     *
     * @param callback on dialog button click callback.
     * @return dialog.
     */
    public static HwDateAndTimePickerDialog getNativeDateTimeDialog(Activity activity,
                                                                    HwDateAndTimePickerDialog.OnButtonClickCallback callback) {
        if (Utils.isEinkScreen()) {
            return new HwDateAndTimePickerDialog(activity,
                    R.style.Widget_Emui_HwDatePickerDialogStyle_Custom, callback);
        } else {
            return new HwDateAndTimePickerDialog(activity, callback);
        }
    }

    /**
     * Get datePicker dialog ,if it is Ink Screen,use custom,else use system.
     *
     * @param callback on dialog button click callback.
     * @return dialog.
     */
    public static HwDatePickerDialog getDatePickerDialog(Activity activity,
                                                         HwDatePickerDialog.OnButtonClickCallback callback) {
        if (Utils.isEinkScreen()) {
            // No default date is supplied here, so the picker starts from its own default.
            return HwDatePickerDialog.instantiate(activity, R.style.Widget_Emui_HwDatePickerDialogStyle_Custom,
                    callback, null);
        } else {
            return new HwDatePickerDialog(activity, callback);
        }
    }

    /**
     * Get datePicker dialog customStyle,if it is Ink Screen,use custom,else use system.
     *
     * @param callback on dialog button click callback.
     * @return dialog.
     */
    public static HwDatePickerDialog getDatePickerDialog(Activity activity, int customStyle,
                                                         HwDatePickerDialog.OnButtonClickCallback callback,
                                                         GregorianCalendar defaultDate) {
        // On e-ink screens the customStyle argument is ignored and the e-ink style is used
        // instead, though the default date is still passed through.
        if (Utils.isEinkScreen()) {
            return HwDatePickerDialog.instantiate(activity, R.style.Widget_Emui_HwDatePickerDialogStyle_Custom,
                    callback, defaultDate);
        } else {
            return new HwDatePickerDialog(activity, customStyle, callback, defaultDate);
        }
    }

    /**
     * When the activity is active and the dialog is showing,
     * dismiss dialog.
     *
     * @param activity as context.
     * @param dlg      the dialog that need be dismiss.
     */
    public static void safeDialogDismiss(Activity activity, DialogInterface dlg) {
        try {
            // A DialogInterface that is not a Dialog cannot be asked whether it is showing, so it
            // is assumed to be showing and dismiss is attempted.
            boolean isDialogShow = true;
            if (dlg instanceof Dialog) {
                isDialogShow = ((Dialog) dlg).isShowing();
            }

            if (isActivityActive(activity) && dlg != null && isDialogShow) {
                dlg.dismiss();
            } else {
                Log.warning(TAG, "safeDialogDismiss error, activity or dialog is null.");
            }
        } catch (IllegalStateException exception) {
            Log.warning(TAG, "safeDialogDismiss error, IllegalStateException");
        } catch (IllegalArgumentException exception) {
            Log.warning(TAG, "safeDialogDismiss error, IllegalArgumentException");
        }
    }

    /**
     * When the activity is active and the dialog is not showing,
     * show dialog.
     *
     * @param activity as context.
     * @param dlg      the dialog that need be show.
     */
    public static void safeDialogShow(Activity activity, AlertDialog dlg) {
        try {
            if (isActivityActive(activity) && dlg != null && !dlg.isShowing()) {
                dlg.show();
                // Dimming is turned off after show on e-ink screens so the content behind the
                // dialog is not darkened.
                if (Utils.isEinkScreen()) {
                    Window dialogWindow = dlg.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setDimAmount(0.0f);
                    }
                }
            } else {
                Log.warning(TAG, "safeDialogShow error, activity or dialog is null.");
            }
        } catch (IllegalStateException exception) {
            Log.warning(TAG, "dialog dismiss error, IllegalStateException");
        } catch (IllegalArgumentException exception) {
            Log.warning(TAG, "Please check set window type, argument error");
        }
    }

    public static void safeSetButtonColor(Activity activity, AlertDialog dlg, int which, int id) {
        try {
            if (!isActivityActive(activity) || dlg == null) {
                Log.warning(TAG, "safeSetButtonColor error, activity or dialog is null.");
                return;
            }

            // AlertDialog returns null for a button until the dialog has been created, so call
            // this after the dialog is shown.
            Button button = dlg.getButton(which);
            if (button != null) {
                // The id is a color resource id; an unknown id is caught below and leaves the
                // button unchanged.
                button.setTextColor(activity.getResources().getColor(id));
            } else {
                Log.warning(TAG, "safeSetButtonColor error, button is null.");
            }
        } catch (Resources.NotFoundException exception) {
            Log.warning(TAG, "safeSetDialogButtonColor error, Resources NotFoundException.");
        }
    }

    public static boolean isActivityActive(Activity activity) {
        // Only null and finishing are checked, so a live dialog is not shown or dismissed on an
        // activity that is closing.
        return (activity != null && !activity.isFinishing());
    }
}
