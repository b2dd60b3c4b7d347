package com.huawei.support.widget.hwdateandtimepicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

/**
 * It is a static util class
 */
public class Utils {

    /**
     * the min year which is supported.
     */
    public static final int MIN_YEAR = 1;

    /**
     * the max year which is supported.
     */
    public static final int MAX_YEAR = 5000;
    /**
     * Utils holds only static helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private Utils() {
    }

    /**
     * check whether the app is running in chinese regions.
     *
     * @param context the context of app
     * @return boolean
     */
    public static boolean isChineseRegion(Context context) {
        // A null context gives false. The language and the country must both match, so zh_SG and
        // en_CN both give false.
        boolean isChinese = false;
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            String language = configuration.locale.getLanguage();
            String country = configuration.locale.getCountry();
            if (isChineseLanguage(language) && isChineseCountry(country)) {
                isChinese = true;
            }
        }
        return isChinese;
    }

    /**
     * check whether the language is chinese
     *
     * @param language the language of locale
     * @return boolean
     */
    private static boolean isChineseLanguage(String language) {
        // The match is exact and case-sensitive. A null language gives false instead of throwing.
        return language == null ? false : language.equals("zh");
    }

    /**
     * check whether the country is chinese
     *
     * @param country the country of locale
     * @return boolean
     */
    private static boolean isChineseCountry(String country) {
        return country != null && (country.equals("CN") || country.equals("TW") ||
                country.equals("HK") || country.equals("MO"));
    }

    /**
     * update the rect which the mainSpinner can be touched in certain cases
     *
     * @param rect the rect need to be updated
     * @param view the view which has its own rect
     * @param leftInsets the insets at left
     */
    public static void updateSpinnerAreaRect(Rect rect, View view, int leftInsets) {
        if (rect != null && view != null) {
            // Only the horizontal edges are shifted. For example, left 10, right 110 and
            // leftInsets 24 give 34..134, and top and bottom are kept. If rect or view is null,
            // rect is left unchanged.
            rect.set(view.getLeft() + leftInsets, view.getTop(),
                    view.getRight() + leftInsets, view.getBottom());
        }
    }

    /**
     * See if the caller is running on a tablet.
     *
     * @param context the context of app.
     * @return Return true if running on a tablet, else return false.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE count as a
        // tablet.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * is multi-window activity.
     *
     * @param activity the activity of app.
     * @return true or false
     */
    public static boolean isMultiWindowActivity(Activity activity) {
        // isInMultiWindowMode exists only from API level N. The version check comes first so that
        // the call is skipped on older devices.
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (activity.isInMultiWindowMode());
    }

    /**
     * @param context the context
     * @return the activity the context wraps, or null if there is none.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity)context;
        }

        // This follows the chain of base contexts until it reaches an Activity. It gives null when
        // the chain ends in a context that is neither an Activity nor a wrapper.
        return context instanceof ContextWrapper ? scanForActivity(((ContextWrapper)context).getBaseContext())
                : null;
    }

    /**
     * Get whether app is in multi windows.
     *
     * @param context the context of app.
     * @return true or false
     */
    public static boolean isAppInMultiWindow(Context context) {
        boolean isInMultiWindow = false;
        // This uses the same API level N guard. A context that is not backed by an Activity
        // reports false.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = scanForActivity(context);
            if (activity != null) {
                isInMultiWindow = activity.isInMultiWindowMode();
            }
        }
        return isInMultiWindow;
    }
}
