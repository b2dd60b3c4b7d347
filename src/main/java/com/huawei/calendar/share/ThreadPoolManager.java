/*
 * Provides one process-wide thread pool, created lazily through a holder class, for running
 * Runnables off the caller's thread. executor and shutdown are synchronized on the same instance
 * and share mThreadPool. shutdown stops the pool and clears the field, and the next executor call
 * builds a fresh pool with the same settings.
 */
package com.huawei.calendar.share;

import com.android.calendar.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static final String TAG = "ThreadPoolManager";

    private static final int CORE_POOL_SIZE = 3;

    private static final int MAXI_MUM_POOL_SIZE = 10;

    private static final long AWAIT_TIME_OUT_DURATION = 500;

    /**
     * Idle threads, core ones included because of allowCoreThreadTimeOut, exit after 120000 ms,
     * which is two minutes.
     */
    private static final long KEEP_ALIVE_TIME = 120000L;

    private ThreadPoolExecutor mThreadPool;

    private ThreadPoolManager() {
        if (mThreadPool == null) {
            // With an unbounded queue, tasks beyond the three core threads wait in the queue.
            mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXI_MUM_POOL_SIZE,
                    KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            mThreadPool.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Holder class for the lazily created singleton instance
     */
    private static class LazyHolder {
        /**
         * Built on the first getInstance call; JVM class initialization makes this creation happen
         * once even with concurrent callers.
         */
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    /**
     * Externally provide ThreadPoolManager instance
     *
     * @return ThreadPoolManager instance
     */
    public static ThreadPoolManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Add the runnable to the thread pool
     *
     * @param runnable the task to run
     */
    public synchronized void executor(Runnable runnable) {
        // Recreates the pool after shutdown so the singleton stays usable.
        if (mThreadPool == null) {
            mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXI_MUM_POOL_SIZE,
                    KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            mThreadPool.allowCoreThreadTimeOut(true);
        }
        if (runnable != null) {
            mThreadPool.execute(runnable);
        } else {
            Log.error(TAG, "runnable is null");
        }
    }

    /**
     * Shutdown the thread pool
     */
    public synchronized void shutdown() {
        if (mThreadPool != null) {
            Log.warning(TAG, "shutdown");
            try {
                // shutdownNow interrupts running tasks and drops queued ones unrun; the wait then
                // gives them up to 500 ms to stop.
                mThreadPool.shutdownNow();
                mThreadPool.awaitTermination(AWAIT_TIME_OUT_DURATION, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.error(TAG, "thread pool interrupt exception");
            } finally {
                // Cleared even after an interrupt so the next executor call builds a new pool.
                mThreadPool = null;
            }
        }
    }

}
