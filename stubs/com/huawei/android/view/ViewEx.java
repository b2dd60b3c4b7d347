// Stand-in for the vendor framework's ViewEx: no vendor status-bar flags; haptics through View.
package com.huawei.android.view;

import android.view.View;

/**
 * View helpers.
 */
public class ViewEx {
    /** No vendor system-UI flags exist on a plain phone. */
    private static final int NO_FLAGS = 0;

    private ViewEx() {
    }

    /**
     * Returns the system-UI visibility flag of the given vendor status-bar style; none is known.
     */
    public static int getStatusBarFlag(int style) {
        return NO_FLAGS;
    }

    /**
     * Plays haptic feedback on the view: a plain phone has no vendor effects, so the flag is played
     * as a standard feedback constant.
     */
    public static void performHwHapticFeedback(View view, int effect, int flag) {
        view.performHapticFeedback(flag);
    }
}
