/*
 * Decides whether the current app and calendar provider may show, edit, delete or share an item,
 * and writes or reads the version record behind that decision. Writers call
 * fillCompatibleByFeature to stamp a CompatibleData with the current versions and the feature's
 * minimum versions and flags. They then call putCompatibleToValues to serialize it into its
 * database column. Readers call queryCompatibleWithEventIds to load those records for a batch of
 * events. Each record is passed to the can-methods, which compare it against the cached app and
 * provider versions from CompatVersionCache.
 */
package com.huawei.calendar.compatible;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.android.calendar.Log;
import com.huawei.calendar.compatible.info.CompatConstraint;
import com.huawei.calendar.compatible.info.CompatibleData;
import com.huawei.calendar.compatible.info.CompatibleEvent;
import com.huawei.calendar.compatible.interfaces.DataCompatible;

import java.util.List;

/**
 * Handles the compatibility between application and data,<br>
 * based on the compatibility feature identifier and the application and provider versions.<br>
 * CompatibleData is the basic implementation class, CompatibleEvent stores the compatibility of events.<br>
 *
 */
public class DataCompatHandler {
    /**
     * Action codes for fillCompatibleByFeature: create stamps the creation versions, and edit
     * stamps the last-modified versions.
     */
    public static final int ACTION_CREATE = 1;

    public static final int ACTION_EDIT = 2;

    // if disable, need modify manually
    private static final boolean IS_ENABLE = true;

    private static final String TAG = "DataCompatHandler";

    private DataCompatHandler() {

    }

    /**
     * A null record means no constraint was stored, so the item is allowed. Otherwise the record
     * itself judges against the current app version and the provider version, which
     * CompatVersionCache re-reads only after more than 5000 ms have passed.
     */
    public static boolean canShow(DataCompatible compats) {
        if (compats == null) {
            return true;
        }
        return compats.canShow(CompatVersionCache.getCurAppVer(), CompatVersionCache.getCurProviderVer());
    }

    public static boolean canEdit(DataCompatible compats) {
        if (compats == null) {
            return true;
        }
        return compats.canEdit(CompatVersionCache.getCurAppVer(), CompatVersionCache.getCurProviderVer());
    }

    public static boolean canDelete(DataCompatible compats) {
        if (compats == null) {
            return true;
        }
        return compats.canDelete(CompatVersionCache.getCurAppVer(), CompatVersionCache.getCurProviderVer());
    }

    public static boolean canShare(DataCompatible compats) {
        if (compats == null) {
            return true;
        }
        return compats.canShare(CompatVersionCache.getCurAppVer(), CompatVersionCache.getCurProviderVer());
    }

    /**
     * Records are written only when both sides reach version 1. For example, with app version 1
     * and provider version 0 this returns false, and putCompatibleToValues leaves the values
     * untouched.
     */
    private static boolean canWriteCompatibleData() {
        return CompatVersionCache.getCurAppVer() >= CompatConstraintManager.Versions.VERSION_COMPAT_ALL
                && CompatVersionCache.getCurProviderVer() >= CompatConstraintManager.Versions.VERSION_COMPAT_ALL;
    }

    /**
     * Fills the version information without a create or edit action
     *
     * @param compatData the data to fill
     * @param compatFeature compatibility characteristics
     */
    public static void fillCompatibleByFeature(CompatibleData compatData, String compatFeature) {
        // Passes action 0, which matches neither action code, so only the minimum versions and
        // flags are filled and a warning is logged.
        fillCompatibleByFeature(compatData, compatFeature, 0);
    }

    /**
     * Fills the version information
     *
     * @param compatData the data to fill
     * @param compatFeature compatibility characteristics
     * @param action ACTION_CREATE ACTION_EDIT
     */
    public static void fillCompatibleByFeature(CompatibleData compatData, String compatFeature, int action) {
        if (TextUtils.isEmpty(compatFeature) || compatData == null) {
            Log.error(TAG, "put compat config get invalid params");
            return;
        }
        // Unknown or unconfigured features get the shared default constraint rather than null. For
        // the importance day feature, the minimum app and provider versions become 1 and the flags
        // become 0, the no-limit value.
        CompatConstraint compatConstraint = CompatConstraintManager.getConstraintByFeature(compatFeature);
        if (compatConstraint == null) {
            if (isDebugLogOpened()) {
                Log.warning(TAG, "fillCompatibleByFeature no configuration");
            }
            return;
        }
        // Only the creation or last-modified pair matching the action is set; the other pair keeps
        // whatever the object already holds.
        if (action == ACTION_CREATE) {
            compatData.setCreateAppVersion(CompatVersionCache.getCurAppVer());
            compatData.setCreateProviderVersion(CompatVersionCache.getCurProviderVer());
        } else if (action == ACTION_EDIT) {
            compatData.setLastModifyAppVersion(CompatVersionCache.getCurAppVer());
            compatData.setLastModifyProviderVersion(CompatVersionCache.getCurProviderVer());
        } else {
            Log.warning(TAG, "fillCompatibleByFeature unknown action:" + action);
        }
        // The minimum versions and flags are copied for every action, including unknown ones.
        compatData.setMinAppVersion(compatConstraint.getMinAppVersion());
        compatData.setMinProviderVersion(compatConstraint.getMinProviderVersion());
        compatData.setCompatFlags(compatConstraint.getCompatFlags());
        if (isDebugLogOpened()) {
            Log.info(TAG, "fillCompatibleByFeature feature=" + compatFeature + ", data="
                    + compatData.compatibleToJson());
        }
    }

    /**
     * CompatibleData version information is converted to a string,<br>
     * Then stored in the database column of the data<br>
     */
    public static void putCompatibleToValues(CompatibleData data, ContentValues values) {
        if (data == null || values == null) {
            Log.error(TAG, "putCompatibleToValues get invalid params");
            return;
        }
        // Invalid records, and app or provider versions below 1, are skipped silently, leaving the
        // column absent from values.
        if (!data.isValidCompatibleData() || !canWriteCompatibleData()) {
            return;
        }
        String dbColumnName = data.getDbColumnName();
        if (TextUtils.isEmpty(dbColumnName)) {
            Log.error(TAG, "putCompatibleToValues get invalid columnName");
            return;
        }
        String json = data.compatibleToJson();
        if (TextUtils.isEmpty(json)) {
            Log.error(TAG, "putCompatibleToValues get invalid columnName");
            return;
        }
        // Replaces any earlier value for the same column already in values.
        values.put(dbColumnName, json);
        if (isDebugLogOpened()) {
            Log.info(TAG, "putCompatibleToValues json=" + json + ", to columnName=" + dbColumnName);
        }
    }

    /**
     * By querying the event, ID to obtain the corresponding version information<br>
     * First query event table, then parse each row into the corresponding data structure, finally<br>
     * put the compatibility information of each event ID in the sparse array<br>
     *
     * @param context Context
     * @param eventIdList eventIdList
     * @return parsed information list
     */
    public static LongSparseArray<DataCompatible> queryCompatibleWithEventIds(Context context,
            List<Long> eventIdList) {
        LongSparseArray<DataCompatible> dataCompatList = new LongSparseArray<>();
        // Every failure path returns the same empty array. Callers therefore cannot tell bad
        // input, a disabled feature or a missing READ_CALENDAR permission apart from events that
        // simply have no record.
        if (context == null || eventIdList == null || eventIdList.size() <= 0) {
            Log.error(TAG, "queryCompatibleWithEventIds get invalid params");
            return dataCompatList;
        }
        if (!isEnable()) {
            return dataCompatList;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Log.error(TAG, "queryCompatibleWithEventIds no permission");
            return dataCompatList;
        }
        // Builds an IN clause from the IDs; for example, [3, 7, 9] becomes _id IN(3,7,9).
        // Duplicate IDs still match each row only once.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(Events._ID);
        selectionBuilder.append(" IN(");
        int idSize = eventIdList.size();
        for (int i = 0; i < idSize; ++i) {
            if (i != 0) {
                selectionBuilder.append(",");
            }
            selectionBuilder.append(eventIdList.get(i));
        }
        selectionBuilder.append(")");
        String selection = selectionBuilder.toString();
        // Only the ID and sync_data7 are fetched, so parseCompatibleFromCursor has just these two
        // columns to read.
        String[] projection = new String[] { Events._ID, "sync_data7" };
        Uri queryUri = Events.CONTENT_URI;
        if (isDebugLogOpened()) {
            Log.info(TAG, "queryCompatibleWithEventIds selection=" + selection);
        }
        // try-with-resources closes the cursor on every path, including the early return and
        // caught exceptions.
        try (final Cursor cursor = context.getContentResolver().query(
                queryUri,
                projection,
                selection,
                null,
                null)) {
            // When no rows match, an error is logged and the empty array is returned.
            if (cursor == null || !cursor.moveToFirst()) {
                Log.error(TAG, "queryCompatibleWithEventIds get invalid cursor");
                return dataCompatList;
            }
            // Each row gets a fresh CompatibleEvent keyed by its ID; a second row with the same ID
            // would replace the earlier entry.
            do {
                CompatibleEvent compat = new CompatibleEvent();
                long eventId = cursor.getLong(cursor.getColumnIndex(Events._ID));
                compat.parseCompatibleFromCursor(cursor);
                dataCompatList.put(eventId, compat);
                if (isDebugLogOpened()) {
                    Log.info(TAG, "query eventId=" + eventId + ", " + "compatible=" + compat.compatibleToJson());
                }
            } while (cursor.moveToNext());
        } catch (SQLException | IllegalStateException | IllegalArgumentException e) {
            // A failure partway through the loop keeps the entries parsed before it, so the result
            // may cover only some of the requested IDs.
            Log.error(TAG, "queryCompatibleWithEventIds parse get error:" + String.valueOf(e.getClass()));
        }
        return dataCompatList;
    }

    /**
     * Whether compatible processing is enabled, controlled by {@link #IS_ENABLE}<br>
     */
    public static boolean isEnable() {
        // Backed by a compile-time constant set to true, so the query runs unless that constant is
        // edited.
        return IS_ENABLE;
    }

    /**
     * The debug mode is turned on
     */
    public static boolean isDebugLogOpened() {
        // Returns a constant false, so every log call guarded by it is skipped.
        return false;
    }

}
