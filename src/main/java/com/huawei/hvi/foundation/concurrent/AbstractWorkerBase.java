/*
 * Declares the contract for a worker bound to a single thread: naming it, reporting its thread id,
 * posting runnables or future tasks, sending and removing messages, attaching a message processor,
 * and cleanup and teardown.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Message;

import java.util.concurrent.FutureTask;

/**
 * Abstract handler basic class
 */
abstract class AbstractWorkerBase {
    abstract void setName(String processorName);

    abstract long getThreadId();

    /**
     * Posting methods hand back a Cancelable so the caller can withdraw the queued work.
     */
    abstract Cancelable postDelayed(Runnable run, long delayMillis);

    abstract Cancelable post(Runnable run);

    abstract Cancelable postFutureTask(FutureTask futureTask);

    abstract void sendMessage(Message msg);

    abstract void sendMessageDelayed(Message msg, long delayMillis);

    abstract void removeMessages(int what);

    abstract boolean isValid(String msg);

    abstract void destroy();

    abstract void releaseInterrupt();

    abstract boolean isSetMessageProcessor();

    abstract void setMessageProcessor(WorkerThread.IMessageProcessor messageProcessor);

    abstract void cleanMsg();

    abstract void clean();
}
