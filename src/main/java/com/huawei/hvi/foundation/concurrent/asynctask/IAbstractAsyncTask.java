package com.huawei.hvi.foundation.concurrent.asynctask;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The group-side view of an asynchronous task: id, future, listener and run hooks.
 */
interface IAbstractAsyncTask extends IAsyncTask, Runnable {
    Future getFuture();

    void setFuture(Future future);

    void getDetailInfo(StringBuilder sb);

    void setTaskId(long taskId);

    AtomicLong getTaskId();

    void setListener(TaskEventNotify listener);

    void preTaskRun();

    void postTaskRun();
}
