/*
 * Asks for READ_CONTACTS and, if it is granted, opens the contact detail for the contactid extra.
 * On the first launch, or whenever the platform says a rationale should be shown, the system
 * prompt is used with request code 5. Otherwise a custom dialog is shown, and its button and
 * cancel events arrive as messages 3, 4 and 5 on mButtonHandler, each of which finishes the
 * activity.
 */
package com.android.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.utils.IntentUtils;

public class PermissionActivity extends CalendarActivity {
    private static final long DEFAULT_VALUE_LONG = -1;
    private static final String TAG = "PermissionActivity";
    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * run on that thread's looper.
     */
    private Handler mButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    Log.info(PermissionActivity.TAG, " mButtonHandler() click positive button.");
                    PermissionActivity.this.finish();
                    return;
                case 4:
                    Log.info(PermissionActivity.TAG, " mButtonHandler() click negative button.");
                    PermissionActivity.this.finish();
                    return;
                case 5:
                    Log.info(PermissionActivity.TAG, " mButtonHandler() dialog cancel.");
                    PermissionActivity.this.finish();
                    return;
                default:
                    Log.warning(PermissionActivity.TAG, " mButtonHandler() unknown msg type.");
                    return;
            }
        }
    };
    /**
     * Stays -1 when the intent or its contactid extra is missing.
     */
    private long mContactId = DEFAULT_VALUE_LONG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False until the system prompt has been shown once, so the first launch always uses it.
        boolean isShowContactDefinedDialog = Utils.getSharedPreference(this, "isShowContactPermisionDefinedDialog", false);
        if (CompatUtils.localShouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS") || !isShowContactDefinedDialog) {
            CompatUtils.getPermissionsBySystem(this, new String[]{"android.permission.READ_CONTACTS"}, 5);
            // Set after the prompt, so a later launch with no rationale to show goes to the custom
            // dialog.
            Utils.setSharedPreference(this, "isShowContactPermisionDefinedDialog", true);
        } else {
            Log.info(TAG, " onCreate() contacts permission deny no ask again.");
            PermissionUtils.showContactPermissionDialog(getFragmentManager(), this.mButtonHandler);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The permission result arrives after onCreate returns, so the id is in place before
            // onRequestPermissionsResult uses it.
            this.mContactId = IntentUtils.getLongExtra(intent, "contactid", DEFAULT_VALUE_LONG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 5) {
            Log.info(TAG, "onRequestPermissionsResult request code is not PERMISSIONS_REQUEST_CONTACTS");
        } else if (grantResults == null || grantResults.length <= 0 || grantResults[0] != 0) {
            Log.info(TAG, "onRequestPermissionsResult permission denied, can't do anything");
            finish();
        } else {
            Utils.gotoContactsDetail(this, this.mContactId);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.info(TAG, "onDestroy");
        if (this.mButtonHandler != null) {
            // Drops queued dialog messages so none of them calls finish after destruction.
            this.mButtonHandler.removeCallbacksAndMessages(null);
        }
    }
}
