package com.huawei.calendar.customaccount;

import android.content.Context;
import android.graphics.Color;

import com.android.calendar.Log;
import com.huawei.calendar.R;

/**
 * Calendar customize account color utils.
 *
 */
public class ColorUtils {
    private static final String TAG = "ColorUtils";
    /**
     * The two arrays are parallel: entry i in LIGHT and entry i in DARK are the same account
     * color. The loops index DARK using LIGHT's length, so both arrays must stay the same length,
     * with each pair at the same index.
     */
    private static final int[] OTHER_ACCOUNT_COLORS_LIGHT = {
            R.color.select_birthday_default_chipColor, R.color.select_color4_chipColor,
            R.color.select_color6_chipColor, R.color.select_color3_chipColor,
            R.color.select_color5_chipColor, R.color.select_phone_default_chipColor,
            R.color.select_color2_chipColor, R.color.select_holiday_default_chipColor
    };
    private static final int[] OTHER_ACCOUNT_COLORS_DARK = {
            R.color.select_birthday_default_chipColor1, R.color.select_color4_chipColor1,
            R.color.select_color6_chipColor1, R.color.select_color3_chipColor1,
            R.color.select_color5_chipColor1, R.color.select_phone_default_chipColor1,
            R.color.select_color2_chipColor1, R.color.select_holiday_default_chipColor_night

    };
    private static final int PAINT_ALPHA = 255;

    private ColorUtils() {
    }

    /**
     * Get the size of the color.
     *
     * @return the int size of the color
     */
    public static int getColorSize() {
        return OTHER_ACCOUNT_COLORS_LIGHT.length;
    }

    /**
     * Check the current theme is a dark theme.
     *
     * @param context Context
     * @return the bool
     */
    public static boolean isBlackThemes(Context context) {
        if (context == null) {
            return false;
        }
        // True when these two color resources resolve to different values in the current
        // configuration.
        return context.getResources().getColor(R.color.color_white)
                != context.getResources().getColor(R.color.color_white_only);
    }

    /**
     * Map a known account color to its variant for the current theme; other colors are returned unchanged.
     *
     * @param context Context
     * @param color   color
     * @return the change color
     */
    public static int changeColor(Context context, int color) {
        if (context == null) {
            Log.info(TAG, "changeColor context is null");
            return color;
        }
        // A match on either variant returns the current theme's variant. If a value occurs at more
        // than one index, the first index wins.
        for (int i = 0, len = OTHER_ACCOUNT_COLORS_LIGHT.length; i < len; i++) {
            if (color == context.getColor(OTHER_ACCOUNT_COLORS_LIGHT[i])
                    || color == context.getColor(OTHER_ACCOUNT_COLORS_DARK[i])) {
                if (isBlackThemes(context)) {
                    return context.getColor(OTHER_ACCOUNT_COLORS_DARK[i]);
                } else {
                    return context.getColor(OTHER_ACCOUNT_COLORS_LIGHT[i]);
                }
            }
        }
        return color;
    }

    /**
     * Get save color.
     *
     * @param context Context
     * @param color   color
     * @return the save color
     */
    public static int getSaveColor(Context context, int color) {
        if (context == null) {
            return color;
        }
        // Either variant always maps to the light one, so the saved value does not depend on the
        // theme.
        for (int i = 0, len = OTHER_ACCOUNT_COLORS_LIGHT.length; i < len; i++) {
            if (color == context.getColor(OTHER_ACCOUNT_COLORS_LIGHT[i]) || color == context.getColor(OTHER_ACCOUNT_COLORS_DARK[i])) {
                return context.getColor(OTHER_ACCOUNT_COLORS_LIGHT[i]);
            }
        }
        return color;
    }

    /**
     * Get the account color.
     *
     * @param context Context
     * @param index   index
     * @return the account color
     */
    public static int getAccountColor(Context context, int index) {
        if (context == null) {
            // Returns 0 for a null context or an out-of-range index. Valid indexes run from 0 to
            // getColorSize() - 1.
            return 0;
        }
        if (index < 0 || index >= OTHER_ACCOUNT_COLORS_LIGHT.length) {
            Log.warning(TAG, "array out of bound.");
            return 0;
        }

        if (isBlackThemes(context)) {
            return context.getColor(OTHER_ACCOUNT_COLORS_DARK[index]);
        } else {
            return context.getColor(OTHER_ACCOUNT_COLORS_LIGHT[index]);
        }
    }

    /**
     * Get currentColor Between startColor and endColor by percent.
     *
     * @param percent    the percent
     * @param startColor the start color
     * @param endColor   the end color
     * @return the current color
     */
    public static int getCurrentColor(float percent, int startColor, int endColor) {
        // Each channel is interpolated linearly and truncated toward zero. For red going from 10
        // to 0 at percent 0.25, the result is 7 (7.5 truncated). The input alpha is ignored and
        // the result is always opaque.
        int redCurrent;
        int blueCurrent;
        int greenCurrent;
        int redStart = Color.red(startColor);
        int blueStart = Color.blue(startColor);
        int greenStart = Color.green(startColor);

        int redEnd = Color.red(endColor);
        int blueEnd = Color.blue(endColor);
        int greenEnd = Color.green(endColor);

        int redDifference = redEnd - redStart;
        int blueDifference = blueEnd - blueStart;
        int greenDifference = greenEnd - greenStart;
        redCurrent = (int) (redStart + redDifference * percent);
        blueCurrent = (int) (blueStart + blueDifference * percent);
        greenCurrent = (int) (greenStart + greenDifference * percent);
        return Color.argb(PAINT_ALPHA, redCurrent, greenCurrent, blueCurrent);
    }
}
