package com.huawei.calendarsubscription.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.utils.HwLog;

import huawei.android.widget.HwToolbar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The tip that points the user at the subscription entry in the main screen's menu. It is shown
 * once: showing it clears the "subscription_tips_need_show" flag of the config preferences.
 */
public final class SubscriptionTipHelper {
    private static final String TAG = "SubscriptionTipHelper";

    private static final String KEY_TIPS_NEED_SHOW = "subscription_tips_need_show";

    private static final Map<Activity, PopupWindow> TIP_WINDOWS = new WeakHashMap<>();

    private SubscriptionTipHelper() {
    }

    /**
     * Show the tip as a popup under the main screen's toolbar, unless it was shown before
     *
     * @param activity main screen
     * @param toolbar its toolbar
     * @param tipsType kind of tip (there is one kind)
     */
    public static void show(Activity activity, HwToolbar toolbar, int tipsType) {
        if (activity == null || toolbar == null || activity.isFinishing()) {
            HwLog.warn(TAG, "show tips, activity or toolbar is invalid");
            return;
        }
        if (!ConfigurationService.getBooleanInConfigSp(activity, KEY_TIPS_NEED_SHOW, true)) {
            return;
        }
        release(activity);
        TextView tipView = new TextView(activity);
        tipView.setText(R.string.subscription_tips_text);
        PopupWindow tipWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipWindow.setOutsideTouchable(true);
        TIP_WINDOWS.put(activity, tipWindow);
        toolbar.post(() -> {
            if (!activity.isFinishing() && TIP_WINDOWS.get(activity) == tipWindow) {
                tipWindow.showAsDropDown(toolbar, 0, 0, Gravity.END);
            }
        });
        ConfigurationService.saveBooleanInConfigSp(activity, KEY_TIPS_NEED_SHOW, false);
    }

    /**
     * Dismiss the activity's tip popup
     *
     * @param activity main screen
     */
    public static void release(Activity activity) {
        PopupWindow tipWindow = TIP_WINDOWS.remove(activity);
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
    }

    /**
     * Show the tip as a toast after a subscription
     *
     * @param context context
     * @param isNeedShow whether to show it
     */
    public static void showSubscriptionTips(Context context, boolean isNeedShow) {
        if (context == null || !isNeedShow) {
            return;
        }
        Toast.makeText(context, R.string.subscription_tips_text, Toast.LENGTH_LONG).show();
        ConfigurationService.saveBooleanInConfigSp(context.getApplicationContext(), KEY_TIPS_NEED_SHOW, false);
    }
}
