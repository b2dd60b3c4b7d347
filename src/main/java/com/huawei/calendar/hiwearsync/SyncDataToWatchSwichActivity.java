/*
 * Settings screen with one switch that controls whether calendar data is synced to the watch. Each
 * onStart checks both calendar permissions, asking for them if needed, and only then loads the
 * switch state and attaches its listener. With the distributed KV store, the state is read from
 * and written to the com.android.calendar.sync provider through ContentResolver.call. Otherwise it
 * lives in shared preferences, and turning the switch on requests a sync job from
 * HiWearSyncJobController. Turning it off goes through a confirmation dialog, and
 * triggerSyncEventToRemote lets any activity ask the provider for a remote data sync.
 */
package com.huawei.calendar.hiwearsync;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import huawei.android.widget.HwToolbar;

/**
 * Switch button to select whether to sync the data to watch
 * 开关按钮，选择是否将数据同步到手表
 */
public class SyncDataToWatchSwichActivity extends FragmentActivity  {

    private static final String TAG = "SyncDataToWatchSwichActivity";

    /**
     * Provider method name used by triggerSyncEventToRemote.
     */
    private static final String SYNC_REMOTE_DATA_REQ = "sync_remote_data";
    // 协商KVStore的Uri
    private static final String CALL_SYNC_URL = "content://com.android.calendar.sync";

    // sync_switch
    private static final String SYNC_SWITCH = "syncSwitch";
    /**
     * Both permissions are needed together; onRequestPermissionsResult reads index 0 as READ and
     * index 1 as WRITE.
     */
    private static final String[] CALENDARPERMISSIONS = new String[]{
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR
    };
    /**
     * Bundle key holding the switch state returned by the provider.
     */
    private static final String KEY_SWITCH_STATUS = "syncSwitchStatus";

    private HwSwitch mSyncDataSwitch;
    /**
     * Built lazily on the first switch change and reused afterwards.
     */
    private AlertDialog mCloseSyncDataDialog;
    /**
     * Receives button messages from the custom permission dialog; a negative-button message closes
     * this screen unless it is already finishing.
     */
    private Handler mShowCalPerDiahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == CustomPermissionDialog.FLAG_NEGATIVE_BUTTON && !isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityFeature(this, getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_data_to_watch);

        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        toolbar.setTitle(getResources().getString(R.string.title_sync_data_to_watch));
        toolbar.setBackgroundColor(getColor(R.color.colorWindowsBg));

        // The toolbar becomes the action bar, so its home-as-up arrow arrives in
        // onOptionsItemSelected.
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // set to full screen
        CalendarNotchUtils.setNotchEnable(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so returning to this screen with newly granted permissions loads
        // the switch.
        checkPermission();
    }

    private void initSyncStatus() {
        mSyncDataSwitch = (HwSwitch)findViewById(R.id.is_sync_data);
        // In KV store mode the state comes from the provider, which needs both calendar
        // permissions; without them the switch is left unset.
        if (HiWearSyncHelper.isUseDistributeKvStore()) {
            if (!isHaveReadAndWritePermission(this)) {
                Log.info(TAG, "Read and write Calendar permission can not been granted");
            } else {
                boolean isChecked = getStatusFromProvider();
                mSyncDataSwitch.setChecked(isChecked);
            }
        } else {
            // Outside KV store mode the shared preference is the only source.
            mSyncDataSwitch.setChecked(Utils.getSyncDataToWatchStatus(getApplicationContext()));
        }

        // On the first call the listener is attached after setChecked, so loading the stored state
        // does not trigger a save or the dialog.
        mSyncDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.info(TAG, "onCheckedChanged=:" + isChecked);
                if (!HiWearSyncHelper.isUseDistributeKvStore()) {
                    // The preference is saved at once, before the off dialog is confirmed; if the
                    // user discards, setChecked(true) runs this listener again and saves true.
                    Utils.saveSyncDataToWatchStatus(getApplicationContext(), isChecked);
                }

                if (mCloseSyncDataDialog == null) {
                    mCloseSyncDataDialog = createCloseSyncDataDialog();
                }
                // Turning off waits for the dialog's positive button; turning on is sent at once.
                if (!isChecked) {
                    mCloseSyncDataDialog.show();
                } else {
                    sendStatusToProvider(isChecked);
                }
            }
        });
    }

    private void checkPermission() {
        // Both the androidx PermissionChecker and the platform checkSelfPermission must report
        // both permissions granted before the switch is set up.
        boolean isHaveSelfPermission =
                PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
                        == PermissionChecker.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                        == PermissionChecker.PERMISSION_GRANTED;
        if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED && isHaveSelfPermission) {
            initSyncStatus();
        } else {
            requestPrimission();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int itemId = item.getItemId();
        // when return,press the return button
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * create Close SyncData Dialog
     *
     * @return AlertDialog
     */
    public AlertDialog createCloseSyncDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.close_sync_data_to_watch));
        Resources resource = getResources();
        String messageString = resource.getString(
                R.string.dialog_sync_data_to_watch_content);
        builder.setMessage(messageString);
        builder.setPositiveButton(getResources().getString(R.string.location_privacy_disable_dialog_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirmed choice is sent on; the switch already shows off.
                        sendStatusToProvider(false);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.discard_label),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (mSyncDataSwitch != null) {
                            // Restores the switch, which fires onCheckedChanged with true and so
                            // turns sync back on.
                            mSyncDataSwitch.setChecked(true);
                        }
                    }
                });
        // Cancelling the dialog, as opposed to pressing a button, also keeps sync on.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mSyncDataSwitch != null) {
                    mSyncDataSwitch.setChecked(true);
                }
            }
        });
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a showing dialog before the activity goes keeps its window from leaking.
        if (mCloseSyncDataDialog != null && mCloseSyncDataDialog.isShowing()) {
            mCloseSyncDataDialog.dismiss();
        }

        if (mShowCalPerDiahandler != null) {
            // Drops pending permission-dialog messages so finish is not called on a destroyed
            // activity.
            mShowCalPerDiahandler.removeCallbacksAndMessages(null);
        }
    }

    private void sendStatusToProvider(boolean status) {
        // In KV store mode the provider's syncSwitch method receives "true" or "false" as its
        // argument string.
        if (HiWearSyncHelper.isUseDistributeKvStore()) {
            if (!isHaveReadAndWritePermission(this)) {
                Log.info(TAG, "Read and write Calendar permission can not been granted");
                return;
            }
            ContentResolver contentResolver = getApplication().getContentResolver();
            try {
                // 传入status键值对给provider
                contentResolver.call(Uri.parse(CALL_SYNC_URL), SYNC_SWITCH,
                        String.valueOf(status), null);
            } catch (IllegalArgumentException exception) {
                // ContentResolver.call throws IllegalArgumentException for an unknown provider
                // authority; it is logged and the change is not forwarded.
                Log.error(TAG, "contentResolver call IllegalArgumentException");
            }
        } else {
            // Without the KV store, turning off relies only on the preference the listener saved;
            // turning on asks the job controller for a sync with an empty bundle.
            if (status) {
                Bundle bundle = new Bundle();
                // 立即进行数据同步
                HiWearSyncJobController.getsInstance(getApplicationContext()).requestSyncJob(bundle);
            }
            Log.info(TAG, "sdk version is too small use hiwear");
        }
    }

    private boolean getStatusFromProvider() {
        boolean status;
        ContentResolver contentResolver = getApplication().getContentResolver();
        // The shared preference is the fallback whenever the provider returns nothing, lacks the
        // key or cannot be reached.
        status = Utils.getSyncDataToWatchStatus(getApplicationContext());
        try {
            // 从provider查询开关状态
            Bundle result = contentResolver.call(Uri.parse(CALL_SYNC_URL), SYNC_SWITCH,
                    "kvstore", null);
            if (result == null) {
                Log.info(TAG, "contentResolver bundle call null");
                return status;
            }
            // For example, a result bundle without syncSwitchStatus keeps the preference value.
            status = BundleUtils.getBoolean(result, KEY_SWITCH_STATUS, status);
            Log.info(TAG, "the provider status = " + status);
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "contentResolver call IllegalArgumentException");
        }
        return status;
    }

    private void requestPrimission() {
        // Only permissions not yet granted are requested; with none missing, nothing happens.
        String[] nPermissions = CompatUtils.getNeedPermissions(this, CALENDARPERMISSIONS);
        if (nPermissions.length > 0) {
            // The system prompt, with request code 1, is used only when rationale is reported for
            // both permissions. Otherwise the custom dialog is shown and reports its buttons to
            // mShowCalPerDiahandler.
            if (CompatUtils.localShouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALENDAR)
                    && CompatUtils.localShouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                CompatUtils.getPermissionsBySystem(this, nPermissions, 1);
            } else {
                PermissionUtils.showCalendarPermissionDialog(getFragmentManager(), mShowCalPerDiahandler);
            }
        }
    }

    /**
     * Platform-only check used before contacting the provider; unlike checkPermission, it does not
     * consult PermissionChecker.
     */
    private static boolean isHaveReadAndWritePermission(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in requestPrimission. Both calendar permissions are
        // needed to initialise the switch, as in checkPermission.
        if (requestCode == 1) {
            if (CompatUtils.hasPermission(getApplicationContext(), CALENDARPERMISSIONS[0])
                    && CompatUtils.hasPermission(getApplicationContext(), CALENDARPERMISSIONS[1])) {
                initSyncStatus();
            } else {
                // A denial asks again, which may show the custom dialog whose negative button
                // closes the screen.
                requestPrimission();
            }
        }
    }

    /**
     * Request calendar data to REMOTE
     *
     * @param activity Activity
     */
    public static void triggerSyncEventToRemote(Activity activity) {
        if (activity == null) {
            Log.warning(TAG, "triggerSyncEventToRemote() get null activity.");
            return;
        }
        // Without both calendar permissions the method returns quietly and the provider is never
        // called.
        if (!isHaveReadAndWritePermission(activity)) {
            Log.info(TAG, "triggerSyncEventToRemote() read and write Calendar permission can not been granted");
            return;
        }
        ContentResolver contentResolver = activity.getApplication().getContentResolver();
        try {
            // Calls the provider's sync_remote_data method with argument "sync"; the returned
            // bundle is ignored.
            contentResolver.call(Uri.parse(CALL_SYNC_URL), SYNC_REMOTE_DATA_REQ,
                    "sync", null);
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "triggerSyncEventToRemote() contentResolver call IllegalArgumentException");
        }
    }
}
