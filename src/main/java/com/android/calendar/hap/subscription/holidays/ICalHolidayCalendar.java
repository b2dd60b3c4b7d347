/*
 * Loads per-country holiday names from text files under the device's inner storage and answers
 * which holidays fall on a given date. Every instance shares one set of static caches guarded by
 * S_LOCK: the selected country codes and a map from country code to (yyyymmdd integer to holiday
 * names). onResume refreshes the country selection and schedules LoadHolidaysTask on a thread
 * pool. That task, and every date query, go through loadAllHolidaysData, which rebuilds the cache
 * or re-reads only the MM file. Names sharing a date are stored joined with "_" and split apart
 * again when queried.
 */
package com.android.calendar.hap.subscription.holidays;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.taboo.TabooLocaleHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ICalHolidayCalendar {
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Zero-length array used only as the monitor that serializes access to the static caches
     * below.
     */
    private static final byte[] S_LOCK;
    private static final String TAG = "ICalHolidayCalendar";
    /**
     * Country code to map of yyyymmdd integers (for example 20240101) to holiday names, joined
     * with "_" when one date has several.
     */
    private static HashMap<String, HashMap<Integer, String>> allHolidays;
    private static HashSet<String> displayCountrySet;
    /**
     * Default locale at the time of the last full reload; a differing language later triggers a
     * rebuild.
     */
    private static Locale localeCode;
    /**
     * Scratch map rebuilt for each SA or EG country during a full reload and then stored into
     * allHolidays as that country's map.
     */
    private static HashMap<Integer, String> sNeedCorrectHolidayMap;
    private Context mContext;
    private HashSet<String> mDisplayCountrySet;
    /**
     * Set by onResume and consumed (reset to false) by loadAllHolidaysData to force a full rebuild
     * even if the language is unchanged.
     */
    private boolean mForceRefresh;
    /**
     * Stays null when the storage path lookup in the constructor returns no first entry.
     */
    private String mIcsDirectory;

    class LoadHolidaysTask implements Runnable {
        LoadHolidaysTask() {
        }

        @Override
        public void run() {
            // Nothing to load when no country is selected, so the background work is skipped.
            if (ICalHolidayCalendar.displayCountrySet == null || ICalHolidayCalendar.displayCountrySet.isEmpty()) {
                Log.warning(ICalHolidayCalendar.TAG, "ICalHolidayCalendar something null in run");
                return;
            }
            ICalHolidayCalendar.this.loadAllHolidaysData();
        }
    }

    static {
        allHolidays = new HashMap();
        sNeedCorrectHolidayMap = new HashMap();
        localeCode = Locale.getDefault();
        displayCountrySet = new HashSet();
        S_LOCK = new byte[0];
    }

    /**
     * Copies the given codes into the shared set under the lock; null just empties it, which makes
     * later date queries return null.
     */
    public static void setCountrySet(HashSet<String> countrySet) {
        synchronized (S_LOCK) {
            displayCountrySet.clear();
            if (countrySet != null) {
                displayCountrySet.addAll(countrySet);
            }
        }
    }

    public ICalHolidayCalendar(Context context) {
        this.mContext = context;
        String[] paths = Utils.getInnerSdcardPath(context);
        if (paths[0] != null) {
            this.mIcsDirectory = paths[0] + "/Calendar/holidays";
        }
    }

    /**
     * Reads the saved selection, strips filtered regions, and forces a full reload when the
     * selection changed or isFore is true. If the stored value is not a HashSet, the previous
     * mDisplayCountrySet is kept. The load itself runs asynchronously, so callers cannot assume
     * the cache is ready on return.
     */
    public void onResume(boolean isFore) {
        Set<String> selectedCountry = SubscriptionUtils.getStringSet(this.mContext, "subscription_holiday_display_country", null);
        if (selectedCountry instanceof HashSet) {
            this.mDisplayCountrySet = (HashSet) selectedCountry;
        }
        // The two removals run before the change check so the filtered set is what gets compared
        // and published.
        removeChineseHolidays();
        deleteBlackRegionHolidays();
        this.mForceRefresh = false;
        if (this.mDisplayCountrySet == null) {
            setCountrySet(this.mDisplayCountrySet);
        } else if (isChange(this.mDisplayCountrySet)) {
            setCountrySet(this.mDisplayCountrySet);
            this.mForceRefresh = true;
        } else {
            Log.info(TAG, "onResume mDisplayCountrySet else.");
        }
        if (isFore) {
            this.mForceRefresh = true;
        }
        CalendarThreadPool.getInstance().execute(new LoadHolidaysTask());
    }

    /**
     * Rebuilds the whole cache from files for each selected country, using the current localeCode
     * language. SA and EG maps are shifted by the day offset stored under "error_correction_key".
     * For EG every date moves; for SA only entries whose name contains any string from
     * sa_need_correct_holidays move. Example: offset 1 and key 20240410 gives the Julian day of
     * April 10, plus one, stored as 20240411. A non-numeric offset logs an error and leaves that
     * country out of the cache.
     */
    public void freshChangeOffsetDayHoliday() {
        allHolidays.clear();
        sNeedCorrectHolidayMap.clear();
        String[] needCorrectHolidays = this.mContext.getResources().getStringArray(R.array.sa_need_correct_holidays);
        for (String country : displayCountrySet) {
            if (!TextUtils.isEmpty(country)) {
                HashMap<Integer, String> holidayMap = getHolidayFromFile(country, localeCode.getLanguage());
                if (holidayMap != null) {
                    if ("SA".equals(country) || "EG".equals(country)) {
                        try {
                            int offsetDays = Integer.parseInt(Utils.getSharedPreference(this.mContext, "error_correction_key", "0"));
                            sNeedCorrectHolidayMap = new HashMap();
                            for (Map.Entry<Integer, String> subEntry : holidayMap.entrySet()) {
                                int julianday = getJulianday(subEntry.getKey().intValue());
                                if ("SA".equals(country)) {
                                    boolean needCorrect = false;
                                    int length = needCorrectHolidays.length;
                                    // Each matching string puts the shifted date again with the
                                    // same name, so several matches still yield a single entry.
                                    for (int i = 0; i < length; i++) {
                                        String str = needCorrectHolidays[i];
                                        if (subEntry.getValue().contains(str)) {
                                            needCorrect = true;
                                            sNeedCorrectHolidayMap.put(Integer.valueOf(setJulianDay(julianday + offsetDays)), subEntry.getValue());
                                        }
                                    }
                                    if (!needCorrect) {
                                        sNeedCorrectHolidayMap.put(Integer.valueOf(setJulianDay(julianday)), subEntry.getValue());
                                    }
                                } else {
                                    sNeedCorrectHolidayMap.put(Integer.valueOf(setJulianDay(julianday + offsetDays)), subEntry.getValue());
                                }
                            }
                            allHolidays.put(country, sNeedCorrectHolidayMap);
                        } catch (NumberFormatException e) {
                            Log.error(TAG, "freshChangeOffsetDayHoliday has NumberFormatException !");
                        }
                    } else {
                        allHolidays.put(country, holidayMap);
                    }
                }
            }
        }
    }

    /**
     * Compares by set contents, so the same codes in any order count as unchanged.
     */
    private boolean isChange(HashSet<String> countrySet) {
        boolean changed;
        synchronized (S_LOCK) {
            changed = !countrySet.equals(displayCountrySet);
        }
        return changed;
    }

    /**
     * Removes from the local selection every non-empty code returned by getBlackRegions for the
     * current default locale. A null or empty list leaves the selection untouched.
     */
    private void deleteBlackRegionHolidays() {
        if (this.mDisplayCountrySet == null) {
            return;
        }
        ArrayList<String> blackRegions = TabooLocaleHelper.getBlackRegions(this.mContext, Locale.forLanguageTag(Locale.getDefault().toLanguageTag()));
        if (blackRegions == null || blackRegions.isEmpty()) {
            Log.info(TAG, "get blackRegions is null or empty.");
            return;
        }
        int size = blackRegions.size();
        for (int i = 0; i < size; i++) {
            String country = blackRegions.get(i);
            if (!TextUtils.isEmpty(country)) {
                this.mDisplayCountrySet.remove(country);
            }
        }
        Log.info(TAG, "get mDisplayCountrySet size " + this.mDisplayCountrySet.size());
    }

    /**
     * Converts a Julian day to year, 1-based month and day in UTC, then delegates to the
     * date-based query. CustTime months are 0-based, hence the +1.
     */
    public ArrayList<String> getHodildayInfo(int julianDay) {
        CustTime tTime = new CustTime(CustTime.TIMEZONE_UTC);
        tTime.setJulianDay(julianDay);
        return getHodildayInfo(tTime.getYear(), tTime.getMonth() + 1, tTime.getMonthDay());
    }

    /**
     * Converts a Julian day into the yyyymmdd key used by the cache. For example, the Julian day
     * of 2024-03-05 becomes 2024*10000 + 3*100 + 5 = 20240305.
     */
    private int setJulianDay(int julianDay) {
        CustTime tTime = new CustTime(CustTime.TIMEZONE_UTC);
        tTime.setJulianDay(julianDay);
        return ((tTime.getYear() * 10000) + ((tTime.getMonth() + 1) * 100)) + tTime.getMonthDay();
    }

    /**
     * Inverse of setJulianDay: splits yyyymmdd into year, month digits and day, for example
     * 20240305 into 2024, 3 and 5, and asks CustTime for the Julian day.
     */
    private int getJulianday(int partJulianDay) {
        return CustTime.getJulianDay(partJulianDay / 10000, (partJulianDay % 10000) / 100, partJulianDay % 100);
    }

    /**
     * Returns all holiday names on the date across every cached country, or null for an invalid
     * date or an empty selection. A valid date with no holidays gives an empty list.
     */
    public ArrayList<String> getHodildayInfo(int year, int month, int day) {
        if (paramError(year, month, day)) {
            Log.error(TAG, "the date is error!");
            return null;
        }
        synchronized (S_LOCK) {
            HashSet<String> countrySet = displayCountrySet;
            if (countrySet == null || countrySet.isEmpty() || allHolidays == null) {
                return null;
            }
            // Runs the same refresh as the background task inside the lock, so a query may trigger
            // a full rebuild or an MM re-read before the lookup.
            loadAllHolidaysData();
            ArrayList<String> rSet = new ArrayList();
            // Builds the yyyymmdd key; month here is 1-based, matching the file keys.
            int julianDay = (year * 10000) + (month * 100);
            julianDay += day;
            for (HashMap<Integer, String> tmphoildays : allHolidays.values()) {
                if (!(tmphoildays == null || tmphoildays.isEmpty())) {
                    String holilday = tmphoildays.get(Integer.valueOf(julianDay));
                    String[] tmpholidayInfo;
                    if (!TextUtils.isEmpty(holilday)) {
                        // Splits names that getHolidayFromStream joined with "_" into separate
                        // entries.
                        tmpholidayInfo = holilday.split("_");
                        if (tmpholidayInfo.length != 0) {
                            for (String info : tmpholidayInfo) {
                                rSet.add(info);
                            }
                        }
                    }
                }
            }
            return rSet;
        }
    }

    /**
     * Years 1 to 5000 and months 1 to 12 are accepted. The day limit comes from
     * Utils.getMonthMaxMonthDay, which is passed month - 1 to match CustTime's 0-based months.
     */
    private boolean paramError(int year, int month, int day) {
        return year < 1 || year > 5000 || month < 1 || month > 12 || day < 1 || day > Utils.getMonthMaxMonthDay(year, month + -1);
    }

    /**
     * Chooses between a full rebuild (forced flag set, or the default language differs from
     * localeCode) and a re-read of only the MM file. localeCode is updated before the rebuild so
     * file lookups use the new language.
     */
    private void loadAllHolidaysData() {
        synchronized (S_LOCK) {
            if (this.mForceRefresh || !localeCode.getLanguage().equals(Locale.getDefault().getLanguage())) {
                localeCode = Locale.getDefault();
                if (this.mForceRefresh) {
                    this.mForceRefresh = false;
                    Log.info(TAG, "force to refresh holidays.");
                } else {
                    Log.info(TAG, "current locale changed");
                }
                freshChangeOffsetDayHoliday();
            } else {
                reloadMMHolidayData();
            }
        }
    }

    /**
     * Re-reads the MM country's file on each non-full refresh, replacing its cached map.
     */
    private void reloadMMHolidayData() {
        Log.info(TAG, "reloadMMHolidayData:" + displayCountrySet.contains("MM"));
        if (displayCountrySet.contains("MM")) {
            allHolidays.put("MM", getHolidayFromFile("MM", localeCode.getLanguage()));
        }
    }

    /**
     * Replaces one country's cached map with a fresh read from its file, under the lock, using the
     * language of the last full reload.
     */
    public void reloadHolidaysByCountryCode(String countryCode) {
        Log.info(TAG, "reloadHolidaysByCountryCode");
        if (TextUtils.isEmpty(countryCode)) {
            Log.error(TAG, "reloadHolidaysByCountryCode | but countryCode is isEmpty !");
            return;
        }
        synchronized (S_LOCK) {
            if (allHolidays == null) {
                Log.error(TAG, "reloadHolidaysByCountryCode | but allHolidays is null !");
                return;
            }
            allHolidays.put(countryCode, getHolidayFromFile(countryCode, localeCode.getLanguage()));
        }
    }

    /**
     * Returns the holiday map for a country, or null if an argument is empty, no readable file
     * exists, or reading fails. The language-specific file under <holiday dir>/<country>/ is tried
     * first, then "default".
     */
    public HashMap<Integer, String> getHolidayFromFile(String coutryCode, String language) {
        boolean fileFound = false;
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(coutryCode)) {
            return null;
        }
        HashMap<Integer, String> holidays = null;
        String pathIcsDir = Utils.getFilePath(this.mIcsDirectory, coutryCode);
        File langFile = getLanguageFile(language, pathIcsDir);
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            if (!langFile.exists() || !langFile.canRead()) {
                langFile = new File(Utils.getFilePath(pathIcsDir, "default"));
            }
            if (langFile.exists() && langFile.canRead()) {
                fileFound = true;
                fileInputStream = new FileInputStream(langFile);
                inputStreamReader = new InputStreamReader(fileInputStream, CHARSET_UTF8);
                bufferedReader = new BufferedReader(inputStreamReader);
                Log.info(TAG, "use the resource language to display!");
                holidays = getHolidayFromStream(bufferedReader);
            }
            // Neither file was readable, so HolidayInfoParseService is queued to parse this
            // country's data again; this call still returns null.
            if (!fileFound) {
                Log.warning(TAG, "parse holidays file again");
                Intent holidayEvent = new Intent(this.mContext, HolidayInfoParseService.class);
                holidayEvent.putExtra("parse_file_name", coutryCode);
                HolidayInfoParseService.enqueueWork(this.mContext, holidayEvent);
            }
            closeFileStream(fileInputStream);
            closeInputStreamReader(inputStreamReader);
            closeBufferedReader(bufferedReader);
            return holidays;
        } catch (IOException | NumberFormatException e) {
            Log.error(TAG, "get holidays values occur exception");
            closeFileStream(fileInputStream);
            closeInputStreamReader(inputStreamReader);
            closeBufferedReader(bufferedReader);
            return null;
        } catch (Throwable th) {
            closeFileStream(fileInputStream);
            closeInputStreamReader(inputStreamReader);
            closeBufferedReader(bufferedReader);
            throw th;
        }
    }

    /**
     * Closes quietly, logging instead of throwing, so a failed close cannot mask the method's real
     * result.
     */
    private void closeFileStream(FileInputStream fileInputStream) {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                Log.error(TAG, "close fileInputStream failed");
            }
        }
    }

    private void closeInputStreamReader(InputStreamReader inputStreamReader) {
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                Log.error(TAG, "close inputStreamReader failed");
            }
        }
    }

    private void closeBufferedReader(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Log.error(TAG, "close reader failed");
            }
        }
    }

    /**
     * Picks the file name for the app's current configuration locale. For Burmese with the ZG
     * country or the Qaag script it picks MY-ZG; for English with the Qaag script, EN-GB.
     * Otherwise the language code is upper-cased, for example "fr" becomes "FR". English-locale
     * rules keep the result independent of the device's case mapping.
     */
    private File getLanguageFile(String language, String pathIcsDir) {
        File langFile;
        Locale curLocale = this.mContext.getResources().getConfiguration().locale;
        if (curLocale.getCountry().equals("ZG") && language.equals("my")) {
            langFile = new File(Utils.getFilePath(pathIcsDir, "MY-ZG"));
        } else if (curLocale.getScript().equals("Qaag") && language.equals("my")) {
            langFile = new File(Utils.getFilePath(pathIcsDir, "MY-ZG"));
        } else if (curLocale.getScript().equals("Qaag") && language.equals("en")) {
            langFile = new File(Utils.getFilePath(pathIcsDir, "EN-GB"));
        } else {
            langFile = new File(Utils.getFilePath(pathIcsDir, language.toUpperCase(new Locale("EN"))));
        }
        return langFile;
    }

    /**
     * Parses lines of the form key/name, where key is a yyyymmdd integer. Names for a repeated key
     * are appended with "_", so "20240101/A" and "20240101/B" give "A_B". Lines without "/" or
     * with a non-numeric key are logged and skipped.
     */
    private HashMap<Integer, String> getHolidayFromStream(BufferedReader bufferedReader) throws NumberFormatException, IOException {
        if (bufferedReader == null) {
            return null;
        }
        HashMap<Integer, String> tmphoildays = new HashMap();
        while (true) {
            String holiday = bufferedReader.readLine();
            if (holiday == null) {
                break;
            }
            // The limit of 2 splits only at the first "/", so holiday names may themselves contain
            // "/".
            String[] subStringArray = holiday.split("/", 2);
            if (subStringArray.length < 2) {
                Log.error(TAG, "getHolidayFromStream | but pairLength < 2");
            } else {
                try {
                    int holidayJulianDay = Integer.parseInt(subStringArray[0]);
                    String holidayResult = tmphoildays.get(Integer.valueOf(holidayJulianDay));
                    if (TextUtils.isEmpty(holidayResult)) {
                        holidayResult = subStringArray[1];
                    } else {
                        holidayResult = holidayResult + "_" + subStringArray[1];
                    }
                    tmphoildays.put(Integer.valueOf(holidayJulianDay), holidayResult);
                } catch (NumberFormatException e) {
                    Log.error(TAG, "getHolidayFromStream : happened NumberFormatException!");
                }
            }
        }
        // The reader is closed here on normal completion; the caller's later close on the same
        // reader has no further effect.
        bufferedReader.close();
        return tmphoildays;
    }

    /**
     * When HwUtils.isTaiWan() is true, drops the default locale's own country code from the
     * selection; an empty country code leaves the selection unchanged.
     */
    private void removeChineseHolidays() {
        if (this.mDisplayCountrySet == null) {
            return;
        }
        String os = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(os)) {
            if (HwUtils.isTaiWan()) {
                this.mDisplayCountrySet.remove(os);
            }
        }
    }
}
