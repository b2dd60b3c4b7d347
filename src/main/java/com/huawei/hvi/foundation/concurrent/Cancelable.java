package com.huawei.hvi.foundation.concurrent;

/**
 * Handle of a submitted or posted task that can be cancelled.
 */
public interface Cancelable {
    /**
     * Cancel the task if it has not run yet
     */
    void cancel();

    /**
     * Whether the task was cancelled
     *
     * @return true after a successful cancel
     */
    boolean isCanceled();
}
