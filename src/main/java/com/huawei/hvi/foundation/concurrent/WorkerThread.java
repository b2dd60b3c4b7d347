/*
 * Pairs an AbstractWorkerBase handed out by WorkerThreadFactory with the name it was allocated
 * under, and forwards message and runnable calls to that base. Every public method first checks
 * impl.isValid(workerName). When the check fails, the call is logged and skipped, and a neutral
 * value is returned: nothing, false, -1 or EmptyCancelable.get().
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Message;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.FutureTask;

/**
 * 工作者线程，本身无线程特性，由WorkerThreadFactory统一管理
 *
 */
public final class WorkerThread {
    private static final String TAG = "WorkerThread";
    private final AbstractWorkerBase impl;
    private final String workerName;

    /**
     * Package-private, so instances are created only within this package. The name is kept so that
     * validity is always checked against the name this wrapper was issued for.
     */
    WorkerThread(AbstractWorkerBase impl, String workerName) {
        this.impl = impl;
        this.workerName = workerName;
    }

    /**
     * 设置消息处理器
     *
     * @param processor
     */
    public void setMessageProcessor(IMessageProcessor processor) {
        // A processor set on a base that fails the check is dropped silently apart from the info
        // log.
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not set processor");
            return;
        }

        impl.setMessageProcessor(processor);
    }

    /**
     * 判断是否设置消息处理
     *
     * @return true or false
     */
    public boolean isSetMessageProcessor() {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not judge processor set");
            return false;
        }

        return impl.isSetMessageProcessor();
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMessage(Message msg) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not send");
            return;
        }

        impl.sendMessage(msg);
    }

    /**
     * 延迟发送消息
     *
     * @param msg
     * @param delayMillis 毫秒
     */
    public void sendMessageDelayed(Message msg, long delayMillis) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not delay send");
            return;
        }

        impl.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * 删除消息
     *
     * @param what
     */
    public void removeMessages(int what) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not remove");
            return;
        }

        impl.removeMessages(what);
    }

    /**
     * 提交执行
     *
     * @param runnable
     * @return op
     */
    public Cancelable post(Runnable runnable) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not post");
            // Callers get a non-null Cancelable even when nothing was posted, so cancel() on the
            // result needs no null check.
            return EmptyCancelable.get();
        }

        return impl.post(runnable);
    }

    /**
     * 提交执行
     *
     * @return op
     */
    public Cancelable postFutureTask(FutureTask futureTask) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not post FutureTask");
            return EmptyCancelable.get();
        }

        return impl.postFutureTask(futureTask);
    }

    /**
     * 延迟提交执行
     *
     * @param runnable
     * @param delayMillis 毫秒
     * @return op
     */
    public Cancelable postDelayed(Runnable runnable, long delayMillis) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not post delay");
            return EmptyCancelable.get();
        }

        return impl.postDelayed(runnable, delayMillis);
    }

    /**
     * 获取工作者线程ID
     *
     * @return 工作者线程ID
     */
    public long getThreadId() {
        if (!checkValid()) {
            Log.i(TAG, "worker released, invalid thread id.");
            return -1L;
        }
        return impl.getThreadId();
    }

    /**
     * A null impl counts as invalid, so every public method turns into a logged no-op instead of
     * throwing.
     */
    private boolean checkValid() {
        return impl != null && impl.isValid(workerName);
    }

    /**
     * Receives Message objects for a worker; it is installed with setMessageProcessor.
     */
    public interface IMessageProcessor {
        /**
         * 消息处理
         *
         * @param msg
         */
        void onMessage(Message msg);
    }
}
