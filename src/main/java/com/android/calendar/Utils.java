package com.android.calendar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.icu.text.TimeZoneFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.calendars.CalendarListActivity;
import com.android.calendar.hap.subscription.holidays.HolidayCountryListActivity;
import com.android.calendar.map.gaode.HwMapFeatureVersion;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.DisplayModeUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScreenUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.calendar.birthday.BirthdayUtils;
import com.huawei.calendar.utils.UiUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

/**
 * Static helpers of the calendar app: its shared preferences, first day of week and weekend,
 * the calendar's time zone, date and number formatting, Julian days, colours and fonts, locale
 * and device flags, and the intents that open other screens.
 */
public class Utils {
    private static final String TAG = "Utils";

    private static final String KEY_WEEKEND = "weekend";
    private static final String SETTING_DEFAULT = "-1";
    private static final String KEY_SUB_TAB_CLICKED = "preferences_sub_tab_clicked";
    private static final String AGENDA_HOOK_PREFS_NAME = "key_new_agenda_hook";
    private static final String KEY_AGENDA_HOOK_ENABLED = "new_agenda_hook_enabled";
    private static final String KEY_SYNC_DATA_TO_WATCH = "preferences_sync_data_to_watch";
    private static final String SYSTEM_CALENDAR_SOUND = "calendar_path";
    private static final String MAIN_CHANNEL_ID = "calendar_notification_main_channel_id";
    private static final String REFRESH_CHANNEL_ID = "calendar_notification_refresh_channel_id";
    private static final String HOME_ACTIVITY = "com.android.calendar.AllInOneActivity";
    private static final String WELINK_PACKAGE = "com.huawei.works";
    private static final String PRODUCT_NAME = "ro.product.name";

    /**
     * Bits of the meeting status extended property (as in Exchange's MeetingStatus): bit 0 marks
     * a meeting, bit 2 a canceled one.
     */
    private static final int MEETING_STATUS_IS_MEETING = 0x1;
    private static final int MEETING_STATUS_CANCELED = 0x4;

    /**
     * Font-scale steps of UiUtils.getTextSizeMode.
     */
    private static final int TEXT_SIZE_MODE_LARGE = 3;
    private static final int TEXT_SIZE_MODE_EXTRA_LARGE = 4;
    private static final int TEXT_SIZE_MODE_JUMBO_FIRST = 6;
    private static final int TEXT_SIZE_MODE_JUMBO_SECOND = 7;
    private static final int TEXT_SIZE_MODE_JUMBO_THIRD = 8;

    private static final int TODAY = 1;
    private static final int TOMORROW = 2;
    private static final int DAYS_PER_WEEK = 7;
    private static final int MONTH_DISPLAY_ROWS = 6;
    private static final float DECLINED_ALPHA = 0.4f;
    private static final int SIMPLE_UI_HEIGHT = 0;
    private static final int SIMPLE_UI_WIDTH = 1;
    private static final int SIMPLE_UI_MARGIN_TOP = 2;
    private static final int SIMPLE_UI_MARGIN_START = 3;

    private static Context sAppContext;
    private static volatile boolean sIsNeedJumpContinueActivity = false;
    private static volatile boolean sIs24HourFormat = false;
    private static NumberFormat sNumberFormat = newNumberFormat();

    private Utils() {
    }

    // ---- application context and locale flags ----

    public static Context getAppContext() {
        return sAppContext;
    }

    public static synchronized void setAppContext(Context context) {
        sAppContext = context;
        com.huawei.calendarsubscription.utils.Utils.setAppContext(context);
    }

    public static void setIsChineseCN(Context context) {
        com.huawei.calendarsubscription.utils.Utils.setIsChineseCN(context);
    }

    public static boolean getIsChinaVersion() {
        return com.huawei.calendarsubscription.utils.Utils.getIsChinaVersion();
    }

    public static boolean isHonor() {
        return com.huawei.calendarsubscription.utils.Utils.isHonor();
    }

    public static boolean isChineseCN(String region) {
        return com.huawei.calendarsubscription.utils.Utils.isChineseCN(region);
    }

    public static boolean isChineseCNHKMO(String region) {
        return com.huawei.calendarsubscription.utils.Utils.isChineseCNHKMO(region);
    }

    /**
     * True for the Chinese regions: mainland China, Hong Kong, Macao and Taiwan.
     */
    public static boolean isChineseRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            return false;
        }
        String upper = region.toUpperCase(Locale.ROOT);
        return "CN".equals(upper) || "HK".equals(upper) || "MO".equals(upper) || "TW".equals(upper);
    }

    public static boolean isChineseRegion(Context context) {
        return isChineseRegion(getLocale(context).getCountry());
    }

    public static boolean isChineseLanguage(Context context) {
        return "zh".equals(getLocale(context).getLanguage());
    }

    /**
     * Lunar dates are shown when the chosen local calendar is the Chinese one, or, with none
     * chosen yet, in the Chinese regions.
     */
    public static boolean showChinaLunar(Context context) {
        String displayId = HwUtils.getSharePrefCalendarDisplayId(context);
        if (SubscriptionUtils.CALENDAR_ID_DEFAULT.equals(displayId)) {
            return HwUtils.isChineseRegion();
        }
        return SubscriptionUtils.CALENDAR_ID_CHINESE_LUNAR.equals(displayId);
    }

    /**
     * True for the languages written in Arabic script: Arabic, Persian and Urdu.
     */
    public static boolean isArabicLanguage() {
        String language = Locale.getDefault().getLanguage();
        return "ar".equals(language) || "fa".equals(language) || "ur".equals(language);
    }

    public static boolean isRtl() {
        return com.huawei.calendarsubscription.utils.Utils.isRtl();
    }

    /**
     * True for Burmese.
     */
    public static boolean isLanguageInMy(Context context) {
        return "my".equals(getLocale(context).getLanguage());
    }

    /**
     * True for Burmese and Uyghur.
     */
    public static boolean isLanguageInMyU(Context context) {
        String language = getLocale(context).getLanguage();
        return "my".equals(language) || "ug".equals(language);
    }

    /**
     * True for the Portuguese of Portugal.
     */
    public static boolean isPTptLanguage(Context context) {
        Locale locale = getLocale(context);
        return "pt".equals(locale.getLanguage()) && "PT".equals(locale.getCountry());
    }

    public static boolean isUiModeNight(Context context) {
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    private static Locale getLocale(Context context) {
        if (context == null || context.getResources() == null) {
            return Locale.getDefault();
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    // ---- device flags ----

    public static boolean isExistClass(String className) {
        return com.huawei.calendarsubscription.utils.Utils.isExistClass(className);
    }

    public static boolean isClassExist(String className) {
        return isExistClass(className);
    }

    /**
     * An internal (debug) build of the app.
     */
    public static boolean isInternal() {
        return BuildConfig.DEBUG;
    }

    public static boolean isJellybeanOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The user has enlarged the display size above the device's default density.
     */
    public static boolean isBigMode() {
        return DisplayModeUtils.REAL_DPI > DisplayModeUtils.DEFAULT_DPI;
    }

    /**
     * E-ink screens are a device model of their own; a plain phone has none.
     */
    public static boolean isEinkScreen() {
        return false;
    }

    /**
     * The Nova product line has its own chip style; a plain phone is not one.
     */
    public static boolean isNova() {
        return false;
    }

    public static boolean isJDN2() {
        return SystemPropertiesEx.get(PRODUCT_NAME, "").contains("JDN2");
    }

    /**
     * Any device that is not a low-RAM one.
     */
    public static boolean isHighMachine() {
        Context context = getAppContext();
        if (context == null) {
            return true;
        }
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        return !(service instanceof ActivityManager) || !((ActivityManager) service).isLowRamDevice();
    }

    /**
     * The map markers of the map SDK can be moved in place.
     */
    public static boolean isMarkerCanSetPosition() {
        return true;
    }

    public static boolean isSupportMapFeature() {
        Context context = getAppContext();
        return context != null && HwMapFeatureVersion.getHwMapFeatureVersionCode(context) != 0;
    }

    /**
     * Subscriptions are built in unless the build config removes them.
     */
    public static boolean isSupportSubscription() {
        return !SystemPropertiesEx.getBoolean("ro.config.calendar_del_sub", false);
    }

    /**
     * The pad-only features (rotation, split screen, action bar, dialog display) follow the
     * tablet characteristic of the build.
     */
    public static boolean isSupportOrientation(Context context) {
        return context != null && ScreenUtils.isPadScreenDevice();
    }

    public static boolean isSupportSepScreen(Context context) {
        return isSupportOrientation(context);
    }

    public static boolean isSupportActionBar(Context context) {
        return isSupportOrientation(context);
    }

    public static boolean isSupportDialogDisplay(Context context) {
        return isSupportOrientation(context);
    }

    /**
     * The app lock of the system manager; no such lock exists on a plain device.
     */
    public static boolean checkIsLockedApp(Context context) {
        return false;
    }

    public static boolean checkAppCacheAvailable(Context context) {
        if (context == null) {
            return false;
        }
        File cacheDir = context.getCacheDir();
        return cacheDir != null && (cacheDir.isDirectory() || cacheDir.mkdirs());
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.huawei.calendarsubscription.utils.Utils.isNetworkAvailable(context);
    }

    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean getConfigBool(Context context, int resId) {
        return context != null && context.getResources().getBoolean(resId);
    }

    public static boolean isApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppExist(Context context, String packageName) {
        return isApkExist(context, packageName);
    }

    public static boolean isWelinkAppExist(Context context) {
        return isApkExist(context, WELINK_PACKAGE);
    }

    public static boolean isContactsAppExist(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    // ---- text size ----

    public static boolean isLargeTextSize(Resources resources) {
        return UiUtils.getTextSizeMode(resources) >= TEXT_SIZE_MODE_LARGE;
    }

    public static boolean isExtralTextSize(Resources resources) {
        return UiUtils.getTextSizeMode(resources) >= TEXT_SIZE_MODE_EXTRA_LARGE;
    }

    public static boolean isJumboTextSize(Resources resources) {
        return UiUtils.getTextSizeMode(resources) >= TEXT_SIZE_MODE_JUMBO_FIRST;
    }

    public static boolean isJumboFirstTextSize(Resources resources) {
        return UiUtils.getTextSizeMode(resources) == TEXT_SIZE_MODE_JUMBO_FIRST;
    }

    public static boolean isJumboSecondTextSize(Resources resources) {
        return UiUtils.getTextSizeMode(resources) == TEXT_SIZE_MODE_JUMBO_SECOND;
    }

    public static boolean isJumboThirdTextSize(Resources resources) {
        return UiUtils.getTextSizeMode(resources) == TEXT_SIZE_MODE_JUMBO_THIRD;
    }

    // ---- shared preferences ----

    public static String getSharedPreference(Context context, String key, String defaultValue) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static boolean getSharedPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static int getSharedPreference(Context context, String key, int defaultValue) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static long getSharedPreference(Context context, String key, long defaultValue) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    public static void setSharedPreference(Context context, String key, String value) {
        CalendarUtils.setSharedPreference(GeneralPreferences.getSharedPreferences(context), key, value);
    }

    public static void setSharedPreference(Context context, String key, boolean value) {
        CalendarUtils.setSharedPreference(GeneralPreferences.getSharedPreferences(context), key, value);
    }

    public static void setSharedPreference(Context context, String key, int value) {
        CalendarUtils.setSharedPreference(GeneralPreferences.getSharedPreferences(context), key, value);
    }

    public static void setSharedPreference(Context context, String key, long value) {
        CalendarUtils.setSharedPreference(GeneralPreferences.getSharedPreferences(context), key, value);
    }

    public static boolean isSharedContainsKey(Context context, String key) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        return prefs != null && prefs.contains(key);
    }

    public static void removeEventIdInSharedPrefs(Context context, String key) {
        CalendarUtils.removeValueFromSharedPreference(GeneralPreferences.getSharedPreferences(context), key);
    }

    /**
     * Records that a day or month was opened from another view's tab.
     */
    public static void subTabSharedPreferences(Context context, boolean isClicked) {
        setSharedPreference(context, KEY_SUB_TAB_CLICKED, isClicked);
    }

    /**
     * Writes the "new agenda hook" flag that the event editor reads back.
     */
    public static void saveAgendaSharedPreferences(Context context, boolean isEnabled) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(AGENDA_HOOK_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AGENDA_HOOK_ENABLED, isEnabled).apply();
    }

    public static boolean getSyncDataToWatchStatus(Context context) {
        return getSharedPreference(context, KEY_SYNC_DATA_TO_WATCH, true);
    }

    public static void saveSyncDataToWatchStatus(Context context, boolean isSync) {
        setSharedPreference(context, KEY_SYNC_DATA_TO_WATCH, isSync);
    }

    public static boolean getHideDeclinedEvents(Context context) {
        return getSharedPreference(context, GeneralPreferences.KEY_HIDE_DECLINED, false);
    }

    public static boolean getShowWeekNumber(Context context) {
        return getSharedPreference(context, GeneralPreferences.KEY_SHOW_WEEK_NUM,
                GeneralPreferences.IS_DEFAULT_SHOW_WEEK_NUM);
    }

    /**
     * 1 when the alert sound is the one saved in the app's preferences, as on a device whose
     * system keeps no calendar sound setting; 0 when the system's setting is followed.
     */
    public static int getRingToneScheme(Context context) {
        if (context == null) {
            return 1;
        }
        return Settings.System.getString(context.getContentResolver(), SYSTEM_CALENDAR_SOUND) == null ? 1 : 0;
    }

    public static boolean getIsNeedJumpContinueActivity() {
        return sIsNeedJumpContinueActivity;
    }

    public static void setIsNeedJumpContinueActivity(boolean isNeedJump) {
        sIsNeedJumpContinueActivity = isNeedJump;
    }

    // ---- first day of week, weekend ----

    /**
     * The first day of the week as a Calendar day (Sunday = 1): the app's setting, else the
     * system's, else the locale's.
     */
    public static int getFirstDayOfWeek(Context context) {
        String value = getSharedPreference(context, GeneralPreferences.KEY_WEEK_START_DAY, (String) null);
        if (!TextUtils.isEmpty(value) && !SETTING_DEFAULT.equals(value)) {
            try {
                int day = Integer.parseInt(value);
                if (day >= Calendar.SUNDAY && day <= Calendar.SATURDAY) {
                    return day;
                }
            } catch (NumberFormatException e) {
                Log.error(TAG, "getFirstDayOfWeek: bad preference value");
            }
        }
        return com.android.calendar.mycalendar.Utils.getFirstDayOfWeek(context);
    }

    /**
     * The weekend days as Calendar days: the app's setting, else the system's. The setting lists
     * the chosen days, "-1" standing for Saturday and Sunday.
     */
    public static Set<Integer> getWeekend(Context context) {
        String value = getSharedPreference(context, KEY_WEEKEND, (String) null);
        if (value == null) {
            return com.android.calendar.mycalendar.Utils.getWeekend(context);
        }
        Set<Integer> weekend = new HashSet<>();
        if (value.contains(SETTING_DEFAULT)) {
            weekend.add(Calendar.SATURDAY);
            weekend.add(Calendar.SUNDAY);
            return weekend;
        }
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if (value.contains(String.valueOf(day))) {
                weekend.add(day);
            }
        }
        return weekend;
    }

    // ---- time zone ----

    /**
     * The time zone id the calendar shows: the home time zone when it is on, else the device's.
     * The callback runs after each later change of the home time zone until it is removed with
     * CalendarUtils.TimeZoneUtils.removeTZCallback.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        return CalendarUtils.TimeZoneUtils.getTimeZone(context, callback);
    }

    /**
     * Sets the home time zone, or turns it off with "auto".
     */
    public static void setTimeZone(Context context, String timeZone) {
        CalendarUtils.TimeZoneUtils.setTimeZone(context, timeZone);
    }

    /**
     * Tells the widgets that the calendar's time zone changed.
     */
    public static void notifyTimeZoneChanged(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(getWidgetUpdateAction(context));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * How many days the device's date is ahead of the date in the given zone right now.
     */
    public static int getTimeDifference(String timeZone) {
        long now = System.currentTimeMillis();
        int deviceDay = getJulianDay(now, TimeZone.getDefault());
        int zoneDay = getJulianDay(now, TimeZone.getTimeZone(timeZone));
        return deviceDay - zoneDay;
    }

    /**
     * The zone's short name at the time, or the GMT offset when it has none.
     */
    public static String getDisplayedTimezone(long startMillis, String localTimezone, String eventTimezone) {
        if (TextUtils.equals(localTimezone, eventTimezone) || TextUtils.isEmpty(localTimezone)) {
            return null;
        }
        TimeZone timeZone = TimeZone.getTimeZone(localTimezone);
        if ("GMT".equals(timeZone.getID())) {
            return localTimezone;
        }
        return timeZone.getDisplayName(timeZone.inDaylightTime(new java.util.Date(startMillis)),
                TimeZone.SHORT);
    }

    /**
     * The localized GMT offset of the zone at the time, such as "GMT+08:00".
     */
    public static String getStrName(TimeZone timeZone, long time) {
        if (timeZone == null) {
            return "";
        }
        return TimeZoneFormat.getInstance(Locale.getDefault())
                .formatOffsetLocalizedGMT(timeZone.getOffset(time));
    }

    /**
     * Moves an all-day time, kept as UTC midnight, to the same wall-clock time in the zone.
     */
    public static long convertAlldayUtcToLocal(CustTime recycle, long utcTime, String timeZone) {
        CustTime time = recycle == null ? new CustTime() : recycle;
        time.setTimeZone(CustTime.TIMEZONE);
        time.set(utcTime);
        return moveWallClock(time, timeZone);
    }

    /**
     * Moves a local wall-clock time in the zone to the same wall-clock time in UTC, as all-day
     * events are kept.
     */
    public static long convertAlldayLocalToUTC(CustTime recycle, long localTime, String timeZone) {
        CustTime time = recycle == null ? new CustTime() : recycle;
        time.setTimeZone(timeZone);
        time.set(localTime);
        return moveWallClock(time, CustTime.TIMEZONE.getID());
    }

    private static long moveWallClock(CustTime time, String timeZone) {
        CustTime result = new CustTime(timeZone);
        result.set(time.getSecond(), time.getMinute(), time.getHour(), time.getMonthDay(),
                time.getMonth(), time.getYear());
        result.setMillsecond(time.getMillsecond());
        long millis = result.toMillis(true);
        time.setTimeZone(timeZone);
        time.set(millis);
        return millis;
    }

    /**
     * Gives the time the zone and keeps the instant.
     */
    public static CustTime convertToTimezone(CustTime time, long millis, String timeZone) {
        CustTime result = time == null ? new CustTime(timeZone) : time;
        result.switchTimezone(timeZone);
        result.set(millis);
        return result;
    }

    /**
     * Runs the callback just after the next midnight in the zone.
     */
    public static void setMidnightUpdater(Handler handler, Runnable callback, String timeZone) {
        if (handler == null || callback == null || timeZone == null) {
            return;
        }
        CustTime now = new CustTime(timeZone);
        now.setToNow();
        CustTime midnight = new CustTime(now);
        midnight.set(0, 0, 0, now.getMonthDay() + 1, now.getMonth(), now.getYear());
        midnight.setMillsecond(0);
        long delay = midnight.toMillis(true) - now.toMillis(true) + DateUtils.SECOND_IN_MILLIS;
        handler.removeCallbacks(callback);
        handler.postDelayed(callback, delay);
    }

    // ---- Julian days ----

    private static int getJulianDay(long millis, TimeZone timeZone) {
        return CustTime.getJulianDay(millis, timeZone.getOffset(millis));
    }

    public static boolean isSameDay(long first, long second, String timeZone) {
        return isSameDay(first, second, TimeZone.getTimeZone(timeZone));
    }

    public static boolean isSameDay(long first, long second, TimeZone timeZone) {
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
        return getJulianDay(first, zone) == getJulianDay(second, zone);
    }

    public static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis(), TimeZone.getDefault());
    }

    /**
     * An event that starts and ends on one day; the end instant itself belongs to the day before.
     */
    public static boolean singleDayEvent(long startMillis, long endMillis, long gmtOffset) {
        if (startMillis == endMillis) {
            return true;
        }
        return CustTime.getJulianDay(startMillis, gmtOffset) == CustTime.getJulianDay(endMillis - 1, gmtOffset);
    }

    /**
     * 1 when the day is today, 2 when it is tomorrow, else 0.
     */
    public static int isTodayOrTomorrow(Resources resources, long dayMillis, long currentMillis, long gmtOffset) {
        int today = CustTime.getJulianDay(currentMillis, gmtOffset);
        int day = CustTime.getJulianDay(dayMillis, gmtOffset);
        if (day == today) {
            return TODAY;
        }
        return day == today + 1 ? TOMORROW : 0;
    }

    public static int getMonthDayFromJulianDay(int julianDay) {
        CustTime time = new CustTime(CustTime.TIMEZONE);
        time.setJulianDay(julianDay);
        return time.getMonthDay();
    }

    /**
     * The week of the year of the time, weeks starting on the app's first day of week.
     */
    public static int getWeekNumberFromTime(long millis, Context context) {
        GregorianCalendar calendar = new GregorianCalendar(
                TimeZone.getTimeZone(getTimeZone(context, null)), Locale.getDefault());
        calendar.setFirstDayOfWeek(getFirstDayOfWeek(context));
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * The week of the year of the week row that starts on the Julian day.
     */
    public static int getMonthWeekNum(int julianDay, CustTime time, int startDayOfWeek) {
        time.setFirstDayOfWeek(startDayOfWeek);
        time.setJulianDay(julianDay);
        return time.getWeekNumber();
    }

    /**
     * The number of week rows the month (0-based) takes when weeks start on the Calendar day.
     */
    public static int getMonthWidgetRow(int year, int month, int startDayOfWeek) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - startDayOfWeek + DAYS_PER_WEEK) % DAYS_PER_WEEK;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (offset + days + DAYS_PER_WEEK - 1) / DAYS_PER_WEEK;
    }

    public static int getDefaultMonthDisplayRow() {
        return MONTH_DISPLAY_ROWS;
    }

    /**
     * The number of days of the month (0-based) of the year.
     */
    public static int getMonthMaxMonthDay(int year, int month) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The day of month of the count-th given weekday (a Calendar day) of the month (1-based),
     * e.g. the second Sunday of May.
     */
    public static int getParticularDay(int month, int weekDay, int count, int year) {
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
        int offset = (weekDay - calendar.get(Calendar.DAY_OF_WEEK) + DAYS_PER_WEEK) % DAYS_PER_WEEK;
        return 1 + offset + (count - 1) * DAYS_PER_WEEK;
    }

    /**
     * "Today", or how many days the selected day lies after or before today.
     */
    public static String getDayCountStringFromToday(Context context, int todayJulianDay, int selectedJulianDay) {
        int diff = selectedJulianDay - todayJulianDay;
        Resources resources = context.getResources();
        if (diff == 0) {
            return resources.getString(R.string.today);
        }
        int days = Math.abs(diff);
        int pluralId = diff > 0 ? R.plurals.number_of_days_later : R.plurals.number_of_days;
        return resources.getQuantityString(pluralId, days, days);
    }

    // ---- formatting ----

    /**
     * Formats the range in the calendar's time zone, or in UTC for FORMAT_UTC.
     */
    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
        String timeZone = (flags & DateUtils.FORMAT_UTC) != 0 ? CustTime.TIMEZONE.getID()
                : getTimeZone(context, null);
        return formatDateRange(context, startMillis, endMillis, flags, timeZone);
    }

    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags,
            String timeZone) {
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, timeZone)
                .toString();
    }

    /**
     * Formats the range in the zone that an intelligent (assistant-made) event ends in.
     */
    public static String formatDateRangeIntelligent(Context context, long startMillis, long endMillis,
            int flags, String timeZone) {
        String zone = TextUtils.isEmpty(timeZone) ? getTimeZone(context, null) : timeZone;
        return formatDateRange(context, startMillis, endMillis, flags, zone);
    }

    /**
     * The time flags for DateUtils that follow the device's 12/24-hour setting.
     */
    public static int getFlagsTime(Context context) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        return flags;
    }

    /**
     * The date and time of an event, with "Today"/"Tomorrow" for a one-day event that falls
     * on those days.
     */
    public static String getDisplayedDatetime(long startMillis, long endMillis, long currentMillis,
            String timeZone, boolean isAllDay, Context context, int flags) {
        if (isAllDay) {
            return formatDateRange(context, startMillis, endMillis, flags | DateUtils.FORMAT_UTC,
                    CustTime.TIMEZONE.getID());
        }
        long gmtOffset = TimeZone.getTimeZone(timeZone).getOffset(startMillis);
        if (!singleDayEvent(startMillis, endMillis, gmtOffset)) {
            return formatDateRange(context, startMillis, endMillis, flags | getFlagsTime(context), timeZone);
        }
        String time = formatDateRange(context, startMillis, endMillis, getFlagsTime(context), timeZone);
        int day = isTodayOrTomorrow(context.getResources(), startMillis, currentMillis, gmtOffset);
        String date;
        if (day == TODAY) {
            date = context.getString(R.string.today);
        } else if (day == TOMORROW) {
            date = context.getString(R.string.tomorrow);
        } else {
            date = formatDateRange(context, startMillis, startMillis, flags, timeZone);
        }
        return date + ", " + time;
    }

    public static boolean is24HourFormat(Context context) {
        return context != null && DateFormat.is24HourFormat(context);
    }

    /**
     * Remembers the device's 12/24-hour setting for get24FormatTime.
     */
    public static void set24HourFormat(Context context) {
        sIs24HourFormat = is24HourFormat(context);
    }

    /**
     * The time of day in the zone, in the 12/24-hour form last set by set24HourFormat.
     */
    public static String get24FormatTime(long millis, String timeZone) {
        String skeleton = sIs24HourFormat ? "Hm" : "hm";
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
                DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton), Locale.getDefault());
        if (!TextUtils.isEmpty(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new java.util.Date(millis));
    }

    private static NumberFormat newNumberFormat() {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        format.setGroupingUsed(false);
        return format;
    }

    /**
     * Makes the number format follow the current locale again, e.g. after a locale change.
     */
    public static synchronized void reNumberFormatInstance() {
        sNumberFormat = newNumberFormat();
    }

    /**
     * The number in the digits of the current locale.
     */
    public static synchronized String formatNumberWithLocale(int number) {
        return sNumberFormat.format(number);
    }

    /**
     * The texts with their ASCII digits written in the digits of the current locale.
     */
    public static String[] formatHasNumStringArrayWithLocale(String[] texts) {
        if (texts == null) {
            return new String[0];
        }
        String[] result = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            result[i] = localizeDigits(texts[i]);
        }
        return result;
    }

    public static ArrayList<String> formatHasNumStringListWithLocale(ArrayList<String> texts) {
        ArrayList<String> result = new ArrayList<>();
        if (texts != null) {
            for (String text : texts) {
                result.add(localizeDigits(text));
            }
        }
        return result;
    }

    /**
     * As formatHasNumStringArrayWithLocale, each text kept in its own direction so that signed
     * day corrections read right in right-to-left languages.
     */
    public static CharSequence[] formatHasNumStringArrayWithLocaleForIslamic(String[] texts) {
        String[] localized = formatHasNumStringArrayWithLocale(texts);
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        CharSequence[] result = new CharSequence[localized.length];
        for (int i = 0; i < localized.length; i++) {
            result[i] = localized[i] == null ? null : bidiFormatter.unicodeWrap(localized[i]);
        }
        return result;
    }

    private static String localizeDigits(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                builder.append(formatNumberWithLocale(ch - '0'));
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static String toUpperCaseFirstOne(String text) {
        if (TextUtils.isEmpty(text) || Character.isUpperCase(text.charAt(0))) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * The text cut to at most maxLength characters.
     */
    public static String substring(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    public static boolean equals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int stringToInt(String text) {
        return com.huawei.calendarsubscription.utils.Utils.stringToInt(text);
    }

    public static long stringToLong(String text) {
        return com.huawei.calendarsubscription.utils.Utils.stringToLong(text);
    }

    public static int parseInt(String text, int defaultValue) {
        return com.huawei.calendarsubscription.utils.Utils.parseInt(text, defaultValue);
    }

    /**
     * The id at the end of the uri, or -1 when it has none.
     */
    public static long parseId(Uri uri) {
        if (uri == null) {
            return -1;
        }
        try {
            return ContentUris.parseId(uri);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            Log.error(TAG, "parseId: the uri has no id");
            return -1;
        }
    }

    // ---- events ----

    public static boolean isBirthdayCalendar(Context context, long calendarId) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        if (prefs == null || calendarId == -1) {
            return false;
        }
        return prefs.getLong(GeneralPreferences.KEY_BIRTHDAY_CALENDAR_ID, -1) == calendarId;
    }

    /**
     * Ids (Long) of the events whose meeting status says they were canceled.
     */
    public static ArrayList<Long> getCanceledEventsList(Context context) {
        return getEventsByMeetingStatus(context, MEETING_STATUS_CANCELED);
    }

    /**
     * Ids (Long) of the events whose meeting status says they are meetings.
     */
    public static ArrayList<Long> getMeetingEventsList(Context context) {
        return getEventsByMeetingStatus(context, MEETING_STATUS_IS_MEETING);
    }

    private static ArrayList<Long> getEventsByMeetingStatus(Context context, int statusBit) {
        ArrayList<Long> eventIds = new ArrayList<>();
        if (context == null) {
            return eventIds;
        }
        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.ExtendedProperties.CONTENT_URI, Event.EXTENDED_PROJECTION,
                Event.EXTENDED_SELECTION, Event.EXTENDED_MEETTING_STATUS_SELECTION_ARGS, null)) {
            if (cursor == null) {
                return eventIds;
            }
            int idColumn = cursor.getColumnIndexOrThrow(CalendarContract.ExtendedProperties.EVENT_ID);
            int valueColumn = cursor.getColumnIndexOrThrow(CalendarContract.ExtendedProperties.VALUE);
            while (cursor.moveToNext()) {
                int status = parseInt(cursor.getString(valueColumn), 0);
                if ((status & statusBit) != 0) {
                    eventIds.add(cursor.getLong(idColumn));
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "getEventsByMeetingStatus: query failed");
        }
        return eventIds;
    }

    public static CategoryEventsFilter getCategoryEventsFilter(Context context, boolean isForWidget) {
        return new CategoryEventsFilter(context, isForWidget);
    }

    /**
     * A copy of the rows of the cursor; the cursor stays open.
     */
    public static MatrixCursor matrixCursorFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] columns = cursor.getColumnNames();
        MatrixCursor matrixCursor = new MatrixCursor(columns, cursor.getCount());
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = cursor.getBlob(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row[i] = null;
                        break;
                    default:
                        row[i] = cursor.getString(i);
                }
            }
            matrixCursor.addRow(row);
        }
        return matrixCursor;
    }

    // ---- colours, fonts, drawing ----

    public static int setSystemColor(Context context, int attrId) {
        return com.huawei.calendarsubscription.utils.Utils.setSystemColor(context, attrId);
    }

    public static int getSystemColorIdFromIdentifier(Context context, int attrId) {
        return setSystemColor(context, attrId);
    }

    public static int getHolidayDefaultColor(Context context) {
        return context.getColor(R.color.select_holiday_default_chip);
    }

    public static int getPhoneDefaultColor(Context context) {
        return context.getColor(R.color.select_phone_default_chip);
    }

    public static int getBirthdayDefaultColor(Context context) {
        return context.getColor(R.color.select_birthday_default_chip);
    }

    /**
     * The colour faded towards white, as declined events are drawn.
     */
    public static int getDeclinedColorFromColor(int color) {
        int red = fade(Color.red(color));
        int green = fade(Color.green(color));
        int blue = fade(Color.blue(color));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    private static int fade(int channel) {
        return Math.round(channel * DECLINED_ALPHA + 0xff * (1 - DECLINED_ALPHA));
    }

    public static Typeface getMediumTypeface() {
        return com.android.calendar.mycalendar.Utils.getMediumTypeface();
    }

    public static Typeface getRegularTypeface() {
        return com.android.calendar.mycalendar.Utils.getRegularTypeface();
    }

    public static void setTypeface(Typeface typeface, Paint paint) {
        if (paint != null && typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    /**
     * The baseline that centres the paint's text vertically on centerY.
     */
    public static float calculateTextBaseline(Paint paint, float centerY) {
        return calculateTextBaseline(paint, centerY, 2);
    }

    public static float calculateTextBaseline(Paint paint, float centerY, int divisor) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / divisor;
    }

    public static float getPaintTextHeight(Paint paint, String text, Rect bounds) {
        if (text == null) {
            return 0;
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static float getPaintTextWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }

    /**
     * The text size, made smaller by step until the text fits the width.
     */
    public static float getRealTextSize(String text, float maxWidth, float textSize, float step) {
        if (TextUtils.isEmpty(text) || step <= 0) {
            return textSize;
        }
        Paint paint = new Paint();
        float size = textSize;
        paint.setTextSize(size);
        while (size > step && paint.measureText(text) > maxWidth) {
            size -= step;
            paint.setTextSize(size);
        }
        return size;
    }

    /**
     * The start of the text that fits the width.
     */
    public static String interceptionString(TextPaint paint, String text, float maxWidth) {
        if (TextUtils.isEmpty(text) || maxWidth <= 0) {
            return "";
        }
        int count = paint.breakText(text, true, maxWidth, null);
        return text.substring(0, count);
    }

    /**
     * "Rest day" or "Work day" for the day of the week row, else "".
     */
    public static String getRecessDescription(Context context, int index, boolean[] freedays, boolean[] workdays) {
        if (freedays != null && index >= 0 && index < freedays.length && freedays[index]) {
            return context.getString(R.string.freeday);
        }
        if (workdays != null && index >= 0 && index < workdays.length && workdays[index]) {
            return context.getString(R.string.workday);
        }
        return "";
    }

    // ---- views and windows ----

    public static void setViewVisiblityCommon(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Gives the list the same padding on both sides, as in landscape.
     */
    public static void setPaddingInLand(View view, int padding) {
        if (view != null) {
            view.setPaddingRelative(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    /**
     * Sets one of the view's sizes from the dimension that fits the display mode: 0 the height,
     * 1 the width, 2 the top margin, 3 the start margin.
     */
    public static void setSimpleUI(Context context, View parent, int viewId, int type, int defId,
            int smallId, int mediumId, int largeId) {
        if (context == null || parent == null) {
            return;
        }
        View view = parent.findViewById(viewId);
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        int size = context.getResources().getDimensionPixelSize(
                DisplayModeUtils.getResId(context, defId, smallId, mediumId, largeId));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        switch (type) {
            case SIMPLE_UI_HEIGHT:
                params.height = size;
                break;
            case SIMPLE_UI_WIDTH:
                params.width = size;
                break;
            case SIMPLE_UI_MARGIN_TOP:
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = size;
                }
                break;
            case SIMPLE_UI_MARGIN_START:
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMarginStart(size);
                }
                break;
            default:
                return;
        }
        view.setLayoutParams(params);
    }

    /**
     * A screen without a title whose content is laid out under a status bar that it colours.
     */
    public static void setActivityFeature(Activity activity, Window window) {
        com.huawei.calendarsubscription.utils.Utils.setActivityFeature(activity, window);
    }

    /**
     * A screen without a title whose content starts below the status bar, for jumbo text.
     */
    public static void setActivityFeatureForJumboText(Activity activity, Window window) {
        if (activity == null || window == null) {
            return;
        }
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(setSystemColor(activity, android.R.attr.colorBackground));
    }

    /**
     * A transparent navigation bar, or one in the window's background colour.
     */
    public static void setNavigationColor(Activity activity, Window window, boolean isTransparent) {
        if (activity == null || window == null) {
            return;
        }
        window.setNavigationBarColor(isTransparent ? Color.TRANSPARENT
                : setSystemColor(activity, android.R.attr.colorBackground));
    }

    /**
     * A transparent navigation bar, or one in the given colour resource.
     */
    public static void setNavigationColor(Activity activity, Window window, boolean isTransparent, int colorId) {
        if (activity == null || window == null) {
            return;
        }
        window.setNavigationBarColor(isTransparent ? Color.TRANSPARENT : activity.getColor(colorId));
    }

    /**
     * The light status bar style: dark status bar text on the screen's light background.
     */
    public static boolean getImmsersionStyle(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    public static int getTopToolbarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return 0;
        }
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    public static int getActionbarHeight(Activity activity) {
        return getTopToolbarHeight(activity);
    }

    /**
     * The part of the window's top that the status bar covers.
     */
    public static int getTopStatusbarHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return Math.max(frame.top, 0);
    }

    /**
     * Drops the input method manager's references to views of the context, so that a finished
     * screen can be freed.
     */
    public static void cleanInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        Object manager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!(manager instanceof InputMethodManager)) {
            return;
        }
        for (String name : new String[] {"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(manager);
                if (view instanceof View && ((View) view).getContext() == context) {
                    field.set(manager, null);
                }
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                Log.warning(TAG, "cleanInputMethodManagerLeak: cannot clear " + name);
            }
        }
    }

    // ---- intents and other screens ----

    public static void safeStartActivity(Context context, Intent intent, String logTag) {
        com.huawei.calendarsubscription.utils.Utils.safeStartActivity(context, intent, logTag);
    }

    /**
     * The screen that asks for the contacts permission and then shows the contact.
     */
    public static Intent buildEventViewIntent(Context context, long contactId) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("contactid", contactId);
        return intent;
    }

    public static void gotoContactsDetail(Context context, long contactId) {
        if (context == null || contactId < 0) {
            Log.warning(TAG, "gotoContactsDetail: no contact");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        safeStartActivity(context, intent, TAG);
    }

    /**
     * Shows the attendee's contact, or offers to add the e-mail address to the contacts.
     */
    public static void jumpToContactDetail(Context context, Uri contactLookupUri, String email) {
        Intent intent;
        if (contactLookupUri != null) {
            intent = new Intent(Intent.ACTION_VIEW, contactLookupUri);
        } else if (!TextUtils.isEmpty(email)) {
            intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                    Uri.fromParts("mailto", email, null));
        } else {
            return;
        }
        safeStartActivity(context, intent, TAG);
    }

    public static Uri getContactLookupUri(Context context, long contactId) {
        if (context == null || contactId < 0) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try {
            return ContactsContract.Contacts.getLookupUri(context.getContentResolver(), contactUri);
        } catch (SecurityException e) {
            Log.error(TAG, "getContactLookupUri: no contacts permission");
            return null;
        }
    }

    /**
     * The contact of a birthday event.
     */
    public static Uri getContactUriForEventId(Context context, long eventId) {
        long contactId = BirthdayUtils.getContactsByEventId(context, eventId);
        if (contactId == BirthdayUtils.INVALID_CONTACT_ID) {
            return null;
        }
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    }

    public static void gotoCalendarListActivity(Activity activity) {
        if (activity != null) {
            safeStartActivity(activity, new Intent(activity, CalendarListActivity.class), TAG);
        }
    }

    public static void gotoHolidayCountryListActivity(Context context, String simCountryIso) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HolidayCountryListActivity.class);
        intent.putExtra(SubscriptionUtils.SIM_STATE, simCountryIso);
        safeStartActivity(context, intent, TAG);
    }

    /**
     * The system's page of this app, where the user can grant permissions.
     */
    public static void jumpToSettingsActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        safeStartActivity(activity, intent, TAG);
    }

    /**
     * Goes back to the calendar's main screen and closes the screens above it.
     */
    public static void returnToCalendarHome(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DEFAULT);
        intent.setClassName(activity, HOME_ACTIVITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        safeStartActivity(activity, intent, TAG);
    }

    public static String getSearchAuthority(Context context) {
        return context.getPackageName() + ".CalendarRecentSuggestionsProvider";
    }

    public static String getWidgetUpdateAction(Context context) {
        return context.getPackageName() + ".APPWIDGET_UPDATE";
    }

    public static String getWidgetScheduledUpdateAction(Context context) {
        return context.getPackageName() + ".APPWIDGET_SCHEDULED_UPDATE";
    }

    /**
     * The notification channels of the reminders and of the import/export progress.
     */
    public static void initNotificationChannel(Context context) {
        if (context == null) {
            return;
        }
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(service instanceof NotificationManager)) {
            return;
        }
        NotificationManager manager = (NotificationManager) service;
        manager.createNotificationChannel(new NotificationChannel(MAIN_CHANNEL_ID,
                context.getString(R.string.calendar_notification_main_channel_name),
                NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(REFRESH_CHANNEL_ID,
                context.getString(R.string.calendar_notification_refresh_channel_name),
                NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * The uri of the sound of the given type that has the path or title, or null.
     */
    public static String getUriByPathorTitle(Context context, String pathOrTitle, int type) {
        if (context == null || TextUtils.isEmpty(pathOrTitle)) {
            return null;
        }
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        try (Cursor cursor = manager.getCursor()) {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                Uri uri = manager.getRingtoneUri(cursor.getPosition());
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                if (pathOrTitle.equals(title) || (uri != null && pathOrTitle.equals(uri.toString()))) {
                    return uri == null ? null : uri.toString();
                }
            }
        } catch (SecurityException | IllegalStateException e) {
            Log.error(TAG, "getUriByPathorTitle: cannot read the sounds");
        }
        return null;
    }

    // ---- files ----

    public static String[] getInnerSdcardPath(Context context) {
        return com.huawei.calendarsubscription.utils.Utils.getInnerSdcardPath(context);
    }

    /**
     * The folder that calendars are exported to.
     */
    public static File getStorageDirectory(Context context) {
        return context == null ? null : context.getExternalFilesDir(null);
    }

    public static String getFilePath(String directory, String fileName) {
        return directory + File.separator + fileName;
    }

    public static boolean getFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Whether the folder exists, making it when it does not.
     */
    public static boolean getDirectoryExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File directory = new File(path);
        return directory.isDirectory() || directory.mkdirs();
    }
}
