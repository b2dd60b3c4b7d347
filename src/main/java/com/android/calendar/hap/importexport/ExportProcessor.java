package com.android.calendar.hap.importexport;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import com.android.calendar.Log;
import com.android.calendar.hap.vcalendar.CalendarBuilder;
import com.android.calendar.hap.vcalendar.CalendarFactory;
import com.android.calendar.hap.vcalendar.CalendarInfo;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.util.CustTime;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Exports the events of an account into a vCalendar file on a worker thread. It reports progress
 * and the outcome through the listener. Subclasses choose the events, the format version and what
 * follows the header.
 */
public class ExportProcessor extends ProcessorBase {
    private static final String TAG = "ExportProcessor";

    private ExportRequest mExportRequest;

    public ExportProcessor(ExportRequest request, Context context, ImportExportListener listener,
            long jobId) {
        this.mExportRequest = request;
        this.mContext = context;
        this.mListener = listener;
        this.mJobId = jobId;
    }

    @Override
    public void run() {
        // A request cancelled while still waiting is never started; its cancel was already
        // reported.
        if (mExportRequest.isState(STATE_WAITING_CANCELLED)) {
            return;
        }
        mExportRequest.setStatus(STATE_RUNNING);
        try {
            runInternal();
        } catch (final OutOfMemoryError e) {
            Log.error(TAG, "OutOfMemoryError thrown during export");
        } catch (final RuntimeException e) {
            Log.error(TAG, "RuntimeException thrown during export");
        } finally {
            synchronized (this) {
                mDone = true;
            }
            if (mListener != null) {
                if (mStatus == SUCCESS) {
                    mExportRequest.setStatus(STATE_SUCCESS);
                    mListener.onExportFinished(mExportRequest, mJobId);
                } else if (mStatus == CANCEL) {
                    mListener.onCancelRequest(new CancelRequest((int) mJobId,
                            mExportRequest.getDisplayName(), EXPORT_TYPE), this, mJobId);
                } else {
                    mExportRequest.setStatus(STATE_FAILED);
                    mListener.onExportFailed(mExportRequest, mJobId);
                }
            }
        }
    }

    private void runInternal() {
        Cursor cursor = makeQueryForAccount();
        if (cursor == null) {
            mStatus = FAILURE;
            return;
        }
        OutputStream outputStream = null;
        try {
            final int total = cursor.getCount();
            CalendarInfo calendarInfo = new CalendarInfo(CustTime.getCurrentTimezone(), getCalendarVersion());
            CalendarBuilder builder = CalendarFactory.getCalendarBuilder(calendarInfo);
            outputStream = new BufferedOutputStream(new FileOutputStream(mExportRequest.getFilePath()));
            builder.setOutputStream(outputStream);
            builder.writeHeader(calendarInfo.getTimezone());
            afterWriteHeader(builder);
            EventInfo eventInfo = new EventInfo();
            int current = 0;
            while (cursor.moveToNext()) {
                // Both a cancel of this job and the discard button of the exporting dialog stop the
                // export between two events.
                if (isCancelled() || ShareUtils.isExportCanceled()) {
                    mStatus = CANCEL;
                    return;
                }
                eventInfo.reset();
                eventInfo.set(cursor, mContext);
                builder.writeEvent(eventInfo);
                current++;
                if (mListener != null && (current % DISPLAY_COUNT_EXPORT == 0 || current == total)) {
                    mListener.onExportProcessed(mExportRequest, mJobId, current, total);
                }
            }
            builder.writeFooter();
            mStatus = SUCCESS;
        } catch (IOException e) {
            Log.error(TAG, "export: write file error");
            mStatus = FAILURE;
        } finally {
            cursor.close();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.error(TAG, "export: close file error");
                    mStatus = FAILURE;
                }
            }
        }
    }

    /**
     * Writes what follows the calendar header; the plain export writes nothing more.
     */
    protected void afterWriteHeader(CalendarBuilder builder) throws IOException {
    }

    /**
     * Queries the events to export, oldest first: here all events of the request's account.
     * Returns null when there is nothing to query or no permission.
     */
    protected Cursor makeQueryForAccount() {
        Account account = mExportRequest.getAccount();
        if (account == null) {
            Log.warning(TAG, "makeQueryForAccount: account is null.");
            return null;
        }
        try {
            return mContext.getContentResolver().query(Events.CONTENT_URI, null,
                    Events.ACCOUNT_NAME + " = ? AND " + Events.ACCOUNT_TYPE + " = ?",
                    new String[] {account.name, account.type}, "dtstart ASC");
        } catch (SecurityException e) {
            Log.error(TAG, "Some permission error may happened!");
        }
        return null;
    }

    /**
     * The plain export writes vCalendar 1.0 (.vcs).
     */
    protected String getCalendarVersion() {
        return "1.0";
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Only sets a flag that the export polls between events. Returns false in every case.
        mCancelled = true;
        return false;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    @Override
    public int getType() {
        return EXPORT_TYPE;
    }

    @Override
    public boolean isImportType() {
        return false;
    }

    @Override
    public boolean isWaitingState(int state) {
        return mExportRequest.isState(state);
    }

    @Override
    public void setRequestStatus(int state) {
        mExportRequest.setStatus(state);
    }
}
