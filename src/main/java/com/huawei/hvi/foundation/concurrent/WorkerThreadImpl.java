/*
 * Runs one background HandlerThread as a worker. Messages go to a message processor that can be
 * swapped, while runnables and FutureTasks are posted to the same looper. If no looper can be
 * obtained at construction, the instance is marked broken; most operations then log an error and
 * do nothing, or return an empty cancelable, false or -1. Posted FutureTasks are kept through weak
 * references so clean and cleanMsg can cancel them as they flush the queue. clean also restores
 * the default thread name and drops the processor, so a later isValid check with the old name
 * fails.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.FutureTask;

/**
 * 工作线程的实现方式，内部用HandlerThread实现
 *
 */
class WorkerThreadImpl extends AbstractWorkerBase {
    private static final String TAG = "WorkerThreadImpl";
    private static final String DEFAULT_NAME = "anonymous-worker";

    /**
     * Guards the thread name, because setName and isValid may be called from different threads.
     */
    private final Object lock = new Object();
    private final Handler msgHandler;
    /**
     * True only when no looper was obtained, and msgHandler is then null. That is why methods
     * check it before touching msgHandler.
     */
    private final boolean breakdown;
    private final HandlerThread handlerThread;
    /**
     * Volatile so a processor set from a caller thread is seen by the looper thread. While it is
     * null, incoming messages are logged and dropped.
     */
    private volatile WorkerThread.IMessageProcessor messageProcessor;
    /**
     * Weak references let finished tasks be collected. The synchronized wrapper is needed because
     * posts and clears come from different threads.
     */
    private volatile Collection<WeakReference<FutureTask>> pendingTask;

    // 由于线程内部直接运行用户的消息处理器,所以没有办法屏蔽用户内部异常。
    WorkerThreadImpl() {
        pendingTask = Collections.synchronizedCollection(new ArrayList<>());
        handlerThread = new HandlerThread(DEFAULT_NAME);
        handlerThread.start();

        // getLooper waits until the started thread has prepared its looper, and returns null only
        // if that thread is not alive.
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            Log.e(TAG, "handleThread can not get looper");
            breakdown = true;
            msgHandler = null;
        } else {
            breakdown = false;
            msgHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    // Read the volatile field once, so a concurrent clean that nulls it between
                    // the check and the call cannot cause a null dereference.
                    WorkerThread.IMessageProcessor processor = messageProcessor;
                    if (processor != null) {
                        processor.onMessage(msg);
                    } else {
                        Log.w(TAG, "not set message processor");
                    }
                }
            };
        }
    }

    @Override
    void setMessageProcessor(WorkerThread.IMessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    @Override
    boolean isSetMessageProcessor() {
        return messageProcessor != null;
    }

    @Override
    void sendMessage(Message msg) {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not send message");
            return;
        }

        msgHandler.sendMessage(msg);
    }

    @Override
    void sendMessageDelayed(Message msg, long delay) {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not send message delay");
            return;
        }

        msgHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    void removeMessages(int what) {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not remove message");
            return;
        }

        msgHandler.removeMessages(what);
    }

    /**
     * 关闭用户任务执行耗时测量功能，防止无用的打印
     * 
     * @param rble 可执行对象
     */
    private void muteMeasure(Runnable rble) {
        if (rble instanceof MeasurableRunnable) {
            ((MeasurableRunnable) rble).disableMeasure();
        }
    }

    @Override
    Cancelable post(Runnable r) {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not post");
            return EmptyCancelable.get();
        }

        // The wrapped object that is posted is the same instance handed to the cancelable, so it
        // matches the queued callback.
        Runnable rble = AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(r));
        // Measuring is switched off for runnables run on this worker.
        muteMeasure(rble);
        msgHandler.post(rble);
        return PostCancelable.from(msgHandler, rble);
    }

    @Override
    Cancelable postFutureTask(FutureTask task) {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not post FutureTask");
            return EmptyCancelable.get();
        }
        Log.d(TAG, "postFutureTask size:" + pendingTask.size());
        // Posted unwrapped, so the task's own run method sets its result or exception.
        msgHandler.post(task);
        // Entries leave this collection only when clearPendingFutureTask clears it.
        pendingTask.add(new WeakReference<>(task));
        return PostCancelable.from(msgHandler, task);
    }

    @Override
    Cancelable postDelayed(Runnable r, long delay) {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not post delay");
            return EmptyCancelable.get();
        }

        Runnable rble = AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(r));
        muteMeasure(rble);
        msgHandler.postDelayed(rble, delay);
        return PostCancelable.from(msgHandler, rble);
    }

    @Override
    void setName(String name) {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not set name");
            return;
        }
        // 由于内部是跨线程的，所以需要锁
        synchronized (lock) {
            handlerThread.setName(name);
        }
    }

    @Override
    boolean isValid(String name) {
        if (breakdown) {
            Log.e(TAG, "breakdown, not valid");
            return false;
        }

        // 由于内部是跨线程的，所以需要锁
        synchronized (lock) {
            // For example, after setName("player"), isValid("player") is true; after clean resets
            // the name, it is false.
            return handlerThread.getName().equals(name);
        }
    }

    @Override
    void clean() {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not clean");
            return;
        }
        // Resetting the name makes an earlier owner's isValid check fail, so that owner can tell
        // the worker was reclaimed.
        handlerThread.setName(DEFAULT_NAME);
        // A null token removes every pending callback and message, whoever posted it.
        msgHandler.removeCallbacksAndMessages(null);
        clearPendingFutureTask();
        messageProcessor = null;
    }

    /**
     * 消息队求清空
     */
    @Override
    void cleanMsg() {
        msgHandler.removeCallbacksAndMessages(null);
        clearPendingFutureTask();
    }

    private void clearPendingFutureTask() {
        // toArray copies under the collection's lock, so the loop does not race with concurrent
        // adds.
        for (Object object : pendingTask.toArray()) {
            if (object instanceof WeakReference) {
                FutureTask futureTask = (FutureTask) ((WeakReference) object).get();
                if (futureTask != null) {
                    // cancel(true) interrupts this worker thread if the task is running on it.
                    // That can leave the interrupt flag set, which releaseInterrupt clears.
                    futureTask.cancel(true);
                }
            }
        }
        pendingTask.clear();
    }

    @Override
    void destroy() {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not destroy");
            return;
        }

        // After quit the looper stops, pending messages are dropped, and later posts are not
        // processed.
        handlerThread.quit();
    }

    /**
     * 工作线程被中断时，在该线程上投递任务清除中断标志
     */
    @Override
    void releaseInterrupt() {
        // msgHandler is null exactly when breakdown is true.
        if (msgHandler == null) {
            Log.d(TAG, "releaseInterrupt, msgHandler is null");
            return;
        }

        boolean interrupt = handlerThread.isInterrupted();
        Log.d(TAG, "releaseInterrupt, interrupt = " + interrupt);
        if (interrupt) {
            // Thread.interrupted runs on the handler thread itself, so it clears that thread's own
            // interrupt flag before later work runs.
            msgHandler.post(Thread::interrupted);
        }
    }

    @Override
    long getThreadId() {
        if (breakdown) {
            Log.e(TAG, "breakdown, can not get thread id");
            // Real thread ids are positive, so -1 signals that no thread is available.
            return -1;
        }
        return handlerThread.getId();
    }
}
