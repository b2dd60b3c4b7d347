/*
 * Hosts a ReceivedSharedEventsFragment in a slide-in window drawn under transparent system bars
 * and adjusted for notches and curved edges. onCreate first secures read-storage permission: once
 * granted the fragment is added, otherwise the system is asked or, after an earlier refusal, a
 * custom dialog is shown whose every outcome closes the activity. A calendar-permission result
 * with code 20 starts a query for the calendar saved in preferences, and the cursor that comes
 * back through parseCursor goes to the fragment. Back presses and new intents are passed to the
 * fragment while it exists.
 */
package com.huawei.calendar.share;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.leak.LeakOptimizeHandler;
import com.huawei.calendar.share.util.QueryAccountUtil;
import com.huawei.calendar.share.util.RequestCalendarPermissionUtil;

/**
 * ReceivedSharedEventsActivity
 */
public class ReceivedSharedEventsActivity extends CalendarActivity implements RequestCalendarPermissionUtil.InterfaceDoSomething,
        QueryAccountUtil.IParseCursor {
    private static final String TAG = "ReceivedSharedEventsActivity";
    /**
     * getNeedPermissions narrows this array to the permissions still missing before any request is
     * made.
     */
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code matched in onRequestPermissionsResult for the storage request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String SELECTION = "account_type= 'com.android.huawei.phone'";
    /**
     * The two placeholders are filled with the saved calendar id and account name in
     * queryDefaultHwAccount.
     */
    private String SELECTION_ACCOUNT_QUERY =
            "_id=? and account_name=? or account_type= 'com.android.huawei.phone'";
    /**
     * Handed to RequestCalendarPermissionUtil when the calendar permission is asked again; its
     * pending messages are removed in onDestroy.
     */
    private final Handler mShowCalPerDiahandler = new RequestCalendarPermissionUtil.MyRequestPermissionHandler(this);
    /**
     * Receives the button results of the custom storage-permission dialog.
     */
    private final Handler myRequestReadStorageHandler = new ReadStoragePermissionHandler(this);
    /**
     * Null until storage permission is granted and initFragment runs; onBackPressed, onNewIntent,
     * onConfigurationChanged and parseCursor each check for that.
     */
    private ReceivedSharedEventsFragment mFragment;
    private RelativeLayout mParentView;
    private LinearLayout mFragmentContainer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.info(TAG, "onCreate this:" + this);
        changeOrientation();
        setContentView(R.layout.received_events_activity);
        mParentView = findViewById(R.id.receive_event_info_layout);
        mFragmentContainer = findViewById(R.id.main_frame_view);
        // These adjustments use mParentView and mFragmentContainer, so they must run after
        // setContentView and the lookups above.
        adjustImmersiveLayout();
        adaptNotch();
        adaptCurved();
        // The fragment is added only once read-storage permission is granted, either straight from
        // this check or later in onRequestPermissionsResult.
        checkReadExternalStoragePermission();
        // setup slide in animation
        overridePendingTransition(R.anim.emui_bottomsheet_activity_enter, R.anim.emui_bottomsheet_activity_exit);
    }

    private void checkReadExternalStoragePermission() {
        String[] perm = CompatUtils.getNeedPermissions(this, PERMISSIONS_STORAGE);
        if (CompatUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            initFragment();
        } else {
            // Set to true when the user rejects the storage request; together with no rationale
            // from the system it is taken as a refusal the system won't prompt for again, so the
            // custom dialog is shown instead.
            boolean show = Utils.getSharedPreference(this, "isShowStoragePermissionDefinedDialog", false);
            if (!CompatUtils.localShouldShowRequestPermissionRationale(this, perm[0]) && show) {
                Log.info(TAG, "checkReadExternalStoragePermission calendar permission deny no ask again.");
                PermissionUtils.showStoragePermissionDialog(
                        getFragmentManager(), myRequestReadStorageHandler, false);
            } else {
                Log.info(TAG, "checkReadExternalStoragePermission calendar permission request first time.");
                // The answer returns in onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
                CompatUtils.getPermissionsBySystem(this, perm,
                        REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    private void adjustImmersiveLayout() {
        Window window = getWindow();
        // Lets content lay out under the status and navigation bars, which are made transparent
        // below.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.info(TAG, "onNewIntent");
        if (mFragment != null) {
            mFragment.onNewIntent(intent);
        }
    }

    private void changeOrientation() {
        // update screen orientation, TV /PAD not change,PHONE change
        if (CalendarApplication.isPadDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        // Permission results can arrive while the activity is closing; no fragment is added then.
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment from an earlier call is removed in the same transaction, so only the new one
        // stays in the container.
        if (mFragment != null) {
            transaction.remove(mFragment);
        }
        mFragment = new ReceivedSharedEventsFragment();
        // A freshly created fragment is not added yet, so this branch runs on every call.
        if (!mFragment.isAdded()) {
            Log.info(TAG, "initFragment: mFragment not add");
            transaction.add(R.id.main_frame_view, mFragment, "ReceivedSharedEventsFragment");
        }
        if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
            Log.warning(TAG, "It's fast execute on monkey testing in initFragment");
        }
        Log.info(TAG, "initFragment: mFragment replace start");
        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, as can happen when this runs from a permission callback.
        transaction.show(mFragment).commitAllowingStateLoss();
    }

    private void adaptNotch() {
        // Runs on each inset dispatch and returns the insets unchanged, so other views still
        // receive them.
        mParentView.setOnApplyWindowInsetsListener((v, insets) -> {
            CurvedScreenInternal.initCurvedPadding(insets);
            CalendarNotchUtils.setCardViewOnNotch(this, mParentView);
            return insets;
        });
    }

    private void adaptCurved() {
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mFragmentContainer);
    }

    @Override
    public void onBackPressed() {
        Log.info(TAG, "onBackPressed mFragment:" + mFragment);
        // While the fragment exists it decides how the page closes through cancelPage; the default
        // back handling and finish() run only without one.
        if (mFragment != null) {
            mFragment.cancelPage();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.info(TAG, "onConfigurationChanged");
        // reattach the fragment so that it is rebuilt for the new configuration
        if (mFragment != null) {
            Log.info(TAG, "onConfigurationChanged mFragment != null");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(mFragment);
            fragmentTransaction.attach(mFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.warning(TAG, "onRequestPermissionsResult requestCode :" + requestCode);
        // Code 20 is handled as the calendar permission: a refusal asks again through the dialog
        // handler, while a grant or an empty result goes on to doSomeThing.
        if (requestCode == 20) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.info(TAG, "onRequestPermissionsResult request again");
                RequestCalendarPermissionUtil.requestPermission(this, mShowCalPerDiahandler);
            } else {
                Log.info(TAG, "onRequestPermissionsResult success");
                doSomeThing();
            }
        }
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // An empty result counts as a refusal; a refusal stores the flag that later switches
            // checkReadExternalStoragePermission to the custom dialog, then closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initFragment();
                Log.info(TAG, "onRequestPermissionsResult.REQUEST_EXTERNAL_STORAGE is granted");
            } else {
                Utils.setSharedPreference(this, "isShowStoragePermissionDefinedDialog", true);
                finish();
                Log.info(TAG, "onRequestPermissionsResult.REQUEST_EXTERNAL_STORAGE is rejected");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the decor view's inset listener and drops pending calendar-permission messages so
        // none are handled after destruction.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
        mShowCalPerDiahandler.removeCallbacksAndMessages(null);
        Log.info(TAG, "onDestroy this:" + this);
        super.onDestroy();
    }

    @Override
    public void doSomeThing() {
        Log.info(TAG, "doSomething enter");
        queryDefaultHwAccount();
    }

    /**
     * 查询默认日历
     */
    private void queryDefaultHwAccount() {
        Log.info(TAG, "queryDefaultHwAccount");
        QueryAccountUtil.MyQueryHandler myQueryHandler = new QueryAccountUtil.MyQueryHandler(this);
        SharedPreferences sharePefSet = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the id and name saved under sync_selct_id and sync_selct_account_name, defaulting
        // to 0 and an empty string; this activity is passed in as the IParseCursor.
        long id = sharePefSet.getLong("sync_selct_id", 0);
        String accountName = sharePefSet.getString("sync_selct_account_name", "");
        QueryAccountUtil.queryCalendarTableData(myQueryHandler, SELECTION_ACCOUNT_QUERY,
                new String[]{String.valueOf(id), accountName});
    }

    @Override
    public void parseCursor(Cursor cursor) {
        // A cursor that arrives before the fragment exists is not passed on.
        if (mFragment != null) {
            mFragment.parseCursor(cursor);
        }
    }

    /**
     * ReadStoragePermissionHandler class
     */
    private static class ReadStoragePermissionHandler extends LeakOptimizeHandler<ReceivedSharedEventsActivity> {

        ReadStoragePermissionHandler(ReceivedSharedEventsActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessageOptimize(ReceivedSharedEventsActivity activity, Message msg) {
            if (activity == null || msg == null) {
                Log.warning(TAG, "ReadStoragePermissionHandler activity is null or msg is null");
                return;
            }
            int msgWhat = msg.what;
            // All three dialog outcomes, the positive button included, close the activity; other
            // message codes are only logged.
            switch (msgWhat) {
                case CustomPermissionDialog.FLAG_POSITIVE_BUTTON:
                case CustomPermissionDialog.FLAG_NEGATIVE_BUTTON:
                case CustomPermissionDialog.FLAG_DIALOG_CANCEL:
                    activity.finish();
                    break;
                default:
                    Log.warning(TAG, " ReadStoragePermissionHandler unknown msg type.");
                    break;
            }
        }
    }
}
