/*
 * Exports every event of a single calendar account through the shared ExportProcessor flow. The
 * request supplies the account: its data is written right after the base header, and its id
 * selects the events, ordered by start time, whose row count is then stored back on that same
 * account object. Version "2.0" is reported for the output.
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
 * export processor for calendar account
 *
 */
public class AccountExportProcessor extends ExportProcessor {
    private static final String TAG = "AccountExportProcessor";

    private AccountExportRequest mAccountExportRequest;

    public AccountExportProcessor(AccountExportRequest request, Context context, ImportExportListener listener,
            long creatorId) {
        super(request, context, listener, creatorId);
        mAccountExportRequest = request;
    }

    @Override
    protected void afterWriteHeader(CalendarBuilder builder) throws IOException {
        super.afterWriteHeader(builder);
        // A processor built without a request writes only the base header.
        if (mAccountExportRequest == null) {
            return;
        }
        builder.writeCalendarAccount(mAccountExportRequest.getCalendarAccount());
    }

    @Override
    protected Cursor makeQueryForAccount() {
        if (mAccountExportRequest == null) {
            Log.warning(TAG, "makeQueryForAccount: request is null.");
            return null;
        }
        final ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            CalendarAccount account = mAccountExportRequest.getCalendarAccount();
            // A missing request or account returns a null cursor, and so does a query refused for
            // lack of permission, because the cursor is still null when the SecurityException is
            // caught.
            if (account == null) {
                Log.warning(TAG, "makeQueryForAccount: account is null.");
                return null;
            }
            cursor = cr.query(CalendarContract.Events.CONTENT_URI, null, "calendar_id = ?",
                    new String[]{String.valueOf(account.getId())}, "dtstart ASC");
            if (cursor != null) {
                // The count is written onto the account object held by the request, so anything
                // reading that account afterwards sees it.
                account.setEventsCount(cursor.getCount());
            }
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
