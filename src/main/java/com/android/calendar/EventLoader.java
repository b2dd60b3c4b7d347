package com.android.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.android.calendar.util.CustTime;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the events of a range of Julian days on one background thread through Event.loadEvents.
 * Callbacks are posted to the given handler, or to the main thread. A newer events request makes
 * the older ones stale: they end with their cancel callback.
 */
public class EventLoader {
    private static final String TAG = "EventLoader";

    private final Context mContext;

    private final Handler mHandler;

    private final AtomicInteger mSequenceNumber = new AtomicInteger();

    private final LinkedBlockingQueue<LoadRequest> mLoaderQueue = new LinkedBlockingQueue<>();

    private LoaderThread mLoaderThread;

    private CustTime mStartTime;

    private int mOffset;

    public EventLoader(Context context) {
        this(context, new Handler(Looper.getMainLooper()));
    }

    public EventLoader(Context context, Handler handler) {
        mContext = context;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void startBackgroundThread() {
        mLoaderThread = new LoaderThread(mLoaderQueue, this);
        mLoaderThread.start();
    }

    /**
     * Ends the thread after the requests queued before.
     */
    public void stopBackgroundThread() {
        if (mLoaderThread != null) {
            mLoaderThread.shutdown();
            mLoaderThread = null;
        }
    }

    /**
     * Sets the first day of the month whose day marks are loaded next.
     *
     * @param startTime the first day of the month
     */
    public void setStartTime(CustTime startTime) {
        mStartTime = startTime;
    }

    /**
     * Sets the number of grid cells before the first day of that month.
     *
     * @param offset the offset
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Loads the events of numDays days from startDay into events, replacing its content.
     *
     * @param numDays the number of days
     * @param events the list to fill; read it only in the success callback
     * @param startDay the first Julian day
     * @param successCallback run when the events are in the list
     * @param cancelCallback run when a newer request made this one stale, may be null
     */
    public void loadEventsInBackground(int numDays, ArrayList<Event> events, int startDay,
            Runnable successCallback, Runnable cancelCallback) {
        int id = mSequenceNumber.incrementAndGet();
        queue(new LoadEventsRequest(id, startDay, numDays, events, successCallback, cancelCallback));
    }

    /**
     * Marks the days that have events: eventDays[i] is set when Julian day startDay + i has one.
     * These requests never make each other stale.
     *
     * @param appWidgetId the widget the marks are for
     * @param startDay the Julian day of the first cell
     * @param eventDays one entry per day, filled in place
     * @param successCallback run when the marks are set
     * @param cancelCallback run when the marks could not be loaded, may be null
     */
    public void loadEventDaysInBackground(int appWidgetId, int startDay, boolean[] eventDays,
            Runnable successCallback, Runnable cancelCallback) {
        Log.info(TAG, "loadEventDaysInBackground widget " + appWidgetId + " month " + mStartTime
                + " offset " + mOffset);
        queue(new LoadEventDaysRequest(startDay, eventDays, successCallback, cancelCallback));
    }

    private void queue(LoadRequest request) {
        try {
            mLoaderQueue.put(request);
        } catch (InterruptedException ex) {
            Log.error(TAG, "queue interrupted");
        }
    }

    private void post(Runnable callback) {
        if (callback != null) {
            mHandler.post(callback);
        }
    }

    private static class LoaderThread extends Thread {
        private final LinkedBlockingQueue<LoadRequest> mQueue;

        private final EventLoader mEventLoader;

        LoaderThread(LinkedBlockingQueue<LoadRequest> queue, EventLoader eventLoader) {
            super(TAG);
            mQueue = queue;
            mEventLoader = eventLoader;
        }

        void shutdown() {
            try {
                mQueue.put(new ShutdownRequest());
            } catch (InterruptedException ex) {
                Log.error(TAG, "shutdown interrupted");
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    LoadRequest request = mQueue.take();
                    if (request instanceof ShutdownRequest) {
                        return;
                    }
                    request.processRequest(mEventLoader);
                } catch (InterruptedException ex) {
                    Log.error(TAG, "loader thread interrupted");
                }
            }
        }
    }

    private interface LoadRequest {
        void processRequest(EventLoader eventLoader);
    }

    private static class ShutdownRequest implements LoadRequest {
        @Override
        public void processRequest(EventLoader eventLoader) {
        }
    }

    private static class LoadEventsRequest implements LoadRequest {
        private final int mId;

        private final int mStartDay;

        private final int mNumDays;

        private final ArrayList<Event> mEvents;

        private final Runnable mSuccessCallback;

        private final Runnable mCancelCallback;

        LoadEventsRequest(int id, int startDay, int numDays, ArrayList<Event> events,
                Runnable successCallback, Runnable cancelCallback) {
            mId = id;
            mStartDay = startDay;
            mNumDays = numDays;
            mEvents = events;
            mSuccessCallback = successCallback;
            mCancelCallback = cancelCallback;
        }

        @Override
        public void processRequest(EventLoader eventLoader) {
            if (mId != eventLoader.mSequenceNumber.get()) {
                eventLoader.post(mCancelCallback);
                return;
            }
            Event.loadEvents(eventLoader.mContext, mEvents, mStartDay, mNumDays, mId,
                    eventLoader.mSequenceNumber);
            if (mId == eventLoader.mSequenceNumber.get()) {
                eventLoader.post(mSuccessCallback);
            } else {
                eventLoader.post(mCancelCallback);
            }
        }
    }

    private static class LoadEventDaysRequest implements LoadRequest {
        private final int mStartDay;

        private final boolean[] mEventDays;

        private final Runnable mSuccessCallback;

        private final Runnable mCancelCallback;

        LoadEventDaysRequest(int startDay, boolean[] eventDays, Runnable successCallback,
                Runnable cancelCallback) {
            mStartDay = startDay;
            mEventDays = eventDays;
            mSuccessCallback = successCallback;
            mCancelCallback = cancelCallback;
        }

        @Override
        public void processRequest(EventLoader eventLoader) {
            if (mEventDays == null) {
                eventLoader.post(mCancelCallback);
                return;
            }
            int numDays = mEventDays.length;
            ArrayList<Event> events = new ArrayList<>();
            // A request of its own number is never stale.
            Event.loadEvents(eventLoader.mContext, events, mStartDay, numDays, 0, new AtomicInteger());
            for (Event event : events) {
                int first = Math.max(event.startDay, mStartDay) - mStartDay;
                int last = Math.min(event.endDay, mStartDay + numDays - 1) - mStartDay;
                for (int day = first; day <= last; day++) {
                    mEventDays[day] = true;
                }
            }
            eventLoader.post(mSuccessCallback);
        }
    }
}
