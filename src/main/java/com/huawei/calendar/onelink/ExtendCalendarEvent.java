/*
 * Holds the column names and CREATE statement of an ExtendCalendarEvent table, plus static helpers
 * for showing such events. Three probes query the system calendar events provider with a
 * one-column projection to learn whether an extra column exists, and keep the answer in static
 * fields for the life of the process. Other helpers map a service type to a localized, upper-cased
 * label, resolve a package name to its app label, and place the current time before, inside or
 * after an event's span.
 */
package com.huawei.calendar.onelink;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.util.CompatUtils;
import com.huawei.calendar.R;

import java.util.Locale;

public class ExtendCalendarEvent {
    public static final String ID = "id";
    public static final String EXTEND_CALENDAR_EVENT_TABLE = "ExtendCalendarEvent";
    public static final String HWEXT_EVENT_ID = "hwext_service_event_id";
    public static final String HWEXT_TYPE = "hwext_service_type"; // string type
    public static final String HWEXT_APP_URI = "hwext_service_cp_bz_uri";
    public static final String HWEXT_SUPPORT_MIN_VERSION = "hwext_service_support_min_version";
    public static final String HWEXT_SERVICE_CALENDAR_ID = "hwext_service_calendar_id";
    public static final String HWEXT_APP_NAME = "hwext_service_cp_bundle";
    public static final String HWEXT_DESCRIPTION = "hwext_service_description";
    public static final String HWEXT_SERVICE_CP_MNG_URI = "hwext_service_cp_mng_uri";
    /**
     * The column names here are written out literally and must match the HWEXT_ constants above;
     * IF NOT EXISTS lets the statement run again without failing when the table is already
     * present.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + "ExtendCalendarEvent"
            + " ("
            + "id INTEGER PRIMARY KEY,"
            + "hwext_service_event_id INTEGER,"
            + "hwext_service_type TEXT,"
            + "hwext_service_cp_bz_uri TEXT,"
            + "hwext_service_cp_mng_uri TEXT,"
            + "hwext_service_description TEXT,"
            + "hwext_service_support_min_version INTEGER,"
            + "hwext_service_calendar_id INTEGER,"
            + "hwext_service_cp_bundle TEXT);";
    public static final String EXTEND_EVENTS_PATH = "content://com.huawei.calendar/events";
    public static final String EXTEND_EVENTS_SERVICE_PATH = "content://com.huawei.calendar/events_services";
    /**
     * Standard calendar provider events URI that every column probe in this class queries.
     */
    private static final String EVENTS_PATH = "content://com.android.calendar/events";
    /**
     * Results of getClickType: before the start, inside the event, after the end.
     */
    private static final int TIME_BEFORE_AGENDA = 0;
    private static final int TIME_DURING_AGENDA = 1;
    private static final int TIME_AFTER_AGENDA = 2;
    private static final String TAG = "ExtendCalendarEvent";
    /**
     * Meaningful only once sIsInitialed is true; both are static, so the first completed probe
     * holds until the process ends.
     */
    private static boolean sIsHwExtendTableExists;
    private static boolean sIsInitialed = false;
    /**
     * Tri-state caches: null means the column has not been probed yet, and any other value is
     * returned without a new query.
     */
    private static Boolean sIsHwExtAlertTypeExists = null;

    private static Boolean sIsHwExtImportantTypeExists = null;

    /**
     * @param context Context Instance
     * @return boolean
     */
    public static boolean isHwExtendTableExists(Context context) {
        // Only a completed probe is cached. A null context returns false without setting
        // sIsInitialed, so a later call probes again. Missing READ_CALENDAR permission also
        // returns false without caching.
        if (sIsInitialed) {
            return sIsHwExtendTableExists;
        } else {
            if (context == null) {
                Log.error(TAG, "isHwExtendTableExists get null context");
                return false;
            }
            if (!CompatUtils.hasPermission(context, "android.permission.READ_CALENDAR")) {
                return false;
            }
            sIsHwExtendTableExists = isHwExtendFieldExists(context);
            sIsInitialed = true;
        }
        return sIsHwExtendTableExists;
    }

    /**
     * A projection naming a column the provider does not know makes the query throw, which is
     * reported as false; a returned cursor means the column exists. A null cursor, such as when
     * the provider cannot be reached, also yields false.
     */
    private static boolean isHwExtendFieldExists(Context context) {
        if (context == null) {
            return false;
        }
        if (!CompatUtils.hasPermission(context, "android.permission.READ_CALENDAR")) {
            return false;
        }
        final String[] extendSelect = new String[]{"hwext_service_support_min_version"};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(Uri.parse(EVENTS_PATH), extendSelect, null, null, null);
        } catch (SQLException e) {
            return false;
        } catch (IllegalArgumentException e2) {
            return false;
        }
        if (cursor == null) {
            return false;
        } else {
            // Only whether a cursor came back matters, so it is closed at once without reading
            // rows.
            cursor.close();
            return true;
        }
    }



    /**
     * @param context     Context Instance
     * @param serviceType String
     * @return String
     */
    public static String getServiceText(Context context, String serviceType) {
        // A null context or a null or empty type gives an empty label rather than an exception.
        if (context == null || TextUtils.isEmpty(serviceType)) {
            return  "";
        }

        int typeId = R.string.servicetype_play;
        // Lower-casing with Locale.ROOT makes matching case-insensitive and independent of the
        // device language, so "Meeting" and "MEETING" both reach the meeting label.
        String type = serviceType.toLowerCase(Locale.ROOT);
        switch (type) {
            case "watching":
            case "live":
            case "sportsevents":
                typeId = R.string.servicetype_play;
                break;
            case "meeting":
                typeId = R.string.join_the_metting;
                break;
            case "shopping":
                typeId = R.string.servicetype_buy_now;
                break;
            case "class":
                typeId = R.string.servicetype_join;
                break;
            case "sportsexercise":
                typeId = R.string.servicetype_train;
                break;
            case "repayment":
                typeId = R.string.servicetype_pay;
                break;
            case "trip":
                typeId = R.string.servicetype_details;
                break;
            // Any type not listed, for example "concert", gets the generic detail label; the
            // initial value above is always overwritten by one of these branches.
            default:
                typeId =  R.string.view_holiday_detail;
                break;
        }
        // The label is upper-cased with the default locale, unlike the root-locale lower-casing of
        // the input.
        return context.getResources().getString(typeId).toUpperCase();
    }

    /**
     * @param context Context Instance
     * @param fullPackageName String package name
     * @return String app name
     */
    public static String getAppName(Context context, String fullPackageName) {
        if (context == null || TextUtils.isEmpty(fullPackageName)) {
            return "";
        }

        try {
            PackageManager pm = context.getPackageManager();
            // An unknown or uninstalled package throws NameNotFoundException, which is logged and
            // turned into an empty name.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(fullPackageName, PackageManager.GET_META_DATA);
            return pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException ex) {
            Log.error(TAG, "getAppName get exception");
            return "";
        }
    }

    /**
     * @param startTime   The start time
     * @param endTime     The end time
     * @return int        The click type
     */
    public static int getClickType(long startTime, long endTime) {
        // Both ends count as during: with start 1000 and end 2000, now 999 gives 0, now 1000
        // through 2000 gives 1, and now 2001 gives 2.
        long now = System.currentTimeMillis();
        if (now < startTime) {
            return TIME_BEFORE_AGENDA;
        } else if (now > endTime) {
            return TIME_AFTER_AGENDA;
        } else {
            return TIME_DURING_AGENDA;
        }
    }

    /**
     *  Check the hwext_alert_type column exists or not.
     * @param context Context Instance
     * @return boolean true/false
     */
    public static boolean isHwExtAlertTypeExists(Context context) {
        // The permission is checked on every call, before the cache, so this returns false
        // whenever READ_CALENDAR is missing, even if an earlier probe cached true.
        if (!CompatUtils.hasPermission(context, "android.permission.READ_CALENDAR")) {
            return false;
        }
        if (sIsHwExtAlertTypeExists == null) {
            if (context == null) {
                Log.error(TAG, "isHwExtAlertTypeExists get null context");
                return false;
            }
            // The result, including a false from a failed query, is stored in the static field, so
            // the column is not probed again for the life of the process; only the permission and
            // null-context early returns leave it unset.
            boolean ret = isHwExtAlertTypeColumnExists(context);
            sIsHwExtAlertTypeExists = ret;
            return ret;
        }
        return sIsHwExtAlertTypeExists;
    }

    private static boolean isHwExtAlertTypeColumnExists(Context context) {
        if (context == null) {
            Log.error(TAG, "isHwExtAlertTypeColumnExists context is null");
            return false;
        }
        final String[] extendSelect = new String[] { "hwext_alert_type" };
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        boolean ret;
        try {
            cursor = cr.query(Uri.parse(EVENTS_PATH), extendSelect, null, null, null);
            // The column exists exactly when the provider returns a cursor for it, and the cursor
            // is closed before returning because no rows are read.
            ret = (cursor != null);
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        } catch (SQLException e) {
            Log.error(TAG, "isHwExtAlertTypeColumnExists -> query error");
            return false;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "isHwExtAlertTypeColumnExists -> query error");
            return false;
        }
    }

    /**
     *  Check the important_event_type column exists or not.
     * @param context Context Instance
     * @return boolean true/false
     */
    public static boolean isHwEventImportantTypeExists(Context context) {
        // Same order as isHwExtAlertTypeExists: the permission on every call, then the cached
        // Boolean, then a one-time probe of important_event_type.
        if (!CompatUtils.hasPermission(context, "android.permission.READ_CALENDAR")) {
            Log.error(TAG, "isHwEventImportantTypeColumnExists no permission");
            return false;
        }
        if (sIsHwExtImportantTypeExists == null) {
            if (context == null) {
                Log.error(TAG, "isHwEventImportantTypeExists get null context");
                return false;
            }
            boolean queryResult = isHwEventImportantTypeColumnExists(context);
            sIsHwExtImportantTypeExists = queryResult;
            return queryResult;
        }
        return sIsHwExtImportantTypeExists;
    }

    private static boolean isHwEventImportantTypeColumnExists(Context context) {
        if (context == null) {
            Log.error(TAG, "isHwEventImportantTypeColumnExists context is null");
            return false;
        }
        if (!CompatUtils.hasPermission(context, "android.permission.READ_CALENDAR")) {
            Log.error(TAG, "isHwEventImportantTypeColumnExists no permission");
            return false;
        }
        final String[] extendSelect = new String[] { "important_event_type" };
        ContentResolver cr = context.getContentResolver();
        Cursor cursor;
        boolean ret;
        try {
            // Same probe as the alert-type check: a returned cursor means important_event_type
            // exists, and either caught exception means it does not.
            cursor = cr.query(Uri.parse(EVENTS_PATH), extendSelect, null, null, null);
            ret = (cursor != null);
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        } catch (SQLException e) {
            Log.error(TAG, "isHwEventImportantTypeColumnExists -> query error");
            return  false;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "isHwEventImportantTypeColumnExists -> query error");
            return false;
        }
    }
}
