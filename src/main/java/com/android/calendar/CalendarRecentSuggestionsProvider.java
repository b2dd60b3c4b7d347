/*
 * Search recent-suggestions provider that stores past queries under the app's search authority.
 */
package com.android.calendar;

import android.content.SearchRecentSuggestionsProvider;

public class CalendarRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public final static int MODE = DATABASE_MODE_QUERIES;
    @Override
    public boolean onCreate() {
        // NoSuchMethodError is caught so provider creation continues if setExitCount cannot be
        // resolved at runtime.
        try {
            Constants.setExitCount(1);
        } catch (NoSuchMethodError e) {
            Log.warning("CalendarRecentSuggestionsProvider:", "No static method createObj");
        }
        setupSuggestions(Utils.getSearchAuthority(getContext()), MODE);
        return super.onCreate();
    }
}
