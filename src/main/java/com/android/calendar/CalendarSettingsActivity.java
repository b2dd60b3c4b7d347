package com.android.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import huawei.android.widget.HwToolbar;

/**
 * The settings screen: a tool bar over the GeneralPreferences fragment. Permission results that
 * come to this activity are handed on to the fragment through its PermissionCallback.
 */
public class CalendarSettingsActivity extends Activity {
    /**
     * Told when a permission request of the settings screen has been answered.
     */
    public interface PermissionCallback {
        /**
         * Called after the activity received a permission result.
         */
        void handleCallback();
    }

    private PermissionCallback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_settings_activity);
        HwToolbar toolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        toolbar.setTitle(R.string.menu_settings);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new GeneralPreferences()).commit();
        }
    }

    /**
     * GeneralPreferences registers itself here when it is created.
     */
    public void setCallback(PermissionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mCallback != null) {
            mCallback.handleCallback();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
