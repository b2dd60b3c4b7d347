/*
 * Maps account chip colors between two index-aligned palettes of eight entries each: a light set
 * and a dark set, picked by isBlackThemes. Lookups scan both palettes and return the entry at the
 * same index, either in the current theme's palette or, for saving, in the light one. The static
 * sIsAccountColorStates flags record which palette slots are already taken. compareColor marks the
 * slots of existing colors, getNearColor hands out and marks the next free slot, and resetState
 * clears all flags. Because the flags persist across calls, the colors already in use should be
 * marked before new ones are assigned.
 */
package com.android.calendar.util;

import android.content.Context;
import android.graphics.Color;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;

/**
 * @ClassName: HSVUtils
 * @Description: HSV配色工具类
 */
public class HSVUtils {
    private static final String TAG = "HSVUtils";
    /**
     * Light palette; position i must correspond to position i in OTHER_ACCOUNT_COLORS1 and to flag
     * i in sIsAccountColorStates.
     */
    private static final int[] OTHER_ACCOUNT_COLORS = { R.color.select_phone_default_chipColor,
            R.color.select_color2_chipColor, R.color.select_color3_chipColor, R.color.select_color4_chipColor,
            R.color.select_color5_chipColor, R.color.select_color6_chipColor,
            R.color.select_birthday_default_chipColor, R.color.select_holiday_default_chipColor };

    /**
     * Dark counterpart of the light palette. The slot order differs from the light array's
     * resource names, so pairing is by index only.
     */
    private static final int[] OTHER_ACCOUNT_COLORS1 = { R.color.select_phone_default_chipColor1,
        R.color.select_color5_chipColor1, R.color.select_color3_chipColor1, R.color.select_color4_chipColor1,
        R.color.select_color6_chipColor1, R.color.select_color2_chipColor1,
        R.color.select_birthday_default_chipColor1, R.color.select_holiday_default_chipColor_night };

    /**
     * One "slot taken" flag per palette index. Flags stay set until resetState replaces the array.
     */
    private static boolean[] sIsAccountColorStates = new boolean[] { false, false, false, false, false,
            false, false, false };

    private HSVUtils() {
    }

    /**
     * 返回当前主题色是黑白色还是彩色
     *
     * @param context
     *            context
     * @return 返回当前主题色是黑白色还是彩色
     */
    public static boolean isBlackThemes(Context context) {
        // Returns true when color_white and color_white_only resolve to different values in the
        // current resources; a null context counts as false.
        if (null == context) {
            return false;
        }
        // 获取当前配色
        return context.getResources().getColor(R.color.color_white) != context.getResources()
            .getColor(R.color.color_white_only);
    }

    /**
     * 根据当前配色取出需要的颜色值
     *
     * @param context
     * @param oldColor
     * @return saveColor
     */
    public static int changeColor(Context context, int oldColor) {
        if (null == context) {
            Log.info(TAG, "changeColor context is null");
            return oldColor;
        }

        int asize = OTHER_ACCOUNT_COLORS.length;
        for (int i = 0; i < asize; i++) {
            // A color from either palette matches. Example: the dark color at index 2 in a light
            // theme returns the light color at index 2; a color in neither palette comes back
            // unchanged.
            if (oldColor == context.getColor(OTHER_ACCOUNT_COLORS[i])
                || oldColor == context.getColor(OTHER_ACCOUNT_COLORS1[i])) {
                if (isBlackThemes(context)) {
                    return context.getColor(OTHER_ACCOUNT_COLORS1[i]);
                }
                return context.getColor(OTHER_ACCOUNT_COLORS[i]);
            }
        }
        return oldColor;
    }

    /**
     * 返回最原始的颜色值进行存取
     *
     * @param context
     *            context
     * @param color
     *            color
     * @return 返回最原始的颜色值进行存取
     */
    public static int getSaveColor(Context context, int color) {
        if (null == context) {
            return color;
        }
        int asize = OTHER_ACCOUNT_COLORS.length;
        for (int i = 0; i < asize; ++i) {
            if (color == context.getColor(OTHER_ACCOUNT_COLORS[i])
                || color == context.getColor(OTHER_ACCOUNT_COLORS1[i])) {
                // Always returns the light-palette entry, so a color is stored the same way under
                // either theme.
                return context.getColor(OTHER_ACCOUNT_COLORS[i]);
            }
        }
        return color;
    }

    /**
     * 判断颜色值是否已经规范化
     *
     * @param context
     *            context
     * @param color
     *            color
     * @return 判断颜色值是否已经规范化
     */
    public static boolean colorIsNormalized(Context context, int color) {
        if (null == context) {
            return false;
        }
        int arraySize = OTHER_ACCOUNT_COLORS.length;
        for (int i = 0; i < arraySize; ++i) {
            if (color == context.getColor(OTHER_ACCOUNT_COLORS[i])
                || color == context.getColor(OTHER_ACCOUNT_COLORS1[i])) {
                // True if the color matches any entry in either palette.
                return true;
            }
        }
        return false;
    }

    /**
     * 根据账户类型获取账户颜色值
     *
     * @param context
     *            context
     * @param accountName
     *            accountName
     * @param accountType
     *            accountType
     * @param color
     *            color
     * @return 颜色值
     */
    public static int getAccountColor(Context context, String accountName, String accountType, int color) {
        if (context == null) {
            Log.warning(TAG, "getAccountColor:context is null, so return the former color.");
            return color;
        }
        Context applicationContext = context.getApplicationContext();
        int colorValue = color;
        // Birthday and phone accounts get their fixed default color, and the slot of their old
        // color is marked as used. Exchange accounts keep the given color. Every other account
        // type gets the next free slot from getNearColor, which also takes that slot.
        if ("com.android.huawei.birthday".equals(accountType)) {
            colorValue = Utils.getBirthdayDefaultColor(applicationContext);
            compareColor(applicationContext, color, accountName);
        } else if ("com.android.huawei.phone".equals(accountType)) {
            colorValue = Utils.getPhoneDefaultColor(applicationContext);
            compareColor(applicationContext, color, accountName);
        } else if (!"com.android.email.exchange".equals(accountType)) {
            colorValue = getNearColor(applicationContext);
        }
        return colorValue;
    }

    /**
     * 重置状态
     */
    public static void resetState() {
        // A new array replaces the old one, so every slot is free again.
        sIsAccountColorStates = new boolean[] { false, false, false, false, false, false, false, false };
    }

    /**
     * 比较颜色值是否存在
     *
     * @param context
     *            context
     * @param color
     *            color
     * @param accountName
     *            accountName
     */
    public static void compareColor(Context context, int color, String accountName) {
        if (context == null) {
            return;
        }
        int arraySize = OTHER_ACCOUNT_COLORS.length;
        for (int index = 0; index < arraySize; ++index) {
            // Marks every matching index, not just the first, and leaves other flags as they are.
            if (color == context.getColor(OTHER_ACCOUNT_COLORS[index])
                || color == context.getColor(OTHER_ACCOUNT_COLORS1[index])) {
                sIsAccountColorStates[index] = true;
            }
        }
    }

    /**
     * 取可用的最近的颜色值
     *
     * @param context
     *            context
     * @return 取可用的最近的颜色值
     */
    public static int getNearColor(Context context) {
        if (null == context) {
            Log.error(TAG, "getNearColor context is null");
            return Color.WHITE;
        }

        int i;
        int j = 0;
        int minIndex = 0;
        int resultColor;
        Log.info(TAG, "begin getNearColor.");
        // If slot 0 is free, it is taken first. Otherwise the loop picks the lowest free slot from
        // 1 to 7. Example: flags [T, T, F, ...] give minIndex 2. If all slots are taken, minIndex
        // stays 0 and slot 0's color is reused.
        if (sIsAccountColorStates[0]) {
            for (i = 0; OTHER_ACCOUNT_COLORS.length > i + 1; ++i) {
                if (!sIsAccountColorStates[i + 1]) {
                    minIndex = i + 1;
                    break;
                }
            }
            resultColor = getAccountColor(context, minIndex);
            if (minIndex < sIsAccountColorStates.length) {
                sIsAccountColorStates[minIndex] = true;
            }
        } else {
            // j is always 0 here; the color for slot 0 comes from the palette that matches the
            // current theme.
            resultColor = context.getColor(OTHER_ACCOUNT_COLORS[j]);
            if (isBlackThemes(context)) {
                resultColor = context.getColor(OTHER_ACCOUNT_COLORS1[j]);
            }
            sIsAccountColorStates[j] = true;
        }
        Log.info(TAG, "end oldMinIndex:"+ j + " minIndex " + minIndex + " endStatus:" + getColorUsedStatus());
        return resultColor;
    }

    private static int getAccountColor(Context context, int minIndex) {
        // Returns 0 for an index outside the palette instead of throwing.
        if (minIndex < 0 || minIndex >= OTHER_ACCOUNT_COLORS.length) {
            Log.warning(TAG, "array out of bound.");
            return 0;
        }
        int resultColor = context.getColor(OTHER_ACCOUNT_COLORS[minIndex]);
        if (isBlackThemes(context)) {
            resultColor = context.getColor(OTHER_ACCOUNT_COLORS1[minIndex]);
        }
        return resultColor;
    }

    private static StringBuffer getColorUsedStatus() {
        // Builds a space-separated list of the eight flags, used only in the log line of
        // getNearColor.
        StringBuffer buffer = new StringBuffer();
        int arrayLength = sIsAccountColorStates.length;
        for (int index = 0; index < arrayLength; ++index) {
            buffer.append(sIsAccountColorStates[index]).append(" ");
        }
        return buffer;
    }
}
