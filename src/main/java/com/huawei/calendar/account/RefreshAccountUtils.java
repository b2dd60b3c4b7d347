/*
 * Requests manual calendar syncs for Exchange-type accounts when the network is up and tracks
 * outstanding requests in the static sRefreshAccounts map. autoRefreshCalendars checks that any
 * account exists, then refreshCalendars checks the network and clears the map when there is none.
 * onRefresh prunes tracked entries and removes still-syncing accounts from the candidate set, and
 * getSyncAccountCount requests a sync for each remaining account that has auto-sync on.
 * mSyncErrorCode is per instance and is only logged here.
 */
package com.huawei.calendar.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class RefreshAccountUtils {
    private static final String TAG = "RrereshAccountUtils";

    private static final int CODE_INIT = 1;

    private static final int CODE_SYNC_UNABLE = 3;

    private static final int DEFAULT_ERROR_CODE = -1;

    /**
     * Static, so it is shared by every instance. Keys are the request time in milliseconds, moved
     * forward when needed so each is unique, and
     * each value is the account synced at that time.
     */
    private static HashMap<Long, Account> sRefreshAccounts;

    private Context mContext;

    /**
     * Stays -1 until a sync pass; becomes CODE_INIT after any request, or CODE_SYNC_UNABLE when an
     * account with auto-sync off is met while no request is tracked.
     */
    private int mSyncErrorCode = DEFAULT_ERROR_CODE;

    public RefreshAccountUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void autoRefreshCalendars() {
        Account[] allAccounts = AccountManager.get(mContext).getAccounts();
        if (allAccounts != null && allAccounts.length > 0) {
            // alwaysShow is false here, so a missing network always takes the logging branch.
            refreshCalendars(false);
        }
    }

    private void refreshCalendars(boolean alwaysShow) {
        if (mContext != null && Utils.isNetworkAvailable(mContext.getApplicationContext())) {
            Log.info(TAG, "refreshCalendars->has network, can do refresh");
            onRefresh();
        } else if (mContext != null && alwaysShow) {
            clearRefreshAccounts();
        } else {
            Log.info(TAG, "refreshCalendars->has no network, can not do refresh");
            clearRefreshAccounts();
        }
    }

    private void onRefresh() {
        Account[] allAccounts = AccountManager.get(mContext).getAccounts();
        HashSet<Account> exchangeAccounts = new HashSet<Account>();

        if (sRefreshAccounts == null) {
            sRefreshAccounts = new HashMap<>();
        }

        if (allAccounts == null || allAccounts.length == 0) {
            sRefreshAccounts.clear();
            Log.info(TAG, "has no accounts");
            return;
        }
        for (Account account : allAccounts) {
            if (TextUtils.equals(account.type, "com.android.email.exchange")) {
                // Account equality compares name and type, so these copies match the accounts
                // stored in sRefreshAccounts.
                exchangeAccounts.add(new Account(account.name, account.type));
            }
        }

        if (exchangeAccounts.isEmpty()) {
            sRefreshAccounts.clear();
            Log.info(TAG, "has no ex accounts");
            return;
        } else {
            // If the map holds {t1: A} and the candidates are {A, B}, A still syncing keeps t1 and
            // leaves only B to request; if A's sync has ended, t1 is removed and A is requested
            // again.
            if (sRefreshAccounts.size() > 0) {
                Iterator<Map.Entry<Long, Account>> iterator = sRefreshAccounts.entrySet().iterator();
                while (iterator.hasNext()) {
                    Account tmpAccount = iterator.next().getValue();

                    if (!exchangeAccounts.contains(tmpAccount)) {
                        iterator.remove();
                        continue;
                    }

                    boolean canSync = ContentResolver.getSyncAutomatically(tmpAccount, "com.android.calendar");
                    boolean isSyncActive = ContentResolver.isSyncActive(tmpAccount, "com.android.calendar");

                    if (!canSync || !isSyncActive) {
                        iterator.remove();
                        continue;
                    } else {
                        if (exchangeAccounts.contains(tmpAccount)) {
                            exchangeAccounts.remove(tmpAccount);
                        } else {
                            Log.info(TAG, "sync disabled at one account");
                        }
                    }
                }
            }
            getSyncAccountCount(exchangeAccounts);
        }
    }

    private void getSyncAccountCount(HashSet<Account> exchangeAccounts) {
        for (Account account : exchangeAccounts) {
            if (!ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
                Log.info(TAG, "sync disabled at one account");
                // The error is set only while nothing is tracked, and a later account in the same
                // loop may overwrite it with CODE_INIT, so the result depends on the set's
                // iteration order.
                if (sRefreshAccounts.isEmpty()) {
                    mSyncErrorCode = CODE_SYNC_UNABLE;
                }
            } else {
                mSyncErrorCode = CODE_INIT;
                Bundle extras = new Bundle();
                // Two requests in the same millisecond t get keys t and t + 1.
                long refreshId = System.currentTimeMillis();
                while (sRefreshAccounts.containsKey(refreshId)) {
                    refreshId++;
                }

                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean("__triggerSyncFromCalendarApp__", true);
                // The extras carry refreshId, the same key the account is stored under in
                // sRefreshAccounts.
                extras.putLong("__triggerSyncFromCalendarAppIdentity__", refreshId);

                ContentResolver.requestSync(account, CalendarContract.Calendars.CONTENT_URI.getAuthority(), extras);
                Log.info(TAG, "start a new sync at refreshId " + refreshId);
                sRefreshAccounts.put(refreshId, account);
            }
        }
        if (mSyncErrorCode == CODE_SYNC_UNABLE) {
            Log.info(TAG, "sync disabled ");
        }
        // Empties the set that onRefresh passed in.
        exchangeAccounts.clear();
    }

    private void clearRefreshAccounts() {
        // The map is null until the first onRefresh, so clearing before then does nothing.
        if (sRefreshAccounts != null) {
            sRefreshAccounts.clear();
        }
    }
}
