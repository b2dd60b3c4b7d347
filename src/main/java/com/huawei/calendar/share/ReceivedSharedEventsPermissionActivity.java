/*
 * Forwards each incoming intent, on creation and on every new intent, to
 * ReceivedSharedEventsActivity and then finishes itself, with an immersive window and transparent
 * bars like the target's.
 */
package com.huawei.calendar.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;

/**
 * ReceivedSharedEventsPermissionActivity
 */

public class ReceivedSharedEventsPermissionActivity extends FragmentActivity {
    private static final String TAG = "ReceivedSharedEventsPermissionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(TAG, "onCreate");
        adjustImmersiveLayout();
        startRealSharedActivity(getIntent());
    }

    private void startRealSharedActivity(Intent intent){
        // setClass keeps the received intent's data and extras and only changes which activity it
        // starts.
        intent.setClass(this, ReceivedSharedEventsActivity.class);
        // CLEAR_TOP closes activities above an existing instance of the target, and
        // EXCLUDE_FROM_RECENTS keeps the new task out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Utils.safeStartActivity(this, intent, TAG);
        // Finishing right after the start leaves only the target activity on screen.
        HwUtils.safeFinishActivity(this, TAG);
    }

    @Override
    protected void  onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.info(TAG, "onNewIntent");
        startRealSharedActivity(intent);
    }

    private void adjustImmersiveLayout() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
