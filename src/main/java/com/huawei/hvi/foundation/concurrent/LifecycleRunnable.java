/*
 * Keeps a runnable tied to an Android Lifecycle so that it is skipped if the lifecycle is
 * destroyed before the runnable runs. The constructor stores the instance in a static map keyed by
 * its id and attaches an observer that removes that entry on ON_DESTROY. transfer swaps a valid
 * instance for a wrapper that holds only the id. When the wrapper runs, it looks the id up and
 * forwards run and the measuring calls to the instance if it is still mapped. Once the entry is
 * gone, the wrapper only logs.
 */
package com.huawei.hvi.foundation.concurrent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.ConcurrentHashMap;

public abstract class LifecycleRunnable extends MeasurableRunnable {

    /**
     * Id-to-instance map shared by the observers and wrappers; after ON_DESTROY removes an entry,
     * a queued wrapper no longer reaches its runnable.
     */
    private static final ConcurrentHashMap<Long, LifecycleRunnable> RUNNABLE_CACHE =
            new ConcurrentHashMap<>();

    private static final String TAG = "LifecycleRunnable";

    /**
     * True only when a non-null lifecycle was given, and only such instances get registered and
     * wrapped by transfer.
     */
    private final boolean isValid;

    public LifecycleRunnable(Lifecycle lifecycle) {
        if (lifecycle != null) {
            isValid = true;

            // getId is already set here because the superclass constructor assigns the id before
            // this body runs.
            long id = getId();
            lifecycle.addObserver(new InnerLifecycleObserver(id));

            RUNNABLE_CACHE.put(id, this);
            Log.i(TAG, "register runnable:" + id);
        } else {
            isValid = false;
            Log.i(TAG, "lifecycle is null");
        }
    }

    /**
     * Plain runnables and lifecycle runnables built with a null lifecycle are returned unchanged;
     * a valid one becomes a wrapper keyed by its id, for example id 7.
     */
    static Runnable transfer(Runnable runnable) {
        if (!(runnable instanceof LifecycleRunnable)) {
            return runnable;
        }

        LifecycleRunnable lifeRunnable = (LifecycleRunnable) runnable;
        if (lifeRunnable.isValid) {
            return new LifecycleRunnableWrapper(lifeRunnable.getId());
        }

        return runnable;
    }

    private static class InnerLifecycleObserver implements LifecycleObserver {

        private final long runnableId;

        InnerLifecycleObserver(long runnableId) {
            this.runnableId = runnableId;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.i(TAG, "remove runnable id:" + runnableId);
            RUNNABLE_CACHE.remove(runnableId);
        }
    }

    private static class LifecycleRunnableWrapper implements Measurable {

        private final long runnableId;

        LifecycleRunnableWrapper(long runnableId) {
            this.runnableId = runnableId;
        }

        /**
         * Goes through runWithScissors, so queue-wait and execution times are still measured; a
         * missing entry means ON_DESTROY already removed the runnable, and the task is dropped.
         */
        @Override
        public void run() {
            LifecycleRunnable runnable = RUNNABLE_CACHE.get(runnableId);
            if (runnable != null) {
                runnable.runWithScissors();
            } else {
                Log.i(TAG, "runnable is released");
            }
        }

        @Override
        public void recordSubmitTime() {
            LifecycleRunnable runnable = RUNNABLE_CACHE.get(runnableId);
            if (runnable != null) {
                runnable.recordSubmitTime();
            }
        }

        @Override
        public void recordQueueNum(int num) {
            LifecycleRunnable runnable = RUNNABLE_CACHE.get(runnableId);
            if (runnable != null) {
                runnable.recordQueueNum(num);
            }
        }

        @Override
        public long getId() {
            return runnableId;
        }
    }
}
