/*
 * Hosts the screen that lists every event from a shared calendar item. onCreate prepares the
 * window, toolbar and curved-screen padding, then places a ShareViewAllEventsFragment into the
 * main frame, and that fragment loads and lists the events. The toolbar's home button finishes the
 * activity, and configuration changes reapply the window flags and padding.
 */
package com.huawei.calendar.share;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.ShareEventsStrategy;
import com.huawei.calendar.utils.UiUtils;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

/**
 * Activity to show all events.
 *
 */
public class ShareViewAllEventsActivity extends CalendarActivity
        implements ShareEventsStrategy {

    private static final String TAG = "ShareViewAllEventsActivity";

    private ShareViewAllEventsFragment mShareViewAllEventsFragment;

    private HwToolbar mHwToolbar;

    private View mContentView;

    private View mDecorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window settings run before super.onCreate and setContentView, so they are in place
        // before any view is built.
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_agenda_activity);
        mDecorView = getWindow().getDecorView();
        mDecorView.setBackground(getDrawable(R.color.colorWindowsBg));
        CalendarNotchUtils.setNotchEnable(this);
        // The toolbar and content view can only be looked up after setContentView, and
        // setPaddingOnCurvedScreen needs mContentView, so the lookup on the next line must stay
        // before that call.
        intToolBar();
        mContentView = findViewById(android.R.id.content);
        setPaddingOnCurvedScreen();
        createAgendaFragment();
    }

    private void createAgendaFragment() {
        // The guards keep a second fragment from being added and skip the transaction when the
        // activity is already closing.
        if (mShareViewAllEventsFragment == null && !this.isFinishing()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mShareViewAllEventsFragment = new ShareViewAllEventsFragment();
            ft.replace(R.id.main_frame, mShareViewAllEventsFragment);
            try {
                if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                    Log.warning(TAG, "it's fast execute on monkey testing in createAgendaFragment");
                }
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state has been saved; an IllegalStateException that still occurs is logged and
                // swallowed, and the fragment is then not placed.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.error(TAG, "createAgendaFragment has illegal states exception");
            }
        }
    }

    private void intToolBar() {
        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        mHwToolbar.setTitle(R.string.all_events_title);
        mHwToolbar.setBackgroundColor(getColor(R.color.colorWindowsBg));
        setActionBar(mHwToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the back arrow and the title; a tap on the arrow arrives as android.R.id.home
            // and is handled in onOptionsItemSelected.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        ActionBarEx.setSplitBackgroundDrawable(mHwToolbar,
                new ColorDrawable(getColor(R.color.colorWindowsBg)));
    }

    private void setPaddingOnCurvedScreen() {
        // Recomputes curved-edge padding each time window insets are dispatched, and returns the
        // insets unchanged so child views still receive them.
        mContentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                CurvedScreenInternal.initCurvedPadding(insets);
                CurvedScreenInternal.setSinglePaddingOnCurved(
                        ShareViewAllEventsActivity.this,
                        mContentView);
                return insets;
            }
        });
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        // Applies the padding once right away, before any insets callback has run.
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation simply finishes this activity instead of starting a parent screen.
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        UiUtils.updateStatusBar(this);
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
        // On a foldable screen in full display mode, FLAG_FULLSCREEN is cleared so the status bar
        // stays visible after the change.
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onConfigurationChanged(config);
    }
}
