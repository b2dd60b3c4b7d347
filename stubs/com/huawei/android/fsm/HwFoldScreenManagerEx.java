// Stand-in for the vendor framework's HwFoldScreenManagerEx: a plain phone does not fold.
package com.huawei.android.fsm;

/**
 * Fold state of a foldable screen. The app also makes an instance by reflection.
 */
public class HwFoldScreenManagerEx {
    /** A screen that does not fold has no known display mode. */
    private static final int DISPLAY_MODE_UNKNOWN = 0;

    public HwFoldScreenManagerEx() {
    }

    public static int getDisplayMode() {
        return DISPLAY_MODE_UNKNOWN;
    }

    /**
     * Registers a listener for display mode changes; a screen that does not fold never calls it.
     */
    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
    }

    /**
     * Told when the screen folds or unfolds.
     */
    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }
}
