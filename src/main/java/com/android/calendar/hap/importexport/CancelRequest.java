package com.android.calendar.hap.importexport;

import android.content.Context;

/**
 * Asks to cancel one import or export job, named by its job id.
 */
public class CancelRequest {
    private final int mJobId;

    private final String mDisplayName;

    /**
     * ProcessorBase.IMPORT_TYPE or EXPORT_TYPE.
     */
    private final int mType;

    public CancelRequest(int jobId, String displayName, int type) {
        mJobId = jobId;
        mDisplayName = displayName;
        mType = type;
    }

    public int getJobId() {
        return mJobId;
    }

    /**
     * Returns an empty string without a context. rid names a format string that takes the display
     * name.
     */
    public String getDescription(Context context, int rid) {
        return context != null ? context.getString(rid, mDisplayName) : "";
    }

    public boolean isImportType(int importType) {
        return mType == importType;
    }
}
