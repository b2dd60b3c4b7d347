/*
 * Gives activities of this module one base that wraps intents in SafeIntent and keeps framework
 * exceptions from escaping. getIntent, the startActivity, startActivityForResult and
 * startActivityIfNeeded overloads, and onActivityResult wrap any plain Intent in a SafeIntent
 * before passing it on. onStart, onStop, onDestroy, finish, getReferrer and the launch overrides
 * catch any Exception and log it through HwLog. onCreate, onRestart and onResume check the raw
 * launch intent with IntentUtils.hasIntentBomb and call finish when it reports true. onCreate also
 * gives the status bar an opaque toolbar colour, and finish applies a slide-out-right transition.
 */
package com.huawei.calendarsubscription.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.secure.android.common.intent.IntentUtils;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * 日历订阅基础activity
 *
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    public static Intent getLaunchIntent(Context context, Class<? extends BaseActivity> clazz) {
        return new Intent(context, clazz);
    }

    @Override
    public Intent getIntent() {
        // The stored launch intent is never replaced, so each call makes a fresh wrapper. The
        // hasIntentBomb checks below call super.getIntent so they inspect the unwrapped intent.
        Intent intent = super.getIntent();
        if (!(intent instanceof SafeIntent)) {
            intent = new SafeIntent(intent);
        }
        return intent;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // An intent that is already a SafeIntent is passed as is, so it is not wrapped twice.
            // A launch that throws is only logged, so the caller gets no sign that nothing
            // started.
            if (!(intent instanceof SafeIntent)) {
                super.startActivityForResult(new SafeIntent(intent), requestCode);
            } else {
                super.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "startActivity: " + HwLog.printException(e));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        try {
            if (!(intent instanceof SafeIntent)) {
                super.startActivityForResult(new SafeIntent(intent), requestCode, options);
            } else {
                super.startActivityForResult(intent, requestCode, options);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "startActivity: " + HwLog.printException(e));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            if (!(intent instanceof SafeIntent)) {
                super.startActivity(new SafeIntent(intent));
            } else {
                super.startActivity(intent);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "startActivity Exception : " + HwLog.printException(e));
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        try {
            if (!(intent instanceof SafeIntent)) {
                super.startActivity(new SafeIntent(intent), options);
            } else {
                super.startActivity(intent, options);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "startActivity: " + HwLog.printException(e));
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        try {
            // The array is passed through unwrapped; only exceptions are caught.
            super.startActivities(intents);
        } catch (Exception e) {
            HwLog.error(TAG, "startActivities: " + HwLog.printException(e));
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        try {
            super.startActivities(intents, options);
        } catch (Exception e) {
            HwLog.error(TAG, "startActivities: " + HwLog.printException(e));
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        try {
            // The framework's answer is returned when the call completes; a thrown exception is
            // logged and the method returns false.
            if (!(intent instanceof SafeIntent)) {
                return super.startActivityIfNeeded(new SafeIntent(intent), requestCode);
            } else {
                return super.startActivityIfNeeded(intent, requestCode);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "startActivityIfNeeded: " + HwLog.printException(e));
        }
        return false;
    }

    @Override
    public void finishAffinity() {
        try {
            super.finishAffinity();
        } catch (Exception e) {
            HwLog.error(TAG, "finishAffinity: " + HwLog.printException(e));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish only asks for the activity to close, so the window setup and super.onCreate below
        // still run.
        if (IntentUtils.hasIntentBomb(super.getIntent())) {
            finish();
        }

        // setNavigationBarContrastEnforced exists from API level 29; false turns off the scrim the
        // system may draw behind the navigation bar.
        if (Build.VERSION.SDK_INT >= 29) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        Window window = getWindow();

        // setStatusBarColor takes effect only when FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.emui_toolbar_subbg));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            HwLog.error(TAG, "onStart exception : " + HwLog.printException(e));
        }

    }

    @Override
    protected void onRestart() {
        // Repeats the onCreate check when the activity returns from being stopped.
        if (IntentUtils.hasIntentBomb(super.getIntent())) {
            finish();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        if (IntentUtils.hasIntentBomb(super.getIntent())) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            HwLog.error(TAG, "onStop exception : " + HwLog.printException(e));
        }

    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            HwLog.error(TAG, "onDestroy exception : " + HwLog.printException(e));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Subclasses that override onActivityResult receive the SafeIntent made here.
            if (!(data instanceof SafeIntent)) {
                super.onActivityResult(requestCode, resultCode, new SafeIntent(data));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "onActivityResult exception : " + HwLog.printException(e));
        }
    }

    @Override
    public Uri getReferrer() {
        // Stays null when the framework call throws.
        Uri referrer = null;
        try {
            referrer = super.getReferrer();
        } catch (Exception e) {
            HwLog.error(TAG, "getReferrer: " + HwLog.printException(e));
        }
        return referrer;
    }

    @Override
    public void finish() {
        try {
            // overridePendingTransition has to follow finish to replace the closing animation. A
            // value of 0 means no animation for the activity coming into view. If super.finish
            // throws, the transition is skipped.
            super.finish();
            overridePendingTransition(EXIT_ANIMATION, R.anim.sub_slide_out_right);
        } catch (Exception e) {
            HwLog.error(TAG, "finish exception : " + HwLog.printException(e));
        }
    }

    /**
     * 退出动画效果
     */
    private static final int EXIT_ANIMATION = 0;
}
