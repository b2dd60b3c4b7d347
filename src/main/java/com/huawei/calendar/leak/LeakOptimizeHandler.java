/*
 * Wraps an Android Handler so it holds its target only through a weak reference: each message goes
 * with the live target to handleMessageOptimize, and is dropped once the target has been
 * collected.
 */
package com.huawei.calendar.leak;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class LeakOptimizeHandler<T> extends Handler {
    private final WeakReference<T> mTargets;

    public LeakOptimizeHandler(T target) {
        mTargets = new WeakReference<T>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        T target = mTargets.get();
        if (target != null) {
            handleMessageOptimize(target, msg);
        }
    }

    public abstract void handleMessageOptimize(T target, Message msg);
}
