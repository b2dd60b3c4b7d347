package com.huawei.calendarsubscription.view.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.ViewUtils;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;

import java.lang.ref.WeakReference;

public class WebViewProgressBar extends HwProgressBar {
    private static final String TAG = WebViewProgressBar.class.getSimpleName();

    // The update time interval of the progress bar progress
    public static final int TIME_SLEEP = 10;

    public static final int TIME_FIRST = 1000;

    // The progress bar progress changes at the first moment,
    // and the value increases from 0 to 5000
    public static final int CHANGE_FIRST = 5000;

    public static final int TIME_SECOND = 3000;

    // The progress bar progress changes at the second moment,
    // the value from 5000 to 9000, the increase value of each second is 2000,
    // and the progress is updated every 10ms,
    // so the increment is 20 every time
    public static final int CHANGE_SECOND = 9000;

    // Dragging time is 1000*60 = 60s
    private static final int TIME_OUT_COUNT = 1000;

    // Sleep time of each wait step after the first 3000ms
    private static final int TIME_OUT_EACH_SLEEP_TIME = 60;

    private static final int INITIAL_PROGRESS = 0;

    private static final int SCHEDULE_INCREMENT = 500;

    private static final int MAX_PROGRESS = 10000;

    private static final int ALPHA_ANIMATION_DURATION = 400;

    private static final float FROM_ALPHA = 1.0f;

    private static final float TO_ALPHA = 0.3f;

    private int schedule = 0;

    private int finishSchedule = MAX_PROGRESS;

    private volatile boolean isFinish = false;

    // Whether to forcibly end the animation thread
    private volatile boolean isStop = false;

    private ProgressThread progressThread;

    private final ProgressHandler mHandler = new ProgressHandler(this);

    public WebViewProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewProgressBar(Context context) {
        super(context);
    }

    /**
     * Start animation
     */
    public void startProgress() {
        HwLog.info(TAG, "startProgress");
        ViewUtils.setViewVisibility(this, View.VISIBLE);
        setMax(MAX_PROGRESS);
        setProgress(INITIAL_PROGRESS);
        isFinish = false;
        finishSchedule = MAX_PROGRESS;

        // If the thread already exists, interrupt it first
        if (progressThread != null) {
            // The interrupt wakes the old thread from its sleep, and the InterruptedException ends
            // its run, so only the new thread sends updates.
            progressThread.interrupt();
        }

        progressThread = new ProgressThread();
        progressThread.start();
    }

    /**
     * Webview Completed page loading
     */
    public void finishProgress() {
        HwLog.info(TAG, "finishProgress");
        isFinish = true;
    }

    /**
     * Force end the progress thread
     */
    public void stopProgress() {
        HwLog.info(TAG, "stopProgress");
        // isStop is only ever set true, so threads started later on this instance exit without
        // advancing.
        isStop = true;
    }

    /**
     * Finish the progress bar animation
     */
    private void finishProgressSchedule() throws InterruptedException {
        HwLog.info(TAG, "finishProgressSchedule");
        int currentSchedule = schedule;
        // Setting finishSchedule to the current value makes the handler start the fade on every
        // finishing step. While the bar advances it stays at MAX_PROGRESS, which no advancing
        // value reaches.
        finishSchedule = currentSchedule;
        while (true) {
            Message msg = Message.obtain();
            // Control the progress animation time
            Thread.sleep(TIME_SLEEP);
            currentSchedule += SCHEDULE_INCREMENT;
            msg.what = currentSchedule;
            mHandler.sendMessage(msg);
            // Values rise in steps of 500 from the last shown value. From 9000 this sends 9500,
            // 10000 and 10500, and stops once past MAX_PROGRESS so the handler hides the bar.
            if (msg.what > MAX_PROGRESS) {
                break;
            }
        }
    }

    public class ProgressThread extends Thread {
        public ProgressThread() {
            super.setName("ProgressThread");
        }

        @Override
        public void run() {
            try {
                int millisecond = 0;

                // Advance the progress bar until it is stopped
                while (!isStop) {
                    if (isFinish) {
                        finishProgressSchedule();
                        break;
                    }

                    Message msg = Message.obtain();

                    // 0-1000ms
                    if (millisecond <= TIME_FIRST) {
                        // Control the progress animation time
                        Thread.sleep(TIME_SLEEP);
                        millisecond += TIME_SLEEP;
                        // Each 10ms step adds 50. At 10ms the value is 1 * 50000 / 1000 = 50, and
                        // at 1000ms it is 100 * 50000 / 1000 = 5000. Multiplying before dividing
                        // by TIME_FIRST keeps the integer result exact.
                        msg.what = millisecond / TIME_SLEEP * (CHANGE_FIRST * TIME_SLEEP) / TIME_FIRST;
                        mHandler.sendMessage(msg);

                        // 1000-3000ms
                    } else if (millisecond <= TIME_SECOND) {
                        // Control the progress animation time
                        Thread.sleep(TIME_SLEEP);
                        millisecond += TIME_SLEEP;
                        // Each 10ms step adds 20 above 5000. At 1020ms the value is 5000 + 1 * 20
                        // = 5020, and at 3010ms it is 5000 + 200 * 20 = 9000.
                        msg.what =
                                (CHANGE_FIRST + ((millisecond - TIME_FIRST) / TIME_SLEEP - 1) * 2 * TIME_SLEEP);
                        mHandler.sendMessage(msg);
                    } else {
                        // After 3000ms
                        if (dealWithProcess()) {
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                HwLog.info(TAG, "ProgressThread run InterruptedException");
            }
        }

        private boolean dealWithProcess() {
            // The bar holds its current value for up to 1000 * 60ms = 60s, checking isFinish every
            // 60ms. The last wait forces completion.
            for (int i = 1; i <= TIME_OUT_COUNT; i++) {
                try {
                    // Wait until the page finishes loading or the wait times out
                    Thread.sleep(TIME_OUT_EACH_SLEEP_TIME);

                    // Finish the progress once the wait times out
                    if (i == TIME_OUT_COUNT) {
                        finishProgress();
                    }
                    if (isFinish) {
                        finishProgressSchedule();
                        return true;
                    }
                } catch (InterruptedException e) {
                    HwLog.info(TAG, "ProgressThread run InterruptedException");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The class is static and holds the view weakly, so queued messages do not keep the view
     * alive. It is bound to the looper of the thread that constructs the view, so setProgress runs
     * there and not on the worker thread.
     */
    static class ProgressHandler extends Handler {
        private final WeakReference<WebViewProgressBar> mWeakReference;

        private ProgressHandler(WebViewProgressBar webViewProgressBar) {
            mWeakReference = new WeakReference<>(webViewProgressBar);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewProgressBar webViewProgressBar = mWeakReference.get();
            if (webViewProgressBar == null) {
                return;
            }

            super.handleMessage(msg);
            // msg.what carries the progress value. Storing it in schedule lets
            // finishProgressSchedule resume from the last value shown.
            webViewProgressBar.schedule = msg.what;
            webViewProgressBar.setProgress(msg.what);

            // Start animation
            if (msg.what > webViewProgressBar.finishSchedule) {
                Animation animation =
                        new AlphaAnimation(
                                FROM_ALPHA, TO_ALPHA);
                animation.setDuration(ALPHA_ANIMATION_DURATION);
                webViewProgressBar.startAnimation(animation);
            }

            // Set progress bar animation invisible
            if (msg.what >= MAX_PROGRESS) {
                ViewUtils.setViewVisibility(webViewProgressBar, View.GONE);
            }
        }
    }
}
