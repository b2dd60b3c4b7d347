/*
 * Runs submitted tasks on one shared fixed-size pool whose thread count is twice the processor
 * count plus one. Null tasks are dropped without any log.
 */
package com.huawei.calendarsubscription.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalendarThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors the pool holds 4 * 2 + 1 = 9 threads, and further tasks wait in
     * the pool's queue.
     */
    private static final int THREAD_POOL_MAX_LENGTH = CPU_COUNT * 2 + 1;
    private static volatile CalendarThreadPool mInstance = new CalendarThreadPool();
    private final ExecutorService threadPool;

    private CalendarThreadPool() {
        threadPool = Executors.newFixedThreadPool(THREAD_POOL_MAX_LENGTH);
    }

    public static CalendarThreadPool getInstance() {
        if (mInstance == null) {
            mInstance = new CalendarThreadPool();
        }
        return mInstance;
    }

    /**
     * execute inner thread pool.
     * @param runnable Runnable
     */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            threadPool.execute(runnable);
        }
    }
}
