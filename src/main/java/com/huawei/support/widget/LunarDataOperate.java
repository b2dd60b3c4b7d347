/*
 * Converts between Chinese lunar dates and Gregorian dates using bit-packed hex tables stored as
 * raw Android resources. getInstance builds one instance per process. Its constructor labels lunar
 * years 1898 to 2102 through LunarCalendar and decodes the all_month table into month lists, index
 * maps and month lengths. loadData decodes three consecutive per-year tables into maps from a
 * concatenated lunar date string to its packed line, and groups their days by lunar month.
 * lunarChangeWestern searches those cached maps and reloads around the requested year on a miss;
 * the five-argument form then falls back to clamping the day or dropping the leap marker through
 * changeDefault, with lookups and reloads sharing the cached state under one lock.
 */
package com.huawei.support.widget;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.huawei.support.widget.hwlunar.R;
import com.huawei.support.widget.lunar.LunarUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

/**
 * This class provides a mechanism for conversion between Lunar and western calendar. <br>
 * <p>You can create object of this class by calling OpenMethod like this: <br/>
 * <p><code><pre>LunarDataOperate.getInstance(this)<pre></code>
 */
public class LunarDataOperate {

    /**
     * Passed as isChangeType to the five-argument lunarChangeWestern. With this value,
     * changeDefault first retries in month mode. For a month containing the R.string.run text, it
     * also retries with that text removed.
     */
    public static final int CHANGE_TYPE_YEAR = 0;

    /**
     * With this change type, a day past the month's length is clamped to the month's last day,
     * ranked through mLunarDayIndex.
     */
    public static final int CHANGE_TYPE_MONTH = 1;

    private static final String TAG = "LunarDataOperate";

    private static final String SPLIT = "_";

    private static final String NULL_STRING = "";

    private static final String STRING_0 = "0";

    private static final int NUMBER_HEX = 16;

    /**
     * A formatted western date is four year digits, two month digits and two day digits;
     * westernDateFormat parses only strings of exactly this length.
     */
    private static final int WESTERN_DATE_LENGTH = 8;

    private static final int WESTERN_YEAR_DATA_START = 0;
    private static final int WESTERN_YEAR_DATA_END = 4;

    private static final int WESTERN_MONTH_DATA_START = 4;
    private static final int WESTERN_MONTH_DATA_END = 6;

    private static final int WESTERN_DAY_DATA_START = 6;
    private static final int WESTERN_DAY_DATA_END = 8;

    private static final int ARRAY_DEFAULT_LEN = 10;

    /**
     * decodeOneYearTableLine always yields this many fields, and oneYearIndexToStrings turns any
     * other length into an empty result.
     */
    private static final int ONE_YEAR_DECODE_LENGTH = 8;
    private static final int ONE_YEAR_DATA_WESTERN_MONTH_INDEX = 0;
    private static final int ONE_YEAR_DATA_WESTERN_DAY_INDEX = 1;
    private static final int ONE_YEAR_DATA_GAN_INDEX = 2;
    private static final int ONE_YEAR_DATA_ZHI_INDEX = 3;
    private static final int ONE_YEAR_DATA_LUNAR_YEAR_INDEX = 4;
    private static final int ONE_YEAR_DATA_LUNAR_LEAP_INDEX = 5;
    private static final int ONE_YEAR_DATA_LUNAR_MONTH_INDEX = 6;
    private static final int ONE_YEAR_DATA_LUNAR_DAY_INDEX = 7;

    /**
     * Bit offsets in a per-year table line: western month in bits 0 to 3, western day in 4 to 8,
     * gan in 9 to 12, zhi in 13 to 16, a one-bit year flag at 17, a leap flag at 18, lunar month
     * in 19 to 22 and lunar day in 23 to 27.
     */
    private static final int ONE_YEAR_DATA_WESTERN_DAY_OFFSET = 4;
    private static final int ONE_YEAR_DATA_GAN_OFFSET = 9;
    private static final int ONE_YEAR_DATA_ZHI_OFFSET = 13;
    private static final int ONE_YEAR_DATA_LUNAR_YEAR_OFFSET = 17;
    private static final int ONE_YEAR_DATA_LUNAR_LEAP_MONTH_OFFSET = 18;
    private static final int ONE_YEAR_DATA_LUNAR_MONTH_OFFSET = 19;
    private static final int ONE_YEAR_DATA_LUNAR_DAY_OFFSET = 23;

    private static final int MASK_1BIT = 0x1;
    private static final int MASK_4BIT = 0xf;
    private static final int MASK_5BIT = 0x1f;
    private static final int MASK_8BIT = 0xff;

    /**
     * Singleton held for the process lifetime; assigned only from the synchronized getInstance.
     */
    private static LunarDataOperate mLunarDataOperate = null;
    
    /**
     * Field count of decodeAllYearMonthTableLine's output. The four strings made from it are
     * western year, lunar year label, lunar month and the month's last day.
     */
    private static final int ALL_YEAR_MONTH_DECODE_LENGTH = 6;

    private static final int ALL_YEAR_MONTH_STRING_LENGTH = 4;
    private static final int ALL_YEAR_MONTH_WESTERN_YEAR_INDEX = 0;
    private static final int ALL_YEAR_MONTH_LUNAR_YEAR_INDEX = 1;
    private static final int ALL_YEAR_MONTH_LUNAR_MONTH_INDEX = 2;
    private static final int ALL_YEAR_MONTH_LUNAR_DAY_INDEX = 3;

    private static final int ALL_YEAR_DATA_GAN_INDEX = 1;
    private static final int ALL_YEAR_DATA_ZHI_INDEX = 2;
    private static final int ALL_YEAR_DATA_LUNAR_LEAP_INDEX = 3;
    private static final int ALL_YEAR_DATA_LUNAR_MONTH_INDEX = 4;
    private static final int ALL_YEAR_DATA_LUNAR_DAY_INDEX = 5;
    
    private static final int ALL_YEAR_DATA_WESTERN_YEAR_INDEX = 0;
    /**
     * Bit offsets in an all_month line: the low 8 bits hold the western year minus
     * WESTERN_YEAR_BASE_INDEX, then gan in bits 8 to 11, zhi in 12 to 15, leap flag at 16, month
     * in 17 to 20 and a one-bit month-length flag at 21.
     */
    private static final int ALL_YEAR_DATA_GAN_OFFSET = 8;
    private static final int ALL_YEAR_DATA_ZHI_OFFSET = 12;
    private static final int ALL_YEAR_DATA_LUNAR_LEAP_OFFSET = 16;
    private static final int ALL_YEAR_DATA_LUNAR_MONTH_OFFSET = 17;
    private static final int ALL_YEAR_DATA_LUNAR_DAY_OFFSET = 21;

    /**
     * findWesternTime reads the four-digit year from characters 4 to 7 of a lunar date key, which
     * holds only when the label part before the digits is four characters long.
     */
    private static final int LUNAR_YEAR_STRING_INDEX_BEGIN = 4;
    private static final int LUNAR_YEAR_STRING_INDEX_END = 8;

    /**
     * Ends of the supported western range; getMaxWesternDate uses the year after the maximum.
     */
    private static final int WESTERN_YEAR_MAX = 2100;
    private static final int WESTERN_YEAR_MIN = 1900;

    /**
     * Added to the 8-bit year field of an all_month line, so stored values 0 to 255 cover years
     * 1890 to 2145.
     */
    private static final int WESTERN_YEAR_BASE_INDEX = 1890;
    private static final int MIN_WESTERN_MONTH_INDEX = 0;
    private static final int MAX_WESTERN_DAY_INDEX = 31;

    /**
     * Base index into LunarUtils.LUNAR_DAY for a month's last day: the one-bit length flag adds 0
     * or 1, giving index 28 or 29 before the modulo.
     */
    private static final int LUNAR_TWEENTY_NINE_INDEX = 28;

    /**
     * init labels every year in this inclusive range, 2102 - 1898 + 1 = 205 years, matching the
     * size of the two year arrays.
     */
    private static final int LUNAR_YEAR_MAX = 2102;
    private static final int LUNAR_YEAR_MIN = 1898;

    /**
     * Positions in the four-string result of oneYearIndexToStrings.
     */
    private static final int DATA_WESTERN_DATE = 0;
    private static final int DATA_LUNAR_YEAR = 1;
    private static final int DATA_LUNAR_MONTH = 2;

    private static final int DATA_LUNAR_DAY = 3;

    private static final int DATA_WESTERN_LUNAR_DATA_LENGTH = 4;

    private Context mContext;

    /**
     * Year labels from LunarCalendar, index 0 for 1898 through 204 for 2102;
     * mAllLunarNumberYearStrings holds the same years as decimal text at the same indices.
     */
    private String[] mAllYearStrings = new String[205];

    private String[] mAllLunarNumberYearStrings = new String[205];

    /**
     * Year number to its index in the arrays above, keyed by the years 1898 to 2102 that init
     * iterates.
     */
    private SparseArray<Integer> mAllWesternYearIndex = new SparseArray<Integer>();

    private SparseArray<String> mAllWesternYearlunarYear = new SparseArray<String>();

    private SparseArray<String> mAllIndexLunarYear = new SparseArray<String>();

    /**
     * Year label to year number. lunarChangeWestern uses it to choose which per-year tables to
     * load. Labels passed in must therefore match the ones LunarCalendar produced here.
     */
    private Map<String, Integer> mAllLunarYearWesternYear = new HashMap<String, Integer>(
            ARRAY_DEFAULT_LEN);

    private Map<String, Integer> mAllLunarYearIndex = new HashMap<String, Integer>(
            ARRAY_DEFAULT_LEN);

    /**
     * Filled by loadAllMonth with the months of each run of adjacent all_month lines sharing a
     * western year. Each run is stored under that year here and, in mAllLunarYearToMonths, under
     * the run's first lunar year label; both maps hold the same list objects.
     */
    private Map<Integer, List<String>> mAllWesternYearToMonths = new HashMap<Integer, List<String>>(
            ARRAY_DEFAULT_LEN);

    /**
     * Line index in all_month to "label_month" and back; the separator keeps label and month apart
     * in these keys.
     */
    private Map<Integer, String> mAllIndexLunarYearMonth = new HashMap<Integer, String>(
            ARRAY_DEFAULT_LEN);

    private Map<String, Integer> mAllLunarYearMonthIndex = new HashMap<String, Integer>(
            ARRAY_DEFAULT_LEN);

    /**
     * Label plus month, with no separator, to the month's last day string; changeDefault reads it
     * to clamp days.
     */
    private Map<String, String> mAllLunarYearMonthMaxDay = new HashMap<String, String>(
            ARRAY_DEFAULT_LEN);

    private Map<String, List<String>> mAllLunarYearToMonths = new HashMap<String, List<String>>(
            ARRAY_DEFAULT_LEN);

    /**
     * Once loaded, each of these lists holds a single Map at index 0 from lunar label + month +
     * day to the raw hex line of that day. Together they cover the year passed to loadData and its
     * two neighbours.
     */
    private List<Object> mCurrentYearAllData = new ArrayList<Object>(ARRAY_DEFAULT_LEN);

    private List<Object> mLastYearAllData = new ArrayList<Object>(ARRAY_DEFAULT_LEN);

    private List<Object> mNextYearAllData = new ArrayList<Object>(ARRAY_DEFAULT_LEN);

    /**
     * Lunar label + month to the list of day strings of that month, filled by readOneYearData as
     * it walks the three year tables.
     */
    private Map<String, List<String>> mLunarYearMonthToDays = new HashMap<String, List<String>>(
            ARRAY_DEFAULT_LEN);

    /**
     * Lunar year, month and day of the month currently being collected into mDays. loadData resets
     * them, and they carry across its three reads so a month spanning two tables stays one list.
     */
    private String mloadLunarYear = null;

    private String mloadLunarMonth = null;

    private String mloadLunarDay = null;

    /**
     * Guards the cached year data and the month collection state for loadData and both
     * lunarChangeWestern methods.
     */
    private final Object lock = new Object();

    private List<String> mDays = new ArrayList<String>(ARRAY_DEFAULT_LEN);

    /**
     * Ranks the day strings that can end a month, built in init; changeDefault compares the rank
     * of a requested day with the rank of the month's last day.
     */
    private Map<String, Integer> mLunarDayIndex = new HashMap<String, Integer>(ARRAY_DEFAULT_LEN);

    private LunarCalendar mLunarCalendar;

    /**
     * Creates an LunarDataOperate instance. It is private since it's a single Instance.
     *
     * @param context the context
     */
    private LunarDataOperate(Context context) {
        // Only the application context is kept, so the singleton's lifetime is not tied to the
        // caller's context.
        this.mContext = context.getApplicationContext();
        mLunarCalendar = new LunarCalendar(mContext);
        // init must run after mLunarCalendar exists, because it labels every year through it.
        init();
    }

    private static LunarDataOperate getmLunarDataOperate() {
        return mLunarDataOperate;
    }

    private static void setmLunarDataOperate(LunarDataOperate mLunarDataOperate) {
        LunarDataOperate.mLunarDataOperate = mLunarDataOperate;
    }

    /**
     * Gets a single Instance of LunarDataOperate.
     *
     * @param context the application context
     * @return a single Instance of LunarDataOperate
     */
    public static synchronized LunarDataOperate getInstance(Context context) {
        // Lazy creation under the class lock; the context argument of later calls is ignored once
        // the instance exists.
        if (mLunarDataOperate == null) {
            setmLunarDataOperate(new LunarDataOperate(context));
        }
        return getmLunarDataOperate();
    }

    private void init() {
        Log.w(TAG, "init ");
        // i is the array index running in step with year: 1898 gives 0, 2102 gives 204.
        int i = 0;
        int lunarYearMaxNum = LUNAR_YEAR_MAX + 1;
        String lunarYear;
        int lunarDays = 8;
        for (int year = LUNAR_YEAR_MIN; year < lunarYearMaxNum; year++) {
            // Sets the calendar to (year, 8, 8); only the year label read back from it is kept.
            mLunarCalendar.setLunarDate(year, lunarDays, lunarDays);
            lunarYear = mLunarCalendar.getChineseYearJian();
            mAllYearStrings[i] = lunarYear;
            mAllLunarNumberYearStrings[i] = String.valueOf(year);
            mAllWesternYearIndex.put(year, i);
            mAllWesternYearlunarYear.put(year, lunarYear);
            mAllIndexLunarYear.put(i, lunarYear);
            mAllLunarYearWesternYear.put(lunarYear, year);
            mAllLunarYearIndex.put(lunarYear, i);
            i++;
        }

        loadAllMonth();

        // Ranks of end-of-month day strings built from resource text: chinese_twenty+eight is 1,
        // chinese_twenty+nine is 2, and both chinese_thirty forms share 3. A day ranked higher
        // than the month's last day gets clamped.
        mLunarDayIndex.put(mContext.getString(R.string.chinese_twenty)
                + mContext.getString(R.string.eight), 1);
        mLunarDayIndex.put(mContext.getString(R.string.chinese_twenty)
                + mContext.getString(R.string.nine), 2);
        mLunarDayIndex.put(mContext.getString(R.string.chinese_thirty), 3);
        mLunarDayIndex.put(mContext.getString(R.string.chinese_thirty)
                + mContext.getString(R.string.one), 3);
    }

    private void loadAllMonth() {
        InputStream is = null;
        BufferedReader br = null;
        String lineRead = null;
        int lineIndex = 0;
        try {
            is = mContext.getResources().openRawResource(R.raw.all_month);
            br = new BufferedReader(new InputStreamReader(is));
            String westernYear = null;
            String lunarYear = null;
            // Collects the lunar months of the current run of lines with the same western year.
            List<String> months = new ArrayList<String>(ARRAY_DEFAULT_LEN);
            while ((lineRead = br.readLine()) != null) {
                int allYearMonthLineInHex = parseStringToHex(lineRead);
                int[] result = decodeAllYearMonthTableLine(allYearMonthLineInHex);

                String[] allYearMonthOut = allYearMonthIndexToStrings(result);
                if (allYearMonthOut == null
                        || allYearMonthOut.length != ALL_YEAR_MONTH_STRING_LENGTH) {
                    Log.e(TAG, "decode error");
                    // Stops reading on a decode error; runs already stored stay, and the partial
                    // run is stored after the loop.
                    break;
                } else {
                    // Three lookups for the same month: line index to key, key to line index, and
                    // label+month to last day.
                    mAllIndexLunarYearMonth.put(lineIndex, allYearMonthOut[ALL_YEAR_MONTH_LUNAR_YEAR_INDEX]
                            + SPLIT + allYearMonthOut[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX]);
                    mAllLunarYearMonthIndex.put(allYearMonthOut[ALL_YEAR_MONTH_LUNAR_YEAR_INDEX]
                            + SPLIT + allYearMonthOut[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX], lineIndex);
                    mAllLunarYearMonthMaxDay.put(allYearMonthOut[ALL_YEAR_MONTH_LUNAR_YEAR_INDEX]
                            + allYearMonthOut[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX],
                            allYearMonthOut[ALL_YEAR_MONTH_LUNAR_DAY_INDEX]);
                    // The first line opens the first run.
                    if (westernYear == null) {
                        westernYear = allYearMonthOut[ALL_YEAR_MONTH_WESTERN_YEAR_INDEX];
                        lunarYear = allYearMonthOut[ALL_YEAR_MONTH_LUNAR_YEAR_INDEX];
                        months.add(allYearMonthOut[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX]);
                    } else if (westernYear.equals(allYearMonthOut[ALL_YEAR_MONTH_WESTERN_YEAR_INDEX])) {
                        months.add(allYearMonthOut[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX]);
                    } else {
                        // Western year changed: the finished run is stored under its year and
                        // label, then a new list is started so the stored one is not modified.
                        try {
                            mAllWesternYearToMonths.put(Integer.parseInt(westernYear), months);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "parse string to int error, westernYear = " + westernYear);
                        }
                        mAllLunarYearToMonths.put(lunarYear, months);
                        months = new ArrayList<String>(ARRAY_DEFAULT_LEN);
                        westernYear = allYearMonthOut[ALL_YEAR_MONTH_WESTERN_YEAR_INDEX];
                        lunarYear = allYearMonthOut[ALL_YEAR_MONTH_LUNAR_YEAR_INDEX];
                        months.add(allYearMonthOut[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX]);
                    }
                    lineIndex++;
                }
            }
            // The last run never meets a year change inside the loop, so it is stored here.
            if (westernYear != null) {
                try {
                    mAllWesternYearToMonths.put(Integer.parseInt(westernYear), months);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parse string to int error, westernYear = " + westernYear);
                }
                mAllLunarYearToMonths.put(lunarYear, months);
            }
        } catch (IOException e) {
            Log.e(TAG, "loadAllMonth has an Exception.");
        } finally {
            // Both are closed whether reading finished, broke off or threw.
            LunarUtils.closeInputStream(is);
            LunarUtils.closeBufferedReader(br);
        }
    }

    /**
     * Parses a line as base-16 text into an int, returning 0 for null.
     */
    private int parseStringToHex(String str) {
        int ret = 0;
        try {
            ret = str == null ? 0 : Integer.parseInt(str, NUMBER_HEX);
        } catch (IllegalFormatException e) {
            Log.e(TAG, "parse string to hex error, hexStr = " + str);
        }
        return ret;
    }

    /**
     * Unpacks an all_month line into western year, gan, zhi, leap flag, month index and length
     * flag. Shift binds tighter than &, so each field is shifted down and then masked. Example:
     * 0x220A gives year 0x0A + 1890 = 1900, gan 2, zhi 2 and zeros for the rest.
     */
    private int[] decodeAllYearMonthTableLine(int hexInt) {
        int[] out = new int[] {
                (hexInt & MASK_8BIT)
                        + WESTERN_YEAR_BASE_INDEX,
                hexInt >> ALL_YEAR_DATA_GAN_OFFSET & MASK_4BIT,
                hexInt >> ALL_YEAR_DATA_ZHI_OFFSET & MASK_4BIT,
                hexInt >> ALL_YEAR_DATA_LUNAR_LEAP_OFFSET & MASK_1BIT,
                hexInt >> ALL_YEAR_DATA_LUNAR_MONTH_OFFSET & MASK_4BIT,
                hexInt >> ALL_YEAR_DATA_LUNAR_DAY_OFFSET & MASK_1BIT
        };
        return out;
    }

    /**
     * Turns the six decoded fields into western year text, a year label, a month name and the
     * month's last day. Each table index is reduced modulo the table length, so an out-of-range
     * field wraps instead of throwing.
     */
    private String[] allYearMonthIndexToStrings(int[] in) {
        String[] out;
        if (in.length != ALL_YEAR_MONTH_DECODE_LENGTH) {
            Log.e(TAG, "decode error");
            out = new String[0];
        } else {
            out = new String[ALL_YEAR_MONTH_STRING_LENGTH];
            out[ALL_YEAR_MONTH_WESTERN_YEAR_INDEX] = "" + in[ALL_YEAR_DATA_WESTERN_YEAR_INDEX];
            // The label is the gan entry + zhi entry + zodiac entry (both picked by the zhi field)
            // + a fixed character + the western year digits. readOneYearData builds its labels the
            // same way, so keys from both tables line up.
            out[ALL_YEAR_MONTH_LUNAR_YEAR_INDEX] = LunarUtils.TIAN_GAN[in[ALL_YEAR_DATA_GAN_INDEX]
                    % LunarUtils.TIAN_GAN.length]
                    + LunarUtils.DI_ZHI[in[ALL_YEAR_DATA_ZHI_INDEX] % LunarUtils.DI_ZHI.length]
                    + LunarUtils.ZODIAC[in[ALL_YEAR_DATA_ZHI_INDEX] % LunarUtils.ZODIAC.length]
                    + "\u5e74" + in[ALL_YEAR_DATA_WESTERN_YEAR_INDEX];
            // A set leap flag prefixes the month name with a fixed character, so leap and normal
            // months get distinct keys.
            if (in[ALL_YEAR_DATA_LUNAR_LEAP_INDEX] == 0) {
                out[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX] = LunarUtils.LUNAR_MONTH[in[ALL_YEAR_DATA_LUNAR_MONTH_INDEX]
                        % LunarUtils.LUNAR_MONTH.length];
            } else {
                out[ALL_YEAR_MONTH_LUNAR_MONTH_INDEX] = "\u95f0"
                        + LunarUtils.LUNAR_MONTH[in[ALL_YEAR_DATA_LUNAR_MONTH_INDEX]
                        % LunarUtils.LUNAR_MONTH.length];
            }
            // Length flag 0 picks LUNAR_DAY[28] and flag 1 picks LUNAR_DAY[29], each taken modulo
            // the table length.
            out[ALL_YEAR_MONTH_LUNAR_DAY_INDEX] = LunarUtils.LUNAR_DAY[(in[ALL_YEAR_DATA_LUNAR_DAY_INDEX]
                    + LUNAR_TWEENTY_NINE_INDEX)
                    % LunarUtils.LUNAR_DAY.length];
        }

        return out;
    }

    /**
     * Change Lunar date into western calendar.
     *
     * @param lunarYear  the year of the Lunar you need to change.
     * @param lunarMonth the month of the Lunar you need to change.
     * @param lunarDay   the day of the Lunar you need to change.
     * @param isDefault  The method can return an object when cannot find the Western calendar.
     * @return GregorianCalendar western calendar you need.
     */
    public GregorianCalendar lunarChangeWestern(String lunarYear, String lunarMonth,
                                                String lunarDay, boolean isDefault) {
        // Searches the cached tables in the order current, next, last. The key is the plain
        // concatenation of label, month and day, matching readOneYearData's keys.
        synchronized (lock) {
            GregorianCalendar des = null;
            // Western year used to reload tables on a miss; looked up before any search.
            int currentYear = mAllLunarYearWesternYear.get(lunarYear);
            String lunarCompare = lunarYear + lunarMonth + lunarDay;
            if (!mCurrentYearAllData.isEmpty()) {
                des = findWesternTime(mCurrentYearAllData, lunarCompare);
            }
            if (des == null && !mNextYearAllData.isEmpty()) {
                des = findWesternTime(mNextYearAllData, lunarCompare);
            }
            if (des == null && !mLastYearAllData.isEmpty()) {
                des = findWesternTime(mLastYearAllData, lunarCompare);
            }
            if (des == null) {
                // On a miss, the three tables are reloaded around the label's year, and only
                // current and next are searched again. A per-year table for western year Y holds
                // only lunar years Y and Y-1, so lunar year N lies in tables N and N+1.
                loadData(currentYear);
                if (!mCurrentYearAllData.isEmpty()) {
                    des = findWesternTime(mCurrentYearAllData, lunarCompare);
                }
                if (des == null && !mNextYearAllData.isEmpty()) {
                    des = findWesternTime(mNextYearAllData, lunarCompare);
                }
                // isDefault turns a miss into the current date and time rather than null.
                if (des == null && isDefault) {
                    des = new GregorianCalendar();
                }
            }

            return des;
        }
    }

    /**
     * Change Lunar date into western calendar.
     *
     * @param lunarYear    the year of the Lunar you need to change.
     * @param lunarMonth   the month of the Lunar you need to change.
     * @param lunarDay     the day of the Lunar you need to change.
     * @param isChangeType the type of change: 0 (CHANGE_TYPE_YEAR) means the year changed,
     *                     1 (CHANGE_TYPE_MONTH) means the month changed.
     * @param isDefault    The method can return an object when cannot find the Western calendar.
     * @return GregorianCalendar western calendar you need.
     */
    public GregorianCalendar lunarChangeWestern(String lunarYear, String lunarMonth,
                                                String lunarDay, int isChangeType, boolean isDefault) {
        // Same search and reload as the four-argument form; only the handling of a final miss
        // differs.
        synchronized (lock) {
            GregorianCalendar des = null;
            int currentYear = mAllLunarYearWesternYear.get(lunarYear);
            String lunarCompare = lunarYear + lunarMonth + lunarDay;
            if (!mCurrentYearAllData.isEmpty()) {
                des = findWesternTime(mCurrentYearAllData, lunarCompare);
            }
            if (des == null && !mNextYearAllData.isEmpty()) {
                des = findWesternTime(mNextYearAllData, lunarCompare);
            }
            if (des == null && !mLastYearAllData.isEmpty()) {
                des = findWesternTime(mLastYearAllData, lunarCompare);
            }
            if (des == null) {
                loadData(currentYear);
                if (!mCurrentYearAllData.isEmpty()) {
                    des = findWesternTime(mCurrentYearAllData, lunarCompare);
                }
                if (des == null && !mNextYearAllData.isEmpty()) {
                    des = findWesternTime(mNextYearAllData, lunarCompare);
                }
                if (des == null) {
                    // A final miss is retried by changeDefault according to isChangeType. Its
                    // nested lunarChangeWestern calls re-enter lock, which Java monitors allow on
                    // the same thread.
                    des = changeDefault(lunarYear, lunarMonth, lunarDay, isChangeType, isDefault);
                }
            }

            return des;
        }
    }

    /**
     * Retries a lunar date that has no exact table entry. Month mode clamps the day, and year mode
     * first tries month mode and then, for a leap month, the month without the run text. Nested
     * calls pass isDefault false, so only this method's own branches return the current-time
     * fallback.
     */
    private GregorianCalendar changeDefault(String lunarYear, String lunarMonth, String lunarDay,
                                            int isChange, boolean isDefault) {
        GregorianCalendar des = null;
        if (isChange == CHANGE_TYPE_MONTH) {
            // Keyed as label + month without a separator, as loadAllMonth stored it.
            String maxDay = mAllLunarYearMonthMaxDay.get(lunarYear + lunarMonth);
            if (maxDay != null) {
                int maxDayIndex = mLunarDayIndex.get(maxDay);
                int currentDayIndex = mLunarDayIndex.get(lunarDay);
                // Example: a day of rank 3 in a month ending at rank 2 is retried with the month's
                // last day. If the day's rank is not higher, the result stays null even when
                // isDefault is true.
                if (currentDayIndex > maxDayIndex) {
                    des = lunarChangeWestern(lunarYear, lunarMonth, maxDay, false);
                }
            } else {
                if (isDefault) {
                    des = new GregorianCalendar();
                }
            }
        } else if (isChange == CHANGE_TYPE_YEAR) {
            // Year mode with a leap month: try the same leap month with day clamping, then the
            // month without the run text as an exact date, then that month with clamping.
            if (lunarMonth.indexOf(mContext.getString(R.string.run)) != -1) {
                des = lunarChangeWestern(lunarYear, lunarMonth, lunarDay, CHANGE_TYPE_MONTH, false);
                if (des == null) {
                    String runTemp = mContext.getString(R.string.run);
                    String newlunarMonth = lunarMonth.replace(runTemp, NULL_STRING);
                    des = lunarChangeWestern(lunarYear, newlunarMonth, lunarDay, false);
                    if (des == null) {
                        des = lunarChangeWestern(lunarYear, newlunarMonth, lunarDay,
                                CHANGE_TYPE_MONTH, false);
                        if (des == null && isDefault) {
                            des = new GregorianCalendar();
                        }
                    }
                }
            } else {
                // Plain month in year mode: only the clamped retry.
                des = lunarChangeWestern(lunarYear, lunarMonth, lunarDay, CHANGE_TYPE_MONTH, false);
                if (des == null) {
                    if (isDefault) {
                        des = new GregorianCalendar();
                    }
                }
            }
        } else {
            // Any other change type yields the default or null.
            if (isDefault) {
                des = new GregorianCalendar();
            }
        }
        return des;
    }

    /**
     * Looks up the packed line for a lunar date key in element 0 of a year list and rebuilds the
     * western date from it. Returns null when the key is absent.
     */
    private GregorianCalendar findWesternTime(List<Object> yearAllData, String lunarCompare) {
        Map<String, String> map;
        GregorianCalendar des = null;
        map = (Map<String, String>) yearAllData.get(0);
        if (map.get(lunarCompare) != null) {
            String lineRead = map.get(lunarCompare);
            int oneYearDataLineInHex = parseStringToHex(lineRead);
            // Only western month (bits 0 to 3), western day (bits 4 to 8) and the year flag (bit
            // 17) are read, the same bits decodeOneYearTableLine uses for them.
            int[] decodeTableLine = new int[] {
                    oneYearDataLineInHex & MASK_4BIT,
                    oneYearDataLineInHex >> 4 & MASK_5BIT,
                    oneYearDataLineInHex >> 17 & MASK_1BIT,
            };

            int westernYear = 0;
            String lunarYearForWestern = lunarCompare.substring(LUNAR_YEAR_STRING_INDEX_BEGIN,
                    LUNAR_YEAR_STRING_INDEX_END);
            try {
                // Inverse of oneYearIndexToStrings, which set the label year to western year minus
                // the flag: a label year 1900 with flag 1 comes from western year 1901. A parse
                // failure leaves westernYear at 0.
                westernYear = Integer.parseInt(lunarYearForWestern) + decodeTableLine[2];
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse string to int error, lunarYear = " + lunarYearForWestern);
            }
            // Joins the year digits with month and day table entries; westernDateFormat then
            // parses the result.
            String westernDate = westernYear
                    + LunarUtils.WESTERN_MONTH[decodeTableLine[0] % LunarUtils.WESTERN_MONTH.length]
                    + LunarUtils.WESTERN_DAY[decodeTableLine[1] % LunarUtils.WESTERN_DAY.length];
            des = westernDateFormat(westernDate);
        }
        return des;
    }

    /**
     * Parses yyyyMMdd text into a calendar that starts at the current time. Only year, month and
     * day are set, so the time of day stays current. A wrong length or a parse failure returns the
     * current date.
     */
    private GregorianCalendar westernDateFormat(String date) {
        GregorianCalendar des = new GregorianCalendar();
        if (date.length() == WESTERN_DATE_LENGTH) {
            String year = date.substring(WESTERN_YEAR_DATA_START, WESTERN_YEAR_DATA_END);
            String monthString = date.substring(WESTERN_MONTH_DATA_START, WESTERN_MONTH_DATA_END);
            String day = date.substring(WESTERN_DAY_DATA_START, WESTERN_DAY_DATA_END);
            // Drops a leading zero from the month: "05" becomes "5", while "10" keeps its zero
            // because it sits at position 1.
            if (monthString.indexOf(STRING_0) != -1
                    && monthString.indexOf(STRING_0) != 1) {
                monthString = monthString.substring(1, 2);
            }
            try {
                int month = Integer.parseInt(monthString);
                int dayInt = Integer.parseInt(day);
                int yearInt = Integer.parseInt(year);
                // Calendar months count from 0, hence month - 1.
                des.set(yearInt, month - 1, dayInt);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse string to int error.");
            }
        }
        return des;
    }

    /**
     * Load lunar date data by western year.Default current year data is
     * loaded,as well as last year and next year.
     *
     * @param year The year need to selected.
     */
    public void loadData(int year) {
        synchronized (lock) {
            // Resets the month collection state so day grouping restarts with this load.
            mloadLunarYear = null;
            mloadLunarMonth = null;
            mloadLunarDay = null;
            mDays = new ArrayList<String>(ARRAY_DEFAULT_LEN);

            if (!mLunarYearMonthToDays.isEmpty()) {
                // A new map replaces a non-empty one, so a map obtained earlier from
                // getmLunarYearMonthToDays keeps its old contents.
                mLunarYearMonthToDays = new HashMap<String, List<String>>(ARRAY_DEFAULT_LEN);
            }
            // Resource id arithmetic: year_1899 + (year - 1899), so 2000 maps to year_1899 + 101.
            // This requires the year_NNNN raw resources to have consecutive ids in year order.
            int currentYearId = R.raw.year_1899 + year - LUNAR_YEAR_MIN - 1;
            int lastYearId = currentYearId - 1;
            int nextYearId = currentYearId + 1;
            // Read in the order last, current, next: month collection state carries from one read
            // to the next, so a month spanning a table boundary is grouped in date order.
            mLastYearAllData = readOneYearData(lastYearId);
            mCurrentYearAllData = readOneYearData(currentYearId);
            mNextYearAllData = readOneYearData(nextYearId);
        }
    }

    /**
     * Reads one per-year table: the first line is the western year in hex, each later line a
     * packed day. Returns a list holding one map from label + month + day to the raw line. If the
     * year line does not parse or reading throws, the list is empty; a decode error returns null.
     */
    private List<Object> readOneYearData(int id) {
        InputStream is = null;
        BufferedReader br = null;
        List<Object> yearAllData = null;
        int year = 0;
        Map<String, String> lunarDateToData = new HashMap<String, String>(ARRAY_DEFAULT_LEN);
        yearAllData = new ArrayList<Object>(ARRAY_DEFAULT_LEN);
        try {
            is = mContext.getResources().openRawResource(id);
            br = new BufferedReader(new InputStreamReader(is));
            // Day string that starts a lunar month, made from two resource strings; grouping
            // begins only at the first such day.
            String monthFirstDay = mContext.getString(R.string.chinese_chu)
                    + mContext.getString(R.string.one);
            String line = br.readLine();
            try {
                // The year is parsed as hex, so a header of 7D0 gives 2000.
                year = Integer.parseInt(line, NUMBER_HEX);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse string to hex error, line = " + line);
                return yearAllData;
            }

            while ((line = br.readLine()) != null) {
                int oneYearDataLineInHex = parseStringToHex(line);
                int[] result = decodeOneYearTableLine(oneYearDataLineInHex);
                String[] tmp = oneYearIndexToStrings(result, year);
                if (tmp == null || tmp.length != DATA_WESTERN_LUNAR_DATA_LENGTH) {
                    Log.e(TAG, "decode error");
                    yearAllData = null;
                    return yearAllData;
                } else {
                    // Every decoded day goes into the lookup map, including days before the first
                    // month start.
                    lunarDateToData.put(tmp[DATA_LUNAR_YEAR]
                            + tmp[DATA_LUNAR_MONTH]
                            + tmp[DATA_LUNAR_DAY], line);
                    // Opens the first group when the first month-start day appears; days met
                    // before that are logged and left out of mDays.
                    if (mloadLunarMonth == null
                            && monthFirstDay.equals(tmp[DATA_LUNAR_DAY])) {
                        mloadLunarMonth = tmp[DATA_LUNAR_MONTH];
                        mloadLunarYear = tmp[DATA_LUNAR_YEAR];
                        mloadLunarDay = tmp[DATA_LUNAR_DAY];
                        mDays.add(mloadLunarDay);
                    } else if (mloadLunarMonth != null
                            && tmp[DATA_LUNAR_MONTH].equals(mloadLunarMonth)) {
                        // Same month name as the open group, so the day is appended.
                        mloadLunarDay = tmp[DATA_LUNAR_DAY];
                        mDays.add(mloadLunarDay);
                    } else if (mloadLunarMonth != null) {
                        // Different month name: putStringsToLunar stores the finished group and
                        // opens a new one with this day.
                        putStringsToLunar(tmp);
                    } else {
                        Log.e(TAG, "load data error");
                    }
                }
            }
            // The map is added only after the whole file is read; the month still open stays in
            // mDays for the next read.
            yearAllData.add(lunarDateToData);
        } catch (IOException e) {
            Log.e(TAG, "readOneYearData has an Exception.");
        } finally {
            LunarUtils.closeInputStream(is);
            LunarUtils.closeBufferedReader(br);
        }

        return yearAllData;
    }

    /**
     * Unpacks a per-year line into eight fields. Example: 0xA00F3 gives western month 3, western
     * day 15, gan 0, zhi 0, year flag 1, leap 0, lunar month 1 and lunar day 0.
     */
    private int[] decodeOneYearTableLine(int hexInt) {
        int[] out = new int[] {
                hexInt & MASK_4BIT,
                hexInt >> ONE_YEAR_DATA_WESTERN_DAY_OFFSET & MASK_5BIT,
                hexInt >> ONE_YEAR_DATA_GAN_OFFSET & MASK_4BIT,
                hexInt >> ONE_YEAR_DATA_ZHI_OFFSET & MASK_4BIT,
                hexInt >> ONE_YEAR_DATA_LUNAR_YEAR_OFFSET & MASK_1BIT,
                hexInt >> ONE_YEAR_DATA_LUNAR_LEAP_MONTH_OFFSET & MASK_1BIT,
                hexInt >> ONE_YEAR_DATA_LUNAR_MONTH_OFFSET & MASK_4BIT,
                hexInt >> ONE_YEAR_DATA_LUNAR_DAY_OFFSET & MASK_5BIT
        };
        return out;
    }

    /**
     * Builds western date text, year label, month name and day name for one decoded line of the
     * table for the given western year.
     */
    private String[] oneYearIndexToStrings(int[] in, int year) {
        String[] out;
        if (in == null || in.length != ONE_YEAR_DECODE_LENGTH) {
            Log.e(TAG, "decode error");
            out = new String[0];
        } else {
            out = new String[DATA_WESTERN_LUNAR_DATA_LENGTH];
            out[DATA_WESTERN_DATE] = year
                    + LunarUtils.WESTERN_MONTH[in[ONE_YEAR_DATA_WESTERN_MONTH_INDEX]
                    % LunarUtils.WESTERN_MONTH.length]
                    + LunarUtils.WESTERN_DAY[in[ONE_YEAR_DATA_WESTERN_DAY_INDEX]
                    % LunarUtils.WESTERN_DAY.length];
            // The label year is the western year minus the flag: western 1901 with flag 1 gives a
            // label ending in 1900.
            int lunarYear = year - in[ONE_YEAR_DATA_LUNAR_YEAR_INDEX];
            out[DATA_LUNAR_YEAR] =
                    (LunarUtils.TIAN_GAN[in[ONE_YEAR_DATA_GAN_INDEX] % LunarUtils.TIAN_GAN.length]
                            + LunarUtils.DI_ZHI[in[ONE_YEAR_DATA_ZHI_INDEX]
                            % LunarUtils.DI_ZHI.length]
                            + LunarUtils.ZODIAC[in[ONE_YEAR_DATA_ZHI_INDEX]
                            % LunarUtils.ZODIAC.length]
                            + "\u5e74" + lunarYear);
            if (in[ONE_YEAR_DATA_LUNAR_LEAP_INDEX] == 0) {
                out[DATA_LUNAR_MONTH] = LunarUtils.LUNAR_MONTH[in[ONE_YEAR_DATA_LUNAR_MONTH_INDEX]
                        % LunarUtils.LUNAR_MONTH.length];
            } else {
                out[DATA_LUNAR_MONTH] = "\u95f0"
                        + LunarUtils.LUNAR_MONTH[in[ONE_YEAR_DATA_LUNAR_MONTH_INDEX]
                        % LunarUtils.LUNAR_MONTH.length];
            }
            // Unlike the all_month decoder, the day field indexes LUNAR_DAY directly, modulo its
            // length.
            out[DATA_LUNAR_DAY] = LunarUtils.LUNAR_DAY[in[ONE_YEAR_DATA_LUNAR_DAY_INDEX]
                    % LunarUtils.LUNAR_DAY.length];
        }

        return out;
    }

    /**
     * Stores mDays under the open group's label + month and starts a fresh list, so the stored one
     * is no longer appended to. The new line's day becomes that list's first entry.
     */
    private void putStringsToLunar(String[] in) {
        if (in == null || in.length != DATA_WESTERN_LUNAR_DATA_LENGTH) {
            return;
        }
        mLunarYearMonthToDays.put(mloadLunarYear + mloadLunarMonth, mDays);
        mDays = new ArrayList<String>(ARRAY_DEFAULT_LEN);
        mloadLunarMonth = in[DATA_LUNAR_MONTH];
        mloadLunarYear = in[DATA_LUNAR_YEAR];
        mloadLunarDay = in[DATA_LUNAR_DAY];
        mDays.add(mloadLunarDay);
    }

    /**
     * Get the max Western date we provided.
     *
     * @return the max Western date.
     */
    public static GregorianCalendar getMaxWesternDate() {
        GregorianCalendar max = new GregorianCalendar();
        // Month index 0 is January, so this is 27 January 2101, at the current time of day.
        max.set(WESTERN_YEAR_MAX + 1, MIN_WESTERN_MONTH_INDEX, MAX_WESTERN_DAY_INDEX - 4);
        return max;
    }

    /**
     * Get the min Western date we provided.
     *
     * @return the min Western date.
     */
    public static GregorianCalendar getMinWesternDate() {
        GregorianCalendar min = new GregorianCalendar();
        // 31 January 1900, at the current time of day.
        min.set(WESTERN_YEAR_MIN, MIN_WESTERN_MONTH_INDEX
                , MAX_WESTERN_DAY_INDEX);
        return min;
    }

    /**
     * Gets all lunar year strings.
     *
     * @return the all lunar year strings
     */
    public String[] getmAllYearStrings() {
        // Returns the internal array itself; changes made by the caller alter this instance's
        // state.
        return mAllYearStrings;
    }

    /**
     * Gets all lunar number year strings.
     *
     * @return the all lunar number year strings
     */
    public String[] getmAllLunarNumberYearStrings() {
        return mAllLunarNumberYearStrings;
    }

    /**
     * Gets all western year lunar year.
     *
     * @return the all western year lunar year
     */
    public SparseArray<String> getmAllWesternYearlunarYear() {
        // Like the other getters, returns the live field rather than a copy.
        return mAllWesternYearlunarYear;
    }

    /**
     * Gets all index lunar year.
     *
     * @return the all index lunar year
     */
    public SparseArray<String> getmAllIndexLunarYear() {
        return mAllIndexLunarYear;
    }

    /**
     * Gets all lunar year western year.
     *
     * @return the all lunar year western year
     */
    public Map<String, Integer> getmAllLunarYearWesternYear() {
        return mAllLunarYearWesternYear;
    }

    /**
     * Gets all lunar year index.
     *
     * @return the all lunar year index
     */
    public Map<String, Integer> getmAllLunarYearIndex() {
        return mAllLunarYearIndex;
    }

    /**
     * Gets all index lunar year month.
     *
     * @return the all index lunar year month
     */
    public Map<Integer, String> getmAllIndexLunarYearMonth() {
        return mAllIndexLunarYearMonth;
    }

    /**
     * Gets all lunar year month index.
     *
     * @return the all lunar year month index
     */
    public Map<String, Integer> getmAllLunarYearMonthIndex() {
        return mAllLunarYearMonthIndex;
    }

    /**
     * Gets all lunar year to months.
     *
     * @return the all lunar year to months
     */
    public Map<String, List<String>> getmAllLunarYearToMonths() {
        // The lists inside are the same objects stored under western years in
        // mAllWesternYearToMonths.
        return mAllLunarYearToMonths;
    }

    /**
     * Gets lunar year month to days.
     *
     * @return the lunar year month to days
     */
    public Map<String, List<String>> getmLunarYearMonthToDays() {
        // Returns the map current at call time; the next loadData may replace the field with a new
        // map.
        return mLunarYearMonthToDays;
    }

}
