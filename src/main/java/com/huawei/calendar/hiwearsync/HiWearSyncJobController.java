/*
 * Turns watch sync requests into JobScheduler jobs that run HiWearSyncService, one at a time.
 * requestSyncJob queues the newest request bundle and schedules it at once unless the service is
 * already running. onJobCompleted then polls whatever is still queued, again only when the service
 * has stopped. The singleton is created under a lock and bound to the application context.
 */
package com.huawei.calendar.hiwearsync;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.android.calendar.Log;
import com.android.calendar.Utils;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedTransferQueue;

/**
 * HiWear sync job controller.
 */
public class HiWearSyncJobController {
    /**
     * Job ID.
     */
    public static final int SYNC_SERVICE_JOB_ID = 0;

    private static final String TAG = "HiWearSync";

    /**
     * Used as the override deadline, so the job must run within 500 ms even if no other constraint
     * is met.
     */
    private static final long MAX_DELAY_TIME_START = 500L;

    private static final Object LOCK = new Object();

    private static HiWearSyncJobController sInstance;

    private JobScheduler mJobScheduler = null;

    private ComponentName mJobService = null;

    /**
     * Holds at most one bundle, because addJobToWorkQueue clears it before each add.
     */
    private Queue<Bundle> mWorkQueue = new LinkedTransferQueue<Bundle>();

    private Context mApplicationContext = null;

    /**
     * If the system service is not a JobScheduler, mJobScheduler stays null and executeSyncJob
     * schedules nothing.
     */
    private HiWearSyncJobController(Context context) {
        this.mApplicationContext = context;
        this.mJobService = new ComponentName(mApplicationContext.getPackageName(),
            HiWearSyncService.class.getName());
        Object service = mApplicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (service instanceof JobScheduler) {
            mJobScheduler = (JobScheduler) service;
        }
    }

    /**
     * get Instance of HiWearSyncJobController.
     *
     * @param context applicationcontext
     * @return Instance of HiWearSyncJobController
     */
    public static HiWearSyncJobController getsInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                if (context != null) {
                    sInstance = new HiWearSyncJobController(context.getApplicationContext());
                } else {
                    sInstance = new HiWearSyncJobController(Utils.getAppContext());
                }
            }
            return sInstance;
        }
    }

    /**
     * Request sync job.
     *
     * @param bundleData sync job data
     */
    public void requestSyncJob(Bundle bundleData) {
        Log.info(TAG, "request sync job.");
        if (HiWearSyncHelper.isUseDistributeKvStore()) {
            Log.warning(TAG, "The user has turned off the synchronization switch. return");
            return;
        }
        if (bundleData == null) {
            Log.warning(TAG, "requestSyncJob, bundleData is null");
            return;
        }
        // The bundle is queued before the running check, so a request arriving mid-sync is kept
        // for onJobCompleted instead of dropped.
        addJobToWorkQueue(bundleData);
        if (isHiWearSyncServiceRunning()) {
            Log.warning(TAG, "sync job service on, return");
            return;
        }
        if (mWorkQueue != null && mWorkQueue.size() > 0) {
            executeSyncJob(mWorkQueue.poll());
            Log.info(TAG, "executeSyncJob finish, queue size :" + mWorkQueue.size());
        }
    }

    /**
     * Newest request wins: if requests A then B arrive while the service runs, only B is left to
     * execute afterwards.
     */
    private synchronized void addJobToWorkQueue(Bundle bundle) {
        if (mWorkQueue.size() > 0) {
            mWorkQueue.clear();
        }
        mWorkQueue.add(bundle);
        Log.info(TAG, "addJobToWorkQueue " + "mWorkQueue size =" + mWorkQueue.size());
    }

    /**
     * called when job is completed.
     */
    public void onJobCompleted() {
        executeNextSyncJob();
    }

    private void executeSyncJob(Bundle bundle) {
        Log.info(TAG, "execute sync job start.");
        if (bundle == null) {
            Log.error(TAG, "execute sync job failed for bundleData is null.");
            executeNextSyncJob();
            return;
        }
        try {
            // Transient extras carry the bundle to the service; JobScheduler does not persist
            // them, so they do not survive a reboot.
            JobInfo info = new JobInfo.Builder(SYNC_SERVICE_JOB_ID, mJobService)
                .setOverrideDeadline(MAX_DELAY_TIME_START)
                .setTransientExtras(bundle)
                .build();
            if (mJobScheduler != null) {
                mJobScheduler.schedule(info);
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "start sync IllegalArgumentException, executeNextJob.");
            executeNextSyncJob();
        }
    }

    private void executeNextSyncJob() {
        if (mWorkQueue == null) {
            Log.info(TAG, "mWorkQueue is null, finish sync.");
            return;
        }
        if (mWorkQueue.size() > 0) {
            // While the service is still running, the bundle stays queued until a later completion
            // or request.
            if (!isHiWearSyncServiceRunning()) {
                Log.info(TAG, "execute next sync job");
                executeSyncJob(mWorkQueue.poll());
            }
        } else {
            Log.info(TAG, "mWorkQueue do not has job, finis sync.");
        }
    }

    /**
     * whether HiWearSyncService is running.
     *
     * @return true, HiWearSyncService is running.
     */
    public boolean isHiWearSyncServiceRunning() {
        // Counts only services in this app's uid whose class name contains "HiWearSyncService".
        // getRunningServices is asked for Integer.MAX_VALUE entries so no match is cut off by a
        // limit.
        if (mApplicationContext == null) {
            return false;
        }
        Object service = mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (service instanceof ActivityManager) {
            List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) service)
                .getRunningServices(Integer.MAX_VALUE);
            if (serviceList == null) {
                return false;
            }
            final int uid = android.os.Process.myUid();
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                if (info.uid == uid && info.service.getClassName().contains("HiWearSyncService")) {
                    Log.debug(TAG, "HwSyncService is running");
                    return true;
                }
            }
            Log.debug(TAG, "HwSyncService is not running");
        }
        return false;
    }
}
