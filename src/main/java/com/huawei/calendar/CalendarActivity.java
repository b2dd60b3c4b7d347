/*
 * Base activity for the calendar screens. It finishes at once when the saved state cannot be
 * unparcelled, and it records whether the launch intent carried the extra_from_fa flag. It also
 * caches multi-window mode in a nullable Boolean: configuration and multi-window callbacks refresh
 * it, onDestroy clears it, and isInMultiWindow refills it from the platform on demand. Those
 * callbacks may recreate the activity, depending on MultiWindowUtil and Utils.isBigMode.
 * Subclasses hook in through dealFaClickIntent, which onCreate calls with null.
 */
package com.huawei.calendar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.window.MultiWindowUtil;

public abstract class CalendarActivity extends FragmentActivity {

    private static final String TAG = "CalendarActivity";

    /**
     * Null means unknown, so the next isInMultiWindow call asks the platform and caches the
     * answer.
     */
    private Boolean mIsInMultiMode = null;

    private boolean mIsFromFaLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saved state that cannot be unparcelled finishes the activity
        try {
            // Calling size() forces the bundle to unparcel, so a bad bundle throws here rather
            // than inside super.onCreate.
            if (savedInstanceState != null) {
                Log.info(TAG, "savedInstanceState size:\t" + savedInstanceState.size());
            }
        } catch (BadParcelableException e) {
            Log.error(TAG, "onCreate: BadParcelableException ");
            // super.onCreate must still run before finish, because the framework requires it;
            // passing null drops the unreadable state.
            super.onCreate(null);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        dealFaClickIntent(null);
        mIsFromFaLaunch = isFromFaLaunch(getIntent());
        MultiWindowUtil.isUpdateResChangeMultiWindow(this);
    }

    private boolean isFromFaLaunch(Intent intent) {
        if (intent == null) {
            return false;
        }
        return IntentUtils.getBooleanExtra(intent, "extra_from_fa", false);
    }

    protected boolean isFromFaLaunch() {
        return mIsFromFaLaunch;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsInMultiMode = isInMultiWindowMode();

        // Outside big mode a qualifying configuration change recreates the activity here; in big
        // mode onMultiWindowModeChanged does the recreating instead.
        if (MultiWindowUtil.isUpdateResChangeMultiWindow(this) && !Utils.isBigMode()) {
            recreate();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

        mIsInMultiMode = isInMultiWindowMode;
        if (Utils.isBigMode()) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsInMultiMode = null;
    }

    /**
     * @return true:多窗模式（分屏、自由窗口、小窗模式）。false：非多窗模式
     */
    public boolean isInMultiWindow() {
        if (mIsInMultiMode == null) {
            mIsInMultiMode = isInMultiWindowMode();
        }
        return mIsInMultiMode;
    }

    protected void dealFaClickIntent(Intent faIntent) {
        // override this when needed
    }

    /**
     * 弹出软键盘
     */
    protected void showInputMethodWindow(View view) {
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = getSystemService(InputMethodManager.class);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

}
