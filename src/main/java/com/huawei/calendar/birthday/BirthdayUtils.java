/*
 * Supports the birthday feature's dealings with the contacts provider package. It can ask that
 * package to request calendar permission through the caller's activity. It decides whether a
 * dialog must be shown from three things: whether the package is enabled, whether it holds
 * WRITE_CALENDAR, and a stored "already shown" flag. It also maps a calendar event id to the
 * contact id kept in the event's SYNC_DATA2 column, but only for events of the birthday calendar.
 * All methods are static and guard against a null context or activity.
 */
package com.huawei.calendar.birthday;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;

public class BirthdayUtils {

    /**
     * Returned by getContactsByEventId whenever no contact id can be read.
     */
    public static final long INVALID_CONTACT_ID = -1L;

    /**
     * Request code sent with the permission intent, so the calling activity can recognise the
     * reply in its activity result.
     */
    public static final int CALENDAR_PERMISSION_REQUEST_CODE = 101;

    private static final String SELECTION = "_id=?";

    /**
     * Column 0 is the event's calendar id and column 1 holds the contact id as text; the two index
     * constants below must match this order.
     */
    private static final String[] PROJECTION = new String[] {
        CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.SYNC_DATA2
    };

    private static final int PROJECTION_CALENDAR_ID = 0;
    private static final int PROJECTION_CONTACT_ID = 1;

    private static final String CONTACTS_PROVIDER_PKG_NAME = "com.android.providers.contacts";

    private static final String ACTION_REQUEST_CALENDAR_PERMISSION =
            "com.huawei.contactsprovider.requestpermission";

    private static final String TAG = "BirthdayUtils";

    private BirthdayUtils() {
    }

    public static void contactsRequestPermission(Activity activity) {
        if (activity == null) {
            Log.warning(TAG, "contactsRequestPermission, activity is null.");
            return;
        }
        Log.info(TAG, "ContactsProvider need the calendar permission to access calendar provider.");
        // The explicit package limits the action to the contacts provider; if it has no matching
        // activity, the ActivityNotFoundException is only logged.
        Intent intent = new Intent(ACTION_REQUEST_CALENDAR_PERMISSION);
        intent.setPackage(CONTACTS_PROVIDER_PKG_NAME);
        try {
            activity.startActivityForResult(intent, CALENDAR_PERMISSION_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "contactsRequestPermission ActivityNotFoundException");
        }
    }

    public static boolean checkBirthdayDialogStates(Context context) {
        boolean check = true;

        if (context == null) {
            Log.warning(TAG, "checkBirthdayDialogStates, context is null.");
            return check;
        }

        // A dialog is needed only when all three hold: the provider package is enabled, it lacks
        // WRITE_CALENDAR, and the shown flag is still false. Any other case returns true.
        if (isContactsProviderExist(context)
                && !hasPermissionsAsPackage(context, CONTACTS_PROVIDER_PKG_NAME,
                        Manifest.permission.WRITE_CALENDAR) && !getBirthdayDialogStates(context)) {
            Log.info(TAG, "checkBirthdayDialogStates, need show dialog!");
            check = false;
        }
        return check;
    }

    private static boolean isContactsProviderExist(Context context) {
        boolean isEnabled = false;
        try {
            // The lookup also matches packages reported as uninstalled. The result is the
            // package's enabled flag, and an unknown package gives false.
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(CONTACTS_PROVIDER_PKG_NAME,
                            PackageManager.MATCH_UNINSTALLED_PACKAGES);
            isEnabled = applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.warning(TAG, "isAppExist, package is not exist!");
        }
        return isEnabled;
    }

    private static boolean hasPermissionsAsPackage(Context context, String packageName,
            String permission) {
        // Defaults to true, so bad arguments or an absent provider count as granted and never lead
        // to the dialog.
        boolean result = true;
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(permission)) {
            return result;
        }
        if (!isContactsProviderExist(context)) {
            Log.warning(TAG, "isAppExist, package is not exist!");
            return result;
        }
        int res = context.getPackageManager().checkPermission(permission, packageName);
        if (res != PackageManager.PERMISSION_GRANTED) {
            result = false;
        }
        return result;
    }

    public static void setBirthdayDialogStates(Context context, boolean isShown) {
        if (context == null) {
            Log.error(TAG, "setBirthdayDialogStates, context is null.");
            return;
        }
        // Written under the same key that getBirthdayDialogStates reads, which yields false until
        // this has been called.
        SubscriptionUtils.setBoolean(context, ALREADY_SHOW_BIRTHDAY_DIALOG, isShown);
    }

    private static final String ALREADY_SHOW_BIRTHDAY_DIALOG = "already_shown_birthday_dialog";

    private static boolean getBirthdayDialogStates(Context context) {
        if (context == null) {
            Log.error(TAG, "getBirthdayDialogStates, context is null.");
            return false;
        }
        return SubscriptionUtils.getBoolean(context, ALREADY_SHOW_BIRTHDAY_DIALOG, false);
    }

    public static long getContactsByEventId(Context context, long id) {
        if (context == null) {
            return INVALID_CONTACT_ID;
        }

        long contactId = -1L;
        Cursor eventsCursor = null;
        try {
            eventsCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    PROJECTION, SELECTION, new String[] {String.valueOf(id)}, null);
            if (eventsCursor != null && eventsCursor.moveToFirst()) {
                if (Utils.isBirthdayCalendar(context, eventsCursor.getLong(PROJECTION_CALENDAR_ID))) {
                    // Only events from the birthday calendar yield a contact id. A null or
                    // non-numeric SYNC_DATA2 throws NumberFormatException, which leaves the result
                    // at -1.
                    contactId = Long.parseLong(eventsCursor.getString(PROJECTION_CONTACT_ID));
                }
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "getContactsByEventId NumberFormatException");
        } catch (SecurityException e) {
            Log.error(TAG, "getContactsByEventId SecurityException");
        } finally {
            // Closed on every path, including after a caught exception.
            if (eventsCursor != null) {
                eventsCursor.close();
            }
        }
        return contactId;
    }
}
