package com.huawei.calendar.subscription;

import com.huawei.calendarsubscription.inter.SubDialogInterface;
import com.huawei.calendarsubscription.view.helper.ActivityMgr;

/**
 * The app's side of the subscription module's dialog hooks: the module asks for the network
 * dialog through it, and the dialog's buttons report back through it.
 */
public class SubDialogInterImpl extends SubDialogInterface {
    private final boolean mIsNeedShowDialog;

    /**
     * @param isNeedShowDialog whether the module's requests open the network dialog; false for
     *                         the instance that the dialog itself registers
     */
    public SubDialogInterImpl(boolean isNeedShowDialog) {
        mIsNeedShowDialog = isNeedShowDialog;
    }

    @Override
    public void showSubRecessNetworkDialog() {
        if (mIsNeedShowDialog) {
            RecessNetworkDialog.show(ActivityMgr.INSTANCE.getLastActivity());
        }
    }
}
