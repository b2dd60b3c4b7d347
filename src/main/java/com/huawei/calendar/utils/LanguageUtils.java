/*
 * Formats an int with the locale's digit grouping, falling back to the default locale when none is
 * given. For Portuguese, any dots in the result are turned into spaces.
 */
package com.huawei.calendar.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Language related helpers.
 *
 */

public class LanguageUtils {

    public static final String LANGUAGE_MI = "mi";

    public static final String LANGUAGE_AR = "ar";

    public static final String LANGUAGE_SV = "sv";

    public static final String LANGUAGE_JV = "jv";
    /**
     * SR.
     */
    public static final String LANGUAGE_SR = "sr";
    private static final String LANGUAGE_PT = "pt";

    public static String int2Thousands(int number, Locale locale) {
        NumberFormat numberFormat;
        if (null == locale) {
            numberFormat = NumberFormat.getInstance();
        } else {
            numberFormat = NumberFormat.getInstance(locale);
        }
        String result = numberFormat.format(number);
        // In Portuguese the grouping dots are shown as spaces.
        boolean needReplace = LANGUAGE_PT.equals((null == locale ? Locale.getDefault() : locale).getLanguage())
                && result.contains(".");
        // Because an int has no fractional part, every dot is a grouping mark; for example,
        // "1.234.567" becomes "1 234 567".
        if (needReplace) {
            result = result.replace(".", " ");
        }
        return result;
    }

}
