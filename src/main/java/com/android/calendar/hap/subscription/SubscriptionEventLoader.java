/*
 * Fills caller-supplied per-day holiday lists and per-day local-calendar maps on one background
 * thread, then posts a success or cancel callback to the handler of the thread that created the
 * loader. Both kinds of request share one blocking queue but draw ids from separate counters. A
 * finished request reports success only if no newer request of its kind was queued meanwhile, so
 * stale loads end in cancel. startBackgroundThread must run before queued requests are processed,
 * and stopBackgroundThread queues a marker that ends the thread after the requests ahead of it.
 */
package com.android.calendar.hap.subscription;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.android.calendar.Log;
import com.android.calendar.hap.subscription.calendars.ICalLocalCalendar;
import com.android.calendar.hap.subscription.holidays.ICalHolidayCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SubscriptionEventLoader {
    private static final String TAG = "SubscriptionEventLoader";
    private LoaderThread mLoaderThread;
    private ICalHolidayCalendar mSubscriptionHoliday;
    private ICalLocalCalendar mSubscriptionCalendar;
    /**
     * Bound to the constructing thread's looper; every success and cancel callback runs there, not
     * on the loader thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Each holds the id of the newest request of its kind. A request compares its own id against
     * this value when it finishes.
     */
    private AtomicInteger mHolidayNumber = new AtomicInteger();
    private AtomicInteger mCalendarNumber = new AtomicInteger();
    /**
     * Unbounded, so put does not block in practice; requests are handled strictly in queue order.
     */
    private LinkedBlockingQueue<LoadRequest> mLoaderQueue = new LinkedBlockingQueue<>();

    public SubscriptionEventLoader(Context context) {
        mSubscriptionHoliday = new ICalHolidayCalendar(context);
        mSubscriptionCalendar = new ICalLocalCalendar(context);
    }

    public void startBackgroundThread() {
        mLoaderThread = new LoaderThread(mLoaderQueue, this);
        mLoaderThread.start();
    }

    public void onResume(boolean needUpdateCalendarFile) {
        mSubscriptionHoliday.onResume(needUpdateCalendarFile);
        mSubscriptionCalendar.onResume();
    }

    public void stopBackgroundThread() {
        if (mLoaderThread != null) {
            mLoaderThread.shutdown();
        }
    }

    /**
     * holidays must hold at least count non-null lists, because day i is appended to
     * holidays.get(i). For example, count 7 with firstJulianDay J fills indices 0 to 6 for days J
     * to J+6.
     */
    public void loadHolidaysInBackground(int count,
        ArrayList<ArrayList<String>> holidays, int firstJulianDay, Runnable onSuccess,
        Runnable onCancel) {

        // payload order: request id, first day, number of days
        int[] payload = new int[] { mHolidayNumber.incrementAndGet(), firstJulianDay, count };
        LoadHolidaysRequest request = new LoadHolidaysRequest(payload, holidays, onSuccess,
                onCancel);
        try {
            mLoaderQueue.put(request);
        } catch (InterruptedException ex) {
            Log.error(TAG, "loadEventsInBackground() interrupted!");
        }
    }

    /**
     * calendars needs at least count non-null maps. Entries for startDay + i are merged into
     * calendars.get(i).
     */
    public void loadCalendarsInBackground(int count,
        ArrayList<HashMap<String, String>> calendars, int firstJulianDay, Runnable onSuccess,
        Runnable onCancel) {

        // payload order: request id, first day, number of days
        int[] payload = new int[] { mCalendarNumber.incrementAndGet(), firstJulianDay, count };
        LoadCalendarsRequest request = new LoadCalendarsRequest(payload, calendars, onSuccess,
                onCancel);
        try {
            mLoaderQueue.put(request);
        } catch (InterruptedException ex) {
            Log.error(TAG, "loadEventsInBackground() interrupted!");
        }
    }

    private static class LoaderThread extends Thread {

        SubscriptionEventLoader mEventLoader;
        LinkedBlockingQueue<LoadRequest> mLoadQueue;

        LoaderThread(LinkedBlockingQueue<LoadRequest> queue, SubscriptionEventLoader loader) {
            mLoadQueue = queue;
            mEventLoader = loader;
        }

        /**
         * Queued behind pending requests rather than interrupting, so those requests still run
         * before the thread returns.
         */
        void shutdown() {
            try {
                mLoadQueue.put(new ShutdownRequest());
            } catch (InterruptedException ex) {
                Log.error(TAG, "LoaderThread.shutdown() interrupted!");
            }
        }

        @Override
        public void run() {
            // Lowers the loader thread's priority so that filling the lists competes less with the
            // creating thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    LoadRequest request = mLoadQueue.take();
                    if (request instanceof ShutdownRequest) {
                        return;
                    }
                    request.processRequest(mEventLoader);
                } catch (InterruptedException ex) {
                    Log.error(TAG, "background LoaderThread interrupted!");
                }
            }
        }
    }

    /**
     * processRequest runs on the loader thread and must post a callback when done. skipRequest
     * posts only the cancel callback.
     */
    private interface LoadRequest {
        void processRequest(SubscriptionEventLoader eventLoader);

        void skipRequest(SubscriptionEventLoader eventLoader);
    }

    /**
     * Marker recognised by the run loop, which returns on it before calling processRequest, so
     * both methods are empty.
     */
    private static class ShutdownRequest implements LoadRequest {
        @Override
        public void processRequest(SubscriptionEventLoader eventLoader) {
        }

        @Override
        public void skipRequest(SubscriptionEventLoader eventLoader) {
        }
    }

    private static class LoadHolidaysRequest implements LoadRequest {
        private int numDays;
        private int startDay;
        private int id;
        private ArrayList<ArrayList<String>> holidays;
        private Runnable successCallback;
        private Runnable cancelCallback;

        LoadHolidaysRequest(int[] payload, ArrayList<ArrayList<String>> holidays,
            Runnable onSuccess, Runnable onCancel) {
            id = payload[0];
            startDay = payload[1];
            numDays = payload[2];
            this.holidays = holidays;
            successCallback = onSuccess;
            cancelCallback = onCancel;
        }

        @Override
        public void processRequest(SubscriptionEventLoader eventLoader) {
            // Without a holiday source nothing is filled, and the caller gets the cancel callback.
            if (eventLoader.mSubscriptionHoliday == null) {
                eventLoader.mHandler.post(cancelCallback);
                return;
            }

            for (int day = 0; day < numDays; day++) {
                ArrayList<String> list =
                    eventLoader.mSubscriptionHoliday.getHodildayInfo(startDay + day);
                // Days with no holiday info leave their list unchanged.
                if (list == null || list.isEmpty()) {
                    continue;
                }
                holidays.get(day).addAll(list);
            }
            // Example: requests with ids 1 and 2 are queued. When id 1 finishes the counter reads
            // 2, so it posts cancel, and only id 2 posts success. A stale request still fills its
            // lists before cancelling.
            if (id == eventLoader.mHolidayNumber.get()) {
                eventLoader.mHandler.post(successCallback);
            } else {
                eventLoader.mHandler.post(cancelCallback);
            }
        }

        @Override
        public void skipRequest(SubscriptionEventLoader eventLoader) {
            eventLoader.mHandler.post(cancelCallback);
        }
    }

    private static class LoadCalendarsRequest implements LoadRequest {
        private int numDays;
        private int startDay;
        private int id;
        private ArrayList<HashMap<String, String>> calendars;
        private Runnable calendarsSuccessCallback;
        private Runnable calendarsCancelCallback;

        LoadCalendarsRequest(int[] payload, ArrayList<HashMap<String, String>> calendars,
            Runnable onSuccess, Runnable onCancel) {
            id = payload[0];
            startDay = payload[1];
            numDays = payload[2];
            this.calendars = calendars;
            calendarsSuccessCallback = onSuccess;
            calendarsCancelCallback = onCancel;
        }

        @Override
        public void processRequest(SubscriptionEventLoader eventLoader) {
            if (eventLoader.mSubscriptionCalendar == null) {
                eventLoader.mHandler.post(calendarsCancelCallback);
                return;
            }

            for (int day = 0; day < numDays; day++) {
                HashMap<String, String> map =
                    eventLoader.mSubscriptionCalendar.getCalendarInfo(startDay + day);
                if (map == null || map.isEmpty()) {
                    continue;
                }
                // putAll overwrites keys already present in that day's map with the loaded values.
                calendars.get(day).putAll(map);
            }

            // Same staleness check as for holidays, using the calendar counter, so a newer holiday
            // request never cancels a calendar load.
            if (id == eventLoader.mCalendarNumber.get()) {
                eventLoader.mHandler.post(calendarsSuccessCallback);
            } else {
                eventLoader.mHandler.post(calendarsCancelCallback);
            }
        }

        @Override
        public void skipRequest(SubscriptionEventLoader eventLoader) {
            eventLoader.mHandler.post(calendarsCancelCallback);
        }
    }
}
