/*
 * Runs numbered tasks on a dedicated background thread and delivers each result back on the thread
 * that created this handler. The constructor starts a HandlerThread and binds a WorkerHandler to
 * its Looper. start/startDelay post a message to that worker. The worker calls onTaskRunning off
 * the calling thread, then wraps its return value in a message aimed at this outer handler, whose
 * handleMessage hands it to onTaskComplete. quit drops pending worker messages and stops the
 * background Looper.
 */
package com.android.calendar.tools;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class AsyncMessageHandler extends Handler {
    private Handler mWorkerThreadHandler;

    private HandlerThread mHandlerThread;

    private Context mContext;

    /**
     * The implicit super() binds this handler to the creating thread's Looper, so onTaskComplete
     * runs there, and that thread must have a Looper.
     */
    public AsyncMessageHandler(Context context, String taskName) {
        mHandlerThread = new HandlerThread("AsyncTaskHandler[" + taskName + "]");
        // getLooper returns null until the thread is started, so start must come first.
        mHandlerThread.start();
        mWorkerThreadHandler = createHandler(mHandlerThread.getLooper());
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void start(int what) {
        start(what, null);
    }

    public void start(int what, Object args) {
        startDelay(what, args, 0);
    }

    /**
     * delayTime is in milliseconds, and start passes 0.
     */
    public void startDelay(int what, Object args, long delayTime) {
        Message msg = mWorkerThreadHandler.obtainMessage(what);
        msg.obj = args;
        mWorkerThreadHandler.sendMessageDelayed(msg, delayTime);
    }

    private Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    public abstract void onTaskComplete(int msg, Object result);

    public abstract Object onTaskRunning(int msg, Object args);

    @Override
    public void handleMessage(Message msg) {
        onTaskComplete(msg.what, msg.obj);
        super.handleMessage(msg);
    }

    /**
     * Only the worker's queue is cleared; results already posted to this handler are still
     * delivered.
     */
    public void quit() {
        if (mWorkerThreadHandler != null) {
            mWorkerThreadHandler.removeCallbacksAndMessages(null);
        }
        mHandlerThread.getLooper().quit();
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = onTaskRunning(what, msg.obj);
            // Targets the outer handler, so sendToTarget delivers the result on its thread, not
            // the worker's.
            Message mainThreadMsg = Message.obtain(AsyncMessageHandler.this);
            mainThreadMsg.what = what;
            mainThreadMsg.obj = obj;
            mainThreadMsg.sendToTarget();
        }
    }
}
