package com.huawei.hvi.foundation.concurrent;

/**
 * Asynchronous tasks operated internally
 *
 */
final class InnerWorkAsyncTask<Params, Progress, Result>
        extends AsyncTaskBase<Params, Progress, Result> {
    /**
     * Holds no reference to the outer task. Whether the outer task stays reachable depends
     * entirely on the proxy.
     */
    private final AsyncTaskProxy<Params, Progress, Result> taskProxy;

    InnerWorkAsyncTask(AsyncTaskProxy<Params, Progress, Result> taskProxy) {
        super();
        this.taskProxy = taskProxy;
    }

    /**
     * Publish process of executing threads
     *
     * @param values process number 
     */
    void publishProgressInner(Progress... values) {
        // Calls the protected publishProgress for the outer class, which cannot call it itself.
        publishProgress(values);
    }

    @Override
    public Result onExecute(Params... values) {
        // Runs on the pool thread. The other overrides here run on the main thread.
        return taskProxy.onExecute(values);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        taskProxy.onProgressUpdate(values);
    }

    @Override
    public void onCallbackResult(Result result) {
        taskProxy.onCallbackResult(result);
    }

    @Override
    protected void onPreExecute() {
        taskProxy.onPreExecute();
    }

    @Override
    protected void onPostExecute(Result result) {
        taskProxy.onPostExecute(result);
    }

    /**
     * A proxy for inner work threads,
     * because these inner work threads hold external references using weak references,
     * so these inner work threads are coupled with an AsyncTaskProxy,
     * AsyncTaskProxy directly or indirectly holds external references.
     *
     */
    interface AsyncTaskProxy<Params, Progress, Result> {
        void onProgressUpdate(Progress... values);

        void onCallbackResult(Result result);

        Result onExecute(Params... values);

        void onPreExecute();

        void onPostExecute(Result result);
    }
}
