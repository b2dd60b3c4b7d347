/*
 * Keeps the subscription card cache filled for a 31-day window that starts at a given first day.
 * It does this by asking the data list presenter to load card data in day ranges. updateCache
 * records the window's day numbers and runs the load on a single background worker. refreshCache
 * and updateCacheByService reuse the recorded day numbers synchronously and do nothing until
 * updateCache has set them. Only one instance exists, holding the application context and one
 * presenter.
 */
package com.huawei.calendarsubscription.model;

import android.content.Context;
import android.os.Bundle;

import com.huawei.calendarsubscription.CalendarSubscriptionModule;
import com.huawei.calendarsubscription.db.SubscriptionInfoDbHelper;
import com.huawei.calendarsubscription.presenter.SubCardDataListPresenter;
import com.huawei.calendarsubscription.presenter.task.DataAsyncTask;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SubCacheModel extends BaseModel{
    private static final String TAG = "b";

    private static SubCacheModel instance;
    /**
     * One core thread, one maximum thread and an unbounded queue, so queued cache updates run one
     * at a time in submission order.
     */
    private static final Executor updateExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
    private final Context context;

    private final SubCardDataListPresenter dataPresenter;
    /**
     * Zero in any of these three fields means updateCache has not run yet, and refreshCache and
     * updateCacheByService then skip their work.
     */
    private int selectDay = 0;
    private int today = 0;
    private int firstDayOfMonth = 0;

    public static synchronized SubCacheModel getInstance(Context context) {
        if (instance == null) {
            instance = new SubCacheModel(context);
        }
        return instance;
    }

    private SubCacheModel(Context context) {
        // The singleton keeps the application context, not whatever context the first caller
        // passed in.
        this.context = context.getApplicationContext();
        dataPresenter = new SubCardDataListPresenter(this.context);
        HwLog.info(TAG, "Construct sub auto update cache data task success");
    }

    public void updateCache(final int selectDay, final int today, final int firstDayOfMonth) {
        HwLog.info(TAG, "start update sub cache data, select day " + selectDay + " today " + today
                + " first day " + firstDayOfMonth);
        // The days are stored before the support check, so later refreshCache or
        // updateCacheByService calls see them even when this call returns early.
        this.selectDay = selectDay;
        this.today = today;
        this.firstDayOfMonth = firstDayOfMonth;
        if (!CalendarSubscriptionModule.isSubscriptionSupported(this.context)) {
            HwLog.info(TAG, "This device is not support subscript service");
            return;
        }
        // The base-class tasks and the presenter's tasks are cleared before the new update is
        // queued.
        resetTasks();
        DataAsyncTask updateTask = new DataAsyncTask();
        updateTask.setTaskListener(new DataAsyncTask.TaskListenerAdapter() {
            public Object doInBackground(Bundle in) {
                return loadSubscriptionsAndUpdate(in);
            }

            public void result(Object result) {
                onTaskResult((Boolean) result);
            }

            // An empty or null subscription list returns false, so nothing is loaded and the
            // finish message is not logged.
            public Boolean loadSubscriptionsAndUpdate(Bundle in) {
                List<SubscriptionInfo> subscriptionInfolist = SubscriptionInfoDbHelper.getInstance()
                        .queryAll(context);
                if (subscriptionInfolist == null || subscriptionInfolist.size() == 0) {
                    return false;
                }
                updateCacheForMonth(subscriptionInfolist, selectDay, today, firstDayOfMonth);
                return true;
            }

            public void onTaskResult(Boolean result) {
                if (result.booleanValue()) {
                    HwLog.info(TAG, "Update sub cache data finish.");
                }
            }
        });
        // Queued on updateExecutor, so it waits behind any update that is still running.
        updateTask.executeOnExecutor(updateExecutor, new Bundle[] {new Bundle()});
    }

    private void resetTasks() {
        clearTask();
        dataPresenter.clearTasks();
    }


    public void updateCacheByService(ArrayList<SubscriptionInfo> subcardList) {
        HwLog.info(TAG, "updateCacheDataByService");
        if (this.selectDay == 0 || this.today == 0 || this.firstDayOfMonth == 0) {
            HwLog.info(TAG, "updateCacheDataByService mSelectDay == 0 || mToday == 0 || mFirstDayOfMonth == 0");
        } else {
            updateCacheForMonth(subcardList, this.selectDay, this.today, this.firstDayOfMonth);
        }
    }

    public void refreshCache() {
        if (this.selectDay == 0 || this.today == 0 || this.firstDayOfMonth == 0) {
            HwLog.info(TAG, "mSelectDay == 0 || mToday == 0 || mFirstDayOfMonth == 0");
            return;
        }
        // Unlike updateCache, this queries the database and starts loading on the calling thread.
        List<SubscriptionInfo> subcardList = SubscriptionInfoDbHelper.getInstance().queryAll(context);
        if (subcardList != null && subcardList.size() != 0) {
            updateCacheForMonth(subcardList, selectDay, today, firstDayOfMonth);
        }
    }

    private void updateCacheForMonth(List<SubscriptionInfo> subcardList, int selectDay, int today, int firstDayOfMonth) {
        HwLog.info(TAG, "updateCacheDataForMonth selectDay: " + selectDay + " today: " + today + " firstDayOfMonth: "
                + firstDayOfMonth);
        // The window covers 31 day numbers, from firstDayOfMonth to firstDayOfMonth + 30
        // inclusive.
        int lastDayOfMonth = firstDayOfMonth + 30;
        int daysRequest = ConfigurationService.getInstance().getOneTimeRequestDays(context);
        HwLog.info(TAG, "updateCacheDataForMonth daysRequest " + daysRequest);
        // A configured value outside 0..30, such as -1 or 45, falls back to 6.
        if (daysRequest < 0 || daysRequest > 30) {
            daysRequest = 6;
        }
        SubCardDataListPresenter presenter = dataPresenter;
        if (presenter == null) {
            HwLog.error(TAG, "no data list presenter!");
        } else if (lastDayOfMonth < today) {
            HwLog.info(TAG, "updateCacheDataForMonth lastDayOfMonth < today");
        } else {
            // A selected day that is earlier than today but inside the window is loaded on its
            // own, because the chunk loop below starts at today and would skip it.
            if (selectDay >= firstDayOfMonth && selectDay < today) {
                presenter.loadCardData(subcardList, selectDay, selectDay);
            }
            // Load the rest of the month in chunks of daysRequest days
            int chunkStartDay = Math.max(firstDayOfMonth, today);
            while (chunkStartDay <= lastDayOfMonth) {
                // Each chunk spans daysRequest + 1 days. For example, first 100, today 110 and
                // daysRequest 6 give a last day of 130 and chunks 110-116, 117-123 and 124-130.
                int endDayOfMonth = chunkStartDay + daysRequest;
                if (endDayOfMonth > lastDayOfMonth) {
                    endDayOfMonth = lastDayOfMonth;
                }
                dataPresenter.loadCardData(subcardList, chunkStartDay, endDayOfMonth);
                // Because daysRequest is at least 0, each pass moves the start forward by at least
                // one day, so the loop ends after at most 31 passes.
                chunkStartDay = endDayOfMonth + 1;
            }
        }
    }
}
