package com.huawei.hvi.foundation.concurrent;

/**
 * A runnable whose submit time and queue length are recorded, under a unique id.
 */
public interface Measurable extends Runnable {
    /**
     * Record the time the runnable was submitted
     */
    void recordSubmitTime();

    /**
     * Record how many tasks were queued when it was submitted
     *
     * @param queueNum queue length
     */
    void recordQueueNum(int queueNum);

    /**
     * Unique id of the runnable
     *
     * @return id
     */
    long getId();
}
