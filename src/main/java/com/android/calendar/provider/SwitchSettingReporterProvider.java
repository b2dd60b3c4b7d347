/*
 * Gathers the current settings switches from stored preferences and subscription storage and
 * passes each one to the reporter. It answers a single provider call; the other provider
 * operations only log and return null or 0. When call() gets the matching method name, it runs
 * reportSwitchStatus in a background AsyncTask and replies at once. The last step of that report
 * starts an asynchronous calendars query, and the completion callback walks the returned rows in
 * analyseCursorData. onCreate builds the query service, so accent reporting needs onCreate to have
 * run with a context; when mService is null that step is skipped.
 */
package com.android.calendar.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.CalendarReporter;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.HwUtils;

/**
 * Provider supporting Calendar Switch setting Summary.
 */
public class SwitchSettingReporterProvider extends ContentProvider {
    private static final String TAG = "SmartSwitchSettingProvider";
    /**
     * Method name matched in call(); any other name gets a null Bundle back.
     */
    private static final String CHECK_METHOD = "notifyUploadUEEvent";
    /**
     * The same token is used by startQuery, cancelOperation and onQueryComplete, so the callback
     * can tell this query apart from any other.
     */
    private static final int QUERY_CALENDARS_TOKEN = 2;
    /**
     * Fallback read for a missing recess-display year; -1 is never above DEFAULT_YEAR_DATA, so the
     * comparison in reportHolidayArrangements comes out false.
     */
    private static final int DEFAULT_NUMBER = -1;
    /**
     * Only stored years after 2012 make the comparison in reportHolidayArrangements true.
     */
    private static final int DEFAULT_YEAR_DATA = 2012;

    /**
     * Binds the single ? in SELECTION, so the query also picks every calendar with sync_events =
     * 1.
     */
    private static final String[] SELECTION_ARGS = {"1"};
    /**
     * Column 8 computes "primary" as 1 when the account name equals the owner account;
     * analyseCursorData reads columns by name, so changing these positions does not affect it.
     */
    private static final String[] PROJECTION = {
            "_id",                                       // 0 Calendars._ID
            "account_name",                              // 1 Calendars.ACCOUNT_NAME
            "account_type",                              // 2 Calendars.ACCOUNT_TYPE
            "ownerAccount",                              // 3 Calendars.OWNER_ACCOUNT
            "calendar_displayName",                      // 4 Calendars.CALENDAR_DISPLAY_NAME
            "calendar_color",                            // 5 Calendars.CALENDAR_COLOR
            "visible",                                   // 6 Calendars.VISIBLE
            "sync_events",                               // 7 Calendars.SYNC_EVENTS
            "(account_name=ownerAccount) AS \"primary\"" // 8
    };
    private static final String IS_PRIMARY = "\"primary\"";
    // Local phone calendars or any calendar that syncs events
    private static final String SELECTION = "account_type= 'com.android.huawei.phone' OR sync_events=?";
    /**
     * Captured in onCreate and handed by the query callback to analyseCursorData.
     */
    private Context mContext = null;
    AsyncQueryService mService = null;

    @Override
    public boolean onCreate() {
        mContext = getContext();
        if (mContext == null) {
            return false;
        }
        // Handles completions of queries started by reportAccent; the finally block closes the
        // cursor whether parsing succeeds or throws, so the provider does not keep it open.
        mService = new AsyncQueryService(mContext) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                try {
                    switch (token) {
                        case QUERY_CALENDARS_TOKEN:
                            analyseCursorData(cursor, SwitchSettingReporterProvider.this.mContext);
                            break;

                        default:
                            Log.info(TAG, "onQueryComplete default");
                            break;
                    }
                } catch (CursorIndexOutOfBoundsException cursorEx) {
                    Log.error(TAG, "onQueryComplete analyse cursor data exception");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        return false;
    }

    @Override
    public String getType(Uri uri) {
        Log.debug(TAG, "getType.");
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.debug(TAG, "query.");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.debug(TAG, "update.");
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.debug(TAG, "delete.");
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Log.debug(TAG, "insert.");
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.warning(TAG, "method = " + method + " arg = " + arg);
        Bundle bundle = null;
        if (CHECK_METHOD.equals(method)) {
            boolean isReceived = notifyUploadUeEvent();
            bundle = new Bundle();
            bundle.putBoolean("IS_RECEIVED", isReceived);
        }
        return bundle;
    }

    /**
     * Returns false only when there is no context; otherwise it queues the report and returns true
     * before any of it runs. An SQLException from the report steps is caught inside the task, so
     * that failure ends in a log line.
     */
    private boolean notifyUploadUeEvent() {
        Context context = getContext();
        if (context == null) {
            Log.warning(TAG, "notifyUploadUEEvent: upload data fail, not get context");
            return false;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    reportSwitchStatus(context);
                } catch (SQLException sqlException) {
                    Log.warning(TAG, "notifyUploadUEEvent: upload data fail");
                }
            }
        });
        return true;
    }

    /**
     * The first six steps read stored values and report them right away; reportAccent runs last
     * because it only starts a query, and its reports arrive later in onQueryComplete.
     */
    private void reportSwitchStatus(Context context) {
        if (context == null) {
            Log.warning(TAG, "reportSwitchStatus: context is null");
            return;
        }
        reportWeatherPoint(context);// weather
        reportTimeZone(context);// time zone
        reportLocationCalendar(context);
        reportReminderType(context);
        reportWeekNumber(context);
        reportHolidayArrangements(context);// holiday and schedule
        reportAccent();
    }

    private void reportWeatherPoint(Context context) {
        // Reports 1 only when the device supports weather and both stored flags are true; each
        // flag defaults to false when unset, so a missing flag reports 0.
        boolean isShowWeather = HwUtils.isNeedShowWeather(context)
                && Utils.getSharedPreference(context, "user_allow_show_weather_service", false)
                && Utils.getSharedPreference(context, "checkbox_state_for_show_weather_info", false);
        if (isShowWeather) {
            // 天气开关
            CalendarReporter.reportSetWeatherForecastSwitch(1);
        } else {
            CalendarReporter.reportSetWeatherForecastSwitch(0);
        }
    }

    private void reportTimeZone(Context context) {
        CalendarReporter.reportSettingsUseHomeTimeZoneSwitch(
                Utils.getSharedPreference(context, "preferences_home_tz_enabled", false));
    }

    private void reportLocationCalendar(Context context) {
        SubscriptionUtils.getSelectedCalendar(context,
                HwUtils.getSharePrefCalendarDisplayId(context));
    }

    private void reportReminderType(Context context) {
        // Both reminder types are sent as the stored strings; "-1" is sent when a preference was
        // never set.
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        CalendarReporter.reportSettingsDefaultReminderType(
                prefs.getString("preferences_default_reminder", "-1"));
        CalendarReporter.reportSettingsAllDayEventDefaultReminderType(
                prefs.getString("preferences_default_reminder_allday", "-1"));
    }

    private void reportWeekNumber(Context context) {
        CalendarReporter.reportSettingsShowWeekNumSwitch(Utils.getShowWeekNumber(context));
    }

    private void reportHolidayArrangements(Context context) {
        // The year test becomes the third argument of getBoolean; for example a stored year of
        // 2013 gives 2013 > 2012, true, while a missing year gives -1 > 2012, false.
        CalendarReporter.reportSettingShowWorkAndRestInfo(
                SubscriptionUtils.getBoolean(context,
                        "subscription_chinese_recess_display",
                        SubscriptionUtils.getInt(context,
                                "subscription_chinese_recess_display_year",
                                DEFAULT_NUMBER)
                                > DEFAULT_YEAR_DATA));
    }

    private void reportAccent() {
        // Cancels a pending query with the same token before starting a new one, so repeated calls
        // do not stack queries; rows come back sorted by account_name.
        if (mService != null) {
            mService.cancelOperation(QUERY_CALENDARS_TOKEN);
            mService.startQuery(QUERY_CALENDARS_TOKEN, null, CalendarContract.Calendars.CONTENT_URI, PROJECTION,
                    SELECTION, SELECTION_ARGS, "account_name");
        }
    }

    private void analyseCursorData(Cursor cursor, Context context) {
        // Returns without any report for a null context or cursor, or an empty cursor; otherwise
        // each row leads to at most one switch report.
        if (context == null || cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            return;
        }
        do {
            // The user hide or show the accent
            final String calendarDisplayName = cursor.getString(
                    cursor.getColumnIndexOrThrow("calendar_displayName"));
            String accountType = cursor.getString(
                    cursor.getColumnIndex("account_type"));
            final String accountName = cursor.getString(
                    cursor.getColumnIndexOrThrow("account_name"));
            final boolean accountShow = cursor.getInt(
                    cursor.getColumnIndexOrThrow("visible")) != 0;
            // The checks run in order: a row with name Phone and a type ending in "phone" is
            // reported as the local calendar even if its display name is Birthday calendar.
            if (accountName.equals("Phone") && accountType.endsWith("phone")) {
                // 本地日程开关
                CalendarReporter.reportEditAccountLocalProgrameSwitch(accountShow);
            } else if (accountName.equals("Phone")
                    && calendarDisplayName.equals("Birthday calendar")) {
                // 联系人生日开关
                CalendarReporter.reportEditAccountContectBirthdaySwitch(accountShow);
            } else if (accountType.equals("com.android.email.exchange")) {
                // 邮件日程开关
                CalendarReporter.reportEditAccountEmailChildSwitch(accountShow);
            } else {
                // Rows that match none of the three cases are only logged.
                Log.warning(TAG, "do not need to be add point");
            }
        } while (cursor.moveToNext());
    }
}
