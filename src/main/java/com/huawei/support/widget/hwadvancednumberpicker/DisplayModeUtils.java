package com.huawei.support.widget.hwadvancednumberpicker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * Display mode adaptation util class: picks resource ids by display mode and checks multi-window state.
 */
public class DisplayModeUtils {

    private static final int DEV_DPI = 160;

    private static final int REAL_DPI = 160;

    private static DisplayMode sMode = null;

    private DisplayModeUtils() {
    }

    // always reports the normal display mode
    private static DisplayMode getDisplayMode(Context context) {
        return DisplayMode.Normal;
    }

    /**
     * defRes must be positive or IllegalArgumentException is thrown. A size-specific id of 0 or
     * less falls back to defRes. The mode is resolved on the first call and cached for the
     * process, so later contexts are ignored. Since getDisplayMode returns Normal, this returns
     * defRes.
     */
    public static int getResId(Context context, int defRes, int smallRes, int mediumRes, int largeRes) {
        if (defRes <= 0) {
            throw new IllegalArgumentException("the default resid must be > 0.");
        }

        if (sMode == null) {
            sMode = getDisplayMode(context);
        }

        switch (sMode) {
            case Small:
                return smallRes > 0 ? smallRes : defRes;
            case Medium:
                return mediumRes > 0 ? mediumRes : defRes;
            case Large:
                return largeRes > 0 ? largeRes : defRes;
            default:
                return defRes;
        }
    }

    private enum DisplayMode {
        Normal, Small, Medium, Large

    }

    /**
     * Walks nested ContextWrapper base contexts until it finds an Activity. Returns null for an
     * application or any other non-Activity context.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }

        return null;
    }

    /**
     * check whether the application is display in multi-window.
     *
     * @param context the context which is used to check.
     * @return true if it is in multi-window, false if it is not or the sdk version is less than 24.
     */
    public static boolean isAppInMultiWindow(Context context) {
        // isInMultiWindowMode exists only from API 24, so older releases report false.
        if ((context == null) || (Build.VERSION.SDK_INT < 24)) {
            return false;
        }

        boolean isMultiWindow = false;
        Activity activity = scanForActivity(context);
        if (activity != null) {
            isMultiWindow = activity.isInMultiWindowMode();
        }
        return isMultiWindow;
    }
}
