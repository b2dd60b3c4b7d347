/*
 * Looks up single rows in the calendar Events content provider by _id or event_uuid, always with
 * one fixed projection. It returns one column as a String or long, or a DateInfo built from the
 * row. Each query catches SQL, state, cursor-index and security exceptions, logs them, returns the
 * default (null or -1), and closes the cursor in finally. Only the first matching row is read. The
 * DateInfo path also drops rows that DataCompatHandler.canShow refuses.
 */
package com.huawei.calendar.fa.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.provider.CalendarContract;

import com.android.calendar.Log;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.fa.DateInfo;
import com.huawei.calendar.fa.EventDataBaseHelper;

/**
 * The provider of event queries
 */

public class EventProvider {
    private static final String TAG = "EventProvider";

    private static final String EVENT_ID = "_id"; // Events._ID
    private static final String EVENT_CALENDAR_TYPE = "event_calendar_type";
    private static final String EVENT_TITLE = "title"; // Events.TITLE
    private static final String EVENT_START = "dtstart"; // Events.DTSTART
    private static final String EVENT_UUID = "event_uuid";

    /**
     * The columns argument of the single-column getters must name one of these entries; any other
     * name gets index -1 and the default result. The same cursor layout is handed to
     * buildImportantDate.
     */
    private static final String[] IMPORTANT_DATE_PROJECTIONS = new String[]{
            EVENT_ID,
            EVENT_CALENDAR_TYPE,
            EVENT_TITLE,
            EVENT_START,
            "important_event_type",
            "rrule",
            "event_uuid",
            "sync_data7"
    };

    /**
     * get String by event id
     *
     * @param context context
     * @param eventId event id
     * @param columns colunms need
     *
     * @return String
     */
    public static String getStringByEventId(Context context, long eventId, String columns) {
        String result = null;
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            Log.error(TAG, "queryImportantDate -> get null context or resolver");
            return null;
        }
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    IMPORTANT_DATE_PROJECTIONS,
                    EVENT_ID + "=?",
                    new String[]{Long.toString(eventId)},
                    null);
            // An empty result makes moveToFirst false, and a null or empty column name skips the
            // read; both return null. For example getStringByEventId(ctx, 42, "title") reads the
            // title of event 42.
            if (cursor != null && cursor.moveToFirst() && columns != null && !columns.isEmpty()) {
                int index = cursor.getColumnIndex(columns);
                if (index >= 0) {
                    result = cursor.getString(index);
                }
            }
        } catch (SQLException exception) {
            Log.error(TAG, "queryEventById get catch SQLException");
        } catch (IllegalStateException illegalStateException) {
            Log.error(TAG, "queryEventById -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBoundsException) {
            Log.error(TAG, "queryEventById -> CursorIndexOutOfBoundsException");
        } catch (SecurityException securityException) {
            Log.error(TAG, "queryEventById -> SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * get long by event uuid
     *
     * @param context context
     * @param uuid uuid
     * @param columns colunms need
     *
     * @return long result
     */
    public static long getLongByEventUuId(Context context, String uuid, String columns) {
        // -1 is the default for no context, no row, an unknown column or an exception, so it
        // cannot be told apart from a stored value of -1.
        long result = -1;
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            Log.error(TAG, "queryImportantDate -> get null context or resolver");
            return -1;
        }
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    IMPORTANT_DATE_PROJECTIONS,
                    EVENT_UUID + "=?",
                    new String[]{uuid},
                    null);
            // Same rules as the String lookup, except that the match is on event_uuid and the
            // value is read with getLong.
            if (cursor != null && cursor.moveToFirst() && columns != null && !columns.isEmpty()) {
                int index = cursor.getColumnIndex(columns);
                if (index >= 0) {
                    result = cursor.getLong(index);
                }
            }
        } catch (SQLException exception) {
            Log.error(TAG, "getLongByEventUuId get catch SQLException");
        } catch (IllegalStateException illegalStateException) {
            Log.error(TAG, "getLongByEventUuId -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBoundsException) {
            Log.error(TAG, "getLongByEventUuId -> CursorIndexOutOfBoundsException");
        } catch (SecurityException securityException) {
            Log.error(TAG, "getLongByEventUuId -> SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     *
     * @param context context
     * @param eventId event id
     * @return DateInfo
     */
    public static DateInfo getDateInfoByEventId(Context context, long eventId) {
        // The id becomes the selection argument through String.valueOf, so 42 is matched as "42".
        return getDateInfoBySelection(context, EVENT_ID, eventId);
    }

    /**
     *
     * @param context context
     * @param uuid uuid
     * @return DateInfo
     */
    public static DateInfo getDateInfoByEventUuId(Context context, String uuid) {
        // The UUID is passed through String.valueOf unchanged, so a null UUID becomes the literal
        // text "null".
        return getDateInfoBySelection(context, EVENT_UUID, uuid);
    }


    /**
     * Generic, so the long-id and String-uuid lookups share one query; String.valueOf turns either
     * value into the single selection argument.
     */
    private static <E> DateInfo getDateInfoBySelection(Context context, String selectionKey, E selectionValue) {
        Cursor cursor = null;
        DateInfo result = null;
        if (context == null || context.getContentResolver() == null) {
            Log.error(TAG, "queryImportantDate -> get null context or resolver");
            return null;
        }
        String selection = selectionKey + "=?";
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    IMPORTANT_DATE_PROJECTIONS,
                    selection,
                    new String[]{String.valueOf(selectionValue)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // The DateInfo is built from the current row, and only the first match is used.
                result = EventDataBaseHelper.getInstance(context).buildImportantDate(cursor, true);
            }

            // Rows that DataCompatHandler rejects are logged with their event id and compatibility
            // JSON and give null; the return inside try still runs finally, so the cursor is
            // closed.
            if (!DataCompatHandler.canShow(result)) {
                Log.info(TAG, "queryImportantDate can't show from compatible:" + result.getEventId()
                        + ", json=" + result.compatibleToJson());
                return null;
            }
        } catch (SQLException exception) {
            Log.error(TAG, "queryEventById get catch SQLException");
        } catch (IllegalStateException illegalStateException) {
            Log.error(TAG, "queryEventById -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBoundsException) {
            Log.error(TAG, "queryEventById -> CursorIndexOutOfBoundsException");
        } catch (SecurityException securityException) {
            Log.error(TAG, "queryEventById -> SecurityException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when the context is missing, no row matched, or any of the caught exceptions
        // occurred.
        return result;
    }


}
