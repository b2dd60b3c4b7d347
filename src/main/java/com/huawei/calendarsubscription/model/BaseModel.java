/*
 * Keeps the background tasks a model starts so they can be cancelled together. add registers a
 * task, and clearTask cancels every non-null task that is not already cancelled, then empties the
 * list.
 */
package com.huawei.calendarsubscription.model;

import com.huawei.calendarsubscription.presenter.task.DataAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Module public models
 */

public class BaseModel {
    private final List<DataAsyncTask> mTasks = new ArrayList<>();

    /**
     * This lock is static, so one lock serializes task-list access across every BaseModel
     * instance, not per model.
     */
    private static final Object LOCK = new Object();

    public void add(DataAsyncTask task) {
        synchronized (LOCK) {
            mTasks.add(task);
        }
    }

    /**
     * Cancellation of background task list
     */
    public void clearTask() {
        // Cancels the tasks, then empties the list.
        synchronized (LOCK) {
            for (DataAsyncTask task : mTasks) {
                if (task != null && !task.isCancelled()) {
                    task.cancel();
                }
            }
            mTasks.clear();
        }
    }
}
