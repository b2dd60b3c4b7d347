package com.huawei.hvi.foundation.concurrent.asynctask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each task event to a list of listeners in order.
 */
class TaskEventNotifyObserver implements TaskEventNotify {
    private final List<TaskEventNotify> listeners = new CopyOnWriteArrayList<>();

    TaskEventNotifyObserver(TaskEventNotify listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Register a listener that is notified before the others
     *
     * @param listener listener
     */
    void registToHead(TaskEventNotify listener) {
        if (listener != null) {
            listeners.add(0, listener);
        }
    }

    @Override
    public void taskEnded(IAsyncTask asyncTask) {
        for (TaskEventNotify listener : listeners) {
            listener.taskEnded(asyncTask);
        }
    }
}
