package com.huawei.hvi.foundation.concurrent;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.huawei.hvi.foundation.utils.log.Log;

/**
 * Add the encapsulation of the callback function on the original basis of the AsyncTask class,
 * and publish the direct callback result
 * Avoid problems such as onPostExecute() execution time is too long or has been released.
 *
 */
public abstract class AsyncTaskBase<ParamT, ProgressType, ResultType>
        extends AsyncTask<PriorityAndParamsWrapper<ParamT>, ProgressType, ResultType> {
    private static final String TAG = "AsyncTaskBase";

    /**
     * Private message code. MainHandler handles only this code and ignores every other one.
     */
    private static final int MESSAGE_CALLBACK_RESULT = 0x3A;

    /**
     * Created per task and bound to the main looper, so a callback posted from any thread runs on
     * the main thread.
     */
    private final Handler mainHandler = new MainHandler();

    /**
     * Submit this task to a thread
     *
     * @param params threads' parameter
     * @return AsyncTaskBase instance
     */
    public final AsyncTaskBase<ParamT, ProgressType, ResultType> submit(ParamT... params) {
        // Runs on the default group's pool with priority 5. executeOnExecutor returns this same
        // task, so the cast holds. An AsyncTask runs only once, so a second submit of any kind
        // throws IllegalStateException.
        return (AsyncTaskBase<ParamT, ProgressType, ResultType>) executeOnExecutor(
                ThreadPoolUtil.getThreadPool(null, 5),
                new PriorityAndParamsWrapper[]{PriorityAndParamsWrapper.from(5, params)});
    }

    /**
     * Submit this task to a thread with groupName
     *
     * @param groupName thread group name
     * @param params threads' parameter
     * @return AsyncTaskBase instance
     */
    public final AsyncTaskBase<ParamT, ProgressType, ResultType> submitWithGroup(String groupName,
            ParamT... params) {
        // Same as submit, but takes its pool from the given group name, still at priority 5.
        return (AsyncTaskBase<ParamT, ProgressType, ResultType>) executeOnExecutor(
                ThreadPoolUtil.getThreadPool(groupName, 5),
                new PriorityAndParamsWrapper[]{PriorityAndParamsWrapper.from(5, params)});
    }

    /**
     * Submit in emergency to pool thread
     *
     * @param params threads' parameter
     * @return AsyncTaskBase instance
     */
    public final AsyncTaskBase<ParamT, ProgressType, ResultType> emergencySubmit(ParamT... params) {
        // Priority 10 takes its own pool. The thread itself still runs at default priority,
        // because only priority 1 changes it.
        return (AsyncTaskBase<ParamT, ProgressType, ResultType>) executeOnExecutor(
                ThreadPoolUtil.getThreadPool(null, 10),
                new PriorityAndParamsWrapper[]{PriorityAndParamsWrapper.from(10, params)});
    }

    /**
     * Background submit to pool thread
     *
     * @param params threads' parameter
     * @return AsyncTaskBase instance
     */
    public final AsyncTaskBase<ParamT, ProgressType, ResultType> backgroundSubmit(ParamT... params) {
        // Priority 1 is the only value that makes doInBackground lower the thread to
        // THREAD_PRIORITY_BACKGROUND.
        return (AsyncTaskBase<ParamT, ProgressType, ResultType>) executeOnExecutor(
                ThreadPoolUtil.getThreadPool(null, 1),
                new PriorityAndParamsWrapper[]{PriorityAndParamsWrapper.from(1, params)});
    }

    @Override
    protected final ResultType doInBackground(PriorityAndParamsWrapper<ParamT>... values) {
        // Every submit method wraps all params into a single-element array, so only values[0] is
        // read. A null or empty array yields a null result without calling onExecute.
        if (values != null && values.length > 0) {
            // Pooled threads are reused, so the priority is set on every run. Without this, a
            // background run would leave a lowered priority for the next task on that thread.
            Process.setThreadPriority((values[0].getPriority() == 1)
                    ? Process.THREAD_PRIORITY_BACKGROUND
                    : Process.THREAD_PRIORITY_DEFAULT);
            return onExecute(values[0].getActualParams());
        } else {
            Log.e(TAG, "params is null, or zero length");
            return null;
        }
    }

    /**
     * Main thread asynchronous callback post processing
     *
     * @param result processing result object
     */
    public void onCallbackResult(ResultType result) {
        // do nothing
    }

    /**
     * Execution of sub threads
     *
     * @param values parameter
     * @return processing result object
     */
    public abstract ResultType onExecute(ParamT... values);

    /**
     * Directly send the execution results to the main thread asynchronous callback function
     *
     * @param result processing result object
     */
    public final void publishCallbackResult(ResultType result) {
        // Cancellation is checked here at send time and again at delivery on the main thread. A
        // cancel that lands while the message is queued still suppresses the callback.
        if (isCancelled()) {
            Log.i(TAG, "asyncTask already canceled");
            return;
        }

        // The message holds the task strongly until it is handled or removed.
        Message msg = mainHandler.obtainMessage(
                MESSAGE_CALLBACK_RESULT, new AsyncTaskCallbackResult<ResultType>(this, result));
        msg.sendToTarget();
    }

    /**
     * Execution result wrapper: contains AsyncTaskBase instances and execution results.
     *
     * @param <ResultType> param's type
     */
    private static class AsyncTaskCallbackResult<ResultType> {
        /**
         * Raw type, because the wrapper is static and cannot use the outer type parameters.
         */
        final AsyncTaskBase task;

        final ResultType result;

        AsyncTaskCallbackResult(AsyncTaskBase task, ResultType result) {
            this.task = task;
            this.result = result;
        }
    }

    /**
     * The message processor of the task's handler: callback the result to the main thread
     *
     */
    private static class MainHandler extends Handler {
        /**
         * Static class, so the handler itself holds no outer task. Each task reaches it only
         * through its message.
         */
        MainHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CALLBACK_RESULT:
                    // Guards against a foreign object sent with the same message code. A null obj
                    // also fails instanceof, so the null test adds nothing.
                    if (msg.obj == null || !(msg.obj instanceof AsyncTaskCallbackResult)) {
                        Log.e(TAG, "callback obj is null");
                        return;
                    }

                    AsyncTaskCallbackResult cbResult = (AsyncTaskCallbackResult) msg.obj;
                    if (cbResult.task == null) {
                        Log.e(TAG, "asyncTask in result is null");
                        return;
                    }

                    if (cbResult.task.isCancelled()) {
                        Log.i(TAG, "asyncTask already canceled");
                        return;
                    }

                    cbResult.task.onCallbackResult(cbResult.result);
                    break;
                default:
                    break;
            }
        }
    }
}
