/*
 * Holds the DataAsyncTask instances added to a model and cancels every one that is non-null and
 * not already cancelled when clearTask runs. The static LOCK guards the list across all instances,
 * and cancelled tasks stay in the list.
 */
package com.huawei.calendar.subscription.model;

import com.huawei.calendar.subscription.presenter.task.DataAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class BaseModel {
    private static final Object LOCK = new Object();

    private List<DataAsyncTask> mTasks = new ArrayList<>();

    public void add(DataAsyncTask dataAsyncTask) {
        synchronized (LOCK) {
            this.mTasks.add(dataAsyncTask);
        }
    }

    public void clearTask() {
        synchronized (LOCK) {
            for (DataAsyncTask dataAsyncTask : mTasks) {
                if (dataAsyncTask != null && !dataAsyncTask.isCancelled()) {
                    dataAsyncTask.cancel();
                }
            }
        }
    }
}
