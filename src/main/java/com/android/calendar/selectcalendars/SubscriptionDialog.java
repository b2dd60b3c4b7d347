/*
 * Shows the network-access consent dialog for subscription features, stores the answer as flags,
 * and tells the caller's Handler with message code 10 after agreeing or 11 after declining or
 * cancelling. init must be called with a context and a handler before the dialog is created, and
 * the arguments must carry an int under ID. The button callbacks also notify a dialog-interface
 * object that is registered with the subscription service singleton. show() removes any fragment
 * with the same tag before showing this one.
 */
package com.android.calendar.selectcalendars;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.subscription.SubDialogInterImpl;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;

public class SubscriptionDialog extends DialogFragment {
    private static final int DIALOG_RECESS = 1;
    private static final String DIALOG_ID = "ID";

    private static final String TAG = "SubscriptionDialog";

    /**
     * Set only through init; onCancel and onCreateDialog use both without a null check of their
     * own.
     */
    private Context mContext;
    private Handler mHandler;

    public static final SubscriptionDialog newInstance() {
        return new SubscriptionDialog();
    }

    public void init(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must have been set with an int under ID; DIALOG_RECESS additionally makes
        // the buttons store the connect-download flag.
        int id = getArguments().getInt(DIALOG_ID);
        return createReminderDialog(id, mContext, mHandler);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        SubscriptionUtils.setBoolean(mContext,
                "subscription_user_agree_auto_update", false);
        Message msg = Message.obtain();
        msg.what = 11;
        mHandler.sendMessage(msg);
    }

    private static AlertDialog createReminderDialog(final int id, final Context context,
                                                    final Handler handler) {
        // Returns null when init was skipped or given nulls, so no dialog is built.
        if (context == null || handler == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created for each dialog and registered with the service singleton at the end of
        // building; each button passes 0 to it when clicked.
        final SubDialogInterImpl subDialogInter = new SubDialogInterImpl(false);
        builder.setTitle(R.string.network_allowed_dialog_title)
                .setMessage(getAlertDialogMessage(context))
                .setPositiveButton(R.string.network_dialog_btn_allow,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                subDialogInter.clickPositiveButton(0);
                                responseOnDialogOkPress(context, handler);
                                // Only the DIALOG_RECESS id stores the connect-download flag;
                                // other ids leave it unchanged.
                                if (id == DIALOG_RECESS) {
                                    SubscriptionUtils.setBoolean(context,
                                            "subscription_key_connect_download", true);
                                }
                                CalendarReporter.reportInternetAccess(true);
                                // The dialog is dismissed here only when the context is an
                                // Activity.
                                if (context instanceof Activity) {
                                    HwDialogUtils.safeDialogDismiss((Activity) context, dialog);
                                }
                            }
                        })
                .setNegativeButton(R.string.discard_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subDialogInter.clickNegativeButton(0);
                        // Declining marks the prompt as shown and first entry as done, and refuses
                        // auto update, so the same flags change as on agreement but with auto
                        // update set to false.
                        SubscriptionUtils.setBoolean(context,
                                "subscription_first_in_subscription", false);
                        SubscriptionUtils.setBoolean(context,
                                "subscription_user_agree_auto_update", false);
                        SubscriptionUtils.setBoolean(context,
                                "subscription_to_network_has_shown", true);
                        if (id == DIALOG_RECESS) {
                            SubscriptionUtils.setBoolean(context,
                                    "subscription_key_connect_download", false);
                        }
                        Message msg = Message.obtain();
                        msg.what = 11;
                        handler.sendMessage(msg);
                        CalendarReporter.reportInternetAccess(false);
                        if (context instanceof Activity) {
                            HwDialogUtils.safeDialogDismiss((Activity) context, dialog);
                        }
                    }
                });
        SubscriptionServiceImpl.getInstance().setSubDialogInterface(subDialogInter);
        return builder.create();
    }

    private static String getAlertDialogMessage(Context context) {
        // Picks the middle text: subscription text when local support and the feature flag both
        // hold, in a mainland or overseas variant; otherwise the base text, with an overseas
        // variant off the mainland. For example, without subscription support on the mainland the
        // base text is kept, then formatted into the body text.
        String baseServiceTips = context.getString(R.string.network_allowed_dialog_base_service);
        boolean canUseSubService = SubscriptionServiceImpl.getInstance()
                .isLocalSupportSubscriptService(context)
                && Utils.isSupportSubscription();
        if (canUseSubService) {
            if (HwUtils.isChineseMainland()) {
                baseServiceTips = context.getString(R.string.network_allowed_dialog_add_sub);
            } else {
                baseServiceTips = context.getString(R.string.network_allowed_dialog_add_sub_oversea);
            }
        } else if (!HwUtils.isChineseMainland()) {
            baseServiceTips = context.getString(R.string.network_allowed_dialog_base_service_oversea);
        }
        return context.getString(R.string.network_dialog_body_text, baseServiceTips);
    }

    private static void responseOnDialogOkPress(Context context, Handler handler) {
        if (handler == null || context == null) {
            return;
        }
        // The flags are written before message 10 is sent, so the handler reads the agreed state:
        // prompt shown, not a first entry, auto update agreed, including the first-agree flag.
        SubscriptionUtils.setBoolean(context, "subscription_to_network_has_shown",
                true);
        SubscriptionUtils.setBoolean(context,
                "subscription_first_in_subscription", false);
        SubscriptionUtils.setBoolean(context,
                "subscription_user_agree_auto_update", true);
        SubscriptionUtils.setBoolean(context,
                "subscription_user_frist_agree_auto_update", true);
        CalendarApplication.initMapFeatureIfNeeded();
        Message msg = Message.obtain();
        msg.what = 10;

        handler.sendMessage(msg);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        // Removes an earlier fragment under the same tag and commits before super.show adds this
        // one, so at most one fragment under that tag stays attached.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // This case is only logged; showing continues.
        if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
            Log.warning(TAG, "It's fast execute on monkey testing in show");
        }
        Log.info(TAG, "in show SubscriptionDialog");
        ft.commit();
        super.show(manager, tag);
    }

    @Override
    public void onDestroy() {
        // dismissAllowingStateLoss lets the dialog close even when the destroy comes after the
        // host's state was saved, where a plain dismiss could throw.
        dismissAllowingStateLoss();
        super.onDestroy();
    }
}
