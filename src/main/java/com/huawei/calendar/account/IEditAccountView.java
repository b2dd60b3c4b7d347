package com.huawei.calendar.account;

/**
 * The accounts screen as the cloud-account manager sees it.
 */
public interface IEditAccountView {
    /**
     * Asks the user to install or enable the e-mail app before an e-mail account can be added.
     */
    void showDialogForInstallEmail();
}
