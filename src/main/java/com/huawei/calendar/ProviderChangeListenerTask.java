/*
 * Singleton registry that relays provider change actions to registered listeners. Listeners are
 * kept in insertion order, with no duplicates and no nulls. fireMessage calls each one in that
 * order with the action string and ignores a null action.
 */
package com.huawei.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听日历Provider变更的任务
 */
public class ProviderChangeListenerTask {
    private final List<ProviderChangeListener> mListeners = new ArrayList<>();
    private static ProviderChangeListenerTask sInstance;

    private ProviderChangeListenerTask() {
    }

    public static ProviderChangeListenerTask getInstance() {
        if (sInstance == null) {
            sInstance = new ProviderChangeListenerTask();
        }
        return sInstance;
    }

    public void addListener(ProviderChangeListener listener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added again.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ProviderChangeListener listener) {
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void fireMessage(String action) {
        if (action == null) {
            return;
        }

        for (ProviderChangeListener listener : mListeners) {
            listener.onProviderListenerChanged(action);
        }
    }

    public void removeAllListener() {
        mListeners.clear();
    }

    public interface ProviderChangeListener {
        void onProviderListenerChanged(String action);
    }
}
