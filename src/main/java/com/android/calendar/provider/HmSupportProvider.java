/*
 * Answers small cross-process requests through call(), each chosen by the method name and shaped
 * by arg, and returns every answer in a Bundle. The CRUD methods do nothing. Requests read a
 * preference flag, resolve a contact URI from a numeric id, report a compatibility version, or ask
 * FaController to check whether cards must be resent. An arg that is not recognised gives an empty
 * Bundle, while an unknown method name gives null.
 */
package com.android.calendar.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.compatible.CompatVersionCache;
import com.huawei.calendar.fa.FaController;

public class HmSupportProvider extends ContentProvider {
    private static final String TAG = "HmSupportProvider";

    private static final String METHOD_QUERY_SHARED_PREFERENCE = "querySharedPreference";

    private static final String METHOD_QUERY_COMPATIBLE_VER = "queryCompatibleVersion";

    private static final String KEY_COMPAT_VER = "compatVersion";

    private static final String KEY_CALENDAR_DISPLAY_ID = "subscription_calendar_display_id";

    private static final String NOTEPAD_VISIBLE = "isNotepadVisible";

    private static final String KEY_GET_CONTACT_LOOKUP_URI = "getContactLookupUri";

    private static final String KEY_GET_CONTACT_URI_FOR_EVENT_ID = "getContactUriForEventId";

    private static final String QUERY_COMPAT_APP = "appCompatVersion";

    private static final String QUERY_COMPAT_PROVIDER = "providerCompatVersion";

    private static final String KEY_RE_UPDATE_FA_AFTER_VISIBLE = "reUpdateFaAfterVisible";

    @Override
    public boolean onCreate() {
        // Returns true because no setup is needed. Each request builds what it needs from
        // getContext().
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // arg is logged as it arrives, before any checks.
        Log.info(TAG, "method = " + method + " arg = " + arg);
        switch (method) {
            case METHOD_QUERY_SHARED_PREFERENCE:
                // A fresh Bundle is passed in, so an arg that is null or unknown still returns an
                // empty Bundle rather than null.
                return querySharedPreference(new Bundle(), arg);
            case KEY_GET_CONTACT_LOOKUP_URI:
                return getContactLookupUri(arg);
            case KEY_GET_CONTACT_URI_FOR_EVENT_ID:
                return getContactUriForEventId(arg);
            case METHOD_QUERY_COMPATIBLE_VER: {
                return queryCompatibleVer(arg);
            }
            case KEY_RE_UPDATE_FA_AFTER_VISIBLE: {
                // Always returns an empty Bundle. The caller learns nothing of whether cards were
                // resent.
                return reUpdateFaAfterVisible();
            }
            default: {
                Log.debug(TAG, "receive invalid method");
                return null;
            }
        }
    }

    private Bundle reUpdateFaAfterVisible() {
        final FaController controller = new FaController(getContext());
        controller.checkResendFaCardBySp();
        return new Bundle();
    }

    /**
     * arg must be a decimal long. For example, "42" looks up id 42. A non-numeric or null arg
     * raises NumberFormatException, which is caught, so the Bundle has no "uri" key.
     */
    private Bundle getContactLookupUri(final String arg) {
        Bundle bundle = new Bundle();
        try {
            Uri uri = Utils.getContactLookupUri(getContext(),
                    Long.parseLong(arg));
            if (uri != null) {
                String uriString = uri.toString();
                bundle.putString("uri", uriString);
            } else {
                Log.error(TAG, "getContactLookupUri uriString is null!");
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "getContactLookupUri occurred a NumberFormatException!");
        }
        return bundle;
    }

    /**
     * Same contract as getContactLookupUri, but arg is an event id. On success the Bundle holds
     * the contact URI under "uri", otherwise it is empty.
     */
    private Bundle getContactUriForEventId(final String arg) {
        Bundle bundle = new Bundle();
        try {
            Uri uri = Utils.getContactUriForEventId(getContext(),
                    Long.parseLong(arg));
            if (uri != null) {
                String uriString = uri.toString();
                bundle.putString("uri", uriString);
            } else {
                Log.error(TAG, "getContactLookupUri uriString is null!");
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "getContactLookupUri occurred a NumberFormatException!");
        }
        return bundle;
    }

    /**
     * Each arg value adds one boolean under a key equal to the arg itself.
     */
    private Bundle querySharedPreference(Bundle bundle, String arg) {
        if (arg == null) {
            return bundle;
        }
        switch (arg) {
            case KEY_CALENDAR_DISPLAY_ID:
                bundle = getCurrentSelectedCalendar(bundle);
                break;
            case NOTEPAD_VISIBLE:
                bundle = getNotepadSwitch(bundle);
                break;
            default:
                Log.debug(TAG, "arg is unknown");
                break;
        }
        return bundle;
    }

    private Bundle getNotepadSwitch(Bundle bundle) {
        boolean isNotepadVisible = Utils.getSharedPreference(getContext(),
                "NotepadVisiable",
                true);
        bundle.putBoolean(NOTEPAD_VISIBLE, isNotepadVisible);
        return bundle;
    }

    private Bundle getCurrentSelectedCalendar(Bundle bundle) {
        Context context = getContext();
        String displayName = SubscriptionUtils.getCalendarLocalDisplayName(context,
                HwUtils.getSharePrefCalendarDisplayId(context));
        // The flag is true only when the stored calendar's display name contains the Chinese
        // calendar name from resources. An empty or missing name gives false.
        boolean isNeedRefreshSelectChinese = isEqualsSelectChinese(context, displayName);
        Log.info(TAG, "isNeedRefreshSelectChinese:" + isNeedRefreshSelectChinese);
        bundle.putBoolean(KEY_CALENDAR_DISPLAY_ID, isNeedRefreshSelectChinese);
        return bundle;
    }

    private boolean isEqualsSelectChinese(Context context, String displayNameInProvider) {
        if (TextUtils.isEmpty(displayNameInProvider)) {
            return false;
        }
        String displayNameInApp = context.getString(R.string.chinese_calendar_display_name);
        // Uses contains, not equals, so a longer stored name that includes the resource string
        // still counts as a match.
        return displayNameInProvider.contains(displayNameInApp);
    }

    private Bundle queryCompatibleVer(String arg) {
        Bundle bundle = new Bundle();
        // The arg picks which cached version is reported. Both go under the same compatVersion
        // key, so the caller must know which one it asked for.
        if (QUERY_COMPAT_APP.equals(arg)) {
            bundle.putInt(KEY_COMPAT_VER, CompatVersionCache.getCurAppVer());
        } else if (QUERY_COMPAT_PROVIDER.equals(arg)) {
            bundle.putInt(KEY_COMPAT_VER, CompatVersionCache.getCurProviderVer());
        } else {
            Log.warning(TAG, "queryCompatibleVer unknown arg:" + arg);
        }
        return bundle;
    }
}
