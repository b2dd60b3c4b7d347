/*
 * Runs the month home-screen widget: it turns broadcasts and gesture extras into background
 * refresh jobs, and it keeps each widget's shown month in a private SharedPreferences file.
 * onReceive stores the context and intent in fields before the base class dispatches to onUpdate,
 * onDeleted, onEnabled or onDisabled. The refresh and fling paths read those fields back, so they
 * only do work during a receive. Redraws are not done here but scheduled on JobScheduler for
 * CalendarWidgetService, with widget ids or a month and id passed as transient extras. Static
 * helpers read and write each widget's month and a colon-joined previous date.
 */
package com.android.calendar.mycalendar;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.IntentUtils;

public class CalendarAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "MonthWidgetProvider";
    /**
     * Receiving this action, or the platform's package-data-cleared action, triggers a refresh of
     * every month widget.
     */
    private static final String LOCK_CHANGE_ACTION = "com.huawei.systemmanager.LOCKCHANGE";
    private static final int FILE_MODE = Context.MODE_PRIVATE;
    /**
     * Widget id used when the gesture extras carry no APPWIDGET_ID.
     */
    private static final int DEFAULT_EVENT_ID = -1;
    private static final float DEFAULT_OFFSET = 0.0f;
    /**
     * Used as the override deadline, so each refresh job runs within 50 ms even if its other
     * conditions are unmet.
     */
    private static final long MAX_EXECUTIOND_ELAYMILLIS = 50;
    public static final String PREVIOUS_TIME = "previous_time";
    /**
     * Serialises reads and writes of the PREVIOUS_TIME preference across threads.
     */
    private static final Object S_LOCK = new Object();
    /**
     * Per-widget key suffix: widget 7 stores its shown month under "7_Time", and onDeleted also
     * removes "7_Event".
     */
    private static final String APPWIDGET_SUFFIX = "_Time";
    public static final String APPWIDGET_ID = "APPWIDGET_ID";
    public static final int WRONG_MONTH = -1;
    private static final String PREFERENCE_FILE_NAME = "CalendarWidget";
    /**
     * Set on each onReceive. refreshAllWidget skips its work while this is null, and getJobBuilder
     * and getScheduler dereference it.
     */
    private Context mContext;
    private JobScheduler mJobScheduler;
    /**
     * The latest received intent; onFling reads the month to show from it.
     */
    private Intent mIntent = null;

    /**
     * Reads the widget id and gesture type from the intent extras and routes by type: 1 goes to
     * onDown, 2 goes to onFling with the vertical velocity, and 32 and 0 only log. Malformed
     * parcelable extras are caught and logged.
     */
    private void setupGestureListener(Context context, Intent intent) {
        try {
            Bundle extras = IntentUtils.getExtras(intent, TAG);
            if (null == extras) {
                Log.error(TAG, "bundle is null in setupListener()");
                return;
            }
            // Missing extras fall back to DEFAULT_EVENT_ID for the widget and 0 for the gesture,
            // and a gesture type of 0 only logs.
            int widgetID = BundleUtils.getInt(extras, APPWIDGET_ID, DEFAULT_EVENT_ID);
            int gestureType = BundleUtils.getInt(extras, "GestureType", 0);
            if (gestureType == 0) {
                Log.debug(TAG, "Can't find the gesture type");
            } else if (gestureType == 1) {
                onDown(widgetID);
            } else if (gestureType == 2) {
                // Velocity defaults to 0.0, and onFling treats that as neither direction.
                float velocity = BundleUtils.getFloat(extras, "VelocityY",
                        DEFAULT_OFFSET);
                onFling(widgetID, velocity);
            } else if (gestureType == 32) {
                Log.debug(TAG, " gesture type is up");
            } else {
                Log.debug(TAG, "No gesture type match " + gestureType);
            }
        } catch (BadParcelableException e) {
            Log.error(TAG, "CalendarAppWidgetProvider has a bad parcelableExtra exception");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Stored before super.onReceive because the callbacks it dispatches, such as onUpdate
        // calling refreshAllWidget, need getContext to be non-null.
        mContext = context;
        mIntent = intent;
        try {
            // Exceptions from the base dispatch are caught and logged so that a malformed
            // broadcast still reaches the gesture and refresh steps below.
            super.onReceive(context, intent);
        } catch (BadParcelableException e) {
            Log.error(TAG, "onReceive() intent parcelable encountered BadParcelableException"
                    + " for fuzz safe problem.");
        } catch (Exception e) {
            Log.error(TAG, "onReceive() intent parcelable encountered Exception for "
                    + "fuzz safe problem.");
        }
        // Gestures and forced refreshes are handled only while at least one month widget exists.
        // The gesture listener runs for every action, including update broadcasts, which normally
        // carry no gesture type.
        int[] ids = Utils.getAllMonthWidgets(context);
        Log.info(TAG, " onReceive action " + intent.getAction() + " num " + ids.length);
        if (ids.length > 0) {
            setupGestureListener(context, intent);
            String action = intent.getAction();
            if (TextUtils.equals(LOCK_CHANGE_ACTION, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)) {
                refreshAllWidget(ids);
            }
        }
    }

    private Context getContext() {
        return mContext;
    }

    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.info(TAG, "widget onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // With no id array given, all current month widgets are refreshed instead.
        if (appWidgetIds == null) {
            Log.warning(TAG, "onUpdate: appWidgetIds is null");
            int[] momthWidgets = Utils.getAllMonthWidgets(context);
            refreshAllWidget(momthWidgets);
        } else {
            refreshAllWidget(appWidgetIds);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.info(TAG, "CalendarAppWidgetProvider-onDeleted");

        // Both per-widget keys are removed for each deleted id; other widgets' entries stay.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,
                FILE_MODE);
        SharedPreferences.Editor editor = preferences.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove(String.valueOf(appWidgetId) + APPWIDGET_SUFFIX);
            editor.remove(String.valueOf(appWidgetId) + "_Event");
            editor.apply();
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Records the time the first widget is enabled as the previous date before the base call.
        setPreviousTime(context, CustTime.getCurrentMillis());
        super.onEnabled(context);
        Log.info(TAG, "CalendarAppWidgetProvider-onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.info(TAG, "CalendarAppWidgetProvider-onDisabled");

        SharedPreferences calendarPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,
                FILE_MODE);
        SharedPreferences.Editor editor = calendarPreferences.edit();
        // Runs when the last widget is removed and empties the whole preference file, including
        // PREVIOUS_TIME.
        editor.clear();
        editor.apply();
    }

    private boolean onFling(int appWidgetId, float velocityY) {
        Log.debug(TAG, "CalendarAppWidgetProvider-onFling");
        Intent intent = getIntent();

        if (null != intent) {
            try {
                // The month to show comes from the CALENDAR_TIME extra and defaults to 0 when that
                // extra is absent.
                long curMonth = IntentUtils.getLongExtra(intent, "CALENDAR_TIME",
                        0);
                // Positive vertical velocity goes to the previous-month path and negative velocity
                // to the next-month path. Both store curMonth as given, so the direction here only
                // changes the log line.
                if (velocityY > 0) {
                    Log.debug(TAG, "onFling, goToPrevMonth()");
                    goToPrevMonth(appWidgetId, curMonth);
                } else if (velocityY < 0) {
                    Log.debug(TAG, "onFling, goToNextMonth()");
                    goToNextMonth(appWidgetId, curMonth);
                } else {
                    Log.info(TAG, "onFling, else");
                }
            } catch (RuntimeException e) {
                Log.error(TAG, "onReceive, intent parcelable encountered exception.");
            }
        }
        return true;
    }

    protected boolean onDown(int appWidgetId) {
        Log.debug(TAG, "CalendarAppWidgetProvider-onDown" + appWidgetId);
        return false;
    }

    private void refreshAllWidget(int[] appWidgetIds) {
        // Outside a receive the context is null and nothing is scheduled.
        if (getContext() != null) {
            Bundle appWidgetIdList = new Bundle();
            appWidgetIdList.putIntArray("app_widget_id_ARRAY", appWidgetIds);
            // JobScheduler replaces a pending job that has the same id, so repeated full refreshes
            // collapse into the newest one. The id array travels as transient extras, which are
            // not persisted.
            JobInfo.Builder builder = getJobBuilder(206)
                    .setOverrideDeadline(MAX_EXECUTIOND_ELAYMILLIS)
                    .setTransientExtras(appWidgetIdList);
            getScheduler().schedule(builder.build());
            Log.info(TAG, "schedule all month widgets");
        }
    }

    // Refresh the appWidgetId and appWidgetTime in MonthWidget
    private void refreshSingleWidget(int appWidgetId, CustTime appWidgetTime) {
        // The shown month and widget id are passed as transient extras of a separate job id, so
        // single-widget and full refreshes do not replace each other.
        long currentMonth = appWidgetTime.toMillis(true);
        Bundle curMonthAndId = new Bundle();
        curMonthAndId.putLong("currentMonth", currentMonth);
        curMonthAndId.putInt("app_widget_id ", appWidgetId);
        JobInfo.Builder builder = getJobBuilder(200)
                .setOverrideDeadline(MAX_EXECUTIOND_ELAYMILLIS)
                .setTransientExtras(curMonthAndId);
        getScheduler().schedule(builder.build());
        Log.info(TAG, "schedule month widget appWidgetId " + appWidgetId);
    }

    private JobInfo.Builder getJobBuilder(int taskId) {
        // Every job targets CalendarWidgetService in this app, built from the application context.
        return new JobInfo.Builder(taskId, new ComponentName(getContext().getApplicationContext(),
                CalendarWidgetService.class));
    }

    /**
     * Saves the given month for the widget before scheduling the refresh, so the service and later
     * getCurrentWidgetTime calls see the same value.
     */
    private void goToNextMonth(int appWidgetId, long curMonth) {
        CustTime appWidgetTime = new CustTime();
        appWidgetTime.set(curMonth);
        saveCurrentWidgetTime(getContext(), appWidgetId, appWidgetTime);
        refreshSingleWidget(appWidgetId, appWidgetTime);
    }

    public void goToPrevMonth(int appWidgetId, long curMonth) {
        CustTime appWidgetTime = new CustTime();
        appWidgetTime.set(curMonth);
        saveCurrentWidgetTime(getContext(), appWidgetId, appWidgetTime);
        refreshSingleWidget(appWidgetId, appWidgetTime);
    }

    /**
     * Get the time from SharedPreferences
     *
     * @param context
     * @param appWidgetId
     * @return the time in CustTime format
     */
    public static CustTime getCurrentWidgetTime(Context context, int appWidgetId) {
        // A stored value of 0, which is also what a missing key or null context gives, falls back
        // to the current time.
        long millis = getPreferenceLong(context, String.valueOf(appWidgetId) + APPWIDGET_SUFFIX);
        Log.debug(TAG, "CalendarAppWidgetProvider-getCurrentWidgetTime-millis" + millis);
        CustTime retTime = new CustTime();
        retTime.set(millis != 0 ? millis : CustTime.getCurrentMillis());
        // Moving to day 1 and normalising makes the result the first of that month; a stored time
        // on the 17th comes back as the 1st of the same month.
        retTime.setMonthDay(1);
        retTime.normalize(true);
        return retTime;
    }

    /**
     * Store the current month to SharedPreference
     *
     * @param context
     * @param appWidgetId
     * @param appWidgetTime
     */
    public static void saveCurrentWidgetTime(Context context, int appWidgetId, CustTime appWidgetTime) {
        // A null context or time leaves the stored month unchanged.
        if (context == null || appWidgetTime == null) {
            return;
        }
        long millis = appWidgetTime.toMillis(true);
        savePreferenceLong(context, String.valueOf(appWidgetId) + APPWIDGET_SUFFIX, millis);
    }

    /**
     * @param context CalendarAppWidget context
     * @param key key of the preference
     * @return value with string type
     */
    public static String getPreferenceString(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME,
                FILE_MODE);
        // Returns null when the key is absent, unlike the empty string returned for a null
        // context.
        return sp.getString(key, null);
    }

    /**
     * @param context CalendarAppWidget context
     * @param key key of the preference
     * @param value of the preference
     */
    public static void savePreferenceString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME,
                    FILE_MODE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // commit writes synchronously, while savePreferenceLong uses the asynchronous apply.
            editor.commit();
        }
    }

    /**
     * @param context CalendarAppWidget context
     * @param key key of the preference
     * @return value of the preference
     */
    public static long getPreferenceLong(Context context, String key) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME,
                FILE_MODE);
        try {
            // have old version using int to save setting
            return sp.getLong(key, 0);
        } catch (ClassCastException e) {
            // A value stored as an int makes getLong throw ClassCastException, so it is re-read
            // with getInt and widened to long.
            return sp.getInt(key, 0);
        }
    }

    /**
     * @param context CalendarAppWidget context
     * @param key key of the preference
     * @param value of the preference
     */
    public static void savePreferenceLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME,
                    FILE_MODE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    private JobScheduler getScheduler() {
        // The scheduler is looked up once and cached, which needs the context set by onReceive.
        if (mJobScheduler == null) {
            mJobScheduler = getContext().getSystemService(JobScheduler.class);
        }
        return mJobScheduler;
    }

    public static String getPreviousTime(Context context) {
        synchronized (S_LOCK) {
            return getPreferenceString(context, PREVIOUS_TIME);
        }
    }

    // get yy:mm:day from currentMillis and set them to PREVIOUS_TIME as preference
    public static void setPreviousTime(Context context, long currentMillis) {
        CustTime tempTime = new CustTime();
        tempTime.set(currentMillis);
        // Switching to the calendar's configured time zone makes the year, month and day fields
        // reflect that zone rather than the device default.
        tempTime.switchTimezone(com.android.calendar.Utils.getTimeZone(context, null));
        // Year, month and day are joined with colons; getPreviousTime returns this string
        // unchanged.
        String saveTime = tempTime.getYear() + ":" + tempTime.getMonth() + ":" + tempTime.
                getMonthDay();
        synchronized (S_LOCK) {
            savePreferenceString(context, PREVIOUS_TIME, saveTime);
        }
    }
}
