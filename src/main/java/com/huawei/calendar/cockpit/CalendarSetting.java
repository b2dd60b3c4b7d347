/*
 * Builds a JSON string of the calendar's display settings and pushes it to a sync content provider
 * through ContentResolver.call. The weekend days become a bit mask and the week start day is
 * resolved through a fallback chain. The holiday-arrangement preference becomes a 0 or 1 flag.
 * These values go into a SettingDataBean, which Gson serialises.
 */
package com.huawei.calendar.cockpit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.google.gson.Gson;

import java.util.GregorianCalendar;
import java.util.Set;

public class CalendarSetting {

    private static final String TAG = "CalendarSetting";

    private static final int DAY_OF_WEEK = 7;

    private static final String WEEK_START_DEFAULT = "-1";

    private static final String SYNC_CALENDAR_SETTING = "syncCalendarSetting";

    private static final int DEFAULT_WEEKEND = 0x60;

    private static final String KEY_HOLIDAY_ARRANGEMENTS = "preferences_shows_holidays_arrangements";

    private static final String CALL_SYNC_URL = "content://com.android.calendar.sync";

    private Context mConText;
    public CalendarSetting(Context context) {
        mConText = context;
    }

    private int getWorkOffValue() {
        boolean isHolidayShown = Utils.getSharedPreference(
            mConText, KEY_HOLIDAY_ARRANGEMENTS, true);
        int workOffState = 0;
        // Holiday arrangements default to shown, so workOffState is 1 unless the preference was
        // turned off.
        if (isHolidayShown) {
            workOffState = 1;
        }
        return workOffState;
    }

    public String getCalendarSettingsStr() {
        if (mConText == null) {
            return "";
        }
        Set<Integer> weekend = Utils.getWeekend(mConText);
        int result = DEFAULT_WEEKEND;
        // A null weekend set keeps DEFAULT_WEEKEND, while an empty set gives 0. Day d sets bit (d
        // + 5) % 7: days 1 and 7 give bits 6 and 5, so 0x40 | 0x20 = 0x60, equal to the default.
        if (weekend != null) {
            result = 0;
            // map each weekend day to its bit in the provider's weekend mask
            for (int day : weekend) {
                result |= 1 << ((day + 5) % DAY_OF_WEEK);
            }
        }
        String firstDay = Utils.getSharedPreference(mConText, "preferences_week_start_day", null);
        ContentResolver cr = mConText.getContentResolver();
        // The week start comes from the app preference, then from the system setting, and, when
        // still null or "-1", from the first day of a default GregorianCalendar.
        if (firstDay == null) {
            firstDay = Settings.System.getString(cr, "first_day_of_week");
        }
        if (firstDay == null || WEEK_START_DEFAULT.equals(firstDay)) {
            firstDay = Integer.toString(new GregorianCalendar().getFirstDayOfWeek());
        }

        int workOffState = getWorkOffValue();
        SettingDataBean data = new SettingDataBean();
        data.setVersion("1.0");
        data.setWeekend(result);
        data.setStartDayOfWeek(firstDay);
        data.setWorkOffState(workOffState);

        Gson gson = new Gson();
        String calendarSettings = gson.toJson(data);
        Log.info(TAG, "getCalendarSettingsStr calendarSettings:" + calendarSettings);
        return calendarSettings;
    }

    public void sendCalendarSettingsToProvider() {
        if (mConText == null) {
            Log.error(TAG, "sendCalendarSettingsToProvider mConText is nullptr");
            return;
        }
        String calendarSettings = getCalendarSettingsStr();
        ContentResolver crl = mConText.getContentResolver();
        Uri uri = Uri.parse(CALL_SYNC_URL);
        // An IllegalArgumentException, thrown by call when no provider answers this URI, is logged
        // and the settings are not sent.
        try {
            crl.call(uri, SYNC_CALENDAR_SETTING, calendarSettings, null);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "sendCalendarSettingsToProvider call IllegalArgumentException");
        }
    }
}
