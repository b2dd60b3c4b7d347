/*
 * Reads and deletes the extended service rows tied to calendar events, and copies their service
 * fields onto in-memory event objects. Each helper holds an application-level context and a shared
 * database helper. Reads go through a content resolver query on the events_services URI. Deletes
 * go through the resolver, or, in deleteEvents, straight into the ExtendCalendarEvent table
 * through the helper's writable database. Id lists are split into chunks of at most
 * MAX_QUERY_COUNT, each bound through an IN clause of placeholders from makeSelection.
 * updateAgendaEventInfo collects distinct ids, loads the matching service rows, then writes
 * package name, description, URI and type into each Event or AgendaEventInfo whose id matches.
 */
package com.huawei.calendar.onelink;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.Event;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.agenda.AgendaEventInfo;
import com.android.calendar.util.CompatUtils;
import com.huawei.calendar.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ExtendEventHelper {

    private static final String TAG = "ExtendEventHelper";
    /**
     * Upper bound on the ? placeholders per IN clause, so a list of 650 ids is handled as chunks
     * of 300, 300 and 50.
     */
    private static final int MAX_QUERY_COUNT = 300;
    private Context mContext;
    /**
     * Shared instance from DatabaseHelper.getInstance; deleteEventsForRemovedApp only null-checks
     * its writable database, while deleteEvents deletes through it.
     */
    private SQLiteOpenHelper mDbOpenHelper;

    /**
     * Keeps context.getApplicationContext(), or Utils.getAppContext() when the caller passes null;
     * every resolver call in this class uses the stored mContext, not a caller's context.
     */
    public ExtendEventHelper(Context context) {
        if (context == null) {
            mContext = Utils.getAppContext();
        } else {
            mContext = context.getApplicationContext();
        }
        mDbOpenHelper = DatabaseHelper.getInstance(mContext);
    }

    /**
     * Casts every element to Event, so the list passed in must hold only Event objects. Each event
     * takes the first extend row whose event id matches, gets four service fields copied, and
     * break ends the scan of rows. Events with no matching row keep their previous values. Cost is
     * list size times row count.
     */
    private static void updateEventExtendFields(List<?> objects, List<ExtendEventInfo> extendEvents) {
        for (Object obj : objects) {
            for (ExtendEventInfo extend : extendEvents) {
                if (extend.getEventId() == ((Event) obj).id) {
                    ((Event) obj).hwextServicePkgName = extend.getServicePkgName();
                    ((Event) obj).hwextServiceDescription = extend.getServiceDescription();
                    ((Event) obj).hwextServiceUri = extend.getServiceUri();
                    ((Event) obj).hwextServiceType = extend.getServiceType();
                    break;
                }
            }
        }
    }

    /**
     * Same matching as updateEventExtendFields, but elements that are not AgendaEventInfo are
     * skipped instead of cast, and values are written through setters.
     */
    private static void updateAgendaInfoExtendFields(List<?> objects, List<ExtendEventInfo> extendEvents) {
        for (Object obj : objects) {
            for (ExtendEventInfo extend : extendEvents) {
                if (obj instanceof AgendaEventInfo) {
                    if (extend.getEventId() == ((AgendaEventInfo) obj).getId()) {
                        ((AgendaEventInfo) obj).setHwextServicePkgName(extend.getServicePkgName());
                        ((AgendaEventInfo) obj).setHwextServiceDescription(extend.getServiceDescription());
                        ((AgendaEventInfo) obj).setHwextServiceUri(extend.getServiceUri());
                        ((AgendaEventInfo) obj).setHwextServiceType(extend.getServiceType());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds the placeholder list for an IN clause: count 3 gives "?,?,?", which is 2*3-1 = 5
     * characters, matching the initial capacity. The count must equal the number of selection
     * arguments bound with it.
     */
    private static String makeSelection(int count) {
        StringBuilder selection = new StringBuilder(2 * count - 1);
        selection.append("?");
        for (int i = 1; i < count; i++) {
            selection.append(",?");
        }
        return selection.toString();
    }

    /**
     * Decides the element type from the first element only, then casts the whole list to it, so
     * the list must be non-empty and hold one type. Duplicates are dropped while keeping
     * first-seen order: ids 5, 7, 5 give [5, 7]. The contains check makes this quadratic in list
     * size. Any other element type gives an empty list.
     */
    private static List<Long> getIdList(List<?> objList) {
        List<Long> eventIdList = new ArrayList<>();
        Object obj = objList.get(0);
        long id = 0;
        if (obj instanceof Event) {
            for (Event calendarEvent : (List<Event>) objList) {
                id = calendarEvent.getId();
                if (!eventIdList.contains(id)) {
                    eventIdList.add(id);
                }
            }
        } else if (obj instanceof AgendaEventInfo) {
            for (AgendaEventInfo event : (List<AgendaEventInfo>) objList) {
                id = event.getId();
                if (!eventIdList.contains(id)) {
                    eventIdList.add(id);
                }
            }
        } else {
            Log.info(TAG, "getIdList do nothing");
        }
        return eventIdList;
    }

    /**
     * deleteEventsForRemovedApp
     *
     * @param packageName pkgname
     * @return if > 0 delete success , else delete failed
     */
    public int deleteEventsForRemovedApp(String packageName) {
        int deleteCount = 0;
        // An empty package name or a missing calendar permission returns 0 before any database or
        // resolver access.
        if (TextUtils.isEmpty(packageName)) {
            return deleteCount;
        }
        if(!CompatUtils.hasCalendarPermission(mContext)) {
            return deleteCount;
        }
        // Rows are matched on hwext_service_cp_bundle, the column parseFromCursor reads as the
        // service package name.
        String selection = "hwext_service_cp_bundle=?";
        String[] selectionArgs = {packageName};
        try {
            // The writable database is only null-checked here; a null database returns 0, and the
            // delete itself goes through the content resolver.
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            if (db == null) {
                return deleteCount;
            }
            // The events_services lookup is a pre-check: the resolver delete runs only when at
            // least one service row carries this package, otherwise the count stays 0.
            List<Long> idFromExtendEvent = getIdFromExtendEvent(selection, selectionArgs);
            if (!idFromExtendEvent.isEmpty()) {
                deleteCount = mContext.getContentResolver().delete(Uri.parse("content://com.huawei.calendar/events"),
                        selection, selectionArgs);
            }
        } catch (SQLException e) {
            Log.error(TAG, "deleteEventsForRemovedApp get catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "deleteEventsForRemovedApp get catch SecurityException");
        }
        return deleteCount;
    }

    /**
     * deleteOneEvent
     *
     * @param uri uri
     * @return if > 0 delete success , else delete failed
     */
    public int deleteOneEvent(Uri uri) {
        if (null == uri) {
            return 0;
        }
        // The uri needs at least two path segments; the second is taken as the event id, so a path
        // events/42 yields 42.
        if (uri.getPathSegments().size() <= 1) {
            return 0;
        }
        int deleteCount = 0;
        try {
            // Parsing and re-formatting the segment turns a non-numeric id into a logged
            // NumberFormatException with count 0, and normalizes forms such as 0042 to 42.
            String id = String.valueOf(Long.parseLong(uri.getPathSegments().get(1)));
            String[] selectionArgs = {id};
            // Deletes through the resolver by hwext_service_event_id, not by the events table _ID.
            deleteCount = mContext.getContentResolver().delete(Uri.parse("content://com.huawei.calendar/events"),
                    "hwext_service_event_id=?", selectionArgs);
        } catch (NumberFormatException e) {
            Log.error(TAG, "deleteOneEvent get catch NumberFormatException");
        } catch (SQLException e) {
            Log.error(TAG, "deleteOneEvent get catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "deleteOneEvent get catch SecurityException");
        }
        return deleteCount;
    }

    /**
     * deleteEvents
     *
     * @param eventIdList eventIdList
     * @return if > 0 delete success , else delete failed
     */
    public int deleteEvents(List<Long> eventIdList) {
        // A null or empty list returns 0 before the database is opened.
        if (null == eventIdList || eventIdList.isEmpty()) {
            return 0;
        }
        if (mDbOpenHelper == null) {
            Log.warning(TAG, "deleteEvents() mDbOpenHelper is null");
            return 0;
        }
        int deleteCount = 0;
        try {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            // For 650 ids the loop runs with start 0, 300 and 600, giving end 300, 600 and 650,
            // and adds up the rows each chunk removes.
            for (int start = 0; start < eventIdList.size(); start += MAX_QUERY_COUNT) {
                int end = Math.min(eventIdList.size(), start + MAX_QUERY_COUNT);
                String selection = "hwext_service_event_id IN (" + makeSelection(end - start) + ")";
                String[] selectionArgs = new String[end - start];
                for (int index = start; index < end; index++) {
                    // Arguments are offset by start, so each chunk's array begins at index 0 and
                    // its length matches the placeholder count.
                    selectionArgs[index - start] = String.valueOf(eventIdList.get(index));
                }
                // Deletes from the ExtendCalendarEvent table directly through the helper's database,
                // not through the content provider, at most MAX_QUERY_COUNT ids per IN clause.
                deleteCount += db.delete("ExtendCalendarEvent", selection, selectionArgs);
            }
        } catch (SQLException e) {
            Log.error(TAG, "deleteEvents get catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "deleteEvents get catch SecurityException");
        }
        // After a caught exception, the returned count covers only the chunks finished before it,
        // and those rows stay deleted.
        return deleteCount;
    }

    /**
     * getIdFromExtendEvent
     *
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @return id list
     */
    public List<Long> getIdFromExtendEvent(String selection, String[] selectionArgs) {
        // Never returns null: a null cursor, no rows, or a caught exception give an empty list.
        List<Long> eventIdList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A null projection asks for all columns; only hwext_service_event_id is read, one
            // value per row in cursor order, with duplicates kept.
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.huawei.calendar/events_services"),
                    null, selection, selectionArgs, null);
            // moveToFirst guards the do-while, so an empty cursor adds nothing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    eventIdList
                            .add(cursor.getLong(cursor.getColumnIndex("hwext_service_event_id")));
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.error(TAG, "getIdFromExtendEvent get catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "getIdFromExtendEvent get catch SecurityException");
        } finally {
            // The finally block closes the cursor on every path, including after the caught
            // exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventIdList;
    }

    /**
     * getIdFromEvent
     *
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @return long list
     */
    public List<Long> getIdFromEvent(String selection, String[] selectionArgs) {
        List<Long> eventIdList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same pattern as getIdFromExtendEvent, but it queries the platform calendar events
            // table and returns its _ID column.
            cursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    eventIdList.add(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID)));
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.error(TAG, "getIdFromEvent get catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "getIdFromEvent get catch SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventIdList;
    }

    /**
     * getExtendEventInfo
     *
     * @param context context, null returns null
     * @param eventId event id
     * @return ExtendEventInfo
     */
    public ExtendEventInfo getExtendEventInfo(Context context, long eventId) {
        // The context argument is only null-checked; the query itself runs on mContext.
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.huawei.calendar/events_services"),
                    null, "hwext_service_event_id=?", new String[] {String.valueOf(eventId)}, null);
            // Only the first matching row is parsed. Returning inside the try still runs finally,
            // so the cursor is closed after parsing. No match or a caught exception returns null.
            if (cursor != null && cursor.moveToFirst()) {
                return ExtendEventInfo.parseFromCursor(cursor);
            }
        } catch (SQLException e) {
            Log.error(TAG, "getExtendEventInfo get catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "getExtendEventInfo get catch SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * updateAgendaEventInfo
     */
    public void updateAgendaEventInfo(List<?> objects, Context context) {
        // The elements must all be Event or all be AgendaEventInfo, because getIdList and
        // updateExtendFieldsToList both decide from the first element.
        if (objects == null || objects.isEmpty()) {
            return;
        }
        List<Long> idList = getIdList(objects);
        updateExtendFields(idList, objects);
    }

    /**
     * Gathers the service rows for all ids, chunk by chunk, into one list, then passes that list
     * to updateExtendFieldsToList. If no row is found, or a caught exception occurs, the objects
     * are left unchanged.
     */
    private void updateExtendFields(List<Long> eventIdList, List<?> objects) {
        List<ExtendEventInfo> extendEventInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            int currentPos = 0;
            // Query in chunks of at most MAX_QUERY_COUNT ids
            while (true) {
                // subCount is the exclusive end of this chunk. With 650 ids, currentPos 0 gives
                // 300 and 300 gives 600. At 600 the remaining 50 fit, so it gives 650.
                final int subCount = (eventIdList.size() - currentPos) <= MAX_QUERY_COUNT
                        ? eventIdList.size() : currentPos + MAX_QUERY_COUNT;
                final int selectCount = subCount - currentPos;
                String selection = "hwext_service_event_id IN ("
                        + makeSelection(selectCount) + ")";
                String[] selectionArgs = new String[selectCount];
                // This loop advances currentPos itself, so the next pass starts where this chunk
                // ended.
                for (int idx = 0; currentPos < subCount; currentPos++, idx++) {
                    selectionArgs[idx] = String.valueOf(eventIdList.get(currentPos));
                }
                // Closes the previous chunk's cursor before the reference is replaced; the last
                // cursor is closed in finally.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = mContext.getContentResolver().query(Uri.parse("content://com.huawei.calendar/events_services"),
                        null, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        extendEventInfoList.add(ExtendEventInfo.parseFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                // Stops after the chunk whose end reaches the list size; otherwise the loop would
                // repeat with the next slice.
                if (subCount >= eventIdList.size()) {
                    break;
                }
            }
            if (extendEventInfoList.isEmpty()) {
                return;
            }
            updateExtendFieldsToList(objects, extendEventInfoList);
        } catch (SQLException e) {
            Log.error(TAG, "updateExtendFields get catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "updateExtendFields get catch SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateExtendFieldsToList(List<?> objList, List<ExtendEventInfo> extendEventInfoList) {
        if (objList == null || objList.isEmpty()) {
            return;
        }
        // Dispatches on the first element's type only; the chosen updater then handles the whole
        // list.
        Object object = objList.get(0);
        if (object instanceof Event) {
            updateEventExtendFields(objList, extendEventInfoList);
        } else if (object instanceof AgendaEventInfo) {
            updateAgendaInfoExtendFields(objList, extendEventInfoList);
        } else {
            Log.info(TAG, "updateExtendFieldsToList do nothing");
        }
    }

    /**
     * Deletes the given ids from the platform events table in chunks and reports nothing back. The
     * caller cannot tell how many rows went, and a failure stops the remaining chunks while
     * earlier ones stay deleted.
     */
    public void deleteEventsByBatch(ArrayList<String> ids) {
        if(ids == null || ids.isEmpty()) {
            return;
        }
        try {
            for (int start = 0; start < ids.size(); start += MAX_QUERY_COUNT) {
                int end = Math.min(ids.size(), start + MAX_QUERY_COUNT);
                String[] idsAry = new String[end - start];
                for (int index = start; index < end; index++) {
                    idsAry[index - start] = String.valueOf(ids.get(index));
                }
                // Deletes rows from the platform events table by _ID, at most MAX_QUERY_COUNT ids per IN clause.
                // Every failure, including unexpected exceptions, is logged and swallowed.
                mContext.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                        CalendarContract.Events._ID + " IN (" + makeSelection(idsAry.length) + ")", idsAry);
            }
        } catch (SQLException e) {
            Log.error(TAG, "deleteEvents get catch SQLException ");
        } catch (SecurityException e) {
            Log.error(TAG, "deleteEvents get catch SecurityException");
        } catch (Exception e) {
            Log.error(TAG, "deleteEvents get catch Exception");
        }
    }
}
