package com.huawei.calendar.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.calendar.Log;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The background task tool class provides a thread pool for processing, Worker threads, and UI threads.
 *
 */
public final class BackgroundTaskUtils {
    /**
     * Handler work from post and postDelayed runs one task at a time, in order, on the single
     * worker thread.
     */
    private static final String TAG = "BackgroundTaskUtils";

    public static final HandlerThread WORKER_THREAD = new HandlerThread(TAG);

    /**
     * With an unbounded queue the pool never grows past its two core threads; extra tasks wait in
     * the queue.
     */
    @SuppressWarnings("PMD.EmptyStaticInitializerCheck")
    public static final ThreadPoolExecutor CORE_THREAD_POOL =
            new ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private static final Handler WORKER;

    private static Looper looper;

    private static final Handler MAIN_WORKER;

    static {
        // The worker thread starts when the class loads and is never quit.
        WORKER_THREAD.start();
        looper = WORKER_THREAD.getLooper();
        // getLooper returns null only if the thread is not alive. In that case worker posts run on
        // the UI thread.
        WORKER = new Handler(looper == null ? Looper.getMainLooper() : looper);
        Looper mainLooper = Looper.getMainLooper();
        MAIN_WORKER = new Handler(mainLooper);
    }

    private BackgroundTaskUtils() {
    }

    /**
     * Post the runnable to the worker thread. It will be executed right away, at the end of the queue.
     *
     * @param runnable the runnable to run.
     */
    public static void post(Runnable runnable) {
        WORKER.post(runnable);
    }

    /**
     * Post the runnable to the worker thread, but delay the execution by a
     * specified amount of time.
     *
     * @param runnable the runnable to run.
     * @param delayInMillis the delay to wait before starting the runnable.
     */
    public static void postDelayed(Runnable runnable, int delayInMillis) {
        WORKER.postDelayed(runnable, delayInMillis);
    }

    /**
     * Remove a runnable from the worker thread queue, if it is not scheduled to
     * run yet.
     *
     * @param runnable the runnable to remove.
     */
    public static void removeTaskFromWorker(Runnable runnable) {
        // A null runnable is ignored. Otherwise every pending post of that exact instance is
        // removed, so callers must keep the same object they posted.
        if (runnable == null) {
            return;
        }
        WORKER.removeCallbacks(runnable);
    }

    /**
     * Remove a runnable from the ui thread queue, if it is not scheduled to
     * run yet.
     *
     * @param runnable the runnable to remove.
     */
    public static void removeTaskFromMainWorker(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        MAIN_WORKER.removeCallbacks(runnable);
    }

    /**
     * Post a runnable in the UI thread.
     *
     * @param runnable an object whose execution should happen in the UI
     *            thread.
     */
    public static void postInMainThread(Runnable runnable) {
        MAIN_WORKER.post(runnable);
    }

    /**
     * 在主线程延迟执行
     * @param runnable Runnable
     * @param delayMs long
     */
    public static void postDelayedInMainThread(Runnable runnable, long delayMs) {
        MAIN_WORKER.postDelayed(runnable, delayMs);
    }

    /**
     * Submit a task.
     *
     * @param runnable a runnable object to perform as a background task
     */
    public static void submit(Runnable runnable) {
        // Queued behind running tasks when both core threads are busy.
        Future<?> future = CORE_THREAD_POOL.submit(runnable);
        if (future.isCancelled()) {
            Log.warning(TAG, "submit task, Future is cancelled");
        }
    }
}
