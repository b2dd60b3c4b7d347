/*
 * Runs an AsyncTask whose callbacks reach the subclass through a proxy wrapper. When a holder is
 * given, the holder keeps this task strongly reachable and the wrapper keeps only a weak
 * reference. Once the holder and the task become unreachable, every callback still in flight does
 * nothing. Without a holder, the wrapper keeps the task strongly until the inner task finishes.
 */
package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.ref.WeakReference;

/**
 * Abstract class AutoReleaseAsyncTask
 *
 */
public abstract class AutoReleaseAsyncTask<Params, Progress, Result>
        extends AutoAsyncTaskBase<Params, Progress, Result> {
    private static final String TAG = "AutoReleaseAsyncTask";

    /**
     * Auto release AsyncTask wrapper
     */
    private static class AutoReleaseAsyncTaskWrapper<Params, Progress, Result>
            implements InnerWorkAsyncTask.AsyncTaskProxy<Params, Progress, Result> {
        /**
         * Exactly one of task and ref is set: task in strong mode, ref in weak mode.
         */
        private final AutoReleaseAsyncTask<Params, Progress, Result> task;

        private final WeakReference<AutoReleaseAsyncTask<Params, Progress, Result>> ref;

        AutoReleaseAsyncTaskWrapper(AutoReleaseAsyncTask<Params, Progress, Result> task,
                boolean doReleaseReference) {
            if (doReleaseReference) {
                // New reference for automatic deletion
                ref = new WeakReference<>(task);
                this.task = null;
            } else {
                ref = null;
                this.task = task;
            }
        }

        @Override
        public Result onExecute(Params... params) {
            // In weak mode get() returns null once the task has been collected, so each callback
            // checks for null before forwarding.
            AutoReleaseAsyncTask<Params, Progress, Result> asyncTask =
                    (ref != null) ? ref.get() : task;
            if (asyncTask != null) {
                return asyncTask.onExecute(params);
            }
            // A released task yields a null result, which the inner task passes on like any other
            // result.
            return null;
        }

        @Override
        public void onPreExecute() {
            AutoReleaseAsyncTask<Params, Progress, Result> asyncTask =
                    (ref != null) ? ref.get() : task;
            if (asyncTask != null) {
                asyncTask.onPreExecute();
            }
        }

        @Override
        public void onPostExecute(Result result) {
            AutoReleaseAsyncTask<Params, Progress, Result> asyncTask =
                    (ref != null) ? ref.get() : task;
            if (asyncTask != null) {
                asyncTask.onPostExecute(result);
            }
        }

        @Override
        public void onProgressUpdate(Progress... values) {
            AutoReleaseAsyncTask<Params, Progress, Result> asyncTask =
                    (ref != null) ? ref.get() : task;
            if (asyncTask != null) {
                asyncTask.onProgressUpdate(values);
            }
        }

        @Override
        public void onCallbackResult(Result result) {
            AutoReleaseAsyncTask<Params, Progress, Result> asyncTask =
                    (ref != null) ? ref.get() : task;
            if (asyncTask != null) {
                asyncTask.onCallbackResult(result);
            }
        }
    }

    /**
     * Create an auto release type AsyncTask
     */
    public AutoReleaseAsyncTask(AutoReleaseNestedHolder holder) {
        // Depositing ties this task's lifetime to the holder, so the weak reference stays valid as
        // long as the holder is reachable.
        if (holder != null) {
            // Nested reference
            holder.deposit(this);
        } else {
            Log.i(TAG, "deposit holder is null");
        }
        // Weak mode is chosen only when a holder exists; otherwise nothing else would keep the
        // task alive while it runs.
        innerTask = new InnerWorkAsyncTask<>(
                new AutoReleaseAsyncTaskWrapper<>(this, holder != null));
    }
}
