package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * An asynchronous task submitted through a task group.
 */
public interface IAsyncTask {
    /**
     * Task name
     *
     * @return name given at submit
     */
    String name();

    /**
     * Cancel the task
     *
     * @param mayInterruptRunning whether a running task is interrupted
     */
    void cancel(boolean mayInterruptRunning);
}
