// Stand-in for the vendor framework's WindowManagerEx: window parameters of a plain phone with a flat screen.
package com.huawei.android.view;

import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Window manager helpers.
 */
public class WindowManagerEx {
    private WindowManagerEx() {
    }

    /**
     * Vendor window parameters on top of a WindowManager.LayoutParams.
     */
    public static class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        /**
         * Lets the window draw into the display cutout on every side.
         */
        public static void setDisplayCutoutModeAlways(WindowManager.LayoutParams params) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        /**
         * Returns the curved side areas the insets carry; a flat screen has none.
         */
        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            return null;
        }

        /**
         * Sets how the window uses the curved sides of the screen; a flat screen has none to use.
         */
        public void setDisplaySideMode(int mode) {
        }
    }
}
