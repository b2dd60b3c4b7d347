package com.huawei.calendar.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.calendar.Log;
import com.android.calendar.selectcalendars.SubscriptionDialog;
import com.huawei.calendar.holiday.utils.GetHolidayData;

/**
 * The dialog that asks whether the app may use the network (for holidays and subscriptions),
 * shown until the user agrees.
 */
public final class RecessNetworkDialog {
    private static final String TAG = "RecessNetworkDialog";

    private static final int DIALOG_RECESS = 1;

    private static final String DIALOG_ID = "ID";

    private RecessNetworkDialog() {
    }

    /**
     * Whether the network dialog is still due, i.e. the user has not agreed to network use
     *
     * @param context context
     * @param type the feature that asks (1: archive tip)
     * @return true while consent is missing
     */
    public static boolean isNeedShowNetworkDialog(Context context, int type) {
        if (context == null) {
            return false;
        }
        boolean isNeedShow = !GetHolidayData.isAllowedNetwork(context);
        Log.info(TAG, "isNeedShowNetworkDialog type:" + type + " result:" + isNeedShow);
        return isNeedShow;
    }

    /**
     * Show the dialog on the activity
     *
     * @param activity activity to show it on
     */
    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.warning(TAG, "show, activity is invalid");
            return;
        }
        SubscriptionDialog dialog = SubscriptionDialog.newInstance();
        dialog.init(activity, new Handler(Looper.getMainLooper()));
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_ID, DIALOG_RECESS);
        dialog.setArguments(bundle);
        try {
            dialog.show(activity.getFragmentManager(), Integer.toString(DIALOG_RECESS));
        } catch (IllegalStateException e) {
            Log.warning(TAG, "show occur IllegalStateException");
        }
    }
}
