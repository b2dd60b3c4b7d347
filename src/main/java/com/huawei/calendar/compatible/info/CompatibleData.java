package com.huawei.calendar.compatible.info;

import android.database.Cursor;

import com.android.calendar.Log;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.compatible.interfaces.DataCompatible;
import com.huawei.calendar.utils.GsonUtils;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * Base for data objects whose compatibility config is stored as one JSON string in one database
 * column. Subclasses choose the column and the class that Gson builds.
 */
public abstract class CompatibleData implements DataCompatible {

    private static final String TAG ="CompatibleData";

    @SerializedName("minAppVersion")
    private int mMinAppVersion;

    @SerializedName("minProviderVersion")
    private int mMinProviderVersion;

    @SerializedName("compatFlags")
    private int mCompatFlags;

    @SerializedName("createAppVersion")
    private int mCreateAppVersion;

    @SerializedName("createProviderVersion")
    private int mCreateProviderVersion;

    @SerializedName("lastModifyAppVersion")
    private int mLastModifyAppVersion;

    @SerializedName("lastModifyProviderVersion")
    private int mLastModifyProviderVersion;

    public CompatibleData() {
        this(0, 0, 0);
    }

    public CompatibleData(int appVersion, int providerVersion, int flags) {
        mMinAppVersion = appVersion;
        mMinProviderVersion = providerVersion;
        mCompatFlags = flags;
    }

    /**
     * Both minimums must be met. With the default zeros, any non-negative versions pass.
     */
    @Override
    public boolean isVersionCompat(int appVersion, int providerVersion) {
        return appVersion >= mMinAppVersion && providerVersion >= mMinProviderVersion;
    }

    @Override
    public boolean canShow(int appVersion, int providerVersion) {
        // A limit flag matters only when the versions fall short. Example: minAppVersion 5,
        // appVersion 4: flags 0x1 gives false, flags 0x2 gives true, because show is not limited.
        return isVersionCompat(appVersion, providerVersion) || (mCompatFlags & FLAG_LIMIT_SHOW) == 0;
    }

    @Override
    public boolean canEdit(int appVersion, int providerVersion) {
        // Same rule as canShow, using the edit bit.
        return isVersionCompat(appVersion, providerVersion) || (mCompatFlags & FLAG_LIMIT_EDIT) == 0;
    }

    @Override
    public boolean canDelete(int appVersion, int providerVersion) {
        // Same rule as canShow, using the delete bit.
        return isVersionCompat(appVersion, providerVersion) || (mCompatFlags & FLAG_LIMIT_DELETE) == 0;
    }

    @Override
    public boolean canShare(int appVersion, int providerVersion) {
        // Same rule as canShow, using the share bit.
        return isVersionCompat(appVersion, providerVersion) || (mCompatFlags & FLAG_LIMIT_SHARE) == 0;
    }

    /**
     * is data's compatible config valid to show restrict ui or not
     *
     * @return true if flags are set and appVersion or providerVersion is not zero
     */
    public boolean isValidCompatibleData() {
        // Flags with both minimums zero, or minimums with no flags, count as invalid, and
        // copyCompatibleFrom ignores such a source.
        return mCompatFlags != 0 && (mMinAppVersion != 0 || mMinProviderVersion != 0);
    }

    /**
     *  parse compatible info from the cursor if it exist
     *  one json string column -> one data object
     * @param cursor the target cursor
     */
    public final void parseCompatibleFromCursor(Cursor cursor) {
        // A null cursor, empty column name, absent column, or null or empty JSON leaves this
        // object unchanged.
        if (cursor == null) {
            Log.error(TAG, "parseCompatibleFromCursor get invalid params");
            return;
        }
        String columnName = getDbColumnName();
        if (columnName == null || columnName.length() == 0) {
            Log.error(TAG, "parseCompatibleFromCursor get invalid columnName");
            return;
        }
        final int index = cursor.getColumnIndex(columnName);
        // getColumnIndex gives -1 when the column is not in the cursor's projection.
        if (index >= 0) {
            String json = cursor.getString(index);
            if (DataCompatHandler.isDebugLogOpened()) {
                Log.info(TAG, "parseCompatibleFromCursor json=" + json + ", from:" + columnName);
            }
            if (json != null && json.length() != 0) {
                try {
                    // A parse failure is logged and swallowed, so the fields keep their earlier
                    // values.
                    CompatibleData value = GsonUtils.gsonToBean(json, getCompatibleEntityClass());
                    copyCompatibleFrom(value);
                } catch (JsonParseException ignore) {
                    Log.error(TAG, "parseCompatibleFromCursor get error");
                }
            }
        }
    }

    /**
     * if value is not null and valid show compatible, copy from value
     *
     * @param value the new source
     */
    public final void copyCompatibleFrom(CompatibleData value) {
        // An invalid source leaves all seven fields untouched, so a partial config never
        // overwrites the current one.
        if (value != null && value.isValidCompatibleData()) {
            setMinAppVersion(value.getMinAppVersion());
            setMinProviderVersion(value.getMinProviderVersion());
            setCompatFlags(value.getCompatFlags());
            setCreateAppVersion(value.getCreateAppVersion());
            setCreateProviderVersion(value.getCreateProviderVersion());
            setLastModifyAppVersion(value.getLastModifyAppVersion());
            setLastModifyProviderVersion(value.getLastModifyProviderVersion());
        }
    }

    /**
     * reset all compatible config values to zero
     *
     * @return return the CompatibleData itself
     */
    public CompatibleData resetCompatibleData() {
        // With flags zeroed, isValidCompatibleData is false and every can* check returns true.
        mMinAppVersion = 0;
        mMinProviderVersion = 0;
        mCompatFlags = 0;
        mCreateAppVersion = 0;
        mCreateProviderVersion = 0;
        mLastModifyAppVersion = 0;
        mLastModifyProviderVersion = 0;
        return this;
    }

    /**
     * convert a data object's compatible info to json-string writes into Database
     * one data object -> one json string column in database
     * @return the json string
     */
    public final String compatibleToJson() {
        // Uses the same entity class that parseCompatibleFromCursor reads back with, so written
        // and parsed keys match.
        return GsonUtils.gsonString(this, getCompatibleEntityClass());
    }

    /**
     * get the entity class used for json conversion
     *
     * @return the entity class
     */
    protected abstract Class<? extends CompatibleData> getCompatibleEntityClass();

    /**
     * get the relative column's name in the compatible table
     * if return null or "", the operation is invalid
     *
     * @return the column's name or null
     */
    public abstract String getDbColumnName();

    public int getMinAppVersion() {
        return mMinAppVersion;
    }

    public void setMinAppVersion(int minAppVersion) {
        this.mMinAppVersion = minAppVersion;
    }

    public int getMinProviderVersion() {
        return mMinProviderVersion;
    }

    public void setMinProviderVersion(int minProviderVersion) {
        this.mMinProviderVersion = minProviderVersion;
    }

    public int getCompatFlags() {
        return mCompatFlags;
    }

    public void setCompatFlags(int compatFlags) {
        this.mCompatFlags = compatFlags;
    }

    public int getCreateAppVersion() {
        return mCreateAppVersion;
    }

    public void setCreateAppVersion(int createAppVersion) {
        this.mCreateAppVersion = createAppVersion;
    }

    public int getCreateProviderVersion() {
        return mCreateProviderVersion;
    }

    public void setCreateProviderVersion(int createProviderVersion) {
        this.mCreateProviderVersion = createProviderVersion;
    }

    public int getLastModifyAppVersion() {
        return mLastModifyAppVersion;
    }

    public void setLastModifyAppVersion(int lastModifyAppVersion) {
        this.mLastModifyAppVersion = lastModifyAppVersion;
    }

    public int getLastModifyProviderVersion() {
        return mLastModifyProviderVersion;
    }

    public void setLastModifyProviderVersion(int lastModifyProviderVersion) {
        this.mLastModifyProviderVersion = lastModifyProviderVersion;
    }
}
