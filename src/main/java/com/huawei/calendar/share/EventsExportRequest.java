/*
 * Carries the ids of the events to share and names the export "name/type", also used as the file
 * path.
 */
package com.huawei.calendar.share;

import com.android.calendar.hap.importexport.ExportRequest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * export request for share events
 *
 */
public class EventsExportRequest extends ExportRequest {

    private Long[] mIds;

    public EventsExportRequest(int type) {
        super(type);
    }

    public EventsExportRequest(Long[] ids, String accountName, String accountType, int type) {
        super(type);
        // Copying keeps later changes to the caller's array out of this request; a null array
        // makes Arrays.asList throw.
        this.mIds = new ArrayList<>(Arrays.asList(ids)).toArray(new Long[0]);
        this.mDisplayName = accountName + "/" + accountType;
        this.mFilePath = mDisplayName;
    }

    public Long[] getIds() {
        if (mIds == null) {
            return null;
        }
        // Each call returns a new copy, so callers cannot change the stored ids.
        return new ArrayList<>(Arrays.asList(mIds)).toArray(new Long[0]);
    }
}
