// Stand-in for the form library's index generator: a process-wide counter.
package com.huawei.ohos.localability.base.form;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out local form indexes.
 */
public final class FormIndexGenerator {
    private static final AtomicLong INDEX = new AtomicLong();

    private FormIndexGenerator() {
    }

    /**
     * @return the next index, starting at 1
     */
    public static long nextIndex() {
        return INDEX.incrementAndGet();
    }
}
