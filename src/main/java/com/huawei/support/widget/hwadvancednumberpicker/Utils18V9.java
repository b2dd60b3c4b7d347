/*
 * Decides whether the physical screen is at least twice as long as it is wide. It reads the real
 * display size and divides the longer side by the shorter one using integer division.
 */
package com.huawei.support.widget.hwadvancednumberpicker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Utils18V9 {
    private static final int EIGHTEEN_NINE = 2;

    private Utils18V9() {
    }

    public static boolean isScreenEighteenVNine(Context context) {
        boolean is18v9 = true;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int scale;
        if (screenWidth > screenHeight) {
            // Integer division truncates: 2160x1080 and 2340x1080 both give 2 and return true,
            // while 1920x1080 gives 1 and returns false.
            scale = screenWidth / screenHeight;
        } else {
            scale = screenHeight / screenWidth;
        }

        if (scale < EIGHTEEN_NINE) {
            is18v9 = false;
        }
        return is18v9;
    }
}
