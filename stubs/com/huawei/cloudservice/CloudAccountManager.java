// Stand-in for the cloud-account SDK's CloudAccountManager: reads the device's accounts of type com.huawei.hwid.
package com.huawei.cloudservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * The cloud account of the device. The account app is the package com.huawei.hwid and its accounts
 * are the system accounts of that type; a plain phone has neither, so it answers signed out.
 */
public final class CloudAccountManager {
    private static final String ACCOUNT_TYPE = "com.huawei.hwid";

    private CloudAccountManager() {
    }

    /**
     * Whether the account app is installed.
     */
    public static boolean checkIsInstallHuaweiAccount(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ACCOUNT_TYPE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Answers at once: onLogin with the device's accounts, the first signed in, or onError
     * (ErrorStatus.ERROR_NOT_SIGNED_IN) when there is none.
     */
    public static void getAccountsByType(Context context, String packageName, Bundle options,
            LoginHandler handler) {
        Account[] accounts = checkIsInstallHuaweiAccount(context)
                ? AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE) : new Account[0];
        if (accounts.length == 0) {
            handler.onError(new ErrorStatus(ErrorStatus.ERROR_NOT_SIGNED_IN, "no signed-in account"));
            return;
        }
        CloudAccount[] cloudAccounts = new CloudAccount[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            cloudAccounts[i] = new CloudAccount(accounts[i].name);
        }
        handler.onLogin(cloudAccounts, 0);
    }

    /**
     * Drops the account data kept for the app; the stand-in keeps none.
     */
    public static void clearAccountData(Context context) {
    }
}
