package com.huawei.hvi.foundation.concurrent;

/**
 * Base of the automatically released tasks.
 * The work is delegated to an internal task whose proxy may hold this task only weakly,
 * so that the external references can be released without cancelling the task manually.
 *
 */
abstract class AutoAsyncTaskBase<Params, Progress, Result> {
    /**
     * Set by subclass constructors. While it is null, every method below is a no-op, cancel and
     * isCancelled return false, and the submit methods still return this.
     */
    protected InnerWorkAsyncTask<Params, Progress, Result> innerTask;

    /**
     * Submit this task to a thread
     *
     * @param params params
     * @return AutoAsyncTaskBase instance
     */
    public final AutoAsyncTaskBase<Params, Progress, Result> submit(Params... params) {
        if (innerTask != null) {
            innerTask.submit(params);
        }
        // Returns the outer object rather than the inner task, so callers never get hold of the
        // task that holds the proxy.
        return this;
    }

    /**
     * Submit this task to a thread with groupName
     *
     * @param groupName thread group name
     * @param params params
     * @return AutoAsyncTaskBase instance
     */
    public final AutoAsyncTaskBase<Params, Progress, Result> submitWithGroup(String groupName,
            Params... params) {
        if (innerTask != null) {
            innerTask.submitWithGroup(groupName, params);
        }
        return this;
    }

    /**
     * Submit in emergency to pool thread
     *
     * @param params threads' param
     * @return AutoAsyncTaskBase instance
     */
    public final AutoAsyncTaskBase<Params, Progress, Result> emergencySubmit(Params... params) {
        if (innerTask != null) {
            innerTask.emergencySubmit(params);
        }
        return this;
    }

    /**
     * BackgroundSubmit to pool thread
     *
     * @param params threads' param
     * @return AutoAsyncTaskBase instance
     */
    public final AutoAsyncTaskBase<Params, Progress, Result> backgroundSubmit(Params... params) {
        if (innerTask != null) {
            innerTask.backgroundSubmit(params);
        }
        return this;
    }

    /**
     * Update progress to UI
     *
     * @param values update's numbers
     */
    protected final void publishProgress(Progress... values) {
        if (innerTask != null) {
            // publishProgress is protected in AsyncTask, so the inner task exposes it through a
            // package-level method.
            innerTask.publishProgressInner(values);
        }
    }

    /**
     * Directly send the execution results to the main thread asynchronous callback function
     *
     * @param result execution result object
     */
    public final void publishCallbackResult(Result result) {
        if (innerTask != null) {
            innerTask.publishCallbackResult(result);
        }
    }

    /**
     * Cancel task operation
     *
     * @param mayInterruptIfRunning Whether the stop is allowed.
     * @return true is success
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return innerTask != null && innerTask.cancel(mayInterruptIfRunning);
    }

    /**
     * Is task cancelled
     *
     * @return Returns true if the task is cancelled
     */
    public final boolean isCancelled() {
        return innerTask != null && innerTask.isCancelled();
    }

    /**
     * Main thread asynchronous callback postprocessing
     *
     * @param result parameter
     */
    public void onCallbackResult(Result result) {
        // do nothing
    }

    /**
     * The hooks below are reached through the inner task's proxy. They run on whatever thread
     * AsyncTask uses for the matching callback.
     */
    protected void onPreExecute() {
        // do nothing
    }

    protected void onPostExecute(Result result) {
        // do nothing
    }

    protected void onProgressUpdate(Progress... values) {
        // do nothing
    }

    /**
     * Execution of sub threads
     *
     * @param values parameters
     * @return execution results
     */
    public abstract Result onExecute(Params... values);
}
