package com.huawei.calendar.fullscreenalert;

import com.android.calendar.Log;

import java.math.BigDecimal;

public class CalendarFullScreenUtils {
    private static final String TAG = "NotesUtils";

    private CalendarFullScreenUtils() {
    }

    /**
     * get mul of float .
     *
     * @param arg1 is first arg
     * @param arg2 is second arg
     * @return the mul of float.
     */
    public static float getFloatFromMultiplyValue(float arg1, double arg2) {
        try {
            // NaN or infinite input makes BigDecimal throw NumberFormatException, so the product
            // falls back to 0.
            BigDecimal bd1 = new BigDecimal(arg1);
            BigDecimal bd2 = new BigDecimal(arg2);
            return bd1.multiply(bd2).floatValue();
        } catch (NumberFormatException e) {
            Log.error(TAG, "getFloatFromMultiplyValue float transfer fail, arg1:"
                    + arg1 + ", arg2:" + arg2 );
            return 0.0f;
        }
    }

    /**
     * get float value of double.
     *
     * @param arg is arg value
     * @return the float value of arg.
     */
    public static float getFloatValueFromDouble(double arg) {
        try {
            // Same rule: NaN or infinity returns 0.0f; finite values are rounded once to float.
            return new BigDecimal(arg).floatValue();
        } catch (NumberFormatException e) {
            Log.error(TAG, "getFloatValueFromDouble float transfer fail, arg:"
                    + arg);
            return 0.0f;
        }
    }
}
