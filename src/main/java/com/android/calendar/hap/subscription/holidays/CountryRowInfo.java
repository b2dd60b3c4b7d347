/*
 * Holds one country's code, its name as shown in the default locale, its language resources, a
 * corner type, and display and download flags. SortByCountryName orders rows by that name using
 * Chinese collation.
 */
package com.android.calendar.hap.subscription.holidays;

import android.content.Context;
import android.icu.text.Collator;
import android.icu.text.RuleBasedCollator;
import android.text.TextUtils;

import com.huawei.android.app.LocaleHelperEx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * This CountryRowInfo is used to store all the information for one country
 */
public class CountryRowInfo {
    private String mCountryName;
    public String mCountryCode;
    private ArrayList<LanguageResInfo> mLanguageResList;
    private int mCorner;
    public boolean mIsDisplay;
    public boolean mIsDownload;

    /**
     * An empty code leaves the name null. Otherwise the name comes from a locale built from the
     * default language and this code, rendered in the default locale; setCountryName can replace
     * it later.
     */
    public CountryRowInfo(String countryCode, String countryName, Context context) {
        mCountryCode = countryCode;
        mLanguageResList = new ArrayList<LanguageResInfo>();
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        mCountryName = LocaleHelperEx.getDisplayCountry(new Locale(
                Locale.getDefault().getLanguage(), countryCode), Locale.getDefault());
    }

    /**
     * Returns the live list, so changes made by callers affect this row.
     */
    public ArrayList<LanguageResInfo> getLanguageResList() {
        return mLanguageResList;
    }

    /**
     * Adds a language resource to this country.
     * @param languageResInfo information
     */
    public void setlanguageRes(LanguageResInfo languageResInfo) {
        mLanguageResList.add(languageResInfo);
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCornerType(int corner) {
        mCorner = corner;
    }

    public int getCornerType() {
        return mCorner;
    }

    static class SortByCountryName implements Comparator {
        /**
         * Compares names by Chinese-locale collation rules rather than by raw character order.
         */
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object lhs, Object rhs) {
            // Returns 0 when either argument is not a CountryRowInfo, so such pairs count as
            // equal.
            if ((lhs instanceof CountryRowInfo) && (rhs instanceof CountryRowInfo)) {
                CountryRowInfo countryRowInfo1 = (CountryRowInfo) lhs;
                CountryRowInfo countryRowInfo2 = (CountryRowInfo) rhs;
                return this.collator.compare(countryRowInfo1.getCountryName(), countryRowInfo2.getCountryName());
            } else {
                return 0;
            }
        }
    }
}
