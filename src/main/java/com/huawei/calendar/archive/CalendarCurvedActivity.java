/*
 * Base activity that sets up the window, toolbar and a single fragment, while subclasses supply
 * the layout, title, fragment and its container id. onCreate runs in a fixed order: window
 * features and navigation color before super.onCreate, then content view, background, notch and
 * status bar, then initData, initToolBar, initView, curved-screen padding and finally the fragment
 * replacement. Curved-screen flags and padding are applied again on configuration changes, and the
 * padding is also reapplied whenever window insets arrive.
 */
package com.huawei.calendar.archive;

import android.app.ActionBar;
import android.app.Fragment;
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
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.UiUtils;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

/**
 * 全面屏页面基类
 */
abstract public class CalendarCurvedActivity extends CalendarActivity {
    private static final String TAG = "CalendarCurvedActivity";

    /**
     * Set to the android.R.id.content view in initView; a subclass overriding initView must call
     * super, or setPaddingOnCurvedScreen dereferences null.
     */
    private View mContentView;
    /**
     * Null when the layout has no toolbar view with that id, in which case initToolBar leaves the
     * action bar untouched.
     */
    protected HwToolbar mHwToolbar;

    /**
     * May return null, in which case no fragment is placed.
     */
    abstract public Fragment getFragment();

    abstract public int getContentViewId();

    abstract public String getToolbarTitle();

    abstract public int getFragmentContainId();

    @Override
    protected void onCreate(Bundle bundle) {
        Utils.setActivityFeature(this, getWindow());
        Utils.setNavigationColor(this, getWindow(), true);
        super.onCreate(bundle);
        setContentView(getContentViewId());
        getWindow().getDecorView().setBackground(getDrawable(R.color.colorWindowsBg));
        CalendarNotchUtils.setNotchEnable(this);
        UiUtils.updateStatusBar(this);
        // initData runs before initToolBar and replaceFragment, so getToolbarTitle and getFragment
        // can rely on what it loads.
        initData(bundle);
        initToolBar();
        initView();
        setPaddingOnCurvedScreen();
        replaceFragment();
    }

    protected void initData(Bundle bundle) {
    }

    /**
     * 准备view资源
     */
    protected void initView() {
        mContentView = findViewById(android.R.id.content);
    }

    private void replaceFragment() {
        Fragment fragment = getFragment();
        // Skipped when there is no fragment or the activity is already finishing.
        if (fragment != null && !isFinishing()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(getFragmentContainId(), fragment);
            try {
                // Allows the commit after state is saved, at the cost of losing the transaction on
                // restore; an IllegalStateException is still caught and only logged.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.error(TAG, "createAgendaFragment has illegal states exception");
            }
        }
    }

    protected void initToolBar() {
        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        if (mHwToolbar == null) {
            return;
        }

        mHwToolbar.setTitle(getToolbarTitle());
        mHwToolbar.setBackgroundResource(R.color.colorWindowsBg);
        setActionBar(mHwToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows home-as-up; pressing it is handled in onOptionsItemSelected, which finishes
            // the activity.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        ActionBarEx.setSplitBackgroundDrawable(mHwToolbar, new ColorDrawable(getColor(R.color.colorWindowsBg)));
    }

    private void setPaddingOnCurvedScreen() {
        // Reapplies the side padding each time insets are dispatched and returns the insets
        // unconsumed, so child views still receive them.
        mContentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                CurvedScreenInternal.initCurvedPadding(windowInsets);
                CurvedScreenInternal.setSinglePaddingOnCurved(CalendarCurvedActivity.this, mContentView);
                return windowInsets;
            }
        });

        // Applies the flags and padding once right away, before any insets arrive.
        adaptCurved();
    }

    /**
     * 适配侧屏与全面屏
     */
    protected void adaptCurved() {
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mContentView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        UiUtils.updateStatusBar(this);
        adaptCurved();
        // On a fold screen in full display, the fullscreen flag is cleared after adaptCurved has
        // set the window flags.
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onConfigurationChanged(configuration);
    }
}
