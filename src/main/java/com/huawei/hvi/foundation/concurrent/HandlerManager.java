package com.huawei.hvi.foundation.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * HandlerThread manager
 *
 */
public final class HandlerManager {
    private static final String TAG = "HandlerManager";

    private static final String NAME_PREFIX = "background-thread-";

    private static final AtomicInteger INDEX = new AtomicInteger(1);

    private HandlerManager() {
    }

    /**
     * Get a background Handler
     *
     * @return The Handler processed in the background by a new HandlerThread
     */
    public static Handler getBackgroundHandler() {
        // Every call starts a new thread, numbered from 1. Callers must pass the handler to
        // clearHandler, or the thread keeps running.
        String handleThreadName = NAME_PREFIX + INDEX.getAndIncrement();
        // Start a new handler thread
        final HandlerThread handleThread = new HandlerThread(handleThreadName);
        handleThread.start();
        Looper looper = handleThread.getLooper();
        // getLooper returns null when the thread has died or cannot start its looper. The fallback
        // Handler binds to the calling thread's looper instead.
        if (looper == null) {
            Log.e(TAG, "handleThread can not get looper");
            // do quit immediately
            handleThread.quit();
            return new Handler();
        }
        Log.i(TAG, "get background handler:" + handleThreadName);
        // HandlerExt keeps the thread so that clearHandler can stop it.
        return new HandlerExt(handleThread, looper);
    }

    /**
     * Get a Handler of the main thread
     *
     * @return The Handler to handle the task on the main thread
     */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Reclaim Handler type
     *
     * @param handler Handler type that needs to be recycled
     */
    public static void clearHandler(Handler handler) {
        // Pending work is removed before the thread quits. A null token matches every callback and
        // message.
        handler.removeCallbacksAndMessages(null);
        // Release a child thread
        if (handler instanceof HandlerExt) {
            ((HandlerExt) handler).quit();
        }
    }

    /**
     * Extended Handler class, support the release of the thread corresponding to the Handler
     * This extension is not suitable for Handlers of the main thread because:
     * 1) The handler of the main thread is not required to be exited.
     * 2) Calling getLooper().quit() on the main thread prohibits getLooper() from being called
     * again by other threads.
     * getLooper() is a public method which would be called anywhere by any thread.
     *
     */
    public static class HandlerExt extends Handler {
        private final HandlerThread handlerThread;

        HandlerExt(HandlerThread handlerThread, Looper looper) {
            super(looper);
            this.handlerThread = handlerThread;
        }

        /**
         * quit drops any messages that are still queued and ends the thread's looper.
         */
        void quit() {
            handlerThread.quit();
        }
    }
}
