/*
 * Relays a launch request to another app's activity after a short delay. Resuming or saving state
 * posts a delayed message. When that message is handled and the Utils jump flag is set, the code
 * reads a JSON "params" extra naming a package and an activity, checks that the activity is
 * exported, and starts it on display 0 in a new, cleared task. It then clears the flag and removes
 * its own task. It also registers itself as BaliContinueActivity's finish listener, so a swipe
 * there finishes this activity, and a display observer finishes it on DISPLAY_MODE_MAIN when the
 * flag is unset.
 */
package com.huawei.calendar.fa.targetpage;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.utils.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaliContinueMediumActivity extends Activity implements BaliContinueActivity.FinishListener {
    private static final String EXTRA_TARGET_ACTIVITY_KEY = "targetActivity";
    private static final String EXTRA_BUNDLE_NAME_KEY = "bundleName";
    private static final String EXTRA_PARAM_KEY = "params";
    private static final String TAG = "BaliContinueMediumActivity";
    private static final int START_NEXT_ACTIVITY = 257;
    /**
     * Delay in milliseconds between onResume or onSaveInstanceState and the launch attempt.
     */
    private static int START_DELAYED = 400;
    private static final int DEFAULT_DISPLAY = 0;
    private FoldScreenUtil.DisplayModeObserver displayModeObserver;
    /**
     * The launch reuses this intent, so its extras are forwarded, while its component, action and
     * flags are overwritten.
     */
    private Intent mIntent;
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If the flag is false, the message is ignored and this activity stays open.
            if (msg.what == START_NEXT_ACTIVITY && Utils.getIsNeedJumpContinueActivity()) {
                Log.info(TAG, "start next activity");
                if (mIntent == null) {
                    return false;
                }
                String params = IntentUtils.getStringExtra(mIntent, EXTRA_PARAM_KEY);
                try {
                    // A missing or unparsable key throws JSONException, which is logged; control
                    // then still reaches the flag reset and task removal below.
                    JSONObject paramsObj = new JSONObject(params);
                    String targetActivity = paramsObj.getString(EXTRA_TARGET_ACTIVITY_KEY);
                    String bundleName = paramsObj.getString(EXTRA_BUNDLE_NAME_KEY);
                    ComponentName component = new ComponentName(bundleName, targetActivity);
                    // Only activities the package manager reports as exported are started;
                    // otherwise an error is logged and nothing is launched.
                    if (isExportedActivity(component)) {
                        mIntent.setComponent(component);
                        mIntent.setAction(Intent.ACTION_VIEW);
                        ActivityOptions activityOptions = ActivityOptions.makeBasic();
                        activityOptions.setLaunchDisplayId(DEFAULT_DISPLAY);
                        // setFlags replaces any flags the incoming intent carried instead of
                        // adding to them.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        HwUtils.safeStartActivity(BaliContinueMediumActivity.this, mIntent, activityOptions, TAG);
                    } else {
                        Log.error(TAG, "target activity is not available.");
                    }
                } catch (JSONException exception) {
                    Log.error(TAG, "handleFaAction get JSONException.");
                }
                // Runs whatever the outcome, so a second queued message (both onResume and
                // onSaveInstanceState post one) finds the flag false and does nothing.
                Utils.setIsNeedJumpContinueActivity(false);
                finishAndRemoveTask();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        // Overwrites any previously registered listener; onDestroy clears it.
        BaliContinueActivity.setFinishListener(this);
        registerFoldDisplayModeListener();
    }

    private void registerFoldDisplayModeListener() {
        displayModeObserver = new FoldScreenUtil.DisplayModeObserver() {
            @Override
            public void onDisplayModeChanged(int mode) {
                Log.info(TAG, "display mode changed,current mode is : " + mode);

                // Main mode finishes this activity only when the flag is clear; if the flag is
                // already set, the activity stays so the pending launch can run.
                if (mode == FoldScreenUtil.DISPLAY_MODE_MAIN) {
                    safeFinishActivity();
                } else {
                    Utils.setIsNeedJumpContinueActivity(false);
                }
            }
        };
        FoldScreenUtil.registerDisplayModeObserver(displayModeObserver);
    }

    /**
     * Returns false when the package or activity cannot be found, as well as when the activity is
     * not exported.
     */
    private boolean isExportedActivity(ComponentName component) {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    private void safeFinishActivity() {
        boolean isJumpContinueActivity = Utils.getIsNeedJumpContinueActivity();
        if (!isJumpContinueActivity) {
            HwUtils.safeFinishActivity(BaliContinueMediumActivity.this, TAG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // No message is posted here; the onResume that follows posts one, and the handler then
        // reads the new intent's extras.
        mIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.sendEmptyMessageDelayed(START_NEXT_ACTIVITY, START_DELAYED);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHandler.sendEmptyMessageDelayed(START_NEXT_ACTIVITY, START_DELAYED);
    }

    @Override
    protected void onDestroy() {
        // Pending launch messages are dropped first so the handler cannot start an activity after
        // this one is destroyed.
        mHandler.removeMessages(START_NEXT_ACTIVITY);
        super.onDestroy();

        if (null != displayModeObserver) {
            Log.info(TAG, "unregisterDisplayModeObserver");
            FoldScreenUtil.unregisterDisplayModeObserver(displayModeObserver);
        }
        // Clears the static reference so BaliContinueActivity no longer holds this destroyed
        // instance.
        BaliContinueActivity.setFinishListener(null);
    }

    /**
     * sure to finish
     */
    @Override
    public void doFinish() {
        // Called after a swipe on BaliContinueActivity; unlike the launch path, it uses plain
        // finish() and does not remove the task.
        finish();
    }
}
