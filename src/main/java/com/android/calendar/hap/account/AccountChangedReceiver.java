/*
 * Listens for broadcasts and passes only the AccountManager login-accounts-changed action on to
 * AccountChangeService as queued background work. Null inputs and other actions are logged and
 * dropped.
 */
package com.android.calendar.hap.account;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.calendar.Log;

public class AccountChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "AccountChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.warning(TAG, "onReceive intent or context is null");
            return;
        }
        String action = intent.getAction();
        if (!AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
            Log.warning(TAG, "onReceive is not account change");
            return;
        }
        Log.info(TAG, "onReceive account change start service");
        Intent intentService = new Intent(context, AccountChangeService.class);
        // The application context is passed because the receiver's context is only valid during
        // onReceive.
        AccountChangeService.enqueueWork(context.getApplicationContext(), intentService);
    }
}
