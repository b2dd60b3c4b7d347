package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * The service-side view of a task group.
 */
interface IAbstractAsyncTaskGroup extends IAsyncTaskGroup {
    void cancel(long taskId, boolean mayInterruptRunning);

    void remove(long taskId);

    void getDetailInfo(StringBuilder sb);
}
