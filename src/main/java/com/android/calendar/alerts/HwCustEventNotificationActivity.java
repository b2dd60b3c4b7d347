package com.android.calendar.alerts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Customisation hooks of the reminder screen, called from its lifecycle. By default they do
 * nothing and add no menu; HwCustEventNotificationActivityImpl overrides them.
 */
public class HwCustEventNotificationActivity {
    /**
     * Makes the hooks of a reminder screen; the screen is not kept here.
     *
     * @param activity the reminder screen
     */
    public HwCustEventNotificationActivity(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Adds the hook's menu.
     *
     * @param menu the menu
     * @return false by default: no menu
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Handles an item of the hook's menu.
     *
     * @param item the item
     * @return false by default: not handled
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
