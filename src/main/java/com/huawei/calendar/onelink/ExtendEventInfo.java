/*
 * Holds one service row linked to a calendar event. It is built by parseFromCursor from the
 * cursor's current row, or filled through plain setters. ExtendEventHelper matches rows to events
 * by event id, then copies package name, description, business URI and type onto them.
 */
package com.huawei.calendar.onelink;

import android.database.Cursor;

public class ExtendEventInfo {
    private long mEventId;
    private String mServiceType;
    private String mServiceBzUri;
    private String mServiceMngUri;
    private long mServiceCalendarId;
    private String mServicePkgName;
    private long mServiceMinVersion;
    private String mServiceDescription;

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first, for example with moveToFirst. A null cursor yields an instance whose fields keep
     * their defaults, 0 or null.
     */
    public static ExtendEventInfo parseFromCursor(Cursor cursor) {
        ExtendEventInfo eventInfo = new ExtendEventInfo();
        if (cursor == null) {
            return eventInfo;
        }
        eventInfo.mEventId = cursor.getLong(cursor.getColumnIndex("hwext_service_event_id"));

        eventInfo.mServiceType = cursor.getString(cursor.getColumnIndex("hwext_service_type"));

        eventInfo.mServiceBzUri
                = cursor.getString(cursor.getColumnIndex("hwext_service_cp_bz_uri"));

        eventInfo.mServicePkgName
                = cursor.getString(cursor.getColumnIndex("hwext_service_cp_bundle"));

        // The min version column is read with getInt and widened into the long field.
        eventInfo.mServiceMinVersion
                = cursor.getInt(cursor.getColumnIndex("hwext_service_support_min_version"));

        eventInfo.mServiceDescription
                = cursor.getString(cursor.getColumnIndex("hwext_service_description"));

        eventInfo.mServiceMngUri = cursor.getString(cursor.getColumnIndex("hwext_service_cp_mng_uri"));

        eventInfo.mServiceCalendarId = cursor.getLong(cursor.getColumnIndex("hwext_service_calendar_id"));

        return eventInfo;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long id) {
        mEventId = id;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public void setServiceType(String type) {
        mServiceType = type;
    }

    /**
     * This getter and setServiceUri work on the value read from hwext_service_cp_bz_uri, not the
     * management URI.
     */
    public String getServiceUri() {
        return mServiceBzUri;
    }

    public void setServiceUri(String uri) {
        mServiceBzUri = uri;
    }

    public String getServiceMngUri() {
        return mServiceMngUri;
    }

    public void setServiceMngUri(String uri) {
        mServiceMngUri = uri;
    }

    public long getServiceCalendarId() {
        return mServiceCalendarId;
    }

    public void setServiceCalendarId(long serviceCalendarId) {
        mServiceCalendarId = serviceCalendarId;
    }

    public String getServicePkgName() {
        return mServicePkgName;
    }

    public void setServicePkgName(String pkgName) {
        mServicePkgName = pkgName;
    }

    public long getServiceMinVersion() {
        return mServiceMinVersion;
    }

    public void setServiceMinVersion(int version) {
        mServiceMinVersion = version;
    }

    public String getServiceDescription() {
        return mServiceDescription;
    }

    public void setServiceDescription(String des) {
        mServiceDescription = des;
    }
}
