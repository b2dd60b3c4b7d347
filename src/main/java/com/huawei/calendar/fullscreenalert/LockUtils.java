package com.huawei.calendar.fullscreenalert;

import android.content.Context;
import android.util.DisplayMetrics;

import com.android.calendar.CalendarApplication;
import com.android.calendar.util.ScreenUtils;

/**
 * Size conversions of the full-screen reminder.
 */
public class LockUtils {
    private static final float ROUND = 0.5f;

    private LockUtils() {
    }

    /**
     * The usable width of the screen, in pixels: on a pad the given side width is left out.
     *
     * @param context a context
     * @param sideWidth the width of the side area of a pad screen, in pixels
     * @return the usable width
     */
    public static int getScreenWith(Context context, int sideWidth) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        return ScreenUtils.isPadScreenDevice() && width > sideWidth ? width - sideWidth : width;
    }

    /**
     * Converts density-independent pixels to pixels.
     */
    public static int dipToPx(Context context, int dip) {
        return CalendarApplication.dip2px(context, dip);
    }

    /**
     * Converts pixels to scaled pixels.
     */
    public static int pxToSp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + ROUND);
    }
}
