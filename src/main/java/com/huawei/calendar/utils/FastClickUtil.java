/*
 * Filters repeated taps: isNotFastClick returns false when the same tag was passed less than 500
 * ms earlier. The state is static and shared by all tags, and a new tag resets the timer.
 */
package com.huawei.calendar.utils;

import android.text.TextUtils;

public class FastClickUtil {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static String sLastClickTag;
    private static long sLastClickTime;

    public static boolean isNotFastClick(String tag) {
        long currentTime = System.currentTimeMillis();
        if (!TextUtils.equals(tag, sLastClickTag)) {
            sLastClickTime = 0;
        }
        sLastClickTag = tag;
        // Rejected calls still update the time, so taps at 0, 300 and 700 ms with one tag give
        // true, false, false.
        boolean flag = Math.abs(currentTime - sLastClickTime) < MIN_CLICK_DELAY_TIME;
        sLastClickTime = currentTime;
        return !flag;
    }
}
