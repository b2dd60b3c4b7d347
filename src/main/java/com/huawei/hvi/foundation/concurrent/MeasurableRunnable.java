/*
 * Gives each task a unique id from a shared counter and logs warnings when its queue wait or run
 * time exceeds 1000 ms. A submitter calls recordSubmitTime and may call recordQueueNum.
 * runWithScissors then calls measureQueueWaitingTime, run and measureExecutingTime in that order.
 * The two measure methods share beforeExecTime, so the execution measure needs the queue measure
 * to have run first. makeMeasurable wraps plain runnables so that they go through the same
 * measuring.
 */
package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.atomic.AtomicLong;

abstract class MeasurableRunnable implements Measurable {

    private static final String TAG = "ThreadMeasure";

    /**
     * getAndIncrement makes the first id 0, and each later instance gets the next value, across
     * all subclasses.
     */
    private static final AtomicLong RUNNABLE_ID_COUNTER = new AtomicLong(0);

    /**
     * Milliseconds
     */
    private static long WARNING_WAIT_THRESHOLD = 1000;

    private static long EXECUTING_THRESHOLD = 1000;

    private final long runnableId;

    /**
     * -1 marks "not recorded" for the time and count fields, and the measuring and logging methods
     * check for it.
     */
    private long submitTime = -1L;

    private long beforeExecTime = -1L;

    private int queueWaitNum = -1;

    private boolean measureDisabled = false;

    public MeasurableRunnable() {
        this.runnableId = RUNNABLE_ID_COUNTER.getAndIncrement();
    }

    @Override
    public long getId() {
        return runnableId;
    }

    @Override
    public void recordSubmitTime() {
        this.submitTime = System.currentTimeMillis();
    }

    @Override
    public void recordQueueNum(int queue) {
        this.queueWaitNum = queue;
    }

    /**
     * Measure queue wait time
     */
    void measureQueueWaitingTime() {
        // The start time is stored before the submitTime check, so execution time is measured even
        // when no submit time was recorded.
        this.beforeExecTime = System.currentTimeMillis();
        if (submitTime == -1L) {
            return;
        }

        // For example, a task submitted at 10000 that starts at 11500 waits 1500 ms, which is
        // above 1000, so a warning is logged.
        long waitTime = beforeExecTime - submitTime;
        if (waitTime > WARNING_WAIT_THRESHOLD) {
            Thread currThread = Thread.currentThread();
            Log.w(TAG, "wait too long in queue, id:" + runnableId + ", wait:" + waitTime + "(ms)"
                    + getQueueWaitLog() + ", tName:" + currThread.getName() + ", tPry:"
                    + currThread.getPriority());
        }
    }

    /**
     * Get wait tip string, if not recorded, return empty
     *
     * @return wait tip string
     */
    private String getQueueWaitLog() {
        if (queueWaitNum == -1) {
            return "";
        }

        return ", queue:" + queueWaitNum;
    }

    /**
     * Measure executing time
     */
    void measureExecutingTime() {
        // Without a start time from measureQueueWaitingTime there is no baseline, so nothing is
        // measured.
        if (beforeExecTime == -1L) {
            Log.i(TAG, "not set before exec time, id:" + runnableId);
            return;
        }

        // For example, a task that starts at 20000 and ends at 20800 lasts 800 ms, which is not
        // above 1000, so nothing is logged.
        long lastExecTime = System.currentTimeMillis() - beforeExecTime;
        if (lastExecTime > EXECUTING_THRESHOLD) {
            Thread currThread = Thread.currentThread();
            Log.w(TAG, "exec too long time, id:" + runnableId + ", last:" + lastExecTime
                    + "(ms), tName:" + currThread.getName() + ", tPry:" + currThread.getPriority());
        }
    }

    /**
     * Disable measure
     */
    void disableMeasure() {
        measureDisabled = true;
    }

    /**
     * Run, measuring queue waiting and executing time unless measuring is disabled
     */
    void runWithScissors() {
        // When measuring is disabled, both measure calls are skipped and the task just runs.
        if (measureDisabled) {
            run();
            return;
        }

        measureQueueWaitingTime();

        run();

        measureExecutingTime();
    }

    /**
     * Anything already Measurable, such as a LifecycleRunnable wrapper, is returned as is;
     * anything else is wrapped.
     */
    static Measurable makeMeasurable(Runnable runnable) {
        if (runnable instanceof Measurable) {
            return (Measurable) runnable;
        }
        return MeasurableRunnableWrapper.wrap(runnable);
    }

    /**
     * A wrapper which can make a plain runnable execution measurable
     */
    private static class MeasurableRunnableWrapper extends MeasurableRunnable {

        private final Runnable innerRunnable;

        static MeasurableRunnableWrapper wrap(Runnable runnable) {
            return new MeasurableRunnableWrapper(runnable);
        }

        private MeasurableRunnableWrapper(Runnable innerRunnable) {
            this.innerRunnable = innerRunnable;
        }

        /**
         * Both entry points lead to runInternally, so the wrapper measures either way and never
         * checks measureDisabled.
         */
        @Override
        void runWithScissors() {
            runInternally();
        }

        @Override
        public void run() {
            runInternally();
        }

        private void runInternally() {
            // A null inner runnable is logged and skipped, and no time is measured.
            if (innerRunnable == null) {
                Log.w(TAG, "no inner runnable, id:" + getId());
                return;
            }

            measureQueueWaitingTime();

            innerRunnable.run();

            measureExecutingTime();
        }
    }
}
