/*
 * Caches holiday names per country in a static map, loaded from file through ICalHolidayCalendar.
 * getDownloadHolidayInfo keys the cache by the default locale's upper-cased country and loads that
 * country lazily. refreshHolidayMap replaces the entry for a given country.
 */
package com.huawei.calendar.holiday.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.hap.subscription.holidays.ICalHolidayCalendar;

import java.util.HashMap;
import java.util.Locale;

/**
 * 数据缓存
 */
public class HolidayDownloadData {

    //store file data in memory, instead of many file reading, Format = HashMap<COUNTRY, HashMap<localId, HolidayName>>
    private static HashMap<String, HashMap<Integer, String>> sHolidaysFromFile
            = new HashMap<String, HashMap<Integer, String>>();
    private static final String TAG = "HolidayDownloadData";

    private HolidayDownloadData() {
    }

    public static String[] getDownloadHolidayInfo(Context context, int localId) {
        if (context == null) {
            Log.debug(TAG, "get downloda holiday fail, context is null");
            return null;
        }
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
        String language = Locale.getDefault().getLanguage();
        // A missing or empty entry triggers a file read, so a country whose file yields nothing is
        // read again on every call.
        if (sHolidaysFromFile.get(country) == null || sHolidaysFromFile.get(country).isEmpty()) {
            Log.error(TAG, "getDownloadHolidayInfo sHolidaysFromFile isEmpty");
            sHolidaysFromFile.put(country, new ICalHolidayCalendar(context).getHolidayFromFile(country, language));
        }
        HashMap<Integer, String> map = sHolidaysFromFile.get(country);

        if (map != null && !map.isEmpty()) {
            String value = map.get(localId);
            if (!TextUtils.isEmpty(value)) {
                // A value such as "A_B" becomes the array ["A", "B"].
                return value.split("_");
            }
        }
        // Null means no context, no data for the country, or no text for localId.
        return null;
    }

    /**
     * Reload the holiday data of the given country from file into the cache.
     *
     * @param context
     * @param country
     */
    public static void refreshHolidayMap(Context context, String country) {
        String language = Locale.getDefault().getLanguage();
        HashMap<Integer, String> map = new ICalHolidayCalendar(context).getHolidayFromFile(country, language);
        // Overwrites the cached entry even with an empty result; the next lookup then reads the
        // file again.
        sHolidaysFromFile.put(country, map);
        Log.info(TAG, "refresh holiday map end.");
    }
}
