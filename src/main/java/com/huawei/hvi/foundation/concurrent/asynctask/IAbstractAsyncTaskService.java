package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * The group-side view of the task service.
 */
interface IAbstractAsyncTaskService extends IAsyncTaskService {
    void removeTaskGroup(long groupId);
}
