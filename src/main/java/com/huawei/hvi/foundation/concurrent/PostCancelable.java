/*
 * Pairs a handler with a posted runnable so it can be withdrawn through Cancelable; instances are
 * made only by the static from method.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Handler;

/**
 * Cancelable of a runnable posted to a handler: cancelling removes it from the handler's queue.
 */
final class PostCancelable implements Cancelable {
    private final Handler handler;

    private final Runnable runnable;

    /**
     * Volatile so that isCanceled on another thread sees a cancel at once.
     */
    private volatile boolean canceled = false;

    private PostCancelable(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    static PostCancelable from(Handler handler, Runnable runnable) {
        return new PostCancelable(handler, runnable);
    }

    @Override
    public void cancel() {
        // With a null handler or runnable, cancel does nothing and isCanceled stays false.
        if (handler == null || runnable == null) {
            return;
        }
        handler.removeCallbacks(runnable);
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
