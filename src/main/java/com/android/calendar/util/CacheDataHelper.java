/*
 * Holds account rows and selected events in one process-wide instance. Both setters store the
 * caller's list reference as given, so later changes to that list show through the getters. Both
 * fields stay null until they are set.
 */
package com.android.calendar.util;

import com.android.calendar.agenda.SelectEventInfo;
import com.android.calendar.editaccount.EditAccountAdapter;

import java.util.ArrayList;

/**
 * Local cache of account rows and selected events.
 */
public class CacheDataHelper {
    private ArrayList<EditAccountAdapter.CalendarRow> mAllRowInfo = null;
    private ArrayList<SelectEventInfo> mCachedEvents = null;

    private CacheDataHelper() {

    }

    public static CacheDataHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setCacheAccountInfo(ArrayList<EditAccountAdapter.CalendarRow> rowInfos) {
        mAllRowInfo = rowInfos;
    }

    public ArrayList<EditAccountAdapter.CalendarRow> getAccountInfo() {
        return mAllRowInfo;
    }

    public void setCachedEvents(ArrayList<SelectEventInfo> events){
        mCachedEvents = events;
    }

    public ArrayList<SelectEventInfo> getCachedEvents(){
        return mCachedEvents;
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialisation makes that creation happen exactly once.
     */
    private static final class SingletonHolder {
        private static final CacheDataHelper INSTANCE = new CacheDataHelper();
    }
}
