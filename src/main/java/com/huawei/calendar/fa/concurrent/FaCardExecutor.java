/*
 * Runs background work for the app on one shared pool, created when the class loads, through
 * static helpers. executeTask wraps each runnable with a numbered tag and timing logs. submit runs
 * a Job and hands its result to a JobListener on the same worker thread. execute passes runnables
 * straight to the pool without that wrapper. When the pool is saturated, its handler from
 * ExecutorUtil logs the task and drops it.
 */
package com.huawei.calendar.fa.concurrent;

import com.android.calendar.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * a common executor for calendar app
 */
public class FaCardExecutor implements Executor {

    private static final String TAG = "FaCardExecutor";

    /**
     * Shared by every caller of this class; its core threads stay alive for the life of the
     * process.
     */
    public static final ThreadPoolExecutor EXECUTOR = ExecutorUtil.createNormalExecutor("FaCardExecutor");

    private FaCardExecutor() {
    }

    /**
     * 执行任务方法
     *
     * @param runnable 任务Runnable
     * @param flag 任务ID
     */
    public static void executeTask(Runnable runnable, String flag) {
        // A null runnable or flag is logged and nothing runs.
        if (runnable != null && flag != null) {
            RunnableWrapper runnableWrapper = new RunnableWrapper(runnable, flag);
            EXECUTOR.execute(runnableWrapper);
        } else {
            Log.error(TAG, "executeTask, parma is null!");
        }
    }

    /**
     * job执行
     *
     * @param job job任务
     * @param <T> result type
     * @param listener job监听器
     */
    public static <T> void submit(Job<T> job, FaCardExecutor.JobListener<T> listener) {
        // A null job is ignored without logging; a null listener is allowed, and the result is
        // then discarded.
        if (job == null) {
            return;
        }
        FaCardExecutor.BackgroundTask<T> task = new FaCardExecutor.BackgroundTask<>(job, listener);
        FaCardExecutor.executeTask(task, "BackgroundTask");
    }

    @Override
    public void execute(Runnable runnable) {
        if (runnable == null) {
            Log.error(TAG, "runnable, parma is null!");
            return;
        }
        // Skips RunnableWrapper, so these tasks get no tag and no timing logs.
        EXECUTOR.execute(runnable);
    }

    /**
     * BackgroundTask
     *
     * @param <T> result type
     */
    private static class BackgroundTask<T> implements Runnable {
        private Job<T> mJob;
        private FaCardExecutor.JobListener<T> mListener;

        BackgroundTask(Job<T> job, FaCardExecutor.JobListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            // The listener runs on the pool thread, not the caller's thread; if the job throws,
            // the listener is never called.
            T res = mJob.run();
            if (mListener != null) {
                mListener.onJobDone(res);
            }
        }
    }

    /**
     * <p>
     * RunnableWrapper
     * </p>
     */
    private static final class RunnableWrapper implements Runnable {
        private final Runnable mRunnable;
        /**
         * One counter for all wrappers; incrementAndGet makes the first id 2, so the flag "load"
         * becomes "load#2#".
         */
        private static final AtomicLong TASK_ID = new AtomicLong(1);
        private final String mFlag;

        private RunnableWrapper(Runnable runnable, String flag) {
            this.mRunnable = runnable;
            this.mFlag = flag + "#" + TASK_ID.incrementAndGet() + "#";
        }

        @Override
        public void run() {
            // Wall-clock timing; if the runnable throws, the end log line is skipped.
            long beginTime = System.currentTimeMillis();
            Log.debug(TAG, "begin runnable:" + this.mFlag);
            this.mRunnable.run();
            long endTime = System.currentTimeMillis();
            Log.debug(TAG, "end runnable:" + this.mFlag + ",cost time:" + (endTime - beginTime));
        }
    }

    /**
     * job callback
     *
     * @param <T> result type
     */
    public interface Job<T> {
        /**
         * callback of job
         *
         * @return T
         */
        T run();
    }

    /**
     * JobListener
     *
     * @param <T> result type
     */
    public interface JobListener<T> {
        /**
         * execution finish callback
         *
         * @param result result
         */
        void onJobDone(T result);
    }

}
