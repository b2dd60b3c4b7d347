/*
 * Shows a page that can appear over the lock screen and turn the screen on, plays the expand_phone
 * frame animation, and waits for either a swipe or a display-mode change. It works with a paired
 * activity through the shared Utils jump flag and a static finish listener. A swipe clears the
 * flag, finishes this page and notifies the listener. Switching to DISPLAY_MODE_MAIN sets the flag
 * before finishing, so a pending launch elsewhere can proceed. The display-mode observer is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.huawei.calendar.fa.targetpage;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;

public class BaliContinueActivity extends Activity {
    private static final String TAG = "BalContinueActivity";
    private static final int BALI_SCREEN_WIDTH_SIZE = 340;

    private ImageView expandPhoneView;
    private AnimationDrawable expandPhoneDrawable;
    private float touchStartX;
    private float touchEndX;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private FoldScreenUtil.DisplayModeObserver displayModeObserver;

    public interface FinishListener {
        void doFinish();
    }

    /**
     * Static, so it is shared by every instance and stays set until setFinishListener(null) is
     * called; it is notified only after a swipe-to-finish.
     */
    private static FinishListener sListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        // These window flags repeat the setShowWhenLocked and setTurnScreenOn requests through the
        // window attributes.
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(34013454);
        startExpandPhoneAnim();
        // Clears the jump flag on entry so a waiting launcher does not start its target while this
        // page is showing.
        Utils.setIsNeedJumpContinueActivity(false);
        displayModeObserver = new FoldScreenUtil.DisplayModeObserver() {
            @Override
            public void onDisplayModeChanged(int mode) {
                Log.info(TAG, "display mode changed,current mode is : " + mode);
                // Main mode sets the flag before finishing, so a later check of the flag allows
                // the launch; any other mode clears it again.
                if (mode == FoldScreenUtil.DISPLAY_MODE_MAIN) {
                    Utils.setIsNeedJumpContinueActivity(true);
                    HwUtils.safeFinishActivity(BaliContinueActivity.this, TAG);
                } else {
                    Utils.setIsNeedJumpContinueActivity(false);
                }
            }
        };
        Log.info(TAG, "registerDisplayModeObserver");
        FoldScreenUtil.registerDisplayModeObserver(displayModeObserver);
    }

    /**
     * Starts the drawable only when it is an AnimationDrawable; a missing view or a static image
     * leaves expandPhoneDrawable null and nothing animates.
     */
    private void startExpandPhoneAnim() {
        expandPhoneView = (ImageView)findViewById(R.id.expand_phone);
        if (expandPhoneView == null) {
            return;
        }

        Drawable drawable = expandPhoneView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            expandPhoneDrawable = (AnimationDrawable)drawable;
            expandPhoneDrawable.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The start X comes from the down event and is compared on the up event; because of the
        // absolute value, down at 200 and up at 330 (130 px) finishes, as does 330 to 200, while
        // 200 to 300 (100 px) is ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getRawX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchEndX = event.getRawX();
                if (slideOverThreshold(touchStartX, touchEndX)) {
                    Log.info(TAG, "slide finish continue activity");
                    // The flag is cleared before finishing so the paired activity does not launch
                    // its target; the listener is then asked to finish it too.
                    Utils.setIsNeedJumpContinueActivity(false);
                    HwUtils.safeFinishActivity(this, TAG);
                    if (sListener != null) {
                        sListener.doFinish();
                    }
                }
                break;
            }
            default:
                break;
        }
        // The event is passed to the superclass whether or not a finish was triggered.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (null != displayModeObserver) {
            Log.info(TAG, "unregisterDisplayModeObserver");
            FoldScreenUtil.unregisterDisplayModeObserver(displayModeObserver);
        }
        super.onDestroy();
    }

    // A horizontal slide of at least 113 pixels counts as a finish gesture
    private boolean slideOverThreshold(float touchStartX, float touchEndX) {
        return Math.abs(touchEndX - touchStartX) >= 113.0F;
    }

    /**
     * set finish listener
     * @param listener listener
     */
    public static void setFinishListener(FinishListener listener) {
        sListener = listener;
    }
}
