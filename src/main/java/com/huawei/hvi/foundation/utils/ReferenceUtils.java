package com.huawei.hvi.foundation.utils;

import java.lang.ref.WeakReference;

/**
 * Reference utils
 */
public final class ReferenceUtils {

    /**
     * getWeakRefObject
     *
     * @param ref WeakReference
     * @param <T> WeakReference类型
     * @return T
     */
    public static <T> T getWeakRefObject(WeakReference<T> ref) {
        // Null both for a null reference and for a referent the garbage collector has already
        // cleared.
        return ref != null ? ref.get() : null;
    }
}
