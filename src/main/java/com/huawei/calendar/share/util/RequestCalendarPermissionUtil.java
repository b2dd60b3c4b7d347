package com.huawei.calendar.share.util;

import android.Manifest;
import android.app.Activity;
import android.os.Message;

import com.android.calendar.Log;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.leak.LeakOptimizeHandler;

/**
 * Asks for the calendar permissions that the share screens need, and lets the screen go on once
 * they are granted.
 */
public final class RequestCalendarPermissionUtil {
    /**
     * The request code that the screens check, as 20, in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CALENDAR = 20;

    private static final String TAG = "RequestCalendarPermissionUtil";

    private static final String[] PERMISSIONS_CALENDAR = {
        Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR
    };

    private RequestCalendarPermissionUtil() {
    }

    /**
     * A screen that goes on with its work once the calendar permissions are held.
     */
    public interface InterfaceDoSomething {
        void doSomeThing();
    }

    /**
     * Goes on at once when the permissions are held; otherwise asks the system, whose answer comes
     * to the activity's onRequestPermissionsResult with REQUEST_CODE_CALENDAR.
     */
    public static void checkPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        String[] needPermissions = CompatUtils.getNeedPermissions(activity, PERMISSIONS_CALENDAR);
        if (needPermissions.length == 0) {
            doSomeThing(activity);
        } else {
            CompatUtils.getPermissionsBySystem(activity, needPermissions, REQUEST_CODE_CALENDAR);
        }
    }

    /**
     * After the system's answer: goes on when the permissions are now held; otherwise explains in
     * the permission dialog, whose buttons report to the handler.
     */
    public static void requestPermission(Activity activity, android.os.Handler handler) {
        if (activity == null) {
            return;
        }
        if (PermissionUtils.hasCalendarReadWritePermission(activity)) {
            doSomeThing(activity);
        } else {
            PermissionUtils.showCalendarPermissionDialog(activity.getFragmentManager(), handler);
        }
    }

    private static void doSomeThing(Activity activity) {
        if (activity instanceof InterfaceDoSomething) {
            ((InterfaceDoSomething) activity).doSomeThing();
        }
    }

    /**
     * Closes the screen when the permission dialog is answered or dismissed, since the screen
     * cannot work without the permissions.
     */
    public static class MyRequestPermissionHandler extends LeakOptimizeHandler<Activity> {
        public MyRequestPermissionHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessageOptimize(Activity activity, Message msg) {
            if (activity == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case CustomPermissionDialog.FLAG_POSITIVE_BUTTON:
                case CustomPermissionDialog.FLAG_NEGATIVE_BUTTON:
                case CustomPermissionDialog.FLAG_DIALOG_CANCEL:
                    activity.finish();
                    break;
                default:
                    Log.warning(TAG, "MyRequestPermissionHandler: unknown message " + msg.what);
                    break;
            }
        }
    }
}
