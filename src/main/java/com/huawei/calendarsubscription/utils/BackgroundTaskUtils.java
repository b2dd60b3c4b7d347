package com.huawei.calendarsubscription.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundTaskUtils {
    private static final String TAG = "BackgroundTaskUtils";

    public static final HandlerThread WORKER_THREAD = new HandlerThread(TAG);

    /**
     * The queue is unbounded, so the pool never grows past its two core threads and submit never
     * rejects; extra tasks wait in the queue.
     */
    private static final ThreadPoolExecutor CORE_THREAD_POOL = new ThreadPoolExecutor(2, 5, 10,
        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        WORKER_THREAD.start();
    }

    private static final Looper LOOPER = WORKER_THREAD.getLooper();

    private static final Handler WORKER = new Handler(LOOPER == null ? Looper.getMainLooper() : LOOPER);

    private static final Handler MAIN_WORKER = new Handler(Looper.getMainLooper());

    private static ExecutorService sExecutor;

    static {
        sExecutor = Executors.newCachedThreadPool();
    }

    private BackgroundTaskUtils() {
    }

    /**
     * post a task to worker thread.
     * @param task runnable
     */
    public static void post(Runnable task) {
        WORKER.post(task);
    }

    /**
     * post a delay task to worker thread.
     * @param task runnable
     * @param delayInMillis delay time
     */
    public static void postDelayed(Runnable task, int delayInMillis) {
        // The delay is counted from the moment of posting, and an int caps it at Integer.MAX_VALUE
        // milliseconds.
        WORKER.postDelayed(task, delayInMillis);
    }

    /**
     * remove task.
     * @param task runnable
     */
    public static void removeTaskFromWorker(Runnable task) {
        // A null task is ignored here rather than passed to the handler.
        if (task == null) {
            return;
        }
        WORKER.removeCallbacks(task);
    }

    /**
     * remove task.
     * @param task runnable
     */
    public static void removeTaskFromMainWorker(Runnable task) {
        if (task == null) {
            return;
        }
        MAIN_WORKER.removeCallbacks(task);
    }

    /**
     * post a task to main worker thread.
     * @param task runnable
     */
    public static void postInMainThread(Runnable task) {
        MAIN_WORKER.post(task);
    }

    /**
     * post a delay task to main worker thread.
     * @param task runnable
     * @param delay delay time
     */
    public static void postDelayedInMainThread(Runnable task, long delay) {
        MAIN_WORKER.postDelayed(task, delay);
    }

    /**
     * submit task to thread pool.
     * @param task runnable
     */
    public static void submit(Runnable task) {
        Future future = CORE_THREAD_POOL.submit(task);
        if (future.isCancelled()) {
            HwLog.warn(TAG, "submit task, Future is cancelled");
        }
    }

    /**
     * execute task.
     * @param r runnable
     */
    public static void execute(Runnable r) {
        // A null runnable is dropped silently. The cached pool starts a new thread whenever no
        // thread is idle, so the number of concurrent tasks has no limit.
        if (r == null) {
            return;
        }
        sExecutor.execute(r);
    }
}
