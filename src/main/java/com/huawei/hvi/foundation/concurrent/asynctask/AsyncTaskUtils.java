package com.huawei.hvi.foundation.concurrent.asynctask;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Id helpers of the task framework.
 */
final class AsyncTaskUtils {
    private AsyncTaskUtils() {
    }

    /**
     * Take the next id from the sequence, wrapping to 0 at max, until the acceptor accepts one
     *
     * @param seq id sequence
     * @param max upper bound (exclusive)
     * @param acceptor rejects ids in use
     * @return new id
     */
    static long createId(AtomicLong seq, long max, Acceptor<Long> acceptor) {
        for (; ; ) {
            long id = seq.getAndIncrement();
            if (id < 0 || id >= max) {
                seq.set(0);
                continue;
            }
            if (acceptor == null || acceptor.accept(id)) {
                return id;
            }
        }
    }
}
