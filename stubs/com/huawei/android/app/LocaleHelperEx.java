// Stand-in for the vendor framework's LocaleHelperEx: country names from java.util.Locale.
package com.huawei.android.app;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocaleHelperEx {
    private LocaleHelperEx() {
    }

    /**
     * Returns the name of the locale's country in the display locale.
     */
    public static String getDisplayCountry(Locale locale, Locale displayLocale) {
        return locale.getDisplayCountry(displayLocale);
    }
}
