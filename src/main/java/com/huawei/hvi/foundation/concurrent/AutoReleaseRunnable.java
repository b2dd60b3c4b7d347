package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.ref.WeakReference;

/**
 * Auto release runnable class
 * This task requires passing a AutoReleaseNestedHolder object,
 * and it is automatically released when the AutoReleaseNestedHolder object is destroyed.
 * This is used to wrap the {@link Runnable objects} that need to hold external references,
 * so that the external references are automatically released after the task is cancelled.
 *
 */
public abstract class AutoReleaseRunnable extends MeasurableRunnable {
    private static final String TAG = "AutoReleaseRunnable";

    private final WeakReference<AutoReleaseRunnable> ref;

    /**
     * Constructor
     *
     * @param holder nested object holder,it "release" along with it
     */
    public AutoReleaseRunnable(AutoReleaseNestedHolder holder) {
        super();
        // Without a holder, ref stays null and transfer passes this runnable through unwrapped, so
        // it is held strongly.
        if (holder == null) {
            ref = null;
            Log.i(TAG, "deposit holder is null");
        } else {
            // Mutual reference
            holder.deposit(this);
            // New reference for automatic release
            ref = new WeakReference<>(this);
        }
    }

    /**
     * Only an AutoReleaseRunnable created with a holder gets wrapped. Any other runnable,
     * including one without a holder, is returned unchanged.
     */
    static Runnable transfer(Runnable runnable) {
        WeakReference<AutoReleaseRunnable> ref = null;
        if (runnable instanceof AutoReleaseRunnable) {
            ref = ((AutoReleaseRunnable) runnable).getRef();
        }
        return (ref == null)
                ? runnable
                : new AutoReleaseRunnableWrapper(ref);
    }

    private WeakReference<AutoReleaseRunnable> getRef() {
        return ref;
    }

    /**
     * Auto release runnable wrapper
     * Wrap the AutoReleaseRunnable so that only a weak reference to it is held.
     *
     */
    private static final class AutoReleaseRunnableWrapper implements Measurable {
        private final WeakReference<AutoReleaseRunnable> autoReleaseRunnableRef;

        private final long runnableId;

        /**
         * The id is read once, at construction. If the runnable is already gone at that point, the
         * id is -1 for the wrapper's whole life.
         */
        private AutoReleaseRunnableWrapper(
                WeakReference<AutoReleaseRunnable> autoReleaseRunnableRef) {
            this.autoReleaseRunnableRef = autoReleaseRunnableRef;
            if (autoReleaseRunnableRef == null) {
                runnableId = -1;
            } else {
                AutoReleaseRunnable runnable = autoReleaseRunnableRef.get();
                if (runnable == null) {
                    runnableId = -1;
                } else {
                    runnableId = runnable.getId();
                }
            }
        }

        @Override
        public void run() {
            if (autoReleaseRunnableRef == null) {
                return;
            }

            // Execute the real task
            AutoReleaseRunnable runnable = autoReleaseRunnableRef.get();
            // When the holder has been released and the runnable collected, the work is dropped
            // and only a log line is written.
            if (runnable != null) {
                runnable.runWithScissors();
            } else {
                Log.i(TAG, "runnable is released");
            }
        }

        @Override
        public void recordSubmitTime() {
            // Bookkeeping calls are forwarded only while the runnable is alive. Otherwise they are
            // silently lost.
            if (autoReleaseRunnableRef == null) {
                return;
            }

            AutoReleaseRunnable runnable = autoReleaseRunnableRef.get();
            if (runnable != null) {
                runnable.recordSubmitTime();
            }
        }

        @Override
        public void recordQueueNum(int queueNum) {
            if (autoReleaseRunnableRef == null) {
                return;
            }

            AutoReleaseRunnable runnable = autoReleaseRunnableRef.get();
            if (runnable != null) {
                runnable.recordQueueNum(queueNum);
            }
        }

        @Override
        public long getId() {
            return runnableId;
        }
    }
}
