/*
 * Shows event details for FA launches by letting the base class rewrite each new intent and then
 * reading the rewritten intent back. Widget event launches may be fully handled by
 * doWigetEventInfo; otherwise data is loaded unless removeFrgamentIfIsFaBirthday returns true.
 * Request code 5 re-parses the intent when contact permission is granted, and the activity
 * finishes whether it is granted or not.
 */
package com.huawei.calendar.fa.targetpage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.utils.IntentUtils;

/**
 * intent action in EventInfoActivity
 */
public class FaEventInfoActivity extends EventInfoActivity {
    private static final String TAG = "FaEventInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it is not yet true while the superclass onCreate runs.
        isFaTarget = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealFaClickIntent(intent);
        Log.info(TAG, "onNewIntent");
        // Read after dealFaClickIntent, because parseFaIntent may have replaced the intent with
        // setIntent.
        Intent thisIntent = getIntent();
        if (thisIntent == null) {
            Log.warning(TAG, "onNewIntent get null intent");
            return;
        }
        try {
            boolean flag = false;
            if (Intent.ACTION_VIEW.equals(thisIntent.getAction())) {
                flag = IntentUtils.getBooleanExtra(
                        thisIntent, "widget_launch_2*3_event", false);
                if (flag) {
                    if (doWigetEventInfo(thisIntent)) {
                        return;
                    }
                }
            }
            CalendarNotchUtils.setNotchEnable(FaEventInfoActivity.this);
            // When this returns true, initData is skipped for this intent.
            if (!removeFrgamentIfIsFaBirthday(thisIntent)) {
                initData(thisIntent, flag);
            }
        } catch (BadParcelableException e) {
            Log.warning(TAG, "onCreate hsa bad parcel exception ");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Log.info(TAG, "requestCode : " + requestCode);
        // Code 5 is the request code that judgingContactPermissions passes to the system
        // permission request.
        if (requestCode == 5) {
            if (grantResults != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils.setSharedPreference(
                        FaEventInfoActivity.this, "isShowContactPermisionDefinedDialog", true);
                // Parses the current intent again as the event-info target, so a birthday click
                // can go on now that permission is granted.
                parseFaIntent(getIntent(), "com.huawei.calendar.fa.targetpage.FaEventInfoActivity");
            } else {
                Log.info(TAG, "PERMISSIONS_REQUEST_CONTACTS is rejected");
            }
            finish();
        }
    }
}
