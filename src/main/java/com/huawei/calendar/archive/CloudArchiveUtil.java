/*
 * Drives the cloud-archive prompts: a background check decides whether to offer archiving, a tip
 * dialog lets the user accept or decline, and a progress dialog shows the archiving percent.
 * Accepting or declining records a decline count and a time in shared preferences, then switches
 * auto-archive through ArchivedManager on a pool thread. checkShowArchiveDialog reads those values
 * back to space out later prompts. The dialog and progress views are held in static fields, so
 * only the most recently shown dialog of each kind is tracked.
 */
package com.huawei.calendar.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.CalendarReporter;
import com.android.calendar.CalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.calendar.R;
import com.huawei.calendar.subscription.RecessNetworkDialog;
import com.huawei.calendar.utils.HwDialogUtils;

import huawei.android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * The com.huawei.calendar.archive.CloudArchiveUtil
 * 云空间归档工具类
 */
public class CloudArchiveUtil {
    private static final String TAG = "CloudArchiveUtil";
    private static final String SHARED_PREFS_NAME = "calendar_cloud_archive";

    /**
     * Number of times the tip has been declined since it was last accepted.
     */
    private static final String KEY_TIMES_CANCEL = "key_times_cancel";
    /**
     * Time in milliseconds of the last accept or decline; both buttons write it.
     */
    private static final String KEY_LAST_CANCEL = "key_stamp_last_cancel";

    /**
     * 7 days = 604,800,000 ms; after this gap a prompt may return while fewer than FLAG_TIMES
     * declines have been recorded.
     */
    private static final long MILLS_WEEK = 7 * 24 * 60 * 60 * 1000L;
    /**
     * 14 days = 1,209,600,000 ms; after this gap a prompt may return however many declines there
     * were.
     */
    private static final long MILLS_TWO_WEEKS = 14 * 24 * 60 * 60 * 1000L;
    private static final int FLAG_TIMES = 3;
    /**
     * Only one tip dialog is tracked; a new one dismisses the previous one, and the field is
     * cleared when its own dialog is dismissed.
     */
    private static AlertDialog sSyncTipDialog;

    private static TextView sTextProgress;
    private static ProgressBar sProgressBar;

    private CloudArchiveUtil() {
    }

    /**
     * 显示同步提示质询框
     */
    public static void showSyncTipDialog(final Activity activity, final boolean isArchiving) {
        if (activity == null) {
            Log.error("CloudArchiveUtil", "showSyncTipDialog, activity is null");
            return;
        }

        HwDialogUtils.safeDialogDismiss(activity, sSyncTipDialog);

        int titleResId;
        int msgResId;
        // checkShowArchiveDialog passes true when the cloud state is 2, which chooses the
        // count-reached texts over the count-reaching ones.
        if (isArchiving) {
            titleResId = R.string.archive_count_reached_title;
            msgResId = R.string.archive_count_reached_msg;
        } else {
            titleResId = R.string.archive_count_reaching_title;
            msgResId = R.string.archive_count_reaching_msg;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setMessage(msgResId)
                .setPositiveButton(R.string.cloud_reminder_open, (dialog, which) -> startSyncEvents(activity))
                .setNegativeButton(R.string.discard_label, (dialog, which) -> onIgnoreClick(activity));

        sSyncTipDialog = builder.create();
        HwDialogUtils.safeDialogShow(activity, sSyncTipDialog);
        // The identity check stops a late dismiss of an older dialog from clearing the newer one
        // stored here.
        sSyncTipDialog.setOnDismissListener(dialog -> {
            if (sSyncTipDialog == dialog) {
                sSyncTipDialog = null;
            }
        });
    }

    private static void startSyncEvents(Context context) {
        SharedPreferences preferences = CalendarUtils.getSharedPreferences(context, SHARED_PREFS_NAME);
        // Accepting resets the decline count and stamps the time before the provider calls run.
        CalendarUtils.setSharedPreference(preferences, KEY_TIMES_CANCEL, 0);
        CalendarUtils.setSharedPreference(preferences, KEY_LAST_CANCEL, System.currentTimeMillis());
        CalendarReporter.reportArchiveDialog(true);
        // Auto-archive is enabled before the run starts; both provider calls happen on a pool
        // thread, off the UI thread.
        CalendarThreadPool.getInstance().execute(() -> {
            ArchivedManager.getInstance().setAutoEnable(true);
            ArchivedManager.getInstance().startArchiving();
        });
    }

    /**
     * 显示归档进度框
     */
    public static void showSyncingDialog(Activity activity) {
        if (activity == null) {
            Log.error("CloudArchiveUtil", "showSyncingDialog, activity is null");
            return;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_archive_cloud, null);
        // Kept static so setSyncProgress can update the most recently shown dialog. Both fields
        // are cleared when that dialog is dismissed.
        sTextProgress = (TextView) view.findViewById(R.id.text_progress);
        sProgressBar = view.findViewById(R.id.progress_bar);
        ImageView imageView = (ImageView) view.findViewById(R.id.ib_close);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view).setCancelable(false);
        AlertDialog dialog = builder.create();
        imageView.setOnClickListener((view1) -> HwDialogUtils.safeDialogDismiss(activity, dialog));
        // Captured so the dismiss listener acts only if no newer dialog has replaced these views.
        final TextView textProgress = sTextProgress;
        dialog.setOnDismissListener(dismissed -> {
            if (sTextProgress == textProgress) {
                sTextProgress = null;
                sProgressBar = null;
            }
        });
        HwDialogUtils.safeDialogShow(activity, dialog);

        // Starts the new dialog at 0%.
        setSyncProgress(0);
    }

    /**
     * 设置当前同步进度
     *
     * @param percent 当前进度
     */
    public static void setSyncProgress(int percent) {
        // Does nothing when no progress dialog is showing, for example before showSyncingDialog or
        // after dismissal.
        if (sTextProgress == null || sProgressBar == null) {
            return;
        }

        // The value is formatted in the locale's percent style; for example, 45 becomes 0.45 and
        // shows as 45%, while the bar gets 45 unchanged.
        String percentStr = NumberFormat.getPercentInstance().format(percent / 100.0);
        sTextProgress.setText(percentStr);
        sProgressBar.setProgress(percent);
    }

    private static void onIgnoreClick(Context context) {
        CalendarReporter.reportArchiveDialog(false);

        SharedPreferences preferences = CalendarUtils.getSharedPreferences(context, SHARED_PREFS_NAME);
        long currTime = System.currentTimeMillis();
        int times = 0;
        // With no preferences the count starts from 0, so this decline is counted as 1.
        if (preferences != null) {
            times = preferences.getInt(KEY_TIMES_CANCEL, 0);
        }

        CalendarUtils.setSharedPreference(preferences, KEY_LAST_CANCEL, currTime);
        CalendarUtils.setSharedPreference(preferences, KEY_TIMES_CANCEL, ++times);
        // Declining turns auto-archive off on a pool thread.
        CalendarThreadPool.getInstance().execute(() -> {
            ArchivedManager.getInstance().setAutoEnable(false);
        });
    }

    /**
     * 检查并显示归档提示框
     *
     * @param activity 当前Activity
     */
    public static void checkShowArchiveDialog(Activity activity, boolean isCheckNet) {
        if (activity == null || activity.isDestroyed()) {
            Log.error("CloudArchiveUtil", "checkShowArchiveDialog, activity is null");
            return;
        }

        if (isCheckNet && RecessNetworkDialog.isNeedShowNetworkDialog(Utils.getAppContext(), 1)) {
            // skip while the network dialog is due
            return;
        }

        SharedPreferences preferences = CalendarUtils.getSharedPreferences(activity, SHARED_PREFS_NAME);
        if (preferences == null) {
            Log.error("CloudArchiveUtil", "checkShowArchiveDialog, preferences is null");
            return;
        }
        // Weak reference so the queued task does not keep the activity alive.
        WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
        CalendarThreadPool.getInstance().execute(() -> {
            int cloudSyncState = ArchivedManager.getInstance().getCloudSyncState();
            Log.info(TAG, "checkShowArchiveDialog: CloudSyncState = " + cloudSyncState);
            boolean isArchiving = false;
            // getCloudSyncState already returns 0 when auto-archive is on, so a positive state
            // means it is off; getAutoEnable then asks the provider again.
            if (cloudSyncState > 0) {
                boolean isSettingOpened = ArchivedManager.getInstance().getAutoEnable();
                if (!isSettingOpened) {
                    boolean isTimeReady = false;
                    long currTime = System.currentTimeMillis();
                    long lastCloseTime = preferences.getLong(KEY_LAST_CANCEL, 0L);
                    int closeTimes = preferences.getInt(KEY_TIMES_CANCEL, 0);
                    // Example: on the first check the time and count are both 0, so the prompt
                    // shows; 2 declines with the last one 8 days ago shows; 3 declines with the
                    // last one 10 days ago waits until 14 days have passed.
                    if ((closeTimes < FLAG_TIMES && currTime - lastCloseTime > MILLS_WEEK)
                            || currTime - lastCloseTime > MILLS_TWO_WEEKS) {
                        isTimeReady = true;
                    }
                    if (isTimeReady) {
                        isArchiving = true;
                    }
                }
            }

            final boolean finalIsArchiving = isArchiving;
            // State 2 picks the count-reached texts; any other positive state picks the
            // count-reaching ones.
            boolean isNeedWarnArchive = (cloudSyncState == 2);

            // The reference is read again on the UI thread; if the activity was collected in
            // between, showSyncTipDialog gets null and only logs.
            if (finalIsArchiving && activityWeakRef.get() != null) {
                activityWeakRef.get().runOnUiThread(() -> {
                    showSyncTipDialog(activityWeakRef.get(), isNeedWarnArchive);
                });
            }
        });
    }
}
