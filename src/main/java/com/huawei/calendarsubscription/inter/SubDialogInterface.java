/*
 * Base class for the host's subscription dialog. Subclasses decide how the network dialog is
 * shown, and the shared button handlers route the user's choice. Each handler fetches the
 * application context, does nothing when none is available, and for RECESS_NETWORK_DIALOG_TYPE
 * passes agreement or cancellation to SubscriptionDialogUtils.
 */
package com.huawei.calendarsubscription.inter;

import android.content.Context;

import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.SubscriptionDialogUtils;
import com.huawei.calendarsubscription.utils.Utils;

/**
 * desc: Subscription sdk public interface description
 */

public abstract class SubDialogInterface {
    private static final String TAG = "SubDialogInterface";
    /**
     * This is the only dialog type the button handlers act on; any other type value passes through
     * with no effect.
     */
    public static final int RECESS_NETWORK_DIALOG_TYPE = 0;

    public abstract void showSubRecessNetworkDialog();

    public void clickPositiveButton(int type) {
        Context context = Utils.getAppContext();
        if (context == null) {
            return;
        }
        if (type == RECESS_NETWORK_DIALOG_TYPE) {
            SubscriptionDialogUtils.handleAgreeBtn(context);
        }
    }

    /**
     * Unlike the positive handler, this one logs the type and the missing-context case before
     * returning.
     */
    public void clickNegativeButton(int type) {
        HwLog.info(TAG, "clickNegativeButton " + type);
        Context context = Utils.getAppContext();
        if (context == null) {
            HwLog.info(TAG, "clickNegativeButton context is null");
            return;
        }
        if (type == RECESS_NETWORK_DIALOG_TYPE) {
            SubscriptionDialogUtils.handleCancelBtn(context);
        }
    }

}
