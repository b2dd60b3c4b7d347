package com.huawei.hvi.foundation.concurrent.asynctask;

import java.util.concurrent.ExecutorService;

/**
 * A group of asynchronous tasks that are submitted, tracked and closed together.
 */
public interface IAsyncTaskGroup {
    IAsyncTask submit(Runnable runnable);

    IAsyncTask submit(Runnable runnable, String taskName);

    IAsyncTask submit(Runnable runnable, TaskEventNotify listener);

    IAsyncTask submit(Runnable runnable, String taskName, TaskEventNotify listener);

    String name();

    /**
     * Cancel all tasks and stop accepting new ones, keeping the group in its service
     */
    void closeOnly();

    /**
     * Cancel all tasks, stop accepting new ones and remove the group from its service
     *
     * @param mayInterruptRunning whether running tasks are interrupted
     */
    void close(boolean mayInterruptRunning);

    boolean isClosed();

    int getAsyncTaskNum();

    void setMaxAsyncTaskNum(int max);

    void setExecutor(ExecutorService executor);
}
