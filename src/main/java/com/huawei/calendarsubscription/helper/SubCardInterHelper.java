/*
 * Process-wide relay between code that needs the subscription dialog or card view and whatever
 * currently shows them. The UI side registers a SubDialogInterface and a SubCardInterface through
 * the setters, and callers reach them through getInstance. A call made while no listener is set is
 * dropped without notice. Passing null to a setter unregisters; the helper otherwise keeps each
 * listener until it is replaced.
 */
package com.huawei.calendarsubscription.helper;

import com.huawei.calendarsubscription.cardcontentmanager.SubCardContentInfo;
import com.huawei.calendarsubscription.inter.SubCardInterface;
import com.huawei.calendarsubscription.inter.SubDialogInterface;

import java.util.ArrayList;

public class SubCardInterHelper {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SubCardInterHelper sSubCardInterHelper;
    private SubDialogInterface mSubDialogInterface;
    private SubCardInterface mSubCardInterface;

    private SubCardInterHelper() {

    }

    public static SubCardInterHelper getInstance() {
        if (sSubCardInterHelper == null) {
            synchronized (SubCardInterHelper.class) {
                if (sSubCardInterHelper == null) {
                    sSubCardInterHelper = new SubCardInterHelper();
                }
            }
        }
        return sSubCardInterHelper;
    }

    public void setSubDialogInterface(SubDialogInterface subDialogInterface) {
        mSubDialogInterface = subDialogInterface;
    }

    public void setSubCardInterface(SubCardInterface subCardInterface) {
        mSubCardInterface = subCardInterface;
    }

    public void showRecessNetworkDialog() {
        if (mSubDialogInterface != null) {
            mSubDialogInterface.showSubRecessNetworkDialog();
        }
    }

    public void refreshSubCardData(ArrayList<SubCardContentInfo> subCardContentInfoList) {
        if (mSubCardInterface != null) {
            mSubCardInterface.refreshSubCardData(subCardContentInfoList);
        }
    }
}
