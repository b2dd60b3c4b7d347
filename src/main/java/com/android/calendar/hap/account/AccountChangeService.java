/*
 * Reconciles the device's account list with the locally stored login state on a background job
 * thread. AccountChangedReceiver calls enqueueWork, and onHandleWork then reads the accounts from
 * AccountManager and the login status from the database, and reports a login when that status is
 * 1. It compares the account name kept by HwIdManager with the name of any matching-type account.
 * A differing name is stored, and a lost login is disposed locally. Either change sets the
 * "account_changed" flag through HwIdUtils.
 */
package com.android.calendar.hap.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.SafetyJobIntentService;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.huawei.calendar.utils.LogCollectHelper;

public class AccountChangeService extends SafetyJobIntentService {
    private static final String TAG = "AccountChangeService";

    private Context mContext;

    /**
     * Null arguments and an IllegalArgumentException from scheduling are only logged, so the
     * caller never learns that the work was not queued.
     */
    static void enqueueWork(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.warning(TAG, "context or intent is null, start service fail");
            return;
        }
        try {
            // The third argument is the job id under which the scheduler queues this service's
            // work.
            enqueueWork(context, AccountChangeService.class, 101, intent);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "enqueueWork occur IllegalArgumentException");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Context applicationContext = getApplicationContext();
        mContext = applicationContext;
        AccountManager am = AccountManager.get(applicationContext);
        Account[] accounts = am.getAccounts();
        HwIdManager hIdManager = HwIdManager.getInstance(mContext);
        Log.info(TAG, "onHandleIntent");

        // 1 means logged in according to the local database
        int loginStatus = hIdManager.checkLoginFromDataBaseSync(mContext);
        if (loginStatus == 1) {
            CalendarReporter.reportHasLoginSuccess();
            LogCollectHelper.getInstance().printLogEvent(LogCollectHelper.ActionType.CHANGE_ACCOUNT, "true");
        }

        if (accounts.length > 0) {
            Log.info(TAG, "onHandleIntent has accounts");
            String accountNameInAccountManager = "";
            boolean hasHuaweiAccount = false;
            // If several accounts have the matching type, the last one's name is kept.
            // hasHuaweiAccount becomes true only when the database also reports status 1.
            for (Account account : accounts) {
                if ("com.huawei.hwid".equals(account.type)) {
                    hasHuaweiAccount = loginStatus == 1;
                    accountNameInAccountManager = account.name;
                }
            }
            String accountNameInHwIdManager = hIdManager.getAccountName();
            if (hasHuaweiAccount) {
                Log.info(TAG, "onHandleIntent has huawei account");
                // Only a differing name rewrites the stored name and raises the flag. An identical
                // name leaves all state untouched.
                if (TextUtils.equals(accountNameInAccountManager, accountNameInHwIdManager)) {
                    Log.info(TAG, "onHandleIntent huawei account has no change");
                } else {
                    Log.info(TAG, "onHandleIntent huawei account changed");
                    hIdManager.setAccountName(accountNameInAccountManager);
                    HwIdUtils.setBoolean(mContext, "account_changed", true);
                }
            } else {
                Log.info(TAG, "onHandleIntent has no huawei account");
                // This branch is also reached when the status is 1 but no matching account exists.
                // The loginStatus check then prevents a logout.
                if (!TextUtils.isEmpty(accountNameInHwIdManager)
                        && loginStatus != 1) {
                    Log.info(TAG, "onHandleIntent huawei account has logout first");
                    // a stored account name remains but the database does not report a login,
                    // so log out locally
                    hIdManager.dispose(false);
                    HwIdUtils.setBoolean(mContext, "account_changed", true);
                }
            }
        } else {
            // With no accounts at all, the isDisposed check keeps repeated broadcasts from
            // disposing again and re-raising the flag.
            if (!hIdManager.isDisposed() && loginStatus != 1) {
                Log.info(TAG, "onReceive huawei account has logout second");
                hIdManager.dispose(false);
                HwIdUtils.setBoolean(mContext, "account_changed", true);
            } else {
                Log.info(TAG, "onHandleIntent has no account");
            }
        }
    }
}
