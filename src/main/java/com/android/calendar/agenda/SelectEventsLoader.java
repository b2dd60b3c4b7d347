/*
 * Queries the calendar provider's Events table on a background thread and turns the rows into a
 * flat list of selectable items for a delete or share screen. loadInBackground builds a selection
 * for the current load type, adds a LIKE clause when search text is set, and queries in the chosen
 * order. getAgendaList then groups consecutive rows by the local Julian day of their start and
 * puts a header item before each day's first shown event. The load type, search text and selected
 * id must be set, for example through setDeleteLoaderInfo, before loading starts; with the default
 * type -1 no query runs and the result is an empty list. Each delivered result is cached and a
 * content observer on Events forces a reload when the table changes.
 */
package com.android.calendar.agenda;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.calendar.CategoryEventsFilter;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.customaccount.AgendaStrategy;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.cust.HwCustUtils;

import java.util.ArrayList;

/**
 * this class loads the events that can be selected for deleting or sharing.
 */
public class SelectEventsLoader extends AsyncTaskLoader<ArrayList<SelectEventInfo>> {
    /**
     * Load type that builds the selection in buildQueryShareEventSelection; search text is not
     * applied for it.
     */
    public static final int LOAD_TYPE_SHARE = 0x10001;

    /**
     * Load type that uses the delete selection, the search clause, the category filter and the
     * preselected id.
     */
    public static final int LOAD_TYPE_DELETE = 0x10002;

    /**
     * Columns read by getSelectEventInfo and isOriginalCanceledEvent; isOriginalCanceledEvent
     * returns false when any of its four columns is missing, so removing them turns that check off
     * without an error.
     */
    private static final String[] PROJECTION = new String[] {Events._ID, Events.DTSTART,
            Events.DTEND, Events.DURATION, Events.CALENDAR_ID, Events.DISPLAY_COLOR,
            Events.ALL_DAY, Events.TITLE, Events.EVENT_LOCATION, Events.RRULE,
            "event_calendar_type", Events.DESCRIPTION, "event_image_type",
            "sync_data7", Events.STATUS, Events.ORIGINAL_ID,
            Events.ORIGINAL_SYNC_ID, Events.ORIGINAL_INSTANCE_TIME};

    private static final String TAG = "AgendaEventLoader";

    /**
     * A single backslash, used both as the prefix added by filterSearchText and as the value bound
     * to each "escape ?" in the delete search clause; the two uses must stay the same character.
     */
    private static final String ESCAPE_TEXT = "\\";

    /**
     * Rows from this account type are excluded from the delete selection but added to the share
     * selection.
     */
    private static final String BIRTHDAY_ACCOUNT_TYPE = "com.android.huawei.birthday";

    /**
     * Passed as the first constructor argument of the header item added before each day group;
     * event items get 0 there.
     */
    private static final int ALL_DAY_TYPE = 1;

    private static final int EVENT_INFO_COUNT_ONE = 1;

    private static final int EVENT_INFO_COUNT_TWO = 2;

    private static final int DEFAULT_ARRAY_LIST_SIZE = 10;

    /**
     * Initial value of mLoadType and mId, so mLoadType matches neither load type until setLoadType
     * is called.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Application context, used for every content resolver call; it stays null if the constructor
     * gets a null context.
     */
    private Context mContext;

    /**
     * The context given to the constructor, kept so buildQueryEventDeleteSelection can check
     * whether it implements AgendaStrategy.
     */
    private Context mActivity;

    private String mTimeZone = null;

    private String mSearchText = null;

    private int mLoadType = DEFAULT_VALUE;

    private long mId = DEFAULT_VALUE;

    private CustTime mTime = null;

    /**
     * Passed as the callback to Utils.getTimeZone; when run it reads the zone again and moves
     * mTime to it, so later day sections use the new zone.
     */
    private final Runnable mTimeZoomUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(mContext, this);
            mTime.switchTimezone(mTimeZone);
        }
    };

    /**
     * Created lazily in deliverResult and set to null in unregisterObserver, so at most one
     * registration exists at a time.
     */
    private Loader<ArrayList<SelectEventInfo>>.ForceLoadContentObserver mObserver;

    /**
     * Last delivered result, which onStartLoading hands back at once and uses to decide whether a
     * load is needed.
     */
    private ArrayList<SelectEventInfo> mEventsInfos = null;

    /**
     * Set from the per-day counter i, which starts at 0 for each day group, so it is the event's
     * zero-based index inside its day group.
     */
    private int mSelectedPosition= 0;

    private boolean mIsHideDeclined = false;

    /**
     * May be null; loadAgendaForSelect checks for null before asking it for a sort order.
     */
    private HwCustEventOrderSettings mEventOrderSettings = (HwCustEventOrderSettings) HwCustUtils.createObj (
            HwCustEventOrderSettings.class, new Object[] {});

    /**
     * this class used to load events on select fragment.
     * @param context context
     */
    public SelectEventsLoader(Context context) {
        // The hide-declined preference is read only here, so a change to it is seen only by a new
        // loader.
        super(context);
        mActivity = context;
        if (mActivity != null) {
            mContext = mActivity.getApplicationContext();
        }
        mTime = new CustTime();
        SharedPreferences mPref = GeneralPreferences.getSharedPreferences(context);
        if (mPref != null) {
            mIsHideDeclined =
                    mPref.getBoolean("preferences_hide_declined", false);
        }
    }

    /**
     * add this method to set search text.
     * @param searchText search text
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    /**
     * add this method to set load type.
     * @param loadType load type
     */
    public void setLoadType(int loadType) {
        mLoadType = loadType;
    }

    /**
     * escapes the LIKE wildcards in the search text.
     * @param searchText search text
     * @return filtered search text
     */
    private String filterSearchText(String searchText) {
        if (searchText == null) {
            Log.error(TAG, "filterSearchText search text is null");
            return "";
        }

        searchText = searchText.trim();
        String[] textArray = {ESCAPE_TEXT, "%", "_" };
        int length = textArray.length;
        for (int i = 0; i < length; i++) {
            searchText = searchText.replace(textArray[i], ESCAPE_TEXT + textArray[i]);
        }
        return searchText;
    }

    /**
     * need to set query selection.
     * @return query selection
     */
    private String buildQueryEventDeleteSelection() {
        String selection;
        if (mIsHideDeclined) {
            selection = "visible=1" + " AND " + Events.SELF_ATTENDEE_STATUS + "!="
                    + Attendees.ATTENDEE_STATUS_DECLINED + " AND " + Events.DELETED + " = 0"
                    + " AND " + Calendars.ACCOUNT_TYPE + " != '"
                    + BIRTHDAY_ACCOUNT_TYPE + "'";
        } else {
            if (ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)) {
                selection = "visible=1" + " AND " + Events.DELETED + " = 0" + " AND "
                        + Calendars.ACCOUNT_TYPE + " != '" + BIRTHDAY_ACCOUNT_TYPE
                        + "' AND " + "important_event_type" + " =0";
            } else {
                selection = "visible=1" + " AND " + Events.DELETED + " = 0" + " AND "
                        + Calendars.ACCOUNT_TYPE + " != '" + BIRTHDAY_ACCOUNT_TYPE
                        + "'";
            }
        }
        if (isInSearchEvents()) {
            selection += " AND (" + Events.TITLE + " LIKE ? escape ? OR "
                    + Events.EVENT_LOCATION + " LIKE ? escape ? OR " + Events.DESCRIPTION
                    + " LIKE ? escape ?)";
        }
        if (mActivity instanceof AgendaStrategy) {
            selection = ((AgendaStrategy) mActivity).getQuerySelection(selection);
        }
        return selection;
    }

    /**
     * need to set query selection.
     * @return query selection
     */
    private String buildQueryShareEventSelection() {
        String selection;
        if (mIsHideDeclined) {
            selection = "visible=1" + " AND " + Events.SELF_ATTENDEE_STATUS + "!="
                    + Attendees.ATTENDEE_STATUS_DECLINED + " AND " + Events.DELETED + " = 0"
                    + " AND " + Events.IS_ORGANIZER + "=1" + " OR "
                    + Calendars.ACCOUNT_TYPE + " = '"
                    + BIRTHDAY_ACCOUNT_TYPE + "'";
        } else {
            selection = "visible=1" + " AND " + Events.DELETED + " = 0" + " AND "
                    + Events.IS_ORGANIZER + "=1" + " OR " + Calendars.ACCOUNT_TYPE + " = '" +
                    BIRTHDAY_ACCOUNT_TYPE + "'";
        }
        return selection;
    }

    /**
     * set to select data id.
     * @param id id
     */
    public void setSelectedToDeleteId(long id) {
        mId = id;
    }

    /**
     * load events information.
     * @return select event infos
     */
    private ArrayList<SelectEventInfo> loadAgendaForSelect() {
        Log.info(TAG, "load Event, loadAgendaForDelete");

        // Default ordering; a custom order from mEventOrderSettings takes its place when that is
        // enabled.
        String order = "dtstart ASC, allDay DESC, dtstart ASC, dtend DESC, title ASC";
        if (mEventOrderSettings != null && mEventOrderSettings.isEventOrderEnabled()) {
            order = mEventOrderSettings.getEventSortOrder();
        }
        Cursor cursor = null;
        try {
            if (mLoadType == LOAD_TYPE_DELETE) {
                // The pattern wraps the escaped text in % on both sides, so it matches anywhere in
                // the title, location or description.
                if (isInSearchEvents()) {
                    String searchPattern = "%" + filterSearchText(mSearchText) + "%";
                    cursor = mContext.getContentResolver().query(Events.CONTENT_URI, PROJECTION,
                            buildQueryEventDeleteSelection(), new String[] {
                            searchPattern, ESCAPE_TEXT, searchPattern, ESCAPE_TEXT, searchPattern,
                            ESCAPE_TEXT}, order);
                } else {
                    cursor = mContext.getContentResolver().query(Events.CONTENT_URI, PROJECTION,
                            buildQueryEventDeleteSelection(), null, order);
                }
            } else if (mLoadType == LOAD_TYPE_SHARE) {
                cursor = mContext.getContentResolver().query(Events.CONTENT_URI, PROJECTION,
                        buildQueryShareEventSelection(), null, order);
            } else {
                Log.info(TAG, "loadAgendaForSelect is unknown");
            }
        } catch (SecurityException e) {
            Log.error(TAG, "some permission error may happened");
        }
        
        if (cursor == null) {
            Log.error(TAG, "cursor is null");
            return new ArrayList<SelectEventInfo>(DEFAULT_ARRAY_LIST_SIZE);
        }

        // On an empty cursor isAfterLast is true after this, so getAgendaList adds nothing and
        // returns an empty list.
        cursor.moveToFirst();

        Log.info(TAG, "cursor size = " + cursor.getCount());

        // The zone must be applied before getAgendaList, because every day section is computed
        // through mTime.
        String timeZone = Utils.getTimeZone(mContext, mTimeZoomUpdater);
        mTime.switchTimezone(timeZone);

        return getAgendaList(cursor);
    }

    /**
     * to get all select event info.
     * @param cursor cursor
     * @return select event infos
     */
    private ArrayList<SelectEventInfo> getAgendaList(Cursor cursor) {
        ArrayList<SelectEventInfo> selectEventInfoList = new ArrayList<SelectEventInfo>(
                DEFAULT_ARRAY_LIST_SIZE);
        try {
            Log.info(TAG, "getAgendaList begin");
            int dayIndex = 0;
            while (!cursor.isAfterLast()) {
                dayIndex = getAgendaList(cursor, selectEventInfoList, dayIndex);
            }
            Log.info(TAG, "getAgendaList end");
        } catch (IllegalStateException exception) {
            Log.error(TAG, "cursor parsing exception. " +
                    "The possible cause is that the data is changed.");
        } finally {
            cursor.close();
        }

        return selectEventInfoList;
    }

    /**
     * to get all select event info.
     * @param cursor cursor
     * @param selectEventInfoList select event infos
     * @param dayIndex day index
     * @return day index of next event
     */
    private int getAgendaList(Cursor cursor, ArrayList<SelectEventInfo>
            selectEventInfoList, int dayIndex) {
        int i = 0;
        boolean firstItem = true;
        long start = 0;
        long end = 0;
        int section = dayIndex;
        SelectEventInfo selectEventInfo = null;
        CategoryEventsFilter filter = Utils.getCategoryEventsFilter(mContext, false);
        while (true) {
            if (cursor.isAfterLast()) {
                Log.info(TAG, "cursor isAfterLast return");
                section = dayIndex;
                break;
            }
            long id = cursor.getLong(cursor.getColumnIndex(Events._ID));
            // The category filter is applied only to delete loads; share loads keep intercepted
            // rows.
            if (mLoadType == LOAD_TYPE_DELETE && filter != null && filter.isIntercept(id)) {
                if (!cursor.moveToNext()) {
                    section = dayIndex;
                    break;
                }
                continue;
            }

            start = cursor.getLong(cursor.getColumnIndex(Events.DTSTART));
            mTime.set(start);
            // The section is the Julian day of DTSTART in mTime's zone, so two events on the same
            // local date share one group.
            section = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
            if (section != dayIndex) {
                break;
            }

            end = cursor.getLong(cursor.getColumnIndex(Events.DTEND));
            // getSelectEventInfo computes dayStart from whatever mTime was last set to, so this
            // set must stay before that call.
            mTime.set(end);
            // if "endTime" is zero, use the duration from the cursor instead.
            end = getEnd(end, start, cursor.getString(cursor.getColumnIndex(Events.DURATION)));
            selectEventInfo = getSelectEventInfo(cursor, section, end, dayIndex, firstItem);

            if (isNotShowEvent(cursor, selectEventInfo, id)) {
                if (!cursor.moveToNext()) {
                    section = dayIndex;
                    break;
                }
                continue;
            }
            if (firstItem) {
                // The header is added only once the first row of the day is known to be shown, and
                // carries the section and dayIndex.
                selectEventInfoList.add(new SelectEventInfo(ALL_DAY_TYPE, 0, 0, null,
                        null, null, section, 0, 0, 0, dayIndex, 0, 0, false, false, null, 0, null));
            }
            selectEventInfoList.add(selectEventInfo);
            i++;
            // First event of the day gets 1 and the others -1; correctionCorner later resets the
            // last one to 0 when it is the only event, or to 2. Three events give 1, -1, 2.
            selectEventInfo.setType(firstItem ? 1 : -1);
            // Only the row whose id equals mId is preselected, and only for delete loads.
            if (mLoadType == LOAD_TYPE_DELETE && id == mId) {
                selectEventInfo.setSelected(true);
                mSelectedPosition = i - 1;
            }
            firstItem = false;
            if (!cursor.moveToNext()) {
                section = dayIndex;
                break;
            }
        }
        // Runs even when no event was added; with a count of 0 it changes nothing.
        correctionCorner(selectEventInfoList, i);
        return section;
    }

    /**
     * checks whether the event must be hidden.
     * @param cursor cursor
     * @param event select event information
     * @param id id
     * @return true if the event is not shown, else false
     */
    private boolean isNotShowEvent(Cursor cursor, SelectEventInfo event, long id) {
        if (!DataCompatHandler.canShow(event)
                || !DataCompatHandler.canShare(event)) {
            Log.info(
                        TAG,
                        "isNotShowEvent can't show or share from compatible:" + id
                                + ", " + event.compatibleToJson());
            return true;
        }

        if (isOriginalCanceledEvent(cursor)) {
            Log.info(TAG, "isNotShowEvent is original canceled event");
            return true;
        }

        return false;
    }

    /**
     * checks whether the row is a canceled instance of a recurring event.
     * @param cursor cursor
     * @return true if is a canceled instance of a recurring event
     */
    private boolean isOriginalCanceledEvent(Cursor cursor) {
        int statusIndex = cursor.getColumnIndex(Events.STATUS);
        int originalIdIndex = cursor.getColumnIndex(Events.ORIGINAL_ID);
        int originalSyncIdIndex = cursor.getColumnIndex(Events.ORIGINAL_SYNC_ID);
        int orignalInstanceTimeIndex = cursor.getColumnIndex(Events.ORIGINAL_INSTANCE_TIME);

        if (statusIndex < 0 || originalIdIndex < 0 || originalSyncIdIndex < 0
                || orignalInstanceTimeIndex < 0) {
            return false;
        }

        return cursor.getLong(originalIdIndex) > 0 &&
                !TextUtils.isEmpty(cursor.getString(originalSyncIdIndex)) &&
                cursor.getLong(orignalInstanceTimeIndex) > 0 &&
                cursor.getLong(statusIndex) == Events.STATUS_CANCELED;
    }

    /**
     * this method used for correction corner.
     * @param selectEventInfoList select event info list
     * @param eventCount event count
     */
    private void correctionCorner(ArrayList<SelectEventInfo> selectEventInfoList, int eventCount) {
        if (selectEventInfoList != null && !selectEventInfoList.isEmpty()) {
            if (eventCount == EVENT_INFO_COUNT_ONE) {
                selectEventInfoList.get(selectEventInfoList.size() - 1)
                        .setType(0);
            }
            if (eventCount >= EVENT_INFO_COUNT_TWO) {
                selectEventInfoList.get(selectEventInfoList.size() - 1)
                        .setType(2);
            }
        }
    }

    /**
     * get SelectEventInfo.
     * @param cursor cursor
     * @param section section
     * @param end end
     * @param dayIndex day index
     * @param firstItem first item
     * @return SelectEventInfo
     */
    private SelectEventInfo getSelectEventInfo(
            Cursor cursor, int section, long end, int dayIndex, boolean firstItem) {
        long start = cursor.getLong(cursor.getColumnIndex(Events.DTSTART));
        long calendarId = cursor.getLong(cursor.getColumnIndex(Events.CALENDAR_ID));
        boolean isBirthdayCalendar = Utils.isBirthdayCalendar(mContext, calendarId);
        int calendarColor = 0;
        // The birthday check picks 2, any other calendar 0, passed as the calendarColor argument.
        if (isBirthdayCalendar) {
            calendarColor = 2;
        }

        int dayStart = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());

        int displayColor = cursor.getInt(cursor.getColumnIndex(Events.DISPLAY_COLOR));
        boolean allDay = cursor.getInt(cursor.getColumnIndex(Events.ALL_DAY)) == 1;

        long id = cursor.getLong(cursor.getColumnIndex(Events._ID));
        String description = cursor.getString(cursor.getColumnIndex(Events.DESCRIPTION));
        String backgroundImagePath = cursor.getString(
                cursor.getColumnIndex("event_image_type"));
        String title = cursor.getString(cursor.getColumnIndex(Events.TITLE));
        String rrule = cursor.getString(cursor.getColumnIndex(Events.RRULE));
        String eventLocation = cursor.getString(
                cursor.getColumnIndex(Events.EVENT_LOCATION));
        int calendarType = cursor.getInt(cursor.getColumnIndex("event_calendar_type"));
        SelectEventInfo selectEventInfo = new SelectEventInfo(0, id, calendarId,
                title, eventLocation, description, section, dayStart, start, end, dayIndex,
                displayColor, calendarColor, allDay, firstItem, rrule,
                calendarType, backgroundImagePath);
        // Must run before the item goes to isNotShowEvent, whose DataCompatHandler checks read the
        // parsed data.
        selectEventInfo.parseCompatibleFromCursor(cursor);
        return selectEventInfo;
    }

    /**
     * get end.
     * @param rawEndTime raw end time
     * @param startTime start time
     * @param durationString duration string
     * @return end
     */
    private long getEnd(long rawEndTime, long startTime, String durationString) {
        if (rawEndTime == 0) {
            long end = startTime;
            if (!TextUtils.isEmpty(durationString)) {
                try {
                    Duration duration = new Duration();
                    duration.parse(durationString);
                    end = startTime + duration.getMillis();
                    return end;
                } catch (DateException exception) {
                    Log.error(TAG, "some dateException error may happened");
                    }
            }
            return end;
        }
        return rawEndTime;
    }

    /**
     * get selected position.
     * @return position
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * to judge the search switch is open.
     * @return true is search or else not
     */
    private boolean isInSearchEvents() {
        // Empty or null text turns search off in both the selection and the query arguments.
        return !TextUtils.isEmpty(mSearchText);
    }

    /**
     * Hands back the cached result at once, then reloads when the content changed while stopped or
     * when nothing is cached yet.
     */
    @Override
    protected void onStartLoading() {
        Log.info(TAG, "onStartLoading");
        if (mEventsInfos != null) {
            deliverResult(mEventsInfos);
        }

        if (takeContentChanged() || mEventsInfos == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<SelectEventInfo> loadInBackground() {
        Log.info(TAG, "EventsLoader loadInBackground");
        return loadAgendaForSelect();
    }

    /**
     * Drops the observer before anything else, so a reset loader keeps no registration and a
     * started one holds only the new one. A result arriving after reset is dropped without being
     * cached. Registration failures are logged, and the result is still delivered.
     */
    @Override
    public void deliverResult(ArrayList<SelectEventInfo> eventsInfos) {
        Log.info(TAG, "deliverResult data ");
        unregisterObserver();
        if (isReset()) {
            Log.info(TAG, "deliverResult is reset.");
            return;
        }
        mEventsInfos = eventsInfos;

        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
        }

        try {
            mContext.getContentResolver()
                    .registerContentObserver(Events.CONTENT_URI, false,
                            mObserver);
        } catch (SecurityException | IllegalArgumentException exception) {
            Log.error(TAG, "select events is not exist");
        }
        super.deliverResult(eventsInfos);
    }

    @Override
    protected void onReset() {
        Log.info(TAG, "onReset");
        super.onReset();

        cancelLoad();
        unregisterObserver();
        mEventsInfos = null;
    }

    @Override
    protected void onStopLoading() {
        Log.info(TAG, "onStopLoading");
        cancelLoad();
    }

    /**
     * prepare delete loader
     */
    public void setDeleteLoaderInfo (long eventId, String searchText, int loaderId) {
        setSelectedToDeleteId(eventId);
        if (!TextUtils.isEmpty(searchText)) {
            setSearchText(searchText);
        }
        setLoadType(loaderId);
    }

    /**
     * Sets the field to null so the next deliverResult creates and registers a new observer.
     */
    private void unregisterObserver() {
        Log.info(TAG, "unregisterObserver");
        if (mObserver != null) {
            mContext.getContentResolver()
            .unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }
}
