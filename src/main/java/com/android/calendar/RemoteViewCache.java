package com.android.calendar;

import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps the remote views of the sports service and the match ids they show, per date
 * ("yyyy-MM-dd"). The service fills it on a binder thread while the month view reads it.
 */
public class RemoteViewCache {
    private static final RemoteViewCache INSTANCE = new RemoteViewCache();

    private final HashMap<String, RemoteViews> mViews = new HashMap<>();

    private final HashMap<String, List<String>> mMatches = new HashMap<>();

    private RemoteViewCache() {
    }

    public static RemoteViewCache getInstance() {
        return INSTANCE;
    }

    public synchronized void addViewToCache(String date, RemoteViews views) {
        mViews.put(date, views);
    }

    public synchronized RemoteViews getViewFromCache(String date) {
        return mViews.get(date);
    }

    public synchronized void addMatchesListToCache(String date, List<String> matches) {
        mMatches.put(date, matches);
    }

    public synchronized List<String> getMatchesListFromCache(String date) {
        return mMatches.get(date);
    }

    /**
     * Removes the entries of a date, or all entries.
     *
     * @param date the date, or null for all
     */
    public synchronized void removeViewsFromCache(Object date) {
        if (date == null) {
            mViews.clear();
            mMatches.clear();
        } else {
            mViews.remove(date);
            mMatches.remove(date);
        }
    }
}
