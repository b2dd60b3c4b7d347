/*
 * Builds TV month-view data by passing lunar text to LunarCalendar and solar holidays to
 * GetHolidayData, and by parsing subscribed recess records. isAnalyzeRecessInfo reads the display
 * setting and every recess JSON string, sizes the arrays, then lets analyzeData store, at one
 * shared index per record, the Julian day of January 1 of its year plus its make-up workday and
 * day-off sets. isFreeDayOrWorkDay reads those structures, so it reports both false until
 * isAnalyzeRecessInfo has returned true. The two lists are guarded by separate static locks; the
 * flag and the Julian-day array are not.
 */
package com.huawei.calendar.tv.presenter;

import android.content.Context;

import com.android.calendar.Log;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.holiday.utils.GetHolidayData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV电视，显示月视图数据
 */
public class TvMonthPresenterImpl implements ITvMonthPresenter {

    private static final String TAG = "TvMonthPresenterImpl";

    private LunarCalendar mLunarCalendar;

    /**
     * Entry i belongs to mRecessInfoJuliandays[i] and holds day offsets from that year's January 1
     * as strings; a record that failed to parse leaves a null entry.
     */
    private ArrayList<HashSet<String>> mFreedayList;

    private ArrayList<HashSet<String>> mWorkdayList;

    /**
     * Sized to the full record list, so slots past the count of non-null strings stay 0, as does
     * the slot of any record that failed to parse.
     */
    private int[] mRecessInfoJuliandays;

    private static final TimeZone STANDARD_TIMEZONE = TimeZone.getTimeZone("GMT");

    /**
     * Static, so every instance shares the same lock even though each instance owns its own lists.
     */
    private static final Object WORK_DAY_LIST_LOCK = new Object();

    private static final Object FREE_DAY_LIST_LOCK = new Object();

    private static final String FREEDAY = "freeday";

    private static final String WORKDAY = "workday";

    private static final String YEAR = "year";

    /**
     * Length of the result of isFreeDayOrWorkDay: index 0 is day off, index 1 is make-up workday.
     */
    private static final int COUNT = 2;

    private boolean mIsShowRecessInfo;

    public TvMonthPresenterImpl(Context context) {
        mLunarCalendar = new LunarCalendar(context);
    }

    /**
     * 阴历数据获取
     */
    @Override
    public String getChineseInfo() {
        return mLunarCalendar.getChineseInfo();
    }

    @Override
    public void setLunarDate(int year, int monthOfYear, int dayOfMonth, int julianDay) {
        // The julianDay argument is not passed on; 0 is passed instead.
        mLunarCalendar.setLunarDate(year, monthOfYear, dayOfMonth, 0);
    }

    @Override
    public String getChineseMonthDayWithSpeciall() {
        return mLunarCalendar.getChineseMonthDayWithSpeciall();
    }

    @Override
    public String getLunarFestival() {
        return mLunarCalendar.getLunarFestival(true);
    }

    @Override
    public String getChineseDayInfo() {
        return mLunarCalendar.getChineseDayInfo(true);
    }

    /**
     * 获取节日数据
     *
     * @param mContext mContext
     * @param year year
     * @param monthOfYear monthOfYear
     * @param dayOfMonth dayOfMonth
     * @return 节假日字符串
     */
    @Override
    public String getChineseHodildayInfo(Context mContext, int year, int monthOfYear, int dayOfMonth) {
        return GetHolidayData.getLocalSolarHoliday(mContext, year, monthOfYear, dayOfMonth);
    }

    /**
     * 列表是否存在，用于判断是否进行数据分析，true为存在
     */

    private boolean isFreeDayListStatus() {
        // A null list means no analysis has run yet on this instance.
        synchronized (FREE_DAY_LIST_LOCK) {
            return mFreedayList != null;
        }
    }

    /**
     * 列表是否存在，用于判断是否进行数据分析，true为存在
     */

    private boolean isWorkDayListStatus() {
        synchronized (WORK_DAY_LIST_LOCK) {
            return mWorkdayList != null;
        }
    }

    private boolean isWorkDaySign(int position, int day) {
        synchronized (WORK_DAY_LIST_LOCK) {
            // A position past the end yields false instead of throwing; the day is turned into a
            // string because the sets hold the JSON strings, e.g. offset 40 is looked up as "40".
            return mWorkdayList.size() > position && mWorkdayList.get(position) != null
                    && mWorkdayList.get(position).contains(Integer.toString(day));
        }

    }

    private boolean isFreeDaySign(int position, int day) {
        synchronized (FREE_DAY_LIST_LOCK) {
            return mFreedayList.size() > position && mFreedayList.get(position) != null
                    && mFreedayList.get(position).contains(Integer.toString(day));
        }
    }

    private void addElementForWork(HashSet<String> workdayList) {
        synchronized (WORK_DAY_LIST_LOCK) {
            // Callers must append in record order so the list index matches the index into
            // mRecessInfoJuliandays.
            mWorkdayList.add(workdayList);
        }
    }

    private void addElementForFree(HashSet<String> freedayList) {
        synchronized (FREE_DAY_LIST_LOCK) {
            mFreedayList.add(freedayList);
        }
    }

    private void createWorkDayArrayList(int size) {
        synchronized (WORK_DAY_LIST_LOCK) {
            // Replaces any earlier list, so each analysis starts empty; size only reserves
            // capacity.
            mWorkdayList = new ArrayList<HashSet<String>>(size);
        }
    }

    private void createFreeDayArrayList(int size) {
        synchronized (FREE_DAY_LIST_LOCK) {
            mFreedayList = new ArrayList<HashSet<String>>(size);
        }
    }

    /**
     * 炫彩假日 数据分析
     */
    @Override
    public boolean isAnalyzeRecessInfo(Context context) {
        if (context == null) {
            return false;
        }
        // The setting defaults to true when it is absent.
        mIsShowRecessInfo = SubscriptionUtils.getBoolean(context,
                "subscription_chinese_recess_display", true);
        if (mIsShowRecessInfo) {
            ArrayList<String> list = SubscriptionUtils.getAllRecessInfo(context);
            if (list == null) {
                // A null list turns display off, while lists and arrays from an earlier run are
                // kept.
                mIsShowRecessInfo = false;
            } else {
                int size = list.size();
                mRecessInfoJuliandays = new int[size];
                createFreeDayArrayList(size);
                createWorkDayArrayList(size);
                analyzeData(list);
            }
        }
        return mIsShowRecessInfo;
    }

    /**
     * 是否显示 炫彩假日
     */
    @Override
    public boolean isShowRecessInfo() {
        return mIsShowRecessInfo;
    }

    /**
     * 是否为休假日或补班日
     */
    @Override
    public boolean[] isFreeDayOrWorkDay(int currentDay) {
        // Both flags start false, which is also the answer when display is off or no record
        // matches.
        boolean[] falgs = new boolean[COUNT];
        falgs[0] = false;
        falgs[1] = false;
        if (mIsShowRecessInfo == false) {
            return falgs;
        }
        if (mRecessInfoJuliandays != null && isWorkDayListStatus() && isFreeDayListStatus()) {
            boolean flag = false;
            int j = 0;
            for ( j = 0; j < mRecessInfoJuliandays.length; j++) {
                // Accepts offsets from -369 to 363 and takes the first record in list order that
                // fits. Example: with January 1 at Julian day J, day J+40 gives offset 40 and
                // matches that record.
                if ((currentDay - mRecessInfoJuliandays[j] > -370) && (currentDay - mRecessInfoJuliandays[j] < 364)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                // j is the index at which the loop stopped, so both lookups use the matched
                // record.
                falgs[0] = isFreeDaySign(j, currentDay - mRecessInfoJuliandays[j]);
                falgs[1] = isWorkDaySign(j, currentDay - mRecessInfoJuliandays[j]);
            }
        }
        return falgs;
    }

    /**
     * 数据分析
     *
     * @param recessInfolist 节假日数据列表
     */
    private void analyzeData(ArrayList<String> recessInfolist) {
        // GMT keeps the computed Julian day free of any local time-zone shift.
        CustTime time = new CustTime(STANDARD_TIMEZONE);
        String jsonstr = null;
        int size = recessInfolist.size();
        // i walks every string, but j advances only for non-null ones, so null strings get no list
        // entry and the later records shift down.
        for (int i = 0, j = 0; i < size; i++) {
            jsonstr = recessInfolist.get(i);
            if (jsonstr != null) {
                try {
                    JSONObject jsonobj = new JSONObject(jsonstr);
                    // Midnight on day 1 of month 0 of the record's year.
                    time.set(0, 0, 0, 1, 0, jsonobj.getInt(YEAR));
                    // 设置时间后，归一处理，月份从0开始计算
                    time.normalize(true);
                    // 该年1月1日的儒略日
                    mRecessInfoJuliandays[j] = CustTime.getJulianDay(time.toMillis(false), time.getGmtoff());
                    HashSet<String> workdayData = null;
                    // getJSONArray throws if the key is missing or not an array, which sends the
                    // record to the catch block.
                    JSONArray workdayAry = jsonobj.getJSONArray(WORKDAY);
                    int workdaylength = workdayAry.length();
                    workdayData = new HashSet<String>();
                    for (int n = 0; n < workdaylength; n++) {
                        workdayData.add(workdayAry.getString(n));
                    }
                    JSONArray freedayAry = jsonobj.getJSONArray(FREEDAY);
                    int freedaylength = freedayAry.length();
                    HashSet<String> freedayData = new HashSet<String>();
                    for (int p = 0; p < freedaylength; p++) {
                        freedayData.add(freedayAry.getString(p));
                    }
                    // 补班日对应的天数集合
                    addElementForWork(workdayData);
                    // 休假日对应的天数集合
                    addElementForFree(freedayData);
                } catch (JSONException e) {
                    // One null per list keeps both lists aligned with j even when a record is
                    // malformed.
                    mRecessInfoJuliandays[j] = 0;
                    addElementForWork(null);
                    addElementForFree(null);
                    Log.info(TAG, "json analyze fail");
                }

                // j advances for each non-null string, whether or not it parsed.
                j++;
            }
        }
    }
}
