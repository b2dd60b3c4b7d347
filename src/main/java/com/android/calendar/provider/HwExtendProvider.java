/*
 * Exposes calendar events through a content provider that keeps an extra table,
 * ExtendCalendarEvent, beside the Events table of the system calendar provider and ties each row
 * to the package that created it. Writes split the caller's values in two: extension columns go to
 * the local table, scoped to the caller's package, and the remaining event columns go to Events
 * through the content resolver. Every write clears the binder calling identity first, records the
 * caller's package in thread-local state, and restores the identity in a finally block. Type and
 * deep-link URI checks go through OneLinkHAGHelper before extension data is written.
 */
package com.android.calendar.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.map.HwCalendarMapUtils;
import com.android.calendar.util.CompatUtils;
import com.huawei.calendar.DatabaseHelper;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.fa.concurrent.FaCardExecutor;
import com.huawei.calendar.onelink.ExtendEventHelper;
import com.huawei.calendar.onelink.OneLinkHAGHelper;

import java.util.ArrayList;
import java.util.List;

public class HwExtendProvider extends ContentProvider {
    /**
     * Match codes from URI_MATCHER: EVENT is the events collection, EVENT_ID is a single event by
     * numeric id, and EVENT_SERVICE is the extension table itself.
     */
    private static final int EVENT = 1;

    private static final int EVENT_ID = 2;

    private static final int EVENT_SERVICE = 3;

    /**
     * Outcome codes passed to CalendarReporter.reportInsertHwExtendEvent; FIELD_FAIL is reported
     * when type or URI is missing, SQL_FAIL when the local insert fails.
     */
    private static final int HW_EXTEND_EVENT_INSERT_SUCCESS = 0;

    private static final int HW_EXTEND_EVENT_INSERT_FIELD_FAIL = 1;

    private static final int HW_EXTEND_EVENT_INSERT_SQL_FAIL = 2;

    /**
     * Returned by getPackageNameByPid in place of an index when no process name was found; it is
     * not positive, so the name is returned unchanged.
     */
    private static final int INDEX_PROCESS_IS_PACKAGE_NAME = -1;

    private static final int INVALID_ID = -1;

    /**
     * SQLiteDatabase.insert returns -1 on failure, so the same value marks both a failed local
     * insert and an event id that should not be stored.
     */
    private static final int INVALID_INSERT_ID = -1;

    private static final String AUTHORITY = "com.huawei.calendar";

    private static final String AUTHORITY_ANDROID = "com.android.calendar";

    /**
     * Suffix for building "column=?" placeholders so ids are always bound as arguments and never
     * concatenated into SQL.
     */
    private static final String EQUALS_UNKNOWN = "=?";

    private static final String TAG = "HwExtendProvider";

    private static final String UNKNOWN_URI = "Unknown URI ";

    private static final String VERSION = "2.0";

    /**
     * Extension columns a caller may supply; updateEventValuesForMeetingInfo moves them out of the
     * event values. The event id and bundle entries are then dropped again, so only
     * insertExtendTable sets them, from the new event id and the calling package.
     */
    private static final ArrayList<String> HW_EXTEND_LIST = new ArrayList<String>() {
        {
            add("hwext_service_event_id");
            add("hwext_service_type");
            add("hwext_service_cp_bz_uri");
            add("hwext_service_cp_mng_uri");
            add("hwext_service_description");
            add("hwext_service_support_min_version");
            add("hwext_service_calendar_id");
            add("hwext_service_cp_bundle");
        }
    };

    /**
     * -1 is UriMatcher's no-match code; a URI that matches nothing gets -1 from match().
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        URI_MATCHER.addURI(AUTHORITY, "events", EVENT);
        URI_MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "events_services", EVENT_SERVICE);
    }

    /**
     * Per thread because binder calls can arrive on several threads at once; each holds the
     * caller's package between clearCallingIdentityInternal and restoreCallingIdentityInternal.
     */
    private final ThreadLocal<String> mCallingPackage = new ThreadLocal<>();

    /**
     * Records the binder uid that was current when the package was cached, so the restore step
     * knows when to reset both thread-locals.
     */
    private final ThreadLocal<Integer> mOriginalCallingUid = new ThreadLocal<>();

    private ExtendEventHelper mExtendEventHelper;

    private ContentResolver mContentResolver;

    private Context mContext;

    private SQLiteOpenHelper mDbOpenHelper;

    /**
     * Returns -1 when the last segment is empty or not a parseable long; for example a digit
     * string too long for a long throws NumberFormatException and yields -1.
     */
    private static long parseId(Uri uri) {
        String idString = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(idString)) {
            try {
                return Long.parseLong(idString);
            } catch (NumberFormatException event) {
                Log.warning(TAG, "parseId last, parse to long fail.");
            }
        }
        return INVALID_ID;
    }

    @Override
    public boolean onCreate() {
        // All later database, helper and resolver calls depend on these fields, so they are set
        // before any other method runs.
        mContext = getContext();
        mContentResolver = mContext.getContentResolver();
        mDbOpenHelper = DatabaseHelper.getInstance(mContext);
        mExtendEventHelper = new ExtendEventHelper(mContext);
        OneLinkHAGHelper.getInstance(mContext).initOneLinkDataFromSP();
        // Runs the card update on FaCardExecutor so onCreate returns without waiting on it.
        FaCardExecutor.executeTask(
                () -> CardUtils.updateImportantDate(mContext, "upgrade_card"),
                "updateImportantDate");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.info(TAG, "call method: " + method);
        Bundle bundle = new Bundle();
        if ("query_version".equals(method)) {
            Log.info(TAG, "call VERSION: " + VERSION);
            bundle.putString("version", VERSION);
        }
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Log.info(TAG, "query");
        // Without read permission the method returns null instead of throwing.
        if (!CompatUtils.hasReadCalendarPermission(mContext)) {
            return null;
        }
        int type = URI_MATCHER.match(uri);
        Log.info(TAG, "query match:" + type);
        // Any code other than EVENT_SERVICE, including the no-match code -1, is forwarded to the
        // system calendar provider; only EVENT_SERVICE reads the local extension table.
        if (type != EVENT_SERVICE) {
            return queryEventTable(uri, projection, selection, selectionArgs, sortOrder);
        }
        return queryEventService(projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.info(TAG, "insert");
        if (!CompatUtils.hasWriteCalendarPermission(mContext)) {
            return null;
        }
        int type = URI_MATCHER.match(uri);
        Log.info(TAG, "insert match:" + type);
        // Only the collection URI accepts inserts; an id URI or unknown URI throws.
        if (type == EVENT) {
            return insertEvent(values);
        } else {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.info(TAG, "delete");
        // Returns 0 without permission; a URI that matches nothing then throws
        // IllegalArgumentException.
        if (!CompatUtils.hasCalendarPermission(mContext)) {
            return 0;
        }
        int type = URI_MATCHER.match(uri);
        Log.info(TAG, "delete match:" + type);
        if (type == EVENT) {
            return deleteEvent(selection, selectionArgs);
        } else if (type == EVENT_ID) {
            return deleteOneEvent(parseId(uri));
        } else {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Log.info(TAG, "update");
        // Without calendar permission nothing is updated and 0 is returned, before the URI is even
        // matched.
        if (!CompatUtils.hasCalendarPermission(mContext)) {
            return 0;
        }
        int type = URI_MATCHER.match(uri);
        Log.info(TAG, "update match:" + type);
        if (type == EVENT) {
            return updateEvent(values, selection, selectionArgs);
        } else if (type == EVENT_ID) {
            return updateOneEvent(values, parseId(uri));
        } else {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    /**
     * The selection may address either table. If it finds nothing in the extension table it is
     * treated as an Events selection and handled by deleteFromEventSelection; otherwise extension
     * rows are deleted first and the linked Events rows only after some were removed. Returns the
     * number of extension rows deleted.
     */
    private int deleteEvent(String selection, String[] selectionArgs) {
        String pkgName = null;
        // Clearing identity first caches the caller's package, so getCallingPackageName on the
        // next line returns the caller and not this app.
        long id = clearCallingIdentityInternal();
        pkgName = getCallingPackageName();
        Log.debug(TAG, "deleteEvent pkgName:" + pkgName);
        int ret = 0;
        try {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            List<Long> list = mExtendEventHelper.getIdFromExtendEvent(selection, selectionArgs);
            if (list.isEmpty()) {
                return deleteFromEventSelection(
                        selection, selectionArgs, pkgName, db);
            }
            String newSelection = appendPackageNameToSelection(selection, pkgName);
            // This app's own calls use the raw selection and so may delete rows owned by any
            // package; all other callers are limited to their own rows.
            if (mContext.getPackageName().equals(pkgName)) {
                newSelection = selection;
            }
            // The ids are collected again with the scoped selection and before the delete, because
            // the rows that hold them are gone once db.delete runs.
            list = mExtendEventHelper.getIdFromExtendEvent(newSelection, selectionArgs);
            ret = db.delete("ExtendCalendarEvent", newSelection,
                    selectionArgs);
            if (ret <= 0) {
                return 0;
            }
            // Builds one placeholder per id; for three ids this gives "_id IN (?,?,?)" with args
            // such as {"5","8","9"}.
            String extendSelection = Events._ID + " IN (" + makeSelection(list.size()) + ")";
            String[] extendSelectionArgs = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                extendSelectionArgs[i] = String.valueOf(list.get(i));
            }
            // Runs with identity cleared, so the system calendar provider sees this app rather
            // than the original caller.
            mContentResolver.delete(Events.CONTENT_URI, extendSelection, extendSelectionArgs);
            return ret;
        } catch (SQLException e) {
            Log.error(TAG, "deleteEvent catch SQLException");
            return ret;
        } catch (SecurityException e) {
            Log.error(TAG, "deleteEvent catch SecurityException");
            return ret;
        } finally {
            restoreCallingIdentityInternal(id);
        }
    }

    /**
     * Resolves the selection against Events to event ids, narrows them to extension rows owned by
     * pkgName, deletes those rows, then deletes only the owned Events rows. Unlike deleteEvent
     * there is no exemption for this app's own package. Exceptions are logged and the count so far
     * is returned.
     */
    private int deleteFromEventSelection(
            String selection, String[] selectionArgs, String pkgName, SQLiteDatabase db) {
        int ret = 0;
        try {
            List<Long> idList = mExtendEventHelper.getIdFromEvent(selection, selectionArgs);
            if (idList.isEmpty()) {
                return 0;
            }
            // Example: ids 4 and 7 with package "com.example.app" become "hwext_service_cp_bundle
            // = 'com.example.app' AND (hwext_service_event_id IN (?,?))".
            String newSelection = "hwext_service_event_id"
                    + " IN (" + makeSelection(idList.size()) + ")";
            newSelection = appendPackageNameToSelection(newSelection, pkgName);
            String[] eventSelectionArgs = new String[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                eventSelectionArgs[i] = String.valueOf(idList.get(i));
            }
            // Taken before the delete so the Events cleanup below uses only ids the caller owned,
            // not every id the selection matched.
            List<Long> ownIdList = mExtendEventHelper.getIdFromExtendEvent(
                    newSelection, eventSelectionArgs);
            ret = db.delete("ExtendCalendarEvent",
                    newSelection, eventSelectionArgs);
            if (ret <= 0) {
                return 0;
            }
            mContentResolver.delete(Events.CONTENT_URI, Events._ID + " IN ("
                    + makeSelection(ownIdList.size()) + ")", toSelectionArgs(ownIdList));
        } catch (SQLException e) {
            Log.error(TAG, "deleteFromEventSelection catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "deleteFromEventSelection catch SecurityException");
        }
        return ret;
    }

    /**
     * Deletes one extension row by event id, scoped to the caller's package; the Events row with
     * the same id is deleted only when that scoped delete removed something, so callers can only
     * remove events they created through this provider.
     */
    private int deleteOneEvent(long id) {
        String pkgName = null;
        long identityToken = clearCallingIdentityInternal();
        pkgName = getCallingPackageName();
        int ret = 0;
        try {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            String key = "hwext_service_event_id" + EQUALS_UNKNOWN;
            String newKey = appendPackageNameToSelection(key, pkgName);
            String[] selectionArgs = {String.valueOf(id)};
            ret = db.delete("ExtendCalendarEvent", newKey, selectionArgs);
            if (ret > 0) {
                mContentResolver.delete(Events.CONTENT_URI, Events._ID + EQUALS_UNKNOWN,
                        new String[]{String.valueOf(id)});
            }
            return ret;
        } catch (SQLException e) {
            Log.error(TAG, "deleteOneEvent catch SQLException");
            return ret;
        } catch (SecurityException e) {
            Log.error(TAG, "deleteOneEvent catch SecurityException");
            return ret;
        } finally {
            restoreCallingIdentityInternal(identityToken);
        }
    }

    /**
     * Updates one event by id. Extension columns are validated and written to the local table
     * scoped to the caller; remaining event columns go to Events only if the caller owns an
     * extension row for that id. When both parts run, the returned count is the one from the
     * Events update.
     */
    private int updateOneEvent(ContentValues values, long id) {
        ContentValues contentValues = new ContentValues();
        // Moves the extension columns out of values, so values afterwards holds only plain event
        // columns; the caller's ContentValues is changed in place.
        updateEventValuesForMeetingInfo(values, contentValues);
        long identityToken = clearCallingIdentityInternal();
        try {
            int ret = 0;
            try {
                if (contentValues.size() != 0) {
                    SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
                    if (db == null) {
                        return 0;
                    }
                    String selection = "hwext_service_event_id" + EQUALS_UNKNOWN;
                    String[] selectionArgs = {String.valueOf(id)};
                    String callingName = getCallingPackageName();
                    // A type is checked only when one is being set; failTypeCheck returns true to
                    // reject.
                    if (contentValues.containsKey("hwext_service_type")
                            && failTypeCheck(contentValues, callingName)) {
                        Log.error(TAG, "updateOneEvent fail type");
                        return 0;
                    }
                    // The URI check runs against the row chosen by this id selection, so when no
                    // type is supplied the stored type of that row is used.
                    if (contentValues.containsKey("hwext_service_cp_bz_uri")
                            && !passUriCheck(contentValues, callingName, selection, selectionArgs)) {
                        Log.error(TAG, "updateOneEvent not pass uri");
                        return 0;
                    }
                    String newSelection = appendPackageNameToSelection(
                            selection, callingName);
                    ret = db.update("ExtendCalendarEvent", contentValues, newSelection,
                            selectionArgs);
                    // Reloads OneLink data after every extension update, even when no row matched.
                    OneLinkHAGHelper.getInstance(mContext).initOneLinkDataFromHAG();
                }
                if (values.size() != 0) {
                    String[] selectionArgs = {String.valueOf(id)};
                    String ownSelection = appendPackageNameToSelection(
                            "hwext_service_event_id" + EQUALS_UNKNOWN, getCallingPackageName());
                    // Ownership check for the event columns: nothing is written to Events unless
                    // this caller has an extension row for the id.
                    if (mExtendEventHelper.getIdFromExtendEvent(ownSelection, selectionArgs)
                            .isEmpty()) {
                        return ret;
                    }
                    ret = updateEventTableField(values, Events._ID + EQUALS_UNKNOWN, selectionArgs);
                }
                return ret;
            } catch (SQLException e) {
                Log.error(TAG, "queryEvent catch SQLException");
                return ret;
            } catch (SecurityException e) {
                Log.error(TAG, "queryEvent catch SecurityException");
                return ret;
            }
        } finally {
            restoreCallingIdentityInternal(identityToken);
        }
    }

    /**
     * Updates all rows matching selection. With only event columns, just the Events rows linked to
     * the caller's extension rows change; with extension columns, those are validated and written
     * to the caller's rows first, and the event columns then go to the same events. Returns the
     * affected row count of whichever table was the main target, or 0 on any failure.
     */
    private int updateEvent(ContentValues values, String selection,
            String[] selectionArgs) {
        // OneLink data is refreshed before the type and URI checks below read it.
        OneLinkHAGHelper.getInstance(mContext).initOneLinkDataFromHAG();
        long uid = clearCallingIdentityInternal();
        String callingName = getCallingPackageName();
        Log.debug(TAG, "updateEvent callingName:" + callingName);
        ContentValues contentValues = new ContentValues();
        updateEventValuesForMeetingInfo(values, contentValues);
        try {
            if (contentValues.size() == 0) {
                if (values.size() != 0) {
                    // The selection is evaluated against Events here, then narrowed to ids the
                    // caller owns in the extension table.
                    List<Long> ownIdList = getOwnEventIds(selection, selectionArgs, callingName);
                    if (ownIdList.isEmpty()) {
                        return 0;
                    }
                    return updateEventTableField(values, Events._ID + " IN ("
                            + makeSelection(ownIdList.size()) + ")", toSelectionArgs(ownIdList));
                } else {
                    Log.error(TAG, "updateEvent do nothing");
                    return 0;
                }
            } else {
                if (contentValues.containsKey("hwext_service_type")
                        && failTypeCheck(contentValues, callingName)) {
                    Log.error(TAG, "updateEvent fail type");
                    return 0;
                }
                if (contentValues.containsKey("hwext_service_cp_bz_uri")
                        && !passUriCheck(contentValues, callingName, selection, selectionArgs)) {
                    Log.error(TAG, "updateEvent not pass uri");
                    return 0;
                }
                String newSelection = appendPackageNameToSelection(selection, callingName);
                SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
                if (db == null) {
                    return 0;
                }
                // Collected before the update because the update may change columns the selection
                // refers to, after which the same selection could match other rows.
                List<Long> networkEventidList =
                        mExtendEventHelper.getIdFromExtendEvent(newSelection, selectionArgs);
                int ret = db.update("ExtendCalendarEvent", contentValues, newSelection,
                        selectionArgs);
                // Events are touched only if at least one owned extension row was updated.
                if (ret > 0 && values.size() != 0) {
                    updateEventTable(networkEventidList, values);
                }
                return ret;
            }
        } catch (SQLException e) {
            Log.error(TAG, "updateEvent catch SQLException");
            return 0;
        } catch (SecurityException e) {
            Log.error(TAG, "updateEvent catch SecurityException");
            return 0;
        } finally {
            restoreCallingIdentityInternal(uid);
        }
    }

    /**
     * Returns true to reject: the type is missing or not a string, or OneLinkHAGHelper does not
     * allow it for this caller.
     */
    private boolean failTypeCheck(ContentValues contentValues, String callingName) {
        Object typeValue = contentValues.get("hwext_service_type");
        if (!(typeValue instanceof String)) {
            return true;
        }
        if (!OneLinkHAGHelper.getInstance(mContext).isTypeLegal((String) typeValue, callingName)) {
            Log.error(TAG, "failTypeCheck illegal type");
            return true;
        }
        return false;
    }

    /**
     * Returns true to accept. A URI whose scheme code from getUriScheme is not 3 is accepted with
     * no further check. For scheme 3 the URI must pass isLegalUrl for at least one candidate type:
     * the new type from the values if present, otherwise the types stored in the extension rows
     * that the selection matches.
     */
    private boolean passUriCheck(ContentValues contentValues, String callingName,
            String selection, String[] selectionArgs) {
        Object uriValue = contentValues.get("hwext_service_cp_bz_uri");
        if (!(uriValue instanceof String)) {
            return false;
        }
        String uri = (String) uriValue;
        int uriScheme = HwCalendarMapUtils.getUriScheme(uri);
        Log.info(TAG, "passUriCheck uriScheme:" + uriScheme);
        // 3 is the deeplink scheme type
        if (uriScheme != 3) {
            Log.error(TAG, "passUriCheck uri scheme not deeplink type");
            return true;
        }
        List<String> typeList = new ArrayList<>();
        if (!contentValues.containsKey("hwext_service_type")) {
            Cursor c = null;
            try {
                // Nested call: identity is already cleared, so queryEventService sees this app's
                // uid, leaves the thread-locals alone and still reads the cached caller package;
                // its restore does not reset them either.
                c = queryEventService(null, selection, selectionArgs, null);
                // No matching row means there is no type to check against, so the URI is rejected.
                if (c == null || !c.moveToFirst()) {
                    return false;
                }
                do {
                    typeList.add(c.getString(c.getColumnIndex("hwext_service_type")));
                } while (c.moveToNext());
            } catch (SQLException e) {
                Log.error(TAG, "passUriCheck catch SQLException");
                return false;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else {
            Object typeValue = contentValues.get("hwext_service_type");
            if (!(typeValue instanceof String)) {
                return false;
            }
            String type = (String) typeValue;
            typeList.add(type);
        }
        for (String type : typeList) {
            if (OneLinkHAGHelper.getInstance(mContext).isLegalUrl(uri, callingName, type)) {
                Log.error(TAG, "passUriCheck legal type");
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list returns before building SQL, so the placeholder builder always gets a positive
     * count here.
     */
    private void updateEventTable(List<Long> networkEventidList, ContentValues values) {
        if (networkEventidList.isEmpty()) {
            return;
        }
        String extendSelection = Events._ID + " IN (" + makeSelection(networkEventidList.size())
                + ")";
        String[] extendSelectionArgs = new String[networkEventidList.size()];
        for (int i = 0; i < networkEventidList.size(); i++) {
            extendSelectionArgs[i] = String.valueOf(networkEventidList.get(i));
        }
        updateEventTableField(values, extendSelection, extendSelectionArgs);
    }

    /**
     * Forwards the update to the system calendar provider; a SQL or security failure is logged and
     * reported as 0 rows.
     */
    private int updateEventTableField(ContentValues values, String selection,
            String[] selectionArgs) {
        try {
            return mContentResolver.update(Events.CONTENT_URI, values, selection,
                    selectionArgs);
        } catch (SQLException e) {
            Log.error(TAG, "updateEventTableField catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "updateEventTableField catch SecurityException");
        }
        return 0;
    }

    /**
     * Builds a comma-separated list of size placeholders; size 3 gives "?,?,?", which is exactly 5
     * characters, the initial capacity 3 * 2 - 1.
     */
    private String makeSelection(int size) {
        StringBuilder selection = new StringBuilder(size * 2 - 1);
        selection.append("?");
        for (int i = 1; i < size; i++) {
            selection.append(",?");
        }
        return selection.toString();
    }

    private String[] toSelectionArgs(List<Long> idList) {
        String[] args = new String[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            args[i] = String.valueOf(idList.get(i));
        }
        return args;
    }

    /**
     * Returns the subset of event ids matched by the Events selection that also have an extension
     * row owned by pkgName; an empty first result is returned as is.
     */
    private List<Long> getOwnEventIds(String selection, String[] selectionArgs, String pkgName) {
        List<Long> idList = mExtendEventHelper.getIdFromEvent(selection, selectionArgs);
        if (idList.isEmpty()) {
            return idList;
        }
        String ownSelection = appendPackageNameToSelection("hwext_service_event_id"
                + " IN (" + makeSelection(idList.size()) + ")", pkgName);
        return mExtendEventHelper.getIdFromExtendEvent(ownSelection, toSelectionArgs(idList));
    }

    /**
     * Prefixes the selection with an equality test on the owning package so every query or write
     * is confined to that package's rows. Example: selection "hwext_service_event_id=?" and
     * package "com.example.app" give "hwext_service_cp_bundle = 'com.example.app' AND
     * (hwext_service_event_id=?)". A null package becomes the quoted text 'null'.
     */
    private String appendPackageNameToSelection(String selection, String pkgName) {
        StringBuilder appendPkgName = new StringBuilder();
        appendPkgName.append("hwext_service_cp_bundle")
                .append(" = ");
        // The package name is escaped and quoted, so quotes in it cannot end the SQL string.
        DatabaseUtils.appendEscapedSQLString(appendPkgName, String.valueOf(pkgName));
        if (!TextUtils.isEmpty(selection)) {
            // The caller's selection is wrapped in parentheses, so it must be balanced; otherwise
            // an OR in it could escape the package filter. A rejected selection throws
            // SQLException, which callers catch.
            if (!isEnclosableSelection(selection)) {
                throw new SQLException("Invalid selection");
            }
            appendPkgName.append(" AND (")
                    .append(selection)
                    .append(")");
        }
        return appendPkgName.toString();
    }

    private static boolean isEnclosableSelection(String selection) {
        int depth = 0;
        int length = selection.length();
        for (int i = 0; i < length; i++) {
            char c = selection.charAt(i);
            char next = i + 1 < length ? selection.charAt(i + 1) : '\0';
            // Quoted strings and bracketed identifiers are skipped whole, so parentheses or
            // comment marks inside them are ignored; an unclosed one rejects the selection.
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                int end = selection.indexOf(c == '[' ? ']' : c, i + 1);
                if (end < 0) {
                    return false;
                }
                i = end;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth < 0) {
                    return false;
                }
            } else if (c == ';' || (c == '-' && next == '-') || (c == '/' && next == '*')) {
                return false;
            }
        }
        // Any "(" left open at the end also rejects the selection.
        return depth == 0;
    }

    /**
     * Reads the extension table directly. This app's own package sees every row, while any other
     * caller sees only rows whose bundle column equals its package. Returns null when the database
     * is unavailable or the query fails.
     */
    private Cursor queryEventService(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        long uid = clearCallingIdentityInternal();
        String callingName = getCallingPackageName();
        Log.debug(TAG, "queryEventService callingName:" + callingName);
        try {
            SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
            if (db != null) {
                String newSelection = selection;
                if (!mContext.getPackageName().equals(callingName)) {
                    newSelection = appendPackageNameToSelection(selection, callingName);
                }
                return db.query("ExtendCalendarEvent", projection,
                        newSelection, selectionArgs, null, null, sortOrder);
            }
        } catch (SQLException e) {
            Log.error(TAG, "queryEventService catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "queryEventService catch SecurityException");
        } finally {
            restoreCallingIdentityInternal(uid);
        }
        return null;
    }

    private Cursor queryEventTable(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Swaps this provider's authority for the system calendar authority and forwards the rest
        // of the URI unchanged, so an "events" path here reads the system Events data.
        // String.replaceFirst treats AUTHORITY as a regular expression.
        Uri replaceUri = Uri.parse(uri.toString().replaceFirst(AUTHORITY, AUTHORITY_ANDROID));
        try {
            return mContentResolver.query(replaceUri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (SQLException e) {
            Log.error(TAG, "queryEventTable catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "queryEventTable catch SecurityException");
        }
        return null;
    }

    /**
     * Requires a business URI in the values; the event is inserted into Events first, and its new
     * id then keys the extension row. Returns the Events URI from the resolver, or null if
     * validation or the insert failed.
     */
    private Uri insertEvent(ContentValues values) {
        if (!values.containsKey("hwext_service_cp_bz_uri")) {
            return null;
        }
        OneLinkHAGHelper.getInstance(mContext).initOneLinkDataFromHAG();
        Uri result = null;
        long uid = clearCallingIdentityInternal();
        String pkgName = getCallingPackageName();
        ContentValues contentValues = new ContentValues();
        Log.debug(TAG, "insertEvent pkgName:" + pkgName);
        updateEventValuesForMeetingInfo(values, contentValues);
        // The early returns sit outside the try/finally below, so each one restores the calling
        // identity itself.
        if (contentValues.size() == 0) {
            restoreCallingIdentityInternal(uid);
            return null;
        }
        if (isIllegalExtendInfoValues(pkgName, contentValues)) {
            restoreCallingIdentityInternal(uid);
            return null;
        }
        try {
            // values at this point holds only event columns, because the extension columns were
            // moved out above.
            result = mContentResolver.insert(Events.CONTENT_URI, values);
            Log.info(TAG, "insertEvent insert:" + (result != null));
            insertExtendTable(result, contentValues);
        } catch (SQLException e) {
            Log.error(TAG, "insertEvent catch SQLException");
        } catch (SecurityException e) {
            Log.error(TAG, "insertEvent catch SecurityException");
        } finally {
            restoreCallingIdentityInternal(uid);
        }
        return result;
    }

    /**
     * Returns true to reject the insert. Both type and business URI are required; only a missing
     * field is reported through CalendarReporter. The type must be legal for the package, and a
     * URI whose scheme code is 3 must also pass isLegalUrl; other schemes are not checked further.
     */
    private boolean isIllegalExtendInfoValues(String pkgName, ContentValues contentValues) {
        if (contentValues.containsKey("hwext_service_type")
                && contentValues.containsKey("hwext_service_cp_bz_uri")) {
            Object typeValue = contentValues.get("hwext_service_type");
            if (!(typeValue instanceof String)) {
                return true;
            }
            if (!OneLinkHAGHelper.getInstance(mContext).isTypeLegal((String) typeValue, pkgName)) {
                Log.error(TAG, "insertEvent illegal type");
                return true;
            }
            Object cpBzUri = contentValues.get("hwext_service_cp_bz_uri");
            if (!(cpBzUri instanceof String)) {
                return true;
            }
            int uriScheme = HwCalendarMapUtils.getUriScheme((String) cpBzUri);
            Log.info(TAG, "insertEvent uriScheme:" + uriScheme);
            // 3 is the deeplink scheme type
            if (uriScheme == 3
                    && !OneLinkHAGHelper.getInstance(mContext)
                    .isLegalUrl((String) cpBzUri, pkgName, (String) typeValue)) {
                Log.error(TAG, "insertEvent illegal url");
                return true;
            }
            return false;
        } else {
            Log.error(TAG, "insertEvent values not contains type or uri");
            CalendarReporter.reportInsertHwExtendEvent(pkgName,
                    HwExtendProvider.HW_EXTEND_EVENT_INSERT_FIELD_FAIL);
            return true;
        }
    }

    /**
     * Copies each listed extension column present in values into contentValues as a string and
     * removes it from values. Event id and bundle are then discarded, so a caller cannot choose
     * the event an extension row points to or the package that owns it.
     */
    private void updateEventValuesForMeetingInfo(ContentValues values,
            ContentValues contentValues) {
        for (String value : HW_EXTEND_LIST) {
            if (values.containsKey(value)) {
                contentValues.put(value, values.getAsString(value));
                values.remove(value);
            }
        }
        contentValues.remove("hwext_service_event_id");
        contentValues.remove("hwext_service_cp_bundle");
    }

    /**
     * Parses the event id from the last segment of the inserted event URI; a non-numeric segment
     * is caught and nothing is stored. Must run while identity is cleared so getCallingPackageName
     * returns the cached caller, which becomes the row's owner.
     */
    private void insertExtendTable(Uri uri, ContentValues contentValues) {
        if (uri == null) {
            return;
        }
        try {
            String pkg = getCallingPackageName();
            Log.debug(TAG, "insertExtendTable pkgName:" + pkg);
            long eventId = Long.parseLong(uri.getLastPathSegment());
            if (eventId != INVALID_INSERT_ID) {
                contentValues.put("hwext_service_event_id", eventId);
                contentValues.put("hwext_service_cp_bundle",
                        pkg);
                SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
                if (db == null) {
                    return;
                }
                long result = db.insert("ExtendCalendarEvent", null, contentValues);
                if (result == INVALID_INSERT_ID) {
                    Log.warning(TAG, "insertExtendTable insert failed");
                    CalendarReporter.reportInsertHwExtendEvent(pkg,
                            HwExtendProvider.HW_EXTEND_EVENT_INSERT_SQL_FAIL);
                } else {
                    Log.info(TAG, "insertExtendTable insert success");
                    CalendarReporter.reportInsertHwExtendEvent(pkg,
                            HwExtendProvider.HW_EXTEND_EVENT_INSERT_SUCCESS);
                }
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "insertExtendTable catch NumberFormatException");
        } catch (SQLException e) {
            Log.error(TAG, "insertExtendTable catch SQLException");
        }
    }

    /**
     * Resolves the caller in this order: the package cached by clearCallingIdentityInternal; the
     * uid as text if there is no PackageManager; the only package of the uid; for a shared uid,
     * the package of the calling process; the uid's name from PackageManager; finally the uid as
     * text. With identity already cleared and nothing cached, the binder uid is this app's own.
     */
    private String getCallingPackageName() {
        String pkg = null;
        if (getCachedCallingPackage() != null) {
            pkg = getCachedCallingPackage();
            return pkg;
        }
        PackageManager pm = mContext.getPackageManager();
        int uid = Binder.getCallingUid();
        if (pm == null) {
            return String.valueOf(uid);
        }
        String[] packageNames = pm.getPackagesForUid(uid);
        if (packageNames != null) {
            if (packageNames.length == 1) {
                return packageNames[0];
            } else if (packageNames.length > 1) {
                String packName = getPackageNameByPid();
                if (packName != null) {
                    return packName;
                }
            } else {
                Log.debug(TAG, "Empty else branch");
            }
        }
        pkg = pm.getNameForUid(uid);
        if (pkg != null) {
            return pkg;
        } else {
            return String.valueOf(uid);
        }
    }

    /**
     * Finds the calling process by pid among running processes and strips any ":suffix" from its
     * process name; "com.example.app:remote" becomes "com.example.app". Returns null when the pid
     * is not positive, the service or process list is unavailable, or no process matches.
     */
    private String getPackageNameByPid() {
        int callingPid = Binder.getCallingPid();
        if (callingPid <= 0) {
            return null;
        }
        ActivityManager activityManager = mContext.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return null;
        }
        String packageNameByPid = null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo amProcess : runningAppProcesses) {
            if (amProcess.pid == callingPid) {
                packageNameByPid = amProcess.processName;
                break;
            }
        }
        int indexOfColon = packageNameByPid != null
                ? packageNameByPid.indexOf(':') : HwExtendProvider.INDEX_PROCESS_IS_PACKAGE_NAME;
        // A colon at index 0, or none at all, leaves the name unchanged.
        return indexOfColon > 0 ? packageNameByPid.substring(0, indexOfColon) : packageNameByPid;
    }

    protected String getCachedCallingPackage() {
        return mCallingPackage.get();
    }

    /**
     * Caches the caller's uid and package only when the call comes from another uid, then clears
     * identity so later provider and database calls run as this app. A SecurityException from
     * getCallingPackage leaves the package uncached, and getCallingPackageName then falls back to
     * a lookup. Every call must be paired with restoreCallingIdentityInternal on the returned
     * token.
     */
    protected long clearCallingIdentityInternal() {
        int callingUid = android.os.Process.myUid();
        int uid = Binder.getCallingUid();
        if (callingUid != uid) {
            try {
                mOriginalCallingUid.set(Binder.getCallingUid());
                String callingPackage = getCallingPackage();
                mCallingPackage.set(callingPackage);
            } catch (SecurityException ignore) {
                Log.error(TAG, "SecurityException caught");
            }
        }
        return Binder.clearCallingIdentity();
    }

    /**
     * Restores the binder identity, then resets both thread-locals only if the restored uid is the
     * one recorded, which ends the outermost call. A nested clear/restore, as from passUriCheck
     * into queryEventService, sees this app's own uid and leaves the cached package in place.
     */
    protected void restoreCallingIdentityInternal(long token) {
        Binder.restoreCallingIdentity(token);
        int uid = Binder.getCallingUid();
        if (mOriginalCallingUid.get() != null && mOriginalCallingUid.get() == uid) {
            mCallingPackage.set(null);
            mOriginalCallingUid.set(null);
        }
    }
}
