package com.android.calendar.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests, and the broadcast that tells the app's widgets to
 * reload calendar data.
 */
public class CompatUtils {
    private CompatUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadCalendarPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CALENDAR);
    }

    public static boolean hasWriteCalendarPermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * @return whether both reading and writing the calendar are allowed
     */
    public static boolean hasCalendarPermission(Context context) {
        return hasReadCalendarPermission(context) && hasWriteCalendarPermission(context);
    }

    /**
     * @return the permissions of the list that are not granted yet
     */
    public static String[] getNeedPermissions(Activity activity, String[] permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                needed.add(permission);
            }
        }
        return needed.toArray(new String[0]);
    }

    /**
     * Asks for the permissions through the system's dialog; the answer comes to the activity's
     * onRequestPermissionsResult with the request code.
     */
    public static void getPermissionsBySystem(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Same as {@link #getPermissionsBySystem(Activity, String[], int)}.
     */
    public static void doRequestPermission(Activity activity, String[] permissions, int requestCode) {
        getPermissionsBySystem(activity, permissions, requestCode);
    }

    /**
     * @return whether the system would show a rationale for the permission: false before the
     *         first request and after "don't ask again"
     */
    public static boolean localShouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void doSendUpdateNotification(Context context) {
        doSendUpdateNotification(context, null);
    }

    /**
     * Tells the app's own receivers (the widgets) that the calendar data changed, as the calendar
     * provider does, so that they load it again.
     *
     * @param context a context of the app
     * @param query a query added to the calendar URI of the broadcast, e.g. "app=welink", or null
     */
    public static void doSendUpdateNotification(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_PROVIDER_CHANGED);
        intent.setData(TextUtils.isEmpty(query) ? CalendarContract.CONTENT_URI
                : CalendarContract.CONTENT_URI.buildUpon().encodedQuery(query).build());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
