/*
 * Abstract base for import and export jobs run as a Runnable, sharing the context, listener,
 * cancel and done flags, result status and job id declared here. Two separate code sets are
 * defined: result codes (FAILURE, SUCCESS, CANCEL) kept in mStatus, and STATE_* values kept in the
 * request's status. Their numbers overlap, so a value from one set must not be compared against
 * the other.
 */
package com.android.calendar.hap.importexport;

import android.content.Context;

public abstract class ProcessorBase implements Runnable {
    //Process type
    public static final int IMPORT_TYPE = 1;
    public static final int EXPORT_TYPE = 2;

    public static final int EVENTS_EXPORT = 10001;
    public static final int ACCOUNT_EXPORT = 10000;

    //Processing status
    public static final int RUNNING = 3;
    public static final int CANCEL = 2;
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;
    public static final int SOME_EVENT_FAILED = 3;
    public static final int MSG_MEMORY_FULL = 6;

    public static final int SHOW_TOAST_IMPORT = 5;
    public static final int SHOW_TOAST_EXPORT = 4;

    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_WAITING_CANCELLED = 4;
    public static final int STATE_RUNNING_CANCELLED = 5;

    /**
     * Progress callbacks fire once per this many items: 100 for export and 50 for import.
     */
    public static final int DISPLAY_COUNT_EXPORT = 100;
    public static final int DISPLAY_COUNT_IMPORT = 50;

    public Context mContext;
    public ImportExportListener mListener;
    /**
     * Set through cancel and polled by the running job.
     */
    public boolean mCancelled;
    public boolean mDone;
    /**
     * An unset mStatus is 0, which equals FAILURE.
     */
    public int mStatus;
    public long mJobId;

    public abstract boolean cancel(boolean mayInterruptIfRunning);

    public abstract boolean isCancelled();

    public abstract boolean isDone();

    public abstract void run();

    public abstract int getType();

    public abstract boolean isImportType();
    public abstract boolean isWaitingState(int state);

    public abstract void setRequestStatus(int state);

}
