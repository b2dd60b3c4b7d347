/*
 * Serves calendar widgets and cards through ContentProvider.call(), while the query, insert,
 * update, delete and type methods are no-op stubs. call() matches a method name and routes to
 * helpers that fill a Bundle with holiday lists, recess info, display switches, lock, font, fold
 * and timezone state, or important-date card data. Important-date cards live in the
 * "importantCardDateInfo" SharedPreferences as semicolon-separated strings keyed by form id, and
 * are created, refreshed and removed here. Agenda requests store year, month and form id in
 * fields, then post a shared Runnable on the main looper that later reads those fields to schedule
 * a job for CalendarWidgetService.
 */
package com.android.calendar.hap;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.calendar.CalendarHiAnalyticsUtil;
import com.android.calendar.CalendarReporter;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.mycalendar.CalendarWidgetService;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.google.gson.Gson;
import com.huawei.calendar.cockpit.CalendarSetting;
import com.huawei.calendar.fa.CardImageViewUtil;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.fa.DateInfo;
import com.huawei.calendar.fa.EventInfoCacheManager;
import com.huawei.calendar.holiday.utils.GetHolidayData;
import com.huawei.calendar.utils.BundleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HolidayRecessContentProvider extends ContentProvider {
    private static final String TAG = "HolidayRecessContentProvider";

    private static final String GET_LOCK_STATUS_INFO = "get_app_lock_satus";

    private static final String APP_LOCK_STATUS = "app_lock_status";

    private static final String IMPORTANT_DATE_CARD = "initImportantDate";

    private static final String DELETE_IMPORTANT_DATE = "deleteImportantDate";

    private static final String CALENDAR_SETTING_INFO = "calendarSettingInfo";

    private static final String UPDATE_IMPORTANT_CARD = "update_important_card";

    private static final String SHOW_LUNAR_INFO_KEY = "showLunarInfo";

    private static final String GET_TIMEZONE = "getTimezone";

    private static final String TIMEZONE_LOCK_STATUS = "timezone_lock_status";

    private static final String TIMEZONE_INFO = "timezone_info";

    private static final String KEY_HOME_TZ_ENABLED = "preferences_home_tz_enabled";

    private static final String KEY_HOME_TZ = "preferences_home_tz";

    private static final boolean IS_DEFAULT_HOME_TZ_ENABLED = false;

    /**
     * Number of consecutive days, starting at the requested date, that getHoliday returns.
     */
    private static final int WIDGET_GET_HOLIDAY_COUNT = 42;

    /**
     * Override deadline, in milliseconds, given to the widget job so it runs almost at once.
     */
    private static final long MAX_EXECUTIOND_ELAYMILLIS = 50;

    /**
     * Widget id passed to the widget job service for requests coming from FA.
     */
    public static final int WIDGET_ID_TO_FA = -1;

    /**
     * Written by getAgendaData and read later by startJobService on the main thread, so a newer
     * request overwrites it before a pending job start reads it.
     */
    private int mMonthCardId;

    private int mSolarMonth;

    private int mSolarYear;

    /**
     * Created lazily on the main looper the first time an agenda request passes validation.
     */
    private Handler mHandler;

    /**
     * Held as a single instance so hasCallbacks and removeCallbacks can find an earlier post of it
     * and replace it.
     */
    private final Runnable mStartJobServiceRunnable = () -> startJobService();

    /**
     * None of the row-based provider operations return data; every real exchange goes through
     * call().
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.debug(TAG, "update");
        return 0;
    }

    @Override
    public boolean onCreate() {
        Log.debug(TAG, "onCreate");
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.debug(TAG, "insert");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.debug(TAG, "getType");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.debug(TAG, "delete");
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.debug(TAG, "query");
        return null;
    }

    /**
     * Every branch writes into the same fresh bundle, and an unknown method name returns it empty.
     * The settings branch returns its own bundle instead.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        super.call(method, arg, extras);
        Bundle bundle = new Bundle();
        Log.info(TAG, " execute call(), method : " + method + " arg : " + arg);
        if ("recessInfo".equals(method)) {
            Log.info(TAG, "The method " + method + " was called");
            getAlllRecessInfo(bundle);
        } else if ("showRecess".equals(method)) {
            getShowRecess(bundle);
        } else if ("disLocalCalendar".equals(method)) {
            getLocalCalendar(bundle);
        } else if ("displayLocalHoliday".equals(method)) {
            getShowHoliday(bundle);
        } else if ("getHolidayInfo".equals(method)) {
            Context context = getContext();
            // Holiday lookup needs both the request extras and a context; without either, the
            // caller gets an empty bundle.
            if (null == extras || null == context) {
                return bundle;
            }
            getHoliday(extras, bundle, context);
        } else if ("initWidgetData".equals(method)) {
            // The order matters because the lunar flag is derived from the two booleans returned
            // just above it. The agenda step only acts for FA agenda requests.
            getAgendaData(extras, bundle);
            getAlllRecessInfo(bundle);
            getShowRecess(bundle);
            boolean disLocal = getLocalCalendar(bundle);
            boolean showInfo = getShowHoliday(bundle);
            getShowLunarInfoInFa(extras, showInfo, disLocal, bundle);
            return bundle;
        } else if (GET_LOCK_STATUS_INFO.equals(method)) {
            getlockStatus(bundle);
        } else if (IMPORTANT_DATE_CARD.equals(method)) {
            getDefaultImportantDate(method, bundle, extras);
        } else if (DELETE_IMPORTANT_DATE.equals(method)) {
            deleteImportantDate(extras);
        } else if ("getFontStatus".equals(method)) {
            getFontStatus(bundle);
        } else if ("getIsFoldScreen".equals(method)) {
            getIsFoldScreen(bundle);
        } else if (GET_TIMEZONE.equals(method)) {
            getTimezone(bundle);
        } else if (CALENDAR_SETTING_INFO.equals(method)) {
            return getSettingsConfig();
        } else if (UPDATE_IMPORTANT_CARD.equals(method)) {
            getDefaultImportantDate(method, bundle, extras);
        } else {
            Log.debug(TAG, "receive invalid method");
        }
        return bundle;
    }

    private Bundle getSettingsConfig() {
        Bundle settingsBundle = new Bundle();
        CalendarSetting calendarSetting = new CalendarSetting(getContext());
        String calendarSettingsStr = calendarSetting.getCalendarSettingsStr();
        settingsBundle.putString(CALENDAR_SETTING_INFO, calendarSettingsStr);
        return settingsBundle;
    }

    /**
     * Reports false for extra-large text when there is no context.
     */
    private Bundle getFontStatus(Bundle bundle) {
        Context context = getContext();
        boolean isExtraHugeFont = false;
        if (context == null) {
            Log.error(TAG, "context is null");
        } else {
            Resources resources = context.getResources();
            isExtraHugeFont = Utils.isExtralTextSize(resources);
        }
        bundle.putBoolean("is_extra_huge_font", isExtraHugeFont);
        return bundle;
    }

    private Bundle getIsFoldScreen(Bundle bundle) {
        boolean isFoldScreen = false;
        if (getContext() == null) {
            Log.error(TAG, "context is null");
        } else {
            isFoldScreen = FoldScreenUtil.isFoldScreen();
        }
        bundle.putBoolean("is_fold_screen", isFoldScreen);
        return bundle;
    }

    private void deleteImportantDate(Bundle extras) {
        Context context = getContext();
        if (extras == null || context == null) {
            Log.error(TAG, "context or extras is null");
            return;
        }
        // A missing form id becomes -1, which normally matches no stored entry, so nothing is
        // deleted.
        int formId = extras.getInt("formId", -1);
        SharedPreferences sharedPrefer = context.getSharedPreferences(
                "importantCardDateInfo", 0);
        String formData = sharedPrefer.getString(String.valueOf(formId), null);
        if (formData == null) {
            return;
        }
        String[] dateInfos = formData.split(";");
        // element 10 of the stored card data is the background image path
        String destPath = CardUtils.safeGetImportantDayInfoElement(dateInfos, 10);
        SharedPreferences.Editor editor = sharedPrefer.edit();
        editor.remove(String.valueOf(formId));
        editor.apply();
        // The preference entry is removed before the image file at index 10 is deleted. If the
        // file step fails, the card data is already gone.
        CardImageViewUtil.deleteFile(destPath);
    }

    /**
     * Writes "auto" unless the home timezone switch is on. In that case it uses the stored home
     * zone, falling back to Utils.getTimeZone when the stored value is empty. The lock flag always
     * mirrors the switch.
     */
    private void getTimezone(Bundle bundle) {
        Context context = getContext();
        boolean isHomeTimeZoneEnabled = Utils.getSharedPreference(context, KEY_HOME_TZ_ENABLED,
                false);
        String timeZone = "auto";
        if (isHomeTimeZoneEnabled) {
            timeZone = Utils.getSharedPreference(context, KEY_HOME_TZ, null);
            if (TextUtils.isEmpty(timeZone)) {
                timeZone = Utils.getTimeZone(context, null);
            }
        }
        bundle.putBoolean(TIMEZONE_LOCK_STATUS, isHomeTimeZoneEnabled);
        bundle.putString(TIMEZONE_INFO, timeZone);
    }

    /**
     * Shared by the init and update methods. A stored form id is refreshed through
     * getExistDateInfo. An unknown id gets a default card, even on update, where the only
     * difference is the extra error log.
     */
    private void getDefaultImportantDate(String method, Bundle bundle, Bundle extras) {
        Context context = getContext();
        if (context == null || extras == null) {
            Log.error(TAG, "context or extras is null");
            return;
        }
        SharedPreferences sharedPrefer = context.getSharedPreferences(
                "importantCardDateInfo", 0);
        int formId = extras.getInt("formId", -1);
        Log.info(TAG, "" + formId);
        if (formId == -1) {
            Log.error(TAG, "formId error from extras");
            return;
        }
        if (sharedPrefer.contains(String.valueOf(formId))) {
            getExistDateInfo(bundle, context, sharedPrefer, formId);
        } else {
            if (UPDATE_IMPORTANT_CARD.equals(method)) {
                Log.error(TAG,
                        "updateImportant failed, can't find this formId from sp, formId is : "
                                + formId);
            }
            Log.info(TAG, "sp can't find formData, formId is " + formId + " and initDefaultInfo");
            String cardType = extras.getString("cardType");
            // A new card needs its type from the caller; without it nothing is stored and the
            // bundle stays empty.
            if (cardType == null) {
                Log.error(TAG, "cardType is null");
                return;
            }
            DateInfo dateInfo = initDefaultImportantDate(context, sharedPrefer, formId);
            if (dateInfo == null) {
                return;
            }
            dateInfo.setCardType(cardType);
            dateInfo.setFormId(formId);
            bundle.putInt("formId", dateInfo.getFormId());
            bundle.putString("importantDayInfo", new Gson().toJson(dateInfo));
            SharedPreferences.Editor editor = sharedPrefer.edit();
            // Persisting the serialized card makes the next init or update call for this form id
            // take the getExistDateInfo path.
            editor.putString(String.valueOf(formId), dateInfo.dataInfoString());
            editor.apply();
            // report the new default card to analytics
            CalendarHiAnalyticsUtil.reportNewOrEditImportantDayCard(0, dateInfo);
            CalendarReporter.reportImportantDayCardEdit(0, dateInfo);
        }
    }

    /**
     * Builds the first DateInfo for a new card. A pending "newEventKey" entry is used only when it
     * parses and is flagged as coming from an apply click; otherwise the result is the default
     * card.
     */
    private DateInfo initDefaultImportantDate(Context context, SharedPreferences sharedPrefer,
            int formId) {
        DateInfo dateInfo;
        String newEvent = sharedPrefer.getString("newEventKey", "");
        if (TextUtils.isEmpty(newEvent)) {
            dateInfo = CardUtils.initDefaultCardInfo(context, formId);
        } else {
            dateInfo = CardUtils.getDateInfoFromString(newEvent);
            if (dateInfo != null && dateInfo.isNewEventApplyItemClick()) {
                // For form id 7 the background is copied to files/BackgroundImage/7_bg_image.jpg.
                // The pending key and the temporary source image are then removed, so this pending
                // entry is consumed once.
                String imageName = formId + "_bg_image.jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(dateInfo.getImagePath());
                CardImageViewUtil.saveAndGetImagePath(context.getApplicationContext(), bitmap,
                        imageName, "BackgroundImage");
                SharedPreferences.Editor editor = sharedPrefer.edit();
                editor.remove("newEventKey");
                editor.apply();
                CardImageViewUtil.deleteFile(dateInfo.getImagePath());
                dateInfo.setImagePath(context.getFilesDir() + File.separator
                        + "BackgroundImage" + File.separator + imageName);
                // Links the card to the stored important-day event with the same event id. If none
                // is found, the card falls back to the default, although the copied image and the
                // key removal have already happened.
                List<DateInfo> dateInfos = CardUtils.getImportantDaysById(context, true,
                        dateInfo.getEventId());
                if (dateInfos.size() > 0) {
                    DateInfo oldInfo = dateInfos.get(0);
                    dateInfo.setEventId(oldInfo.getEventId());
                    dateInfo.setEventUuid(oldInfo.getEventUuid());
                } else {
                    dateInfo = CardUtils.initDefaultCardInfo(context, formId);
                }
            } else {
                dateInfo = CardUtils.initDefaultCardInfo(context, formId);
            }
        }
        return dateInfo;
    }

    /**
     * Returns early, leaving the bundle without card data, when the stored string is missing or
     * fails to parse.
     */
    private void getExistDateInfo(Bundle bundle, Context context, SharedPreferences sharedPrefer,
            int formId) {
        String formData = sharedPrefer.getString(String.valueOf(formId), null);
        if (formData == null || bundle == null || context == null) {
            return;
        }
        DateInfo dateInfo = CardUtils.getDateInfoFromString(formData);
        if (dateInfo == null) {
            return;
        }
        // Recomputes the card's dates as if the system time had changed, so day counts stay
        // current at each request.
        CardUtils.refreshImportantDayInfo(
                context, Intent.ACTION_TIME_CHANGED, dateInfo);
        CardUtils.updateDateInfo(context, Intent.ACTION_TIME_CHANGED, dateInfo);
        SharedPreferences calendarSharedPreferences =
                GeneralPreferences.getSharedPreferences(context);
        long accountId = calendarSharedPreferences
                .getLong("preferences_birthday_account_id", -1L);
        bundle.putInt("formId", formId);
        Gson gson = new Gson();
        // A birthday card whose account is hidden returns a placeholder card carrying the
        // account-closed note under the same form id. It is not persisted, so the real card data
        // stays stored.
        if (dateInfo.isBirthday() && !CardUtils.isShowAccount(context, accountId)) {
            DateInfo dataInfo = new DateInfo(2,
                    context.getString(R.string.account_close_note), "", "", "");
            dataInfo.setFormId(dateInfo.getFormId());
            bundle.putString("importantDayInfo", gson.toJson(dataInfo));
        } else {
            SharedPreferences.Editor editor = sharedPrefer.edit();
            // For a birthday whose contact has not changed, the plain name is persisted first.
            // Only the bundle copy is wrapped in the birthday string, so the stored name is never
            // wrapped twice.
            if (dateInfo.isBirthday() && !dateInfo.isContactChanged()) {
                editor.putString(String.valueOf(formId), dateInfo.dataInfoString());
                editor.apply();
                String birthday = dateInfo.getDateName();
                String birthdayWithBirth = getContext().getResources().getString(
                        R.string.somebody_birthday, birthday);
                dateInfo.setDateName(birthdayWithBirth);
                bundle.putString("importantDayInfo", gson.toJson(dateInfo));
            } else {
                // A card flagged for switching is replaced with the nearest upcoming default
                // holiday before it is returned and saved.
                if (CardUtils.isNeedChangeToRecentHoliday(dateInfo)) {
                    List<DateInfo> defaultList = CardUtils.getDefaultHolidaysList(context);
                    DateInfo newInfo = CardUtils.getRecentHoliday(defaultList);
                    CardUtils.changeCardInfo(dateInfo, newInfo);
                } else {
                    Log.info(TAG, "repeatType: " + dateInfo.getRepeatType());
                }
                bundle.putString("importantDayInfo", gson.toJson(dateInfo));
                editor.putString(String.valueOf(formId), dateInfo.dataInfoString());
                editor.apply();
            }
        }

    }

    private void getlockStatus(Bundle bundle) {
        boolean lockStatus = Utils.checkIsLockedApp(getContext());
        bundle.putBoolean(APP_LOCK_STATUS, lockStatus);
    }

    private void getAgendaData(Bundle extras, Bundle bundle) {
        // Runs only when the extras carry both FA flags; a plain widget init skips the agenda
        // work.
        if (!isFaCall(extras) || !isFaReqAgenda(extras)) {
            return;
        }
        mSolarYear = BundleUtils.getInt(extras, "yearForAgenda", -1);
        mSolarMonth = BundleUtils.getInt(extras, "monthForAgenda", -1);
        mMonthCardId = BundleUtils.getInt(extras, "reqFormId", -1);
        // Fields are overwritten before validation, so a rejected request still changes the year,
        // month and form id that a pending job start will read.
        if (mSolarYear < 0 || mSolarMonth < 0 || mMonthCardId < 0) {
            Log.warning(TAG, "getAgendaData get invalid parameter"
                    + " solarYear: " + mSolarYear
                    + ", solarMonth: " + mSolarMonth
                    + ", monthCardId: " + mMonthCardId);
            return;
        }
        String requestTime = EventInfoCacheManager.INSTANCE.buildCacheKey(
                mSolarYear, mSolarMonth);
        // A cached event-info value for this month is returned at once, while a fresh load is
        // still scheduled below.
        if (EventInfoCacheManager.INSTANCE.getEventInfo(requestTime) != null) {
            bundle.putLong("eventInfoKey", EventInfoCacheManager.INSTANCE
                    .getEventInfo(requestTime));
        }
        if (mHandler == null) {
            Looper mainLooper = Looper.getMainLooper();
            mHandler = new Handler(mainLooper);
        }
        // If a start is already pending, it is replaced. It runs at the front of the queue unless
        // the cache reports fast flipping, in which case it waits 2 seconds. Rapid month changes
        // thus collapse into one job for the last month requested.
        if (mHandler.hasCallbacks(mStartJobServiceRunnable)) {
            // a request is still pending: replace it, delaying when months are flipped fast
            mHandler.removeCallbacks(mStartJobServiceRunnable);
            if (!EventInfoCacheManager.INSTANCE.isFastFlipped(requestTime)) {
                mHandler.postAtFrontOfQueue(mStartJobServiceRunnable);
            } else {
                mHandler.postDelayed(mStartJobServiceRunnable, 2000L);
            }
        } else {
            // With nothing pending, a month never requested before starts immediately and a
            // repeated month waits 2 seconds. Only this path records the request time.
            if (EventInfoCacheManager.INSTANCE.isFirstRequest(requestTime)) {
                mHandler.postAtFrontOfQueue(mStartJobServiceRunnable);
            } else {
                mHandler.postDelayed(mStartJobServiceRunnable, 2000);
            }
            EventInfoCacheManager.INSTANCE.saveRequestTime(requestTime);
        }
    }

    /**
     * Converts the stored year and month to epoch milliseconds and passes them, with the FA widget
     * id and form id, as transient extras.
     */
    private void startJobService() {
        CustTime custTime = new CustTime();
        custTime.setYear(mSolarYear);
        custTime.setMonth(mSolarMonth);
        long millis = custTime.toMillis(true);
        Bundle bundle = new Bundle();
        bundle.putLong("currentMonth", millis);
        bundle.putInt("app_widget_id ", WIDGET_ID_TO_FA);
        bundle.putInt("reqFormId", mMonthCardId);
        Log.info(TAG, "startJobService getAgendaData parameter"
                + " solarYear: " + mSolarYear
                + ", solarMonth: " + mSolarMonth + ", millis: " + millis);
        // A fixed job id means scheduling again replaces any not-yet-run job with this id.
        final int jobId = 200;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(
                getContext().getApplicationContext(),
                CalendarWidgetService.class));
        builder.setOverrideDeadline(MAX_EXECUTIOND_ELAYMILLIS).setTransientExtras(bundle);
        JobScheduler jobScheduler = getContext().getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Fills two parallel lists, holiday text and holiday count, where index i is the day i days
     * after the requested date.
     */
    private void getHoliday(Bundle extras, Bundle bundle, Context context) {
        if (null == extras) {
            return;
        }
        int solarYear = extras.getInt("solarYear");
        int solarMonth = extras.getInt("solarMonth");
        int solarDay = extras.getInt("solarDay");
        CustTime firstTime = new CustTime();
        firstTime.set(solarDay, solarMonth, solarYear);
        int firstJulianDay = firstTime.getJulianDay();
        ArrayList<String> holidayInfo = new ArrayList<String>(WIDGET_GET_HOLIDAY_COUNT);
        ArrayList<Integer> holidaySize = new ArrayList<Integer>(WIDGET_GET_HOLIDAY_COUNT);
        String info = null;
        int size = 0;
        for (int day = 0; day < WIDGET_GET_HOLIDAY_COUNT; day++) {
            // Stepping by Julian day rolls across month and year ends. Starting on the 30th of a
            // 31-day month, index 2 is the 1st of the next month.
            firstTime.setJulianDay(firstJulianDay);
            info = GetHolidayData.getHolidayByMultiHolidys(context, firstTime.getYear(),
                    firstTime.getMonth() + 1, firstTime.getMonthDay());
            size = GetHolidayData.getHolidaysSize(context, firstTime.getYear(),
                    firstTime.getMonth() + 1, firstTime.getMonthDay());
            holidaySize.add(size);
            holidayInfo.add(info);
            firstJulianDay++;
        }
        bundle.putStringArrayList("getHolidayInfoKey", holidayInfo);
        bundle.putIntegerArrayList("getHolidaysSizeKey", holidaySize);
    }

    private void getAlllRecessInfo(Bundle bundle) {
        Context context = getContext();
        ArrayList<String> defaultAllRecessInfo = SubscriptionUtils.getAllRecessInfo(context);
        bundle.putStringArrayList("recessinfokey", defaultAllRecessInfo);
    }

    private void getShowRecess(Bundle bundle) {
        Context context = getContext();
        boolean chineseRecessDisplay = SubscriptionUtils.getBoolean(context,
                "subscription_chinese_recess_display", false);
        bundle.putBoolean("showRecesskey", chineseRecessDisplay);
    }

    private boolean getLocalCalendar(Bundle bundle) {
        Context context = getContext();
        // The local-calendar flag is true only when the current display calendar id equals "0001".
        String currentCalendarID = HwUtils.getChangedCalendarDisplayId(context);
        String localCalendarID = "0001";
        boolean openLocalCalendar = localCalendarID.equals(currentCalendarID);
        bundle.putBoolean("disLocalCalendarKey", openLocalCalendar);
        return openLocalCalendar;
    }

    private boolean getShowHoliday(Bundle bundle) {
        Context context = getContext();
        boolean showHolidays = SubscriptionUtils.showHolidaysBySwitch(context);
        bundle.putBoolean("displayLocalHolidayKey", showHolidays);
        return showHolidays;
    }

    /**
     * Lunar info is marked visible when holidays or the local calendar are shown. For non-FA
     * callers no key is written and false is returned.
     */
    private boolean getShowLunarInfoInFa(Bundle extras, boolean showholidays, boolean openlocal,
                                         Bundle bundle) {
        if (!isFaCall(extras)) {
            return false;
        }
        boolean showLunar = showholidays || openlocal;
        bundle.putBoolean(SHOW_LUNAR_INFO_KEY, showLunar);
        Log.info(TAG, "getShowLunarInfoInFa showLunarInfo: " + showLunar);
        return showLunar;
    }

    /**
     * A missing flag counts as false, so callers that don't mark themselves as FA get the non-FA
     * behavior.
     */
    private boolean isFaCall(Bundle extras) {
        return BundleUtils.getBoolean(extras, "fa_recess_req", false);
    }

    private boolean isFaReqAgenda(Bundle extras) {
        return BundleUtils.getBoolean(extras, "fa_agenda_req", false);
    }
}
