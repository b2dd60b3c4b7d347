/*
 * Shell of the reminder screen that hands every lifecycle and menu callback to a
 * HwCustEventNotificationActivity created in onCreate. The hooks run after super on create, start,
 * new intent and configuration change, and before super on stop and destroy. Each menu callback
 * asks the hook first and falls back to the platform only when the hook returns false.
 */
package com.android.calendar.alerts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.huawei.cust.HwCustUtils;

/**
 * The list of fired reminders, opened from a reminder notification (extra "EVENT_ID" pre-checks
 * that event's reminder). The list, its snooze and close actions live in the customisation
 * hooks {@link HwCustEventNotificationActivity}, which this screen calls from its lifecycle.
 */
public class EventNotificationActivity extends Activity {
    private HwCustEventNotificationActivity mCust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createObj may return null. In that case the default no-op hooks are used, so mCust is
        // never null once onCreate returns, and the later callbacks rely on that without checking.
        mCust = (HwCustEventNotificationActivity) HwCustUtils.createObj(
                HwCustEventNotificationActivity.class, this);
        if (mCust == null) {
            mCust = new HwCustEventNotificationActivity(this);
        }
        mCust.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCust.onStart();
    }

    @Override
    protected void onStop() {
        mCust.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mCust.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so later getIntent calls, including the hook's, see
        // it.
        setIntent(intent);
        mCust.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCust.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mCust.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mCust.onPrepareOptionsMenu(menu) || super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mCust.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
