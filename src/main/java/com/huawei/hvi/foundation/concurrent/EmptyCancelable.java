/*
 * Shared no-op Cancelable: cancel does nothing and isCanceled always returns false.
 */
package com.huawei.hvi.foundation.concurrent;

/**
 * Cancelable that does nothing
 */
final class EmptyCancelable implements Cancelable {
    private static EmptyCancelable instance = new EmptyCancelable();

    private EmptyCancelable() {
    }

    static EmptyCancelable get() {
        return instance;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
