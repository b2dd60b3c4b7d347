// Stand-in for the vendor framework's TabooLocaleHelper: no regions are blocked, country names from java.util.Locale.
package com.huawei.taboo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Region names as the device's region policy allows them.
 */
public class TabooLocaleHelper {
    private TabooLocaleHelper() {
    }

    /**
     * Returns the codes of the regions that may not be shown in the locale; a plain phone blocks
     * none.
     */
    public static ArrayList<String> getBlackRegions(Context context, Locale locale) {
        return new ArrayList<>();
    }

    /**
     * Returns the name of the locale's country in the display locale.
     */
    public static String getDisplayCountry(Locale locale, Locale displayLocale, Context context) {
        return locale.getDisplayCountry(displayLocale);
    }
}
