package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.UserHandleEx;

/**
 * Process-wide singleton for reading and writing the calendar-style preference and for checking
 * the India calendar and sports packages.
 */
public class HwCustCalendarUtils {
    // Debugging relevant variables
    public static final boolean DEBUG = false;

    private static final String TAG = "HwCustMonthViewImpl";

    public static final String CALENDAR_STYLE_SELECTED = "calendar_style_selected";

    public static final String DAY = "DAY";

    public static final String MONTH = "MONTH";

    public static final String YEAR = "YEAR";

    public static final String CALENDAR_PACKAGE_NAME = "com.huawei.indiacalendar";

    public static final String CALENDAR_SPORTS_PACKAGE_NAME =
        "com.huawei.experience.sports.ui.activities.CheckSportsKreedaApp";

    public static final String CALENDAR_CRICKET_PACKAGE_NAME =
        "com.huawei.experience.sports";

    public static final String CALENDAR_HINDU_PACKAGE_NAME =
        "com.huawei.indiacalendar.hindu.HinduCalendar";

    public static final String CALENDAR_ISLAM_PACKAGE_NAME =
        "com.huawei.indiacalendar.muslim.MuslimCalendar";

    public static final String CALENDAR_INTENT_ACTION_NAME =
        "com.huawei.action.customcalendar";

    public static final String CALENDAR_INTENT_CRICKET_ACTION_NAME =
        "com.huawei.experience.sports.action.CRICKET_REMOTE_SERVICE";

    public static final int ENGLISH_CALENDAR = 0;

    public static final int HINDU_CALENDAR = 1;

    public static final int ISLAM_CALENDAR = 2;

    public static final int CRICKET_CALENDAR = 4;

    public static final String CRICKET_BUNDLE_KEY =
        "ANDROID_INTENT_EXTRA";

    public static final String HINDU_CALENDAR_KEY = "HinduCalendar";

    public static final String ISLAM_CALENDAR_KEY = "MuslimCalendar";

    public static final String CRICKET_CALENDAR_KEY = "CricketCalendar";

    private static final String CRICKET= "cricket";

    private static final String SPORTS_SUBSCRIBED = "SPORTS_SUBSCRIBED";

    private static final String CONTENT_AUTHORITY =
     "com.huawei.experience.sports.provider.SportsProvider";

    private static final String SPORTS_NAME = "sports_name";

    private static HwCustCalendarUtils sInstance;

    private static final Object lock = new Object();

    /**
     * This method gives the instance object for the class.
     * @return HwCustCalendarUtils instance of the class
     */
    public static HwCustCalendarUtils getInstance() {

        // Lazy creation under a lock, so concurrent first calls all get the same instance.
        synchronized (lock) {

            if (sInstance == null)
                sInstance = new HwCustCalendarUtils();
            return sInstance;
        }
    }

    /**
     * This method is to get the calendar type from shared pref
     * @param context Context object
     * @return int calendar_type
     */
    public int getCalendarType(Context context) {
        if (context == null) {
            return ENGLISH_CALENDAR;
        }

        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to ENGLISH_CALENDAR when nothing is stored. A null context gives the same
        // result.
        return prefs.getInt(CALENDAR_STYLE_SELECTED, ENGLISH_CALENDAR);
    }

    /**
     * This method sets the calendar type to the shared pref
     * @param context Context object
     * @param calendarType Calendar type
     */
    public void setCalendarType(Context context, int calendarType) {

         if (context == null) {
             return;
         }

         SharedPreferences prefs =
             PreferenceManager.getDefaultSharedPreferences(context);
         // commit() writes synchronously, so a read right after sees the new value. It blocks the
         // calling thread until the write finishes.
         prefs.edit().putInt(CALENDAR_STYLE_SELECTED, calendarType).commit();
    }

    /**
     * This method is to check if the calendar package name exists or not.
     * @param context Context object
     * @param name package name
     * @return boolean true if package exists else false
     */
    private boolean isIndiaCalendarApkInstalled(Context context, String name) {

        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // Only checks that the package exists; whether it is enabled is not checked here.
                // NameNotFoundException means not installed.
                pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

        }
        return false;
    }

    /**
     * This method gives if the package is installed and enabled or not
     * @param context Context object
     * @return boolean true if package installed and enabled else false
     */
    public boolean isIndiaCalendarInstalledAndEnabled(Context context) {

        if (context == null) {
            return false;
        }
        final Resources res = context.getResources();
        if (res == null) {
            return false;
        }
        // All three must hold: the locale country is IN, the lunar_calendar system setting is
        // "true", and the package is installed. A locale change turns the feature off without
        // touching the stored style.
        if (("IN".equals(res.getConfiguration().locale.getCountry()))
                && isIndiaCalendarEnabled()
                && isIndiaCalendarApkInstalled(context, CALENDAR_PACKAGE_NAME)) {
            return true;
        }
        return false;
    }

    /**
     * This method check if the lunar_calendar feature is enabled or not.
     * @return boolean true if feature is enabled else false
     */
    private boolean isIndiaCalendarEnabled() {
        // Reads through the app context from Utils, not a caller's context, so no context
        // parameter is needed.
        if ("true".equals(
                Settings.System.getString(Utils.getAppContext().getContentResolver(),
                        "lunar_calendar"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method check if the sports feature is enabled or not.
     * @param context Context object
     * @return boolean true if feature is enabled else false
     */
    public boolean isIndiaSportsInstalledAndEnabled(Context context) {
        if(context == null){
            return false;
        }else if(UserHandleEx.myUserId() != 0){
            return false;
        } else if(!"true".equals(Settings.Secure.getString(
                context.getContentResolver(),"hw_calendar_sports_subscription"))) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(CALENDAR_CRICKET_PACKAGE_NAME,
                              PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException while checking for sports enabled or not");
            return false;
        }
    }

    /**
     * This method check if the sports is subscribed then its subscription enabled
     * @param context Context object
     * @return boolean true if subscribed and enabled else false
     */
    public boolean isIndiaSportsSubscriptionEnabled(Context context) {
        if (isIndiaSportsInstalledAndEnabled(context)) {
            return isSportsSubscribed(context, CRICKET);
        }
        return false;
    }

    /**
     * This method checks whether the given sport is subscribed.
     * @param context Context object
     * @param sportsName sports name
     * @return boolean true if subscribed else false
     */
    private boolean isSportsSubscribed(Context context, String sportsName) {
        if(null == context || TextUtils.isEmpty(sportsName)) {
            return false;
        }
        String subscriptionStatus = "subscription_status";
        String[] projection = {subscriptionStatus};
        String selection = SPORTS_NAME + "=?";
        String[] selectionArgs = {sportsName};
        // Queries the sports_type path under the sports provider authority, filtered by
        // sports_name.
        Uri uri = Uri.withAppendedPath(Uri.parse("content://" + CONTENT_AUTHORITY),"sports_type");
        Cursor cursor = null;
        int status = 0;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first matching row is read. Status 1 means subscribed; any other value, or
            // no row, gives false.
            if (cursor != null && cursor.moveToNext()) {
                status = cursor.getInt(0);
                if(status == 1) {
                    return true;
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Exception in Sports Subscription status");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
