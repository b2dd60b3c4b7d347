/*
 * Day-view customization that colors Sunday and Saturday with the Japanese calendar colors.
 * Holiday coloring is reported as wanted only when the system setting "show_hol_with_region" is
 * "0" and the locale is ja-JP. Day indices here run from 0 for Sunday to 6 for Saturday.
 */
package com.android.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.provider.Settings;

public final class HwCustDayViewImpl extends HwCustDayView {

    private static final int SUNDAY = 0;

    private static final int SATURDAY = 6;

    private static final String TAG = "HwCustDayViewImpl";

    private int mFestivalSundayColor;

    private int mSaturdayColor;

    public HwCustDayViewImpl(Context context) {
        super(context);
    }

    @Override
    public void setCustWeekendDayColor(int day, Paint paint) {
        if (paint == null) {
            return;
        }

        // Both colors are reloaded from resources on every call, so the fields hold only the
        // latest lookup.
        mSaturdayColor = getContext().getResources().getColor(R.color.month_japanese_saturday);
        mFestivalSundayColor = getContext().getResources().getColor(R.color.month_japanese_festival_sunday);

        // Days other than 0 and 6 leave the paint color untouched.
        if (day == SUNDAY) {
            paint.setColor(mFestivalSundayColor);
        } else if (day == SATURDAY) {
            paint.setColor(mSaturdayColor);
        }
    }

    @Override
    public boolean isShowHolidayColor() {
        // An absent setting reads as null, and "0".equals(null) is false, so this returns false.
        if (!"0".equals(Settings.System.getString(getContext().getContentResolver(), "show_hol_with_region"))) {
            return false;
        }

        Configuration config = getContext().getResources().getConfiguration();
        String curLanguage = config.locale.getLanguage();
        String curCountry = config.locale.getCountry();

        // Both parts must match, ignoring case. Language "ja" with country "JP" returns true,
        // while "ja" with "US" returns false.
        if ("ja".equalsIgnoreCase(curLanguage) && "JP".equalsIgnoreCase(curCountry)) {
            return true;
        }

        return false;
    }
}
