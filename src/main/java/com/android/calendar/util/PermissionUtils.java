/*
 * Stores per-permission-type user decisions as boolean flags in a private SharedPreferences file,
 * and wraps the permission UI. Each flag key is a prefix plus the type number, and getBoolean and
 * setBoolean back every flag. The class also checks grant results and calendar read/write access,
 * and opens this app's details page in Settings. It shows a CustomPermissionDialog under a fixed
 * tag after removing any earlier one, and broadcasts a view refresh after permissions change.
 */
package com.android.calendar.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.android.calendar.Log;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * One file holds every flag, and removePermissionSharedPreferences clears it as a whole.
     */
    private static final String PERMISSION_PREFERENCES_NAME = "permission_settings_preferences";

    /**
     * Keys are a prefix plus the type number, e.g. "first_deny_permission_2" for storage.
     */
    private static final String PERFERENCE_HAS_REQUEST_PERMISSION = "has_request_permission_";
    private static final String PERFERENCE_FIRST_DENY_PERMISSION = "first_deny_permission_";
    private static final String PERFERENCE_DENY_NO_ASK_PERMISSION = "deny_no_ask_permission_";

    /**
     * These numbers become part of the stored keys; changing one leaves its old flags unread.
     */
    public static final int PERMISSION_TYPE_PHONE = 1;
    public static final int PERMISSION_TYPE_STORAGE = 2;
    public static final int PERMISSION_TYPE_CONTACT = 3;
    public static final int PERMISSION_TYPE_CALENDAR = 4;
    public static final String EXTRA_FROM_PERMISSION_REFRESH = "from_permission_refresh";

    private static final String SETTINGS_STORAGE_PERMISSION_DIALOG_TAG
            = "settings_storage_permission_dialog_tag";
    private static final String SETTINGS_PHONE_PERMISSION_DIALOG_TAG
            = "settings_phone_permission_dialog_tag";
    private static final String SETTINGS_CONTACT_PERMISSION_DIALOG_TAG
            = "settings_contact_permission_dialog_tag";
    private static final String SETTINGS_CALENDAR_PERMISSION_DIALOG_TAG
            = "settings_calendar_permission_dialog_tag";

    private PermissionUtils() {

    }

    public static void removePermissionSharedPreferences(Context context) {
        if(context == null) {
            return ;
        }
        SharedPreferences preferences = getPermissionSharedPreferences(context);
        if(preferences != null) {
            // commit writes synchronously, so the flags are gone before this returns, unlike the
            // asynchronous apply in setBoolean.
            preferences.edit().clear().commit();
        }
    }

    private static SharedPreferences getPermissionSharedPreferences(Context context) {
        return context.getSharedPreferences(PERMISSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context must be non-null; unlike removePermissionSharedPreferences, this method does not
     * check it.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultBooleanValue) {
        SharedPreferences preferences = getPermissionSharedPreferences(context);
        return preferences.getBoolean(key, defaultBooleanValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getPermissionSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // apply persists in the background, but later reads in this process see the new value at
        // once.
        editor.apply();
    }

    /**
     * whether user cancel in permission dialog
     *
     * @param context context
     * @param permissionType PERMISSION_TYPE
     */
    public static boolean isFirstDenyPermission(Context context, int permissionType) {
        // Example: type 4 reads "first_deny_permission_4", and false when it was never stored.
        return getBoolean(context, PERFERENCE_FIRST_DENY_PERMISSION + permissionType, false);
    }

    /**
     * set users action:  whether user cancel in permission dialog
     *
     * @param context context
     * @param permissionType PERMISSION_TYPE
     * @param isCancel whether user cancel the permission dialog
     */
    public static void setFirstDenyPermission(Context context, int permissionType, boolean isCancel) {
        setBoolean(context, PERFERENCE_FIRST_DENY_PERMISSION + permissionType, isCancel);
    }

    /*
     * whether ever request permission in settings
     */
    public static boolean hasRequestPermission(Context context, int permissionType) {
        // Reads "has_request_permission_" plus the type, default false.
        return getBoolean(context, PERFERENCE_HAS_REQUEST_PERMISSION + permissionType, false);
    }

    /*
     * set request permission state
     */
    public static void setRequestPermission(Context context, int permissionType, boolean request) {
        setBoolean(context, PERFERENCE_HAS_REQUEST_PERMISSION + permissionType, request);
    }

    /**
     * whether denys to grant some or all permissions(denied and don't ask more)
     *
     * @param context context
     * @param permissionType permission type
     * @return is deny no ask permission
     */
    public static boolean isDenyNoAskPermission(Context context, int permissionType) {
        // Reads "deny_no_ask_permission_" plus the type, default false.
        return getBoolean(context, PERFERENCE_DENY_NO_ASK_PERMISSION + permissionType, false);
    }

    /**
     * set user denied and checked 'don't ask again' in permission dialog.
     *
     * @param context context
     * @param permissionType permission type
     * @param noAsk whether user deny no ask permission
     */
    public static void setDenyNoAskPermission(Context context, int permissionType, boolean noAsk) {
        setBoolean(context, PERFERENCE_DENY_NO_ASK_PERMISSION + permissionType, noAsk);
    }

    /**
     * Every result must be PERMISSION_GRANTED. Example: {0, -1} returns false at the second entry,
     * and a null or empty array also returns false with an error log.
     */
    public static boolean hasGrantPermissions(int[] grantResults) {
        boolean isHasGrantPermissions = true;
        if (grantResults != null && grantResults.length > 0) {
            for (int resultItem : grantResults) {
                if (resultItem != PackageManager.PERMISSION_GRANTED) {
                    isHasGrantPermissions = false;
                    break;
                }
            }
        } else {
            Log.error(TAG, " hasGrantPermissions() grantResults return error!");
            isHasGrantPermissions = false;
        }
        return isHasGrantPermissions;
    }

    /**
     * Both READ_CALENDAR and WRITE_CALENDAR are required; missing either one returns false.
     */
    public static boolean hasCalendarReadWritePermission(Context context) {
        boolean hasReadCalendarPermission = CompatUtils.hasPermission(context,
                Manifest.permission.READ_CALENDAR);
        boolean hasWriteCalendarPermission = CompatUtils.hasPermission(context,
                Manifest.permission.WRITE_CALENDAR);
        if (!hasReadCalendarPermission || !hasWriteCalendarPermission) {
            Log.info(TAG, " addEvent() calendar permission deny no ask again.");
            return false;
        } else {
            return true;
        }
    }

    /*
     * start application info setting page
     */
    public static void startToAppInfoActivity(Context context) {
        if (context == null) {
            Log.error(TAG, " startToAppInfoActivity() context is null do noting");
            return;
        }
        // The intent targets the Settings package explicitly. FLAG_ACTIVITY_NEW_TASK lets the
        // start succeed from a non-activity context.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setPackage("com.android.settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "package:" URI with this app's package name selects this app's details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        if (uri != null) {
            intent.setData(uri);
        }
        // A failed start is logged and swallowed, so callers get no signal.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, " startToAppInfoActivity() start appInfo activity fail!"
                    + " occur ActivityNotFoundException");
        } catch (Exception e) {
            Log.error(TAG, " startToAppInfoActivity() start appInfo activity fail!"
                    + " occur Exception");
        }
    }

    public static void showPermissionSettingsDialog(String tag, int type, FragmentManager manager,
                                                     Handler handler) {
        // Dialogs shown this way are cancelable unless the type is calendar.
        showPermissionSettingsDialog(tag, type, manager, handler, true);
    }

    /**
     * show add permission Dialog
     */
    public static void showPermissionSettingsDialog(String tag, int type, FragmentManager manager,
                                                     Handler handler, boolean cancelable) {
        // After the state is saved, committing a fragment transaction throws
        // IllegalStateException, so the dialog is skipped.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        // Any dialog already under this tag is removed first, so only one stays under that tag.
        removeDialog(tag, manager);
        CustomPermissionDialog permDialog = new CustomPermissionDialog();
        permDialog.init(handler, 2, type);
        // The calendar dialog can never be cancelled, whatever the argument says.
        if (type == PERMISSION_TYPE_CALENDAR) {
            permDialog.setCancelable(false);
        } else {
            permDialog.setCancelable(cancelable);
        }
        permDialog.show(manager, tag);
    }

    public static void removeDialog(String tag, FragmentManager manager) {
        if (manager == null) {
            return;
        }
        // The transaction is committed only when a fragment with the tag exists; otherwise it is
        // dropped unused.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            Log.info(TAG, "removeDialog->" + tag);
            ft.remove(fragment);
            // This branch only logs; the removal is committed either way.
            if (HwUtils.isFastExecute() && ActivityManager
                    .isUserAMonkey()) {
                Log.warning(TAG,
                        "It's fast execute on monkey testing in removeDialog");
            }
            Log.info(TAG, "in removeDialog " + TAG);
            ft.commit();
        }
    }

    public static void showContactPermissionDialog(FragmentManager manager, Handler handler) {
        // Uses the cancelable default of true.
        showPermissionSettingsDialog(SETTINGS_CONTACT_PERMISSION_DIALOG_TAG, PERMISSION_TYPE_CONTACT,
                manager, handler);
    }

    public static void showCalendarPermissionDialog(FragmentManager manager, Handler handler) {
        // Cancelable is passed as true but overridden to false for the calendar type.
        showPermissionSettingsDialog(SETTINGS_CALENDAR_PERMISSION_DIALOG_TAG,
                PERMISSION_TYPE_CALENDAR, manager, handler);
    }

    public static void showStoragePermissionDialog(FragmentManager manager, Handler handler) {
        // Cancelable by default.
        showStoragePermissionDialog(manager, handler, true);
    }

    public static void showStoragePermissionDialog(FragmentManager manager, Handler handler, boolean cancelable) {
        showPermissionSettingsDialog(SETTINGS_STORAGE_PERMISSION_DIALOG_TAG, PERMISSION_TYPE_STORAGE,
                manager, handler, cancelable);
    }

    /**
     * send a view refresh broadcast after permission refresh
     *
     * @param context context
     */
    public static void doUpdateSubscriptionInfo(Context context) {
        if (context == null) {
            return;
        }
        // Limiting the broadcast to this package and to receivers holding the calendar access
        // permission confines delivery to them.
        Intent intent = new Intent("com.android.calendar.view.refresh");
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_FROM_PERMISSION_REFRESH, true);
        context.sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_ACCESS");
    }

}
