/*
 * Exports a chosen set of events, identified by their ids, through the shared ExportProcessor
 * flow. After the base header it writes the number of requested ids, then queries those events
 * ordered by start time; version "2.0" is reported for the output.
 */
package com.huawei.calendar.share;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.android.calendar.Log;
import com.android.calendar.hap.importexport.ExportProcessor;
import com.android.calendar.hap.importexport.ImportExportListener;
import com.android.calendar.hap.vcalendar.CalendarBuilder;

import java.io.IOException;

/**
 * export processor for share events
 *
 */
public class EventsExportProcessor extends ExportProcessor {
    private static final String TAG = "EventsExportProcessor";

    private EventsExportRequest mEventsExportRequest;

    public EventsExportProcessor(EventsExportRequest request, Context context, ImportExportListener listener,
            long creatorId) {
        super(request, context, listener, creatorId);
        mEventsExportRequest = request;
    }

    @Override
    protected void afterWriteHeader(CalendarBuilder builder) throws IOException {
        super.afterWriteHeader(builder);
        if (builder == null) {
            Log.warning(TAG, "afterWriteHeader, builder is null");
            return;
        }
        // The count written is the length of the requested id array, taken from a fresh copy
        // returned by getIds.
        if (mEventsExportRequest == null || mEventsExportRequest.getIds() == null) {
            return;
        }
        builder.writeEventsCount(mEventsExportRequest.getIds().length);
    }

    @Override
    protected Cursor makeQueryForAccount() {
        if (mEventsExportRequest == null) {
            Log.warning(TAG, "makeQueryForAccount: request is null.");
            return null;
        }
        final ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            Long[] ids = mEventsExportRequest.getIds();
            if (ids == null) {
                Log.warning(TAG, "makeQueryForAccount: account is null.");
                return null;
            }
            // Builds an IN list from the ids, so 5, 9 and 12 give "_id in (5,9,12)"; commas go
            // only between elements, leaving no trailing comma.
            StringBuilder inIdsStr = new StringBuilder("(");
            for (int i = 0; i < ids.length; i++) {
                inIdsStr.append(ids[i]);
                if (i != ids.length - 1) {
                    inIdsStr.append(",");
                }
            }
            inIdsStr.append(")");
            cursor = cr.query(CalendarContract.Events.CONTENT_URI, null, "_id in " + inIdsStr.toString(), null,
                    "dtstart ASC");
        } catch (SecurityException e) {
            Log.error(TAG, "Some permission error may happened!");
        }
        return cursor;
    }

    @Override
    protected String getCalendarVersion() {
        return "2.0";
    }
}
