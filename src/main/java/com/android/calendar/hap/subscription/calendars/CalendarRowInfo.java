/*
 * Holds one subscription calendar row: a display name, an optional local name, an id, a format
 * string and flags for downloaded and displayed. The title shown is the local name when one is
 * set, and ids are matched by exact string equality.
 */
package com.android.calendar.hap.subscription.calendars;

import android.text.TextUtils;

import com.android.calendar.Utils;

public class CalendarRowInfo {
    private String mDisplayName;

    private final String mId;

    private String mFormatRegular;

    private String mLocalDisplayName;

    private boolean mIsDownload;

    private boolean mIsDisplay;

    /**
     * Leaves the format and the local name null and both flags false.
     */
    public CalendarRowInfo(String displayName, String id) {
        mId = id;
        mDisplayName = displayName;
    }
    /**
     * itemfields needs at least four entries, in the order name, id, format, local name; a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public CalendarRowInfo(String[] itemfields, boolean isDownLoad, boolean isDisplay) {
        mDisplayName = itemfields[0];
        mId = itemfields[1];
        mFormatRegular = itemfields[2];
        mLocalDisplayName = itemfields[3];
        mIsDownload = isDownLoad;
        mIsDisplay = isDisplay;
    }
    public CalendarRowInfo(String displayName, String id, String format,
            boolean isDownload, boolean isDisplay) {
        mId = id;
        mDisplayName = displayName;
        mFormatRegular = format;
        mIsDownload = isDownload;
        mIsDisplay = isDisplay;
    }
    public void setDownLoad(boolean isDownLoad) {
        mIsDownload = isDownLoad;
    }
    public boolean isHasDownLoad() {
        return mIsDownload;
    }
    public void setHasDisplay(boolean isDisplay) {
        mIsDisplay = isDisplay;
    }
    public boolean isDisplay() {
        return mIsDisplay;
    }
    public void setFormatReg(String format) {
        mFormatRegular = format;
    }
    public String getFromatReg() {
        return mFormatRegular;
    }
    public void setLocalDisplayName(String displayName) {
        mLocalDisplayName = displayName;
    }
    public boolean compareId(String id) {
        // A null or empty argument never matches, even when this row's id is empty.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return id.equals(mId);
    }

    public String getId() {
        return mId;
    }

    public long getLongId() {
        // The string id is converted by Utils.stringToLong.
        return Utils.stringToLong(mId);
    }

    public String getTitleName() {
        // Falls back to the display name when the local name is null or empty.
        return TextUtils.isEmpty(mLocalDisplayName) ? mDisplayName : mLocalDisplayName;
    }
}
