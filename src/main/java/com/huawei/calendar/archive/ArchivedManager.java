/*
 * Wraps the exchanges with the calendar provider's archive authority behind a lazily created
 * singleton. These cover reading the cloud sync state and auto-archive flag, listing archived
 * quarters, querying archived events with optional text search, deleting a quarter and starting an
 * archive run. Nearly every public method first calls isSupportArchiveFeature, which caches the
 * provider's compatibility version from its package meta data and, while that is below 1, re-reads
 * it at most once per 50 seconds. Most provider errors are logged and turned into a neutral result
 * such as 0, false, an empty list or an empty Optional.
 */
package com.huawei.calendar.archive;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.archive.ArchivedContract.CalendarEventArcColumns;
import com.huawei.calendar.archive.ArchivedContract.CalendarMetaDateColumns;
import com.huawei.calendar.archive.ArchivedContract.CalendarQuarterArcColums;
import com.huawei.calendar.utils.PackageInfoUtils;

import java.util.ArrayList;
import java.util.Optional;

/**
 * The com.huawei.calendar.archive.ArchivedManager
 * 用于与日历 包 com.android.providers.calendar进行交互
 */
public class ArchivedManager extends ArchiveFeature implements ArcEventInterface {

    /**
     * Meta-data key read from the provider package; a positive int there marks the archive feature
     * as supported.
     */
    private static final String META_KEY_COMPAT_VERSION = "com.huawei.calendar.archived.compatibility";
    /**
     * Matches a quarter row only when both bounds equal the given values; used by
     * deleteArchivedQuarters.
     */
    private static final String DELETE_META_SELECTION = CalendarQuarterArcColums.QUARTER_START
            + " = ? AND " + CalendarQuarterArcColums.QUARTER_END + " = ?";

    /**
     * Half-open range on dtend: for a quarter [1000, 2000) an event ending at 1999 is returned and
     * one ending at 2000 is not.
     */
    private static final String QUERY_EVENT_SELECTION = CalendarEventArcColumns.DTEND + " >= ? AND "
            + CalendarEventArcColumns.DTEND + " < ?";
    /**
     * Appended only for a search; each LIKE takes its own escape argument, so the full selection
     * needs eight arguments in placeholder order.
     */
    private static final String QUERY_EVENT_BY_SEARCH = " AND ("
            + CalendarEventArcColumns.TITLE + " LIKE ? escape ? OR "
            + CalendarEventArcColumns.EVENT_LOCATION + " LIKE ? escape ? OR "
            + CalendarEventArcColumns.DESCRIPTION + " LIKE ? escape ?)";

    /**
     * Stored value of the enable column that counts as true; any other value reads as false.
     */
    private static final int INT_TO_BOOLEAN = 1;
    private static final int DEFAULT_VALUMN = 0;
    /**
     * Minimum gap in milliseconds (50 seconds) between re-reads of the provider's compatibility
     * meta data while the feature is unsupported.
     */
    private static final long INTERNAL = 50000L;

    private static final String TAG = "arc_" + "ArchivedManager";
    private static final boolean IS_DEBUG = false;
    private static final String PERCENT_TEXT = "%";
    private static final String ESCAPE_TEXT = "\\";

    /**
     * Wall-clock time in milliseconds of the last meta-data read; it starts at 0, so the first
     * check always reads.
     */
    private long mRefreshInterval;
    /**
     * Cached compatibility version; once it is positive it is never re-read for the life of the
     * process.
     */
    private int mVersion = DEFAULT_VALUMN;

    private ArchivedManager() {
    }

    /**
     * Used to construct ArchivedManager singleton classes
     */
    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; JVM class initialization makes this single
         * creation thread-safe.
         */
        private static final ArchivedManager INSTANCE = new ArchivedManager();
    }

    /**
     * Gets the ArchivedManager singleton instance
     */
    public static ArchivedManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets the status of cloud sync information
     * Returns 0 when the feature is not supported or auto enable is on
     */
    @Override
    public int getCloudSyncState() {
        if (!isSupportArchiveFeature()) {
            Log.warning(TAG, "getCloudSyncState Not supported");
            return 0;
        }

        int state = 0;
        // Calls the provider's get_cloud_state method; Bundle.getInt yields 0 when the state key
        // is absent, and a null bundle also leaves 0.
        try {
            Bundle bundle = Utils.getAppContext().getContentResolver()
                    .call(ArchivedContract.AUTHORITY, "get_cloud_state", null, null);
            if (bundle != null) {
                state = bundle.getInt("state");
                Log.info(TAG, "getCloudSyncState : " + state);
            }
        } catch (BadParcelableException e2) {
            Log.error(TAG, "getCloudSyncState key value  state is not exists");
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            Log.error(TAG, "getCloudSyncState SQLException");
        }

        // With auto-archive already on, the state is reported as 0, so callers see a positive
        // state only while archiving is off.
        if (getAutoEnable()) {
            state = 0;
        }

        return state;
    }

    /**
     * Gets whether archiving is automatically enabled
     */
    @Override
    public boolean getAutoEnable() {
        if (!isSupportArchiveFeature()) {
            Log.warning(TAG, "getAutoEnable Not supported");
            return false;
        }

        int state = DEFAULT_VALUMN;
        try (Cursor cursor = Utils.getAppContext().getContentResolver().query(
                ArchivedContract.CalendarMetaArc.CONTENT_URI,
                new String[] {CalendarMetaDateColumns.AUTO_ENBALE}, null, null, null)) {
            // Only the first row is read; an empty table or a failed query leaves state at 0,
            // which reads as disabled.
            if (cursor != null && !cursor.isAfterLast() && cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndex(CalendarMetaDateColumns.AUTO_ENBALE));
            }
        } catch (BadParcelableException e) {
            Log.error(TAG, "getAutoEnable key value state is not exists");
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            Log.error(TAG, "getAutoEnable SQLException");
        }

        Log.info(TAG, "getAutoEnable : " + state);
        return state == INT_TO_BOOLEAN;
    }

    /**
     * Sets whether archiving is automatically enabled
     *
     * @param state boolean
     */
    @Override
    public void setAutoEnable(boolean state) {
        if (!isSupportArchiveFeature()) {
            Log.warning(TAG, "setAutoEnable Not supported");
            return;
        }

        Log.info(TAG, "setAutoEnable : " + state);
        ContentValues values = new ContentValues();
        // Each call issues an insert rather than an update, on the calling thread;
        // CloudArchiveUtil calls it from a pool thread.
        values.put(CalendarMetaDateColumns.AUTO_ENBALE, state);
        Utils.getAppContext().getContentResolver().insert(
                ArchivedContract.CalendarMetaArc.CONTENT_URI, values);
    }

    /**
     * Get archive quarter
     *
     * @return list
     */
    @Override
    public ArrayList<QuarterlyData> getArchivedQuarters() {
        ArrayList<QuarterlyData> list = new ArrayList<>();
        if (!isSupportArchiveFeature()) {
            Log.warning(TAG, "getArchivedQuarters Not supported");
            return list;
        }

        // _count is requested from the provider alongside the bounds and is used to drop quarters
        // that have no events.
        String[] projection = new String[] {
            CalendarQuarterArcColums.QUARTER_START,
            CalendarQuarterArcColums.QUARTER_END,
            "_count"
        };

        // Sorting by QStart with no direction gives ascending order, so the list runs from the
        // earliest quarter.
        try (Cursor cursor = Utils.getAppContext().getContentResolver().query(
                ArchivedContract.CalendarQuarterArc.CONTENT_URI,
                projection,
                null,
                null,
                CalendarQuarterArcColums.QUARTER_START)) {
            if (cursor == null || !cursor.moveToFirst()) {
                Log.warning(TAG, "getArchivedQuarters cursor error");
                return list;
            }

            do {
                long quarterStart = cursor.getLong(
                        cursor.getColumnIndex(CalendarQuarterArcColums.QUARTER_START));
                long quarterEnd = cursor.getLong(
                        cursor.getColumnIndex(CalendarQuarterArcColums.QUARTER_END));
                int eventCount = cursor.getInt(cursor.getColumnIndex("_count"));

                // Skips rows with a start of 0 or less, an empty or inverted range, or no events;
                // for example, start 100 with end 100 is dropped.
                if (quarterStart > 0 && quarterStart < quarterEnd && eventCount > 0) {
                    list.add(new QuarterlyData(quarterStart, quarterEnd));
                }
            } while (!cursor.isAfterLast() && cursor.moveToNext());
        } catch (BadParcelableException e) {
            Log.error(TAG, "getArchivedQuarters key value state is not exists");
        }

        Log.info(TAG, "getArchivedQuarters : " + list.size());
        return list;
    }

    /**
     * Get archive events by quarter
     *
     * @return Optional
     */
    @Override
    public Optional<Cursor> getArchivedEvents(QuarterlyData quarterlyData) {
        // A null search text means only the quarter's dtend range filters the events.
        return getArchivedEvents(quarterlyData, null);
    }

    /**
     * Get archive events by quarter and search text
     *
     * @return Optional
     */
    @Override
    public Optional<Cursor> getArchivedEvents(QuarterlyData quarterlyData, String searchText) {
        // Returns an empty Optional without querying when the feature is unsupported or no quarter
        // is given.
        if (!isSupportArchiveFeature() || quarterlyData == null) {
            Log.warning(TAG, "getArchivedEvents Parameters error or Not supported");
            return Optional.ofNullable(null);
        }

        // The cursor is not closed here; a present Optional hands ownership to the caller, who
        // must close it.
        Cursor cursor = null;
        try {
            String selection = QUERY_EVENT_SELECTION;
            String[] selectionArgs = new String[] {
                String.valueOf(quarterlyData.getStart()), String.valueOf(quarterlyData.getEnd())
            };

            if (searchText != null && searchText.length() > 0) {
                // Wraps the escaped text in % so it matches anywhere; for example, a search for
                // 50% becomes %50\%%, matching a literal percent sign after 50.
                String searchContent = PERCENT_TEXT + filterSearchText(searchText) + PERCENT_TEXT;
                selection += QUERY_EVENT_BY_SEARCH;
                // Argument order must follow the placeholders: the two range bounds, then a
                // pattern and escape pair each for title, location and description.
                selectionArgs = new String[] {
                    String.valueOf(quarterlyData.getStart()),
                    String.valueOf(quarterlyData.getEnd()),
                    searchContent, ESCAPE_TEXT,
                    searchContent, ESCAPE_TEXT,
                    searchContent, ESCAPE_TEXT
                };
            }

            cursor = Utils.getAppContext().getContentResolver().query(
                    ArchivedContract.CalendarEventArc.CONTENT_URI,
                    null, selection, selectionArgs, null);
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            // On a query error the cursor stays null and an empty Optional is returned.
            Log.error(TAG, "getArchivedEvents SQLException");
        }

        return Optional.ofNullable(cursor);
    }

    /**
     * Delete Quarter Data
     *
     * @param data QuarterlyData
     */
    @Override
    public void deleteArchivedQuarters(QuarterlyData data) {
        if (!isSupportArchiveFeature() || data == null) {
            Log.warning(TAG, "deleteArchivedQuarters Parameters error or Not supported");
            return;
        }

        Log.info(TAG, "deleteArchivedQuarters : " + data.mStart);
        // Deletes by exact QStart and QEnd match, so the QuarterlyData must carry the same bounds
        // that getArchivedQuarters read.
        Utils.getAppContext().getContentResolver().delete(
                ArchivedContract.CalendarQuarterArc.CONTENT_URI,
                DELETE_META_SELECTION,
                new String[] {String.valueOf(data.getStart()), String.valueOf(data.getEnd())});
    }

    /**
     * Start the archiving process
     */
    @Override
    public void startArchiving() {
        if (!isSupportArchiveFeature()) {
            Log.warning(TAG, "startArchiving Not supported");
            return;
        }

        Log.info(TAG, "startArchiving");
        // Fires the provider's archiving method and ignores any returned bundle.
        Utils.getAppContext().getContentResolver().call(
                ArchivedContract.AUTHORITY, "start_arichiving", null, null);
    }

    /**
     * Checks if the currently installed calendar provider supports the archive feature
     * While unsupported, the provider's meta data is re-read at most every 50 seconds
     */
    @Override
    public boolean isSupportArchiveFeature() {
        long currentTime = System.currentTimeMillis();
        // Example: on the first call mRefreshInterval is 0, so the meta data is read; if that
        // yields 0, the next read happens only after more than 50000 ms.
        if (mVersion < 1 && mRefreshInterval < currentTime - INTERNAL) {
            Log.info(TAG, "getSupportArchiveFeature :" + currentTime);
            mVersion = PackageInfoUtils.getMetaDataInt("com.android.providers.calendar",
                    META_KEY_COMPAT_VERSION, 0);
            mRefreshInterval = currentTime;
        }

        return mVersion > 0;
    }

    /**
     * query whether local is hava cloud meta data
     *
     * @return boolean
     */
    @Override
    public boolean isLocalHasArchivedMeta() {
        // Runs without the support check used elsewhere; returns true when the meta table has at
        // least one row, and false for no rows, a null cursor or a SQLException.
        Log.info(TAG, "getLocalHasArchivedMeta");
        try (Cursor cursor = Utils.getAppContext().getContentResolver().query(
                ArchivedContract.CalendarMetaArc.CONTENT_URI,
                new String[]{CalendarMetaDateColumns.AUTO_ENBALE}, null, null, null);) {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.error(TAG, "getAutoEnable SQLException");
        }

        return false;
    }

    /**
     * filter search text
     *
     * @return String
     */
    private String filterSearchText(String searchText) {
        if (searchText == null) {
            Log.debug(TAG, "filterSearchText, searchText is null.");
            return "";
        }

        // Trims the text, then prefixes each backslash, percent sign and underscore with a
        // backslash so LIKE treats them literally.
        String result = searchText.trim();
        // The backslash must come first; if it were escaped after % or _, the backslashes just
        // added for those would be doubled. Example: a_b becomes a\_b.
        String[] replaceText = new String[] {"\\", PERCENT_TEXT, "_"};
        for (String rep : replaceText) {
            result = result.replace(rep, ESCAPE_TEXT + rep);
        }

        return result;
    }
}
