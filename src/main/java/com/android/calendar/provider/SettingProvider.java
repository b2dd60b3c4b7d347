/*
 * Answers one call() request, checkResIsSupportToSearch, saying whether a given string may be
 * searched under the current locale. The CRUD methods do nothing.
 */
package com.android.calendar.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.calendar.R;

public class SettingProvider extends ContentProvider {

    private static final String CHECK_RES_ISSUPPORT_TO_SEARCH = "checkResIsSupportToSearch";

    private static final String CHINA_STRING = "CN";

    private static final String CHINA_STRING_LOWER = "cn";

    private static final String IS_SUPPORT = "IS_SUPPORT";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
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
        Bundle bundle = null;
        // An empty method or arg returns null, and so does any method other than
        // checkResIsSupportToSearch.
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(arg)) {
            return null;
        }

        if (CHECK_RES_ISSUPPORT_TO_SEARCH.equals(method)) {
            boolean isSupportToSearch = isSupportToSearch(arg);
            bundle = new Bundle();
            bundle.putBoolean(IS_SUPPORT, isSupportToSearch);
        }

        return bundle;
    }

    protected boolean isSupportToSearch(String query) {
        String country = getContext().getResources().getConfiguration().locale.getCountry();
        String title = getContext().getResources().getString(R.string.recess_item_title);
        // Only the recess item title is ever refused, and only when the locale country is neither
        // "CN" nor "cn". For example, that title with country "US" gives false and with "CN" gives
        // true. Any other query gives true.
        if (query.equals(title) && !country.equals(CHINA_STRING)
                && !country.equals(CHINA_STRING_LOWER)) {
            return false;
        }
        return true;
    }
}
