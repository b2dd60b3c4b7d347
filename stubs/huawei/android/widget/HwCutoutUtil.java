// Stand-in for the vendor UI's HwCutoutUtil: display-cutout padding from the platform's DisplayCutout.
package huawei.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Display-cutout helpers. An instance pads list items so that they stay clear of the cutout.
 */
public class HwCutoutUtil {
    private int mSafeInsetLeft;

    private int mSafeInsetRight;

    private int mCutoutPaddingLeft;

    private int mCutoutPaddingRight;

    /**
     * Tells whether the user asked to show content around the cutout; a phone without a notch
     * has no such setting.
     */
    public static boolean getDisplayCutoutStatus(Context context) {
        return false;
    }

    /**
     * Tells whether the device shows an on-screen navigation bar.
     */
    public static boolean isNavigationBarExist(Context context) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && resources.getBoolean(id);
    }

    /**
     * Reads the cutout's safe insets at the left and right edges from the insets.
     */
    public void checkCutoutStatus(WindowInsets insets, View view, Context context) {
        DisplayCutout cutout = insets.getDisplayCutout();
        mSafeInsetLeft = cutout == null ? 0 : cutout.getSafeInsetLeft();
        mSafeInsetRight = cutout == null ? 0 : cutout.getSafeInsetRight();
    }

    /**
     * Works out how far the view reaches into the cutout's safe insets on each side.
     */
    public void checkViewInCutoutArea(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        mCutoutPaddingLeft = Math.max(mSafeInsetLeft - location[0], 0);
        mCutoutPaddingRight = Math.max(mSafeInsetRight - (screenWidth - location[0] - view.getWidth()), 0);
    }

    /**
     * Pads the item by its own left and right paddings plus what the view reaches into the cutout.
     */
    public void doCutoutPadding(View item, int paddingLeft, int paddingRight) {
        item.setPadding(paddingLeft + mCutoutPaddingLeft, item.getPaddingTop(),
                paddingRight + mCutoutPaddingRight, item.getPaddingBottom());
    }
}
