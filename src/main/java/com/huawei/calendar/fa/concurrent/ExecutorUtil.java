/*
 * Builds named ThreadPoolExecutor instances sized from the processor count, with a bounded queue
 * and a rejection handler that only logs. Each pool gets a thread factory that numbers its threads
 * under the executor name, and a handler that logs under that same name. A ThreadPoolExecutor
 * starts threads beyond the core count only when its queue is full, so in practice the one extra
 * thread appears only under heavy load.
 */
package com.huawei.calendar.fa.concurrent;

import com.android.calendar.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * This is a thread pool creation tool class
 * </p>
 */

public class ExecutorUtil {
    /**
     * Idle time in seconds before threads above the core count exit; core threads exit too only
     * when core timeout is enabled.
     */
    private static final long KEEP_ALIVE = 3;

    /**
     * Used as the queue capacity, not as a thread count. With 4 CPUs the core size is 8 and the
     * maximum is 9: the ninth thread starts only once 256 tasks are waiting, and the task after
     * that is rejected.
     */
    private static final int MAX_POOL_SIZE = 256;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final String TAG = "ExecutorUtil";

    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final int CORE_POOL_SIZE = CPU_COUNT * 2;

    private ExecutorUtil() {
    }

    /**
     * Always passes false, so core threads of pools made here never time out.
     */
    static ThreadPoolExecutor createNormalExecutor(String executorName) {
        return createNormalExecutor(executorName, false);
    }

    private static ThreadPoolExecutor createNormalExecutor(String executorName, boolean allowCoreTimeout) {
        ThreadFactory workThreadFactory = new FaCardThreadFactory(executorName);
        RejectedExecutionHandler rejectedHandler = new FaCardRejectedExecutionHandler(executorName);
        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(MAX_POOL_SIZE);
        ThreadPoolExecutor workExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS,
                blockingQueue, workThreadFactory, rejectedHandler);
        if (allowCoreTimeout) {
            workExecutor.allowCoreThreadTimeOut(allowCoreTimeout);
        }
        return workExecutor;
    }

    /**
     * <p>
     * FaCardThreadFactory
     * </p>
     */
    public static class FaCardThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so threads are named "name #1", "name #2" and so on; it is atomic because
         * different submitting threads may create workers.
         */
        private final AtomicLong mCount = new AtomicLong(1);

        private String mExecutorName;

        FaCardThreadFactory(String executorName) {
            mExecutorName = executorName;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, mExecutorName + " #" + mCount.getAndIncrement());
        }
    }

    /**
     * <p>
     * FaCardRejectedExecutionHandler
     * </p>
     */
    public static class FaCardRejectedExecutionHandler implements RejectedExecutionHandler {
        private String mExecutorName;

        FaCardRejectedExecutionHandler(String executorName) {
            mExecutorName = executorName;
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            // The rejected task is neither run nor rethrown; only an error is logged, so callers
            // of execute get no signal.
            if (runnable != null && threadPoolExecutor != null) {
                Log.error(mExecutorName, "RejectedExecutionHandler called "
                        + "current number of runnable is too many!You need to check if current there is something wrong?");
            }
        }
    }

}
