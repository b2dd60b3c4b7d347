package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * Creates and keeps the task groups.
 */
interface IAsyncTaskService {
    IAsyncTaskGroup createTaskGroup(String groupName);

    void closeAllTaskGroup();

    void getDetailInfo(StringBuilder sb);
}
