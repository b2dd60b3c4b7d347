package com.huawei.hvi.foundation.concurrent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Lifecycled auto release task class, this task must take a LifeCycle object,
 * when the LifeCycle is destroyed, the task is removed from the task cache.
 *
 */
public abstract class LifecycleAsyncTask<Params, Progress, Result>
        extends AutoAsyncTaskBase<Params, Progress, Result> {
    private static final String TAG = "LifecycleAsyncTask";

    /**
     * Ids start at 0. The value -1 marks a task created without a lifecycle.
     */
    private static final AtomicLong TASK_ID_COUNTER = new AtomicLong(0);

    /**
     * With a lifecycle, this map is the only strong reference to the task. It is concurrent
     * because the main-thread removal races with worker-thread lookups.
     */
    private static final ConcurrentHashMap<Long, Object> TASK_CACHE = new ConcurrentHashMap<>();

    private final long taskId;

    /**
     * InnerWorkAsyncTask proxy, gets the LifecycleAsyncTask from TASK_CACHE by its task id
     *
     */
    private static class LifecycleAsyncTaskWrapper<Params, Progress, Result>
            implements InnerWorkAsyncTask.AsyncTaskProxy<Params, Progress, Result> {
        private final LifecycleAsyncTask<Params, Progress, Result> task;

        private final long proxyTaskId;

        LifecycleAsyncTaskWrapper(LifecycleAsyncTask<Params, Progress, Result> task,
                boolean doReleaseReference, long taskId) {
            proxyTaskId = taskId;
            // Do not reference the external AsyncTask to prevent memory leaks
            this.task = doReleaseReference ? null : task;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Result onExecute(Params... params) {
            final LifecycleAsyncTask<Params, Progress, Result> externalTask =
                    (task != null) ? task : (LifecycleAsyncTask) TASK_CACHE.get(proxyTaskId);
            if (externalTask != null) {
                return externalTask.onExecute(params);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPreExecute() {
            final LifecycleAsyncTask<Params, Progress, Result> externalTask =
                    (task != null) ? task : (LifecycleAsyncTask) TASK_CACHE.get(proxyTaskId);
            if (externalTask != null) {
                externalTask.onPreExecute();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(Result result) {
            final LifecycleAsyncTask<Params, Progress, Result> externalTask =
                    (task != null) ? task : (LifecycleAsyncTask) TASK_CACHE.get(proxyTaskId);
            if (externalTask != null) {
                externalTask.onPostExecute(result);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onProgressUpdate(Progress... values) {
            final LifecycleAsyncTask<Params, Progress, Result> externalTask =
                    (task != null) ? task : (LifecycleAsyncTask) TASK_CACHE.get(proxyTaskId);
            if (externalTask != null) {
                externalTask.onProgressUpdate(values);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onCallbackResult(Result result) {
            final LifecycleAsyncTask<Params, Progress, Result> externalTask =
                    (task != null) ? task : (LifecycleAsyncTask) TASK_CACHE.get(proxyTaskId);
            if (externalTask != null) {
                externalTask.onCallbackResult(result);
            }
        }
    }

    /**
     * Create an AsyncTask of the Lifecycle type
     *
     * @param lifecycle lifecycle register the object taking such a LifeCycle object as parameter
     */
    public LifecycleAsyncTask(Lifecycle lifecycle) {
        super();
        if (lifecycle == null) {
            taskId = -1;
            Log.i(TAG, "lifecycle is null");
        } else {
            // getAndIncrement hands out a distinct id even when tasks are created on several
            // threads at once.
            taskId = TASK_ID_COUNTER.getAndIncrement();
            // Register with the LifeCycle observer
            lifecycle.addObserver(new InnerLifecycleObserver(taskId));
            // The task becomes reachable through the cache from here until its lifecycle reaches
            // ON_DESTROY.
            TASK_CACHE.put(taskId, this);
            Log.i(TAG, "register task:" + taskId);
        }
        // Built last, so that taskId is final and the cache already holds this task before the
        // proxy can look it up.
        innerTask = new InnerWorkAsyncTask<>(
                new LifecycleAsyncTaskWrapper<>(this, lifecycle != null, taskId));
    }

    /**
     * Removes the task from the cache when the registered object is destroyed.
     *
     */
    private static class InnerLifecycleObserver implements LifecycleObserver {
        private final long taskId;

        InnerLifecycleObserver(long taskId) {
            this.taskId = taskId;
        }

        /**
         * Callback when observed registered objects are destroyed
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.i(TAG, "remove async task id:" + taskId);
            // Removes only the cache entry. A task that is still running is not cancelled, and its
            // remaining callbacks find no entry.
            TASK_CACHE.remove(this.taskId);
        }
    }
}
