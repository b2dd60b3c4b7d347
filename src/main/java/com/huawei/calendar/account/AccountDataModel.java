/*
 * Lists account types whose sync adapters serve requested content authorities, and updates
 * calendar rows on a worker thread. getAuthorityAccount first rebuilds the filtered authenticator
 * array from AccountManager, then merges ContentResolver's sync adapter types into the
 * type-to-authorities map and keeps the types that match. getDescriptions relies on that order,
 * because it reads mAuthDescs. updateDataIntoCalendars forces matched calendars visible and
 * reports the changed row count through the callback.
 */
package com.huawei.calendar.account;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.provider.CalendarContract;
import android.util.ArraySet;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AccountDataModel implements IAccountDataModel {
    /**
     * Authenticator types left out of every result, checked in fetchAuthDescs through
     * shouldBeIgnored.
     */
    private static final Set<String> HIDE_AUTH_TYPES = new ArraySet<>();

    private static final String TAG = "AccountDataModel";

    private Context mContext;

    /**
     * HashMap description account type and authority.
     */
    private HashMap<String, ArrayList<String>> mAccountTypeToAuthorities = null;

    /**
     * Authenticator descriptions left after filtering out the hidden types.
     */
    private AuthenticatorDescription[] mAuthDescs;

    static {
        HIDE_AUTH_TYPES.add("com.stupeflix.replay.LOGIN");
        HIDE_AUTH_TYPES.add("com.android.huawei.sim");
        HIDE_AUTH_TYPES.add("com.android.huawei.secondsim");
        HIDE_AUTH_TYPES.add("com.android.huawei.phone");
    }

    public AccountDataModel(Context context) {
        mContext = context;
    }

    @Override
    public ArrayList<String> getAuthorityAccount(String[] authorities) {
        fetchAuthDescs();
        return getDescriptions(authorities);
    }

    @Override
    public void updateDataIntoCalendars(final ContentValues values, final String where, final String[] arg,
            final boolean isWelink, final IAccountUpdateCallback callback) {
        // The preference is written on the caller's thread before the update is queued, so it is
        // set even if the update later changes no rows.
        if (isWelink) {
            Utils.setSharedPreference(mContext, "welink_last_state", true);
        }
        CalendarThreadPool.getInstance().execute(() -> {
            // This mutates the caller's ContentValues on the pool thread, so every update also
            // sets the matched calendars visible.
            values.put(CalendarContract.Calendars.VISIBLE, 1);
            int count = Utils.getAppContext().getContentResolver().update(CalendarContract.Calendars.CONTENT_URI,
                    values, where, arg);
            // The callback runs on the pool thread with the updated row count; a null callback
            // skips notification.
            if (callback != null) {
                callback.accountUpdateNotify(count);
            }
        });
    }

    private ArrayList<String> getDescriptions(String[] authorities) {
        ArrayList<String> allAuthTypes = new ArrayList<String>();
        setAuthoritiesForAccountType();
        // mAuthDescs must already be filled by fetchAuthDescs, since iterating a null array would
        // throw.
        for (AuthenticatorDescription desc : mAuthDescs) {
            String type = desc.type;
            boolean isAddAccountPref = false;
            ArrayList<String> allAuths = mAccountTypeToAuthorities.get(type);
            // Null authorities accept every type; an empty array accepts none, because neither
            // branch then sets the flag.
            if (authorities == null) {
                isAddAccountPref = true;
            }
            // A type with no sync adapter has no map entry, so it is dropped whenever authorities
            // are given.
            if (authorities != null && authorities.length > 0 && allAuths != null) {
                isAddAccountPref = isAddAccountPref(authorities, allAuths, isAddAccountPref);
            }

            if (isAddAccountPref) {
                allAuthTypes.add(type);
            }
        }
        return allAuthTypes;
    }

    /**
     * Returns true on the first shared authority, otherwise the passed flag, which is false at its
     * only call because authorities is non-null there.
     */
    private boolean isAddAccountPref(String[] authorities, ArrayList<String> allAuths, boolean isAddAccountPref) {
        for (String auth : authorities) {
            if (allAuths.contains(auth)) {
                return true;
            }
        }
        return isAddAccountPref;
    }

    private static boolean shouldBeIgnored(String type) {
        if (HIDE_AUTH_TYPES.contains(type)) {
            return true;
        }
        return false;
    }

    /**
     * This method is used to get account Authority
     */
    private void setAuthoritiesForAccountType() {
        // The map is created once and only merged into on later calls, so entries are never
        // removed.
        if (mAccountTypeToAuthorities == null) {
            mAccountTypeToAuthorities = new HashMap<>();
        }
        for (SyncAdapterType sa : ContentResolver.getSyncAdapterTypes()) {
            ArrayList<String> authorities = mAccountTypeToAuthorities.get(sa.accountType);
            if (authorities == null) {
                authorities = new ArrayList<String>();
            }
            // Keeps each authority once per type when several adapters share the same account type
            // and authority.
            if (!authorities.contains(sa.authority)) {
                authorities.add(sa.authority);
            }

            mAccountTypeToAuthorities.put(sa.accountType, authorities);
        }
    }

    /**
     * This method is used to get account AuthenticatorDescription
     */
    private void fetchAuthDescs() {
        final AuthenticatorDescription[] origAuthDescs = AccountManager.get(mContext).getAuthenticatorTypes();
        List<AuthenticatorDescription> descs = new LinkedList<AuthenticatorDescription>();
        for (int i = 0; i < origAuthDescs.length; i++) {
            if (shouldBeIgnored(origAuthDescs[i].type)) {
                Log.info(TAG, "ignore origAuthDescs " + "packages = " + origAuthDescs[i].packageName + ", type = "
                        + origAuthDescs[i].type);
                continue;
            }
            descs.add(origAuthDescs[i]);
        }
        int size = descs.size();
        if (size <= 0) {
            Log.warning(TAG, "no AuthenticatorDescription after filtering!");
        }
        // The array is sized to the kept entries, so with none left it is empty and
        // getDescriptions returns an empty list.
        mAuthDescs = new AuthenticatorDescription[size];
        descs.toArray(mAuthDescs);
    }

    /**
     * This interface is used to notify that accounts have been updated
     */
    public interface IAccountUpdateCallback {
        void accountUpdateNotify(int number);
    }
}
