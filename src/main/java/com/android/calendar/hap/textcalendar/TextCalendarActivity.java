/*
 * Hosts TextCalendarFragment in the main_frame container and adapts the window to curved and
 * notched screens. onCreate reuses a fragment the FragmentManager already holds, such as one
 * restored after recreation, and adds a new one only when none is found, so the fragment is not
 * duplicated. Configuration changes the activity handles itself are passed on to the fragment.
 */
package com.android.calendar.hap.textcalendar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.HwUtils;

/**
 * Activity for the TextCalendar.
 */
public class TextCalendarActivity extends Activity {
    private static final String TAG = "TextCalendarActivity";

    /**
     * Set in onCreate, either to the found fragment or to the newly added one.
     */
    private TextCalendarFragment mInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);
        // Applied only when the curved-screen helper class exists.
        if (HwUtils.isCurvedScreenInternalExist()) {
            CurvedScreenInternal.setCurvedScreenWindowFlags(getWindow());
        }

        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment instanceof TextCalendarFragment) {
            mInfoFragment = (TextCalendarFragment) fragment;

        }

        // If the top level fragment isn't there yet, add it.
        if (mInfoFragment == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace clears anything else in main_frame, and the same expression also stores the
            // new fragment in mInfoFragment.
            transaction.replace(R.id.main_frame, mInfoFragment = new TextCalendarFragment());
            transaction.show(mInfoFragment);
            if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                Log.warning(TAG, "It's fast execute on monkey testing in onCreate");
            }
            Log.info(TAG, "in onCreate TextCalendarActivity");
            transaction.commit();
        }
        setPaddingOnCurvedScreen();
        CalendarNotchUtils.setNotchEnable(this);
    }

    /**
     * Runs only when the device needs curved-screen adaptation and main_frame is found. It then
     * registers a padding listener and applies padding to the root view.
     */
    private void setPaddingOnCurvedScreen() {
        if (HwUtils.isNeedAdaptCurvedScreen(this)) {
            FrameLayout mContentView = (FrameLayout) findViewById(R.id.main_frame);
            if (mContentView != null) {
                CurvedScreenInternal.setRootViewPaddingListener(getWindow(), this,
                        mContentView.getRootView(), getWindowManager());
                CurvedScreenInternal.setRootViewPaddingOnCurved(this, mContentView.getRootView(),
                        getWindowManager());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true; only the home button acts, closing
        // the activity.
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) { // for back
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The menu is rebuilt for the new configuration before the fragment is told about it.
        invalidateOptionsMenu();
        if (mInfoFragment != null) {
            mInfoFragment.onConfigurationChanged(newConfig);
        }
    }
}
