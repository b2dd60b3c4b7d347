/*
 * Runnable that keeps its target weakly and, when run, calls runOptimize only if the target has
 * not yet been garbage collected; otherwise run does nothing.
 */
package com.huawei.calendar.leak;

import java.lang.ref.WeakReference;

public abstract class LeakOptimizeThread<T> implements Runnable {
    private final WeakReference<T> mTargets;

    public LeakOptimizeThread(T target) {
        mTargets = new WeakReference<T>(target);
    }

    @Override
    public void run() {
        T target = mTargets.get();
        if (target != null) {
            runOptimize(target);
        }
    }

    public abstract void runOptimize(T target);
}
