package com.android.calendar.hap.subscription.holidays;

/**
 * One language resource of a holiday country, from a resource element of country_list.xml.
 */
public class LanguageResInfo {
    public String languageCode;

    public boolean primary;

    public LanguageResInfo(String languageCode, boolean primary) {
        this.languageCode = languageCode;
        this.primary = primary;
    }
}
