package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * Factory of the task service, its groups and their tasks.
 */
interface IAsyncTaskCreator {
    IAsyncTaskService createAsyncTaskService();

    IAbstractAsyncTaskGroup createAsyncTaskGroup(long taskGroupId, String groupName, IAbstractAsyncTaskService service);

    IAbstractAsyncTask createAsyncTask(Runnable runnable, long tskId, String taskName, IAbstractAsyncTaskGroup taskGroup);
}
