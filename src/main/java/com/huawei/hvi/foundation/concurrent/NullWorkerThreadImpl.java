/*
 * A single shared worker whose every overridden operation only logs an error and does nothing
 * else. The messaging, naming and cleanup methods return nothing. The posting methods return the
 * shared EmptyCancelable without running or keeping the task. isSetMessageProcessor returns false,
 * getThreadId returns 0 and isValid returns true.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Message;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.FutureTask;

public class NullWorkerThreadImpl extends AbstractWorkerBase {

    private static final String TAG = "NullWorkerThreadImpl";
    /**
     * Created when the class loads; because the constructor is private, get is the only way to
     * reach this instance.
     */
    private static NullWorkerThreadImpl INSTANCE = new NullWorkerThreadImpl();

    private NullWorkerThreadImpl() {
    }

    static NullWorkerThreadImpl get() {
        return INSTANCE;
    }

    @Override
    void setMessageProcessor(WorkerThread.IMessageProcessor messageProcessor) {
        Log.e(TAG, "setMessageProcessor do nothing");
    }

    /**
     * Returns false because this worker never stores a processor.
     */
    @Override
    boolean isSetMessageProcessor() {
        Log.e(TAG, "isSetMessageProcessor do nothing");
        return false;
    }

    @Override
    void sendMessage(Message msg) {
        Log.e(TAG, "sendMessage do nothing");
    }

    @Override
    void sendMessageDelayed(Message msg, long delayMillis) {
        Log.e(TAG, "sendMessageDelayed do nothing");
    }

    @Override
    void removeMessages(int what) {
        Log.e(TAG, "removeMessages do nothing");
    }

    /**
     * Returns the shared EmptyCancelable instead of null; the runnable is never run.
     */
    @Override
    Cancelable post(Runnable r) {
        Log.e(TAG, "post do nothing");
        return EmptyCancelable.get();
    }

    @Override
    Cancelable postFutureTask(FutureTask r) {
        Log.e(TAG, "postFutureTask do nothing");
        return EmptyCancelable.get();
    }

    @Override
    Cancelable postDelayed(Runnable r, long millis) {
        Log.e(TAG, "postDelayed do nothing");
        return EmptyCancelable.get();
    }

    @Override
    void setName(String name) {
        Log.e(TAG, "setName do nothing: " + name);
    }

    /**
     * Reports true even though nothing is done, and logs the name it was asked about.
     */
    @Override
    boolean isValid(String name) {
        Log.e(TAG, "I'm a null worker: " + name);
        return true;
    }

    @Override
    void clean() {
        Log.e(TAG, "clean do nothing");
    }

    @Override
    void cleanMsg() {
        Log.e(TAG, "cleanMsg do nothing");
    }

    @Override
    void destroy() {
        Log.e(TAG, "destroy do nothing");
    }

    @Override
    void releaseInterrupt() {
        Log.e(TAG, "releaseInterrupt do nothing");
    }

    @Override
    long getThreadId() {
        // 0 is returned because this worker has no thread.
        Log.e(TAG, "getThreadId do nothing");
        return 0;
    }

}
