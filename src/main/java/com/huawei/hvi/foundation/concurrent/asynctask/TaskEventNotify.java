package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * Listener of task events.
 */
public interface TaskEventNotify {
    /**
     * Called after the task has run, also when it threw
     *
     * @param asyncTask the task
     */
    void taskEnded(IAsyncTask asyncTask);
}
