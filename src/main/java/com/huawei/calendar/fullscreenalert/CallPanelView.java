/*
 * Draws a white circle centred in the view and, while started, pulses its size between MIN_SCALE
 * and full size in an endless back-and-forth cycle. The animator's update listener writes the
 * shared mScale and redraws, and onDraw reads it. Both endAnim and detaching from the window
 * cancel the animator; endAnim also restores full size.
 */
package com.huawei.calendar.fullscreenalert;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round handle of the full-screen reminder that the user slides away; while idle it pulses.
 */
public class CallPanelView extends View {
    private static final long PULSE_DURATION = 1000L;
    private static final float MIN_SCALE = 0.8f;
    private static final double HALF = 0.5d;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs from 0.8 to 1; with REVERSE repeat, each one-second leg alternates direction, so the
     * circle shrinks and grows back.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(MIN_SCALE, 1.0f);
    private float mScale = 1.0f;

    public CallPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mAnimator.setDuration(PULSE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.addUpdateListener(animation -> {
            mScale = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Starts the idle pulse.
     */
    public void startAnim() {
        // Guard keeps a repeated call from restarting a pulse already running.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    /**
     * Stops the pulse and shows the handle at full size.
     */
    public void endAnim() {
        mAnimator.cancel();
        // Cancelling leaves the last animated value in mScale, so it is reset explicitly.
        mScale = 1.0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it must be stopped once the view is gone.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 200×100 view at scale 0.8 gives 100 × 0.8 = 80, which goes in with HALF.
        float radius = CalendarFullScreenUtils.getFloatFromMultiplyValue(
                Math.min(getWidth(), getHeight()) * mScale, HALF);
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, mPaint);
    }
}
