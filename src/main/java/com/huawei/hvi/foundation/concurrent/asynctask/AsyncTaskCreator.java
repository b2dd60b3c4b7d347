/*
 * Factory that binds one ExecutorService to everything it builds. Services receive the creator
 * itself, groups receive its executor plus the owning service and the creator, and tasks are built
 * with the given id, name and group.
 */
package com.huawei.hvi.foundation.concurrent.asynctask;

import java.util.concurrent.ExecutorService;

/**
 * 异步任务的创建工厂
 *
 */
class AsyncTaskCreator implements IAsyncTaskCreator {
    private ExecutorService excutor;

    AsyncTaskCreator(ExecutorService excutor) {
        this.excutor = excutor;
    }

    @Override
    public IAsyncTaskService createAsyncTaskService() {
        return new AsyncTaskService(this);
    }

    @Override
    public IAbstractAsyncTaskGroup createAsyncTaskGroup(long taskGroupId, String groupName, IAbstractAsyncTaskService service) {
        return new AsyncTaskGroup(taskGroupId, groupName, this.excutor, service, this);
    }

    @Override
    public IAbstractAsyncTask createAsyncTask(Runnable runnable, long tskId, String taskName, IAbstractAsyncTaskGroup taskGroup) {
        return new AsyncTaskImpl(runnable, tskId, taskName, taskGroup);
    }
}
