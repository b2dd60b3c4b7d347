// Stand-in for the vendor framework's LocaleDataEx: weekday names from ICU's date format symbols.
package com.huawei.android.icu.libcore;

import android.icu.text.DateFormatSymbols;

import java.util.Locale;

/**
 * Locale data of one locale.
 */
public class LocaleDataEx {
    private final Locale mLocale;

    private LocaleDataEx(Locale locale) {
        mLocale = locale;
    }

    public static LocaleDataEx get(Locale locale) {
        return new LocaleDataEx(locale);
    }

    /**
     * Returns the full stand-alone weekday names: index 0 is empty, 1 is Sunday … 7 is Saturday.
     * The array is a new one on each call.
     */
    public String[] getLongStandAloneWeekdayNames() {
        return DateFormatSymbols.getInstance(mLocale).getWeekdays(DateFormatSymbols.STANDALONE,
                DateFormatSymbols.WIDE);
    }
}
