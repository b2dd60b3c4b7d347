/*
 * Runs ContentResolver queries, inserts, updates, deletes and batches on one HandlerThread that
 * all instances share, and reports results on the looper this handler was built with. Each start
 * method wraps its arguments in an Operation and posts it to the worker handler, with the caller's
 * token as the message's what. The worker runs the call, stores the result in the Operation, and
 * posts the Operation back. handleMessage then passes it by type to the empty on*Complete hooks
 * that subclasses override. A failure reports an empty result instead of throwing, and
 * cancelOperation removes pending messages by token.
 */
package com.android.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs content provider operations on a background thread and reports each result to the
 * matching on*Complete method on this handler's looper. Write operations can be delayed; until
 * they run, cancelOperation drops them by token.
 */
public class AsyncQueryService extends Handler {
    private static final String TAG = "AsyncQueryService";

    /**
     * The operation types. The message's what carries the token, so the type travels inside the
     * Operation.
     */
    private static final int OPERATION_QUERY = 1;

    private static final int OPERATION_INSERT = 2;

    private static final int OPERATION_UPDATE = 3;

    private static final int OPERATION_DELETE = 4;

    private static final int OPERATION_BATCH = 5;

    /**
     * Static, so tokens are counted across all instances, starting at 0.
     */
    private static final AtomicInteger sNextToken = new AtomicInteger();

    /**
     * Created lazily once and never quit. Access goes through the synchronized getWorkerLooper.
     */
    private static Looper sWorkerLooper;

    private final ContentResolver mResolver;

    /**
     * One per instance, but all of them sit on the shared looper, so every operation of the app
     * runs one at a time.
     */
    private final Handler mWorkerHandler;

    /**
     * Reports to the looper of the calling thread, or to the main thread when it has none.
     *
     * @param context a context
     */
    public AsyncQueryService(Context context) {
        // Threads without a looper return null from myLooper, so the main looper is used instead.
        this(context, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    /**
     * Reports to the given looper.
     *
     * @param context a context
     * @param looper the looper the on*Complete methods run on
     */
    public AsyncQueryService(Context context, Looper looper) {
        super(looper);
        mResolver = context.getContentResolver();
        mWorkerHandler = new WorkerHandler(getWorkerLooper());
    }

    /**
     * Synchronized so that two instances created at once cannot start two threads.
     */
    private static synchronized Looper getWorkerLooper() {
        if (sWorkerLooper == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            sWorkerLooper = thread.getLooper();
        }
        return sWorkerLooper;
    }

    /**
     * Gets a token no other operation of the app has used.
     *
     * @return the token
     */
    public final int getNextToken() {
        // Wraps around to negative numbers after Integer.MAX_VALUE.
        return sNextToken.getAndIncrement();
    }

    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        Operation operation = new Operation(OPERATION_QUERY, token, cookie, uri);
        operation.mProjection = projection;
        operation.mSelection = selection;
        operation.mSelectionArgs = selectionArgs;
        operation.mOrderBy = orderBy;
        // Queries are never delayed.
        schedule(operation, 0L);
    }

    public void startInsert(int token, Object cookie, Uri uri, ContentValues values,
            long delayMillis) {
        Operation operation = new Operation(OPERATION_INSERT, token, cookie, uri);
        operation.mValues = values;
        schedule(operation, delayMillis);
    }

    public void startUpdate(int token, Object cookie, Uri uri, ContentValues values,
            String selection, String[] selectionArgs, long delayMillis) {
        Operation operation = new Operation(OPERATION_UPDATE, token, cookie, uri);
        operation.mValues = values;
        operation.mSelection = selection;
        operation.mSelectionArgs = selectionArgs;
        schedule(operation, delayMillis);
    }

    public void startDelete(int token, Object cookie, Uri uri, String selection,
            String[] selectionArgs, long delayMillis) {
        Operation operation = new Operation(OPERATION_DELETE, token, cookie, uri);
        operation.mSelection = selection;
        operation.mSelectionArgs = selectionArgs;
        schedule(operation, delayMillis);
    }

    public void startBatch(int token, Object cookie, String authority,
            ArrayList<ContentProviderOperation> operations, long delayMillis) {
        // A batch has no uri and is addressed by its authority instead.
        Operation operation = new Operation(OPERATION_BATCH, token, cookie, null);
        operation.mAuthority = authority;
        operation.mOperations = operations;
        schedule(operation, delayMillis);
    }

    /**
     * Drops the operations with the token that have not started yet.
     *
     * @param token the token they were started with
     */
    public final void cancelOperation(int token) {
        // Affects only messages still waiting on this instance's worker handler. An operation
        // already running, or a result already posted back, still reaches its on*Complete hook.
        mWorkerHandler.removeMessages(token);
    }

    private void schedule(Operation operation, long delayMillis) {
        Message message = mWorkerHandler.obtainMessage(operation.mToken, operation);
        // A negative delay is treated as zero.
        mWorkerHandler.sendMessageDelayed(message, Math.max(delayMillis, 0L));
    }

    /**
     * Empty by default, so an instance that does not override this ignores the result. A non-null
     * cursor belongs to the receiver, which has to close it.
     */
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    protected void onDeleteComplete(int token, Object cookie, int result) {
    }

    protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on this handler's looper with the result the worker stored.
        Operation operation = (Operation) msg.obj;
        switch (operation.mType) {
            case OPERATION_QUERY:
                onQueryComplete(operation.mToken, operation.mCookie, (Cursor) operation.mResult);
                break;
            case OPERATION_INSERT:
                onInsertComplete(operation.mToken, operation.mCookie, (Uri) operation.mResult);
                break;
            case OPERATION_UPDATE:
                // Never null here: a failed update or delete reports 0 from emptyResult.
                onUpdateComplete(operation.mToken, operation.mCookie, (Integer) operation.mResult);
                break;
            case OPERATION_DELETE:
                onDeleteComplete(operation.mToken, operation.mCookie, (Integer) operation.mResult);
                break;
            case OPERATION_BATCH:
                onBatchComplete(operation.mToken, operation.mCookie,
                        (ContentProviderResult[]) operation.mResult);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the operations on the worker thread and hands each result back.
     */
    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Operation operation = (Operation) msg.obj;
            try {
                // mResult is written on the worker thread. Passing the message back hands it to
                // this handler's thread.
                operation.mResult = run(operation);
            } catch (RuntimeException | RemoteException | OperationApplicationException e) {
                // A failed operation reports an empty result: no cursor, no uri, no rows.
                Log.error(TAG, "operation " + operation.mType + " failed: " + e.getMessage());
                operation.mResult = emptyResult(operation.mType);
            }
            // The token is reused as the message's what on the way back too.
            AsyncQueryService.this.obtainMessage(operation.mToken, operation).sendToTarget();
        }

        private Object run(Operation operation) throws RemoteException,
                OperationApplicationException {
            switch (operation.mType) {
                case OPERATION_QUERY:
                    Cursor cursor = mResolver.query(operation.mUri, operation.mProjection,
                            operation.mSelection, operation.mSelectionArgs, operation.mOrderBy);
                    if (cursor != null) {
                        // Fills the cursor window here rather than on the caller's thread.
                        try {
                            cursor.getCount();
                        } catch (RuntimeException e) {
                            // The cursor is closed before rethrowing so that it does not leak. The
                            // catch in handleMessage then reports null.
                            cursor.close();
                            throw e;
                        }
                    }
                    return cursor;
                case OPERATION_INSERT:
                    return mResolver.insert(operation.mUri, operation.mValues);
                case OPERATION_UPDATE:
                    return mResolver.update(operation.mUri, operation.mValues, operation.mSelection,
                            operation.mSelectionArgs);
                case OPERATION_DELETE:
                    return mResolver.delete(operation.mUri, operation.mSelection,
                            operation.mSelectionArgs);
                case OPERATION_BATCH:
                    // May throw OperationApplicationException or RemoteException, which
                    // handleMessage turns into a null result.
                    return mResolver.applyBatch(operation.mAuthority, operation.mOperations);
                default:
                    return null;
            }
        }

        private Object emptyResult(int type) {
            // Update and delete report 0 rows. Query, insert and batch report null.
            return type == OPERATION_UPDATE || type == OPERATION_DELETE ? Integer.valueOf(0) : null;
        }
    }

    /**
     * Carries one call's arguments to the worker and its result back. Only the fields of its type
     * are set.
     */
    private static class Operation {
        final int mType;

        final int mToken;

        final Object mCookie;

        final Uri mUri;

        String[] mProjection;

        String mSelection;

        String[] mSelectionArgs;

        String mOrderBy;

        ContentValues mValues;

        String mAuthority;

        ArrayList<ContentProviderOperation> mOperations;

        Object mResult;

        Operation(int type, int token, Object cookie, Uri uri) {
            mType = type;
            mToken = token;
            mCookie = cookie;
            mUri = uri;
        }
    }
}
