/*
 * Static helpers for the month-calendar home-screen widget cover several areas: locale checks,
 * week-start and weekend days read from system settings, calls to a calendar content provider
 * method that return Bundles, typeface and text-view styling, widget size-mode thresholds, and an
 * intent that opens the month view. The provider helpers each parse the same content URI, pass a
 * method name to ContentResolver.call and read one key from the returned Bundle, falling back to a
 * fixed default when an argument or result is null. The two cached typefaces are shared static
 * state, created on first use. isAllDayOneLine drives getStartStr and getEndStr, which format an
 * event's times in the calendar time zone and replace them with label strings when the event spans
 * days other than today.
 */
package com.android.calendar.mycalendar;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.FastClickUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Utils.
 *
 */
public class Utils {

    /**
     * MAX_WIDGET_MODE.
     */
    public static final int MAX_WIDGET_MODE = 3;

    /**
     * MIN_WIDGET_MODE.
     */
    public static final int MIN_WIDGET_MODE = 1;

    /**
     * MID_WIDGET_MODE.
     */
    public static final int MID_WIDGET_MODE = 2;

    /**
     * WEEK_COUNT_OF_MONTH_VIEW.
     */
    public static final int WEEK_COUNT_OF_MONTH_VIEW = 6;

    /**
     * MONTH_VIEW_H_ROW.
     */
    public static final int MONTH_VIEW_H_ROW = 4;

    /**
     * MAX_H_ROW.
     */
    public static final int MAX_H_ROW = 5;

    /**
     * DAY_COUNT_OF_WEEK.
     */
    public static final int DAY_COUNT_OF_WEEK = 7;

    /**
     * IS_NOT_SHOW_SUPPLEMENT_DAY.
     */
    public static final boolean IS_NOT_SHOW_SUPPLEMENT_DAY = false;

    /**
     * FLAG_HW_ACTIVITY_START_FROM_HOME.
     */
    public static final int FLAG_HW_ACTIVITY_START_FROM_HOME = 0x00001000;

    /**
     * REFRESH_ALL_WIDGET_JOB_ID.
     */
    public static final int REFRESH_ALL_WIDGET_JOB_ID = 0xce;

    /**
     * WIDGET_SERVICE_MONTH_CHANGE_JOB_ID.
     */
    public static final int WIDGET_SERVICE_MONTH_CHANGE_JOB_ID = 0xc8;

    /**
     * WIDGET_SERVICE_TIME_TICK_JOB_ID.
     */
    public static final int WIDGET_SERVICE_TIME_TICK_JOB_ID = 0xc9;

    /**
     * WIDGET_SERVICE_WEEK_DATE_JOB_ID.
     */
    public static final int WIDGET_SERVICE_WEEK_DATE_JOB_ID = 0xca;

    /**
     * WIDGET_SERVICE_CAL_TIME_ZONE_JOB_ID
     */
    public static final int WIDGET_SERVICE_CAL_TIME_ZONE_JOB_ID = 0xcc;

    /**
     * WIDGET_SERVICE_CONFI_JOB_ID.
     */
    public static final int WIDGET_SERVICE_CONFI_JOB_ID = 0xcd;

    /**
     * WIDGET_SERVICE_JOB_ID.
     */
    public static final int WIDGET_SERVICE_JOB_ID = 0xcf;

    /**
     * WIDGET_SERVICE_TIME_ZONE_CHANGE_JOB_ID.
     */
    public static final int WIDGET_SERVICE_TIME_ZONE_CHANGE_JOB_ID = 0xcb;

    /**
     * ACTION_DISPLAY_LOCAL_CALENDAR.
     */
    public static final String ACTION_DISPLAY_LOCAL_CALENDAR = "com.android.calendar.display_local_calendar";

    /**
     * DIS_LOCAL_CALENDAR.
     */
    public static final String DIS_LOCAL_CALENDAR = "disLocalCalendar";

    /**
     * DIS_LOCAL_CALENDAR_KEY.
     */
    public static final String DIS_LOCAL_CALENDAR_KEY = "disLocalCalendarKey";

    /**
     * WEEKEND.
     */
    public static final String WEEKEND = "weekend";

    /**
     * SET_GESTURE_INTENT.
     */
    public static final String SET_GESTURE_INTENT = "setGestureIntent";

    /**
     * SHOW_PREVIOUS_ON_CLICK.
     */
    public static final String SHOW_PREVIOUS_ON_CLICK = "showPreviousOnClick";

    /**
     * SHOW_NEXT_ON_CLICK.
     */
    public static final String SHOW_NEXT_ON_CLICK = "showNextOnClick";

    /**
     * FIRST_DAY_OF_WEEK.
     */
    public static final String FIRST_DAY_OF_WEEK = "first_day_of_week";

    /**
     * SHOW_RECESS.
     */
    public static final String SHOW_RECESS = "showRecess";

    /**
     * SHOW_RECESS_KEY.
     */
    public static final String SHOW_RECESS_KEY = "showRecesskey";

    /**
     * RECESS_INFO_METHOD.
     */
    public static final String RECESS_INFO_METHOD = "recessInfo";

    /**
     * RECESS_INFO_KEY.
     */
    public static final String RECESS_INFO_KEY = "recessinfokey";

    /**
     * WEEK_START_METHOD.
     */
    public static final String WEEK_START_METHOD = "weekstart";

    /**
     * WEEKSTARTDAYKEY.
     */
    private static final String WEEKSTARTDAYKEY = "weekstartdaykey";

    /**
     * DOWNLOAD_DATA_FINISH.
     */
    public static final String DOWNLOAD_DATA_FINISH = "com.android.calendar.downloaddatafinish";

    /**
     * SET_MONTH_TEXT_ID.
     */
    public static final String SET_MONTH_TEXT_ID = "setMonthTextId";

    /**
     * SET_MONTH_TIME.
     */
    public static final String SET_MONTH_TIME = "setMonthTime";

    /**
     * REFRESH_RECESS.
     */
    public static final String REFRESH_RECESS = "com.android.calendar.recess_state_change";

    /**
     * ACTION_WEEKEND_CHANGED.
     */
    public static final String ACTION_WEEKEND_CHANGED = "com.android.calendar.weekend.change";

    /**
     * ACTION_FIRST_DAY_OF_WEEK_CHANGED.
     */
    public static final String ACTION_FIRST_DAY_OF_WEEK_CHANGED = "com.android.calendar.firstDayOfWeek.change";

    /**
     * SET_WEEK_TITLE_ID.
     */
    public static final String SET_WEEK_TITLE_ID = "setWeekTitleId";

    /**
     * SET_WIDGET_TIME_ZONE.
     */
    public static final String SET_WIDGET_TIME_ZONE = "setWidgetTimeZone";

    /**
     * MONTH_WIDGET_DATE.
     */
    public static final String MONTH_WIDGET_DATE = "initWidgetData";

    /**
     * GET_FONT_STATUS.
     */
    public static final String GET_FONT_STATUS = "getFontStatus";

    /**
     * GET_IS_FOLD_SCREEN.
     */
    public static final String GET_IS_FOLD_SCREEN = "getIsFoldScreen";

    /**
     * MONTH_AGENDA_INFO.
     */
    public static final String MONTH_AGENDA_INFO = "getAgendaData";

    /**
     * SET_EVENTS.
     */
    public static final String SET_EVENTS = "setEvents";

    /**
     * ADD_CALENDAR_EVENT.
     */
    public static final String ADD_CALENDAR_EVENT = "addCalendarEvent";

    /**
     * SET_EVENT_MARK_RES.
     */
    public static final String SET_EVENT_MARK_RES = "setEventMarkRes";

    /**
     * SET_CALENDAR_EVENT_VIEW_LOCK.
     */
    public static final String SET_CALENDAR_EVENT_VIEW_LOCK = "setCalendarEventViewLock";

    /**
     * MAX_RECESS_YEARDAY.
     */
    public static final int MAX_RECESS_YEARDAY = 290;

    /**
     * MIN_RECESS_YEARDAY.
     */
    public static final int MIN_RECESS_YEARDAY = -5;

    /**
     * ZH.
     */
    private static final String ZH = "zh";

    private static final String HOLIDAY_PREFERENCES_NAME = "chinese_mainland_holiday_recess_preferences";

    private static final String URI_CALENDAR_EXTRA_PROVIDER = "content://com.android.calendar.Recess";

    private static final String TAG = "MyCalendarUtils";

    private static final String CN = "CN";

    /**
     * Settings value meaning no explicit week start was chosen; getFirstDayOfWeek then keeps the
     * locale default.
     */
    private static final String WEEK_START_DEFAULT = "-1";

    /**
     * getWeekend treats any stored value that contains this text as unset and falls back to
     * Saturday and Sunday.
     */
    private static final String WEEKEND_DEFAULT = "-1";

    /**
     * Height-ratio thresholds used by getCurrentWidgetMode on displays at least
     * OLD_PHONE_SCREEN_HEIGHT_WIDGET_ADAPTATION pixels tall; shorter displays use the OLD_ values
     * below.
     */
    private static final float MAX_H_PERCENT = 0.7f;

    private static final float MID_H_PERCENT = 0.5f;

    private static final float OLD_MAX_H_PERCENT = 0.8f;

    private static final float OLD_MID_H_PERCENT = 0.6f;

    private static final String SKIN_FONTS = "/skin/fonts";

    /**
     * Width-ratio threshold below which isWidthSmallMode and getWidgetWidthMode report the small
     * mode.
     */
    private static final float TETON_MID_H_PERCENT = 0.78f;

    /**
     * The minimum number difference
     */
    private static final float EQUAL_VALUE = 0.001f;

    /**
     * Display height in pixels below which getCurrentWidgetMode switches to the OLD_ height
     * thresholds.
     */
    static public final int OLD_PHONE_SCREEN_HEIGHT_WIDGET_ADAPTATION = 2170;

    /**
     * Activity class that startActivity targets explicitly to show the month view.
     */
    static private final String MONTH_VIEW_CLASS_NAME = "com.android.calendar.AllInOneActivity";

    /**
     * Created lazily by getMediumTypeface and then reused; volatile makes the written reference
     * visible across threads, but creation is not synchronized, so concurrent first calls may each
     * create one.
     */
    static private volatile Typeface mMediumTypeFace;

    static private volatile Typeface mRegularTypeFace;

    /**
     * For data converted to millisecond.
     */
    private static final int MILLISE_PER_SECOND = 1000;

    /**
     * Display dimension value that getCurrentPercent treats as unknown.
     */
    private static final int ID_UNLL = 0;

    /**
     * Private so the class is used only through its static members.
     */
    private Utils(){

    }

    /**
     * Opens the month view at displayTime, given in epoch millis and passed as the beginTime
     * extra, in a fresh task marked as launched from the widget. A null context does nothing, and
     * rapid repeated taps are dropped by FastClickUtil, keyed on the context's string form.
     */
    static public void startActivity(Context context, long displayTime) {
        // 创建Intent对象
        Intent intent = new Intent("android.intent.action.VIEW");
        if (context == null){
            return;
        }
        // Setting the package and class name makes the intent explicit, so it resolves only to
        // this app's month activity.
        intent.setPackage(context.getPackageName());
        intent.setClassName(context, MONTH_VIEW_CLASS_NAME);

        // 设置intent对象的data uri和mime type
        intent.setDataAndType(CalendarContract.Calendars.CONTENT_URI, "time/epoch");
        intent.putExtra("beginTime", displayTime);
        // 设置要显示的视图
        intent.putExtra("VIEW", "MONTH");
        // 标记该intent是否是从Widget发出的
        intent.putExtra("com.android.calendar.widget", true);
        // 标记是否应该查看Widget Event视图
        intent.putExtra("widget_view_event", false);
        // 添加启动标志
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Adds the extra launch flag through reflection; where that method is unavailable,
        // addHwFlags only logs and the intent is still started.
        Utils.addHwFlags(intent, FLAG_HW_ACTIVITY_START_FROM_HOME);

        // A missing activity is logged instead of the exception propagating to the caller.
        try {
            if (FastClickUtil.isNotFastClick(context.toString())) {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "mycalendar Utils startActivity Exception->");
        }
    }

    /**
     * Whether the current language is a right-to-left one (ar, fa, iw, ur, ug).
     * @param context 上下文
     * @return true if right-to-left
     */
    static public boolean isArFa(Context context) {
        if (context == null) {
            return false;
        }
        // Uses substring matching rather than equality, so the result is true for any language
        // code that contains one of these five codes.
        String lan = context.getResources().getConfiguration().locale.getLanguage();
        final boolean isAr = lan.contains("ar") || lan.contains("fa");
        final boolean isIw = lan.contains("iw") || lan.contains("ur");
        final boolean isUg = lan.contains("ug");
        return isAr || isIw || isUg;
    }

    /**
     * Whether the current language is English.
     * @param context 上下文
     * @return true if English
     */
    static public boolean isEnglish(Context context) {
        if (context == null) {
            return false;
        }
        String lan = context.getResources().getConfiguration().locale.getLanguage();
        // Uses a substring test, so any language code containing "en" returns true.
        return lan.contains("en");
    }

    /**
     * 获取当前语言.
     *
     * @return 语言
     */
    static public boolean isChineseCN() {
        // Reads the JVM default locale rather than a Context configuration, and needs exact
        // equality on both parts: zh_CN gives true, zh_TW or zh alone gives false.
        Locale config = Locale.getDefault();
        String language = config.getLanguage();
        String contry = config.getCountry();
        return ZH.equals(language) && CN.equals(contry);
    }

    /**
     * 当前语言
     * @param context 上下文
     * @return 是否是中文
     */
    static public boolean isChinese(Context context) {
        if (context == null) {
            return false;
        }
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Uses a substring test, so zh_CN, zh_TW and zh_HK all return true.
        return language.contains("zh");
    }

    /**
     * 获取当前语言
     * isChineseTw.
     * @param context 上下文
     * @return 语言是否是中文
     */
    static public boolean isChineseTw(Context context) {
        if (context == null) {
            return false;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        boolean isLanguageZh = "zh".equals(language);
        boolean isCountryCn = "CN".equals(country);
        boolean isCountryHk = "HK".equals(country);
        // The result is true only for language zh with country TW; zh_CN and zh_HK return false
        // here.
        if ((isLanguageZh && isCountryCn) || (isLanguageZh && isCountryHk)) {
            return false;
        }
        return "zh".equals(language) && "TW".equals(country);
    }

    /**
     * 获取当前语言
     * @param context 上下文
     * @return 语言是否是中文
     */
    static public boolean isChineseHk(Context context) {
        if (context == null) {
            return false;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        boolean isLanguageZh = "zh".equals(language);
        boolean isCountryCn = "CN".equals(country);
        boolean isCountryTw = "TW".equals(country);
        // The result is true only for language zh with country HK; zh_CN and zh_TW return false
        // here.
        if ((isLanguageZh && isCountryCn) || (isLanguageZh && isCountryTw)) {
            return false;
        }
        return "zh".equals(language) && "HK".equals(country);
    }

    /**
     * recessInfo.
     * @param context 上下文
     * @param key 键
     * @param method 方法名
     * @return 结果
     */
    static public ArrayList<String> getRecessInfoSharePreferences(Context context,
                                                                  String key,
                                                                  String method) {
        // Returns null rather than an empty list when any argument is null, the provider returns
        // no Bundle, or the key lookup yields nothing.
        ArrayList<String> ret = null;
        if (context == null ||
                key == null ||
                method == null) {
            return ret;
        }
        Uri uri = Uri.parse(URI_CALENDAR_EXTRA_PROVIDER);
        if (uri == null) {
            Log.error(TAG, "uri is null.");
            return ret;
        }

        // Invokes the named provider method with no argument or extras; the returned Bundle
        // carries the answer under key.
        Bundle cursor = context.getContentResolver().call(uri, method, null, null);

        if (cursor == null) {
            return ret;
        }
        try {
            // An ArrayIndexOutOfBoundsException thrown while reading the list is logged and leaves
            // ret null.
            ret = BundleUtils.getStringArrayList(cursor, key);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.warning(TAG, "get array index out bound");
        }

        if (ret == null) {
            return null;
        }
        return ret;
    }

    /**
     * Gets the widget data from the recess provider.
     *
     * @param context 上下文对象
     * @return Bundle
     */
    static public Bundle getWidgetRecessAndLocalData(Context context) {
        // Invokes the provider's initWidgetData method. A null context yields an empty Bundle, but
        // a null result from the provider is returned as is, so callers still need a null check.
        Uri uri = Uri.parse(URI_CALENDAR_EXTRA_PROVIDER);

        if (context == null || uri == null) {
            Log.warning(TAG, "context or uri is null.");
            return new Bundle();
        }
        return context.getContentResolver().call(uri, MONTH_WIDGET_DATE, null, null);
    }

    /**
     * Returns the provider's boolean under key. The result is false when any argument is null or
     * no Bundle comes back, and Bundle.getBoolean also gives false for a missing key.
     */
    static public boolean widgetShouldShowRecess(Context context,
                                          String key,
                                          String method){
        if (context == null ||
            key == null ||
            method == null){
            return false;
        }
        Uri uri = Uri.parse(URI_CALENDAR_EXTRA_PROVIDER);
        if (uri == null) {
            Log.error(TAG, "widgetShouldShowRecess, uri is null.");
            return false;
        }

        Bundle cursor = context.getContentResolver().call(uri, method, null, null);
        if (cursor == null){
            return false;
        }
        return cursor.getBoolean(key);
    }

    /**
     * 判断小部件是否显示本地日历.
     *
     * @param context app context.
     * @param key result key.
     * @param method provider method.
     * @return 是否显示.
     */
    static public boolean widgetShouldDisplayLocalCalendar(Context context,
                                                           String key,
                                                           String method){
        // Defaults to true, the opposite of widgetShouldShowRecess, so null arguments or a null
        // Bundle leave the local calendar shown. A non-null Bundle without the key still yields
        // false from getBoolean.
        boolean ret = true;
        if (context == null ||
                key == null ||
                method == null){
            return ret;
        }

        try {
            Uri uri = Uri.parse(URI_CALENDAR_EXTRA_PROVIDER);
            if (uri == null) {
                return ret;
            }

            Bundle cursor = context.getContentResolver().call(uri, method, null, null);
            if (cursor == null) {
                return ret;
            }
            ret = cursor.getBoolean(key);
        } catch (SQLException e) {
            Log.error(TAG, "mycalendar Utils widgetShouldShowRecess Exception->");
        }
        return ret;
    }

    /**
     * getFirstDayOfWeek.
     * @param context 上下文
     * @return 一周第一天
     */
    static public int getFirstDayOfWeek(Context context) {
        // Starts from the default locale's first day, where Calendar.SUNDAY is 1 through SATURDAY
        // 7, and overrides it with the first_day_of_week system setting when that is present and
        // not "-1". A non-numeric setting is logged and the locale default is kept; any integer
        // setting is returned as parsed.
        int weekStart = new GregorianCalendar().getFirstDayOfWeek();
        if (context == null) {
            return weekStart;
        }
        String value = Settings.System.getString(context.getContentResolver(), FIRST_DAY_OF_WEEK);
        if (value != null && !WEEK_START_DEFAULT.equals(value)) {
            try {
                weekStart = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.error(TAG, "getFirstDayOfWeek NumberFormatException!");
            }
        }
        return weekStart;
    }

    /**
     * getWeekend,周末天数.
     * @param context 上下文
     * @return 周末天数
     */
    static public Set<Integer> getWeekend(Context context) {
        // A null context leaves value null, which selects the Saturday and Sunday default below.
        String value = null;
        if (context != null) {
            value = Settings.System.getString(context.getContentResolver(), WEEKEND);
        }
        Set<Integer> ret = new HashSet<>();
        int[] allDays = {
                Calendar.SUNDAY, Calendar.MONDAY,
                Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY,
                Calendar.SATURDAY
        };
        // The setting is scanned by substring: each day number 1 to 7 whose digit appears anywhere
        // in the string is added, so "1,7" yields {SUNDAY, SATURDAY}. An empty non-null string
        // passes this test and produces an empty set.
        if (value != null && !value.contains(WEEKEND_DEFAULT)){
            ret.clear();
            for (int i = 0; i < allDays.length; i++) {
                int day = allDays[i];
                if (value.contains(String.valueOf(day))) {
                    ret.add(day);
                }
            }
        } else {
            ret.clear();
            ret.add(Calendar.SATURDAY);
            ret.add(Calendar.SUNDAY);
        }
        return ret;
    }

    /**
     * Creates the typeface from the named family on the first call and returns the same cached
     * instance afterwards.
     */
    static public Typeface getMediumTypeface() {
        if (mMediumTypeFace == null) {
            mMediumTypeFace = Typeface.create("HwChinese-medium", Typeface.NORMAL);
        }
        return mMediumTypeFace;
    }

    /**
     * Created and cached the same way as getMediumTypeface, using the regular family name.
     */
    static public Typeface getRegularTypeface() {
        if (mRegularTypeFace == null) {
            mRegularTypeFace = Typeface.create("HwChinese-regular", Typeface.NORMAL);
        }
        return mRegularTypeFace;
    }

    /**
     * 获取当前Widget模式，分为大、中、小三种.
     *
     * @param currentRatio 当前widget高度比例
     * @return 1表示小，2表示中，3表示大.
     */
    static public int getCurrentWidgetMode(float currentRatio,
                                           boolean isEventShow,
                                           Context mContext) {
        // Picks the mode from the widget's height ratio. Below the mid threshold it is small,
        // below the max threshold it is middle, and otherwise large; isEventShow caps a large
        // result at middle but never lifts a small one. Example on a 2340-px-tall display: 0.6
        // gives MID, and 0.75 gives MAX unless events are shown. On a 2000-px display the
        // thresholds become 0.6 and 0.8, so 0.55 gives MIN.
        int ret = MID_WIDGET_MODE;

        float midHeightPercent = MID_H_PERCENT;
        float maxHeightPercent = MAX_H_PERCENT;
        if (mContext != null && mContext.getResources().getDisplayMetrics().heightPixels <
                OLD_PHONE_SCREEN_HEIGHT_WIDGET_ADAPTATION) {
            midHeightPercent = OLD_MID_H_PERCENT;
            maxHeightPercent = OLD_MAX_H_PERCENT;
        }
        if (currentRatio < midHeightPercent) {
            ret = MIN_WIDGET_MODE;
        } else if (currentRatio < maxHeightPercent || isEventShow) {
            ret = MID_WIDGET_MODE;
        } else {
            ret = MAX_WIDGET_MODE;
        }
        return ret;
    }

    /**
     * 设置view内textview的字体
     *
     * @param parent 父view
     * @param textTypeface 要设置的字体
     * @param textViewId textViewid
     * @param textColor textColor
     */
    static public void setTypefaceForTextView(View parent,
                                              Typeface textTypeface, int textViewId, int textColor) {
        // Does nothing for a null parent or typeface, a non-positive id, or an id not found under
        // parent; otherwise it sets both the typeface and the color.
        if (parent == null || textTypeface == null || textViewId <= 0) {
            return;
        }

        TextView textView = (TextView) parent.findViewById(textViewId);
        if (textView == null) {
            return;
        }
        textView.setTypeface(textTypeface);
        textView.setTextColor(textColor);
    }



    /**
     * Works like setTypefaceForTextView across several ids but sets only the typeface; ids not
     * found under parent are skipped without stopping the loop.
     */
    static public void setTypefaceForTextViews(View parent,
                                               Typeface textTypeface, int... textViewIds) {
        if (parent == null || textViewIds == null || textTypeface == null) {
            return;
        }

        for (int id : textViewIds) {
            TextView textView = (TextView) parent.findViewById(id);
            if (textView == null) {
                continue;
            }
            textView.setTypeface(textTypeface);
        }
    }

    /**
     * add Flags.
     * @param intent intent
     * @param flag flag
     */
    static public void addHwFlags(Intent intent, int flag) {
        // Looks up an addHwFlags(int) method on Intent by reflection on every call, so the code
        // runs even where that method does not exist. Any lookup or invocation failure is logged
        // and leaves the intent's flags unchanged.
        try {
            Class mIntent = Class.forName("android.content.Intent");
            if (mIntent == null) {
                return;
            }
            Method methodAdd = mIntent.getMethod("addHwFlags" ,int.class);
            methodAdd.invoke(intent, flag);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "addHwFlags ClassNotFoundException->");
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "addHwFlags NoSuchMethodException->");
        } catch (IllegalAccessException e) {
            Log.error(TAG, "addHwFlags IllegalAccessException->");
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "addHwFlags IllegalArgumentException->");
        } catch (InvocationTargetException e) {
            Log.error(TAG, "addHwFlags InvocationTargetException->");
        }
    }

    /**
     * 得到所有月视图widget id.
     *
     * @param context 上下文
     * @return 所有月视图widget id
     */
    static public int[] getAllMonthWidgets(Context context) {

        // Returns the ids of every widget instance bound to CalendarAppWidgetProvider, or an empty
        // array when no AppWidgetManager is available.
        AppWidgetManager appManager = AppWidgetManager.getInstance(context);
        ComponentName calender = new ComponentName(context, CalendarAppWidgetProvider.class);
        if (appManager != null) {
            return appManager.getAppWidgetIds(calender);
        } else {
            return new int[0];
        }
    }

    /**
     * 获取线资源.
     * @param context 上下文
     * @param width 宽度
     * @return 线资源
     */
    static public Bitmap getLineFromTheme(Context context, int width) {
        // Renders the theme's horizontal divider drawable into a new ARGB bitmap that is width
        // pixels wide and separator_line_height tall.
        if (context == null) {
            return Bitmap.createBitmap(0, 0, Bitmap.Config.ARGB_8888);
        }
        TypedValue attr = new TypedValue();
        // Passing true for resolveRefs follows attribute references, so attr.resourceId ends up
        // holding the drawable's resource id.
        context.getTheme().resolveAttribute(android.R.attr.dividerHorizontal, attr, true);

        Drawable normalDrawable = context.getDrawable(attr.resourceId);
        int separatorLineHeight = context.getResources().getDimensionPixelSize(R.dimen.separator_line_height);
        Bitmap ret = Bitmap.createBitmap(width, separatorLineHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        // Bounds must be set before draw, or the drawable has no area to fill; here it covers the
        // whole bitmap.
        normalDrawable.setBounds(0, 0, width, separatorLineHeight);
        normalDrawable.draw(canvas);
        return ret;
    }

    /**
     * Ratio of a value to the screen height or width.
     *
     * @param context 上下文
     * @param currentValue 为高度或宽度值
     * @param isWidthVertical 是否为垂直的方向
     * @return 大小的比例
     */
    static public float getCurrentPercent(Context context, int currentValue, boolean isWidthVertical){
        // Divides currentValue by the default display height when isWidthVertical is true,
        // otherwise by the width, and returns 1.0 when no context or WindowManager is available.
        // Example: 1170 on a 2340-px-tall display gives 0.5.
        if (context == null){
            return 1.0f;
        }
        Object aniService = context.getSystemService(Context.WINDOW_SERVICE);
        if (!(aniService instanceof WindowManager)) {
            return 1.0f;
        }
        WindowManager wm = (WindowManager)aniService;
        int spanY = wm.getDefaultDisplay().getHeight();
        int spanX = wm.getDefaultDisplay().getWidth();
        // If either dimension is 0, both become 1 to avoid dividing by zero, so the result is
        // simply currentValue.
        if (spanY == ID_UNLL || spanX == ID_UNLL) {
            spanY = spanX = 1;
        }
        if (isWidthVertical){
            return currentValue / (spanY + 0.0f);
        }else{
            return currentValue / (spanX + 0.0f);
        }
    }

    /**
     * is need exchange date and week.
     * @return true: pt语言
     */
    static public boolean isNeedExchangeDateAndWeek(){
        // True when the default locale's language code is Portuguese.
        return "pt".equals(Locale.getDefault().getLanguage()) ||
                "pt_PT".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Whether the width ratio is below the small-mode threshold.
     */
    static public boolean isWidthSmallMode(float currentRatio) {
        // Example: a ratio of 0.7 is below 0.78 and counts as small, while 0.8 does not.
        return currentRatio < TETON_MID_H_PERCENT;
    }

    /**
     * getWidgetWidthMode
     *
     * @param currentRatio float
     */
    static public int getWidgetWidthMode(float currentRatio, int widthMode) {
        // Returns MIN_WIDGET_MODE below the 0.78 width threshold and otherwise passes widthMode
        // through unchanged.
        float midHeightPercent = Utils.TETON_MID_H_PERCENT;
        return currentRatio < midHeightPercent ? Utils.MIN_WIDGET_MODE : widthMode;
    }

    /**
     * 判断日程重叠处是否显示补班日
     *
     * @return 是否显示
     */
    static public boolean isShowSupplementDay(){
        // Always false, since it returns the constant IS_NOT_SHOW_SUPPLEMENT_DAY.
        return  IS_NOT_SHOW_SUPPLEMENT_DAY;
    }

    /**
     * An event fits on one line only when it has no location and, in addition, is all-day, has
     * zero duration, or gets an empty start or end label. getEndStr returns null for a timed event
     * that neither starts nor ends today, so a middle day of a multi-day event also counts as one
     * line.
     */
    static public boolean isAllDayOneLine(WidgetSimpleEvent event, Context context) {
        if (event == null) {
            return false;
        }
        boolean isOneLine;
        if (event.isAllDay() || event.getStartMillise() == event.getEndMillise()) {
            isOneLine = true;
        } else {
            String startStr = getStartStr(event, context);
            isOneLine = TextUtils.isEmpty(getEndStr(event, context)) || TextUtils.isEmpty(startStr);
        }
        return isOneLine && event.isEmptyLocation();
    }

    /**
     * Chooses the label shown instead of a start time when the event began before today. The
     * caller passes endIsToday as the flag: true gives the end_date string and false gives
     * all_day. The result is empty when no resources are available.
     */
    private static String setStartString(boolean startIsToday, Context context) {
        if (context == null || context.getResources() == null) {
            return "";
        } else {
            return startIsToday ?
                    context.getResources().getString(R.string.end_date) :
                    context.getResources().getString(R.string.all_day);
        }
    }

    /**
     * All-day events get the all_day label. Otherwise the start time is formatted in the calendar
     * time zone, and a non-zero-length event that did not start today has that time replaced by a
     * label from setStartString.
     */
    private static String getStartStr(WidgetSimpleEvent event, Context context) {
        //多天日程的开始日程未显示在本日期的日期
        String startTimeStr;
        long startMillis = event.getStartMillise();
        long endMillis = event.getEndMillise();
        // If context or its resources are null, an all-day event falls through to the
        // time-formatting branch.
        if (event.isAllDay() && context != null && context.getResources() != null) {
            startTimeStr = context.getResources().getString(R.string.all_day);
        } else {
            String localTimezone = com.android.calendar.Utils.getTimeZone(context, null);
            startTimeStr = com.android.calendar.Utils.formatDateRange(context, startMillis,
                    startMillis, DateUtils.FORMAT_SHOW_TIME, localTimezone);
            if (startMillis != endMillis) {
                GregorianCalendar calendar = new GregorianCalendar
                        (TimeZone.getTimeZone(localTimezone));
                // startOfToday holds the current instant, not midnight; it serves only as the
                // reference day passed to isSameDay.
                calendar.setTime(new Date());
                long startOfToday = calendar.getTimeInMillis();
                boolean startIsToday = com.android.calendar.Utils.isSameDay
                        (startMillis, startOfToday, localTimezone);
                boolean endIsToday = com.android.calendar.Utils.isSameDay
                        (endMillis, startOfToday, localTimezone);
                if (!startIsToday) {
                    startTimeStr = setStartString(endIsToday, context);
                }
            }
        }
        return startTimeStr;
    }

    /**
     * Returns null for all-day events. For timed events it formats the end time, and for
     * non-zero-length events it lets setEndString replace or clear that time based on where the
     * event sits relative to today.
     */
    private static String getEndStr(WidgetSimpleEvent event, Context context) {
        //多天日程的结束日期未显示在本日期的日期
        String endTimeStr = null;
        long startMillis = event.getStartMillise();
        long endMillis = event.getEndMillise();
        boolean isAllDay = event.isAllDay();
        if (!isAllDay) {
            String localTimezone = com.android.calendar.Utils.getTimeZone(context, null);
            endTimeStr = com.android.calendar.Utils.formatDateRange(context, endMillis,
                    endMillis, DateUtils.FORMAT_SHOW_TIME, localTimezone);
            if (startMillis != endMillis) {
                if (localTimezone == null) {
                    localTimezone = com.android.calendar.Utils.getTimeZone(context, null);
                }
                GregorianCalendar calendar =
                        new GregorianCalendar(TimeZone.getTimeZone(localTimezone));
                calendar.setTime(new Date());
                long startOfToday = calendar.getTimeInMillis();
                // This checks the day of the instant one second before the end, so an event ending
                // at exactly 00:00 is compared by its last second rather than by the first instant
                // of the next day.
                boolean endTimeIsToday = com.android.calendar.Utils.isSameDay
                        (endMillis - MILLISE_PER_SECOND, startOfToday, localTimezone);
                boolean startIsToday = com.android.calendar.Utils.isSameDay
                        (startMillis, startOfToday, localTimezone);
                boolean endIsToday = com.android.calendar.Utils.isSameDay
                        (endMillis, startOfToday, localTimezone);
                endTimeStr = setEndString(endTimeStr, endTimeIsToday,
                        startIsToday, endIsToday, context);
            }
        }
        return endTimeStr;
    }

    /**
     * If the event starts today, the formatted end time is kept when its last second is also
     * today; otherwise the start_date label is used. If the event started earlier but ends today,
     * the end time is kept. In the remaining case the result is null, which makes isAllDayOneLine
     * treat the event as one line.
     */
    private static String setEndString(String endTimeStr,
                                       boolean endTimeIsToday,
                                       boolean startIsToday,
                                       boolean endIsToday,
                                       Context context) {
        if (startIsToday) {
            endTimeStr = (!endTimeIsToday && context != null && context.getResources() != null) ?
                    context.getResources().getString(R.string.start_date) :
                    endTimeStr;
        } else if (!endIsToday) {
            endTimeStr = null;
        }
        return endTimeStr;
    }
}
